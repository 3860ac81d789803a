/*
 * FrameLayout that, once setMaxWidth stores a non-zero value, measures its width as at most that
 * value, replacing the parent's width spec; a value of 0 keeps normal measuring.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 缩放FrameLayout
 *
 */
public class ZoomInOutFrameLayout extends FrameLayout {
    private boolean zoomEnabled = false;
    private int maxWidth;

    public ZoomInOutFrameLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxWidth 600, children may size up to 600px whatever width the parent offered; the
        // new value applies from the next measure pass.
        if (maxWidth != 0) {
            int mode = MeasureSpec.AT_MOST;
            int size = maxWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
