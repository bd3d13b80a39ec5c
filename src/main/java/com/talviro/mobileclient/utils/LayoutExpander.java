/*
 * Animates a view's height for show and hide. expand measures the content height at the parent's
 * width and grows the view from 0 to that height. collapse shrinks from the current measured
 * height to 0 and then sets GONE. Each call starts its own Animation whose applyTransformation
 * writes layout params every frame.
 */
package com.talviro.mobileclient.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens and closes a section by animating its height.
 */
public class LayoutExpander {

    /**
     * In milliseconds, as Animation.setDuration expects.
     */
    private static final int DURATION = 300;

    /**
     * Shows the view, growing from nothing to the height its content needs.
     */
    public static void expand(final View view) {
        // The parent's width is exact and the height unspecified, so the view reports the height
        // its content needs. Before the parent is laid out its width is 0.
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 0 before the view becomes visible, so the view does not show at
        // full size for one frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a target of 200 px at time 0.5 gives 100 px. On the last frame the
                // height becomes WRAP_CONTENT, so later content changes still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // This tells the animation system that the layout changes each frame.
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to nothing and then hides it (GONE).
     */
    public static void collapse(final View view) {
        // This is the height from the last measure, so the view should already be laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // On the last frame only the visibility changes. The height stays at its last
                    // frame value, and expand resets it to 0.
                    view.setVisibility(View.GONE);
                } else {
                    // Example: an initial 200 px at time 0.25 gives 200 − 50 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
