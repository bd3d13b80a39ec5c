/*
 * Runs absence actions on a background thread. doInBackground reads the action name from params[0]
 * and calls the matching AbsenceData method, passing the organization and login stored in the
 * shared preferences. The offline reason update runs without a connection; every other action
 * returns 3 when ConnectivityListener.CONNECTED is false. When an online action returns 4, the
 * task renews the session once through AuthenticationTask.renewSession and repeats the call.
 * Exceptions are logged to Crashlytics and become 2, and the resulting code is handed to the
 * parent's onPostExecute.
 */
package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.config.Parameter;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The task responsible for performing managing (add, remove) absences.
 */
public class AbsenceManagementTask extends AbstractAsyncTask {
    private static String TAG = AbsenceManagementTask.class.getSimpleName();
    /**
     * Holds the pattern from R.string.date_format with English locale; createAbsence uses it to
     * parse the from and to dates in params[2] and params[3].
     */
    SimpleDateFormat sdfDate;
    Context context = null;

    /**
     * Constructor for the class
     *
     * @param prefs    preferences holding data
     * @param listener Listener for on completion callback
     */
    public AbsenceManagementTask(SharedPreferences prefs, OnTaskCompleteListener listener, Context c) {
        super(prefs, listener);
        // The listener must also be a Context, because the cast is needed to reach its resources
        // and would otherwise throw ClassCastException. The separate Context c is the one passed
        // on to AbsenceData.
        sdfDate = new SimpleDateFormat(((Context) listener).getResources().getString(R.string.date_format), Locale.ENGLISH);
        context = c;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 2 when the action name matches no branch, so unknown actions report a generic
        // error.
        Integer result = 2;
        try {
            // An empty params array throws here; the catch below turns that into 2.
            action = params[0];
            // Checked before the connectivity test so cached reasons can be refreshed while
            // offline.
            if (action.equals("updateOfflineAbsenceReasons"))
                return AbsenceData.updateOfflineAbsenceReasons(prefs.getString("login", ""), context);
            if (!ConnectivityListener.CONNECTED)
                return 3;
            if (action.equals("addabsence")) {
                result = createAbsence(params);
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        // The retry reads the preferences again, so it uses the organization and
                        // login that the new login just stored. If the renewal fails, the result
                        // stays 4.
                        result = createAbsence(params);
                    }
                } else
                    sleep(1);
            } else if (action.equals("removeabsence")) {
                // params[1] must be a numeric entry id; a non-numeric value throws
                // NumberFormatException, which ends as 2.
                result = AbsenceData.removeAbsenceEntry(prefs.getString("organization", ""), prefs.getString("login", ""), Integer.parseInt(params[1]));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.removeAbsenceEntry(prefs.getString("organization", ""), prefs.getString("login", ""), Integer.parseInt(params[1]));
                    }
                } else
                    sleep(1);
            } else if (action.equals("removecurrentabsences")) {
                result = AbsenceData.removeCurrentAbsenceEntries(prefs.getString("organization", ""), prefs.getString("login", ""));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.removeCurrentAbsenceEntries(prefs.getString("organization", ""), prefs.getString("login", ""));
                    }
                } else
                    sleep(1);
            } else if (action.equals("updateAbsenceEntries")) {
                result = AbsenceData.updateAbsenceEntries(prefs.getString("organization", ""), "", "");
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateAbsenceEntries(prefs.getString("organization", ""), "", "");
                    }
                }
            } else if (action.equals("updateCurrentAbsenceEntry")) {
                result = AbsenceData.updateCurrentAbsenceEntry(prefs.getString("organization", ""), prefs.getString("login", ""));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateCurrentAbsenceEntry(prefs.getString("organization", ""), prefs.getString("login", ""));
                    }
                }
            } else if (action.equals("updateAbsenceReasons")) {
                // Converts the device language to an int through Parameter.Locale.toInt, whereas
                // the V2 call below passes the raw language code string.
                result = AbsenceData.updateAbsenceReasons(prefs.getString("organization", ""), prefs.getString("login", ""), Parameter.Locale.toInt(Locale.getDefault().getLanguage()), context);
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateAbsenceReasons(prefs.getString("organization", ""), prefs.getString("login", ""), Parameter.Locale.toInt(Locale.getDefault().getLanguage()), context);
                    }
                }
            } else if (action.equals("updateAbsenceTypes")) {
                result = AbsenceData.updateAbsenceTypes(prefs.getString("organization", ""), Parameter.Locale.toInt(Locale.getDefault().getLanguage()));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateAbsenceTypes(prefs.getString("organization", ""), Parameter.Locale.toInt(Locale.getDefault().getLanguage()));
                    }
                }
            } else if (action.equals("updateAbsenceReasonsV2")) {
                result = AbsenceData.updateAbsenceReasonsV2(prefs.getString("organization", ""), prefs.getString("login", ""), Locale.getDefault().getLanguage(), context);
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateAbsenceReasonsV2(prefs.getString("organization", ""), prefs.getString("login", ""), Locale.getDefault().getLanguage(), context);
                    }
                }
            } else if (action.equals("setMode")) {
                // Builds the Mode from params[1] and params[2] as ints and params[3] as text;
                // fewer than four params throws and ends as 2.
                result = AbsenceData.setMode(prefs.getString("organization", ""), prefs.getString("login", ""), new Mode(Integer.parseInt(params[1]), Integer.parseInt(params[2]), params[3]));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.setMode(prefs.getString("organization", ""), prefs.getString("login", ""), new Mode(Integer.parseInt(params[1]), Integer.parseInt(params[2]), params[3]));
                    }
                }
            } else if (action.equals("updateModes")) {
                result = AbsenceData.updateModes(prefs.getString("organization", ""), prefs.getString("login", ""));
                if (result == 4) {
                    if (AuthenticationTask.renewSession(prefs)) {
                        result = AbsenceData.updateModes(prefs.getString("organization", ""), prefs.getString("login", ""));
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * Expects params as [1] the existing entry id or "-1", [2] and [3] the dates, [4] and [5]
     * ints, [6] and [7] booleans, [8] an int flag where nonzero means true, and [9] an int used
     * only for a current absence. It returns the AbsenceData result, or 15 on any exception.
     */
    private int createAbsence(String[] params) {
        try {
            boolean createCurrentAbsence = false;
            int result = 0;
            // If either date is empty, a current absence is created instead of a dated one, even
            // if the other date is set.
            if (params[2].equals("") || params[3].equals(""))
                createCurrentAbsence = true;
            if (createCurrentAbsence) {
                // Existing current entries are cleared first and the result of that call is
                // ignored, so a failed removal does not stop the new entry.
                AbsenceData.removeCurrentAbsenceEntries(prefs.getString("organization", ""), prefs.getString("login", ""));
                result = AbsenceData.setCurrrentAbsenceEntry(new AbsenceEntry(Integer.parseInt(params[4]), null, new Date(), null, null, -1, prefs.getString("login", ""), prefs.getString("organization", ""), Boolean.parseBoolean(params[7]), Boolean.parseBoolean(params[6]), Integer.valueOf(Integer.parseInt(params[5])), null, null, null, Integer.parseInt(params[8]) != 0), Integer.parseInt(params[9]));
            } else {
                Date dateFrom = sdfDate.parse(params[2]);
                Date dateTo = sdfDate.parse(params[3]);
                // An edit is done as a remove followed by an add, after both dates have parsed. The
                // remove result is ignored, so the add still runs if the remove fails.
                if (!"-1".equals(params[1])) {
                    AbsenceData.removeAbsenceEntry(prefs.getString("organization", ""), prefs.getString("login", ""), Integer.parseInt(params[1]));
                }
                // If the range covers the present moment, any current absence is removed before
                // the dated entry is added.
                if (DateUtil.isCurrentTimeBetween(dateFrom, dateTo))
                    AbsenceData.removeCurrentAbsenceEntries(prefs.getString("organization", ""), prefs.getString("login", ""));

                // params[1] is also stored in the new entry, so for an edit the entry carries the
                // id that was removed.
                result = AbsenceData.addAbsenceEntry(new AbsenceEntry(Integer.parseInt(params[4]), null, new Date(), null, dateTo, Integer.parseInt(params[1]), prefs.getString("login", ""), prefs.getString("organization", ""), Boolean.parseBoolean(params[7]), Boolean.parseBoolean(params[6]), Integer.valueOf(Integer.parseInt(params[5])), null, null, dateFrom, Integer.parseInt(params[8]) != 0));
            }
            return result;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            // 15 covers parse and number errors alike. Since it is not 4, the caller makes no
            // session retry and pauses one second instead.
            return 15;
        }
    }

    public void sleep(int sec) {
        try {
            // Converts seconds to milliseconds; sleep(1) waits 1000 ms.
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            // An interrupt only prints the trace and ends the wait early; the interrupt flag is
            // not restored.
            e.printStackTrace();
        }
    }
}
