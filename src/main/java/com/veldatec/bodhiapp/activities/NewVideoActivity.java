/*
 * Plays a lecture video with LibVLC on a full-screen surface, either a local mp4 file or a link
 * appended to the server base address, and pauses at quiz markers to show a question dialog.
 * onCreate reads the marker data into a map from second to quiz id, builds the player and starts
 * playback, seeking to any position restored from saved state. Position flows through
 * stopPosition: the Paused event, the marker list dialog and saved state write it, and
 * resumePlayer seeks to it after reattaching the video surface. A player event listener checks
 * each new whole second against the quiz map, and shownQuizzes keeps a quiz from reopening until
 * the user jumps back to its marker. Swipes seek ten seconds, and the menu picks a playback rate
 * that is saved as a shared preference.
 */
package com.veldatec.bodhiapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.internet.DownloadQuestion;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.lvadapters.LVAdapterCourseSubContent;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.GestureDetection;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity is its own swipe listener. Gestures reach it through dispatchTouchEvent, which
 * hands every touch to detector.
 */
public class NewVideoActivity extends AppCompatActivity implements GestureDetection.SimpleGestureListener {
    public static final String POSITION = "positionOfTheSavedInstance";
    private static final String ACTIVITY_CALLBACK_TAG = "activity call back";
    private static final String MEDIAPLAYER_TAG = "media_player_tag";
    public GestureDetection detector;
    float currentPosition;
    int currentVolume;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private SurfaceHolder mHolder;
    private LibVLC libvlc;
    private ProgressDialog mProgressDialog;
    /**
     * Last known playback position in milliseconds. The Paused event, the marker dialog and
     * restored state write it, and playVideo and resumePlayer use it as the seek target. Zero
     * means start from the beginning.
     */
    private long stopPosition = 0;
    private MediaController mMediaController;
    private MenuItem itemToHide;
    private float preferredSpeed;
    /**
     * True when the intent asked for a saved local file. getVideoUri sets it, and playVideo reads
     * it to skip the buffering dialog.
     */
    private boolean isOffline;

    /**
     * Set only when init finished without a NullPointerException, meaning marker data was read. It
     * decides whether the playlist menu item opens the marker dialog.
     */
    boolean questions_available = false;

    /**
     * Maps a rounded marker time in whole seconds to its quiz id. A later marker that rounds to
     * the same second replaces the earlier id.
     */
    HashMap<Long, Integer> quizTimeStamps = new HashMap<>();
    /**
     * Quiz ids already shown. A quiz is opened only if its id is absent here, and the marker list
     * removes an id when the user jumps to that marker.
     */
    ArrayList<Integer> shownQuizzes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the rest of onCreate still runs after this check.
        checkScreenState();
        Log.d(MEDIAPLAYER_TAG, "back again");
        if (savedInstanceState != null) {
            stopPosition = savedInstanceState.getLong(POSITION);
            Log.d("VIDEO STARTING", "got a stop position " + stopPosition);
        }

