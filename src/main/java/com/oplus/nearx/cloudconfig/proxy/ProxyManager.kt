/*
 * Resolves a service class's endpoint pair from the parser registered for that class, or the
 * default parser, and caches each result per class in a concurrent map.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import java.util.concurrent.ConcurrentHashMap

internal class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) : ConfigParser {
    private val parsers = ConcurrentHashMap<Class<*>, ConfigParser>()
    private val endpointCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    private val fileService by lazy {
        FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.logger)
    }

    override fun resolveEndpoint(service: Class<*>): Pair<String, Int> {
        // A cached pair is returned without asking any parser again, so a class already resolved
        // keeps its first endpoint.
        endpointCache[service]?.let {
            return it
        }
        val endpoint = (parsers[service] ?: ConfigParser.defaultParser()).resolveEndpoint(service)
        endpointCache[service] = endpoint
        return endpoint
    }
}
