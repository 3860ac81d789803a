/*
 * Static connectivity checks: whether the active network reports internet capability, whether a
 * host name resolves through DNS, and whether the active network is mobile data or Wi-Fi. The
 * class cannot be instantiated.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    private NetworkUtils() {
        throw new UnsupportedOperationException("no instantiate it");
    }

    /**
     * Null capabilities, as happens when there is no active network, count as not connected. The
     * capability only says the network is meant to reach the internet, not that any host answered.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Blocks while the name resolves. An unknown host gives false, and a literal IP address is
     * accepted without a lookup.
     */
    public static boolean isAvailableByDns(String host) {
        if (TextUtil.isEmpty(host)) {
            Debugger.e(TAG, "isAvailableByDns, got null domain");
            return false;
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            return inetAddress != null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when there is an active network, it is available and its legacy type is mobile.
     */
    public static boolean isMobileData(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return null != info && info.isAvailable() &&
                info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return null != info && info.isAvailable() &&
                info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when the service is missing or there is no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

}
