/*
 * Android fragment for absence answering settings: three switches (connect call, connect to a
 * colleague, connect to the main number) and two tappable number labels. When its activity is
 * created it sends AbsenceReasons request 222 and ForwardingNumbers requests 229 and 227, then
 * fills the views from the static getters of those classes. Any switch change packs all three
 * states into a three-bit profile and sends it as request 223. The fragment listens on EventBus
 * between onCreate/onResume and onPause, and reloads the views when one of a fixed set of event
 * codes arrives. Numbers picked in ListDialogFragment go back through ForwardingNumbers.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.ForwardingNumbers;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AbsenceAnsweringServiceFragment extends Fragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ListDialogFragment.OnNumberSelectedListener {

	private static String TAG = "AbsenceAnsweringServiceFragment";

	SwitchCompat chkConnectCall, chkConnectToColleague, chkConnectToMainNumber;
	TextView colleague, mainNumber;
	LinearLayout colleagueNumberLayout, mainNumberLayout;

	public static AbsenceAnsweringServiceFragment newInstance() {
		return new AbsenceAnsweringServiceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded because both onCreate and onResume register, and EventBus throws if the same
		// subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(AbsenceAnsweringServiceFragment.this)) {
			EventBus.getDefault().register(AbsenceAnsweringServiceFragment.this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(AbsenceAnsweringServiceFragment.this)) {
			EventBus.getDefault().register(AbsenceAnsweringServiceFragment.this);
		}
	}

	@Override
	public void onPause() {
		// Events posted while paused are not delivered; onResume registers again, and the reload
		// on the next matching event brings the views up to date.
		EventBus.getDefault().unregister(AbsenceAnsweringServiceFragment.this);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_absence_answering_service, container, false);
		initializeView(view);
		return view;
	}

	/**
	 * Returns false, with a Snackbar when the view exists, if a checked forwarding switch has no
	 * stored number.
	 */
	public boolean allowedBackPress() {
		if (forwardingNumberSet()) {
			return true;
		} else {
			if (getView() != null) {
				Snackbar.make(getView(), getString(R.string.forwarding_number_not_set), Snackbar.LENGTH_LONG).show();
			}
			return false;
		}
	}

	/**
	 * Reads the stored numbers from ForwardingNumbers, not the label text. Null and "" both count
	 * as unset, and an unchecked switch passes whatever its number.
	 */
	private boolean forwardingNumberSet() {
		if (chkConnectToColleague.isChecked()) {
			if (ForwardingNumbers.getAbsenceColleagueNumber() == null || ForwardingNumbers.getAbsenceColleagueNumber().equals("")) {
				return false;
			}
		}

		if (chkConnectToMainNumber.isChecked()) {
			if (ForwardingNumbers.getAbsenceSwitchboardNumber() == null || ForwardingNumbers.getAbsenceSwitchboardNumber().equals("")) {
				return false;
			}
		}
		return true;
	}

	private void initializeView(View view) {

		chkConnectCall = view.findViewById(R.id.chkConnectCall);
		chkConnectToColleague = view.findViewById(R.id.chkConnectToColleague);
		chkConnectToMainNumber = view.findViewById(R.id.chkConnectToMainNumber);
		// These listeners are detached and reattached around every reload in
		// loadAnsweringServiceSettings.
		chkConnectCall.setOnCheckedChangeListener(this);
		chkConnectToColleague.setOnCheckedChangeListener(this);
		chkConnectToMainNumber.setOnCheckedChangeListener(this);

		colleague = view.findViewById(R.id.colleague);
		mainNumber = view.findViewById(R.id.mainNumber);

		colleagueNumberLayout = view.findViewById(R.id.colleagueNumberLayout);
		mainNumberLayout = view.findViewById(R.id.mainNumberLayout);

		colleague.setOnClickListener(this);
		mainNumber.setOnClickListener(this);
	}

	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// loadAnsweringServiceSettings runs right after these requests with whatever values the
		// static getters hold at that moment.
		new AbsenceReasons(null, getActivity())
				.execute(222);

		new ForwardingNumbers(null, getActivity()).execute(229);

		new ForwardingNumbers(null, getActivity()).execute(227);

		loadAnsweringServiceSettings();
	}

	private void loadAnsweringServiceSettings() {

		// Without detaching, the setChecked calls below would fire onCheckedChanged and send the
		// just-loaded profile straight back as request 223.
		chkConnectCall.setOnCheckedChangeListener(null);
		chkConnectToColleague.setOnCheckedChangeListener(null);
		chkConnectToMainNumber.setOnCheckedChangeListener(null);

		// Both layouts start hidden and are shown only for switches found on; an exception in the
		// try block leaves them hidden.
		colleagueNumberLayout.setVisibility(View.GONE);
		mainNumberLayout.setVisibility(View.GONE);

		try {
			//Defaults
			boolean connectToMain = false;
			boolean connectToColleague = false;
			boolean connectCall = false;

			int _paprofile = AbsenceReasons.getPAProfile();
			// Left-pads the binary string to three characters: profile 2 gives "10", padded to
			// "010". A profile of 8 gives "1000", which is not padded, and only its first three
			// characters are read.
			String pa = Integer.toBinaryString(_paprofile);
			int pa_length = pa.length();
			for (int i = pa_length; i < 3; i++) {
				pa = "0" + pa;
			}
			Log.d(TAG, "PAProfile Binary value: " + pa);

			// charAt(0) is the highest of the three bits. Profile 5 ("101") turns on the
			// main-number switch, turns off the colleague switch and turns on connect call.
			int mainNumber = Integer.parseInt(String.valueOf(pa.charAt(0)));
			connectToMain = mainNumber > 0 ? true : false;

			chkConnectToMainNumber.setChecked(connectToMain);
			if (connectToMain) mainNumberLayout.setVisibility(View.VISIBLE);

			int connectColleage = Integer.parseInt(String.valueOf(pa.charAt(1)));
			connectToColleague = connectColleage > 0 ? true : false;

			chkConnectToColleague.setChecked(connectToColleague);
			if (connectToColleague) colleagueNumberLayout.setVisibility(View.VISIBLE);

			int _connectCall = Integer.parseInt(String.valueOf(pa.charAt(2)));
			connectCall = _connectCall > 0 ? true : false;

			chkConnectCall.setChecked(connectCall);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Label is "contact name - formatted number", or the formatted number alone when no name
		// is found. A null number leaves the earlier label text unchanged.
		if (ForwardingNumbers.getAbsenceSwitchboardNumber() != null) {
			String absenceSwitchBoardNumber = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceSwitchboardNumber(), getString(R.string.COUNTRY_CODE), true);
			String mainNumberLabel = NameUtil.getContactName(ForwardingNumbers.getAbsenceSwitchboardNumber(), getActivity());
			if(mainNumberLabel != null && !mainNumberLabel.equals("")) {
				mainNumberLabel += " - " + absenceSwitchBoardNumber;
			} else {
				mainNumberLabel = absenceSwitchBoardNumber;
			}

			mainNumber.setText(mainNumberLabel);
		}

		if (ForwardingNumbers.getAbsenceColleagueNumber() != null) {
			String absenceColleagueNumber = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceColleagueNumber(), getString(R.string.COUNTRY_CODE), true);
			String colleageNumberLabel = NameUtil.getContactName(ForwardingNumbers.getAbsenceColleagueNumber(), getActivity());
			if(colleageNumberLabel != null && !colleageNumberLabel.equals("")) {
				colleageNumberLabel += " - " + absenceColleagueNumber;
			} else {
				colleageNumberLabel = absenceColleagueNumber;
			}

			colleague.setText(colleageNumberLabel);
		}

		chkConnectCall.setOnCheckedChangeListener(this);
		chkConnectToColleague.setOnCheckedChangeListener(this);
		chkConnectToMainNumber.setOnCheckedChangeListener(this);
	}

	private void setPAProfile() {

		// Reverses the parsing in loadAnsweringServiceSettings. Main on, colleague off and call on
		// give "101", which is sent as 5. The string always has three digits, so parseInt
		// succeeds.
		String mainNumberActive = chkConnectToMainNumber.isChecked() ? "1" : "0";
		String colleageActive = chkConnectToColleague.isChecked() ? "1" : "0";
		String callActive = chkConnectCall.isChecked() ? "1" : "0";
		String bitValue = mainNumberActive + colleageActive + callActive;

		try {
			new AbsenceReasons(null, getActivity())
					.execute(223, Integer.parseInt(bitValue, 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The current label text is passed to the dialog. The main-number dialog also gets the
		// allowed_forwarding_patterns array. Picks come back through the matching onNumberSelected
		// overload.
		int id = v.getId();
		if (id == R.id.colleague) {
			FragmentManager listFragmentManager = getFragmentManager();
			ListDialogFragment listDialog = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.Contacts, colleague.getText().toString());
			listDialog.setOnNumberSelectedListener(this);
			listDialog.show(listFragmentManager, "endUserListDialog");
		} else if (id == R.id.mainNumber) {
			FragmentManager listFragmentManager = getFragmentManager();
			ListDialogFragment listDialog = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.ServiceNumber, mainNumber.getText().toString(), getResources().getStringArray(R.array.allowed_forwarding_patterns));
			listDialog.setOnNumberSelectedListener(this);
			listDialog.show(listFragmentManager, "serviceNumberListDialog");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch triggers the same action, so the whole profile is rebuilt from the current
		// state of all three switches.
		int id = buttonView.getId();
		if (id == R.id.chkConnectCall) {
			setPAProfile();
		} else if (id == R.id.chkConnectToColleague) {
			setPAProfile();
		} else if (id == R.id.chkConnectToMainNumber) {
			setPAProfile();
		}
	}

	@Subscribe
	public void onEvent (MessageEvent messageEvent) {
		Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");
		int event = messageEvent.getEvent();
		// The getActivity check skips the reload while the fragment is detached, since the reload
		// calls getString and getActivity.
		if(getActivity() != null &&
			(event == 224 ||
			event == 236 ||
			event == 235 ||
			event == 0 ||
			event == 1 ||
			event == 238 ||
			event == 239 ||
			event == 240 ||
			event == 241)) {
				loadAnsweringServiceSettings();
		}
	}

	@Override
	public void onNumberSelected(ServiceNumber number) {
		// The label is not changed here; it changes only when loadAnsweringServiceSettings runs
		// again, for example on one of the events handled above.
		new ForwardingNumbers(number.getNumber(), getActivity())
				.execute(230);
	}

	@Override
	public void onNumberSelected(EndUser user) {
		// Uses the user's full number with request 228, while a service number uses getNumber with
		// request 230.
		new ForwardingNumbers(user.getFullNumber(), getActivity())
				.execute(228);
	}
}
