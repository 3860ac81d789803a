/*
 * Builds a highlight-span strip by inflating a layout that holds an ExtractHighlightSpanView
 * between two side foreground views, then dims the area outside the span. The styled attributes
 * are read first, because createForeground() uses them to build each side's rounded, stroked
 * drawable. A layout listener on the span view resizes both side views whenever the span's
 * horizontal bounds change. As a result the dimmed areas keep tracking the span as it is dragged
 * or re-laid out, with no extra calls from the host.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;

public class ExtractHighlightSpanLayout extends RelativeLayout {
    private ExtractHighlightSpanView spanView;
    private View leftForeground, rightForeground;
    private LayoutParams leftParams, rightParams;
    private int strokeColor;
    private int strokeWidth;
    private int backgroundColor;
    private int backgroundRadius;

    public ExtractHighlightSpanLayout(Context context) {
        this(context, null);
    }

    public ExtractHighlightSpanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtractHighlightSpanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the children right away, which initViews()
        // relies on when it calls findViewById.
        LayoutInflater.from(context).inflate(R.layout.engine_ai_extract_highlight_span_layout, this);

        // Every attribute falls back to a resource default. The fields must be filled before
        // initViews(), since createForeground() reads them when it builds the side drawables.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ExtractHighlightSpanLayout, defStyleAttr, 0);
        try {
            backgroundColor = attributes.getColor(R.styleable.ExtractHighlightSpanLayout_background_color,
                    getContext().getColor(R.color.editor_extract_cover_color));
            backgroundRadius = attributes.getDimensionPixelOffset(R.styleable.ExtractHighlightSpanLayout_background_radius,
                    getResources().getDimensionPixelOffset(R.dimen.edit_time_edit_timeline_span_line_rect_corners));
            strokeWidth = attributes.getDimensionPixelOffset(R.styleable.ExtractHighlightSpanLayout_foreground_stroke_width,
                    getResources().getDimensionPixelOffset(R.dimen.edit_time_edit_timeline_span_line_height));
            strokeColor = attributes.getColor(R.styleable.ExtractHighlightSpanLayout_foreground_stroke_color,
                    getContext().getColor(R.color.editor_extract_thumbnail_foreground_color));
        } finally {
            // Recycling in finally releases the TypedArray even if reading a colour or dimension
            // throws.
            attributes.recycle();
        }
        Debugger.logDebug("ExtractHighlightSpanLayout", "onLayoutChange,mStrokeWidth:" + strokeWidth
                + ",mBackgroundRadius: " + backgroundRadius);
        initViews();
    }

    private void initViews() {
        spanView = findViewById(R.id.editor_extract_span_view);
        leftForeground = findViewById(R.id.extract_span_left_foreground);
        rightForeground = findViewById(R.id.extract_span_right_foreground);

        // Each side gets its own GradientDrawable because the two sides round opposite corners.
        leftForeground.setForeground(createForeground(true));
        rightForeground.setForeground(createForeground(false));

        // The cached params objects are mutated in place on every span layout change instead of
        // being fetched again.
        leftParams = (LayoutParams) leftForeground.getLayoutParams();
        rightParams = (LayoutParams) rightForeground.getLayoutParams();
        spanView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Changes to top or bottom alone are ignored, because only horizontal movement
                // alters how much area each side covers.
                if (left != oldLeft || right != oldRight) {
                    leftParams.leftMargin = spanView.handleWidth;
                    // Each side extends strokeWidth past the span edge so the stroke overlaps the
                    // span border. For example, span left 200 with stroke 3 gives a left width of
                    // 203.
                    leftParams.width = left + strokeWidth;
                    rightParams.rightMargin = spanView.handleWidth;
                    // The right width is measured from the span's right edge to this layout's
                    // width. For example, layout width 1080, span right 800 and stroke 3 give 283.
                    rightParams.width = getWidth() - right + strokeWidth;
                    // Reassigning the mutated params is what triggers a new layout pass for the
                    // side views.
                    leftForeground.setLayoutParams(leftParams);
                    rightForeground.setLayoutParams(rightParams);
                }
            }
        });
    }

    public ExtractHighlightSpanView getExtractHighlightSpanView() {
        return spanView;
    }

    private GradientDrawable createForeground(boolean isLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        float[] cornerRadius;
        if (isLeft) {
            // GradientDrawable takes radii as x,y pairs for top-left, top-right, bottom-right and
            // bottom-left. The left side therefore rounds its outer (left) corners, and the right
            // side rounds its right corners.
            cornerRadius = new float[]{
                    backgroundRadius, backgroundRadius, 0, 0, 0, 0, backgroundRadius, backgroundRadius};
        } else {
            cornerRadius = new float[]{
                    0, 0, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, 0, 0};
        }
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setCornerRadii(cornerRadius);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }
}
