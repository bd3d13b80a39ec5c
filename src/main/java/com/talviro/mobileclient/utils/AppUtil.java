package com.talviro.mobileclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The installed package and version, and the version the app store offers.
 */
public class AppUtil {

    private static String TAG = AppUtil.class.getSimpleName();

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([0-9][0-9.]*)");

    private static AppUtil instance;

    private final Context context;

    private AppUtil(Context context) {
        this.context = context;
    }

    public static synchronized AppUtil getInstance(Context context) {
        if (instance == null)
            instance = new AppUtil(context.getApplicationContext());
        return instance;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The installed versionName, or "" when the package manager does not know it.
     */
    public String getCurrentVersion() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * Reads the version on the app's store page and compares it, part by part, with the installed
     * one. Does network I/O, so it must run off the UI thread. False when the store can't be
     * reached or its page shows no version.
     */
    public boolean isNewerVersionAvailable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(STORE_PAGE + getPackageName() + "&hl=en").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            StringBuilder page = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null)
                    page.append(line).append('\n');
            } finally {
                connection.disconnect();
            }
            Matcher matcher = STORE_VERSION.matcher(page);
            return matcher.find() && compareVersions(matcher.group(1), getCurrentVersion()) > 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    // "1.10.2" > "1.9": parts compare as numbers, a missing part counts as 0.
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }
}
