/*
 * A preference category header that reads its padding, divider margins, first-category flag and
 * title colour once in the constructor. It applies them through a category delegate on each bind.
 * With no explicit paddingTop, the top padding falls back by position: the first category gets the
 * delegate's default spacing and any other category gets zero. The all-need-padding flag is also
 * passed to the delegate at construction as its group-hidden setting.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.progress.NearPreferenceCategoryDelegate

/**
 * Preference division class.
 *
 * <p>A divider for preferences which provides ability to customize styles.</p>
 */
public open class NearPreferenceCategory @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearPreferenceCategoryStyle
) : PreferenceCategory(context, attrs, defStyleAttr) {

    private val delegate: NearPreferenceCategoryDelegate = Delegates.createNearPreferenceCategoryDelegate()
    private var isFirstCategory = false
    /**
     * This is the pixel size of the dimension resource named by the delegate's category style. It
     * is used as the first category's top spacing and divider offset.
     */
    private var defaultPaddingTop = 0
    private var paddingTop = 0
    /**
     * This tells an explicit paddingTop of 0 apart from a missing one, so bind only recomputes
     * paddingTop when the attribute was absent.
     */
    private var hasPaddingTop = false
    private var paddingBottom = 0
    private var paddingStart = 0
    private var paddingEnd = 0
    private var marginStart = 0
    private var marginStartTheme = 0
    private var marginStartDefault = 0
    private var marginEnd = 0
    private var allNeedPadding = false
    private var textColor: ColorStateList? = null


    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.NearPreferenceCategory,
            defStyleAttr, 0
        )
        isFirstCategory = array.getBoolean(R.styleable.NearPreferenceCategory_nxIsFirstCategory, false)
        defaultPaddingTop = context.resources.getDimensionPixelSize(delegate.getCategoryStyle())
        paddingTop = array.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingTop, 0)
        hasPaddingTop = array.hasValue(R.styleable.NearPreferenceCategory_android_paddingTop)
        paddingBottom = array.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingBottom, 0)
        paddingStart = array.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingStart, 0)
        paddingEnd = array.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingEnd, 0)
        // With no layout_marginStart, the default depends on the theme type: the theme-two margin
        // under theme two, otherwise the theme-one margin.
        marginStart = array.getDimensionPixelSize(
            R.styleable.NearPreferenceCategory_android_layout_marginStart,
            if (!NearManager.isThemeTypeTwo()) context.resources.getDimensionPixelSize(R.dimen.nx_preference_margin_theme1) else context.resources.getDimensionPixelSize(
                R.dimen.nx_preference_margin_theme2
            )
        )
        // This is read exactly like marginStart, so the two always hold equal values. Both are
        // passed to the delegate's divider margins.
        marginStartTheme = array.getDimensionPixelSize(
            R.styleable.NearPreferenceCategory_android_layout_marginStart,
            if (!NearManager.isThemeTypeTwo()) context.resources.getDimensionPixelSize(R.dimen.nx_preference_margin_theme1) else context.resources.getDimensionPixelSize(
                R.dimen.nx_preference_margin_theme2
            )
        )
        // This falls back to the theme-one margin whatever the theme type, giving the delegate a
        // theme-independent start margin.
        marginStartDefault = array.getDimensionPixelSize(
            R.styleable.NearPreferenceCategory_android_layout_marginStart,
            context.resources.getDimensionPixelSize(R.dimen.nx_preference_margin_theme1)
        )

        marginEnd = array.getDimensionPixelSize(
            R.styleable.NearPreferenceCategory_android_layout_marginEnd,
            context.resources.getDimensionPixelSize(R.dimen.nx_preference_margin_theme1)
        )
        allNeedPadding = array.getBoolean(R.styleable.NearPreferenceCategory_nxAllNeedPadding, false)
        delegate.setGroupHidden(allNeedPadding)
        // An explicit nxTextColor wins. Otherwise the category title colour resource is used,
        // resolved against the context theme on API 23 and later, where that overload exists.
        textColor = if (array.hasValue(R.styleable.NearPreferenceCategory_nxTextColor)) {
            array.getColorStateList(R.styleable.NearPreferenceCategory_nxTextColor)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColorStateList(R.color.NXcolor_preference_category_title, context.theme)
        } else {
            context.resources.getColorStateList(R.color.NXcolor_preference_category_title)
        }
        // The TypedArray must be recycled after reading, so every value needed later is copied
        // into fields above.
        array.recycle()

    }


    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // This is re-evaluated on every bind. For example, the first category with no paddingTop
        // gets defaultPaddingTop, and a later one gets 0.
        if (!hasPaddingTop) {
            paddingTop = if (isFirstCategory) defaultPaddingTop else 0
        }
        delegate.setTopDividerHidden(holder, isFirstCategory, defaultPaddingTop)
        delegate.applyTopPadding(holder, paddingTop, isFirstCategory)
        delegate.applyMargins(holder, paddingStart, paddingTop, paddingEnd, paddingBottom)
        // getColorStateList may return null, so the title colour is applied only when one was
        // resolved.
        textColor?.let { delegate.setTitleColor(holder, it) }
        delegate.setDividerMargins(holder, marginStart, marginStartTheme, marginStartDefault, marginEnd)
    }
}
