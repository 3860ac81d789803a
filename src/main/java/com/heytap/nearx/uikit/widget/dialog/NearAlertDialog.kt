/*
 * A dialog that builds its AlertController from the style id as soon as it is constructed and pins
 * its window to the bottom at full width. Its Builder creates the dialog, copies the builder's
 * collected parameters into that controller and wires the listeners.
 */
package com.heytap.nearx.uikit.widget.dialog

import android.content.Context
import android.view.Gravity

open class NearAlertDialog constructor(context: Context, themeResId: Int, cancelable: Boolean, alertStyleResId: Int) : AlertDialog(context, themeResId, cancelable, alertStyleResId) {

    init {
        initAlertController(alertStyleResId)
    }

    override fun setAlertLayout(layoutId: Int) {
        initAlertController(layoutId)
    }

    open fun initAlertController(layoutId: Int) {
        // A positive id builds a layout-specific controller that closes on an outside touch. Zero
        // or a negative id builds the default controller, which does not.
        if (layoutId > 0) {
            mAlert = AlertController(context, this, window, layoutId)
            setCanceledOnTouchOutside(true)
        } else {
            mAlert = AlertController(context, this, window)
            setCanceledOnTouchOutside(false)
        }
        // Runs in both branches, and does nothing if the window is null.
        window?.attributes?.gravity = Gravity.BOTTOM or Gravity.FILL_HORIZONTAL
    }

    open class Builder constructor(context: Context) : AlertDialog.Builder(context) {
        override fun create(): AlertDialog {
            val dialog = NearAlertDialog(P.mContext, mTheme, false, mAlertStyleId)
            // Parameters go into the controller before the listeners are set, so the content is
            // ready first.
            P.apply(dialog.mAlert)

            dialog.setCancelable(P.mCancelable)
            dialog.setOnCancelListener(P.mOnCancelListener)
            dialog.setOnDismissListener(P.mOnDismissListener)
            // Only a non-null key listener replaces the dialog's existing one.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener)
            }
            return dialog
        }
    }
}
