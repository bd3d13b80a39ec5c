/*
 * A LinearLayout that lists the whitelist entries from ConfigurationData and offers an Add button
 * that opens a dialog for a name and a number. Both adding and deleting are passed to a new
 * ConfigurationUpdateTask as a command string, together with the shared preferences and the
 * OnTaskCompleteListener given at construction, which receives the task's outcome. The layout
 * never edits numberList itself. A delete can come from a long click on a row or from
 * ListEntryAdapter calling deleteItem, and both send the row position.
 */
package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ListEntryAdapter;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.listeners.OnDeleteItemListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.ListEntry;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class WhiteListLayout extends LinearLayout 
							 implements View.OnClickListener, AdapterView.OnItemLongClickListener, OnDeleteItemListener {
	
	Context context;
	
	List<EndUser> contactList;
	
	ListView participantsList;
	ListView contactListView;
	
	EditText number;
	EditText name;
	
	/**
	 * A new dialog is created on each Add click; number and name refer to the fields of the most
	 * recent dialog.
	 */
	Dialog dialog;
	
	Button add;
	
	ArrayAdapter<ListEntry> adapter;
	/**
	 * This initial list is replaced by ConfigurationData.getWhiteList() in initializeElements.
	 */
	List<ListEntry> numberList = new ArrayList<ListEntry>();
	
	SharedPreferences prefs;
	
	OnTaskCompleteListener onTaskCompleteListener;
	
	/**
	 * Only calls super, so the inflated layout, prefs, listener and all views stay unset when this
	 * constructor is used.
	 */
	public WhiteListLayout(Context context) {
		super(context);
	}
	
	public WhiteListLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
		super(context);
		this.context = context;
		this.onTaskCompleteListener = onTaskCompleteListener;
		
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this layout must happen before initializeElements, because that method
		// looks up btnAdd and participantsList with findViewById.
		layoutInflater.inflate(R.layout.white_list, this);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		initializeElements();
	}
	
	private void initializeElements() {
		add = (Button) findViewById(R.id.btnAdd);
		
		participantsList = (ListView)findViewById(R.id.participantsList);
		numberList = ConfigurationData.getWhiteList();
		
		// This layout is passed as the adapter's OnDeleteItemListener, so row delete actions reach
		// deleteItem.
		adapter = new ListEntryAdapter(context, R.layout.list_item, numberList, this);
        participantsList.setAdapter(adapter);
        ListUtils.setListViewHeightBasedOnChildren(participantsList);
        
		participantsList.setOnItemLongClickListener(this);
		add.setOnClickListener(this);
	}
	
	private void createDialog() {
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.list_entry);
		dialog.setTitle(context.getString(R.string.whitelist));
		
		number = (EditText) dialog.findViewById(R.id.whitelistNumber);
		name = (EditText) dialog.findViewById(R.id.whitelistName);
		
		number.setText("");
		name.setText("");
		
		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		
		// Copies the dialog window's current attributes and widens only the width to MATCH_PARENT,
		// so the dialog spans the screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.getWindow().setAttributes(lp);
		
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the Add button and the dialog's OK and Cancel buttons, told apart by
		// view id.
		switch (v.getId()) {
			case R.id.btnAdd:
				createDialog();
				break;
			case R.id.buttonOk:
				// Both fields must be non-empty. Otherwise nothing is sent and the dialog stays
				// open.
				if (number.getText().length() > 0 && name.getText().length() > 0) {
					ConfigurationUpdateTask updateTask = new ConfigurationUpdateTask(prefs, onTaskCompleteListener);
					// The number is formatted by NumberUtil using the COUNTRY string resource
					// before the entry is built.
					updateTask.setWhiteListEntry(new ListEntry(true, 0, name.getText().toString(),
															   NumberUtil.formatNumberForDatabase(number.getText().toString(),
																			   					  context.getString(R.string.COUNTRY) )));
					updateTask.execute("addWhitelistEntry");
					dialog.cancel();
				}
				break;
			case R.id.buttonCancel:
				dialog.cancel();
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// The long click is consumed (true) only for participantsList rows; for any other list it
		// returns false.
		boolean retValue = true;

		switch (parent.getId()) {
			case R.id.participantsList:
				// The row position is passed to the task as a string argument after the command.
				new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("deleteWhitelistEntry", Integer.toString(pos));
				break;
			default:
				retValue = false;
		}
		return retValue;
	}
	
	@Override
	public void deleteItem(int position, ListEntry listEntry) {
		// Sends the same delete command as a long click, using the position reported by the
		// adapter.
		new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("deleteWhitelistEntry", Integer.toString(position));
	}
}
