/*
 * Checkbox theme whose initCheckBox body is empty, so setup leaves the checkbox alone.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.widget.NearCheckBox

class NearCheckBoxTheme5: NearCheckBoxDelegate() {
    override fun initCheckBox(
        context: Context,
        checkbox: NearCheckBox
    ) {}
}
