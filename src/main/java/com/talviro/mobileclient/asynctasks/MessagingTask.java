package com.talviro.mobileclient.asynctasks;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.EmailDto;
import com.talviro.mobileclient.types.SendEmailResponse;
import com.talviro.mobileclient.types.SendSMSResponse;
import mobileclient.talviro.com.model.messaging.SmsDto;

import java.util.Arrays;
import java.util.List;

/**
 * AsyncTask for sending SMS and email messages.
 *
 */
public class MessagingTask extends AbstractAsyncTask
{
	/**
	 * Log tag for Crashlytics entries written by this task.
	 */
	private static String TAG = MessagingTask.class.getSimpleName();
	
	public MessagingTask(SharedPreferences prefs, OnTaskCompleteListener listener)
	{
		super(prefs, listener);
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		try
		{
			action = params[0];
			int returnCode = 0;

			// Offline returns 3 before the action is checked, even for unknown actions.
			if (ConnectivityListener.CONNECTED == false)
			{
				returnCode = 3; // Connection error - no connection.
			}
			else if (action.equals("sendsms"))
			{
				// Layout for sendsms: params[1] is the sender, params[2] the text, params[3] the
				// recipients separated by ";". split drops trailing empty parts, but "a;;b" still
				// yields an empty recipient.
				List<String> numbers = Arrays.asList(params[3].split(";"));
				returnCode = sendSMS(numbers, params[1], params[2]);
			}
			else if (action.equals("sendemail"))
			{
				// Layout for sendemail: params[1] is the sender, params[2] the subject, params[3]
				// the body, params[4] the addresses separated by ";".
				List<String> emails = Arrays.asList(params[4].split(";"));
				returnCode = sendMail(params[1], params[2], params[3], emails);
			}
			else
			{
				returnCode = 2;
			}

			return returnCode;
		}
		catch (Exception e)
		{
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			return 2;
		}
	}
	
	/**
	 * Method sends a {@link SmsDto} with the parameters needed to send a sms.  
	 * The SMS message is then sent to the recipients by the back-end server.
	 */
	public int sendSMS(List<String> recipients, String source, String text)
	{
		// Starting value, kept for any exception and for any response code other than 200 or 401.
		int returnCode = 91; //could not send SMS
		
		try
		{	
			MSGClient msgClient = MSGClient.getInstance();
			SmsDto smsDto = new SmsDto();
			smsDto.setMessage(text);
			smsDto.setPayingParty(prefs.getString("login", ""));
			smsDto.setSender(source);
			smsDto.getRecipients().addAll(recipients);
			SendSMSResponse response = msgClient.sendSMSWithDto(prefs.getString("organization", ""), prefs.getString("login", ""), smsDto);
			
			if(response.getCode() == 200)
			{
				returnCode = 90; //SMS was successfully sent
			}
			else if(response.getCode() == 401) //session expired
			{		
				// A 401 followed by a successful renewal triggers one full resend.
				if(renewSessionOnce())
					{
					returnCode = sendSMS(recipients, source, text);
					}
				else
					{
					returnCode = 4; //session expired and reauthentication failed
					}
			}
		}
		catch (Exception e)
		{
			// Exceptions, including a null response, leave returnCode at 91.
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		
		return returnCode;
	}
	
	/**
	 * Method sends a {@link EmailDto} with the parameters needed to send a email.  
	 * The email message is then sent to the recipients by the back-end server.
	 */
	private Integer sendMail(String displayNumber, String subject, String message, List<String> emailRecipients) 
	{
		
		try
		{
			MSGClient msgClient = MSGClient.getInstance();
			EmailDto emailDto = new EmailDto();
			emailDto.setMessage(message);
			// The sender's full name comes from prefs; it is empty when "full_name" was never
			// stored.
			emailDto.setSenderFullName(prefs.getString("full_name", ""));
			emailDto.setSender(displayNumber);
			emailDto.setSubject(subject);
			emailDto.getRecipients().addAll(emailRecipients);
			SendEmailResponse response = msgClient.sendEmailWithDto(prefs.getString("organization", ""), prefs.getString("login", ""), emailDto);
			
			if(response.getCode() == 200)
			{
				return 93; //mail was successfully sent
			}
			else if(response.getCode() == 401) //session expired
			{
				if(renewSessionOnce())
					{
					// The same single resend as sendSMS.
					return sendMail(displayNumber, subject, message, emailRecipients);
					}
				else
					{
					return 4; //session expired and reauthentication failed
					}
			}
			else
			{
				return 94; //could not send mail
			}	
		}
		catch (Exception e)
		{
			Crashlytics.log(Log.ERROR, TAG, e.toString());
			return 94; //could not send mail
		}
	}
}
