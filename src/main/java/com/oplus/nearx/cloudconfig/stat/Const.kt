/*
 * Holds system-property names built at load time from byte arrays turned into strings, plus a
 * regex for URL-like text.
 */
package com.oplus.nearx.cloudconfig.stat

internal object Const {
    private val debugPrefixBytes = byteArrayOf(104, 101, 121, 116, 97, 112)
    private val previewProperty =
        "debug.${String(debugPrefixBytes)}.cloudconfig.preview"
    private val propertyPrefixBytes = byteArrayOf(111, 112, 112, 111)
    val regionProperty = "persist.sys.${String(propertyPrefixBytes)}.region"
    val regionMarkProperty = "ro.${String(propertyPrefixBytes)}.regionmark"
    /**
     * The scheme group is optional, so a bare host with at least one dot also matches.
     */
    val urlRegex =
        Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")
}
