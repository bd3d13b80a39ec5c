/*
 * Tracks the phone's call state from system broadcasts and keeps it in static flags that other
 * code can read. A new receiver instance may handle each broadcast, so the last seen state lives
 * in a static field. Ringing shows a caller lookup overlay when both preferences allow it. Going
 * off-hook straight from ringing marks the call as transferable, and an outgoing call placed
 * during a transferable call marks a consultation call. Idle clears every flag, the notification
 * and the overlay.
 */
package mobileclient.talviro.com.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.util.NotificationUtil;
import mobileclient.talviro.com.util.NumberLookUpUtil;

public class CallStateListener extends BroadcastReceiver {

    public static boolean IN_TRANSFERABLE_CALL;
    public static boolean IN_CONSULTATION_CALL;
    public static boolean IN_CONFERENCE_CALL;
    public static boolean IS_MAIN_NUMBER_CALL;

    private static String TAG = "CallStateListener";

    /**
     * Last state seen, one of the TelephonyManager CALL_STATE values; it is what tells an answered
     * incoming call apart from an outgoing one at off-hook.
     */
    private static int currentState;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(" + intent.getAction() + ")");

        if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            Log.d(TAG, CallStateListener.IN_TRANSFERABLE_CALL + " " + CallStateListener.IS_MAIN_NUMBER_CALL);
            // Only a call started while a transferable call is active counts as a consultation
            // call.
            if (CallStateListener.IN_TRANSFERABLE_CALL)
                CallStateListener.IN_CONSULTATION_CALL = true;
        } else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);

                if((state != null) && (state.equals(TelephonyManager.EXTRA_STATE_RINGING)))
                {
                    currentState = TelephonyManager.CALL_STATE_RINGING;

                    String incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                    // Any overlay left from an earlier ring is removed before a new one may be
                    // shown.
                    NumberLookUpUtil.removeCallOverlay();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Both preference flags default to false, so the overlay appears only when the
                    // user has turned lookup on and is logged on.
                    if (preferences.getBoolean("show_number_lookup", false) &&
                            preferences.getBoolean("logged_on", false)) {
                        NumberLookUpUtil.loadNumberLookUpOverlay(incomingNumber, context);
                    }


                } else if((state != null) && (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) {

                    // Answering a ringing call makes it transferable
                    if (currentState == TelephonyManager.CALL_STATE_RINGING) {
                        // The notification depends on a build resource flag, but the transferable
                        // flag is set either way.
                        if (context.getResources().getBoolean(R.bool.call_transfer)) {
                            NotificationUtil.showNotification(context);
                        }
                        CallStateListener.IN_TRANSFERABLE_CALL = true;
                    }
                    // Set after the check, so a second off-hook broadcast in the same call no
                    // longer matches RINGING.
                    currentState = TelephonyManager.CALL_STATE_OFFHOOK;

                } else if((state != null) && (state.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
                    // Idle ends the call, so every flag is reset and the next call starts with all
                    // flags false.
                    currentState = TelephonyManager.CALL_STATE_IDLE;
                    NotificationUtil.cancelNotification(context);
                    CallStateListener.IN_TRANSFERABLE_CALL = false;
                    CallStateListener.IN_CONSULTATION_CALL = false;
                    CallStateListener.IN_CONFERENCE_CALL = false;
                    CallStateListener.IS_MAIN_NUMBER_CALL = false;
                    NumberLookUpUtil.removeCallOverlay();
                }
            }
        }
    }
}
