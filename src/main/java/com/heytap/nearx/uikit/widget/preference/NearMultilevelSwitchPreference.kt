/*
 * A switch preference whose bound row sends taps to an optional item-click listener instead of
 * toggling. Its selector background is drawn on an inner layout rather than on the row itself.
 * Under the second theme type, that inner layout also centres its children vertically.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R

open class NearMultilevelSwitchPreference @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearMultilevelSwitchPreferenceStyle,
) : NearSwitchPreference(context, attrs, defStyleAttr) {
  private var clickListener:OnPreferenceItemClickListener? = null

  /**
   * Passing null removes the listener, so later row taps do nothing.
   */
  fun setOnPreferenceItemClickListener(listener: OnPreferenceItemClickListener?) {
    clickListener = listener
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    val view:View = holder.findViewById(R.id.nx_theme1_preference)
    val paddingStart = view.getPaddingStart()
    val paddingEnd = view.getPaddingEnd()
    val paddingTop = view.getPaddingTop()
    val paddingBottom = view.getPaddingBottom()
    super.onBindViewHolder(holder)

    // Under theme type two this view is cast to LinearLayout, so the layout must use a
    // LinearLayout for this id or the cast throws.
    val layout = holder.findViewById(R.id.nx_multilevel_preference_layout_bg)
    if(NearManager.isThemeTypeTwo()){
      (layout as LinearLayout).gravity = Gravity.CENTER_VERTICAL
    }

    // This runs after super, so it replaces any row click handler set during the base bind. Taps
    // reach only clickListener, and do nothing when it is null.
    holder.itemView.setOnClickListener {
      clickListener?.onItemClick(it)
    }
    // The row's own background is cleared so that only the inner layout shows the selector's
    // pressed and selected states.
    holder.itemView.background = null
    layout.setBackgroundResource(R.drawable.nx_color_preference_bg_selector)
  }
  public interface OnPreferenceItemClickListener {
    fun onItemClick(itemView: View)
  }
}
