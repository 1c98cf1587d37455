/*
 * Stand-in for VLC's media player: hands playback on to the platform's android.media.MediaPlayer
 * and reports its state as VLC events (Opening, Playing, Paused, Stopped, TimeChanged while
 * playing, EndReached). Times are in milliseconds; volume runs from 0 to 200 as in VLC.
 */
package org.videolan.libvlc;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

/**
 * Plays through the platform player, using a prepared flag to decide what happens: the first
 * play() opens the media on the calling thread, after which seeks and speed changes go straight to
 * the platform player, while a time set before opening is held in pendingTime and applied once
 * opening succeeds; a main-thread handler sends TimeChanged every 250 ms while playing.
 */
public class MediaPlayer {

    private static final String TAG = "LibVLCStandIn";
    private static final long TIME_CHANGED_INTERVAL = 250;

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int TimeChanged = 0x10b;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VLCVout vout = new VLCVout();
    private EventListener listener;
    private Media media;
    private boolean prepared;
    private long pendingTime;
    private float rate = 1f;
    private int volume = 100;

    private final Runnable timeChanged = new Runnable() {
        @Override
        public void run() {
            if (!player.isPlaying()) return;
            send(Event.TimeChanged);
            handler.postDelayed(this, TIME_CHANGED_INTERVAL);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                handler.removeCallbacks(timeChanged);
                send(Event.EndReached);
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        player.reset();
        prepared = false;
    }

    /**
     * Opens the media on the first call, then starts or resumes playback.
     */
    public void play() {
        if (!prepared) {
            send(Event.Opening);
            // Opening here blocks the caller until the media is ready, unlike VLC, which opens
            // asynchronously and reports progress through events.
            try {
                player.setDataSource(libVLC.context, media.uri);
                player.prepare();
            } catch (Exception e) {
                // When opening fails this stub only logs and returns, sending no event, whereas
                // VLC sends an EncounteredError event.
                Log.e(TAG, "cannot open " + media.uri, e);
                return;
            }
            prepared = true;
            applyRate();
            if (pendingTime > 0) player.seekTo((int) pendingTime);
        }
        player.start();
        send(Event.Playing);
        handler.removeCallbacks(timeChanged);
        handler.postDelayed(timeChanged, TIME_CHANGED_INTERVAL);
    }

    public void pause() {
        if (!player.isPlaying()) return;
        player.pause();
        handler.removeCallbacks(timeChanged);
        send(Event.Paused);
    }

    public void stop() {
        handler.removeCallbacks(timeChanged);
        if (prepared) player.stop();
        prepared = false;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getTime() {
        return prepared ? player.getCurrentPosition() : pendingTime;
    }

    public void setTime(long time) {
        pendingTime = time;
        if (prepared) player.seekTo((int) time);
    }

    public long getLength() {
        return prepared ? player.getDuration() : 0;
    }

    public void setRate(float rate) {
        this.rate = rate;
        applyRate();
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Takes 0 to 200 (VLC's percent, over 100 amplifies); the platform player stops at full.
     */
    public int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(200, volume));
        float level = Math.min(1f, this.volume / 100f);
        player.setVolume(level, level);
        return 0;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /**
     * Frees the platform player; the player cannot be used afterwards.
     */
    public void release() {
        handler.removeCallbacks(timeChanged);
        player.release();
    }

    private void applyRate() {
        if (prepared) player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
    }

    private void send(int type) {
        if (listener != null) listener.onEvent(new Event(type));
    }

    private class VLCVout implements IVLCVout {
        private SurfaceView surfaceView;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            surfaceView = videoSurfaceView;
        }

        /**
         * The platform player scales to its surface by itself.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
            player.setDisplay(surfaceView.getHolder());
            attached = true;
        }

        @Override
        public void detachViews() {
            player.setDisplay(null);
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
