/*
 * Stand-in for a VLC media item: the address of what is to be played.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /**
     * Gives up the caller's reference; a player it was set on keeps the address.
     */
    public void release() {
    }
}
