/*
 * Sets the typeface of text views from the customFont attribute they were inflated with, loading
 * each named file from assets/fonts/ once into a static map shared by every caller; a missing
 * attribute, a non-text view or an unloadable file leaves the view's typeface as it was.
 */
package mobileclient.talviro.com.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobileclient.talviro.com.R;

/**
 * Fonts for the CustomFont* views. A layout asks for one with the attribute customFont, the name
 * of a font file in assets/fonts/ (app:customFont="DejaVuSans.ttf"); views without it keep the
 * theme's font.
 */
public class CustomFontUtil {

    private static final String TAG = "CustomFontUtil";
    private static final String FONT_FOLDER = "fonts/";

    /** Each font file is loaded once. */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void applyCustomerFont(View view, Context context, AttributeSet attrs) {
        if (attrs == null || !(view instanceof TextView)) {
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String fontName = attributes.getString(R.styleable.CustomFont_customFont);
        attributes.recycle();
        if (fontName == null || fontName.trim().equals("")) {
            return;
        }
        // The trimmed name is also the cache key, so " DejaVuSans.ttf" and "DejaVuSans.ttf" share
        // one entry.
        Typeface typeface = getTypeface(context, fontName.trim());
        if (typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Synchronized because the static HashMap is not thread-safe, and two views could otherwise
     * load and store the same file at once.
     */
    private static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + fontName);
                typefaces.put(fontName, typeface);
            } catch (RuntimeException e) {
                Log.e(TAG, "Font " + fontName + " not found in assets/" + FONT_FOLDER, e);
            }
        }
        // Null after a failed load; failures are not stored, so every later request for that name
        // reads the asset and logs again.
        return typeface;
    }
}
