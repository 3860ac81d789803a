/*
 * Draws the tail clip as a solid background with one white line of text, "<seconds>s <tail
 * label>", left-padded and vertically centred. The paint and the text baseline are created on the
 * first draw and reused on later ones.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

public class TailClipView implements IClipViewDraw {
    private static final int leftPadding = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 12);
    /**
     * Dividing by the configured fontScale cancels font scaling of the dimension; e.g. 36 px at
     * scale 1.5 gives 24 px.
     */
    private static final int textSize = (int) (AppUtil.getInstance().getAppGlobal().getAppContext().getResources().
            getDimensionPixelSize(R.dimen.editor_time_line_clip_text_size) / AppUtil.getInstance().getAppGlobal().getAppContext().getResources().getConfiguration().fontScale);
    private Paint paint;
    private int backgroundColor = AppUtil.getInstance().getAppGlobal().getAppContext().getColor(R.color.edit_timeline_add_tail_span_bg_un_select_color);
    private float baselineY;
    private String tailText = AppUtil.getInstance().getAppGlobal().getAppContext().getString(R.string.edit_timeline_editor_tail_clip_text);
    public TailClipView() {
    }

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
        }
        canvas.drawColor(backgroundColor);
        // 微秒
        long relativeDuration = wrapper.getRelativeData().getEffectiveDuration();
        // Shows one decimal place, e.g. 2,340,000 becomes "2.3s"; String.format uses the default
        // locale, so the decimal separator can be a comma.
        String content = String.format("%.1fs", (relativeDuration / 1000000f)) + " " + tailText;
        // Computed once from the first canvas's height, so later height changes don't move it;
        // e.g. height 60, ascent -20 and descent 5 give 30 + 20 - 12.5 = 37.5, which centres the
        // text box.
        if (baselineY == 0) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            baselineY = (canvas.getHeight() >> 1) + Math.abs(fontMetrics.ascent) - (fontMetrics.descent - fontMetrics.ascent) / 2;
        }
        canvas.drawText(content, leftPadding, baselineY, paint);
    }

    @Override
    public void reset() {

    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String text, long startTime, long endTime) {
    }

}
