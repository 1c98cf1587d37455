/*
 * Robolectric tests of saving playlist items of the example concept to storage, then opening and
 * deleting the saved copies. The tests tap a row's tickmark to start a download and wait until the
 * item's flags and the last notification settle. They then check the file on disk, the row's icon,
 * what intent tapping the title starts, and that deletion removes the file and its
 * downloaded-files record. openPlaylistWithStorage fills the shared course and playlist fields,
 * which download, tickmark and the row lookups read, so a test must set them before calling those
 * helpers.
 */
package com.veldatec.bodhiapp.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.activities.MainActivity;
import com.veldatec.bodhiapp.activities.NewVideoActivity;
import com.veldatec.bodhiapp.adapters.PlaylistAdapter;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.fragments.PlaylistFragment;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.viewholders.ContentViewHolder;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Playlist rows of the example concept: 0 the video, 1 its slides, 2 the PDF notes, 3 a non-PDF
 * sheet, 4 the quiz.
 */
public class DownloadFileTest extends AppTest {

    /**
     * Positions in playlist.getValues() and in the list's rows; they must match the row order in
     * the class comment, since every lookup and flag check uses them.
     */
    private static final int VIDEO = 0, NOTES = 2, SHEET = 3;

    /**
     * Set by openPlaylistWithStorage or at the start of a test, and read by the helpers below.
     */
    private CourseActivity course;
    private PlaylistFragment playlist;

