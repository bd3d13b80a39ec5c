/*
 * Lets the user schedule a conference call, collect participants and send them invitations by SMS,
 * email or both. initializeElements picks one of two modes: with intent extras it shows an
 * existing conference with read-only times, and without them it offers editable start and end
 * times that default to now and one hour later. Participants are added through a contacts dialog
 * or a custom entry form into numberList, and times are chosen in a date/time dialog whose save
 * handler keeps the conference at least 30 minutes long. The main button either starts
 * ConferenceControlTask, whose completion fills confId, confPinCode and confNumber and then calls
 * sendMessages, or calls sendMessages straight away when a conference id is already known.
 */
package com.talviro.mobileclient.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ListEntryAdapter;
import com.talviro.mobileclient.asynctasks.ConferenceControlTask;
import com.talviro.mobileclient.asynctasks.MessagingTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.OnDeleteItemListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.ListEntry;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click, checked-change, task-completion and delete listener, so onClick and
 * onCheckedChanged dispatch on view ids from the main layout and from both dialogs.
 */
public class ReserveConferenceActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnTaskCompleteListener, OnDeleteItemListener {

	private static String TAG = InboundConferenceActivity.class.getSimpleName();

	/**
	 * Holds the date/time dialog built by createDatePicker; btnSave and btnCancel live inside it
	 * and dismiss it through this field.
	 */
	protected Dialog dialog;
	protected Button btnSave;
	protected Button btnCancel;
	protected Button btnDate;
	protected Button btnTime;

	static final int TIME_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * True when the start field opened the picker and false for the end field; createDatePicker
	 * uses it to seed the pickers, and btnSave uses it to decide which bound to change.
	 */
	private boolean startSelected;

	/**
	 * These fields are only used in initializeElements to format the default start and then the
	 * default end; createDatePicker declares its own locals with the same names.
	 */
	private int hour;
	private int minute;
	private int year;
	private int month;
	private int day;

	SharedPreferences prefs;
	Button addContact;
	Button reserveConference;
	ArrayAdapter<ListEntry> adapter;
	private final int MINIMUM_CONFERENCE_LENGTH_IN_MINUTES = 30;
	/**
	 * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000, small enough to compute in int
	 * before it is widened to long.
	 */
	private final long MINIMUM_CONFERENCE_LENGTH = MINIMUM_CONFERENCE_LENGTH_IN_MINUTES*60*1000;

	CheckBox chkEmail;
	CheckBox chkSMS;
	EditText conferenceMessage;

	ListView participantsList;
	/**
	 * The single participant list: long-click, deleteItem and both add paths in the contacts
	 * dialog change it, and sendMessages reads it.
	 */
	List<ListEntry> numberList = new ArrayList<ListEntry>();
	
	/**
	 * Both calendars capture the time at construction; initializeElements moves end forward one
	 * hour to form the default range.
	 */
	Calendar start = Calendar.getInstance();
	Calendar end = Calendar.getInstance();

	TextView conferenceId;
	TextView startDate;
	TextView endDate;

	/**
	 * A null or empty confId means no conference is reserved yet, and onClick uses that to choose
	 * between reserving and sending invitations.
	 */
	String confId;
	String confPinCode;
	String confNumber;

	// Contacts
	List<EndUser> contactList;
	/**
	 * Rows for the contacts SimpleAdapter, each map keyed by line1 for the name and line2 for the
	 * number.
	 */
	ArrayList<Map<String,String>> contacts;
	SimpleAdapter contactsAdapter;

	EditText search;
	ListView listView;
	/**
	 * Selects the contact source in updateContactsView: 1 phone, 2 online, 5 SIP, 6 custom card.
	 * It starts at 2 to match the online radio button that createDialog checks.
	 */
	int contactType = 2;

	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// The theme is set before super.onCreate so it is already in effect when the content view
		// is inflated.
		Config.setTheme( this );

		super.onCreate( savedInstanceState );

