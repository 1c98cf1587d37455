/*
 * Stand-in for the LibVLC instance of the native VLC player (org.videolan.libvlc, whose player is
 * native code that cannot run on the JVM). Playback is handed on to the platform's
 * android.media.MediaPlayer; the VLC options are not used.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    final Context context;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
    }

    /**
     * Gives up this reference to the instance. As in VLC, the players made on it are not freed
     * here: each is released by its own release().
     */
    public void release() {
    }
}
