/*
 * Holds the agent's skill list and logged-in flag as static state, refreshed from the server
 * through MSGClient or from per-login JSON files written by the online refreshes. Each method
 * returns an int result code and logs exceptions instead of throwing them. loginAgent and
 * logoutAgent set the flag directly on success without touching the cache. editSkill changes only
 * the server, so the local list shows the edit only after updateSkills runs again. clearData
 * resets the in-memory state but leaves the cached files in place.
 */
package com.talviro.mobileclient.datahandlers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.GetAgentStateResponse;
import com.talviro.mobileclient.types.GetSkillsResponse;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.types.Skill;
import com.talviro.mobileclient.utils.ListUtils;
import mobileclient.talviro.com.util.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueuesData {
	
	//Constants
			
	private static String TAG = QueuesData.class.getSimpleName();
	
	//Data
	
	private static List<Skill> skills = Collections.synchronizedList(new ArrayList<Skill>());
	/**
	 * Set by the two status refreshes, by login and by logout, and read through isAgentAvailable.
	 */
	private static Boolean agentAvailable = false;
	
	/************************************* Public Methods ************************************/
	//Skills
	public static List<Skill> getSkills(){
		// Returns the current list object, not a copy; updateSkills empties that object before
		// replacing it with a new one.
		return skills;
	}
	
	public static int updateSkills(String organization, String login, Context context){
		
		// Stays 25 for codes other than 200, 401 and 403 and for exceptions; success gives 20.
		int response_code = 25;
		
		try{
			
			//Service call
			MSGClient client = MSGClient.getInstance();
			JsonElement jsonResponse = client.getSkills(organization, login); 
			Gson g = new GsonBuilder().create();
			
			//Parse response
			GetSkillsResponse getSkillsResponse = g.fromJson(jsonResponse, GetSkillsResponse.class);
			
			// Cleared before the code check, so any parsed error response leaves no skills.
			skills.clear();
			
			//Check error code
			if (getSkillsResponse.getCode() == 200) {
				
				skills = ListUtils.sortList(getSkillsResponse.getSkills());
				// Cached for updateOfflineSkills under the same login.
				StorageUtil.writeToFile("Skills"+login, jsonResponse.toString(), context);

				response_code = 20;
			} else if (getSkillsResponse.getCode() == 403) {
				response_code = 5;
			} else if (getSkillsResponse.getCode() == 401) {
				response_code = 4;
			} 
	
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Replaces the skills from the cached file only if reading and parsing succeed, and returns 20
	 * either way.
	 */
	public static int updateOfflineSkills(String login, Context context){
		
		try{
			
			String jsonResponse = StorageUtil.readFromFile("Skills"+login, context);
			Log.d(TAG, "response from file: "+jsonResponse);
			
			Gson g = new GsonBuilder().create();
			GetSkillsResponse getSkillsResponse = g.fromJson(jsonResponse, GetSkillsResponse.class);
			
			skills = ListUtils.sortList(getSkillsResponse.getSkills());
				
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return 20;
	}
	
	//Agent logged in or logged out
	public static boolean isAgentAvailable(){
		return agentAvailable;
	}
	
	public static int updateAgentStatus(String organization, String login, Context context){
		
		// Stays 26 for other codes and exceptions, and in those cases the flag keeps its old
		// value.
		int response_code = 26;
		
		try{
			
			//Service call
			MSGClient client = MSGClient.getInstance();
			JsonElement jsonResponse = client.getAgentState(organization, login); 
			Gson g = new GsonBuilder().create();
			
			//Parse response
			GetAgentStateResponse getAgentStateResponse = g.fromJson(jsonResponse, GetAgentStateResponse.class);
			
			//Check error code
			if (getAgentStateResponse.getCode() == 200) {
				
				//1:logged in
				if (getAgentStateResponse.getAgentState().getStatus() == 1){
					agentAvailable = true;
				} else {
					agentAvailable = false;
				}
				// Caches the raw response for updateOfflineAgentStatus.
				StorageUtil.writeToFile("AgentStatus"+login, jsonResponse.toString(), context);
				
				response_code = 22;
			} else if (getAgentStateResponse.getCode() == 403) {
				response_code = 5;
			} else if (getAgentStateResponse.getCode() == 401) {
				response_code = 4;
			} 
	
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Restores the flag from the cached state and returns 22 even if loading fails, in which case
	 * the flag is unchanged.
	 */
	public static int updateOfflineAgentStatus(String login, Context context){

		try{

			String jsonResponse = StorageUtil.readFromFile("AgentStatus"+login, context);
			Log.d(TAG, "response from file: "+jsonResponse);
			
			Gson g = new GsonBuilder().create();
			GetAgentStateResponse getAgentStateResponse = g.fromJson(jsonResponse, GetAgentStateResponse.class);

			if (getAgentStateResponse.getAgentState().getStatus() == 1){
				agentAvailable = true;
			} else {
				agentAvailable = false;
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return 22;
	}
	
	/**
	 * Returns 23 on success. The AgentStatus file is not rewritten, so an offline reload can bring
	 * back the state from before this login.
	 */
	public static int loginAgent(String organization, String login){
		
		int response_code = 26;
		
		try{
			
			//Service call
			MSGClient client = MSGClient.getInstance();
			Response response = client.loginAgent(organization, login);
			
			//Check error code
			if (response.getCode() == 200) {
				
				agentAvailable = true;
				response_code = 23;
			} else if (response.getCode() == 401) {
				response_code = 4;
			} else if (response.getCode() == 403) {
				response_code = 5;
			}
	
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Returns 24 on success, 4 or 5 for 401 or 403, and 26 otherwise; the flag changes only on
	 * 200.
	 */
	public static int logoutAgent(String organization, String login){
		
		int response_code = 26;
		
		try{
			
			//Service call
			MSGClient client = MSGClient.getInstance();
			Response response = client.logoutAgent(organization, login);
			
			//Check error code
			if (response.getCode() == 200) {
				
				agentAvailable = false;
				response_code = 24;
			} else if (response.getCode() == 401) {
				response_code = 4;
			} else if (response.getCode() == 403) {
				response_code = 5;
			}
	
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Returns 21 on success and 25 for other codes or exceptions; the local skills list is left
	 * unchanged.
	 */
	public static int editSkill(String organization, String login, Skill updateSkill){
		
		int response_code = 25;
		
		try{
			
			//Service call
			MSGClient client = MSGClient.getInstance();
			Response response = client.editSkill(organization, login, updateSkill);
			
			//Check error code
			if (response.getCode() == 200) {
				response_code = 21;
			} else if (response.getCode() == 403) {
				response_code = 5;
			} else if (response.getCode() == 401) {
				response_code = 4;
			}
	
		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Resets only the in-memory state; the cached files remain, so the offline reloads still have
	 * data.
	 */
	public static void clearData(){
		if (skills != null){
			skills.clear();
		}
		agentAvailable = false;
	}

}
