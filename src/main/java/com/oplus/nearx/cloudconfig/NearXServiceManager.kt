/*
 * Looks up a service by its class's fully qualified name in a name-keyed map.
 */
package com.oplus.nearx.cloudconfig

class NearXServiceManager {

    private var services = mapOf<String, Any>()

    fun <T> getService(clazz: Class<T>): T? {
        return services[clazz.name] as? T?
    }
}
