/*
 * Converts storage data classes and track settings to and from ContentValues rows keyed by column
 * name, and turns objects into JSON text and back. Each ...ToValues method has a matching
 * valuesTo... method that must read the same keys it writes. The JSON side writes every declared
 * field by reflection plus a ClassName entry. Reading resolves that class name before handing the
 * text to TrackParseUtil.
 */
package com.heytap.nearx.track.internal.utils

import android.content.ContentValues
import android.text.TextUtils
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.uploadTriggerStrategy
import org.json.JSONObject

object DataTransformUtil {

    /***************************数据库对象转换****************************/
    fun moduleIdDataToValues(data: ModuleIdData): ContentValues {
        return ContentValues().apply {
            put("_id", data._id)
            put("moduleId", data.moduleId)
            put("createTime", data.createTime)
            put("updateTime", data.updateTime)
        }
    }

    fun valuesToModuleIdData(value: ContentValues): ModuleIdData {
        val _id = value.getAsLong("_id")
        val moduleId = value.getAsLong("moduleId")
        val createTime = value.getAsLong("createTime")
        val updateTime = value.getAsLong("updateTime")
        return ModuleIdData(_id, moduleId, createTime, updateTime)
    }

    fun valuesToModuleConfig(value: ContentValues): ModuleConfig {
        val _id = value.getAsLong("_id")
        val moduleId = value.getAsLong("moduleId")
        val url = value.getAsString("url")
        val channel = value.getAsString("channel")
        val headProperty = value.getAsString("headProperty")
        val eventProperty = value.getAsString("eventProperty")
        return ModuleConfig(_id, moduleId, url, channel, headProperty, eventProperty)
    }

    /**
     * The row must hold isRelease, logLevel and timeout. Whether intervalTime is present decides
     * if a trigger strategy is restored, matching trackConfigToValues, which writes the interval
     * keys only when a strategy is set.
     */
    fun valuesToTrackConfig(contentValues: ContentValues): NearxTrackHelper.TrackConfig {
        val builder = NearxTrackHelper.TrackConfig.Builder()
            .setEnv(if (contentValues.getAsBoolean("isRelease")) TrackEnv.RELEASE else TrackEnv.TEST)
            .setLogLevel(contentValues.getAsInteger("logLevel").toLogLevel())
            .setTimeout(contentValues.getAsInteger("timeout"))
        if (contentValues.containsKey("intervalTime")) {
            val intervalTime = contentValues.getAsLong("intervalTime")
            val intervalCount = contentValues.getAsInteger("intervalCount")
            builder.setTriggerStrategy(uploadTriggerStrategy(intervalTime, intervalCount))
        }
        return builder.build(contentValues.getAsString("buildInfo").toApkBuildInfo())
    }

    fun trackConfigToValues(trackConfig: NearxTrackHelper.TrackConfig): ContentValues {
        return ContentValues().apply {
            put("buildInfo", trackConfig.buildInfo.toStringInfo())
            put(
                "isRelease", (trackConfig.env == TrackEnv.RELEASE)
            )
            // The log level is stored as its ordinal and read back through toLogLevel, so
            // reordering LogLevel changes what stored rows mean, and an unknown ordinal becomes
            // LEVEL_WARNING.
            put("logLevel", trackConfig.logLevel.ordinal)
            put("timeout", trackConfig.timeout)
            val triggerStrategy = trackConfig.triggerStrategy
            if (triggerStrategy != null) {
                put("intervalTime", triggerStrategy.intervalTime)
                put("intervalCount", triggerStrategy.intervalCount)
            }
        }
    }

    fun moduleConfigToValues(data: ModuleConfig): ContentValues {
        return ContentValues().apply {
            put("_id", data._id)
            put("moduleId", data.moduleId)
            put("url", data.url)
            put("channel", data.channel)
            put("headProperty", data.headProperty)
            put("eventProperty", data.eventProperty)
        }
    }

    fun trackAccountDataToValues(data: TrackAccountData): ContentValues {
        return ContentValues().apply {
            put("_id", data._id)
            put("endTime", data.endTime)
            put("startTime", data.startTime)
            put("postCount", data.postCount)
            put("successRequestCount", data.successRequestCount)
            put("failRequestCount", data.failRequestCount)
            put("failRequestReason", data.failRequestReason)
        }
    }

    fun valuesToTrackAccountData(value: ContentValues): TrackAccountData {
        val _id = value.getAsLong("_id")
        val startTime = value.getAsLong("startTime")
        val endTime = value.getAsLong("endTime")
        val postCount = value.getAsLong("postCount")
        val successRequestCount =
            value.getAsLong("successRequestCount")
        val failRequestCount = value.getAsLong("failRequestCount")
        val failRequestReason = value.getAsString("failRequestReason")
        // Arguments follow TrackAccountData's constructor order, with startTime before endTime.
        return TrackAccountData(
            _id, startTime, endTime, postCount, successRequestCount, failRequestCount, failRequestReason
        )
    }

    /***************************JSON对象转换****************************/
    fun parseModuleIds(value: String): HashSet<Long>? {
        // Empty input and the literal "unknown" both mean no ids, so null is returned.
        if (TextUtils.isEmpty(value) || value == "unknown") {
            return null
        }
        // For example, "[3, 3, x]" loses its brackets and splits into "3", " 3" and " x". Both 3s
        // parse, x is dropped, and the set collapses them to {3}.
        val arr = value.replace("[", "").replace("]", "").split(",")
        return arr.map {
            var ret: Long? = null
            try {
                ret = it.trim().toLong()
            } catch (exception: Exception) {

            }
            ret
        }.filterNotNull().let {
            // A list in which no entry parses also yields null instead of an empty set.
            if (it.isEmpty()) {
                null
            } else {
                HashSet(it)
            }
        }
    }

    /**
     * Reflects the runtime class's own declared fields, not inherited ones, into JSON. It then
     * tags the result with the fully qualified class name under ClassName for jsonToObject.
     */
    fun objectToJson(value: Any): String {
        val name = value.javaClass.name
        return fieldsToJson(value).apply {
            put("ClassName", name)
        }.toString()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> jsonToObject(value: String): T? {
        // Malformed JSON throws JSONException here, and it is not caught.
        val json = JSONObject(value)
        // A missing ClassName key or a class that cannot be loaded falls back to
        // TrackCoreAllNetBean.
        val clazz =
                try {
                    Class.forName(json.getString("ClassName"))
                } catch (exception: Exception) {
                    TrackCoreAllNetBean::class.java
                }
        json.remove("ClassName")
        // The cast to T is unchecked, so a wrong T surfaces only when the caller uses the result.
        return TrackParseUtil.convertToClassInstance(value, clazz) as T?
    }

    private fun fieldsToJson(target: Any): JSONObject {
        val json = JSONObject()
        val fields = target.javaClass.declaredFields
        for (field in fields) {
            if (field != null) {
                val name = field.name
                // setAccessible lets private fields be read, and a null field value makes
                // JSONObject omit that key.
                field.isAccessible = true
                json.put(name, field[target])
            }
        }
        return json
    }

}
