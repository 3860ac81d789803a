/*
 * Holds two top-level helpers: a network check that answers false instead of throwing, and an
 * encoder that turns names into file-name-safe strings.
 */
package com.oplus.nearx.cloudconfig.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network.
 */
fun isNetworkAvailable(context: Context): Boolean {
    // Any exception from the service lookup or the query gives false.
    return try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing manager, no active network, or a network that is not connected all give false.
        @Suppress("DEPRECATION")
        cm?.activeNetworkInfo?.isConnected == true
    } catch (e: Exception) {
        false
    }
}

/**
 * A name made safe for file names: its UTF-8 bytes in URL-safe Base64 without padding.
 */
fun encodeName(name: String): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(name.toByteArray(Charsets.UTF_8))
