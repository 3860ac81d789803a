/*
 * Holds the per-module tracking state for one moduleId: an event counter with a reset timestamp
 * that decides when an upload is due, lazily built rule and health services, an exception
 * collector, and a module config cached over the database. Instances come from ContextManager. A
 * true result from addCountAndCheck also clears the counter and restarts the time window.
 * getConfig serves the cache first and otherwise fills it from an asynchronous database query.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.cloudctrl.BlackEventRuleService
import com.heytap.nearx.track.internal.cloudctrl.EventRuleService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.cloudctrl.VisualWhiteEventRuleService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.troublectrl.HealthChecker
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class TrackContext(val moduleId: Long) {
  companion object {
    /**
     * The start of the SDK's provider authorities: the host's package name.
     */
    val _AUTHORITY_: String
      get() = GlobalConfigHelper.application.packageName

    @JvmStatic
    fun getInstance(moduleId: Long): TrackContext =
        ContextManager.instance.getTrackContext(moduleId)

    fun getAppInstance(): TrackContext? {
      val appModuleId = AppModuleIdHelper.appModuleId
      // A zero appModuleId is treated as unset and yields null instead of a context lookup.
      return if (appModuleId == 0L) null else getInstance(appModuleId)
    }
  }

  private val counter = AtomicInteger(0)
  private var config: ModuleConfig? = null
  private val lastResetTime = AtomicLong(System.currentTimeMillis())
  private val exceptionCollector: TrackExceptionCollector = TrackExceptionCollector.create(
      GlobalConfigHelper.application, moduleId
  )
  internal val eventRuleService: EventRuleService by lazy {
    EventRuleService(
        moduleId
    )
  }
  internal val blackEventRuleService: BlackEventRuleService by lazy {
    BlackEventRuleService(
        moduleId
    )
  }
  internal val visualWhiteEventRuleService: VisualWhiteEventRuleService by lazy {
    VisualWhiteEventRuleService(
        moduleId
    )
  }
  internal val healthChecker: HealthChecker by lazy { HealthChecker(moduleId) }

  fun uploadEvents() {
    TrackUploadManager.dispatchUploads(listOf(moduleId))
  }

  fun registerExceptionProcess(process: IExceptionProcess) {
    exceptionCollector.register(process)
  }

  fun resetCount() {
    counter.set(0)
    lastResetTime.set(System.currentTimeMillis())
  }

  /**
   * Get the injection of dependencies for this business line
   */
  val exceptionProcess: IExceptionProcess?
    get() =
      exceptionCollector.interceptor?.process

  /**
   * Adds count atomically and returns true once the total reaches eventCountThreshold or more
   * milliseconds than timeIntervalThreshold have passed since the last reset. For example, with a
   * threshold of 100 and a counter at 95, adding 10 gives 105, so the call returns true and the
   * counter drops back to 0.
   */
  fun addCountAndCheck(count: Int): Boolean {
    val cnt = counter.addAndGet(count)
    val currentTimeMillis = System.currentTimeMillis()
    val countRule = cnt >= SDKConfigService.instance.eventCountThreshold
    // abs keeps the time rule firing even if the clock has moved backwards.
    val timeRule =
        Math.abs(
            currentTimeMillis - lastResetTime.get()
        ) > SDKConfigService.instance.timeIntervalThreshold
    return if (countRule || timeRule) {
      ("moduleId=[" + moduleId + "], 满条数规则=[" + countRule + "], 满时间规则=["
          + timeRule + "]").printLogForAnalysis("TrackCount")
      resetCount()
      true
    } else {
      false
    }
  }

  /**
   * The callback runs at once from the cache or later from the database query, and gets null when
   * neither holds a config.
   */
  fun getConfig(callback: (ModuleConfig?) -> Unit) {
    val cachedConfig = config
    if (cachedConfig != null) {
      callback.invoke(cachedConfig)
      return
    }
    TrackDbManager.instance.getConfigDbIo().queryModuleConfig(moduleId) { config ->
      if (config != null) {
        // Passing false stores the loaded config only if none was set in the meantime, so a newer
        // value saved through setConfig is not overwritten.
        setConfig(config, false)
      }
      // The callback reads the field rather than the query result, so it receives whichever config
      // ended up cached.
      callback.invoke(
          this@TrackContext.config
      )
    }
  }

  @Synchronized
  fun setConfig(
    moduleConfig: ModuleConfig,
    saveToDb: Boolean
  ) {
    // With saveToDb the config always replaces the cache and is persisted. Otherwise it only fills
    // an empty cache.
    if (saveToDb) {
      this.config = moduleConfig
      TrackDbManager.instance.getConfigDbIo().insertOrUpdateModuleConfig(
          moduleConfig, null
      )
    } else {
      if (this.config == null) {
        this.config = moduleConfig
      }
    }
  }

  /**
   * Hashing and equality use only moduleId, so contexts for the same module compare equal.
   */
  override fun hashCode(): Int {
    return moduleId.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TrackContext
    return moduleId == other.moduleId
  }
}
