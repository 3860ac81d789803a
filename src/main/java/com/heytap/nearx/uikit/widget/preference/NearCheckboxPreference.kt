/*
 * A CheckBoxPreference that hands its extra styling to a NearPreferenceDelegate: the delegate
 * reads the styled attributes once at construction, then styles the row each time it is bound.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet

import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceDelegate

class NearCheckboxPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearCheckBoxPreferenceStyle) :
        CheckBoxPreference(context, attrs, defStyleAttr) {

    private val delegate: NearPreferenceDelegate = Delegates.createNearPreferenceDelegateDelegate()

    init {
        delegate.readStyledAttributes(context, attrs, defStyleAttr, 0)
    }

    /**
     * The delegate runs after super, so its changes apply on top of the default checkbox binding.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        delegate.bindViewHolder(this, holder)
    }
}
