/*
 * Once login completes, opens this package's ClientTabActivity and finishes the login screen.
 */
package com.calronor.mobileclient.activity;

import android.content.Intent;

public class LogInActivity extends com.talviro.mobileclient.activity.LogInActivity {

	@Override
	public void startUpApplication () {
		Intent i = new Intent(getBaseContext(), ClientTabActivity.class);
		startActivity(i);
		finish();
	}
}
