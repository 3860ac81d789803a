/*
 * Picks one global theme and forces it onto every activity as it is created. init registers this
 * object for activity lifecycle callbacks, applies candidate themes to the application theme and
 * reads R.attr.NearThemeTypePleaseDoNotModify to learn each theme's type. It stores the chosen
 * type and resource in themeType and themeResId. onActivityCreated sets that resource on the
 * activity and then lays the activity's own manifest theme over it. The isThemeType queries read
 * the same stored type.
 */
package com.heytap.nearx.uikit

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.TypedValue
import com.heytap.nearx.uikit.log.NearLog
import com.heytap.nearx.uikit.utils.NearDeviceUtil

object NearManager : Application.ActivityLifecycleCallbacks {

    /**
     * Stays -1 until a theme is found whose type attribute resolves to a positive value.
     */
    private var themeType = -1
    private var themeResId = -1
    private var application: Application? = null
    private val darkMode = false

    /**
     * Registers the activity lifecycle callbacks and picks the theme that is applied to every
     * created activity from the given themes (the application theme if none are given).
     */
    @JvmStatic
    fun init(application: Application, vararg themes: Int) {

        this.application = application
        application.registerActivityLifecycleCallbacks(this)
        // Shadows the vararg so an empty call can fall back to the manifest theme; afterwards
        // themes[0] always exists.
        var themes = themes

        if (themes.isEmpty()) {
            themes = intArrayOf(application.applicationInfo.theme)
        }

        if (themes.size == 1) {

            // Applied with force set to true, so this style overrides attributes already in the
            // application theme.
            application.theme.applyStyle(themes[0], true)
            val typeValue = TypedValue()
            application.theme.resolveAttribute(R.attr.NearThemeTypePleaseDoNotModify, typeValue, true)
            if (typeValue.data > 0) {
                themeType = typeValue.data
            }
            themeResId = themes[0]

        } else {
            // With several themes, the first one whose type equals the OS theme type wins. For
            // example, with OS type 3 and themes of types 1 and 3, the second theme is chosen.
            // Every theme tried before the match stays layered on the application theme.
            val osThemeId = NearDeviceUtil.getOsThemeType()
            for (theme in themes) {
                application.theme.applyStyle(theme, true)
                val typeValue = TypedValue()
                application.theme.resolveAttribute(R.attr.NearThemeTypePleaseDoNotModify, typeValue, true)
                // Theme type 4 has a dark-mode variant of type 5
                if (osThemeId != null && osThemeId == 4) {
                    if (typeValue.data == 4 && !darkMode) {
                        themeType = typeValue.data
                        themeResId = theme
                        break
                    } else if (typeValue.data == 5 && darkMode) {
                        themeType = typeValue.data
                        themeResId = theme
                        break
                    }
                } else if (osThemeId != null && osThemeId == typeValue.data) {
                    themeType = typeValue.data
                    themeResId = theme
                    break
                }
            }
        }
        // Reached when nothing matched, or when a single theme's type attribute was not positive;
        // in that case themeType can still end as -1 while themeResId is set.
        if (themeType == -1) {
            application.theme.applyStyle(themes[0], true)
            val typeValue = TypedValue()
            application.theme.resolveAttribute(R.attr.NearThemeTypePleaseDoNotModify, typeValue, true)
            if (typeValue.data > 0) {
                themeType = typeValue.data
            }

            themeResId = themes[0]
        }

    }


    @JvmStatic
    fun isThemeTypeOne(): Boolean = themeType == 1
    @JvmStatic
    fun isThemeTypeTwo(): Boolean = themeType == 2
    @JvmStatic
    fun isThemeTypeThree(): Boolean = themeType == 3
    @JvmStatic
    fun isThemeTypeFour(): Boolean = themeType == 4

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {


        // Stays -1 if the activity's manifest entry cannot be found, and then nothing is layered
        // back on top.
        var appTheme = -1
        try {
            val activityInfo = activity.packageManager.getActivityInfo(activity.componentName, 0)
            appTheme = activityInfo.themeResource
        } catch (e: PackageManager.NameNotFoundException) {
            NearLog.Error(e)
        }

        // Sets the global theme only when it differs from the activity's own theme. Re-applying
        // the activity theme afterwards lets its attributes override the global ones.
        if (appTheme != themeResId) {
            activity.setTheme(themeResId)
        }
        applyThemeType(activity, themeType)
        if (appTheme != -1) {
            activity.theme.applyStyle(appTheme, true)
        }
    }

    private fun applyThemeType(activity: Activity, themeType: Int) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
