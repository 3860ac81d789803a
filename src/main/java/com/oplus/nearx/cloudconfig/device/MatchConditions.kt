/*
 * Collects app and device fields into one value. conditions flattens them into a map from name to
 * string, where a custom parameter with a built-in name replaces the built-in value. niceCheckCode
 * hashes that map, and forDegrade returns copies with some fields blanked. of fills the app fields
 * from the package manager and leaves the device fields at their Build and Locale defaults.
 */
package com.oplus.nearx.cloudconfig.device

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device and app conditions a config is matched against on the config server. A degraded
 * request (see [forDegrade]) leaves out the finer ones, so a config made for a wider group matches.
 */
data class MatchConditions(
    val packageName: String = "",
    val versionCode: Int = 0,
    val buildNumber: String = "",
    val channelId: String = "",
    val brand: String = Build.BRAND ?: "",
    val osVersion: String = Build.DISPLAY ?: "",
    val androidVersion: Int = Build.VERSION.SDK_INT,
    val model: String = Build.MODEL ?: "",
    val regionCode: String = Locale.getDefault().country,
    val adgModel: Int = 0,
    val preview: Int = 0,
    val customParams: Map<String, String> = emptyMap()
) {
    /** Stands for the whole set of conditions: it changes when any of them does. */
    val niceCheckCode: Int
        get() = conditions().hashCode()

    /**
     * The conditions at degrade level [degrade]: 0 all of them; 1 without the model; 2 also
     * without the os build; 3 and above also without the region.
     */
    fun forDegrade(degrade: Int): MatchConditions = when {
        // A degrade of 0 or below returns this same instance, and a level of 5 is treated like 3.
        degrade <= 0 -> this
        degrade == 1 -> copy(model = "")
        // Level 2 also blanks buildNumber, which of fills from the version name.
        degrade == 2 -> copy(model = "", osVersion = "", buildNumber = "")
        else -> copy(model = "", osVersion = "", buildNumber = "", regionCode = "")
    }

    /** The conditions by name, custom parameters included. */
    fun conditions(): Map<String, String> = linkedMapOf(
        "packageName" to packageName,
        "versionCode" to versionCode.toString(),
        "buildNumber" to buildNumber,
        "channelId" to channelId,
        "brand" to brand,
        "osVersion" to osVersion,
        "androidVersion" to androidVersion.toString(),
        "model" to model,
        "regionCode" to regionCode,
        "adgModel" to adgModel.toString(),
        "preview" to preview.toString()
    ) + customParams

    companion object {
        /** The conditions of this app on this device. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun of(context: Context, channelId: String = "", customParams: Map<String, String> = emptyMap()): MatchConditions {
            // If the package lookup throws, versionCode stays 0 and buildNumber stays empty.
            // versionCode is read through the deprecated field, which is why of carries the
            // Suppress.
            val info = try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: Exception) {
                null
            }
            return MatchConditions(
                packageName = context.packageName,
                versionCode = info?.versionCode ?: 0,
                buildNumber = info?.versionName ?: "",
                channelId = channelId,
                customParams = customParams
            )
        }
    }
}
