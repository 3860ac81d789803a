/*
 * Works out once whether the app runs in its main process by comparing the package name with the
 * name of the running process that has the current pid.
 */
package com.heytap.nearx.track.internal.utils

import android.app.ActivityManager
import android.content.Context
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper

object ProcessUtil {

    /**
     * The comparison runs on the first read of isMainProcess and is then kept.
     */
    private val mainProcessLazy = lazy {
        GlobalConfigHelper.application.packageName ==
                getCurrentProcessName()
    }

    val isMainProcess: Boolean by mainProcessLazy

    /**
     * 获取当前进程名
     *
     */
    private fun getCurrentProcessName(): String {
        // This is the fallback, so a thrown exception or no matching pid makes the process count
        // as main.
        var packageName = GlobalConfigHelper.application.packageName
        try {
            val pid = android.os.Process.myPid()
            val manager =
                GlobalConfigHelper.application
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    packageName = process.processName
                }
            }
        } catch (e: Exception) {
        }

        return packageName
    }

}
