/*
 * Reads and writes a user's display-number settings on the messaging server and keeps the latest
 * values in static fields, which the static getters expose to the rest of the app. Build a task
 * with the constructor that matches the operation: the context alone for reads, a DisplayNumber
 * for the two display-number writes, or a string array for the name-value writes. doInBackground
 * checks connectivity, picks an operation from the option code in its first argument, and retries
 * once after a session renewal when the first attempt reports 103. Each operation sends the
 * organization and login stored in default shared preferences and turns the server's 200 or 401
 * reply into a status code.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.model.configuration.DisplayNumber;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberAfterWorkHoursResponse;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;

public class DisplayNumbers extends RequestTask {

    /**
     * Every operation uses this context for preferences, the client instance and the connectivity
     * check, so it must be set.
     */
    Context mContext;

    /**
     * Values sent by the name-value setters. Every such setter sends index 0, and the work-hour
     * profile write also needs index 1.
     */
    private String[] mConfigValues;

    /**
     * Sent by setDisplayNumber and setDisplayNumberAfterWorkHours. It is copied into the matching
     * cache field only after the server answers 200.
     */
    private DisplayNumber mConfigDisplayNumber;

    /**
     * These caches are static and shared by all instances, so a value fetched or written by one
     * task is visible everywhere through the static getters. Each stays null until first filled
     * and keeps its last value until it is overwritten or cleared.
     */
    private static DisplayNumber mDisplayNumber, mDisplayNumberAfterWorkHours;
    /**
     * Each name-value cache holds the raw string that the server stored under the matching ARG_
     * key below. A failed request leaves the previous value in place.
     */
    private static String mEUNVDisplayNumber, mDisplayNumberProfile, mEUNVPrivateNumber, mEUNVBusinessNumber, mWorkHourDisplayNumberProfile;

    /**
     * Keys of the end-user name-value records on the server. The display number, private, business
     * and both profile records all go through the same generic name-value calls.
     */
    private final String ARG_DISPLAY_NUMBER_PROFILE = "DisplayNumberProfile";
    private final String ARG_DISPLAY_NUMBER = "DisplayNumber";
    private final String ARG_PRIVATE_NUMBER = "PrivateDisplayNumber";
    private final String ARG_BUSINESS_NUMBER = "BusinessDisplayNumber";
    private final String ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE = "WorkHourDisplayNumberProfile";

    /**
     * This constructor is enough for reads. A name-value write built with it dereferences the null
     * mConfigValues inside its try, which is caught, so the write returns its default status.
     */
    public DisplayNumbers(Context context){
        mContext = context;
    }

    public DisplayNumbers(DisplayNumber displayNumber, Context context) {
        mContext = context;
        mConfigDisplayNumber = displayNumber;
    }

    public DisplayNumbers(String[] params, Context context) {
        mContext = context;
        mConfigValues = params;
    }

    /**
     * Gets the current display number from the server.
     */
    private int updateDisplayNumber() {
        // The status starts at 0, so any reply other than 200 or 401, and any exception, reports
        // 0. A 200 stores the fetched number and yields 501. A 401 yields 103, which lets
        // doInBackground renew the session and retry.
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // If organization or login was never stored, the preference lookup returns null and
            // that null is passed to the client as is.
            GetDisplayNumberResponse getDisplayNumberResponse = MSGClient.getInstance(mContext).getDisplayNumber(prefs.getString("organization", null), prefs.getString("login", null));
            if (getDisplayNumberResponse.getCode() == 200)
            {
                mDisplayNumber = getDisplayNumberResponse.getDisplayNumber();
                status = 501;
            }
            else if (getDisplayNumberResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the display number to the server.
     */
    public int setDisplayNumber() {
        // Unlike the reads, writes start from a nonzero default, so an unexpected reply or an
        // exception returns 572 rather than 0.
        int requestStatus = 572;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response setDisplayNumberResponse = MSGClient.getInstance(mContext).setDisplayNumber(prefs.getString("organization", null), prefs.getString("login", null), mConfigDisplayNumber);
            if (setDisplayNumberResponse.getCode() == 200)
            {
                // The cache takes the local value rather than re-reading from the server, so it
                // holds what was sent once the server accepted it with 200.
                mDisplayNumber = mConfigDisplayNumber;
                requestStatus = 501;
            }
            else if (setDisplayNumberResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets a name-value record from the server.
     */
    private int updateEUNVDisplayNumber() {
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Reads the record under the DisplayNumber key and keeps it as a raw string, whereas
            // updateDisplayNumber caches a structured DisplayNumber.
            GetNameValueResponse getEndUserNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_DISPLAY_NUMBER);
            if (getEndUserNameValueResponse.getCode() == 200)
            {
                mEUNVDisplayNumber = getEndUserNameValueResponse.getValue();
                status = 501;
            }
            else if (getEndUserNameValueResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the name-value record to the server.
     */
    private int setEUNVDisplayNumber() {
        int requestStatus = 572;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // mConfigValues[0] is read inside the try. A null or empty array is therefore caught,
            // recorded to Crashlytics and reported as 572, and the cache stays unchanged.
            Response setEUNVResponse = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_DISPLAY_NUMBER, mConfigValues[0]);
            if (setEUNVResponse.getCode() == 200)
            {
                mEUNVDisplayNumber = mConfigValues[0];
                requestStatus = 501;
            }
            else if (setEUNVResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets a name-value record from the server.
     */
    private int updateEUNVPrivateNumber() {
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Follows the same flow as updateEUNVDisplayNumber, but uses the PrivateDisplayNumber
            // key and fills mEUNVPrivateNumber.
            GetNameValueResponse getEndUserNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_PRIVATE_NUMBER);
            if (getEndUserNameValueResponse.getCode() == 200)
            {
                mEUNVPrivateNumber = getEndUserNameValueResponse.getValue();
                status = 501;
            }
            else if (getEndUserNameValueResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the name-value record to the server.
     */
    private int setEUNVPrivateNumber() {
        int requestStatus = 572;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Writes mConfigValues[0] under the private-number key. Statuses are 501 on 200, 103
            // on 401, and 572 otherwise.
            Response setEndUserNameValueResponse = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_PRIVATE_NUMBER, mConfigValues[0]);
            if (setEndUserNameValueResponse.getCode() == 200)
            {
                mEUNVPrivateNumber = mConfigValues[0];
                requestStatus = 501;
            }
            else if (setEndUserNameValueResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets a name-value record from the server.
     */
    private int updateEUNVBusinessNumber() {
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Follows the same flow as the private-number read, but uses the BusinessDisplayNumber
            // key and fills mEUNVBusinessNumber.
            GetNameValueResponse getEndUserNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_BUSINESS_NUMBER);
            if (getEndUserNameValueResponse.getCode() == 200)
            {
                mEUNVBusinessNumber = getEndUserNameValueResponse.getValue();
                status = 501;
            }
            else if (getEndUserNameValueResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the name-value record to the server.
     */
    private int setEUNVBusinessNumber() {
        int requestStatus = 572;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response setEndUserNameValueResponse = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_BUSINESS_NUMBER, mConfigValues[0]);
            if (setEndUserNameValueResponse.getCode() == 200)
            {
                mEUNVBusinessNumber = mConfigValues[0];
                requestStatus = 501;
            }
            else if (setEndUserNameValueResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets the current after-hours display number from the server.
     */
    private int updateDisplayNumberAfterWorkHours() {
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The after-hours number has its own client call instead of the name-value API, so its
            // response carries a DisplayNumber object.
            GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHoursResponse = MSGClient.getInstance(mContext).getDisplayNumberAfterWorkHours(prefs.getString("organization", null), prefs.getString("login", null));
            if (getDisplayNumberAfterWorkHoursResponse.getCode() == 200)
            {
                mDisplayNumberAfterWorkHours = getDisplayNumberAfterWorkHoursResponse.getDisplayNumber();
                status = 501;
            }
            else if (getDisplayNumberAfterWorkHoursResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the after-hours display number to the server.
     */
    private int setDisplayNumberAfterWorkHours() {
        int requestStatus = 572;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Sends the same mConfigDisplayNumber field that setDisplayNumber uses, so only the
            // task's option code decides whether it becomes the regular number or the after-hours
            // number.
            Response setDisplayNumberAfterWorkHoursResponse = MSGClient.getInstance(mContext).setDisplayNumberAfterWorkHours(prefs.getString("organization", null), prefs.getString("login", null), mConfigDisplayNumber);
            if (setDisplayNumberAfterWorkHoursResponse.getCode() == 200)
            {
                mDisplayNumberAfterWorkHours = mConfigDisplayNumber;
                requestStatus = 501;
            }
            else if (setDisplayNumberAfterWorkHoursResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets the display number profile and the work hour profile from the server.
     */
    private int updateDisplayNumberProfile() {
        // Profile operations report success as 550 instead of 501, and failed profile writes
        // default to 573. This read still defaults to 0.
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getEndUserNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_DISPLAY_NUMBER_PROFILE);
            if (getEndUserNameValueResponse.getCode() == 200)
            {
                mDisplayNumberProfile = getEndUserNameValueResponse.getValue();
                status = 550;

                // The work-hour profile is read only after the main profile read succeeds. Its
                // status is discarded, so this method returns 550 even when the second read fails
                // or gets 401.
                updateWorkHourDisplayNumberProfile();
            }
            else if (getEndUserNameValueResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the display number profile to the server.
     */
    private int setDisplayNumberProfile() {
        // Example: params {"A"} writes "A" under the DisplayNumberProfile key, caches it, and
        // returns 550 on a 200 reply.
        int requestStatus = 573;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response setEUNVResponse = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_DISPLAY_NUMBER_PROFILE, mConfigValues[0]);
            if (setEUNVResponse.getCode() == 200)
            {
                mDisplayNumberProfile = mConfigValues[0];
                requestStatus = 550;
            }
            else if (setEUNVResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    /**
     * Gets the work hour display number profile from the server.
     */
    private int updateWorkHourDisplayNumberProfile() {
        int status = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Reads the WorkHourDisplayNumberProfile key. Run directly it reports its own status,
            // but when chained from updateDisplayNumberProfile that status is discarded.
            GetNameValueResponse getEndUserNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE);
            if (getEndUserNameValueResponse.getCode() == 200)
            {
                mWorkHourDisplayNumberProfile = getEndUserNameValueResponse.getValue();
                status = 550;
            }
            else if (getEndUserNameValueResponse.getCode() == 401) {
                status = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return status;
    }

    /**
     * Persists the display number profile and the work hour profile to the server.
     */
    private int setWorkHourDisplayNumberProfile() {
        // Writes the main profile from mConfigValues[0] first and discards that status, so the
        // returned code reflects only the work-hour write. Example: if the first write gets 401
        // and the second gets 200, this returns 550.
        setDisplayNumberProfile();

        int requestStatus = 573;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // mConfigValues needs at least two entries. A one-element array throws
            // ArrayIndexOutOfBoundsException here, which is caught and reported as 573, and the
            // first write may already have succeeded by then.
            Response setEUNVResponse = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE, mConfigValues[1]);
            if (setEUNVResponse.getCode() == 200)
            {
                mWorkHourDisplayNumberProfile = mConfigValues[1];
                requestStatus = 550;
            }
            else if (setEUNVResponse.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        // With no network connection this returns 1 before any request is made, so callers see 1
        // instead of an operation status.
        if (!NetworkUtil.isConnected(mContext))
            return 1;

        int status = doRequestedTask(integers);

        // If the session expired, renew it then retry the operation
        if (status == 103)
            if (Authentication.renewSession(mContext) == 100)
                status = doRequestedTask(integers);

        // There is at most one renewal and one retry. If renewal does not return 100, or the retry
        // reports 103 again, 103 is returned.
        return status;
    }

    private int doRequestedTask(Integer... integers) {
        int status = 0;
        // integers must hold at least one element. This index is outside any try, so an empty
        // argument list throws. An option code that matches no case leaves status at 0.
        int option = integers[0];

        switch(option)
        {
            case 518:
                status = updateDisplayNumber();
                break;
            case 519:
                status = setDisplayNumber();
                break;
            case 520:
                status = updateDisplayNumberAfterWorkHours();
                break;
            case 521:
                status = setDisplayNumberAfterWorkHours();
                break;
            case 546:
                status = updateEUNVDisplayNumber();
                break;
            case 547:
                status = setEUNVDisplayNumber();
                break;
            case 596:
                status = setEUNVPrivateNumber();
                break;
            case 597:
                status = setEUNVBusinessNumber();
                break;
            case 548:
                status = updateDisplayNumberProfile();
                break;
            case 549:
                status = setDisplayNumberProfile();
                break;
            case 598:
                status = updateWorkHourDisplayNumberProfile();
                break;
            case 599:
                status = setWorkHourDisplayNumberProfile();
                break;
        }

        return status;
    }

    /**
     * Resets the display number, the after-hours number, the display-number record and the profile
     * caches to null. Their getters then return null until the next successful fetch or write.
     */
    public static void clearDisplayNumbers()
    {
        mDisplayNumber = null;
        mDisplayNumberAfterWorkHours = null;
        mEUNVDisplayNumber = null;
        mDisplayNumberProfile = null;
    }

    /**
     * Returns the cached value without contacting the server. It is null until a fetch or write
     * has succeeded or after clearDisplayNumbers.
     */
    public static DisplayNumber getDisplayNumber()
    {
        return mDisplayNumber;
    }

    public static DisplayNumber getDisplayNumberAfterWorkHours()
    {
        return mDisplayNumberAfterWorkHours;
    }

    public static String getDisplayNumberProfile()
    {
        return mDisplayNumberProfile;
    }

    public static String getEUNVBusinessNumber()
    {
        return mEUNVBusinessNumber;
    }

    public static String getEUNVDisplayNumber()
    {
        return mEUNVDisplayNumber;
    }

    public static String getEUNVPrivateNumber()
    {
        return mEUNVPrivateNumber;
    }

    public static String getWorkHourDisplayNumberProfile()
    {
        return mWorkHourDisplayNumberProfile;
    }
}
