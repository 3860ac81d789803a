/*
 * Helpers around the pictorial package, whose name is chosen by SDK level: version checks against
 * its installed version code, mapping a URI's extra_info to a type string, and toasts for
 * contribution results. Version lookups go through the package manager or AppUtil, and the
 * transfer check also needs SystemUtils.isOverseaUser.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.common.R;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class TripartiteApplicationUtils {

    public static boolean isPictorialVersionAtLeast(Context context, int versionCode) {
        String pictorialPackage = getPictorialPackage();
        // Compares the version code obtained through AppUtil for the package getPictorialPackage
        // picks with versionCode; an equal code counts as at least.
        long originVersionCode = AppUtil.getInstance().getAppGlobal().getPackageVersionCode(context, pictorialPackage);
        return originVersionCode >= versionCode;
    }

    public static String getPictorialPackage() {
        // Android Q and later use the first package name, earlier releases the second;
        // isPictorialSupportTransfer repeats this choice inline.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "com.heytap.pictorial" : "com.coloros.pictorial";
    }

    public static boolean isPictorialSupportTransfer(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                packageInfo = pm.getPackageInfo("com.heytap.pictorial", 0);
            } else {
                packageInfo = pm.getPackageInfo("com.coloros.pictorial", 0);
            }
            long versionCode;
            // getLongVersionCode exists from Android P; earlier releases widen the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = (long) packageInfo.versionCode;
            }

            // Accepted codes are 65000 through 66999 and anything above 67499, so 66000 passes
            // while 67200 does not; the user must also be oversea, and a missing package returns
            // false.
            return (((versionCode >= 65000 && versionCode < 67000)
                    || versionCode > 67499)) && SystemUtils.isOverseaUser();
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.logError("TripartiteApplicationUtils", "isPictorialSupportTransfer" + e.getMessage());
            return false;
        }
    }


    public static String getPictorialType(Uri uri) {

        // Reads extra_info as a JSON object of strings; a missing or empty parameter, a parse
        // returning null, or an empty pictorial_position all give null.
        String extra_info = uri.getQueryParameter("extra_info");
        if (!TextUtils.isEmpty(extra_info)) {
            Map<String, String> mapData = JsonUtil.fromJsonType(extra_info, new TypeToken<Map<String, String>>() {
            });
            if (mapData != null) {
                String pictorial_position = mapData.get("pictorial_position");
                if (TextUtils.isEmpty(pictorial_position)) {
                    return null;
                }
                // "text" and "2" share one result, and any position not listed gives null.
                switch (pictorial_position) {
                    case "pictorial_video":
                        return "pictorial_video";
                    case "text":
                    case "2":
                        return "pictorial_video_text";
                    case "1":
                        return "pictorial_video_soloop";
                    case "3":
                        return "pictorial_video_desc";
                    case "4":
                        return "pictorial_video_button";
                    default:
                        return null;
                }
            }
        }
        return null;
    }

    public static void showContributeTip(Context context, int result) {
        // Result codes 1 to 6 each choose one tip and other codes show nothing; limits come from
        // VideoUtils with the literal fallbacks passed here.
        switch (result) {
            case 1: {
                String minResolution = VideoUtils.getString(context, "pictorial_config_min_resolution", "600*400");
                // The resolution string is split by VideoUtils.parseResolution, and its first two
                // values fill the message.
                int[] wh = VideoUtils.parseResolution(minResolution);
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_min_resolution_tip,
                        wh[0],
                        wh[1]));
                break;
            }
            case 2: {
                String maxResolution = VideoUtils.getString(context, "pictorial_config_max_resolution", "3900*2200");
                int[] wh = VideoUtils.parseResolution(maxResolution);
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_max_resolution_tip,
                        wh[0],
                        wh[1]));
                break;
            }
            case 3: {
                int maxSize = VideoUtils.getInt(context, "pictorial_config_max_video_size", 204800);
                // The stored size is divided by 1000 with integer division, so the fallback 204800
                // shows as 204.
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_max_video_size_tip, maxSize / 1000));
            }
            break;
            case 4: {
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_min_video_size_tip, 1));
            }
            break;
            case 5: {
                int minDuration = VideoUtils.getInt(context, "pictorial_config_min_video_sec", 1);
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_min_duration_tip, minDuration));
            }
            break;
            case 6: {
                int maxDuration = VideoUtils.getInt(context, "pictorial_config_max_video_sec", 60);
                ScreenUtils.showToast(context, context.getResources().getString(R.string.contribute_to_pictorial_max_duration_tip, maxDuration));
            }
            break;
            default:
                break;
        }
    }
}
