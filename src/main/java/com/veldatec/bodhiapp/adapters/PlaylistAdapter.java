/*
 * Lists content items (videos, quizzes, documents) and lets the user open, download or delete each
 * one. Rows are read from mFragment.getValues() on every bind. A tap on the title, description or
 * logo goes to openFile, while the tick-mark icon either starts a DownloadFile task or asks to
 * delete a stored file. Downloads are named title plus extension inside Functions.returnFolder(),
 * and openFile and the delete dialog rebuild that same path to find the file. Downloads need the
 * write-storage permission, which checkPermission requests through the hosting CourseActivity.
 */
package com.veldatec.bodhiapp.adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.activities.NewVideoActivity;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.internet.DownloadFile;
import com.veldatec.bodhiapp.internet.DownloadQuestion;
import com.veldatec.bodhiapp.items.AddressItem;
import com.veldatec.bodhiapp.items.ContentListViewItem;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.viewholders.ContentViewHolder;

import java.io.File;

public class  PlaylistAdapter extends RecyclerView.Adapter<ContentViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<ContentListViewItem> mFragment;

    /**
     * Request code passed to requestPermissions; the hosting activity's onRequestPermissionsResult
     * gets it back to tell this request apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;

    public PlaylistAdapter(Context context, RefreshBasedFragment<ContentListViewItem> fragment) {
        Log.d("tracker","in cons");
        mContext = context;
        mFragment = fragment;
    }


    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.content_item, viewGroup, false);
        ContentViewHolder vh = new ContentViewHolder(view);
        Log.d("tracker"," is this");
        return vh;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        final ContentListViewItem data = mFragment.getValues().get(position);
        holder.title.setText(data.title);
        holder.description.setText(data.description);
        // Placeholder rows stop here, clearing the icon, tick-mark and click handlers that a
        // recycled holder may still carry from a real row.
        if (data.isEmpty) {
            holder.logo.setImageDrawable(null);
            holder.tickmark.setVisibility(View.GONE);
            holder.title.setOnClickListener(null);
            holder.description.setOnClickListener(null);
            holder.logo.setOnClickListener(null);
            return;
        }
        // A document whose file has no ".pdf" gets the unknown icon. Every other type reaching the
        // else, including PDF documents and any unlisted type, gets the slide icon.
        try {
            if (data.type == null) {
                holder.logo.setImageResource(R.drawable.ic_launcher);
            } else if (data.type.contentEquals("video")) {
                holder.logo.setImageResource(R.drawable.content_type_video);
            } else if (data.type.contentEquals("quiz")) {
                holder.logo.setImageResource(R.drawable.content_type_quiz);
            } else if (data.type.contentEquals("document") && !data.file.contains(".pdf")){
                holder.logo.setImageResource(R.drawable.content_type_unknown);
            } else {
                holder.logo.setImageResource(R.drawable.content_type_slide);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }

        // Rows with no type, and documents with no PDF file, are checked before the downloaded
        // flag, so they never offer download or delete.
        if (data.type == null || data.type.contentEquals("document") && (data.file == null || !data.file.contains(".pdf"))){
            holder.tickmark.setVisibility(View.GONE);
            Log.d("VIDEO_ADAPTER", "Not a valid file format for download");
        } else if(data.downloaded) {
            holder.tickmark.setVisibility(View.VISIBLE);
            holder.tickmark.setAlpha(0.7f);
            holder.tickmark.setImageResource(R.drawable.icon_delete);
            holder.tickmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAndShowAlertDialog(data);
                }
            });
            Log.d("VIDEO_ADAPTER","File is downloaded");
        } else if(!data.download_in_progress) {
            holder.tickmark.setVisibility(View.VISIBLE);
            holder.tickmark.setImageResource(R.drawable.icon_download);
            holder.tickmark.setAlpha(0.3f);
            holder.tickmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is checked again at tap time because a download started from this
                    // row may not have caused a rebind yet.
                    if(data.download_in_progress){
                        return;
                    }
                    String url = "";
                    Integer type_id = 0;
                    String extension = "";
                    if(data.type.contentEquals("document")){
                        // The base URL and the stored path are joined and every "in//" is cut to
                        // "in/". For example, a base ending in "in/" joined to a path starting
                        // with "/" gives a single slash.
                        url = (ServerApi.BASE_URL + data.file).replace("in//","in/");
                        type_id = Constants.TYPE_DOCUMENT;
                        extension = ".pdf";
                    } else if(data.type.contentEquals("video")) {
                        url = (ServerApi.BASE_URL + data.video_file).replace("in//","in/");
                        type_id = Constants.TYPE_VIDEO;
                        extension = ".mp4";
                    } else if(data.type.contentEquals("quiz")) {
                        downloadAllQuizzes(data);
                        return;
                    }
                    // When permission is missing, checkPermission asks for it and returns false.
                    // Nothing downloads, and the user must tap again after granting.
                    if(checkPermission()){
                        //Start the process for downloading
                        data.download_in_progress = true;
                        holder.tickmark.setImageResource(R.drawable.downloading_now);
                        // getAI names the file title plus extension. For example, the title
                        // "Lesson 1" on a video gives "Lesson 1.mp4", the name openFile and the
                        // delete dialog later look for.
                        new DownloadFile(
                                mContext,
                                url,
                                getAI(data.id, type_id, extension,data.title),
                                data.title,
                                mFragment).execute();
                    }
                }
            });
            Log.d("VIDEO_ADAPTER","File not currently in download state");
        } else {
            holder.tickmark.setVisibility(View.VISIBLE);
            holder.tickmark.setAlpha(0.7f);
            holder.tickmark.setImageResource(R.drawable.icon_delete);
            holder.tickmark.setOnClickListener(null);
            Log.d("VIDEO_ADAPTER","Something else");
        }

        //Open the content when the view is clicked
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(data);
            }
        };
        holder.title.setOnClickListener(o);
        holder.description.setOnClickListener(o);
        holder.logo.setOnClickListener(o);
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }

    /**
     * Builds the download target from the ids held in CourseActivity's static mCourseItem,
     * mChapterItem and mContentItem, which must be set before a download starts. The stored file
     * name is name + extension.
     */
    public AddressItem getAI(Integer id, Integer type_id, String extension, String name ){
        return new AddressItem(CourseActivity.mCourseItem.id,
                CourseActivity.mChapterItem.id,
                CourseActivity.mContentItem.id,
                id,(name + extension),
                type_id,
                name);
    }

    /**
     * Quizzes always open the question dialog, downloaded or not. Videos pass the item through the
     * static Constants.VIDEO_TO_SHOW as well as through extras. A local file is looked up as
     * returnFolder() + title + extension. A row with no type opens nothing.
     */
    public void openFile(ContentListViewItem data) {
        // Converting null to "" lets the checks below run without a null test.
        String type = data.type == null ? "" : data.type;
        boolean local_file = data.downloaded;
        if (type.contentEquals("quiz")) {
            showQuizDialog(data.id);
        } else if(!local_file) {
            if (type.contentEquals("document")) {
                // This link is only logged; the intent below uses the path with one leading slash
                // removed.
                String link = ServerApi.BASE_URL + data.file;
                Log.d("tracker", link);
                // Drops one leading slash so the joined URL has a single slash.
                String filename = data.file.startsWith("/") ? data.file.substring(1) : data.file;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerApi.BASE_URL + filename));
                mContext.startActivity(i);
            } else if (type.contentEquals("video")) {
                Intent intent = new Intent(mContext, NewVideoActivity.class);
                Constants.VIDEO_TO_SHOW = data;

                // The extra carries the server path as stored; from_saved is false here and true
                // in the local branch.
                intent.putExtra("videolink", data.video_file);
                intent.putExtra("from_saved", false);
                mContext.startActivity(intent);
            }
        } else {
            if(type.contentEquals("document")) {
                /*open file */
                Uri uri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        new File(Functions.returnFolder() + data.title + ".pdf"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // The read grant lets the outside PDF viewer open the content URI; NO_HISTORY
                // keeps that viewer off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("Activity Not Found",e.toString());
                }
            } else if (type.contentEquals("video")) {
                Intent intent = new Intent(mContext, NewVideoActivity.class);

                Constants.VIDEO_TO_SHOW = data;
                // The local path is returnFolder() + title + ".mp4", the same name getAI gave the
                // download.
                intent.putExtra("videolink", Functions.returnFolder() + data.title + ".mp4");
                intent.putExtra("from_saved", true);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Passes the dialog's question view and layout to DownloadQuestion, with the quiz id given
     * twice and 0. It starts the task, hides the skip button and shows the dialog.
     */
    private void showQuizDialog(Integer id) {
        Dialog mDialog = Functions.getTransparentDialog(mContext, R.layout.quiz_dialog);
        LinearLayout ll = mDialog.findViewById(R.id.question_ll);
        TextView question = mDialog.findViewById(R.id.question);
        DownloadQuestion downloadQuestion = new DownloadQuestion(
                mContext,
                question,
                id,
                id,
                0,
                ll
        );
        downloadQuestion.setFragment(mFragment);
        downloadQuestion.execute();
        mDialog.findViewById(R.id.skip_btn).setVisibility(View.GONE);
        mDialog.show();
    }

    /**
     * For a quiz, fetches that quiz. For a video, starts one DownloadQuestion per marker whose
     * second field is "Q", taking the quiz id from the third field. It passes null for both views.
     */
    private void downloadAllQuizzes(ContentListViewItem data) {
        if (data.type.contentEquals("quiz")) {
            new DownloadQuestion(
                    mContext,
                    null,
                    data.id,
                    data.id,
                    0,
                    null
            ).setFragment(mFragment).execute();
        } else if (data.type.contentEquals("video")) {
            for (String[] marker: data.markers) {
                if (marker[1].contentEquals("Q")) {
                    // parseInt throws NumberFormatException unless the third marker field is a
                    // whole number, and each marker needs at least three fields.
                    Integer quizId = Integer.parseInt(marker[2]);
                    new DownloadQuestion(
                            mContext,
                            null,
                            quizId,
                            quizId,
                            0,
                            null
                    ).setFragment(mFragment).execute();
                }
            }
        }
    }

    /**
     * Mirrors downloadAllQuizzes: it removes the quiz, or every quiz named by a video's "Q"
     * markers, from the question database.
     */
    private void deleteAllQuizzes(ContentListViewItem data) {
        DBHandlerQuestion mHandler = new DBHandlerQuestion(mContext);
        if (data.type.contentEquals("quiz")) {
            mHandler.deleteQuiz(data.id);
        } else if (data.type.contentEquals("video")) {
            for (String[] marker : data.markers) {
                if (marker[1].contentEquals("Q")) {
                    Integer quizId = Integer.parseInt(marker[2]);
                    mHandler.deleteQuiz(quizId);
                }
            }
        }
    }

    private void createAndShowAlertDialog(final ContentListViewItem glvi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);

        builder.setTitle("Are you sure you want to delete this?");

        // Set up the buttons
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A quiz has no file on disk, so only its database rows are removed before the
                // list is redrawn.
                if (glvi.type.contentEquals("quiz")) {
                    deleteAllQuizzes(glvi);
                    mFragment.renderOfflineList();
                    return;
                }
                String extension = "";
                if(glvi.type.contentEquals("document")) {
                    extension = ".pdf";
                } else if (glvi.type.contentEquals("video")) {
                    // A video's marker quizzes are removed before the file, whether or not the
                    // file delete then succeeds.
                    deleteAllQuizzes(glvi);
                    extension = ".mp4";
                }

                // Rebuilds the name the download used, title + extension; any other type gets no
                // extension.
                File fdelete = new File(Functions.returnFolder(), glvi.title + extension);
                if (fdelete.delete()) {
                    // The downloaded-files record is keyed by the full joined path and is removed
                    // only once the file itself is gone, so a failed delete leaves both in place.
                    DBHandlerDownloadedFiles mHandler = new DBHandlerDownloadedFiles(mContext);
                    mHandler.deleteVideo(Functions.returnFolder() + glvi.title + extension);
                    mFragment.renderOfflineList();
                    Functions.checkDataLimit(mContext);
                    Toast.makeText(mContext, "File Deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Oops, File Could Not Be Deleted", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when write access to external storage is already granted, or below API 23.
     * Otherwise it starts a request, after an explanation dialog when the system says one should
     * be shown, and returns false without waiting. mContext must then be a CourseActivity, since
     * it is cast for the request.
     */
    public boolean checkPermission(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((CourseActivity)mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Write Storage permission is necessary to Download Images and Videos!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((CourseActivity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((CourseActivity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }
                // Returned at once; the user's answer arrives later in the activity's
                // onRequestPermissionsResult.
                return false;
            }else {
                return true;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
}
