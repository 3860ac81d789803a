/*
 * Draws a filter clip tile as a background colour plus a small label tab at the top-left that
 * holds the clip's name in white. The tab path is a rounded rectangle with two of its corners
 * squared off by overlapping rectangles. Font metrics and the text width are measured on the first
 * draw and cached in fields for later draws. All sizes are static and read from the application
 * context when the class loads.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

public class FilterClipView implements IClipViewDraw {
    /**
     * Dividing by the font scale cancels the system text scaling. For example, 30 px at scale 1.5
     * becomes 20.
     */
    private static final int textSize = (int) (AppUtil.getInstance().getAppGlobal().getAppContext().getResources().
            getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size) /
            AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getConfiguration().fontScale);
    private static final int horizontalPadding = AppUtil.getInstance().getAppGlobal().getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);
    private static final int verticalPadding = AppUtil.getInstance().getAppGlobal().getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);
    private static final int cornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 3.0F);
    private static final int textColor = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getColor(R.color.text_in_clip_background);
    private static final int startOffset = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 2.0F);
    private Paint paint;
    private Path path;
    private int backgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getColor(R.color.filter_item_background_normal);
    private float textHeight;
    private float ascent;
    private float textWidth;

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        canvas.drawColor(backgroundColor);

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
        }

        if (path == null) {
            path = new Path();
        }

        String text = wrapper.getRelativeData().getName();
        // A clip without a name gets only the background and no tab.
        if (null == text) {
            return;
        }

        // Metrics are measured once, and a zero value serves as the "not yet measured" marker.
        if (Float.compare(textHeight, 0) == 0) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            ascent = Math.abs(fontMetrics.ascent);
        }

        // The width is measured from the first name drawn and reused for every later draw of this
        // instance.
        if (Float.compare(textWidth, 0) == 0) {
            textWidth = paint.measureText(text);
        }

        // draw round rect
        paint.setColor(textColor);
        path.reset();
        // The tab offset shrinks when zoomed out and never grows past its base. For example, 6 px
        // at scale 0.5 gives 3, and at scale 2 it stays 6.
        int curStartOffset = (int) Math.min(startOffset, (startOffset * ZoomUtil.getInstance().getScale()));
        // The tab is the text size plus padding on each side (the shift left by 1 doubles each
        // padding), with its top at y 0.
        path.addRoundRect(curStartOffset, 0,
                curStartOffset + textWidth + (horizontalPadding << 1), textHeight + (verticalPadding << 1),
                cornerRadius, cornerRadius, Path.Direction.CW);
        // This square covers the bottom-left quarter, hiding the rounded corner there.
        path.addRect(curStartOffset, (textHeight + (verticalPadding << 1)) / 2, curStartOffset + (textHeight + (verticalPadding << 1)) / 2,
                textHeight + (verticalPadding << 1), Path.Direction.CW);
        // This rectangle covers the top-right quarter, so only the top-left and bottom-right
        // corners stay rounded.
        path.addRect(curStartOffset + (textWidth + (horizontalPadding << 1)) / 2, 0,
                curStartOffset + textWidth + (horizontalPadding << 1), (textHeight + (verticalPadding << 1)) / 2, Path.Direction.CW);
        canvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);

        if (!TextUtils.isEmpty(text)) {
            // Setting the baseline at ascent plus the vertical padding places the top of the text
            // exactly one padding below the tab's top. An empty name draws the tab with no text.
            canvas.drawText(text, horizontalPadding + curStartOffset, ascent + verticalPadding, paint);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String text, long clipDuration, long startTime) {

    }
}
