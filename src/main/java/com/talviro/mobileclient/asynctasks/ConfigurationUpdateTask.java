/*
 * Runs one phone-configuration call to the back end on the AsyncTask background thread, chosen by
 * the action string in params[0], with organization and login read from the SharedPreferences
 * given to the constructor. Set actions send a value taken from params[1] and params[2] or from
 * the whitelist fields, while update actions pass only organization and login. A result of 4 from
 * ConfigurationData leads to one AuthenticationTask.renewSession call and, if that succeeds, one
 * repeat of the same call. The task returns 3 when ConnectivityListener.CONNECTED is false, 2 for
 * an unknown action or any exception, and otherwise the code ConfigurationData returned.
 */
package com.talviro.mobileclient.asynctasks;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.types.ListEntry;

import java.util.List;

/**
 * AsyncTask for operations related to the phone's configuration.
 *
 */
public class ConfigurationUpdateTask extends AbstractAsyncTask
{
	/**
	 * Tag used for the Crashlytics error entry written when doInBackground catches an exception.
	 */
	private static String TAG = ConfigurationUpdateTask.class.getSimpleName();
	
	/**
	 * Read only by the setWhitelist action, so it must be assigned through setWhiteList before the
	 * task is executed.
	 */
	List<ListEntry> whitelist;
	/**
	 * Read only by the addWhitelistEntry action, so it must be assigned through setWhiteListEntry
	 * before the task is executed.
	 */
	ListEntry whitelistEntry;
		
	/**
	 * The preferences supply organization and login for every call, and the listener is passed to
	 * the superclass along with them.
	 */
	public ConfigurationUpdateTask(SharedPreferences prefs, OnTaskCompleteListener listener)
	{
		super(prefs, listener);
	}
	
	/**
	 * Stores the reference as given, so the list the caller passes in is the one sent when the
	 * task runs.
	 */
	public void setWhiteList(List<ListEntry> whitelist)
	{
		this.whitelist = whitelist;
	}
	
	/**
	 * Stores the entry as given, so the entry the caller passes in is the one sent when the task
	 * runs.
	 */
	public void setWhiteListEntry(ListEntry whitelistEntry) 
	{
		this.whitelistEntry = whitelistEntry;
	}
	
