/*
 * Runs conference actions in the background: starting and ending an ad-hoc conference, and reading
 * or creating reserved conferences through ConferenceData. startConference stores the server's
 * conference id under "conference_id" in the shared preferences, and endConference resets it to
 * "-1". That stored id is the state the two methods share. Network status 401 leads to a single
 * retry, and 403 gives 37.
 */
package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.types.ConnectConferenceResponse;
import com.talviro.mobileclient.types.Participant;
import com.talviro.mobileclient.types.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConferenceControlTask extends AbstractAsyncTask {

    private static String TAG = ConferenceControlTask.class.getSimpleName();

    /**
     * Passed to ConferenceData for the reserved conference actions.
     */
    Context context;

    public ConferenceControlTask(SharedPreferences prefs, OnTaskCompleteListener listener, Context context) {
        super(prefs, listener);
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... data) {

        Integer result = 0;
        try {

            action = data[0];

            // This action is checked before the connectivity test, so it runs and returns its own
            // result even when offline. Every other action returns 3 when offline.
            if (action.equals("updateofflinereservedconferences")) {
               result = ConferenceData.updateOfflineReservedConferences(prefs.getString("login", ""), context);
            }
            else {
                if (!ConnectivityListener.CONNECTED)
                    result = 3;
                else {
                    if (action.equals("startconference")) {
                        // Splits on commas and drops the spaces around them. For example "111, 222
                        // ,333" becomes ["111","222","333"].
                        List<String> numberList = Arrays.asList(data[1].split("\\s*,\\s*"));
                        result = startConference(numberList);
                    } else if (action.equals("endconference")) {
                        result = endConference(data[1]);
                    } else if (action.equals("updatereservedconferences")) {
                        result = ConferenceData.updateReservedConferences(prefs.getString("organization", ""), prefs.getString("login", ""), context);
                    } else if (action.equals("reserveconference")) {
                        // Built from "-1", data[1] as an int, the login, a Date from the
                        // millisecond value in data[2], and data[3] as an int. A parse failure or
                        // a missing argument lands in the catch below and gives 2.
                        result = ConferenceData.reserveConference(prefs.getString("organization", ""), prefs.getString("login", ""),
                                new Conference(
                                        "-1",
                                        Integer.parseInt(data[1]),
                                        prefs.getString("login", ""),
                                        new Date(Long.parseLong(data[2])),
                                        Integer.parseInt(data[3])
                                ));
                    }  else
                        result = 2;
                }
            }
        } catch (Exception e) {
            result = 2;
            Crashlytics.log(6, TAG, e.toString());
        }
        return result;
    }

    public int startConference(List<String> numbers) {
        int result;
        try {
            MSGClient client = MSGClient.getInstance();
            // The login is sent twice: once as the account and once as the last argument.
            ConnectConferenceResponse response = client.connectConference(
                    prefs.getString("organization", ""),
                    prefs.getString("login", ""),
                    createParticipants(numbers),
                    prefs.getString("login", ""));

            if (response.getCode() == 200) {
                // The id is saved only on 200. endConference later clears it.
                prefs.edit().putString("conference_id", response.getConferenceId()).apply();
                result = 30;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = startConference(numbers);
                } else
                    result = 4;
            } else if (response.getCode() == 403) {
                result = 37;
            } else
                result = 35;

        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 35;
        }
        return result;
    }

    public int endConference(String conferenceId) {
        int result;
        try {
            MSGClient client = MSGClient.getInstance();
            Response response = client.disconnectConference(
                    prefs.getString("organization", ""),
                    prefs.getString("login", ""),
                    conferenceId);

            if (response.getCode() == 200) {
                // Resets the stored id to "-1" after the server confirms the disconnect.
                prefs.edit().putString("conference_id", "-1").apply();
                result = 33;
            } else if (response.getCode() == 401) {
                if (renewSessionOnce()) {
                    result = endConference(conferenceId);
                } else
                    result = 4;
            } else if (response.getCode() == 403) {
                result = 37;
            } else
                result = 35;

        } catch (Exception e) {
            Crashlytics.log(6, TAG, e.toString());
            result = 35;
        }
        return result;
    }

    /**
     * Puts the user's own login first at position 0, then the given numbers at positions 1 to n.
     * For example ["111","222"] gives login@0, 111@1, 222@2. An empty list gives just the login.
     */
    public List<Participant> createParticipants(List<String> numbers) {
        List<Participant> participants = new ArrayList<>();
        participants.add(new Participant(prefs.getString("login", ""), false, 0, null));
        for (int i = 0; i < numbers.size(); i++) {
            participants.add(new Participant(numbers.get(i), false, i + 1, null));
        }
        return participants;
    }

}
