/*
 * Keeps the incoming black list, the white list and the BlockCLIR value for the logged-in user in
 * static fields shared by every instance, and loads or saves them through MSGClient in a
 * background task. doInBackground picks an operation from params[0]. Offline, it only reloads a
 * list from the JSON file that the last successful fetch wrote. Online, it runs doRequestedTask,
 * and when that returns 103 (which every operation returns for HTTP 401) it renews the session and
 * retries once. The static getters expose the cached values to the rest of the app.
 */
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
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

/**
 * ScreeningLists handles everything related to blacklists, whitelists and Clir
 */
public class ScreeningLists extends RequestTask {
    private static String TAG = ScreeningLists.class.getSimpleName();
    /**
     * These are the cached lists served by the static getters. A successful fetch or save replaces
     * the whole reference rather than editing the list in place, so a caller holding an earlier
     * reference keeps the old contents.
     */
    private static List<ListEntry> whiteList = Collections.synchronizedList(new ArrayList());
    private static List<ListEntry> blackList = Collections.synchronizedList(new ArrayList());
    /**
     * Holds the last BlockCLIR value read or saved. It stays 0 until updateClir or setClir
     * succeeds, and clearScreeningLists does not reset it.
     */
    private static int CLIR;
    /**
     * Holds the list to upload. Only setWhiteList and setBlackList read it, so task codes 538 and
     * 553 need the two-argument constructor.
     */
    private List<ListEntry> mConfigList;
    Context mContext;
    /**
     * These name the server-side name-value entries: the two list keys go to the list calls, and
     * ARG_CLIR goes to the single-value calls.
     */
    private final String ARG_BLACK_LIST         = "BlackListIncoming";
    private final String ARG_WHITE_LIST         = "WhiteListIncoming";
    private final String ARG_CLIR               = "BlockCLIR";

    public static final int BLACK_LIST = 1;
    public static final int WHITE_LIST = 2;

    public ScreeningLists(Context applicationContext){
        mContext = applicationContext;
    }

    public ScreeningLists (List<ListEntry> configList, Context applicationContext) {
        mContext = applicationContext;
        mConfigList = configList;
    }


