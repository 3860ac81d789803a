/*
 * Holds one static jump-enabled flag, false until setJumpEnabled changes it.
 */
package com.coloros.common.utils;

public class TripartiteJumpUtils {

    private static boolean jumpEnabled;

    public static void setJumpEnabled(boolean enabled) {
        jumpEnabled = enabled;
    }

    public static boolean isJumpEnabled() {
        return jumpEnabled;
    }
}
