/*
 * Hosts the settings screen: it inflates a container layout and, on each resume, puts a new
 * SettingsListFragment into appSettingsFrameLayout.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.R;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();

        loadCallSettingsList();

    }

    public void loadCallSettingsList(){

        // A fresh list fragment replaces the old one on each resume, so its content is rebuilt.
        // Any exception from the transaction, such as committing after state is saved, is recorded
        // to Crashlytics instead of crashing.
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.appSettingsFrameLayout, new SettingsListFragment());
            ft.commit();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}
