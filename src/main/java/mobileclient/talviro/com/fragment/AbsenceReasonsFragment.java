/*
 * Builds a grid of radio buttons, one per absence reason from the cached AbsenceReasons list,
 * skipping ids named in the hidden_absence_reasons resource, and turns a tap into creating or
 * removing an absence entry. A reason with a default duration creates the entry at once. Otherwise
 * a duration dialog targeted at this fragment is shown, and its result returns through
 * onActivityResult with the reason kept in selectedAbsenceReason. Refreshes of AbsenceReasons and
 * Modes are throttled by their static LAST_UPDATED timestamps to one per 300000 ms (five minutes).
 * MessageEvents reach the fragment from onCreate or onResume until onPause; events 201 and 204 are
 * passed on to the parent fragment through OnAbsenceReasonChangeListener.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.absence.Mode;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Modes;
import mobileclient.talviro.com.util.DateUtil;
import mobileclient.talviro.com.view.InteractiveScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AbsenceReasonsFragment extends Fragment implements InteractiveScrollView.OnScrollListener {

    /**
     * Buttons per grid row, set to 2 in onCreateView; loadAbsenceReasons divides by it, so it must
     * be set before the first load, which onActivityCreated triggers after the view exists.
     */
    protected int mColumnCount;
    /**
     * Holds the tapped reason while the duration dialog is open, because the dialog result carries
     * only the duration.
     */
    AbsenceReason selectedAbsenceReason;
    protected LinearLayout absenceReasonsLayout;
    protected InteractiveScrollView absenceScrollView;
    OnAbsenceReasonChangeListener mCallback;
    /**
     * Request code given to the duration dialog as its target request code and matched in
     * onActivityResult.
     */
    public static final int DURATION_FRAGMENT = 1;
    private static String TAG = "AbsenceReasonsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded because both onCreate and onResume register, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregistering here means events posted while the fragment is paused are not delivered to
        // it; onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_absence_reason, container, false);
        mColumnCount = 2;
        initializeView(view);
        return view;
    }

    protected void initializeView(View view) {
        absenceReasonsLayout = (LinearLayout) view.findViewById(R.id.absenceReasons);
        absenceScrollView = (InteractiveScrollView) view.findViewById(R.id.absenceReasonScrollView);
        absenceScrollView.setOnScrollListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Clears any buttons left from an earlier view before the first load builds the grid.
        absenceReasonsLayout.removeAllViews();
        loadAbsenceReasons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == DURATION_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra gives a duration of 0; it is passed as text because
                // createAbsence parses durations through DateUtil.processDefaultDuration.
                int duration = intent.getExtras().getInt("absence_duration", 0);
                createAbsence(selectedAbsenceReason, Integer.toString(duration));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener is the parent fragment, not the attaching Context; a parent of another
            // type makes the cast fail and the rethrown exception stops the attach.
            mCallback = (OnAbsenceReasonChangeListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    public void loadAbsenceReasons() {
        Date now = new Date();
        // Starts an asynchronous refresh at most once per 300000 ms, stamping LAST_UPDATED when
        // the request starts; the grid below is drawn from whatever list is cached now.
        if (now.getTime() - AbsenceReasons.LAST_UPDATED > 300000) {
            new AbsenceReasons(null, getActivity()).execute(215);
            AbsenceReasons.LAST_UPDATED = now.getTime();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<AbsenceReason> absenceReasons = AbsenceReasons.getAbsenceReasons();

        absenceReasonsLayout.removeAllViews();
        // Ceiling division, so a partial last row still gets a row: 5 reasons and 2 columns give
        // (5 + 1) / 2 = 3 rows.
        int rows = (absenceReasons.size() + mColumnCount - 1) / mColumnCount;
        int absenceReasonIndex = 0;

        // Row loop
        for (int row = 0; row < rows; row++) {
            LinearLayout linearLayoutRow = new LinearLayout(getActivity());
            linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;
            linearLayoutRow.setLayoutParams(lp);
            boolean row_has_reason = false;

            // Column loop
            for (int column = 0; column < mColumnCount; column++) {
                // Inflated without a parent, so its layout params come only from the lp set below.
                final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.button_absence_reason, null);
                // Set properties and add radio button to linear layout
                if (absenceReasonIndex < absenceReasons.size()) {
                    boolean add = true;
                    AbsenceReason absenceReason = null;

                    // Walks past hidden reasons until a visible one is found or the list ends; if
                    // the list ends on hidden reasons, absenceReason stays null and the slot gets
                    // no button.
                    do {
                        absenceReason = absenceReasons.get(absenceReasonIndex);

                        String reason_id = Integer.toString(absenceReason.getId());
                        // Ids are compared as strings because the resource array holds strings.
                        String[] hidden_reasons = getResources().getStringArray(R.array.hidden_absence_reasons);

                        if (Arrays.asList(hidden_reasons).contains(reason_id)) {
                            add = false;
                            absenceReason = null;
                            Log.d(TAG, "Absence reason hidden");
                            absenceReasonIndex++;
                        } else {
                            add = true;
                            Log.d(TAG, "Absence reason " + absenceReason.getId() + " not hidden");
                        }
                    } while (absenceReasonIndex < absenceReasons.size() && !add);

                    if (absenceReason != null) {
                        radioButton.setId(absenceReason.getId());

                        // Image data is Base64; the decoded bitmap is scaled to a square of
                        // absence_reason_size on each side and drawn left of the text.
                        if (absenceReason.getImageData() != null) {
                            byte[] iconBytes = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
                            Bitmap bitmapImage = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

                            BitmapDrawable icon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapImage,
                                    (int) getResources().getDimension(R.dimen.absence_reason_size),
                                    (int) getResources().getDimension(R.dimen.absence_reason_size),
                                    false)
                            );

                            // Drawable tint lists exist only from API 21, so older devices keep
                            // the icon's own colours and the default text colour.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ColorStateList csl = getResources().getColorStateList(R.color.absence_button_color_selector);
                                icon.setTintList(csl);
                                radioButton.setTextColor(csl);
                            }

                            radioButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                        }

                        radioButton.setText(absenceReason.getValue());
                        lp.setMargins((int) getResources().getDimension(R.dimen.absence_reason_spacing),
                                (int) getResources().getDimension(R.dimen.absence_reason_spacing),
                                (int) getResources().getDimension(R.dimen.absence_reason_spacing),
                                (int) getResources().getDimension(R.dimen.absence_reason_spacing));
                        radioButton.setLayoutParams(lp);
                        radioButton.setChecked(false);

                        // The current entry is read once, when the grid is built, and the click
                        // listener below uses that snapshot rather than the state at click time.
                        final AbsenceEntry currentAbsence = AbsenceEntries.getCurrentAbsenceEntry();

                        // Checks the button of the current entry's reason; with no current entry,
                        // the reason with id 0 is checked instead.
                        if (currentAbsence != null) {
                            if (currentAbsence.getReasonId() == absenceReason.getId())
                                radioButton.setChecked(true);
                        } else if ((currentAbsence == null) && (absenceReason.getId() == 0))
                            radioButton.setChecked(true);

                        radioButton.setClickable(true);
                        final AbsenceReason finalAbsenceReason = absenceReason;
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Id 0 with a current entry removes the entries; id 0 with none,
                                // or the reason already current, does nothing; any other reason
                                // creates an entry.
                                if ((currentAbsence != null) && (finalAbsenceReason.getId() == 0)) {
                                    removeCurrentAbsenceEntries();
                                } else if ((currentAbsence == null) && (finalAbsenceReason.getId() == 0)) {
                                    // Already have status back
                                } else if ((currentAbsence != null) && (finalAbsenceReason.getId() == currentAbsence.getReasonId())) {
                                    // Already have selected
                                } else {
                                    // Create absence entry
                                    if (finalAbsenceReason.getDefaultDuration() != null)
                                        createAbsence(finalAbsenceReason, finalAbsenceReason.getDefaultDuration());
                                    else
                                        createDurationSelectionDialog(finalAbsenceReason);
                                    // Unchecks the tapped button, so the checked button still
                                    // marks the previous reason until the grid is rebuilt.
                                    radioButton.setChecked(false);
                                }
                            }
                        });
                        linearLayoutRow.addView(radioButton);
                        row_has_reason = true;
                    }
                }
                // Steps past the reason just placed, or past the end of a hidden-reason scan, once
                // per column slot.
                absenceReasonIndex++;
            }
            // A row whose slots were all hidden or past the list end is not added, so no empty row
            // appears.
            if (row_has_reason)
                absenceReasonsLayout.addView(linearLayoutRow);
        }
    }

    /**
     * The end date is now plus the processed duration; the entry's mode is the Modes pattern for
     * the reason, or the reason's default action when there is none or the pattern is 0.
     */
    public void createAbsence(AbsenceReason absenceReason, String defaultDuration) {
        Date endDate;
        int reasonId;
        int mode;
        Date nowDate = new Date();
        endDate = DateUtil.dateAdd(nowDate, DateUtil.processDefaultDuration(defaultDuration));
        reasonId = absenceReason.getDefaultAction();

        // Check if modes have been recently get
        if (nowDate.getTime() - Modes.LAST_UPDATED > 300000) {
            try {
                new Modes(null, getActivity()).execute(216)
                        .get(120000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (getView() != null)
                    Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
                return;
            }
            Modes.LAST_UPDATED = nowDate.getTime();
        }
        Mode selectedMode = Modes.getMode(absenceReason.getId());

        // Fall back to the reason's default action when no mode pattern is set
        if ((selectedMode == null) || (selectedMode.getPattern() == 0))
            mode = reasonId;
        else
            mode = selectedMode.getPattern();

        // Update AbsenceEntries
        new AbsenceEntries(null, getActivity()).execute(210);

        // Create absence
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Start and creation time are both nowDate; login and organization come from the default
        // shared preferences, falling back to empty strings.
        AbsenceEntry entry = new AbsenceEntry(mode, null, nowDate, null, endDate, -1,
                pref.getString("login", ""),
                pref.getString("organization", ""),
                absenceReason.isDefaultReadReason(),
                absenceReason.isDefaultReadTime(),
                absenceReason.getId(),
                null,
                null,
                nowDate,
                absenceReason.getDefaultTempLogoutAgent());
        new AbsenceEntries(entry, getActivity()).execute(209);
    }

    public void createDurationSelectionDialog(AbsenceReason absenceReason) {
        // Kept for onActivityResult, which receives only the chosen duration.
        selectedAbsenceReason = absenceReason;
        FragmentManager fragmentManager = getFragmentManager();
        SelectDurationDialog newFragment = SelectDurationDialog.newInstance(absenceReason.getId(), absenceReason.getValue());
        // The target request code sends the dialog's result back to this fragment's
        // onActivityResult.
        newFragment.setTargetFragment(this, DURATION_FRAGMENT);
        newFragment.show(fragmentManager, "select_duration_dialog");
    }

    public void removeCurrentAbsenceEntries() {
        new AbsenceEntries(getActivity()).execute(210);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");
        int event = messageEvent.getEvent();

        if (getActivity() != null) {
            // Handled only while attached to an activity; event 204 just notifies the parent,
            // while event 201 also rebuilds the grid from the cached list.
            if (event == 204) {
                mCallback.onCurrentAbsenceUpdated();
            } else if (event == 201) {
                loadAbsenceReasons();
                mCallback.onCurrentAbsenceUpdated();
            }
        }
    }

    @Override
    public void onTopReached(boolean isTop) {
        Log.d(TAG, "Scroll reached top: " + isTop);
        // Forwards the scroll view's top-reached state to the parent fragment.
        mCallback.onAbsenceReasonsScrolledTop(isTop);
    }

    // Parent fragment must implement this interface
    public interface OnAbsenceReasonChangeListener {
        void onCurrentAbsenceUpdated();

        void onAbsenceReasonsScrolledTop(boolean isTop);
    }
}
