package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

/**
 * A preference that takes no theme delegate: its look comes from its style alone.
 */
open class NearThemelessPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr)
