/*
 * A switch preference with a loading state, where a tap anywhere on the bound row goes to an
 * item-click listener instead of the parent's row click handler.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R

public open class NearMultilevelSwitchLoadingPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearMultilevelSwitchLoadingPreferenceStyle)
  : NearSwitchLoadingPreference(context, attrs, defStyleAttr) {
  private var clickListener: OnPreferenceItemClickListener? = null
  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    // This is set after super binds, so it replaces the row click handler the parent installs,
    // which starts loading. With no listener set, a row tap does nothing.
    holder.itemView.setOnClickListener {
      clickListener?.onItemClick(it)
    }
  }

  public interface OnPreferenceItemClickListener {
    public fun onItemClick(itemView: View)
  }
}
