/*
 * Exercises DiscussionFragment on the third ViewPager page of CourseActivity against the test
 * server's forum. Covers thread paging, stepping into comments and replies and back, adding posts,
 * votes, spam flags, tag edits, a forum with no tags, markdown rendering of a linked image, and
 * the signed-out cached view. The current level sits in the static DiscussionFragment.mState and
 * tags in the static mTags keyed by course id. After each level change the shown fragment is
 * fetched again through shown before waiting on its values. Writes to the server are confirmed by
 * pulling to refresh and waiting for the new data.
 */
package com.veldatec.bodhiapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiscussionFragmentTest extends AppTest {

    /**
     * The course activity of the current test, set by openDiscussion or built directly.
     */
    private CourseActivity course;

    /**
     * Waits for the expected row count and for row 0 not to be the "No Discussions" placeholder,
     * so an empty list that has not loaded yet is not taken as loaded.
     */
    private DiscussionFragment discussion(int rows) throws Exception {
        DiscussionFragment fragment = shown(course, DiscussionFragment.class);
        waitFor(() -> fragment.getValues().size() == rows && !"No Discussions".equals(fragment.getValues().get(0).title));
        return fragment;
    }

    /**
     * The result of rowTitles is dropped. Texts are read only from children currently attached to
     * the list and trimmed, so only laid-out rows count.
     */
    private static List<String> texts(RecyclerView list, int id) {
        rowTitles(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString().trim());
        return texts;
    }

    /**
     * Page 2 of the course's view pager is the discussion page.
     */
    private void openDiscussion() throws Exception {
        course = openCourse();
        ((ViewPager) course.findViewById(R.id.viewPager)).setCurrentItem(2);
    }

    /**
     * Fills the add dialog. A negative tag leaves the spinner untouched. Toasts are cleared before
     * Done, so the wait for "DONE" can only match this post.
     */
    private void add(DiscussionFragment fragment, String title, String text, int tag) throws Exception {
        fragment.getView().findViewById(R.id.add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.description)).setText(text);
        if (tag >= 0) ((Spinner) dialog.findViewById(R.id.choose_tag)).setSelection(tag);
        ShadowToast.reset();
        dialog.findViewById(R.id.done).performClick();
        waitFor(() -> "DONE".equals(lastToast()));
    }

    @Test
    public void threadsPageAndShowTheirDetails() throws Exception {
        openDiscussion();
        DiscussionFragment threads = discussion(3);
        RecyclerView list = list(threads);
        // The first page holds three threads; the second is posted as "Anonymous".
        assertEquals(Arrays.asList("Welcome to the course", "Is the first index 0?", "Assignment 1 deadline"), texts(list, R.id.title));
        assertEquals(Arrays.asList("Asha Rao", "Anonymous", "Asha Rao"), texts(list, R.id.author));
        assertContains(texts(list, R.id.created).get(0), "2026");
        assertEquals(Arrays.asList("General"), Arrays.asList(((TagGroup) row(threads, 0).findViewById(R.id.tags)).getTags()));
        View content = row(threads, 0).findViewById(R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        row(threads, 0).findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // On the first page the previous logo is dimmed to 0.2. After next, the one-thread second
        // page raises it to 0.8 and dims the next logo to 0.2.
        assertEquals(0.2f, threads.getView().findViewById(R.id.prev_logo).getAlpha(), 0);

        threads.getView().findViewById(R.id.next).performClick();
        waitFor(() -> threads.getValues().size() == 1);
        assertEquals(Arrays.asList("Slides for week 2"), texts(list, R.id.title));
        assertEquals(0.8f, threads.getView().findViewById(R.id.prev_logo).getAlpha(), 0);
        assertEquals(0.2f, threads.getView().findViewById(R.id.next_logo).getAlpha(), 0);
        threads.getView().findViewById(R.id.previous).performClick();
        waitFor(() -> threads.getValues().size() == 3);
    }

    @Test
    public void childrenStepDownToCommentsAndRepliesAndBackUp() throws Exception {
        openDiscussion();
        // children_layout on a thread steps down to its comments, and on a comment to its replies.
        row(discussion(3), 0).findViewById(R.id.children_layout).performClick();
        DiscussionFragment comments = discussion(1);
        assertEquals(Arrays.asList("Hello everyone!"), texts(list(comments), R.id.content));
        row(comments, 0).findViewById(R.id.children_layout).performClick();
        DiscussionFragment replies = discussion(1);
        assertEquals(Arrays.asList("Hi Ravi"), texts(list(replies), R.id.content));

        // Back climbs one level at a time: first mState returns to MODE_COMMENTS, then the three
        // threads show again.
        course.onBackPressed();
        assertEquals(DiscussionFragment.MODE_COMMENTS, DiscussionFragment.mState);
        assertEquals(Arrays.asList("Hello everyone!"), texts(list(discussion(1)), R.id.content));
        course.onBackPressed();
        assertEquals(3, discussion(3).getValues().size());

        // The thread at row 1 has no comments, so a single "No Comments" row is shown.
        row(discussion(3), 1).findViewById(R.id.children_layout).performClick();
        DiscussionFragment empty = shown(course, DiscussionFragment.class);
        waitFor(() -> empty.getValues().size() == 1);
        assertEquals("No Comments", empty.getValues().get(0).title);
    }

    @Test
    public void addThreadCommentAndReplyAppearAfterARefresh() throws Exception {
        openDiscussion();
        DiscussionFragment threads = discussion(3);
        // Tag index 2 is "Doubts". After a pull the new thread is first, and the wait also
        // requires its tags to be loaded.
        add(threads, "Exam dates?", "When is the midterm?", 2);
        pull(threads);
        waitFor(() -> threads.getValues().get(0).title.equals("Exam dates?") && !threads.getValues().get(0).tags.isEmpty());
        assertEquals("Doubts", threads.getValues().get(0).tags.get(0).title);

        row(threads, 0).findViewById(R.id.children_layout).performClick();
        DiscussionFragment comments = shown(course, DiscussionFragment.class);
        waitFor(() -> comments.getValues().size() == 1);
        // Comments and replies are added with an empty title.
        add(comments, "", "Next Monday", 0);
        pull(comments);
        waitFor(() -> comments.getValues().get(0).content.equals("Next Monday"));

        row(comments, 0).findViewById(R.id.children_layout).performClick();
        DiscussionFragment replies = shown(course, DiscussionFragment.class);
        waitFor(() -> replies.getValues().size() == 1 && "No Replies".equals(replies.getValues().get(0).title));
        add(replies, "", "Thanks", 0);
        pull(replies);
        waitFor(() -> "Thanks".equals(replies.getValues().get(0).content));
    }

    @Test
    public void votesSpamAndTagEditReachTheServer() throws Exception {
        openDiscussion();
        DiscussionFragment threads = discussion(3);
        row(threads, 0).findViewById(R.id.upvote_layout).performClick();
        // An upvote followed by a downvote ends with one downvote and no upvote.
        waitFor(() -> threads.getValues().get(0).upvotes == 1);
        row(threads, 0).findViewById(R.id.downvote_layout).performClick();
        waitFor(() -> threads.getValues().get(0).downvotes == 1 && threads.getValues().get(0).upvotes == 0);
        row(threads, 0).findViewById(R.id.spam_layout).performClick();
        waitFor(() -> threads.getValues().get(0).spam_count == 1);
        // The spam count also appears in the row's flags text.
        assertEquals("1", ((TextView) row(threads, 0).findViewById(R.id.flags)).getText().toString());

        // Builds the tag-change dialog directly through getDialog and picks spinner position 1.
        // The wait calls refreshList on every poll until "Assignments" is among the thread's tags.
        Dialog tags = threads.getDialog(DiscussionFragment.MODE_TAG_CHANGE, threads.getValues().get(0));
        tags.show();
        ((Spinner) tags.findViewById(R.id.choose_tag)).setSelection(1);
        tags.findViewById(R.id.done).performClick();
        waitFor(() -> {
            threads.refreshList();
            return threads.getValues().get(0).getTags().contains("Assignments");
        });
    }

    @Test
    public void aForumWithoutTagsTakesThreadsAndShowsTheirRows() throws Exception {
        signIn();
        // Course 2's forum starts with no threads. The wait also needs mTags to hold key 2,
        // showing that the course's tags were fetched.
        GenericListViewItem maths = new GenericListViewItem("Discrete Mathematics", "", 2, "");
        Intent intent = new Intent().putExtra("title", maths.title).putExtra("id", 2).putExtra("item", maths);
        course = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        ((ViewPager) course.findViewById(R.id.viewPager)).setCurrentItem(2);
        DiscussionFragment threads = shown(course, DiscussionFragment.class);
        waitFor(() -> "No Discussions".equals(threads.getValues().get(0).title) && DiscussionFragment.mTags.containsKey(2));

        // no tags stored yet: the thread goes without one
        DiscussionFragment.mTags.clear();
        // With mTags cleared and tag -1, the thread is posted without a tag.
        add(threads, "", "Untitled first post", -1);
        pull(threads);
        waitFor(() -> "Untitled first post".equals(threads.getValues().get(0).content));
        // A thread with an empty title hides its title view but keeps its panel and author panel
        // visible.
        assertEquals(View.GONE, row(threads, 0).findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, row(threads, 0).findViewById(R.id.panel).getVisibility());
        assertEquals(View.VISIBLE, row(threads, 0).findViewById(R.id.author_panel).getVisibility());

        add(threads, "Second", "Another post", -1);
        pull(threads);
        waitFor(() -> threads.getValues().size() == 2);
        // The newer thread comes first, and its title is shown.
        assertEquals(Arrays.asList("Second", ""), texts(list(threads), R.id.title));
        assertEquals(View.VISIBLE, row(threads, 0).findViewById(R.id.title).getVisibility());

        // With tags cleared again, pressing Done in the tag dialog just closes it.
        DiscussionFragment.mTags.clear();
        Dialog tags = threads.getDialog(DiscussionFragment.MODE_TAG_CHANGE, threads.getValues().get(0));
        tags.show();
        tags.findViewById(R.id.done).performClick();
        assertFalse(tags.isShowing());
    }

    @Test
    public void aLinkedImageKeepsTheTextAfterIt() {
        TextView text = new TextView(app);
        // An image wrapped in a link must not swallow the text that follows it.
        Functions.setMarkdownText(app, text, "<a href=\"/notes\"><img src=\"/media/course.png\" alt=\"pic\"></a> then more <b>text</b>");
        assertContains(text.getText().toString(), "then more");
    }

    @Test
    public void signedOutShowsTheCachedListWithoutPagingOrAdding() throws Exception {
        openDiscussion();
        discussion(3);
        // Clearing AUTOLOGIN and rebuilding CourseActivity from the same intent gives the
        // signed-out view. It shows the three cached threads and hides the paging panel and the
        // add button.
        save("AUTOLOGIN", "");
        CourseActivity offline = Robolectric.buildActivity(CourseActivity.class, course.getIntent()).setup().get();
        ((ViewPager) offline.findViewById(R.id.viewPager)).setCurrentItem(2);
        DiscussionFragment cached = shown(offline, DiscussionFragment.class);
        assertEquals(3, cached.getValues().size());
        assertEquals(View.GONE, cached.getView().findViewById(R.id.lower_panel).getVisibility());
        assertEquals(View.GONE, cached.getView().findViewById(R.id.add_button).getVisibility());
        assertTrue(cached.getValues().get(0).title.startsWith("Welcome"));
    }
}
