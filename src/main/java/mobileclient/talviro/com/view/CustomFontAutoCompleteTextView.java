/*
 * Extends the platform auto-complete text field so that each of its three constructors hands the
 * new view, its context and its XML attributes to CustomFontUtil.applyCustomerFont once the
 * superclass has built it.
 */
package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontAutoCompleteTextView extends AutoCompleteTextView {

    public CustomFontAutoCompleteTextView(Context context) {
        super(context);
        // A view made in code has no XML attributes, so null goes in their place.
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontAutoCompleteTextView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }
}
