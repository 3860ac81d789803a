/*
 * Mutable holder shared between a switch and its NearSwitchDelegate. The first group holds
 * configured sizes and colors; the second holds the values that animators and draw change frame by
 * frame.
 */
package com.heytap.nearx.uikit.internal.widget

/**
 * 开关属性存储类
 */
class NearSwitchPropertyBean {
    /**
     * ------------参数------------start
     */
    var width = 0
    var height = 0
    /**
     * NearSwitchTheme1 uses onPosition and offPosition as the ARGB start and end colors of
     * barColor.
     */
    var onPosition = 0
    var offPosition = 0
    var thumbSize = 0
    var thumbInset = 0
    var onBarColor = 0
    var offBarColor = 0
    var innerCircleSize = 0
    var innerCircleOnColor = 0
    var offColor = 0
    var onColor = 0
    var innerOffColor = 0
    var innerOnColor = 0
    var shadowOffColor = 0
    var shadowOnColor = 0
    var leftPadding = 0
    var topPadding = 0
    /**
     * ------------参数------------end
     */
    /**
     * ------------动画属性------------start
     */
    // 小球横轴坐标
    var translationX = 0

    // 小球最大的横轴坐标
    var maxTranslationX = 0

    // 小球横向缩放
    var thumbScaleX = 1f

    // 整体缩放
    var barScaleX = 1f

    // 内余弦动画透明度
    var innerAlpha = 0f

    // 轨道颜色渐变
    var barColor = 0

    var circleOffsetX = 0

    // 标识当前内余弦消失与显示的动画
    var visible = true

    /**
     * ------------动画属性------------end
     */
}
