/*
 * Extends the platform TextView so that every constructor, after the superclass has finished,
 * calls CustomFontUtil.applyCustomerFont with the view, its context and any attributes from the
 * layout.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context) {
        super(context);
        // Built in code without attributes, so null is passed.
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
