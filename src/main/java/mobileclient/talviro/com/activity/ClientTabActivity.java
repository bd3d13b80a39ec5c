/*
 * Hosts the main tabbed screen after login: a ViewPager whose pages are chosen once, in onCreate,
 * from the products Authentication holds, the skills Queues holds and resource flags, shown
 * through TabLayout with custom tab views. onStart and onCreate send the user to LoginActivity
 * when "logged_on" is false or the activity is being restored. Between onResume and onPause it is
 * registered with EventBus and the ConnectivityReceiver, and onEvent turns the numeric codes
 * posted to it into snackbars or opens the transfer screen. onResume also starts an update check,
 * a Calls request and the runtime permission request, unless "transfer_activity_closed" is set.
 */
package mobileclient.talviro.com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.fragment.AbsenceFragment;
import mobileclient.talviro.com.fragment.ConferencesFragment;
import mobileclient.talviro.com.fragment.ContactsFragment;
import mobileclient.talviro.com.fragment.DialerFragment;
import mobileclient.talviro.com.fragment.LogsFragment;
import mobileclient.talviro.com.fragment.QueuesFragment;
import mobileclient.talviro.com.fragment.SettingsFragment;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.authentication.Product;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.request.Authentication;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.Queues;
import mobileclient.talviro.com.util.AppUtil;
import mobileclient.talviro.com.util.ConnectivityReceiver;
import mobileclient.talviro.com.util.TextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tabs are added only in initializeViewPager, which is called once from onCreate, so a change of
 * products or skills shows up only when the activity is created again.
 */
public class ClientTabActivity extends AppCompatActivity {

    /*-----------------------------------
     *             CONSTANTS
     *-----------------------------------*/
    private static String TAG = "ClientTabActivity";

    /*-----------------------------------
     *           ATTRIBUTES
     *-----------------------------------*/
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Built anew on each initializeViewPager call; its positions are the tab indices used when the
     * custom tab views are set.
     */
    PagerAdapter mSectionsPagerAdapter;

    LinearLayout activityLayout;
    ViewPager mViewPager;

    TabLayout mSlidingTabLayout;
    Toolbar toolbar;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it listens only
     * while the activity is in the foreground.
     */
    ConnectivityReceiver connectivityReceiver;
    /**
     * The last snackbar onEvent stored; a code 3 event dismisses it, which is how the indefinite
     * one from code 2 is taken down.
     */
    Snackbar snackbar;

