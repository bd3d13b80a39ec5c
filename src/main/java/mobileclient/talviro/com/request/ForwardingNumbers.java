/*
 * Reads and writes end-user name/value settings on a server through MSGClient, and keeps the last
 * confirmed values in static fields that the static getters return. A caller builds an instance
 * with the value to write and, optionally, a settings type, then runs it with a task code.
 * doInBackground checks connectivity and sends the code to one read (update...) or write (set...)
 * method; on result 103 it renews the session and runs the same task once more. Each method takes
 * the organization and login from default shared preferences and picks a server key. The settings
 * type chooses business, private or time-routing keys and caches, while the absence and
 * answer-group settings have one variant each.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.msgclient.MSGClient;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;

/**
 * One instance carries one request: the value in mConfigValue and the key set chosen by
 * mForwardingSettingType. The results land in static fields, so any later instance and every
 * static getter see them.
 */
public class ForwardingNumbers extends RequestTask {

    /**
     * Cache for the default (business) variant and for the single-variant absence and answer-group
     * settings. Each field stays null until a read or write for it succeeds, and it goes back to
     * null in clearForwardingNumbers.
     */
    private static String mForwardingNumber = null;
    private static String mColleagueNumber = null;
    private static String mSwitchboardNumber = null;
    private static String mAbsenceForwardingNumber = null;
    private static String mAbsenceColleagueNumber = null;
    private static String mAbsenceSwitchboardNumber = null;
    private static String mAnswerGroupNumber = null;

    /**
     * Profile values. mActiveProfile holds only the default variant; the private and time-routing
     * profiles have their own fields below.
     */
    private static String mActiveProfile = null;
    private static String mAbsenceProfile = null;

    /**
     * Business no-reply value, filled by updateNoReplyTimeFN or setNoReplyTimeFN when the type
     * falls to the default branch.
     */
    private static String mNoReplyTimeFN = null;

    /**
     * Server key names for the default variant. Every type-aware method starts from one of these
     * and replaces it only for type 1 or type 3.
     */
    private final String ARG_ACTIVE_PROFILE = "ActiveProfile";
    private final String ARG_NO_REPLY_TIME_FN = "NoReplyTimeFN";
    private final String ARG_SWITCHBOARD_NUMBER = "SwitchboardNumber";
    private final String ARG_SECRETARY_NUMBER = "SecretaryNumber";
    private final String ARG_UCCF_NUMBER = "UCCFNumber";

    /**
     * Keys used when the type is PRIVATE_FORWARDING_SETTINGS. The activation flag key is static
     * because it is read only by the fixed-key pair of methods, which never consult the type.
     */
    private static final String ARG_FORWARDING_ACTIVATED_PRIVATE = "ForwardingActivatedPrivate";
    private final String ARG_PRIVATE_ACTIVE_PROFILE = "ActiveProfilePrivate";
    private final String ARG_PRIVATE_NO_REPLY_TIME_FN = "NoReplyTimePrivate";
    private final String ARG_PRIVATE_SWITCHBOARD_NUMBER = "SwitchboardNumberPrivate";
    private final String ARG_PRIVATE_SECRETARY_NUMBER = "SecretaryNumberPrivate";
    private final String ARG_PRIVATE_UCCF_NUMBER = "UCCFNumberPrivate";

    /**
     * Keys used when the type is WORKING_HOURS_FORWARDING_SETTINGS, with a separate activation
     * flag key handled by its own fixed-key pair of methods.
     */
    private static final String ARG_TIME_ROUTING_ACTIVATED = "TimeRoutingActivatedFixed";
    private final String ARG_TIME_ROUTING_ACTIVE_PROFILE = "ActiveProfileOOO";
    private final String ARG_TIME_ROUTING_NO_REPLY_TIME_FN = "NoReplyTimeOOO";
    private final String ARG_TIME_ROUTING_SWITCHBOARD_NUMBER = "SwitchboardNumberOOO";
    private final String ARG_TIME_ROUTING_SECRETARY_NUMBER = "SecretaryNumberOOO";
    private final String ARG_TIME_ROUTING_UCCF_NUMBER = "UCCFNumberOOO";

