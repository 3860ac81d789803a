/*
 * Tracks the secure setting double_finger_split_screen_enable and caches whether it equals 1.
 * register first repairs the current user's value, then observes the key for all users, then reads
 * it once, so the cached flag is valid before any change arrives. A user switch only repairs the
 * new user's value. If it was invalid, that write reaches onChange through the all-users observer.
 */
package com.oplus.splitscreen.observer;

import android.app.AppGlobals;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenFingersObserver extends ContentObserver {

    private static final SplitScreenFingersObserver instance = new SplitScreenFingersObserver();

    private boolean enabled;

    public SplitScreenFingersObserver() {
        // Callbacks post to the looper of the thread that first loads this class, because the
        // static instance is built at that point.
        super(new Handler(Looper.myLooper()));
    }

    public static SplitScreenFingersObserver getInstance() {
        return instance;
    }

    public void register(Context context) {
        ensureValidSetting(context);
        registerSettingObserver(context);
        updateEnabledState();
    }

    private void registerSettingObserver(Context context) {
        Uri uri = Settings.Secure.getUriFor("double_finger_split_screen_enable");
        // -1: observe changes for all users
        context.getContentResolver().registerContentObserver(uri, false, this, -1);
        LogUtil.logDebug("SplitScreenObserver", "split screen fingers observer registered");
    }

    private void ensureValidSetting(Context context) {
        // -2: current user
        int value = Settings.Secure.getIntForUser(context.getContentResolver(), "double_finger_split_screen_enable", -1, -2);
        // Any value other than 0 or 1 is replaced with 1, including the -1 returned when the key
        // is unset. A missing setting therefore ends up enabled.
        if ((value != 0) && (value != 1)) {
            Settings.Secure.putIntForUser(context.getContentResolver(), "double_finger_split_screen_enable", 1, -2);
            LogUtil.logDebug("SplitScreenObserver", "split screen fingers observer checkValidity");
        }
    }

    private void updateEnabledState() {
        int value = Settings.Secure.getIntForUser(AppGlobals.getInitialApplication().getContentResolver(), "double_finger_split_screen_enable", -1, -2);
        enabled = (value == 1);
    }

    public void onUserSwitched(Context context) {
        ensureValidSetting(context);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The cached flag is refreshed from the current user's value, not from the URI that
        // changed.
        super.onChange(selfChange);
        updateEnabledState();
        LogUtil.logDebug("SplitScreenObserver", "split screen fingers observer changed, value = " + enabled);
    }
}
