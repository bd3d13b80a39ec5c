/*
 * Builds one onboarding page from a page number. newInstance stores the number in the arguments
 * bundle, onCreate reads it back into screenNumber, and onCreateView uses it to fill the shared
 * layout and start its frame animation. onCreate runs before onCreateView, so the switch sees the
 * stored number, and the arguments survive fragment recreation, so the page keeps its content.
 */
package mobileclient.talviro.com.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mobileclient.talviro.com.R;

public class OnboardingFragmentScreen extends Fragment {

    /**
     * Stays 0 when no arguments are set, so only the layout defaults are shown.
     */
    private int screenNumber;

    /**
     * The framework recreates fragments through this constructor, so the page number must come
     * from the arguments and not from a constructor parameter.
     */
    public OnboardingFragmentScreen() {
        // Required empty public constructor
    }

    /**
     * screenNumber picks the title, text and animation for pages 1 to 4. Any other value keeps the
     * layout defaults.
     */
    public static OnboardingFragmentScreen newInstance(int screenNumber){

        OnboardingFragmentScreen onboardingFragmentScreen = new OnboardingFragmentScreen();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate, or every page falls back to 0.
        args.putInt("onboarding_screen_number", screenNumber);
        onboardingFragmentScreen.setArguments(args);

        return onboardingFragmentScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0, which matches no case below.
            screenNumber = getArguments().getInt("onboarding_screen_number", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_onboarding_screen, container, false);

        ImageView image = view.findViewById(R.id.onboardingImage);
        TextView title = view.findViewById(R.id.onboardingScreenTitle);
        TextView text = view.findViewById(R.id.onboardingScreenText);

        // Example: newInstance(3) takes case 3 and sets the screen 3 title, text and
        // onboarding_animation_3, while newInstance(5) matches no case and changes nothing.
        switch (screenNumber){
            case 1:
                title.setText(R.string.onboarding_title_screen_1);
                text.setText(R.string.onboarding_text_screen_1);
                image.setImageResource(R.drawable.onboarding_animation_1);
                break;
            case 2:
                title.setText(R.string.onboarding_title_screen_2);
                text.setText(R.string.onboarding_text_screen_2);
                image.setImageResource(R.drawable.onboarding_animation_2);
                break;
            case 3:
                title.setText(R.string.onboarding_title_screen_3);
                text.setText(R.string.onboarding_text_screen_3);
                image.setImageResource(R.drawable.onboarding_animation_3);
                break;
            case 4:
                title.setText(R.string.onboarding_title_screen_4);
                text.setText(R.string.onboarding_text_screen_4);
                image.setImageResource(R.drawable.onboarding_animation_4);
                break;
        }

        // The cast requires the ImageView's drawable, from the layout or from
        // onboarding_animation_N, to be an AnimationDrawable, or it throws ClassCastException. The
        // null check covers an image with no drawable.
        AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();
        if (frameAnimation != null){
            frameAnimation.start();
        }

        return view;
    }

}
