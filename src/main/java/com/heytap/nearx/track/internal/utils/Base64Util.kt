/*
 * Encodes and decodes strings as URL-safe Base64, and returns an empty string whenever either step
 * throws.
 */
package com.heytap.nearx.track.internal.utils

import android.util.Base64

internal object Base64Util {

    fun encode(str: String): String {
        return try {
            val bArr = str.toByteArray()
            String(Base64.encode(bArr, Base64.URL_SAFE))
        } catch (exception: Exception) {
            ""
        }
    }

    /**
     * A null or malformed input makes Base64.decode throw, so it also yields an empty string.
     */
    fun decode(str: String?): String {
        return try {
            String(Base64.decode(str, Base64.URL_SAFE))
        } catch (exception: Exception) {
            ""
        }
    }

}
