/*
 * Paints translucent bars over video clip covers on timeline layers 1 and 2, one bar for each
 * type-0 effect on the clip. Each bar is as wide as ZoomUtil scales that effect's play duration.
 * Bars for play types 0 and 2 start at the left edge of the canvas, and bars for type 1 end at its
 * right edge. The Paint and Rect fields are created on first use, then reused and changed by every
 * drawCover call, so all draws on one instance share that state.
 */
package com.coloros.videoeditor.engine.ui.fx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ZoomUtil;

import java.util.List;

public class CartoonAttachDraw implements IAttachDraw {
    private static final String TAG = "CartoonAttachDraw";
    private static final int LEFT_TRANSITION = 0;
    private static final int RIGHT_TRANSITION = 1;
    private static final int MID_TRANSITION = 2;
    /**
     * Snap margin in the same time units as the clip and effect durations: an effect whose
     * duration comes within this much of the clip's duration is stretched to the full clip.
     */
    private static final int RIGHT_PADDING = 10000;

    /**
     * Sized from the first canvas seen, but every draw sets its bounds again before using it, so
     * that first size never reaches the screen.
     */
    private Rect canvasRect;
    /**
     * Shared by the left and middle cases, which set its colour before every draw because each
     * uses a different colour.
     */
    private Paint leftPaint;
    private Rect rightRect;
    /**
     * Its colour is fixed once when it is created, unlike leftPaint.
     */
    private Paint rightPaint;

    @Override
    public void drawCover(ClipModel model, Canvas canvas) {
        // Only layers 1 and 2 get a cover; any other layer returns without drawing.
        if (model.getLayerIndex() == 1 || model.getLayerIndex() == 2) {
            IClip clip = model.getClip();
            if (clip == null || !(clip instanceof IVideoClip)) {
                return;
            }

            IVideoClip videoClip = (IVideoClip) clip;
            List<BaseVideoClipEffect> effects = videoClip.getEffectsByType(0);
            if (effects == null || effects.isEmpty()) {
                return;
            }

            if (leftPaint == null) {
                leftPaint = new Paint();
                leftPaint.setAntiAlias(true);
                leftPaint.setDither(true);
            }

            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            if (canvasRect == null) {
                canvasRect = new Rect(0, 0, canvasWidth, canvasHeight);
            }

            for (BaseVideoClipEffect effect : effects) {
                long effectDuration = effect.getEffectPlayDuration();
                long clipDuration = videoClip.getDuration();
                int playType = effect.getEffectPlayType();

                // 当剪辑点时长位于超出边缘时长时强制撑满剪辑点
                if (effectDuration >= clipDuration - RIGHT_PADDING) {
                    // Example: a clip of 2,000,000 and an effect of 1,995,000 give 1,995,000 ≥
                    // 1,990,000, so the effect becomes 2,000,000. The new value is written back to
                    // the effect, so it persists beyond this draw.
                    effectDuration = clipDuration;
                    effect.setEffectPlayDuration(effectDuration);
                }
                // Converted before the validity check below; the value is only used once that
                // check passes.
                int duration = (int)ZoomUtil.getInstance().timeToScaledPixels(effectDuration);

                // Skips effects that would give an empty or negative bar; a clip with zero or
                // negative duration skips all its effects.
                if (clipDuration <= 0 || effectDuration <= 0) {
                    Debugger.logError(TAG, "refreshCartoonCover continue clipDuration:"
                            + clipDuration);
                    continue;
                }
                switch (playType) {
                    case LEFT_TRANSITION:
                        leftPaint.setColor(BaseApplication.getAppContext().getColor(
                                R.color.color_90e16060));
                        // Bar from x = 0 to the scaled duration; a duration wider than the canvas
                        // is clipped by the canvas at its right edge.
                        canvasRect.set(0, 0, duration, canvasHeight);
                        canvas.drawRect(canvasRect, leftPaint);
                        break;
                    case RIGHT_TRANSITION:
                        if (rightPaint == null) {
                            rightPaint = new Paint();
                            rightPaint.setAntiAlias(true);
                            rightPaint.setDither(true);
                            rightPaint.setColor(BaseApplication.getAppContext().getColor(
                                    R.color.color_906c77dc));
                        }
                        if (rightRect == null) {
                            // Mirror of the left case: a 400 px canvas and a 120 px duration give
                            // a bar from 280 to 400.
                            rightRect = new Rect(canvasWidth - duration, 0,
                                    canvasWidth, canvasHeight);
                        } else {
                            rightRect.set(canvasWidth - duration, 0,
                                    canvasWidth, canvasHeight);
                        }
                        canvas.drawRect(rightRect, rightPaint);
                        break;
                    case MID_TRANSITION:
                        leftPaint.setColor(BaseApplication.getAppContext().getColor(
                                R.color.color_904eab9b));
                        // Same geometry as the left case, told apart only by its colour.
                        canvasRect.set(0, 0, duration, canvasHeight);
                        canvas.drawRect(canvasRect, leftPaint);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Returns the constant 1 as this drawer's type.
     */
    public int getAttachType() {
        return 1;
    }
}
