/*
 * Lets each theme apply its own set-up to a NearCheckBox, using the given context.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.widget.NearCheckBox

/**
 * Theme-specific set-up of [NearCheckBox]; chosen by [Delegates.createNearCheckBoxDelegate].
 */
abstract class NearCheckBoxDelegate {
    abstract fun initCheckBox(context: Context, checkbox: NearCheckBox)
}
