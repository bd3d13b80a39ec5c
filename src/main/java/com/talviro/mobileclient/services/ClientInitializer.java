/*
 * Runs as an Android service whose onCreate reads the COUNTRY string resource, picks a gateway
 * base URL for the current SIM operator and publishes the REST endpoint URLs as public static
 * fields, each built from that base. Other code reads these statics directly, so they stay null
 * until onCreate has run. After the URLs are set it starts the connectivity listener with the
 * application context. Binding is refused, so the service is only ever started.
 */
package com.talviro.mobileclient.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.utils.NetworkUtil;

public class ClientInitializer extends Service {

	public static String MSG_URL;
	public static String AUTHENTICATION_URL;
	public static String DIRECTORY_URL;
	public static String ABSENCE_URL;
	public static String QUEUE_CONTROL_URL;
	public static String CONFIGURATION_URL;
	public static String MMOBILITY_CONFIGURATION_URL;
	public static String CALL_CONTROL_URL;
	public static String CONFERENCE_URL;
	public static String ATTENDANT_URL;
	public static String MESSAGING_URL;
	public static String WHITE_PAGES_URL;
	public static String country;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, which runs
		// onCreate again and rebuilds the static URLs.
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		// Returning null means no client can bind to this service.
		return null;
	}
	
	@Override
	public void onCreate(){
		
		country = getString(R.string.COUNTRY);
		
		// MSG_URL has to be assigned first because every URL below appends a path to it; a base B
		// gives B/ServiceGateway/rest, then B/ServiceGateway/rest/directory and so on.
		MSG_URL = getMsgUrl() + "/ServiceGateway/rest";
		AUTHENTICATION_URL = MSG_URL + "/authentication";
		DIRECTORY_URL = MSG_URL + "/directory";
		ABSENCE_URL = MSG_URL + "/absence";
		QUEUE_CONTROL_URL = MSG_URL + "/queue";
		CONFIGURATION_URL = MSG_URL + "/configuration";
		MMOBILITY_CONFIGURATION_URL = MSG_URL + "/mmobconfiguration";
		CONFERENCE_URL = MSG_URL + "/conference";
		CALL_CONTROL_URL = MSG_URL + "/calls";
		ATTENDANT_URL = MSG_URL + "/attendant";
		MESSAGING_URL = MSG_URL + "/messaging";
		WHITE_PAGES_URL = MSG_URL + "/whitepages";
		
		ConnectivityListener.initializeConnectivityListener(getApplicationContext());
	}
	
	// Picks the gateway URL matching the SIM operator, falling back to the default one
	private String getMsgUrl(){
		String simOperator = NetworkUtil.getInstance(this).getSimOperator();
		String urls[] = getResources().getStringArray(R.array.msg_urls);
		String opIds[] = getResources().getStringArray(R.array.operator_ids);
		
		String url = null;
		
		// The two arrays are read as parallel lists, operator_ids[i] pairing with msg_urls[i]; if
		// either is empty or their lengths differ, the lookup is skipped and the default URL is
		// used.
		if(opIds.length > 0 && opIds.length == urls.length){
			for(int i = 0; i < opIds.length; i++){
				// Stops at the first match, so if an operator id appears twice the earlier URL
				// wins.
				if(url != null)
					break;
				// equals is called on the array element, so a null SIM operator simply matches
				// nothing.
				if(opIds[i].equals(simOperator)){
					url = urls[i];
				}
			}
		}
		
		if(url == null)
			url = getString(R.string.MSG_URL);
		
		return url;
	}
	
	
}
