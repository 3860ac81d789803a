/*
 * Listens for user-switch broadcasts and, on each switch, has both settings observers re-check
 * their per-user setting. register must run once before any switch can be delivered, and the
 * single shared instance is the receiver that gets registered.
 */
package com.oplus.splitscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;

import com.oplus.splitscreen.util.LogUtil;

public class MultiUserObserver extends BroadcastReceiver {

    private static final MultiUserObserver instance = new MultiUserObserver();

    public static MultiUserObserver getInstance() {
        return instance;
    }

    public void register(Context context) {
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_USER_SWITCHED);
        // Registering for UserHandle.ALL means the switch broadcast arrives whichever user is in
        // the foreground.
        context.registerReceiverAsUser(this, UserHandle.ALL, userFilter, null, null);
        LogUtil.logDebug("MultiUserObserver", "multi user observer registered");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logDebug("MultiUserObserver", "multi user switch");
        SplitScreenObserver.getInstance().onUserSwitched(context);
        SplitScreenFingersObserver.getInstance().onUserSwitched(context);
    }
}
