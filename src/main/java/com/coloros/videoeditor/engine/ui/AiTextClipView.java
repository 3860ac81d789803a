/*
 * Paints an AI-text caption clip on a timeline canvas. It fills the clip with the selected colour,
 * draws the caption text on a tag-shaped background at the top left and, when the caption has an
 * in-animation, a bracket spanning the animation's length. Sizes and colours are static and read
 * from app resources once, when the class loads. The Paint, Path and font metrics are created on
 * the first drawClip and reused. drawClipText only requests a redraw, so the text always comes
 * from the caption inside drawClip.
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
import com.coloros.videoeditor.engine.base.data.BaseCaption;

public class AiTextClipView implements IClipViewDraw {
    private Paint paint;
    /**
     * Dividing by fontScale undoes the user's font scaling so the label keeps a fixed pixel size;
     * for example, 24 px at font scale 1.5 gives 16.
     */
    private final static int textSize = (int) (AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size)
            / AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getConfiguration().fontScale);

    private final static int textMarginHorizontal = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);
    private final static int textMarginVertical = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);
    private final static int verticalLineWidth = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_width);
    private final static int verticalLineHeight = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_height);
    private final static int horizontalLineWidth = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_horizontal_line_width);
    private final static int horizontalLineMinWidth = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_line_horizontal_min_width);
    private final static int lineMarginStart = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_line_margin_start);
    private final static int horizontalLineMarginTop = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_horizontal_line_margin_top);
    private final static int verticalLineMarginTop = AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_margin_top);
    private final static int cornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 3.0F);
    private final static int textBackgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext().getColor(R.color.text_in_clip_background);
    private final static int clipOffset = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 2.0F);
    private Path clipPath;
    private float textHeight;
    private float textAscent;
    private float textWidth;
    private int selectedColor = AppUtil.getInstance().getAppGlobal().getAppContext().getColor(R.color.editor_selected_ai_text_color_timeline);

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper clipViewWrapper) {
        // Created once; its colour is switched per shape below, so every draw must set the colour
        // it needs.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
        }

        // draw selected background
        canvas.drawColor(selectedColor);

        ClipModel clipModel = clipViewWrapper.getRelativeData();
        BaseCaption caption = clipModel.getCaption();
        // The fill runs before this check, so a clip with no caption still shows the selected
        // colour.
        if (caption == null) {
            return;
        }

        if (clipPath == null) {
            clipPath = new Path();
        }
        // A height of zero means the metrics are not yet computed. They stay valid because
        // textSize never changes.
        if (Float.compare(textHeight, 0f) == 0) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            textAscent = Math.abs(fontMetrics.ascent);
        }
        // Measured on every draw because the caption text can change between frames.
        textWidth = TextUtils.isEmpty(caption.getText()) ? 0f : paint.measureText(caption.getText());

        paint.setColor(textBackgroundColor);
        clipPath.reset();
        // The offset shrinks when zoomed out and never exceeds clipOffset; for example, scale 0.5
        // on 4 px gives 2.
        int tempClipOffset = (int) (Math.min(clipOffset, clipOffset * ZoomUtil.getInstance().getScale()));
        // The rounded box plus two rectangles that square off its bottom-left and top-right
        // quarters make a tag with only the top-left and bottom-right corners rounded.
        clipPath.addRoundRect(tempClipOffset, 0, tempClipOffset + textWidth + (textMarginHorizontal << 1),
                textHeight + (textMarginVertical << 1), cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.addRect(tempClipOffset, (textHeight + (textMarginVertical << 1)) / 2, tempClipOffset + ((textHeight + (textMarginVertical << 1)) / 2),
                textHeight + (textMarginVertical << 1), Path.Direction.CW);
        clipPath.addRect(tempClipOffset + ((textWidth + (textMarginHorizontal << 1)) / 2), 0, tempClipOffset + textWidth + (textMarginHorizontal << 1),
                ((textHeight + (textMarginVertical << 1)) / 2), Path.Direction.CW);

        canvas.drawPath(clipPath, paint);

        paint.setColor(Color.WHITE);
        if (!TextUtils.isEmpty(caption.getText())) {
            // The baseline sits one ascent below the top margin, so the glyph tops line up with
            // textMarginVertical.
            canvas.drawText(caption.getText(), tempClipOffset + textMarginHorizontal,
                    textMarginVertical + textAscent, paint);
        }

        if (!TextUtils.isEmpty(caption.getInAnimationPackageId())) {
            // Example: clip width 300 px, in-animation duration 0.5, effective duration 2000 gives
            // 300 × 0.25 = 75; with lineMarginStart 4 that becomes 67. It is then capped at the
            // clip width minus both margins and raised to at least horizontalLineMinWidth.
            int clipLineWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(clipModel.getEffectiveDuration());
            int animationLineWidth = (int) (clipLineWidth * (caption.getInAnimationDuration() * 1000f / clipModel.getEffectiveDuration()));

            animationLineWidth -= lineMarginStart * 2;
            if (animationLineWidth >= clipLineWidth) {
                animationLineWidth = clipLineWidth - lineMarginStart * 2;
            }
            if (animationLineWidth < horizontalLineMinWidth) {
                animationLineWidth = horizontalLineMinWidth;
            }

            // Draws a bracket: a vertical tick at each end joined by a horizontal line at
            // horizontalLineMarginTop.
            paint.setStrokeWidth(verticalLineWidth);
            canvas.drawLine(lineMarginStart, verticalLineMarginTop, lineMarginStart, verticalLineMarginTop + verticalLineHeight, paint);

            paint.setStrokeWidth(horizontalLineWidth);
            canvas.drawLine(lineMarginStart, horizontalLineMarginTop, lineMarginStart + animationLineWidth, horizontalLineMarginTop, paint);

            paint.setStrokeWidth(verticalLineWidth);
            canvas.drawLine(lineMarginStart + animationLineWidth, verticalLineMarginTop, lineMarginStart + animationLineWidth, verticalLineMarginTop + verticalLineHeight, paint);
        }
    }

    @Override
    public void drawClipText(ClipViewWrapper clipViewWrapper, String text, long windowStart, long windowEnd) {
        // Draws nothing here; it schedules a redraw, which repaints the caption through drawClip.
        clipViewWrapper.postInvalidate();
    }


    @Override
    public void reset() {
        //Not need
    }
}