        setContentView(R.layout.activity_new_video);
        // init reads Constants.VIDEO_TO_SHOW; a NullPointerException means no marker data, so only
        // the surface is looked up and questions_available stays false. The buffering dialog then
        // shows no title.
        try {
            init();
            questions_available = true;
        } catch (NullPointerException e) {
            mSurface = findViewById(R.id.surface);
        }
        setUpActionBar();
        removeNavBarAndGetFullScreen();
        // getVideoUri also sets isOffline, which playVideo reads next, so these two calls must
        // stay in this order.
        Uri uri = getVideoUri(getIntent().getExtras());
        playVideo(uri);
        detector = new GestureDetection(this, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the swipe detector first, then is dispatched as usual, so taps on
        // the surface still toggle the controls.
        this.detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    private void init() {
        mSurface = findViewById(R.id.surface);
        getQuizTimeStamps();
    }

    private void getQuizTimeStamps() {

        // Each marker is a string array: index 0 is a time in seconds, index 1 a type code and
        // index 2 an id. Only type "Q" becomes a quiz; for example {"12.6", "Q", "7"} maps second
        // 13 to quiz 7. A null VIDEO_TO_SHOW throws here, and onCreate catches it.
        for (String[] marker : Constants.VIDEO_TO_SHOW.markers) {
            if (marker[1].equals("Q")) {
                long seconds = Math.round(Double.parseDouble(marker[0].trim()));
                int id = Integer.parseInt(marker[2]);
                quizTimeStamps.put(seconds, id);
            }
        }
    }


    private void playVideo(Uri uri) {
        // Local files skip the buffering dialog. The Opening player event dismisses it otherwise.
        if (!isOffline)
            showProgressDialog();
        createPlayer();
        Media media = new Media(libvlc, uri);
        mMediaPlayer.setMedia(media);
        // The player holds the media now.
        media.release();
        mMediaPlayer.play();
        // The seek comes after play(), so a position restored after recreation resumes where
        // playback stopped.
        if (stopPosition > 0) {
            mMediaPlayer.setTime(stopPosition);
        }

        //setting speed according to last setting
        setPreferredRate();
    }

    private void setPreferredRate() {
        String pref_speed = Functions.loadSharedPreference(this, Constants.KEY_PREFERRED_VIDEO_SPEED);
        // An empty value means no rate was ever saved, so playback keeps the default rate. A saved
        // value such as "1.5" is parsed and applied, which also shows a toast and saves it again.
        if (!pref_speed.isEmpty())
            setPlaybackSpeed(Float.parseFloat(pref_speed));
    }

    private ViewGroup.LayoutParams getWindowParams() {
        // Returns the surface's own layout params resized to the full display in pixels. It
        // returns null when the surface was not found, and callers then skip setting the VLC
        // window size.
        if (mSurface == null) return null;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = mSurface.getLayoutParams();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        return params;
    }

    private void createPlayer() {
        // Each call builds a fresh LibVLC instance; releasePlayer frees it and sets libvlc back to
        // null.
        libvlc = new LibVLC(NewVideoActivity.this, getOptions());
        mMediaPlayer = new MediaPlayer(libvlc);

        mMediaPlayer.setEventListener(new MyPlayerListener(this));
        mMediaController = new MediaController(this);

        // The controller is anchored to the root content view and drives the VLC player through
        // the PlayerControl adapter.
        mMediaController.setAnchorView(findViewById(android.R.id.content));
        mMediaController.setMediaPlayer(new PlayerControl(mMediaPlayer));
        setShowControlsOnTouch();
        final IVLCVout vlcOut = mMediaPlayer.getVLCVout();

        ViewGroup.LayoutParams params = getWindowParams();
        // The video view and window size are set before attachViews, which starts rendering into
        // the surface.
        vlcOut.setVideoView(mSurface);
        if (params != null)
            vlcOut.setWindowSize(params.width, params.height);

        vlcOut.attachViews();
    }

    private void enableMediaControls(boolean state) {
        mMediaController.setEnabled(state);
    }

    private void setShowControlsOnTouch() {
        // A tap on the video toggles the action bar and the media controls together, using the
        // action bar's visibility as the shared state.
        mSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NewVideoActivity.this.getSupportActionBar().isShowing()) {
                    NewVideoActivity.this.getSupportActionBar().hide();
                    hideMediaControl();
                } else {
                    NewVideoActivity.this.getSupportActionBar().show();
                    showMediaControls();
                }
            }
        });
    }

    private void showMediaControls() {
        mMediaController.show();
    }

    private void hideMediaControl() {
        mMediaController.hide();
    }

    private ArrayList<String> getOptions() {
        ArrayList<String> options = new ArrayList<>();

        // Selects OpenSL ES audio output, enables audio time stretching for non-default rates and
        // turns on verbose logging.
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");//Verbosity
        return options;
    }

    private void showProgressDialog() {
        // The dialog is created once and reused. Its title includes the video title when one is
        // set.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("BodhiTree : " + (Constants.VIDEO_TO_SHOW == null ? "" : Constants.VIDEO_TO_SHOW.title));
        mProgressDialog.setMessage("Buffering...\nDue to streaming overhead, it is recommended to download the video before watching.");

        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so it stays up until the Opening event dismisses it.
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();

    }


    private Uri getVideoUri(Bundle extras) {
        // Returns null when there are no extras, after asking the activity to finish, or when an
        // offline path does not contain ".mp4".
        Uri uri = null;
        if (extras == null) {
            finish();
        } else {
            isOffline = extras.getBoolean("from_saved");
            if (isOffline == true) { //Offline video.

                String path = extras.getString("videolink");
                if (path.contains(".mp4")){
                    uri = Uri.fromFile(new File(path));
                }

            } else {
                String serverAddress = ServerApi.BASE_URL;
                // Drops the base address's last character before appending the link; a base ending
                // in "/" joined with a link starting with "/" keeps one slash.
                serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
                uri = Uri.parse(serverAddress + extras.getString("videolink"));
            }

        }
        return uri;
    }

    private void removeNavBarAndGetFullScreen() {
        // Sticky immersive mode hides the system bars, and the screen is kept on during playback.
        // Without a stable layout the action bar is not hidden with them, so a tap can show it.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setUpActionBar() {
        // The shared helper sets up the action bar, which then starts hidden until the user taps
        // the video.
        Functions.setActionBar(this);
        this.getSupportActionBar().hide();
    }

    private void checkScreenState() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isScreenOn()) finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        // Without marker data, the playlist item is remembered so that selecting it hides it
        // instead of opening the dialog.
        if (!questions_available) {
            itemToHide = menu.findItem(R.id.actionbar_playlist);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.actionbar_playlist:
                if (questions_available)
                    showPlaylistDialog();
                else itemToHide.setVisible(false);
                break;
            case R.id.home:
                finish();
                break;

            case R.id.speed_one_point_five:
                setPlaybackSpeed(1.5f);
                break;
            case R.id.speed_one_point_seven:
                setPlaybackSpeed(1.7f);
                break;
            case R.id.speed_one_point_three:
                setPlaybackSpeed(1.3f);
                break;
            case R.id.speed_one_x:
                setPlaybackSpeed(1f);
                break;
            case R.id.speed_two:
                setPlaybackSpeed(2f);
                break;
        }

        // Every selection, handled here or not, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }




    private void setPlaybackSpeed(float newPace) {
        //saving the new speed.
        Functions.saveSharedPreference(this, Constants.KEY_PREFERRED_VIDEO_SPEED, String.valueOf(newPace));
        // The rate is saved even when there is no player, so setPreferredRate applies it on the
        // next playback.
        if (mMediaPlayer != null) {
            Toast.makeText(this, "Playing at " + newPace + "x speed", Toast.LENGTH_SHORT).show();
            mMediaPlayer.setRate(newPace);
        }
        // The action bar is hidden after each choice so it does not cover the video.
        getSupportActionBar().hide();
    }

    private void releasePlayer() {
        Log.d(MEDIAPLAYER_TAG, "releasePlayer");
        Log.d(MEDIAPLAYER_TAG, "releasing media player");
        // libvlc is nulled at the end, so a second call stops here. The player is stopped and its
        // views detached before the player and then the library are released.
        if (libvlc == null)
            return;
        mMediaPlayer.stop();

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.detachViews();

        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;
    }


    @Override
    protected void onDestroy() {
        Log.d(MEDIAPLAYER_TAG, "onDestroy");
        super.onDestroy();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        Log.d(MEDIAPLAYER_TAG, "onPause");
        super.onPause();
        // Pausing detaches the video views, so the matching resumePlayer in onResume reattaches
        // them.
        pausePlayer();
        Log.d(ACTIVITY_CALLBACK_TAG, "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(ACTIVITY_CALLBACK_TAG, "onresume");
        resumePlayer();

    }


    private void resumePlayer() {
        Log.d(MEDIAPLAYER_TAG, "resuming media player");
        // Does nothing while already playing. A nonzero stopPosition, set by the Paused event, or
        // views detached by pausePlayer mean the surface may have been rebuilt, so the views are
        // reattached before seeking.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            // For example, after a Paused event stored 42000, the views are reattached and
            // playback seeks to 42 seconds before play().
            if (stopPosition == 0 && mMediaPlayer.getVLCVout().areViewsAttached()) {
                mMediaPlayer.setTime(stopPosition);
                mMediaPlayer.play();
            } else {
                //recreateing already killed surface window.
                final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
                ViewGroup.LayoutParams params = getWindowParams();
                // Views that are still attached are detached first, so the surface and window size
                // are set on a detached output.
                if (vlcVout.areViewsAttached())
                    vlcVout.detachViews();
                vlcVout.setVideoView(mSurface);
                if (params != null)
                    vlcVout.setWindowSize(params.width, params.height);
                vlcVout.attachViews();
                mMediaPlayer.setTime(stopPosition);
                mMediaPlayer.play();
            }

        }
    }

    private void pausePlayer() {
        Log.d(MEDIAPLAYER_TAG, "pausing media player");
        if (mMediaPlayer != null) {
            // Only a playing player is paused. The Paused event this triggers records the current
            // time in stopPosition.
            if (mMediaPlayer.isPlaying()) {
                //To bypass multiple surface issue.
                final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
                vlcVout.detachViews();

                mMediaPlayer.pause();
            }
        }
        Log.d(MEDIAPLAYER_TAG, "pause complete");
    }

    private void setSize(int mVideoWidth, int mVideoHeight) {
        // Returns early when width times height is at most 1, as with a zero dimension.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isOrientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor width and height when they disagree with the reported orientation, so w
        // is the long side in landscape and the short side in portrait.
        if (w > h && isOrientationPortrait || w < h && isOrientationPortrait == false) {
            int temp = w;
            w = h;
            h = temp;
        }
        float aspectRatio = (float) mVideoWidth / (float) mVideoHeight;

        // Fits the video inside the window while keeping its aspect ratio. For a 1920x1080 window
        // and a 640x480 video, 1.778 is not below 1.333, so the width becomes 1080 * 1.333 = 1440
        // and the surface is 1440x1080.
        if (w / (float) h < aspectRatio) {
            h = (int) (w / aspectRatio);
        } else {
            w = (int) (h * aspectRatio);
        }
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    public void showPlaylistDialog() {
        if (Constants.VIDEO_TO_SHOW == null) Log.d("VIDEO ACTIVITY", "NULL VIDEO");
        else
            Log.d("VIDEO ACTIVITY", "MARKER SIZE" + Constants.VIDEO_TO_SHOW.markers.size());
        // An empty marker list only shows a toast and leaves playback running.
        if (Constants.VIDEO_TO_SHOW.markers.size() == 0) {
            Toast.makeText(getApplicationContext(), "No markers for this video", Toast.LENGTH_SHORT).show();
            return;
        }
        //pause the video
        pausePlayer();
        //convert the markers to generic list view items.
        GenericListViewItem[] itemArray = convertToGLVI(Constants.VIDEO_TO_SHOW.markers);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_fragment_layout);

        //when dismissed, resume the video.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by an item click or by back both resume playback, seeking to whatever
                // stopPosition holds at that moment.
                resumePlayer();
            }
        });

        //Initialize views for dialog
        ListView contentLV = dialog.findViewById(R.id.content_lv);
        //get the adapter
        LVAdapterCourseSubContent adapter = new LVAdapterCourseSubContent(this, itemArray);
        //set the adapter
        contentLV.setAdapter(adapter);

        //set onItem Click listener
        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The item id is a marker time in seconds. It is turned into milliseconds and capped
            // at the video length, so id 95 on a 60 s video gives 60000. The quiz at that exact
            // second, if any, is removed from shownQuizzes so it shows again. Because quizID is an
            // Integer, remove(Object) is the overload used, and a null id removes nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //update stop time
                Long updatedStopTime = Math.min(((GenericListViewItem) parent.getItemAtPosition(position)).id.intValue() * 1000, mMediaPlayer.getLength());
                //check if same quiz comes again
                Integer quizID = quizTimeStamps.get((updatedStopTime / 1000));
                //three cases: no quiz exists, same quiz exists, different quiz exists
                shownQuizzes.remove(quizID);
                // Stored here and applied by resumePlayer when the dismiss listener runs.
                setStopPosition(updatedStopTime);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("VIDEO SAVE", "onSaveInstance called with stop position " + stopPosition);
        // Saved so onCreate can seek back to this position after the activity is recreated.
        outState.putLong(POSITION, stopPosition);
    }

    /**
     * Builds one list item per marker, in order. Quizzes get the question icon and the text
     * "Quiz", and other markers get the plain icon and their marker[2] text. Each item carries the
     * formatted time, and its id is marker[0] through Utils.getInt, which the dialog's click
     * handler treats as seconds.
     */
    public static GenericListViewItem[] convertToGLVI(List<String[]> list) {
        GenericListViewItem[] itemArray = new GenericListViewItem[list.size()];
        int i = 0;
        for (String[] marker : list) {
            Integer logo = R.drawable.marker_list;
            String markerText = marker[2];

            if (marker[1].
                    contentEquals("Q")) {
                logo = R.drawable.marker_question;
                markerText = "Quiz";
            }
            GenericListViewItem newItem = new GenericListViewItem(markerText,
                    logo, processTime(marker[0]),
                    Utils.getInt(marker[0].trim()));
            itemArray[i] = newItem;
            i++;
        }
        return itemArray;
    }

    public static String processTime(String s) {
        // Rounds a seconds string and formats it by size: "45.2" gives "45s", "125" gives "2m 5s"
        // and "3725.4" gives "1h 2m 5s".
        long marker = Math.round(Double.parseDouble(s));

        if (marker < 60) return marker + "s";
        if (marker < 3600)
            return marker / 60 + "m " + marker % 60 + "s";
        return marker / 3600 + "h " + (marker % 3600) / 60 + "m " + marker % 60 + "s";

    }


    @Override
    public void onSwipe(int direction) {
        Log.d(MEDIAPLAYER_TAG, "Swiped");
        switch (direction) {

            case GestureDetection.SWIPE_RIGHT:
                Log.d(MEDIAPLAYER_TAG, "Swiped right");
                // Seeks back 10000 ms, clamped at zero, so a swipe near the start goes to 0.
                mMediaPlayer.setTime(Math.max(0, mMediaPlayer.getTime() - 10 * 1000));
                Toast.makeText(this, "Going back 10 seconds", Toast.LENGTH_SHORT).show();
                break;
            case GestureDetection.SWIPE_LEFT:
                Log.d(MEDIAPLAYER_TAG, "Swiped left");
                // Video position is in milliseconds.
                mMediaPlayer.setTime(Math.min(mMediaPlayer.getTime() + 10 * 1000, mMediaPlayer.getLength()));
                Toast.makeText(this, "Forwarding 10 seconds", Toast.LENGTH_SHORT).show();
                break;

            case GestureDetection.SWIPE_DOWN:
                Log.d(MEDIAPLAYER_TAG, "Swiped down");
                // Adds 1000 to the player's current volume value.
                mMediaPlayer.setVolume(mMediaPlayer.getVolume() + 1000);
                Log.d(MEDIAPLAYER_TAG, String.valueOf(currentVolume));
                break;

            case GestureDetection.SWIPE_UP:
                Log.d(MEDIAPLAYER_TAG, "Swiped up");
                break;

            default:
        }
    }

    /**
     * Called from the event listener once per new whole second. It opens the dialog only for a
     * mapped second whose quiz has not been shown yet.
     */
    private void checkQuizOnSecond(long currentTimeSecond) {
        //get the quiz id
        Integer quizID = quizTimeStamps.get(currentTimeSecond);
        //check if it exists for current time
        //check if this still needs to be shown for current time
        if (quizID != null && !(shownQuizzes.contains(quizID)))
            showQuizDialog(quizID);
    }

    private void showQuizDialog(Integer quizId) {
        // The quiz is marked as shown first, so later time events in the same second do not open
        // it again.
        shownQuizzes.add(quizId);
        //we assume we will only show quiz on mark that are before end of the video
        pausePlayer();
        final Dialog dialog = Functions.getTransparentDialog(this,
                R.layout.quiz_dialog);

        // Touches outside the dialog do not close it, so only the skip button or back dismisses it
        // and resumes playback.
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout ll = dialog.findViewById(R.id.question_ll);
        TextView question = dialog.findViewById(R.id.question);
        // Passes the quiz id, the question text view and the layout to DownloadQuestion, which is
        // started with execute().
        new DownloadQuestion(this, question, quizId, quizId, 0, ll).execute();
        TextView skip = dialog.findViewById(R.id.skip_btn);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //resume the player when the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface paramDialogInterface) {
                resumePlayer();
            }
        });

        dialog.show();
    }

    private long getCurrentTimeInSeconds() {
        // Integer division rounds down, so 12999 ms is second 12, while quiz keys come from
        // rounded marker times.
        return mMediaPlayer.getTime() / 1000;
    }

    private void setStopPosition(long updatedStopTime) {
        stopPosition = updatedStopTime;
    }

    /**
     * A static class with a weak reference, so the VLC listener does not keep a destroyed activity
     * reachable. It acts through the activity's private methods.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private static final String TAG = "VLC Callback events";
        private final WeakReference<NewVideoActivity> mOwner;
        private long lastTimeSecond = -1; //to check only once per second
        private long currentTimeSecond;

        public MyPlayerListener(NewVideoActivity owner) {
            mOwner = new WeakReference<NewVideoActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            NewVideoActivity player = mOwner.get();

            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "Endreached VLC event");

                    break;
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "Playing VLC event");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "Paused VLC event");
                    // Records where playback paused; resumePlayer later seeks to this position.
                    long pausePosition = player.mMediaPlayer.getTime();
                    Log.d(MEDIAPLAYER_TAG, "In pause");
                    Log.d(MEDIAPLAYER_TAG, String.valueOf(pausePosition));
                    player.setStopPosition(pausePosition);

                    break;

                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "Stopped VLC event");
                    break;

                case MediaPlayer.Event.TimeChanged:
                    //get the current time
                    currentTimeSecond = player.getCurrentTimeInSeconds();

                    // Several TimeChanged events arrive within one second. Comparing with
                    // lastTimeSecond, which starts at -1, checks each second once, including
                    // second 0.
                    if (lastTimeSecond != currentTimeSecond)
                        // check if this same second appeared again
                        player.checkQuizOnSecond(currentTimeSecond);
                    lastTimeSecond = currentTimeSecond;
                    break;

                case MediaPlayer.Event.Opening:
                    //Dismiss the progress Dialog.
                    player.dismissProgressDialog();
                    Log.d(TAG, "Opening VLC event");
                // Opening falls through to default, which only breaks.
                default:
                    break;
            }

        }
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created, as for offline videos, or is already
        // closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Adapts the VLC player to the stock MediaController. Times are milliseconds cast to int,
     * buffering is reported as 0, and pausing and both seek directions are always allowed.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        MediaPlayer mMediaPlayer;

        PlayerControl(MediaPlayer mediaPlayer) {
            mMediaPlayer = mediaPlayer;
        }

        @Override
        public void start() {
            mMediaPlayer.play();

        }

        @Override
        public void pause() {
            mMediaPlayer.pause();

        }

        @Override
        public int getDuration() {
            return (int) mMediaPlayer.getLength();
        }

        @Override
        public int getCurrentPosition() {
            return (int) mMediaPlayer.getTime();
        }

        @Override
        public void seekTo(int i) {
            mMediaPlayer.setTime(i);
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
