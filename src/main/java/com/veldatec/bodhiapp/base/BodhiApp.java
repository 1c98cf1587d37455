/*
 * Keeps a static reference to the running Application so code without a Context can reach it.
 */
package com.veldatec.bodhiapp.base;

import android.app.Application;

public class BodhiApp extends Application {
    private static BodhiApp appContext;

    public static BodhiApp getContext()
    {
        return appContext;
    }

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
    }
}
