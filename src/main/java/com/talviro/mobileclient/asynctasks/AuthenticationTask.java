package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AuthenticationData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.rest.MSGClient;
import mobileclient.talviro.com.model.authentication.LoginDto;
import com.talviro.mobileclient.types.LoginResponse;
import com.talviro.mobileclient.types.Response;

/**
 * The task responsible for logging in and logging out of the application.
 */
public class AuthenticationTask extends AbstractAsyncTask {
    private static String TAG = AuthenticationTask.class.getSimpleName();

    /**
     * This is static like prefs, so the static methods use the context of the most recently
     * constructed task.
     */
    static Context context = null;

    /**
     * Constructor for the class.
     *
     * @param prefs    preferences holding data
     * @param listener Listener for on completion callback
     */
    public AuthenticationTask(SharedPreferences prefs, OnTaskCompleteListener listener, Context c) {
        super(prefs, listener);
        context = c;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer result = 2;
        try {
            action = params[0];
            // This runs before the connectivity check, so it works offline. An unknown action
            // returns 2.
            if (action.equals("getofflinesubscriptions"))
                return getOfflineSubscriptions();
            if (!ConnectivityListener.CONNECTED) {
                return 3;
            }

            if (action.equals("login")) {
                result = Login();
            } else if (action.equals("logout")) {
                result = logout();
            } else if (action.equals("getsubscriptions")) {
                result = getSubscriptions();
            } else if (action.equals("sendpassword")) {
                result = sendPassword();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * This also rebinds the shared prefs to p before logging in. It returns true only when Login
     * returns 1.
     */
    public static boolean renewSession(SharedPreferences p) {
        prefs = p;
        return Login() == 1;
    }

    /**
     * Executes login by sending data to the MSG REST Api
     *
     * @return 1 if success, 5 if bad credentials, 2 on error, 6 as the default
     */
    public static int Login() {
        int result = 6;
        try {
            MSGClient mc = MSGClient.getInstance();
            // The credentials come from the userid and password prefs. The session fields below
            // are written only from the response.
            LoginResponse authResponse = mc.loginWithDto(new LoginDto(null, prefs.getString("userid", ""), prefs.getString("password", ""), Config.APPID));
            if (authResponse.getCode() == 200) {
                result = 1;
                prefs.edit().putString("organization", authResponse.getUserData().getOrganization()).apply();
                prefs.edit().putString("login", authResponse.getUserData().getLogin()).apply();
                prefs.edit().putString("session_id", authResponse.getSessionId()).apply();
                prefs.edit().putString("full_number", authResponse.getUserData().getFullNumber()).apply();
                prefs.edit().putString("full_name", authResponse.getUserData().getFirstName() + " " + authResponse.getUserData().getLastName()).apply();

                Crashlytics.setUserIdentifier(authResponse.getUserData().getLogin());
                // Its result is ignored, so a successful login still returns 1. The session was
                // just created, so no renewal is tried here.
                try {
                    AuthenticationData.updateSubscriptions(prefs.getString("login", ""), context);
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                }
            } else {
                // Any non-200 answer clears the stored session fields, so later calls send empty
                // organization and login. Codes other than 401 return 6.
                prefs.edit().putString("organization", "").apply();
                prefs.edit().putString("login", "").apply();
                prefs.edit().putString("session_id", "").apply();
                prefs.edit().putString("full_number", "").apply();
                prefs.edit().putString("full_name", "").apply();
                if (authResponse.getCode() == 401) {// 401 = Unauthorized
                    // The refused password is not kept for the offline log-in.
                    prefs.edit().putString("password", "").apply();
                    result = 5;
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * Executes logout by sending data to the MSG REST Api
     *
     * @return 1 if success, 2 as the default
     */
    public static int logout() {
        int result = 2;
        try {
            MSGClient mc = MSGClient.getInstance();
            mc.logout();
            // This is reached only if logout did not throw. Otherwise the session is kept and 2 is
            // returned.
            mc.clearSession();
            result = 1;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * Updates the subscriptions, renewing the session once if it has expired
     *
     * @return same value as updateSubscriptions response, 4 if the session could not be renewed, or 2 on error
     */
    public static int getSubscriptions() {
        int result = 2;
        try {
            result = AuthenticationData.updateSubscriptions(prefs.getString("login", ""), context);
            if (result == 4) {
                if (AuthenticationTask.renewSession(prefs)) {
                    return AuthenticationData.updateSubscriptions(prefs.getString("login", ""), context);
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * @return same value as updateOfflineSubscriptions response or 2 on error
     */
    public static int getOfflineSubscriptions() {
        int result = 2;
        try {
            result = AuthenticationData.updateOfflineSubscriptions(prefs.getString("login", ""), context);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }

    /**
     * @return 7 if success, 5 if unauthorized, 8 if the server answers 404, 2 as the default
     */
    public static int sendPassword() {
        int result = 2;
        try {
            MSGClient mc = MSGClient.getInstance();
            // Only userid is sent. Response codes other than 200, 401 and 404 leave the result at
            // 2.
            Response authResponse = mc.sendPasswordOnSMS(new LoginDto(null, prefs.getString("userid", ""), null, Config.APPID));
            if (authResponse.getCode() == 200) {// 200 - OK
                result = 7;
            } else if (authResponse.getCode() == 401) {// 401 = Unauthorized
                result = 5;
            } else if (authResponse.getCode() == 404) {
                result = 8;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 2;
        }
        return result;
    }
}
