/*
 * Process-wide map from style name to fragment class. Registering an existing name replaces the
 * earlier class, and getFragment returns null for unknown names.
 */
package com.heytap.webview.extension.activity

import com.heytap.webview.extension.fragment.WebExtFragment

object StyleRegister {

    private val fragmentByStyle = mutableMapOf<String, Class<out WebExtFragment>>()

    internal fun getFragment(styleName: String): Class<out WebExtFragment>? {
        return fragmentByStyle[styleName]
    }

    @JvmStatic
    fun registerFragment(styleName: String, fragmentClass: Class<out WebExtFragment>) {
        fragmentByStyle[styleName] = fragmentClass
    }
}
