/*
 * Wraps a set of Retrofit 1 REST interfaces for the mobile server behind one lazily created object
 * that callers reach through getInstance. Creating that object runs initializeRestAdapter. It
 * installs one cookie manager as both the JVM default handler and the OkHttp client's handler,
 * builds a Gson that maps Date to and from epoch milliseconds, adds JSON headers to each request
 * and creates one proxy per interface from a single RestAdapter. Each public call method logs its
 * arguments and delegates synchronously to a proxy, so it blocks the calling thread and reports
 * network or HTTP failures as the unchecked RetrofitError. The shared cookie store keeps cookies
 * from earlier responses for later requests until clearSession empties it.
 */
package mobileclient.talviro.com.msgclient;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.absence.Mode;
import mobileclient.talviro.com.model.authentication.LoginDto;
import mobileclient.talviro.com.model.callcontrol.CallDto;
import mobileclient.talviro.com.model.callcontrol.TransferDto;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.conference.Participant;
import mobileclient.talviro.com.model.configuration.DisplayNumber;
import mobileclient.talviro.com.model.configuration.WhitelistEntry;
import mobileclient.talviro.com.model.directory.ContactImage;
import mobileclient.talviro.com.model.directory.EndUserNumber;
import com.talviro.mobileclient.types.EmailDto;
import mobileclient.talviro.com.model.messaging.SmsDto;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.model.synchronization.SyncMember;
import mobileclient.talviro.com.msgclient.interfaces.IAbsence;
import mobileclient.talviro.com.msgclient.interfaces.IAbsenceV2;
import mobileclient.talviro.com.msgclient.interfaces.IAttendant;
import mobileclient.talviro.com.msgclient.interfaces.IAuthentication;
import mobileclient.talviro.com.msgclient.interfaces.ICallControl;
import mobileclient.talviro.com.msgclient.interfaces.IConference;
import mobileclient.talviro.com.msgclient.interfaces.IConfiguration;
import mobileclient.talviro.com.msgclient.interfaces.IDirectory;
import mobileclient.talviro.com.msgclient.interfaces.IDirectoryV2;
import mobileclient.talviro.com.msgclient.interfaces.IMessaging;
import mobileclient.talviro.com.msgclient.interfaces.INameValues;
import mobileclient.talviro.com.msgclient.interfaces.IQueueControl;
import mobileclient.talviro.com.msgclient.interfaces.ISynchronization;
import mobileclient.talviro.com.msgclient.interfaces.IWhitepages;
import mobileclient.talviro.com.msgclient.types.AddAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.ConnectConferenceResponse;
import mobileclient.talviro.com.msgclient.types.EditSyncMemberResponse;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntriesResponse;
import mobileclient.talviro.com.msgclient.types.GetAbsenceEntryResponse;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.talviro.com.msgclient.types.GetActiveProfileResponse;
import mobileclient.talviro.com.msgclient.types.GetAgentStateResponse;
import com.talviro.mobileclient.types.GetColleagueNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetCompanyDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetContactImageResponse;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberAfterWorkHoursResponse;
import mobileclient.talviro.com.msgclient.types.GetDisplayNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetEndUserProfilesResponse;
import com.talviro.mobileclient.types.GetForwardingNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueListResponse;
import mobileclient.talviro.com.msgclient.types.GetNameValueResponse;
import mobileclient.talviro.com.msgclient.types.GetNoReplyTimeResponse;
import mobileclient.talviro.com.msgclient.types.GetQueueAgentsResponse;
import mobileclient.talviro.com.msgclient.types.GetSwitchboardNumberResponse;
import mobileclient.talviro.com.msgclient.types.GetSyncMembersResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import mobileclient.talviro.com.msgclient.types.GetWhitelistResponse;
import com.talviro.mobileclient.types.LoginResponse;
import mobileclient.talviro.com.msgclient.types.ReserveConferenceResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.SearchResponse;
import mobileclient.talviro.com.msgclient.types.SendEmailResponse;
import mobileclient.talviro.com.msgclient.types.SendSMSResponse;
import mobileclient.talviro.com.msgclient.types.SetCurrentAbsenceEntryResponse;
import mobileclient.talviro.com.msgclient.types.TransferCallResponse;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * MSG Client for accessing the mobileserver.
 */
public class MSGClient {

    /**
     * The OkHttpClient used to call the REST services
     */
    private OkHttpClient okHttpClient;

    /**
     * The Retrofit RESTAdapter used to call the REST Services
     */
    private RestAdapter restAdapter;

    /**
     * The singleton instance of this MSGClient.
     */
    private static MSGClient instance = null;

    /**
     * Log tag for every message written by this client; it resolves to the simple class name,
     * MSGClient.
     */
    private final String TAG = MSGClient.class.getSimpleName();

    /**
     * Application context kept for the life of the singleton. initializeRestAdapter reads the
     * endpoint string resource and the debuggable flag from it, so it must be set before that
     * method runs.
     */
    private Context context;

