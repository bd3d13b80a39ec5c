/*
 * Reads and changes the company display-number settings and the user's end-user profiles on the
 * messaging server, as picked by the integer code passed to doInBackground. Results are kept in
 * static fields shared by every instance, read through the static getters and reset by
 * clearConfigurations. The three single-setting setters resend the cached values for the other two
 * settings, so their effect depends on a prior 514 read having filled the cache. Likewise, 535
 * matches ids against the list that 534 loaded. A 103 result leads to one session renewal and one
 * retry.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.talviro.mobileclient.types.EndUserProfile;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetActiveProfileResponse;
import mobileclient.talviro.com.msgclient.types.GetCompanyDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetEndUserProfilesResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;

public class Configurations extends RequestTask {

    private static String TAG = "Configurations";
    /**
     * Maintain Company number
     */
    static String mCompanyNumber;
    /**
     * Maintain Company number shown state
     */
    static boolean mShowCompanyNumber;
    /**
     * Maintain Company follow Agent state
     */
    static boolean mFollowAgentState;
    /**
     * Active user profile
     */
    static EndUserProfile mActiveProfile;
    /**
     * Available user profiles
     */
    static List<EndUserProfile> profiles = Collections.synchronizedList(new ArrayList<EndUserProfile>());

    /**
     * The application id.
     */
    public static String APPID = "YOUR_APP_ID";

    public enum EntryType {
        ServiceNumber,
        Contacts,
        ScreeningListEntry,
        NumberEntry
    }

    public enum Positions {
        Top,
        Middle,
        Bottom
    }

    /**
     * Inside this class the name Locale refers to this enum, not java.util.Locale.
     */
    public enum Locale {
        no,
        en,
        de,
        da;

        /**
         * Maps a language code to its ordinal: no 0, en 1, de 2, da 3. Any other code gives 1, so
         * "fr" gives 1. A null name throws NullPointerException.
         */
        public static int toInt(String name) {
            if (name.equals("no") || name.equals("en") || name.equals("de") || name.equals("da"))
                return Locale.valueOf(name).ordinal();
            else
                return Locale.valueOf("en").ordinal();  // Defaults to English
        }
    }

    /**
     * mConfigValue carries the new company number for 515 or the profile name for 536;
     * mConfigEnabled carries the new flag for 516 and 517.
     */
    Context mContext;
    String mConfigValue;
    boolean mConfigEnabled;

    /**
     * Constructor for Configurations call
     *
     * @param applicationContext A context
     */
    public Configurations(String aConfigValue, boolean aConfigEnabled, Context applicationContext) {
        super();
        mContext = applicationContext;
        mConfigEnabled = aConfigEnabled;
        mConfigValue = aConfigValue;
    }

    /**
     * Refreshes all three cached display settings at once. Any other code or an exception gives 0
     * and leaves the cache as it was.
     */
    public int updateDisplayCompanyNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetCompanyDisplayNumberResponse response = MSGClient.getInstance(mContext).getCompanyDisplayNumber(
                    sharedPrefs.getString("organization", null),
                    sharedPrefs.getString("login", null));
            if (response.getCode() == 200) {
                mCompanyNumber = response.getNumber();
                mShowCompanyNumber = response.isShown();
                mFollowAgentState = response.isAuto();
                result = 509;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public int setCompanyNumber() {
        // Changes only the number; the show and follow flags are resent from the cache.
        return setCompanyDisplayNumber(mConfigValue, mShowCompanyNumber, mFollowAgentState);
    }

    public int setFollowAgentState() {
        // Changes only the follow-agent flag; the number and show flag come from the cache, so
        // null and false are sent if nothing has been read yet.
        return setCompanyDisplayNumber(mCompanyNumber, mShowCompanyNumber, mConfigEnabled);
    }

    public int setShowCompanyNumber() {
        // Changes only the show flag; the number and follow flag are resent from the cache.
        return setCompanyDisplayNumber(mCompanyNumber, mConfigEnabled, mFollowAgentState);
    }


    /**
     * Set display number for company
     *
     * @param companyNumber display company number
     * @param showNumber    show company number to external
     * @param followAgent   follow Agent display number
     * @return result from updated company number
     */
    public int setCompanyDisplayNumber(String companyNumber, boolean showNumber, boolean followAgent) {
        // 570 is kept on an exception or on a code other than 200 and 401. The cache changes only
        // on 200, so it holds the last values the server accepted or returned.
        int result = 570;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setCompanyDisplayNumber(
                    sharedPrefs.getString("organization", null),
                    sharedPrefs.getString("login", null),
                    companyNumber, showNumber, followAgent);
            if (response.getCode() == 200) {
                // The sent values are cached on success.
                mCompanyNumber = companyNumber;
                mShowCompanyNumber = showNumber;
                mFollowAgentState = followAgent;
                result = 509;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Fetches the organization's profiles without a login; on 200 the static list is replaced by
     * the list the response returns.
     */
    public int updateProfiles() {
        int result = 0;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetEndUserProfilesResponse response = MSGClient.getInstance(mContext).getEndUserProfiles(
                    sharedPrefs.getString("organization", null));
            if (response.getCode() == 200) {
                profiles = response.getEndUserProfiles();
                result = 503;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public int updateActiveProfile() {
        int result = 0;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetActiveProfileResponse response = MSGClient.getInstance(mContext).getActiveProfile(
                    sharedPrefs.getString("organization", null),
                    sharedPrefs.getString("login", null));
            if (response.getCode() == 200) {
                // Scans the cached profiles for the server's active id, and the last match wins.
                // With no match, for instance before profiles are loaded, mActiveProfile keeps its
                // old value while 503 is still returned.
                int id = response.getActiveProfile();
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).getId() == id) {
                        mActiveProfile = profiles.get(i);
                    }
                }
                result = 503;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public int setActiveProfile() {
        int result = 571;
        EndUserProfile profile = null;
        try {
            // The profile is found by a name equal to mConfigValue, and the last match wins. With
            // no match, the id stays -1 and is sent as it is, and a 200 reply then sets
            // mActiveProfile to null.
            int id = -1;
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).getName().equals(mConfigValue)) {
                    id = profiles.get(i).getId();
                    profile = profiles.get(i);
                }
            }
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setActiveProfile(
                    sharedPrefs.getString("organization", null),
                    sharedPrefs.getString("login", null),
                    id);
            if (response.getCode() == 200) {
                mActiveProfile = profile;
                result = 503;
            } else if (response.getCode() == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Clear configurations
     */
    public static void clearConfigurations() {
        // Resets only the in-memory state; no server call is made.
        mCompanyNumber = null;
        mActiveProfile = null;
        mShowCompanyNumber = false;
        mFollowAgentState = false;
        profiles.clear();
    }

    @Override
    protected Integer doInBackground(Integer... aArguments) {
        // Offline, nothing is attempted and 1 is returned for every code.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }

        int responseReason = doRequestedTask(aArguments);
        // On 103 the session is renewed once, and the task is repeated only if renewal returns
        // 100.
        if (responseReason == 103) {
            int renewState = Authentication.renewSession(mContext);
            if (renewState == 100) {
                responseReason = doRequestedTask(aArguments);
            }
        }
        return responseReason;
    }

    private int doRequestedTask(Integer... aArguments) {
        // Codes not listed return 0.
        switch (aArguments[0]) {
            case 515:
                return setCompanyNumber();
            case 516:
                return setFollowAgentState();
            case 517:
                return setShowCompanyNumber();
            case 514:
                return updateDisplayCompanyNumber();
            case 534:
                return updateProfiles();
            case 535:
                return updateActiveProfile();
            case 536:
                return setActiveProfile();
            default:
                return 0;
        }
    }

    /**
     * Returns the cached profile, which is null until a successful 535 or 536 sets it and again
     * after clearConfigurations.
     */
    public static EndUserProfile getActiveProfile() {
        return mActiveProfile;
    }

    public static String getCompanyNumber() {
        return mCompanyNumber;
    }

    public static List<EndUserProfile> getProfiles() {
        return profiles;
    }

    public static boolean isFollowAgentState() {
        return mFollowAgentState;
    }

    public static boolean isShowCompanyNumber() {
        return mShowCompanyNumber;
    }
}
