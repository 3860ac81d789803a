/*
 * Lays out a horizontally scrolling strip whose only child is a blank content view. That child is
 * sized to the clips' total width plus both paddings, and every setter that changes durations,
 * scale or paddings recomputes the width. Scrolling can be switched off, capped at a maximum
 * position, and reported to a listener. Setting the clip list also posts a data-loaded notice.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * A horizontal strip of the thumbnails of a sequence of clips, scrolled sideways. Each clip takes
 * (outPoint - inPoint) * pixelPerMicrosecond pixels, between a start and an end padding. The strip
 * keeps the layout and the scrolling; the thumbnails themselves come from the video engine, which
 * decodes nothing here, so the strip shows none.
 */
public class MultiThumbnailSequenceView extends HorizontalScrollView {
    private ArrayList<ThumbnailSequenceDesc> mDescArray = new ArrayList<>();
    /**
     * Default scale of 1080 px per 15,000,000 µs, that is 0.000072 px per µs; only positive values
     * replace it.
     */
    private double mPixelPerMicrosecond = 1080.0 / 15000000;
    private int mStartPadding;
    private int mEndPadding;
    private float mThumbnailAspectRatio = 9f / 16f;
    private int mThumbnailImageFillMode;
    private long mMinSequenceShowDuration;
    private boolean mScrollEnabled = true;
    private boolean mScrollLimited;
    private int mMaxScrolledPos;
    private OnScrollChangeListener mScrollChangeListener;
    private OnSequenceLoadDataListener mLoadDataListener;
    private final View mContentView;

    public MultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public MultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mContentView = new View(context);
        // HorizontalScrollView takes a single direct child, and the scroll range is measured
        // against that child's width. It starts at width 0, so the strip does not scroll until
        // clips are set.
        addView(mContentView, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class ThumbnailSequenceDesc {
        public String filePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImage;
        public boolean keyFrameOnly;
        public boolean isImage;
        public boolean reverse;
        public float thumbnailAspectRatio;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(MultiThumbnailSequenceView view, int scrollX, int oldScrollX);
    }

    public interface OnSequenceLoadDataListener {
        void onDataLoaded();
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        // A null list counts as no clips. The list is kept by reference, so a later change to it
        // shows only after a setter recomputes the width.
        mDescArray = descArray == null ? new ArrayList<>() : descArray;
        updateContentWidth();
        if (mLoadDataListener != null) {
            // Posted, so the listener runs on a later turn of the UI thread's message queue, after
            // this call returns. It is read again then because it may have been cleared in the
            // meantime.
            post(() -> {
                if (mLoadDataListener != null) {
                    mLoadDataListener.onDataLoaded();
                }
            });
        }
    }

    public ArrayList<ThumbnailSequenceDesc> getThumbnailSequenceDescArray() {
        return mDescArray;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        if (pixelPerMicrosecond > 0) {
            mPixelPerMicrosecond = pixelPerMicrosecond;
            updateContentWidth();
        }
    }

    public double getPixelPerMicrosecond() {
        return mPixelPerMicrosecond;
    }

    public void setStartPadding(int startPadding) {
        mStartPadding = Math.max(0, startPadding);
        updateContentWidth();
    }

    public int getStartPadding() {
        return mStartPadding;
    }

    public void setEndPadding(int endPadding) {
        mEndPadding = Math.max(0, endPadding);
        updateContentWidth();
    }

    public int getEndPadding() {
        return mEndPadding;
    }

    public void setThumbnailAspectRatio(float aspectRatio) {
        mThumbnailAspectRatio = aspectRatio;
    }

    public float getThumbnailAspectRatio() {
        return mThumbnailAspectRatio;
    }

    public void setThumbnailImageFillMode(int fillMode) {
        mThumbnailImageFillMode = fillMode;
    }

    /** A clip shorter than this still takes this long's width. */
    public void setMinSequenceShowDuration(long duration) {
        mMinSequenceShowDuration = Math.max(0, duration);
        updateContentWidth();
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    /** With the limit on, the strip scrolls no further than the position set by setMaxScrolledPos. */
    public void setScrollLimited(boolean limited) {
        // Toggling the limit does not move the strip; updateScrollX pulls it back inside a new
        // cap.
        mScrollLimited = limited;
    }

    public void setMaxScrolledPos(int maxScrolledPos) {
        mMaxScrolledPos = maxScrolledPos;
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    public void setOnScrollLoaderData(OnSequenceLoadDataListener listener) {
        mLoadDataListener = listener;
    }

    /** Width of all the clips' thumbnails, paddings left out. */
    public int getContentAllThumbnailWidth() {
        long width = 0;
        for (ThumbnailSequenceDesc desc : mDescArray) {
            // For example, a 2,000,000 µs clip with a 3,000,000 µs minimum counts as 3,000,000 µs,
            // which is 216 px at 0.000072 px per µs.
            long duration = Math.max(desc.outPoint - desc.inPoint, mMinSequenceShowDuration);
            width += Math.round(duration * mPixelPerMicrosecond);
        }
        // Capped at Integer.MAX_VALUE so that a very long sequence does not wrap to a negative
        // width.
        return (int) Math.min(width, Integer.MAX_VALUE);
    }

    private void updateContentWidth() {
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // Setting the layout params again makes the child re-measure, which changes how far the
        // strip can scroll.
        lp.width = mStartPadding + getContentAllThumbnailWidth() + mEndPadding;
        mContentView.setLayoutParams(lp);
    }

    /** Scrolls to the current position again, so a lowered maximum scroll position applies. */
    public void updateScrollX() {
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Covers scrolls requested in code, including updateScrollX. Drags and flings arrive
        // through onOverScrolled below, so both kinds are capped, on the upper side only.
        if (mScrollLimited && x > mMaxScrolledPos) {
            x = mMaxScrolledPos;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mScrollLimited && scrollX > mMaxScrolledPos) {
            scrollX = mMaxScrolledPos;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, the strip neither intercepts nor consumes touches, so they go to its
        // children or its parent.
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangeListener != null) {
            // Only the horizontal positions are passed on; the vertical ones are dropped.
            mScrollChangeListener.onScrollChanged(this, l, oldl);
        }
    }
}
