/*
 * Caches the user's reserved conferences, plus the one most recently reserved, in static fields.
 * The list is loaded from MSGClient or from a file saved after the last successful load. Status
 * codes are returned as ints: 32 or 31 on success, 4 for 401, 5 for 403, and 36 or 35 for other
 * failures. Whether the user's products include a conference product is decided by looking up keys
 * in AuthenticationData.getProducts().
 */
package com.talviro.mobileclient.datahandlers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.types.GetReservedConferencesResponse;
import com.talviro.mobileclient.types.ReserveConferenceResponse;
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
import java.util.List;

public class ConferenceData {

    private static String TAG = ConferenceData.class.getSimpleName();
    /**
     * Set only by a successful reserveConference; null until then.
     */
    private static Conference currentConference;

    /**
     * Replaced with a new synchronized list on each successful load, so a reference taken earlier
     * from getReservedConferences goes stale.
     */
    private static List<Conference> reservedConferences = Collections.synchronizedList(new ArrayList<Conference>());

    public static List<Conference> getReservedConferences(){
        return reservedConferences;
    }

    public static Conference getReservedConference(){
        return currentConference;
    }

    /**
     * Fetches the reserved conferences. On 200 it replaces the list and writes the raw JSON to
     * "ReservedConferences" plus userName for updateOfflineReservedConferences to read.
     */
    public static int updateReservedConferences(String userEmail, String userName, Context context){
        int code = 36; // failed
        try {
            MSGClient msgClient = MSGClient.getInstance();

            JsonElement jsonResponse = msgClient.getReservedConferences(userEmail, userName);

            GsonBuilder builder = new GsonBuilder();
            // Reads each date as a JSON number of milliseconds since the epoch, matching the
            // format in the stored file.
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = builder.create();

            GetReservedConferencesResponse response = gson.fromJson(jsonResponse, GetReservedConferencesResponse.class);

            // The old list is cleared before the code is checked, so on 401, 403 or any other
            // non-200 response the cache ends up empty. Any caller holding that list sees it
            // emptied.
            reservedConferences.clear();
            if(response.getCode() == 200){
                // If a 200 response carries a null list, the copy here throws. The exception is
                // caught, the cache stays empty and 36 is returned.
                reservedConferences = Collections.synchronizedList(new ArrayList<Conference>(response.getReservedConferences()));
                StorageUtil.writeToFile("ReservedConferences" + userName, jsonResponse.toString(), context);
                code = 32; // success
            } else if(response.getCode() == 403){
                code = 5;
            } else if(response.getCode() == 401){
                code = 4;
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            e.printStackTrace();
        }

        return code;

    }
    /**
     * Reloads the list from the saved file. On any failure the list is left as it was, but 32 is
     * returned either way.
     */
    public static int updateOfflineReservedConferences(String userName, Context context){
        try {
            String jsonResponse = StorageUtil.readFromFile("ReservedConferences" + userName, context);

            Log.d(TAG, "response from file: " + jsonResponse);

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = builder.create();

            GetReservedConferencesResponse response = gson.fromJson(jsonResponse, GetReservedConferencesResponse.class);
            reservedConferences = Collections.synchronizedList(new ArrayList<Conference>(response.getReservedConferences()));
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        int code = 32; // success
        return code;
    }
    /**
     * On 200 the returned conference becomes currentConference and is appended to the cached list
     * without a reload. Returns 31, 5, 4 or 35.
     */
    public static int reserveConference(String userEmail, String userName, Conference conferenceToReserve){
        int code = 35; // failed

        try {
            MSGClient msgClient = MSGClient.getInstance();

            ReserveConferenceResponse response = msgClient.reserveConference(userEmail, userName, conferenceToReserve);

            if (response.getCode() == 200) {
                currentConference = response.getReservedConference();
                reservedConferences.add(response.getReservedConference());
                code = 31; // success
            } else if (response.getCode() == 403) {
                code = 5;
            } else if(response.getCode() == 401){
                code = 4;
            }

        }catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());

        }

        return code;

    }

    // product 5000: conference, product 5001: fixed conference
    public static boolean hasConferenceProduct(){
            return (AuthenticationData.getProducts().get(5000) != null
                    || AuthenticationData.getProducts().get(5001) != null);
    }

    /**
     * True only when key 5001 is present and 5000 is absent. With both present this is false,
     * while hasConferenceProduct is true.
     */
    public static boolean hasOnlyFixedConference(){
        return (AuthenticationData.getProducts().get(5000) == null
                && AuthenticationData.getProducts().get(5001) != null);
    }
}
