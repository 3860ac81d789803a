/*
 * Central factory that chooses, for each widget, the delegate class matching the current theme
 * type. Each call asks NearManager afresh and builds a new instance, so a theme change affects
 * only delegates created afterwards, and no delegate is shared between widgets. Widgets with fewer
 * theme variants send the remaining types to a default variant.
 */
package com.heytap.nearx.uikit.internal.widget

import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceCategoryTheme1
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceCategoryTheme2
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceCategoryTheme3
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceCategoryTheme4
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceDelegate
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceTheme1
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceTheme2
import com.heytap.nearx.uikit.internal.widget.preference.NearSpannablePreferenceDelegate
import com.heytap.nearx.uikit.internal.widget.progress.NearBottomNavigationViewDelegate
import com.heytap.nearx.uikit.internal.widget.progress.NearPreferenceCategoryDelegate

/**
 * Creates each widget's delegate for the theme type [NearManager] resolved (1 when none was).
 */
object Delegates {

    /**
     * The checks run in the order two, three, four, so if NearManager reported several, the first
     * match wins; any other state gives 1.
     */
    private fun themeType(): Int = when {
        NearManager.isThemeTypeTwo() -> 2
        NearManager.isThemeTypeThree() -> 3
        NearManager.isThemeTypeFour() -> 4
        else -> 1
    }

    /**
     * The switch always gets the theme-1 delegate, whatever the theme type.
     */
    @JvmStatic
    fun createNearSwitchDelegate(): NearSwitchDelegate = NearSwitchTheme1()

    @JvmStatic
    fun createBottomNavigationViewDelegate(): NearBottomNavigationViewDelegate = when (themeType()) {
        2 -> NearBottomNavigationViewTheme2()
        3 -> NearBottomNavigationViewTheme3()
        4 -> NearBottomNavigationViewTheme4()
        else -> NearBottomNavigationViewTheme1()
    }

    @JvmStatic
    fun createNearPreferenceCategoryDelegate(): NearPreferenceCategoryDelegate = when (themeType()) {
        2 -> NearPreferenceCategoryTheme2()
        3 -> NearPreferenceCategoryTheme3()
        4 -> NearPreferenceCategoryTheme4()
        else -> NearPreferenceCategoryTheme1()
    }

    /**
     * Only theme 2 has its own preference delegate; types 1, 3 and 4 all get theme 1's.
     */
    @JvmStatic
    fun createNearPreferenceDelegateDelegate(): NearPreferenceDelegate =
        if (themeType() == 2) NearPreferenceTheme2() else NearPreferenceTheme1()

    /**
     * This does not depend on the theme, and each call returns a new plain
     * NearSpannablePreferenceDelegate.
     */
    @JvmStatic
    fun createNearSpannablePreferenceDelegateDelegate(): NearSpannablePreferenceDelegate =
        NearSpannablePreferenceDelegate()

    @JvmStatic
    fun createNearButtonDelegate(): NearButtonDelegate = when (themeType()) {
        2 -> NearButtonTheme2()
        3 -> NearButtonTheme3()
        4 -> NearButtonTheme4()
        else -> NearButtonTheme1()
    }

    @JvmStatic
    fun createNearCheckBoxDelegate(): NearCheckBoxDelegate = when (themeType()) {
        2 -> NearCheckBoxTheme2()
        3 -> NearCheckBoxTheme3()
        4 -> NearCheckBoxTheme4()
        else -> NearCheckBoxTheme1()
    }

    @JvmStatic
    fun createNearLoadingSwitchDelegate(): NearLoadingSwitchDelegate = when (themeType()) {
        2 -> NearLoadingSwitchTheme2()
        3 -> NearLoadingSwitchTheme3()
        4 -> NearLoadingSwitchTheme4()
        else -> NearLoadingSwitchTheme1()
    }



    /**
     * Theme 4 has its own toolbar, and types 1, 2 and 3 all get the theme-3 toolbar.
     */
    @JvmStatic
    fun createNearToolbarDelegate(): NearToolbarDelegate = when (themeType()) {
        4 -> NearToolbarTheme4()
        else -> NearToolbarTheme3()
    }
}
