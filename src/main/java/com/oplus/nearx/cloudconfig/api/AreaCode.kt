package com.oplus.nearx.cloudconfig.api

/**
 * Appends the path directly, so a host() ending in "/" would produce a double slash.
 */
fun AreaCode.checkUpdateUrl(): String {
    return host() + "/v2/checkUpdate"
}
