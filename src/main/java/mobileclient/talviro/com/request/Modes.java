/*
 * Runs mode requests on a background task, where the first parameter picks either fetching the
 * mode list or sending mMode to the server, using the organization and login from default shared
 * preferences. Fetched modes replace a static list shared by all instances. The raw JSON is also
 * saved under "Modes", so an offline fetch request reloads that copy instead. A 103 result leads
 * to one session renewal through Authentication and, if that returns 100, one retry.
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

import mobileclient.talviro.com.model.absence.Mode;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetModesResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class Modes  extends RequestTask {

    private static String TAG = "Modes";

    /**
     * Static, so every instance and the static getters see the same list; the update methods
     * replace the reference rather than filling the existing list.
     */
    private static List<Mode> modes = Collections.synchronizedList(new ArrayList<Mode>());

    private Mode mMode;

    public static long LAST_UPDATED = 0;
    public static final long REFRESH_REQUIRED_TIME = 300000; // 5 min

    Context mContext;

    public Modes(Mode mode, Context context) {
        mContext = context;
        mMode = mode;
    }

    /**
     * Linear scan that returns the first entry whose getMode() equals the argument, or null if
     * none matches or the list is empty.
     */
    public static Mode getMode(int mode) {
        for (Mode modeTmp: modes) {
            if (mode == modeTmp.getMode()) {
                return modeTmp;
            }
        }
        return null;
    }

    /**
     * Returns 512 on code 200, 103 on code 401, and 0 for any other code or when any step throws;
     * the exception is only reported to Crashlytics.
     */
    private int updateModes() {
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getModes(pref.getString("organization", null), pref.getString("login", null));
            Gson gson = new GsonBuilder().create();
            GetModesResponse modesResponse = gson.fromJson(response, GetModesResponse.class);
            if (modesResponse.getCode() == 200) {
                modes = modesResponse.getModes();

                // Written only after a 200, so updateOfflineModes rebuilds from the last list
                // fetched successfully.
                StorageUtil.writeToFile("Modes", response.toString(), mContext);

                ret = 512;
            } else if (modesResponse.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Returns 512 even when reading or parsing the saved file throws, and in that case the cached
     * list is left as it was.
     */
    private int updateOfflineModes() {
        try {
            String response = StorageUtil.readFromFile("Modes", mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetModesResponse modesResponse = gson.fromJson(response, GetModesResponse.class);
            modes = modesResponse.getModes();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 512;
    }

    /**
     * Starts at 576, so an exception or a code other than 200 or 401 yields 576; 200 gives 511 and
     * 401 gives 103.
     */
    private int setMode() {
        int ret = 576;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setMode(pref.getString("organization" ,null), pref.getString("login", null), mMode);
            if (response.getCode() == 200) {
                ret = 511;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    public static List<Mode> getModes() {
        return modes;
    }

    /**
     * Empties the shared list in place and resets LAST_UPDATED.
     */
    public static void clearModes() {
        modes.clear();
        LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, only a fetch request (216) does any work, and every offline call returns 1.
        if (!NetworkUtil.isConnected(mContext)) {
            if (params[0] == 216) {
                updateOfflineModes();
            }
            return 1;
        }
        int responseCode = doRequestedTask(params);

        if (responseCode == 103) {
            // Only one retry is made, and only when renewSession returns 100; otherwise 103 is
            // returned as it is.
            if (Authentication.renewSession(mContext) == 100) { // Try again
                responseCode =  doRequestedTask(params);
            }
        }
        return responseCode;
    }

    /**
     * params needs at least one element; any value other than 216 or 217 yields 0.
     */
    private int doRequestedTask(Integer... params) {
        int responseCode = 0;
        switch (params[0]) {
            case 216:
                responseCode = updateModes();
                break;
            case 217:
                responseCode = setMode();
                break;
        }
        return responseCode;
    }
}
