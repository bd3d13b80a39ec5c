/*
 * Shows the first onboarding page by inflating a fixed layout; it has no listeners, arguments or
 * other behavior of its own.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mobileclient.talviro.com.R;

public class OnboardingFragmentFirstScreen extends Fragment {

    public OnboardingFragmentFirstScreen() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_first_screen, container, false);
    }

}
