/*
 * Check box whose look is set up once, in init, by a delegate from Delegates; it adds nothing else
 * to AppCompatCheckBox.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import com.heytap.nearx.uikit.internal.widget.Delegates

/**
 * The UI kit's check box, set up by its theme's delegate.
 */
open class NearCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    init {
        Delegates.createNearCheckBoxDelegate().initCheckBox(context, this)
    }
}
