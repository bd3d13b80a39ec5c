/*
 * Singleton client that sends JSON REST calls to the middleware at ClientInitializer.MSG_URL
 * through Retrofit 1 proxies, one per API interface. The private constructor builds a Gson
 * converter that maps Date to and from epoch milliseconds, installs a process-wide CookieManager,
 * adds an interceptor that sets JSON headers and replays every stored cookie, and wires all of it
 * into one RestAdapter over OkHttp. Each public method logs its arguments and makes one blocking
 * call on the matching proxy, returning the parsed body or a raw JsonElement. The cookie store is
 * the only session state, and every proxy shares it; clearSession empties it. Failures surface as
 * RetrofitError, which is unchecked, so methods without a throws clause can still raise it.
 */
package com.talviro.mobileclient.rest;

import android.util.Log;

import com.talviro.mobileclient.rest.api.IAbsence;
import com.talviro.mobileclient.rest.api.IAbsenceV2;
import com.talviro.mobileclient.rest.api.IAttendant;
import com.talviro.mobileclient.rest.api.IAuthentication;
import com.talviro.mobileclient.rest.api.ICallControl;
import com.talviro.mobileclient.rest.api.IConference;
import com.talviro.mobileclient.rest.api.IConfiguration;
import com.talviro.mobileclient.rest.api.IDirectory;
import com.talviro.mobileclient.rest.api.IMessaging;
import com.talviro.mobileclient.rest.api.IQueueControl;
import com.talviro.mobileclient.rest.api.IWhitepages;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AddAbsenceEntryResponse;
import com.talviro.mobileclient.types.CallDto;
import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.types.ConnectConferenceResponse;
import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.types.EmailDto;
import com.talviro.mobileclient.types.GetAbsenceActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetAbsenceEntriesResponse;
import com.talviro.mobileclient.types.GetAbsenceEntryResponse;
import com.talviro.mobileclient.types.GetAbsenceTypesResponse;
import com.talviro.mobileclient.types.GetAcdGroupNumberNumberResponse;
import com.talviro.mobileclient.types.GetActiveCallsResponse;
import com.talviro.mobileclient.types.GetActiveProfileResponse;
import com.talviro.mobileclient.types.GetCallLogResponse;
import com.talviro.mobileclient.types.GetColleagueNumberResponse;
import com.talviro.mobileclient.types.GetCompanyDisplayNumberResponse;
import com.talviro.mobileclient.types.GetDisplayNumberAfterWorkHoursResponse;
import com.talviro.mobileclient.types.GetDisplayNumberResponse;
import com.talviro.mobileclient.types.GetEndUserProfilesResponse;
import com.talviro.mobileclient.types.GetForwardingNumberResponse;
import com.talviro.mobileclient.types.GetModesResponse;
import com.talviro.mobileclient.types.GetNoReplyTimeResponse;
import com.talviro.mobileclient.types.GetSwitchboardNumberResponse;
import com.talviro.mobileclient.types.GetTimeRoutingActivatedForMobileResponse;
import com.talviro.mobileclient.types.GetWhitelistResponse;
import com.talviro.mobileclient.types.ListEntry;
import mobileclient.talviro.com.model.authentication.LoginDto;
import com.talviro.mobileclient.types.LoginResponse;
import com.talviro.mobileclient.types.LogoutResponse;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.types.Participant;
import com.talviro.mobileclient.types.ReserveConferenceResponse;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.SearchResponse;
import com.talviro.mobileclient.types.SendEmailResponse;
import com.talviro.mobileclient.types.SendSMSResponse;
import com.talviro.mobileclient.types.SetCurrentAbsenceEntryResponse;
import com.talviro.mobileclient.types.Skill;
import mobileclient.talviro.com.model.messaging.SmsDto;
import mobileclient.talviro.com.msgclient.EmptyBodyOkClient;
import com.talviro.mobileclient.types.TransferCallResponse;
import com.talviro.mobileclient.types.TransferDto;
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
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class MSGClient {

	private final String TAG = MSGClient.class.getSimpleName();

	/**
	 * Created lazily by getInstance and never replaced, so every caller shares one adapter, one
	 * cookie store and one set of proxies.
	 */
	private static MSGClient instance;

	private RestAdapter restAdapter;
	/**
	 * Also registered as the JVM default CookieHandler, so the interceptor and clearSession work
	 * on the store that other HTTP code in the process sees.
	 */
	private CookieManager cookieManager;
	private OkHttpClient okHttpClient;

	/**
	 * Retrofit proxies created once in the constructor from the same restAdapter, so they all use
	 * the same headers, cookies, timeouts and converter.
	 */
	private IWhitepages whitePages;
	private IAuthentication authentication;
	private IConfiguration configuration;
	private IAbsence absence;
	private IAbsenceV2 absenceV2;
	private IDirectory directory;
	private IAttendant attendant;
	private IQueueControl queueControl;
	private ICallControl callControl;
	private IMessaging messaging;
	private IConference conference;

	/**
	 * Synchronized so two threads that both find instance null cannot each build a client, since
	 * each construction would replace the default CookieHandler and split the cookie store.
	 */
	public static synchronized MSGClient getInstance() {
		if (instance == null)
			instance = new MSGClient();
		return instance;
	}

	private MSGClient() {
		GsonBuilder gsonBuilder = new GsonBuilder();
        // Reads a JSON number as milliseconds since the epoch, so 0 becomes the epoch instant and
        // 1000 one second after it; a string such as an ISO date or a JSON object makes the
        // conversion throw and the response fails to parse.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });

        // Counterpart of the deserializer above: writes Date as its getTime() number, so a date
        // sent to the server comes back in the same millisecond form when read.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date date, Type typeofT, JsonSerializationContext context) {
                return context.serialize(date.getTime());
            }
        });
		// This converter handles every request and response body for all proxies, so the Date
		// rules above apply across the whole API.
		Gson gson = gsonBuilder.create();
		GsonConverter gsonConverter = new GsonConverter(gson);

		cookieManager = new CookieManager();
		// ACCEPT_ALL keeps cookies from any host, not only the origin that set them.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// Replaces the process-wide handler; anything else that relies on
		// CookieHandler.getDefault() now reads and writes this same store.
		CookieHandler.setDefault(cookieManager);

		// Sets the MSGClients requestheader.
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// Set on every request, including GETs without a body, so the server always
				// answers in JSON for the Gson converter.
				request.addHeader("Accept", "application/json");
				request.addHeader("Content-Type", "application/json");

				// 1 hour expiration time for the cookie
				long middlewareCookieExpirationTime = 60 * 60 * 1000;
				// Each stored cookie becomes its own Cookie header, so two stored cookies produce
				// two Cookie headers on the request; when the store is empty, for example right
				// after clearSession, no Cookie header is sent.
				for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
					// The hour is 60 × 60 × 1000 = 3,600,000 ms added to the current time on each
					// request, so the expires text always lies one hour after that request; it
					// only shapes the header text and does not change when the stored cookie
					// expires.
					Date expires = new Date(System.currentTimeMillis() + middlewareCookieExpirationTime);
					String pattern = "EEE, dd MMM yyyy HH:mm:ss zzz";
					// Locale.ENGLISH keeps day and month names in English whatever the device
					// language, matching the usual HTTP date form of the pattern.
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
					String dateString = format.format(expires);
					// Builds name=value followed by path, domain and the computed expiry, taking
					// path and domain from the stored cookie as they are.
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain()  +";expires="+ dateString;
					request.addHeader("Cookie", cookieString);
				}
			}
		};
		okHttpClient = new OkHttpClient();
		// Connect waits up to 60 seconds and each read up to 120 seconds, so a blocked call can
		// hold its thread for minutes before RetrofitError is thrown.
		okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
		// BASIC logging writes the request method and URL plus the response status and time;
		// bodies are not logged at this level.
		restAdapter = new RestAdapter.Builder()
				.setEndpoint(ClientInitializer.MSG_URL)
				.setRequestInterceptor(requestInterceptor)
				.setClient(new EmptyBodyOkClient(okHttpClient))
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.setConverter(gsonConverter)
				.build();
		
		// Proxy creation order has no effect; it only needs the built restAdapter, which is why
		// these lines come after build().
		whitePages = restAdapter.create(IWhitepages.class);
		authentication = restAdapter.create(IAuthentication.class);
		configuration = restAdapter.create(IConfiguration.class);
		absence = restAdapter.create(IAbsence.class);
		absenceV2 = restAdapter.create(IAbsenceV2.class);
		directory = restAdapter.create(IDirectory.class);
		attendant = restAdapter.create(IAttendant.class);
		queueControl = restAdapter.create(IQueueControl.class);
		callControl = restAdapter.create(ICallControl.class);
		messaging = restAdapter.create(IMessaging.class);
		conference = restAdapter.create(IConference.class);
		// Reaching this log line means every proxy exists; getInstance only returns the client
		// after the constructor finishes.
		Log.i(TAG, "initialized");
	}
	
	/**
	 * Empties the shared cookie store, so later requests go out without Cookie headers until a
	 * response sets new cookies; because the store is the JVM default, this also clears cookies
	 * for other users of that handler.
	 */
	public void clearSession() {
		cookieManager.getCookieStore().removeAll();
	}

	// Authentication APi methods
	public LoginResponse loginWithDto(LoginDto loginDto) throws RetrofitError {
		Log.i(TAG, String.format("loginWithDto(%s)", loginDto));
		LoginResponse response = authentication.loginWithDto(loginDto);
		return response;
	}
	
	public LogoutResponse logout() throws RetrofitError {
		Log.i(TAG, "logout()");
		LogoutResponse response = authentication.logout();
		return response;
	}

	/**
	 * Returns the response as an untyped JsonElement, leaving callers to read its fields;
	 * RetrofitError can still escape here although no throws clause is declared.
	 */
	public JsonElement getSubscriptions() {
		Log.i(TAG, "getSubscriptions()");
		JsonElement response = authentication.getSubscriptions();
		return response;
	}

	public Response sendPasswordOnSMS(LoginDto loginDto) throws RetrofitError {
		Log.i(TAG, String.format("sendPasswordOnSMS(%s)", loginDto));
		Response response = authentication.sendPasswordOnSMS(loginDto);
		return response;
	}

	// Configuration API methods.
	// phone

	public GetColleagueNumberResponse getColleagueNumber(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getColleagueNumber(%s, %s)", organization,
				login));
		GetColleagueNumberResponse response = configuration
				.getColleagueNumber(organization, login);
		return response;
	}

	public Response setColleagueNumber(String organization, String login,
			String agentId) throws RetrofitError {
		Log.i(TAG, String.format("setColleagueNumber(%s, %s, %s)", organization,
				login, agentId));
		Response response = configuration.setColleagueNumber(organization,
				login, agentId);
		return response;
	}

	public GetForwardingNumberResponse getForwardingNumber(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getForwardingNumber(%s, %s)", organization,
				login));
		GetForwardingNumberResponse response = configuration
				.getForwardingNumber(organization, login);
		return response;
	}

	public Response setForwardingNumber(String organization, String login,
			String phoneNumber) throws RetrofitError {
		Log.i(TAG, String.format("setForwardingNumber(%s, %s, %s)", organization, login, phoneNumber));
		Response response = configuration.setForwardingNumber(organization, login, phoneNumber);
		return response;
	}

	public GetAcdGroupNumberNumberResponse getAcdGroupNumberNumber(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getAcdGroupNumberNumber(%s, %s)",
				organization, login));
		GetAcdGroupNumberNumberResponse response = configuration
				.getAcdGroupNumberNumber(organization, login);
		return response;
	}

	public Response setAcdGroupNumberNumber(String organization, String login,
			String acdGroupNumber) throws RetrofitError {
		Log.i(TAG, String.format(
				"setAcdGroupNumberNumber(%s, %s, %s)",
				organization, login, acdGroupNumber));
		Response response = configuration.setAcdGroupNumberNumber(organization,
				login, acdGroupNumber);
		return response;
	}

	public GetSwitchboardNumberResponse getSwitchboardNumber(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getSwitchboardNumber(%s, %s)", organization, login));
		GetSwitchboardNumberResponse response = configuration.getSwitchboardNumber(organization, login);
		return response;
	}

	public Response setSwitchboardNumber(String organization, String login,
			String virtualNumber) throws RetrofitError {
		Log.i(TAG, String.format(
				"setSwitchboardNumber(%s, %s, %s)",
				organization, login, virtualNumber));
		Response response = configuration.setSwitchboardNumber(organization,
				login, virtualNumber);
		return response;
	}

	public GetCompanyDisplayNumberResponse getCompanyDisplayNumber(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format(
				"getCompanyDisplayNumber(%s, %s)",
				organization, login));
		GetCompanyDisplayNumberResponse response = configuration.getCompanyDisplayNumber(organization, login);
		return response;
	}

	/**
	 * Both flags are sent exactly as passed; this method does not check them against each other or
	 * against the number.
	 */
	public Response setCompanyDisplayNumber(String organization, String login,
			String companyDisplayNumber, boolean indicatorOnDisplay,
			boolean hideCompanyNumber) throws RetrofitError {
		Log.i(TAG, String.format(
				"setCompanyDisplayNumber(%s, %s, %s, %s, %s)",
				organization, login, companyDisplayNumber, indicatorOnDisplay, hideCompanyNumber));
		Response response = configuration.setCompanyDisplayNumber(
				organization, login, companyDisplayNumber, indicatorOnDisplay,
				hideCompanyNumber);
		return response;
	}

	public GetDisplayNumberResponse getDisplayNumber(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getDisplayNumber(%s, %s)", organization, login));
		GetDisplayNumberResponse response = configuration.getDisplayNumber(organization, login);
		return response;
	}

	/**
	 * Sends the DisplayNumber object as given; its fields are not inspected here.
	 */
	public Response setDisplayNumber(String organization, String login,
			DisplayNumber displayNumber) throws RetrofitError {
		Log.i(TAG, String.format("setDisplayNumber(%s, %s, %s)", organization, login, displayNumber));
		Response response = configuration.setDisplayNumber(organization, login, displayNumber);
		return response;
	}

	public GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHours(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getDisplayNumberAfterWorkHours(%s, %s)", organization, login));
		GetDisplayNumberAfterWorkHoursResponse response = configuration.getDisplayNumberAfterWorkHours(organization, login);
		return response;
	}

	public Response setDisplayNumberAfterWorkHours(String organization,
			String login, DisplayNumber displayNumber) throws RetrofitError {
		Log.i(TAG, String.format("setDisplayNumberAfterWorkHours(%s, %s, %s)", organization, login, displayNumber));
		Response response = configuration.setDisplayNumberAfterWorkHours(organization, login, displayNumber);
		return response;
	}

	public GetAbsenceActivatedForMobileResponse getAbsenceActivatedForMobile(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getAbsenceActivatedForMobile(%s, %s)", organization, login));
		GetAbsenceActivatedForMobileResponse response = configuration.getAbsenceActivatedForMobile(organization, login);
		return response;
	}

	/**
	 * The activate flag goes to the server unchanged; true and false use the same endpoint.
	 */
	public Response setAbsenceActivatedForMobile(String organization,
			String login, boolean activate) throws RetrofitError {
		Log.i(TAG, String.format("setAbsenceActivatedForMobile(%s, %s, %s)", organization, login, activate));
		Response response = configuration.setAbsenceActivatedForMobile(organization, login, activate);
		return response;
	}

	public GetTimeRoutingActivatedForMobileResponse getTimeRoutingActivatedForMobile(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getTimeRoutingActivatedForMobile(%s, %s)", organization, login));
		GetTimeRoutingActivatedForMobileResponse response = configuration.getTimeRoutingActivatedForMobile(organization, login);
		return response;
	}

	public Response setTimeRoutingActivatedForMobile(String organization,
			String login, boolean activate) throws RetrofitError {
		Log.i(TAG, String.format("setTimeRoutingActivatedForMobile(%s, %s, %s)", organization, login, activate));
		Response response = configuration.setTimeRoutingActivatedForMobile(organization, login, activate);
		return response;
	}
	// EndUserProfiles

	public GetEndUserProfilesResponse getEndUserProfiles(String organization) throws RetrofitError {
		Log.i(TAG, String.format("getEndUserProfiles(%s)", organization));
		GetEndUserProfilesResponse response = configuration.getEndUserProfiles(organization);
		return response;
	}

	public GetActiveProfileResponse getActiveProfile(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getActiveProfile(%s, %s)", organization, login));
		GetActiveProfileResponse response = configuration.getActiveProfile(organization, login);
		return response;
	}

	/**
	 * The profile is an int passed through as is; valid values depend on what getEndUserProfiles
	 * returns from the server.
	 */
	public Response setActiveProfile(String organization, String login, int profile)
			throws RetrofitError {
		Log.i(TAG, String.format("setActiveProfile(%s, %s, %s)", organization, login, profile));
		Response response = configuration.setActiveProfile(organization, login, profile);
		return response;
	}

	// DiversionControl
	public Response setNoReplyTime(String organization, String login, int noReplyTime) {
		Log.i(TAG, String.format("setNoReplyTime(%s, %s, %s)", organization, login, noReplyTime));
		Response response = configuration.setNoReplyTime(organization, login, noReplyTime);
		return response;
	}

	public GetNoReplyTimeResponse getNoReplyTime(String organization, String login) {
		Log.i(TAG, String.format("getNoReplyTime(%s, %s)", organization, login));
		GetNoReplyTimeResponse response = configuration.getNoReplyTime(organization, login);
		return response;
	}

	// Whitelist
	public GetWhitelistResponse getWhiteList(String organization, String login)
			throws RetrofitError {
		Log.i(TAG, String.format("getWhiteList(%s,%s)", organization, login));
		GetWhitelistResponse response = configuration
				.getWhitelist(organization, login);
		return response;
	}

	/**
	 * whitelist must not be null, because its number is read for the log line before the request
	 * starts.
	 */
	public Response addWhiteListEntry(String organization, String login, ListEntry whitelist) throws RetrofitError {
		Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", organization, login, whitelist.getNumber()));
		Response response = configuration.addWhitelistEntry(organization, login, whitelist);
		return response;
	}

	/**
	 * The int index picks the entry to delete on the server; nothing is checked locally against
	 * the current list.
	 */
	public Response deleteWhiteListEntry(String organization, String login, int index) throws RetrofitError {
		Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", organization, login, index));
		Response response = configuration.deleteWhitelistEntry(organization, login, index);
		return response;
	}

	/**
	 * Sends the full given list in one request instead of a separate call per entry.
	 */
	public Response setWhiteList(String organization, String login, List<ListEntry> whitelist)
			throws RetrofitError {
		Log.i(TAG, String.format("setWhiteList(%s,%s, %s)", organization, login, whitelist.toArray()));
		Response response = configuration.setWhitelist(organization, login, whitelist);
		return response;
	}

	// Modes
	public GetModesResponse getModes(String organization, String login) {
		Log.i(TAG, String.format("getModes(%s,%s)", organization, login));
		GetModesResponse response = configuration.getModes(organization, login);
		return response;
	}

	/**
	 * mode must not be null, since mode.getMode() is read for logging before the call.
	 */
	public Response setMode(String organization, String login, Mode mode) {
		Log.i(TAG, String.format("setMode(%s,%s, %s)", organization, login, mode.getMode()));
		Response response = configuration.setMode(organization, login, mode);
		return response;
	}

	// Absence API methods.
	public AddAbsenceEntryResponse addAbsenceEntry(AbsenceEntry absenceEntry) throws RetrofitError {
		Log.i(TAG, String.format("addAbsenceEntry(%s)", absenceEntry.getReasonId()));
		AddAbsenceEntryResponse response = absence.addAbsenceEntry(absenceEntry);
		return response;
	}

	public Response removeAbsenceEntry(String organization, String login, int absenceId)
			throws RetrofitError {
		Log.i(TAG, String.format(
				"removeAbsenceEntry(%s, %s, %s)", organization, login, absenceId));
		Response response = absence.removeAbsenceEntry(organization, login, absenceId);
		return response;
	}

	/**
	 * Absence types are fetched per organization and language id, with no login.
	 */
	public GetAbsenceTypesResponse getAbsenceTypes(String organization, int languageId)
			throws RetrofitError {
		Log.i(TAG, String.format("getAbsenceTypes(%s, %s)", organization,
				languageId));
		GetAbsenceTypesResponse response = absence.getAbsenceTypes(organization,
				languageId);
		return response;
	}

	/**
	 * organization and login appear only in the log line; only languageId reaches the request.
	 */
	public JsonElement getAbsenceReasons(String organization, String login, int languageId) throws RetrofitError {
		Log.i(TAG, String.format("getAbsenceReasons(%s, %s, %s)", organization, login, languageId));
		JsonElement response = absence.getAbsenceReasons(languageId);
		return response;
	}

	/**
	 * Unlike getAbsenceReasons above, this version sends organization, login and the language as a
	 * String through the V2 proxy.
	 */
	public JsonElement getAbsenceReasonsV2(String organization, String login, String languageId) throws RetrofitError {
		Log.i(TAG, String.format("getAbsenceReasonsV2(%s, %s, %s)", organization, login, languageId));
		JsonElement response = absenceV2.getAbsenceReasons(organization, login, languageId);
		return response;
	}

	public GetAbsenceEntryResponse getCurrentAbsenceEntry(String organization, String login)
			throws RetrofitError {
		Log.i(TAG, String.format(
				"getCurrentAbsenceEntry(%s, %s)", organization, login));
		GetAbsenceEntryResponse response = absence.getCurrentAbsenceEntry(organization, login);
		return response;
	}

	/**
	 * from and to pass through as strings without parsing, so their format must already be what
	 * the server expects.
	 */
	public GetAbsenceEntriesResponse getAbsenceEntries(String organization, String login, String from, String to)
			throws RetrofitError {
		Log.i(TAG, String.format(
				"getAbsenceEntries(%s,%s, %s, %s)", organization, login, from, to));
		GetAbsenceEntriesResponse response = absence.getAbsenceEntriesWithStringInterval(organization, login, from, to);
		return response;
	}

	/**
	 * duration is sent in decimal text, so 30 becomes "30"; absenceEntry must be non-null because
	 * its reason id is logged.
	 */
	public SetCurrentAbsenceEntryResponse setCurrentAbsenceEntry(AbsenceEntry absenceEntry, int duration) throws RetrofitError {
		Log.i(TAG, String.format(
				"setCurrentAbsenceEntry(%s, %s)",
				absenceEntry.getReasonId(), duration));
		SetCurrentAbsenceEntryResponse response = absence.setCurrentAbsenceEntry(absenceEntry, Integer.toString(duration));
		return response;
	}

	public Response removeCurrentAbsenceEntries(
			String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format(
				"removeCurrentAbsenceEntries(%s, %s)", organization, login));
		Response response = absence.removeCurrentAbsenceEntries(organization, login);
		return response;
	}

	// Directory API methods
	public JsonElement getContacts(String organization, String login,
			int directory, int type) throws RetrofitError {
		Log.i(TAG, String.format("getContacts(%s,%s, %s, %s)", organization,
				login, directory, type));
		JsonElement response = this.directory.getContacts(organization, login,
				directory, type);
		return response;
	}

	// Attendant API methods
	// Service number API methods
	public JsonElement getServiceNumbers(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getServiceNumbers(%s,%s)", organization, login));
		JsonElement response = directory.getServiceNumbers(organization, login);
		return response;
	}
	
	public JsonElement getEndUserAccess(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getEndUserAccess(%s,%s)", organization, login));
		JsonElement response = directory.getEndUserAccess(organization, login);
		return response;
	}
	
	/**
	 * Call logs for a service number come from the attendant proxy; the dates are forwarded as
	 * strings, as in getAbsenceEntries.
	 */
	public GetCallLogResponse getServiceNumberLogs(String organization,
			String login, String serviceNumber, String from, String to)
			throws RetrofitError {
		Log.i(TAG, String.format(
				"getServiceNumberLogs(%s,%s, %s, %s, %s)", organization, login, serviceNumber,
				from, to));
		GetCallLogResponse response = attendant.getServiceNumberCallLog(organization, login, serviceNumber,
				from, to);
		return response;
	}

	// Queue control skills management API methods
	public JsonElement getSkills(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getSkills(%s,%s)", organization, login));
		JsonElement response = queueControl.getSkills(organization, login);
		return response;
	}

	public JsonElement getAgentState(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("getAgentState(%s,%s)", organization, login));
		JsonElement response = queueControl.getAgentState(organization, login);
		return response;
	}
	
	/**
	 * loginAgent and logoutAgent send only organization and login; any agent state change is made
	 * by the server.
	 */
	public Response loginAgent(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("loginAgent(%s,%s)", organization, login));
		Response response = queueControl.loginAgent(organization, login);
		return response;
	}
	
	public Response logoutAgent(String organization, String login) throws RetrofitError {
		Log.i(TAG, String.format("logoutAgent(%s,%s)", organization, login));
		Response response = queueControl.logoutAgent(organization, login);
		return response;
	}

	/**
	 * skill must be non-null because its queue name is logged before the request.
	 */
	public Response editSkill(String organization, String login, Skill skill)
			throws RetrofitError {
		Log.i(TAG, String.format("editSkill(%s,%s, %s)", organization, login,
				skill.getQueueName()));
		Response response = queueControl.editSkill(organization, login, skill);
		return response;
	}
	
	// Attendant API methods
	public Response parkCall(long callId) {
		Log.i(TAG, String.format("parkCall(%s)", callId));
		Response response = attendant.parkCall(callId);
		return response;
	}

	public Response disconnectCall(long callId, String connId) {
		Log.i(TAG, String.format("disconnectCall(%s,%s)", callId, connId));
		Response response = attendant.disconnectCall(callId, connId);
		return response;
	}
	
	public Response retreiveCall(long callId, String connId) {
		Log.i(TAG, String.format("retreiveCall(%s,%s)", callId, connId));
		Response response = attendant.retrieveCall(callId, connId);
		return response;
	}
	
	public Response toggleCall(long callId, String connId) {
		Log.i(TAG, String.format("toggleCall(%s,%s)", callId, connId));
		Response response = attendant.toggleCall(callId, connId);
		return response;
	}
	
	public Response transferCall(long callId, String dstPhone, int transferType)
			throws RetrofitError {
		Log.i(TAG, String.format("transferCall(%s,%s, %s)", callId, dstPhone,
				transferType));
		Response response = attendant.transferCall(callId, dstPhone, transferType);
		return response;
	}
	
	/**
	 * Calls the same transfer endpoint as transferCall with transferType fixed at 1, so
	 * consultationCall(5, "200") makes the same request as transferCall(5, "200", 1).
	 */
	public Response consultationCall(long callId, String dstPhoneId) {
		Log.i(TAG, String.format("consultationCall(%s,%s)", callId, dstPhoneId));
		Response response = attendant.transferCall(callId, dstPhoneId, 1);
		return response;
	}
	
	/**
	 * Only the call id is sent; the server must still know which consultation belongs to that
	 * call.
	 */
	public Response completeCallTransfer(long callId) {
		Log.i(TAG, String.format("completeCallTransfer(%s)", callId));
		Response response = attendant.completeTransferCall(callId);
		return response;
	}
	
	/**
	 * Same organization and login arguments as getActiveCalls below, but this one asks the
	 * attendant proxy, and both log under the same text.
	 */
	public GetActiveCallsResponse getAttendantActiveCalls(String organization, String login)
	{
		Log.i(TAG, String.format("getActiveCalls(%s,%s)", organization, login));
		GetActiveCallsResponse response = attendant.getActiveCalls(organization, login);
		return response;
	}
	
	// Call control API methods
	
	public TransferCallResponse transferCallWithDto(String organization,
			String login, TransferDto transferDto) throws RetrofitError {
		Log.i(TAG, String.format("transferCallWithDto(%s,%s, %s, %s, %s)",
				organization, login, transferDto.getCaller(),
				transferDto.getCallee(), transferDto.getTransferee()));
		TransferCallResponse response = callControl.transferCallWithDto(organization, login, transferDto);
		return response;
	}
	
	/**
	 * callDto must be non-null since its caller, callee and display number are logged before the
	 * call is sent.
	 */
	public Response clickToCallWithDto(String organization, String login, CallDto callDto) throws RetrofitError {
		Log.i(TAG, String.format("transferCallWithDto(%s,%s, %s, %s, %s)",
				organization, login, callDto.getCaller(),
				callDto.getCallee(), callDto.getDisplayNumber()));
		Response response = callControl.clickToCallWithDto(organization, login, callDto);
		return response;
	}
	
	/**
	 * Sends only organization and login; which calls get joined is decided by the server.
	 */
	public Response connectAtoC(String organization, String login)
	{
		Log.i(TAG, String.format("connectAtoC(%s,%s)", organization, login));
		Response response = callControl.connectAtoC(organization, login);
		return response;
	}
	
	public GetActiveCallsResponse getActiveCalls(String organization, String login)
	{
		Log.i(TAG, String.format("getActiveCalls(%s,%s)", organization, login));
		GetActiveCallsResponse response = callControl.getActiveCalls(organization, login);
		return response;
	}
	
	
	/**
	 * Always sends 1 and -1 as the last two arguments after the dates, so callers cannot set those
	 * values.
	 */
	public JsonElement getEndUserCallLog(String organization, String login,
			String fromDate, String toDate)
	{
		Log.i(TAG, String.format("getEndUserCallLog(%s,%s,%s,%s)", organization, login, fromDate, toDate));
		JsonElement response = callControl.getEndUserCallLog(organization, login, fromDate, toDate, 1, -1);
		return response;
	}

	// Messaging api methods
	public SendSMSResponse sendSMSWithDto(String organization,
			String login, SmsDto smsDto) throws RetrofitError {
		Log.i(TAG, String.format("sendSMSWithDto(%s,%s, %s)", organization,
				login,
				"TO:" + smsDto.getRecipients() + ": " + smsDto.getMessage()));
		SendSMSResponse response = messaging.sendSMSWithDto(organization,
				login, smsDto);
		return response;
	}

	/**
	 * emailDto must be non-null, since its recipients and message are read for the log line before
	 * the call.
	 */
	public SendEmailResponse sendEmailWithDto(String organization, String login, EmailDto emailDto) throws RetrofitError {
		Log.i(TAG, String.format("sendSMSWithDto(%s,%s, %s)", organization,
				login,
				"TO:" + emailDto.getRecipients() + ": " + emailDto.getMessage()));
		SendEmailResponse response = messaging.sendEmailWitDto(organization,
				login, emailDto);
		return response;
	}

	// Whitepages API methods.
	public SearchResponse search(String query) throws RetrofitError {
		Log.i(TAG, String.format(
				"search(%s)", query));
		SearchResponse response = whitePages.search(query, "vcard");
		return response;
	}
	
	// Conference API methods
	public ReserveConferenceResponse reserveConference(String organization, String login, Conference rConference) {
		Log.i(TAG, String.format("reserveConference(%s,%s, %s)", organization, login, rConference.getOwner()));
		ReserveConferenceResponse response = conference.reserveConference(organization, login, rConference);
		return response;
	}
	
	/**
	 * Looks up by owner name instead of login and returns the raw JSON list of reservations.
	 */
	public JsonElement getReservedConferences(String organization, String ownerName) {
		Log.i(TAG, String.format("getReservedConferences(%s,%s)", organization, ownerName));
		JsonElement response = conference.getReservedConferences(organization, ownerName);
		return response;
	}
	
	/**
	 * The conference id is passed as a String and forwarded unchanged.
	 */
	public Response disconnectConference(String organization, String login, String conferenceID) {
		Log.i(TAG, String.format("connectConference(%s,%s, %s)", organization, login, conferenceID));
		Response response = conference.disconnectConference(organization, login, conferenceID);
		return response;
	}
	
	/**
	 * participants must be non-null because it is converted for the log line before the request;
	 * the list and payingParty are then forwarded unchanged.
	 */
	public ConnectConferenceResponse connectConference(String organization, String login,
														List<Participant> participants, String payingParty) {
		Log.i(TAG, String.format("connectConference(%s,%s, %s, %s)", organization, login, participants.toArray().toString(), payingParty));
		ConnectConferenceResponse response = conference.connectConference(organization, login,participants, payingParty);
		return response;
	}
}
