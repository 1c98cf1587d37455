/*
 * Builds the settings screen: a list of data used, data limit, an optional exceeded-status row and
 * the server host, where tapping a row opens a dialog. The dialogs edit shared preferences or list
 * downloaded files. resetList rebuilds the rows, attaches a fresh adapter and asks PackageManager,
 * through reflection, for the app's size. The size callback writes into darray[0] and sets
 * anythingChanged, which a Handler loop polls so the redraw happens on the UI thread.
 * current_usage is shared between that callback and the limit dialog, which refuses to save until
 * a size has arrived.
 */
package com.veldatec.bodhiapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.lvadapters.LVAdapterCourseSubContent;
import com.veldatec.bodhiapp.lvadapters.LVAdapterDownloadedVideos;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    Context context;

    ListView lv;

    /**
     * Replaced on every refreshList call; the poll loop notifies whichever adapter was current
     * when it started.
     */
    LVAdapterCourseSubContent lvAdapter;

    /**
     * Array copy of glvi_list that the adapter renders and the size callback edits in place; index
     * 0 is always the "Data Used" row.
     */
    GenericListViewItem[] darray;

    /**
     * Set by the size callback on a binder thread. The polling loop in refreshList clears it and
     * redraws the list.
     */
    volatile Boolean anythingChanged = false;

    List<GenericListViewItem> glvi_list = new ArrayList<>();

    /**
     * Usage in MB, not truncated; -1.0 marks that no size has been received yet.
     */
    volatile Double current_usage = -1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        
        Functions.setActionBar(this);
        Functions.setUpNavBar(this);
        Functions.setActionBarTitle(this, "Settings");

        lv = findViewById(R.id.settings_list);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order rows are added in setupList. The host row is always
                // the last one, at 3 while the exceeded-status row sits at 2.
                if(position == 0)   setDownloadedDialog();
                else if(position==1)    setLimitDialog();
                else if(position==darray.length-1)    setURLDialog();
            }
        });

        resetList();
    }

    /**
     * setupList must run first because refreshList hands darray to the adapter, and getSize comes
     * last so its callback writes into the array being shown.
     */
    public void resetList() {
        setupList();
        refreshList();
        getSize();
    }

    public void setupList() {
        glvi_list.clear();
        Boolean isLoading;
        // isLoading is assigned true inline here and the same value is reused for every later row.
        glvi_list.add(new GenericListViewItem("Data Used",R.drawable.settings_icon_data_usage,"Computing...", isLoading=true));
        glvi_list.add(new GenericListViewItem("Set Data Limit",R.drawable.settings_icon_data_limit,Functions.loadSharedPreference(context, Constants.KEY_DATA_LIMIT)+"MB",isLoading));
        // The exceeded row is added only when the limit is passed, which moves the host row from
        // index 2 to 3.
        if(Functions.hasExceededDataLimit(context))
            glvi_list.add(new GenericListViewItem("Data Limit Exceed Status",R.drawable.settings_icon_data_exceeded,"EXCEEDED",isLoading));
        glvi_list.add(new GenericListViewItem("Set Connection Host",R.drawable.link_icon,Functions.loadSharedPreference(context, Constants.KEY_BODHITREE_LINK),isLoading));
        // The array is sized to the rows actually added, three or four, so darray.length-1 always
        // points at the host row.
        darray = new GenericListViewItem[glvi_list.size()];
        glvi_list.toArray(darray);
    }

    public void refreshList() {
        lvAdapter = new LVAdapterCourseSubContent(this, darray);
        lv.setAdapter(lvAdapter);

        // Poll every second until the package size has been computed
        final Handler handler = new Handler();
        // Runs on the thread that created the Handler, so notifyDataSetChanged happens there. The
        // loop reposts every 1000 ms until the flag is seen or the screen is destroyed, then stops.
        // Each call to refreshList starts another loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reading true here means the callback has written a new subtitle; clearing the
                // flag before notifying lets a later change be seen again.
                if(anythingChanged) {
                    anythingChanged = false;
                    lvAdapter.notifyDataSetChanged();
                } else if (!isDestroyed())
                    handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void getSize() {
        try {
            PackageManager pm = getPackageManager();
            // If the PackageManager class has no such method, getMethod throws and the catch
            // branch marks the row as uncomputable.
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, getPackageName(),
                    new IPackageStatsObserver.Stub() {

                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                throws RemoteException  {
                            // Only code and data sizes are summed; cache and external sizes in
                            // PackageStats are not counted.
                            double size = pStats.codeSize + pStats.dataSize;
                            // For example, 5,767,168 bytes / 1,048,576 gives 5.5 MB.
                            Double data = size / (1024 * 1024); //Into MBs

                            // The untruncated value is kept so the limit check compares against
                            // exact usage.
                            current_usage = data;
                            // Truncate to two decimal places
                            data = Double.valueOf((int) (data * 100)) / 100;

                            // For example, 12.3456 MB becomes (int) 1234.56 = 1234, then 1234 /
                            // 100 = 12.34, so the row reads "12.34MB".
                            darray[0].subtitle = data+"MB";
                            anythingChanged = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // current_usage stays at -1.0 here, so the limit dialog will refuse to save.
            darray[0].subtitle = "Could Not Compute";
            anythingChanged = true;
        }
    }

    public void setLimitDialog() {
        // The limit and host dialogs share one layout; each shows its own field and label and
        // hides the other pair.
        final Dialog dialog = Functions.getTransparentDialog(this, R.layout.settings_dialog);
        final EditText et_limit = dialog.findViewById(R.id.data_limit);
        final TextView mbText = dialog.findViewById(R.id.MB_text);
        final EditText et_link = dialog.findViewById(R.id.server_url);
        final TextView linkText = dialog.findViewById(R.id.link_text);
        et_limit.setVisibility(View.VISIBLE);
        mbText.setVisibility(View.VISIBLE);
        et_link.setVisibility(View.GONE);
        linkText.setVisibility(View.GONE);

        et_limit.setText(Functions.loadSharedPreference(context, Constants.KEY_DATA_LIMIT));

        TextView okButton = dialog.findViewById(R.id.save_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_limit.getText().toString();
                // An empty field is read as a limit of 0.
                s = s.contentEquals("") ? "0" : s;
                Integer limit = Integer.parseInt(s);
                // No size has been received yet, so nothing can be compared.
                if(current_usage==-1.0) {
                    Functions.MakeToast(context,"Could not update the limit, please reload the page");
                } else if(current_usage>limit) {
                    Functions.MakeToast(context,"Cannot set data limit lower than current usage");
                } else {
                    Functions.MakeToast(context,"Data limit updated to " + limit + "MB");
                    Functions.saveSharedPreference(context, Constants.KEY_DATA_LIMIT, ""+limit);
                    // The reached flag is cleared with the new limit, and resetList then rebuilds
                    // the rows from preferences so the new limit and status appear.
                    Functions.saveSharedPreference(context, Constants.KEY_DATA_LIMIT_REACHED, "false");
                    resetList();
                }
                // The dialog closes in every branch, including a rejected value.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setURLDialog() {
        final Dialog dialog = Functions.getTransparentDialog(this, R.layout.settings_dialog);
        final EditText et_limit = dialog.findViewById(R.id.data_limit);
        final TextView mbText = dialog.findViewById(R.id.MB_text);
        final EditText et_link = dialog.findViewById(R.id.server_url);
        final TextView linkText = dialog.findViewById(R.id.link_text);
        et_limit.setVisibility(View.GONE);
        mbText.setVisibility(View.GONE);
        et_link.setVisibility(View.VISIBLE);
        linkText.setVisibility(View.VISIBLE);

        et_link.setText(ServerApi.BASE_URL);

        TextView okButton = dialog.findViewById(R.id.save_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BASE_URL is static and shared, so the new host takes effect immediately for
                // later requests and for image loading elsewhere; it is also saved so it persists.
                ServerApi.BASE_URL = et_link.getText().toString();
                Functions.saveSharedPreference(context, Constants.KEY_BODHITREE_LINK, ServerApi.BASE_URL);
                resetList();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setDownloadedDialog() {
        final Dialog dialog =  Functions.getTransparentDialog(this, R.layout.list_fragment_layout);
        ListView lv = dialog.findViewById(R.id.content_lv);

        DBHandlerDownloadedFiles dbh = new DBHandlerDownloadedFiles(this);
        // Rows come from the downloaded-files database as title and filename pairs.
        List list = dbh.getAllTitleFilenamePair();

        lv.setAdapter(new LVAdapterDownloadedVideos(this, list));

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionbar_refresh: {
                // This re-attaches the adapter over the current darray without requesting a new
                // size; its poll loop keeps running until a callback sets the flag or the screen
                // is destroyed.
                refreshList();
                return true;
            }

            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
