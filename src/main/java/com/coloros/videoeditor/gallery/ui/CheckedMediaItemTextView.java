/*
 * A TextView that flips between shown and removed with one call.
 */
package com.coloros.videoeditor.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose visibility can be toggled.
 */

public class CheckedMediaItemTextView extends TextView {

    public CheckedMediaItemTextView(final Context context) {
        super(context);
    }

    public CheckedMediaItemTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only VISIBLE counts as shown: VISIBLE becomes GONE, while GONE and INVISIBLE both become
     * VISIBLE.
     */
    public void toggleVisibility() {
        int visibility = getVisibility();
        if (visibility == View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
