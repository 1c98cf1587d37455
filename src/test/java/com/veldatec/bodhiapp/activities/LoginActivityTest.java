/*
 * Exercises LoginActivity under Robolectric against the AppTest server: typed sign-in, server
 * choosers, the offline path, the sign-up and website links, and the injected login API. Most
 * tests build a fresh activity, drive its views, then check the next started intent, the last
 * toast and values read back through load. A successful sign-in must start MainActivity and store
 * "TRUE" under AUTOLOGIN with a non-empty SESSION_ID. A failed one must start nothing and leave
 * AUTOLOGIN empty.
 */
package com.veldatec.bodhiapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

public class LoginActivityTest extends AppTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to place the last login 29
     * or 31 days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Builds a fresh LoginActivity through setup, fills both fields and clicks login. The sign-in
     * result arrives later, so callers wait on its outcome rather than asserting right away.
     */
    private LoginActivity typeAndLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void signInOpensMainScreenWithSession() throws Exception {
        LoginActivity login = typeAndLogin(USER, PASSWORD);
        // The next activity is started only once the server has answered, so the test waits for it
        // before reading the intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TRUE", load("AUTOLOGIN"));
        assertFalse(load("SESSION_ID").isEmpty());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStays() throws Exception {
        // An empty password must take the same failure path as a wrong one and show the same
        // toast.
        for (String password : new String[]{"wrong", ""}) {
            LoginActivity login = typeAndLogin(USER, password);
            waitFor(() -> "Check username/password".equals(lastToast()));
            assertNull(nextStarted(login));
            assertEquals("", load("AUTOLOGIN"));
            // Clears recorded toasts so the next pass cannot match on this pass's toast.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    @Test
    public void aPageWithoutTheSignedInLinkIsNoSignIn() throws Exception {
        // Points the stored link at a page server whose page lacks the signed-in link, so an
        // ordinary successful response alone must not count as a sign-in.
        save(Constants.KEY_BODHITREE_LINK, pageServer("<html>Welcome to the network</html>", new AtomicInteger()));
        LoginActivity login = typeAndLogin(USER, PASSWORD);
        waitFor(() -> "Check username/password".equals(lastToast()));
        assertNull(nextStarted(login));
        assertEquals("", load("AUTOLOGIN"));
    }

    @Test
    public void chooserSavesThePickedServer() {
        // An empty one-time-setup value makes the activity open the server chooser during setup.
        save(Constants.KEY_ONE_TIME_SETUP, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Position 1 of the first chooser selects the CS101 server, and the choice marks setup
        // done by storing "version_1".
        first.getListView().performItemClick(null, 1, 1);
        assertEquals(ServerApi.DEFAULT_URL_CS101_IITB, load(Constants.KEY_BODHITREE_LINK));
        assertEquals("version_1", load(Constants.KEY_ONE_TIME_SETUP));

        login.findViewById(R.id.bt_change_college).performClick();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 of the change-college chooser selects the MOOC server, and it updates both
        // the stored link and ServerApi.BASE_URL.
        change.getListView().performItemClick(null, 3, 3);
        assertEquals(ServerApi.DEFAULT_URL_IITB_MOOC, load(Constants.KEY_BODHITREE_LINK));
        assertEquals(ServerApi.DEFAULT_URL_IITB_MOOC, ServerApi.BASE_URL);
    }

    @Test
    public void offlineOpensMainWithinThirtyDaysOnly() {
        // 29 days back is inside the thirty-day window, so the offline button opens MainActivity.
        save(Constants.KEY_LAST_LOGIN, "" + (System.currentTimeMillis() - 29 * DAY));
        LoginActivity recent = Robolectric.buildActivity(LoginActivity.class).setup().get();
        recent.findViewById(R.id.offline_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(recent).getComponent().getClassName());

        // with no network the login screen tries offline by itself
        save(Constants.KEY_LAST_LOGIN, "" + (System.currentTimeMillis() - 31 * DAY));
        // 31 days back is outside the window. With no active network the activity tries offline
        // during setup, so the expiry toast is checked straight after setup with no click.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity expired = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Your session has expired, Please login again", lastToast());
        assertNull(nextStarted(expired));
    }

    @Test
    public void signUpAndWebsiteOpenTheServerPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.new_account).performClick();
        Intent signup = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, signup.getAction());
        // The sign-up button opens the server URL plus "accounts/login/" in a view intent; the
        // website button opens the bare server URL.
        assertEquals(server.url() + "accounts/login/", signup.getDataString());
        login.findViewById(R.id.webpage_btn).performClick();
        assertEquals(server.url(), nextStarted(login).getDataString());
    }

    @Test
    public void injectedLoginApiPostsTheFormWithTheStoredSession() throws Exception {
        signIn();
        // The session from signIn stays stored while AUTOLOGIN is cleared. The activity's loginApi
        // field is then called directly, outside the UI.
        save("AUTOLOGIN", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Response<ResponseBody> good = login.loginApi.login(USER, PASSWORD).execute();
        assertEquals(200, good.code());
        assertContains(good.body().string(), "\"username\":\"asha\"");
        // The server rejects a wrong password with 400 instead of 200.
        assertEquals(400, login.loginApi.login(USER, "wrong").execute().code());
    }
}
