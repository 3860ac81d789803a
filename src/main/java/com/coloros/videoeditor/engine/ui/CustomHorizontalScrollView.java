/*
 * Extends HorizontalScrollView to forward every scroll change to one optional listener, passing
 * itself with the new and previous horizontal offsets and dropping the vertical ones. The listener
 * can be set through the public field or through the setter. With none set, scrolling behaves
 * exactly as in the base class.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 监听时间轴滚动实现类
 *
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * The listener is replaced rather than added to, so only the last one assigned is notified.
     */
    public OnCustomScrollViewListener scrollListener;

    /**
     * 时间轴滚动监听
     */
    public interface OnCustomScrollViewListener {
        /**
         * 时间轴滚动监听
         *
         * @param scrollView 发生滚动的view
         * @param left       当前水平滚动位置
         * @param old        之前的水平滚动位置
         */
        void onCustomScrolled(Object scrollView, int left, int old);
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first so the view's own scroll handling is done before the listener
        // sees the new offset.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onCustomScrolled(this, l, oldl);
        }
    }

    /**
     * 设置滚动监听
     *
     * @param onCustomScrollViewListener 滚动监听
     */
    public void setOnCustomScrollViewListener(OnCustomScrollViewListener onCustomScrollViewListener) {
        this.scrollListener = onCustomScrollViewListener;
    }
}
