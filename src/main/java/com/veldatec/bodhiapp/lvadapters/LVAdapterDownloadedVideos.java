/*
 * Shows each downloaded file as a row whose heading is a title and whose subtitle is the stored
 * file path. Tapping a row opens the file: .mp4 paths go to NewVideoActivity and .pdf paths go to
 * an outside PDF viewer through a content Uri. The row's tick icon is turned into a delete button.
 * deleteFile removes the file from storage, then its database record, then rechecks the data
 * limit. The row leaves the adapter only if the file was deleted.
 */
package com.veldatec.bodhiapp.lvadapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.NewVideoActivity;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.utils.Functions;

import java.io.File;
import java.util.List;

/**
 * Listview item to show downloaded files. (customize for deletion)
 */
public class LVAdapterDownloadedVideos extends ArrayAdapter<String[]> {

    private final Context context;
    /**
     * Each entry is a pair: index 0 is the absolute file path and index 1 is the display title.
     */
    private final List<String[]> values;
    private String filename = "";
    /**
     * Holds the same Context as context; both are used.
     */
    public Context mContext;

    public LVAdapterDownloadedVideos(Context context, List<String[]> values) {
        super(context, R.layout.content_list_view_item, values);
        this.context = context;
        this.mContext = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.content_list_view_item, parent, false);

        LinearLayout combo_cl = rowView.findViewById(R.id.combo);

        TextView headingTV = rowView.findViewById(R.id.heading);
        final TextView subtitleTV = rowView.findViewById(R.id.subtitle);
        ImageView logoIV = rowView.findViewById(R.id.lv_logo);

        final ImageView tickmark = rowView.findViewById(R.id.lv_tickmark);

        final String[] value = values.get(position);
        headingTV.setText(value[1]);
        // The path is put in the subtitle and read back from it later. For {"/files/a.mp4",
        // "Lecture 1"} the row shows "Lecture 1" over the path.
        subtitleTV.setText(value[0]);

        // The type comes from a substring test on the whole path, not the extension. A path with
        // neither substring keeps the layout's default icon.
        if (subtitleTV.getText().toString().contains(".mp4"))
            logoIV.setImageResource(R.drawable.content_type_video);
        else if (subtitleTV.getText().toString().contains(".pdf"))
            logoIV.setImageResource(R.drawable.content_type_slide);

        combo_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the same substring test as the icon, so a row's tap action matches
                // its icon.
                if (subtitleTV.getText().toString().contains(".mp4")) {
                    Intent intent = new Intent(mContext, NewVideoActivity.class);
                    intent.putExtra("videolink", subtitleTV.getText().toString());
                    // Tells the video screen that the link is a local file and not a remote
                    // address.
                    intent.putExtra("from_saved", true);
                    context.startActivity(intent);
                } else if (subtitleTV.getText().toString().contains(".pdf")) {

                    // Share the local file with the PDF viewer through the app's FileProvider.
                    Uri path = FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider", new File(subtitleTV.getText().toString()));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack. The read grant lets the
                    // viewer open the content Uri, which it could not do from a raw file path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("Activity Not Found", e.toString());
                    }
                }
            }
        });

        tickmark.setVisibility(View.VISIBLE);
        // The tick icon is reused as a delete button on every row of this list.
        tickmark.setImageResource(R.drawable.icon_delete);
        tickmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens at once, with no confirmation. The icon is dimmed to 0.3 alpha
                // whether or not deletion succeeded; a deleted file's row leaves the list.
                if (deleteFile(value[0]))
                    remove(value);
                tickmark.setAlpha(0.3f);
            }
        });

        return rowView;
    }

    /**
     * Function deletes the file at filepath passed in the argument.
     *
     * @param filepath absolute filepath in the system's storage.
     * @return whether the file was deleted.
     */
    private boolean deleteFile(String filepath) {
        File f = new File(filepath);
        // The database record and data-limit check are updated only after the file itself is gone,
        // so a failed delete leaves both unchanged.
        if (f.delete()) {
            new DBHandlerDownloadedFiles(context).deleteVideo(filepath);
            Functions.checkDataLimit(context);
            Toast.makeText(context, "File Deleted", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            Toast.makeText(context, "Oops, File Could Not Be Deleted/Downloaded", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
