package mobileclient.talviro.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    OnScrollListener mListener;

    public InteractiveScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    /**
     * Called on every scroll. The listener learns whether the last child's top is at or below the
     * scroll offset. Without a listener, only the superclass callback runs.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {

        if (mListener == null) {
            super.onScrollChanged(x, y, oldX, oldY);
            return;
        }

        // Grab the last child placed in the ScrollView.
        View view = getChildAt(getChildCount() - 1);

        Log.d("InteractiveScrollView", "Top: " + view.getTop()
                + " Position: " + y);
        // For example, a child top of 0 at y = 0 reports true, and y = 20 reports false.
        if (view.getTop() >= y) {
            mListener.onTopReached(true);
        } else {
            mListener.onTopReached(false);
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }

    // Setter method for our onscroll listener
    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    public interface OnScrollListener {
        public void onTopReached(boolean reached);
    }

}
