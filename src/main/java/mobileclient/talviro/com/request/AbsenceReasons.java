/*
 * Caches the organization's absence reasons and one integer name-value setting stored under the
 * key PAProfile, and runs server requests chosen by a task code. When offline, doInBackground
 * loads the reasons from a local JSON file. Otherwise it dispatches to a handler and, when that
 * handler returns 103, renews the session and retries once. The three reason loaders parse the raw
 * JSON with Gson and, on success, replace the static list and overwrite the same file the offline
 * loader reads. That file therefore holds the last successful response from whichever loader ran.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetAbsenceReasonsResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class AbsenceReasons extends RequestTask {

    /**
     * Each successful loader replaces this list wholesale, and getAbsenceReasons hands out the
     * reference directly.
     */
    private static List<AbsenceReason> absenceReasons = Collections.synchronizedList(new ArrayList<AbsenceReason>());
    private static String TAG = "AbsenceReasons";
    /**
     * Stays 0 until updatePAProfile or setPAProfile succeeds.
     */
    private static int pAProfile = 0;

    /**
     * Equals 300,000 and is not read in this class. Within this class only clearAbsenceReasons
     * writes LAST_UPDATED, resetting it to 0.
     */
    public final static long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;
    public static long LAST_UPDATED = 0;
    private final String ARG_PA_PROFILE = "PAProfile";
    /**
     * Only task 219 sends this reason.
     */
    private AbsenceReason mAbsenceReason;

    Context mContext;

    /**
     * Constructor for new object AbsenceReasons
     *
     * @param absenceReason  Object to use in request
     * @param context  Application context
     */
    public AbsenceReasons(AbsenceReason absenceReason, Context context) {
        mContext = context;
        mAbsenceReason = absenceReason;
    }


    /**
     * On 200 the value is stored only when one is present, but 224 is returned even when it is
     * null. A 401 gives 103 and other codes give 238.
     */
    private int updatePAProfile() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            MSGClient msgClient = MSGClient.getInstance(mContext);
            GetNameValueResponse response = msgClient.getEndUserNameValue(pref.getString("organization", null),
                    pref.getString("login", null), ARG_PA_PROFILE);
            if (response.getCode() == 200) {
                if(response.getValue() != null){
                    // A value that is not a decimal integer throws NumberFormatException. The
                    // catch records it and returns 0, leaving pAProfile unchanged.
                    pAProfile = Integer.parseInt(response.getValue());
                }
                return 224;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 238;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * The value is sent as a decimal string, so 3 becomes "3". The local copy changes only after a
     * 200, so a failed write keeps the old value.
     */
    private int setPAProfile(int value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            MSGClient msgClient = MSGClient.getInstance(mContext);
            Response response = msgClient.setEndUserNameValue(pref.getString("organization", null),
                    pref.getString("login", null), ARG_PA_PROFILE, Integer.toString(value));
            if (response.getCode() == 200) {
                pAProfile = value;
                return 224;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 238;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Gets an absence reason
     *
     * @param absenceReasonId Id of absence reason to be retrieved
     * @return Returns an absence reason.
     */
    public static AbsenceReason getAbsenceReason(int absenceReasonId) {
        // Linear search over the current list: the first match wins, and null means the id is not
        // cached.
        for (AbsenceReason absenceReason : AbsenceReasons.getAbsenceReasons()) {
            if (absenceReason.getId() == absenceReasonId) {
                return absenceReason;
            }
        }
        return null;
    }

    /**
     * Task 214 converts the default locale's language with Configurations.Locale.toInt. Returns
     * 201 on 200, 103 on 401, and 0 otherwise or on error. A missing organization or login is sent
     * as null here, while the two string-locale variants send empty strings.
     */
    private int updateAbsenceReasons(int languageCode) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement jsonResponse = msgClient.getAbsenceReasons(prefs.getString("organization", null),
                    prefs.getString("login", null), languageCode);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse response = gson.fromJson(jsonResponse, GetAbsenceReasonsResponse.class);
            if (response.getCode() == 200) {
                absenceReasons = response.getAbsenceReasons();
                // The list is replaced before this write, so if writing throws, the call returns 0
                // even though the list already holds the new reasons.
                StorageUtil.writeToFile("AbsenceReasons", jsonResponse.toString(), mContext);
                return 201;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }
    /**
     * Same flow as updateAbsenceReasons, but the language goes to the V2 call as a string such as
     * "en" from Locale.getDefault().getLanguage().
     */
    private int updateAbsenceReasonsV2(String locale) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement jsonResponse = msgClient.getAbsenceReasonsV2(prefs.getString("organization", ""),
                    prefs.getString("login", ""), locale);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse response = gson.fromJson(jsonResponse, GetAbsenceReasonsResponse.class);
            if (response.getCode() == 200) {
                absenceReasons = response.getAbsenceReasons();
                StorageUtil.writeToFile("AbsenceReasons", jsonResponse.toString(), mContext);
                return 201;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Same flow through the per-user call, used by task 218.
     */
    private int updateAbsenceReasonsForUser(String locale) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement jsonResponse = msgClient.getAbsenceReasonsForUser(prefs.getString("organization", ""),
                    prefs.getString("login", ""), locale);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse response = gson.fromJson(jsonResponse, GetAbsenceReasonsResponse.class);
            if (response.getCode() == 200) {
                absenceReasons = response.getAbsenceReasons();
                StorageUtil.writeToFile("AbsenceReasons", jsonResponse.toString(), mContext);
                return 201;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * If reading or parsing throws, the list keeps its previous contents. The result is 201 either
     * way, and doInBackground ignores it.
     */
    private int updateOfflineAbsenceReasons() {
        Log.d(TAG,  "updateOfflineAbsenceReasons()");
        try {
            String response = StorageUtil.readFromFile("AbsenceReasons", mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse registrationResponse = gson.fromJson(response, GetAbsenceReasonsResponse.class);
            absenceReasons = registrationResponse.getAbsenceReasons();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 201;
    }



    /**
     * Returns 220 on 200, 103 on 401, and 244 for any other code or exception. The local list is
     * not changed.
     */
    private int setAbsenceReasonsForUser() {
        Log.d(TAG, "setAbsenceReasonsForUser()");
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = msgClient.setAbsenceReasonsForUser(prefs.getString("organization",
                    null), prefs.getString("login", null), true, mAbsenceReason);

            if (response.getCode() == 200) {
                return 220;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 244;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 244;
        }
    }

    /**
     * Removes state of last update
     */
    public static void clearAbsenceReasons() {
        // pAProfile is not reset.
        absenceReasons.clear();
        LAST_UPDATED = 0;
    }

    /**
     * Default method used to execute an asynchronous task
     *
     * @param params Integer code that describes the task to be executed
     * @return Status code for request
     */
    @Override
    protected Integer doInBackground(Integer... params) {
        int returnCode;

        if (!NetworkUtil.isConnected(mContext)) {
            // Offline, tasks 214, 215 and 218 first reload the list from the file and then fall
            // through to default, so the caller still gets 1. Every other task just returns 1.
            switch (params[0]) {
                case 214:
                case 215:
                case 218:
                    updateOfflineAbsenceReasons();
                default:
                    return 1;
            }
        }
        returnCode = doRequestedTask(params);
        // After a renewal that returns 100, the task runs once more and that result is returned as
        // is.
        if (returnCode == 103) {
            int renewResponse = Authentication.renewSession(mContext);
            if (renewResponse == 100) {
                returnCode = doRequestedTask(params);
            }
        }
        return returnCode;
    }

    private int doRequestedTask(Integer... params) {
        // 214 loads reasons by numeric language code, 215 through V2 and 218 for the user. 219
        // sends a reason, 222 reads PAProfile and 223 writes it. Any other code returns 0.
        switch (params[0]) {
            case 214:
                return updateAbsenceReasons(Configurations.Locale.toInt(Locale.getDefault().getLanguage()));
            case 215:
                return updateAbsenceReasonsV2(Locale.getDefault().getLanguage());
            case 218:
                return updateAbsenceReasonsForUser(Locale.getDefault().getLanguage());
            case 219:
                return setAbsenceReasonsForUser();
            case 222:
                return updatePAProfile();
            case 223:
                // Task 223 needs the new value as the second parameter. A missing one throws here,
                // outside any try.
                return setPAProfile((int) params[1]);
            default:
                return 0;
        }
    }

    public static List<AbsenceReason> getAbsenceReasons() {
        return absenceReasons;
    }

    public static int getPAProfile() {
        return pAProfile;
    }
}
