/*
 * Holds the process-wide state of the tracking SDK and the config used to set it up. Init runs
 * entirely under lock. It stores the application, and outside the main process first forwards the
 * config to a ContentProvider. It then copies the config into GlobalConfigHelper, builds the
 * Logger, starts lifecycle handling, schedules exception handler setup on the executor and sets up
 * visualized tracking. TrackConfig is an immutable snapshot made by its Builder, whose build call
 * requires an ApkBuildInfo.
 */
package com.heytap.nearx.track

import android.app.Application
import android.net.Uri
import android.util.Log
import com.heytap.nearx.track.internal.autoevent.StatExceptionHandler
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.extension.runOnExecutor
import com.heytap.nearx.track.internal.storage.db.TrackProviderKey
import com.heytap.nearx.track.internal.utils.DataTransformUtil
import com.heytap.nearx.track.internal.utils.LogLevel
import com.heytap.nearx.track.internal.utils.Logger
import com.heytap.nearx.track.internal.utils.ProcessUtil
import java.util.concurrent.Executor

/**
 * 统计实例化入口类
 *
 */
object NearxTrackHelper {

    /**
     * As a JvmField it is a plain static field for Java callers; init sets it to true and never
     * reads it.
     */
    @JvmField
    var initialized: Boolean = false

    /**
     * 获取 Logger 实例，未初始化时为 {@code null }
     */
    var logger: Logger? = null
        /**
         * Only init assigns the logger, so it stays null until init has run.
         */
        private set
    var application: Application? = null
    /**
     * Monitor that keeps concurrent init calls from interleaving their writes to the shared
     * config.
     */
    val lock = Any()

    /**
     * @param trackConfig: TrackConfig 统计依赖配置
     */
    @JvmStatic
    fun init(application: Application, trackConfig: TrackConfig) {
        synchronized(lock) {
            this.application = application
            // 非主进程时通过 ContentProvider 传递配置
            if (!ProcessUtil.isMainProcess) {
                // This runs before the global config fields below are assigned, so the provider
                // receives the config passed in, not earlier globals.
                notifyConfigProvider(application, trackConfig)
            }

            //组件初始化完成
            initialized = true
            GlobalConfigHelper.env = trackConfig.env
            GlobalConfigHelper.buildInfo = trackConfig.buildInfo
            GlobalConfigHelper.executor = trackConfig.executor
            GlobalConfigHelper.timeoutMillis = trackConfig.timeout
            GlobalConfigHelper.uploadStrategy = trackConfig.triggerStrategy

            // Each init call replaces the logger; a hook is attached only when the config carries
            // one.
            logger = Logger(trackConfig.logLevel).apply {
                trackConfig.logHook?.let { hook ->
                    addLogHook(hook)
                }
            }
            AppLifeManager.instance.initSdkCore(application)
            // 初始化相关依赖
            runOnExecutor {
                //这边是初始化统计进行异常捕获
                StatExceptionHandler.instance()
            }
            // 初始化可视化埋点
            TrackVisualizeAsmHelper.initArms(application)
        }
    }

    private fun notifyConfigProvider(application: Application, config: TrackConfig) {
        // The provider path gets "/moduleId/bindTrackContext" appended to the config provider base
        // URI.
        val uriPath = "${TrackProviderKey.ConfigProviderURI}/moduleId/bindTrackContext"
        // Any exception from parsing, converting or the provider update is caught and logged under
        // the "ProcessData" tag, so init goes on.
        try {
            val uri = Uri.parse(uriPath)

            val values = DataTransformUtil.trackConfigToValues(config)
            application.contentResolver.update(
                uri,
                values,
                null,
                null
            )

        } catch (e: Exception) {
            ("invokeConfigProvider " + uriPath + "  and  exception is" +
                    " " + Log.getStackTraceString(e)).printLogForAnalysis("ProcessData")
        }
    }

    /**
     * 用于开启或者关闭 log
     *
     * @param enabled true 为开启 log 输出，false 为关闭 log 输出，默认为关闭状态
     */
    @JvmStatic
    fun setDebugMode(enabled: Boolean) {
        // Writes only a global flag, independent of init, so it can be called before or after it.
        GlobalConfigHelper.enabled = enabled
    }

    /**
     * @property buildInfo: ApkBuildInfo 关联宿主APK的信息
     * @property logHook: ILogHook SDK日志的回调接口，用于客户端自定义保存SDK运行日志。
     * @property logLevel: LogLevel  log的打印等级，Default=LEVEL_NONE
     */
    class TrackConfig private constructor(builder: Builder) {
        /**
         * Values are copied from the builder once; the private constructor leaves Builder.build as
         * the only way to create a config.
         */
        val buildInfo: ApkBuildInfo = builder.apkBuildInfo
        val env: TrackEnv = builder.env
        val logHook: Logger.ILogHook? = builder.logHook
        val logLevel: LogLevel = builder.logLevel
        val executor: Executor? = builder.executor
        val timeout: Int = builder.timeout
        val triggerStrategy: uploadTriggerStrategy? = builder.triggerStrategy

        class Builder {
            /**
             * Assigned only inside build, so reading it before build throws
             * UninitializedPropertyAccessException.
             */
            lateinit var apkBuildInfo: ApkBuildInfo
            var env = TrackEnv.RELEASE
                private set
            var logHook: Logger.ILogHook? = null
                private set
            var logLevel = LogLevel.LEVEL_NONE
                private set
            var executor: Executor? = null
                private set
            /**
             * Default is 30 * 1000 = 30000; init stores it as timeoutMillis.
             */
            var timeout = 30 * 1000
                private set
            var triggerStrategy: uploadTriggerStrategy? = null
                private set

            /**
             * Each setter returns the same builder through apply, so calls can be chained.
             */
            fun setEnv(env: TrackEnv) = apply { this.env = env }

            fun setLogHook(logHook: Logger.ILogHook) = apply { this.logHook = logHook }

            fun setExecutor(executor: Executor) = apply { this.executor = executor }

            fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

            fun setTimeout(timeout: Int) = apply { this.timeout = timeout }

            fun setTriggerStrategy(triggerStrategy: uploadTriggerStrategy) =
                apply { this.triggerStrategy = triggerStrategy }

            /**
             * Every build call sets the build info and creates a new config from the builder's
             * current values.
             */
            fun build(buildInfo: ApkBuildInfo) = TrackConfig(this.apply {
                apkBuildInfo = buildInfo
            })
        }



    }


}
