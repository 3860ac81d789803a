/*
 * Checkbox preference drawn as a mark row: the checked state shows on a tail mark or a head mark,
 * chosen by the XML style. Each bind also sets the row background, the icon corner radius,
 * clickable summary links and an assignment text. Styled attributes are read once in the
 * constructor, and onBindViewHolder derives the rest from them and from the bound views. New
 * instances start checked.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.preference.PreferenceHelper
import com.heytap.nearx.uikit.utils.NearDrawableUtil
import com.heytap.nearx.uikit.widget.NearRoundImageView

open class NearMarkPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.nxMarkPreferenceStyle,
    defStyleRes: Int = 0
) : CheckBoxPreference(context, attrs, defStyleAttr) {

    companion object {
    }

    private var tailMark: View? = null
    private var buttonDrawableRes: Int = 0
    private var showDivider = true
    /**
     * Indexes PreferenceHelper.BACKGROUND_RESOURCES; only 0 to 3 are used as indexes, and the
     * default 3 is in range.
     */
    private var position: Int = 3
    /**
     * 0 shows the tail mark, 1 the head mark; any other value hides both.
     */
    private var markStyle: Int = 0
    private var assignment: CharSequence? = null
    private var groupMode: Boolean = false
    private var dividerDrawable: Drawable? = null
    private val border: Boolean
    /**
     * Starts as the XML value and is overwritten on bind from the icon drawable's size.
     */
    private var iconRadius: Int = 0
    private val enableClickSpan: Boolean
    private val density: Float
    private val minRadius: Int
    private val maxRadius: Int

    init {

        var a = context.obtainStyledAttributes(attrs, R.styleable.NXColorMarkPreference, defStyleAttr, 0)
        markStyle = a.getInt(R.styleable.NXColorMarkPreference_nxMarkStyle, 0)
        assignment = a.getText(R.styleable.NXColorMarkPreference_nxMarkAssignment)
        a.recycle()
        a = context.obtainStyledAttributes(attrs, R.styleable.NXColorPreference, defStyleAttr, 0)
        position = a.getInt(R.styleable.NXColorPreference_nxPreferencePosition, 3)
        showDivider = a.getBoolean(R.styleable.NXColorPreference_nxShowDivider, showDivider)
        // Defaults to true, so the per-position background is used only when XML turns group mode
        // off.
        groupMode = a.getBoolean(R.styleable.NXColorPreference_nxIsGroupMode, true)
        dividerDrawable = NearDrawableUtil.getDrawable(context, a, R.styleable.NXColorPreference_nxDividerDrawable)
        border = a.getBoolean(R.styleable.NXColorPreference_nxIsBorder, false)
        iconRadius = a.getDimensionPixelSize(R.styleable.NXColorPreference_nxIconRadius, 14)
        enableClickSpan = a.getBoolean(R.styleable.NXColorPreference_nxEnalbeClickSpan, false)
        a.recycle()
        // Instances start checked before any persisted value is applied.
        setChecked(true)
        density = context.resources.displayMetrics.density
        // Clamp bounds for the icon radius in pixels: 14 and 36 at density 3, 9 and 24 at density
        // 2.
        minRadius = (14 * density / 3).toInt()
        maxRadius = (36 * density / 3).toInt()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        tailMark = holder.findViewById(R.id.color_tail_mark)
        tailMark?.let {
            if (markStyle == 0) {

                // The checked state is mirrored into the mark view on every bind.
                tailMark?.visibility = View.VISIBLE
                (tailMark as Checkable).isChecked = isChecked

            } else {
                tailMark?.visibility = View.GONE
            }
            if (buttonDrawableRes != 0) {
                if (tailMark is AppCompatCheckBox) {

                    (tailMark as AppCompatCheckBox).setButtonDrawable(buttonDrawableRes)
                }
            }
        }

        val headMark = holder.findViewById(R.id.color_head_mark)

        if (headMark != null && headMark is Checkable) {

            if (markStyle == 1) {
                headMark.visibility = View.VISIBLE
                (headMark as Checkable).isChecked = isChecked
            } else {
                headMark.visibility = View.GONE
            }
        }

        if (groupMode || position < 0 || position > 3) {
            holder.itemView.setBackgroundResource(R.drawable.nx_group_list_selector_item)
        } else {
            holder.itemView.setBackgroundResource(PreferenceHelper.BACKGROUND_RESOURCES[position])
        }
        val itemIcon = holder.findViewById(android.R.id.icon)
        if (itemIcon != null && itemIcon is NearRoundImageView) {
            val roundImageView = itemIcon
            // Radius is one sixth of the drawable's intrinsic height, clamped: a 60 px drawable at
            // density 3 gives 10, raised to 14, and 240 px gives 40, lowered to 36. With zero
            // height or no drawable, the previous radius is kept.
            if (roundImageView.height != 0 && roundImageView.drawable != null) {
                iconRadius = roundImageView.drawable.intrinsicHeight / 6
                if (iconRadius < minRadius) {
                    iconRadius = minRadius
                } else if (iconRadius > maxRadius) {
                    iconRadius = maxRadius
                }
            }
            roundImageView.setHasBorder(border)
            roundImageView.setBorderRectRadius(iconRadius)
        }
        if (enableClickSpan) {
            val txtJump = holder.findViewById(android.R.id.summary) as? TextView
            if (txtJump != null) {
                // The summary gets a transparent highlight and link movement so clickable spans in
                // it respond to taps.
                txtJump.setHighlightColor(context.resources.getColor(android.R.color.transparent))
                txtJump.movementMethod = LinkMovementMethod.getInstance()
                txtJump.setOnTouchListener { _, event ->
                    val text = txtJump.text
                    val layout = txtJump.layout
                    if (text !is Spanned || layout == null) {
                        return@setOnTouchListener false
                    }
                    // Moves the touch point into layout coordinates by removing padding and adding
                    // scroll, then maps it to a character offset.
                    val x = event.x.toInt() - txtJump.totalPaddingLeft + txtJump.scrollX
                    val y = event.y.toInt() - txtJump.totalPaddingTop + txtJump.scrollY
                    val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                    // Touches outside clickable spans are consumed so only the links react
                    text.getSpans(offset, offset, ClickableSpan::class.java).isEmpty()
                }
            }
        }
        val assignView = holder.findViewById(R.id.assignment)
        if(assignView is TextView){
            val assignText = getAssignment()
            if(!TextUtils.isEmpty(assignText)){
                assignView.text = assignText
                assignView.visibility = View.VISIBLE
            }else{
                assignView.visibility = View.GONE
            }
        }
    }


    fun getAssignment(): CharSequence {
        // Null becomes an empty string, which the bind code hides.
        return this.assignment ?: ""
    }



}