	/**
	 * Each branch reads organization and login from prefs again on its retry rather than reusing
	 * the first values, so anything renewSession stores under those keys is picked up.
	 */
	@Override
	protected Integer doInBackground(String... params)
	{
		try
		{
			// A call with no params throws ArrayIndexOutOfBoundsException here, which the catch
			// turns into 2.
			action = params[0];
			int returnCode = 0;

			// The connectivity flag is checked before the action is even compared, so while
			// offline every action, known or not, returns 3 and no params beyond the first are
			// parsed.
			if (ConnectivityListener.CONNECTED == false)
			{
				returnCode = 3;
			}
			else if (action.equals("setDisplayNumber"))
			{
				// Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1" or
				// a missing third value all send false.
				DisplayNumber displayNumber = new DisplayNumber(params[1], Boolean.valueOf(params[2]));
				returnCode = ConfigurationData.setDisplayNumber(prefs.getString(
						"organization", ""), prefs.getString("login", ""),
						displayNumber);
				
				// Only one renewal and retry is made: if the retried call returns 4 again, that 4
				// is returned as it is.
				if(returnCode == 4) // session expired
				{
					// When renewal fails, the first call is not repeated and the result stays 4.
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setDisplayNumber(prefs.getString(
								"organization", ""), prefs.getString("login", ""),
								displayNumber);
						}
					else
						{
						// Same value as the first call returned, kept so a failed renewal reports
						// 4.
						returnCode = 4;
						}
				}				
			}
			else if (action.equals("setDisplayNumberAfterWorkHours"))
			{
				// Same two-value format as setDisplayNumber: params[1] is the number and params[2]
				// is parsed as a boolean.
				DisplayNumber displayNumber = new DisplayNumber(params[1], Boolean.valueOf(params[2]));
				returnCode = ConfigurationData.setDisplayNumberAfterWorkHours(prefs.getString(
						"organization", ""), prefs.getString("login", ""),
						displayNumber);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setDisplayNumberAfterWorkHours(prefs.getString(
								"organization", ""), prefs.getString("login", ""),
								displayNumber);
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setWhitelist"))
			{
				// Sends the whole list held in the whitelist field, and the retry sends that same
				// reference again.
				returnCode = ConfigurationData.setWhiteList(prefs.getString("organization", ""),
						prefs.getString("login", ""), whitelist);

				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setWhiteList(prefs.getString("organization", ""),
								prefs.getString("login", ""), whitelist);
						}
					else
						{
						returnCode = 4;
						}
				}				
			}
			else if (action.equals("addWhitelistEntry")) 
			{
				// Sends the entry held in the whitelistEntry field rather than anything from
				// params.
				returnCode = ConfigurationData.addWhiteListEntry(prefs.getString("organization", ""),
						prefs.getString("login", ""), whitelistEntry);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.addWhiteListEntry(prefs.getString("organization", ""),
								prefs.getString("login", ""), whitelistEntry);
						}
					else
						{
						returnCode = 4;
						}
				}				
			}
			else if (action.equals("deleteWhitelistEntry")) 
			{
				// params[1] must be a decimal integer; for example "12" sends 12, while "abc"
				// throws NumberFormatException and the task returns 2.
				returnCode = ConfigurationData.deleteWhiteListEntry(prefs.getString("organization", ""),
						prefs.getString("login", ""), Integer.parseInt(params[1]));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.deleteWhiteListEntry(prefs.getString("organization", ""),
								prefs.getString("login", ""), Integer.parseInt(params[1]));
						}
					else
						{
						returnCode = 4;
						}
				}				
			}
			else if (action.equals("setColleagueNumber")) 
			{
				// The colleague, forwarding, switchboard and answer-group set actions all pass
				// params[1] through unparsed as a string.
				returnCode = ConfigurationData.setColleagueNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""), params[1]);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setColleagueNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""), params[1]);
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setForwardingNumber")) 
			{
				returnCode = ConfigurationData.setForwardingNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""), params[1]);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setForwardingNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""), params[1]);
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setSwitchboardNumber")) 
			{
				returnCode = ConfigurationData.setSwitchboardNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""), params[1]);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setSwitchboardNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""), params[1]);
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setAnswerGroupNumber")) 
			{
				returnCode = ConfigurationData.setAnswerGroupNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""), params[1]);
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setAnswerGroupNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""), params[1]);
						}
					else
						{
						returnCode = 4;
						}
				}
			}			
			else if (action.equals("setAbsenceActivatedForMobile"))
			{
				// Boolean.parseBoolean treats "TRUE" as true and "on" or a missing value as false,
				// so no string for this action can cause an exception here.
				returnCode = ConfigurationData.setAbsenceActivatedForMobile(prefs.getString(
						"organization", ""), prefs.getString("login", ""),
						Boolean.parseBoolean(params[1]));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setAbsenceActivatedForMobile(prefs.getString(
								"organization", ""), prefs.getString("login", ""),
								Boolean.parseBoolean(params[1]));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setTimeRoutingActivatedForMobile")) 
			{
				returnCode = ConfigurationData.setTimeRoutingActivatedForMobile(prefs.getString("organization", ""),
						prefs.getString("login", ""), Boolean.parseBoolean(params[1]));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setTimeRoutingActivatedForMobile(prefs.getString("organization", ""),
								prefs.getString("login", ""), Boolean.parseBoolean(params[1]));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("setNoReplyTime")) 
			{
				// params[1] is parsed as a decimal integer, so "20" sends 20, while "20s" throws
				// and is reported as 2.
				returnCode = ConfigurationData.setNoReplyTime(prefs.getString("organization", ""),
						prefs.getString("login", ""), Integer.parseInt(params[1]));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.setNoReplyTime(prefs.getString("organization", ""),
								prefs.getString("login", ""), Integer.parseInt(params[1]));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateDisplayCompanyNumber"))
			{
				// From here on, each update action passes only organization and login, with the
				// same single renew-and-retry on a result of 4.
				returnCode = ConfigurationData.updateDisplayCompanyNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateDisplayCompanyNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}					
			}
			else if (action.equals("updateDisplayNumber")) 
			{
				returnCode = ConfigurationData.updateDisplayNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateDisplayNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateDisplayNumberAfterWorkHours")) 
			{
				returnCode = ConfigurationData.updateDisplayNumberAfterWorkHours(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateDisplayNumberAfterWorkHours(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}	
			}
			else if (action.equals("updateForwardingNumber")) 
			{
				returnCode = ConfigurationData.updateForwardingNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateForwardingNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}	
			}
			else if (action.equals("updateColleagueNumber")) 
			{
				returnCode = ConfigurationData.updateColleagueNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateColleagueNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateSwitchboardNumber")) 
			{
				returnCode = ConfigurationData.updateSwitchboardNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateSwitchboardNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateAnswerGroupNumber")) 
			{
				returnCode = ConfigurationData.updateAnswerGroupNumber(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateAnswerGroupNumber(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateAbsenceActivatedForMobile"))
			{
				returnCode = ConfigurationData.updateAbsenceActivatedForMobile(prefs.getString(
						"organization", ""), prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateAbsenceActivatedForMobile(prefs.getString(
								"organization", ""), prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateTimeRoutingActivatedForMobile")) 
			{
				returnCode = ConfigurationData.updateTimeRoutingActivatedForMobile(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateTimeRoutingActivatedForMobile(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateProfiles")) 
			{
				// Profiles go through the same path as the other update actions, with no value
				// taken from params.
				returnCode = ConfigurationData.updateProfiles(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateProfiles(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}
			}
			else if (action.equals("updateWhiteList"))
			{
				// The update action is spelled "updateWhiteList" with a capital L, unlike
				// "setWhitelist"; an action string compared with equals must match exactly, or it
				// falls through to 2.
				returnCode = ConfigurationData.updateWhiteList(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateWhiteList(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}					
			}
			else if (action.equals("updateNoReplyTime")) 
			{
				// This is the last action that is recognised; any other string reaches the final
				// else.
				returnCode = ConfigurationData.updateNoReplyTime(prefs.getString("organization", ""),
						prefs.getString("login", ""));
				
				if(returnCode == 4) // session expired
				{
					if(AuthenticationTask.renewSession(prefs))
						{
						returnCode = ConfigurationData.updateNoReplyTime(prefs.getString("organization", ""),
								prefs.getString("login", ""));
						}
					else
						{
						returnCode = 4;
						}
				}					
			}
			else
			{
				// An unrecognised action is reported as 2, the same code the catch returns for an
				// exception.
				returnCode = 2;
			}

			return returnCode;
		}
		catch (Exception e)
		{
			// Parse errors, missing params and exceptions thrown by the ConfigurationData or
			// renewal calls all end here and are logged by their toString only.
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			return 2;
		}
	}
}
