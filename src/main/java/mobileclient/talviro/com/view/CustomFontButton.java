/*
 * Extends the AppCompat button so that every constructor, right after the superclass sets the view
 * up, passes it with its context and layout attributes to CustomFontUtil.applyCustomerFont.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontButton extends AppCompatButton {
    public CustomFontButton(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    /**
     * defStyle reaches only the superclass, and the font call gets the same attrs as in the
     * two-argument form.
     */
    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
