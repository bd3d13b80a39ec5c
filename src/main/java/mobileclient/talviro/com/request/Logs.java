/*
 * Caches call logs in two shared stores: one list for the end user and a map from each service
 * number to its entries, loaded from the server or from per-key saved JSON files. doInBackground
 * runs 902 for end-user logs and 903 for each service number in mServiceNumbers. When offline it
 * reads the saved files instead and returns 1. A 103 result triggers one session renewal and, when
 * that gives 100, one retry. The static getters filter entries by number or caller name and pass
 * the result through ListUtil.sortList.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetCallLogResponse;
import mobileclient.talviro.com.msgclient.types.GetEndUserCallLogResponse;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class Logs extends RequestTask{
    private static String TAG = "Logs";

    public static long END_USER_LOGS_LAST_UPDATED = 0;
    public static long SERVICE_NUMBER_LOGS_LAST_UPDATED = 0;
    public static final long REFRESH_REQUIRED_TIME = 300000L;
    /**
     * Loads replace this field with a newly wrapped list rather than clearing and refilling it, so
     * a caller holding the old list keeps the old entries.
     */
    private static List<EndUserCallLogEntry> endUserLogs = Collections.synchronizedList(new ArrayList<EndUserCallLogEntry>());
    /**
     * Keyed by serviceNumber.getNumber(); each value is the parsed list exactly as the server
     * returned it.
     */
    private static Map<String, List<CallLogEntry>> serviceNumberLogs = Collections.synchronizedMap(new HashMap<String, List<CallLogEntry>>());


    /**
     * The two-argument constructor sets it to a one-element list; the one-argument constructor
     * leaves it null.
     */
    private List<ServiceNumber> mServiceNumbers;

    Context mContext;

    public Logs(Context context) {
        mContext = context;
    }

    public Logs(ServiceNumber serviceNumber, Context context) {
        List<ServiceNumber> serviceNumberList = new ArrayList<>();
        serviceNumberList.add(serviceNumber);
        mServiceNumbers = serviceNumberList;

        mContext = context;
    }

    /**
     * filterText must not be null. An unknown service number returns a new empty list. Matching is
     * case-insensitive on the generic number when present, else the A-number, or on the formatted
     * first and last name. For example, an entry with generic number "0201234" and A-number
     * "+4612" is not matched by "+46" through its number and needs a name match.
     */
    public static List<CallLogEntry> getServiceNumberLogs(String serviceNumber, String filterText, Context context) {
            List<CallLogEntry> data = serviceNumberLogs.get(serviceNumber);

            if(data != null){
                if (filterText.equals("")) {
                    return ListUtil.sortList(data, context);
                } else {
                    List<CallLogEntry> filteredServiceNumlogs = new ArrayList<>();

                    for (CallLogEntry item : data) {
                        String callerName = NameUtil.formatNameForDisplay(item.getFirstName(), item.getLastName());
                        String number;
                        if (item.getGenericNumber() == null) {
                            number = item.getANumber();
                        } else {
                            number = item.getGenericNumber();
                        }

                        if (number != null && number.toLowerCase().contains(filterText.toLowerCase())) {
                            filteredServiceNumlogs.add(item);
                        } else if (callerName != null && callerName.toLowerCase().contains(filterText.toLowerCase())) {
                            filteredServiceNumlogs.add(item);
                        }
                    }
                    return ListUtil.sortList(filteredServiceNumlogs, context);
                }
            }else{
                return new ArrayList<>();
            }
    }

    /**
     * Individual results, including 103 or 0, are dropped and 406 is always returned, so the
     * renewal in doInBackground never runs for code 903.
     */
    private int updateServiceNumberListLogs() {
        for(ServiceNumber serviceNumber: mServiceNumbers){
            updateServiceNumberLogs(serviceNumber);
        }
        return 406;
    }
    /**
     * Fetches one service number's log with two empty trailing arguments. Returns 406 for code
     * 200, 104 for 403 and 103 for 401. Any other code, or an exception (which is recorded), gives
     * 0.
     */
    private int updateServiceNumberLogs(ServiceNumber serviceNumber) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = msgClient.getServiceNumberCallLog(loginDetails.getString("organization", null), loginDetails.getString("login", null), serviceNumber.getNumber(), "", "");

            // Dates arrive as JSON numbers and are passed to new Date(long), i.e. milliseconds
            // since the epoch.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext arg2)
                        throws JsonParseException {
                    return new Date(arg0.getAsJsonPrimitive().getAsLong());
                }
            }).create();

            GetCallLogResponse serviceNumberLogInfo = gson.fromJson(response, GetCallLogResponse.class);
            if (serviceNumberLogInfo.getCode() == 200) {
                List<CallLogEntry> serviceNumberLogInfoList = serviceNumberLogInfo.getCallLog();

                // A null or empty list leaves both the cached entries and the saved file for that
                // number unchanged.
                if(serviceNumberLogInfoList != null && serviceNumberLogInfoList.size() > 0) {
                    serviceNumberLogs.put(serviceNumber.getNumber(), serviceNumberLogInfoList);
                    StorageUtil.writeToFile("ServiceNumberLogs" + serviceNumber.getNumber(), response.toString(), mContext);
                }

                return 406;
            } else if (serviceNumberLogInfo.getCode() == 403) {
                return 104;
            } else if (serviceNumberLogInfo.getCode() == 401) {
                return 103;
            }


        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    private int updateOfflineServiceNumberListLogs() {
        for(ServiceNumber serviceNumber: mServiceNumbers){
            updateOfflineServiceNumberLogs(serviceNumber);
        }
        return 406;
    }
    /**
     * Reads "ServiceNumberLogs" plus the number, the same name updateServiceNumberLogs writes. It
     * follows the same non-empty rule and always returns 406.
     */
    private int updateOfflineServiceNumberLogs(ServiceNumber serviceNumber) {
        try {
            String response = StorageUtil.readFromFile("ServiceNumberLogs"+serviceNumber.getNumber(), mContext);

            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext arg2)
                        throws JsonParseException {
                    return new Date(arg0.getAsJsonPrimitive().getAsLong());
                }
            }).create();
            GetCallLogResponse serviceNumberLogInfo = gson.fromJson(response, GetCallLogResponse.class);

            List<CallLogEntry> serviceNumberLogInfoList = serviceNumberLogInfo.getCallLog();

            if(serviceNumberLogInfoList != null && serviceNumberLogInfoList.size() > 0) {
                serviceNumberLogs.put(serviceNumber.getNumber(), serviceNumberLogInfoList);
            }

        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 406;
    }

    /**
     * There is no empty check: an empty list goes straight to sortList. Names come from
     * NameUtil.getContactName on the peer number rather than from fields of the entry. The number
     * used is the generic number when present, else the peer number.
     */
    public static List<EndUserCallLogEntry> getEndUserLogs(String filterText, Context context) {
        if (filterText.equals("")) {
            return ListUtil.sortList(endUserLogs, context);
        } else {
            List<EndUserCallLogEntry> filteredEndUserLogs = new ArrayList<>();

            for (EndUserCallLogEntry item : endUserLogs) {
                String callerName = NameUtil.getContactName(item.getPeerNumber(), context);
                String number;
                if (item.getGenericNumber() == null) {
                    number = item.getPeerNumber();
                } else {
                    number = item.getGenericNumber();
                }

                if (number != null && number.toLowerCase().contains(filterText.toLowerCase())) {
                    filteredEndUserLogs.add(item);
                } else if (callerName != null && callerName.toLowerCase().contains(filterText.toLowerCase())) {
                    filteredEndUserLogs.add(item);
                }
            }
            return ListUtil.sortList(filteredEndUserLogs, context);
        }
    }

    /**
     * Returns 904 for code 200, 104 for 403 and 103 for 401. Any other code or exception gives 0
     * and keeps the current list.
     */
    private int updateEnduserLogs() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = msgClient.getEndUserCallLog(loginDetails.getString("organization", null), loginDetails.getString("login", null), "", "");

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext arg2)
                        throws JsonParseException {
                    return new Date(arg0.getAsJsonPrimitive().getAsLong());
                }
            }).create();

            GetEndUserCallLogResponse logs = gson.fromJson(response, GetEndUserCallLogResponse.class);

            if (logs.getCode() == 200) {
                List<EndUserCallLogEntry> callLog = logs.getCallLog();
                // Unlike the service-number path, an empty or null list from the server replaces
                // the cache, leaving it empty.
                endUserLogs = Collections.synchronizedList(callLog != null ? callLog : new ArrayList<EndUserCallLogEntry>());

                StorageUtil.writeToFile("EndUserLogs", response.toString(), mContext);
                return 904;
            } else if (logs.getCode() == 403) {
                return 104;
            } else if (logs.getCode() == 401) {
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
    /**
     * Reads the file saved by updateEnduserLogs and returns 904 even when reading or parsing
     * throws.
     */
    private int updateOfflineEndUserLogs() {
        try {
            String response = StorageUtil.readFromFile("EndUserLogs", mContext);

            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext arg2)
                        throws JsonParseException {
                    return new Date(arg0.getAsJsonPrimitive().getAsLong());
                }
            }).create();
            GetEndUserCallLogResponse logs = gson.fromJson(response, GetEndUserCallLogResponse.class);
            List<EndUserCallLogEntry> callLog = logs.getCallLog();
            endUserLogs = Collections.synchronizedList(callLog != null ? callLog : new ArrayList<EndUserCallLogEntry>());
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 904;
    }

    /**
     * Empties both caches and zeroes both timestamps; the saved files remain, so an offline load
     * can refill the caches.
     */
    public static void clearLogs() {
        endUserLogs.clear();
        serviceNumberLogs.clear();
        END_USER_LOGS_LAST_UPDATED = 0;
        SERVICE_NUMBER_LOGS_LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, each code returns 1 regardless of whether the file load worked.
        if (!NetworkUtil.isConnected(mContext)) {
            if (params[0] == 902) {
                updateOfflineEndUserLogs();
            }else if (params[0] == 903) {
                updateOfflineServiceNumberListLogs();
            }
            return 1;
        }

        int result = doRequestedTask(params);

        // Only one renewal and one retry happen; a second 103 is returned as is.
        if (result == 103) {
            int renewResult = Authentication.renewSession(mContext);
            if (renewResult == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }

    /**
     * Codes other than 902 and 903 leave result at 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;
        switch (params[0]) {
            case 902:
                result = updateEnduserLogs();
                break;
            case 903:
                result = updateServiceNumberListLogs();
                break;
        }
        return result;
    }

    /**
     * Returns the live synchronized map, not a copy: changes made by callers alter the cache, and
     * iterating it needs synchronized on the map.
     */
    public static Map<String, List<CallLogEntry>> getServiceNumberLogs() {
        return serviceNumberLogs;
    }

}
