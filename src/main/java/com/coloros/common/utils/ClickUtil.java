/*
 * Debounces clicks using one timestamp and one last mark held in static fields, so every caller
 * shares the same 500 ms window. A call that is not a repeat records the current time and mark,
 * while a repeat leaves them unchanged, so the window counts from the last accepted click.
 */
package com.coloros.common.utils;

/**
 * FUNCTION: 按钮快速点击控制
 */

public class ClickUtil {
    private static long lastClickTime;
    private static String lastClickTarget;

    /**
     * Ignores marks and clears the stored mark, so a marked check right after this one is never
     * treated as a repeat.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // 如果点击时间间隔在0~500ms，则认为是连续点击
        if (0L < timeD && timeD < 500L) {
            return true;
        }
        lastClickTime = currentTime;
        lastClickTarget = null;
        return false;
    }

    /**
     * 只有连续click的是同一个mark，才归属于重复操作，不执行
     *
     * @param mark
     *            传入一个标识创建一个不同的trace
     * @return boolean
     */
    public static boolean isFastClick(int mark) {
        // The int becomes its decimal string, so mark 3 and mark "3" count as the same target.
        return isFastClick("" + mark);
    }

    /**
     * 只有连续click的是同一个mark，才归属于重复操作，不执行
     *
     * @param mark
     *            传入一个标识创建一个不同的trace
     * @return boolean
     */
    public static boolean isFastClick(String mark) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // 如果点击时间间隔在0~500ms，并且mark一样，则认为是连续点击
        if (0L < timeD && timeD < 500L && mark.equals(lastClickTarget)) {
            return true;
        }
        lastClickTime = currentTime;
        lastClickTarget = mark;
        return false;
    }
}
