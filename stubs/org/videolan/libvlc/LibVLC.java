/*
 * Stand-in for the LibVLC instance of the native VLC player (org.videolan.libvlc, whose player is
 * native code that cannot run on the JVM). Playback is handed on to the platform's
 * android.media.MediaPlayer; the VLC options are not used.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    final Context context;
    final List<MediaPlayer> players = new ArrayList<>();

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
    }

    /**
     * Frees the players made on this instance.
     */
    public void release() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }
}
