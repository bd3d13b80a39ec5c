/*
 * Extends the AppCompat radio button so that each of its three constructors passes the fully built
 * view, its context and its layout attributes to CustomFontUtil.applyCustomerFont.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontRadioButton extends AppCompatRadioButton {
    public CustomFontRadioButton(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    /**
     * The style argument is used only by the superclass, and the font call receives just the
     * attributes.
     */
    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
