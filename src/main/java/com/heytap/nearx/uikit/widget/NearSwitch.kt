/*
 * A toggle switch built on CompoundButton that keeps all of its size, position and colour state in
 * one shared property bean and hands drawing, animation and per-state updates to a delegate. The
 * init block reads styled attributes into the bean once, derives the thumb's maximum travel, then
 * resets and starts the delegate. Every public property writes into the bean and invalidates, so
 * the next onDraw passes the changed bean to the delegate. setChecked either asks the delegate to
 * animate or snaps the bean straight to the new state, and onMeasure sizes the view from the
 * bean's track and thumb sizes.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CompoundButton
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.utils.HapticFeedbackUtils
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.NearSwitchDelegate
import com.heytap.nearx.uikit.internal.widget.NearSwitchPropertyBean
import com.heytap.nearx.uikit.utils.NearDarkModeUtil
import com.heytap.nearx.uikit.utils.NearViewUtil

/**
 * @Description:  这是一个开关按钮的样式，可以切换"ON"和"OFF"两种状态。
 */
open class NearSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CompoundButton(context, attrs, defStyleAttr), Checkable {

    /**
     * Created by the Delegates factory in init. It reads and writes propertyBean during animation,
     * draw and measure, so it is the only code that turns the bean into pixels.
     */
    private val delegate: NearSwitchDelegate
    /**
     * Single mutable state shared between this view and the delegate; every setter below changes
     * it in place rather than copying it.
     */
    private val propertyBean: NearSwitchPropertyBean

    /**
     * Starts false and is read only on the toggle path, so changing the state with setChecked in
     * code never vibrates.
     */
    private var tactileFeedbackEnabled: Boolean = false

    /**
     * Horizontal offset of the thumb. Reading it returns whatever the delegate or a caller last
     * stored in the bean.
     */
    var circleTranslation: Int
        get() = propertyBean.translationX
        set(translationX) {
            propertyBean.translationX = translationX
            invalidate()
        }


    /**
     * 设置滑块的缩放
     *
     * @param scale 缩放的值
     */
    var circleScaleX: Float
        get() = propertyBean.thumbScaleX
        set(scale) {
            propertyBean.thumbScaleX = scale
            invalidate()
        }


    /**
     * 设置内层滑块颜色alpha的值
     *
     * @param alpha 颜色alpha的值
     */
    var innerCircleAlpha: Float
        get() = propertyBean.innerAlpha
        set(alpha) {
            propertyBean.innerAlpha = alpha
            invalidate()
        }


    /**
     * 设置轨道底部颜色
     *
     * @param color 轨道底部颜色
     */
    var barColor: Int
        get() = propertyBean.barColor
        set(color) {
            propertyBean.barColor = color
            invalidate()
        }


    /**
     * 设置外层滑块颜色
     *
     * @param color 外形滑块颜色
     */
    var circleColor: Int
        get() = propertyBean.circleOffsetX
        set(color) {
            propertyBean.circleOffsetX = color
            invalidate()
        }


    /**
     * 设置外层滑块选中状态的颜色
     *
     * @param color 外层滑块选中状态下的颜色
     */
    var outerCircleColor: Int
        get() = propertyBean.onBarColor
        set(color) {
            propertyBean.onBarColor = color
            invalidate()
        }

    /**
     * 设置外层滑块未选中状态的颜色
     *
     * @param color 外层滑块未选中状态下的颜色
     */
    var outerCircleUncheckedColor: Int
        get() = propertyBean.offBarColor
        set(color) {
            propertyBean.offBarColor = color
            invalidate()
        }

    /**
     * 设置内层滑块颜色状态
     *
     * @param color 内层滑块的固定颜色
     */
    var innerCircleColor: Int
        get() = propertyBean.innerCircleOnColor
        set(color) {
            propertyBean.innerCircleOnColor = color
            invalidate()
        }


    /**
     * 设置轨道可选中状态的颜色
     *
     * @param color 开关按钮可选中状态下的颜色
     */
    var barCheckedColor: Int
        get() = propertyBean.onPosition
        set(onPosition) {
            propertyBean.onPosition = onPosition
            // Recomputes the live bar colour from the current state, so the new checked colour
            // shows at once when checked. While unchecked, barColor keeps the off colour and the
            // new value waits for the next state change.
            propertyBean.barColor = if (isChecked) propertyBean.onPosition else propertyBean.offPosition
            invalidate()
        }


    /**
     * 设置轨道不可选中状态的颜色
     *
     * @param color 开关按钮不可选中状态下的颜色
     */
    var barUnCheckedColor: Int
        get() = propertyBean.offPosition
        set(offPosition) {
            propertyBean.offPosition = offPosition
            // Same recompute as barCheckedColor, so an unchecked switch repaints with the new off
            // colour immediately.
            propertyBean.barColor = if (isChecked) propertyBean.onPosition else propertyBean.offPosition
            invalidate()
        }

