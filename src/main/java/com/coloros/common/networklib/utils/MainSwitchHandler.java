/*
 * Provides one process-wide Handler bound to the main looper, so code on any thread can post work
 * to the UI thread.
 */
package com.coloros.common.networklib.utils;

import android.os.Handler;
import android.os.Looper;

public class MainSwitchHandler extends Handler {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed handler to
     * other threads.
     */
    private static volatile MainSwitchHandler instance;

    private MainSwitchHandler() {
        super(Looper.getMainLooper());
    }

    public static MainSwitchHandler getInstance() {
        if (instance == null) {
            synchronized (MainSwitchHandler.class) {
                if (instance == null) {
                    instance = new MainSwitchHandler();
                }
            }
        }
        return instance;
    }

}
