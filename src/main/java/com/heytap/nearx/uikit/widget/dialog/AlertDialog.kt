/*
 * Ties an AppCompatDialog to an AlertController: the init block creates the controller, the
 * setters forward to it, and onCreate makes it build and install the content view. Builder
 * collects everything into AlertParams. create then constructs the dialog, copies the params into
 * its controller and applies the cancel, dismiss and key settings. Icon, items, custom view and
 * buttons must therefore be in place before the dialog is first shown.
 */
package com.heytap.nearx.uikit.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.content.res.AppCompatResources

/**
 * The UI kit's alert dialog: title, message, list items, a custom view and up to three buttons,
 * laid out by its [AlertController]. [alertStyleResId] is handed to [setAlertLayout], which
 * subclasses override to pick their controller.
 */
open class AlertDialog(
    context: Context,
    themeResId: Int,
    cancelable: Boolean,
    alertStyleResId: Int
) : AppCompatDialog(context, themeResId), DialogInterface {

    /**
     * Set in the init block by setAlertLayout; public, so subclasses and Builder.create can reach
     * it.
     */
    lateinit var mAlert: AlertController

    /**
     * Uses theme 0, cancelable, and no custom layout.
     */
    constructor(context: Context) : this(context, 0, true, 0)

    constructor(context: Context, alertStyleResId: Int) : this(context, 0, true, alertStyleResId)

    init {
        setCancelable(cancelable)
        // An override of this open method runs during the base init, before the subclass's own
        // property initializers, so it must not rely on them.
        setAlertLayout(alertStyleResId)
    }

    /** Creates the controller; a positive [layoutId] is shown as the custom view. */
    open fun setAlertLayout(layoutId: Int) {
        mAlert = AlertController(context, this, window, layoutId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs when the dialog is first shown; the layout is built from whatever the controller
        // holds at that moment.
        mAlert.installContent()
    }

    override fun setTitle(title: CharSequence?) {
        // Sets the window title through the superclass before updating the visible title view.
        super.setTitle(title)
        mAlert.setTitle(title)
    }

    open fun setMessage(message: CharSequence) {
        // Before the dialog is shown, this only stores the text; afterwards, it also updates the
        // message view.
        mAlert.setMessage(message)
    }

    fun setView(view: View?) {
        mAlert.setView(view)
    }

    /**
     * Throws IllegalArgumentException for a button id other than positive, negative or neutral.
     */
    fun setButton(whichButton: Int, text: CharSequence?, listener: DialogInterface.OnClickListener?) {
        mAlert.setButton(whichButton, text, listener)
    }

    /**
     * Null until onCreate has built the buttons, and for any button left without text.
     */
    fun getButton(whichButton: Int): Button? = mAlert.getButton(whichButton)

    open class Builder(context: Context) {
        // Everything the builder sets lands here, and reaches the dialog only in create.
        @JvmField val P: AlertController.AlertParams = AlertController.AlertParams(context)
        @JvmField var mTheme = 0
        @JvmField var mAlertStyleId = 0

        val context: Context
            get() = P.mContext

        // The resource-id overloads resolve text and drawables at once, using the builder's
        // context.
        fun setTitle(titleId: Int): Builder = apply { P.mTitle = P.mContext.getText(titleId) }
        fun setTitle(title: CharSequence?): Builder = apply { P.mTitle = title }
        fun setMessage(messageId: Int): Builder = apply { P.mMessage = P.mContext.getText(messageId) }
        fun setMessage(message: CharSequence?): Builder = apply { P.mMessage = message }
        fun setIcon(iconId: Int): Builder = apply { P.mIcon = AppCompatResources.getDrawable(P.mContext, iconId) }
        fun setIcon(icon: Drawable?): Builder = apply { P.mIcon = icon }
        fun setView(view: View?): Builder = apply { P.mView = view }

        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setPositiveButton(P.mContext.getText(textId), listener)

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply {
            P.mPositiveButtonText = text
            P.mPositiveButtonListener = listener
        }

        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setNegativeButton(P.mContext.getText(textId), listener)

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply {
            P.mNegativeButtonText = text
            P.mNegativeButtonListener = listener
        }

        fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setNeutralButton(P.mContext.getText(textId), listener)

        fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply {
            P.mNeutralButtonText = text
            P.mNeutralButtonListener = listener
        }

        fun setItems(itemsId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setItems(P.mContext.resources.getTextArray(itemsId), listener)

        fun setItems(items: Array<CharSequence>?, listener: DialogInterface.OnClickListener?): Builder = apply {
            P.mItems = items
            P.mOnClickListener = listener
        }

        fun setCancelable(cancelable: Boolean): Builder = apply { P.mCancelable = cancelable }
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder = apply { P.mOnCancelListener = listener }
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder = apply { P.mOnDismissListener = listener }
        fun setOnKeyListener(listener: DialogInterface.OnKeyListener?): Builder = apply { P.mOnKeyListener = listener }

        open fun create(): AlertDialog {
            // The cancelable flag goes in through the constructor and again below; mTheme and
            // mAlertStyleId default to 0.
            val dialog = AlertDialog(P.mContext, mTheme, P.mCancelable, mAlertStyleId)
            P.apply(dialog.mAlert)
            dialog.setCancelable(P.mCancelable)
            // Outside taps cancel only a cancelable dialog; a non-cancelable one is left with
            // whatever setting it already had.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true)
            }
            // Set even when null, which replaces any listener set earlier; the key listener below
            // is set only when present.
            dialog.setOnCancelListener(P.mOnCancelListener)
            dialog.setOnDismissListener(P.mOnDismissListener)
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener)
            }
            return dialog
        }

        fun show(): AlertDialog {
            // The content view is built during show, from the params copied in create.
            val dialog = create()
            dialog.show()
            return dialog
        }
    }
}