    /**
     * Interfaces contains the methods (REST calls) which maps to the interface endpoints of the mobileserver.
     */
    private IWhitepages whitePages;
    /**
     * Each proxy below is created from the same RestAdapter in initializeRestAdapter, so all of
     * them share its endpoint, headers, Gson converter and cookie-aware client.
     */
    private IAuthentication authentication;
    private IConfiguration configuration;
    private IAbsence absence;
    /**
     * Second absence interface: getAbsenceReasonsV2 and the per-user reason calls go through it,
     * while the other absence calls use absence.
     */
    private IAbsenceV2 absenceV2;
    private ISynchronization synchronization;
    private IDirectory directory;
    /**
     * Only getTerminals uses this proxy; the other directory calls go through directory.
     */
    private IDirectoryV2 directoryV2;
    /**
     * Besides the attendant calls, transferCall and consultationCall also route through this proxy
     * rather than callControl.
     */
    private IAttendant attendant;
    private ICallControl callControl;
    private IQueueControl queueControl;
    private IMessaging messaging;
    /**
     * This field shares its name with a parameter of reserveConference, which therefore has to
     * reach the field through this.
     */
    private IConference conference;
    private INameValues nameValues;


    /**
     * Gets the singleton instance of MSGClient
     */
    public static MSGClient getInstance(Context context, CookieManager cookieManager) {
        // The first call fixes the context and cookie manager. Once the instance exists, both
        // arguments of later calls are ignored, including a different cookie manager.
        if (instance == null) {
            instance = new MSGClient(context, cookieManager);
        }

        return instance;
    }

    public static MSGClient getInstance(Context context) {
        // Passing null makes initializeRestAdapter create an accept-all CookieManager, but only if
        // this is the first call that creates the instance.
        return getInstance(context, null);
    }

    private MSGClient(Context context, CookieManager cookieManager) {
        // The context must be stored before initializeRestAdapter runs, because building the
        // adapter reads the endpoint URL and the debuggable flag from it; swapping these two lines
        // would throw a NullPointerException.
        this.context = context;
        initializeRestAdapter(cookieManager);
    }

