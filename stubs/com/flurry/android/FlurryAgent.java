// Stand-in for the Flurry analytics service, which can't be had here.
// It keeps only the members the code calls and reports through android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled) Log.i(TAG, "init");
    }

    public static void onStartSession(Context context, String apiKey) {
        if (logEnabled) Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        if (logEnabled) Log.i(TAG, "session ended");
    }
}
