/*
 * Runs login, logout and password requests in a background task and keeps process-wide session
 * state in static fields: the credentials, the context, and the subscriptions and products fetched
 * after a login. doInBackground dispatches on params[0]; when offline only task 109 goes ahead,
 * checking the credentials against those stored in preferences and loading subscriptions from a
 * local file. A successful online login writes user data to shared preferences and saves the
 * subscriptions JSON for the offline path, while a failed login or a logout clears those
 * preferences and the static caches of the other request classes. renewSession lets other tasks
 * log in again with the stored credentials.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.model.authentication.LoginDto;
import mobileclient.talviro.com.model.authentication.Product;
import mobileclient.talviro.com.model.authentication.Subscription;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetSubscriptionsResponse;
import com.talviro.mobileclient.types.LoginResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class Authentication extends RequestTask {

    /**
     * Each subscription update replaces this reference with the list taken from the response, so
     * the synchronized wrapper is there only until the first update.
     */
    private static List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());
    /**
     * Keyed by product id and cleared and rebuilt on every subscription update; getProducts hands
     * out this same map, so callers see later rebuilds.
     */
    private static Map<Integer, Product> products = Collections.synchronizedMap(new HashMap<Integer, Product>());
    private static String TAG = "Authentication";

    /**
     * These fields are static, so every constructor call overwrites what an earlier instance set;
     * renewSession and all instances share them.
     */
    private static String mLogin;
    private static String mPassword;
    private static Context mContext;

    public static final int VPN_SERVICE_PROVIDER_ROLE = 2000;
    public static final int VPN_ADMINISTRATOR_ROLE = 2010;
    public static final int VPN_END_USER_ROLE = 2020;
    public static final int SERVICE_PROVIDER_ROLE = 1000;
    public static final int ADMINISTRATOR_ROLE = 1010;
    public static final int ATTENDANT_ROLE = 1020;
    public static final int CUSTOMER_CARE_ROLE = 1030;
    public static final int TRUNK_PROVIDER_ROLE = 1040;

    public static final int TRIGGERING_PRODUCT = 2100;
    public static final int TRIGGERING_FULL_PRODUCT = 2101;
    public static final int TRIGGERING_INBOUND_PRODUCT = 2102;
    public static final int TRIGGERING_OUTBOUND_PRODUCT = 2103;

    public static final int SWB_PRODUCT = 3000;
    public static final int SWB_ADMINISTRATOR_PRODUCT = 3001;
    public static final int SWB_EXCHANGE_PRODUCT = 3002;
    public static final int SWB_A_NUMBER_LOG_PRODUCT = 3003;

    public static final int WHITEPAGES_SEARCH = 3100;

    public static final int ABSENCE_PRODUCT = 4000;

    public static final int CONFERENCE_PRODUCT = 5000;
    public static final int CONFERENCE_FIXED_PRODUCT = 5001;

    public static final int VOIP_PRODUCT = 6000;

    /**
     * userKey is kept as mPassword, and addUserData later stores it under "user_key".
     */
    public Authentication(String login, String userKey, Context context)
    {
        mLogin = login;
        mPassword = userKey;
        mContext = context;
    }

    /**
     * Leaves the credentials set by an earlier instance in place, which the logout task and a
     * later 109 task then use.
     */
    public Authentication(Context context)
    {
        mContext = context;
    }

    /**
     * Takes the credentials from preferences rather than the static fields, so it works after a
     * new Authentication(Context) has been created.
     */
    public static int renewSession(Context context) {
        mContext = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A request still under way after a log-out does not log the user in again.
        if (!preferences.getBoolean("logged_on", false))
            return 104;
        mLogin = preferences.getString("login", null);
        mPassword = preferences.getString("user_key", null);
        return login(mLogin, mPassword);
    }

    /**
     * Uses the static mContext, so a constructor or renewSession must have set it first. Returns
     * 100 only for HTTP 200 with user data; 200 without user data gives 0, 401 gives 104, 403
     * gives 105, and anything else or an exception gives 106. Every result other than 100 clears
     * the user data.
     */
    public static int login(String login, String password) {
        try {
            LoginDto loginDto = new LoginDto(null, login, password, Configurations.APPID);
            LoginResponse response = MSGClient.getInstance(mContext).loginWithDto(loginDto);

            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                // Subscriptions are fetched before addUserData because addUserData looks up
                // WHITEPAGES_SEARCH in products; in the reverse order it would check the previous
                // session's products.
                updateSubscriptions();

                if (response.getUserData() != null) {
                    addUserData(response);
                    return 100;
                }

                else {
                    clearUserData();
                    return 0;
                }
            }

            else if (response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
                clearUserData();
                return 104;
            }

            else if (response.getCode() == HttpURLConnection.HTTP_FORBIDDEN){
                clearUserData();
                return 105;
            }

            else {
                clearUserData();
                return 106;
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            clearUserData();
            return 106;
        }
    }

    /**
     * Compares the in-memory credentials with those stored by the last online login; a null mLogin
     * throws, which is caught and gives 106. Sets "logged_on" without contacting the server and
     * returns 102.
     */
    private static int offlineLogin() {
        Log.d(TAG, "offlineLogin()");
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String mStoredLogin = preferences.getString("login", null);
            String mStoredPassword = preferences.getString("user_key", null);

            if (mLogin.equals(mStoredLogin) && mPassword.equals(mStoredPassword)) {
                updateOfflineSubscriptions();
                // The commit is synchronous, so a later renewSession already sees "logged_on" as
                // true and may log in online with the stored credentials.
                preferences.edit().putBoolean("logged_on", true).commit();
                return 102;
            }

            else {
                return 104;
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            clearUserData();
            return 106;
        }
    }

    /**
     * A failed server logout is only recorded; the local session and user data are cleared anyway,
     * and the result is always 101.
     */
    private static int logout() {
        MSGClient msgClient = MSGClient.getInstance(mContext);
        try {
            msgClient.logout();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        msgClient.clearSession();
        clearUserData();
        return 101;
    }

    /**
     * The stored "user_key" is the in-memory mPassword, not a value from the response; each key is
     * committed in its own synchronous edit.
     */
    private static void addUserData(LoginResponse response) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        preferences.edit().putString("login", response.getUserData().getLogin()).commit();
        preferences.edit().putString("user_key", mPassword).commit();
        preferences.edit().putString("organization", response.getUserData().getOrganization())
                .commit();
        preferences.edit().putString("session_id", response.getSessionId()).commit();
        preferences.edit().putString("full_number", response.getUserData().getFullNumber())
                .commit();
        preferences.edit().putString("full_name", response.getUserData().getFirstName() + " " + response
                .getUserData().getLastName()).commit();
        preferences.edit().putBoolean("logged_on", true).commit();
        // This only turns the lookup off, e.g. when no product with id 3100 is present; nothing
        // here turns it back on.
        if(Authentication.getProducts().get(Authentication.WHITEPAGES_SEARCH) == null) {
            preferences.edit().putBoolean("show_number_lookup", false).commit();
        }
    }

    /**
     * "login" and "user_key" are kept, so offlineLogin can still compare against them;
     * renewSession returns 104 first because "logged_on" becomes false.
     */
    private static void clearUserData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        preferences.edit().putString("organization", "").commit();
        preferences.edit().putString("session_id", "").commit();
        preferences.edit().putString("full_number", "").commit();
        preferences.edit().putString("full_name", "").commit();
        preferences.edit().putBoolean("logged_on", false).commit();

        // Resets the static caches of the other request classes so that no data from the previous
        // session remains.
        AbsenceEntries.clearAbsenceEntries();
        AbsenceReasons.clearAbsenceReasons();
        AbsenceTypes.clearAbsenceTypes();
        Agents.clearAgentData();
        Calls.clearCalls();
        Configurations.clearConfigurations();
        Contacts.clearContacts();
        DisplayNumbers.clearDisplayNumbers();
        EWSSynchronization.clearSynmembers();
        ForwardingNumbers.clearForwardingNumbers();
        Logs.clearLogs();
        Modes.clearModes();
        PrivateNumber.clearPrivateNumberData();
        Queues.clearQueues();
        ScreeningLists.clearScreeningLists();
        ServiceNumbers.clearServiceNumbers();
        EndUserNumbers.clearEndUserNumbers();
        Whitepages.clearResults();
        WorkingHours.clearWorkingHours();
    }

    /**
     * A non-200 code throws IllegalStateException, which the catch below records; the file is then
     * not written and the earlier subscriptions and products stay as they were.
     */
    private static void updateSubscriptions() {
        try {
            JsonElement response = MSGClient.getInstance(mContext).getSubscriptions();
            Gson gson = new GsonBuilder().create();
            GetSubscriptionsResponse getSubscriptionsResponse = gson.fromJson(response, GetSubscriptionsResponse.class);

            if(getSubscriptionsResponse.getCode() == HttpURLConnection.HTTP_OK) {
                subscriptions = getSubscriptionsResponse.getSubscriptions();
                // Subscriptions without a product stay in the list but get no entry in products.
                products.clear();

                for (Subscription sub : getSubscriptionsResponse.getSubscriptions()) {
                    Log.d(TAG, "Updating Subscription:" + sub.toString());
                    if (sub.getProduct() != null) {
                        products.put(sub.getProduct().getId(), sub.getProduct());
                    }
                }
            }
            else {
                throw new IllegalStateException();
            }
            // Reached only after a 200 response; updateOfflineSubscriptions reads this file back.
            StorageUtil.writeToFile("Subscriptions", response.toString(), mContext);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does no code check, because the file is only written after a 200 response. A missing or
     * unparsable file is recorded, and the lists keep their earlier contents when parsing fails.
     */
    private static void updateOfflineSubscriptions() {
        Log.d(TAG, "updateOfflineSubscriptions()");
        try {
            String response = StorageUtil.readFromFile("Subscriptions", mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetSubscriptionsResponse getSubscriptionsResponse = gson.fromJson(response, GetSubscriptionsResponse.class);
            subscriptions = getSubscriptionsResponse.getSubscriptions();
            products.clear();
            for (Subscription sub : getSubscriptionsResponse.getSubscriptions()) {
                Log.d(TAG, "Updating Subscription:" + sub.toString());
                if (sub.getProduct() != null) {
                    products.put(sub.getProduct().getId(), sub.getProduct());
                }
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends only the login, with a null password. Returns 107 on 200, 104 on 401 and 108 on 404;
     * any other code or an exception gives 113.
     */
    private static int sendPassword() {
        int result = 113;
        try {
            LoginDto loginDto = new LoginDto(null, mLogin, null, Configurations.APPID);
            Response response = MSGClient.getInstance(mContext).sendPasswordOnSMS(loginDto);

            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                return 107;
            }

            else if (response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return 104;
            }

            else if (response.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return 108;
            }

            return result;
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 113;
        }
    }

    /**
     * Maps response codes the same way as sendPassword: 107, 104, 108, or 113 for any other code
     * or an exception.
     */
    private static int resetPassword() {
        int result = 113;
        try {
            LoginDto loginDto = new LoginDto(null, mLogin, null, Configurations.APPID);
            Response resetPassword = MSGClient.getInstance(mContext).resetPassword(loginDto);

            if (resetPassword.getCode() == HttpURLConnection.HTTP_OK) {
                return 107;
            }

            else if (resetPassword.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return 104;
            }

            else if (resetPassword.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return 108;
            }

            return result;
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 113;
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // check network connection
        if (!NetworkUtil.isConnected(mContext)) {
            // Offline, only login can go ahead, and it checks against the stored credentials;
            // every other task returns 1.
            if (params[0] == 109) {
                return offlineLogin();
            }
            return 1;
        }

        // params must hold at least one element; an empty array throws
        // ArrayIndexOutOfBoundsException.
        int task = params[0];
        switch (task) {
            case 109:
                // Uses whatever static credentials were last set, which are the constructor's when
                // the two-argument constructor was used.
                return login(mLogin, mPassword);

            case 110:
                return logout();

            case 112:
                return sendPassword();

            case 111:
                return resetPassword();

            default:
                return 0;
        }
    }

    public static Map<Integer, Product> getProducts() {
        return products;
    }

    public static List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
