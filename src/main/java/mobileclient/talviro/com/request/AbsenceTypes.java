/*
 * Caches the organization's absence types and refreshes them for task code 221. Online, the types
 * are fetched from the server using the default locale's numeric language code. Offline, they are
 * read from the JSON last written to the AbsenceTypes file. A successful server load replaces the
 * static list and overwrites that file. A 401 maps to 103, which makes doInBackground renew the
 * session and run the task once more.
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

import mobileclient.talviro.com.model.absence.AbsenceType;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetAbsenceTypesResponse;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class AbsenceTypes extends RequestTask {
    /**
     * Replaced wholesale on each successful load, and the public lookup reads whichever list is
     * current.
     */
    private static List<AbsenceType> absenceTypes = Collections.synchronizedList(new ArrayList<AbsenceType>());
    private static String TAG = "AbsenceTypes";

    /**
     * Equals 300,000 and is not read in this class. Within this class only clearAbsenceTypes
     * writes LAST_UPDATED, resetting it to 0.
     */
    public final static long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;
    public static long LAST_UPDATED = 0;

    Context mContext;

    /**
     * Constructor for new object AbsenceTypes
     *
     * @param context Application context
     */
    public AbsenceTypes(Context context) {
        mContext = context;
    }

    private static List<AbsenceType> getAbsenceTypes() {
        return absenceTypes;
    }

    /**
     * Gets an absence type
     *
     * @param absenceTypeId Id of absence type to be retrieved
     * @return Returns an absence type.
     */
    public static AbsenceType getAbsenceType(int absenceTypeId) {
        // Linear search: the first matching id wins, and null means the type is not cached.
        for (AbsenceType absenceType : AbsenceTypes.getAbsenceTypes()) {
            if (absenceType.getId() == absenceTypeId) {
                return absenceType;
            }
        }
        return null;
    }

    /**
     * Only the organization is sent, as an empty string when missing. Returns 202 on 200, 103 on
     * 401, and 0 otherwise or on error.
     */
    private int updateAbsenceTypes(int languageCode) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            MSGClient msgClient = MSGClient.getInstance(mContext);
            JsonElement jsonResponse = msgClient.getAbsenceTypes(prefs.getString("organization", ""), languageCode);
            Gson gson = new GsonBuilder().create();
            GetAbsenceTypesResponse response = gson.fromJson(jsonResponse, GetAbsenceTypesResponse.class);
            if (response.getCode() == 200) {
                absenceTypes = response.getAbsenceTypes();
                StorageUtil.writeToFile("AbsenceTypes", jsonResponse.toString(), mContext);
                return 202;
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
     * If reading or parsing throws, the list is left as it was. The result is 202 either way, and
     * the offline caller discards it.
     */
    private int updateOfflineAbsenceTypes() {
        try {
            String response = StorageUtil.readFromFile("AbsenceTypes", mContext);
            Log.d(TAG,  "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            GetAbsenceTypesResponse registrationResponse = gson.fromJson(response, GetAbsenceTypesResponse.class);

            absenceTypes = registrationResponse.getAbsenceTypes();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 202;
    }

    /**
     * Removes state of last update
     */
    public static void clearAbsenceTypes() {
        absenceTypes.clear();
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
            // Task 221 reloads the types from the file, then falls through so the caller still
            // receives 1.
            switch (params[0]) {
                case 221:
                    updateOfflineAbsenceTypes();
                default:
                    return 1;
            }
        }

        returnCode = doRequestedTask(params);

        if (returnCode == 103) {
            int renewResponse = Authentication.renewSession(mContext);
            if (renewResponse == 100) {
                returnCode = doRequestedTask(params);
            }
        }
        return returnCode;
    }

    private int doRequestedTask(Integer... params) {
        // Only 221 is handled; any other code returns 0 without sending a request.
        switch (params[0]) {
            case 221:
                return updateAbsenceTypes(Configurations.Locale.toInt(Locale.getDefault().getLanguage()));
            default:
                return 0;
        }
    }
}
