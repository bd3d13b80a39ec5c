/*
 * Reads or changes two on/off server settings, absence and time routing for the mobile, as a
 * background task whose first parameter picks one of four requests. Each request takes the
 * organization and login from default shared preferences. A successful read stores the server's
 * value in a static flag, and a successful write stores the mConfigEnabled given to the
 * constructor. The flags are shared by all instances and stay set until clearPrivateNumberData
 * resets both to false. A 103 result leads to one session renewal and, if renewSession returns
 * 100, one retry.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.msgclient.MSGClient;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;

public class PrivateNumber extends RequestTask {

    Context mContext;
    /**
     * Static and false until a read or write returns code 200.
     */
    private static boolean mAbsenceActivatedForMobile = false;
    private static boolean mTimeRoutingActivatedForMobile = false;

    /**
     * Value sent by the two set requests; the two get requests ignore it.
     */
    private boolean mConfigEnabled;

    public PrivateNumber(boolean configEnabled, Context context) {
        mContext = context;
        mConfigEnabled = configEnabled;
    }

    /**
     * Returns 504 on code 200, 103 on 401, and 0 on any other code or an exception, leaving the
     * flag unchanged in those last cases.
     */
    private int updateAbsenceActivatedForMobile() {
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAbsenceActivatedForMobileResponse response = MSGClient.getInstance(mContext).
                    getAbsenceActivatedForMobile(pref.getString("organization", null), pref.getString("login", null));
            if (response.getCode() == 200) {
                mAbsenceActivatedForMobile = response.isEnabled();
                ret = 504;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Defaults to 578 for an exception or an unexpected code. On 200 the local flag takes the sent
     * value without reading it back from the server, and the result is the same 504 as the read
     * request.
     */
    private int setAbsenceActivatedForMobile() {
        int ret = 578;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).
                    setAbsenceActivatedForMobile(pref.getString("organization", null), pref.getString("login", null), mConfigEnabled);
            if (response.getCode() == 200) {
                mAbsenceActivatedForMobile = mConfigEnabled;
                ret = 504;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Same pattern as the absence read: 510 on code 200, 103 on 401, and 0 otherwise or on an
     * exception.
     */
    private int updateTimeRoutingActivatedForMobile() {
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetTimeRoutingActivatedForMobileResponse response = MSGClient.getInstance(mContext).
                    getTimeRoutingActivatedForMobile(pref.getString("organization", null), pref.getString("login", null));
            if (response.getCode() == 200) {
                mTimeRoutingActivatedForMobile = response.isEnabled();

                ret = 510;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Failure default is 577. Success returns 510, the same code as the time routing read, and
     * copies mConfigEnabled into the flag.
     */
    private int setTimeRoutingActivatedForMobile() {
        int ret = 577;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).
                        setTimeRoutingActivatedForMobile(pref.getString("organization", null), pref.getString("login", null), mConfigEnabled);
            if (response.getCode() == 200) {
                mTimeRoutingActivatedForMobile = mConfigEnabled;
                ret = 510;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, no request is attempted and 1 is returned whatever the request code.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }
        int responseCode = doRequestedTask(params);

        if (responseCode == 103) {
            if (Authentication.renewSession(mContext) == 100) { // Try again
                responseCode =  doRequestedTask(params);
            }
        }
        return responseCode;
    }

    /**
     * 530 to 533 map to the four requests as read/write pairs; any other value returns 0.
     */
    private int doRequestedTask(Integer... params) {
        int responseCode = 0;
        switch (params[0]) {
            case 530:
                responseCode = updateAbsenceActivatedForMobile();
                break;
            case 531:
                responseCode = setAbsenceActivatedForMobile();
                break;
            case 532:
                responseCode = updateTimeRoutingActivatedForMobile();
                break;
            case 533:
                responseCode = setTimeRoutingActivatedForMobile();
                break;
        }
        return responseCode;
    }

    public static boolean isAbsenceActivatedForMobile() {
        return mAbsenceActivatedForMobile;
    }

    public static boolean isTimeRoutingActivatedForMobile() {
        return mTimeRoutingActivatedForMobile;
    }

    /**
     * Resets only the local flags, so the getters report false until a later request succeeds.
     */
    public static void clearPrivateNumberData() {
        mAbsenceActivatedForMobile = false;
        mTimeRoutingActivatedForMobile = false;
    }
}
