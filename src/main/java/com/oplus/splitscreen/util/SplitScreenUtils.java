/*
 * Fetches all top app infos from the system activity manager and returns null rather than
 * propagating any failure.
 */
package com.oplus.splitscreen.util;

import android.app.OplusActivityManager;

import com.oplus.app.OplusAppInfo;

import java.util.List;

public class SplitScreenUtils {

    public static List<OplusAppInfo> getAllTopAppInfos() {
        OplusActivityManager oplusActivityManager = new OplusActivityManager();
        List<OplusAppInfo> topAppInfos = null;
        // Catching Throwable also covers linkage errors such as a missing method at runtime; these
        // are only logged.
        try {
            topAppInfos = oplusActivityManager.getAllTopAppInfos();
        } catch (Throwable t) {
            LogUtil.logDebug("SplitScreenUtils", "getAllTopAppInfo t:" + t.getMessage());
        }
        return topAppInfos;
    }
}
