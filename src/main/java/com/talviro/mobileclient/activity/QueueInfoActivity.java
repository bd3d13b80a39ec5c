/*
 * Shows read-only details of one queue, taken from string extras of the starting intent, and
 * closes when OK is pressed.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.config.Config;

public class QueueInfoActivity extends Activity implements View.OnClickListener {

	private TextView txtName;
	private TextView txtState;
	private TextView txtNoReplyTime;
	private TextView txtWrapUpTime;
	private TextView txtSkillLevel;
	private TextView txtServiceNumber;
	private Button ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Config.setTheme(this);

		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.queue_info);

		initializeGuiElements();

		Bundle bundle = getIntent().getExtras();
		// Without extras, every field keeps the text from its layout.
		if(bundle!=null)
		{
			// Boolean.valueOf is true only for "true" in any case, so a missing or other value
			// shows "Available".
			if (Boolean.valueOf(bundle.getString("deactivated"))) {
				txtState.setText("Logged Off");
			} else {
				txtState.setText("Available");
			}

			txtNoReplyTime.setText(bundle.getString("noReplyTime"));
			txtWrapUpTime.setText(bundle.getString("wrapupTime"));
			txtName.setText(bundle.getString("queueName"));
			txtServiceNumber.setText(bundle.getString("serviceNumber"));
			txtSkillLevel.setText(bundle.getString("skillLevel"));
		}
	}

	/**
	 * This must run after setContentView, since findViewById searches the layout that is already
	 * set.
	 */
	private void initializeGuiElements() {
		txtState = (TextView) findViewById(R.id.queueState);
		txtName = (TextView) findViewById(R.id.queueName);
		txtNoReplyTime = (TextView) findViewById(R.id.noReplyTime);
		txtWrapUpTime = (TextView) findViewById(R.id.wrapUpTime);
		txtServiceNumber = (TextView) findViewById(R.id.queueServiceNumber);
		txtSkillLevel = (TextView) findViewById(R.id.queueSkill);

		ok = (Button) findViewById(R.id.btnOk);

		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// OK is the only view registered, so this is the only case handled.
			finish();
		}
	}

}