    //禁用状态

    /**
     * 设置轨道不可选中状态下的颜色
     *
     * @param color 轨道不可选中状态下的颜色
     */
    var barUncheckedDisabledColor: Int
        get() = propertyBean.offColor
        set(color) {
            propertyBean.offColor = color
            invalidate()
        }


    /**
     * 设置轨道可选中状态下的颜色
     *
     * @param color 轨道可选中状态下的颜色
     */
    var barCheckedDisabledColor: Int
        get() = propertyBean.onColor
        set(color) {
            propertyBean.onColor = color
            invalidate()
        }


    /**
     * 设置内层滑动可选中的颜色
     *
     * @param color 内层滑动可选中的颜色
     */
    var innerCircleCheckedDisabledColor: Int
        get() = propertyBean.innerOnColor
        set(color) {
            propertyBean.innerOnColor = color
            invalidate()
        }


    /**
     * 设置内层滑动不可选中的颜色
     *
     * @param color 内层滑动不可选中的颜色
     */
    var innerCircleUncheckedDisabledColor: Int
        get() = propertyBean.innerOffColor
        set(color) {
            propertyBean.innerOffColor = color
            invalidate()
        }


    /**
     * 设置外层滑动可选中的颜色
     *
     * @param color 外层滑动可选中的颜色
     */
    var outerCircleCheckedDisabledColor: Int
        get() = propertyBean.shadowOnColor
        set(color) {
            propertyBean.shadowOnColor = color
            invalidate()
        }


    /**
     * 设置外层滑动不可选中的颜色
     *
     * @param color 外层滑动不可选中的颜色
     */
    var outerCircleUncheckedDisabledColor: Int
        get() = propertyBean.shadowOffColor
        set(color) {
            propertyBean.shadowOffColor = color
            invalidate()
        }


    /**
     * 设置轨道的缩放度
     *
     * @param scaleX 缩放度
     */
    var circleScale: Float
        get() = propertyBean.barScaleX
        set(scale) {
            propertyBean.barScaleX = scale
            invalidate()
        }


