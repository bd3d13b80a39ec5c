package mobileclient.talviro.com.util;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Method;

/**
 * Ends the phone's own call legs, e.g. after the switchboard has transferred the call.
 * From API 28 this goes through TelecomManager.endCall (permission ANSWER_PHONE_CALLS); below
 * that through the telephony service's endCall.
 */
public class CallUtil {

    /**
     * A phone holds at most an active, a held and a waiting call.
     */
    private static final int MAX_CALLS = 3;

    private static CallUtil instance;

    private final Context mContext;

    private CallUtil(Context context) {
        mContext = context;
    }

    public static synchronized CallUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CallUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Ends the call in the foreground.
     */
    public void endActiveCall() {
        endCall();
    }

    /**
     * Ends the calls one by one until none is left to end.
     */
    public void endAllCalls() {
        for (int i = 0; i < MAX_CALLS; i++) {
            if (!endCall()) {
                break;
            }
        }
    }

    /**
     * @return true if a call was ended
     */
    private boolean endCall() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
                return telecomManager != null && telecomManager.endCall();
            }
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            return (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