    /**
     * Cache for the private variant, written only when mForwardingSettingType is 1 and read back
     * through the getters called with 1.
     */
    private static String mForwardingActivatedPrivate = null;
    private static String mPrivateActiveProfile = null;
    private static String mPrivateNoReplyTime = null;
    private static String mPrivateSwitchboardNumber = null;
    private static String mPrivateColleagueNumber = null;
    private static String mPrivateForwardingNumber = null;

    /**
     * Cache for the time-routing variant, written only when mForwardingSettingType is 3 and read
     * back through the getters called with 3.
     */
    private static String mTimeRoutingActivated = null;
    private static String mTimeRoutingActiveProfile = null;
    private static String mTimeRoutingNoReplyTime = null;
    private static String mTimeRoutingSwitchboardNumber = null;
    private static String mTimeRoutingColleagueNumber = null;
    private static String mTimeRoutingForwardingNumber = null;

    /**
     * Absence keys have no per-type variant, so the absence methods pass these unchanged whatever
     * mForwardingSettingType holds.
     */
    private final String ARG_ABSENCE_PROFILE = "AbsenceProfile";
    private final String ARG_ABSENCE_SWITCHBOARD_NUMBER = "AbsenceSwitchboardNumber";
    private final String ARG_ABSENCE_SECRETARY_NUMBER = "AbsenceSecretaryNumber";
    private final String ARG_ABSENCE_UCCF_NUMBER = "AbsenceUCCFNumber";

    /**
     * Values for mForwardingSettingType and for the getters' a_type. Only 1 and 3 are matched in
     * the switches; 2 and any other value take the default (business) branch.
     */
    public static final int PRIVATE_FORWARDING_SETTINGS = 1;
    public static final int BUSINESS_FORWARDING_SETTINGS = 2;
    public static final int WORKING_HOURS_FORWARDING_SETTINGS = 3;

    /**
     * The value sent to the server by every set... method and copied into the cache after a 200
     * reply. The update... methods ignore it.
     */
    private String mConfigValue = null;
    /**
     * Stays 0 when the two-argument constructor is used. 0 matches no case, so such an instance
     * reads and writes the business keys and fields.
     */
    private int mForwardingSettingType;
    Context mContext;

    /**
     * Leaves the type at 0, which means the default branch. Suitable for the absence, answer-group
     * and activation tasks, and for the business variant of the typed tasks.
     */
    public ForwardingNumbers(String aConfigValue, Context aContext) {
        mContext = aContext;
        mConfigValue = aConfigValue;
    }

    /**
     * a_type should be one of the *_FORWARDING_SETTINGS constants; any value other than 1 or 3
     * behaves like the business type.
     */
    public ForwardingNumbers(String aConfigValue, int a_type, Context aContext) {
        mContext = aContext;
        mConfigValue = aConfigValue;
        mForwardingSettingType = a_type;
    }

