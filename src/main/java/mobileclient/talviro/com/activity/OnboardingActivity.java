/*
 * Runs a six-page tour in a ViewPager, with a special fragment for the first and the last page and
 * a numbered screen fragment for pages 1 to 4. finishOnboarding just closes the activity without
 * setting a result.
 */
package mobileclient.talviro.com.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.fragment.OnboardingFragmentFirstScreen;
import mobileclient.talviro.com.fragment.OnboardingFragmentLastScreen;
import mobileclient.talviro.com.fragment.OnboardingFragmentScreen;

/**
 * The onboarding tour: the first page, pages 1 to 4 and the last page, whose button calls
 * finishOnboarding().
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ViewPager viewPager = (ViewPager) findViewById(R.id.onboardingViewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for pages whose fragment it has not
                // already created, with positions 0 to getCount() - 1.
                if (position == 0)
                    return new OnboardingFragmentFirstScreen();
                if (position == 5)
                    return new OnboardingFragmentLastScreen();
                return OnboardingFragmentScreen.newInstance(position);
            }

            @Override
            public int getCount() {
                // The count must agree with the position 5 check above. With 7, for example, the
                // last-page fragment would sit at 5, followed by a numbered page at 6.
                return 6;
            }
        });
    }

    public void finishOnboarding() {
        finish();
    }
}
