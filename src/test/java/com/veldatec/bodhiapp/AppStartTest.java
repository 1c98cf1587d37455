package com.veldatec.bodhiapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.activities.MainActivity;

import java.util.Arrays;

import org.junit.Test;

/**
 * The host starts the app from its manifest's launcher, signed in with stored credentials against
 * the stand-in: the README's start command runs this.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherSignsInAndShowsCourses() throws Exception {
        MainActivity main = signIn();
        RecyclerView courses = main.findViewById(R.id.recycler_view);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Data Structures", "Discrete Mathematics"), rowTitles(courses));
        ListView drawer = main.findViewById(R.id.drawer_listview);
        assertEquals(4, drawer.getAdapter().getCount());
    }
}
