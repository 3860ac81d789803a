/*
 * Rewrites storage paths that still point into the old package's files or cache directory so they
 * point into the new package's. tryUpdateFileOrCachePath returns an unmatched path unchanged.
 * updateFileOrCachePath and convertToOplusPath return an empty string when nothing was rewritten,
 * which lets callers tell whether a change happened.
 */
package com.coloros.common.utils;

import android.text.TextUtils;

public class PackNameChangeMigrateUtils {
    private static final String TAG = "PackNameChangeMigrateUtils";
    private static final String OLD_PACKAGE_NAME = "com.coloros.videoeditor";
    private static final String NEW_PACKAGE_NAME = "com.oplus.videoeditor";

    /**
     * Matching the package name together with its files or cache folder leaves other occurrences
     * of the package name untouched.
     */
    private static final String oldFilesPath = OLD_PACKAGE_NAME + File.SEPARATOR + "files";
    private static final String oldCachePath = OLD_PACKAGE_NAME + File.SEPARATOR + "cache";
    private static final String newFilesPath = NEW_PACKAGE_NAME + File.SEPARATOR + "files";
    private static final String newCachePath = NEW_PACKAGE_NAME + File.SEPARATOR + "cache";

    public static String tryUpdateFileOrCachePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String result = "";
        // The files folder is checked first, so only one of the two kinds is rewritten; replace
        // swaps every occurrence of that segment.
        if (path.contains(oldFilesPath)) {
            result = path.replace(oldFilesPath, newFilesPath);
        } else if (path.contains(oldCachePath)) {
            result = path.replace(oldCachePath, newCachePath);
        } else {
            result = path;
        }
        Debugger.logDebug(TAG, "tryUpdateFileOrCachePath,path:" + path + ", result:" + result);
        return result;
    }

    public static String convertToOplusPath(String path) {
        String result = "";
        // Every occurrence of the old package name is replaced here, not just the files or cache
        // segment.
        if (!TextUtil.isEmpty(path) && path.contains(OLD_PACKAGE_NAME)) {
            result = path.replace(OLD_PACKAGE_NAME, NEW_PACKAGE_NAME);
            Debugger.logDebug(TAG, "isUpdatePath,path:" + path + ", result:" + result);
        }
        return result;
    }

    public static String updateFileOrCachePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String result= "";
        // Same matching as tryUpdateFileOrCachePath, except that an unmatched path yields an empty
        // string instead of itself.
        if (path.contains(oldFilesPath)) {
            result = path.replace(oldFilesPath, newFilesPath);
        } else if (path.contains(oldCachePath)) {
            result = path.replace(oldCachePath, newCachePath);
        }
        Debugger.logDebug(TAG, "updateFileOrCachePath,path:" + path + ", result:" + result);
        return result;
    }

    public static boolean containsOldPackage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains(OLD_PACKAGE_NAME);
    }

}
