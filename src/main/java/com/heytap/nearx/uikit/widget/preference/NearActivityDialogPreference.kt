/*
 * A ListPreference whose row shows a jump icon, three status texts and an assignment text, and
 * whose list dialog uses the nx_color_preference_listview layout. The constructor reads three
 * styleable sets and routes most values through their setters. Each setter stores a value and
 * calls notifyChanged only when it changes, which makes the list rebind the row. onBindViewHolder
 * then copies the stored fields into whichever child views the row layout has, hides views whose
 * value is empty, and picks the row background from groupMode and position. Under theme type two
 * it also reshapes the widget frame and sets the row height and the title and summary colors.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder

import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.preference.PreferenceHelper
import com.heytap.nearx.uikit.utils.NearDrawableUtil

/**
 * 活动框式样式的Preference
 */
class NearActivityDialogPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.NearActivityDialogPreferenceStyle,
    defStyleRes: Int = 0
) : ListPreference(context, attrs, defStyle, defStyleRes) {

  /**该状态显示内容*/
  private var statusText1: CharSequence? = null

  /**该状态显示内容*/
  private var statusText2: CharSequence? = null

  /**该状态显示内容*/
  private var statusText3: CharSequence? = null

  /**该状态显示内容*/
  private var assignmentText: CharSequence? = null

  /**
   * Icon for the jump view; when null, the jump view is hidden at bind time.
   */
  private var jumpMark: Drawable? = null
  /**分割线Drawable*/
  private var dividerDrawable: Drawable? = null

  /**该Preference的位置 styleable中的位置标记值*/
  private var position: Int = 3
  /**该Preference是否显示分割线*/
  private var showDivider: Boolean = true
  /**
   * Padding for the nx_theme1_preference container at bind time; start and end default to a
   * theme-dependent dimension, top and bottom to 0.
   */
  private var paddingStart = 0
  private var paddingEnd = 0
  private var paddingTop = 0
  private var paddingBottom = 0
  /**
   * 是否作为组件
   */
  private var groupMode: Boolean = false

  /**
   * Values missing from the XML fall back to the style resolved through defStyle, which by default
   * is the NearActivityDialogPreferenceStyle theme attribute.
   */
  init {
    context.theme.obtainStyledAttributes(
        attrs, R.styleable.NXColorJumpPreference, defStyle,
        0
    ).apply {
      setJumpMark(NearDrawableUtil.getCompatDrawable(
          context, this,
          R.styleable.NXColorJumpPreference_nxJumpMark
      ))

      setStatusText1(
          this.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1))

      setStatusText2(
          this.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2))

      setStatusText3(
          this.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3))

      // This second array reads the same attrs as the outer one and is recycled before the outer
      // array is recycled.
      val preferenceArray = context.obtainStyledAttributes(
          attrs, R.styleable.NearPreference, defStyle, 0
      )
      // An explicit android:paddingStart wins; otherwise the default is the theme1 or theme2
      // padding dimension, chosen by NearManager.isThemeTypeTwo(). paddingEnd below follows the
      // same rule.
      paddingStart = preferenceArray.getDimensionPixelSize(
          R.styleable.NearPreference_android_paddingStart, if (!NearManager.isThemeTypeTwo()) {
        context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme1)
      } else {
        context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme2)
      }
      )
      paddingEnd = preferenceArray.getDimensionPixelSize(
          R.styleable.NearPreference_android_paddingEnd, if (!NearManager.isThemeTypeTwo()) {
        context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme1)
      } else {
        context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme2)
      }
      )
      paddingTop =
          preferenceArray.getDimensionPixelSize(R.styleable.NearPreference_android_paddingTop, 0)
      paddingBottom =
          preferenceArray.getDimensionPixelSize(R.styleable.NearPreference_android_paddingBottom, 0)
      preferenceArray.recycle()

      recycle()
    }
    context.obtainStyledAttributes(
        attrs, R.styleable.NXColorPreference, defStyle, 0
    ).apply {
      // Defaults to 3; at bind time, values outside 0..3 fall back to the selector background.
      position = getInt(R.styleable.NXColorPreference_nxPreferencePosition, 3)
      setShowDivider(getBoolean(R.styleable.NXColorPreference_nxShowDivider, showDivider))
      // Defaults to true, so the position-based background takes effect only when the XML sets
      // nxIsGroupMode to false.
      groupMode = getBoolean(R.styleable.NXColorPreference_nxIsGroupMode, true)
      setAssignmentText(
          this.getText(R.styleable.NXColorPreference_nxAssignment))
      setDividerDrawable(NearDrawableUtil.getCompatDrawable(
          context, this,
          R.styleable.NXColorPreference_nxDividerDrawable
      ))
      recycle()
    }
  }

  fun setStatusText1(text: CharSequence?) {
    // Stores and notifies only on a real change: null to null, or text equal to the current text,
    // does nothing. For example, setting "On" twice causes one rebind. The other text setters use
    // the same rule.
    if ((text == null && statusText1 != null) || (text != null && text != statusText1)) {
      statusText1 = text
      notifyChanged()
    }
  }

  fun setStatusText2(text: CharSequence?) {
    if ((text == null && statusText2 != null) || (text != null && text != statusText2)) {
      statusText2 = text
      notifyChanged()
    }
  }

  fun setStatusText3(text: CharSequence?) {
    if ((text == null && statusText3 != null) || (text != null && text != statusText3)) {
      statusText3 = text
      notifyChanged()
    }
  }

  fun setAssignmentText(text: CharSequence?) {
    if ((text == null && assignmentText != null) || (text != null && text != assignmentText)) {
      assignmentText = text
      notifyChanged()
    }
  }

  /**
   * Notifies only when the new drawable is not equal to the stored one; null is accepted and hides
   * the jump view at bind time.
   */
  fun setJumpMark(drawable: Drawable?) {
    if (jumpMark != drawable) {
      jumpMark = drawable
      notifyChanged()
    }
  }

  fun setShowDivider(showDivider: Boolean) {
    if (this.showDivider != showDivider) {
      this.showDivider = showDivider
      notifyChanged()
    }
  }

  /**
   * A null drawable is ignored, so this setter cannot clear the stored divider. Any non-null
   * drawable notifies, even the same one again.
   */
  fun setDividerDrawable(drawable: Drawable?) {
    if (drawable != null) {
      dividerDrawable = drawable
      notifyChanged()
    }
  }

  /**
   * The list dialog inflates this layout instead of the ListPreference default.
   */
  override fun getDialogLayoutResource(): Int {
    return R.layout.nx_color_preference_listview
  }

  public override fun onBindViewHolder(holder: PreferenceViewHolder) {
    // The superclass binds title and summary first; the code below overrides parts of that
    // binding.
    super.onBindViewHolder(holder)
    val theme1Preference = holder.findViewById(R.id.nx_theme1_preference)
    // Padding is applied only if the row layout contains the theme1 container.
    if (theme1Preference != null) {
      theme1Preference.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }
    val widgetJump = holder.findViewById(
        R.id.nx_color_preference_widget_jump
    ) as ImageView

    if (widgetJump != null) {
      if (jumpMark != null) {
        widgetJump.setImageDrawable(jumpMark)
        widgetJump.visibility = View.VISIBLE
      } else {
        widgetJump.visibility = View.GONE
      }
    }
    // Each status view and the assignment view is shown only when its text is non-empty.
    // TextUtils.isEmpty treats null and "" alike, so both hide the view.
    val statusTextView1 = holder.findViewById(R.id.color_statusText1) as? TextView
    if (statusTextView1 != null) {
      val statusString = statusText1
      if (!TextUtils.isEmpty(statusString)) {
        statusTextView1.text = statusString
        statusTextView1.visibility = View.VISIBLE
      } else {
        statusTextView1.visibility = View.GONE
      }
    }
    val statusTextView2 = holder.findViewById(R.id.color_statusText2) as? TextView
    if (statusTextView2 != null) {
      val statusString = statusText2
      if (!TextUtils.isEmpty(statusString)) {
        statusTextView2.text = statusString
        statusTextView2.visibility = View.VISIBLE
      } else {
        statusTextView2.visibility = View.GONE
      }
    }

    val statusTextView3 = holder.findViewById(R.id.color_statusText3) as? TextView
    if (statusTextView3 != null) {
      val statusString = statusText3
      if (!TextUtils.isEmpty(statusString)) {
        statusTextView3.text = statusString
        statusTextView3.visibility = View.VISIBLE
      } else {
        statusTextView3.visibility = View.GONE
      }
    }

    val assignmentTextView = holder.findViewById(R.id.assignment) as? TextView
    if (assignmentTextView != null) {
      val statusString = assignmentText
      if (!TextUtils.isEmpty(statusString)) {
        assignmentTextView.text = statusString
        assignmentTextView.visibility = View.VISIBLE
      } else {
        assignmentTextView.visibility = View.GONE
      }
    }

    // Example: with groupMode false and position 2, the row gets BACKGROUND_RESOURCES[2]. With
    // groupMode true, or a position such as 5 or -1, the index is never used and the selector
    // drawable applies.
    if (groupMode || position < 0 || position > 3) {
      holder.itemView.setBackgroundResource(R.drawable.nx_color_preference_bg_selector)
    } else {
      holder.itemView.setBackgroundResource(PreferenceHelper.BACKGROUND_RESOURCES[position])
    }

    // These theme-two adjustments run on every bind, after the generic setup above.
    if (NearManager.isThemeTypeTwo()) {
      val preferenceWidgetFrame = holder.findViewById(android.R.id.widget_frame) as? LinearLayout
      if (preferenceWidgetFrame != null) {
        // Only a frame that already holds a widget is reshaped: 8dp side margins, a 45dp minimum
        // width and height, and centred content. Pixel values are truncated; at density 2.625, 8dp
        // gives 21px and 45dp gives 118.125, which becomes 118px.
        if (preferenceWidgetFrame.getChildCount() > 0) {
          if (preferenceWidgetFrame.layoutParams is LinearLayout.LayoutParams) {
            (preferenceWidgetFrame.layoutParams as LinearLayout.LayoutParams)
                .marginStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, preferenceWidgetFrame.resources
                .displayMetrics
            ).toInt()
            (preferenceWidgetFrame.layoutParams as LinearLayout.LayoutParams).marginEnd =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, preferenceWidgetFrame.resources
                    .displayMetrics
                ).toInt()
          }
          preferenceWidgetFrame.minimumWidth = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 45f, preferenceWidgetFrame.resources
              .displayMetrics
          ).toInt()
          preferenceWidgetFrame.minimumHeight = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 45f, preferenceWidgetFrame.resources
              .displayMetrics
          ).toInt()
          preferenceWidgetFrame.gravity = Gravity.CENTER
          // A single child is centred with its own margins cleared, so only the frame's margins
          // set the spacing. The cast assumes the child carries LinearLayout.LayoutParams.
          if (preferenceWidgetFrame.childCount == 1) {
            (preferenceWidgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).gravity =
                Gravity.CENTER
            (preferenceWidgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).marginStart =
                0
            (preferenceWidgetFrame.getChildAt(0).layoutParams as LinearLayout.LayoutParams).marginEnd =
                0
            if (preferenceWidgetFrame.getChildAt(0) is LinearLayout) {
              (preferenceWidgetFrame.getChildAt(0) as LinearLayout).gravity =
                  Gravity.CENTER
            }
          }
        }
      }
      // The jump icon's side margins are zeroed when its params are LinearLayout ones.
      val preferenceWidgetJump = holder.findViewById(R.id.nx_color_preference_widget_jump)

      if (preferenceWidgetJump != null) {
        if (preferenceWidgetJump.layoutParams is LinearLayout.LayoutParams) {
          val param = preferenceWidgetJump.layoutParams as LinearLayout.LayoutParams
          param.marginStart = 0
          param.marginEnd = 0
        }
      }

      // Rows are at least 64dp tall under theme two.
      if (theme1Preference != null) {
        theme1Preference.minimumHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 64f, theme1Preference.resources
            .displayMetrics
        ).toInt()
      }

      val title = holder.findViewById(android.R.id.title)
      if (title is TextView) {
        // Context.getColorStateList exists from API 23 (M); older versions use the Resources
        // variant, which resolves the same color resource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
          title.setTextColor(context.getColorStateList(R.color.nx_color_preference_title_color_theme2))
        } else {
          title.setTextColor(
              context.resources.getColorStateList(R.color.nx_color_preference_title_color_theme2)
          )
        }
      }

      val summary = holder.findViewById(android.R.id.summary)
      if (summary is TextView) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
          summary.setTextColor(context.getColorStateList(R.color.nx_preference_secondary_text_color_theme2))
        } else {
          summary.setTextColor(
              context.resources.getColorStateList(R.color.nx_preference_secondary_text_color_theme2)
          )
        }
      }
    }
  }

}
