/*
 * A dialog that shows a spinner. It always uses the default AlertController, is never cancelled by
 * an outside touch and uses its own window animation. onCreate replays a saved message before the
 * base setup, onStart and onStop keep a shown flag, and setMessage either updates the message view
 * or stores the text for later.
 */
package com.heytap.nearx.uikit.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.heytap.nearx.uikit.R

/**
 * Spinner进度条 Dialog
 */

open class SpinnerDialog
constructor(context: Context, alertStyleId: Int) : AlertDialog(context, alertStyleId)  {

    private var mIconRes: Int = 0
    private var mTitleRes: Int = 0
    private var mContentView: View? = null
    private var mMessageView: TextView? = null
    private var mMessage: CharSequence? = null
    private var mShow = false

    override fun setAlertLayout(layoutId: Int) {
        setupDialogWindow(layoutId)
    }

    open fun setupDialogWindow(layoutId: Int) {
        // Both window accesses use !!, so this throws if the dialog has no window.
        mAlert = AlertController(context, this, window!!)
        setCanceledOnTouchOutside(false)
        window!!.setWindowAnimations(R.style.NXColorDialogAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored ids are applied only when positive, so 0 means unset.
        if (mIconRes > 0) {
            setIconRes(mIconRes)
        }
        if (mTitleRes > 0) {
            setTitleRes(mTitleRes)
        }
        if (mMessage != null) {
            setMessage(mMessage!!)
        }
        // Values are applied before the base onCreate builds the dialog.
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // mShow is true only between onStart and onStop.
        mShow = true
    }

    override fun onStop() {
        super.onStop()
        mShow = false
    }

    open fun setTitleRes(titleId: Int) {
    }

    open fun setIconRes(iconId: Int) {
    }

    override fun setMessage(message: CharSequence) {
        // Without a content view the text is stored in mMessage for onCreate. With a content view
        // but no message view, the text is neither shown nor stored.
        if (mContentView != null) {
            if (mMessageView != null) {
                mMessageView!!.text = message
            }
        } else {
            this.mMessage = message
        }
    }
}
