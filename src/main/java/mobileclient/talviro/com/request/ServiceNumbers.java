/*
 * Caches the organization's service numbers, keyed by number, together with the skills that refer
 * to them, in static collections read by the static query methods. The background task acts only
 * on code 410. Online, it fetches service numbers and then skills, saving each raw JSON response
 * to its own file; offline, it rebuilds both caches from those files. A 401 from either fetch
 * surfaces as 103, and doInBackground then renews the session and repeats the whole fetch once.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetServiceNumbersResponse;
import mobileclient.talviro.com.msgclient.types.GetSkillsResponse;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.StorageUtil;

/**
 * ServiceNumbers handles everything related to service numbers
 */
public class ServiceNumbers extends RequestTask {
    private static String TAG = ServiceNumbers.class.getSimpleName();
    /**
     * Keyed by ServiceNumber.getNumber(), so a later entry with the same number replaces an
     * earlier one.
     */
    private static Map<String, ServiceNumber> serviceNumbers = Collections.synchronizedMap(new HashMap());
    /**
     * Skills are kept in server order, and several may point at the same service number.
     */
    private static List<Skill> skills = Collections.synchronizedList(new ArrayList());
    /**
     * Public timestamp that clearServiceNumbers resets to 0. REFRESH_REQUIRED_TIME is 300000 ms.
     */
    public static long LAST_UPDATED = 0;
    public static final long REFRESH_REQUIRED_TIME = 300000;//5 minutes in ms
    Context mContext;

    public ServiceNumbers(Context applicationContext){
        mContext = applicationContext;
    }

