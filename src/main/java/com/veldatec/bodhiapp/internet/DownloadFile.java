/*
 * Downloads one file in the background into the app folder while showing a progress notification
 * and keeping it updated. onPreExecute builds the notification, and doInBackground streams the URL
 * to disk and publishes percentages. onProgressUpdate turns the running byte count into text and a
 * bar position. onPostExecute records a successful file in the downloaded-files database, asks the
 * fragment to re-render its offline list and posts a final status. The result string selects the
 * outcome: null means the data limit was exceeded, DONE means success, and any other value means
 * failure.
 */
package com.veldatec.bodhiapp.internet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.MainActivity;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.AddressItem;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, String, String> {

    /**
     * Running count of bytes written, read by onProgressUpdate to build the size text; it is a
     * float so it can be scaled to KB and MB.
     */
    float progess=0;

    int NOTIFY_ID = 1;
    String channelId = "channel-01";
    String channelName = "Channel Name";

    int icon;
    CharSequence tickerText;
    long time;
    String contentTitle;
    String contentText="";
    PendingIntent contentIntent;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;

    Context context;

    String filename;
    String vid_url;
    String title;

    File file;

    AddressItem ai;

    RefreshBasedFragment fragment;


    public DownloadFile(Context context, String vid_url, AddressItem ai, String title, RefreshBasedFragment fragment) {

        this.context = context;
        // Post-increments the shared counter, so each download gets its own notification id and
        // concurrent downloads don't overwrite each other's notification.
        NOTIFY_ID = MainActivity.NOTIFICATION_NUMBER++;

        this.vid_url = vid_url;
        this.filename = ai.filename;
        this.title = title;

        this.fragment = fragment;
        this.ai = ai;
    }

    public void downloadNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        tickerText = "Downloading...";
        time = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            // Clearing the channel sound keeps the repeated progress updates silent on API levels
            // that use channels.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        mBuilder = new NotificationCompat.Builder(context, channelId);

        icon = R.drawable.content_type_slide;
        // Videos get the video icon; every other type gets the slide icon.
        if (ai.type == Constants.TYPE_VIDEO) {
            icon = R.drawable.content_type_video;
        } else
            icon = R.drawable.content_type_slide;

        mBuilder.setContentTitle("BodhiTree is downloading...").setContentText(title).setSmallIcon(icon).setOnlyAlertOnce(false)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));

        // The bar maximum of 100 matches the percentages published from doInBackground.
        mBuilder.setProgress(100, 0, false); // set initial progress bar status

        notificationManager.notify(NOTIFY_ID,mBuilder.build()); // show the notification with initial progress bar
    }

    @Override
    protected void onPreExecute() {
        // show the notification

        downloadNotification();

        // This only warns; the task still runs, and a failed connection ends as NOT DONE through
        // the IOException path.
        if (!isConnectingToInternet(context))
            Toast.makeText(context, "Please Connect to Internet", Toast.LENGTH_LONG).show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {

        // Returning null is the signal that onPostExecute reads as data limit exceeded.
        if(Functions.hasExceededDataLimit(context))
            return null;

        int count;
        URL url;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection;

        try {
            // The URL comes from vid_url, set in the constructor, not from the execute arguments.
            url = new URL(vid_url);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200 returns a message string, which onPostExecute treats as
            // failure because it is not DONE.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // fall back to 20 MB when the server sends no length
            Integer lenghtOfFile = connection.getContentLength();
            // A length of zero or -1 (unknown) falls back to 20971520 bytes; with this fallback,
            // the percentage can go past 100 for larger files.
            if(lenghtOfFile <= 0)
                lenghtOfFile = 20971520;

            int presentProgress = 0; // progress for int(publishProgress)

            if (connection != null) {
                input = connection.getInputStream();

                File myDir = new File(Functions.returnFolder());

                // mkdirs creates any missing parent folders of the download location.
                if(!myDir.exists()){
                    myDir.mkdirs();
                }

                File outputFile = new File(myDir,filename);

                // Opening the stream replaces any existing file with the same name.
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;

                if (input != null) {

                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((count = input.read(data)) > 0) {
                        // writing data to file
                        total += count;
                        progess += count; // progess used for string

                        // updating progress bar
                        int k = (int)((total*100)/lenghtOfFile);
                        // Example: for a 1,000,000-byte file, k is 3 after 30,000 bytes; starting
                        // from 0, the first update is published at 2 percent, then each time k
                        // exceeds the last published value by at least 2.
                        if(k>presentProgress+1){ // publish only when progress advanced by more than one percent
                            publishProgress(""+k);
                            presentProgress = k;
                        }

                        output.write(data, 0, count);
                    }
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "NOT DONE";
        } catch (IOException e) {
            e.printStackTrace();
            return "NOT DONE";
        } finally {
            // A close failure returns NOT DONE from the finally block, which overrides any earlier
            // return and also prevents the DONE below.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                return "NOT DONE";
            }
        }

        return "DONE";
    }

    @Override
    public void onProgressUpdate(String... args) {
        String s;

        float y = progess;

        {
            // Example: 1,572,864 bytes becomes 1536 KB and then 1.5 MB; the value is truncated to
            // three decimals, not rounded, giving 1.5MB.
            s = "B";
            if (y > 1024) {
                y = y / 1024;
                s = "KB";
            }
            if (y > 1024) {
                y = y / 1024;
                s = "MB";
            }
        }
        String temp = ((int) (y * 1000)) / 1000.0 + s;

        s = temp + " Downloaded\n" + title;

        // Alert-once lets each update refresh silently; args[0] is the percentage string from
        // publishProgress.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(s)).setOnlyAlertOnce(true).setContentText(s);
        mBuilder.setProgress(100, Integer.parseInt(args[0]), false);
        notificationManager.notify(NOTIFY_ID, mBuilder.build());

        super.onProgressUpdate(args);
    }

    protected void addToDatabase() {
        // Stores the AddressItem together with the download folder in the downloaded-files
        // database.
        new DBHandlerDownloadedFiles(context).addVideo(ai, Functions.returnFolder());
    }

    @Override
    protected void onPostExecute(String result) {

        // In the data-limit case, the bar is removed and the method returns before the database
        // write, the fragment refresh and the data-limit check.
        if (result == null) {
            Functions.MakeToast(context, "Datalimit Exceeded");
            mBuilder.setProgress(0, 0, false).setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Datalimit Exceeded")).setContentText("Datalimit Exceeded");
            notificationManager.notify(NOTIFY_ID, mBuilder.build());
            return;
        }
        contentTitle = "Finished";

        if (result.contentEquals("DONE")) {
            addToDatabase();
            contentText = "Download Successful";
        } else
            contentText = "Something Went Wrong";

        // This runs after both success and failure, so the fragment re-reads its cache whenever it
        // is still attached.
        if(!fragment.isDetached())
            fragment.renderOfflineList();

        Functions.checkDataLimit(context);

        // Progress of 0 of 0 removes the bar; alert-once is switched back off so the final status
        // uses the default sound, vibration and lights, and auto-cancel clears it on tap.
        mBuilder.setProgress(0, 0, false).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setContentText(contentText).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.FLAG_AUTO_CANCEL).setOnlyAlertOnce(false);
        notificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return info != null && info.isConnectedOrConnecting();
    }

}
