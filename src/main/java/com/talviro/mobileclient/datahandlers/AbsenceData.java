/*
 * Keeps process-wide static caches of absence types, reasons, entries, the current absence entry
 * and modes, and refreshes or changes them through calls on the MSGClient singleton. Each network
 * method maps the response status the same way: 200 updates the cache and returns a
 * method-specific success code, 401 returns 4, 403 returns 5, and any other status or a thrown
 * exception returns the method's default code, with the exception logged to Crashlytics. Absence
 * reasons are also saved to a per-login file so they can be restored offline. Changes to the
 * current entry are mirrored onto the matching online contact from DirectoryData.
 */
package com.talviro.mobileclient.datahandlers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.AbsenceType;
import com.talviro.mobileclient.types.AddAbsenceEntryResponse;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.GetAbsenceEntriesResponse;
import com.talviro.mobileclient.types.GetAbsenceEntryResponse;
import com.talviro.mobileclient.types.GetAbsenceReasonsResponse;
import com.talviro.mobileclient.types.GetAbsenceTypesResponse;
import com.talviro.mobileclient.types.GetModesResponse;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.SetCurrentAbsenceEntryResponse;
import com.talviro.mobileclient.utils.DateUtil;
import mobileclient.talviro.com.util.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbsenceData {

    private static String TAG = AbsenceData.class.getSimpleName();

    /**
     * Set by updateCurrentAbsenceEntry, by addAbsenceEntry when the new entry covers the present
     * time, and by setCurrrentAbsenceEntry; set to null by removeCurrentAbsenceEntries.
     */
    static AbsenceEntry currentAbsenceEntry = null;
    /**
     * Update methods clear the old list and then reassign these fields to the lists from the
     * server response. A reference taken from a getter before an update therefore keeps pointing
     * at the old list, which is now empty.
     */
    private static List<AbsenceType> absenceTypes = Collections.synchronizedList(new ArrayList<AbsenceType>());
    private static List<AbsenceReason> absenceReasons = Collections.synchronizedList(new ArrayList<AbsenceReason>());
    private static List<AbsenceEntry> absenceEntries = Collections.synchronizedList(new ArrayList<AbsenceEntry>());

    /**
     * Package-private and refreshed in the same way as the absence lists, by updateModes.
     */
    static List<Mode> modes = Collections.synchronizedList(new ArrayList<Mode>());

    public static AbsenceEntry getCurrentAbsenceEntry () {
        return currentAbsenceEntry;
    }

    public static List<AbsenceReason> getAbsenceReasons() {
        return absenceReasons;
    }

    public static List<AbsenceType> getAbsenceTypes() {
        return absenceTypes;
    }

    public static List<AbsenceEntry> getAbsenceEntries() {
        return absenceEntries;
    }

    /**
     * Linear scan that returns the first reason with a matching id, or null if there is none. The
     * two lookups below work the same way.
     */
    public static AbsenceReason getAbsenceReason(int id) {
        for (AbsenceReason absenceReason : absenceReasons) {
            if (absenceReason.getId() == id) {
                return absenceReason;
            }
        }
        return null;
    }

    public static AbsenceEntry getAbsenceEntry(int id) {
        for (AbsenceEntry absenceEntry : absenceEntries) {
            if (absenceEntry.getId() == id) {
                return absenceEntry;
            }
        }
        return null;
    }
    public static AbsenceType getAbsenceType(int id) {
        for (AbsenceType absenceType : absenceTypes) {
            if (absenceType.getId() == id) {
                return absenceType;
            }
        }
        return null;
    }

    /**
     * Makes one server call per entry whose login matches and ignores each call's return code, so
     * entries the server refuses stay in the cache.
     */
    public static void removeAllAbsenceEntries(String organization, String login) {
        // Iterate over a copy, since removeAbsenceEntry modifies absenceEntries
        for (AbsenceEntry absenceEntry : new ArrayList<>(absenceEntries)) {
            if (absenceEntry.getLogin().equals(login)) {
                removeAbsenceEntry(organization, login, absenceEntry.getId());
            }
        }
    }

    public static int removeAbsenceEntry(String organization, String login, int absenceEntryId) {

        // Returned when the status is not 200, 401 or 403, or when the call throws.
        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            Response response = msgClient.removeAbsenceEntry(organization, login, absenceEntryId);
            if (response.getCode() == 200) {
                // The index is stepped back after each removal because the following elements
                // shift left. For example, with ids [7, 7, 3] and id 7, both 7s are removed and
                // the 3 is kept.
                for (int i = 0; i < absenceEntries.size(); i++) {
                    if (absenceEntries.get(i).getId() == absenceEntryId) {
                        absenceEntries.remove(i--);
                    }
                }
                // The removed entry may have been the current one, so the current entry is fetched
                // again; that call's own code is not passed on.
                updateCurrentAbsenceEntry(organization, login);
                code =  14;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int updateAbsenceTypes(String organization, int locale) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            GetAbsenceTypesResponse response = msgClient.getAbsenceTypes(organization, locale);
            // The list is cleared before the status check, so a 401, 403 or other status leaves it
            // empty. An exception thrown by the request itself happens before the clear and leaves
            // the old contents.
            absenceTypes.clear();
            if (response.getCode() == 200) {
                absenceTypes = response.getAbsenceTypes();
                code =  12;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int updateAbsenceReasons(String organization, String login, int locale, Context context) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            // The raw JsonElement is kept so that exactly what the server sent can be written to
            // the offline file.
            JsonElement jobj = msgClient.getAbsenceReasons(organization, login, locale);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse response = gson.fromJson(jobj, GetAbsenceReasonsResponse.class);
            absenceReasons.clear();

            if (response.getCode() == 200) {
                absenceReasons = response.getAbsenceReasons();
                // Written only on status 200. The file name "AbsenceReasons" plus login is the one
                // that updateOfflineAbsenceReasons reads.
                StorageUtil.writeToFile("AbsenceReasons" + login, jobj.toString(), context);
                code =  11;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());

        }
        return code;
    }

    /**
     * Same as updateAbsenceReasons except that it calls getAbsenceReasonsV2 with a String locale.
     * It writes to the same offline file.
     */
    public static int updateAbsenceReasonsV2(String organization, String login, String locale, Context context) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            JsonElement jobj = msgClient.getAbsenceReasonsV2(organization, login, locale);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse response = gson.fromJson(jobj, GetAbsenceReasonsResponse.class);
            absenceReasons.clear();

            if (response.getCode() == 200) {
                absenceReasons = response.getAbsenceReasons();
                StorageUtil.writeToFile("AbsenceReasons" + login, jobj.toString(), context);
                code =  11;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());

        }
        return code;
    }


    /**
     * Returns 11 whatever happens. If the file can't be read or parsed, absenceReasons keeps its
     * previous value.
     */
    public static int updateOfflineAbsenceReasons(String login, Context context) {

        try {
            String response = StorageUtil.readFromFile("AbsenceReasons"+login, context);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse result = gson.fromJson(response, GetAbsenceReasonsResponse.class);
            absenceReasons = result.getAbsenceReasons();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 11;
    }

    /**
     * On 200 with no absence, the current entry becomes null and the contact's absence id is reset
     * to 0. With an absence, the entry is added to absenceEntries only if its id is not already
     * cached, and the contact gets that id.
     */
    public static int updateCurrentAbsenceEntry(String organization, String login) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            GetAbsenceEntryResponse response = msgClient.getCurrentAbsenceEntry(organization, login);

            if (response.getCode() == 200) {
                currentAbsenceEntry = response.getAbsence();
                if (currentAbsenceEntry != null) {
                    AbsenceEntry existingAbsence = getAbsenceEntry(currentAbsenceEntry.getId());
                    if (existingAbsence == null) {
                        absenceEntries.add(currentAbsenceEntry);
                    }
                    updateContact(currentAbsenceEntry.getLogin(), currentAbsenceEntry.getId());
                } else {
                    updateContact(login, 0);
                }
                code =  13;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int updateAbsenceEntries(String organization, String fromTime, String toTime) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            // Passes an empty string as the second argument and replaces the whole cached list
            // with the result.
            GetAbsenceEntriesResponse response = msgClient.getAbsenceEntries(organization, "", fromTime, toTime);
            absenceEntries.clear();

            if (response.getCode() == 200) {
                absenceEntries = response.getAbsenceEntries();
                code =  10;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int addAbsenceEntry(AbsenceEntry absenceEntry) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            AddAbsenceEntryResponse response = msgClient.addAbsenceEntry(absenceEntry);

            if (response.getCode() == 200) {
                AbsenceEntry result = response.getAbsenceEntry();
                // The new entry becomes current only when the present time falls between its start
                // and end. It is appended to absenceEntries either way, without checking for a
                // duplicate id.
                if (DateUtil.isCurrentTimeBetween(result.getStartTime(), result.getEndTime())) {
                    currentAbsenceEntry = result;
                    updateContact(result.getLogin(), result.getId());
                }
                absenceEntries.add(result);
                code =  14;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int setCurrrentAbsenceEntry(AbsenceEntry absenceEntry, int duration) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            SetCurrentAbsenceEntryResponse response = msgClient.setCurrentAbsenceEntry(absenceEntry, duration);

            if (response.getCode() == 200) {
                currentAbsenceEntry = response.getAbsence();
                // Appended without the duplicate-id check that updateCurrentAbsenceEntry makes.
                absenceEntries.add(currentAbsenceEntry);
                updateContact(currentAbsenceEntry.getLogin(), currentAbsenceEntry.getId());
                code =  14;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int removeCurrentAbsenceEntries(String organization, String login) {

        int code = 15;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            Response response = msgClient.removeCurrentAbsenceEntries(organization, login);

            if (response.getCode() == 200) {
                // The current entry is dropped locally and the entry list is reloaded with empty
                // from and to times. The reload's code is discarded, and the contact's absence id
                // is not changed here.
                currentAbsenceEntry = null;

                updateAbsenceEntries(organization, "", "");
                code =  14;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static List<Mode> getModes() {
        return modes;
    }

    /**
     * Matches on each Mode's getMode() value, not on its position in the list.
     */
    public static Mode getMode(int modeId) {
        for (Mode mode: modes) {
            if (modeId == mode.getMode()) {
                return mode;
            }
        }
        return null;
    }

    public static int updateModes(String organization, String login) {

        // The mode methods use 2 as their default code instead of 15.
        int code = 2;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            GetModesResponse response = msgClient.getModes(organization, login);
            modes.clear();
            if (response.getCode() == 200) {
                modes = response.getModes();
                code =  83;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    public static int setMode(String organization, String login, Mode mode) {

        int code = 2;

        try {
            MSGClient msgClient = MSGClient.getInstance();
            Response response = msgClient.setMode(organization, login, mode);
            if (response.getCode() == 200) {
                // Updates the cached Mode in place, copying only the pattern and display number.
                // If no cached mode matches, nothing changes locally, but 82 is still returned.
                Mode updateMode = getMode(mode.getMode());
                if (updateMode != null) {
                    updateMode.setPattern(mode.getPattern());
                    updateMode.setDisplayNumber(mode.getDisplayNumber());
                }
                code =  82;
            } else if (response.getCode() == 401) {
                code = 4;
            } else if (response.getCode() == 403) {
                code = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    /**
     * Does nothing if DirectoryData has no online contact with this login.
     */
    public static void updateContact(String login, int currentAbsenceId) {
        Log.d("AbsenceData", "Updating enduser " + login + "absence: " + currentAbsenceId);
        EndUser endUser = DirectoryData.getOnlineContactUsingLogin(login);
        if (endUser != null) {
            endUser.setAbsenceId(currentAbsenceId);
        }
    }

}
