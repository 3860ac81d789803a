package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.bean.ConfigData

interface IConfigStateListener {
    fun onConfigUpdated(configName: String)
    fun onConfigNamesReceived(configNames: List<String>)
    fun onConfigsUpdated(configBeans: List<ConfigData>)
    fun onConfigsApplied(configBeans: List<ConfigData>)
    /**
     * All three failure callbacks carry status, hint and cmd. The later two add a message or a
     * throwable.
     */
    fun onFailure(status: Int, hint: String, cmd: Int)
    fun onFailureWithMessage(status: Int, hint: String, cmd: Int, message: String)
    fun onFailureWithThrowable(status: Int, hint: String, cmd: Int, throwable: Throwable?)
}
