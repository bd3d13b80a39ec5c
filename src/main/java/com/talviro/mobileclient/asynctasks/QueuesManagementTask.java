package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.datahandlers.QueuesData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.Skill;

/**
 * Loads skills and the agent state, logs the agent in or out and edits one skill, through
 * QueuesData. Results: 20 skills, 21 skill edited, 22 agent state, 23 logged in, 24 logged out,
 * 25 skill error, 26 agent error, 5 for a 403, 4 when the session could not be renewed, 3 when
 * offline, 2 for an exception or an unknown action.
 */
public class QueuesManagementTask extends AbstractAsyncTask {
    private static String TAG = QueuesManagementTask.class.getSimpleName();
    Context context;
    // The skill "editskill" sends.
    Skill skill;

    public QueuesManagementTask(SharedPreferences prefs, OnTaskCompleteListener listener, Context context) {
        super(prefs, listener);
        this.context = context;
    }

    public QueuesManagementTask(SharedPreferences prefs, OnTaskCompleteListener listener, Skill skill, Context context) {
        this(prefs, listener, context);
        this.skill = skill;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            action = params[0];
            // The offline actions read the saved files, so they also work without a connection.
            if (action.equals("updateOfflineSkills"))
                return QueuesData.updateOfflineSkills(prefs.getString("login", ""), context);
            if (action.equals("updateOfflineAgentStatus"))
                return QueuesData.updateOfflineAgentStatus(prefs.getString("login", ""), context);
            if (!ConnectivityListener.CONNECTED)
                return 3;
            int result = request();
            // An expired session is renewed once and the request repeated.
            if (result == 4 && AuthenticationTask.renewSession(prefs))
                result = request();
            return result;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            return 2;
        }
    }

    private int request() {
        String organization = prefs.getString("organization", "");
        String login = prefs.getString("login", "");
        if (action.equals("updateSkills"))
            return QueuesData.updateSkills(organization, login, context);
        else if (action.equals("updateAgentStatus"))
            return QueuesData.updateAgentStatus(organization, login, context);
        else if (action.equals("loginagent"))
            return QueuesData.loginAgent(organization, login);
        else if (action.equals("logoutagent"))
            return QueuesData.logoutAgent(organization, login);
        else if (action.equals("editskill"))
            return QueuesData.editSkill(organization, login, skill);
        return 2;
    }
}