    /*------------------------------------
     *           EVENT HANDLERS
     *------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restored state: go back to login
        if (savedInstanceState != null) {
            // A restored instance goes back to login: openLoginActivity starts LoginActivity and
            // finishes this activity, while the rest of onCreate still runs.
            openLoginActivity();
        }

        setContentView(R.layout.activity_client_tab);
        // The root layout is the anchor for every snackbar shown in onEvent.
        activityLayout = (LinearLayout) findViewById(R.id.tabActivityLayout);

        // initialize toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // set custom toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // set sliding tabs
        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // setup view pager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Must run after mViewPager and mSlidingTabLayout are found, since it sets the adapter on
        // the first and links the second to it.
        initializeViewPager();

        connectivityReceiver = new ConnectivityReceiver(this);
    }

    /**
     * Finishes this activity and starts SplashScreen; FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities above an existing SplashScreen in the task.
     */
    private void reloadApplication() {
        finish();
        Intent i = new Intent(getApplicationContext(), mobileclient.talviro.com.activity.SplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only in onCreate, so a logout stored in "logged_on" takes
        // effect whenever the user comes back to this activity.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // check if logged on
        if (!sharedPreferences.getBoolean("logged_on", false))
            openLoginActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Both registrations happen before the early return below, matching the unconditional
        // unregister calls in onPause.
        connectivityReceiver.register();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // handle fragment activity being closed
        if (sharedPreferences.getBoolean("transfer_activity_closed", false)) {
            // When "transfer_activity_closed" is set it is cleared with commit, which writes at
            // once, and the rest of onResume is skipped, so that resume runs no update check,
            // Calls request or permission request.
            sharedPreferences.edit().putBoolean("transfer_activity_closed", false).commit();
            return;
        } else {
            // Runs the version check off the main thread; see UpdateCheckTask.
            new UpdateCheckTask(this).execute();
        }
        // Starts the Calls request with code 623; it runs on every resume that is not skipped
        // above.
        new Calls(this).execute(623);
        checkForPermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},PERMISSIONS_REQUEST);
    }

    public void checkForPermission(String[] requiredPermissions,int permissionRequestCode){
        // Runtime permissions exist from API 23; below it nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            for(String permission:requiredPermissions){
                Log.d(TAG,"checkForPermission"+shouldShowRequestPermissionRationale(permission));
                // A permission is requested only when it is missing and Android gives no rationale
                // to show; a missing one that needs a rationale is skipped. Each qualifying
                // permission requests the whole array, e.g. with both permissions missing the loop
                // issues two requests.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permission)) {
                    requestPermissions(requiredPermissions, permissionRequestCode);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, balancing the registrations made in onResume.
        EventBus.getDefault().unregister(this);
        connectivityReceiver.unregister();
        super.onPause();
    }

    public void loadTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), ClientFragmentActivity.class);
        // The "app_setting" extra carries the transfer button id to ClientFragmentActivity.
        intent.putExtra("app_setting", R.id.btnTransfer);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        try {
            // fragment back stack handling
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    if (childFragmentManager.getBackStackEntryCount() > 0) {
                        childFragmentManager.popBackStack();
                        return;
                    }
                }
            }
        }catch(Exception e){
           // A failure while walking the fragments is recorded to Crashlytics and falls through to
           // the step below.
           FirebaseCrashlytics.getInstance().recordException(e);
        }
        // With nothing to pop, the task goes to the background instead of finishing, so the
        // activity and its tabs stay as they were.
        moveTaskToBack(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_general, menu);
        // onboarding
        boolean enabled = getResources().getBoolean(R.bool.onboarding);
        // The onboarding item is always inflated and only hidden when R.bool.onboarding is false.
        if (!enabled) {
            MenuItem onboarding = menu.findItem(R.id.action_onboarding);
            onboarding.setVisible(false);
        }

        return true;
    }

    /* CHECK IF NEW VERSION IS AVAILABLE ON GOOGLE PLAY */
    private class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;

        UpdateCheckTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread; the result is delivered to onPostExecute on the main
            // thread.
            return AppUtil.getInstance(mContext).isNewerVersionAvailable();
        }

        @Override
        protected void onPostExecute(Boolean newerVersionAvailable) {
            if (newerVersionAvailable) {

                int flags = 0 ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtil.getInstance(mContext).getPackageName()));

                // FLAG_IMMUTABLE is set from API 23 on; below that the flags stay 0.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);


                String channelId = "app_update";
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist from API 26, where a notification needs one;
                // creating a channel whose id already exists leaves it in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            mContext.getString(R.string.update), NotificationManager.IMPORTANCE_HIGH));
                }

                // The same PendingIntent serves both the notification tap and the update action
                // button.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(mContext, R.color.notification_background))
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(mContext.getString(R.string.update_available))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .addAction(R.drawable.ic_update, getString(R.string.update), pendingIntent);

                // With the fixed id 0, a later update notification replaces this one rather than
                // adding another.
                notificationManager.notify(0, builder.build());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_logout) {
            // logout clears the stored login first; openLoginActivity then finishes this activity.
            logout();
            openLoginActivity();
            return true;

        } else if (itemId == R.id.action_onboarding) {

            Intent intent = new Intent(this, OnboardingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void logout() {
        // Starts the Authentication request with code 110; the local state below is cleared
        // without waiting for its result.
        new Authentication(this).execute(110);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With "logged_on" false, onStart sends any later return to this activity to login.
        editor.putBoolean("logged_on", false);
        editor.commit();
        // Also drops the MSGClient session, through the application context.
        MSGClient.getInstance(getApplicationContext()).clearSession();
    }

    public void openLoginActivity() {
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP together with finish leaves LoginActivity without this activity below it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /*-----------------------------------
     * INITIALIZE VIEW PAGER AND FRAGMENTS
     * -----------------------------------*/
    public void initializeViewPager() {

        // Tab order is the order of the addFragment calls: absence, queues, conference, contacts,
        // logs, dialer, settings; contacts, logs and dialer are always present.
        mSectionsPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Locale locale = Locale.getDefault();

        // add fragments based on available products
        Map<Integer, Product> products = Authentication.getProducts();
        
        // Absence needs product 2100 and isMobileMainNumber to be false. Example: products {2100},
        // no skills, R.bool.conference false and a main number that is not mobile give Absence,
        // Contacts, Logs, Dialer and Settings, five tabs.
        if (products.get(2100) != null && !EndUserNumbers.isMobileMainNumber()) {

            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_absence_section), locale),
                    new AbsenceFragment());
        }

        // Queues shows only when skills are already loaded at this moment; an empty list leaves
        // the tab out.
        if (Queues.getSkills().size() > 0) {

            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_queues_section), locale),
                    new QueuesFragment());
        }

        boolean conferenceEnabled = getResources().getBoolean(R.bool.conference);
        // Conference needs both the R.bool.conference flag and product 5000 or 5001.
        if (conferenceEnabled && (Authentication.getProducts().get(5000) != null || Authentication.getProducts().get(5001) != null)) {

            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_conference_section), locale),
                    new ConferencesFragment());
        }

        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_contacts_section), locale), ContactsFragment.newInstance(false));

        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_logs_section), locale), new LogsFragment());

        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_dialer_section), locale), new DialerFragment());

        // Settings appears with product 2100 or 3100.
        if (Authentication.getProducts().get(2100) != null || Authentication.getProducts().get(3100) != null)
            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_app_settings_section), locale), new SettingsFragment());

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With at most seven tabs, a limit of 6 keeps every page's fragment alive from any
        // position, e.g. from page 0 pages 1 to 6 all stay loaded.
        mViewPager.setOffscreenPageLimit(6);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state hides the soft keyboard, so one opened on a page does
                // not stay over the next.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        });

        // tab layout & icon
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager builds one tab per page from getPageTitle; each tab's view is then
        // replaced with custom_tab, matched by index.
        for (int i = 0; i < mSlidingTabLayout.getTabCount(); i++) {
            TabLayout.Tab tempTab = mSlidingTabLayout.getTabAt(i);
            if (tempTab != null) {
                tempTab.setCustomView(mSectionsPagerAdapter.getTabView(i));
            }
        }

        // Shows the first page, whichever tab was added first.
        mViewPager.setCurrentItem(0);
    }

    /* COMMAND OBSERVER */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // No thread mode is given, so EventBus calls this on the thread that posts the event;
        // codes not listed below are ignored.
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        // server response codes
        switch (event.getEvent()) {
            // Opens the transfer screen only while CallStateListener flags a consultation or
            // transferable call; otherwise the event does nothing.
            case 617:
                // in consultation -> load transfer activity
                if (CallStateListener.IN_CONSULTATION_CALL || CallStateListener.IN_TRANSFERABLE_CALL) {
                    loadTransferActivity();
                }
                break;
            case 2:
                // Indefinite, so it stays until a code 3 event dismisses it through this field.
                snackbar = Snackbar.make(activityLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                break;
            case 3:
                // Dismisses whatever the field holds, which is the latest snackbar shown here
                // except for code 1000's.
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                break;

            // All of these codes share the generic error message.
            case 205:
            case 244:
            case 238:
            case 305:
            case 306:
            case 413:
            case 572:
            case 579:
            case 571:
            case 578:
            case 575:
            case 582:
            case 570:
            case 583:
            case 239:
            case 240:
            case 241:
            case 584:
            case 242:
            case 243:
            case 585:
            case 577:
            case 576:
            case 569:
            case 573:
            case 580:
            case 586:
            case 581:
            case 564:
            case 574:
            case 610:
            case 612:
            case 614:
            case 616:
            case 628:
            case 710:
            case 801:
            case 804:
                Log.d(TAG, "FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 600:
                Log.d(TAG, "CALL_SET_UP");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_set_up), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 603:
                Log.d(TAG, "CANNOT_CALL_SELF");
                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 604:
                Log.d(TAG, "CALL_TRANSFERED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 605:
                Log.d(TAG, "CALL_TRANSFERED_REQUIRES_MANUAL_HANGUP");
                // Shows the same text as 604.
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 601:
                Log.d(TAG, "CLICK_TO_CALL_FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 608:
                Log.d(TAG, "CALL_TRANSFER_FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 606:
                Log.d(TAG, "CALL_TRANSFER_NOT_SUPPORTED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 607:
                Log.d(TAG, "CANNOT_TRANSFER_CALL_TO_SELF");
                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 104:
            // 104 and 711 share the unauthorized message.
            case 711:
                Log.d(TAG, "NOT_AUTHORIZED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 1000:
                Log.d(TAG, "WHITEPAGES_NOT_SUPPORTED");
                // Not stored in snackbar, so a code 3 event does not dismiss it.
                Snackbar.make(activityLayout, getString(R.string.number_lookup_unsupported), Snackbar.LENGTH_LONG).show();
                break;
            case 103:
                Log.d(TAG, "SESSION_TIMEOUT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.timeout_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 702:
                // 702 to 708 each show the conference_reserved text matching their email and SMS
                // outcome.
                Log.d(TAG, "CONFERENCE_RESERVED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 705:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_AND_SMS_SENT");
                snackbar = Snackbar.make(activityLayout,
                        getString(R.string.conference_reserved_email_and_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 703:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 704:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 708:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_FAILED_EMAIL_FAILED");
                snackbar = Snackbar.make(activityLayout,
                        getString(R.string.conference_reserved_email_and_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 707:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT_EMAIL_FAILED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 706:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT_SMS_FAILED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 800:
                Log.d(TAG, "SMS_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
        }
    }

    /* 'APP FEATURE' BASED TAB FORMATTING */
    private String formatTitle(String title, Locale locale) {
        // R.bool.cap_first_letter_in_title picks TextUtil.CapFirstLetter; otherwise the whole
        // title is upper-cased in the given locale, e.g. "Contacts" becomes "CONTACTS".
        if (getResources().getBoolean(R.bool.cap_first_letter_in_title)) {
            return TextUtil.CapFirstLetter(title, locale);
        } else {
            return title.toUpperCase(locale);
        }
    }

    /*-------------------------------------------
     *         SLIDING TAB ADAPTER CLASSES
     * -------------------------------------------*/

    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The lists are matched by position: titles and fragments always grow together, icons only
         * through the three-argument addFragment.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        private final List<Integer> mImageResIds = new ArrayList<>();

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(String title, Fragment fragment, int imageResId) {
            mTitles.add(title);
            mFragments.add(fragment);
            mImageResIds.add(imageResId);
            // Tells an attached ViewPager that the page count changed.
            notifyDataSetChanged();
        }

        void addFragment(String title, Fragment fragment) {
            mTitles.add(title);
            mFragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initializeViewPager rather than creating a new one.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        View getTabView(final int position) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated without a parent because TabLayout attaches it as the tab's custom view.
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.custom_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.tabText);
            tv.setText(mTitles.get(position));

            ImageView img = (ImageView) v.findViewById(R.id.tabImage);
            // The image starts GONE and becomes visible only when an icon id exists for the
            // position; the two-argument addFragment stores none, so the lookup throws and the
            // catch leaves the tab text-only.
            img.setVisibility(View.GONE);
            try {
                img.setImageResource(mImageResIds.get(position));
                img.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }
}
