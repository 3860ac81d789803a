/*
 * Snaps a dragged value to a nearby alignment point. Each onValueChange call adds the latest delta
 * to an accumulator and reports the result through the abstract onAutoAlign. Near an align point,
 * the accumulated movement must exceed alignDistance before anything moves, which makes the value
 * stick there. When it does move, a target within alignDistance of the point is replaced by the
 * point itself. reset clears the accumulator.
 */
package com.coloros.videoeditor.editor.utils;

import com.coloros.common.utils.Debugger;

/**
 * 拖拽时自动吸附
 *
 */
public abstract class AbstractAutoAlignUtil {
    public abstract void onAutoAlign(boolean needMove, float moveDistance, boolean autoAlign);
    private float slopDistance;
    private float alignDistance;
    private float accumulatedDelta;
    public AbstractAutoAlignUtil(float alignDistance, float slopDistance) {
        this.alignDistance = alignDistance;
        this.slopDistance = slopDistance;
    }

    /**
     * 源位置变化后调用此函数
     *
     * @param currentValue     当前值
     * @param deltaOfCurValue  当前 value 对应的 delta
     * @param nearestAutoAlignValue 与当前位置最近的吸附位置
     */
    public void onValueChange(float currentValue, float deltaOfCurValue, float nearestAutoAlignValue) {
        // A zero delta reports no move and leaves the accumulator unchanged.
        if (deltaOfCurValue == 0.0f) {
            onAutoAlign(false, 0.0f, false);
            return;
        }
        accumulatedDelta += deltaOfCurValue;

        // Example: alignDistance 10, slopDistance 5, current 98, point 100, so slopArea is 10.
        // Deltas of 4 and 4 accumulate to 8 with no move. A third delta of 4 makes 12, nextValue
        // 110 is within 10 of 100 and snaps, and moveDistance is 2.
        float slopArea = Math.abs(currentValue - nearestAutoAlignValue) < slopDistance ? alignDistance : 0;
        Debugger.logDebug("AbstractAutoAlignUtil", "onValueChange," +
                "cur：" + currentValue +
                ",nearestAutoAlignValue:" + nearestAutoAlignValue +
                ",del:" + deltaOfCurValue +
                ",mCount:" + accumulatedDelta +
                ",slop:" + slopArea);

        if (Math.abs(accumulatedDelta) > slopArea) {
            boolean isAutoAlign = false;
            float nextValue = accumulatedDelta + currentValue;
            if (Math.abs(nextValue - nearestAutoAlignValue) <= alignDistance) {
                // 下一个值与最近的吸附位置相差足够近，则自动吸附到该位置
                nextValue = nearestAutoAlignValue;
                isAutoAlign = true;
            }
            float moveDistance = nextValue - currentValue;
            // The accumulator empties after every reported move, so the next movement is measured
            // from the new position.
            accumulatedDelta = 0.0f;

            Debugger.logDebug("AbstractAutoAlignUtil", "onValueChange,isAutoAlign:" + isAutoAlign);
            onAutoAlign(true, moveDistance, isAutoAlign);
        } else {
            onAutoAlign(false, 0.0f, false);
            Debugger.logDebug("AbstractAutoAlignUtil", "onValueChange,not need move");
        }
    }

    public void reset() {
        accumulatedDelta = 0.0f;
    }


}
