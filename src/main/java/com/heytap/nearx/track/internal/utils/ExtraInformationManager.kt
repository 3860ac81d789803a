/*
 * Gives tracked events their device details through one lazily created TVPlugin. isTvDevice
 * returns its isNeedTvPlugin result, and buildExtraInformation has it add device properties to a
 * new JSONObject on each call.
 */
package com.heytap.nearx.track.internal.utils

import com.heytap.nearx.track.internal.utils.device.TVPlugin
import org.json.JSONObject

/**
 * @Description 采集事件中的设备相关信息
 *
 **/
internal object ExtraInformationManager {

    private val tvPlugin by lazy { TVPlugin() }

    fun isTvDevice(): Boolean {
        return tvPlugin.isNeedTvPlugin()
    }

    /**
     * 获取采集事件中的设备相关信息
     */
    fun buildExtraInformation(): JSONObject {
        return JSONObject().apply {
            tvPlugin.addDeviceProperties(this)
        }
    }
}
