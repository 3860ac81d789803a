/*
 * Paints a label clip as a background color fill with a tag in its top-left corner: a text-sized
 * shape with two rounded corners, holding the clip's display text in white. Sizes and colors come
 * from app resources and are read once, when the class loads, through the app-wide context. The
 * paint, path, font metrics and text width are built on the first draw and kept for this instance.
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

/**
 * <pre>
 *     desc   : 标签类剪辑View
 * </pre>
 */
public class EffectClipView implements IClipViewDraw {

    /**
     * Dividing the pixel size by the user's font scale stops the tag text from growing with the
     * system font setting: 30 px at a scale of 1.15 becomes 26 after truncation.
     */
    private static final int textSizePx = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size) / AppUtil.getInstance().getAppGlobal().getContext().getResources()
            .getConfiguration()
            .fontScale);

    private static final int textMarginHorizontal = AppUtil.getInstance().getAppGlobal().getContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);

    private static final int textMarginVertical = AppUtil.getInstance().getAppGlobal().getContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);

    private static final int cornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 3.0F);

    private int backgroundColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.fx_item_background_normal);

    private static final int textColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.text_in_clip_background);

    private static final int clipPadding = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2.0F);

    private Paint textPaint;

    private float fontHeight;

    private float fontAscent;

    private float textWidth;

    private Path clipPath;

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper clipView) {
        canvas.drawColor(backgroundColor);
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSizePx);
            textPaint.setColor(Color.WHITE);
        }
        String filterPath = clipView.getRelativeData().getDisplayText();
        // Without display text only the background is painted.
        if (filterPath == null) {
            return;
        }
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (Float.compare(fontHeight, 0.0f) == 0) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            fontHeight = fontMetrics.descent - fontMetrics.ascent;
            // use abs() to avoid fontAscent is negative
            fontAscent = Math.abs(fontMetrics.ascent);
        }
        // textWidth is float , use compare()
        if (Float.compare(textWidth, 0.0f) == 0) {
            textWidth = textPaint.measureText(filterPath);
        }
        textPaint.setColor(textColor);

        clipPath.reset();
        // The left inset follows the ZoomUtil scale but never goes past the padding: a 6 px
        // padding gives 3 at scale 0.5 and stays 6 at scale 2.
        int startDrawX = (int) Math.min(clipPadding, clipPadding * ZoomUtil.getInstance().getScale());
        // The tag is the text plus a margin on each side: a 60 px text with 8 px horizontal
        // margins, 4 px vertical margins and a 20 px font height gives a 76 by 28 shape.
        clipPath.addRoundRect(startDrawX, 0, startDrawX + textWidth + (textMarginHorizontal << 1), fontHeight
                + (textMarginVertical << 1), cornerRadius, cornerRadius, Path.Direction.CW);
        // Two rectangles cover the bottom-left and top-right parts of the rounded shape, so only
        // the top-left and bottom-right corners stay round; all three shapes share one direction,
        // so the fill draws their union.
        clipPath.addRect(startDrawX, (fontHeight + (textMarginVertical << 1)) / 2, startDrawX
                + (fontHeight + (textMarginVertical << 1)) / 2, fontHeight + (textMarginVertical << 1),
                Path.Direction.CW);
        clipPath.addRect(startDrawX + (textWidth + (textMarginHorizontal << 1)) / 2, 0, startDrawX
                + textWidth + (textMarginHorizontal << 1), (fontHeight + (textMarginVertical << 1)) / 2,
                Path.Direction.CW);

        // The shape is filled with the clip text color, and then the paint is set back to white
        // for the text itself.
        canvas.drawPath(clipPath, textPaint);

        // draw filter text
        textPaint.setColor(Color.WHITE);
        if (!TextUtils.isEmpty(filterPath)) {
            // The baseline sits one ascent plus the vertical margin below the top, so the tops of
            // the glyphs line up with the margin.
            canvas.drawText(filterPath, startDrawX + textMarginHorizontal, fontAscent + textMarginVertical, textPaint);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void drawClipText(ClipViewWrapper clipViewWrapper, String text, long in, long duration) {

    }

}
