/*
 * Covers a frame with four views so that only a centered rectangle with the preview's aspect ratio
 * stays uncovered, and reports that rectangle. setRatio stores the preview size, derives the ratio
 * index and orientation, and flags a relayout. onLayout then asks TimelinePlayView for the fitted
 * preview size and sizes either the top/bottom bars or the left/right bars to fill the leftover
 * space. getHighLightRegin reads back the same LayoutParams, so its result reflects the last
 * layout pass that ran this sizing.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.R;

/**
 * 显示一个高亮提取区域
 */
public class TemplateExtractHighlightLayout extends RelativeLayout {
    /**
     * Public static switch that gates the debug logging in setRatio and onLayout for every
     * instance.
     */
    public static boolean debugEnabled = true;

    /**
     * These are the covers' own LayoutParams objects, fetched once in bindViews; onLayout edits
     * them in place and getHighLightRegin reads them back.
     */
    private RelativeLayout.LayoutParams topParams;
    private RelativeLayout.LayoutParams bottomParams;
    private RelativeLayout.LayoutParams leftParams;
    private RelativeLayout.LayoutParams rightParams;

    private View topView;
    private View bottomView;
    private View rightView;
    private View leftView;

    private View extractView;

    /**
     * These defaults hold until setRatio is called with a non-null size.
     */
    private int orientation = 1;
    private int ratio = 3;
    private Size previewSize = null;

    /**
     * Cover fill color, taken from the template_background_color attribute or else from
     * editor_extract_cover_color.
     */
    private int backgroundColor;

    private int viewWidth;
    private int viewHeight;
    /**
     * Set by setRatio so that onLayout recomputes the covers even when the bounds haven't changed.
     */
    private boolean ratioChanged = false;

    /**
     * 构造函数
     */
    public TemplateExtractHighlightLayout(Context context) {
        this(context, null);
    }

