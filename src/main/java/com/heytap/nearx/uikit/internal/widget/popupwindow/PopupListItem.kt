/*
 * Immutable description of one popup list row, read by the adapters when they bind it.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.graphics.drawable.Drawable

/**
 * One row of a [com.heytap.nearx.uikit.widget.NearPopupListWindow]: an optional icon, a title,
 * whether it can be chosen, and its red dot ([redDotAmount] -1: none, 0: a plain dot, more: that
 * number).
 */
open class PopupListItem @JvmOverloads constructor(
    private val icon: Drawable? = null,
    private val title: String? = null,
    private val enable: Boolean = true,
    val redDotAmount: Int = -1
) {
    /**
     * Gives Java and Kotlin callers a titled item with no icon and no red dot.
     */
    constructor(title: String?, enable: Boolean) : this(null, title, enable)

    fun getIcon(): Drawable? = icon

    fun getTitle(): String? = title

    fun isEnable(): Boolean = enable
}
