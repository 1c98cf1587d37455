/*
 * Checks MainActivity's navigation drawer, the course list cached from an earlier online run, and
 * that Volley request threads do not accumulate after a refresh. Each test starts from signIn,
 * which yields a signed-in MainActivity. Offline checks clear AUTOLOGIN and build a second
 * activity that must show the cached data.
 */
package com.veldatec.bodhiapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.fragments.CoursesFragment;
import com.veldatec.bodhiapp.items.GenericListViewItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * Clicks a drawer row by position, then idles so the resulting dialog, started activity or
     * fragment change is in place before asserting.
     */
    private void tap(ListView drawer, int position) {
        drawer.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void drawerItemsDoWhatTheySay() throws Exception {
        MainActivity main = signIn();
        ListView drawer = main.findViewById(R.id.drawer_listview);
        // Row 3 reads "Logout" when signed in; the offline test expects "Login" in the same place.
        assertEquals("Logout", ((GenericListViewItem) drawer.getAdapter().getItem(3)).title);

        tap(drawer, 1);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tap(drawer, 2);
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(downloads.isShowing());
        assertTrue(downloads.findViewById(R.id.content_lv) instanceof ListView);

        tap(drawer, 0);
        RecyclerView courses = main.findViewById(R.id.recycler_view);
        // Drawer row 0 shows the courses list, which is expected to load two courses.
        waitFor(() -> courses.getAdapter().getItemCount() == 2);

        tap(drawer, 3);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logging out clears AUTOLOGIN, starts LoginActivity and finishes MainActivity.
        assertEquals("", load("AUTOLOGIN"));
        assertTrue(main.isFinishing());
    }

    /**
     * Counts live threads whose class belongs to the com.android.volley package.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void anAnsweredRequestLeavesNoQueueThreadsRunning() throws Exception {
        MainActivity main = signIn();
        CoursesFragment courses = shown(main, CoursesFragment.class);
        waitFor(() -> list(courses).getAdapter().getItemCount() == 2);
        // The count after the first load is the baseline; after the pull's request is answered,
        // the count must drop back to that level or below.
        long before = volleyThreads();
        pull(courses);
        waitFor(() -> volleyThreads() <= before);
    }

    @Test
    public void offlineShowsCachedCourses() throws Exception {
        MainActivity online = signIn();
        RecyclerView list = online.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        save("AUTOLOGIN", "");
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = offline.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Data Structures", "Discrete Mathematics"), rowTitles(cached));
        // the imageless course's holder recycled for the course with an image shows it
        RecyclerView.ViewHolder imageless = cached.getChildViewHolder(cached.getChildAt(1));
        cached.getAdapter().bindViewHolder(imageless, 0);
        assertEquals(View.VISIBLE, imageless.itemView.findViewById(R.id.card_image).getVisibility());
        ListView drawer = offline.findViewById(R.id.drawer_listview);
        assertEquals("Login", ((GenericListViewItem) drawer.getAdapter().getItem(3)).title);
        // Offline, drawer row 0 starts MainActivity again rather than showing the courses in
        // place.
        tap(drawer, 0);
        assertEquals(MainActivity.class.getName(), nextStarted(offline).getComponent().getClassName());
    }
}
