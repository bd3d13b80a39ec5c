/*
 * A broadcast receiver that handles outgoing-call and phone-state broadcasts and keeps call state
 * in static fields shared across receiver instances. For an outgoing call it can prepend a
 * configured dial prefix when always_call_with_prefix is set, then hands the number back through
 * setResultData. Phone-state broadcasts drive currentState. Ringing records the caller's number
 * and can open a number-lookup overlay. Going off-hook after ringing marks the call transferable
 * and may post an ongoing notification, and returning to idle clears every flag, both numbers, the
 * notification and the overlay. consultationCall asks the server for a consultation call, renewing
 * the session and retrying on a 401 response.
 */
package com.talviro.mobileclient.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AuthenticationTask;
import com.talviro.mobileclient.config.Parameter;
import com.talviro.mobileclient.layouts.NumberLookupLayout;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.Response;
import com.talviro.mobileclient.utils.NumberUtil;

public class CallStateListener extends BroadcastReceiver {
	private static String TAG = CallStateListener.class.getSimpleName();
	
	/**
	 * Describes the current state of the incoming/outgoing call
	 */
	private static int currentState;

	protected static int CALL_TRANSFER_NOTIFICATION = 0;
	
	protected static SharedPreferences prefs;
	protected static TelephonyManager telephonyManager;
	protected static NotificationManager notificationManager;
	protected static Notification notification;

	public static boolean IN_CONSULTATION_CALL = false;
	public static boolean IN_TRANSFERABLE_CALL = false;
	public static boolean IN_CONFERENCE_CALL = false;
	
	public static String CALLING_NUMBER = "";
	public static String CONSULTING_NUMBER = "";

	PendingIntent pIntent;
	
    /**
     * Adds a leading "+" only to a non-empty number that starts with neither "+" nor "00", so
     * "12345" becomes "+12345" and "0012345" is returned unchanged.
     */
    public static String getCallingNumber() {
    	if (CALLING_NUMBER != null && !CALLING_NUMBER.equals("") && !CALLING_NUMBER.startsWith("+") && !CALLING_NUMBER.startsWith("00"))
    		return "+" + CALLING_NUMBER;
    	else
    		return CALLING_NUMBER;
    }

