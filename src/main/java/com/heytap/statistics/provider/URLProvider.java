/*
 * Builds the statistics server addresses by reading the host from the app's manifest meta-data on
 * every call, then appending a fixed path and query. A missing, empty or unreadable value falls
 * back to the built-in default host.
 */
package com.heytap.statistics.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Upload and config addresses. The server host is a setting: the app's meta-data
 * "com.heytap.statistics.host" (for example "http://localhost:8080"), so a run can point it at its
 * own machine.
 */
public class URLProvider {
    public static final String META_HOST = "com.heytap.statistics.host";
    private static final String DEFAULT_HOST = "http://localhost";

    public static String getHost(Context context) {
        // Any failure, such as the package not being found, ends in the default host.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String host = meta == null ? null : meta.getString(META_HOST);
            if (!TextUtils.isEmpty(host)) {
                // One trailing slash is cut so the paths below, which begin with a slash, do not
                // double it.
                return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_HOST;
    }

    /** The address that takes records of data type [type] (and for common records, commonType). */
    public static String getUrl(Context context, String appId, int type, String commonType) {
        StringBuilder url = new StringBuilder(getHost(context)).append("/statistics/upload?type=").append(type);
        // A null or empty appId or commonType is left out, so type 2, appId "7" and no commonType
        // give <host>/statistics/upload?type=2&appId=7. Values are appended as given.
        if (!TextUtils.isEmpty(appId)) {
            url.append("&appId=").append(appId);
        }
        if (!TextUtils.isEmpty(commonType)) {
            url.append("&commonType=").append(commonType);
        }
        return url.toString();
    }

    /** The address that issues open ids for data type [type] in area [area]. */
    public static String getOidUrl(Context context, int type, int area) {
        return getHost(context) + "/statistics/oid?type=" + type + "&area=" + area;
    }
}
