/*
 * Shows the login form and signs the user in, either through AuthenticationTask when
 * ConnectivityListener.CONNECTED is true or, when it is false, by comparing the input with the
 * user id and password held in default SharedPreferences. onCreate may sign in without input when
 * auto_login (default true) and logged_on are both set. Task results arrive in onTaskCompleted,
 * and only status 1 leads to initializeAppliction followed by startUpApplication. The
 * ClientInitializer service is started on every create and is stopped on destroy unless logged_on
 * has been set. A Flurry session is opened in onStart and closed in onStop.
 */
package com.talviro.mobileclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AuthenticationTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.services.ClientInitializer;

public class LogInActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {

	protected SharedPreferences prefs;

	private EditText login;
	private EditText password;

	private Button btnLogin;
	private Button forgotPassword;
	private Button changePassword;

	@Override
	protected void onStart() {
		super.onStart();

		// Flurry is initialised on every onStart, and the session opened here is matched by
		// onEndSession in onStop.
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, getResources().getString(R.string.FLURRY_API_KEY));
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		Config.setTheme(this);

		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// This is started on every create; onDestroy stops it only when logged_on is still false.
		startService(new Intent(this, ClientInitializer.class));

		// Initialize GUI
		login = (EditText) findViewById(R.id.login);
		password = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		forgotPassword = (Button) findViewById(R.id.forgotPassword);
		changePassword = (Button) findViewById(R.id.changePassword);
        btnLogin.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        changePassword.setOnClickListener(this);

		// The field is prefilled with the last stored id, or left empty when no id is stored.
		login.setText(prefs.getString("userid", ""));

		// Check if user was logged on and auto_login is set to true
		if (prefs.getBoolean("auto_login", true)) {
			if (prefs.getBoolean("logged_on", false)) {
				// Check if there is internet and login.
				if (ConnectivityListener.CONNECTED) {
					// A null default lets a missing id skip the task, and in that case no wait
					// dialog is shown.
					String restoredId = prefs.getString("userid", null);
					if (restoredId != null) {
						showDialog(getString(R.string.pleaseWait), false);
						new AuthenticationTask(prefs, this, this).execute("login");
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					// No internet: log in offline with the stored user id
					String userid = prefs.getString("userid", "");
					showDialog(getString(R.string.pleaseWait),false);
					if (login.getText().toString().equals(userid)) {
						initializeAppliction();
						startUpApplication();
					} else {
						dismissDialog();
						Toast.makeText(getApplicationContext(), getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy () {
		// Closes any wait dialog still showing, including on the success path, where
		// onTaskCompleted starts the tabs without dismissing it.
		dismissDialog();
		super.onDestroy();

		// After a successful login, initializeAppliction sets logged_on before finish(), so the
		// service keeps running.
		if (!prefs.getBoolean("logged_on", false)) {
			stopService(new Intent(this, ClientInitializer.class));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// If either field is empty, the unauthorised message is shown and no task or stored
			// comparison runs.
			if (login.getText().length() < 1 || password.getText().length() < 1) {
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
			} else {
				if (!ConnectivityListener.CONNECTED) {
					// No internet: compare against the stored credentials
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

					// These keys are written in the online branch below before each task starts,
					// so they hold the last submitted values, whether or not that attempt
					// succeeded.
					String userid = prefs.getString("userid", "");
					String pwd = prefs.getString("password", "");

					if (login.getText().toString().equals(userid) && password.getText().toString().equals(pwd)) {
						initializeAppliction();
						startUpApplication();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
					}
				} else {
					showDialog(getString(R.string.pleaseWait), false);
					// The credentials are saved before the task runs, and the task receives prefs;
					// onCreate and the offline branch read the same keys later.
					prefs.edit().putString("userid", login.getText().toString()).apply();
					prefs.edit().putString("password", password.getText().toString()).apply();
					new AuthenticationTask(prefs, this, this).execute("login");
				}
			}
			break;

		case R.id.forgotPassword:
			openLink(getString(R.string.forgot_password_link));
			break;

		case R.id.changePassword:
			openLink(getString(R.string.change_password_link));
			break;
		}
	}

	/**
	 * Hands the URL to any app that handles ACTION_VIEW for it; here it is used with the forgot
	 * and change password links from string resources.
	 */
	public void openLink(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Sets logged_on and resets every data "initialized" flag to false, so the tab screens load
	 * their data again; for example, QueuesActivity fetches skills with a dialog while
	 * skills_initialized is false.
	 */
	public void initializeAppliction () {
		prefs.edit().putBoolean("logged_on", true).apply();
		// Set all the data initialized flags to false
		prefs.edit().putBoolean("absences_initialized", false).apply();
		prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
		prefs.edit().putBoolean("absence_types_initialized", false).apply();
		prefs.edit().putBoolean("current_absence_initialized", false).apply();
		prefs.edit().putBoolean("service_data_initialized", false).apply();
		prefs.edit().putBoolean("user_logs_initialized", false).apply();
		prefs.edit().putBoolean("service_numbers_initialized", false).apply();
		prefs.edit().putBoolean("directory_initialized", false).apply();
		prefs.edit().putBoolean("contacts_initialized", false).apply();
		prefs.edit().putBoolean("skills_initialized", false).apply();
		prefs.edit().putBoolean("agent_status_initialized", false).apply();
		prefs.edit().putBoolean("conference_initialized", false).apply();
		prefs.edit().putBoolean("configurations_initialized", false).apply();
	}

	public void startUpApplication () {
		Intent i = new Intent(getBaseContext(), ClientTabActivity.class);
		startActivity(i);
		// Finishing removes the login screen from the back stack, so pressing back from the tabs
		// does not return here.
		finish();
	}

	@Override
	public void updateData() { }

	@Override
	public void onTaskCompleted(boolean allTasksComplete, int status) {

		// AuthenticationTask reports 1 for success, 5 for wrong credentials and 3 for no
		// connection, and every other code shows the generic error. The success branch leaves the
		// dialog to onDestroy.
		if (status == 1) {

			initializeAppliction();
			startUpApplication();

		} else if (status == 5) {

			// Login and password were not correct
			dismissDialog();
			Toast.makeText(getApplicationContext(), getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();

		} else if (status == 3) {

			dismissDialog();
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

		} else {
			dismissDialog();
			Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
		}
	}
}
