/*
 * Maps animation progress through a cubic Bézier easing curve by asking UnitBezier for the curve's
 * y at the given x, to within 1/16000.
 */
package com.coloros.common.ui.anim;

import android.view.animation.BaseInterpolator;

/**
 * 贝塞尔差值器。
 */
public class BezierInterpolator extends BaseInterpolator {

    private double epsilon = 1.0 / 16000.0;

    private float upperBound = 1.0f;

    private float upperThreshold = 0.9999f;

    private float lowerThreshold = 0.0001f;

    private UnitBezier unitBezier;

    private boolean reachedEnd = false;

    private boolean clampOutput = false;

    public BezierInterpolator(double c1x, double c1y, double c2x, double c2y, boolean handleOutputRange) {
        clampOutput = handleOutputRange;
        unitBezier = new UnitBezier(c1x, c1y, c2x, c2y);
    }

    @Override
    public float getInterpolation(float x) {
        double interpolationFactor = unitBezier.solveCurveY(x, epsilon);
        // With clamping on, the first output above 1 sets reachedEnd. Later outputs stay at 1
        // until an input below 0.0001 or above 0.9999 resets it.
        if (clampOutput) {
            if (x < lowerThreshold || x > upperThreshold) {
                reachedEnd = false;
            }
            if (interpolationFactor > 1.0 && !reachedEnd) {
                reachedEnd = true;
                interpolationFactor = 1.0;
            }
            if (reachedEnd) {
                interpolationFactor = 1.0;
            }
        }
        return (float) interpolationFactor;
    }

}
