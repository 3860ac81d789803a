/*
 * Keeps the dialog's parts in plain fields until installContent builds a vertical LinearLayout
 * from them: an optional icon, the title, a scrollable message, an optional item list, the custom
 * view, then a right-aligned button bar. The title and message setters also update the built
 * views, so they still work after showing; icon, view, items and buttons are read only while
 * building. Buttons live in three parallel arrays indexed by indexOf. Taps on items or buttons
 * call their listener and then dismiss the dialog. AlertParams carries builder values across
 * through apply.
 */
package com.heytap.nearx.uikit.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

/**
 * Holds the parts of an [AlertDialog] (title, icon, message, list items, custom view and up to
 * three buttons) and builds its content view. A positive [layoutId] is inflated as the custom
 * view below the message.
 */
open class AlertController @JvmOverloads constructor(
    protected val context: Context?,
    protected val dialog: DialogInterface?,
    protected val window: Window?,
    private val layoutId: Int = 0
) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var icon: Drawable? = null
    private var view: View? = null
    private var items: Array<CharSequence>? = null
    private var itemsListener: DialogInterface.OnClickListener? = null
    /**
     * These three arrays share the index from indexOf: positive 0, negative 1, neutral 2.
     */
    private val buttonTexts = arrayOfNulls<CharSequence>(3)
    private val buttonListeners = arrayOfNulls<DialogInterface.OnClickListener>(3)
    /**
     * Filled only by createContentView. Until then, and for any button with no text, getButton
     * returns null.
     */
    private val buttons = arrayOfNulls<Button>(3)
    /**
     * Null until the content view is built, which is why setTitle and setMessage use safe calls.
     */
    private var messageView: TextView? = null
    private var titleView: TextView? = null

    fun setTitle(title: CharSequence?) {
        this.title = title
        titleView?.apply {
            text = title
            // Null or empty text hides the view, so it takes no space.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        messageView?.apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setIcon(icon: Drawable?) {
        // Like setView and setItems, this only stores the value; it takes effect when
        // installContent next builds the content.
        this.icon = icon
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun setItems(items: Array<CharSequence>?, listener: DialogInterface.OnClickListener?) {
        this.items = items
        this.itemsListener = listener
    }

    /** [whichButton] is one of DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL. */
    fun setButton(whichButton: Int, text: CharSequence?, listener: DialogInterface.OnClickListener?) {
        val index = indexOf(whichButton)
        // Setting the same button again replaces both its text and its listener; null text leaves
        // the button out of the bar.
        buttonTexts[index] = text
        buttonListeners[index] = listener
    }

    fun getButton(whichButton: Int): Button? = buttons[indexOf(whichButton)]

    /**
     * Any other constant throws, so setButton and getButton reject unknown ids.
     */
    private fun indexOf(whichButton: Int): Int = when (whichButton) {
        DialogInterface.BUTTON_POSITIVE -> 0
        DialogInterface.BUTTON_NEGATIVE -> 1
        DialogInterface.BUTTON_NEUTRAL -> 2
        else -> throw IllegalArgumentException("Button does not exist")
    }

    /** Builds the content view and sets it on the dialog (or, without one, on the window). */
    open fun installContent() {
        // Without a context, nothing is built or installed.
        val ctx = context ?: return
        val content = createContentView(ctx)
        // A DialogInterface that is not an android.app.Dialog falls back to the window; with
        // neither, the view is built but never set anywhere.
        val owner = dialog as? android.app.Dialog
        if (owner != null) {
            owner.setContentView(content)
        } else {
            window?.setContentView(content)
        }
    }

    private fun dp(ctx: Context, value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.resources.displayMetrics).toInt()

    private fun createContentView(ctx: Context): View {
        // 24dp on the sides and top, and 8dp at the bottom.
        val padding = dp(ctx, 24f)
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, dp(ctx, 8f))
        }
        icon?.let {
            root.addView(ImageView(ctx).apply { setImageDrawable(it) })
        }
        titleView = TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(titleView)
        // Applies the stored title to the new view, including hiding it when empty; setMessage
        // below does the same for the message.
        setTitle(title)
        messageView = TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, dp(ctx, 8f), 0, dp(ctx, 8f))
        }
        // Wrapped in a ScrollView so that a long message scrolls instead of growing the dialog.
        root.addView(ScrollView(ctx).apply { addView(messageView) })
        setMessage(message)
        items?.let { list ->
            val listView = ListView(ctx)
            listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, list)
            // Passes the tapped row's position to the listener, then dismisses; with no listener,
            // a tap only dismisses.
            listView.setOnItemClickListener { _, _, position, _ ->
                itemsListener?.onClick(dialog, position)
                dialog?.dismiss()
            }
            root.addView(listView)
        }
        // Inflates only when no view was set, and only once, because the result is kept in view
        // and a second build reuses it. The throwaway FrameLayout lets the layout's root
        // attributes be read into layout params, and attachToRoot false leaves the view
        // unattached.
        if (layoutId > 0 && view == null) {
            view = LayoutInflater.from(ctx).inflate(layoutId, FrameLayout(ctx), false)
        }
        view?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            root.addView(it)
        }
        val buttonBar = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        // Shown in the order neutral, negative, positive.
        for (which in intArrayOf(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            val index = indexOf(which)
            // Buttons without text are not created.
            val text = buttonTexts[index] ?: continue
            val button = Button(ctx).apply {
                this.text = text
                // Standard platform button ids, so the buttons can be found by id.
                id = when (which) {
                    DialogInterface.BUTTON_POSITIVE -> android.R.id.button1
                    DialogInterface.BUTTON_NEGATIVE -> android.R.id.button2
                    else -> android.R.id.button3
                }
                setOnClickListener {
                    // The listener runs first with the button's constant, then the dialog is
                    // dismissed.
                    buttonListeners[index]?.onClick(dialog, which)
                    dialog?.dismiss()
                }
            }
            buttons[index] = button
            buttonBar.addView(button)
        }
        // No button bar is added when no button has text.
        if (buttonBar.childCount > 0) {
            root.addView(buttonBar)
        }
        return root
    }

    /**
     * What an [AlertDialog.Builder] collects, applied to the dialog's controller by [apply].
     */
    open class AlertParams(@JvmField val mContext: Context) {
        @JvmField var mTitle: CharSequence? = null
        @JvmField var mMessage: CharSequence? = null
        @JvmField var mIcon: Drawable? = null
        @JvmField var mView: View? = null
        @JvmField var mItems: Array<CharSequence>? = null
        @JvmField var mOnClickListener: DialogInterface.OnClickListener? = null
        @JvmField var mPositiveButtonText: CharSequence? = null
        @JvmField var mPositiveButtonListener: DialogInterface.OnClickListener? = null
        @JvmField var mNegativeButtonText: CharSequence? = null
        @JvmField var mNegativeButtonListener: DialogInterface.OnClickListener? = null
        @JvmField var mNeutralButtonText: CharSequence? = null
        @JvmField var mNeutralButtonListener: DialogInterface.OnClickListener? = null
        /**
         * Defaults to true, so a dialog is cancelable unless the builder says otherwise.
         */
        @JvmField var mCancelable = true
        @JvmField var mOnCancelListener: DialogInterface.OnCancelListener? = null
        @JvmField var mOnDismissListener: DialogInterface.OnDismissListener? = null
        @JvmField var mOnKeyListener: DialogInterface.OnKeyListener? = null

        /**
         * Only non-null fields are forwarded, so a null leaves the controller's value as it was,
         * and the item listener travels only with items. Cancel, dismiss and key listeners are not
         * applied here; AlertDialog.Builder.create sets them.
         */
        open fun apply(alert: AlertController?) {
            if (alert == null) return
            mTitle?.let { alert.setTitle(it) }
            mMessage?.let { alert.setMessage(it) }
            mIcon?.let { alert.setIcon(it) }
            mView?.let { alert.setView(it) }
            mItems?.let { alert.setItems(it, mOnClickListener) }
            mPositiveButtonText?.let { alert.setButton(DialogInterface.BUTTON_POSITIVE, it, mPositiveButtonListener) }
            mNegativeButtonText?.let { alert.setButton(DialogInterface.BUTTON_NEGATIVE, it, mNegativeButtonListener) }
            mNeutralButtonText?.let { alert.setButton(DialogInterface.BUTTON_NEUTRAL, it, mNeutralButtonListener) }
        }
    }
}
