/*
 * Maps a service interface to the config code and version it reads, by default from its Config
 * annotation.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.anotation.Config

/**
 * Names the config (code and version) a service interface reads.
 */
interface ConfigParser {
    /**
     * Returns the config code first and the version second.
     */
    fun resolveEndpoint(service: Class<*>): Pair<String, Int>

    companion object {
        /**
         * Reads the service's [Config] annotation: its key is the config code; the version is -1
         * (the latest). A service without the annotation is refused.
         */
        @JvmStatic
        fun defaultParser(): ConfigParser = object : ConfigParser {
            override fun resolveEndpoint(service: Class<*>): Pair<String, Int> {
                val config = service.getAnnotation(Config::class.java)
                // A missing annotation or an empty key throws IllegalArgumentException with the
                // service class name in the message.
                require(config != null && config.key.isNotEmpty()) {
                    "make sure you have set annotation Config with a key on ${service.name}"
                }
                return config.key to -1
            }
        }
    }
}
