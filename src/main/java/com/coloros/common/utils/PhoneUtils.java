/*
 * Reads device and app identity: the manufacturer and model through reflection on Build, and this
 * app's version name, version code and build metadata from PackageManager. Each method catches its
 * lookup failures, prints the stack trace and falls back to an empty string, 0 or null, so callers
 * never receive those exceptions. getVersionCode passes the app's own package name to
 * getVersionCodeOfPackage. The version threshold check and the tier value build on that, using
 * BaseApplication's app context.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;

public class PhoneUtils {
    /**
     * Reads MANUFACTURER and MODEL by reflection and joins them with no separator. A field whose
     * read throws stays empty, so a failure on MODEL after MANUFACTURER succeeded yields the
     * manufacturer alone.
     */
    public static String getDeviceModel() {
        String mModel = "";
        String mBrand = "";
        try {
            mBrand = (String) Build.class.getField("MANUFACTURER").get(new Build());
            mModel = (String) Build.class.getField("MODEL").get(new Build());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mBrand + mModel;
    }

    public static String getVersionName(Context context) {
        // Starts empty so that a failed package lookup returns an empty string rather than null.
        String name = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                name = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getVersionCode(Context context) {
        return getVersionCodeOfPackage(context, context.getPackageName());
    }

    /**
     * Returns 0 for an empty package name and for one that cannot be found, the same value a
     * package with version code 0 would give.
     */
    public static int getVersionCodeOfPackage(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(pkgName, 0);
            if (pinfo != null) {
                return pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup as getVersionName, except that it returns null rather than an empty string,
     * because the initial null survives any caught exception.
     */
    public static CharSequence getSignedVersionName(Context context) {
        CharSequence signedVersionName = null;
        PackageInfo localPackageInfo;
        try {
            localPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            signedVersionName = localPackageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signedVersionName;
    }

    public static String getVersionWithCommitInfo(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The GET_META_DATA flag passed above is what fills applicationInfo.metaData; without
            // it this bundle would be null and the result empty.
            Bundle metaData = localPackageInfo.applicationInfo.metaData;
            if (metaData != null) {
                // String.valueOf turns a missing key into the text null, so the result is
                // versionName_commit_date, e.g. 1.0_abc_null when versionDate is absent.
                String commit = String.valueOf(metaData.get("versionCommit"));
                String date = String.valueOf(metaData.get("versionDate"));
                stringBuilder.append(localPackageInfo.versionName)
                        .append("_").append(commit).append("_").append(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static boolean isVersionAtLeast12200() {
        // Uses the app-wide context; a failed lookup gives version code 0 and therefore false.
        return getVersionCode(BaseApplication.getAppContext()) >= 12200;
    }

    /**
     * 根据应用版本号返回分类
     *
     * @return 版本号不低于 12200 时为 9，否则为 2
     */
    public static int getVersionTier() {
        int versionTier = 2;
        if (isVersionAtLeast12200()) {
            versionTier = 9;
        }
        return versionTier;
    }

}
