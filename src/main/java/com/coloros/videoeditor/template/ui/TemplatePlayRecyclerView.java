/*
 * A RecyclerView that shows a page_no_more toast when the user drags downward past a threshold
 * while the owner has marked the list with setSlidingToTop; all touch handling still passes on to
 * RecyclerView.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.R;

/**
 * 模板播放列表
 */
public class TemplatePlayRecyclerView extends RecyclerView {
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Set from outside; this class only reads it on ACTION_UP.
     */
    private boolean slidingToTop;

    public TemplatePlayRecyclerView(Context context) {
        super(context);
    }

    public TemplatePlayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplatePlayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSlidingToTop() {
        return slidingToTop;
    }

    public void setSlidingToTop(boolean slidingToTop) {
        this.slidingToTop = slidingToTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // The threshold is 150 view pixels, not dp. Because y grows downward, a down at
                // 200 and an up at 400 (a difference of 200) shows the toast, while an upward drag
                // never does.
                if ((upY - downY) > 150 && isSlidingToTop()) {
                    ScreenUtils.showToast(getContext(), R.string.page_no_more);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
