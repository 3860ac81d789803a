/*
 * Wraps an org.json JSONObject so callers read fields without exceptions: getters give null or
 * zero for absent, JSON-null or unconvertible values, and toString gives the wrapped JSON text.
 */
package com.heytap.nearx.track.internal.common

import org.json.JSONException
import org.json.JSONObject

class JsonContainer private constructor(private val jsonObject: JSONObject) {

    companion object {
        /**
         * A malformed string makes the JSONObject constructor throw JSONException, and it is not
         * caught here.
         */
        fun fromJson(jsonString: String): JsonContainer {
            val jsonObject = JSONObject(jsonString)
            return JsonContainer(jsonObject)
        }
    }

    /**
     * Absent keys and explicit JSON null both count as missing, so the typed getters below return
     * their defaults for either.
     */
    fun isMissing(name: String): Boolean {
        return jsonObject.isNull(name) || null == jsonObject.opt(name)
    }

    fun getString(name: String): String? {
        return if (isMissing(name)) null else jsonObject.optString(name)
    }

    /**
     * A value that cannot be converted, such as "abc", throws JSONException and becomes 0, just
     * like a missing key.
     */
    fun getInt(name: String): Int {
        try {
            return if (isMissing(name)) 0 else jsonObject.getInt(name)
        } catch (e: JSONException) {
            return 0
        }
    }

    fun getLong(name: String): Long {
        try {
            return if (isMissing(name)) 0 else jsonObject.getLong(name)
        } catch (e: JSONException) {
            return 0
        }
    }

    fun getDouble(name: String): Double {
        try {
            return if (isMissing(name)) 0.0 else jsonObject.getDouble(name)
        } catch (e: JSONException) {
            return 0.0
        }
    }

    fun getFloat(name: String): Float {
        try {
            // The value is read as a double and then narrowed, so large or very precise numbers
            // lose precision.
            return if (isMissing(name)) 0f else jsonObject.getDouble(name).toFloat()
        } catch (e: JSONException) {
            return 0f
        }
    }

    override fun toString(): String {
        return jsonObject.toString()
    }
}
