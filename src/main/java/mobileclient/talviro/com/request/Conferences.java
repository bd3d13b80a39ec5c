/*
 * Runs conference work for the messaging server off the main thread; the integer passed to
 * doInBackground picks either a refresh of the user's reserved conferences (700) or a reservation
 * plus SMS/e-mail invitation (701). Reserved conferences are held in a static synchronized map
 * keyed by conference id, shared by every instance and read through the static getters. A
 * successful refresh also writes the raw JSON to a file, so the map can be rebuilt later without a
 * network. Each server call takes the organization and login from default shared preferences, and
 * a 103 result leads to one session renewal and one retry.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.conference.Participant;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetReservedConferencesResponse;
import mobileclient.talviro.com.msgclient.types.ReserveConferenceResponse;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

/**
 * Request Class to handle conferences transactions
 */
public class Conferences extends RequestTask {

    private static String TAG = "Conferences";

    /**
     * Maintain current downloaded list of reserved conferences.
     */
    private static Map<String, Conference> reservedConferences = Collections.synchronizedMap(new HashMap<String, Conference>());

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public final static long REFRESH_REQUIRED_TIME = 5 * 60 * 1000L;
    /**
     * Time stamp the last time the conference list was updated.
     */
    public static long LAST_UPDATED = 0;
    /**
     * Used for preferences, string resources, file storage and the network check; both
     * constructors set it.
     */
    Context mContext;
    /**
     * Only the reservation constructor sets the conference, participants, message and flags. With
     * the context-only constructor they stay null or false, and a 701 run then throws inside
     * reserveConference's try block and returns 710.
     */
    private Conference mConference;
    private List<Participant> mParticipants;
    /**
     * Heads the invitation text, followed by a blank line and the conference details.
     */
    protected String mMessage;
    protected boolean mSendEmail, mSendSMS;

    /**
     * Constructor for Conferences reservation call
     *
     * @param aConference conference to reserve and send to participants
     * @param aParticipants participants to receive conference details
     * @param aMessage message to send along with conferemce
     * @param aSendSMS true to send conference details via SMS
     * @param aSendEmail true to send conference details via E-mail
     * @param aContext context
     */
    public Conferences(Conference aConference, List<Participant> aParticipants, String aMessage, boolean aSendSMS, boolean aSendEmail, Context aContext) {
        super();
        this.mConference = aConference;
        this.mContext = aContext;
        this.mParticipants = aParticipants;
        mMessage = aMessage;
        mSendSMS = aSendSMS;
        mSendEmail = aSendEmail;
    }

    /**
     * Constructor for Conferences call
     *
     * @param aContext context
     */
    public Conferences(Context aContext) {
        super();
        this.mContext = aContext;
    }


    /**
     * Return reserved conferences list
     *
     * @param aContext A context
     * @return List of reserved conferences
     */
    public static List<Conference> getReservedConferences(Context aContext) {
        // Builds a new list from the map values and passes it to ListUtil.sortList; an empty map
        // gives a new empty list.
        if (!reservedConferences.isEmpty()) {
            return ListUtil.sortList(new ArrayList<Conference>(reservedConferences.values()), aContext);
        } else
            return new ArrayList<Conference>();
    }

    public static Conference getReservedConference(String aConferenceId) {
        // Reads only the cached map with no network call, so it returns null for an unknown id or
        // when no refresh has filled the map yet.
        return reservedConferences.get(aConferenceId);
    }

