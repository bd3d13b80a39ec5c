/*
 * Keeps two shared caches: end-user numbers keyed by full number, and access entries keyed by
 * number. Each cache is filled either from the server or from the JSON file saved after the last
 * successful fetch. doInBackground picks the action from params[0]: 560 reloads numbers, 561 sends
 * mEnduserNumber as an edit, and 595 reloads the access list. With no connection, only 560 and 595
 * have an offline path that reads the saved file, and the task then returns 1. A 103 result
 * triggers one session renewal and, when renewal gives 100, one retry; the static getters read the
 * caches from any caller in between.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.model.directory.EndUserAccess;
import mobileclient.talviro.com.model.directory.EndUserNumber;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetEndUserAccessResponse;
import mobileclient.talviro.com.msgclient.types.GetEndUserNumbersResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class EndUserNumbers extends RequestTask{
    private static String TAG = "EndUserNumbers";

    public static long END_USER_NUMBERS_LAST_UPDATED = 0;
    public static final long REFRESH_REQUIRED_TIME = 300000L;
    public static long END_USER_ACCESS_LIST_LAST_UPDATED = 0;
    /**
     * Keyed by getFullNumber, so two entries with the same full number keep only the later one.
     * The synchronized wrapper makes single calls atomic; the readers below copy the values before
     * looping.
     */
    private static Map<String, EndUserNumber> endUserNumbers = Collections.synchronizedMap(new HashMap<String, EndUserNumber>());
    /**
     * Keyed by getNumber and filled alongside privateNumber and businessNumber.
     */
    private static Map<String, EndUserAccess> endUserAccessList = Collections.synchronizedMap(new HashMap<String, EndUserAccess>());


    /**
     * Set only by the two-argument constructor and read only by editEndUserNumber; with the
     * one-argument constructor it stays null.
     */
    private EndUserNumber mEnduserNumber;
    /**
     * Set only while loading an access list; the last entry with category 0 wins. A new load does
     * not reset these two fields, but clearEndUserNumbers does.
     */
    private static EndUserAccess privateNumber;
    private static EndUserAccess businessNumber;

    Context mContext;

    public EndUserNumbers(Context context) {
        mContext = context;
    }

    public EndUserNumbers(EndUserNumber enduserNumber, Context context) {
        mContext = context;
        mEnduserNumber = enduserNumber;
    }

    /**
     * Fetches with the organization and login stored in default shared preferences, passing null
     * when either is missing. Returns 562 for code 200, 104 for 403 and 103 for 401. Any other
     * code, or any exception (which is recorded to Crashlytics), gives 0 and leaves the cache
     * untouched.
     */
    private int updateEndUserNumbers() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = msgClient.getEndUserNumbers(loginDetails.getString("organization", null), loginDetails.getString("login", null));

            Gson gson = new GsonBuilder().create();
            GetEndUserNumbersResponse endUserNumberList = gson.fromJson(response, GetEndUserNumbersResponse.class);
            if (endUserNumberList.getCode() == 200) {
                // Clearing happens only after a 200 reply, so numbers the server no longer lists
                // disappear, while a failed call keeps the old cache.
                endUserNumbers.clear();
                for (EndUserNumber en : endUserNumberList.getEndUserNumbers()) {
                    if(en != null) {
                        endUserNumbers.put(en.getFullNumber(), en);
                    }
                }
                // The raw reply is saved under "EndUserNumbers", the same name
                // updateOfflineEndUserNumbers reads and parses with the same response class.
                StorageUtil.writeToFile("EndUserNumbers", response.toString(), mContext);
                return 562;
            }else if(endUserNumberList.getCode() == 403){
                return 104;
            }else if(endUserNumberList.getCode() == 401){
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Rebuilds the cache from the saved reply. It returns 562 whether or not reading and parsing
     * succeeded, with failures only recorded to Crashlytics.
     */
    private int updateOfflineEndUserNumbers() {
        try {
            String response = StorageUtil.readFromFile("EndUserNumbers", mContext);

            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            GetEndUserNumbersResponse endUserNumberList = gson.fromJson(response, GetEndUserNumbersResponse.class);

            endUserNumbers.clear();
            for (EndUserNumber en : endUserNumberList.getEndUserNumbers()) {
                if(en != null) {
                    endUserNumbers.put(en.getFullNumber(), en);
                }
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 562;
    }

    /**
     * filterText must not be null, since equals is called on it. Matching is a case-insensitive
     * substring test on the full number; for example, "46" matches "+46701234567". Every path
     * returns a new list in HashMap order, so callers can change it without affecting the cache.
     */
    public static List<EndUserNumber> getEndUserNumbers(String filterText) {

        if(!endUserNumbers.isEmpty()) {
            if (filterText.equals("")) {
                return new ArrayList<>(endUserNumbers.values());
            } else {
                List<EndUserNumber> filteredEndUserNumbers = new ArrayList<>();

                // Copying through the synchronized values view takes the map's lock once, so the
                // loop cannot race a concurrent clear and refill.
                ArrayList<EndUserNumber> endUserOutgoingNumbersClone = new ArrayList<>(endUserNumbers.values());
                for (EndUserNumber en : endUserOutgoingNumbersClone) {
                    if (en.getFullNumber() != null && en.getFullNumber().toLowerCase().contains(filterText.toLowerCase())) {
                        filteredEndUserNumbers.add(en);
                    }
                }
                return filteredEndUserNumbers;
            }
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Stops at the first cached number whose getTrigging() is 101; an empty cache, such as before
     * any load, gives false.
     */
    public static boolean isMobileMainNumber(){

        if(endUserNumbers.isEmpty()){
            return false;
        }else{
            ArrayList<EndUserNumber> endUserOutgoingNumbersClone = new ArrayList<>(endUserNumbers.values());
            for (EndUserNumber en : endUserOutgoingNumbersClone) {
                if(en.getTrigging() == 101){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Exact key match on the full number; null when absent or when nothing has been loaded.
     */
    public static EndUserNumber getEndUserNumberUsingFullNumber(String fullNumber){
            return endUserNumbers.get(fullNumber);
    }

    /**
     * Defaults to "" rather than null for missing login details. Returns 563 for code 200, 103 for
     * 401 (so doInBackground can renew and retry), and 564 for any other code or exception. The
     * local cache is not updated; a later 560 run reloads it.
     */
    private int editEndUserNumber() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(mContext);

            Response response = msgClient.editEndUserNumber(loginDetails.getString("organization", ""), loginDetails.getString("login", ""), mEnduserNumber);

            if (response.getCode() == 200) {
                return 563;
            }else if(response.getCode() == 401){
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 564;
        }
        return 564;
    }
    /**
     * Same flow as updateEndUserNumbers, but for access entries saved under "EndUserAccessList".
     * Besides the map, it sets privateNumber for category 0 and businessNumber for category 1;
     * entries of other categories go only into the map.
     */
    private int updateEndUserAccessList() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = msgClient.getEndUserAccess(loginDetails.getString("organization", null), loginDetails.getString("login", null));

            Gson gson = new GsonBuilder().create();
            GetEndUserAccessResponse endUserNumberList = gson.fromJson(response, GetEndUserAccessResponse.class);
            if (endUserNumberList.getCode() == 200) {
                endUserAccessList.clear();
                for (EndUserAccess en : endUserNumberList.getEndUserAccessList()) {
                    if(en != null){
                        if(en.getCategory()==0){
                            privateNumber = en;
                        }else if(en.getCategory()==1){
                            businessNumber = en;
                        }
                        endUserAccessList.put(en.getNumber(), en);
                    }
                }
                StorageUtil.writeToFile("EndUserAccessList", response.toString(), mContext);
                return 562;
            }else if(endUserNumberList.getCode() == 403){
                return 104;
            }else if(endUserNumberList.getCode() == 401){
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Offline twin of updateEndUserAccessList. It sets the same two category fields and returns
     * 562 even when reading or parsing throws.
     */
    private int updateOfflineEndUserAccessList() {
        try {
            String response = StorageUtil.readFromFile("EndUserAccessList", mContext);

            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            GetEndUserAccessResponse endUserNumberList = gson.fromJson(response, GetEndUserAccessResponse.class);

            endUserAccessList.clear();
            for (EndUserAccess en : endUserNumberList.getEndUserAccessList()) {
                if(en == null){
                    continue;
                }
                if(en.getCategory()==0){
                    privateNumber = en;
                }else if(en.getCategory()==1){
                    businessNumber = en;
                }
                endUserAccessList.put(en.getNumber(), en);
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 562;
    }

    /**
     * Same contract as getEndUserNumbers: non-null filter, new list each call, case-insensitive
     * substring match, here on getNumber.
     */
    public static List<EndUserAccess> getEndUserAccessList(String filterText) {

        if(!endUserAccessList.isEmpty()) {
            if (filterText.equals("")) {
                return new ArrayList<>(endUserAccessList.values());
            } else {
                List<EndUserAccess> filteredEndUserNumbers = new ArrayList<>();

                ArrayList<EndUserAccess> endUserOutgoingNumbersClone = new ArrayList<>(endUserAccessList.values());
                for (EndUserAccess en : endUserOutgoingNumbersClone) {
                    if (en.getNumber() != null && en.getNumber().toLowerCase().contains(filterText.toLowerCase())) {
                        filteredEndUserNumbers.add(en);
                    }
                }
                return filteredEndUserNumbers;
            }
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Gives the number of the last category-1 entry seen by the most recent load; null before any
     * load or after clearEndUserNumbers.
     */
    public static String getBusinessNumber(){
        if(businessNumber != null) {
            return businessNumber.getNumber();
        }else{
            return null;
        }
    }

    public static boolean hasPrivateNumber(){
        return privateNumber != null;
    }

    public static String getPrivateNumber(){
        if(privateNumber != null) {
            return privateNumber.getNumber();
        }else{
            return null;
        }
    }

    /**
     * Resets both caches, both timestamps and the private and business entries; saved files are
     * left as they are.
     */
    static void clearEndUserNumbers() {
        endUserNumbers.clear();
        endUserAccessList.clear();
        privateNumber = null;
        businessNumber = null;
        END_USER_ACCESS_LIST_LAST_UPDATED = 0;
        END_USER_NUMBERS_LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, 561 has no fallback and does nothing, and every code returns 1 rather than the
        // loader's own result.
        if (!NetworkUtil.isConnected(mContext)) {
            if (params[0] == 560) {
                updateOfflineEndUserNumbers();
            }else if (params[0] == 595) {
                updateOfflineEndUserAccessList();
            }
            return 1;
        }

        int result = doRequestedTask(params);

        // Only one renewal and one retry happen; if the retry also returns 103, that value is
        // passed back.
        if (result == 103) {
            int renewResult = Authentication.renewSession(mContext);
            if (renewResult == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }

    /**
     * A code other than 560, 561 or 595 leaves result at 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;
        switch (params[0]) {
            case 560:
                result = updateEndUserNumbers();
                break;
            case 561:
                result = editEndUserNumber();
                break;
            case 595:
                result = updateEndUserAccessList();
                break;
        }
        return result;
    }

}