    /**
     * Fetches the private activation flag under a fixed key, whatever the type. It returns 590 on
     * a 200 reply and 103 on 401. Any other status, or an exception, leaves the result at 0 and
     * keeps the cached flag.
     */
    private int updateForwardingActivatedPrivate() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            // If "organization" or "login" is missing from preferences, getString returns its null
            // default and that null is passed to the client as is.
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_FORWARDING_ACTIVATED_PRIVATE);
            code = response.getCode();
            // The cache changes only on 200, so a failed read keeps the last known value rather
            // than clearing it.
            if (code == 200) {
                mForwardingActivatedPrivate = response.getValue();
                result = 590;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            // Exceptions are recorded to Crashlytics and swallowed. The caller sees only the
            // integer result, never the exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue as the private activation flag. Unlike the reads, every failure becomes
     * a code: 590 on success, 103 on 401, and 588 on any other status or on an exception.
     */
    private int setForwardingActivatedPrivate() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_FORWARDING_ACTIVATED_PRIVATE, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                // Copies the sent value into the cache only after the server accepts it, so the
                // cache mirrors what was last confirmed and not what was last attempted.
                mForwardingActivatedPrivate = mConfigValue;
                result = 590;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 588;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Overwrites the 0 default so that a thrown exception reports the same failure code as
            // a non-200, non-401 reply.
            result = 588;
        }

        return result;
    }

    /**
     * Same shape as updateForwardingActivatedPrivate but on the time-routing activation key, with
     * success code 589 instead of 590. Callers can therefore tell the two reads apart by their
     * results.
     */
    private int updateTimeRoutingActivated() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_TIME_ROUTING_ACTIVATED);
            code = response.getCode();
            if (code == 200) {
                mTimeRoutingActivated = response.getValue();
                result = 589;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue as the time-routing activation flag. It returns 589 on success, 103 on
     * 401, and 587 on other statuses or exceptions; the cache is updated only on 200.
     */
    private int setTimeRoutingActivated() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_TIME_ROUTING_ACTIVATED, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mTimeRoutingActivated = mConfigValue;
                result = 589;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 587;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 587;
        }

        return result;
    }

    /**
     * Reads the active profile for the instance's type. For example, with type 3 the key is
     * "ActiveProfileOOO" and a 200 reply fills mTimeRoutingActiveProfile. With type 0 or 2 the key
     * stays "ActiveProfile" and the reply fills mActiveProfile. It returns 234 on success and 103
     * on 401, and 0 otherwise.
     */
    private int updateActiveProfile() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_active_profile = ARG_ACTIVE_PROFILE;
            // No default case is needed here, because l_arg_active_profile is already set to the
            // business key. This switch and the one after the reply must stay in step, or a value
            // would be cached under the wrong type.
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_active_profile = ARG_PRIVATE_ACTIVE_PROFILE;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_active_profile = ARG_TIME_ROUTING_ACTIVE_PROFILE;
                    break;
            }

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_active_profile);
            code = response.getCode();
            if (code == 200) {
                // The same type decides which cache receives the value, so the getter later has to
                // be called with the same a_type to see it.
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateActiveProfile = response.getValue();
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingActiveProfile = response.getValue();
                        break;
                    default:
                        mActiveProfile = response.getValue();
                        break;
                }
                result = 234;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue to the type-specific profile key and, on 200, copies it into the
     * matching cache. It returns 234 on success, 103 on 401, and 242 for any other status or an
     * exception.
     */
    private int setActiveProfile() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_active_profile = ARG_ACTIVE_PROFILE;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_active_profile = ARG_PRIVATE_ACTIVE_PROFILE;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_active_profile = ARG_TIME_ROUTING_ACTIVE_PROFILE;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_active_profile, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                // The cache is picked by the same type switch that picked the key, which keeps the
                // cached value aligned with the key actually written.
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateActiveProfile = mConfigValue;
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingActiveProfile = mConfigValue;
                        break;
                    default:
                        mActiveProfile = mConfigValue;
                        break;
                }
                result = 234;
            } else if (code == 401) {
                result = 103;
            } else {
                // Any non-200, non-401 reply counts as a failed write, and the cache keeps its old
                // value.
                result = 242;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 242;
        }

        return result;
    }

    /**
     * Reads the forwarding number under the UCCF key of the current type: "UCCFNumberPrivate" for
     * 1, "UCCFNumberOOO" for 3, and "UCCFNumber" otherwise. It returns 508 on success, 103 on 401,
     * and 0 on other statuses or exceptions.
     */
    private int updateForwardingNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_uccf_number = ARG_UCCF_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_uccf_number = ARG_PRIVATE_UCCF_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_uccf_number = ARG_TIME_ROUTING_UCCF_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_uccf_number);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateForwardingNumber = response.getValue();
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingForwardingNumber = response.getValue();
                        break;
                    default:
                        mForwardingNumber = response.getValue();
                        break;
                }
                result = 508;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue as the forwarding number for the current type. It returns 508 on
     * success, 103 on 401, 1100 for the whitelist rejection below, and 575 for any other failure,
     * including exceptions.
     */
    private int setForwardingNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_uccf_number = ARG_UCCF_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_uccf_number = ARG_PRIVATE_UCCF_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_uccf_number = ARG_TIME_ROUTING_UCCF_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_uccf_number, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateForwardingNumber = mConfigValue;
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingForwardingNumber = mConfigValue;
                        break;
                    default:
                        mForwardingNumber = mConfigValue;
                        break;
                }
                result = 508;
            } else if (code == 401) {
                result = 103;
            } else if(code == 400 && "Number is not in WhiteListCFU".equalsIgnoreCase(response.getException())) {
                result = 1100;
            } else {
                result = 575;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 575;
        }

        return result;
    }

    /**
     * Reads the colleague number, stored under the SecretaryNumber key family, for the current
     * type. It returns 507 on success and 103 on 401, otherwise 0.
     */
    private int updateColleagueNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_secretary_number = ARG_SECRETARY_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_secretary_number = ARG_PRIVATE_SECRETARY_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_secretary_number = ARG_TIME_ROUTING_SECRETARY_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_secretary_number);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateColleagueNumber = response.getValue();
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingColleagueNumber = response.getValue();
                        break;
                    default:
                        mColleagueNumber = response.getValue();
                        break;
                }
                result = 507;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue to the type's SecretaryNumber key. It returns 507 on success, 103 on
     * 401, and 582 on other replies or exceptions; only a 200 updates the cache.
     */
    private int setColleagueNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_secretary_number = ARG_SECRETARY_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_secretary_number = ARG_PRIVATE_SECRETARY_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_secretary_number = ARG_TIME_ROUTING_SECRETARY_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_secretary_number, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateColleagueNumber = mConfigValue;
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingColleagueNumber = mConfigValue;
                        break;
                    default:
                        mColleagueNumber = mConfigValue;
                        break;
                }
                result = 507;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 582;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 582;
        }

        return result;
    }

    /**
     * Reads the switchboard number for the current type into the matching cache. It returns 506 on
     * success, 103 on 401, and 0 otherwise.
     */
    private int updateSwitchboardNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_switchboard_number = ARG_SWITCHBOARD_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_switchboard_number = ARG_PRIVATE_SWITCHBOARD_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_switchboard_number = ARG_TIME_ROUTING_SWITCHBOARD_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_switchboard_number);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateSwitchboardNumber = response.getValue();
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingSwitchboardNumber = response.getValue();
                        break;
                    default:
                        mSwitchboardNumber = response.getValue();
                        break;
                }
                result = 506;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue as the type's switchboard number. It returns 506 on success, 103 on 401,
     * and 583 on any other outcome.
     */
    private int setSwitchboardNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_switchboard_number = ARG_SWITCHBOARD_NUMBER;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_switchboard_number = ARG_PRIVATE_SWITCHBOARD_NUMBER;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_switchboard_number = ARG_TIME_ROUTING_SWITCHBOARD_NUMBER;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_switchboard_number, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateSwitchboardNumber = mConfigValue;
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingSwitchboardNumber = mConfigValue;
                        break;
                    default:
                        mSwitchboardNumber = mConfigValue;
                        break;
                }
                result = 506;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 583;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 583;
        }

        return result;
    }

    /**
     * Reads the no-reply value for the current type. Note that the default key ends in "FN" while
     * the private and time-routing keys do not. It returns 545 on success, 103 on 401, and 0
     * otherwise. The value is kept as the server's string; nothing here parses it.
     */
    private int updateNoReplyTimeFN() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_no_reply_time_fn = ARG_NO_REPLY_TIME_FN;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_no_reply_time_fn = ARG_PRIVATE_NO_REPLY_TIME_FN;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_no_reply_time_fn = ARG_TIME_ROUTING_NO_REPLY_TIME_FN;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_no_reply_time_fn);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateNoReplyTime = response.getValue();
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingNoReplyTime = response.getValue();
                        break;
                    default:
                        mNoReplyTimeFN = response.getValue();
                        break;
                }
                result = 545;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes mConfigValue as the type's no-reply value without checking its format. It returns 545
     * on success, 103 on 401, and 585 on other replies or exceptions.
     */
    private int setNoReplyTimeFN() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            String l_arg_no_reply_time_fn = ARG_NO_REPLY_TIME_FN;
            switch (mForwardingSettingType) {
                case PRIVATE_FORWARDING_SETTINGS:
                    l_arg_no_reply_time_fn = ARG_PRIVATE_NO_REPLY_TIME_FN;
                    break;
                case WORKING_HOURS_FORWARDING_SETTINGS:
                    l_arg_no_reply_time_fn = ARG_TIME_ROUTING_NO_REPLY_TIME_FN;
                    break;
            }
            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), l_arg_no_reply_time_fn, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                switch (mForwardingSettingType) {
                    case PRIVATE_FORWARDING_SETTINGS:
                        mPrivateNoReplyTime = mConfigValue;
                        break;
                    case WORKING_HOURS_FORWARDING_SETTINGS:
                        mTimeRoutingNoReplyTime = mConfigValue;
                        break;
                    default:
                        mNoReplyTimeFN = mConfigValue;
                        break;
                }
                result = 545;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 585;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 585;
        }

        return result;
    }

    /**
     * Reads the absence forwarding number from a single key, whatever the type. It returns 237 on
     * success, 103 on 401, and 0 otherwise.
     */
    private int updateAbsenceForwardingNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_UCCF_NUMBER);
            code = response.getCode();
            if (code == 200) {
                mAbsenceForwardingNumber = response.getValue();
                result = 237;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes the absence forwarding number. It has the same whitelist check as
     * setForwardingNumber, but reports it as 1101 rather than 1100 so callers can tell which
     * number was rejected. Other failures give 239.
     */
    private int setAbsenceForwardingNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_UCCF_NUMBER, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mAbsenceForwardingNumber = mConfigValue;
                result = 237;
            } else if (code == 401) {
                result = 103;
            } else if(code == 400  && "Number is not in WhiteListCFU".equalsIgnoreCase(response.getException())){
                result = 1101;
            }else {
                result = 239;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 239;
        }

        return result;
    }

    /**
     * Reads the absence colleague number from the AbsenceSecretaryNumber key. It returns 236 on
     * success, 103 on 401, and 0 otherwise.
     */
    private int updateAbsenceColleagueNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_SECRETARY_NUMBER);
            code = response.getCode();
            if (code == 200) {
                mAbsenceColleagueNumber = response.getValue();
                result = 236;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes the absence colleague number. It returns 236 on success, 103 on 401, and 240 on any
     * other reply or an exception.
     */
    private int setAbsenceColleagueNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_SECRETARY_NUMBER, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mAbsenceColleagueNumber = mConfigValue;
                result = 236;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 240;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 240;
        }

        return result;
    }

    /**
     * Reads the absence switchboard number. It returns 235 on success, 103 on 401, and 0
     * otherwise.
     */
    private int updateAbsenceSwitchboardNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_SWITCHBOARD_NUMBER);
            code = response.getCode();
            if (code == 200) {
                mAbsenceSwitchboardNumber = response.getValue();
                result = 235;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes the absence switchboard number. It returns 235 on success, 103 on 401, and 241 on any
     * other reply or an exception.
     */
    private int setAbsenceSwitchboardNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_SWITCHBOARD_NUMBER, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mAbsenceSwitchboardNumber = mConfigValue;
                result = 235;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 241;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 241;
        }

        return result;
    }

    /**
     * Unlike the other reads, this uses the dedicated getAcdGroupNumberNumber call with no key
     * name, and takes the value from getNumber. It returns 505 on success, 103 on 401, and 0
     * otherwise; the type is ignored.
     */
    private int updateAnswerGroupNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetAcdGroupNumberNumberResponse response = client.getAcdGroupNumberNumber(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null));
            code = response.getCode();
            if (code == 200) {
                mAnswerGroupNumber = response.getNumber();
                result = 505;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Sends mConfigValue through setAcdGroupNumberNumber rather than the name/value call. It
     * returns 505 on success, 103 on 401, and 584 on other replies or exceptions.
     */
    private int setAnswerGroupNumber() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setAcdGroupNumberNumber(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mAnswerGroupNumber = mConfigValue;
                result = 505;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 584;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 584;
        }

        return result;
    }

    /**
     * Reads the absence profile from a single key. It returns 233 on success, 103 on 401, and 0
     * otherwise.
     */
    private int updateAbsenceProfile() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            GetNameValueResponse response = client.getEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_PROFILE);
            code = response.getCode();
            if (code == 200) {
                mAbsenceProfile = response.getValue();
                result = 233;
            } else if (code == 401) {
                result = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Writes the absence profile. It returns 233 on success, 103 on 401, and 243 on other replies
     * or exceptions.
     */
    private int setAbsenceProfile() {
        int result = 0;
        int code = 0;
        try {
            SharedPreferences loadedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            MSGClient client = MSGClient.getInstance(mContext);
            Response response = client.setEndUserNameValue(loadedPrefs.getString("organization", null), loadedPrefs.getString("login", null), ARG_ABSENCE_PROFILE, mConfigValue);
            code = response.getCode();
            if (code == 200) {
                mAbsenceProfile = mConfigValue;
                result = 233;
            } else if (code == 401) {
                result = 103;
            } else {
                result = 243;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 243;
        }

        return result;
    }

    /**
     * param[0] is the task code handed to doRequestedTask. The returned Integer is either 1, a
     * code from the chosen method, or that method's code after one retry.
     */
    @Override
    protected Integer doInBackground(Integer... param) {
        // 1: no network connection
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }

        // The network check comes first, so an offline device never reaches the preferences or the
        // client.
        int result = doRequestedTask(param);

        // 103: authentication error; renew the session once and retry
        if (result == 103) {
            // The retry happens only when renewSession returns 100. Any other renewal result
            // leaves the 103 in place. The retried call's result replaces the first one even if it
            // is 103 again, so there is at most one retry.
            int tokenResult = Authentication.renewSession(mContext);
            if (tokenResult == 100) {
                result = doRequestedTask(param);
            }
        }

        return result;
    }

    /**
     * Maps a task code to one method. Each read code is followed by its write code: 535/536
     * profile, 522/523 forwarding, 524/525 colleague, 526/527 switchboard, 528/529 answer group,
     * 225 to 232 the absence pairs, and 543/544 no-reply. An empty param array makes param[0]
     * throw ArrayIndexOutOfBoundsException.
     */
    private int doRequestedTask(Integer... param) {
        // Only the first argument is read; any extra values are ignored.
        int task = param[0];
        switch (task) {
            case 535:
                return updateActiveProfile();
            case 536:
                return setActiveProfile();
            case 522:
                return updateForwardingNumber();
            case 523:
                return setForwardingNumber();
            case 524:
                return updateColleagueNumber();
            case 525:
                return setColleagueNumber();
            case 526:
                return updateSwitchboardNumber();
            case 527:
                return setSwitchboardNumber();
            case 528:
                return updateAnswerGroupNumber();
            case 529:
                return setAnswerGroupNumber();
            case 225:
                return updateAbsenceForwardingNumber();
            case 226:
                return setAbsenceForwardingNumber();
            case 227:
                return updateAbsenceColleagueNumber();
            case 228:
                return setAbsenceColleagueNumber();
            case 229:
                return updateAbsenceSwitchboardNumber();
            case 230:
                return setAbsenceSwitchboardNumber();
            case 231:
                return updateAbsenceProfile();
            case 232:
                return setAbsenceProfile();
            case 543:
                return updateNoReplyTimeFN();
            case 544:
                return setNoReplyTimeFN();
            // The activation codes do not follow the read/write pairing: 592 and 594 are the
            // private read and write, while 591 and 593 are the time-routing read and write.
            case 592:
                return updateForwardingActivatedPrivate();
            case 594:
                return setForwardingActivatedPrivate();
            case 591:
                return updateTimeRoutingActivated();
            case 593:
                return setTimeRoutingActivated();
            default:
        }
        // An unknown task code returns 0, the same value a read returns on an unexpected status,
        // so callers cannot tell the two apart.
        return 0;
    }

    /**
     * Resets the business profile, number and no-reply fields, the absence fields and the
     * answer-group number to null. The private and time-routing caches and both activation flags
     * are not touched here. Because the fields are static, the reset affects every instance and
     * every getter.
     */
    public static void clearForwardingNumbers() {
        mForwardingNumber = null;
        mColleagueNumber = null;
        mSwitchboardNumber = null;
        mAbsenceForwardingNumber = null;
        mAbsenceColleagueNumber = null;
        mAbsenceSwitchboardNumber = null;
        mAnswerGroupNumber = null;

        mActiveProfile = null;
        mAbsenceProfile = null;

        mNoReplyTimeFN = null;
    }

    /**
     * These getters return the cached value as is: null until a read or write for it succeeds, or
     * after clearForwardingNumbers.
     */
    public static String getAbsenceColleagueNumber() {
        return mAbsenceColleagueNumber;
    }

    public static String getAbsenceForwardingNumber() {
        return mAbsenceForwardingNumber;
    }

    public static String getAbsenceProfile() {
        return mAbsenceProfile;
    }

    public static String getAbsenceSwitchboardNumber() {
        return mAbsenceSwitchboardNumber;
    }

    /**
     * Picks the cache by a_type. For example, getActiveProfile(1) returns mPrivateActiveProfile,
     * getActiveProfile(3) returns mTimeRoutingActiveProfile, and getActiveProfile(2) or any other
     * value falls past the switch to mActiveProfile.
     */
    public static String getActiveProfile(int a_type) {
        switch (a_type) {
            case PRIVATE_FORWARDING_SETTINGS:
                return mPrivateActiveProfile;
            case WORKING_HOURS_FORWARDING_SETTINGS:
                return mTimeRoutingActiveProfile;
            default:
        }
        return mActiveProfile;
    }

    public static String getAnswerGroupNumber() {
        return mAnswerGroupNumber;
    }

    /**
     * Uses the same a_type mapping as getActiveProfile: 1 gives private, 3 gives time-routing, and
     * anything else gives business.
     */
    public static String getColleagueNumber(int a_type) {
        switch (a_type) {
            case PRIVATE_FORWARDING_SETTINGS:
                return mPrivateColleagueNumber;
            case WORKING_HOURS_FORWARDING_SETTINGS:
                return mTimeRoutingColleagueNumber;
            default:
        }
        return mColleagueNumber;
    }

    /**
     * Holds whatever string the server returned or was last sent successfully; nothing here
     * converts it to a boolean.
     */
    public static String getForwardingActivatedPrivate() {
        return mForwardingActivatedPrivate;
    }

    /**
     * The a_type must match the type the instance used when it read or wrote the number, or this
     * returns another variant's cache.
     */
    public static String getForwardingNumber(int a_type) {
        switch (a_type) {
            case PRIVATE_FORWARDING_SETTINGS:
                return mPrivateForwardingNumber;
            case WORKING_HOURS_FORWARDING_SETTINGS:
                return mTimeRoutingForwardingNumber;
            default:
        }
        return mForwardingNumber;
    }

    /**
     * Returns the raw string cached for the type, or null if it was never loaded.
     */
    public static String getNoReplyTimeFN(int a_type) {
        switch (a_type) {
            case PRIVATE_FORWARDING_SETTINGS:
                return mPrivateNoReplyTime;
            case WORKING_HOURS_FORWARDING_SETTINGS:
                return mTimeRoutingNoReplyTime;
            default:
        }
        return mNoReplyTimeFN;
    }

    /**
     * 1 returns the private switchboard cache, 3 the time-routing one, and any other value the
     * business one.
     */
    public static String getSwitchboardNumber(int a_type) {
        switch (a_type) {
            case PRIVATE_FORWARDING_SETTINGS:
                return mPrivateSwitchboardNumber;
            case WORKING_HOURS_FORWARDING_SETTINGS:
                return mTimeRoutingSwitchboardNumber;
            default:
        }
        return mSwitchboardNumber;
    }

    /**
     * Mirrors getForwardingActivatedPrivate for the time-routing flag. It is not reset by
     * clearForwardingNumbers.
     */
    public static String getTimeRoutingActivated() {
        return mTimeRoutingActivated;
    }
}
