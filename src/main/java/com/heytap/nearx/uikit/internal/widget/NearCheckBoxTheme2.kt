/*
 * Checkbox theme with an empty initCheckBox, so setup changes nothing on the checkbox.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.widget.NearCheckBox

class NearCheckBoxTheme2: NearCheckBoxDelegate() {
    override fun initCheckBox(
        context: Context,
        checkbox: NearCheckBox
    ) {}
}
