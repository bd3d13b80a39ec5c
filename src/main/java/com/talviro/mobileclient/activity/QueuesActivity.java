/*
 * Lists the agent's skills from QueuesData, filtered by the queue_cid resource, and uses a
 * checkbox that logs the agent in or out of queues through QueuesManagementTask. Each onResume
 * calls updateData, which starts several tasks, and every task reports to onTaskCompleted with a
 * status code. That method sets skills_initialized where needed, refreshes the list or the
 * checkbox, and closes the dialog once all tasks are done. The loggedOn field copies
 * QueuesData.isAgentAvailable as of the last setStatusButtonStatus call and decides which action a
 * click sends.
 */
package com.talviro.mobileclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.QueuesAdapter;
import com.talviro.mobileclient.asynctasks.QueuesManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.QueuesData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.Skill;
import com.talviro.mobileclient.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class QueuesActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {

	List<Skill> queueList = new ArrayList<>();
	/**
	 * Mirrors the checkbox state, and onClick reads it to choose between logoutagent and
	 * loginagent.
	 */
	boolean loggedOn = false;

	ListView listView;
	CheckBox status;
	TextView noSkills;

	protected SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Config.setTheme(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.queues);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initializeGui();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateData();
	}

	@Override
	public void updateData() {
		// Offline: only run the offline update tasks
		if (!ConnectivityListener.CONNECTED) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			new QueuesManagementTask(prefs, this, this).execute("updateOfflineSkills");
			new QueuesManagementTask(prefs, this, this).execute("updateOfflineAgentStatus");
			return;
		}

		// If there are no skills, but skills are initialized, update the skills
		if (QueuesData.getSkills().isEmpty() && prefs.getBoolean("skills_initialized", false)) {
			new QueuesManagementTask(prefs, this, this).execute("updateSkills");
		}

		// Agent status is requested on every online refresh, whatever the skills state.
		new QueuesManagementTask(prefs, this, this).execute("updateAgentStatus");

		// The flag is false after each login, so the first visit fetches skills behind a dialog,
		// and statuses 20 or 5 set the flag again.
		if (!prefs.getBoolean("skills_initialized", false)) {
			showDialog(getString(R.string.queues) + " " + getString(R.string.loading), true);
			new QueuesManagementTask(prefs, this, this).execute("updateSkills");
		} else {
			setStatusButtonStatus();
			updateListView();
		}
	}

	private void initializeGui() {
		status = (CheckBox) findViewById(R.id.queueStatus);
		listView = (ListView) findViewById(R.id.queueList);
		noSkills = (TextView) findViewById(R.id.queueListEmpty);

		status.setOnClickListener(this);
	}

	public void updateListView() {
		// The list is rebuilt from scratch on each call, and when the flag is false it stays empty
		// and the views are left untouched.
		queueList.clear();

		if(prefs.getBoolean("skills_initialized", false)) {

			List<Skill> skills = QueuesData.getSkills();
			if (skills != null) {
				for (Skill skill : skills) {
					// -1 means skills of all queues are shown
					int queueCid = getResources().getInteger(R.integer.queue_cid);
					if (queueCid == -1 || skill.getQueueCid() == queueCid) {
						queueList.add(skill);
					}
				}
			}

			// With no matching skills, the empty-list text is shown and the checkbox is disabled,
			// so no login or logout can be sent.
			if (queueList.size() > 0) {
				noSkills.setVisibility(View.GONE);
				status.setEnabled(true);
			} else {
				noSkills.setVisibility(View.VISIBLE);
				status.setEnabled(false);
			}

			initializeProgressDialog(false);

			// The adapter is created once, and later calls reuse it, passing the progress dialog
			// that was just initialised.
			if (listView.getAdapter() == null) {
				listView.setAdapter(new QueuesAdapter(this, R.layout.list_queues, queueList, progressDialog, this));
			}
			((QueuesAdapter) listView.getAdapter()).updateList(progressDialog);

			ListUtils.setListViewHeightBasedOnChildren(listView);
		}
	}

	public void setStatusButtonStatus() {
		if (QueuesData.isAgentAvailable()) {
			status.setText(getString(R.string.agent_active));
			status.setChecked(true);
			loggedOn = true;
		} else {
			status.setText(getString(R.string.agent_inactive));
			status.setChecked(false);
			loggedOn = false;
		}

		updateListView();
	}

	@Override
	public void onBackPressed() {
		// The back press is forwarded to the parent activity that hosts this screen.
		getParent().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.queueStatus:
			QueuesManagementTask queuesTask = new QueuesManagementTask(prefs, this, this);
			if (loggedOn) {
				showDialog(getString(R.string.logoutAgent), false);
				queuesTask.execute("logoutagent");
			} else {
				showDialog(getString(R.string.loginAgent), false);
				queuesTask.execute("loginagent");
			}
			break;

		case R.id.preferences:
			((ClientTabActivity) getParent()).openSettingsActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskCompleted(boolean allTasksComplete, int status) {
		// Codes 20 and 5 mark skills as loaded; 22, 23 and 24 only refresh the checkbox; 21 only
		// refreshes the list; 25 and 26 also show an error; 3 refreshes both and shows
		// no_internet. Any other code falls through to the dialog check alone.
		if (status == 20) {

			prefs.edit().putBoolean("skills_initialized", true).apply();
			updateListView();

		} else if (status == 22) {

			setStatusButtonStatus();

		} else if (status == 23 || status == 24) {

			setStatusButtonStatus();

		} else if (status == 21) {

			updateListView();

		} else if (status == 25) {

			updateListView();
			Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();

		} else if (status == 26) {

			setStatusButtonStatus();
			Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();

		} else if (status == 5) {
			prefs.edit().putBoolean("skills_initialized", true).apply();

			updateListView();
			setStatusButtonStatus();

		} else if (status == 3) {

			updateListView();
			setStatusButtonStatus();
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

		// updateData can start several tasks at once, so the dialog closes only when the listener
		// reports that all of them have finished.
		if (allTasksComplete) {
			dismissDialog();
		}
	}
}
