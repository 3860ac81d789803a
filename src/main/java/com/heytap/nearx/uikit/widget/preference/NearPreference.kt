/*
 * A plain preference that leaves its styling to a delegate. The constructor has the delegate read
 * theme and styled attributes and the inflated title. Each bind then passes the holder to the
 * delegate once the base preference has filled its views.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceDelegate

public open class NearPreference @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearPreferenceStyle
) : Preference(context, attrs, defStyleAttr) {

  private val delegate: NearPreferenceDelegate = Delegates.createNearPreferenceDelegateDelegate()

  init {
    delegate.initStyle(context, attrs, defStyleAttr)
    delegate.readStyledAttributes(context, attrs, defStyleAttr, 0)
    // This runs after the superclass constructor, so the title here is the one already read from
    // XML attributes.
    delegate.updateTitle(title)
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    // The base bind comes first, so the delegate styles views that already hold the title and
    // summary.
    super.onBindViewHolder(holder)
    delegate.bindViewHolder(this, holder)
  }

  public companion object

}