    /**
     * An empty search string returns every entry, sorted by ListUtil.sortList. Otherwise an entry
     * matches when its number or name contains the string, ignoring case. The else-if adds each
     * entry at most once even when both match, for example "12" against number "0123" and name
     * "Desk 12". An empty cache returns an empty list without sorting.
     */
    public static List<ServiceNumber> getServiceNumbers(String searchString, Context context){
        if(!serviceNumbers.isEmpty()){
            if(searchString.equals("")){
                return ListUtil.sortList(new ArrayList<ServiceNumber>(serviceNumbers.values()), context);
            }else{
                List<ServiceNumber> filteredServiceNumbers = new ArrayList<>();

                // The values are copied into a new list first, so the loop does not walk the map's
                // live view.
                for(ServiceNumber serviceNumber: new ArrayList<ServiceNumber>(serviceNumbers.values())){
                    if(serviceNumber.getNumber()!= null && serviceNumber.getNumber().toLowerCase().contains(searchString.toLowerCase())){
                        filteredServiceNumbers.add(serviceNumber);
                    }else if(serviceNumber.getName() != null && serviceNumber.getName().toLowerCase().contains(searchString.toLowerCase())){
                        filteredServiceNumbers.add(serviceNumber);
                    }
                }

                return ListUtil.sortList(filteredServiceNumbers, context);
            }
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Returns each service number that at least one skill refers to, once and sorted. Skills
     * naming a number that is missing from the map are skipped, and the result is empty when
     * either cache is empty.
     */
    public static List<ServiceNumber> getServiceNumbersWithSkill(Context context){
        List<ServiceNumber> filteredServiceNumbers = new ArrayList<>();
        if(!skills.isEmpty() && !serviceNumbers.isEmpty()){
            //only get the unique serviceNumbers from the List.
            for(String serviceNumber : getUniqueServiceNumbersFromSkills()){
                if(serviceNumbers.containsKey(serviceNumber)){
                    filteredServiceNumbers.add(serviceNumbers.get(serviceNumber));
                }
            }
        }
        return ListUtil.sortList(filteredServiceNumbers, context);
    }

    //get the unique list of serviceNumbers. This is needed because skills can contain the same serviceNumbers.
    private static List<String> getUniqueServiceNumbersFromSkills(){
        List<String> uniqueServiceNumbers = new ArrayList<>();
        // Iterating a synchronized list must hold its lock, or a concurrent clear or addAll could
        // break the loop. The contains check keeps first-seen order: skills for A, B, A yield [A,
        // B].
        synchronized (skills) {
            for(Skill skill : skills){
                if(!uniqueServiceNumbers.contains(skill.getServiceNumber())){
                    uniqueServiceNumbers.add(skill.getServiceNumber());
                }
            }
        }
        return uniqueServiceNumbers;
    }

    public static ServiceNumber getServiceNumber(String number){
        return serviceNumbers.get(number);
    }

    public static boolean isServiceNumber(String number){
        return serviceNumbers.containsKey(number);
    }

    /**
     * Returns the first entry whose pattern is in patterns, or any entry when patterns is empty;
     * which entry comes first follows HashMap iteration order. Returns null when nothing matches
     * or the cache is empty.
     */
    public static ServiceNumber getFirstServiceNumber(String[] patterns){
        if(!serviceNumbers.isEmpty()){
            List<String> patternList = Arrays.asList(patterns);
            // The map's lock is held while iterating values(), as a synchronized map requires for
            // its views.
            synchronized (serviceNumbers) {
                for (ServiceNumber serviceNumber : serviceNumbers.values()) {
                    if(patternList.size() < 1 || patternList.contains(serviceNumber.getPattern())){
                        return serviceNumber;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isServiceNumberListEmpty(){
        return serviceNumbers.isEmpty();
    }

    private int updateServiceNumbers(){
        int state = 0;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement result =  MSGClient.getInstance(mContext).getServiceNumbers(prefs.getString("organization", null), prefs.getString("login", null));
            GetServiceNumbersResponse response = new GsonBuilder().create().fromJson(result, GetServiceNumbersResponse.class);
            if (response.getCode() == 200) {
                // The new entries are collected first and swapped in under the map's lock.
                Map<String, ServiceNumber> freshServiceNumbers = new HashMap<>();
                for (ServiceNumber sn : response.getServiceNumbers()) {
                    freshServiceNumbers.put(sn.getNumber(), sn);
                }
                synchronized (serviceNumbers) {
                    serviceNumbers.clear();
                    serviceNumbers.putAll(freshServiceNumbers);
                }
                StorageUtil.writeToFile("ServiceNumbers", result.toString(), mContext);
                // The service numbers stay saved even if the skill fetch then fails. Unless the
                // skill result is 300, it becomes the method's result, for example 104 for 403 or
                // 103 for 401.
                state = updateServiceNumbersWithSkill();
                //a successful skill update is reported as a successful service number update
                if (state == 300)
                    state = 405;
            }else if(response.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    private int updateServiceNumbersWithSkill(){
        // Stays 0 for any code other than 200, 401 and 403, and after an exception.
        int state = 0;
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement result =  MSGClient.getInstance(mContext).getSkills(prefs.getString("organization", null), prefs.getString("login", null));
            GetSkillsResponse getSkillsResponse = new GsonBuilder().create().fromJson(result, GetSkillsResponse.class);
            if (getSkillsResponse.getCode() == 200) {
                // Cleared and refilled in place, so the list keeps its synchronized wrapper and
                // references held elsewhere see the new skills.
                skills.clear();
                skills.addAll(getSkillsResponse.getSkills());
                StorageUtil.writeToFile("ServiceNumbersWithSkill", result.toString(), mContext);

                state = 300;
            }else if(getSkillsResponse.getCode() == 403){
                state = 104;
            }else if(getSkillsResponse.getCode() == 401){
                state = 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    private int updateOfflineServiceNumbers(){
        try{
            String response = StorageUtil.readFromFile("ServiceNumbers", mContext);
            Log.d(TAG, "response from file: " + response);
            GetServiceNumbersResponse getServiceNumbersResponse = new GsonBuilder().create().fromJson(response, GetServiceNumbersResponse.class);
            // Any exception in reading or parsing is recorded and skips the skills file; 405 is
            // returned regardless.
            serviceNumbers.clear();
            for (ServiceNumber sn : getServiceNumbersResponse.getServiceNumbers()) {
                serviceNumbers.put(sn.getNumber(), sn);
            }
            updateOfflineServiceNumbersWithSkill();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 405;
    }


    /**
     * Errors here are caught separately, so service numbers already loaded by the caller stay in
     * place even when the skills file cannot be read.
     */
    private void updateOfflineServiceNumbersWithSkill(){
        try{
            String response = StorageUtil.readFromFile("ServiceNumbersWithSkill", mContext);
            Log.d(TAG, "Response from file: " + response);
            GetSkillsResponse getServiceNumbersWithSkillsResponse = new GsonBuilder().create().fromJson(response, GetSkillsResponse.class);
            skills.clear();
            skills.addAll(getServiceNumbersWithSkillsResponse.getSkills());
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    public static void clearServiceNumbers(){
        serviceNumbers.clear();
        skills.clear();
        ServiceNumbers.LAST_UPDATED = 0;
    }


    @Override
    protected Integer doInBackground(Integer... params) {

        // Offline, code 410 rebuilds the caches from the saved files, and 1 is returned whatever
        // the code.
        if(!NetworkUtil.isConnected(mContext)) {

            //offline: load the last stored service numbers from file
            if (params[0].equals(410)) {
                updateOfflineServiceNumbers();
            }

            return 1;
        }

        int resultCode = doRequestedTask(params);

        // Retries once, and only when renewSession returns 100. The retry reruns both the service
        // number fetch and the skill fetch.
        if (resultCode == 103) {
            //try to authenticate again
            if (Authentication.renewSession(mContext) == 100) {
                resultCode = doRequestedTask(params);
            }
        }
        return resultCode;
    }

    /**
     * Only 410 is handled; any other code returns 0 without sending a request.
     */
    private int doRequestedTask(Integer... params){
        switch (params[0]){
            case 410:
                return updateServiceNumbers();
            default:return 0;
        }
    }

}
