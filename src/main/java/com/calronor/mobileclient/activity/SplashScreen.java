/*
 * Moves from the splash screen straight to the login screen, finishing itself so Back cannot
 * return here, then fades between them.
 */
package com.calronor.mobileclient.activity;

import android.content.Intent;

import com.calronor.mobileclient.R;

public class SplashScreen extends com.talviro.mobileclient.activity.SplashScreen {

    @Override
    public void loadNextActivity() {
        Intent mainIntent = new Intent(getApplicationContext(), LogInActivity.class);
        startActivity(mainIntent);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }
}
