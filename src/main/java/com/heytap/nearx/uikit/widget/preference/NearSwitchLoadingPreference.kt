/*
 * A switch preference bound to a loading switch, where a row tap starts the switch's loading
 * instead of toggling it. On bind, the switch's listeners are detached before it is synced to the
 * preference's checked state and, below Android O, to the remembered loading flag. The listeners
 * are then reattached, so the sync fires no callbacks. A checked change can be vetoed by the
 * preference change listener, in which case the switch is set back. An inner listener keeps the
 * loading flag up to date from the switch's start and finish events.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceDelegate
import com.heytap.nearx.uikit.utils.NearDrawableUtil
import com.heytap.nearx.uikit.widget.NearLoadingSwitch

public open class NearSwitchLoadingPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearSwitchLoadingPreferenceStyle
) : SwitchPreference(context, attrs, defStyleAttr) {

    private var switchWidget: View? = null
    /**
     * This flag is updated only by internalChangedListener, and applyLoadingState reads it to
     * restore loading on rebind.
     */
    private var loading = false
    private var checkedStateChangeListener: OnCheckedStateChangeListener? = null
    private val delegate: NearPreferenceDelegate = Delegates.createNearPreferenceDelegateDelegate()
    private val listener = Listener()
    private val internalChangedListener = InternalChangedListener()

    init {
        delegate.readStyledAttributes(context, attrs, defStyleAttr, 0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        switchWidget = holder.findViewById(R.id.switchWidget)
        (switchWidget as? NearLoadingSwitch)?.also {
            // Listeners are cleared first so that setting isChecked and the loading state here
            // triggers neither the change listener nor a loading update.
            it.setOnCheckedChangeListener(null)
            it.setOnLoadingStateChangedListener(null)
            it.isChecked = isChecked
            applyLoadingState(it)
            it.setOnLoadingStateChangedListener(internalChangedListener)
            it.setOnCheckedChangeListener(listener)
        }
        delegate.bindViewHolder(this, holder)
        super.onBindViewHolder(holder)
        if (delegate.shouldShowInfoIcon()) {
            val textView = holder.findViewById(android.R.id.title)
            if (null != textView && textView is TextView) {
                // Two spaces are appended, and the last one is covered by the info icon, leaving
                // one space between title and icon. For example, the title "Wi-Fi" gives length 7,
                // and the span covers 6 to 7.
                val appPrompt = textView.text.toString() + "  "
                val span = SpannableString(appPrompt)
                val context = context
                val drawable = NearDrawableUtil.getCompatDrawable(context, R.drawable.nx_ic_info)
                if (null != drawable) {
                    // ImageSpan draws the drawable within its bounds, so they are set to its
                    // minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    span.setSpan(ImageSpan(drawable), appPrompt.length - 1, appPrompt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                textView.text = span
            }
        }
        // The switch is looked up again so the smart cast to NearLoadingSwitch can be used inside
        // the click lambda.
        val switchWidget = holder.findViewById(R.id.switchWidget)
        if (switchWidget is NearLoadingSwitch) {
            // This runs after super, so a row tap starts loading instead of running the base row
            // click handler.
            holder.itemView.setOnClickListener {
                switchWidget.startLoading()
            }

        }
    }

    private fun applyLoadingState(nls: NearLoadingSwitch?) {
        if (null == nls) {
            return
        }
        // Loading is restored only below API 26; on newer versions the switch's loading state is
        // left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (loading) {
                nls.startLoading()
            } else{
                nls.stopLoading(false)
            }
        }
    }

    private inner class Listener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // A false result from the preference change listener vetoes the change. The switch is
            // set back, and the reverted state is reported.
            if (!callChangeListener(isChecked)) {
                buttonView.isChecked = !isChecked
                checkedStateChangeListener?.onCheckedStateChanged(buttonView, !isChecked)
                return
            }
            // An accepted change is written to the preference itself, so the next bind syncs the
            // switch to it.
            this@NearSwitchLoadingPreference.isChecked = isChecked
            checkedStateChangeListener?.onCheckedStateChanged(buttonView, isChecked)
        }
    }

    private inner class InternalChangedListener : NearLoadingSwitch.OnLoadingStateChangedListener {
        /**
         * When set, this receives the same loading events after the flag is updated.
         */
        private var listener: NearLoadingSwitch.OnLoadingStateChangedListener? = null

        override fun onLoadingStarted() {
            loading = true
            listener?.onLoadingStarted()
        }

        override fun onLoadingFinished() {
            loading = false
            listener?.onLoadingFinished()
        }
    }


    public interface OnCheckedStateChangeListener {
        fun onCheckedStateChanged(buttonView: CompoundButton, isChecked: Boolean)
    }
}
