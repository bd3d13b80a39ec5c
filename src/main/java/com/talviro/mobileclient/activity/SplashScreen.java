/*
 * Shows the splash layout, starts Crashlytics and the ClientInitializer service, saves the device
 * language to preferences, then after a fixed delay opens LogInActivity and finishes itself. A
 * Flurry session runs from onStart to onStop.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.services.ClientInitializer;

public class SplashScreen extends Activity {
  /**
   * Delay in milliseconds for postDelayed, so the splash stays for three seconds.
   */
  private static final int SPLASH_DISPLAY_TIME = 3000;
  
  public SharedPreferences prefs;


  @Override
  protected void onStart() {
    super.onStart();
    FlurryAgent.setLogEnabled(false);
    FlurryAgent.init(this, getResources().getString(R.string.FLURRY_API_KEY));
    FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Config.setTheme(this);
    // Theme and orientation are set before super.onCreate and setContentView, so the first layout
    // is already portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    Crashlytics.start(this);

    //initialize the client in a separate service
    startService(new Intent(this, ClientInitializer.class));
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Stores the ISO language code, such as "en", under "locale"; apply writes it to disk in the
    // background.
    prefs.edit().putString("locale", this.getResources().getConfiguration().locale.getLanguage()).apply();

    // The Handler is bound to the main thread's looper, so loadNextActivity runs on the UI thread
    // after the delay.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        /* Create an Intent that will start the logInActivity. */
        loadNextActivity();
      }
    }, SPLASH_DISPLAY_TIME);
  }

  /**
   * Loading the next activity
   */
  public void loadNextActivity() {
    // Here we will call the LogInActivity
    Intent mainIntent = new Intent(getApplicationContext(), LogInActivity.class);
    startActivity(mainIntent);
    // Finishing removes the splash from the back stack, so Back from the login screen does not
    // return here; the transition override must follow startActivity or finish to take effect.
    finish();
    // Apply the fadein animation
    overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
  }
}
