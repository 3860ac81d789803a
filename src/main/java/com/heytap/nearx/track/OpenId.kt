/*
 * Holds three optional device identifiers; equality compares all three values.
 */
package com.heytap.nearx.track

data class OpenId(val udid: String?, val vaid: String?, val oaid: String?)
