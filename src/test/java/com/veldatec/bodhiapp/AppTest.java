package com.veldatec.bodhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.activities.MainActivity;
import com.veldatec.bodhiapp.fragments.ChaptersFragment;
import com.veldatec.bodhiapp.fragments.ContentsFragment;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.fragments.PlaylistFragment;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;

import com.sun.net.httpserver.HttpServer;

import courseserver.CourseServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as the host does, against the course-server stand-in started with the example data
 * on a free port of this machine, and pointed at it through the app's own server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USER = "asha";
    protected static final String PASSWORD = "lotus-42";

    protected Application app;
    protected CourseServer server;
    private HttpServer pageServer;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CourseServer.start(new File("stubs/courseserver/example/data.json"), 0);
        installProviders();
        save(Constants.KEY_BODHITREE_LINK, server.url());
        save(Constants.KEY_ONE_TIME_SETUP, "version_1");
        save(Constants.KEY_DATA_LIMIT, "1000");
        save(Constants.KEY_DATA_LIMIT_REACHED, "false");
        save(Constants.KEY_LAST_LOGIN, "0");
        // a new process: the app's static state starts empty
        ServerApi.BASE_URL = server.url();
        CourseActivity.mChapterItem = null;
        CourseActivity.mContentItem = null;
        CourseActivity.mThreadId = null;
        CourseActivity.mCommentId = null;
        DiscussionFragment.mState = DiscussionFragment.MODE_DISCUSSIONS;
    }

    @After
    public void stopServer() {
        server.stop();
        if (pageServer != null) pageServer.stop(0);
    }

    /** A plain web server on this machine that answers every request with this page, counting them. */
    protected String pageServer(String page, AtomicInteger requests) throws Exception {
        pageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pageServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pageServer.start();
        return "http://127.0.0.1:" + pageServer.getAddress().getPort() + "/";
    }

    /** Robolectric does not install the manifest's providers: this does the host's part. */
    private void installProviders() throws Exception {
        // FileProvider keeps its roots per process; each test has new storage folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
            Robolectric.buildContentProvider(cls).create(info);
        }
    }

    protected void save(String key, String value) {
        Functions.saveSharedPreference(app, key, value);
    }

    protected String load(String key) {
        return Functions.loadSharedPreference(app, key);
    }

    /** Idles the main looper until the condition holds, as network replies arrive. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Starts the manifest's launcher with stored credentials, which sign in by themselves as
     * AUTOLOGIN does, and opens the main screen.
     */
    protected MainActivity signIn() throws Exception {
        save("USERNAME", USER);
        save("PASSWORD", PASSWORD);
        save("AUTOLOGIN", "TRUE");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Opens the first course of the course list, as a tap on its row does. */
    protected CourseActivity openCourse() throws Exception {
        MainActivity main = signIn();
        RecyclerView courses = main.findViewById(R.id.recycler_view);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        rowTitles(courses);
        courses.getChildAt(0).performClick();
        return Robolectric.buildActivity(CourseActivity.class, nextStarted(main)).setup().get();
    }

    /** Opens the playlist of the course's first concept, as taps on its chapter and concept do. */
    protected PlaylistFragment openPlaylist(CourseActivity course) throws Exception {
        RecyclerView chapters = list(shown(course, ChaptersFragment.class));
        waitFor(() -> chapters.getAdapter().getItemCount() == 2);
        rowTitles(chapters);
        chapters.getChildAt(0).performClick();
        RecyclerView concepts = list(shown(course, ContentsFragment.class));
        waitFor(() -> concepts.getAdapter().getItemCount() == 1);
        rowTitles(concepts);
        concepts.getChildAt(0).performClick();
        PlaylistFragment playlist = shown(course, PlaylistFragment.class);
        waitFor(() -> playlist.getValues().size() == 5);
        rowTitles(list(playlist));
        return playlist;
    }

    /** Backs out of the course screen, as the user leaves it. */
    protected static void leave(CourseActivity course) {
        while (!course.isFinishing()) course.onBackPressed();
    }

    /** The row of a list at this position, laid out. */
    protected static View row(Fragment fragment, int position) {
        rowTitles(list(fragment));
        return list(fragment).getChildAt(position);
    }

    /** The fragment of this type on screen once its view is up. */
    protected <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
        final List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** What a pull on the list does. */
    protected static void pull(Fragment fragment) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.swipe_refresh))).onRefresh();
    }

    protected static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Texts of the rows a RecyclerView shows, laid out at full height. */
    protected static List<String> rowTitles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            assertNotNull(title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    protected static void assertContains(String text, String part) {
        assertTrue("'" + part + "' not in '" + text + "'", text != null && text.contains(part));
    }
}
