package com.talviro.mobileclient.config;

import android.app.Activity;

import com.talviro.mobileclient.R;

/**
 * Client-wide settings of the older client.
 */
public class Config {

    /**
     * The application id sent with every login.
     */
    public static String APPID = "YOUR_APP_ID";

    /**
     * Applies the client's theme. Must run before super.onCreate and setContentView.
     */
    public static void setTheme(Activity activity) {
        activity.setTheme(R.style.OldTheme);
    }
}
