/*
 * Settings screen for the number lookup display, with a checkbox to show it, radio buttons for its
 * screen position, and a battery-optimization checkbox that opens the system settings. Choices are
 * stored in the default SharedPreferences under "show_number_lookup" and "display_position". On
 * API 23 and later, turning the lookup on needs overlay permission. Without it, the checkbox opens
 * the system permission screen, and onActivityResult stores the outcome. Battery state is read
 * from PowerManager when the view is built and again on each resume, so the checkbox reflects
 * changes made in system settings.
 */
package mobileclient.talviro.com.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.request.Configurations;

public class NumberLookupSettingsFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Matched in onActivityResult to recognise the return from the overlay permission screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    CheckBox chkShowNumberLookUp;

    RadioButton top, bottom, middle;
    RadioGroup lookupPositionOptions;

    LinearLayout batteryOptimizationLayout;
    CheckBox chkBatteryOptimizationDeactivated;

    public static NumberLookupSettingsFragment newInstance(){
        return new NumberLookupSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_lookup_settings, container, false);
        initializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBatteryOptimizationSettings();
    }

    private void initializeView(View view){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        chkShowNumberLookUp = view.findViewById(R.id.chkShowNumberLookUp);
        // On API 23 and later, a stored true is shown unchecked when overlay permission is
        // missing; the stored value itself is not changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this.getActivity())){
                chkShowNumberLookUp.setChecked(preferences.getBoolean("show_number_lookup", false));
            } else{
                chkShowNumberLookUp.setChecked(false);
            }
        } else{
            chkShowNumberLookUp.setChecked(preferences.getBoolean("show_number_lookup", false));
        }
        chkShowNumberLookUp.setOnClickListener(this);

        batteryOptimizationLayout = view.findViewById(R.id.batteryOptimizationLayout);
        chkBatteryOptimizationDeactivated = view.findViewById(R.id.chkBatteryOptimizationDeactivated);
        chkBatteryOptimizationDeactivated.setOnClickListener(this);
        setBatteryOptimizationSettings();

        top = view.findViewById(R.id.top);
        middle = view.findViewById(R.id.middle);
        bottom = view.findViewById(R.id.bottom);

        lookupPositionOptions = view.findViewById(R.id.lookupPositionOptions);
        // Defaults to Top when the key is missing. Enum valueOf throws IllegalArgumentException if
        // the stored string is not a constant name.
        Configurations.Positions currentPosition = Configurations.Positions.valueOf(preferences.getString("display_position", Configurations.Positions.Top.name()));
        if (currentPosition == Configurations.Positions.Top){
            top.setChecked(true);
        } else if (currentPosition == Configurations.Positions.Middle){
            middle.setChecked(true);
        } else if (currentPosition == Configurations.Positions.Bottom){
            bottom.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the saved selection
        // does not write it back.
        lookupPositionOptions.setOnCheckedChangeListener(this);
    }

    private void setBatteryOptimizationSettings(){
        Log.d("NumberLookupSettings", "setBatteryOptimizationSettings()");
        // Below API 23 the layout keeps whatever visibility the XML gives it, and the checkbox is
        // left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationLayout.setVisibility(View.VISIBLE);
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(getContext().getPackageName())){
                chkBatteryOptimizationDeactivated.setChecked(true);
            } else {
                chkBatteryOptimizationDeactivated.setChecked(false);
            }
        }
    }

    private void openBatteryOptimizationSettings(){
        Intent intent = new Intent();
        // Opens the system list of apps. The checkbox state is not changed here; onResume syncs it
        // to the real state on return.
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // i is the id of the newly checked radio button. commit writes synchronously.
        if (i == R.id.top){
            preferences.edit().putString("display_position", Configurations.Positions.Top.name()).commit();
        } else if (i == R.id.middle){
            preferences.edit().putString("display_position", Configurations.Positions.Middle.name()).commit();
        } else if (i == R.id.bottom){
            preferences.edit().putString("display_position", Configurations.Positions.Bottom.name()).commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chkShowNumberLookUp){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

            // A request is made only when the box is being checked on API 23 and later without
            // permission. The box then reverts to the stored value until onActivityResult decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ((CompoundButton)view).isChecked() && !Settings.canDrawOverlays(this.getActivity())){
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+this.getActivity().getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
                chkShowNumberLookUp.setChecked(preferences.getBoolean("show_number_lookup", false));
            }else{
                // In every other case the new state is stored directly, including turning the
                // lookup off.
                preferences.edit().putBoolean("show_number_lookup", ((CompoundButton)view).isChecked()).commit();
            }
        } else if (view.getId() == R.id.chkBatteryOptimizationDeactivated){
            // A click toggles this checkbox visually, but it is resynced from PowerManager when
            // onResume runs after returning.
            openBatteryOptimizationSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

            // resultCode is ignored; permission is checked again directly, because that is what
            // determines whether the overlay can be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.getActivity())){
                preferences.edit().putBoolean("show_number_lookup", true).apply();
            }else{
                preferences.edit().putBoolean("show_number_lookup", false).apply();
            }
            chkShowNumberLookUp.setChecked(preferences.getBoolean("show_number_lookup", false));
        }
    }
}
