/*
 * Supplies hardcoded bytes as one array, or null when there are none.
 */
package com.oplus.nearx.cloudconfig.api

/**
 * HardcodeSources
 */
interface IHardcodeSources {
    fun hardcodedBytes(): ByteArray?
}
