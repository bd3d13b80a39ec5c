package com.talviro.mobileclient.utils;

import android.content.Context;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Ends the phone's own calls, e.g. once the switchboard has taken over a transferred call.
 */
public class CallUtil {

    private static String TAG = CallUtil.class.getSimpleName();

    // An active call and one on hold.
    private static final int MAX_CALLS = 2;

    private static CallUtil instance;

    private final TelecomManager telecomManager;

    private CallUtil(Context context) {
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    public static synchronized CallUtil getInstance(Context context) {
        if (instance == null)
            instance = new CallUtil(context.getApplicationContext());
        return instance;
    }

    /**
     * endCall ends the foreground call only, so it is repeated while it reports an ended call.
     * Needs the ANSWER_PHONE_CALLS permission; without it nothing is ended and this is logged.
     */
    public void endAllCalls() {
        try {
            for (int i = 0; i < MAX_CALLS && telecomManager.endCall(); i++)
                Log.d(TAG, "Call ended");
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }
    }
}