    public TemplateExtractHighlightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateExtractHighlightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this layout as root, so the covers become children that bindViews can find
        // by id.
        View v = LayoutInflater.from(context).inflate(R.layout.extract_highlight_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TemplateExtractHighlightLayout, defStyleAttr, 0);
        try {
            backgroundColor = typedArray.getColor(
                    R.styleable.TemplateExtractHighlightLayout_template_background_color,
                    getContext().getColor(R.color.editor_extract_cover_color));
        } finally {
            // Recycled in finally, so the styled attributes are released even if reading the color
            // throws.
            typedArray.recycle();
        }
        // Must come after backgroundColor is read, because each cover drawable is built with that
        // color.
        bindViews(v);
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * 设置preview 尺寸
     */
    public void setRatio(Size size) {
        // A null size is ignored, which keeps the previous ratio and preview size.
        if (size == null) {
            return;
        }
        this.previewSize = size;
        ratio = VideoUtils.getRatioIndex(previewSize.getWidth(),
                previewSize.getHeight(), false);
        orientation = VideoUtils.getOrientationType(ratio);
        if (debugEnabled) {
            Debugger.logDebug("TemplateExtractHighlightLayout", "setRatio, "
                    + "mRatio:"
                    + ratio + "," + "mOrientation:" + orientation);
        }
        // Covers are resized in onLayout when the bounds or the ratio changed.
        ratioChanged = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputes only on a bounds change or after setRatio, and clears the flag first.
        if (changed || ratioChanged) {
            ratioChanged = false;
            viewWidth = getWidth();
            viewHeight = getHeight();
            // This local shadows the field: from here on, previewSize is the size fitted into the
            // view in pixels, while this.previewSize is the size given to setRatio.
            Size previewSize = TimelinePlayView.computePreviewSizeForRatio(
                    1, this.previewSize, viewWidth, viewHeight);
            if (debugEnabled) {
                Debugger.logDebug("TemplateExtractHighlightLayout", "onLayout, "
                        + "mViewWidth:" + viewWidth
                        + "," + "mViewHeight:" + viewHeight);
                Debugger.logDebug("TemplateExtractHighlightLayout",
                        "onLayout, " + "mOrientation:" + orientation
                                + "," + "previewSize width" + previewSize.getWidth()
                                + "," + "previewSize getHeight:" + previewSize.getHeight());
            }
            // When the preview fills the width, the top and bottom bars share the leftover height
            // and the side bars get width 0. For a 1080x1920 view with a fitted 1080x608 preview,
            // each bar is (1920 - 608) / 2 = 656 px.
            if (viewWidth == previewSize.getWidth()) {
                rightParams.height = previewSize.getHeight();
                leftParams.height = previewSize.getHeight();
                rightParams.width = 0;
                leftParams.width = 0;
                topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Integer halving adds an odd pixel to the highlight: a leftover of 1313 gives two
                // 656 px bars, so the highlight is 609 px tall.
                topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
                if (debugEnabled) {
                    Debugger.logDebug("TemplateExtractHighlightLayout",
                            "onLayout, " + "mRatio:" + ratio + ","
                                    + " mTopParams:" + topParams.height);
                }
            } else if (viewHeight == previewSize.getHeight()) {
                topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                topParams.height = 0;
                bottomParams.height = 0;
                int paddingWidth = (getWidth() - previewSize.getWidth()) / 2;
                leftParams.width = paddingWidth;
                rightParams.width = paddingWidth;
                leftParams.height = getHeight();
                rightParams.height = getHeight();
                if (debugEnabled) {
                    Debugger.logDebug("TemplateExtractHighlightLayout",
                            "onLayout, " + "mRatio:" + ratio + "," + "paddingWidth:"
                                    + paddingWidth);
                }
            } else if (viewWidth == viewHeight) {
                if (getWidth() < getHeight()) { //Vertical orientation
                    rightParams.height = previewSize.getHeight();
                    leftParams.height = previewSize.getHeight();
                    rightParams.width = 0;
                    leftParams.width = 0;
                    topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                    bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
                } else {
                    topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    topParams.height = 0;
                    bottomParams.height = 0;
                    int paddingWidth = (getWidth() - previewSize.getWidth()) / 2;
                    leftParams.width = paddingWidth;
                    rightParams.width = paddingWidth;
                    leftParams.height = getHeight();
                    rightParams.height = getHeight();
                }
            } else {
                rightParams.height = previewSize.getHeight();
                leftParams.height = previewSize.getHeight();
                rightParams.width = 0;
                leftParams.width = 0;
                topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
            }
        }
        // Children are laid out after their params have been updated.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns the uncovered area in this view's coordinates, bounded by the inner edges of the
     * four covers; with the 1080x1920 example it is (0, 656, 1080, 1264). The top and bottom
     * widths may be MATCH_PARENT (-1), but only their heights are read here.
     */
    public Rect getHighLightRegin() { //返回显示的区域
        Debugger.logDebug("TemplateExtractHighlightLayout", "getHighLightRegin "
                + "left: " + leftParams.width
                + ", top: " + topParams.height
                + ", right: " + (getWidth() - rightParams.width)
                + ", bottom:" + (getHeight() - bottomParams.height));
        return new Rect(
                leftParams.width,
                topParams.height,
                getWidth() - rightParams.width,
                getHeight() - bottomParams.height);
    }

    private void bindViews(View v) {
        extractView = findViewById(R.id.extract_view);
        leftView = findViewById(R.id.extract_foreground_left);
        rightView = findViewById(R.id.extract_foreground_right);
        topView = findViewById(R.id.extract_foreground_top);
        bottomView = findViewById(R.id.extract_foreground_bottom);
        leftParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        rightParams = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
        topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        bottomParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        // Each cover gets its own drawable instance rather than sharing one.
        leftView.setBackground(createCoverDrawable());
        rightView.setBackground(createCoverDrawable());
        topView.setBackground(createCoverDrawable());
        bottomView.setBackground(createCoverDrawable());
    }

    private GradientDrawable createCoverDrawable() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setShape(GradientDrawable.RECTANGLE);
        return background;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touch events reach the children as usual.
        return false;
    }
}
