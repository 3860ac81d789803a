/*
 * Runs an entity query against whichever provider is configured and passes the resulting list to
 * an IDataWrapper. Database rows can be mapped through an entity converter looked up from
 * cloudConfigCtrl. Plugin and file providers return their lists unchanged, and any other provider
 * yields an empty list. The lateinit fields must be set before the first query.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.QueryConverter
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

internal open class QueryExecutor<T> {
    private lateinit var cloudConfigCtrl: CloudConfigCtrl
    lateinit var tag: String
    private lateinit var provider: EntityProvider<*>
    internal lateinit var configId: String
    private lateinit var converterInitialized: AtomicBoolean

    fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {

        // Any exception is logged, and the adapter gets an empty list instead, so the caller
        // receives the params' default value rather than an error.
        return try {
            val result: List<Any?>? = when (provider) {
                is EntityDBProvider -> {
                    val converter = getConverter(queryParams, CoreEntity::class.java)
                    (provider as EntityDBProvider).queryEntities(queryParams)
                            ?.filterNotNull()?.map {
                                // Rows the converter leaves as null, or all rows when there is no
                                // converter, pass through unchanged.
                                converter?.convert(it) ?: it
                            }
                }
                is EntityPluginFileProvider -> {
                    (provider as EntityPluginFileProvider).queryManifests(queryParams)
                }
                is EntityFileProvider -> {
                    (provider as EntityFileProvider).queryEntities(queryParams)
                }
                else -> emptyList()
            }
            cloudConfigCtrl.logger.i("Query[$tag]", "\n$queryParams, " +
                    "\nEntityProvider：${provider::class.java.simpleName}, " +
                    "\nQueryResult：$result")
            adapter.adapt(queryParams, result)
        } catch (e: Exception) {
            cloudConfigCtrl.logger.e("Query[$tag]", "query entities failed , " +
                    "reason is $e")
            adapter.adapt(queryParams, emptyList<Any?>())
        }

    }

    private fun <T : Any> getConverter(params: EntityQueryParams, entityClass: Class<T>): EntityConverter<T, Any>? {
        val converter = cloudConfigCtrl.getEntityConverter<T, Any>(entityClass, params.lastType)
        // With no queryMap and no queryLike there is nothing to rewrite, so the converter is
        // returned and the flag stays unset.
        if (params.queryMap.isNullOrEmpty() && params.queryLike.isNullOrEmpty()) return converter
        // Rewriting happens once per executor; queries made after the flag is set keep their maps
        // unconverted.
        if (!converterInitialized.get()) {
            applyConverter(converter, params.queryMap as MutableMap<String, String>?)
            applyConverter(converter, params.queryLike as MutableMap<String, String>?)
            converterInitialized.set(true)
        }
        return converter
    }

    /**
     * Replaces the map's contents in place with the converter's output, so the caller's params
     * carry the converted query; a converter that is not a QueryConverter leaves the map as it is.
     */
    private fun applyConverter(converter: Any?, queryMap: MutableMap<String, String>?) {
        if (queryMap.isNullOrEmpty()) return
        if (converter is QueryConverter) {
            val convertedMap = converter.convertQuery(queryMap)
            queryMap.clear()
            queryMap.putAll(convertedMap)
        }
    }

    companion object {
    }
}
