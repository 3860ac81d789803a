/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsLiveWindowExt (a renderer no registry serves):
 * the preview view of a timeline. It draws nothing; it keeps the fill mode and connected timeline and
 * maps points between the view and the timeline's canonical space (origin at the picture's centre, y up,
 * timeline pixels), the picture fitted or cropped into the view by the fill mode. */
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindowExt extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;
    public static final int FILLMODE_STRETCH = 2;

    private int mFillMode = FILLMODE_PRESERVEASPECTCROP;
    NvsTimeline mTimeline;

    public NvsLiveWindowExt(Context context) {
        super(context);
    }

    public NvsLiveWindowExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        mFillMode = fillMode;
    }

    public int getFillMode() {
        return mFillMode;
    }

    public void repaintVideoFrame() {
        invalidate();
    }

    /** No frame is rendered, so no screenshot. */
    public Bitmap takeScreenshot() {
        return null;
    }

    /** Timeline pixels to view pixels along x and y; null while no timeline is connected or no size is known. */
    private float[] scales() {
        if (mTimeline == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        NvsVideoResolution res = mTimeline.getVideoRes();
        if (res == null || res.imageWidth <= 0 || res.imageHeight <= 0) {
            return null;
        }
        float sx = (float) getWidth() / res.imageWidth;
        float sy = (float) getHeight() / res.imageHeight;
        if (mFillMode == FILLMODE_STRETCH) {
            return new float[] {sx, sy};
        }
        float s = mFillMode == FILLMODE_PRESERVEASPECTFIT ? Math.min(sx, sy) : Math.max(sx, sy);
        return new float[] {s, s};
    }

    public PointF mapCanonicalToView(PointF canonical) {
        float[] s = scales();
        if (s == null || canonical == null) {
            return new PointF();
        }
        return new PointF(getWidth() / 2f + canonical.x * s[0], getHeight() / 2f - canonical.y * s[1]);
    }

    public PointF mapViewToCanonical(PointF view) {
        float[] s = scales();
        if (s == null || view == null) {
            return new PointF();
        }
        return new PointF((view.x - getWidth() / 2f) / s[0], (getHeight() / 2f - view.y) / s[1]);
    }

    /** View pixels to the picture's normalized space: -1..1 across the picture, y up. */
    public PointF mapViewToNormalized(PointF view) {
        float[] s = scales();
        if (s == null || view == null) {
            return new PointF();
        }
        NvsVideoResolution res = mTimeline.getVideoRes();
        PointF canonical = mapViewToCanonical(view);
        return new PointF(canonical.x / (res.imageWidth / 2f), canonical.y / (res.imageHeight / 2f));
    }
}
