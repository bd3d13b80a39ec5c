/*
 * Caches a user's call-routing settings in static fields and keeps them in step with a server
 * through MSGClient. Each setting has three parts: a getter that reads the cache, an update method
 * that fetches the value and stores it on HTTP 200, and a set method that sends a new value and
 * stores it locally only after a 200 reply. Each network method calls the client synchronously and
 * turns the reply into an int code, with one success code per family of settings, so callers can
 * tell which setting finished. Profiles must be loaded before the active profile can be resolved
 * or set by name. requiresRefresh reports whether the cache still holds only its initial values.
 */
package com.talviro.mobileclient.datahandlers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.types.EndUserProfile;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import com.talviro.mobileclient.types.GetActiveProfileResponse;
import com.talviro.mobileclient.types.GetColleagueNumberResponse;
import com.talviro.mobileclient.types.GetCompanyDisplayNumberResponse;
import com.talviro.mobileclient.types.GetDisplayNumberAfterWorkHoursResponse;
import com.talviro.mobileclient.types.GetDisplayNumberResponse;
import com.talviro.mobileclient.types.GetEndUserProfilesResponse;
import com.talviro.mobileclient.types.GetForwardingNumberResponse;
import com.talviro.mobileclient.types.GetNoReplyTimeResponse;
import com.talviro.mobileclient.types.GetSwitchboardNumberResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetWhitelistResponse;
import com.talviro.mobileclient.types.ListEntry;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Handlers return 2 on error, 4 on invalid credentials (HTTP 401), 5 on missing
// permission (HTTP 403) and a per-setting code on success.
public class ConfigurationData {

    /**
     * These fields start at the Java defaults (null, false) except noReplyTime and the two lists.
     * requiresRefresh treats exactly these starting values as 'nothing loaded', so changing an
     * initial value here changes its result.
     */
    static String companyNumber;
    static String forwardingNumber;
    static String colleagueNumber;
    static String switchboardNumber;
    static String answerGroupNumber;
    /**
     * -1 is the not-loaded marker that requiresRefresh checks for. getNoReplyTime returns it until
     * updateNoReplyTime or setNoReplyTime gets a 200.
     */
    static int noReplyTime = -1;
    static DisplayNumber displayNumber;
    static DisplayNumber displayNumberAfterWorkHours;
    static EndUserProfile activeProfile;
    /**
     * This starts as a synchronized empty list, but updateProfiles replaces the reference with the
     * list from the response. Code still holding the list from an earlier getProfiles call keeps
     * the older list after a refresh.
     */
    static List<EndUserProfile> profiles = Collections.synchronizedList(new ArrayList<EndUserProfile>());
    /**
     * Follows the same pattern as profiles: updateWhiteList and setWhiteList swap the reference,
     * while addWhiteListEntry inserts into the current list in place.
     */
    static List<ListEntry> whiteList = Collections.synchronizedList(new ArrayList<ListEntry>());
    static boolean absenceActivatedForMobile;
    static boolean timeRoutingActivatedForMobile;
    /**
     * showCompanyNumber and followAgentState belong with companyNumber. The three are written only
     * as a group, by updateDisplayCompanyNumber and setCompanyDisplayNumber.
     */
    static boolean showCompanyNumber;
    static boolean followAgentState;

    /**
     * Tag for the Crashlytics error logs written from every catch block below.
     */
    private static String TAG = ConfigurationData.class.getSimpleName();

    public static String getCompanyNumber() {
        return companyNumber;
    }

    public static boolean isShowCompanyNumber() {
        return showCompanyNumber;
    }

    public static boolean isFollowAgentState() {
        return followAgentState;
    }

