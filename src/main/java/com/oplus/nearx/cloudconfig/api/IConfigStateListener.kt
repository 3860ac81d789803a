package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.bean.ConfigData

interface IConfigStateListener {
    fun onConfigUpdated(configId: String)
    fun onConfigNamesReceived(configIdList: List<String>)
    fun onConfigsUpdated(configList: List<ConfigData>)
    fun onConfigsApplied(configList: List<ConfigData>)
    /**
     * All three failure callbacks carry the config type and id. onFailure and onFailureWithThrowable
     * add the step (and a cause); onFailureWithMessage adds the config version and file path.
     */
    fun onFailure(configType: Int, configId: String, step: Int)
    fun onFailureWithMessage(configType: Int, configId: String, configVersion: Int, configFilePath: String)
    fun onFailureWithThrowable(configType: Int, configId: String, step: Int, cause: Throwable?)
}
