package mobileclient.talviro.com.util;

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
 * Application facts: the package name and whether the app store offers a newer version.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    private static final String STORE_PAGE_URL = "https://play.google.com/store/apps/details?hl=en&id=";
    private static final int TIMEOUT_MS = 10000;

    /**
     * The store page shows the version either in a "softwareVersion" element or inside its
     * embedded data as [[["1.2.3"]].
     */
    private static final Pattern[] STORE_VERSION_PATTERNS = {
            Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9]+(?:\\.[0-9]+)*)\\s*<"),
            Pattern.compile("\\[\\[\\[\"([0-9]+(?:\\.[0-9]+)+)\"\\]\\]")
    };

    private static AppUtil instance;

    private final Context mContext;

    private AppUtil(Context context) {
        mContext = context;
    }

    public static synchronized AppUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtil(context.getApplicationContext());
        }
        return instance;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * The installed versionName, or "" when the package manager does not know it.
     */
    public String getCurrentVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * Fetches the app's store page and compares the version it shows with the installed one.
     * Network I/O, so it must run off the main thread. Any failure (no network, store not
     * reachable, page without a version) answers false.
     */
    public boolean isNewerVersionAvailable() {
        HttpURLConnection connection = null;
        try {
            String currentVersion = getCurrentVersion();

            connection = (HttpURLConnection) new URL(STORE_PAGE_URL + getPackageName()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line).append('\n');
                }
            } finally {
                reader.close();
            }

            for (Pattern pattern : STORE_VERSION_PATTERNS) {
                Matcher matcher = pattern.matcher(page);
                if (matcher.find()) {
                    return compareVersions(matcher.group(1), currentVersion) > 0;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Version check failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Compares dotted version strings part by part as numbers ("1.10" is newer than "1.9"). A
     * missing part counts as 0; non-digit characters in a part are ignored.
     */
    private static int compareVersions(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            long x = i < partsA.length ? parsePart(partsA[i]) : 0;
            long y = i < partsB.length ? parsePart(partsB[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
