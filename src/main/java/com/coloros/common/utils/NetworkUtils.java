/*
 * Answers connectivity questions using the system ConnectivityManager and TelephonyManager.
 * isNetworkActive relies on the active Network object, while the wifi and mobile checks use the
 * legacy NetworkInfo. getNetworkType reports wifi first, then falls back to the telephony network
 * type. Each public method returns false or an empty string for a null context instead of
 * throwing.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    @Deprecated
    public static boolean isConnected(Context context) {
        // An alias that only delegates to isNetworkActive.
        return isNetworkActive(context);
    }

    public static boolean isNetworkActive(Context context){
        if (context == null){
            Debugger.logError("NetworkUtils", "isConnectedActive, context null.");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = null;
        try {
            //这里可能抛异常，需要捕获
            network = cm.getActiveNetwork();
        } catch (Exception e){
            Debugger.logError("NetworkUtils", "isConnectedActive, error:" + e.getMessage());
        }
        // True once any active network exists, whatever its type. A thrown exception, including
        // one from calling on a null manager inside the try, leaves network null and gives false.
        return (network != null);
    }

    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }

        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Needs an active network that reports itself available and is of the mobile type, so an
        // active wifi network makes this false.
        return networkInfo != null && networkInfo.isAvailable()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }

        // 先判断有无连接WIFI
        if (isWifiConnected(context)) {
            // Wifi is checked first, so a device with both wifi and cellular reports "wifi".
            return "wifi";
        }
        // 再判断移动网络的类型
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Maps the telephony network type to a generation label; any type not listed ends with
            // an empty string.
            int type = telephonyManager.getNetworkType();
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: {
                    return "2G";
                }

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP: {
                    return "3G";
                }
                case TelephonyManager.NETWORK_TYPE_LTE: {
                    return "4G";
                }
                case TelephonyManager.NETWORK_TYPE_NR: {
                    return "5G";
                }
                default:
                    break;
            }
        }

        return "";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        // Null when no network is active.
        return connectivityManager.getActiveNetworkInfo();
    }
}
