/*
 * Extends the AppCompat check box so that each of its three constructors, once the superclass has
 * run, calls CustomFontUtil.applyCustomerFont with the view, its context and its attributes.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontCheckBox extends AppCompatCheckBox {
    public CustomFontCheckBox(Context context) {
        super(context);
        // Built from code, so there is no AttributeSet and null is passed.
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
