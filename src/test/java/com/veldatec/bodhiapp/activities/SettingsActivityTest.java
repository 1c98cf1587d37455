/*
 * Tests SettingsActivity's rows: data used, data limit, host, and an extra EXCEEDED row when the
 * limit-reached flag is set. The app's size is set to 50 MB through the PackageManager shadow, so
 * the usage row and the limit checks work from a known figure. Row taps are followed by reading
 * the latest dialog, and the rows field always points at the list of the most recent open.
 */
package com.veldatec.bodhiapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.ServerApi;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsActivityTest extends AppTest {

    /**
     * Reassigned on every open, so subtitle, tap and setLimit act on the newest activity's list.
     */
    private ListView rows;

    /** Opens Settings once the platform has reported an app size of 50 MB. */
    private SettingsActivity open() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageStats stats = new PackageStats(app.getPackageName());
        // 50 × 1024 × 1024 = 52,428,800 bytes, which the first row shows as "50.0MB".
        stats.codeSize = 50L * 1024 * 1024;
        shadowOf(pm).addPackage(pm.getPackageInfo(app.getPackageName(), 0), stats);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Two seconds of main looper time let the size result reach the list before rows are read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        rows = settings.findViewById(R.id.settings_list);
        return settings;
    }

    private String subtitle(int position) {
        return ((GenericListViewItem) rows.getAdapter().getItem(position)).subtitle;
    }

    /**
     * Returns the latest dialog. If the tap opened none, this is whatever dialog was shown before.
     */
    private Dialog tap(int position) {
        rows.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Row 1 opens the data limit dialog; the text is saved with its save button.
     */
    private void setLimit(String limit) {
        Dialog dialog = tap(1);
        ((EditText) dialog.findViewById(R.id.data_limit)).setText(limit);
        dialog.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void dataLimitIsRefusedBelowTheUsage() throws Exception {
        open();
        assertEquals("50.0MB", subtitle(0));
        assertEquals("1000MB", subtitle(1));
        // 40 MB is below the 50 MB usage and is refused. An empty entry is refused the same way,
        // and the stored limit stays at the default 1000.
        setLimit("40");
        assertEquals("Cannot set data limit lower than current usage", lastToast());
        setLimit("");
        assertEquals("Cannot set data limit lower than current usage", lastToast());
        assertEquals("1000", load(Constants.KEY_DATA_LIMIT));
        // 60 MB is accepted and stored, and the limit-reached flag is reset to "false".
        setLimit("60");
        assertEquals("Data limit updated to 60MB", lastToast());
        assertEquals("60", load(Constants.KEY_DATA_LIMIT));
        assertEquals("false", load(Constants.KEY_DATA_LIMIT_REACHED));
    }

    @Test
    public void hostRowOpensTheHostDialogWithOrWithoutTheExceededRow() throws Exception {
        open();
        assertEquals(3, rows.getAdapter().getCount());
        // Without the reached flag there are three rows, with the host row at position 2.
        Dialog host = tap(2);
        assertEquals(View.VISIBLE, host.findViewById(R.id.server_url).getVisibility());
        ((EditText) host.findViewById(R.id.server_url)).setText("http://127.0.0.1:9/");
        // Saving the host updates both the stored link and ServerApi.BASE_URL.
        host.findViewById(R.id.save_btn).performClick();
        assertEquals("http://127.0.0.1:9/", load(Constants.KEY_BODHITREE_LINK));
        assertEquals("http://127.0.0.1:9/", ServerApi.BASE_URL);

        // With the flag set to "true", a fourth row appears: position 2 shows "EXCEEDED" and the
        // host row moves to 3.
        save(Constants.KEY_DATA_LIMIT_REACHED, "true");
        open();
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("EXCEEDED", subtitle(2));
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping the EXCEEDED row opens no dialog, so the latest dialog is unchanged.
        assertSame(before, tap(2));
        Dialog again = tap(3);
        assertNotSame(before, again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.server_url).getVisibility());
        // The host dialog shows the URL field but hides the data limit field.
        assertEquals(View.GONE, again.findViewById(R.id.data_limit).getVisibility());
    }

    @Test
    public void dataUsedListsDownloadsAndRefreshRedraws() throws Exception {
        SettingsActivity settings = open();
        Dialog downloads = tap(0);
        // With nothing downloaded, the data-used dialog's list is empty.
        assertEquals(0, ((ListView) downloads.findViewById(R.id.content_lv)).getAdapter().getCount());
        ListAdapter before = rows.getAdapter();
        // Refresh installs a new adapter instead of updating the old one, and the usage row is
        // filled in again.
        shadowOf(settings).clickMenuItem(R.id.actionbar_refresh);
        assertNotSame(before, rows.getAdapter());
        assertEquals("50.0MB", subtitle(0));
    }
}
