/*
 * Shows the last onboarding page, whose single close button hands control back to the hosting
 * activity to end onboarding.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.OnboardingActivity;
import mobileclient.talviro.com.view.CustomFontButton;

public class OnboardingFragmentLastScreen extends Fragment implements View.OnClickListener{

    public OnboardingFragmentLastScreen() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_last_screen, container, false);

        CustomFontButton closeOnboardingButton = view.findViewById(R.id.btnCloseOnboarding);
        closeOnboardingButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast means this fragment must be hosted by OnboardingActivity; any other host throws
        // ClassCastException when the button is clicked.
        if (v.getId() == R.id.btnCloseOnboarding){
            ((OnboardingActivity)getActivity()).finishOnboarding();
        }
    }
}
