/*
 * Keeps a cache of absence entries and of the user's current absence, and runs server requests
 * that read or change them, chosen by an integer task code. doInBackground checks connectivity,
 * dispatches through doRequestedTask to one private handler, and retries once after a session
 * renewal when a handler returns 103. Each handler calls MSGClient with the organization and login
 * from the default shared preferences and turns the response code into a status code. On success
 * it updates the static list, currentAbsenceEntry and the absence id on the user's own contact.
 * Because this state is static, every instance and the static getters share it.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.AddAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntriesResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.SetCurrentAbsenceEntryResponse;
import mobileclient.talviro.com.util.DateUtil;
import mobileclient.talviro.com.util.NetworkUtil;

public class AbsenceEntries extends RequestTask {

    /**
     * Handlers append to or remove from this list in place, while updateAbsenceEntries swaps in a
     * new synchronized list built from the server reply.
     */
    private static List<AbsenceEntry> absenceEntries = Collections.synchronizedList(new ArrayList<AbsenceEntry>());
    /**
     * Null after clearAbsenceEntries, after task 210, or after task 212 removes the entry this
     * field points to.
     */
    private static AbsenceEntry currentAbsenceEntry;

    /**
     * 5 * 60 * 1000 equals 300,000 (five minutes if counted in milliseconds), and the short value
     * is 15,000. Neither constant is read in this class.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;
    public static final long SHORT_REFRESH_REQUIRED_TIME = 15 * 1000;
    /**
     * Within this class only clearAbsenceEntries writes these timestamps: it resets LAST_UPDATED
     * to 0 and never touches LAST_SHORT_UPDATE.
     */
    public static long LAST_UPDATED = 0;
    public static long LAST_SHORT_UPDATE = 0;
    /**
     * Tasks 211, 209 and 212 use this entry, so they need the two-argument constructor; the
     * context-only constructor leaves it null.
     */
    private AbsenceEntry mAbsenceEntry;

    Context mContext;

    /**
     * Constructor for new object AbsenceEntries
     *
     * @param context Application context
     */
    public AbsenceEntries(Context context) {
        mContext = context;
    }

    /**
     * Constructor for new object AbsenceEntries
     *
     * @param absenceEntry Object to use in request
     * @param context Application context
     */
    public AbsenceEntries(AbsenceEntry absenceEntry, Context context) {
        mAbsenceEntry = absenceEntry;
        mContext = context;
    }

    /**
     * Replaces the cache on 200. A 401 maps to 103 so doInBackground can renew the session, and
     * any other code or exception maps to 0. Task 208 passes empty strings for both dates.
     */
    private int updateAbsenceEntries(String startDate, String endDate) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAbsenceEntriesResponse response = msgClient.getAbsenceEntries(prefs.getString("organization", ""), "", startDate, endDate);
            if (response.getCode() == 200) {
                // Wrapping the server list keeps the cache synchronized, which
                // getAbsenceEntry(int) relies on when it locks the list to iterate it.
                absenceEntries = Collections.synchronizedList(response.getAbsenceEntries());
                return 200;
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
     * Returns 204 on 200, 103 on 401, and 205 for any other code or any exception.
     */
    private int addAbsenceEntry() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            AddAbsenceEntryResponse response = msgClient.addAbsenceEntry(mAbsenceEntry);
            if (response.getCode() == 200) {
                Date date = new Date();
                AbsenceEntry absenceEntry = response.getAbsenceEntry();
                // The returned entry becomes current only if now falls in [start, end). With a
                // start of 09:00 and an end of 17:00, adding at 12:00 makes it current, but adding
                // at 17:00 does not, because before() is strict while equals() makes the start
                // inclusive.
                if (date.after(absenceEntry.getStartTime()) || date.equals(absenceEntry.getStartTime())) {
                    if (date.before(absenceEntry.getEndTime())) {
                        currentAbsenceEntry = absenceEntry;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // Mark own contact with the active absence
                        EndUser endUser = Contacts.getOnlineContactUsingFullNumber(prefs.getString("full_number", ""));
                        if (endUser != null) {
                            endUser.setAbsenceId(absenceEntry.getId());
                        }
                    }
                }
                // Add absenceEntry to list
                absenceEntries.add(absenceEntry);
                return 204;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 205;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 205;
        }
    }

    /**
     * Task 209 derives the day count from the entry's end time and now. On 200 the server's copy
     * becomes current, is marked on the own contact and is appended to the cache. A 401 gives 103,
     * and other codes or exceptions give 205.
     */
    private int setCurrrentAbsenceEntry(int days) {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SetCurrentAbsenceEntryResponse response = msgClient.setCurrentAbsenceEntry(mAbsenceEntry, days);
            if (response.getCode() == 200) {
                currentAbsenceEntry = response.getAbsence();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Mark own contact with the active absence
                EndUser endUser = Contacts.getOnlineContactUsingFullNumber(prefs.getString("full_number", ""));
                if (endUser != null) {
                    endUser.setAbsenceId(currentAbsenceEntry.getId());
                }
                // Add absence entry to list
                absenceEntries.add(currentAbsenceEntry);

                return 204;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 205;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 205;
        }
    }

    /**
     * On 200 this drops currentAbsenceEntry and sets the own contact's absence id to -1, the same
     * value removeAbsenceEntry uses when clearing. The cached list is left unchanged.
     */
    private int removeCurrentAbsenceEntries() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = msgClient.removeCurrentAbsenceEntries(prefs.getString("organization", null),
                    prefs.getString("login", null));
            if (response.getCode() == 200) {
                currentAbsenceEntry = null;
                // Clear the absence on own contact
                EndUser endUser = Contacts.getOnlineContactUsingFullNumber(prefs.getString("full_number", ""));
                if (endUser != null) {
                    endUser.setAbsenceId(-1);
                }

                return 204;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 205;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 205;
        }
    }

    /**
     * On 200 the current absence and the contact marker are cleared only when the deleted id
     * matches the current one. Matching entries are then dropped from the cache. An exception
     * returns 0 here, not 205.
     */
    private int removeAbsenceEntry() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = msgClient.removeAbsenceEntry(prefs.getString("organization", null),
                    prefs.getString("login", null), mAbsenceEntry.getId());
            if (response.getCode() == 200) {
                if (currentAbsenceEntry != null) {
                    if (currentAbsenceEntry.getId() == mAbsenceEntry.getId()) {
                        currentAbsenceEntry = null;
                        EndUser endUser = Contacts.getOnlineContactUsingFullNumber(prefs.getString("full_number", ""));
                        if (endUser != null) {
                            endUser.setAbsenceId(-1);
                        }
                    }
                }

                // Remove absence entry from list
                for (int i = absenceEntries.size() - 1; i >= 0; i--) {
                    if (absenceEntries.get(i).getId() == mAbsenceEntry.getId())
                        absenceEntries.remove(i);
                }

                return 204;
            } else if (response.getCode() == 401) {
                return 103;
            } else {
                return 205;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Sends one delete request per cached entry whose login equals the stored login. It stops at
     * the first 401 (103) or other non-200 code (205), and deletions already made stay done on the
     * server. The cache is not changed, so deleted entries stay listed until the next update. An
     * empty cache returns 204 without any request.
     */
    private int removeAllAbsenceEntries() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        List<AbsenceEntry> absenceEntriesList = getAbsenceEntries();
        for (AbsenceEntry absenceEntry : absenceEntriesList ) {
            // Ensures that only absence entries of the current user gets removed
            if (absenceEntry.getLogin().equals(prefs.getString("login", null))) {
                MSGClient msgClient = MSGClient.getInstance(mContext);
                Response response = msgClient.removeAbsenceEntry(prefs.getString("organization", null),
                        prefs.getString("login", null), absenceEntry.getId());
                if (response.getCode() == 401) {
                    return 103;
                } else if (response.getCode() != 200) {
                    return 205;
                }
            }
        }
        return 204;
    }


    /**
     * Gets an absence entry
     *
     * @param absenceEntryId Id of entry to be retrieved
     * @return Matching absence entry, or null if none is found
     */
    public static AbsenceEntry getAbsenceEntry(int absenceEntryId) {
        // Iterating a synchronizedList needs a manual lock on the list itself. Reading the
        // reference once means a concurrent swap in updateAbsenceEntries cannot change which list
        // is locked and iterated.
        List<AbsenceEntry> list = AbsenceEntries.getAbsenceEntries();
        synchronized (list) {
            for (AbsenceEntry absenceEntry : list) {
                if (absenceEntry.getId() == absenceEntryId) {
                    return absenceEntry;
                }
            }
        }
        return null;
    }

    /**
     * Stores the server's current absence and returns 203 on 200. The cached list and the own
     * contact are not touched.
     */
    private int getAbsenceEntry() {
        try {
            MSGClient msgClient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAbsenceEntryResponse response = msgClient.getCurrentAbsenceEntry(prefs.getString("organization", null),
                    prefs.getString("login", null));
            if (response.getCode() == 200) {
                currentAbsenceEntry = response.getAbsence();

                return 203;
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
     * Removes state of last update
     */
    public static void clearAbsenceEntries() {
        // LAST_SHORT_UPDATE keeps its value.
        absenceEntries.clear();
        LAST_UPDATED = 0;
        currentAbsenceEntry = null;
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

        // Nothing is sent when there is no connection.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }

        returnCode = doRequestedTask(params);
        // A 103 means the server answered 401. If renewal returns 100, the same task runs once
        // more and that result is returned, even if it is another 103.
        if (returnCode == 103) {
            int renewResponse = Authentication.renewSession(mContext);
            if (renewResponse == 100) {
                returnCode = doRequestedTask(params);
            }
        }
        return returnCode;
    }

    /**
     * 208 refreshes the list, 211 adds, 209 sets the current absence, 210 clears it, 212 removes
     * one entry, 213 removes all of the user's entries and 207 fetches the current one. Any other
     * code returns 0.
     */
    private int doRequestedTask(Integer... params) {
        switch (params[0]) {
            case 208:
                return updateAbsenceEntries("", "");
            case 211:
                return addAbsenceEntry();
            case 209:
                return setCurrrentAbsenceEntry(DateUtil.dateDiff(mAbsenceEntry.getEndTime(), new Date()));
            case 210:
                return removeCurrentAbsenceEntries();
            case 212:
                return removeAbsenceEntry();
            case 213:
                return removeAllAbsenceEntries();
            case 207:
                return getAbsenceEntry();
            default:
                return 0;
        }
    }

    private static List<AbsenceEntry> getAbsenceEntries() {
        return absenceEntries;
    }

    /**
     * Gets current absence entry
     *
     * @return Current absence entry
     */
    public static AbsenceEntry getCurrentAbsenceEntry() {
        return currentAbsenceEntry;
    }
}
