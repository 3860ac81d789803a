/*
 * Wraps a NearSearchViewDelegate in a LinearLayout, forwarding each public setter and getter
 * straight to the delegate or its innerView, often to a delegate method whose name differs from
 * the setter's. The lateinit delegate must be assigned before any of these calls, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.heytap.nearx.uikit.widget

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.heytap.nearx.uikit.internal.widget.InnerSearchView
import com.heytap.nearx.uikit.internal.widget.NearSearchViewDelegate

open class NearSearchView protected constructor() : LinearLayout(null) {

    companion object

    private lateinit var delegate: NearSearchViewDelegate
    private var toolbar: NearToolbar? = null
    private var style = 0

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The enabled flag is passed unchanged as the delegate's collapsed flag, after the base
        // view has updated its own state.
        delegate.setCollapsed(enabled)
    }

    fun getSearchView(): InnerSearchView {
        return delegate.innerView
    }

    fun setOnSearchViewClickListener(listener: OnSearchViewClickListener) {
        delegate.innerView.setOnSearchViewClickListener(listener)
    }

    /**
     * Throws NullPointerException when the delegate's animationCounter is null; otherwise returns
     * its current get() value.
     */
    fun getState() = delegate.animationCounter!!.get()

    fun setQueryHint(queryHint: CharSequence?) {
        delegate.setSearchText(queryHint)
    }

    fun setTextHintColor(textHintColor: Int) {
        delegate.setInputType(textHintColor)
    }

    fun setEditHintColor(editHintColor: Int) {
        delegate.setMaxWidth(editHintColor)
    }

    fun setCancelButtonColor(cancelButtonColor: Int) {
        delegate.setSearchHintRes(cancelButtonColor)
    }

    fun getNavButton(): ImageView? {
        return delegate.navButton2
    }

    fun setNavButtonVisible(visible: Boolean) {
        delegate.setNavButtonVisible(visible)
    }

    fun setIconCanAnimate(canAnimate: Boolean) {
        delegate.setSearchFocusable(canAnimate)
    }

    private fun setStyle(style: Int) {
        this.style = style
        delegate.setIconSize(style)
    }

    /**
     * 动画侦听相关接口
     */
    interface OnAnimationListener {}

    fun setOnAnimationListener(onAnimationListener: OnAnimationListener) {
        delegate.setOnAnimationListener(onAnimationListener)
    }

    private fun setToolBarChildVisibility(visibility: Int) {
        // A null toolbar gives zero children, so the loop does nothing; otherwise every child
        // except this view, compared by identity, gets the visibility, e.g. three children
        // including this one means two change.
        val childCount = toolbar?.childCount ?: 0

        for (i in 0 until childCount) {
            if (toolbar?.getChildAt(i) !== this) {
                toolbar?.getChildAt(i)?.visibility = visibility
            }
        }
    }

    /**
     * Callback to notify when views were clicked.
     */
    interface OnSearchViewClickListener {
        fun onSearchViewClick()
    }

}
