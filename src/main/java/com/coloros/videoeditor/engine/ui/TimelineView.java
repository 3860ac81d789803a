/*
 * Draws the time ruler for the timeline. Starting at half the screen width, where time zero sits,
 * it places a tick every fixed slice of time until the tick's time reaches timelineDuration; the
 * slice length depends on the ZoomUtil scale. Even ticks get a text label and odd ticks a small
 * dot. The paint, label width and font metrics are created on the first draw and reused;
 * setTimelineDuration only stores the length and does not trigger a redraw.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

/**
 * 时间轴刻度图层
 *
 */
public class TimelineView extends View {
    private long timelineDuration;
    private Paint paint;

    /**
     * Resolved once, at class load, from the app's global context rather than the view's context.
     */
    private static final int textSize = AppUtil.getInstance().getAppGlobal().getContext().
            getResources().getDimensionPixelSize(R.dimen.edit_time_edit_timeline_timeline_text_size);
    private float timeTextWidth;
    private float textHeight;
    private float textBottom;

    private static final long oneSecondWidth = ZoomUtil.getInstance().timeToScaledPixels(1000000L);
    /**
     * Dot radius of 1dp, also resolved at class load.
     */
    private static final long tickRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 1);

    public TimelineView(Context context) {
        super(context);
    }

    public void setTimelineDuration(long timelineDuration) {
        this.timelineDuration = timelineDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(getContext().getResources().getColor(R.color.color_4cffffff));
            // Width of a typical mm:ss label, used to center every label on its tick.
            timeTextWidth = paint.measureText("00:00");
        }

        // 0 means not yet measured; measured once because the text size never changes after the
        // paint is created.
        if (textHeight == 0f) {//计算文字高度
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            textBottom = fontMetrics.bottom;
        }
        // 根据缩放比例确定每秒的刻度数
        float pixelsPerSecond = 4f;
        // Ticks per second rise with zoom: scale 3 gives 4 per second, while scale 0.3 gives 0.5,
        // which is one tick every 2 seconds.
        float scale = ZoomUtil.getInstance().getScale();
        if (scale > 8f) {
            pixelsPerSecond = 10f;
        } else if (scale > 4f) {
            pixelsPerSecond = 8f;
        } else if (scale > 2f) {
            pixelsPerSecond = 4f;
        } else if (scale > 1f) {
            pixelsPerSecond = 2f;
        } else if (scale > 0.5f) {
            pixelsPerSecond = 1f;
        } else if (scale > 0.25f) {
            pixelsPerSecond = 0.5f;
        } else if (scale > 0.125f) {
            pixelsPerSecond = 0.25f;
        } else if (scale > 8f) {
            pixelsPerSecond = 1 / 8f;
        } else {
            pixelsPerSecond = 0.1f;
        }
        // Pixel gap between ticks: one tick interval of 1,000,000 / ticks-per-second time units
        // (250,000 at 4 per second), converted to scaled pixels.
        int distance = (int) ZoomUtil.getInstance().timeToScaledPixels((long) (1000000f / pixelsPerSecond));
        //起始刻度时间轴上的位置是一屏宽度的一半。
        for (int i = 0; ZoomUtil.getInstance().pixelsToScaledTime(i * distance) < timelineDuration; i++) {
            // Offset from the zero point at the screen center.
            int startPos = i * distance;
            if (i % 2 == 0) {// 偶数刻度绘制时间文字，奇数刻度绘制圆点

                // Tick index divided by ticks per second gives whole seconds: i = 8 at 4 per
                // second is 2 seconds, shown as 00:02.
                String timeText = String.format("%02d:%02d", (int) (i / pixelsPerSecond) / 60, (int) (i / pixelsPerSecond) % 60);
                // Above scale 8 only every tenth tick keeps the mm:ss text, above 4 every eighth
                // and above 2 every fourth; the other even ticks take the fixed labels set here.
                if (scale > 8f) {
                    switch (i % 10) {
                        case 0:
                            break;
                        case 2:
                            timeText = String.format("6f");
                            break;
                        case 4:
                            timeText = String.format("12f");
                            break;
                        case 6:
                            timeText = String.format("18f");
                            break;
                        case 8:
                            timeText = String.format("24f");
                            break;
                    }
                } else if (scale > 4f) {
                    switch (i % 8) {
                        case 0:
                            break;
                        case 2:
                            timeText = String.format("8f");
                            break;
                        case 4:
                            timeText = String.format("15f");
                            break;
                        case 6:
                            timeText = String.format("23f");
                            break;
                    }
                } else if (scale > 2f) {
                    if (i % 4 != 0) {
                        timeText = String.format("15f");
                    }
                }
                // x centers the label on its tick; y places the text so its bottom lands at the
                // text height, keeping labels in the top row.
                canvas.drawText(timeText, (ScreenUtils.getScreenWidth() >> 1) - timeTextWidth / 2f + startPos, textHeight - textBottom, paint);
            } else {
                // Dots sit vertically centered in the label row.
                canvas.drawCircle((ScreenUtils.getScreenWidth() >> 1) + startPos, textHeight / 2f, tickRadius, paint);
            }
        }
    }
}
