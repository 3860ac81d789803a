/*
 * Checkbox theme with a no-op setup hook, leaving the checkbox unchanged.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.widget.NearCheckBox

class NearCheckBoxTheme4: NearCheckBoxDelegate() {
    override fun initCheckBox(
        context: Context,
        checkbox: NearCheckBox
    ) {}
}
