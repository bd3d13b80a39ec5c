/*
 * Signs a user in from the login and password fields, or asks for a reset or an SMS password for
 * the typed login, then acts on the result. Each request reports back as a MessageEvent on the
 * default EventBus. This screen receives those events only while it is resumed, because it
 * registers in onResume and unregisters in onPause. onEvent turns each result code into a Snackbar
 * message or into openTabs. openTabs is static so SplashScreen can reuse it; it waits for two
 * requests through a counter they share.
 */
package mobileclient.talviro.com.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.request.Authentication;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.Queues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Login screen. Authentication 109 logs in; after 100 or 102 the caches that ClientTabActivity
 * reads once (EndUserNumbers 560, Queues 308) are loaded before the tabs open. The forgot-password
 * action runs Authentication 111 (reset) or 112 (password by SMS).
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "LoginActivity";

    EditText login;
    EditText password;
    Button btnLogin;
    Button forgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        forgotPassword = (Button) findViewById(R.id.forgotPassword);
        btnLogin.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

        // Pre-fills the login stored under the "login" key of the default preferences, or leaves
        // the field empty if none is stored.
        login.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("login", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard matters because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Results posted while this screen is paused are not delivered here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The text is read once and kept final so the dialog listener sends the login as it was
        // when the button was pressed.
        final String loginText = login.getText().toString();
        if (v.getId() == R.id.btnLogin) {
            // TextUtils.isEmpty is true only for null or length 0, so a login made only of spaces
            // still reaches the request.
            if (TextUtils.isEmpty(loginText) || password.getText().length() == 0) {
                showMessage(R.string.login_screen_empty_fields);
            } else {
                new Authentication(loginText, password.getText().toString(), this).execute(109);
            }
        } else if (v.getId() == R.id.forgotPassword) {
            if (TextUtils.isEmpty(loginText)) {
                showMessage(R.string.login_screen_enter_login);
            } else {
                // The order matters: index 0 (reset) becomes request 111 and index 1 (send)
                // becomes 112 at the call below.
                String[] actions = {getString(R.string.login_screen_reset_password), getString(R.string.login_screen_send_password)};
                new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The password is passed as null; only the captured login goes with these
                        // requests.
                        new Authentication(loginText, null, LoginActivity.this).execute(which == 0 ? 111 : 112);
                    }
                }).show();
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        // Codes without a case, such as 101 or 103, change nothing on screen.
        switch (event.getEvent()) {
            case 100:
            case 102:
                openTabs(this);
                break;
            case 104:
                showMessage(R.string.unauthorised_message);
                break;
            case 105:
                showMessage(R.string.no_subscription);
                break;
            case 0:
            case 106:
            case 113:
                showMessage(R.string.error_message);
                break;
            case 1:
                showMessage(R.string.no_internet);
                break;
            case 107:
                showMessage(R.string.login_screen_password_sent);
                break;
            case 108:
                showMessage(R.string.login_screen_user_not_found);
                break;
        }
    }

    /**
     * Loads the caches that ClientTabActivity reads once (EndUserNumbers 560, Queues 308), then
     * opens the tabs in place of the given screen. The two requests are followed by their own
     * completion, as other screens' requests may still post results on the EventBus.
     */
    static void openTabs(final Activity activity) {
        // A one-element array lets the anonymous callbacks change the count, since captured locals
        // must be effectively final. It starts at 2, one for each request below.
        final int[] running = {2};
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                // The first completion takes the count to 1 and the second takes it to 0, in
                // either order. Only then do the tabs open, so both caches are in place first.
                if (--running[0] == 0) {
                    // finish() removes the calling screen, so Back from the tabs does not return
                    // to it.
                    activity.startActivity(new Intent(activity.getApplicationContext(), ClientTabActivity.class));
                    activity.finish();
                }
            }
        };
        new EndUserNumbers(activity) {
            @Override
            protected void onPostExecute(Integer responseCode) {
                // The request's own result handling runs before the countdown moves.
                super.onPostExecute(responseCode);
                done.run();
            }
        }.execute(560);
        new Queues(activity) {
            @Override
            protected void onPostExecute(Integer responseCode) {
                super.onPostExecute(responseCode);
                done.run();
            }
        }.execute(308);
    }

    private void showMessage(int stringId) {
        // btnLogin is only the anchor the Snackbar uses to find a parent layout to show in.
        Snackbar.make(btnLogin, getString(stringId), Snackbar.LENGTH_LONG).show();
    }
}
