/*
 * Drives NewVideoActivity, and briefly OfflineVideo, with Robolectric's ShadowMediaPlayer
 * reporting every source as 20 s long. Streams start from the first playlist row of a course.
 * Private fields are read by reflection, and playback time advances only as the main looper clock
 * is moved. Covers the buffering dialog, control toggling, saved speed, marker seeks with the quiz
 * pause, swipe seeks, pause/resume/recreate, and playback of a saved file.
 */
package com.veldatec.bodhiapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.videolan.libvlc.MediaPlayer;

/**
 * The example video "Arrays intro" has a marker at 2.0 s and a quiz marker (quiz 501) at 5.4 s;
 * the platform player reports it 20 s long.
 */
public class NewVideoActivityTest extends AppTest {

    /**
     * Runs before each test: MediaInfo(20000, 0) gives every source a 20,000 ms duration and no
     * preparation delay.
     */
    @Before
    public void twentySecondMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * Opens the course, taps the title of playlist row 0, and builds NewVideoActivity from the
     * intent that tap started. It returns the controller so tests can pause, resume or recreate
     * the activity.
     */
    private ActivityController<NewVideoActivity> playFromPlaylist() throws Exception {
        CourseActivity course = openCourse();
        row(openPlaylist(course), 0).findViewById(R.id.title).performClick();
        return Robolectric.buildActivity(NewVideoActivity.class, nextStarted(course)).setup();
    }

    /**
     * Looks the name up only among fields declared on the object's own class, not its
     * superclasses, so the name must match a field of that exact class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The field holds libVLC's MediaPlayer; the recreate test reaches the
     * android.media.MediaPlayer inside it through its "player" field.
     */
    private static MediaPlayer player(NewVideoActivity video) throws Exception {
        return (MediaPlayer) field(video, "mMediaPlayer");
    }

