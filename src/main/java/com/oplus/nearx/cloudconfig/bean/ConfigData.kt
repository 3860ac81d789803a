/*
 * Holds a config's id, type and version; only the version can change after construction.
 */
package com.oplus.nearx.cloudconfig.bean

data class ConfigData(val configId: String ,val configType: Int,var configVersion: Int)
