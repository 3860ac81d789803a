/*
 * Keeps the SDK-wide settings as a string map that the remote config fills, and reads typed values
 * out of it. The singleton subscribes when it is created, and each push replaces the whole map.
 * Getters read the current map on every call, so a key that is missing or not a number falls back
 * to its default. getUploadInterval also replaces 0 or a negative value with one hour, 3 600 000
 * ms.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.ISDKConfigService
import com.heytap.nearx.track.internal.cloudctrl.dao.SDKConfig
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel
import com.heytap.nearx.track.internal.extension.logger

/**
 * The SDK's global settings from the remote config "TrackGlobalConfig2", each with the default used
 * until (or unless) the config names it.
 */
class SDKConfigService private constructor() : BaseControlService("TrackGlobalConfig2", 0L) {

    companion object {
        private const val TAG = "SDKConfigService"

        @JvmStatic
        val instance: SDKConfigService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SDKConfigService() }
    }

    /**
     * Replaced whole, never changed in place, so readers see either the old or the new map; it is
     * empty until the first push arrives.
     */
    @Volatile
    private var configs: Map<String, String> = emptyMap()

    init {
        register(this)
        getService(ISDKConfigService::class.java)
            .querySDKConfig(emptyList())
            .subscribeOn(Scheduler.io())
            .subscribe { list: List<SDKConfig> ->
                configs = list.associate { it.key to it.value }
                logger.v(TAG, "SDK config updated: $configs")
            }
    }

    /**
     * A value that isn't a whole number, e.g. "abc" or "1.5", gives def.
     */
    private fun long(key: String, def: Long): Long = configs[key]?.toLongOrNull() ?: def

    /**
     * As long, for Int; a value beyond the Int range, e.g. "3000000000", also gives def.
     */
    private fun int(key: String, def: Int): Int = configs[key]?.toIntOrNull() ?: def

    /** Events buffered in a module before its upload is triggered. */
    val eventCountThreshold: Int
        get() = int("eventCountThreshold", 100)

    /** Milliseconds after which a module's buffered events are uploaded anyway. */
    val timeIntervalThreshold: Long
        get() = long("timeIntervalThreshold", 5 * 60 * 1000L)

    /** Accumulated counts flushed once this many are pending. */
    fun getMaxTrackingNum(): Int = int("maxTrackingNum", 100)

    /** Milliseconds after which accumulated counts are flushed anyway. */
    fun getMaxTrackingInterval(): Long = long("maxTrackingInterval", 60 * 1000L)

    /** Rows of non-core events kept per module; older ones are cleared. */
    fun getNotCoreDataThreshold(): Int = int("notCoreDataThreshold", 10000)

    /** Days after which stored events are dropped. */
    fun getOverdueDays(): Int = int("overdueDays", 7)

    /** Milliseconds for connecting, reading and writing an upload. */
    fun getHttpTimeout(): Long = long("httpTimeout", 30 * 1000L)

    /** Milliseconds of the window uploads are grouped in (never 0). */
    fun getUploadInterval(): Long = long("uploadInterval", 60 * 60 * 1000L).takeIf { it > 0 } ?: 60 * 60 * 1000L

    /** The upload host, from the config key "uploadHost"; null when none is configured. */
    fun fetchUploadHost(observer: TimeoutObserver<String?>) {
        // Answers at once from the current map; null until a push names the host.
        observer.sendData(configs["uploadHost"])
    }

    /** The upload settings for a module in [healthLevel], handed to [observer]. */
    fun requestConfig(healthLevel: HealthLevel, observer: TimeoutObserver<Map<String, String>>) {
        // Keeps keys that start with the lowercased level name, e.g. SUB_HEALTH keeps
        // "sub_health_upload"; the observer gets an empty map when none match.
        observer.sendData(configs.filterKeys { it.startsWith(healthLevel.name.lowercase()) })
    }
}
