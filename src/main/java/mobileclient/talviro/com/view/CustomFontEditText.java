package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import mobileclient.talviro.com.util.CustomFontUtil;

public class CustomFontEditText extends EditText {

    private handleDismissSoftKeyboard handleDismissingKeyboard;

    /**
     * The handler's return value becomes the result of onKeyPreIme for a back-key release. True
     * means the event was consumed.
     */
    public interface handleDismissSoftKeyboard{
        boolean dismissKeyboard();
    }

    public CustomFontEditText(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    /**
     * Only the back key's release is routed to the handler, and only when one is set. Other keys,
     * and the back key press, go to the default pre-IME handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Let the registered handler decide how the back key dismisses the keyboard
            if(handleDismissingKeyboard!=null){
               return handleDismissingKeyboard.dismissKeyboard();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Passing null restores default back-key handling.
     */
    public void setHandleDismissingKeyboard(handleDismissSoftKeyboard handleDismissingKeyboard) {
        this.handleDismissingKeyboard = handleDismissingKeyboard;
    }
}
