package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for VLC's video output: the surface the picture goes to.
 */
public interface IVLCVout {

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
