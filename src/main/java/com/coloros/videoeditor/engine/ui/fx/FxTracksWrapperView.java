/*
 * Builds a view that scrolls both ways: this vertical ScrollView holds a
 * CustomHorizontalScrollView, which holds spanContainer, which holds contentFrame. Every
 * constructor builds these views through initViews. Item sizes and the visible height come from
 * dimension resources, and the visible band is reported as running from scrollY to scrollY plus
 * that height. Setting spanContainer's width through setSpanContainerWidth decides how far the
 * horizontal view can scroll.
 */
package com.coloros.videoeditor.engine.ui.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.ui.CustomHorizontalScrollView;
import com.meicam.sdk.NvsUtils;

public class FxTracksWrapperView extends ScrollView {
    private static final String TAG = "FxTracksWrapperView";

    private RelativeLayout spanContainer;
    private CustomHorizontalScrollView horizontalScrollView;
    private FrameLayout contentFrame;
    private int defaultItemHeight;
    private int itemMarginTop;
    private int itemTopBottomHeight;
    private int visibleHeight;

    public FxTracksWrapperView(Context context) {
        super(context);
        // Runs the SDK's main-thread check before any child view is built; each constructor does
        // the same.
        NvsUtils.checkFunctionInMainThread();
        initViews(context);
    }

    public FxTracksWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NvsUtils.checkFunctionInMainThread();
        initViews(context);
    }

    public FxTracksWrapperView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        NvsUtils.checkFunctionInMainThread();
        initViews(context);
    }

    public FxTracksWrapperView(Context context,
            AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        NvsUtils.checkFunctionInMainThread();
        initViews(context);
    }

    private void initViews(Context context) {
        Debugger.logDebug(TAG, "init, ");
        // OVER_SCROLL_NEVER removes the edge effect at both scroll ends, here and on the
        // horizontal view.
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        spanContainer = new RelativeLayout(context);
        // A clickable container consumes taps on its empty areas, so they are handled here and not
        // passed up to the parents.
        spanContainer.setClickable(true);
        contentFrame = new FrameLayout(context);

        horizontalScrollView = new CustomHorizontalScrollView(context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        this.addView(horizontalScrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        horizontalScrollView.addView(spanContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        spanContainer.addView(contentFrame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // getDimensionPixelOffset truncates each dimension to whole pixels.
        defaultItemHeight = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.sticker_item_default_height);
        itemMarginTop = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.sticker_item_default_margin_top);
        visibleHeight =
                getContext().getResources().getDimensionPixelOffset(
                        R.dimen.edit_sticker_wrapper_view_visiable_height);
        itemTopBottomHeight = getContext().getResources().getDimensionPixelOffset(
                R.dimen.sticker_item_top_bottom_height);
        // Keeps the container at least as tall as the visible band, so it fills the window even
        // with no content.
        spanContainer.setMinimumHeight(visibleHeight);
        // With splitting off, all pointers of one gesture go to the child that received the first
        // pointer.
        spanContainer.setMotionEventSplittingEnabled(false);
        contentFrame.setMotionEventSplittingEnabled(false);
    }

    public int getDefaultItemHeight() {
        return defaultItemHeight;
    }

    public int getCurrentVisibleTop() {
        int result = getScrollY();
        Debugger.logDebug(TAG, "getCurrentVisibleTop, result:" + result);
        return result;
    }

    public int getCurrentVisibleBottom() {
        // The bottom comes from the fixed resource height, not from the view's measured height;
        // scrollY 40 and visibleHeight 300 give 340.
        int result = getScrollY() + visibleHeight;
        Debugger.logDebug(TAG, "getCurrentVisibleBottom,result:" + result);
        return result;
    }

    public View getSpanContainer() {
        return spanContainer;
    }

    public CustomHorizontalScrollView getCustomHorizontalScrollView() {
        return horizontalScrollView;
    }

    public void setSpanContainerWidth(int width) {
        // Relies on spanContainer's params having become a MarginLayoutParams subtype when it was
        // added to the horizontal view; a plain ViewGroup.LayoutParams would throw
        // ClassCastException here.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) spanContainer
                .getLayoutParams();
        marginLayoutParams.width = width;
        // Setting the params again requests a layout pass, so the new width takes effect.
        spanContainer.setLayoutParams(marginLayoutParams);
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }
}
