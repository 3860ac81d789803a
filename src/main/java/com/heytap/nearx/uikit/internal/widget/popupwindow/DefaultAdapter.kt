/*
 * Adapter for a popup list that inflates one row layout per item and binds its icon, title and
 * enabled state. Rows are recycled through a ViewHolder kept in each row's tag. A tap reports the
 * adapter and the position to whatever listener is set at that moment. Subclasses change only the
 * title, through bindTitle, which getView calls for every row.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearPopupListWindow

/**
 * The plain adapter of a popup list: one row per [PopupListItem] with its icon and title.
 */
open class DefaultAdapter(private val context: Context, private val itemList: List<PopupListItem>) : BaseAdapter() {

    protected var mSelectedListener: NearPopupListWindow.OnItemSelectedListener? = null
    private var itemTextColor: ColorStateList? = null
    /**
     * These sizes are converted to pixels once, at construction, with the display density of that
     * moment.
     */
    private val itemPadding = dp(12f)
    private val edgePadding = dp(4f)
    private val itemMinHeight = dp(48f)

    /**
     * Rounds to the nearest pixel: at density 2.625, 12dp is 31.5, plus 0.5, so 32.
     */
    private fun dp(value: Float): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    fun setItemTextColor(color: ColorStateList?) {
        itemTextColor = color
        // Rebinds the visible rows so the new colour shows.
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(listener: NearPopupListWindow.OnItemSelectedListener?) {
        mSelectedListener = listener
    }

    /** The colour of a chosen row's title and icon; null keeps the defaults. */
    fun getSelectedColor(): ColorStateList? = itemTextColor

    fun getItemPadding(): Int = itemPadding

    fun getEdgePadding(): Int = edgePadding

    fun getItemMinHeight(): Int = itemMinHeight

    override fun getCount(): Int = itemList.size

    override fun getItem(position: Int): Any = itemList[position]

    /**
     * Ids are simply the positions.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val holder: ViewHolder
        // A row without convertView is inflated and its holder is stored in the tag. A recycled
        // row must carry a holder set here, or the cast fails.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nx_popup_list_single_item, parent, false)
            holder = ViewHolder()
            holder.setIcon(view.findViewById(R.id.popup_list_window_item_icon))
            holder.setTitle(view.findViewById(R.id.popup_list_window_item_title))
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val item = itemList[position]
        // Set on every bind, because a recycled row may come from an item with another state.
        view.isEnabled = item.isEnable()
        view.minimumHeight = itemMinHeight
        holder.getIcon()?.apply {
            setImageDrawable(item.getIcon())
            // A null icon hides the view with GONE, so it takes no room in the row.
            visibility = if (item.getIcon() != null) View.VISIBLE else View.GONE
        }
        holder.getTitle()?.let { bindTitle(it, item, item.isEnable()) }
        // The listener is read at tap time, so one set after binding still gets the tap. In the
        // lambda, this is the adapter.
        view.setOnClickListener {
            mSelectedListener?.onSelected(this, position)
        }
        return view
    }

    open fun bindTitle(textView: TextView, item: PopupListItem, itemEnable: Boolean) {
        textView.isEnabled = itemEnable
        textView.text = item.getTitle()
        // A null colour leaves the text colour as it is.
        itemTextColor?.let { textView.setTextColor(it) }
    }

    class ViewHolder {
        private var icon: ImageView? = null
        private var title: TextView? = null

        fun setIcon(icon: ImageView?) {
            this.icon = icon
        }

        fun getIcon(): ImageView? = icon

        fun setTitle(title: TextView?) {
            this.title = title
        }

        fun getTitle(): TextView? = title
    }
}
