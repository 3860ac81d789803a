package com.oplus.nearx.cloudconfig.api

/**
 * The areas that have a config server. The server of an area is a setting (the system property
 * com.oplus.nearx.cloudconfig.host.<AREA>); with none set the area has no server.
 */
enum class AreaCode {
    CN, SEA, SA, EU;

    fun host(): String = System.getProperty("com.oplus.nearx.cloudconfig.host.$name") ?: ""
}

/**
 * Appends the path directly, so a host() ending in "/" would produce a double slash.
 */
fun AreaCode.checkUpdateUrl(): String {
    return host() + "/v2/checkUpdate"
}
