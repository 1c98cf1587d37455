/*
 * Stand-in for the Crashlytics kit of the crash-report service (served by no registry reached
 * here). It reports nothing: the user it is told about is only logged.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserName(String name) {
        Log.d(TAG, "user " + name);
    }
}
