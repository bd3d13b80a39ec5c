/*
 * Reads or changes the agent's no-reply time on the server in a background task and caches the
 * last known value in a static field that all instances share. doInBackground checks connectivity,
 * then dispatches on params[0] to the read request (541) or the write request (542); both take
 * organization and login from the default shared preferences. When a request returns 103 the
 * session is renewed through Authentication, and the same task runs once more if that returns 100.
 * clearAgentData and getNoReplyTime let other code reset or read the cached value.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;

import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetNoReplyTimeResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.NetworkUtil;

public class Agents extends RequestTask {

    /**
     * Static, so the cached value outlives the task that fetched it; it stays null until a read or
     * write succeeds, and again after clearAgentData.
     */
    private static String mNoReplyTime;
    private String mAgentSetting;

    Context mContext;

    public Agents(String agentSetting, Context context)
    {
        mContext = context;
        mAgentSetting = agentSetting;
    }

    private int updateNoReplyTime() {
        int result = 0;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNoReplyTimeResponse noReplyTime = MSGClient.getInstance(mContext).getNoReplyTime(preferences
                    .getString("organization", null), preferences.getString("login", null));

            if (noReplyTime.getCode() == HttpURLConnection.HTTP_OK) {
                mNoReplyTime = Integer.toString(noReplyTime.getNoReplyTime());
                // The cache is set before 513 is returned, so a caller that sees 513 can read
                // getNoReplyTime right away.
                return 513;
            }

            else if (noReplyTime.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // session expired
                result = 103;
            }

            return result;
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    private int setNoReplyTime() {
        // 569 covers any HTTP code other than 200 or 401 and any exception, including a
        // NumberFormatException when mAgentSetting is not an integer such as "abc".
        int result = 569;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response setNoReplyTime = MSGClient.getInstance(mContext).setNoReplyTime(preferences
                    .getString("organization", null), preferences.getString("login", null),
                    Integer.parseInt(mAgentSetting));

            if (setNoReplyTime.getCode() == HttpURLConnection.HTTP_OK) {
                // Caches the string that was sent, e.g. "30", instead of reading the value back
                // from the server.
                mNoReplyTime = mAgentSetting;
                return 513;
            }

            else if (setNoReplyTime.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // session expired
                result = 103;
            }

            return result;
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 569;
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // check network connection
        if (!NetworkUtil.isConnected(mContext)) {
            // Without a network no request is made and no session renewal is tried.
            return 1;
        }

        int result = doRequestedTask(params);

        // on an expired session, log in again and retry once
        if (result == 103) {
            // Only one retry is made: if the second attempt also returns 103, that value is passed
            // back unchanged.
            if(Authentication.renewSession(mContext) == 100)
                result = doRequestedTask(params);
        }

        return result;
    }

    private int doRequestedTask(Integer[] params) {
        // params must hold at least one element; an empty array throws
        // ArrayIndexOutOfBoundsException.
        int task = params[0];

        switch (task) {
            case 541:
                return updateNoReplyTime();

            case 542:
                return setNoReplyTime();

            // An unknown task code returns 0 without any network call.
            default: return 0;
        }
    }

    public static void clearAgentData()
    {
        mNoReplyTime = null;
    }

    public static String getNoReplyTime()
    {
        return mNoReplyTime;
    }
}
