/*
 * Turns an enterprise "disable split screen" broadcast into an exit from split-screen mode. After
 * register, each matching broadcast has its disableStatus extra read. Only when that extra is true
 * and a split is currently showing does the shared toggle helper leave split mode.
 */
package com.oplus.splitscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenEnterpriseObserver extends BroadcastReceiver {

    private static final String TAG_SPLIT_SCREEN_ENTERPRISE_OBSERVER = "SplitScreenEnterpriseObserver";

    private static final SplitScreenEnterpriseObserver instance = new SplitScreenEnterpriseObserver();

    public static SplitScreenEnterpriseObserver getInstance() {
        return instance;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("enterprise.intent.action.DISABLE_SPLITSCREEN");
        context.registerReceiver(this, filter);
        LogUtil.logDebug(TAG_SPLIT_SCREEN_ENTERPRISE_OBSERVER, "split screen enterprise observer registered");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logDebug(TAG_SPLIT_SCREEN_ENTERPRISE_OBSERVER, "split screen enterprise observer receive");
        // A missing extra counts as false, so a broadcast without it never exits split mode.
        boolean disabled = intent.getBooleanExtra("disableStatus", false);
        final SplitToggleHelper helper = SplitToggleHelper.getInstance();
        // The helper instance can be null, so it is checked before asking whether a split is
        // active.
        if (disabled && (helper != null) && helper.isSplittingScreen()) {
            helper.exitSplitScreenMode(100);
        }
    }
}
