/*
 * Log screen with a search field and an optional radio group that selects which log list is shown.
 * Typing, changing the radio choice, resuming or becoming visible each call updateLogs. updateLogs
 * replaces the child fragment in R.id.logsList with a new LogsListFragment built from logType and
 * the current search text. The end-user radio button sets logType 901 and the service-number
 * button sets 900. A resource flag can hide the radios and fix logType at 900.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.R;

public class LogsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private static String TAG = "LogsFragment";
    TextView mSearchKey;
    /**
     * Only 901 or 900 is ever assigned, from the radio buttons or the resource flag.
     */
    protected int logType = 901;

    public LogsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logs, container, false);
        mSearchKey = (TextView) view.findViewById(R.id.logSearch);

        mSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke builds a new child list with the current text.
                updateLogs(mSearchKey.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RadioGroup searchOptions = (RadioGroup) view.findViewById(R.id.logsSearchOptions);
        searchOptions.setOnCheckedChangeListener(this);

        // When the flag is set, the radios are hidden, so logType stays 900 for this view.
        if (getResources().getBoolean((R.bool.show_only_service_number_log))) {
            searchOptions.setVisibility(View.GONE);
            logType = 900;
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check keeps a call made before onCreateView from using mSearchKey while it is
        // still null.
        if (isVisibleToUser && (getView() != null))
            updateLogs(mSearchKey.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also reloads after returning to the screen, with the search text kept in the field.
        updateLogs(mSearchKey.getText().toString());
    }

    public void updateLogs(String filter) {
        Log.d(TAG, "updateLogs(" + filter + ")");
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (logType == 901)
                transaction.replace(R.id.logsList, LogsListFragment.newInstance(901, filter));
            else if (logType == 900)
                transaction.replace(R.id.logsList, LogsListFragment.newInstance(900, filter));
            // A commit that throws, for example after state is saved, is recorded in Crashlytics
            // and the old list stays.
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioGroupItem) {
        // Any other ID leaves logType unchanged, but the list is still rebuilt.
        if (radioGroupItem == R.id.radioEndUserSearch)
            logType = 901;
        else if (radioGroupItem == R.id.radioServiceNumberSearch)
            logType = 900;
        updateLogs(mSearchKey.getText().toString());
    }
}
