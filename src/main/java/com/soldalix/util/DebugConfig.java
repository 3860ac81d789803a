/*
 * Process-wide debug switches that MatUtils.dumpMat reads on each call. The fields are volatile,
 * so a change made on any thread is seen by later dumps.
 */
package com.soldalix.util;

/**
 * Debug output of the classifiers: the folder dumps go to, and how much is dumped (0 none; 3 and
 * up the preprocessed input images).
 */
public final class DebugConfig {
    /**
     * dumpMat writes images only when debugLevel is at least this value.
     */
    public static final int LEVEL_IMAGES = 3;

    public static volatile String debugRoot;
    public static volatile int debugLevel = 0;

    private DebugConfig() {
    }
}
