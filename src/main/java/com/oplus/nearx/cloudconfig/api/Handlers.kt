/*
 * Interfaces a host plugs into the config client: sinks for statistics and errors, conversion of
 * query keys, local file paths, and load results.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context

/**
 * Receives the client's statistics events, if the host registers one.
 */
interface StatisticHandler {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

/**
 * Receives the client's errors, if the host registers one.
 */
interface ExceptionHandler {
    fun handleException(msg: String, throwable: Throwable)
}

/**
 * Turns an entity query's keys into the stored column names.
 */
interface QueryConverter {
    /**
     * Takes the query's key/value pairs and returns a map keyed by the stored column names.
     */
    fun convertQuery(queryMap: Map<String, String>): Map<String, String>
}

/**
 * Where a config's local copy is kept.
 */
interface IFilePath {
    /** fileType: 1 database, 2 single file, 3 directory, otherwise a temporary download. */
    fun getFilePath(configId: String, version: Int, fileType: Int, endfix: String = ""): String
}

/**
 * Told when a config has been loaded, or failed to.
 */
interface Callback<T> {
    fun onConfigLoaded(result: T)

    fun onLoadFailure(t: Throwable)
}
