/*
 * Checkbox theme whose initCheckBox does nothing; both arguments go unused.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.widget.NearCheckBox

class NearCheckBoxTheme3: NearCheckBoxDelegate() {
    override fun initCheckBox(
        context: Context,
        checkbox: NearCheckBox
    ) {}
}
