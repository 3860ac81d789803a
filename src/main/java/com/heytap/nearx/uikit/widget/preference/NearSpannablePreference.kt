/*
 * A preference whose summary can carry clickable spans. Padding comes from styled attributes, with
 * start and end defaulting to 20dp, and is applied through a delegate on each bind. The summary
 * TextView is then set up for links. Its touch listener hands a touch to the link movement method
 * only when the touch lands on a ClickableSpan.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.preference.NearSpannablePreferenceDelegate

public open class NearSpannablePreference @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.preferenceStyle
) : Preference(context, attrs, defStyleAttr) {

  private val delegate: NearSpannablePreferenceDelegate = Delegates.createNearSpannablePreferenceDelegateDelegate()
  private var paddingTop = 0
  private var paddingBottom = 0
  private var paddingStart = 0
  private var paddingEnd = 0

  init {
    val attributes = context.obtainStyledAttributes(
      attrs, R.styleable.NearSpannablePreference, defStyleAttr, 0
    )
    paddingTop = attributes.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingTop, 0)
    paddingBottom = attributes.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingBottom, 0)
    // The 20dp default is converted to pixels using display density, so at density 3.0 it becomes
    // 60 px.
    paddingStart =
      attributes.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingStart, TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt())
    paddingEnd =
      attributes.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingEnd, TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt())
    attributes.recycle()
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    delegate.applyPadding(holder, paddingStart, paddingTop, paddingEnd, paddingBottom)
    val summaryView = holder.findViewById(android.R.id.summary)
    if (summaryView is TextView) {
      // A transparent highlight stops a link tap from painting a selection tint behind the span.
      summaryView.setHighlightColor(summaryView.context.resources.getColor(android.R.color.transparent))
      summaryView.movementMethod = LinkMovementMethod.getInstance()
      summaryView.setOnTouchListener { _, event ->
        // Only touches that land on a link are handled by the link movement method
        val text = summaryView.text
        val layout = summaryView.layout
        if (text is Spannable && layout != null) {
          // View coordinates become text-layout coordinates by removing total padding and adding
          // scroll. For example, x 100 with 16 px left padding and no scroll maps to 84.
          val x = event.x.toInt() - summaryView.totalPaddingLeft + summaryView.scrollX
          val y = event.y.toInt() - summaryView.totalPaddingTop + summaryView.scrollY
          val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
          // Returning false off a span leaves the event unconsumed, so the row's own touch and
          // click handling still runs.
          text.getSpans(offset, offset, ClickableSpan::class.java).isNotEmpty() &&
            LinkMovementMethod.getInstance().onTouchEvent(summaryView, text, event)
        } else {
          false
        }
      }
    }
  }
}
