/*
 * A theme's loading indicator for the switch: getStyleRes and draw are required, while the
 * animation methods have default bodies.
 */
package com.heytap.nearx.uikit.internal.widget

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

/**
 * Loading animation of [com.heytap.nearx.uikit.widget.NearLoadingSwitch] for one theme. Themes
 * implement either show/hide/playAnimations or showLoading/hideLoading/setupAnimations; each pair
 * forwards to the other by default.
 */
interface NearLoadingSwitchDelegate {
    fun getStyleRes(): Int
    fun draw(canvas: Canvas, bean: NearLoadingSwitchPropertyBean, circleRectF: RectF)

    /**
     * Calls to show, hide and playAnimations end in showLoading, hideLoading and setupAnimations,
     * which do nothing unless overridden, so a theme that overrides neither member of a pair gets
     * no effect.
     */
    fun show(propertyBean: NearLoadingSwitchPropertyBean) = showLoading(propertyBean)
    fun hide(propertyBean: NearLoadingSwitchPropertyBean) = hideLoading(propertyBean)
    fun <T : View> playAnimations(target: T) = setupAnimations(target)

    fun showLoading(bean: NearLoadingSwitchPropertyBean) {}
    fun hideLoading(bean: NearLoadingSwitchPropertyBean) {}
    fun <T : View> setupAnimations(target: T) {}
}
