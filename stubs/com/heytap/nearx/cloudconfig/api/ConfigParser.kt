// Stand-in for the maker's remote-config client (com.heytap.nearx.cloudconfig), which no registry serves:
// names the config (code and version) that a service interface reads.
package com.heytap.nearx.cloudconfig.api

interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>
}

/** The region whose config servers a client talks to. */
enum class AreaCode { CN, SEA, SA, EU }
