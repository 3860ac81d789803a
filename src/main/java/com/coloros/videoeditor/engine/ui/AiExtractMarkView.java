/*
 * Lays out clickable range marks over a timeline strip, each one a vertical LinearLayout holding a
 * tab icon above a rounded line whose width is the marked time span converted to pixels. The
 * constructor reads sizes from styled attributes, falling back to resource dimensions.
 * setTimePerPixel must be called before addTimeMarkView, because every pixel position divides by
 * it. Marks register themselves in a shared list through onViewAdded and onViewRemoved. Clicking a
 * mark's icon selects only that mark and passes its time range to the listener.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;

import java.util.ArrayList;

public class AiExtractMarkView extends RelativeLayout {
    private static final String TAG = "AiExtractMarkView";
    /**
     * Time units per horizontal pixel. It stays zero until setTimePerPixel runs, and
     * addTimeMarkView divides by it for every width and margin.
     */
    private long timePerPixel;
    private int markTabSize;
    private int horizontalMarginOffset;
    private int tabIconResId;
    private int lineLayoutHeight;
    private int lineHeight;
    private int mLineMargin;

    /**
     * Kept in step with the children by onViewAdded, onViewRemoved and removeAllViews; each mark's
     * click handler walks it to enforce single selection.
     */
    private ArrayList<ExtractTimeMarkView> timeMarkViews = new ArrayList<>();
    private AiExtractMarkListener listener;

    public AiExtractMarkView(Context context) {
        this(context, null);
    }

    public AiExtractMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiExtractMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AiExtractMarkView, defStyleAttr, 0);
        try {
            tabIconResId = a.getResourceId(R.styleable.AiExtractMarkView_ai_extract_tab_icon,
                    R.drawable.ai_extract_time_mark_selector);
            // The fallback keeps the id nonzero unless the attribute itself resolves to zero, in
            // which case markTabSize stays 0 and all half-tab offsets collapse.
            if (tabIconResId != 0) {
                Drawable drawable = getResources().getDrawable(tabIconResId);
                markTabSize = drawable.getIntrinsicWidth();
            }
            Debugger.logDebug(TAG, "EditAiExtractMarkView, mMarkTabSize:" + markTabSize);

            lineHeight = a.getDimensionPixelSize(R.styleable.AiExtractMarkView_ai_extract_line_height,
                    getContext().getResources().getDimensionPixelSize(R.dimen.ai_extract_line_height));

            lineLayoutHeight = a.getDimensionPixelOffset(R.styleable.AiExtractMarkView_ai_extract_line_layout_height,
                    getContext().getResources().getDimensionPixelSize(R.dimen.ai_extract_line_layout_height));

            horizontalMarginOffset = a.getDimensionPixelSize(R.styleable.AiExtractMarkView_ai_extract_horizontal_margin_offset,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.editor_extract_video_thumbnail_marginLeft));
            mLineMargin = a.getDimensionPixelSize(R.styleable.AiExtractMarkView_ai_extract_line_margin,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.ai_extract_line_margin));
        } finally {
            a.recycle();
        }
        // Stacks the tab (its width is used as its height), the line's top margin and the line
        // layout height, the same vertical order a mark uses.
        setMinimumHeight(markTabSize + lineLayoutHeight + mLineMargin);
    }

    public ExtractTimeMarkView addTimeMarkView(SummaryResultClip resultClip, EditClipExtractView.ExtractClipInfo clipInfo, boolean isSelected) {
        if (resultClip != null && clipInfo != null) {
            Debugger.logDebug(TAG, "addTimeMarkView,resultClip: " + resultClip.toString()
                    + ",clipInfo.fileDuration:" + clipInfo.fileDuration);
            long inPoint = resultClip.startTime;
            long outPoint = resultClip.endTime;
            // a reversed clip mirrors the marked range against the file duration
            if (clipInfo.isReverse) {
                // Example: fileDuration 10000, start 2000, end 5000 gives in 5000 and out 8000. An
                // end at or past the duration clamps in to 0.
                inPoint = clipInfo.fileDuration <= resultClip.endTime ? 0 : (clipInfo.fileDuration - resultClip.endTime);
                outPoint = clipInfo.fileDuration - resultClip.startTime;
            }
            Debugger.logDebug(TAG, "addTimeMarkView,inPoint: " + inPoint + ", outPoint:" + outPoint);
            // Null inputs also return null, so callers must handle a missing mark.
            if (inPoint < 0 || outPoint < 0 || inPoint >= outPoint) {
                return null;
            }
            // Example: range 3000, clipSpeed 2, timePerPixel 10 gives lineWidth 150; with in 5000,
            // startX is 250. spanWidth adds half the tab, because the line starts at the icon's
            // centre.
            int lineWidth = (int) ((outPoint - inPoint) / clipInfo.clipSpeed / getTimePerPixel());
            int spanWidth = markTabSize / 2 + lineWidth;
            int startX = (int) (inPoint / clipInfo.clipSpeed / getTimePerPixel());
            Debugger.logDebug(TAG, "addTimeMarkView,lineWidth:" + lineWidth
                    + ", spanWidth:" + spanWidth + ", leftMargin:" + startX
                    + ", getTimePerPixel:" + getTimePerPixel()
                    + ", getSequenceWidth:" + getSequenceWidth());
            ExtractTimeMarkView extractTimeMarkView = new ExtractTimeMarkView(getContext(), lineWidth);

            RelativeLayout.LayoutParams slideLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A very short range makes the tab wider than half-tab plus line, so the right margin
            // is measured from the in point. Otherwise it is measured from the out point plus half
            // a tab. Both use getWidth at call time.
            if (markTabSize > spanWidth) {
                slideLayoutParams.setMargins(startX, 0,
                        (int) (getSequenceWidth() - inPoint / clipInfo.clipSpeed / getTimePerPixel()), 0);
            } else {
                slideLayoutParams.setMargins(startX, 0,
                        (int) (getSequenceWidth() - outPoint / clipInfo.clipSpeed / getTimePerPixel()) + markTabSize / 2, 0);
            }

            extractTimeMarkView.setLayoutParams(slideLayoutParams);
            extractTimeMarkView.setTimeRange(inPoint, outPoint);
            extractTimeMarkView.setSelected(isSelected);
            // addView triggers onViewAdded, which puts the new mark into timeMarkViews.
            this.addView(extractTimeMarkView, slideLayoutParams);

            return extractTimeMarkView;
        }
        return null;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof ExtractTimeMarkView) {
            timeMarkViews.remove(child);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ExtractTimeMarkView) {
            timeMarkViews.add((ExtractTimeMarkView) child);
        }
    }

    /**
     * Clears the registry along with the children so that no removed mark takes part in later
     * click selection.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        timeMarkViews.clear();
    }

    public long getTimePerPixel() {
        return timePerPixel;
    }

    private long getSequenceWidth() {
        // Horizontal room for time positions: the view width minus one tab width.
        return getWidth() - markTabSize;
    }

    public void setTimePerPixel(long timePerPixel) {
        this.timePerPixel = timePerPixel;
    }

    public void setAiExtractMarkListener(AiExtractMarkListener l) {
        listener = l;
    }

    public int getMarginOffset() {
        return horizontalMarginOffset;
    }

    public int getMarkTabSize() {
        return markTabSize;
    }

    public interface AiExtractMarkListener {
        void onTimeMarkClick(long inPoint, long outPoint);
    }

    /**
     * Reads the outer view's sizes, icon id, listener and mark list, so it can only be built by an
     * AiExtractMarkView instance.
     */
    class ExtractTimeMarkView extends LinearLayout {
        private long inPoint;
        private long outPoint;
        private int lineWidth;
        private ImageView iconView;
        private RoundLineView lineView;

        public ExtractTimeMarkView(Context context, int lineW) {
            super(context);
            lineWidth = lineW;
            initViews();
        }

        private void setTimeRange(long inPoint, long outPoint) {
            this.inPoint = inPoint;
            this.outPoint = outPoint;
        }

        private void initViews() {
            setOrientation(VERTICAL);
            setBackgroundColor(Color.TRANSPARENT);
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams tabLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iconView = new ImageView(getContext());
            iconView.setImageResource(tabIconResId);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the clicked mark and deselects every other registered mark before
                    // reporting the range.
                    if (!timeMarkViews.isEmpty()) {
                        for (ExtractTimeMarkView extractTimeMarkView : timeMarkViews) {
                            Debugger.logDebug(TAG, "onClick, extractTimeMarkView." + (extractTimeMarkView == ExtractTimeMarkView.this));
                            extractTimeMarkView.setSelected(extractTimeMarkView == ExtractTimeMarkView.this);
                        }
                    }

                    if (listener != null) {
                        listener.onTimeMarkClick(inPoint, outPoint);
                    }
                }
            });
            addView(iconView, tabLayoutParams);

            lineView = new RoundLineView(getContext(), lineHeight);
            LinearLayout.LayoutParams lineLayoutParams = new LayoutParams(lineWidth, lineLayoutHeight);
            // Indents the line by half a tab so it begins under the icon's centre; mLineMargin
            // separates it from the icon.
            lineLayoutParams.setMargins(markTabSize / 2, mLineMargin, 0, 0);
            addView(lineView, lineLayoutParams);
            // Marks start unselected; addTimeMarkView then applies the requested state.
            setSelected(false);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // iconView is null until initViews assigns it, and forwarding the state lets the
            // icon's drawable show selection.
            if (iconView != null) {
                iconView.setSelected(selected);
            }
        }
    }

}
