/*
 * Builds the tracker's two HTTP requests and hands them to the shared NetworkAdapterHelper
 * adapter. send posts one batch and returns the adapter's response as it is. checkHealth turns a
 * query to the upload host into a timestamped HealthChecker.HealthState. Neither method keeps
 * state or retries, so callers choose the addresses and decide what to do with each result.
 */
package com.heytap.nearx.track.internal.upload.net

import com.heytap.nearx.track.NetworkAdapterHelper
import com.heytap.nearx.track.TrackRequest
import com.heytap.nearx.track.TrackResponse
import com.heytap.nearx.track.internal.common.JsonContainer
import com.heytap.nearx.track.internal.common.troublectrl.HealthChecker
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel
import com.heytap.nearx.track.internal.extension.compress
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.logger

/**
 * The SDK's two requests, sent through NetworkAdapterHelper.adapter: a batch of events, and the
 * health check of the upload host. Addresses come from the module config (its url) or the SDK
 * config (its upload host); none is fixed here.
 */
internal object RequestHelper {

    /**
     * Posts [data] (the JSON of one batch) gzipped to [uploadUrl], or to [uploadHost] when the
     * module has no url of its own.
     */
    fun send(uploadUrl: String?, uploadHost: String, moduleId: Long, data: String): TrackResponse {
        // isNullOrEmpty sends both a null and an empty module url to the host; for example,
        // uploadUrl = "" posts to uploadHost.
        val url = if (uploadUrl.isNullOrEmpty()) uploadHost else uploadUrl
        // The body stays a JSON string here, and bodyConverter maps it through compress to match
        // the gzip Content-Encoding header; the moduleId header carries the module as decimal
        // text.
        val request = TrackRequest(
            url = url,
            method = "POST",
            headers = mapOf(
                "Content-Type" to "application/json; charset=UTF-8",
                "Content-Encoding" to "gzip",
                "moduleId" to moduleId.toString()
            ),
            body = data,
            bodyConverter = { it.compress() }
        )
        // Nothing is caught here, unlike in checkHealth, so any exception from the adapter reaches
        // the caller.
        return NetworkAdapterHelper.adapter.sendRequest(request)
    }

    /**
     * Asks [uploadHost] how it is doing for [appId]: a reply {"healthLevel": n} gives that level;
     * no reply, or one without a level, counts as healthy, so that the uploads themselves decide.
     */
    fun checkHealth(appId: Long, uploadHost: String): HealthChecker.HealthState {
        val level = try {
            val response = NetworkAdapterHelper.adapter.sendRequest(
                TrackRequest(url = uploadHost, queryParams = mapOf("appId" to appId.toString()))
            )
            val body = response.body
            // A failed status or an empty body falls back to HEALTH; any exception, from the
            // request or from parsing the JSON, does the same in the catch below.
            if (response.isSuccessful && body.isNotEmpty()) {
                HealthLevel.fromValue(JsonContainer.fromJson(String(body)).getInt("healthLevel"))
            } else {
                HealthLevel.HEALTH
            }
        } catch (e: Exception) {
            logger.d("RequestHelper", "checkHealth error=[${e.getStackTraceString()}]")
            HealthLevel.HEALTH
        }
        // The time is read after the request has returned, so it marks when this state was
        // learned.
        return HealthChecker.HealthState(level, System.currentTimeMillis())
    }
}
