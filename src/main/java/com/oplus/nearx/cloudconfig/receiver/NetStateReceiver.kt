/*
 * register keeps at most one receiver per ctrl and registers it on the application context. On
 * each connectivity broadcast while the network is up, the receiver hands ctrl.checkUpdate(false)
 * to Scheduler rather than running it inside onReceive.
 */
package com.oplus.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.observable.Scheduler

/**
 * Checks the configs for updates when the device gets back online (one receiver per ctrl).
 */
class NetStateReceiver private constructor(
    private val ctrl: CloudConfigCtrl,
    private val dirConfig: DirConfig
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Other actions, and broadcasts that arrive while offline, are ignored.
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION && ctrl.isNetworkAvailable()) {
            Scheduler.execute(Runnable { ctrl.checkUpdate(false) })
        }
    }

    companion object {
        private val receivers = java.util.concurrent.ConcurrentHashMap<CloudConfigCtrl, NetStateReceiver>()

        @Suppress("DEPRECATION")
        @JvmStatic
        fun register(context: Context, ctrl: CloudConfigCtrl, dirConfig: DirConfig) {
            val receiver = NetStateReceiver(ctrl, dirConfig)
            // putIfAbsent makes a repeated register for the same ctrl do nothing, so each ctrl's
            // receiver is registered only once.
            if (receivers.putIfAbsent(ctrl, receiver) == null) {
                context.applicationContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
    }
}
