/*
 * Provides a config's file as its only entity: report sets configFile from the trace's path and
 * passes config id and file to an optional callback, while queryEntities returns a one-element
 * list holding the file at the trace's current path, whether or not that file exists.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.io.File

internal class EntityFileProvider : EntityProvider<File> {

    private lateinit var trace: ConfigTrace
    private lateinit var configId: String
    private var callback: ((configId: String, file: File) -> Unit)? = null
    private lateinit var configFile: File
    /**
     * Ignores its path argument and uses trace.configPath; the callback fires when the id matches
     * and the file exists, or when the version is negative and the file is missing.
     */
    override fun report(configId: String, configVersion: Int, path: String) {
        val file = File(trace.configPath)
        if (configVersion < 0 && !file.exists() && trace.configId == configId) {
            configFile = File(trace.configPath)
            this.notifyCallback()
        } else if (trace.configId == configId && file.exists()) {
            configFile = file
            this.notifyCallback()
        }
    }

    private fun notifyCallback() {
        callback?.invoke(configId, configFile)
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<File> {
        // Rebuilds the File when it was never set or the trace path has changed.
        if (!::configFile.isInitialized || configFile.absolutePath != trace.configPath) {
            configFile = File(trace.configPath)
        }
        return listOf(configFile)
    }
}
