/*
 * Gathers device and app facts for the upload head. It reads GlobalConfigHelper's application and
 * build info on every call, so values follow any later change there. Build-info fields take
 * priority over what the package manager reports, and most getters fall back to "" or 0 instead of
 * throwing.
 */
package com.heytap.nearx.track.internal.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import java.util.Locale

/**
 * The device and host-app facts sent in the head of each upload. Ids come from the host's build info.
 */
object PhoneMsgUtil {

    /**
     * These are getters rather than stored fields, so each call reads GlobalConfigHelper's current
     * values.
     */
    private val app get() = GlobalConfigHelper.application
    private val buildInfo get() = GlobalConfigHelper.buildInfo

    /**
     * Only NameNotFoundException is caught; it yields null, which the version getters turn into ""
     * or 0.
     */
    private fun packageInfo() = try {
        app.packageManager.getPackageInfo(app.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * The build info's versionName wins, and the installed package's name is used only when build
     * info or its versionName is null.
     */
    @JvmStatic fun getAppVersionName(): String = buildInfo?.versionName ?: packageInfo()?.versionName ?: ""

    /**
     * The version code always comes from the package, never from build info.
     */
    @Suppress("DEPRECATION")
    @JvmStatic fun getAppVersion(): Int = packageInfo()?.versionCode ?: 0

    @JvmStatic fun getAppName(): String = try {
        app.applicationInfo.loadLabel(app.packageManager).toString()
    } catch (e: Exception) {
        ""
    }

    /**
     * getAppUuid and getLocalId both return the build info's appKey.
     */
    @JvmStatic fun getAppUuid(): String = buildInfo?.appKey ?: ""
    @JvmStatic fun getClientId(): String = buildInfo?.packageName ?: app.packageName
    @JvmStatic fun getLocalId(): String = buildInfo?.appKey ?: ""
    @JvmStatic fun getSsoid(): String = buildInfo?.channel ?: ""
    /**
     * Each of these ids needs both buildInfo and its openId, and a null at either level gives "".
     */
    @JvmStatic fun getGuid(): String = buildInfo?.openId?.udid ?: ""
    @JvmStatic fun getDuid(): String = buildInfo?.openId?.vaid ?: ""
    @JvmStatic fun getOuid(): String = buildInfo?.openId?.oaid ?: ""
    /**
     * The value is the current process's UserHandle hashCode.
     */
    @JvmStatic fun getMultiUserId(): Int = Process.myUserHandle().hashCode()
    @JvmStatic fun getBrand(): String = Build.BRAND ?: ""
    @JvmStatic fun getModel(): String = Build.MODEL ?: ""
    @JvmStatic fun getPlatform(): String = Build.HARDWARE ?: ""
    @JvmStatic fun getOsVersion(): String = Build.DISPLAY ?: ""
    @JvmStatic fun getRomVersion(): String = Build.VERSION.INCREMENTAL ?: ""
    @JvmStatic fun getAndroidVersion(): String = Build.VERSION.RELEASE ?: ""
    /**
     * Locale's country is "" when the default locale has none.
     */
    @JvmStatic fun getRegion(): String = Locale.getDefault().country

    /**
     * The mobile operator's name, or "" when there is none.
     */
    @JvmStatic fun getOperation(): String = try {
        (app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperatorName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Unlike the other getters, this one uses the context passed in; simOperator is the numeric
     * operator code, not the name that getOperation returns.
     */
    @JvmStatic fun getCarrier(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator ?: ""
    } catch (e: Exception) {
        ""
    }
}
