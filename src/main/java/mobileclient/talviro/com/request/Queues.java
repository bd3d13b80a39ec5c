/*
 * Runs queue-related requests in a background task, picked by the first parameter: fetching
 * skills, reading the agent state, logging the agent in or out, editing a skill, and fetching
 * agents for one skill's queue. Skills, per-queue agents and the agent availability flag are
 * static caches shared by all instances and read through static getters. Fetched skills are sorted
 * with ListUtil, and their raw JSON is saved under "Skills" so an offline fetch request can reload
 * it. A 103 result leads to one session renewal and, if that returns 100, one retry.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.queue.QueueAgent;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetAgentStateResponse;
import mobileclient.talviro.com.msgclient.types.GetQueueAgentsResponse;
import mobileclient.talviro.com.msgclient.types.GetSkillsResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class Queues extends RequestTask {

    private static String TAG = "Queues";
    /**
     * Replaced rather than filled by updateSkills and updateOfflineSkills, so a list obtained
     * earlier from getSkills keeps the old entries after a refresh.
     */
    private static List<Skill> skills = Collections.synchronizedList(new ArrayList<Skill>());
    /**
     * Keyed by the queue CID followed by the service number, for example CID 3 and number "100"
     * give the key "3100".
     */
    private static Map<String, List<QueueAgent>> queueAgents = Collections.synchronizedMap(new HashMap<String, List<QueueAgent>>());
    /**
     * Set by a state read, login or logout that returns code 200; clearQueues resets it to false.
     */
    private static Boolean agentAvailable = false;
    /**
     * Stays null with the context-only constructor, and editSkill and updateQueueAgents call
     * methods on it, so those two requests need the two-argument constructor.
     */
    private Skill mSkill;

    public static long LAST_UPDATED = 0;
    public static long AGENTS_LAST_UPDATED = 0;
    /**
     * Intervals in milliseconds: 300000 is 5 minutes and 15000 is 15 seconds.
     */
    public static final long REFRESH_REQUIRED_TIME = 300000; // 5 min
    public static final long SHORT_REFRESH_REQUIRED_TIME = 15000; // 15 sec
    public static long LAST_SHORT_UPDATE = 0;

    Context mContext;

    public Queues(Skill skill, Context context) {
        mSkill = skill;
        mContext = context;
    }

    public Queues(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the first skill whose service number and queue CID both match, or null.
     * serviceNumber must not be null, because equals is called on it.
     */
    public static Skill getSkill(String serviceNumber, short queueCid) {
        for (Skill skill: skills) {
            if (serviceNumber.equals(skill.getServiceNumber()) && queueCid == skill.getQueueCid()) {
                return skill;
            }
        }
        return null;
    }

    /**
     * Returns 300 on code 200, 104 on 403, 103 on 401, and 0 for any other code or an exception.
     */
    private int updateSkills() {
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getSkills(pref.getString("organization", null), pref.getString("login", null));
            Gson gson = new GsonBuilder().create();
            GetSkillsResponse skillsResponse = gson.fromJson(response, GetSkillsResponse.class);
            if (skillsResponse.getCode() == 200) {
                List<Skill> tmpSkills = skillsResponse.getSkills();
                // Sorted through ListUtil with the context before it replaces the shared list.
                skills = ListUtil.sortList(tmpSkills, mContext);

                // Saved only after a 200, so the offline copy is the last list fetched
                // successfully.
                StorageUtil.writeToFile("Skills", response.toString(), mContext);

                ret = 300;
            } else if (skillsResponse.getCode() == 403){
                ret = 104;
            } else if (skillsResponse.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Returns 300 whatever happens; a read or parse failure is reported and leaves the cached
     * skills unchanged.
     */
    private int updateOfflineSkills() {
        try {
            String response = StorageUtil.readFromFile("Skills", mContext);
            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            GetSkillsResponse skillsResponse = gson.fromJson(response, GetSkillsResponse.class);
            List<Skill> tmpSkills = skillsResponse.getSkills();
            skills = ListUtil.sortList(tmpSkills, mContext);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 300;
    }

    /**
     * Builds the same key as updateQueueAgents. A queue never fetched yields a new empty list
     * rather than null, and changes to that list are not stored in the map.
     */
    public static List<QueueAgent> getQueueAgents(String serviceNumber, short queueCid) {
        String queueKey = (int) queueCid + serviceNumber;
        if (queueAgents.get(queueKey) != null) {
            return queueAgents.get(queueKey);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * On code 200, stores the sorted agents under this skill's key and returns 314, leaving other
     * queues' entries in place. Otherwise it returns 104 for 403, 103 for 401, and 0 for other
     * codes or an exception.
     */
    private int updateQueueAgents() {
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetQueueAgentsResponse response = MSGClient.getInstance(mContext)
                    .getQueueAgents(pref.getString("organization", null), pref.getString("login", null),
                            mSkill.getServiceNumber(), Short.toString(mSkill.getQueueCid()));
            if (response.getCode() == 200) {
                String queueKey = (int) mSkill.getQueueCid() + mSkill.getServiceNumber();
                queueAgents.put(queueKey, ListUtil.sortList(response.getAgents(), mContext));
                ret = 314;
            } else if (response.getCode() == 403){
                ret = 104;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    public static boolean isAgentAvailable() {
        return agentAvailable;
    }

    /**
     * Starts at 306 for exceptions and unexpected codes. On 200 the agent counts as available when
     * the reported status is above zero, and 302 is returned.
     */
    private int updateAgentStatus() {
        int ret = 306;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAgentStateResponse response = MSGClient.getInstance(mContext).getAgentState(pref.getString("organization", null), pref.getString("login", null));
            if (response.getCode() == 200) {
                agentAvailable = response.getAgentState().getStatus() > 0;
                ret = 302;
            } else if (response.getCode() == 403) {
                ret = 104;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * On code 200, sets the flag to true without reading the state again and returns 303. A 401
     * gives 103, a 403 gives 104, and anything else gives 306.
     */
    private int loginAgent() {
        int ret = 306;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).loginAgent(pref.getString("organization", null), pref.getString("login", null));
            if (response.getCode() == 200) {
                agentAvailable = true;
                ret = 303;
            } else if (response.getCode() == 401){
                ret = 103;
            } else if (response.getCode() == 403) {
                ret = 104;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Same pattern as loginAgent, except that success sets the flag to false and returns 304.
     */
    private int logoutAgent() {
        int ret = 306;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).logoutAgent(pref.getString("organization", null), pref.getString("login", null));
            if (response.getCode() == 200) {
                agentAvailable = false;
                ret = 304;
            } else if (response.getCode() == 401){
                ret = 103;
            } else if (response.getCode() == 403) {
                ret = 104;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    /**
     * Sends the skill chosen by getSkillToUpdate and returns 301 on success, 104 on 403, 103 on
     * 401, and 305 otherwise. The cached skill list is not refreshed here.
     */
    private int editSkill() {
        int ret = 305;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).editSkill(pref.getString("organization", null), pref.getString("login", null), getSkillToUpdate());
            if (response.getCode() == 200) {
                ret = 301;
            } else if (response.getCode() == 403){
                ret = 104;
            } else if (response.getCode() == 401) {
                ret = 103;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ret;
    }

    public static List<Skill> getSkills() {
        return skills;
    }

    /**
     * Clears the skills in place and resets the flag and LAST_UPDATED; entries in queueAgents are
     * kept.
     */
    public static void clearQueues() {
        agentAvailable = false;
        skills.clear();
        LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, only a skills fetch (308) reloads the saved copy, and every offline call
        // returns 1.
        if (!NetworkUtil.isConnected(mContext)) {
            if (params[0] == 308) {
                updateOfflineSkills();
            }
            return 1;
        }
        int responseCode = doRequestedTask(params);

        if (responseCode == 103) {
            // Only one retry is made, and only when renewSession returns 100.
            if (Authentication.renewSession(mContext) == 100) { // Try again
                responseCode =  doRequestedTask(params);
            }
        }
        return responseCode;
    }

    /**
     * 308 to 313 select the six requests; any other value returns 0.
     */
    private int doRequestedTask(Integer... params) {
        int responseCode = 0;
        switch (params[0]) {
            case 308:
                responseCode = updateSkills();
                break;
            case 309:
                responseCode = updateAgentStatus();
                break;
            case 310:
                responseCode = loginAgent();
                break;
            case 311:
                responseCode = logoutAgent();
                break;
            case 312:
                responseCode = editSkill();
                break;
            case 313:
                responseCode = updateQueueAgents();
                break;
        }
        return responseCode;
    }

    /**
     * When the combined_skill_toggle resource is true, a clone of mSkill with queue CID -1 is sent
     * and mSkill itself stays unchanged. If cloning throws, the original mSkill is sent instead.
     */
    private Skill getSkillToUpdate() {
        Skill skill = mSkill;
        if (mContext.getResources().getBoolean(R.bool.combined_skill_toggle)) {
           try {
               Skill combinedSkill = (Skill) mSkill.clone();
               combinedSkill.setQueueCid((short) -1);
               skill = combinedSkill;
           } catch (CloneNotSupportedException e) {
              e.printStackTrace();
           }
        }
        return skill;
    }
}
