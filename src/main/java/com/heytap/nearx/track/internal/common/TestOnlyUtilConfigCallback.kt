/*
 * Converts a ModuleConfig (nullable) callback into a String callback by passing along
 * config.toString().
 */
package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.internal.storage.data.ModuleConfig

internal class TestOnlyUtilConfigCallback(
    private val callback: (String) -> Unit
) : (ModuleConfig?) -> Unit {

    override fun invoke(config: ModuleConfig?) {
        callback(config.toString())
    }
}
