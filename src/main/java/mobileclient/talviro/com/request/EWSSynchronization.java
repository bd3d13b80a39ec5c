/*
 * Fetches the organization's synchronization members from the messaging server into a static map
 * keyed by login, and sends edits for a single member. doInBackground checks connectivity, runs
 * option 565 (fetch) or 566 (edit) from its first argument, and retries once after a session
 * renewal when the first attempt reports 103. getSyncMember reads the shared map, and
 * clearSynmembers empties it and resets LAST_UPDATED.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobileclient.talviro.com.model.synchronization.SyncMember;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.EditSyncMemberResponse;
import mobileclient.talviro.com.msgclient.types.GetSyncMembersResponse;
import mobileclient.talviro.com.util.NetworkUtil;

public class EWSSynchronization extends RequestTask {

    public static final long REFRESH_REQUIRED_TIME = 300 * 1000; // 5 minutes
    /**
     * This class only resets it to 0, in clearSynmembers. Because it is public and static, any
     * other code can read or set it.
     */
    public static long LAST_UPDATED = 0;

    /**
     * The synchronized wrapper guards single calls only. A reader on another thread can therefore
     * see the map empty or partly refilled while updateSyncMembers runs.
     */
    private static Map<String, SyncMember> syncMembers = Collections.synchronizedMap(new HashMap<String, SyncMember>());

    Context mContext;

    private SyncMember mSyncMember;

    public EWSSynchronization(Context context) {
        mContext = context;
    }

    public EWSSynchronization(SyncMember syncMember, Context context) {
        mContext = context;
        mSyncMember = syncMember;
    }

    public static SyncMember getSyncMember(String login) {
        return syncMembers.get(login);
    }

    private int updateSyncMembers() {
        int requestStatus = 0;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetSyncMembersResponse response = MSGClient.getInstance(mContext).getSyncMembers(prefs.getString("organization", null), prefs.getString("login", null));
            if (response.getCode() == 200)
            {
                // The map is cleared before refilling, so members missing from the new reply are
                // dropped. Null entries are skipped, and when a login repeats, the later member
                // replaces the earlier one.
                syncMembers.clear();

                for (SyncMember m : response.getMembers()) {
                    if (m != null)
                        syncMembers.put(m.getLogin(), m);
                }

                // Returns 567 on success, 104 on 403, 103 on 401, and 0 for any other reply or an
                // exception. An exception thrown while refilling leaves the map cleared or partly
                // filled.
                requestStatus = 567;
            }
            else if (response.getCode() == 403)
            {
                requestStatus = 104;
            }
            else if (response.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    private int setSyncMember()
    {
        // Returns 574 for unexpected replies or exceptions and 568 on 200. Here the preferences
        // default to an empty string rather than null, and a successful edit does not update the
        // local map.
        int requestStatus = 574;
        try {
            MSGClient client = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            EditSyncMemberResponse response = client.editSyncMember(prefs.getString("organization", ""), prefs.getString("login", ""), mSyncMember);

            if (response.getCode() == 200)
            {
                requestStatus = 568;
            }
            else if (response.getCode() == 401) {
                requestStatus = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return requestStatus;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        if (!NetworkUtil.isConnected(mContext))
            return 1;

        int status = doRequestedTask(integers);

        // If the session expired, renew it then retry the operation
        if (status == 103)
            if (Authentication.renewSession(mContext) == 100)
                status = doRequestedTask(integers);

        return status;
    }

    private int doRequestedTask(Integer... integers)
    {
        int status = 0;
        // An empty argument list throws here, and an unknown option code returns 0.
        int option = integers[0];

        switch(option)
        {
            case 565:
                status = updateSyncMembers();
                break;
            case 566:
                status = setSyncMember();
                break;
        }

        return status;
    }

    static void clearSynmembers() {
        syncMembers.clear();
        LAST_UPDATED = 0;
    }
}
