/*
 * Represents a cubic Bézier curve from (0,0) to (1,1) shaped by control points P1 and P2, stored
 * as polynomial coefficients for x(t) and y(t). solveCurveY first finds the parameter t whose x
 * equals the input, then returns y at that t. This is how an easing curve turns elapsed time into
 * progress.
 */
package com.coloros.common.ui.anim;

/**
 * 单位贝塞尔曲线。
 */
public class UnitBezier {

    private double quadraticY;

    private double cubicY;

    private double linearY;

    private double quadraticX;

    private double cubicX;

    private double linearX;

    public UnitBezier(double p1x, double p1y, double p2x, double p2y) {
        // Expanding the Bézier form gives c = 3·p1, b = 3·(p2 − p1) − c and a = 1 − c − b, so a +
        // b + c = 1 and the curve ends at 1. For p1x 0.25 and p2x 0.75 this gives c = 0.75, b =
        // 0.75 and a = −0.5.
        linearX = 3.0f * p1x;
        quadraticX = 3.0f * (p2x - p1x) - linearX;
        cubicX = 1.0f - linearX - quadraticX;
        linearY = 3.0f * p1y;
        quadraticY = 3.0f * (p2y - p1y) - linearY;
        cubicY = 1.0f - linearY - quadraticY;
    }

    /**
     * 计算曲线在参数xy处的x坐标。
     *
     * @param xy 输入变量值
     * @return 输出结果值
     */
    public double sampleCurveX(double xy) {
        return ((cubicX * xy + quadraticX) * xy + linearX) * xy;
    }

    public double sampleCurveY(double xy) {
        return ((cubicY * xy + quadraticY) * xy + linearY) * xy;
    }

    /**
     * 计算曲线x坐标在参数xy处的导数。
     *
     * @param xy x
     * @return 输出结果值
     */
    public double sampleCurveDerivativeX(double xy) {
        return (3.0 * cubicX * xy + 2.0 * quadraticX) * xy + linearX;
    }

    /**
     * 根据x求得曲线参数。
     *
     * @param aX       输入值
     * @param epsilon1 迭代精度
     * @return 结果值
     */
    public double solveCurveX(double aX, double epsilon1) {
        // Newton's method starting from t = aX, with at most eight steps. It stops early on a
        // near-zero slope and falls through to bisection.
        double t2 = aX;
        int numIterations = 8;
        for (int i = 0; i < numIterations; ++i) {
            double currentX = sampleCurveX(t2) - aX;
            if (Math.abs(currentX) < epsilon1) {
                return t2;
            }
            double currentSlope = sampleCurveDerivativeX(t2);
            if (Math.abs(currentSlope) < 1e-6) {
                break;
            }
            t2 -= currentX / currentSlope;
        }
        // Bisection over [0, 1] starting at aX; inputs below 0 or above 1 return the end parameter
        // directly.
        double t1 = 1.0;
        double t0 = 0.0;
        t2 = aX;
        if (t2 < 0.0) {
            return t0;
        }
        if (t2 > 1.0) {
            return t1;
        }
        while (t0 < t1) {
            double currentX = sampleCurveX(t2);
            if (Math.abs(currentX - aX) < epsilon1) {
                return t2;
            }
            if (aX > currentX) {
                t0 = t2;
            } else {
                t1 = t2;
            }
            t2 = (t1 - t0) * .5 + t0;
        }
        return t2;
    }

    public double solveCurveY(double aX, double epsilon1) {
        return sampleCurveY(solveCurveX(aX, epsilon1));
    }

}
