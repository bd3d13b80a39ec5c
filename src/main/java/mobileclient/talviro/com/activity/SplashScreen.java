package mobileclient.talviro.com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.request.Authentication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Launcher and restart point. A logged-on user is logged in again from the stored login and
 * user_key (the products live in a static map that a new process has lost) and the caches that
 * ClientTabActivity reads once are loaded before the tabs open; anyone else goes to LoginActivity.
 */
public class SplashScreen extends AppCompatActivity {

    private static String TAG = "SplashScreen";

    // true while the stored login runs
    private boolean loggingIn;

    // true between onResume and onPause
    private boolean resumed;

    // login result that arrived while the screen was paused
    private MessageEvent pendingEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The singleton keeps the first context it gets, so it gets the application context.
        MSGClient.getInstance(getApplicationContext());

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences.getBoolean("logged_on", false)) {
            loggingIn = true;
            new Authentication(sharedPreferences.getString("login", null),
                    sharedPreferences.getString("user_key", null), getApplicationContext()).execute(109);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        resumed = true;
        if (pendingEvent != null) {
            MessageEvent event = pendingEvent;
            pendingEvent = null;
            onEvent(event);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        if (!loggingIn)
            return;
        if (!resumed) {
            pendingEvent = event;
            return;
        }
        loggingIn = false;
        if (event.getEvent() == 100 || event.getEvent() == 102) {
            LoginActivity.openTabs(this);
        } else {
            // the stored login no longer works
            openActivity(LoginActivity.class);
        }
    }

    private void openActivity(Class<?> activity) {
        startActivity(new Intent(getApplicationContext(), activity));
        finish();
    }
}
