/*
 * Keeps app-wide caches of call logs and active calls in static fields. They are filled from
 * MSGClient responses and, for end-user logs, from a file saved after the last successful fetch.
 * Each update method returns an int status: 200 gives a per-method success code, 401 gives 4, 403
 * gives 5, and any other code or a caught exception gives the failure code 2. The offline reader
 * is the exception and returns 69 even when reading fails. The active-call updaters also reset and
 * then set static fields on CallStateListener, so those fields should be read only after an update
 * returns. Exceptions are logged to Crashlytics and never rethrown.
 */
package com.talviro.mobileclient.datahandlers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.Call;
import com.talviro.mobileclient.types.CallLogEntry;
import com.talviro.mobileclient.types.EndUserCallLogEntry;
import com.talviro.mobileclient.types.GetActiveCallsResponse;
import com.talviro.mobileclient.types.GetCallLogResponse;
import com.talviro.mobileclient.types.GetEndUserCallLogResponse;
import mobileclient.talviro.com.util.StorageUtil;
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

public class CallsData {

    private static String TAG = CallsData.class.getSimpleName();
    /**
     * End-user call log. The update methods replace this field wholesale, so a list obtained
     * earlier from the getter keeps the old entries.
     */
    private static List<EndUserCallLogEntry> endUserCallLogs = Collections.synchronizedList(new ArrayList<EndUserCallLogEntry>());
    /**
     * Keyed by the service name passed to updateServiceNumberLogs, not by its id.
     */
    private static Map<String, List<CallLogEntry>> serviceNumberLogs = Collections.synchronizedMap(new HashMap<String, List<CallLogEntry>>());
    /*Attendant calls*/
    private static List<Call> incomingCalls = Collections.synchronizedList(new ArrayList<Call>());
    /**
     * Together with incomingCalls, holds whatever the most recent of the two active-call updaters
     * found, in the order the server sent the calls.
     */
    private static List<Call> outgoingCalls = Collections.synchronizedList(new ArrayList<Call>());

    /**
     * Returns the live field, not a copy; updateEndUserLogs swaps the reference rather than
     * filling the existing list.
     */
    public static List<EndUserCallLogEntry> getEndUserCallLogs() {
        return endUserCallLogs;
    }

    public static Map<String, List<CallLogEntry>> getServiceNumberLogs() {
        return serviceNumberLogs;
    }

    public static void clearServiceNumberLogs(){
        serviceNumberLogs.clear();
    }

    /**
     * Returns the shared list itself. It is cleared at the start of each active-call update, so a
     * caller reading it during an update can see it empty or partly filled.
     */
    public static List<Call> getActiveIncomingCalls() {
        return incomingCalls;
    }

    public static List<Call> getActiveOutgoingCalls() {
        return outgoingCalls;
    }


