package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetNameValueListResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

/**
 * WorkingHours reads and stores the end user's working hours, kept on the server as the end user
 * name-value list "WorkingHours". Each entry's value is "day,startHour,startMinute,duration" with
 * day 1 (Monday) to 7 (Sunday) and a duration of 0 for a day off.
 */
public class WorkingHours extends RequestTask {
    private static String TAG = WorkingHours.class.getSimpleName();
    /**
     * Shared by every instance. getWorkingHours hands out this live list, which the screens change
     * in place before they send it with 555.
     */
    private static List<ListEntry> workingHours = Collections.synchronizedList(new ArrayList<ListEntry>());
    private List<ListEntry> mConfigList;
    Context mContext;
    private final String ARG_WORKING_HOURS = "WorkingHours";

    /**
     * configList is what 555 sends; 554 passes null. After a 200 the sent list becomes the shared
     * static list.
     */
    public WorkingHours(List<ListEntry> configList, Context context) {
        mContext = context;
        mConfigList = configList;
    }

    /**
     * Returns 556 on success, 103 on a 401 and 0 otherwise.
     */
    private int updateWorkingHours() {
        int state = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement result = MSGClient.getInstance(mContext).getEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_WORKING_HOURS);
            GetNameValueListResponse response = new GsonBuilder().create().fromJson(result, GetNameValueListResponse.class);
            if (response.getCode() == 200) {
                workingHours = response.getEntries();
                // The whole response is stored, so updateOfflineWorkingHours parses it back with
                // the same response class.
                StorageUtil.writeToFile("WorkingHours", result.toString(), mContext);
                state = 556;
            } else if (response.getCode() == 401) {
                state = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    /**
     * Loads the last stored list. Failures are only recorded and keep the list held now.
     */
    private void updateOfflineWorkingHours() {
        try {
            String response = StorageUtil.readFromFile("WorkingHours", mContext);
            Log.d(TAG, "response from file: " + response);
            GetNameValueListResponse workingHoursResponse = new GsonBuilder().create().fromJson(response, GetNameValueListResponse.class);
            workingHours = workingHoursResponse.getEntries();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns 556 on success, 103 on a 401 and 586 for any other answer or an exception.
     */
    private int setWorkingHours() {
        int state = 586;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_WORKING_HOURS, mConfigList);
            if (response.getCode() == 200) {
                workingHours = mConfigList;
                state = 556;
            } else if (response.getCode() == 401) {
                state = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            state = 586;
        }
        return state;
    }

    /**
     * Clears in place, so a list already obtained from getWorkingHours becomes empty too.
     */
    public static void clearWorkingHours() {
        workingHours.clear();
    }

    public static List<ListEntry> getWorkingHours() {
        return workingHours;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, a fetch falls back to the stored list and a save does nothing. Both return 1.
        if (!NetworkUtil.isConnected(mContext)) {
            if (params[0].equals(554)) {
                updateOfflineWorkingHours();
            }
            return 1;
        }

        int resultCode = doRequestedTask(params);

        // One retry after renewing the session.
        if (resultCode == 103) {
            if (Authentication.renewSession(mContext) == 100) {
                resultCode = doRequestedTask(params);
            }
        }
        return resultCode;
    }

    /**
     * params[0] selects the request: 554 fetches, 555 saves. Unknown codes return 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;
        switch (params[0]) {
            case 554:
                result = updateWorkingHours();
                break;
            case 555:
                result = setWorkingHours();
                break;
        }
        return result;
    }
}
