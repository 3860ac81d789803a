package com.heytap.nearx.uikit.utils

/**
 * Device information for choosing the UI kit theme.
 */
object NearDeviceUtil {

    /**
     * The theme type the operating system asks apps to use, or null when the system names none.
     * This host's system names none, so [com.heytap.nearx.uikit.NearManager] keeps the first
     * theme it was given.
     */
    @JvmStatic
    fun getOsThemeType(): Int? = null
}
