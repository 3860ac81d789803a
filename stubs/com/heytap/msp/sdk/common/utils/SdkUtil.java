// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.sdk.base.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SdkUtil {
    public static boolean isInstallApp(Context context) {
        return AppUtils.getMspAppVersionCode(context) > 0;
    }

    /** The device's open id; the id service is not here, so it is empty. */
    public static String getOuid(Context context) {
        return "";
    }

    /** Only a newer services app than the installed one would have to be fetched; none is required. */
    public static boolean mustDownloadDestVersionApp(Context context) {
        return false;
    }

    /** What the services server is told about this device and app. */
    public static Map<String, Object> getCommonRequestInfo(Context context, boolean upgrade) {
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkVersion", Build.VERSION.SDK_INT);
        info.put("packageName", context != null ? context.getPackageName() : "");
        info.put("appVersionCode", AppUtils.getMspAppVersionCode(context));
        info.put("upgrade", upgrade);
        return info;
    }
}
