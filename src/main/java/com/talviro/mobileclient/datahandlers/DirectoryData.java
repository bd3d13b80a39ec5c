/*
 * Keeps static in-memory directories of contacts, service numbers and end-user access entries.
 * They are filled from the device address book, from the server through MSGClient, or from JSON
 * cached on disk. Each server update parses its response with Gson, rebuilds its map, writes the
 * raw JSON to a per-login file and returns an int result code. The matching offline method reloads
 * that file, so it has something to read only after the online update has succeeded once for that
 * login. Readers get sorted lists of the map values or single lookups by key.
 */
package com.talviro.mobileclient.datahandlers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.EndUserAccess;
import com.talviro.mobileclient.types.GetContactsResponse;
import com.talviro.mobileclient.types.GetEndUserAccessResponse;
import com.talviro.mobileclient.types.GetServiceNumbersResponse;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;
import mobileclient.talviro.com.util.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryData {

	//Constants
	private static String TAG = DirectoryData.class.getSimpleName();

	//Data
	private static Map<String, EndUser> phoneContacts = Collections.synchronizedMap(new HashMap<String, EndUser>()); 
	/**
	 * Online contacts indexed by full number; loginOnlineContacts holds the same EndUser objects
	 * indexed by login, and both maps are cleared and refilled together.
	 */
	private static Map<String, EndUser> fullNumberOnlineContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
	private static Map<String, EndUser> loginOnlineContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
	private static Map<String, EndUser> sipContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
	/**
	 * Keyed by each ServiceNumber's getNumber(), so a later entry with the same number replaces an
	 * earlier one.
	 */
	private static Map<String, ServiceNumber> serviceNumbers = Collections.synchronizedMap(new HashMap<String, ServiceNumber>());
	/**
	 * Keyed by each entry's getNumber(), with the same rule that later duplicates win.
	 */
	private static Map<String, EndUserAccess> endUserAccessList = Collections.synchronizedMap(new HashMap<String, EndUserAccess>());

	/*********************************** Public methods *****************************************/	
	
	//Phone Contacts
	public static List<EndUser> getPhoneContacts(){

		// An empty map yields a fresh empty list without calling the sorter; otherwise the values
		// are copied into a new list and sorted.
		if (!phoneContacts.isEmpty()){
			return ListUtils.sortList(new ArrayList<EndUser>(phoneContacts.values()));
		} else {
			return new ArrayList<EndUser>();
		}
	}
	
	//Online Contacts
	public static List<EndUser> getOnlineContacts(){

		if (!fullNumberOnlineContacts.isEmpty()){
			return ListUtils.sortList(new ArrayList<EndUser>(fullNumberOnlineContacts.values()));
		} else {
			return new ArrayList<EndUser>();
		}
	}
	
	//SIP Contacts
	public static List<EndUser> getSipContacts(){

		if (!sipContacts.isEmpty()){
			return ListUtils.sortList(new ArrayList<EndUser>(sipContacts.values()));
		} else {
			return new ArrayList<EndUser>();
		}
	}

	//Service Numbers
	public static List<ServiceNumber> getServiceNumbers(){
		// Unlike the contact getters, this sorts even when the map is empty.
		return ListUtils.sortList(new ArrayList<ServiceNumber>(serviceNumbers.values()));
	}

	//EndUserAccess
	public static List<EndUserAccess> getEndUserAccessList(){
		return ListUtils.sortList(new ArrayList<EndUserAccess>(endUserAccessList.values()));
	}
	
	//Service Number
	public static ServiceNumber getServiceNumber(String number){
		return serviceNumbers.get(number);
	}
	
	//Contact
	public static EndUser getOnlineContactUsingLogin(String login){
		return loginOnlineContacts.get(login);
	}
	
	//Contact
	public static EndUser getOnlineContactUsingFullNumber(String fullNumber){
		return fullNumberOnlineContacts.get(fullNumber);
	}
	
	//Phone Contact
	public static EndUser getPhoneContactUsingFullNumber(String fullNumber){
		return phoneContacts.get(fullNumber);
	}
	
	//SIP Contact
	public static EndUser getSipContact(String fullNumber){
		return sipContacts.get(fullNumber);
	}

	//////////////////////////////////////////////////////////////
	/////////////////////Fetch contact status/////////////////////
	//////////////////////////////////////////////////////////////

	public static int getContactCurrentStatus(String organization, String login, int destination){

		// Returned unchanged when the server code is not 200, when the contact list is empty and
		// get(0) throws, or when the call or parse fails.
		int response_code = 66;

		try{
			//Service call
			JsonElement jsonResponse = MSGClient.getInstance().getContacts(organization, login, -1, destination);
			Gson g = new GsonBuilder().create();

			//Parse response
			GetContactsResponse getContactsResponse = g.fromJson(jsonResponse, GetContactsResponse.class);

			//Check error code
			if (getContactsResponse.getCode() == 200) {
				
				EndUser contact = getContactsResponse.getContactList().get(0);
				int status = contact.getOutboundState();
				int inbound = contact.getInboundState();
				response_code =  getStatus(status, inbound);
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}

	/**
	 * Takes the larger of the two states and maps it to a result code. 0 gives 63; 1, 2 or 7 give
	 * 65; 3 or 11 give 64; any other value gives 66. For example, outbound 1 and inbound 11 picks
	 * 11 and returns 64. On a tie inbound is used, which is the same value.
	 */
	public static int getStatus(int outbound, int inbound) {
		int status = 0;
		if (outbound > inbound) {
			status = outbound;
		} else {
			status = inbound;
		}

		switch (status) {
		case 0: return 63;
		case 7:
		case 1:
		case 2: return 65;
		case 11:
		case 3: return 64;
		default: return 66;
		}
	}

	/**
	 * Rebuilds phoneContacts from every phone row in the device contacts provider. Returns 62 on
	 * success and 2 if any step throws.
	 */
	public static int updatePhoneContacts(ContentResolver cr){

		int response_code = 62;

		Cursor phones = null;
		try{
			//Service call
			phones = cr.query(Phone.CONTENT_URI, null,null,null, null); 
			// Cleared before the loop, so a failure partway through leaves only the rows read so
			// far.
			phoneContacts.clear();
			while (phones.moveToNext())  
			{  
				int id = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts._ID));
				String name=phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));  
				String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));

				EndUser c = new EndUser();
				c.setId(id);
				c.setFirstName(name);
				c.setLastName("");
				// The formatted number becomes the map key, so rows whose numbers format the same
				// collapse into one entry, with the last row read winning.
				c.setFullNumber(NumberUtil.formatNumberForDatabase(phoneNumber, ClientInitializer.country));
				c.setAbsenceId(-1);

				phoneContacts.put(c.getFullNumber(), c);
			}

			phones.close();

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			response_code =  2;
		} finally {
			// Closes the cursor when an exception skipped the close inside the try.
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		return response_code;
	}
	
	//////////////////////////////////////////////////////////////
	////////////////////Fetch online contacts/////////////////////
	//////////////////////////////////////////////////////////////

	public static int updateOnlineContacts(String organization, String login, Context context){

		// Result is 61 on code 200, 4 on 401, 5 on 403, and stays 2 for any other code or an
		// exception.
		int response_code = 2;

		try{
			//Service call
			JsonElement jsonResponse = MSGClient.getInstance().getContacts(organization, login, -1, -1);
			Gson g = new GsonBuilder().create();

			//Parse response
			GetContactsResponse getContactsResponse = g.fromJson(jsonResponse, GetContactsResponse.class);

			// Both maps are emptied before the code is checked, so a parsed 401, 403 or other
			// error leaves no online contacts. An exception in the call or the parse happens first
			// and keeps the old contents.
			fullNumberOnlineContacts.clear();
			loginOnlineContacts.clear();
			
			//Check error code
			if (getContactsResponse.getCode() == 200) {

				for (EndUser c : getContactsResponse.getContactList()){
					fullNumberOnlineContacts.put(c.getFullNumber(), c);
					loginOnlineContacts.put(c.getLogin(), c);
				}
				
				// This file is what updateOfflineContacts reads back for the same login.
				StorageUtil.writeToFile("Contacts"+login, jsonResponse.toString(), context);
				response_code = 61;
			} else if (getContactsResponse.getCode() == 401) {
				response_code = 4;
			} else if (getContactsResponse.getCode() == 403) {
				response_code = 5;
			} 

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}

	/**
	 * Reloads both online contact maps from the file cached by updateOnlineContacts. Returns 61
	 * whether or not the read and parse succeed; failures are only logged.
	 */
	public static int updateOfflineContacts(String login, Context context){

		try{
			String jsonResponse = StorageUtil.readFromFile("Contacts"+login, context);
			Log.d(TAG, "response from file: "+jsonResponse);
			
			Gson g = new GsonBuilder().create();
			GetContactsResponse getContactsResponse = g.fromJson(jsonResponse, GetContactsResponse.class);

			// If parsing throws, the maps keep their previous contents; if it yields no response
			// object, the loop below throws after this clear and the maps stay empty.
			fullNumberOnlineContacts.clear();
			loginOnlineContacts.clear();

			for (EndUser c : getContactsResponse.getContactList()){
				fullNumberOnlineContacts.put(c.getFullNumber(), c);
				loginOnlineContacts.put(c.getLogin(), c);
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return 61;
	}
	
	//////////////////////////////////////////////////////////////
	//////////////Fetch service numbers from Service//////////////
	//////////////////////////////////////////////////////////////

	public static int updateServiceNumbers(String organization, String login, Context context){

		// Same code mapping as updateOnlineContacts, except that success gives 67.
		int response_code = 2;

		try{
			//Service call
			MSGClient client = MSGClient.getInstance();
			JsonElement jsonResponse = client.getServiceNumbers(organization, login);
			Gson g = new GsonBuilder().create();

			//Parse response
			GetServiceNumbersResponse getServiceNumbersResponse = g.fromJson(jsonResponse, GetServiceNumbersResponse.class);

			//Check error code
			if (getServiceNumbersResponse.getCode() == 200) {

				// Clearing only inside the 200 branch keeps the previous service numbers when the
				// server returns an error code or the call throws.
				serviceNumbers.clear();

				for (ServiceNumber s : getServiceNumbersResponse.getServiceNumbers()){
					serviceNumbers.put(s.getNumber(), s);
				}

				StorageUtil.writeToFile("ServiceNumbers"+login, jsonResponse.toString(), context);
				response_code = 67;
			} else if (getServiceNumbersResponse.getCode() == 401) {
				response_code = 4;
			} else if (getServiceNumbersResponse.getCode() == 403) {
				response_code = 5;
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return response_code;
	}
	
	/**
	 * Reloads serviceNumbers from the cached file and returns 67 even when loading fails.
	 */
	public static int updateOfflineServiceNumbers(String login, Context context){

		try{
			String jsonResponse = StorageUtil.readFromFile("ServiceNumbers"+login, context);
			Log.d(TAG, "response from file: "+jsonResponse);
			
			Gson g = new GsonBuilder().create();
			GetServiceNumbersResponse getServiceNumbersResponse = g.fromJson(jsonResponse, GetServiceNumbersResponse.class);

			serviceNumbers.clear();

			for (ServiceNumber s : getServiceNumbersResponse.getServiceNumbers()){
				serviceNumbers.put(s.getNumber(), s);
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return 67;
	}

	//////////////////////////////////////////////////////////////
	/////////////Fetch endUser Access List from Service////////////
	//////////////////////////////////////////////////////////////

	public static int updateEndUserAccessList(String organization, String login, Context context){

		// Every branch below overwrites this value, so the result is 200, 4, 5, or 2 for any other
		// code or an exception.
		int response_code = 200;

		try{
			//Service call
			MSGClient client = MSGClient.getInstance();
			JsonElement jsonResponse = client.getEndUserAccess(organization, login);
			Log.d(TAG, "Get end user access response: "+jsonResponse);
			Gson g = new GsonBuilder().create();

			//Parse response
			GetEndUserAccessResponse getEndUserAccessResponse = g.fromJson(jsonResponse, GetEndUserAccessResponse.class);

			//Check error code
			if (getEndUserAccessResponse.getCode() == 200) {

				// As with service numbers, the old entries survive any non-200 response.
				endUserAccessList.clear();

				for (EndUserAccess e : getEndUserAccessResponse.getEndUserAccessList()){
					endUserAccessList.put(e.getNumber(), e);
				}

				StorageUtil.writeToFile("EndUserAccessList"+login, jsonResponse.toString(), context);
				response_code = 200;
			} else if (getEndUserAccessResponse.getCode() == 401) {
				response_code = 4;
			} else if (getEndUserAccessResponse.getCode() == 403) {
				response_code = 5;
			} else {
				response_code = 2;
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			response_code = 2;
		}
		return response_code;
	}
	
	/**
	 * Reloads endUserAccessList from the file cached by updateEndUserAccessList and returns 200
	 * even when loading fails.
	 */
	public static int updateOfflineEndUserAccessList(String login, Context context){

		try{
			String jsonResponse = StorageUtil.readFromFile("EndUserAccessList"+login, context);
			Log.d(TAG, "Response from file: "+jsonResponse);
			
			Gson g = new GsonBuilder().create();
			GetEndUserAccessResponse getEndUserAccessResponse = g.fromJson(jsonResponse, GetEndUserAccessResponse.class);

			endUserAccessList.clear();

			for (EndUserAccess e : getEndUserAccessResponse.getEndUserAccessList()){
				endUserAccessList.put(e.getNumber(), e);
			}

		}catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		return 200;
	}
	
	/**
	 * Resolves a short number to an online contact's full number by a linear search over the
	 * sorted online contacts, stopping at the first match. Returns null for null input, no match,
	 * or an empty directory.
	 */
	public static String getFullNumber(String shortNumber){

		String fullNumber = null;

		if (shortNumber != null){

			//remove '+' if necessary
			if (shortNumber.startsWith("+")){
				// For example, "+1234" is compared as "1234". Only one leading '+' is removed.
				shortNumber = shortNumber.substring(1);
			}

			List<EndUser> endUserList = getOnlineContacts();
			//search list
			for (int i = 0; i < endUserList.size() && fullNumber == null; i++){
				EndUser destination = endUserList.get(i);
				// Contacts without a short number are skipped instead of causing a
				// NullPointerException.
				if (destination.getShortNumber() != null && destination.getShortNumber().equals(shortNumber)){
					fullNumber = destination.getFullNumber();
				}
			}

		}

		return fullNumber;
	}

}
