/*
 * Dims everything outside a centred preview rectangle by resizing four foreground bands (top,
 * bottom, left, right) inflated from a layout resource. setRatio stores the preview size, derives
 * a ratio index and orientation type through VideoUtils, sets a flag and requests a layout. The
 * next onLayout fits that size into the view with TimelinePlayView.calculatePreviewSize and writes
 * the band sizes into the cached LayoutParams before delegating to RelativeLayout.
 * getHighLightRegin reads the same params back to report the undimmed rectangle, so it reflects
 * whatever the last recompute produced.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.R;

public class ReplaceExtractHighlightLayout extends RelativeLayout {
    private static final String TAG = "ReplaceExtractHighlightLayout";
    /**
     * Shared by all instances; gates only the debug logging inside onLayout, while
     * getHighLightRegin logs on every call.
     */
    public static boolean logEnabled = true;

    private View extractView;
    private View leftForeground;
    private View rightForeground;
    private View topForeground;
    private View bottomForeground;
    /**
     * Both defaults are replaced by setRatio; orientation 1 and any unlisted value use top and
     * bottom bands, 2 uses left and right bands, and 0 picks by the view's shape.
     */
    private int orientation = 1;
    private int ratio = 3;

    private LayoutParams leftParams;
    private LayoutParams rightParams;
    private LayoutParams topParams;
    private LayoutParams bottomParams;
    /**
     * Stays null until setRatio receives a non-null size, and it is handed to calculatePreviewSize
     * on every recompute.
     */
    private Size previewSize = null;
    /**
     * Forces a band recompute on the next layout pass even when the view's bounds did not change;
     * onLayout clears it.
     */
    private boolean ratioChanged = false;
    private int backgroundColor;

    public ReplaceExtractHighlightLayout(Context context){
        this(context, null);
    }

    public ReplaceExtractHighlightLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ReplaceExtractHighlightLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls in initViews can resolve the bands.
        View view = LayoutInflater.from(context).inflate(R.layout.extract_highlight_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplaceExtractHighlightLayout, defStyleAttr, 0);
        try {
            // Must be read before initViews, because createBackground fills each band with this
            // colour; when the attribute is absent it falls back to the resource colour.
            backgroundColor = typedArray.getColor(R.styleable.ReplaceExtractHighlightLayout_template_background_color, getContext().getColor(R.color.editor_extract_cover_color));
        } finally {
            typedArray.recycle();
        }
        initViews(view);
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * A null size is ignored and leaves the previous ratio, orientation and size in place.
     */
    public void setRatio(Size previewSize) {
        if(previewSize == null){
            return;
        }
        this.previewSize = previewSize;
        ratio = VideoUtils.getRatioIndex(this.previewSize.getWidth(), this.previewSize.getHeight(), false);
        orientation = VideoUtils.getOrientationType(ratio);
        ratioChanged = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bands are recomputed when this view's bounds or the ratio changed. Any other layout pass
        // keeps the previous band sizes.
        if(changed || ratioChanged){
            ratioChanged = false;
            // The local shadows the field: it is the preview fitted into this view's current width
            // and height, and it drives every band size below.
            Size previewSize = TimelinePlayView.calculatePreviewSize(this.previewSize, getWidth(), getHeight());
            if(logEnabled) {
                Debugger.logDebug(TAG, "onLayout, mOrientation:" + orientation + ",previewSize width" + previewSize.getWidth() + ",previewSize getHeight:" + previewSize.getHeight());
            }
            // Letterbox case: the side bands get zero width, and the top and bottom bands split
            // the leftover height; e.g. height 1000 and fitted height 600 give 200 each, while an
            // odd leftover such as 601 gives 300 each and drops one pixel.
            if(orientation == 1){
                rightParams.height = previewSize.getHeight();
                leftParams.height = previewSize.getHeight();
                rightParams.width = 0;
                leftParams.width = 0;

                topParams.width = LayoutParams.MATCH_PARENT;
                bottomParams.width = LayoutParams.MATCH_PARENT;
                topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
                if(logEnabled){
                    Debugger.logDebug(TAG, "onLayout, mRatio:"+ratio+", mTopParams:" + topParams.height);
                }
            } else if(orientation == 2){
                topParams.width = LayoutParams.MATCH_PARENT;
                bottomParams.width = LayoutParams.MATCH_PARENT;
                topParams.height = 0;
                bottomParams.height = 0;

                int paddingWidth = (getWidth() - previewSize.getWidth()) / 2;
                leftParams.width = paddingWidth;
                rightParams.width = paddingWidth;
                leftParams.height = getHeight();
                rightParams.height = getHeight();
                if(logEnabled){
                    Debugger.logDebug(TAG, "onLayout, mRatio:"+ratio+",paddingWidth:" + paddingWidth);
                }
            } else if(orientation == 0){
                // For this orientation the view's own shape decides: a portrait view gets top and
                // bottom bands, while a square or landscape view gets side bands.
                if(getWidth() < getHeight()){
                    rightParams.height = previewSize.getHeight();
                    leftParams.height = previewSize.getHeight();
                    rightParams.width = 0;
                    leftParams.width = 0;

                    topParams.width = LayoutParams.MATCH_PARENT;
                    bottomParams.width = LayoutParams.MATCH_PARENT;
                    topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                    bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
                } else {
                    topParams.width = LayoutParams.MATCH_PARENT;
                    bottomParams.width = LayoutParams.MATCH_PARENT;
                    topParams.height = 0;
                    bottomParams.height = 0;

                    int paddingWidth = (getWidth() - previewSize.getWidth()) / 2;
                    leftParams.width = paddingWidth;
                    rightParams.width = paddingWidth;
                    leftParams.height = getHeight();
                    rightParams.height = getHeight();
                }

            } else {
                // Any other orientation value is handled like orientation 1.
                rightParams.height = previewSize.getHeight();
                leftParams.height = previewSize.getHeight();
                rightParams.width = 0;
                leftParams.width = 0;

                topParams.width = LayoutParams.MATCH_PARENT;
                bottomParams.width = LayoutParams.MATCH_PARENT;
                topParams.height = (getHeight() - previewSize.getHeight()) / 2;
                bottomParams.height = (getHeight() - previewSize.getHeight()) / 2;
            }
        }
        // Runs on every pass; when nothing changed, the band params keep their previous sizes.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Builds the rectangle from the band sizes; e.g. width 1080, height 1000 and top and bottom
     * bands of 200 give Rect(0, 200, 1080, 800). Before any recompute it reflects the params from
     * the inflated layout.
     */
    public Rect getHighLightRegin(){
        Debugger.logDebug(TAG, "getHighLightRegin left: " + leftParams.width
                + ", top: " + topParams.height + ", right: " + (getWidth() - rightParams.width) + ", bottom:"+(getHeight()-bottomParams.height));
        return new Rect(leftParams.width, topParams.height, getWidth() - rightParams.width, getHeight() - bottomParams.height);
    }

    private void initViews(View view) {
        extractView = findViewById(R.id.extract_view);
        leftForeground = findViewById(R.id.extract_foreground_left);
        rightForeground = findViewById(R.id.extract_foreground_right);
        topForeground = findViewById(R.id.extract_foreground_top);
        bottomForeground = findViewById(R.id.extract_foreground_bottom);
        // The params objects are kept by reference, so the assignments in onLayout change the
        // children's own params; the casts require the bands' params to be RelativeLayout params.
        leftParams = (LayoutParams) leftForeground.getLayoutParams();
        rightParams = (LayoutParams) rightForeground.getLayoutParams();
        topParams = (LayoutParams) topForeground.getLayoutParams();
        bottomParams = (LayoutParams) bottomForeground.getLayoutParams();
        // Each band gets its own drawable from createBackground, so no drawable state is shared
        // between bands.
        leftForeground.setBackground(createBackground());
        rightForeground.setBackground(createBackground());
        topForeground.setBackground(createBackground());
        bottomForeground.setBackground(createBackground());
    }

    private GradientDrawable createBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means this layout never takes a gesture away from its children.
        return false;
    }
}
