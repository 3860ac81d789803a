/*
 * Accessors over one JSONObject, which parse builds from the page's argument text. The typed
 * getters use the opt methods, so a missing key or an unconvertible value yields the given default
 * instead of throwing.
 */
package com.heytap.webview.extension.jsapi

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The arguments of one JS API call: a JSON object. Missing keys give the default.
 */
class JsApiObject @JvmOverloads constructor(private val json: JSONObject = JSONObject()) {

    fun has(key: String): Boolean = json.has(key)

    /**
     * JSON null counts as missing, where optString would give the text "null"; other values become
     * text, so {"n":5} gives "5".
     */
    fun getString(key: String): String? = if (json.has(key) && !json.isNull(key)) json.optString(key) else null

    fun getString(key: String, defaultValue: String): String = getString(key) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = json.optBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = json.optInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = json.optLong(key, defaultValue)

    fun getDouble(key: String, defaultValue: Double): Double = json.optDouble(key, defaultValue)

    fun getJSONObject(key: String): JSONObject? = json.optJSONObject(key)

    fun getJSONArray(key: String): JSONArray? = json.optJSONArray(key)

    /**
     * Returns the wrapped object itself, so changes to it show through this instance.
     */
    fun asJSONObject(): JSONObject = json

    override fun toString(): String = json.toString()

    companion object {
        /**
         * Text that is not a JSON object gives empty arguments.
         */
        @JvmStatic
        fun parse(text: String): JsApiObject {
            // "[1,2]" and an empty string both give empty arguments.
            return try {
                JsApiObject(JSONObject(text))
            } catch (e: JSONException) {
                JsApiObject()
            }
        }
    }
}
