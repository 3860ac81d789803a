/*
 * Contract for the object that draws and animates a switch. The switch passes its
 * NearSwitchPropertyBean into each call, so sizes, colors and animated values live in the bean. In
 * NearSwitchTheme1, startAnimation must run before animateToggle, and draw is what refreshes
 * trackRect.
 */
package com.heytap.nearx.uikit.internal.widget

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

/**
 * 开关委托接口
 *
 */
interface NearSwitchDelegate {

    /**
     * 重置参数
     */
    fun reset()

    /**
     * 使用委托类绘制
     *
     * @param canvas
     * @param isChecked
     * @param isTrackAnimationRunning
     * @param nearSwitchPropertyBean
     */
    fun draw(
        canvas: Canvas,
        isChecked: Boolean,
        isRtl: Boolean,
        isTrackAnimationRunning: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    )

    /**
     * 开启动画执行逻辑，参数采用泛型封装
     *
     * @param view
     */
    fun <T : View> startAnimation(view: T)
    fun <T : View> animateToggle(
        view: T, isChecked: Boolean, isRtl: Boolean,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    )

    /**
     * In NearSwitchTheme1 this sets the bean's resting values for a state without animating, and
     * it mirrors the thumb position for the view's layout direction.
     */
    fun updateViewState(
        isChecked: Boolean,
        view: View,
        nearSwitchPropertyBean: NearSwitchPropertyBean
    )

    /**
     * 根据是否是check的状态切换，更新动画所依赖的参数的值
     *
     * @param isChecked
     */
    fun updateProperties(isChecked: Boolean, nearSwitchPropertyBean: NearSwitchPropertyBean)

    fun cancelAnimation()

    /**
     * 当前轨道矩形
     * @return
     */
    val trackRect: RectF
}
