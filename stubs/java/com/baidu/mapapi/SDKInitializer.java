// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): keeps the application context that the SDK
// needs before a MapView is made or an icon is read from the resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The context given to initialize, null before it (used by the stand-in's own classes). */
    public static Context getContext() {
        return context;
    }
}
