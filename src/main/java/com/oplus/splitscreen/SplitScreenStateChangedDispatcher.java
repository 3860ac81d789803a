/*
 * Single shared dispatcher that reports split-screen mode and minimized-state changes through
 * OplusSplitScreenManager, each as a Bundle holding one boolean. It keeps the last minimized value
 * so that leaving split screen clears the minimized state first. Anything thrown by the manager,
 * Error included, is logged and not rethrown.
 */
package com.oplus.splitscreen;

import android.os.Bundle;
import android.util.Log;

import com.oplus.app.OplusSplitScreenObserver;
import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenStateChangedDispatcher extends OplusSplitScreenObserver {

    private static final SplitScreenStateChangedDispatcher instance = new SplitScreenStateChangedDispatcher();

    private boolean minimized = false;

    private SplitScreenStateChangedDispatcher() {
    }

    public static SplitScreenStateChangedDispatcher getInstance() {
        return instance;
    }

    public void notifySplitScreenModeChanged(boolean isInSplitScreenMode) {
        LogUtil.logDebug("SplitScreenStateChangedDispatcher", "notifySplitScreenModeChanged isInSplitScreenMode: " + isInSplitScreenMode);
        // Example: minimized is true and the mode becomes false, so splitScreenMinimizedChange
        // with false is sent before splitScreenModeChange.
        if (!isInSplitScreenMode && minimized) {
            notifyMinimizedChanged(false);
        }
        Bundle params = new Bundle();
        params.putBoolean("isInSplitScreenMode", isInSplitScreenMode);
        try {
            OplusSplitScreenManager.getInstance().notifySplitScreenStateChanged("splitScreenModeChange", params, true);
        } catch (Exception | Error e) {
            Log.e("SplitScreenStateChangedDispatcher", "notifySplitScreenModeChanged error: " + e);
        }
    }

    public void notifyMinimizedChanged(boolean isMinimized) {
        LogUtil.logDebug("SplitScreenStateChangedDispatcher", "notifySplitScreenModeChanged minimized: " + isMinimized);
        // The flag is stored before sending, so it changes even when the send fails.
        minimized = isMinimized;
        Bundle params = new Bundle();
        params.putBoolean("isMinimized", isMinimized);
        try {
            OplusSplitScreenManager.getInstance().notifySplitScreenStateChanged("splitScreenMinimizedChange", params, true);
        } catch (Exception | Error e) {
            Log.e("SplitScreenStateChangedDispatcher", "notifyMinimizedChanged error: " + e);
        }
    }
}
