/*
 * Checkbox theme whose setup hook is empty, leaving the checkbox as constructed.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context

import com.heytap.nearx.uikit.widget.NearCheckBox

class NearCheckBoxTheme1: NearCheckBoxDelegate() {

        override fun initCheckBox(
            context: Context,
            checkbox: NearCheckBox
    ) {}
}
