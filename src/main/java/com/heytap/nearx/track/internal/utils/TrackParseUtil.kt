/*
 * Reflection helpers that move values between objects and JSON for tracking. fillTrackFields and
 * toDbJson copy annotated fields into a JSONObject. convertToClassInstance goes the other way: it
 * parses a JSON string and sets each declared field whose type getValueFromContainer can read.
 * packCommonHead builds the shared event header asynchronously, first fetching the module config,
 * then the NTP time, and fills the JSON only inside the second callback. Parse and field-setting
 * failures are logged rather than thrown, so callers get partly filled results.
 */
package com.heytap.nearx.track.internal.utils

import android.text.TextUtils

import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.nearx.track.internal.common.JsonContainer
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.visulization_assist.TrackField

import org.json.JSONException
import org.json.JSONObject

object TrackParseUtil {

    /**
     * Walks the class chain from the runtime class upward and stops before Any, so inherited
     * TrackField fields are included. Subclass fields are written first, so a superclass field
     * with the same key overwrites them. An empty annotation name falls back to the field's own
     * name.
     */
    fun fillTrackFields(target: Any?, container: JSONObject) {
        if (target == null) return
        var clz: Class<*> = target.javaClass
        do {
            val fileds = clz.declaredFields
            for (field in fileds) {
                val trackField = field.getAnnotation(TrackField::class.java)
                if (trackField != null) {
                    val fieldName = if (trackField.name.isNullOrEmpty()) {
                        field.name
                    } else {
                        trackField.name
                    }
                    field.isAccessible = true
                    // Android's JSONObject.put removes the key when the value is null, so null
                    // fields leave no entry.
                    container.put(fieldName, field[target])
                }
            }
            clz = clz.superclass as Class<*>
        } while (clz != Any::class.java)
    }

    /**
     * Unlike fillTrackFields, this reads only fields declared on the target's own class, not
     * inherited ones, and access errors propagate. With the default prefix, a DbFiled field named
     * eventId with an empty columnName gives the key "$eventId"; a non-empty columnName is used as
     * is, without the prefix.
     */
    @Throws(IllegalAccessException::class, JSONException::class)
    fun toDbJson(target: Any, prefix: String = "$"): JSONObject {
        val json = JSONObject()
        target.javaClass.declaredFields.forEach { field ->
            val dbField = field.getAnnotation(DbFiled::class.java)
            if (dbField != null) {
                val key = if (dbField.columnName.isNullOrEmpty()) {
                    prefix + field.name
                } else {
                    dbField.columnName
                }
                field.isAccessible = true
                json.put(key, field[target])
            }
        }
        return json
    }


    /**
     * convert Json to class
     */
    fun <T> convertToClassInstance(src: String, convertType: Class<T>): T? {
        // Returns null only when no instance can be created; if the JSON fails to parse, the new
        // instance comes back with its default field values.
        val convertObject = ReflectUtil.newInstance(convertType)
        if (convertObject != null) {
            var jsonContainer: JsonContainer? = null
            try {
                jsonContainer = JsonContainer.fromJson(src)
            } catch (e: JSONException) {
                getLogger().d(
                    "TrackParseUtil",
                    "convertToClassInstanceByField error=[${e.getStackTraceString()}]"
                )
            }

            jsonContainer?.let { json ->
                convertType.declaredFields.forEach { field ->
                    val key = field.name
                    // Each declared field's name is the JSON key; a field whose type is not
                    // handled, or whose read throws, gives null and keeps its default value.
                    val value = getValueFromContainer(json, key, field.type)
                    if (value != null) {
                        try {
                            ReflectUtil.setFieldValue(convertType, key, convertObject, value)
                        } catch (e: NoSuchFieldException) {
                            getLogger().d(
                                "TrackParseUtil",
                                "convertToClassInstanceByField NoSuchFieldException error=[${e.getStackTraceString()}]"
                            )
                        } catch (e: ClassNotFoundException) {
                            getLogger().d(
                                "TrackParseUtil",
                                "convertToClassInstanceByField ClassNotFoundException error=[${e.getStackTraceString()}]"
                            )
                        } catch (e: IllegalAccessException) {
                            getLogger().d(
                                "TrackParseUtil",
                                "convertToClassInstanceByField IllegalAccessException error=[${e.getStackTraceString()}]"
                            )
                        }
                    }
                }
            }
        }
        return convertObject
    }

