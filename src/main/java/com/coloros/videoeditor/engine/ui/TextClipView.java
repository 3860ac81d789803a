/*
 * Renders caption clips on the timeline. Each draw fills the clip colour and takes the label
 * either from a single caption or by joining a template's captions. It then paints a tag shape
 * that holds optional template and tone icons followed by the text. For a caption with an
 * in-animation it also draws a bracket whose length follows the animation's share of the clip.
 * Dimensions are resolved statically from app resources, the icons are decoded in the constructor,
 * and the paint, font metrics and path are created lazily and reused across draws.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;

import java.util.List;

/**
 * all kinds of caption clip view.
 */
public class TextClipView implements IClipViewDraw {
    /**
     * Dividing by fontScale cancels font scaling, so the label keeps the same pixel size whatever
     * the user's font setting.
     */
    private static final int textSize = (int) (AppUtil.getInstance().getAppGlobal()
            .getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size)
            / AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getConfiguration().fontScale);
    // text left right offset
    private static final int textMarginHorizontal = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);
    // text top bottom offset
    private static final int textMarginVertical = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);
    private static final int verticalLineWidth = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_width);
    private static final int verticalLineHeight = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_height);
    private static final int horizontalLineWidth = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_horizontal_line_width);
    private static final int minHorizontalLineWidth = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_line_horizontal_min_width);
    private static final int lineMarginStart = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_line_margin_start);
    private static final int horizontalLineMarginTop = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_horizontal_line_margin_top);
    private static final int verticalLineMarginTop = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_vertical_line_margin_top);
    private static final int iconWidth = AppUtil.getInstance().getAppGlobal().getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_icon_width);
    // icon left right offset
    private static final int iconMarginHorizontal = AppUtil.getInstance().getAppGlobal().getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_icon_margin_horizontal);
    private static final int oneDp = AppUtil.getInstance().getAppGlobal().getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.dp_1);
    private static final int twoDp = AppUtil.getInstance().getAppGlobal().getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.dp_2);
    private static final int cornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 3);
    private static final int textBackgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext().
            getColor(R.color.text_in_clip_background);
    private static final int baseOffset = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 2);

    private Paint paint;
    private int selectedTextColor = AppUtil.getInstance().getAppGlobal().getAppContext().getColor(R.color.editor_selected_text_color_timeline);
    /**
     * textHeight and textAscent are measured once; textWidth is updated only for non-empty text,
     * so an empty label reuses the previous width.
     */
    private float textHeight;
    private float textAscent;
    private float textWidth;
    private Path clipPath;
    private Bitmap textIcon;
    private Bitmap templateIcon;

    public TextClipView() {
        loadIcons();
    }

    /**
     * Both icons are decoded once and cropped to an iconWidth square.
     */
    private void loadIcons() {
        Resources resources = AppUtil.getInstance().getAppGlobal().getAppContext().getResources();
        textIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_text_read, null);
        textIcon = BitmapUtils.resizeAndCropCenter(textIcon, iconWidth, false);
        templateIcon = BitmapFactory.decodeResource(resources, R.drawable.caption_template_icon, null);
        templateIcon = BitmapUtils.resizeAndCropCenter(templateIcon, iconWidth, false);
    }

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
        }
        canvas.drawColor(selectedTextColor);
        ClipModel clipData = wrapper.getRelativeData();
        BaseCaption caption = clipData.getCaption();
        BaseCaptionTemplate captionTemplate = clipData.getCaptionTemplate();
        // With neither a caption nor a template, only the background fill is drawn.
        if (caption == null && captionTemplate == null) {
            return;
        }
        int layerIndex = clipData.getLayerIndex();
        // Template mode depends only on the layer index, so it can be set while captionTemplate is
        // null; in that case the label comes from caption, if present.
        boolean hasTemplate = layerIndex == 12;
        String text = "";
        String toneId = "";
        // Joins the template's caption texts, adding "/" only after a non-empty text that is not
        // the last; e.g. ["A", "", "B"] gives "A/B".
        if (hasTemplate && captionTemplate != null) {
            List<BaseCaption> captionList = captionTemplate.getCaptionList();
            if (captionList != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < captionList.size(); i++) {
                    BaseCaption baseCaption = captionList.get(i);
                    stringBuilder.append(baseCaption.getText());
                    if (i < captionList.size() - 1 && !TextUtils.isEmpty(baseCaption.getText())) {
                        stringBuilder.append("/");
                    }
                    if (i == 0) {
                        // Only the first caption's tone decides whether the tone icon is shown.
                        toneId = baseCaption.getToneId();
                    }
                }
                text = stringBuilder.toString();
            }
        } else if (caption != null) {
            text = caption.getText();
            toneId = caption.getToneId();
        }
        boolean hasTone = !TextUtil.isEmpty(toneId);
        int offsetX = 0;
        int slopeOffset = 0;
        // Reserves room for one or two icons before the text; slopeOffset later shifts the text
        // left by twoDp for each icon.
        if (hasTone && hasTemplate) {
            offsetX += iconMarginHorizontal + iconWidth * 2;
            slopeOffset += twoDp * 2;
        } else if (hasTone || hasTemplate) {
            offsetX += iconMarginHorizontal + iconWidth;
            slopeOffset += twoDp;
        }

        if (clipPath == null) {
            clipPath = new Path();
        }
        // Font metrics depend only on the fixed text size, so they are measured on the first draw
        // alone.
        if (Float.compare(textHeight, 0) == 0) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textHeight = (fontMetrics.descent - fontMetrics.ascent);
            textAscent = Math.abs(fontMetrics.ascent);
        }

        if (!TextUtils.isEmpty(text)) {
            textWidth = paint.measureText(text);
        }
        paint.setColor(textBackgroundColor);
        clipPath.reset();

        float scale = ZoomUtil.getInstance().getScale();
        // Shrinks the leading offset when zoomed out and never grows it; e.g. baseOffset 6 px at
        // scale 0.5 gives 3 px, and at scale 2 it stays 6 px.
        int preOffset = (int) Math.min(baseOffset, baseOffset * scale);
        int left = preOffset;
        // The tag spans the icons, the text and both horizontal margins; e.g. offsetX 0, left 6,
        // text width 100 and margin 8 give a right edge of 122.
        float right =  offsetX + left + textWidth + (textMarginHorizontal << 1);
        float bottom = textHeight + (textMarginVertical << 1);
        clipPath.addRoundRect(left, 0, right, bottom,
                cornerRadius, cornerRadius, Path.Direction.CW);
        //draw text background
        float bottom1 = textHeight + (textMarginVertical << 1);
        float top = bottom1 / 2;
        float right1 = left + (bottom1 / 2);
        // This square rectangle and the next one cover the bottom-left and top-right corners of
        // the rounded rectangle, so the combined tag keeps rounded corners only at its top-left
        // and bottom-right.
        clipPath.addRect(left, top, right1, bottom1, Path.Direction.CW);
        float left2 = offsetX + left + ((textMarginHorizontal << 1) + textWidth) / 2;
        float bottom2 = (textHeight + (textMarginVertical << 1)) / 2;
        float right2 = offsetX + left + textWidth + (textMarginHorizontal << 1);
        clipPath.addRect(left2, 0, right2, bottom2, Path.Direction.CW);
        canvas.drawPath(clipPath, paint);
        paint.setColor(Color.WHITE);

        if (hasTemplate && templateIcon != null) {
            // The template icon comes first; the tone icon moves one iconWidth to the right when
            // both are shown.
            canvas.drawBitmap(templateIcon, iconMarginHorizontal, oneDp, paint);
        }
        if (hasTone && textIcon != null) {
            if (hasTemplate && templateIcon != null) {
                canvas.drawBitmap(textIcon, iconMarginHorizontal + iconWidth, oneDp, paint);
            } else {
                canvas.drawBitmap(textIcon, iconMarginHorizontal, oneDp, paint);
            }
        }
        if (!TextUtils.isEmpty(text)) {
            // Text starts after the icons plus the margin, pulled left by slopeOffset; e.g. left
            // 6, offsetX 40, margin 8 and one icon (twoDp 4) give x = 50.
            float x = (float) (left + offsetX + (textMarginHorizontal - slopeOffset));
            float y = textAscent + textMarginVertical;
            canvas.drawText(text, x, y, paint);
        }
        // The animation bracket is drawn only for a single caption with an in-animation package,
        // not for template-only clips.
        if (caption != null && !TextUtils.isEmpty(caption.getInAnimationPackageId())) {
            long clipDuration = clipData.getEffectiveDuration();
            int totalWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(clipDuration);
            // The animation duration is scaled by 1000 before it is divided by the clip's
            // effective duration; e.g. a ratio of 0.2 over 300 px gives 60 px, minus twice
            // lineMarginStart.
            float animationDuration = caption.getInAnimationDuration() * 1000.0F;
            int animationWidth = (int) (totalWidth * (animationDuration / clipDuration));
            animationWidth = animationWidth - lineMarginStart * 2;
            // Keeps the bracket inside the clip after the margins are subtracted.
            if (animationWidth >= totalWidth) {
                animationWidth = totalWidth - lineMarginStart * 2;
            }
            // A very short animation still gets a visible bracket of at least
            // minHorizontalLineWidth.
            animationWidth = animationWidth < minHorizontalLineWidth ? minHorizontalLineWidth : animationWidth;
            paint.setStrokeWidth(verticalLineWidth);
            // Draws a left tick, the horizontal span, and a right tick at the span's end,
            // switching stroke widths between them.
            canvas.drawLine(lineMarginStart, verticalLineMarginTop, lineMarginStart, verticalLineMarginTop +
                    verticalLineHeight, paint);
            paint.setStrokeWidth(horizontalLineWidth);
            canvas.drawLine(lineMarginStart, horizontalLineMarginTop, lineMarginStart + animationWidth, horizontalLineMarginTop, paint);
            paint.setStrokeWidth(verticalLineWidth);
            canvas.drawLine(lineMarginStart + animationWidth, verticalLineMarginTop, lineMarginStart + animationWidth, verticalLineMarginTop +
                    verticalLineHeight, paint);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String text, long startTime, long endTime) {
        // Only schedules a redraw; drawClip reads the label from the clip model itself.
        wrapper.postInvalidate();
    }
}
