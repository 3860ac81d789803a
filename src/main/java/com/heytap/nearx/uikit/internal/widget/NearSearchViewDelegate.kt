/*
 * Declares the operations a search view implementation must supply. It also adds two concrete
 * helpers that reach through the abstract innerView to its navButton, so both depend on the
 * subclass providing innerView.
 */
package com.heytap.nearx.uikit.internal.widget

import android.view.View
import android.widget.ImageView
import com.heytap.nearx.uikit.widget.NearSearchView
import java.util.concurrent.atomic.AtomicInteger

/**
 * 定义行为接口
 */
abstract class NearSearchViewDelegate {
    abstract fun setSearchHintRes(searchHintRes: Int)
    abstract fun setOnAnimationListener(onAnimationListener: NearSearchView.OnAnimationListener?)

    val animationCounter: AtomicInteger? = null
    abstract fun setSearchText(text: CharSequence?)
    abstract fun setInputType(type: Int)
    abstract fun setSearchFocusable(searchFocusable: Boolean)
    abstract fun setCollapsed(collapsed: Boolean)
    abstract fun setMaxWidth(maxWidth: Int)
    abstract fun setIconSize(iconSize: Int)
    abstract val innerView: InnerSearchView
    val navButton2: ImageView?
        get() = innerView.navButton
    /**
     * GONE rather than INVISIBLE, so a hidden nav button takes up no layout space.
     */
    fun setNavButtonVisible(visible: Boolean) {
        innerView.navButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
