/*
 * Converts an ApkBuildInfo to JSON text and back, and maps an int to a LogLevel by its ordinal.
 * Both directions store each property under the key constants at the end of the file, so
 * versionName travels under regionKey and channel under ssoIdKey. Rebuilding parses the text once,
 * and each getter reads from that parsed object on every access. Text that cannot be parsed yields
 * an empty object.
 */
package com.heytap.nearx.track.internal.utils

import com.heytap.nearx.track.ApkBuildInfo
import com.heytap.nearx.track.OpenId
import com.heytap.nearx.track.TrackAreaCode
import org.json.JSONObject

fun ApkBuildInfo.toStringInfo(): String {
    return JSONObject().apply {
        put(clientIdKey, packageName)
        put(localIdKey, appKey)
        // A null area code is passed as null, which makes JSONObject drop the key instead of
        // storing it.
        put(areaCodeKey, areaCode?.name)
        put(regionKey, versionName)
        put(ssoIdKey, channel)
        // OpenId fields are written only when openId is set, and toApkBuildInfo reports an openId
        // only if the udid key exists.
        openId?.let {
            put(udidKey, it.udid)
            put(vaidKey, it.vaid)
            put(oaidKey, it.oaid)
        }
    }.toString()
}

fun String.toApkBuildInfo(): ApkBuildInfo {
    val apkBuildInfo = object : ApkBuildInfo {
        private val buildInfo =
            // 解析失败时使用空的JSONObject
            try {
                JSONObject(this@toApkBuildInfo)
            } catch (e: Exception) {
                JSONObject()
            }

        override val packageName: String
            get() = buildInfo.optString(clientIdKey) ?: ""
        override val appKey: String
            get() = buildInfo.optString(localIdKey)
        override val areaCode: TrackAreaCode
            get() = buildInfo.optString(areaCodeKey).let { value ->
                TrackAreaCode.valueOf(value)
            }
        override val versionName: String
            get() = buildInfo.optString(regionKey) ?: ""
        override val channel: String
            get() = buildInfo.optString(ssoIdKey)
        override val openId: OpenId?
            get() = if (buildInfo.has(udidKey)) {
                OpenId(
                    buildInfo.optString(udidKey),
                    buildInfo.optString(vaidKey),
                    buildInfo.optString(oaidKey)
                )
            } else {
                null
            }
    }
    return apkBuildInfo
}

internal fun Int.toLogLevel(): LogLevel {
    LogLevel.values().forEach {
        if (it.ordinal == this) {
            return it
        }
    }
    // Any ordinal outside LogLevel's range, such as -1, falls back to LEVEL_WARNING.
    return LogLevel.LEVEL_WARNING
}

val clientIdKey = "clientId"
val localIdKey = "localId"
val areaCodeKey = "areaCode"
val regionKey = "region"
val ssoIdKey = "ssoId"
val udidKey = "udid"
val vaidKey = "vaid"
val oaidKey = "oaid"
