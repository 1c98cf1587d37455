package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for a VLC media item: the address of what is to be played.
 */
public class Media {

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }
}
