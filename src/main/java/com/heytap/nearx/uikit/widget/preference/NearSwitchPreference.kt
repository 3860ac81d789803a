/*
 * Binds a switch-style preference row to its NearSwitch, keeps the stored checked value in step
 * with user toggles, and decorates the title with an optional red dot and an info icon. The
 * constructor's init block reads the red-dot flag and dot sizes from styled attributes and hands
 * the attributes to the delegate. Each bind then resets the switch listener, pushes the cached
 * colour and feedback settings, lets the delegate and the base class bind, and finally rewrites
 * the title spans. Toggles arrive through the inner Listener, which either reverts the switch or
 * stores the new value through setCheckedExp.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.RectF
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView

import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.NearImageSpan
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceDelegate
import com.heytap.nearx.uikit.log.NearLog
import com.heytap.nearx.uikit.utils.NearDrawableUtil
import com.heytap.nearx.uikit.widget.NearRedDotDrawable
import com.heytap.nearx.uikit.widget.NearSwitch

open class NearSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.NearSwitchPreferenceStyle
) : SwitchPreference(context, attrs, defStyleAttr) {
    /**
     * A single instance, reattached to the switch on every bind so that each bound view reports to
     * this preference.
     */
    private val changeListener = Listener()
    private var delegate: NearPreferenceDelegate = Delegates.createNearPreferenceDelegateDelegate()
    /**
     * Stays false until setCheckedExp first runs, so that the first call persists the value even
     * when it equals mChecked.
     */
    private var checkedExplicitlySet = false
    /**
     * Sentinel compared in onBindViewHolder; while it holds, the switch keeps its own track
     * colour.
     */
    private var barCheckedColor = -0x1
    private var tactileFeedbackEnabled = false
    private var switchView: NearSwitch? = null

    /**
     * Set from the nxHasTitleRedDot attribute and resource dimensions in init, and read only when
     * the title is rebuilt during bind.
     */
    private var hasTitleRedDot = false
    private var dotDiameter = 0
    private var dotMarginStart = 0
    private var titleText: CharSequence? = null

    /**
     * Listener interface for the switch's checked state change event.
     */
    interface OnCheckedStateChangeListener {
        /**
         * The event of checked state change.
         * @param buttonView  switch view.
         * @param isChecked true for checked, false for unchecked.
         */
        fun onCheckedStateChanged(buttonView: CompoundButton?, isChecked: Boolean)
    }

    private var checkedStateListener: OnCheckedStateChangeListener? = null

    private inner class Listener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // A false result means the change listener vetoed the toggle: the switch is set back
            // and the state listener is told the restored value. Otherwise the value is stored,
            // and the listener sees the new one.
            if (!callChangeListener(isChecked)) {
                buttonView.isChecked = !isChecked
                checkedStateListener?.onCheckedStateChanged(buttonView, !isChecked)
                return
            }
            setCheckedExp(isChecked)
            checkedStateListener?.onCheckedStateChanged(buttonView, isChecked)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val summary = holder.findViewById(android.R.id.summary) as? TextView
        // On down and move the parent is asked not to intercept, so touches on links in the
        // summary reach LinkMovementMethod. Up releases the parent again, and returning false
        // leaves the event to the TextView.
        summary?.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action == MotionEvent.ACTION_MOVE) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        })
        summary?.movementMethod = LinkMovementMethod.getInstance()
        val checkableView = holder.findViewById(R.id.switchWidget)
        val isCheckable = checkableView is Checkable
        if (isCheckable) {
            val isCompoundButton = checkableView is CompoundButton
            // The listener is detached before the checked state is pushed into the view, so that
            // syncing the view does not run callChangeListener or setCheckedExp as if the user had
            // toggled it.
            if (isCompoundButton) {
                (checkableView as CompoundButton).setOnCheckedChangeListener(null)
            }
            (checkableView as Checkable).isChecked = isChecked
            if (isCompoundButton) {
                if (checkableView is NearSwitch) {
                    switchView = checkableView
                    switchView?.forceAnimation()
                    switchView?.setTactileFeedbackEnabled(tactileFeedbackEnabled)
                    if (barCheckedColor != -0x1) {
                        switchView?.barCheckedColor = barCheckedColor
                    }
                }
                (checkableView as CompoundButton).setOnCheckedChangeListener(changeListener)
            }
        }
        delegate.bindViewHolder(this, holder)
        // The delegate binds before the base class, and the title spans are built after both, so
        // they work on the title the base bind leaves in place.
        super.onBindViewHolder(holder)
        if (isCheckable) {
            // Clicking the whole item toggles the switch
            holder.itemView.setOnClickListener { (checkableView as Checkable).toggle() }
        }
        val titleView = holder.findViewById(android.R.id.title)
        titleText = title
        if (hasTitleRedDot && (titleView is TextView)) {
            // The trailing space is the one character the ImageSpan replaces. With the title
            // "Wi-Fi", of length 5, the span covers index 5 up to 6, so the dot sits right after
            // the text.
            val options = "$titleText "
            val ssb = SpannableString(options)
            val dotRect = RectF(
                dotMarginStart.toFloat(),
                0f,
                (dotMarginStart + dotDiameter).toFloat(),
                dotDiameter.toFloat()
            )
            val redDotDrawable = NearRedDotDrawable(1, 0, context, dotRect)
            // Width covers the start margin plus the dot. Height is half the dot plus half the
            // line height: a diameter of 6 and a line height of 40 give 3 + 20 = 23.
            redDotDrawable.setBounds(
                0, 0, dotMarginStart + dotDiameter,
                dotDiameter / 2 + titleView.getLineHeight() / 2
            )
            val imageSpan = ImageSpan(redDotDrawable)
            ssb.setSpan(
                imageSpan,
                titleText!!.length,
                titleText!!.length + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            titleView.setText(ssb)
        } else if (titleView is TextView) {
            titleView.setText(titleText)
        }
        // This runs after the title is written above, with or without the red dot; doing it
        // earlier would lose the span.
        if (delegate.shouldShowInfoIcon()) {
            val titleView = holder.findViewById(android.R.id.title)
            if (titleView != null && titleView is TextView) {
                // Two spaces are appended, and only the last one is replaced by the icon, so one
                // space remains as a gap after the title or red dot.
                val title = TextUtils.concat(titleView.text, "  ")
                val ssb = SpannableString(title)
                val drawable = NearDrawableUtil.getDrawable(context, R.drawable.nx_ic_info)
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val imageSpan = NearImageSpan(drawable)
                    ssb.setSpan(imageSpan, title.length - 1, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                titleView.text = ssb
            }
        }
    }

    /**
     * Stores the checked state directly, without rebinding the view.
     */
    fun TwoStatePreference.setCheckedExp(checked: Boolean) {
        // Writes the backing field and persists it without calling setChecked, so no rebind
        // happens while the user is touching the switch. Dependents are notified only when the
        // value actually changed.
        val changed = this@NearSwitchPreference.mChecked != checked
        if (changed || !checkedExplicitlySet) {
            this@NearSwitchPreference.mChecked = checked
            checkedExplicitlySet = true
            this@NearSwitchPreference.persistBoolean(checked)
            if (changed) {
                notifyDependencyChange(shouldDisableDependents())
            }
        }
    }

    /**
     * Colour of the switch track when on, applied at the next bind; -0x1 keeps the default.
     */
    fun setBarCheckedColor(color: Int) {
        barCheckedColor = color
        // Triggers a rebind, which is where onBindViewHolder applies the colour to the switch.
        notifyChanged()
    }

    fun setDelegateState(state: Int) {
        delegate.setState(state)
    }

    init {
        if (context != null) {
            // Any failure while reading attributes is logged, and the red-dot fields keep their
            // defaults, so the dot is not drawn.
            try {
                val ta = context.obtainStyledAttributes(
                    attrs, R.styleable.NearPreference,
                    defStyleAttr, 0
                )
                hasTitleRedDot = ta.getBoolean(R.styleable.NearPreference_nxHasTitleRedDot, false)

                dotDiameter = context.getResources()
                    .getDimensionPixelOffset(R.dimen.nx_dot_diameter_small)
                dotMarginStart = context.getResources()
                    .getDimensionPixelOffset(R.dimen.nx_switch_preference_dot_margin_start)
                ta.recycle()
                delegate.readStyledAttributes(context, attrs, defStyleAttr, 0)
                // Cached so that the title is available before the first bind; onBindViewHolder
                // refreshes it from the current title each time.
                titleText = title
                delegate.updateTitle(title)
            } catch (e: Exception) {
                NearLog.Error("NearSwitchPreference", e)
            }
        }
    }
}
