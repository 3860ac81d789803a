/*
 * Rotates a TextView to a target angle, either at once or by redrawing at 270 degrees per second
 * along the shorter way round. rotateTo sets the target and the timing, and onDraw advances the
 * angle and applies it.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class RotableTextView extends TextView {
    private static final int ROTATE_VELOCITY = 270;

    private int currentRotation = 0;
    private int startRotation = 0;
    private int targetRotation = 0;
    private boolean clockwise = false;
    private boolean animated = true;
    private long animationStartTime = 0;
    private long animationEndTime = 0;

    public RotableTextView(Context context) {
        super(context);
    }

    public void rotateTo(int newRotation, boolean animation) {
        if (isShown()) {
            animated = animation;
        } else {
            animated = false;
        }
        // Brings the angle into 0..359, so -90 becomes 270 and 720 becomes 0.
        newRotation = newRotation >= 0 ? newRotation % 360 : newRotation % 360 + 360;
        if (newRotation == targetRotation) {
            return;
        }
        targetRotation = newRotation;
        if (animated) {
            startRotation = currentRotation;
            animationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Shortest signed turn: from 300 to 30, -270 becomes 90, clockwise, lasting 90 * 1000
            // / 270 = 333 ms. A turn of exactly 180 goes clockwise.
            int drift = targetRotation - currentRotation;
            drift = drift < 0 ? drift + 360 : drift;
            drift = drift > 180 ? drift - 360 : drift;
            clockwise = drift >= 0;
            animationEndTime = animationStartTime + Math.abs(drift) * 1000 / ROTATE_VELOCITY;
        } else {
            currentRotation = targetRotation;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentRotation != targetRotation) {
            long timeNow = AnimationUtils.currentAnimationTimeMillis();
            if (timeNow < animationEndTime) {
                int deltaTimestamp = (int) (timeNow - animationStartTime);
                deltaTimestamp = clockwise ? deltaTimestamp : -deltaTimestamp;
                // 100 ms into a clockwise turn from 300 gives 300 + 27 = 327. invalidate keeps
                // redrawing until the end time, and then the angle snaps to the target.
                int rotation = startRotation + deltaTimestamp * ROTATE_VELOCITY / 1000;
                currentRotation = rotation >= 0 ? rotation % 360 : rotation % 360 + 360;
                invalidate();
            } else {
                currentRotation = targetRotation;
            }
        }
        setRotation(-currentRotation);
    }
}
