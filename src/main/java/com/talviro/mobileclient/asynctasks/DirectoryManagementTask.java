/*
 * Refreshes directory contacts, service numbers, access lists and call logs on the AsyncTask
 * background thread, choosing the work by the action string in params[0]. Five actions work from
 * local data through the Context and run before any connectivity check, so they work offline. The
 * remaining actions reach the server with organization and login from the preferences, and a
 * result of 4 gets one AuthenticationTask.renewSession and, on success, one repeat of the call.
 * Unknown actions and exceptions give 2, and a server action while disconnected gives 3.
 */
package com.talviro.mobileclient.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.datahandlers.CallsData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

public class DirectoryManagementTask extends AbstractAsyncTask 
{
	/**
	 * Tag used for the Crashlytics error entry written when doInBackground catches an exception.
	 */
	private static String TAG = DirectoryManagementTask.class.getSimpleName();
	
	//needed for populating contacts
	Context context;

	/**
	 * The Context is kept for the whole run and passed to the data handlers, and
	 * updatephonecontacts uses it to get a ContentResolver.
	 */
	public DirectoryManagementTask(SharedPreferences prefs,	OnTaskCompleteListener listener, Context context) 
	{
		super(prefs, listener);
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(String... params) 
	{
		try
		{
			// An empty params array throws here and the catch turns that into 2.
			action = params[0];
			int returnCode = 0;

			// The order matters: these offline branches come before the CONNECTED test, so moving
			// that test above them would make them fail with 3 when there is no network.
			if (action.equals("updateofflinecontacts"))
			{
				returnCode = DirectoryData.updateOfflineContacts(prefs.getString("login", ""), context);
			}
			else if (action.equals("updateofflineservicenumbers"))
			{
				returnCode = DirectoryData.updateOfflineServiceNumbers(prefs.getString("login", ""), context);
			}
			else if (action.equals("updateOfflineEndUserAccessList")) 
			{
				returnCode = DirectoryData.updateOfflineEndUserAccessList(prefs.getString("login", ""), context);
			}
			else if(action.equals("updatephonecontacts"))
			{
				// Unlike the other offline actions, this reads no preferences and passes only the
				// Context's ContentResolver.
				returnCode = DirectoryData.updatePhoneContacts(context.getContentResolver());
			}
			else if (action.equals("updateofflineuserlogs")) 
			{
				returnCode = CallsData.updateOfflineEndUserLogs(prefs.getString("login", ""), context);
			}
			else if (ConnectivityListener.CONNECTED == false)
			{
				// Reached only by actions not handled offline, so an unknown action gives 3 when
				// offline but 2 when online.
				returnCode = 3; // Connection error - no connection.
			}
			else if (action.equals("updateonlinecontacts"))
			{
				returnCode = DirectoryData.updateOnlineContacts(prefs.getString("organization", ""),
						prefs.getString("login", ""), context);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = DirectoryData.updateOnlineContacts(prefs.getString("organization", ""),
								prefs.getString("login", ""), context);
						}
					else
						{
						returnCode = 4;
						}
				}				
			}
			else if (action.equals("getcontactstatus")) 
			{
				// Integer.valueOf needs params[1] to be a decimal integer, for example "7" gives
				// 7, and a bad or missing value ends in the catch with 2.
				returnCode = DirectoryData.getContactCurrentStatus(prefs.getString("organization", ""),
						prefs.getString("login", ""), Integer.valueOf(params[1]));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = DirectoryData.getContactCurrentStatus(prefs.getString("organization", ""),
								prefs.getString("login", ""), Integer.valueOf(params[1]));
						}
					else
						{
						returnCode = 4;
						}
				}			
			}
			else if (action.equals("updateservicenumberlogs")) 
			{
				// params[1] and params[2] are passed through as strings without parsing, so both
				// must be present or the task returns 2.
				returnCode = CallsData.updateServiceNumberLogs(prefs.getString("organization", ""),
						prefs.getString("login", ""), params[1], params[2]);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = CallsData.updateServiceNumberLogs(prefs.getString("organization", ""),
								prefs.getString("login", ""), params[1], params[2]); 
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateuserlogs")) 
			{
				returnCode = CallsData.updateEndUserLogs(prefs.getString("organization", ""),
						prefs.getString("login", ""), context);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = CallsData.updateEndUserLogs(prefs.getString("organization", ""),
								prefs.getString("login", ""), context); 
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateservicenumbers")) 
			{
				returnCode = DirectoryData.updateServiceNumbers(prefs.getString("organization", ""),
						prefs.getString("login", ""), context);

				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = DirectoryData.updateServiceNumbers(prefs.getString("organization", ""),
								prefs.getString("login", ""), context); 
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateEndUserAccessList")) 
			{
				returnCode = DirectoryData.updateEndUserAccessList(prefs.getString("organization", ""),
						prefs.getString("login", ""), context);

				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = DirectoryData.updateEndUserAccessList(prefs.getString("organization", ""),
								prefs.getString("login", ""), context); 
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else
			{
				// An action that matches none of the offline or online names gives 2 while
				// connected.
				returnCode = 2;
			}

			return returnCode;
		}
		catch (Exception e)
		{
			// Any exception from parsing, from the data handlers or from renewal is logged with
			// its toString and reported as 2.
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			return 2;
		}
	}

}