    /**
     * Granting before the course opens makes the first tickmark click start the download rather
     * than ask for the permission, which the first test checks the other way round.
     */
    private void openPlaylistWithStorage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        course = openCourse();
        playlist = openPlaylist(course);
    }

    /**
     * Ends when the item is no longer in progress or is marked downloaded, so a failed fetch also
     * returns; the second wait then holds out for a notification text without "Downloaded", which
     * callers read as the outcome.
     */
    private void download(int position) throws Exception {
        row(playlist, position).findViewById(R.id.lv_tickmark).performClick();
        waitFor(() -> !playlist.getValues().get(position).download_in_progress || playlist.getValues().get(position).downloaded);
        waitFor(() -> lastNotificationText() != null && !lastNotificationText().contains("Downloaded"));
    }

    /**
     * A notification with no EXTRA_TEXT gives the string "null" through String.valueOf, not null,
     * so the wait in download also ends on it.
     */
    private String lastNotificationText() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Compared with R.drawable ids: icon_delete once saved, icon_download once removed.
     */
    private int tickmark(int position) {
        return shadowOf(((ImageView) row(playlist, position).findViewById(R.id.lv_tickmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pdfIsFetchedAfterThePermissionAndOpensLocally() throws Exception {
        course = openCourse();
        playlist = openPlaylist(course);
        // A non-PDF sheet gets no download control at all.
        assertEquals(View.GONE, row(playlist, SHEET).findViewById(R.id.lv_tickmark).getVisibility());
        row(playlist, NOTES).findViewById(R.id.lv_tickmark).performClick();
        // Without the grant the click only requests the permission with the adapter's request code
        // and fetches nothing.
        assertEquals(PlaylistAdapter.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, shadowOf(course).getLastRequestedPermission().requestCode);
        // The saved name comes from the item title plus ".pdf", not from the server file name
        // array-notes.pdf.
        File notes = new File(Functions.returnFolder(), "Array notes.pdf");
        assertFalse(notes.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(playlist, NOTES).findViewById(R.id.lv_tickmark).performClick();
        waitFor(() -> playlist.getValues().get(NOTES).downloaded);
        // Equal byte length with the media file shows the whole file was written.
        assertEquals(new File("stubs/courseserver/example/media/array-notes.pdf").length(), notes.length());
        waitFor(() -> "Download Successful".equals(lastNotificationText()));
        assertEquals(R.drawable.icon_delete, tickmark(NOTES));

        // Once saved, tapping the title opens the local PDF through a content URI of the app's
        // provider rather than a raw file path.
        row(playlist, NOTES).findViewById(R.id.title).performClick();
        Intent open = nextStarted(course);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("com.veldatec.bodhiapp.provider", open.getData().getAuthority());
    }

    @Test
    public void aDownloadAsksTheServerOnce() throws Exception {
        // The playlist opens first, so the base URL swapped in next only serves the download
        // itself.
        openPlaylistWithStorage();
        AtomicInteger requests = new AtomicInteger();
        ServerApi.BASE_URL = pageServer("%PDF-1.4 notes", requests);
        download(NOTES);
        assertEquals("Download Successful", lastNotificationText());
        // Exactly one request: the download fetches the file once and does not repeat it.
        assertEquals(1, requests.get());
    }

    @Test
    public void savedVideoOpensFromStorageAndDeleteRemovesIt() throws Exception {
        openPlaylistWithStorage();
        download(VIDEO);
        File video = new File(Functions.returnFolder(), "Arrays intro.mp4");
        assertTrue(video.exists());

        // A saved video opens the player with from_saved set and the local path in videolink.
        row(playlist, VIDEO).findViewById(R.id.title).performClick();
        Intent open = nextStarted(course);
        assertEquals(NewVideoActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_saved", false));
        assertEquals(video.getPath(), open.getStringExtra("videolink"));

        // the video's holder recycled for the notes while they download
        playlist.getValues().get(NOTES).download_in_progress = true;
        RecyclerView list = list(playlist);
        ContentViewHolder holder = (ContentViewHolder) list.getChildViewHolder(row(playlist, VIDEO));
        // The same holder now shows the notes, whose download is marked as running.
        list.getAdapter().bindViewHolder(holder, NOTES);
        Dialog before = ShadowDialog.getLatestDialog();
        holder.tickmark.performClick();
        // A click on an item whose download is running opens no dialog, so the latest dialog is
        // still the same object.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Rebinding to VIDEO restores the holder, so the next row lookup sees the video's own
        // state.
        list.getAdapter().bindViewHolder(holder, VIDEO);

        // The video is saved now, so its tickmark asks to delete, and the positive button
        // confirms.
        row(playlist, VIDEO).findViewById(R.id.lv_tickmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists());
        // The notes were only flagged in progress, never saved, so no record is left.
        assertTrue(new DBHandlerDownloadedFiles(app).getAllTitleFilenamePair().isEmpty());
        assertEquals(R.drawable.icon_download, tickmark(VIDEO));
    }

    @Test
    public void failedFetchOrExceededLimitRecordsNothing() throws Exception {
        openPlaylistWithStorage();
        // With the limit flag set, the click only shows a toast and writes no file.
        save(Constants.KEY_DATA_LIMIT_REACHED, "true");
        row(playlist, NOTES).findViewById(R.id.lv_tickmark).performClick();
        waitFor(() -> "Datalimit Exceeded".equals(lastToast()));
        assertFalse(new File(Functions.returnFolder(), "Array notes.pdf").exists());

        save(Constants.KEY_DATA_LIMIT_REACHED, "false");
        // With the server stopped, the video fetch fails; download still returns because the item
        // leaves the in-progress state.
        server.stop();
        download(VIDEO);
        assertEquals("Something Went Wrong", lastNotificationText());
        assertTrue(new DBHandlerDownloadedFiles(app).getAllTitleFilenamePair().isEmpty());
        // A failed fetch leaves the item undownloaded and adds no record.
        assertFalse(playlist.getValues().get(VIDEO).downloaded);
    }

    @Test
    public void downloadedFilesListOpensAndDeletesFiles() throws Exception {
        openPlaylistWithStorage();
        download(VIDEO);
        download(NOTES);
        // Leaving the course and signing in shows that the list is read back from storage, not
        // from the course screen.
        leave(course);

        MainActivity main = signIn();
        ListView drawer = main.findViewById(R.id.drawer_listview);
        // The drawer item at position 2 opens the dialog of downloaded files.
        drawer.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView files = dialog.findViewById(R.id.content_lv);
        assertEquals(2, files.getAdapter().getCount());
        // Rows are built straight from the adapter with no recycled view; the test expects
        // download order, the video first.
        View videoRow = files.getAdapter().getView(0, null, files);
        assertEquals("Arrays intro", ((TextView) videoRow.findViewById(R.id.heading)).getText().toString());
        videoRow.findViewById(R.id.combo).performClick();
        assertEquals(NewVideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        View pdfRow = files.getAdapter().getView(1, null, files);
        pdfRow.findViewById(R.id.combo).performClick();
        assertEquals("application/pdf", nextStarted(main).getType());

        videoRow.findViewById(R.id.lv_tickmark).performClick();
        assertEquals("File Deleted", lastToast());
        // Only the video's pair goes, so one of the two records remains.
        assertEquals(1, new DBHandlerDownloadedFiles(app).getAllTitleFilenamePair().size());
    }
}