    /**
     * Fetches the end-user call log and, on 200, caches it in memory and writes the raw JSON to
     * the file "EndUserLogs" plus userName, which updateOfflineEndUserLogs reads later. Returns
     * 69, 4, 5 or 2.
     */
    public static int updateEndUserLogs(String userEmail, String userName, Context context ){
        int msg = 2; // failed
        try {
            JsonElement jsonResponse = MSGClient.getInstance().getEndUserCallLog(userEmail, userName, "", "");

            GsonBuilder builder = new GsonBuilder();
            // Dates in the response arrive as JSON numbers; this adapter turns each one into a
            // Date, reading it as milliseconds since the epoch.
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = builder.create();

            GetEndUserCallLogResponse response = gson.fromJson(jsonResponse, GetEndUserCallLogResponse.class);
            if(response.getCode() == 200) {
                endUserCallLogs = response.getCallLog();
                // The raw response text is stored rather than the parsed object, so the offline
                // path can parse it with the same Gson setup.
                StorageUtil.writeToFile("EndUserLogs" + userName, jsonResponse.toString(), context);
                msg = 69; // success
            } else if(response.getCode() == 401){
                msg = 4;
            } else if(response.getCode() == 403){
                msg = 5;
            }



        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Restores the end-user log from the file that updateEndUserLogs wrote for the same userName.
     * Any failure, such as a missing file or bad JSON, is logged and leaves the in-memory list as
     * it was, yet 69 is still returned.
     */
    public static int updateOfflineEndUserLogs(String userName, Context context){
        try {
            String jsonResponse = StorageUtil.readFromFile("EndUserLogs" + userName, context);

            Log.d(TAG, "response from file: " + jsonResponse);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = builder.create();

            GetEndUserCallLogResponse response = gson.fromJson(jsonResponse, GetEndUserCallLogResponse.class);
            endUserCallLogs = response.getCallLog();
        } catch(Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        int msg = 69; // success
        return msg;

    }

    /**
     * Fetches the log for service id sid and stores it under sName. On 200 with a null or empty
     * log the map is left untouched, so an earlier entry for sName survives, but 68 is still
     * returned.
     */
    public static int updateServiceNumberLogs(String userEmail, String userName, String sid, String sName){
        int msg = 2; // failed

        try {
            MSGClient msgClient = MSGClient.getInstance();

            GetCallLogResponse response = msgClient.getServiceNumberLogs(userEmail, userName, sid, "", "");

            List<CallLogEntry> nologs = response.getCallLog();

            if(response.getCode() == 200){
                if(nologs != null && nologs.size() >0) {
                    serviceNumberLogs.put(sName, nologs);
                }

                msg = 68; // success

            } else if(response.getCode() == 401){
                msg = 4;
            } else if(response.getCode() == 403){
                msg = 5;
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return msg;
    }



    /*Methods for Active Calls for AttendantConsole*/
    public static int updateAttendantActiveCalls(String userEmail, String userName){
        // Rebuilds the incoming and outgoing lists from the attendant's active calls and derives
        // the CallStateListener flags from them. Returns 57 on 200, otherwise 4, 5 or 2.
        int msg = 2; // failed
        try {

            // Clearing and resetting happen before the request, so if the request fails or throws,
            // both lists stay empty and both flags stay false.
            incomingCalls.clear(); //before each update, lists are cleared
            outgoingCalls.clear();

            CallStateListener.IN_TRANSFERABLE_CALL = false;
            CallStateListener.IN_CONSULTATION_CALL = false;
            CallStateListener.CALLING_NUMBER = "";
            CallStateListener.CONSULTING_NUMBER = "";

            MSGClient msgClient = MSGClient.getInstance();

            GetActiveCallsResponse response = msgClient.getAttendantActiveCalls(userEmail, userName);

            if(response.getCode() == 200){
                List<Call> calls = response.getCalls();

                if(calls != null && calls.size()>0){

                    for (Call c : calls) {
                        // Only calls in state 3 are kept. Trigger points 1 or 12 count as
                        // outgoing, 0, 2 or 5 as incoming, and all others are dropped. The two
                        // sets do not overlap, so a call lands in at most one list.
                        if((c.getTriggerPoint() == 1 || c.getTriggerPoint() == 12) && c.getState() == 3)
                            outgoingCalls.add(c);
                        if((c.getTriggerPoint() == 0 || c.getTriggerPoint() == 2 || c.getTriggerPoint() == 5) && c.getState() == 3)
                            incomingCalls.add(c);
                    }

                    Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() + " Outgoing calls: " + outgoingCalls.size());
                    // Example: if the last incoming call was created at 10:00 and the last
                    // outgoing one at 10:05, both flags are set and CALLING_NUMBER takes the
                    // incoming caller. If the outgoing one is older, or the times are equal, the
                    // flags stay false. "Last" means last in server order, not latest by time.
                    if(outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
                        Call lastIncoming = incomingCalls.get(incomingCalls.size() - 1);
                        Call lastOutgoing = outgoingCalls.get(outgoingCalls.size() - 1);

                        if (lastIncoming.getCreationTime().before(lastOutgoing.getCreationTime())) {
                            CallStateListener.IN_CONSULTATION_CALL = true;
                            CallStateListener.IN_TRANSFERABLE_CALL = true;
                            CallStateListener.CALLING_NUMBER = lastIncoming.getCallingNumber();
                        }
                    }else if(outgoingCalls.size() < 1 && incomingCalls.size() > 0){
                        Call lastIncoming = incomingCalls.get(incomingCalls.size() - 1);

                        CallStateListener.IN_CONSULTATION_CALL = false;
                        CallStateListener.IN_TRANSFERABLE_CALL = true;
                        CallStateListener.CALLING_NUMBER = lastIncoming.getCallingNumber();
                    }
                }
                // 57 is returned for any 200 response, even when no call matched.
                msg = 57; // success

            } else if(response.getCode() == 401){
                msg = 4;
            } else if(response.getCode() == 403){
                msg = 5;
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return msg;

    }






    /*Methods for Active Calls of the current user*/
    public static int updateActiveCalls(String userEmail, String userName){
        // Same steps as updateAttendantActiveCalls, but the calls come from
        // MSGClient.getActiveCalls for the user's own calls. Both methods write the same lists and
        // listener fields, so whichever runs later wins.
        int msg = 2; // failed
        try {

            incomingCalls.clear(); //before each update, lists are cleared
            outgoingCalls.clear();

            CallStateListener.IN_TRANSFERABLE_CALL = false;
            CallStateListener.IN_CONSULTATION_CALL = false;
            CallStateListener.CALLING_NUMBER = "";
            CallStateListener.CONSULTING_NUMBER = "";

            MSGClient msgClient = MSGClient.getInstance();

            GetActiveCallsResponse response = msgClient.getActiveCalls(userEmail, userName);

            if(response.getCode() == 200){
                List<Call> calls = response.getCalls();

                if(calls != null && calls.size()>0){

                    for (Call c : calls) {
                        if((c.getTriggerPoint() == 1 || c.getTriggerPoint() == 12) && c.getState() == 3)
                            outgoingCalls.add(c);
                        if((c.getTriggerPoint() == 0 || c.getTriggerPoint() == 2 || c.getTriggerPoint() == 5) && c.getState() == 3)
                            incomingCalls.add(c);
                    }

                    Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() + " Outgoing calls: " + outgoingCalls.size());
                    if(outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
                        Call lastIncoming = incomingCalls.get(incomingCalls.size() - 1);
                        Call lastOutgoing = outgoingCalls.get(outgoingCalls.size() - 1);

                        if (lastIncoming.getCreationTime().before(lastOutgoing.getCreationTime())) {
                            CallStateListener.IN_CONSULTATION_CALL = true;
                            CallStateListener.IN_TRANSFERABLE_CALL = true;
                            CallStateListener.CALLING_NUMBER = lastIncoming.getCallingNumber();
                        }
                    }else if(outgoingCalls.size() < 1 && incomingCalls.size() > 0){
                        Call lastIncoming = incomingCalls.get(incomingCalls.size() - 1);

                        CallStateListener.IN_CONSULTATION_CALL = false;
                        CallStateListener.IN_TRANSFERABLE_CALL = true;
                        CallStateListener.CALLING_NUMBER = lastIncoming.getCallingNumber();
                    }
                }
                msg = 57; // success

            } else if(response.getCode() == 401){
                msg = 4;
            } else if(response.getCode() == 403){
                msg = 5;
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return msg;

    }
}
