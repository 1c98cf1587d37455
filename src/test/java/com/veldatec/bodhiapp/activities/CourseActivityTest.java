/*
 * Exercises the course screen against the course server loaded with the example data. The tests
 * cover the tab bar and pager, stepping from chapters to concepts to a playlist and back, showing
 * each level from its cache when signed out, and opening playlist items. They also cover expanding
 * and collapsing progress groups, routing notifications to the playlist or the discussion tab, and
 * server error rows. Most tests start from openCourse, which signs in and taps the first course.
 * Lists are laid out through rowTitles before any child is touched, because a RecyclerView only
 * creates row views when it is laid out.
 */
package com.veldatec.bodhiapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.PlaylistAdapter;
import com.veldatec.bodhiapp.fragments.AboutFragment;
import com.veldatec.bodhiapp.fragments.ChaptersFragment;
import com.veldatec.bodhiapp.fragments.ContentsFragment;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.fragments.NotificationFragment;
import com.veldatec.bodhiapp.fragments.PlaylistFragment;
import com.veldatec.bodhiapp.fragments.ProgressFragment;
import com.veldatec.bodhiapp.items.ContentListViewItem;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.yanzm.mth.MaterialTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CourseActivityTest extends AppTest {

    /**
     * Finds the row by its title after a layout. Some rows carry their click listener on the row
     * itself and others on the title view, so the tap goes to whichever one has it. A title that
     * is not shown gives index -1 and a null row, which fails the test.
     */
    private static void tapRow(RecyclerView list, String title) {
        int i = rowTitles(list).indexOf(title);
        View row = list.getChildAt(i);
        if (row.hasOnClickListeners()) row.performClick();
        else row.findViewById(R.id.title).performClick();
    }

    /**
     * Checks that the tab bar and pager stay in step both ways: a tap on a tab moves the pager,
     * and moving the pager changes which tab is selected.
     */
    @Test
    public void tabsFollowThePagerAndAboutShowsTheCourse() throws Exception {
        CourseActivity course = openCourse();
        MaterialTabHost tabs = course.findViewById(R.id.materialTabHost);
        ViewPager pager = course.findViewById(R.id.viewPager);
        List<String> names = new ArrayList<>();
        for (TextView tab : find(tabs, TextView.class)) names.add(tab.getText().toString());
        assertEquals(Arrays.asList("About", "Contents", "Discussion", "Progress", "Notifications"), names);
        // The screen opens on Contents, index 1, even though About is the first tab.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());

        // Index 3 is the Progress tab.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());
        // The About page is read only after the pager has moved to index 0. The description is
        // checked by a fragment of its text.
        View about = shown(course, AboutFragment.class).getView();
        assertEquals("Data Structures", ((TextView) about.findViewById(R.id.course_title)).getText().toString());
        assertContains(((TextView) about.findViewById(R.id.course_description)).getText().toString(), "with quizzes in");
    }

    /**
     * Walks down the three list levels with network data, backs out level by level, then repeats
     * the walk signed out with only the cached lists.
     */
    @Test
    public void contentsStepDownToThePlaylistAndBackUpAndStayCached() throws Exception {
        CourseActivity course = openCourse();
        RecyclerView chapters = list(shown(course, ChaptersFragment.class));
        waitFor(() -> chapters.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Week 1: Arrays", "Week 2: Searching"), rowTitles(chapters));
        tapRow(chapters, "Week 1: Arrays");
        RecyclerView concepts = list(shown(course, ContentsFragment.class));
        waitFor(() -> concepts.getAdapter().getItemCount() == 1);
        tapRow(concepts, "Arrays");
        RecyclerView playlist = list(shown(course, PlaylistFragment.class));
        waitFor(() -> playlist.getAdapter().getItemCount() == 5);
        // The playlist holds five entries, and two of them share the title "Arrays intro".
        assertEquals(Arrays.asList("Arrays intro", "Arrays intro", "Array notes", "Exercise sheet", "QUIZ"), rowTitles(playlist));

        // Each back press pops one level. The back press on the chapters level finishes the
        // activity.
        course.onBackPressed();
        shown(course, ContentsFragment.class);
        course.onBackPressed();
        shown(course, ChaptersFragment.class);
        course.onBackPressed();
        assertTrue(course.isFinishing());

        // signed out, each level shows from its cache
        save("AUTOLOGIN", "");
        // The new screen gets the same course extras as the first one, so it reads the same cache
        // files.
        Intent again = new Intent(course, CourseActivity.class).putExtras(course.getIntent());
        CourseActivity offline = Robolectric.buildActivity(CourseActivity.class, again).setup().get();
        // No waitFor on item counts here: the cached rows must already be there once each fragment
        // is shown.
        RecyclerView cachedChapters = list(shown(offline, ChaptersFragment.class));
        tapRow(cachedChapters, "Week 1: Arrays");
        tapRow(list(shown(offline, ContentsFragment.class)), "Arrays");
        assertEquals(5, rowTitles(list(shown(offline, PlaylistFragment.class))).size());

        // A round trip of text outside ASCII checks that the cache writer and reader agree on the
        // encoding.
        Functions.offlineDataWriter(app, "cache.txt", "Café – ∑ 数组");
        assertEquals("Café – ∑ 数组", Functions.offlineDataReader(app, "cache.txt"));
    }

    /**
     * Opens each kind of playlist entry by tapping its title: a document, a video and a quiz. It
     * then checks the single row left by a failed refresh.
     */
    @Test
    public void playlistItemsOpenDocumentVideoAndQuiz() throws Exception {
        CourseActivity course = openCourse();
        tapRow(list(shown(course, ChaptersFragment.class)), "Week 1: Arrays");
        tapRow(list(shown(course, ContentsFragment.class)), "Arrays");
        RecyclerView playlist = list(shown(course, PlaylistFragment.class));
        waitFor(() -> playlist.getAdapter().getItemCount() == 5);

        rowTitles(playlist);
        // Row 2, "Array notes", is a document. It opens as ACTION_VIEW on the server URL followed
        // by the media path.
        playlist.getChildAt(2).findViewById(R.id.title).performClick();
        Intent document = nextStarted(course);
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals(server.url() + "media/array-notes.pdf", document.getDataString());

        // Row 0 starts NewVideoActivity with the relative video path as the videolink extra. It
        // also records the chosen item in Constants.VIDEO_TO_SHOW.
        playlist.getChildAt(0).findViewById(R.id.title).performClick();
        Intent video = nextStarted(course);
        assertEquals(NewVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("/media/arrays.mp4", video.getStringExtra("videolink"));
        assertEquals("Arrays intro", Constants.VIDEO_TO_SHOW.title);

        // The QUIZ row opens a dialog whose questions arrive over the network, so the test waits
        // until four question views exist.
        playlist.getChildAt(4).findViewById(R.id.title).performClick();
        Dialog quiz = ShadowDialog.getLatestDialog();
        LinearLayout questions = quiz.findViewById(R.id.question_ll);
        waitFor(() -> questions.getChildCount() == 4);

        ((PlaylistAdapter) playlist.getAdapter()).openFile(new ContentListViewItem(9, "Sheet", "", "document", ""));
        // The server URL with the item's link appended, so an empty link gives the bare server
        // URL.
        assertEquals(server.url(), nextStarted(course).getDataString());

        // a failed refresh leaves one error row, which opens nothing
        server.stop();
        // The server is already stopped, so the refresh that the pull starts fails.
        pull(shown(course, PlaylistFragment.class));
        waitFor(() -> playlist.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Error"), rowTitles(playlist));
        playlist.getChildAt(0).findViewById(R.id.title).performClick();
        assertNull(nextStarted(course));
        // The error row shows no tick mark.
        assertEquals(View.GONE, playlist.getChildAt(0).findViewById(R.id.lv_tickmark).getVisibility());
    }

    /**
     * Checks the per-chapter scores on the Progress tab and the expanding concept list in each
     * group.
     */
    @Test
    public void progressGroupsExpandAndCollapse() throws Exception {
        CourseActivity course = openCourse();
        ((ViewPager) course.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView groups = list(shown(course, ProgressFragment.class));
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Week 1: Arrays", "Week 2: Searching"), rowTitles(groups));
        View week1 = groups.getChildAt(0);
        // Week 1 shows its out-video and in-video scores as "done / total". Week 2 shows "-"
        // instead.
        assertEquals("0 / 4", ((TextView) week1.findViewById(R.id.out_video_score)).getText().toString());
        assertEquals("0 / 1", ((TextView) week1.findViewById(R.id.in_video_score)).getText().toString());
        assertEquals("-", ((TextView) groups.getChildAt(1).findViewById(R.id.out_video_score)).getText().toString());

        LinearLayout contents = week1.findViewById(R.id.contents);
        // A tap on the group shows its contents and fills in one view per concept.
        week1.performClick();
        assertEquals(View.VISIBLE, contents.getVisibility());
        assertEquals(1, contents.getChildCount());
        assertEquals("Arrays", ((TextView) contents.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Binding the rows again must not add a second copy of the concept view to an open group.
        groups.getAdapter().notifyDataSetChanged();
        rowTitles(groups);
        assertEquals(1, contents.getChildCount());
        // Collapsing the group hides its contents and also empties them.
        week1.performClick();
        assertEquals(View.GONE, contents.getVisibility());
        assertEquals(0, contents.getChildCount());
    }

    /**
     * Notification rows either jump to a concept's playlist on the Contents tab or switch to the
     * Discussion tab.
     */
    @Test
    public void notificationsOpenTheDiscussionOrTheConceptPlaylist() throws Exception {
        CourseActivity course = openCourse();
        ViewPager pager = course.findViewById(R.id.viewPager);
        pager.setCurrentItem(4);
        RecyclerView notices = list(shown(course, NotificationFragment.class));
        waitFor(() -> notices.getAdapter().getItemCount() == 3);

        rowTitles(notices);
        // Row 1 points at concept 101. The tap moves the pager to Contents and sets
        // CourseActivity.mContentItem.
        notices.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Integer.valueOf(101), CourseActivity.mContentItem.id);
        RecyclerView playlist = list(shown(course, PlaylistFragment.class));
        waitFor(() -> playlist.getAdapter().getItemCount() == 5);
        // Backing out of the playlist returns to the Notifications tab, not to the chapters list.
        course.onBackPressed();
        assertEquals(4, pager.getCurrentItem());

        RecyclerView again = list(shown(course, NotificationFragment.class));
        waitFor(() -> again.getAdapter().getItemCount() == 3);
        rowTitles(again);
        // Row 0 switches to the Discussion tab, index 2.
        again.getChildAt(0).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(shown(course, DiscussionFragment.class));

        // the system re-creates the screen on the notifications tab, and a tap still opens
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, course.getIntent()).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(4);
        // recreate replaces the activity. The tap below must then move the pager of the re-created
        // instance.
        controller.recreate();
        RecyclerView restored = list(shown(controller.get(), NotificationFragment.class));
        waitFor(() -> restored.getAdapter().getItemCount() == 3);
        rowTitles(restored);
        restored.getChildAt(0).performClick();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void serverErrorShowsItsMessageAsTheOneRow() throws Exception {
        // Signing in gives the requests a session. The main screen it returns is not used.
        signIn();
        // Course id 99 is not in the example data, so the server answers the chapters request with
        // an error.
        GenericListViewItem missing = new GenericListViewItem("Gone", "", 99, "");
        Intent intent = new Intent().putExtra("title", "Gone").putExtra("id", 99).putExtra("item", missing);
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        RecyclerView chapters = list(shown(course, ChaptersFragment.class));
        waitFor(() -> chapters.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Error"), rowTitles(chapters));
        // The row's title is the fixed text "Error", and the server's message is shown as its
        // subtitle.
        assertEquals("Not found.", ((TextView) chapters.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }
}
