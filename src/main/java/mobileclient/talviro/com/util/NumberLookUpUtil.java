package mobileclient.talviro.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.view.NumberLookupLayout;

/**
 * The number lookup shown over the screen while a call rings: one NumberLookupLayout at a time,
 * at the top, middle or bottom as the setting "display_position" says (Top by default).
 */
public class NumberLookUpUtil {

    private static final String TAG = "NumberLookUpUtil";

    private static WindowManager windowManager;
    private static NumberLookupLayout numberLookupLayout;

    public static void loadNumberLookUpOverlay(String callingNumber, Context context) {
        // Without the user's grant to draw over other apps the window cannot be added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Log.i(TAG, "Number lookup not shown: no permission to draw over other apps.");
            return;
        }

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Configurations.Positions position = Configurations.Positions.valueOf(
                preferences.getString("display_position", Configurations.Positions.Top.name()));
        if (position == Configurations.Positions.Middle) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else if (position == Configurations.Positions.Bottom) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.TOP;
        }

        removeCallOverlay();
        NumberLookupLayout layout = new NumberLookupLayout(callingNumber, context);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.addView(layout, params);
        windowManager = manager;
        numberLookupLayout = layout;
    }

    public static void removeCallOverlay() {
        if (numberLookupLayout != null) {
            windowManager.removeView(numberLookupLayout);
            numberLookupLayout = null;
            windowManager = null;
        }
    }
}