    /**
     * Send request to reserved conferences list
     *
     * @return result from Conference request
     */
    private int updateReservedConferences() {
        // Stays 0 when the call throws or the server answers with a code other than 200, 403 or
        // 401.
        int result = 0;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Both preference values default to null when missing and are passed on as they are.
            JsonElement jsonResult = MSGClient.getInstance(mContext).getReservedConferences(
                    sharedPrefs.getString("organization", null),
                    sharedPrefs.getString("login", null));
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates arrive as JSON numbers and are read as milliseconds since the epoch; for
            // example, 60000 becomes a Date one minute after the epoch.
            JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            };
            gsonBuilder.registerTypeAdapter(Date.class, deser);
            GetReservedConferencesResponse response = gsonBuilder.create().fromJson(jsonResult, GetReservedConferencesResponse.class);
            if (response.getCode() == 200) {
                // The map is cleared only after a 200, so a failed call leaves the previous list
                // in place. Conferences absent from the new response are dropped, and a duplicate
                // id keeps the later entry.
                reservedConferences.clear();
                for (Conference conference : response.getReservedConferences()) {
                    reservedConferences.put(conference.getId(), conference);
                }
                // The raw JSON is saved rather than the map, so updateOfflineReservedConferences
                // can parse it with the same date handling.
                StorageUtil.writeToFile("ReservedConferences", jsonResult.toString(), mContext);
                result = 709;
            } else if (response.getCode() == 403) {
                result = 104;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            // Any failure, including a null response whose getCode throws, is recorded and yields
            // 0.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get reserved conferences from file
     *
     * @return result code
     */
    private int updateOfflineReservedConferences() {
        try {
            // Reads the JSON that updateReservedConferences saved.
            String jsonResult = StorageUtil.readFromFile("ReservedConferences", mContext);
            Log.d(TAG, "response from file: " + jsonResult);
            GsonBuilder gsonBuilder = new GsonBuilder();
            JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            };
            gsonBuilder.registerTypeAdapter(Date.class, deser);
            GetReservedConferencesResponse response = gsonBuilder.create().fromJson(jsonResult, GetReservedConferencesResponse.class);
            // There is no response code check here: the map is replaced by whatever the file
            // holds. If the read or parse throws first, the exception is only recorded.
            reservedConferences.clear();
            for (Conference conference : response.getReservedConferences()) {
                reservedConferences.put(conference.getId(), conference);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Returns 709 whether or not the file could be read; doInBackground does not use this
        // value.
        return 709;
    }

    /**
     * Reserve a conference and send to all participants via SMS/EMail
     *
     * @return result from Conference request
     */
    private int reserveConference() {
        // 710 is kept when an exception is thrown, when a 200 response carries no conference, or
        // when the server answers with any code other than 200, 403 or 401.
        int result = 710;
        try {
            // A null, empty or "-1" id marks a conference not yet on the server, so it is reserved
            // first. Any other id is treated as already reserved, and only the messages are sent.
            if (mConference.getId() == null || mConference.getId().equals("") || mConference.getId().equals("-1")) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                ReserveConferenceResponse response = MSGClient.getInstance(mContext).reserveConference(
                        sharedPrefs.getString("organization", null),
                        sharedPrefs.getString("login", null), mConference);
                if (response.getCode() == 200) {
                    Conference reservedConference = response.getReservedConference();
                    if (reservedConference != null) {
                        // The new conference goes into the shared map at once, so
                        // getReservedConferences shows it before the next refresh.
                        reservedConferences.put(reservedConference.getId(), reservedConference);
                        result = sendConferenceMessages(response.getReservedConference());
                    }
                } else if (response.getCode() == 403) {
                    result = 104;
                } else if (response.getCode() == 401) {
                    result = 103;
                }
            } else {
                result = sendConferenceMessages(mConference);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Send the conference with SMS and/or e-mail
     *
     * @param reservedConference conference to send
     * @return resulting response code
     */
    private int sendConferenceMessages(Conference reservedConference) {
        // One text serves as both the SMS body and the e-mail body: the message, a blank line,
        // then the scheduled time (day-month-year, 24-hour clock, English locale), the number and
        // the PIN.
        String sdf = "dd-MM-yyyy HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(sdf, Locale.ENGLISH);
        int smsResult = 0;
        int mailResult = 0;
        String smsText = mMessage + "\n\n";
        smsText += mContext.getString(R.string.conference_date) + " " + format.format(reservedConference.getScheduled()) + "\n";
        smsText += mContext.getString(R.string.conference_number) + " " + reservedConference.getNumber() + " ";
        smsText += mContext.getString(R.string.pin) + " " + reservedConference.getPinCode();
        if (mSendSMS) {
            List<String> recipients = new ArrayList<String>();
            for (Participant participant : mParticipants) {
                // Participants with a null or empty number are skipped. The sender is the user's
                // full_number preference, which is empty when unset.
                if (participant.getNumber() != null && participant.getNumber().length() > 0)
                    recipients.add(participant.getNumber());
            }
            String callingUser = PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", "");
            // Only 800 from Messaging.sendSMS counts as success.
            if (Messaging.sendSMS(recipients, callingUser, smsText, mContext) == 800)
                smsResult = 1;
        }
        if (mSendEmail) {
            String subject = mContext.getString(R.string.conference_email_subject);
            // The sender address is the e-mail of the contact matching the user's own full number.
            // If no contact is found or the address fails validation, an empty sender is passed.
            EndUser user = Contacts.getOnlineContactUsingFullNumber(PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", ""));
            String callingUser = "";
            if (user != null && user.getEmail() != null && Messaging.isValidEmailAddress(user.getEmail()))
                callingUser = user.getEmail();
            List<String> recipients = new ArrayList<String>();
            for (Participant participant : mParticipants) {
                if (participant.getEmail() != null && participant.getEmail().length() > 0 && Messaging.isValidEmailAddress(participant.getEmail()))
                    recipients.add(participant.getEmail());
            }
            // Only 803 from Messaging.sendMail counts as success.
            if (Messaging.sendMail(recipients, callingUser, subject, smsText, mContext) == 803)
                mailResult = 1;
        }
        // Both requested and both failed gives 708. If the SMS was sent, the result is 705, 707 or
        // 704 as the e-mail was sent, failed or not requested. Otherwise, a sent e-mail gives 706
        // when the SMS failed and 703 when no SMS was requested. Every other case, including
        // nothing requested, gives 702.
        if (mSendSMS && smsResult == 0 && mSendEmail && mailResult == 0) {
            return 708;
        } else if (mSendSMS && smsResult != 0) {
            if (mSendEmail && mailResult != 0)
                return 705;
            else if (mSendEmail && mailResult == 0)
                return 707;
            else
                return 704;
        } else if (mSendEmail && mailResult != 0) {
            if (mSendSMS && smsResult != 0)
                return 705;
            else if (mSendSMS && smsResult == 0)
                return 706;
            else
                return 703;
        } else {
            return 702;
        }
    }

    @Override
    protected Integer doInBackground(Integer... aArguments) {

        // Offline, only a 700 request does any work, rebuilding the map from the saved file; every
        // offline run returns 1 whatever was requested.
        if (!NetworkUtil.isConnected(mContext)) {
            if (aArguments[0] == 700)
                updateOfflineReservedConferences();
            return 1;
        }

        int responseReason = doRequestedTask(aArguments);
        // 103 comes from a 401 response. The session is renewed once, and only if renewal returns
        // 100 is the same task repeated, one time; a second 103 is returned as it is.
        if (responseReason == 103) {
            int renewState = Authentication.renewSession(mContext);
            if (renewState == 100) {
                responseReason = doRequestedTask(aArguments);
            }
        }
        return responseReason;
    }

    private int doRequestedTask(Integer... aArguments) {
        // The first argument is required; an empty call throws here. Codes other than 700 and 701
        // do nothing and return 0.
        switch (aArguments[0]) {
            case 700:
                return updateReservedConferences();
            case 701:
                return reserveConference();
            default:
                return 0;
        }
    }
}