    /**
     * Chooses the getter by the field's class. Booleans are stored as numbers: 1 reads as true,
     * any other number as false. Lists come from a semicolon-joined string, so "a;;b;" gives [a, ,
     * b]. Any exception is logged and becomes null.
     */
    private fun getValueFromContainer(container: JsonContainer, param: String, fieldClass: Class<*>): Any? {
        try {
            when (fieldClass) {
                Int::class.java, Int::class.javaPrimitiveType -> return container.getInt(param)
                Long::class.java, Long::class.javaPrimitiveType -> return container.getLong(param)
                Double::class.java, Double::class.javaPrimitiveType -> return container.getDouble(param)
                Float::class.java, Float::class.javaPrimitiveType -> return container.getFloat(param)
                String::class.java -> return container.getString(param)
                Boolean::class.java, Boolean::class.javaPrimitiveType -> return container.getInt(param) == 1
                List::class.java -> {
                    val value = container.getString(param)
                    // A null or empty string falls through to return null rather than an empty
                    // list.
                    if (!TextUtils.isEmpty(value)) {
                        // trailing empty parts are dropped, inner ones are kept
                        return listOf(*value!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                    }
                }
            }
        } catch (e: Exception) {
            getLogger().e("TrackParseUtil", "getValueFromCursor error=$e")
        }
        return null
    }


    /**
     * The header reaches the caller only through callBack, after both the module config and the
     * NTP time arrive. If the config is null, $channel and $headExtField are absent because put
     * drops null values.
     */
    fun packCommonHead(moduleId: Long, callBack: (JSONObject) -> Unit) {
        ContextManager.instance.getTrackContextConfig(moduleId) { config ->
            NtpHelper.getTimeAsync { time ->
                val json = JSONObject()
                GlobalConfigHelper.application.let { app ->
                    json.put("\$appVersion", PhoneMsgUtil.getAppVersion())
                    json.put("\$appPackage", app.packageName)

                    json.put("\$moduleId", moduleId.toString())
                    json.put("\$clientId", PhoneMsgUtil.getClientId())
                    json.put("\$localId", PhoneMsgUtil.getLocalId())
                    json.put("\$ssoid", PhoneMsgUtil.getSsoid())
                    json.put("\$appUuid", PhoneMsgUtil.getAppUuid())

                    json.put("\$access", NetworkUtil.getAccessType(app))
                    json.put("\$multiUserId", PhoneMsgUtil.getMultiUserId())
                    json.put("\$guid", PhoneMsgUtil.getGuid())
                    json.put("\$duid", PhoneMsgUtil.getDuid())
                    json.put("\$ouid", PhoneMsgUtil.getOuid())

                    json.put("\$brand", PhoneMsgUtil.getBrand())
                    json.put("\$model", PhoneMsgUtil.getModel())
                    json.put("\$platform", PhoneMsgUtil.getPlatform())
                    json.put("\$osVersion", PhoneMsgUtil.getOsVersion())
                    json.put("\$romVersion", PhoneMsgUtil.getRomVersion())
                    json.put("\$sdkPackageName", "com.heytap.nearx.track")
                    json.put("\$sdkVersion", 10103)

                    json.put("\$channel", config?.channel)

                    json.put("\$androidVersion", PhoneMsgUtil.getAndroidVersion())
                    json.put("\$carrier", PhoneMsgUtil.getCarrier(app))
                    // $postTime is the value delivered by NtpHelper.getTimeAsync when the header
                    // is built.
                    json.put("\$postTime", time)

                    json.put("\$region", PhoneMsgUtil.getRegion())

                    json.put("\$appName", PhoneMsgUtil.getAppName())
                    json.put("\$headExtField", config?.headProperty)

                    // $extraInfo is added only on devices that count as a TV; other devices get no
                    // such key.
                    if(ExtraInformationManager.isTvDevice()){
                        json.put("\$extraInfo", ExtraInformationManager.buildExtraInformation())
                    }
                }

                callBack.invoke(json)
            }
        }
    }

}
