/*
 * Lazily created singleton that registers four observers with the application context when first
 * built, and forwards split-screen exit and state queries to a LegacySplitScreenController. Until
 * that controller is set, both operations log and return, with false for the query. Exit requests
 * are posted to the controller's main handler and checked again there.
 */
package com.oplus.splitscreen;

import android.app.AppGlobals;
import android.content.Context;

import com.android.wm.shell.legacysplitscreen.LegacySplitScreenController;
import com.oplus.splitscreen.observer.MultiUserObserver;
import com.oplus.splitscreen.observer.SplitScreenEnterpriseObserver;
import com.oplus.splitscreen.observer.SplitScreenFingersObserver;
import com.oplus.splitscreen.observer.SplitScreenObserver;
import com.oplus.splitscreen.util.LogUtil;

public class SplitToggleHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SplitToggleHelper instance;

    private LegacySplitScreenController splitScreenController;

    private int state = 0;
    private boolean initialized = false;

    private Context context;

    private SplitToggleHelper() {
        // The constructor runs once through getInstance, so this class registers each observer
        // once.
        context = AppGlobals.getInitialApplication();
        SplitScreenObserver.getInstance().register(context);
        SplitScreenFingersObserver.getInstance().register(context);
        MultiUserObserver.getInstance().register(context);
        SplitScreenEnterpriseObserver.getInstance().register(context);
    }

    public static SplitToggleHelper getInstance() {
        if (instance == null) {
            synchronized (SplitToggleHelper.class) {
                if (instance == null) {
                    instance = new SplitToggleHelper();
                }
            }
        }
        return instance;
    }

    public void exitSplitScreenMode(int exitReason) {
        if (splitScreenController == null) {
            LogUtil.logDebug("SplitToggleHelper", "exitSplitScreenMode error, SplitToggleHelper is not ready");
            return;
        }

        // The null check runs on the calling thread; the exit itself runs on the main thread.
        splitScreenController.getMainHandler().post(() -> doExitSplitScreen(exitReason));
    }

    private void doExitSplitScreen(int exitReason) {
        // Split screen may end between posting and running, so the state is checked again on the
        // main thread.
        if (!splitScreenController.isSplitActive()) {
            LogUtil.logDebug("SplitToggleHelper", "Exit split-screen mode when not in multi-window!");
            return;
        }
        LogUtil.logDebug("SplitToggleHelper", "Exit split-screen mode, state:" + exitReason);
        splitScreenController.exitSplitScreen(exitReason);
    }

    public boolean isSplittingScreen() {
        if (splitScreenController == null) {
            LogUtil.logDebug("SplitToggleHelper", "isSplittingScreen error, SplitToggleHelper is not ready");
            return false;
        }

        // Unlike exit, this query is not posted and reads the controller on the calling thread.
        return splitScreenController.isSplitActive();
    }

    public void setState(int state) {
        this.state = state;
    }
}
