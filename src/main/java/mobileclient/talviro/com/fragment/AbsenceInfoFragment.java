/*
 * Shows the user's current absence, or when there is none the active call-forwarding profile, and
 * lets the user change the absence's end time. Once the activity exists, lookups for absence
 * entries, reasons, types and forwarding numbers are started and the view is drawn at once from
 * whatever the static caches of those request classes already hold. Answers arrive later as
 * EventBus messages, and for a fixed set of event keys the view is redrawn and the parent fragment
 * is told. Tapping the text opens a date and time dialog whose save button swaps the current
 * absence for a copy with the new end time.
 */
package mobileclient.talviro.com.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.absence.AbsenceType;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.AbsenceTypes;
import mobileclient.talviro.com.request.ForwardingNumbers;
import mobileclient.talviro.com.util.DateUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AbsenceInfoFragment extends Fragment implements View.OnClickListener {

	private static String TAG = AbsenceInfoFragment.class.getSimpleName();

	LinearLayout absenceProfile;
	TextView absenceInfo;
	TextView action;
	TextView agentStatus;
	ImageView absenceIcon;
	Dialog dialog;
	DatePicker datePicker;
	Button btnSave, btnCancel, btnDate, btnTime;
	TimePicker timePicker;
	/**
	 * Built in onCreateView and used by displayAbsence: sdfTime formats end times on the same day
	 * as today, sdfDate formats end times on any other day.
	 */
	SimpleDateFormat sdfDate, sdfTime;

	/**
	 * The parent fragment, set in onAttach and called after each redraw that an event triggers.
	 */
	OnCurrentAbsenceChangedListener mCallback;
	
	/**
	 * Registers for events as early as creation, so answers to the requests that onActivityCreated
	 * starts can be received.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Registers again after a pause, because onPause unregisters; the isRegistered check stops a
	 * second registration when onCreate has just registered.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_absence_info, container, false);
		String tp = getString(R.string.time_prefix);
		// A non-empty time prefix is wrapped in single quotes, so SimpleDateFormat prints it as
		// literal text and does not read its letters as pattern symbols.
		if (tp.length() > 0) {
			sdfDate = new SimpleDateFormat(getString(R.string.DATE_FORMAT) + "'" + " " + tp + " " + "'"
					+ getString(R.string.TIME_FORMAT), Locale.getDefault());
			sdfTime = new SimpleDateFormat("'" + tp + " '" + getString(R.string.TIME_FORMAT), Locale.getDefault());
		} else {
			sdfDate = new SimpleDateFormat(getString(R.string.DATE_FORMAT) + " " + getString(R.string.TIME_FORMAT),
					Locale.getDefault());
			sdfTime = new SimpleDateFormat(getString(R.string.TIME_FORMAT), Locale.getDefault());
		}
		initializeView(rootView);
		return rootView;
	}

	/**
	 * Both the absence text and the profile area send clicks to this fragment's onClick, which
	 * tells them apart by view id.
	 */
	private void initializeView(View rootView) {
		absenceProfile = (LinearLayout) rootView.findViewById(R.id.absenceProfile);

		absenceInfo = (TextView) rootView.findViewById(R.id.absenceInfo);
		action = (TextView) rootView.findViewById(R.id.action);
		agentStatus = (TextView) rootView.findViewById(R.id.agentStatus);
		absenceIcon = (ImageView) rootView.findViewById(R.id.absenceIcon);
		absenceInfo.setOnClickListener(this);
		absenceProfile.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG,"onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		AbsenceEntries absenceEntries = new AbsenceEntries(null, getActivity());
		// The absence entries are requested each time, while reasons and types are throttled
		// below.
		absenceEntries.execute(207);
		
		// Reasons and types are refreshed at most every five minutes
		Date now = new Date();
		// LAST_UPDATED is static, so the five-minute window is shared by every instance of this
		// fragment; it is stamped when the request starts, not when it finishes, so a failed
		// request is not retried until the window passes.
		if(now.getTime()-AbsenceReasons.LAST_UPDATED > 300000L){
			AbsenceReasons absenceReasons = new AbsenceReasons(null, getActivity());
			absenceReasons.execute(218);
			AbsenceReasons.LAST_UPDATED = now.getTime();
		}
		
		if(now.getTime()-AbsenceTypes.LAST_UPDATED > 300000L){
			AbsenceTypes absenceTypes = new AbsenceTypes(getActivity());
			absenceTypes.execute(221);
			AbsenceTypes.LAST_UPDATED = now.getTime();
		}
		
		// The first four forwarding-number requests use the short constructor and the next five
		// pass an extra argument of 2; each request gets its own instance.
		ForwardingNumbers forwardingNumbers = new ForwardingNumbers(null, getActivity());
		forwardingNumbers.execute(231);
		
		forwardingNumbers = new ForwardingNumbers(null, getActivity());
		forwardingNumbers.execute(227);
		
		forwardingNumbers = new ForwardingNumbers(null, getActivity());
		forwardingNumbers.execute(229);
		
		forwardingNumbers = new ForwardingNumbers(null, getActivity());
		forwardingNumbers.execute(225);
		
		forwardingNumbers = new ForwardingNumbers(null, 2, getActivity());
		forwardingNumbers.execute(524);
		
		forwardingNumbers = new ForwardingNumbers(null, 2, getActivity());
		forwardingNumbers.execute(526);
		
		forwardingNumbers = new ForwardingNumbers(null, 2, getActivity());
		forwardingNumbers.execute(522);
		
		forwardingNumbers = new ForwardingNumbers(null, 2, getActivity());
		forwardingNumbers.execute(535);
		
		forwardingNumbers = new ForwardingNumbers(null, 2, getActivity());
		forwardingNumbers.execute(543);
		
		// Draws at once from cached data; the event handler redraws when the requested data
		// arrives.
		displayAbsence();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The listener is the parent fragment, not the activity; a parent of the wrong type
			// makes the cast fail, and the ClassCastException is thrown again with a clearer
			// message.
			mCallback = (OnCurrentAbsenceChangedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
		}
	}

	/**
	 * Puts the views back into the "available" state first, then fills them in from the current
	 * absence entry or from the active forwarding profile, so data from an earlier call never
	 * stays on screen.
	 */
	public void displayAbsence() {
		AbsenceEntry absenceEntry = AbsenceEntries.getCurrentAbsenceEntry();
		GradientDrawable shape = (GradientDrawable) absenceIcon.getBackground();
		action.setText("");
		agentStatus.setVisibility(View.GONE);
		absenceIcon.setVisibility(View.GONE);
		absenceInfo.setText(getString(R.string.available));
		if (absenceEntry != null) {
			// Stays 0 (fully transparent) when the reason has no colour or its colour string
			// cannot be parsed.
			int color = 0;
			String endTime;
			// With no end time the absence is shown as lasting indefinitely.
			if (absenceEntry.getEndTime() != null) {
				if (DateUtil.isSameDay(absenceEntry.getEndTime(), Calendar.getInstance().getTime()))
					endTime = getString(R.string.absence_end_time) + " " + sdfTime.format(absenceEntry.getEndTime());
				else
					endTime = getString(R.string.absence_end_time) + " " + sdfDate.format(absenceEntry.getEndTime());
			} else {
				endTime = getString(R.string.absence_end_time) + " " + getString(R.string.indefinitely);
			}
			// If the reason is not cached yet, the text shows "unknown", the action line stays
			// empty, and the icon and colour are left as they were reset.
			AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(absenceEntry.getReasonId());
			String reason = getString(R.string.unknown);
			if (absenceReason != null) {
				reason = absenceReason.getValue();
				AbsenceType absenceType = AbsenceTypes
						.getAbsenceType(absenceReason.getDefaultAction());
				String act = getString(R.string.unknown);
				if (absenceType != null) {
					// In each type branch, later checks overwrite earlier ones: with readReason
					// true and readTime false the text is the read-absence version, and only with
					// both true is it the read-time version; readTime alone changes nothing. A
					// type id outside 1 to 6 leaves the action as "unknown".
					if (absenceType.getId() == 1) {
						act = getString(R.string.call_normally);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.call_normally_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.call_normally_read_absence_read_time);
					} else if (absenceType.getId() == 2) {
						act = getString(R.string.answer_service);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.answer_service_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.answer_service_read_absence_read_time);
					} else if (absenceType.getId() == 3) {
						act = getString(R.string.call_forward);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.call_forward_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.call_forward_read_absence_read_time);
						// Type 3 adds a second line with the colleague's contact name, type 4 the
						// formatted switchboard number and type 5 the formatted forwarding number,
						// each falling back to "unknown" when the number is null.
						String unk = getString(R.string.unknown);
						act = act
								+ "\n"
								+ (ForwardingNumbers.getAbsenceColleagueNumber() != null ? NameUtil.getContactName(
										ForwardingNumbers.getAbsenceColleagueNumber(), getActivity()) : unk);
					} else if (absenceType.getId() == 4) {
						act = getString(R.string.call_forward);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.call_forward_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.call_forward_read_absence_read_time);
						String unk = getString(R.string.unknown);
						act = act
								+ "\n"
								+ (ForwardingNumbers.getAbsenceSwitchboardNumber() != null
										? NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceSwitchboardNumber(), getString(R.string.COUNTRY_CODE),true): unk);
					} else if (absenceType.getId() == 5) {
						act = getString(R.string.call_forward);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.call_forward_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.call_forward_read_absence_read_time);
						String unk = getString(R.string.unknown);
						act = act
								+ "\n"
								+ (ForwardingNumbers.getAbsenceForwardingNumber() != null
										? NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceForwardingNumber(), getString(R.string.COUNTRY_CODE),true): unk);
					} else if (absenceType.getId() == 6) {
						act = getString(R.string.call_to_voicemail);
						if (absenceReason.isDefaultReadReason())
							act = getString(R.string.call_to_voicemail_read_absence);
						if (absenceReason.isDefaultReadReason() && absenceReason.isDefaultReadTime())
							act = getString(R.string.call_to_voicemail_read_absence_read_time);
					}
				}
				action.setText(act);
				if (absenceEntry.isTempLogoutAgent())
					agentStatus.setVisibility(View.VISIBLE);
				if (shape != null) {
					try {
						// An empty or null colour is skipped before parsing; a string that cannot
						// be parsed is logged and the colour stays 0.
						if (absenceReason.getColor() != null && !"".equals(absenceReason.getColor()))
							color = Color.parseColor(absenceReason.getColor());
					} catch (Exception e) {
						e.printStackTrace();
					}
					shape.setColor(color);
				}

				if (absenceReason.getImageData() != null) {
					// The reason's image is Base64 text decoded into a bitmap; the icon is shown
					// only when image data exists.
					byte[] bytes = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
					Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					absenceIcon.setImageBitmap(bm);
					absenceIcon.setVisibility(View.VISIBLE);
				}
			}

			// Wrapped in an anchor with an empty href so the text looks like a link; the tap is
			// handled in onClick, not by the link.
			absenceInfo.setText(Html.fromHtml("<a href=\"\">" + reason + " " + endTime + "</a>"));
		} else {
			// Without an active profile, fall back to "no forwarding"
			int activeProfile = 9;
			// The profile arrives as a string and is parsed into a number. Profiles 1 to 4 name a
			// target and add the no-reply delay in seconds, 5 to 8 name the same targets with no
			// delay, 9 means no forwarding, and any other value shows "unknown".
			if (ForwardingNumbers.getActiveProfile(2)!=null)
				activeProfile = Integer.parseInt(ForwardingNumbers.getActiveProfile(2));
			String act = getString(R.string.unknown);
			if (activeProfile == 1)
				act = getString(R.string.forward_to_voicemail) + " " + getString(R.string.after) + " "
						+ ForwardingNumbers.getNoReplyTimeFN(2) + " " + getString(R.string.seconds);
			else if (activeProfile == 2)
				act = getString(R.string.forward_call) + " " + NameUtil.getContactName(ForwardingNumbers.getColleagueNumber(2), getActivity()) + " "
						+ getString(R.string.after) + " " + ForwardingNumbers.getNoReplyTimeFN(2) + " " + getString(R.string.seconds);
			else if (activeProfile == 3)
				act = getString(R.string.forward_call) + " " + NameUtil.getContactName(ForwardingNumbers.getSwitchboardNumber(2), getActivity()) + " "
						+ getString(R.string.after) + " " + ForwardingNumbers.getNoReplyTimeFN(2) + " " + getString(R.string.seconds);
			else if (activeProfile == 4)
				act = getString(R.string.forward_call) + " " + NumberUtil.formatNumberForDisplay(ForwardingNumbers.getForwardingNumber(2), getString(R.string.COUNTRY_CODE),true)
						+ " " + getString(R.string.after) + " " + ForwardingNumbers.getNoReplyTimeFN(2) + " "
						+ getString(R.string.seconds);
			else if (activeProfile == 5)
				act = getString(R.string.forward_to_voicemail);
			else if (activeProfile == 6)
				act = getString(R.string.forward_call) + " " + NameUtil.getContactName(ForwardingNumbers.getColleagueNumber(2), getActivity());
			else if (activeProfile == 7)
				act = getString(R.string.forward_call) + " " + NameUtil.getContactName(ForwardingNumbers.getSwitchboardNumber(2), getActivity());
			else if (activeProfile == 8)
				act = getString(R.string.forward_call) + " " + NumberUtil.formatNumberForDisplay(ForwardingNumbers.getForwardingNumber(2), getString(R.string.COUNTRY_CODE),true);
			else if (activeProfile == 9)
				act = getString(R.string.no_forwarding);
			action.setText(act);

			// Reason id 0 supplies the icon for the no-absence state.
			AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(0);
			if (absenceReason != null && absenceReason.getImageData() != null) {
				byte[] bytes = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
				Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				absenceIcon.setImageBitmap(bm);
				absenceIcon.setVisibility(View.VISIBLE);
			}
			shape.setColor(0);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the editor only when an absence exists; the pickers start at its end time, or at
		// the current time when the absence has no end.
		if (id == R.id.absenceInfo) {
			AbsenceEntry absenceEntry = AbsenceEntries.getCurrentAbsenceEntry();
			if (absenceEntry != null) {
				Date end = absenceEntry.getEndTime();
				Calendar calendar = Calendar.getInstance();
				dialog = new Dialog(getActivity(), R.style.DialogTheme);
				dialog.setContentView(R.layout.date_and_time_dialog);
				dialog.setTitle(getString(R.string.edit_absence));

				timePicker = (TimePicker) dialog.findViewById(R.id.dpTime);
				datePicker = (DatePicker) dialog.findViewById(R.id.dpDate);
				btnSave = (Button) dialog.findViewById(R.id.btnSave);
				btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				btnDate = (Button) dialog.findViewById(R.id.btnDate);
				btnTime = (Button) dialog.findViewById(R.id.btnTime);

				if (end != null)
					calendar.setTime(end);

				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				datePicker.init(year, month, day, null);
				// A resource flag picks 24-hour or 12-hour mode for the time picker.
				if (getResources().getBoolean(R.bool.short_time))
					timePicker.setIs24HourView(true);
				else
					timePicker.setIs24HourView(false);

				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);

				// The dialog's buttons share this listener, so their ids are handled in later
				// branches of this method, and the picker fields stay in use until the next dialog
				// replaces them.
				btnSave.setOnClickListener(this);
				btnCancel.setOnClickListener(this);
				btnDate.setOnClickListener(this);
				btnTime.setOnClickListener(this);
				dialog.show();

				// The window attributes are copied and changed after show(), so the dialog fills
				// the screen width while every other attribute keeps its value.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(lp);
			}
		} else if (id == R.id.absenceProfile) {
			// A resource flag can turn off the settings screen; then the tap does nothing.
			if(!getResources().getBoolean(R.bool.show_absence_settings))
				return;
			AbsenceEntry ae = AbsenceEntries.getCurrentAbsenceEntry();
			if (ae != null) {
				Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
				// The settings activity gets the profile id as the setting to open, plus the
				// current reason id, or 0 when there is no absence.
				intent.putExtra("app_setting", R.id.absenceProfile);
				intent.putExtra("absence_reason", ae.getReasonId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
				intent.putExtra("app_setting", R.id.absenceProfile);
				intent.putExtra("absence_reason", 0);
				startActivity(intent);
			}
		} else if (id == R.id.btnSave) {
			// Clearing focus first commits any value the user is still typing into a picker field
			// before it is read.
			datePicker.clearFocus();
			timePicker.clearFocus();
			// DatePicker months count from zero, hence the +1. Parts are not zero-padded: day 5,
			// picker month 2 and 9:07 give "5-3-<year> 9:7", which the lenient "dd-MM-yyyy HH:mm"
			// parser still reads.
			String endTime = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear()
					+ " " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
			Date date;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
				date = sdf.parse(endTime);
				// An end time in the past stops here with the dialog left open; isValidTime has
				// already shown the message.
				if (!isValidTime(date))
					return;
				AbsenceEntry tmp = AbsenceEntries.getCurrentAbsenceEntry();
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The new entry copies action, reason, read flags, start time and temporary agent
				// logout from the current one, and takes login and organization from default
				// shared preferences, with an empty string when a key is missing.
				AbsenceEntry ae = new AbsenceEntry(tmp.getActionId(), null, new Date(), null, date, -1,
						settings.getString("login", ""),
						settings.getString("organization", ""), tmp.isReadReason(), tmp.isReadTime(),
						tmp.getReasonId(), null, null, tmp.getStartTime(), tmp.isTempLogoutAgent());
				// Replace the current absence with one carrying the new end time
				AbsenceEntries absenceEntries = new AbsenceEntries(null, getActivity());
				// The request without an entry goes first and the one carrying the new entry
				// second; swapping them would reverse the order of the two requests.
				absenceEntries.execute(210);
				absenceEntries = new AbsenceEntries(ae, getActivity());
				absenceEntries.execute(209);

				// Reached only on success, so after any error the dialog stays open and the user
				// can try again.
				dialog.dismiss();
			} catch (ParseException e) {
				e.printStackTrace();
				if (getView() != null)
					Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				if (getView() != null)
					Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
			}
		} else if (id == R.id.btnCancel) {
			dialog.dismiss();
		} else if (id == R.id.btnDate) {
			// Date and time pickers share one space in the dialog, and these two buttons switch
			// which one is shown.
			timePicker.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
		} else if (id == R.id.btnTime) {
			timePicker.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
		}
	}

	/**
	 * A null end date counts as valid, and so does an end time equal to now; only a time strictly
	 * before now fails, with a Snackbar shown when the view exists.
	 */
	public boolean isValidTime(Date endDate) {
		Calendar calendar = Calendar.getInstance();
		if (endDate != null && endDate.before(calendar.getTime())) {
			if (getView() != null)
				Snackbar.make(getView(), getString(R.string.error_time_in_the_past), Snackbar.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Implemented by the parent fragment, which is told after the absence display has been
	 * redrawn.
	 */
	public interface OnCurrentAbsenceChangedListener {
		void onCurrentAbsenceUpdated();
	}

	@Subscribe
	public void onEvent(final MessageEvent event) {
		Log.d(TAG,"onTaskCompleted("+event.getEvent()+")");
		int eventKey = event.getEvent();
		if (getActivity() == null)
			return;
		// Only the listed event keys redraw the view and notify the parent; any other key is
		// ignored.
		if (eventKey == 203 || eventKey == 204
				|| eventKey == 202 || eventKey == 201
				|| eventKey == 237 || eventKey == 236 
				|| eventKey == 235 ||  eventKey == 233 
				|| eventKey == 508 || eventKey == 507 || eventKey == 506 
				|| eventKey == 234 || eventKey == 545) {
			displayAbsence();
			mCallback.onCurrentAbsenceUpdated();
		}
	}
}