    /**
     * Moves the main looper clock forward, which is what advances playback time under the shadow.
     */
    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a horizontal swipe at y = 500: down at fromX, a move at the midpoint after 10 ms, up
     * at toX after 20 ms. It then drains the main looper so the resulting seek takes effect.
     */
    private static void fling(NewVideoActivity video, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 500, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void streamPlaysAndATapTogglesTheControls() throws Exception {
        NewVideoActivity video = playFromPlaylist().get();
        ProgressDialog buffering = (ProgressDialog) field(video, "mProgressDialog");
        assertFalse(buffering.isShowing());
        assertTrue(player(video).isPlaying());
        play(2000);
        // Checks for at least 1900 ms, not exactly 2000, to allow for timing slack.
        assertTrue(player(video).getTime() >= 1900);

        // Controls start hidden. Each tap on the surface shows or hides the action bar and the
        // MediaController together.
        assertFalse(video.getSupportActionBar().isShowing());
        video.findViewById(R.id.surface).performClick();
        assertTrue(video.getSupportActionBar().isShowing());
        assertTrue(((MediaController) field(video, "mMediaController")).isShowing());
        video.findViewById(R.id.surface).performClick();
        assertFalse(video.getSupportActionBar().isShowing());
        assertFalse(((MediaController) field(video, "mMediaController")).isShowing());
    }

    @Test
    public void chosenSpeedIsSavedAndUsedByTheNextVideo() throws Exception {
        NewVideoActivity video = playFromPlaylist().get();
        // Choosing 1.5x stores "1.5" under preferred_video_speed. A new activity built from the
        // same intent reads it back and announces the speed again.
        shadowOf(video).clickMenuItem(R.id.speed_one_point_five);
        assertEquals("Playing at 1.5x speed", lastToast());
        assertEquals("1.5", load("preferred_video_speed"));
        org.robolectric.shadows.ShadowToast.reset();
        Robolectric.buildActivity(NewVideoActivity.class, video.getIntent()).setup();
        assertEquals("Playing at 1.5x speed", lastToast());
    }

    @Test
    public void markersSeekAndTheQuizMarkerPausesOncePerPass() throws Exception {
        NewVideoActivity video = playFromPlaylist().get();
        shadowOf(video).clickMenuItem(R.id.actionbar_playlist);
        Dialog markers = ShadowDialog.getLatestDialog();
        ListView list = markers.findViewById(R.id.content_lv);
        // Row 0 of the marker list is "Definition" at "2s"; row 1 is the quiz marker.
        assertEquals("Definition", ((GenericListViewItem) list.getAdapter().getItem(0)).title);
        assertEquals("2s", ((GenericListViewItem) list.getAdapter().getItem(0)).subtitle);
        assertEquals("Quiz", ((GenericListViewItem) list.getAdapter().getItem(1)).title);
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(player(video).isPlaying());
        // After the seek, the player must be within 100 ms of the 2000 ms marker.
        assertTrue(Math.abs(player(video).getTime() - 2000) < 100);

        // From about 2.0 s, 3.5 s of play passes the quiz marker at 5.4 s, so the quiz dialog
        // opens and the player pauses.
        play(3500);
        Dialog quiz = ShadowDialog.getLatestDialog();
        LinearLayout questions = quiz.findViewById(R.id.question_ll);
        assertFalse(player(video).isPlaying());
        waitFor(() -> questions.getChildCount() == 1);
        quiz.findViewById(R.id.skip_btn).performClick();
        idle();
        assertTrue(player(video).isPlaying());
        // After skip, another 3 s passes no new marker, so the same quiz dialog is still the
        // latest one.
        play(3000);
        assertSame(quiz, ShadowDialog.getLatestDialog());

        shadowOf(video).clickMenuItem(R.id.actionbar_playlist);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_lv)).performItemClick(null, 1, 1);
        // Seeking to the quiz marker starts a new pass, so 500 ms of play brings up a new quiz
        // dialog.
        idle();
        play(500);
        assertNotSame(quiz, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.question_ll) != null);
    }

    @Test
    public void swipesSeekAndPlaybackFollowsTheActivity() throws Exception {
        ActivityController<NewVideoActivity> controller = playFromPlaylist();
        NewVideoActivity video = controller.get();
        // back to second 0, left and back: the picture comes back with the sound
        fling(video, 100, 900);
        // The first swipe ran at time 0. After pause and resume, the player must be playing with
        // its video views attached again.
        controller.pause().resume();
        assertTrue(player(video).isPlaying());
        assertTrue(player(video).getVLCVout().areViewsAttached());
        play(1000);
        // From 1000 ms, a right-to-left swipe lands near 11,000 ms (10 s forward), and a
        // left-to-right swipe returns near 1000 ms (10 s back).
        fling(video, 900, 100);
        assertTrue(Math.abs(player(video).getTime() - 11000) < 100);
        fling(video, 100, 900);
        assertTrue(Math.abs(player(video).getTime() - 1000) < 100);

        // Pause stops playback, and resume continues within 50 ms of the paused time.
        controller.pause();
        assertFalse(player(video).isPlaying());
        long paused = player(video).getTime();
        controller.resume();
        assertTrue(player(video).isPlaying());
        assertEquals(paused, player(video).getTime(), 50);

        // Keeps the old player so the test can check that recreating the activity leaves its inner
        // platform player in END state. The new activity must resume near the paused time.
        MediaPlayer old = player(video);
        controller.recreate();
        NewVideoActivity recreated = controller.get();
        assertTrue(player(recreated).isPlaying());
        assertEquals(paused, player(recreated).getTime(), 50);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((android.media.MediaPlayer) field(old, "player")).getState());
    }

    @Test
    public void streamWithoutMarkerDataStillPlays() throws Exception {
        signIn();
        // With VIDEO_TO_SHOW null there is no marker data, yet the stream link must still play.
        Constants.VIDEO_TO_SHOW = null;
        Intent intent = new Intent(app, NewVideoActivity.class)
                .putExtra("videolink", "/media/arrays.mp4").putExtra("from_saved", false);
        NewVideoActivity video = Robolectric.buildActivity(NewVideoActivity.class, intent).setup().get();
        assertTrue(player(video).isPlaying());
    }

    @Test
    public void savedFilePlaysWithoutBufferingAndOfflinePlayerLoadsIt() throws Exception {
        File saved = new File(app.getFilesDir(), "Arrays intro.mp4");
        saved.createNewFile();
        Intent intent = new Intent(app, NewVideoActivity.class)
                .putExtra("videolink", saved.getPath()).putExtra("from_saved", true);
        // With from_saved true the path is a local file, so no buffering dialog is created and the
        // field stays null.
        NewVideoActivity video = Robolectric.buildActivity(NewVideoActivity.class, intent).setup().get();
        assertEquals(null, field(video, "mProgressDialog"));
        assertTrue(player(video).isPlaying());

        // OfflineVideo receives the path inside a Bundle passed under "link", with the path itself
        // under "videolink", and hands it straight to its VideoView.
        Bundle link = new Bundle();
        link.putString("videolink", saved.getPath());
        OfflineVideo offline = Robolectric.buildActivity(OfflineVideo.class,
                new Intent(app, OfflineVideo.class).putExtra("link", link)).setup().get();
        VideoView view = offline.findViewById(R.id.video_view);
        assertEquals(saved.getPath(), shadowOf(view).getVideoURIString());
    }
}
