/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag or a type
 * name; every failure counts as no network.
 */
package com.heytap.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network, as the upload head names it.
 */
public class NetInfoUtil {
    private static NetworkInfo activeNetwork(Context context) {
        // Any exception, such as the SecurityException thrown without the network-state
        // permission, yields null.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE", "ETHERNET" or "UNKNOWN". */
    public static String getAccessType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected reports UNKNOWN, as do types other than the
        // three named here, such as Bluetooth or VPN.
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "UNKNOWN";
        }
    }
}
