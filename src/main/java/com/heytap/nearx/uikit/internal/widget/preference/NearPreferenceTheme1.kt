/*
 * Styles a preference row from XML attributes. readStyledAttributes copies the NearPreference
 * attributes into fields once, and bindViewHolder applies them to the row's views on each bind, so
 * the fields are the only state shared between the two calls and attributes must be read before
 * the first bind. Binding sets the container's horizontal padding and colors the title, summary
 * and sub-summary with the configured colors or resource defaults. It hides an empty sub-summary
 * and fills the end image with a custom drawable or the icon chosen by endIconType, then hands off
 * to the base delegate.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.NearDrawableUtil

class NearPreferenceTheme1 : NearPreferenceDelegate() {

    /**
     * Text for the sub_summary view; a null or empty value hides that view at bind time.
     */
    private var subSummary: String? = null
    private var customEndIcon: Drawable? = null
    /**
     * This is 0 when the attribute is absent. Only 1 and 2 pick an icon in bindViewHolder, and the
     * value is ignored whenever customEndIcon is set.
     */
    private var endIconType = 0
    /**
     * The color fields stay null when their attribute is unset, which makes bindViewHolder fall
     * back to library color resources.
     */
    private var titleColor: ColorStateList? = null
    private var summaryColor: ColorStateList? = null
    private var subSummaryColor: ColorStateList? = null
    /**
     * Pixel padding applied relatively, so start and end swap sides under a right-to-left layout.
     */
    private var paddingStart = 0
    private var paddingEnd = 0


    override fun readStyledAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // The base delegate reads its own attributes first, and the same styleable is then read
        // again here for this class's fields.
        super.readStyledAttributes(context, attrs, defStyleAttr, defStyleRes)

        // 获取 View 的自定义属性。
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.NearPreference,
            defStyleAttr,
            defStyleRes
        )

        // 副标题。
        subSummary = a.getString(R.styleable.NearPreference_nxSubSummary)

        // 自定义的 icon 图标。
        customEndIcon = NearDrawableUtil.getTypedArrayDrawable(context, a, R.styleable.NearPreference_nxCustomEndIcon)

        endIconType = a.getInt(R.styleable.NearPreference_nxEndIcon, 0)

        titleColor = a.getColorStateList(R.styleable.NearPreference_nxTitleColor)

        summaryColor = a.getColorStateList(R.styleable.NearPreference_nxSummaryColor)

        subSummaryColor = a.getColorStateList(R.styleable.NearPreference_nxSubSummaryColor)

        // When android:paddingStart is not set, the nx_preference_padding_theme1 dimension is used
        // instead, converted to whole pixels.
        paddingStart = a.getDimensionPixelSize(R.styleable.NearPreference_android_paddingStart,
                context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme1))

        paddingEnd = a.getDimensionPixelSize(R.styleable.NearPreference_android_paddingEnd,
                context.resources.getDimensionPixelSize(R.dimen.nx_preference_padding_theme1))

        // The TypedArray must be recycled after the last read; the drawable and color lists
        // already taken from it stay usable.
        a.recycle()
    }

    /**
     * The base delegate's binding runs last, so any change it makes to these same views lands
     * after the styling here.
     */
    override fun bindViewHolder(
        preference: Preference,
        holder: PreferenceViewHolder
    ) {
        val subSummary = holder.findViewById(R.id.sub_summary)
        val div = holder.findViewById(R.id.double_row_widget)
        val title = holder.findViewById(android.R.id.title)
        val summary = holder.findViewById(android.R.id.summary)

        val main = holder.findViewById(R.id.nx_theme1_preference)
        main?.apply {
            // Qualified with this@ because inside apply the view's own paddingStart and paddingEnd
            // would otherwise be used. Top and bottom padding are kept as the view had them, and a
            // missing container skips this step.
            setPaddingRelative(
                this@NearPreferenceTheme1.paddingStart,
                paddingTop,
                this@NearPreferenceTheme1.paddingEnd,
                paddingBottom
            )
        }

        val context = preference.context

        if (title is TextView) {
            if (titleColor != null) {
                // The !! is needed because a mutable property cannot be smart-cast after its null
                // check.
                title.setTextColor(titleColor!!)
            } else {
                val titleCsl = resolveColorStateList(context, R.color.nx_color_preference_title_color)
                title.setTextColor(titleCsl)
            }
        }

        if (summary is TextView) {
            if (summaryColor != null) {
                summary.setTextColor(summaryColor!!)
            } else {
                val summaryCsl = resolveColorStateList(context, R.color.nx_preference_secondary_text_color)
                summary.setTextColor(summaryCsl)
            }
        }

        if (subSummary is TextView) {
            // isEmpty treats null and "" alike, so both hide the view with GONE and free its
            // space. The local view shadows the field, hence this.subSummary.
            if (TextUtils.isEmpty(this.subSummary)) {
                subSummary.visibility = View.GONE
            } else {
                subSummary.visibility = View.VISIBLE
                subSummary.text = this.subSummary

                if (subSummaryColor != null) {
                    subSummary.setTextColor(subSummaryColor!!)
                } else {
                    val subSummaryCsl = resolveColorStateList(context, R.color.nx_preference_sub_summary_text_color)
                    subSummary.setTextColor(subSummaryCsl)
                }
            }
        }

        // -------------------------- 处理 double_row 的样式 ----------------------------
        if (div is ImageView) {

            // 若是设置了自定义的 icon，则不可设置 endIconType
            if (customEndIcon != null) {
                // A custom icon keeps the view's existing layout params, unlike the endIconType
                // path below.
                div.setImageDrawable(customEndIcon)
            } else {
                // Fresh params replace the view's existing ones on each bind, even when
                // endIconType is 0 and no drawable is set.
                val now = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

                val marginEnd = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.0f,
                    context.resources.displayMetrics
                ).toInt()
                now.setMarginEnd(marginEnd)

                // dp become px by display density, truncated by toInt: at density 2.75, 16dp gives
                // 44px.
                val marginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16.0f,
                    context.resources.displayMetrics
                ).toInt()
                now.setMarginStart(marginStart)

                div.layoutParams = now
                // 1：下一步箭头；2：更多图标
                when (endIconType) {

                    // 1 shows the next arrow and 2 the more icon; any other value leaves whatever
                    // drawable the view already held.
                    1 -> div.setImageDrawable(
                        NearDrawableUtil.getDrawableCompat(
                            context,
                            R.drawable.nx_color_btn_next
                        )
                    )

                    // The more icon gets its own params, replacing those set above so that its end
                    // margin is -4dp instead of 0.
                    2 -> {
                        div.setImageDrawable(
                            NearDrawableUtil.getDrawableCompat(
                                context,
                                R.drawable.nx_color_btn_more
                            )
                        )

                        val nowMore = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                        // A negative margin lets the icon extend into the space past its end: at
                        // density 1.5, -4dp gives -6px.
                        val moreEnd = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            -4.0f,
                            context.resources.displayMetrics
                        ).toInt()
                        nowMore.setMarginEnd(moreEnd)

                        val moreStart = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            16.0f,
                            context.resources.displayMetrics
                        ).toInt()
                        nowMore.setMarginStart(moreStart)

                        div.layoutParams = nowMore
                    }
                }
            }
        }

        // ----------------------------------  end 样式处理  -------------------------------------------

        super.bindViewHolder(preference, holder)
    }

    /**
     * Spacing changes are ignored; horizontal padding comes only from the attributes read in
     * readStyledAttributes.
     */
    override fun onSpacingChanged(spacing: Int) {
    }

    /**
     * Context.getColorStateList exists from API 23. Older versions use the deprecated Resources
     * call, which does not resolve theme attributes inside the color resource.
     */
    private fun resolveColorStateList(context: Context, @ColorRes resId: Int): ColorStateList {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColorStateList(resId)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColorStateList(resId)
        }

    }
}
