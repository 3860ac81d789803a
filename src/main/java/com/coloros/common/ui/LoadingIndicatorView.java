/*
 * A frame that always holds one child, a CommonCircleProgressBar centred at its own wrapped size.
 * All three constructors lead to the last one, which adds that child, so the spinner exists from
 * construction on.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A loading indicator for a page or list that is still loading: a centred spinner, shown and
 * hidden with the view's visibility.
 */
public class LoadingIndicatorView extends FrameLayout {

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new CommonCircleProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
