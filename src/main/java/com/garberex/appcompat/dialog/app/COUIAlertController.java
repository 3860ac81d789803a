/*
 * Extends the alert list view so it can clip its drawing to a rectangle whose top corners are
 * rounded by a dimension resource. The clip path is rebuilt on every size change, and draw applies
 * it only after setNeedClip(true) has been called.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import coui.support.appcompat.R;

public class COUIAlertController extends AlertController {

    public static class COUIRecyclerListView extends RecycleListView {

        public COUIRecyclerListView(Context context) {
            this(context, null);
        }

        public COUIRecyclerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            cornerRadius = context.getResources()
                    .getDimensionPixelOffset(R.dimen.alert_dialog_bottom_corner_radius);
            clipPath = new Path();
            clipRect = new RectF();
            // Only the top corners are rounded.
            radii = new float[] {
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0, 0,
                0, 0
            };
        }

        /**
         * False by default, so the list draws unclipped until setNeedClip(true) is called.
         */
        private boolean needClip;
        private Path clipPath;
        private int cornerRadius;
        private RectF clipRect;
        private float radii[];

        @Override
        public void draw(Canvas canvas) {
            // save and restore confine the clip to this view's own drawing, so later drawing on
            // the same canvas is not clipped.
            canvas.save();
            if (needClip) {
                canvas.clipPath(clipPath);
            }
            super.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // reset is needed because addRoundRect appends; without it, each resize would add
            // another outline to the path.
            clipPath.reset();
            clipRect.set(0, 0, w, h);
            clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);
        }

        public void setNeedClip(boolean needClip) {
            this.needClip = needClip;
        }
    }
}
