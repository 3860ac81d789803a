/*
 * A ProgressBar that takes its defaults from the theme's spinner style and always spins
 * indeterminately.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's round, indeterminate loading spinner.
 */
public class CommonCircleProgressBar extends ProgressBar {

    public CommonCircleProgressBar(Context context) {
        this(context, null);
    }

    public CommonCircleProgressBar(Context context, AttributeSet attrs) {
        // The theme's progressBarStyle supplies the defaults when no style is given.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CommonCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides whatever the XML attributes asked for.
        setIndeterminate(true);
    }
}
