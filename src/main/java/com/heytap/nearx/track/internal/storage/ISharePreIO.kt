/*
 * Key/value access for strings and longs, with the caller's default returned for a missing key and
 * null allowed as a string value.
 */
package com.heytap.nearx.track.internal.storage

/**
 * The SDK's key/value store.
 */
interface ISharePreIO {
    fun putString(key: String, value: String?)

    fun putLong(key: String, value: Long)

    fun getString(key: String, defValue: String?): String?

    fun getLong(key: String, defValue: Long): Long
}
