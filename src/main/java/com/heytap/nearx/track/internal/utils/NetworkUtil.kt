/*
 * Classifies the active network from its transport capabilities and, for mobile, from the
 * telephony network type. isWifi and isNetworkAvailable are only comparisons on getNetworkType's
 * string. Every failure, including an exception from a refused system query, falls back to a label
 * rather than throwing.
 */
package com.heytap.nearx.track.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * The kind of network the device is on, as the upload headers name it.
 */
object NetworkUtil {

    /**
     * "WIFI", "MOBILE", "ETHERNET" or "UNKNOWN" when offline or not allowed to ask.
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "UNKNOWN"
            // No active network, or no capabilities for it, counts as offline.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "UNKNOWN"
            // The checks run in order, so a network reporting both Wi-Fi and cellular transports
            // counts as WIFI.
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> "UNKNOWN"
            }
        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    /**
     * Like [getNetworkType], with mobile networks told apart by generation: "2G", "3G", "4G", "5G".
     */
    @JvmStatic
    fun getAccessType(context: Context): String {
        val type = getNetworkType(context)
        // Non-mobile results, including UNKNOWN, pass through unchanged.
        if (type != "MOBILE") return type
        // If the telephony type can't be read, the result is still MOBILE, because getNetworkType
        // already found a cellular transport.
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            @Suppress("DEPRECATION")
            when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "MOBILE"
                else -> "3G"
            }
        } catch (e: Exception) {
            "MOBILE"
        }
    }

    @JvmStatic
    fun isWifi(context: Context): Boolean = getNetworkType(context) == "WIFI"

    /**
     * A connected network with none of the three recognised transports counts as unavailable.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = getNetworkType(context) != "UNKNOWN"
}
