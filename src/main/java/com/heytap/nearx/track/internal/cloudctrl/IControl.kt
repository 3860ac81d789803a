/*
 * Contract for one product's remote-config control, through which config services are obtained.
 * defaultControl answers with an empty config name, version -1 and no updates, yet still creates
 * working services.
 */
package com.heytap.nearx.track.internal.cloudctrl

/**
 * A product's remote-config control: its configs, their version and its config services.
 */
interface IControl {
    fun notifyUpdate(compassVersion: Int)

    fun getConfigInfo(): Pair<String, Int>

    fun checkUpdate(): Boolean

    fun <T> getService(clazz: Class<T>): T

    companion object {
        /**
         * Used while the SDK has no build info: no configs, nothing to update, and services made by
         * a client for no product.
         */
        @JvmStatic
        fun defaultControl(): IControl = object : IControl {
            override fun notifyUpdate(compassVersion: Int) {}
            // An empty name and version -1 describe the state of holding no config.
            override fun getConfigInfo(): Pair<String, Int> = "" to -1
            override fun checkUpdate(): Boolean = false
            // Each call builds a new client from the application and creates the service from it,
            // so nothing is shared between calls.
            override fun <T> getService(clazz: Class<T>): T =
                com.heytap.nearx.cloudconfig.CloudConfigCtrl.Builder()
                    .build(com.heytap.nearx.track.internal.common.content.GlobalConfigHelper.application)
                    .create(clazz)
        }
    }
}
