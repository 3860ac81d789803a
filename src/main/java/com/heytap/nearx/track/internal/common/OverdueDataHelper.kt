/*
 * Removes stale tracking data from the per-module databases on two throttled schedules.
 * clearNotCoreData runs at most once per two hours of elapsed realtime and deletes by the
 * configured threshold. clearOverdueData runs at most once a week, keeps its last-run time in
 * shared preferences, and clears records older than the configured number of days. Both rely on
 * in-memory timestamps in this singleton.
 */
package com.heytap.nearx.track.internal.common

import android.os.SystemClock
import android.text.format.DateUtils
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.storage.TrackDbManager

/**
 * 过期清除数据整理
 */
object OverdueDataHelper {

    /**
     * -1 means the saved time has not yet been read from preferences.
     */
    private var lastCheckTime: Long = -1L
    private var lastClearRealtime = 0L

    /**
     * 每两个小时清一次非核心事件数据，未到时间则直接回调
     */
    fun clearNotCoreData(moduleId: Long, callback: () -> Unit) {
        val realtime: Long = SystemClock.elapsedRealtime()
        // 7200000 ms is two hours. For example, with a last clear at 1000 and now at 7201000, the
        // gap equals the limit, so a clear runs.
        if (!(realtime - lastClearRealtime >= 7200000L)) {
            callback()
            return
        }

        // The timestamp is updated before the asynchronous delete, so calls made while it is
        // running skip straight to their callback.
        lastClearRealtime = realtime
        val coreSql = SDKConfigService.instance.getNotCoreDataThreshold()
        TrackDbManager.instance.getDataDb(moduleId).deleteByModuleId(coreSql.toLong(), {
            ("moduleId=[$moduleId], size=[$it]").printLogForAnalysis("ClearNotCoreData")
            callback()
        })
    }


    /* 每7天按配置的过期天数清除一次各模块的过期数据 */
    fun clearOverdueData() {

        if (lastCheckTime == -1L) {
            lastCheckTime =
                SharePreHelper.getSharePreIO()
                    .getLong("last_check_overdue_time", 0L)
        }
        val now = System.currentTimeMillis()
        // abs also starts a clear when the saved time is a week or more ahead of the clock, for
        // instance after the clock was set back.
        if (Math.abs(now - lastCheckTime) >= DateUtils.WEEK_IN_MILLIS) {
            lastCheckTime = now
            SharePreHelper.getSharePreIO()
                .putLong("last_check_overdue_time", now)
            // With 7 configured days, this is 604800000 ms.
            val overdueTime = DateUtils.DAY_IN_MILLIS * SDKConfigService.instance.getOverdueDays()
            ContextManager.instance.getTrackModuleIdList { moduleIds ->
                moduleIds?.forEach {
                    TrackDbManager.instance.getDataDb(it).clearByModuleId(overdueTime, { size ->
                        ("moduleId=[$it], size=[$size]").printLogForAnalysis("ClearData")
                    })
                }
            }
        }
    }
}
