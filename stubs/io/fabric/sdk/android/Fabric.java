/*
 * Stand-in for the Fabric crash-report service (io.fabric.sdk.android, served by no registry
 * reached here). It sends nothing anywhere: it only logs which kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d(TAG, "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
        return new Fabric();
    }
}
