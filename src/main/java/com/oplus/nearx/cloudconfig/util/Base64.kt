/*
 * Exposes the JDK's java.util.Base64 codecs as static calls on one object. The URL variants use -
 * and _ in place of + and /, and encodeName builds on them.
 */
package com.oplus.nearx.cloudconfig.util

/**
 * Base64 codecs (RFC 4648), including the URL- and file-name-safe alphabet used in request
 * parameters and config file names.
 */
object Base64 {
    @JvmStatic
    fun getEncoder(): java.util.Base64.Encoder = java.util.Base64.getEncoder()

    @JvmStatic
    fun getDecoder(): java.util.Base64.Decoder = java.util.Base64.getDecoder()

    @JvmStatic
    fun getUrlEncoder(): java.util.Base64.Encoder = java.util.Base64.getUrlEncoder()

    @JvmStatic
    fun getUrlDecoder(): java.util.Base64.Decoder = java.util.Base64.getUrlDecoder()
}