    /**
     * Initializes the Retrofit RESTAdapter with a OkClient based on OkHttp.
     * The cookieManager is used to store cookies; if none is given, one accepting all cookies is created.
     */
    public void initializeRestAdapter(CookieManager cookieManager) {
        // A null manager is replaced with a fresh one. Its ACCEPT_ALL policy stores cookies from
        // any host, not only from the origin server.
        if (cookieManager == null) {
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }

        // Setting the process-wide default means any other code using java.net cookie handling
        // shares this same store; each call of this method replaces the default again.
        java.net.CookieHandler.setDefault(cookieManager); //cause the default CookieHandler to be a CookieManager

        // A new OkHttpClient is built on each call, so getOkHttpClient and clearSession always
        // work on the client from the latest call.
        okHttpClient = new OkHttpClient();
        // Connection setup may take up to 60 seconds and each read up to 120 seconds; past that,
        // the call fails and Retrofit reports it as a RetrofitError.
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        // The same manager passed to CookieHandler.setDefault is set here. clearSession depends on
        // this handler being a CookieManager when it casts it back.
        okHttpClient.setCookieHandler(cookieManager);

        GsonBuilder gsonBuilder = new GsonBuilder();

       //Register Custom Date Deserializer (Convert Unix timestamp to Date)
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Reads the JSON number as epoch milliseconds, so 1000 becomes a Date one second
                // after the epoch. A value that is not a JSON primitive makes getAsJsonPrimitive
                // throw.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });

        //Register Custom Date Serializer (Export Date to Unix timestamp)
        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context) {
                // Writes the Date as its epoch milliseconds through the context. A Date one second
                // after the epoch goes out as 1000, the same form the deserializer above reads
                // back.
                return context.serialize(date.getTime());
            }
        });

        // Both adapters registered for Date apply together: the deserializer when reading
        // responses and the serializer when writing request bodies.
        Gson gson = gsonBuilder.create();
        // Every request body and response passes through this Gson, so the Date rules above apply
        // to every model and response type.
        GsonConverter gsonConverter = new GsonConverter(gson);

        // The interceptor runs for each request the adapter builds, so every interface call gets
        // the same headers.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Both headers are added to every request, including requests that carry no body.
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json");
            }
        };

        // The endpoint comes from the R.string.MSG_URL resource, and each interface path is
        // relative to it. FULL logging, which prints the headers and bodies of each request and
        // response, is on only when the app's FLAG_DEBUGGABLE bit is set; otherwise the log level
        // is NONE.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.MSG_URL))
                .setRequestInterceptor(requestInterceptor)
                .setClient(new EmptyBodyOkClient(okHttpClient))
                .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setConverter(gsonConverter)
                .build();

        // Each create call returns a proxy whose methods turn into HTTP requests on the adapter
        // built above. Recreating all of them here means a repeated initializeRestAdapter call
        // leaves no proxy tied to an older client.
        whitePages = restAdapter.create(IWhitepages.class);
        authentication = restAdapter.create(IAuthentication.class);
        configuration = restAdapter.create(IConfiguration.class);
        absence = restAdapter.create(IAbsence.class);
        absenceV2 = restAdapter.create(IAbsenceV2.class);
        synchronization = restAdapter.create(ISynchronization.class);
        directory = restAdapter.create(IDirectory.class);
        directoryV2 = restAdapter.create(IDirectoryV2.class);
        attendant = restAdapter.create(IAttendant.class);
        queueControl = restAdapter.create(IQueueControl.class);
        callControl = restAdapter.create(ICallControl.class);
        messaging = restAdapter.create(IMessaging.class);
        conference = restAdapter.create(IConference.class);
        nameValues = restAdapter.create(INameValues.class);

        Log.i(TAG, "initialized");
    }

    /**
     * Clears the cookie store of the okHttpClients cookieManager (removes all cookies)
     */
    public void clearSession() {
        // The cast holds because initializeRestAdapter always sets a CookieManager on the client.
        // After removeAll, later requests carry no cookies until new responses set some.
        CookieManager cm = (CookieManager) okHttpClient.getCookieHandler();
        cm.getCookieStore().removeAll();
    }

    /*
        Authentication
     */
    public LoginResponse loginWithDto(LoginDto loginDto) throws RetrofitError {
        // Logs the DTO through its toString before sending. The call runs synchronously, and an
        // HTTP or network failure surfaces as a RetrofitError.
        Log.i(TAG, String.format("loginWithDto(%s)", loginDto));
        return authentication.loginWithDto(loginDto);
    }

    public Response logout() throws RetrofitError {
        // Only the server call is made here; the local cookie store stays as it is until
        // clearSession is called separately.
        Log.i(TAG, "logout()");
        return authentication.logout();
    }

    public JsonElement getSubscriptions() {
        // Returns the raw JsonElement without mapping it to a model, leaving parsing to the
        // caller. RetrofitError is unchecked, so it can still be thrown even though this method
        // does not declare it.
        Log.i(TAG, "getSubscriptions()");
        return authentication.getSubscriptions();
    }


    public Response sendPasswordOnSMS(LoginDto loginDto) throws RetrofitError {
        Log.i(TAG, String.format("sendPasswordOnSMS(%s)", loginDto));
        return authentication.sendPasswordOnSMS(loginDto);
    }

    public Response resetPassword(LoginDto loginDto) throws RetrofitError {
        Log.i(TAG, String.format("resetPassword(%s)", loginDto));
        return authentication.resetPassword(loginDto);
    }

    /*
        Configuration
     */
    public GetColleagueNumberResponse getColleagueNumber(String username, String sessionID) throws RetrofitError {
        // From here on, each configuration call passes username and sessionID to the server on
        // every request; this client keeps no login state of its own besides cookies.
        Log.i(TAG, String.format("getColleagueNumber(%s, %s)", username, sessionID));
        return configuration.getColleagueNumber(username, sessionID);
    }

    public Response setColleagueNumber(String username, String sessionID, String number) throws RetrofitError {
        // The number is forwarded as given, with no format check here, and the setter returns only
        // the generic Response.
        Log.i(TAG, String.format("setColleagueNumber(%s, %s, %s)", username, sessionID, number));
        return configuration.setColleagueNumber(username, sessionID, number);
    }

    public GetForwardingNumberResponse getForwardingNumber(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getForwardingNumber(%s, %s)", username, sessionID));
       return configuration.getForwardingNumber(username, sessionID);
    }

    public Response setForwardingNumber(String username, String sessionID, String number) throws RetrofitError {
        Log.i(TAG, String.format("setForwardingNumber(%s, %s, %s)", username, sessionID, number));
        return configuration.setForwardingNumber(username, sessionID, number);
    }

    public GetAcdGroupNumberNumberResponse getAcdGroupNumberNumber(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getAcdGroupNumberNumber(%s, %s)", username, sessionID));
        // Get and set pairs in this section mirror each other: the getter returns a typed
        // response, and the setter sends the new value and returns Response.
        return configuration.getAcdGroupNumberNumber(username, sessionID);
    }

    public Response setAcdGroupNumberNumber(String username, String sessionID, String number) throws RetrofitError {
        Log.i(TAG, String.format("setAcdGroupNumberNumber(%s, %s, %s)", username, sessionID, number));
        return configuration.setAcdGroupNumberNumber(username, sessionID, number);
    }

    public GetSwitchboardNumberResponse getSwitchboardNumber(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getSwitchboardNumber(%s, %s)", username, sessionID));
        return configuration.getSwitchboardNumber(username, sessionID);
    }

    public Response setSwitchboardNumber(String username, String sessionID, String number) throws RetrofitError {
        Log.i(TAG, String.format("setSwitchboardNumber(%s, %s, %s)", username, sessionID, number));
        return configuration.setSwitchboardNumber(username, sessionID, number);
    }

    public GetCompanyDisplayNumberResponse getCompanyDisplayNumber(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getCompanyDisplayNumber(%s, %s)", username, sessionID));
        return configuration.getCompanyDisplayNumber(username, sessionID);
    }

    public Response setCompanyDisplayNumber(String username, String sessionID, String number, boolean showExtension, boolean showOnRegularCall) throws RetrofitError {
        // Both flags are forwarded unchanged alongside the number; the log line prints them as
        // true or false.
        Log.i(TAG, String.format("setCompanyDisplayNumber(%s, %s, %s, %s, %s)", username, sessionID, number, showExtension, showOnRegularCall));
        return configuration.setCompanyDisplayNumber(username, sessionID, number, showExtension, showOnRegularCall);
    }

    public GetDisplayNumberResponse getDisplayNumber(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getDisplayNumber(%s, %s)", username, sessionID));
        return configuration.getDisplayNumber(username, sessionID);
    }

    public Response setDisplayNumber(String username, String sessionID, DisplayNumber displayNumber) throws RetrofitError {
        Log.i(TAG, String.format("setDisplayNumber(%s, %s, %s)", username, sessionID, displayNumber));
        // The whole DisplayNumber object is handed to the interface, which determines how it is
        // encoded in the request.
        return configuration.setDisplayNumber(username, sessionID, displayNumber);
    }

    public GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHours(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getDisplayNumberAfterWorkHours(%s, %s)", username, sessionID));
        return configuration.getDisplayNumberAfterWorkHours(username, sessionID);
    }

    public Response setDisplayNumberAfterWorkHours(String username, String sessionID, DisplayNumber displayNumber) throws RetrofitError {
        Log.i(TAG, String.format("setDisplayNumberAfterWorkHours(%s, %s, %s)", username, sessionID, displayNumber));
        // Same shape as setDisplayNumber, but this delegates to the interface's after-work-hours
        // setter.
        return configuration.setDisplayNumberAfterWorkHours(username, sessionID, displayNumber);

    }

    public GetAbsenceActivatedForMobileResponse getAbsenceActivatedForMobile(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getAbsenceActivatedForMobile(%s, %s)", username, sessionID));
        return configuration.getAbsenceActivatedForMobile(username, sessionID);
    }

    public Response setAbsenceActivatedForMobile(String username, String sessionID, boolean activated) throws RetrofitError {
        Log.i(TAG, String.format("setAbsenceActivatedForMobile(%s, %s, %s)", username, sessionID, activated));
        return configuration.setAbsenceActivatedForMobile(username, sessionID, activated);
    }

    public GetTimeRoutingActivatedForMobileResponse getTimeRoutingActivatedForMobile(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getTimeRoutingActivatedForMobile(%s, %s)", username, sessionID));
        return configuration.getTimeRoutingActivatedForMobile(username, sessionID);
    }

    public Response setTimeRoutingActivatedForMobile(String username, String sessionID, boolean activated) throws RetrofitError {
        Log.i(TAG, String.format("setTimeRoutingActivatedForMobile(%s, %s, %s)", username, sessionID, activated));
        return configuration.setTimeRoutingActivatedForMobile(username, sessionID, activated);
    }

    public GetEndUserProfilesResponse getEndUserProfiles(String username) throws RetrofitError {
        // Unlike the calls around it, this one takes no sessionID; only the username is sent.
        Log.i(TAG, String.format("getEndUserProfiles(%s)", username));
        return configuration.getEndUserProfiles(username);
    }

    public GetActiveProfileResponse getActiveProfile(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getActiveProfile(%s, %s)", username, sessionID));
        return configuration.getActiveProfile(username, sessionID);
    }

    public Response setActiveProfile(String username, String sessionID, int profileId) throws RetrofitError {
        Log.i(TAG, String.format("setActiveProfile(%s, %s, %s)", username, sessionID, profileId));
        // profileId is forwarded as an int, and %s in the log formats it in decimal.
        return configuration.setActiveProfile(username, sessionID, profileId);
    }

    public Response setNoReplyTime(String username, String sessionID, int noReplyTime) {
        // This method declares no RetrofitError, but the unchecked exception can still be thrown
        // here, just as in getNoReplyTime.
        Log.i(TAG, String.format("setNoReplyTime(%s, %s, %s)", username, sessionID, noReplyTime));
        return configuration.setNoReplyTime(username, sessionID, noReplyTime);
    }

    public GetNoReplyTimeResponse getNoReplyTime(String username, String sessionID) {
        Log.i(TAG, String.format("getNoReplyTime(%s, %s)", username, sessionID));
        return configuration.getNoReplyTime(username, sessionID);
    }

    public GetWhitelistResponse getWhiteList( String username, String sessionID) throws RetrofitError{
        Log.i(TAG, String.format("getWhiteList(%s,%s)",username, sessionID));
        // Returns a typed GetWhitelistResponse, while the add, delete and set calls below return
        // the generic Response.
        return configuration.getWhitelist(username, sessionID);
    }

    public Response addWhiteListEntry(String username, String sessionID, WhitelistEntry whitelistEntry) throws RetrofitError {
        // whitelistEntry must be non-null: getNumber is called while building the log message, so
        // a null entry throws NullPointerException before any request is sent.
        Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", username, sessionID, whitelistEntry.getNumber()));
        return configuration.addWhitelistEntry(username, sessionID, whitelistEntry);
    }

    public Response deleteWhiteListEntry(String username, String sessionID, int whiteListID) throws RetrofitError {
        Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", username, sessionID, whiteListID));
        // The entry to delete is identified by its numeric id, not by its number.
        return configuration.deleteWhitelistEntry(username, sessionID, whiteListID);
    }

    public Response setWhiteList(String username, String sessionID, List<WhitelistEntry> whiteList) throws RetrofitError{
        // whiteList must be non-null because toArray is called for logging; the whole list is then
        // sent in one request.
        Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", username, sessionID, whiteList.toArray()));
        return configuration.setWhitelist(username, sessionID, whiteList);
    }

    public JsonElement getModes(String username, String sessionID){
        // Modes come back as raw JSON, while setMode below takes a typed Mode.
        Log.i(TAG, String.format("getModes(%s,%s)", username, sessionID));
        return  configuration.getModes(username, sessionID);
    }

    public Response setMode(String username, String sessionID, Mode mode){
        // mode must be non-null, since getMode is read for the log line before the request is
        // sent.
        Log.i(TAG, String.format("setMode(%s,%s, %s)", username, sessionID, mode.getMode()));
        return configuration.setMode(username, sessionID, mode);
    }

    /*
        Absence Notice (IAbsence)
     */
    public AddAbsenceEntryResponse addAbsenceEntry(AbsenceEntry absenceEntry) throws RetrofitError {
        // Unlike most calls here, no username or sessionID is passed separately; only absenceEntry
        // is sent. getReasonId is read for logging, so a null entry throws NullPointerException
        // first.
        Log.i(TAG, String.format("addAbsenceEntry(%s)", absenceEntry.getReasonId()));
        return absence.addAbsenceEntry(absenceEntry);
    }

    public Response removeAbsenceEntry(String username, String sessionID, int absenceEntryId) throws RetrofitError {
        Log.i(TAG, String.format("removeAbsenceEntry(%s, %s, %s)", username, sessionID, absenceEntryId));
        return absence.removeAbsenceEntry(username, sessionID, absenceEntryId);
    }

    public JsonElement getAbsenceTypes(String username, int language) throws RetrofitError {
        Log.i(TAG, String.format("getAbsenceTypes(%s, %s)", username, language));
        // No sessionID is sent, and language is an int code here, unlike the String language of
        // the V2 calls.
        return absence.getAbsenceTypes(username, language);
    }

    public JsonElement getAbsenceReasons(String username, String sessionID, int language) throws RetrofitError {
        Log.i(TAG, String.format("getAbsenceReasons(%s, %s, %s)", username, sessionID, language));
        // Only language is passed to the interface; username and sessionID appear in the log line
        // but are not sent.
        return absence.getAbsenceReasons(language);
    }

    public JsonElement getAbsenceReasonsV2(String username, String sessionID, String language) throws RetrofitError {
        Log.i(TAG, String.format("getAbsenceReasonsV2(%s, %s, %s)", username, sessionID, language));
        // Goes to absenceV2 with a String language, and unlike getAbsenceReasons it also sends
        // username and sessionID.
        return absenceV2.getAbsenceReasons(username, sessionID, language);
    }

    public JsonElement getAbsenceReasonsForUser(String username, String sessionID, String language) throws RetrofitError{
        Log.i(TAG, String.format("getAbsenceReasonsForUser(%s, %s, %s)", username, sessionID, language));
        return absenceV2.getAbsenceReasonsForUser(username, sessionID, language);
    }

    public Response setAbsenceReasonsForUser(String username, String sessionID, boolean default_, AbsenceReason reason) throws RetrofitError{
        // The default_ flag and the reason are both forwarded. reason must be non-null because
        // getValue is read for logging, and %b prints the flag as true or false.
        Log.i(TAG, String.format("setAbsenceReasonsForUser(%s, %s, %b, %s)", username, sessionID,default_, reason.getValue()));
        return absenceV2.setAbsenceReasonForUser(username, sessionID, default_, reason);
    }

    public GetAbsenceEntryResponse getCurrentAbsenceEntry(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getCurrentAbsenceEntry(%s, %s)", username, sessionID));
        return absence.getCurrentAbsenceEntry(username, sessionID);
    }

    public GetAbsenceEntriesResponse getAbsenceEntries(String username, String sessionID, String startDate, String endDate) throws RetrofitError {
        Log.i(TAG, String.format("getAbsenceEntries(%s,%s, %s, %s)", username, sessionID, startDate, endDate));
        // Both dates are passed as strings and forwarded unchanged to the string-interval variant
        // of the interface call; no parsing or ordering check happens here.
        return absence.getAbsenceEntriesWithStringInterval(username, sessionID, startDate, endDate);
    }

    public SetCurrentAbsenceEntryResponse setCurrentAbsenceEntry(AbsenceEntry absenceEntry, int reasonType) throws RetrofitError {
        Log.i(TAG, String.format("setCurrentAbsenceEntry(%s, %s)", absenceEntry.getReasonId(), reasonType));
        // reasonType is converted to its decimal string before sending, so 3 goes out as "3" and
        // -1 as "-1". A null absenceEntry throws NullPointerException when getReasonId is read for
        // the log.
        return absence.setCurrentAbsenceEntry(absenceEntry, Integer.toString(reasonType));
    }

    public Response removeCurrentAbsenceEntries(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("removeCurrentAbsenceEntries(%s, %s)", username, sessionID));
        return absence.removeCurrentAbsenceEntries(username, sessionID);
    }

    /*
        Synchronization (ISynchronization)
     */
    public GetSyncMembersResponse getSyncMembers(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getSyncMembers(%s,%s)", username, sessionID));
        return synchronization.getSyncMembers(username, sessionID);
    }


    public EditSyncMemberResponse editSyncMember(String username, String sessionID, SyncMember syncMember) throws RetrofitError {
        // Only username and sessionID are logged; syncMember is not dereferenced in this method
        // and is passed straight through.
        Log.i(TAG, String.format("editSyncMember(%s,%s)", username, sessionID));
        return synchronization.editSyncMember(username, sessionID, syncMember);
    }

    /*
        Directory (IDirectory)
     */
    public JsonElement getContacts(String username, String sessionID, int itemsPerPage, int page) throws RetrofitError {
        Log.i(TAG, String.format("getContacts(%s,%s, %s, %s)", username, sessionID, itemsPerPage, page));
        // itemsPerPage and page are forwarded unchanged with no bounds check, so zero or negative
        // values reach the server as given.
        return directory.getContacts(username, sessionID, itemsPerPage, page);
    }

    public JsonElement getServiceNumbers(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getServiceNumbers(%s,%s)", username, sessionID));
        return directory.getServiceNumbers(username, sessionID);
    }


    public JsonElement getEndUserNumbers(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getEndUserNumbers(%s,%s,)", username, sessionID));
        return directory.getEndUserNumbers(username, sessionID);
    }

    public Response editEndUserNumber(String username, String sessionID, EndUserNumber endUserNumber) throws RetrofitError {
        Log.i(TAG, String.format("editEndUserNumber(%s,%s, %s)", username, sessionID, endUserNumber));
        return directory.editEndUserNumber(username, sessionID, endUserNumber);
    }

    public JsonElement getEndUserAccess(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getEndUserAccess(%s,%s)", username, sessionID));
        return directory.getEndUserAccess(username, sessionID);
    }

    public JsonElement getTerminals(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getTerminals(%s,%s)", username, sessionID));
        return directoryV2.getTerminals(username, sessionID);
    }

    public GetQueueAgentsResponse getQueueAgents(String username, String sessionID, String queueName, String languageCode){
        Log.i(TAG, String.format("getQueueAgents(%s,%s,%s,%s)", username, sessionID, queueName, languageCode));
        // Returns a typed response, unlike the raw JsonElement results of the other directory
        // reads; queueName and languageCode are sent as given.
        return directory.getQueueAgents(username, sessionID, queueName, languageCode);
    }

    public GetContactImageResponse getContactImage(String username, String sessionID, int width){
        Log.i(TAG, String.format("getContactImage(%s,%s,%s)", username, sessionID, width));
        // width is forwarded unchanged to the interface along with the user and session.
        return directory.getContactImage(username, sessionID, width);
    }

    public Response setContactImage(String username, String sessionID, int height, ContactImage contactImage){
        // The log line omits contactImage, but both height and the image object are forwarded.
        Log.i(TAG, String.format("setContactImage(%s,%s,%s)", username, sessionID, height));
        return  directory.setContactImage(username, sessionID, height, contactImage);
    }


    /*
       Attendant (IAttendant)
    */
    public  JsonElement getServiceNumberCallLog(String username, String sessionID, String startDateTime, String endDateTime, String serviceNumber) throws RetrofitError{
        Log.i(TAG, String.format("getServiceNumberCallLog(%s,%s, %s, %s, %s)", username, sessionID, startDateTime, endDateTime, serviceNumber));
        // The start and end date-time bounds are strings passed through unchanged, together with
        // the service number.
        return attendant.getServiceNumberCallLog(username, sessionID, startDateTime, endDateTime, serviceNumber);
    }

    public Response parkCall(long callID){
        Log.i(TAG, String.format("parkCall(%s)", callID));
        // The attendant call actions identify the call by a long callID and send no username or
        // sessionID.
        return attendant.parkCall(callID);
    }

    public Response disconnectCall(long callID, String callID2){
        Log.i(TAG, String.format("disconnectCall(%s,%s)", callID, callID2));
        // Takes both a numeric callID and a String callID2, and forwards each unchanged.
        return attendant.disconnectCall(callID, callID2);
    }

    public Response retreiveCall(long callID, String callID2){
        Log.i(TAG, String.format("retreiveCall(%s,%s)", callID, callID2));
        return attendant.retrieveCall(callID, callID2);
    }

    public Response toggleCall(long callID, String callID2){
        Log.i(TAG, String.format("toggleCall(%s,%s)", callID, callID2));
        return attendant.toggleCall(callID, callID2);
    }

    public Response consultationCall(long callID, String dn){
        Log.i(TAG, String.format("consultationCall(%s,%s)", callID, dn));
        // Sends the same request as transferCall with transferType fixed at 1; dn is sent as the
        // number argument.
        return attendant.transferCall(callID, dn, 1);
    }

    public Response completeCallTransfer(long callID){
        Log.i(TAG, String.format("completeCallTransfer(%s)", callID));
        return attendant.completeTransferCall(callID);
    }

    public GetActiveCallsResponse getAttendantActiveCalls(String username, String sessionID){
        Log.i(TAG, String.format("getActiveCalls(%s,%s)", username, sessionID));
        // Fetches active calls through the attendant proxy, whereas getActiveCalls further down
        // asks callControl; both return GetActiveCallsResponse.
        return attendant.getActiveCalls(username, sessionID);
    }

    /*
       Queue Control (IQueueControl)
    */
    public JsonElement getSkills(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getSkills(%s,%s)", username, sessionID));
        // Skills come back as raw JSON, while editSkill below takes a typed Skill.
        return queueControl.getSkills(username, sessionID);
    }

    public GetAgentStateResponse getAgentState(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("getAgentState(%s,%s)", username, sessionID));
        return queueControl.getAgentState(username, sessionID);
    }

    public Response loginAgent(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("loginAgent(%s,%s)", username, sessionID));
        // loginAgent and logoutAgent send only username and sessionID, with no body.
        return queueControl.loginAgent(username, sessionID);
    }

    public Response logoutAgent(String username, String sessionID) throws RetrofitError {
        Log.i(TAG, String.format("logoutAgent(%s,%s)", username, sessionID));
        return queueControl.logoutAgent(username, sessionID);
    }

    public Response editSkill(String username, String sessionID, Skill skill) throws RetrofitError{
        // skill must be non-null because getQueueName is read for the log line.
        Log.i(TAG, String.format("editSkill(%s,%s, %s)", username, sessionID, skill.getQueueName()));
        return queueControl.editSkill(username,sessionID,skill);
    }

    /*
        Call Control (ICallControl)
     */
    public Response transferCall(long callID, String number, int transferType) throws RetrofitError {
        Log.i(TAG, String.format("transferCall(%s,%s, %s)", callID, number, transferType));
        // Despite the Call Control heading, this uses the attendant proxy; consultationCall is
        // this same call with transferType 1.
        return attendant.transferCall(callID, number, transferType);
    }

    public TransferCallResponse transferCallWithDto(String username, String sessionID, TransferDto transferDto) throws RetrofitError{
        // transferDto must be non-null: its caller, callee and transferee are read for logging
        // before the request.
        Log.i(TAG, String.format("transferCallWithDto(%s,%s, %s, %s, %s)", username, sessionID, transferDto.getCaller(), transferDto.getCallee(), transferDto.getTransferee()));
        return callControl.transferCallWithDto(username, sessionID, transferDto);
    }

    public Response clickToCallWithDto(String username, String sessionID, CallDto callDto) throws RetrofitError{
        // callDto must be non-null because its caller, callee and display number are read for the
        // log line.
        Log.i(TAG, String.format("transferCallWithDto(%s,%s, %s, %s, %s)", username, sessionID, callDto.getCaller(), callDto.getCallee(), callDto.getDisplayNumber()));
        return callControl.clickToCallWithDto(username, sessionID, callDto);
    }

    public Response connectAtoC(String callID, String callID2) {
        Log.i(TAG, String.format("connectAtoC(%s,%s)", callID, callID2));
        // Takes two string call ids and sends no username or sessionID.
        return callControl.connectAtoC(callID, callID2);
    }

    public GetActiveCallsResponse getActiveCalls(String username, String sessionID) {
        Log.i(TAG, String.format("getActiveCalls(%s,%s)", username, sessionID));
        return callControl.getActiveCalls(username, sessionID);
    }

    public JsonElement getEndUserCallLog(String username, String sessionID, String startDateTime ,String endDateTime)  {
        Log.i(TAG, String.format("getEndUserCallLog(%s,%s,%s,%s)", username, sessionID, startDateTime, endDateTime));
        // Always sends the fixed values 1 and -1 as the last two arguments of the interface call,
        // so callers choose only the user, session and time range.
        return callControl.getEndUserCallLog(username, sessionID, startDateTime, endDateTime, 1, -1);
    }

    /*
       Messaging (IMessaging)
    */
    public SendSMSResponse sendSMSWithDto(String username, String sessionID, SmsDto smsDto) throws RetrofitError{
        // smsDto must be non-null. The log text is built as TO:, then the recipients' string form,
        // a colon and the message.
        Log.i(TAG, String.format("sendSMSWithDto(%s,%s, %s)", username, sessionID, "TO:" + smsDto.getRecipients() +": " + smsDto.getMessage()));
        return messaging.sendSMSWithDto(username, sessionID, smsDto);
    }

    public SendEmailResponse sendEmailWithDto(String username, String sessionID, EmailDto emailDto) throws RetrofitError{
        Log.i(TAG, String.format("sendEmailWithDto(%s,%s, %s)", username, sessionID,"TO:" + emailDto.getRecipients() +": " + emailDto.getMessage()));
        // emailDto must be non-null for the log line; the request then goes to the messaging
        // proxy.
        return messaging.sendEmailWitDto(username, sessionID, emailDto);
    }

    /*
      Whitepages (IWhitepages) and Conference (IConference)
    */
    public SearchResponse search(String query) throws RetrofitError{
        Log.i(TAG, String.format("search(%s)", query));
        // The second argument is always the fixed string vcard, so callers choose only the query.
        return whitePages.search(query, "vcard");
    }

    public ReserveConferenceResponse reserveConference(String username, String sessionID , Conference conference){
        Log.i(TAG, String.format("reserveConference(%s,%s, %s)", username, sessionID, conference.getOwner()));
        // this.conference is needed because the parameter named conference shadows the field.
        // Reading conference.getOwner() for logging means a null argument throws
        // NullPointerException.
        return this.conference.reserveConference(username, sessionID,conference);
    }

    public JsonElement getReservedConferences(String username, String sessionID){
        Log.i(TAG, String.format("getReservedConferences(%s,%s)", username,sessionID));
        // No parameter shadows the field here, so conference refers to the proxy.
        return conference.getReservedConferences(username,sessionID);
    }

    public Response disconnectConference(String username, String sessionID, String confId){
        Log.i(TAG, String.format("connectConference(%s,%s, %s)", username, sessionID, confId));
        return conference.disconnectConference(username, sessionID, confId);
    }

    public ConnectConferenceResponse connectConference(String username, String sessionID , List<Participant> participants, String dn){
        // participants must be non-null, since toArray is called for the log line; the list and dn
        // are then sent together.
        Log.i(TAG, String.format("connectConference(%s,%s, %s, %s)", username, sessionID, participants.toArray().toString(), dn));
        return conference.connectConference(username,sessionID,participants,dn);
    }

    /*
       NameValues (INameValues)
    */
    public Response setEndUserNameValue(String username, String sessionID, String key, String value){
        Log.i(TAG, String.format("setEndUserNameValue(%s,%s, %s, %s)", username, sessionID, key, value));
        return nameValues.setEndUserNameValue(username, sessionID, key, value);
    }

    public GetNameValueResponse getEndUserNameValue(String username, String sessionID, String key){
        Log.i(TAG, String.format("getEndUserNameValue(%s,%s, %s)", username, sessionID, key));
        return nameValues.getEndUserNameValue(username, sessionID, key);
    }

    public Response setEndUserNameValueList(String username, String sessionID, String key, List<ListEntry> value){
        // value must be non-null because toString is called on it for logging.
        Log.i(TAG, String.format("setEndUserNameValueList(%s,%s, %s, %s)", username, sessionID, key, value.toString()));
        return nameValues.setEndUserNameValueList(username, sessionID, key, value);
    }

    public JsonElement getEndUserNameValueList(String username, String sessionID, String key){
        Log.i(TAG, String.format("getEndUserNameValueList(%s,%s, %s)", username, sessionID, key));
        // Returns raw JSON, whereas the department list variant below returns a typed
        // GetNameValueListResponse.
        return nameValues.getEndUserNameValueList(username, sessionID, key);
    }

    public Response setDepartmentNameValue(String username, int departmentId, String key, String value){
        // Department name values are addressed by username and a numeric departmentId instead of a
        // sessionID; %d needs an integer, which the int parameter guarantees.
        Log.i(TAG, String.format("setDepartmentNameValue(%s,%d, %s, %s)", username, departmentId, key, value));
        return nameValues.setDepartmentNameValue(username, departmentId, key,value);
    }

    public GetNameValueResponse getDepartmentNameValue(String username, int departmentId, String key){
        Log.i(TAG, String.format("getDepartmentNameValue(%s,%d, %s)", username, departmentId, key));
        return nameValues.getDepartmentNameValue(username, departmentId, key);
    }

    public Response setDepartmentNameValueList(String username, int departmentId, String key, List<ListEntry> value){
        // As with the end-user list setter, value must be non-null because toString is called on
        // it for logging.
        Log.i(TAG, String.format("setDepartmentNameValueList(%s,%d, %s, %s)", username, departmentId, key, value.toString()));
        return nameValues.setDepartmentNameValueList(username, departmentId, key, value);
    }

    public GetNameValueListResponse getDepartmentNameValueList(String username, int departmentId, String key){
        Log.i(TAG, String.format("getDepartmentNameValueList(%s,%d, %s)", username, departmentId, key));
        return nameValues.getDepartmentNameValueList(username, departmentId, key);
    }

    public OkHttpClient getOkHttpClient() {
        // Returns the client built by the latest initializeRestAdapter call, which holds the
        // shared cookie manager and the timeouts.
        return okHttpClient;
    }

}
