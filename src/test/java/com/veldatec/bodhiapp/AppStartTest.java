package com.veldatec.bodhiapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The host starts the app from its manifest's launcher, signed in with stored credentials against
 * the stand-in: the README's start command runs this.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherSignsInAndShowsCourses() throws Exception {
        save("USERNAME", USER);
        save("PASSWORD", PASSWORD);
        save("AUTOLOGIN", "TRUE");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        RecyclerView courses = main.findViewById(R.id.recycler_view);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Data Structures", "Discrete Mathematics"), rowTitles(courses));
        ListView drawer = main.findViewById(R.id.drawer_listview);
        assertEquals(4, drawer.getAdapter().getCount());
    }
}
