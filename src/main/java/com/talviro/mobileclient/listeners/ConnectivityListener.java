/*
 * Keeps the static CONNECTED flag in step with whether the active network is connected.
 * initializeConnectivityListener sets it on demand, and onReceive refreshes it on each broadcast
 * this receiver gets. A missing active network counts as disconnected.
 */
package com.talviro.mobileclient.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityListener extends BroadcastReceiver {
	public static boolean CONNECTED = false;

	public static void initializeConnectivityListener(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			CONNECTED = true;
		} else {
			CONNECTED = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
				CONNECTED = true;
		} else {
			CONNECTED = false;
		}
	}

}