    /**
     * @return a state of success or failure
     */
    private int updateWhiteList(){
        // Stays 0 for any response code other than 200 or 401 and after any exception. A 103 makes
        // doInBackground renew the session and rerun the task.
        int state = 0;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Organization and login come from the default SharedPreferences. The raw JSON is kept
            // so it can be written to file unchanged.
            JsonElement result =  MSGClient.getInstance(mContext).getEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_WHITE_LIST);
            GetNameValueListResponse response = new GsonBuilder().create().fromJson(result,GetNameValueListResponse.class);
            if(response.getCode() == 200){
                whiteList = response.getEntries();
                // This file is what updateOfflineWhiteList parses when there is no network, so it
                // holds the last list that was fetched successfully.
                StorageUtil.writeToFile("WhiteList", result.toString(), mContext);
                state = 502;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    private int updateOfflineWhiteList(){
        try{
            String response = StorageUtil.readFromFile("WhiteList", mContext);
            Log.d(TAG, "response from file: " + response);
            GetNameValueListResponse whiteListResponse = new GsonBuilder().create().fromJson(response, GetNameValueListResponse.class);
            // Any exception while reading or parsing is recorded and leaves whiteList as it was;
            // 502 is returned either way.
            whiteList = whiteListResponse.getEntries();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 502;
    }

    private int setWhiteList(){
        // 579 is the failure result. It is kept for any code other than 200 and 401 and restored
        // after an exception.
        int state  = 579;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_WHITE_LIST, mConfigList );
            if(response.getCode() == 200){
                //set list local
                whiteList = mConfigList;
                state = 502;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            state = 579;
        }
        return state;
    }

    /**
     * Follows the same flow as updateWhiteList for the black list: 551 on 200 with the raw JSON
     * saved to the BlackList file, 103 on 401, otherwise 0.
     */
    private int updateBlackList(){
        int state = 0;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement result =  MSGClient.getInstance(mContext).getEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_BLACK_LIST);
            GetNameValueListResponse response = new GsonBuilder().create().fromJson(result,GetNameValueListResponse.class);
            if(response.getCode() == 200){
                blackList = response.getEntries();
                StorageUtil.writeToFile("BlackList", result.toString(), mContext);
                state = 551;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    /**
     * Offline counterpart of updateBlackList that reads the BlackList file. It returns 551 even
     * when reading or parsing fails.
     */
    private int updateOfflineBlackList(){
        try{
            String response = StorageUtil.readFromFile("BlackList", mContext);
            Log.d(TAG, "response from file: " + response);
            GetNameValueListResponse blackListResponse = new GsonBuilder().create().fromJson(response, GetNameValueListResponse.class);
            blackList = blackListResponse.getEntries();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 551;
    }

    private int setBlackList(){
        int state  = 580;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValueList(prefs.getString("organization", null), prefs.getString("login", null), ARG_BLACK_LIST, mConfigList );
            if(response.getCode() == 200){
                //set list local
                blackList = mConfigList;
                state = 551;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            state = 580;
        }
        return state;
    }

    /**
     * Empties both cached lists in place; the CLIR value is left untouched.
     */
    public static void clearScreeningLists(){
        whiteList.clear();
        blackList.clear();
    }

    /**
     * Returns the cached list object itself. A later clearScreeningLists empties what the caller
     * holds, while a later fetch or save installs a new list that the caller only sees by calling
     * again.
     */
    public static List<ListEntry> getBlackList(){
        return blackList;
    }

    public static List<ListEntry> getWhiteList(){
        return whiteList;
    }

    private int updateClir(){
        int state = 0;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse response =  MSGClient.getInstance(mContext).getEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_CLIR);
            if(response.getCode() == 200){
                // A null value leaves CLIR unchanged but still counts as success. A non-numeric
                // value makes parseInt throw, so the method returns 0.
                if(response.getValue() != null){
                    CLIR = Integer.parseInt(response.getValue());
                }
                state = 559;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    public static int getClir(){return CLIR;}

    private int setClir(int value){
        int state  = 581;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The value is sent as its decimal string (for example, 1 becomes "1"), which matches
            // the parseInt in updateClir.
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(prefs.getString("organization", null), prefs.getString("login", null), ARG_CLIR, Integer.toString(value) );
            if(response.getCode() == 200){
                //set value local
                CLIR = value;
                state = 559;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            state = 581;
        }
        return state;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Offline, only the two list fetches (552 and 537) have a stored copy to fall back on.
        // Every other code does nothing here, and 1 is returned in all offline cases.
        if(!NetworkUtil.isConnected(mContext)) {

            //offline: load the last stored lists from file
            if (params[0].equals(552)) {
                updateOfflineBlackList();

            } else if (params[0].equals(537)) {
                updateOfflineWhiteList();
            }

            return 1;
        }

        int resultCode = doRequestedTask(params);

        if (resultCode == 103) {
            //try to authenticate again
            if (Authentication.renewSession(mContext) == 100) {
                resultCode = doRequestedTask(params);
            }
        }
        return resultCode;
    }

    /**
     * Maps each task code to one operation, and an unknown code returns 0. Code 558 reads
     * params[1] as the new CLIR value, so it must be given two parameters.
     */
    public int doRequestedTask(Integer... params){
        int result = 0;
        switch (params[0]){
            case 537:
                result = updateWhiteList();
                break;
            case 552:
                result = updateBlackList();
                break;
            case 557:
                result = updateClir();
                break;
            case 538:
                result = setWhiteList();
                break;
            case 553:
                result = setBlackList();
                break;
            case 558:
                result = setClir(params[1]);
                break;
        }
        return result;
    }
}
