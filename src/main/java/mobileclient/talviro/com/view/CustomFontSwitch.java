/*
 * Extends SwitchCompat so that each of its three constructors calls
 * CustomFontUtil.applyCustomerFont on the switch, with its context and its XML attributes, after
 * the superclass has built it.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontSwitch extends SwitchCompat {
    public CustomFontSwitch(Context context) {
        super(context);
        // This constructor has no attribute set, so null stands in for the attributes.
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
