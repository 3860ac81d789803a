/*
 * Lists popup items with single selection: each row shows a title and an icon that is visible only
 * on the selected row. getView inflates or recycles a row through a holder kept in the view tag,
 * pads it by theme and position, binds the title and wires a click. selectedPosition is the only
 * state; clicks and setSelectedPosition both change it and call notifyDataSetChanged, so every
 * bind reads it again.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.utils.ChangeTextUtil
import com.heytap.nearx.uikit.utils.NearDrawableUtil
import com.heytap.nearx.uikit.utils.NearThemeUtil

internal class SingleSelectAdapter(private val mContext: Context, private val mItemList: List<PopupListItem>) :
    DefaultAdapter(mContext, mItemList) {

    /**
     * Index of the selected item. -1, or any index outside the list, leaves every row unselected.
     */
    private var selectedPosition = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View?
        val holder: ViewHolder
        // A fresh row caches its icon and title views in a holder stored as the tag. A recycled
        // row reuses that holder, so convertView must come from this adapter's own layout.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.nx_popup_list_single_item, parent, false)
            holder.setIcon(view?.findViewById<ImageView>(R.id.popup_list_window_item_icon))
            holder.setTitle(view?.findViewById<TextView>(R.id.popup_list_window_item_title))
            view?.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Theme two pads in dp and drops the minimum height. count == 1 is checked first, so a
        // single item gets 16dp top and bottom rather than the first row's 24dp top. At density 3,
        // 16dp is 48px and 24dp is 72px.
        if (NearManager.isThemeTypeTwo()) {
            view?.setMinimumHeight(0)
            when {
                count == 1 -> view?.setPaddingRelative(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f, view.resources.displayMetrics
                    ).toInt(), 0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f, view.resources.displayMetrics
                    ).toInt()
                )
                position == 0 -> view?.setPaddingRelative(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        24f, view.resources.displayMetrics
                    ).toInt(), 0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f, view.resources.displayMetrics
                    ).toInt())
                position == count - 1 ->
                    view?.setPaddingRelative(
                        0, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            16f, view.resources.displayMetrics
                        ).toInt(), 0,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            24f, view.resources.displayMetrics
                        ).toInt()
                    )
                else -> view?.setPaddingRelative(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f, view.resources.displayMetrics
                    ).toInt(), 0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f, view.resources.displayMetrics
                    ).toInt()
                )
            }
        } else {
            // Other themes add the edge padding only on the outer sides of the list. Suppose
            // getItemMinHeight() is 40, getEdgePadding() 8 and getItemPadding() 6. The first row
            // then gets a minimum height of 48 with padding 14 top and 6 bottom, and a sole row
            // gets 56 with 14 on both sides.
            when {
                count == 1 -> {
                    view?.setMinimumHeight(getItemMinHeight() + getEdgePadding() * 2)
                    view?.setPadding(0, getItemPadding() + getEdgePadding(), 0, getItemPadding() + getEdgePadding())
                }
                position == 0 -> {
                    view?.setMinimumHeight(getItemMinHeight() + getEdgePadding())
                    view?.setPadding(0, getItemPadding() + getEdgePadding(), 0, getItemPadding())
                }
                position == count - 1 -> {
                    view?.setMinimumHeight(getItemMinHeight() + getEdgePadding())
                    view?.setPadding(0, getItemPadding(), 0, getItemPadding() + getEdgePadding())
                }
                else -> {
                    view?.setMinimumHeight(getItemMinHeight())
                    view?.setPadding(0, getItemPadding(), 0, getItemPadding())
                }
            }
        }
        val itemEnable = mItemList[position].isEnable()
        view?.isEnabled = itemEnable

        holder.getTitle()?.apply {
            bindTitle(this, mItemList[position], itemEnable)
        }
        holder.getIcon()?.apply {
            // The icon keeps its layout drawable and is tinted only when getSelectedColor() is
            // non-null.
            val icDot = drawable
            getSelectedColor()?.run {
                NearDrawableUtil.tintDrawable(
                    icDot,
                    this
                )
            }
        }
        // The listener is replaced on each bind, so it captures this row's current position.
        // selectedPosition is set before onSelected runs, so the listener can read it through
        // getSelectedPosition. notifyDataSetChanged then rebinds the rows to move the icon.
        view?.setOnClickListener {
            selectedPosition = position
            mSelectedListener?.run {
                onSelected(this@SingleSelectAdapter, position)
            }
            notifyDataSetChanged()
        }

        // INVISIBLE rather than GONE keeps the icon's space on unselected rows. The selected title
        // uses getSelectedColor(), or the theme's nxTintControlNormal color when that is null.
        if (selectedPosition == position) {
            holder.getIcon()?.apply {
                visibility = View.VISIBLE
            }
            if (getSelectedColor() != null) {
                holder.getTitle()?.setTextColor(getSelectedColor())
            } else {
                holder.getTitle()?.setTextColor(NearThemeUtil.getAttrColor(mContext, R.attr.nxTintControlNormal))
            }
        } else {
            holder.getIcon()?.apply {
                visibility = View.INVISIBLE
            }
            holder.getTitle()?.setTextColor(
                ContextCompat.getColorStateList(
                    mContext, R.color.nx_color_popup_list_window_text_color_selector
                )
            )
        }
        return view ?: throw NullPointerException()
    }

    /**
     * Theme two uses a medium sans-serif face at 18sp, converted to pixels. Other themes take the
     * size from a dimension resource. Both pass the current font scale and 5 to
     * ChangeTextUtil.scaleTextSize and apply the result in pixels.
     */
    override fun bindTitle(textView: TextView, item: PopupListItem, itemEnable: Boolean) {
        textView.apply {
            isEnabled = itemEnable
            text = item.getTitle()

            val textSize = if (NearManager.isThemeTypeTwo()) {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f, resources.displayMetrics
                ).toInt()
            } else {
                mContext.resources.getDimensionPixelSize(R.dimen.nx_popup_list_window_item_title_text_size)
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ChangeTextUtil.scaleTextSize(
                    textSize.toFloat(),
                    mContext.resources.configuration.fontScale,
                    5
                )
            )
        }
    }

    /**
     * Selects a row from code without calling the selected listener. notifyDataSetChanged rebinds
     * the visible rows.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }
}