    /**
     * Fetches the company number and its two flags in one call. On 200 all three are cached
     * together and 80 is returned. Any status besides 200, 401 and 403, or an exception, leaves
     * the cache as it was.
     */
    public static int updateDisplayCompanyNumber(String tenant, String id){
        // Starts at the error code, so an unlisted status such as 500, or an exception, falls
        // through to 2 without an extra branch.
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetCompanyDisplayNumberResponse response = client.getCompanyDisplayNumber(tenant, id);
            // Only 200 counts as success; another 2xx status such as 204 would also end as 2.
            if (response.getCode() == 200){
                companyNumber = response.getNumber();
                showCompanyNumber = response.isShown();
                followAgentState = response.isAuto();
                handlerReturnReason = 80;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            // Only the exception text is logged; the caller sees nothing beyond the returned 2.
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }


    /**
     * The parameter shadows the static field, so the new number is sent while both flags come from
     * the cache. If the cache was never loaded, those flags go out as false.
     */
    public static int setCompanyNumber(String tenant, String id, String companyNumber){
        return setCompanyDisplayNumber(tenant, id, companyNumber, showCompanyNumber, followAgentState);
    }

    /**
     * Here followAgentState is the argument, while companyNumber and showCompanyNumber are the
     * cached values. Before updateDisplayCompanyNumber has run, those may be null and false.
     */
    public static int setFollowAgentState(String tenant, String id, boolean followAgentState){
        return setCompanyDisplayNumber(tenant, id, companyNumber, showCompanyNumber, followAgentState);
    }

    /**
     * Sends the given showCompanyNumber with the cached number and followAgentState. For example,
     * with cache ("123", false, true) and argument true, the request carries ("123", true, true).
     */
    public static int setShowCompanyNumber(String tenant, String id, boolean showCompanyNumber){
        return setCompanyDisplayNumber(tenant, id, companyNumber, showCompanyNumber, followAgentState);
    }

    /**
     * Sends all three company settings in one request, because the server takes them together. On
     * 200 the number and both flags are cached.
     */
    public static int setCompanyDisplayNumber(String tenant, String id, String companyNumber, boolean showCompanyNumber, boolean followAgentState){
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setCompanyDisplayNumber(tenant, id, companyNumber, showCompanyNumber, followAgentState);
            if (response.getCode() == 200){
                // The class name is needed because the parameters shadow the fields; without it,
                // these assignments would only change the locals.
                ConfigurationData.companyNumber = companyNumber;
                ConfigurationData.showCompanyNumber = showCompanyNumber;
                ConfigurationData.followAgentState = followAgentState;
                handlerReturnReason = 80;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    public static DisplayNumber getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Returns 72 on success, the same code as both after-work-hours handlers, so a caller cannot
     * tell the two display numbers apart by code alone.
     */
    public static int updateDisplayNumber(String tenant, String id){
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetDisplayNumberResponse response = client.getDisplayNumber(tenant, id);
            if (response.getCode() == 200){
                // The cached object is the one taken from the response, and getDisplayNumber hands
                // out this same reference.
                displayNumber = response.getDisplayNumber();
                handlerReturnReason = 72;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Normalizes the number inside the caller's DisplayNumber before sending. The object is
     * changed even if the request then fails or is refused.
     */
    public static int setDisplayNumber(String tenant, String id, DisplayNumber displayNumber){
        int handlerReturnReason = 2;
        // Formatting uses the country held in ClientInitializer.country, and the result is written
        // back into the same DisplayNumber that is then sent.
        String tmpNumber = NumberUtil.formatNumberForDatabase(displayNumber.getDisplayNumber(), ClientInitializer.country);
        displayNumber.setDisplayNumber(tmpNumber);
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setDisplayNumber(tenant, id, displayNumber);
            if (response.getCode() == 200){
                // On 200 the cache holds the caller's object itself, so any later edits the caller
                // makes to it also show through getDisplayNumber.
                ConfigurationData.displayNumber = displayNumber;
                handlerReturnReason = 72;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }



    public static DisplayNumber getDisplayNumberAfterWorkHours() {
        return displayNumberAfterWorkHours;
    }

    /**
     * Follows the same flow as updateDisplayNumber, against the after-work-hours endpoint and
     * field; success is also 72.
     */
    public static int updateDisplayNumberAfterWorkHours(String tenant, String id){
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetDisplayNumberAfterWorkHoursResponse response = client.getDisplayNumberAfterWorkHours(tenant, id);
            if (response.getCode() == 200){
                displayNumberAfterWorkHours = response.getDisplayNumber();
                handlerReturnReason = 72;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Mirrors setDisplayNumber: the caller's object is reformatted in place, sent, and cached by
     * reference only on 200.
     */
    public static int setDisplayNumberAfterWorkHours(String tenant, String id, DisplayNumber displayNumberAfterWorkHours){
        int handlerReturnReason = 2;
        String tmpNumber = NumberUtil.formatNumberForDatabase(displayNumberAfterWorkHours.getDisplayNumber(), ClientInitializer.country);
        displayNumberAfterWorkHours.setDisplayNumber(tmpNumber);
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setDisplayNumberAfterWorkHours(tenant, id, displayNumberAfterWorkHours);
            if (response.getCode() == 200){
                ConfigurationData.displayNumberAfterWorkHours = displayNumberAfterWorkHours;
                handlerReturnReason = 72;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Adds a leading '+' when the cached number starts with neither '+' nor '00'. For example,
     * '4712345678' becomes '+4712345678', while '+47…' and '0047…' come back as stored. Null and
     * the empty string are returned unchanged, so callers must handle both.
     */
    public static String getForwardingNumber() {
        if(forwardingNumber != null && !forwardingNumber.equals("")) {
            if(!forwardingNumber.startsWith("+")
                    && !forwardingNumber.startsWith("00")){
                return "+" + forwardingNumber;
            }
            else {
                return forwardingNumber;
            }
        }
        else {
            return forwardingNumber;
        }
    }

    public static int updateForwardingNumber(String tenant, String id){
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetForwardingNumberResponse response = client.getForwardingNumber(tenant, id);
            if (response.getCode() == 200){
                // The number is stored as the server sent it; any '+' prefix is added only when it
                // is read through getForwardingNumber.
                forwardingNumber = response.getNumber();
                handlerReturnReason = 79;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * The server gets the formatted number, and the cache keeps the same formatted number.
     * getForwardingNumber later adds a "+" to it if it has neither prefix.
     */
    public static int setForwardingNumber(String tenant, String id, String forwardingNumber) {
        int handlerReturnReason = 2;
        try {
            MSGClient client = MSGClient.getInstance();
            // Formatting is inside the try, so an exception from it is logged and turns into 2
            // with nothing sent.
            String tmpNumber = NumberUtil.formatNumberForDatabase(forwardingNumber, ClientInitializer.country);
            Response response = client.setForwardingNumber(tenant, id, tmpNumber);
            if (response.getCode() == 200) {
                ConfigurationData.forwardingNumber = tmpNumber;
                handlerReturnReason = 79;
            } else if (response.getCode() == 401) {
                handlerReturnReason = 4;
            } else if (response.getCode() == 403) {
                handlerReturnReason = 5;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Uses the same read-time rule as getForwardingNumber: a non-empty number without '+' or '00'
     * gets '+' prepended. This getter does not change the cached value.
     */
    public static String getColleagueNumber() {
        if(colleagueNumber != null && !colleagueNumber.equals("")) {
            if(!colleagueNumber.startsWith("+")
                    && !colleagueNumber.startsWith("00")){
                return "+" + colleagueNumber;
            }
            else {
                return colleagueNumber;
            }
        }
        else {
            return colleagueNumber;
        }
    }

    /**
     * Returns 78 on success. The stored number is kept raw and gets its '+' only through
     * getColleagueNumber.
     */
    public static int updateColleagueNumber(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetColleagueNumberResponse response = client.getColleagueNumber(tenant, id);
            if (response.getCode() == 200){
                colleagueNumber = response.getNumber();
                handlerReturnReason = 78;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }


    /**
     * Like setForwardingNumber: sends and caches the formatted number and returns 78 on
     * success.
     */
    public static int setColleagueNumber(String tenant, String id, String colleagueNumber) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            String tmpNumber = NumberUtil.formatNumberForDatabase(colleagueNumber, ClientInitializer.country);
            Response response = client.setColleagueNumber(tenant, id, tmpNumber);
            if (response.getCode() == 200) {
                ConfigurationData.colleagueNumber = tmpNumber;
                handlerReturnReason = 78;
            } else if (response.getCode() == 401) {
                handlerReturnReason = 4;
            } else if (response.getCode() == 403) {
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Applies the same '+' rule on read, checking only the prefix. For example, '46812345' is
     * returned as '+46812345', while '0046812345' comes back as is.
     */
    public static String getSwitchboardNumber() {

        if(switchboardNumber != null && !switchboardNumber.equals("")) {
            if(!switchboardNumber.startsWith("+")
                    && !switchboardNumber.startsWith("00")){
                return "+" + switchboardNumber;
            }
            else {
                return switchboardNumber;
            }
        }
        else {
            return switchboardNumber;
        }
    }

    /**
     * Fetches the switchboard number and caches it raw; returns 77 on success.
     */
    public static int updateSwitchboardNumber(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetSwitchboardNumberResponse response = client.getSwitchboardNumber(tenant, id);
            if (response.getCode() == 200){
                switchboardNumber = response.getNumber();
                handlerReturnReason = 77;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
    return handlerReturnReason;
}

    /**
     * Unlike the forwarding and colleague setters, this sends and caches the number exactly as
     * given, without NumberUtil formatting. getSwitchboardNumber may therefore add a '+' to it
     * when read.
     */
    public static int setSwitchboardNumber(String tenant, String id, String switchboardNumber) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setSwitchboardNumber(tenant, id, switchboardNumber);
            if (response.getCode() == 200){
                ConfigurationData.switchboardNumber = switchboardNumber;
                handlerReturnReason = 77;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Applies the same read-time '+' rule as the other number getters; a null or empty cache
     * passes straight through.
     */
    public static String getAnswerGroupNumber() {
        if(answerGroupNumber != null && !answerGroupNumber.equals("")) {
            if(!answerGroupNumber.startsWith("+")
                    && !answerGroupNumber.startsWith("00")){
                return "+" + answerGroupNumber;
            }
            else {
                return answerGroupNumber;
            }
        }
        else {
            return answerGroupNumber;
        }
    }

    /**
     * Calls getAcdGroupNumberNumber on the client, caches the result as answerGroupNumber, and
     * returns 76 on success.
     */
    public static int updateAnswerGroupNumber(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetAcdGroupNumberNumberResponse response = client.getAcdGroupNumberNumber(tenant, id);
            if (response.getCode() == 200){
                answerGroupNumber = response.getNumber();
                handlerReturnReason = 76;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Sends the number unformatted and caches it only on 200, returning 76. A refused or failed
     * call leaves the old cached number.
     */
    public static int setAnswerGroupNumber(String tenant, String id, String answerGroupNumber) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setAcdGroupNumberNumber(tenant, id, answerGroupNumber);
            if (response.getCode() == 200){
                ConfigurationData.answerGroupNumber = answerGroupNumber;
                handlerReturnReason = 76;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    public static boolean isAbsenceActivatedForMobile() {
        return absenceActivatedForMobile;
    }

    /**
     * Caches the absence flag from the response and returns 75. On any failure the previous flag
     * stays, so the getter can return an older value or the default false.
     */
    public static int updateAbsenceActivatedForMobile(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetAbsenceActivatedForMobileResponse response = client.getAbsenceActivatedForMobile(tenant, id);
            if (response.getCode() == 200){
                absenceActivatedForMobile = response.isEnabled();
                handlerReturnReason = 75;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * enable is cached only after the server accepts it, so isAbsenceActivatedForMobile keeps its
     * old value when the call fails.
     */
    public static int setAbsenceActivatedForMobile(String tenant, String id, boolean enable) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setAbsenceActivatedForMobile(tenant, id, enable);
            if (response.getCode() == 200){
                absenceActivatedForMobile = enable;
                handlerReturnReason = 75;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    public static boolean isTimeRoutingActivatedForMobile() {
        return timeRoutingActivatedForMobile;
    }

    /**
     * Success code 81 covers both fetching and setting the time-routing flag.
     */
    public static int updateTimeRoutingActivatedForMobile(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetTimeRoutingActivatedForMobileResponse response = client.getTimeRoutingActivatedForMobile(tenant, id);
            if (response.getCode() == 200){
            timeRoutingActivatedForMobile = response.isEnabled();
            handlerReturnReason = 81;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Follows the same pattern as setAbsenceActivatedForMobile, caching enable only on 200 and
     * returning 81.
     */
    public static int setTimeRoutingActivatedForMobile(String tenant, String id, boolean enable) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setTimeRoutingActivatedForMobile(tenant, id, enable);
            if (response.getCode() == 200){
                timeRoutingActivatedForMobile = enable;
                handlerReturnReason = 81;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Returns the cached list itself, not a copy; it is whichever list object updateProfiles last
     * stored.
     */
    public static List<EndUserProfile> getProfiles() {
        return profiles;
    }

    /**
     * Profiles are fetched by tenant only. id is used just for the follow-up active-profile
     * lookup, which runs after the list is replaced so the active id is matched against the new
     * profiles.
     */
    public static int updateProfiles(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetEndUserProfilesResponse response = client.getEndUserProfiles(tenant);
            if (response.getCode() == 200){
                profiles = response.getEndUserProfiles();
                // The code from updateActiveProfile is discarded, so this method returns 74 even
                // if the active-profile request got 401, 403 or an error.
                updateActiveProfile(tenant, id);
                handlerReturnReason = 74;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    public static EndUserProfile getActiveProfile() {
        return activeProfile;
    }

    /**
     * Profiles must be loaded first: the server returns only an id, and activeProfile is set by
     * finding that id in the cached list.
     */
    public static int updateActiveProfile(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetActiveProfileResponse response = client.getActiveProfile(tenant, id);
            if (response.getCode() == 200){
                int tmpActiveProfile = response.getActiveProfile();
                // Scans the whole list and keeps the last match. For example, with ids [1, 2, 3]
                // and active id 2, the second profile is chosen. If no profile has the id,
                // activeProfile keeps its earlier value and 74 is still returned.
                for(int i = 0; i < profiles.size(); i++){
                    if(profiles.get(i).getId() == tmpActiveProfile){
                        activeProfile = profiles.get(i);
                    }
                }
                handlerReturnReason = 74;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Looks the profile up by name in the cached list, then sends its id. The lookup runs before
     * the try, so it uses whatever updateProfiles last stored.
     */
    public static int setActiveProfile(String tenant, String id, String profileName) {
        int handlerReturnReason = 2;
        // These stay -1 and null if no profile has that name. The request then carries -1, and on
        // 200 activeProfile becomes null.
        int activeProfileNumber = -1;
        EndUserProfile profile = null;
        for(int i = 0; i< profiles.size(); i++){
            // The match is exact and case-sensitive via String.equals; with duplicate names, the
            // last one in the list wins.
            if(profiles.get(i).getName().equals(profileName)){
                activeProfileNumber = profiles.get(i).getId();
                profile = profiles.get(i);
            }
        }
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setActiveProfile(tenant, id, activeProfileNumber);
            if (response.getCode() == 200){
                activeProfile = profile;
                handlerReturnReason = 74;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Returns the cached list itself. Entries added by addWhiteListEntry show up in it, while a
     * later update or set swaps in a different list object.
     */
    public static List<ListEntry> getWhiteList() {
        return whiteList;
    }

    /**
     * Replaces the whole cached list with the server's on 200 and returns 73, the code shared by
     * every whitelist handler.
     */
    public static int updateWhiteList(String tenant, String id){
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetWhitelistResponse response = client.getWhiteList(tenant, id);
            if (response.getCode() == 200){
                whiteList = response.getWhitelist();
                handlerReturnReason = 73;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * On 200 the cache becomes the caller's list object itself, so any later changes the caller
     * makes to it also change the cache.
     */
    public static int setWhiteList(String tenant, String id, List<ListEntry> newWhiteList) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setWhiteList(tenant, id, newWhiteList);
            if (response.getCode() == 200){
            whiteList = newWhiteList;
            handlerReturnReason = 73;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;

    }

    /**
     * position is passed straight to the server. The local list is not edited by index but
     * reloaded after a successful delete.
     */
    public static int deleteWhiteListEntry(String tenant, String id, int position) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.deleteWhiteListEntry(tenant, id, position);
            if (response.getCode() == 200){
                // Refetches the whole whitelist so the local order matches the server again. Its
                // result code is ignored, so 73 comes back even if the refetch fails and the cache
                // still holds the deleted entry.
                updateWhiteList(tenant, id);
                handlerReturnReason = 73;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * Unlike deleteWhiteListEntry, this edits the cached list directly instead of refetching it.
     */
    public static int addWhiteListEntry(String tenant, String id, ListEntry whitelist) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.addWhiteListEntry(tenant, id, whitelist);
            if (response.getCode() == 200){
                // Inserts at index 0, so the new entry comes first locally; for example, [A, B]
                // becomes [N, A, B]. The server's own order is not re-read.
                whiteList.add(0, whitelist);
                handlerReturnReason = 73;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    public static int getNoReplyTime() {
        return noReplyTime;
    }

    /**
     * Caches the server's no-reply time and returns 84 on success; on failure the previous value,
     * possibly -1, stays.
     */
    public static int updateNoReplyTime(String tenant, String id) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            GetNoReplyTimeResponse response = client.getNoReplyTime(tenant, id);
            if (response.getCode() == 200){
                noReplyTime = response.getNoReplyTime();
                handlerReturnReason = 84;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * No range check is done here, so any int is sent and cached on 200. That includes -1, which
     * requiresRefresh would then read as not loaded.
     */
    public static int setNoReplyTime(String tenant, String id, int noReplyTime) {
        int handlerReturnReason = 2;
        try {
            MSGClient client =  MSGClient.getInstance();
            Response response = client.setNoReplyTime(tenant, id, noReplyTime);
            if (response.getCode() == 200){
                ConfigurationData.noReplyTime = noReplyTime;
                handlerReturnReason = 84;
            } else  if (response.getCode() == 401){
                handlerReturnReason = 4;
            } else  if (response.getCode() == 403){
                handlerReturnReason = 5;
            }
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return handlerReturnReason;
    }

    /**
     * True only when every field still holds its initial value. Any loaded number, a true flag, a
     * noReplyTime other than -1, a set profile or a non-empty list makes it false. Flags the
     * server reports as false look the same as unloaded ones, so the result rests on the other
     * fields.
     */
    public static boolean requiresRefresh(){
        return  companyNumber == null && forwardingNumber == null && colleagueNumber == null && switchboardNumber == null &&
                answerGroupNumber == null && noReplyTime == -1 && displayNumber == null && displayNumberAfterWorkHours == null &&
                activeProfile == null && !showCompanyNumber && !followAgentState && !absenceActivatedForMobile && !timeRoutingActivatedForMobile &&
                profiles.isEmpty() && whiteList.isEmpty();
    }



}
