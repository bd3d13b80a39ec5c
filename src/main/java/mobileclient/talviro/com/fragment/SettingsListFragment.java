/*
 * Shows a settings menu whose rows are revealed according to the user's products, resource flags
 * and end-user number state, and opens ClientFragmentActivity for the tapped row. When the
 * activity is created, it starts an EndUserNumbers request and, if product 3002 is present, an
 * EWSSynchronization request. Each request is throttled to once per five minutes through a static
 * timestamp that every instance shares. The fragment listens on the default EventBus between
 * onCreate/onResume and onPause, and re-runs loadSettings on events 562 and 567. loadSettings only
 * ever sets rows VISIBLE and never hides them, so the layout's initial visibility is the starting
 * state and each later call can only add rows.
 */
package mobileclient.talviro.com.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.synchronization.SyncMember;
import mobileclient.talviro.com.request.Authentication;
import mobileclient.talviro.com.request.EWSSynchronization;
import mobileclient.talviro.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsListFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "SettingsListFragment";

    /**
     * Menu rows; each one sends its click to onClick, which tells them apart by view id.
     */
    LinearLayout forwardingSettings, displayNumberSettings, workingHours, absenceSettings, advancedSettings;
    TextView appVersion, helpLink, privacyPolicy;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_list, container, false);
        // initializeView also calls loadSettings, so the first visibility comes from whatever
        // product and number data are cached at this moment.
        initializeView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws when a subscriber registers twice; onResume repeats the
        // check because onPause unregisters.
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
        // From here until onResume, no events reach onEvent.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Date endTime = new Date();
        // The static timestamp is shared by all instances, so reopening the screen within 300000
        // ms starts no new request; e.g. last start at t and now t+200000 skips it.
        if (endTime.getTime() - EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED > 5 * 60 * 1000) {
            EndUserNumbers endUserNumbers=new EndUserNumbers(getActivity());
            endUserNumbers.execute(560);
            // Stamped when the request is started rather than when it finishes, so the next five
            // minutes are suppressed whatever the outcome.
            EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED=endTime.getTime();
        }

        long syncTimeSpan = endTime.getTime() - EWSSynchronization.LAST_UPDATED;
        // Only users whose products include 3002 trigger synchronization, with the same
        // five-minute throttle on its own timestamp.
        if(Authentication.getProducts().get(3002) != null && syncTimeSpan > 5 * 60 * 1000) {
            EWSSynchronization ewsSynchronization=new EWSSynchronization(getActivity());
            ewsSynchronization.execute(565);
            EWSSynchronization.LAST_UPDATED=endTime.getTime();
        }
    }

    private void initializeView(View view) {
        appVersion=(TextView) view.findViewById(R.id.appVersion);
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup, version stays empty and the label reads "version: ".
            e.printStackTrace();
        }
        appVersion.setText("version: " + version);
        helpLink=(TextView) view.findViewById(R.id.helpLink);
        // Joins the help text and two anchors whose visible text and target are the same string
        // resource; the LinkMovementMethod set next is what makes the anchors tappable.
        helpLink.setText(Html.fromHtml(getString(R.string.help_message) + "<br> <a href=\"" + getString(R.string.help_link) + "\">" + getString(R.string.help_link) + "</a>" + "<br> <a href=\"" + getString(R.string.privacy_policy) + "\">" + getString(R.string.privacy_policy) + "</a>"));
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());

        forwardingSettings = (LinearLayout) view.findViewById(R.id.forwardingSettings);
        displayNumberSettings = (LinearLayout) view.findViewById(R.id.displayNumberSettings);
        workingHours = (LinearLayout) view.findViewById(R.id.workingHours);
        absenceSettings = (LinearLayout) view.findViewById(R.id.absenceSettings);
        advancedSettings = (LinearLayout) view.findViewById(R.id.advancedSettings);
        // Must come after the five rows are bound, because loadSettings changes their visibility.
        loadSettings();

        forwardingSettings.setOnClickListener(this);
        displayNumberSettings.setOnClickListener(this);
        workingHours.setOnClickListener(this);
        absenceSettings.setOnClickListener(this);
        advancedSettings.setOnClickListener(this);
    }

    private void loadSettings() {
        // Product 2100 gates all five flag-controlled rows; absence, forwarding and advanced are
        // further withheld when the main number is a mobile one.
        if (Authentication.getProducts().get(2100) != null) {
            if (getResources().getBoolean(R.bool.show_absence_settings)) {
                if (!EndUserNumbers.isMobileMainNumber())
                    absenceSettings.setVisibility(View.VISIBLE);
            }
            if (getResources().getBoolean(R.bool.show_forwarding_settings)) {
                if (!EndUserNumbers.isMobileMainNumber())
                    forwardingSettings.setVisibility(View.VISIBLE);
            }
            if (getResources().getBoolean(R.bool.show_display_number_settings)) {
                displayNumberSettings.setVisibility(View.VISIBLE);
            }
            if (getResources().getBoolean(R.bool.show_working_hours_settings)) {
                workingHours.setVisibility(View.VISIBLE);
            }
            if (getResources().getBoolean(R.bool.show_advanced_settings)) {
                if (!EndUserNumbers.isMobileMainNumber())
                    advancedSettings.setVisibility(View.VISIBLE);
            }
        }

        // Looks up a sync member by the stored "login" preference, passing null when none is
        // stored.
        SyncMember syncMember = EWSSynchronization.getSyncMember(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("login", null));
        // Advanced settings can also appear without product 2100: through product 3100, through
        // more than one end-user number, or through a sync member, but still not when the main
        // number is mobile.
        if (Authentication.getProducts().get(3100) != null || EndUserNumbers.getEndUserNumbers("").size() > 1 || syncMember != null) {
            if (!EndUserNumbers.isMobileMainNumber())
                advancedSettings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Every tap starts ClientFragmentActivity; the "app_setting" extra carries the tapped
        // row's id, and an unmatched id starts it with no extra.
        Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
        if (id == R.id.forwardingSettings) {
            intent.putExtra("app_setting", R.id.forwardingSettings);
        } else if (id == R.id.displayNumberSettings) {
            intent.putExtra("app_setting", R.id.displayNumberSettings);
        } else if (id == R.id.workingHours) {
            intent.putExtra("app_setting", R.id.workingHours);
        } else if (id == R.id.absenceSettings) {
            intent.putExtra("app_setting", R.id.absenceSettings);
        } else if (id == R.id.advancedSettings) {
            intent.putExtra("app_setting", R.id.advancedSettings);
        }
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent()+")");
        // Events that arrive after detachment are ignored, since loadSettings needs getResources,
        // which requires an attached fragment.
        if (getActivity() != null) {
            switch (event.getEvent()) {
                case 562:
                case 567:
                    // Only events 562 and 567 refresh visibility.
                    loadSettings();
            }
        }
    }

}
