/*
 * Turns flings into one of four swipe directions. Its GestureDetector calls back into this object,
 * so the owner must pass its touch events to onTouchEvent. onFling keeps the longer axis of the
 * fling's displacement and reports that direction to the listener, but only when the fling covers
 * at least SWIPE_MIN_DISTANCE.
 */
package com.veldatec.bodhiapp.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipe directions for a listener: 1 up, 2 down, 3 left, 4 right.
 */
public class GestureDetection extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /**
     * Measured in MotionEvent coordinates, which are pixels, along the dominant axis only.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public GestureDetection(Activity context, SimpleGestureListener listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The first event of a fling can be null. The fling is then left unhandled.
        if (start == null) return false;
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Ties go to the horizontal axis. For example, dx = -150 and dy = 40 gives 150 ≥ 40 and
        // 150 ≥ 100, so the listener gets SWIPE_LEFT.
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE) return false;
            listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE) return false;
            // Screen y grows downward, so a negative dy is a swipe up.
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
        }
        // True marks the fling as consumed, and that value flows back out through onTouchEvent.
        return true;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }
}