    /**
     * Turns vibration on or off for later toggle() calls only.
     */
    fun setTactileFeedbackEnabled(tactileFeedbackEnabled: Boolean) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled
    }

    /**
     * Only forceAnimation sets this, and nothing here resets it. Once set, it lets setChecked
     * animate before the first layout pass, as long as the view is attached.
     */
    private var animationForced: Boolean = false// 是否强制切换动画

    init {
        // The delegate and bean are created first because every attribute read below writes into
        // the bean.
        delegate = Delegates.createNearSwitchDelegate()
        propertyBean = NearSwitchPropertyBean()

        //获取所设置的属性
        val array = context.obtainStyledAttributes(attrs, R.styleable.NearSwitch, R.attr.NearSwitchStyle, 0)
        propertyBean.width = array.getDimensionPixelSize(R.styleable.NearSwitch_nxBarWidth, 0) //轨道的宽
        propertyBean.height = array.getDimensionPixelSize(R.styleable.NearSwitch_nxBarHeight, 0) //轨道的高
        propertyBean.thumbInset = array.getDimensionPixelSize(R.styleable.NearSwitch_nxOuterCircleStrokeWidth, 0) //外层滑块的边框宽度
        propertyBean.offPosition = array.getColor(R.styleable.NearSwitch_nxBarUncheckedColor, 0) //轨道未选中的颜色
        propertyBean.onPosition = array.getColor(R.styleable.NearSwitch_nxBarCheckedColor, 0) //轨道选中的颜色
        propertyBean.thumbSize = array.getDimensionPixelOffset(R.styleable.NearSwitch_nxOuterCircleWidth, 0) // 滑动块的大小
        propertyBean.onBarColor = array.getColor(R.styleable.NearSwitch_nxOuterCircleColor, 0) //选中状态下的颜色
        propertyBean.offBarColor = array.getColor(R.styleable.NearSwitch_nxOuterCircleUncheckedColor, 0) //没选中状态下的颜色
        propertyBean.innerCircleSize = array.getDimensionPixelSize(R.styleable.NearSwitch_nxInnerCircleWidth, 0) //内部小滑块大小
        propertyBean.innerCircleOnColor = array.getColor(R.styleable.NearSwitch_nxInnerCircleColor, 0) //内部小滑块可选中的颜色
        propertyBean.leftPadding = array.getDimensionPixelSize(R.styleable.NearSwitch_nxCirclePadding, 0) //滑块与轨道边缘的间距


        //禁用状态
        propertyBean.offColor = array.getColor(R.styleable.NearSwitch_nxBarUncheckedDisabledColor, 0) //轨道未选中禁用状态的颜色
        propertyBean.onColor = array.getColor(R.styleable.NearSwitch_nxBarCheckedDisabledColor, 0) //轨道选中禁用状态的颜色
        propertyBean.innerOffColor = array.getColor(R.styleable.NearSwitch_nxInnerCircleUncheckedDisabledColor, 0)//内部小滑块未选中禁用状态的颜色
        propertyBean.innerOnColor = array.getColor(R.styleable.NearSwitch_nxInnerCircleCheckedDisabledColor, 0) //内部小滑块选中禁用状态的颜色
        propertyBean.shadowOffColor = array.getColor(R.styleable.NearSwitch_nxOuterCircleUncheckedDisabledColor, 0)  //外层滑块未选中禁用状态的颜色
        propertyBean.shadowOnColor = array.getColor(R.styleable.NearSwitch_nxOuterCircleCheckedDisabledColor, 0)//外层滑块选中禁用状态的颜色

        val isDrawInner = array.getBoolean(R.styleable.NearSwitch_nxIsDrawInner, true)
        propertyBean.visible = isDrawInner

        // Travel left for the thumb after padding on both sides. Example: width 100, padding 4 and
        // thumb 24 give 100 - 8 - 24 = 68 px.
        val mMaxTranslationX = propertyBean.width - propertyBean.leftPadding * 2 - propertyBean.thumbSize
        propertyBean.maxTranslationX = mMaxTranslationX

        array.recycle()
        // Runs after the bean is fully filled, so the delegate's reset and start see the styled
        // values.
        setupDelegate()
    }


    private fun setupDelegate() {
        NearDarkModeUtil.setForceDarkAllow(this, false)
        delegate.reset()
        // Reset comes before startAnimation so the delegate starts from a clean state for this
        // view.
        delegate.startAnimation(this)
    }

    override fun toggle() {
        // State changes before the haptic call, so the vibration follows the visible flip.
        setChecked(!isChecked)
        performHapticFeedback()
    }

    private fun performHapticFeedback() {
        if (tactileFeedbackEnabled) {
            // The two numeric arguments are passed through to HapticFeedbackUtils unchanged.
            HapticFeedbackUtils.performHaptic(this, 302, 0)
        }
    }

    override fun setChecked(checked: Boolean) {
        // Skips repeated calls with the same value, so there is no second animation, listener call
        // or redraw.
        if (checked == isChecked) {
            return
        }
        super.setChecked(checked)
        // 父类构造期间调用时delegate尚未初始化
        if (delegate == null) {
            return
        }
        // Animates only when the view is attached and either laid out or forced. Example:
        // setChecked called before the view is attached takes the snap branch through
        // updateProperties.
        val shouldAnimate = (animationForced || isLaidOut) && isAttachedToWindow
        val currentChecked = isChecked
        if (shouldAnimate) {
            // The RTL flag lets the delegate choose the direction of travel.
            animateToChecked(currentChecked)
        } else {
            updateCheckedState(currentChecked)
        }
        // Both branches need a redraw: the snap branch changes the bean without drawing, and the
        // animate branch draws the first frame.
        invalidate()
    }

    private fun animateToChecked(checked: Boolean) {
        delegate.animateToggle(this, checked, NearViewUtil.isLayoutRtl(this), propertyBean)
    }

    private fun updateCheckedState(checked: Boolean) {
        delegate.updateProperties(checked, propertyBean)
    }


    override fun onDraw(canvas: Canvas) {
        // Checked and enabled are read fresh on every draw and passed to the delegate, together
        // with the bean that holds the enabled and disabled colours.
        val enableChecked = isChecked
        val enable = isEnabled
        delegate.draw(canvas, enableChecked, enable, NearViewUtil.isLayoutRtl(this), propertyBean)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val enable = isChecked
        // Lets the delegate update the bean for the current checked state before the size is
        // computed from it.
        delegate.updateViewState(enable, this, propertyBean)
        // How far the thumb is taller than the track, never below 0. Example: thumb 28 and track
        // height 24 give 4, so the measured height is 28 + 2*topPadding + 4 and the width grows by
        // 8.
        var padding = propertyBean.thumbSize - propertyBean.height
        if (padding < 0) {
            padding = 0
        }
        setMeasuredDimension(propertyBean.width + 2 * propertyBean.topPadding + 2 * padding, Math.max(propertyBean.thumbSize, propertyBean.height) + 2 * propertyBean.topPadding + padding)
    }


    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Stops any running delegate animation so the switch jumps to its resting state. The null
        // guard covers calls made before init, in the same way setChecked does.
        if (delegate != null) {
            delegate.cancelAnimation()
        }
    }

    /**
     * Returns the delegate's current track rectangle, not a copy kept by this view.
     */
    val circleRect: RectF
        get() = delegate.trackRect


    fun forceAnimation() {
        animationForced = true
    }


}
