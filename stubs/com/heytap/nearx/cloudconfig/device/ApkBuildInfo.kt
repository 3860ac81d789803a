// Stand-in for the maker's remote-config client (com.heytap.nearx.cloudconfig), which no registry serves:
// the host app's details sent with config requests.
package com.heytap.nearx.cloudconfig.device

data class ApkBuildInfo @JvmOverloads constructor(
    val channelId: String = "",
    val buildNumber: String = "",
    val appVersionName: String = "",
    val adg: Int = 0,
    val customParams: Map<String, String> = emptyMap()
)
