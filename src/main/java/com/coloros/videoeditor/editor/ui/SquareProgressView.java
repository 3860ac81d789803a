/*
 * Draws progress as a line that grows clockwise around the view's edge, starting at the top-left
 * corner. A progress value from 0 to 100 becomes a length along the border. computeDrawStop finds
 * the side that length ends on and the point along it. onDraw then draws every finished side in
 * full, plus the part of the side in progress. setWidthInDp sets the stroke thickness, which both
 * shortens the path and insets each line by half a stroke.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.utils.ScreenUtils;

public class SquareProgressView extends View {

    private Paint paint;
    private float progress;
    private float widthInDp = 1;
    /**
     * Stroke width in pixels. It stays 0 until setWidthInDp is called, so lines draw as hairlines
     * and no stroke correction is made.
     */
    private float strokeWidth = 0;

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public SquareProgressView(Context context) {
        this(context, null);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float w = width;
        float h = height;
        // Path length is the perimeter less four stroke widths, matching the side lengths
        // computeDrawStop walks. Example: a 100x50 canvas with a 4 px stroke gives 284; at
        // progress 50 the length is 142, which fills the top and ends on the right side at y 46.
        float allLength = 2 * w + 2 * h - 4 * strokeWidth;
        // Half a stroke keeps each line centred inside the view edge rather than half of it
        // falling outside the canvas.
        float offset = strokeWidth / 2.0f;
        // Values outside 0 to 100 draw nothing at all.
        if (!(progress > 100) && !(progress < 0)) {
            float drawLength = allLength / 100 * progress;
            DrawStop computeDrawStop = computeDrawStop(drawLength, canvas);
            // Each case draws the sides already passed in full, then the current side up to the
            // stop coordinate.
            if (computeDrawStop.place == Place.TOP) {
                canvas.drawLine(0, offset, computeDrawStop.position, offset, paint);
            }
            if (computeDrawStop.place == Place.RIGHT) {
                canvas.drawLine(0, offset, w, offset, paint);
                canvas.drawLine(w - offset, offset, w - offset,
                        computeDrawStop.position, paint);
            }
            if (computeDrawStop.place == Place.BOTTOM) {
                canvas.drawLine(0, offset, w, offset, paint);
                canvas.drawLine(w - offset, offset, w - offset, h, paint);
                // The bottom side runs right to left, so it ends at the x coordinate from
                // computeDrawStop.
                canvas.drawLine(w - offset, h - offset, computeDrawStop.position, h - offset,
                        paint);
            }
            if (computeDrawStop.place == Place.LEFT) {
                canvas.drawLine(0, offset, w, offset, paint);
                canvas.drawLine(w - offset, offset, w - offset, h, paint);
                canvas.drawLine(w - offset, h - offset, 0, h - offset, paint);
                // The left side runs upward to the y coordinate; at 100 in the 100x50, 4 px
                // example the stop is y 4, which closes the square.
                canvas.drawLine(offset, h - offset, offset, computeDrawStop.position, paint);
            }
        }
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Progress only grows: a value equal to or below the current one is ignored, so passing 0
        // does not reset the bar.
        if (this.progress >= progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setWidthInDp(float size) {
        this.widthInDp = size;
        // The pixel stroke feeds both the Paint and the length maths in onDraw and
        // computeDrawStop.
        strokeWidth = ScreenUtils.dpToPx(this.getContext(), size);
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Walks the drawn length clockwise around the border (top, right, bottom, left)
     * and returns the side it ends on and the coordinate along that side.
     */
    private DrawStop computeDrawStop(float drawLength, Canvas canvas) {
        DrawStop drawStop = new DrawStop();
        // The top counts the full width, while the right, bottom and left sides each count one
        // stroke width less.
        if (drawLength >= canvas.getWidth()) {
            drawLength -= canvas.getWidth();
            if (drawLength > canvas.getHeight() - strokeWidth) {
                drawLength -= canvas.getHeight() - strokeWidth;
                if (drawLength > canvas.getWidth() - strokeWidth) {
                    drawLength -= canvas.getWidth() - strokeWidth;
                    if (drawLength > canvas.getHeight() - strokeWidth) {
                        drawLength -= canvas.getHeight() - strokeWidth;
                        // If more than one stroke width is left after all four sides, place stays
                        // null and no branch in onDraw matches.
                        if (drawLength <= strokeWidth) {
                            drawStop.place = Place.TOP;
                            drawStop.position = strokeWidth + drawLength;
                        }
                    } else {
                        drawStop.place = Place.LEFT;
                        // A y coordinate counted up from the bottom edge, less one stroke.
                        drawStop.position = canvas.getHeight() - strokeWidth - drawLength;
                    }
                } else {
                    drawStop.place = Place.BOTTOM;
                    // An x coordinate counted back from the right edge, less one stroke.
                    drawStop.position = canvas.getWidth() - strokeWidth - drawLength;
                }
            } else {
                drawStop.place = Place.RIGHT;
                // A y coordinate from the top, shifted by one stroke so it starts below the top
                // line.
                drawStop.position = drawLength + strokeWidth;
            }
        } else {
            drawStop.place = Place.TOP;
            drawStop.position = drawLength;
        }
        return drawStop;
    }

    /**
     * Result of computeDrawStop: the side the line ends on and the coordinate along it, x for top
     * and bottom and y for right and left.
     */
    private class DrawStop {
        private float position;
        private Place place;
    }

    public enum Place {
        TOP, RIGHT, BOTTOM, LEFT,
    }
}
