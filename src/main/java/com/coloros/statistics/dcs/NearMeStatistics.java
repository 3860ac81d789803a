/*
 * Exposes the statistics client's logging switch, passing it straight to LogUtil.
 */
package com.coloros.statistics.dcs;

import com.coloros.statistics.dcs.util.LogUtil;

/**
 * Entry point of the system statistics (DCS) client as the host uses it.
 */
public class NearMeStatistics {
    /** Turns the client's debug logging on or off. */
    public static void setDebugMode(boolean debug) {
        LogUtil.setEnabled(debug);
    }
}