		// Inflates with the parent activity as context, so this screen expects to be hosted inside
		// a parent activity.
		LayoutInflater inflater = LayoutInflater.from( getParent() );

		View viewToLoad = inflater.inflate( R.layout.outbound_conference, null );

		this.setContentView( viewToLoad );
		// initializeElements must run first, because updateListView and setOnClickListeners use
		// the views it looks up.
		this.initializeElements();
		this.updateListView();
		this.setOnClickListeners();
	}

	@Override
	public void updateData()
	{

	}
	
    public void updateListView() {
    	// Builds a new adapter over numberList instead of notifying the old one; every change to
    	// numberList is followed by a call to this method.
    	adapter = new ListEntryAdapter( this, R.layout.list_item, numberList, this );
		participantsList.setAdapter( adapter );
    }

	public void setOnClickListeners() 
	{
		addContact.setOnClickListener( this );
		reserveConference.setOnClickListener( this );
		// The date fields act as buttons, but initializeElements makes them unclickable when an
		// existing conference is shown.
		startDate.setOnClickListener( this );
		endDate.setOnClickListener( this );
	}
	
	public void initializeElements() 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		participantsList =  findViewById( R.id.participantsList );

		// A long press removes the participant at that row and redraws the list.
		participantsList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int pos, long id )
			{
				numberList.remove( pos );
				updateListView();

				return true;
			}
		} );

		conferenceMessage = findViewById( R.id.conferenceMessage );

		addContact = findViewById( R.id.btnContacts );
		reserveConference = (Button) findViewById( R.id.btnreserveConference );

		chkEmail = findViewById( R.id.chkEmail );
		chkSMS = findViewById( R.id.chkSMS );

		conferenceId = findViewById( R.id.conferenceId );
		
		startDate = findViewById( R.id.conferenceStartDate );
		endDate = findViewById( R.id.conferenceEndDate );

		Bundle extras = getIntent().getExtras();

		// Any extras means an existing conference is opened: times become read-only and confId is
		// filled, so the main button sends invitations instead of reserving.
		if( extras != null )
		{
			conferenceId.setVisibility( View.VISIBLE );
			startDate.setEnabled( false );
			endDate.setEnabled( false );
			startDate.setClickable( false );
			endDate.setClickable( false );

			conferenceId.setText( getString( R.string.pin ) + ": " + extras.getString( "pin_code" ) );
			startDate.setText( extras.getString( "start_time" ) );
			endDate.setText( extras.getString( "end-time" ) );

			reserveConference.setText( getString( R.string.addParticipants ) );

			confId = extras.getString( "conference_id" );
			confPinCode = extras.getString( "pin_code" );
			confNumber = extras.getString( "conference_number" );
		}
		else
		{
			conferenceId.setVisibility( View.GONE );
			startDate.setEnabled( true );
			endDate.setEnabled( true );
			startDate.setClickable( true );
			endDate.setClickable( true );

			// set the current time
			hour = start.get( Calendar.HOUR_OF_DAY );
			minute = start.get( Calendar.MINUTE );
			year = start.get( Calendar.YEAR );
			month = start.get( Calendar.MONTH );
			day = start.get( Calendar.DAY_OF_MONTH );
			
			// Gives day-month-year hours:minutes with unpadded day and month; for example day 5,
			// Calendar month 2 and 9:07 give "5-3-<year> 09:07". Month gets + 1 because Calendar
			// months start at 0, and the later "dd-MM-yyyy HH:mm" parsing also accepts the
			// unpadded parts.
			startDate.setText( new StringBuilder().append( day ).append( "-" ).append( month + 1 ).append( "-" ).append( year ).append( " " ).append( pad( hour ) ).append( ":" ).append( pad( minute ) ));

			// Calendar handles the rollover, so 23:30 becomes 00:30 on the next day.
			end.add( Calendar.HOUR, 1 );
			hour = end.get( Calendar.HOUR_OF_DAY );
			minute = end.get( Calendar.MINUTE );
			year = end.get( Calendar.YEAR );
			month = end.get( Calendar.MONTH );
			day = end.get( Calendar.DAY_OF_MONTH );
			
			endDate.setText( new StringBuilder().append( day ).append( "-" ).append( month + 1 ).append( "-" ).append( year ).append( " " ).append( pad( hour ) ).append( ":" ).append( pad( minute )) );

			reserveConference.setText( getString( R.string.addConference ) );

			// Empty strings mark the not-yet-reserved state that the reserve button checks for.
			confId = "";
			confPinCode = "";
			confNumber = "";
		}
	}

	/**
	 * Refreshes the contacts list view
	 * @param contactType1 as int
	 * @param search as String
	 */
	private void updateContactsView( int contactType1, String search )
	{
		if( listView != null )
		{
			// Type 6 hides only the list, leaving the custom entry fields in the dialog to be
			// used.
			if( contactType1 == 6 )
			{
				// Show the custom contact card
				listView.setVisibility( View.GONE );
			}
			else
			{
				listView.setVisibility( View.VISIBLE );

				if( contactType1 == 1 )
				{
					// Each source list is filtered by the current search text through
					// ListUtils.searchList before it is shown.
					contactList = ListUtils.searchList( DirectoryData.getPhoneContacts(), search );
				}
				else if( contactType1 == 2 )
				{
					contactList = ListUtils.searchList( DirectoryData.getOnlineContacts(), search );
				}
				else if( contactType1 == 5 )
				{
					contactList = ListUtils.searchList( DirectoryData.getSipContacts(), search );
				}

				contacts = loadContacts( contactList );
				// Maps line1 to the name view and line2 to the number view; the row click handler
				// in createDialog reads these same views back.
				contactsAdapter = new SimpleAdapter( this, contacts, R.layout.list_contacts, new String[] { "line1",
						"line2" }, new int[] { R.id.listContactName, R.id.listContactNumber } );
				listView.setAdapter( contactsAdapter );
			}
		}
	}
	
	/*
	 * Generate ArrayList for ListView
	 * @param contactList as List<EndUser>
	 * @return ArrayList<Map<String, String>> 
	 */
	public ArrayList<Map<String, String>> loadContacts( List<EndUser> contactList )
	{
		// Builds one row per contact: line1 joins first and last name with a space, and line2 is
		// the full number formatted for display with the COUNTRY string resource.
		ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

		for( int i = 0; i < contactList.size(); ++i )
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put( "line1", contactList.get( i ).getFirstName() + " " + contactList.get( i ).getLastName() );
			data.put( "line2", NumberUtil.formatNumberForDisplay( contactList.get( i ).getFullNumber(), getString( R.string.COUNTRY ) ) );
			contacts.add( data );
		}

		return contacts;
	}

	private void createDialog( CompoundButton.OnCheckedChangeListener changeListener )
	{
		// Builds the contacts picker with a search box, a contact list, custom entry fields and
		// source radio buttons. search and listView go into fields so that updateContactsView and
		// onCheckedChanged can reach them after this method returns.
		final Dialog dialog = new Dialog( getParent(), R.style.DialogTheme );
		dialog.setContentView( R.layout.conference_contacts );
		dialog.setTitle( getResources().getString( R.string.contacts ) );

		search = dialog.findViewById( R.id.search );
		search.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Every keystroke filters the list again under the current contactType.
				updateContactsView( contactType, search.getText().toString() );
			}

			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

		listView = dialog.findViewById( R.id.contactsList );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View view, int position, long itemId )
			{
				// Reads the display-formatted name and number from the tapped row. The number is
				// turned back into database form with a leading plus to look up an online
				// contact's email, and email stays null when no contact matches.
				String fullName = ( (TextView) view.findViewById( R.id.listContactName ) ).getText().toString();
				String fullNumber = ( (TextView) view.findViewById( R.id.listContactNumber ) ).getText().toString();

				EndUser contact = null;
				contact = DirectoryData.getOnlineContactUsingFullNumber( "+" + NumberUtil.formatNumberForDatabase( fullNumber, getString( R.string.COUNTRY ) ) );

				String email = null;

				if( contact != null )
				{
					email = contact.getEmail();
				}

				// Adds the participant and closes the dialog at once, so each tap adds exactly one
				// person.
				numberList.add( new ListEntry( true, -1, fullName.trim(), fullNumber.trim(), email ));
				updateListView();

				dialog.dismiss();
			}
		} );

		final EditText number = dialog.findViewById( R.id.entryNumber );
		final EditText name = dialog.findViewById( R.id.entryName );
		final EditText email = dialog.findViewById( R.id.entryEmail );

		// Reset EditTexts
		number.setText( "" );
		name.setText( "" );
		email.setText( "" );

		Button buttonOk = dialog.findViewById( R.id.buttonOk );
		buttonOk.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// A custom entry needs a name plus a number or an email, or the tap does nothing;
				// an email that is given must also pass isValidEmailAddress.
				if( name.getText().length() > 0 && ( number.getText().length() > 0 || email.getText().length() > 0 ) )
				{
					if( email.getText().length() > 0 && !isValidEmailAddress( email.getText().toString() ) )
					{
						Toast.makeText( getApplicationContext(), getString( R.string.invalid_email ), Toast.LENGTH_SHORT ).show();
					}
					else
					{
						// Empty number or email text is stored as is; sendMessages skips empty
						// values when it builds recipient lists.
						numberList.add( new ListEntry( true, -1, name.getText().toString(), number.getText().toString(),  email.getText().toString() ));
						updateListView();
						dialog.cancel();
					}
				}
			}
		} );

		RadioButton rbPhone = dialog.findViewById( R.id.phoneContacts );
		RadioButton rbOnline = dialog.findViewById( R.id.onlineContacts );
		RadioButton rbCustom = dialog.findViewById( R.id.customContact );

		// The online button is checked before any listener is attached, so onCheckedChanged does
		// not fire; that is why contactType is set and the list is filled by hand below.
		rbOnline.setChecked( true );
		rbPhone.setOnCheckedChangeListener( changeListener );
		rbOnline.setOnCheckedChangeListener( changeListener );
		rbCustom.setOnCheckedChangeListener( changeListener );

		contactType = 2;
		updateContactsView( contactType, search.getText().toString() );

		dialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom( dialog.getWindow().getAttributes() );
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The dialog window is widened to full height once it has been shown.
		dialog.getWindow().setAttributes( lp );
	}

	public void createDatePicker() throws ParseException
	{ 
		// Seeds the pickers from the text of whichever field was tapped; if that text does not
		// parse as "dd-MM-yyyy HH:mm", the ParseException leaves before the dialog is shown.
		Calendar endTime = Calendar.getInstance();

		dialog =  new Dialog( getParent().getParent(), R.style.DialogTheme );
		dialog.setContentView( R.layout.agenda_dialog );
		dialog.setTitle( getString( R.string.absence_end_time ) );

		timePicker = dialog.findViewById( R.id.dpTime );
		datePicker = dialog.findViewById( R.id.dpDate );

		btnSave = dialog.findViewById( R.id.btnSave );
		btnCancel = dialog.findViewById( R.id.btnCancel );
		btnDate = dialog.findViewById( R.id.btnDate );
		btnTime = dialog.findViewById( R.id.btnTime );

		// Parses in the device's default time zone, the same way btnSave parses through
		// parseLocalTimezoneDate.
		SimpleDateFormat sdfPickerDate = new SimpleDateFormat( "dd-MM-yyyy HH:mm", Locale.ENGLISH );

		if( startSelected )
		{
			endTime.setTime( sdfPickerDate.parse( startDate.getText().toString() ) );
		}
		else
		{
			endTime.setTime( sdfPickerDate.parse( endDate.getText().toString() ) );
		}

		int hour = endTime.get( Calendar.HOUR_OF_DAY );
		int minute = endTime.get( Calendar.MINUTE );
		int year = endTime.get( Calendar.YEAR );
		int month = endTime.get( Calendar.MONTH );
		int day = endTime.get( Calendar.DAY_OF_MONTH );

		// No change listener is set; the picker values are read only on save, through
		// getTimeFromDateTimePicker.
		datePicker.init( year, month, day, null );

		// The 24-hour display follows a boolean resource.
		if( getResources().getBoolean( R.bool.short_time) )
		{
			timePicker.setIs24HourView( true );
		}
		else
		{
			timePicker.setIs24HourView( false );
		}

		timePicker.setCurrentHour( hour );
		timePicker.setCurrentMinute( minute );

		// All four dialog buttons are handled by this activity's onClick.
		btnSave.setOnClickListener( this );
		btnCancel.setOnClickListener( this );
		btnDate.setOnClickListener( this );
		btnTime.setOnClickListener( this );

		dialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom( dialog.getWindow().getAttributes() );
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes( lp );
	}

	@Override
	public void onClick( View v )
	{
		int id = v.getId();

		if( id == R.id.btnreserveConference )
		{
			if( confId == null || confId.equals( "" ) )
			{
				// Create conference and get a conference ID
				initializeProgressDialog( false, getParent() );
				showDialog( getString( R.string.reservingConference ), false );

				ConferenceControlTask conferenceTask = new ConferenceControlTask( prefs, this, this );

				// The reservation request sends a party limit of 0 as a string argument.
				int maxParties = 0;

                SimpleDateFormat sdfPickerDate = new SimpleDateFormat( "dd-MM-yyyy HH:mm", Locale.ENGLISH );

                try
                {
                    Date start = sdfPickerDate.parse( startDate.getText().toString() );
                    Date end = sdfPickerDate.parse( endDate.getText().toString() );
                    // Example: a start of 10:00 and an end of 11:30 give 5,400,000 ms, which is
                    // sent as 90 minutes; the start itself is sent in epoch milliseconds.
                    Long duration = end.getTime() - start.getTime();

                    // The result arrives in onTaskCompleted, where status 31 leads on to
                    // sendMessages.
                    conferenceTask.execute( "reserveconference", Integer.toString( maxParties ), Long.toString( start.getTime() ), Long.toString( TimeUnit.MILLISECONDS.toMinutes( duration ) ) );
                }
                catch( ParseException e )
                {
                    e.printStackTrace();

                    Toast.makeText( this, getString( R.string.setting_up_call_failed ), Toast.LENGTH_SHORT ).show();
                }
			}
			else
			{
				// Add participants
				sendMessages();
			}
		}
		else if( id == R.id.btnContacts )
		{
			createDialog( this );
		}
		else if( id == R.id.preferences )
		{
			// The settings button expects the parent activity to be a ClientTabActivity.
			ClientTabActivity clientTabActivity = (ClientTabActivity) this.getParent();
			clientTabActivity.openSettingsActivity();
		}
		else if( id == R.id.conferenceStartDate )
		{
			// startSelected is set before createDatePicker, which reads it.
			startSelected = true;

			try
			{
				createDatePicker();
			}
			catch( ParseException e )
			{
				e.printStackTrace();
			}
		}
		else if( id == R.id.conferenceEndDate )
		{
			startSelected = false;

			try
			{
				createDatePicker();
			}
			catch( ParseException e )
			{
				e.printStackTrace();
			}
		}
		else if( id == R.id.btnSave )
		{
			SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy HH:mm", Locale.ENGLISH );
			
			// SDF is set to the default local timezone. Parse all time/date strings with it, to ensure all times are handled in the same timezone.
			Date currentStartDate = parseLocalTimezoneDate( sdf, startDate.getText().toString() );
			Date currentEndDate = parseLocalTimezoneDate( sdf, endDate.getText().toString() );
			// The new value is built from the pickers in the same text format as the date fields.
			Date newDate = parseLocalTimezoneDate( sdf, getTimeFromDateTimePicker() );
			
			if( currentStartDate != null && currentEndDate != null && newDate != null) // Would imply a problem with date parsing, or user input.
			{
				Date now = new Date();
				
				if( startSelected )
				{
					// A start before now is refused with a toast, and the return skips dismiss, so
					// the dialog stays open for another try.
					if( newDate.getTime() < now.getTime() )
					{
						// It isn't possible to select an already passed start time. The time rounded up to the next 5 minutes is computed but not used.
						@SuppressWarnings("unused")
						Date nextFiveMinutesInterval = new Date((5 * 60 * 1000) * ((now.getTime() + (5 * 60 * 1000)) / (5 * 60 * 1000)));
						illegalConferenceTimeMessage();
						return;
					}
					else if( newDate.getTime() > currentEndDate.getTime() - MINIMUM_CONFERENCE_LENGTH )
					{
						// A conference start date cannot be set so close to the end date (or higher) that the minimum duration time is not met. Adjust the end date accordingly: simply add the minimum conference duration length
						// to the new start date:
						endDate.setText( sdf.format( addMinimumConferenceLength( newDate ) ) );
					}
					// The start is written whenever it is accepted; with an end of 11:00 and a new
					// start of 10:45, later than 10:30, the end has already moved to 11:15.
					startDate.setText( sdf.format( newDate ) );
				}
				else // end date selected
				{
					if( currentStartDate.getTime() < now.getTime()  ) // Fix start date if the user's current time is exceeding the start date.
					{
						currentStartDate = now;
						startDate.setText( sdf.format( currentStartDate ) );
					}
					
					// Example: with a start of 10:00, an end of 10:20 falls short of 10:30, so one
					// of the two adjustments below applies.
					if( newDate.getTime() < currentStartDate.getTime() + MINIMUM_CONFERENCE_LENGTH )
					{
						// If the user selects an end date too close to the start date, so that the minimal conference duration length is compromised,
						// adjust the start date accordingly:
						if( newDate.getTime() <= now.getTime() + MINIMUM_CONFERENCE_LENGTH )
						{
							// If the end date is within the minimum conference length time frame *over the current local client time*, both start and end date is set to the current time frame.
							startDate.setText( sdf.format( now ) );
							// Example: at 10:00, a chosen end of 10:20 is not after 10:30, so the
							// range becomes 10:00–10:30 and a toast reports it; the return keeps
							// the dialog open.
							endDate.setText( sdf.format( addMinimumConferenceLength( now ) ) );
							illegalConferenceTimeMessage();
							return;
						}
						// Otherwise the start moves to 30 minutes before the chosen end: at 10:00,
						// with a start of 11:45 and a new end of 12:00, the start becomes 11:30.
						startDate.setText( sdf.format( subtractMinimumConferenceLength( newDate ) ) );
						endDate.setText( sdf.format( newDate ) );
					}
					else
					{
						endDate.setText( sdf.format( newDate ) );
					}
				}
			}
			
			// The dialog also closes when a date fails to parse; parseLocalTimezoneDate has
			// already shown a toast in that case.
			dialog.dismiss();
		}
		else if( id == R.id.btnCancel )
		{
			dialog.dismiss();
		}
		else if( id == R.id.btnDate )
		{
			// The date and time pickers share one dialog, and these two buttons switch which one
			// is visible.
			timePicker.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
		}
		else if( id == R.id.btnTime )
		{
			timePicker.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// Only the newly checked button acts; uncheck events are ignored, so each switch refreshes
		// the list once.
		int id = buttonView.getId();

		if( id == R.id.phoneContacts )
		{
			if( isChecked )
			{
				contactType = 1;
				updateContactsView( contactType, search.getText().toString() );
			}
		}
		else if( id == R.id.onlineContacts )
		{
			if( isChecked )
			{
				contactType = 2;
				updateContactsView( contactType, search.getText().toString() );
			}
		}
		else if( id == R.id.customContact )
		{
			if( isChecked )
			{
				contactType = 6;
				updateContactsView( contactType, search.getText().toString() );
			}
		}
	}

	@Override
	public void deleteItem( int pos, ListEntry listEntry )
	{
		// pos is the row index reported by ListEntryAdapter's delete control.
		numberList.remove( pos );
		updateListView();
	}

	public static boolean isValidEmailAddress( String email )
    {
	   // Accepts a local part made of the listed characters, then after @ either four
	   // dot-separated groups of one to three digits in brackets, or one or more dotted labels
	   // ending in at least two letters. An address with no dot after the @ fails.
	   String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
	   // The pattern is compiled again on every call.
	   Pattern p = Pattern.compile( ePattern );
	   Matcher m = p.matcher( email );

	   return m.matches();
    }

	@Override
	public void onBackPressed()
	{
		// Back presses are handed to the hosting parent activity.
		getParent().onBackPressed();
	}

	@Override
	public void onTaskCompleted( boolean allTasksComplete, int status )
	{
		Log.d( TAG, "onTaskCompleted(" + status + ")" );

		// Once the directory is loaded, the app records that it is initialized and refreshes the
		// contacts list, using the search text only if the contacts dialog has been created.
		if( status == 61 )
		{
			prefs.edit().putBoolean( "directory_initialized", true ).apply();

			if( search != null )
			{
				updateContactsView( contactType, search.getText().toString() );
			}
			else
			{
				updateContactsView( contactType, "" );
			}
		}
		else if( status == 31 )
		{
			// Stores the reserved conference's id, pin and number so that sendMessages can put
			// them into the invitation and later presses of the button skip reserving.
			Conference reservedConference = ConferenceData.getReservedConference();

			confId = reservedConference.getId();
			confPinCode = reservedConference.getPinCode();
			confNumber = reservedConference.getNumber();

			sendMessages();
		}
		else if( status == 90 )
		{
			Toast.makeText( this, getString( R.string.sms_sent ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 93 )
		{
			Toast.makeText( this, getString( R.string.email_sent ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 37 )
		{
			Toast.makeText( this, getString( R.string.unauthorised_message ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 35 )
		{
			Toast.makeText( this, getString( R.string.error_message ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 94 )
		{
			Toast.makeText( this, getString( R.string.email_error ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 91 )
		{
			Toast.makeText( this, getString( R.string.sms_error ), Toast.LENGTH_SHORT ).show();
		}
		else if( status == 3 )
		{
			Toast.makeText( this, getString( R.string.no_internet ), Toast.LENGTH_SHORT ).show();
		}

		// Several tasks (reservation, SMS, email) can report here, so the progress dialog closes
		// only when the last of them reports allTasksComplete.
		if( allTasksComplete )
		{
			dismissDialog();
		}
	}

	private void sendMessages()
	{
		// Builds the invitation as the user's text, a blank line, the date line, then the number
		// and pin on one line, separated by a space.
		String message = conferenceMessage.getText().toString() + "\n\n";

		message = message + getString( R.string.conference_date ) + " " + startDate.getText().toString() + "\n";
		message = message + getString( R.string.conference_number ) + " " + confNumber + " ";
		message = message + getString( R.string.conference_pin ) + " " + confPinCode;

		if( chkSMS.isChecked() )
		{
			// Send an SMS to the participants
			String destination = "";

			for( ListEntry number : numberList )
			{
				if( number.getNumber() != null && number.getNumber().length() > 0 )
				{
					// Each non-empty number is converted to database form and followed by a
					// semicolon, for example "A;B;".
					destination = destination + NumberUtil.formatNumberForDatabase( number.getNumber(), getString( R.string.COUNTRY ) )  + ";";
				}
			}

			// The SMS is sent under the login stored in preferences, or an empty string if none is
			// stored.
			new MessagingTask( prefs, this ).execute( "sendsms", prefs.getString( "login", "" ), message, destination );
		}

		if( chkEmail.isChecked() )
		{
			// Send an email to the participants
			String subject = getString( R.string.conference_email_subject );
			String sender = "";
			// The sender address comes from the user's own online contact found by login, and
			// stays empty when that contact or its email is missing or invalid.
			EndUser contact = DirectoryData.getOnlineContactUsingLogin( prefs.getString( "login", "" ) );

			if( contact != null && contact.getEmail() != null && isValidEmailAddress( contact.getEmail() ) )
			{
				sender = contact.getEmail();
			}

			String destination = "";

			for( ListEntry number : numberList )
			{
				// Only addresses that pass isValidEmailAddress are included, each followed by a
				// semicolon.
				if( number.getEmail() != null && number.getEmail().length() > 0 && isValidEmailAddress( number.getEmail() ) )
				{
					destination = destination + number.getEmail() + ";";
				}
			}

			// The error toast is shown whenever there is no recipient address, whether or not
			// there is a sender address.
			if( destination.trim().equals( "" ) )
			{
				Toast.makeText( this, getString( R.string.email_error ), Toast.LENGTH_SHORT ).show();
			}
			else
			{
				new MessagingTask( prefs, this ).execute( "sendemail", sender, subject, message, destination );
			}
		}

		// Switches the parent back to the conference list right after starting the tasks, without
		// waiting for their results.
		ConferenceGroupActivity conferenceGroupActivity = (ConferenceGroupActivity) getParent();
		conferenceGroupActivity.loadConferenceListActivity();
	}

	/**
	 * Add the minimum conference length to a given date
	 * @param date
	 * @return new Date, added the minimum conference length
	 */
	private Date addMinimumConferenceLength(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar handles rollover: 23:45 plus 30 minutes gives 00:15 on the next day.
		cal.add(Calendar.MINUTE, MINIMUM_CONFERENCE_LENGTH_IN_MINUTES);
		return cal.getTime();
	}
	/**
	 * Subtract the minimum conference length to a given date
	 * @param date
	 * @return new Date, subtracted the minimum conference length
	 */
	private Date subtractMinimumConferenceLength(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, -MINIMUM_CONFERENCE_LENGTH_IN_MINUTES);
		return cal.getTime();
	}
	private static String pad( int c ) {
		// Left-pads to two digits: 7 becomes "07" and 12 stays "12".
		return c >= 10 ? String.valueOf( c ) : "0" + String.valueOf( c );
	}
	private String getTimeFromDateTimePicker() {		
		// Produces the same unpadded day and month format as initializeElements, with month + 1
		// for the zero-based DatePicker month.
		return datePicker.getDayOfMonth() + "-" + (datePicker.getMonth()+1) + "-" + datePicker.getYear() + " " + pad( timePicker.getCurrentHour() ) + ":" + pad( timePicker.getCurrentMinute() );
	}
	/**
	 * Display a message when the user selects illegal conference times, which is automatically adjusted to a fitting duration time.
	 */
	private void illegalConferenceTimeMessage() {
		Toast.makeText( this, getString( R.string.setting_up_conference_illegal_time ), Toast.LENGTH_SHORT ).show();
	}
	/**
	 * Parse a date, with proper handling of timezones (always parse with TimeZone.getDefault().
	 * @param sdf SimpleDateFormat to use for parsing
	 * @param date Date as String
	 * @return The Date specified
	 */
	private Date parseLocalTimezoneDate( SimpleDateFormat sdf, String date ) {
		// Returns null after a toast when parsing fails, and btnSave checks for that null before
		// using the date.
		Date parsedDate = null;
		try {
			parsedDate = sdf.parse( date );
		}
		catch( ParseException e )
		{
			e.printStackTrace();
			
			// Return an error message to the user.
			Toast.makeText( this, getString( R.string.setting_up_call_failed ), Toast.LENGTH_SHORT ).show();
		}
		return parsedDate;
	}
}