	public void showNotification(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		Intent notificationIntent;
		
	    // The logged_on preference picks the action: ACTION_OPEN, which brings the existing
	    // activity to the front, or ACTION_LAUNCH, which opens it in a new task.
	    if (prefs.getBoolean("logged_on", false)) {
			notificationIntent = new Intent();
	    	notificationIntent.setAction("com.talviro.mobileclient.ACTION_OPEN");
	    	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);						
	    } else {
	    	notificationIntent = new Intent();
	    	notificationIntent.setAction("com.talviro.mobileclient.ACTION_LAUNCH");
	    	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
		
		// FLAG_CANCEL_CURRENT drops any earlier pending intent, so the notification carries the
		// action chosen just above.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		notification = new Notification.Builder(context)
			.setContentTitle(context.getString(R.string.callTransfer))
			.setContentText(context.getString(R.string.clickToTransferCall))
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(contentIntent).getNotification();
		
		// The ongoing flag keeps the notification posted until the idle branch of onReceive
		// cancels it by the same id.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// notificationManager is the static instance assigned in the phone-state branch of
		// onReceive, which runs before this method is reached.
		notificationManager.notify(CALL_TRANSFER_NOTIFICATION, notification);

	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// prefs is refreshed on every broadcast, and the static loadNumberLookUpOverlay relies on
		// it being set.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
            String newNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            
            if(prefs.getBoolean("always_call_with_prefix", false)) {
            	// The prefix is considered only for numbers longer than 4 characters that do not
            	// start with "116" or "*" and are not exactly 6 characters long.
            	if(newNumber.length() > 4 && !newNumber.startsWith("116") && newNumber.length() != 6 && !newNumber.startsWith("*")) {
	            	String MNC = telephonyManager.getNetworkOperator();
	            	Log.d("NetworkCode", "Mobile Network Code: " + MNC);
	            	// The prefix applies when the camel_roaming resource is true or the network
	            	// operator code equals MOBILE_NETWORK_CODE.
	            	if (context.getResources().getBoolean(R.bool.camel_roaming) ||
	            			context.getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {
		            	// Numbers that already start with PREFIX are left as is. Otherwise the
		            	// number is formatted, every "+" is removed and PREFIX is prepended, so a
		            	// formatted "+1234567" becomes PREFIX followed by "1234567".
		            	if(!newNumber.startsWith(context.getString(R.string.PREFIX))){
		            		String callee = NumberUtil
									.formatNumberForDatabase(newNumber, context.getString(R.string.COUNTRY));
		            		newNumber = context.getString(R.string.PREFIX) + callee.replace("+", "");
		               	}
	            	} 
            	}
            }
            
            // An outgoing call placed while a transferable call is active is flagged as a
            // consultation call.
            if (IN_TRANSFERABLE_CALL)
            	IN_CONSULTATION_CALL = true;
            
            // Always hands the number, changed or not, back as the number the call proceeds with.
            setResultData(newNumber);
        }

		if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())){
	        
		    Bundle extras = intent.getExtras();
		    
		    if (extras != null) {
		    	notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
		        String state = extras.getString(TelephonyManager.EXTRA_STATE);
		        
		        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {            
		        	currentState = 1;

		        	CALLING_NUMBER = NumberUtil
							.formatNumberForDatabase(extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER),
													 context.getString(R.string.COUNTRY));
		            // Any overlay left from an earlier call is removed before a new one may be
		            // added, so at most one overlay is shown.
		            removeCallOverlay();

					if (prefs.getBoolean("show_number_lookup", false))
						loadNumberLookUpOverlay(context);
				} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {  //Call is established
		            // Only a change from ringing marks the call transferable; going off-hook for
		            // an outgoing call from state 0 does not.
		            if (currentState == 1) {
			            if (context.getResources().getBoolean(R.bool.call_transfer)) {	            
			            	showNotification(context);
					
			            }
			            
			            IN_TRANSFERABLE_CALL = true;
			        }            
		            currentState = 2;
			      
			    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) { //Call is Ended
		            currentState = 0;
		            
		            notificationManager.cancel(CALL_TRANSFER_NOTIFICATION);
			        
		            IN_TRANSFERABLE_CALL = false;
		        	IN_CONSULTATION_CALL = false;
		        	IN_CONFERENCE_CALL = false;
		            CONSULTING_NUMBER = "";
		        	CALLING_NUMBER = "";
					
					removeCallOverlay();
				}
		        
		    }
		}
	}

	protected static WindowManager wm;
	protected static NumberLookupLayout numberLookupLayout;

	public static void loadNumberLookUpOverlay(final Context context) {
		// On Android M and later without overlay permission, the lookup preference is switched off
		// so later calls do not retry, and a toast explains why.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
			prefs.edit().putBoolean("show_number_lookup", false).apply();

			Toast.makeText(context, context.getString(R.string.number_lookup) + ": " +
					context.getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
		} else {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					PixelFormat.TRANSPARENT);

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;

			params.format = PixelFormat.TRANSLUCENT;

			// The preference stores the enum constant's name and defaults to Top.
			Parameter.Positions position = Parameter.Positions.valueOf(prefs.getString("display_position", Parameter.Positions.Top.name()));

			if (position == Parameter.Positions.Top) {
				params.gravity = Gravity.TOP;
			} else if (position == Parameter.Positions.Middle) {
				params.gravity = Gravity.CENTER_VERTICAL;
			} else if (position == Parameter.Positions.Bottom) {
				params.gravity = Gravity.BOTTOM;
			}

			// The overlay view and WindowManager are kept in static fields so removeCallOverlay
			// can remove the view from a later broadcast.
			numberLookupLayout = new NumberLookupLayout(context);

			wm.addView(numberLookupLayout, params);
		}
	}

	public static void removeCallOverlay() {
		// Removal is a no-op when no overlay exists, and clearing the field stops a second call
		// from removing the same view again.
		if(numberLookupLayout!=null){
			wm.removeView(numberLookupLayout);
			numberLookupLayout = null;
		}
	}

	/**
	 * Returns 40 and sets IN_CONSULTATION_CALL on a 200 response, and returns 41 for any code
	 * other than 200 or 401. On 401 it returns 4 unless the session is renewed, in which case it
	 * returns the result of a fresh attempt.
	 */
	public int consultationCall(long callId, String uid) {
		int res = 41;
		
		MSGClient msgClient = MSGClient.getInstance();							
		Response response = msgClient.consultationCall(callId, uid);

		if (response.getCode() == 200) {
			res = 40;
			IN_CONSULTATION_CALL = true;
		} else if (response.getCode() == 401) {
			res = 4;
			if (AuthenticationTask.renewSession(prefs)) {
				res = consultationCall(callId, uid);
			}
		}
		
		return res;
	}

	/**
	 * A result of 40 hands newNumber back as the call's number. Any other result only logs and
	 * sets IN_CONSULTATION_CALL.
	 */
	public void processCall(int result, String newNumber) {
		if (result == 40) 
			setResultData(newNumber);
		else {
			Log.d("CallStateListener", "Call is set up");
			IN_CONSULTATION_CALL = true;
		}
	}
}
