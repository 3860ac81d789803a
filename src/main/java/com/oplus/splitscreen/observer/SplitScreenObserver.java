/*
 * Tracks the secure setting allow_resizeable_screen and forces an exit from split-screen mode
 * whenever it reads as off. register repairs the current user's value, observes the key for all
 * users, then reads it once, and that order gives a valid flag from the start. A user switch only
 * rewrites an invalid value for the new user. Every change notification re-reads the current
 * user's value and may trigger the exit.
 */
package com.oplus.splitscreen.observer;

import android.app.AppGlobals;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenObserver extends ContentObserver {

    private static final SplitScreenObserver instance = new SplitScreenObserver();

    private boolean enabled;

    public SplitScreenObserver() {
        super(new Handler(Looper.myLooper()));
    }

    public static SplitScreenObserver getInstance() {
        return instance;
    }

    public void register(Context context) {
        ensureValidSetting(context);
        registerSettingObserver(context);
        updateEnabledState();
    }

    private void registerSettingObserver(Context context) {
        Uri uri = Settings.Secure.getUriFor("allow_resizeable_screen");
        // -1: observe changes for all users
        context.getContentResolver().registerContentObserver(uri, false, this, -1);
        LogUtil.logDebug("SplitScreenObserver", "split screen observer registered");
    }

    private void ensureValidSetting(Context context) {
        // -2: current user
        int value = Settings.Secure.getIntForUser(context.getContentResolver(), "allow_resizeable_screen", -1, -2);
        // The -1 read for a missing key falls into this branch, so an unset setting is written as
        // 1 (enabled).
        if ((value != 0) && (value != 1)) {
            Settings.Secure.putIntForUser(context.getContentResolver(), "allow_resizeable_screen", 1, -2);
            LogUtil.logDebug("SplitScreenObserver", "split screen observer checkValidity");
        }
    }

    private void updateEnabledState() {
        int value = Settings.Secure.getIntForUser(AppGlobals.getInitialApplication().getContentResolver(), "allow_resizeable_screen", -1, -2);
        // Only exactly 1 counts as enabled; -1 or any other stored number leaves the flag false.
        enabled = (value == 1);
    }

    public void onUserSwitched(Context context) {
        ensureValidSetting(context);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateEnabledState();
        LogUtil.logDebug("SplitScreenObserver", "split screen observer changed, value = " + enabled);
        // Any change that leaves the value other than 1 requests the exit. This happens even when
        // the value was already off before the change.
        if (!enabled) {
            SplitToggleHelper.getInstance().exitSplitScreenMode(9);
        }
    }
}
