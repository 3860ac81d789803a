/*
 * Holds a ListView subclass that reads two padding sizes from its styled attributes when it is
 * constructed.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import coui.support.appcompat.R;

public class AlertController {

    public static class RecycleListView extends ListView {
        private final int paddingBottom;
        private final int paddingTop;

        public RecycleListView(Context context) {
            this(context, null);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // The one-argument constructor passes null attrs, so no per-view values are supplied
            // in that case.
            final TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.RecycleListView);
            // Each offset stays -1 when its attribute is not set, so -1 marks a padding that was
            // not configured.
            paddingBottom = ta.getDimensionPixelOffset(
                    R.styleable.RecycleListView_paddingBottomNoButtons, -1);
            paddingTop = ta.getDimensionPixelOffset(
                    R.styleable.RecycleListView_paddingTopNoTitle, -1);
        }
    }
}
