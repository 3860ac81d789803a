/*
 * Dims the timeline on both sides of the handles using two translucent child views in a horizontal
 * LinearLayout. Callers set the left start (firstSpace), the right start (secondSpace) and the two
 * scroll positions, then call updateMasks. The first call creates and adds both masks, and later
 * calls only resize and re-skin them. Touch events are neither intercepted nor consumed here, so
 * they reach other views.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

/**
 * 左右把手阴影遮罩View
 */
public class HandleMaskView extends LinearLayout {

    private View leftMaskView;
    private View rightMaskView;
    /**
     * Computed once at construction. The left mask's right edge always lands here, and the right
     * mask's margin is counted from it.
     */
    private int halfScreenWidth;
    /**
     * 左遮罩的起点位置
     * 传入值可能是负数，这里保存的是去掉负数后的值；左遮罩的背景选择使用未修正的 rawFirstSpace
     */
    private int firstSpace;
    /**
     * 左遮罩的不修正的起点位置
     */
    private int rawFirstSpace;
    /**
     * 右遮罩的起点位置
     */
    private int secondSpace;
    /**
     * Two dp converted to pixels and truncated, e.g. density 2.75 gives 5 px.
     */
    private int leftBorderPadding;
    private int rightBorderPadding;
    private int maskHeight;
    private int cornerRadius;
    /**
     * When currScrollX exceeds lastClipScrollX, the right mask shrinks by the difference.
     */
    private int currScrollX;
    private int lastClipScrollX;

    public HandleMaskView(Context context) {
        this(context, null);
    }

    public HandleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public void setCurrScrollX(int currScrollX) {
        this.currScrollX = currScrollX;
    }

    public void setLastClipScrollX(int lastClipScrollX) {
        this.lastClipScrollX = lastClipScrollX;
    }

    /**
     * 左遮罩的起点位置，会有负数，负数的时候左遮罩不画圆角
     */
    public void setFirstSpace(int firstSpace) {
        this.firstSpace = firstSpace;
        // For example, -30 stores firstSpace 0 and rawFirstSpace -30.
        if (this.firstSpace < 0) {
            this.firstSpace = 0;
        }
        this.rawFirstSpace = firstSpace;
    }

    public void setSecondSpace(int secondSpace) {
        this.secondSpace = secondSpace;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass on to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it falls through to whatever handles it
        // next.
        return false;
    }

    private void initDimensions() {
        final Resources res = getContext().getResources();
        leftBorderPadding = (int) (2 * res.getDisplayMetrics().density);
        rightBorderPadding = (int) (2 * res.getDisplayMetrics().density);
        halfScreenWidth = ScreenUtils.getScreenWidth() / 2;
        maskHeight = (int) res.getDimension(
                R.dimen.template_export_publish_gif_mask_right_height);
        cornerRadius = (int) res.getDimension(R.dimen.edit_time_edit_timeline_span_line_rect_corners);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void updateMasks() {
        if (leftMaskView == null) {
            leftMaskView = new View(getContext());
            // Width plus margin equals halfScreenWidth. With a 1080 px screen and firstSpace 100,
            // the width is 440.
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(halfScreenWidth - firstSpace, LayoutParams.MATCH_PARENT);
            lps.setMarginStart(firstSpace);
            leftMaskView.setLayoutParams(lps);
            leftMaskView.setAlpha(0.4f);
            leftMaskView.setBackgroundResource(R.drawable.edit_drawable_no_corner);
            leftMaskView.setTranslationY(0);
            addView(leftMaskView);

            rightMaskView = new View(getContext());
            // The width 0 is only a placeholder; updateMaskWidth sets the real value.
            lps = new LinearLayout.LayoutParams(0, maskHeight);
            lps.setMarginStart(secondSpace);
            updateMaskWidth(rightMaskView, lps);
            rightMaskView.setLayoutParams(lps);
            rightMaskView.setTranslationY(1);
            rightMaskView.setAlpha(0.4f);
            addView(rightMaskView);
        } else {
            // 更新左遮罩
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) leftMaskView.getLayoutParams();
            int firstMaskStart = this.firstSpace;
            // Uses the unclamped value, so a start left of the screen gets square corners.
            if (rawFirstSpace < 0) {
                leftMaskView.setBackgroundResource(            // 起点在屏幕外：无圆角
                        R.drawable.edit_drawable_no_corner);
            } else {
                leftMaskView.setBackgroundResource(            // 正常情况：左侧圆角
                        R.drawable.edit_drawable_left_corner_black);
            }
            // A raw value of exactly 0 gets the rounded background but no 2 dp shift.
            if (rawFirstSpace > 0) {
                // 保留margin，但位置往右挪2dp
                firstMaskStart += leftBorderPadding;
            }
            lps.width = halfScreenWidth - firstMaskStart;
            lps.setMarginStart(firstMaskStart);
            leftMaskView.setLayoutParams(lps);
            //更新右遮罩
            lps = (LinearLayout.LayoutParams) rightMaskView.getLayoutParams();
            // The second child sits after the left mask, so this margin is measured from
            // halfScreenWidth.
            lps.leftMargin = secondSpace;
            updateMaskWidth(rightMaskView, lps);
            rightMaskView.setLayoutParams(lps);
        }
    }

    private void updateMaskWidth(View rightMaskView, ViewGroup.MarginLayoutParams lps) {
        // Fills from the right mask's start to the screen edge. For example, 1080 - 200 - 540 =
        // 340.
        int width = ScreenUtils.getScreenWidth() - secondSpace
                - halfScreenWidth;

        if (currScrollX > lastClipScrollX) {
            rightMaskView.setBackgroundResource(
                    R.drawable.edit_drawable_right_corner_black);
            // Continuing the example, currScrollX 500 and lastClipScrollX 450 with 6 px padding
            // give 340 - 50 - 6 = 284. A negative result is clamped to 0.
            width = width - (currScrollX - lastClipScrollX) - rightBorderPadding;
            lps.width = width < 0 ? 0 : width;
        } else {
            rightMaskView.setBackgroundResource(
                    R.drawable.edit_drawable_no_corner);
            lps.width = width;
        }
    }
}
