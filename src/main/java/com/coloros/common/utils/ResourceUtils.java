/*
 * Builds paths for downloaded resources under the app's files directory, tracks the resource
 * language, and detects app upgrades by comparing the current version name with names saved
 * through VideoUtils. The language is held in a static field that defaults to zh_cn until
 * initLanguage derives it from the default Locale or setLanguage overrides it. Two separately
 * saved version names back the built-in and network resource checks. The built-in check updates
 * its own record, while the network check only reads and relies on syncNetVersionName to record
 * the version.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;

import java.util.Locale;

public class ResourceUtils {
    public static final String TAG = "ResourceUtils";
    private static final String VERSION_NAME = "version_name";
    private static final String NET_VERSION_NAME = "net_version_name";

    public static final String VT = "videotransition";

    /**
     * Shared by getLanguage and the simplified and traditional Chinese checks; holds zh_cn until
     * initLanguage or setLanguage runs.
     */
    private static String resourceLanguage = "zh_cn";

    /**
     * 判断系统语言是否为中文
     *
     * @return 是中文环境
     */
    public static boolean isChineseLanguage() {
        // Locale.getLanguage returns only the language part, such as zh, so a Taiwan locale also
        // counts as Chinese here.
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) || "zh_tw".equals(language) || "zh_cn".equals(language);
    }

    /**
     * Returns filesDir/resource/localFileName, or null when BaseApplication.getInstance is null or
     * FileUtil reports an empty files directory path.
     */
    public static String getDownloadPath(String localFileName) {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "getDownloadPath context is null, resource = " + localFileName);
            return null;
        }
        String fileDir = FileUtil.getFilesDirPath();
        if (!TextUtils.isEmpty(fileDir)) {
            return fileDir + File.SEPARATOR + "resource" + File.SEPARATOR + localFileName;
        } else {
            Debugger.logError(TAG, "getDownloadPath filesDir is null, resource = " + localFileName);
            return null;
        }

    }

    /**
     * Same directory as getDownloadPath without the file name, with the same null cases.
     */
    public static String getDownloadParentPath() {
        String downloadParentPath;
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "getDownloadParentPath, context is null");
            downloadParentPath = null;
        } else {
            String fileDir = FileUtil.getFilesDirPath();
            if (!TextUtils.isEmpty(fileDir)) {
                downloadParentPath = fileDir + File.SEPARATOR + "resource";
            } else {
                downloadParentPath = null;
                Debugger.logError(TAG, "getDownloadParentPath filesDir is null");
            }
        }

        return downloadParentPath;
    }

    /**
     * Returns the last path segment up to its first dot, or an empty string when path does not end
     * in videotransition. E.g. /a/b/fade.videotransition gives fade. That segment must contain a
     * dot, or substring(0, -1) throws.
     */
    public static String getVideoTransitionName(String path) {
        String curAudioTransitionName = "";
        if (path.endsWith(VT)) {
            path = path.substring(path.lastIndexOf("/") + 1);
            curAudioTransitionName = path.substring(0, path.indexOf('.'));
        }
        return curAudioTransitionName;
    }

    public static String getLanguage() {
        return resourceLanguage;
    }

    /**
     * Both checks read the stored language, not the current Locale, so they reflect the last
     * initLanguage or setLanguage call.
     */
    public static boolean isSimplifiedChinese() {
        return TextUtils.equals(getLanguage(), "zh_cn");
    }

    public static boolean isTraditionalChinese() {
        return TextUtils.equals(getLanguage(), "zh_tw");
    }

    public static void setLanguage(String Language) {
        resourceLanguage = Language;
    }

    /**
     * 是否需要更新目录中的本地资源
     *
     * @return -
     */
    public static boolean isBuiltinResourceOutdated() {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return false;
        }
        String curMagicVersion = PhoneUtils.getVersionName(context);
        String oldMagicVersion = VideoUtils.getString(context, VERSION_NAME, "none");
        Debugger.logDebug(TAG, "isNeedRefreshBuiltin, versionName:" + curMagicVersion + " , oldVersionName:" + oldMagicVersion);
        // When the names differ it saves the current one, so only the first call after an upgrade,
        // or on first run when the stored value is none, returns true.
        if (!TextUtils.equals(oldMagicVersion, curMagicVersion)) {
            VideoUtils.saveString(context, VERSION_NAME, curMagicVersion);
            return true;
        }
        return false;
    }

    public static void syncNetVersionName() {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return;
        }
        // Records the current version under NET_VERSION_NAME so that isNetResourceOutdated returns
        // false until the version changes again; it writes only when the value differs.
        String curVersionName = PhoneUtils.getVersionName(context);
        String oldVersionName = VideoUtils.getString(context, NET_VERSION_NAME, "none");
        if (!TextUtils.equals(oldVersionName, curVersionName)) {
            VideoUtils.saveString(context, NET_VERSION_NAME, curVersionName);
        }
    }

    /**
     * 是否需要更新资源目录中的资源
     *
     * @return -
     */
    public static boolean isNetResourceOutdated() {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return false;
        }
        String curVersionName = PhoneUtils.getVersionName(context);
        String oldVersionName = VideoUtils.getString(context, NET_VERSION_NAME, "none");
        Debugger.logDebug(TAG, "versionName = " + curVersionName + "," +
                "oldVersionName = " + oldVersionName);
        // Read-only, unlike isBuiltinResourceOutdated: it keeps returning true after an upgrade
        // until syncNetVersionName is called.
        return !TextUtils.equals(oldVersionName, curVersionName);
    }

    /**
     * zh with country CN becomes zh_cn, and zh with any other nonempty country becomes zh_tw; any
     * other nonempty language becomes en. An empty language, or zh with an empty country, leaves
     * the previous value in place, zh_cn by default.
     */
    public static void initLanguage() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (!TextUtil.isEmpty(language)) {
                if (language.equals("zh")) {
                    if (!TextUtil.isEmpty(country)) {
                        if (country.equals("CN")) {
                            setLanguage("zh_cn");
                        } else {
                            setLanguage("zh_tw");
                        }
                    }
                } else {
                    setLanguage("en");
                }
            }
        } else {
            setLanguage("en");
        }
    }

    /**
     * 判断字符串是否以指定的后缀结尾
     *
     * @param sourceStr 源字符串
     * @param suffix    指定的后缀
     * @return true 是
     */
    public static boolean endsWithSuffix(String sourceStr, String suffix) {
        // Returns false without calling endsWith when TextUtil.isEmpty reports either argument
        // empty.
        return !TextUtil.isEmpty(sourceStr) && !TextUtil.isEmpty(suffix) && sourceStr.endsWith(suffix);
    }

}
