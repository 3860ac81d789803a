/*
 * Adds TV-specific fields to a JSON object of device properties. isNeedTvPlugin returns true only
 * when the UI mode is television and the class com.statistics.track.TvPluginInfo can be loaded.
 * addDeviceProperties sets the device type to "TV" and fills the version by calling that class's
 * static getTvInfo(Context) through reflection. Both paths read GlobalConfigHelper.application, so
 * it must be set before either is called.
 */
package com.heytap.nearx.track.internal.utils.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.logger
import org.json.JSONObject

internal class TVPlugin {
    private val tag = TVPlugin::class.java.simpleName
    fun addDeviceProperties(jsonObject: JSONObject): JSONObject {
        // The backslash escapes Kotlin string templating, so the key literally begins with a
        // dollar sign.
        jsonObject.put("\$device_type", "TV")
        jsonObject.put("\$device_version", queryTvInfo())
        return jsonObject
    }

    /**
     * tv版本
     */
    private fun queryTvInfo(): String {
        // Keeps its initial value if loading the class, finding the method, invoking it or casting
        // the result throws; a null result also fails the String cast and is caught.
        var info = ""
        try {
            val tvInfoClazz = Class.forName("com.statistics.track.TvPluginInfo")
            val getTvInfo = tvInfoClazz.getDeclaredMethod("getTvInfo", Context::class.java)
            getTvInfo.isAccessible = true
            // The receiver is null, so getTvInfo must be static; it is passed the application as
            // its Context.
            val result = getTvInfo.invoke(null, GlobalConfigHelper.application)
            logger.i(tag,"getTVInfo  getTVInfo info  is $result")
            info = result as String
        } catch (exception: Exception) {
            logger.d(tag,"getTVInfo  exception is ${Log.getStackTraceString(exception)}")
        }
        return info
    }

    /**
     * 是否需要对接TV插件
     */
    fun isNeedTvPlugin(): Boolean {
        var result = false
        if (isTelevision(GlobalConfigHelper.application)) {
            try {
                // Only checks that the class loads; a missing getTvInfo method is caught later in
                // queryTvInfo.
                Class.forName("com.statistics.track.TvPluginInfo")
                result = true
            } catch (exception: Exception) {
                logger.d(tag,"isNeedTVPlugin  exception is ${Log.getStackTraceString(exception)}")
            }
        }
        result.also {
            logger.i(tag,"isNeedTVPlugin  result info  is $it")
            return it
        }
    }

    /**
     * 是否为TV版
     */
    private fun isTelevision(context: Context): Boolean {
        // Only UI_MODE_TYPE_TELEVISION counts as TV; any other mode type leaves the result false.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // 默认是手机
        var result = false

        // 是电视
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            result = true
        }
        logger.i(tag,"getTVInfo  getTVInfo info  is $result")
        return result
    }
}
