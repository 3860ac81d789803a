/*
 * Hosts one NearScrolledEditText, built once in the constructor, as the input field of a
 * preference, and moves it into the bound row's container on each bind. The content lives both in
 * the edit text and in the content field. Once the edit text exists, setContent writes both.
 * During construction, before editText is assigned, it instead persists the string and notifies
 * dependents. shouldDisableDependents treats empty content as disabling, so dependents follow
 * whether anything was entered. A non-persistent preference carries the content field across
 * recreation through SavedState.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearEditText
import com.heytap.nearx.uikit.widget.NearScrolledEditText

/**
 * A preference that shows an input edit text.
 */
open class NearInputPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.nxInputPreferenceStyle,
    defStyleRes: Int = 0
) : NearPreference(context, attrs, defStyleAttr) {
    private val editText: NearEditText

    /**
     * True when the XML declares android:title; read once, it decides the edit text padding and
     * box background below.
     */
    private val hasTitle: Boolean
    private var content: CharSequence? = null
    private var hint: CharSequence? = null
    private var preferenceView: View? = null
    private var titlePaddingTop = 0
    private var titlePaddingBottom = 0
    private var noTitlePaddingTop = 0
    private var noTitlePaddingBottom = 0
    private var paddingEnd = 0

    init {

        // Content and hint go through their setters here, before editText is assigned near the end
        // of this block, so setContent takes its persisting branch.
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.NXColorInputPreference, defStyleAttr, 0
        )
        setContent(a.getText(R.styleable.NXColorInputPreference_nxContent))
        setHint(a.getText(R.styleable.NXColorInputPreference_nxHint))
        a.recycle()

        val titleArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.Preference,
            defStyleAttr,
            0
        )
        hasTitle = titleArray.getText(R.styleable.Preference_android_title) != null
        titleArray.recycle()
        titlePaddingTop =
            context.resources.getDimensionPixelSize(R.dimen.nx_input_edit_text_has_title_padding_top)
        titlePaddingBottom =
            context.resources.getDimensionPixelSize(R.dimen.nx_input_edit_text_has_title_padding_bottom)
        noTitlePaddingTop =
            context.resources.getDimensionPixelSize(R.dimen.nx_input_edit_text_no_title_padding_top)
        noTitlePaddingBottom =
            context.resources.getDimensionPixelOffset(R.dimen.nx_input_edit_text_no_title_padding_bottom)
        paddingEnd =
            context.resources.getDimensionPixelOffset(R.dimen.nx_input_preference_padding_end)

        // The id android.R.id.input is what onBindViewHolder looks for to tell whether this
        // instance is already in the container.
        editText = NearScrolledEditText(context, attrs, R.attr.nxInputPreferenceEditTextStyle)
        editText.id = android.R.id.input
        editText.maxLines = 5
        editText.isFastDeletable = true
        editText.isVerticalScrollBarEnabled = false
        editText.setLineSpacing(0f, 1.1f)
        editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        editText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.nx_input_preference_text_size)
                .toFloat()
        )
        // With a title the has-title paddings apply; without one the no-title paddings apply, and
        // the box background mode is also set to 0.
        if (hasTitle) {
            editText.setPaddingRelative(0, titlePaddingTop, 0, titlePaddingBottom)
        } else {
            editText.setPaddingRelative(0, noTitlePaddingTop, 0, noTitlePaddingBottom)
            editText.setBoxBackgroundMode(0)
        }
    }

    /**
     * Returns the current input content.
     */
    fun getContent(): CharSequence? {
        // editText is null only while the init block runs; after that the text is read from the
        // view, so typed input shows up here.
        return if (editText != null) {
            editText.text
        } else {
            content
        }
    }

    /**
     * Sets the input content; without an edit text yet, the content is persisted instead.
     */
    fun setContent(content: CharSequence?) {
        // On this path only the view text and the content field change; nothing is persisted or
        // notified.
        if (editText != null) {
            editText.setText(content)
            this.content = content
        } else {
            if (!TextUtils.equals(this.content, content)) {
                notifyChanged()
            }
            // Dependents are told only when the blocking state flips, e.g. null to "a" stops
            // blocking unless the superclass already blocks. Null content is stored but not
            // persisted.
            val wasBlocking = shouldDisableDependents()
            this.content = content
            if (content != null) persistString(content.toString())
            val isBlocking = shouldDisableDependents()
            if (isBlocking != wasBlocking) {
                notifyDependencyChange(isBlocking)
            }
        }
    }

    fun getHint(): CharSequence? {
        return hint
    }

    /**
     * Sets the hint shown in the input field.
     */
    fun setHint(hint: CharSequence?) {
        // Notifies only on a real change: null over a non-null hint, or a non-null hint unequal to
        // the current one; null over null does nothing.
        if (hint == null && this.hint != null || hint != null && hint != this.hint) {
            this.hint = hint
            notifyChanged()
        }
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // With no content set, nothing is restored, persisted or default.
        if (TextUtils.isEmpty(content)) {
            return
        }
        // The current content is the fallback when nothing is persisted yet.
        val defaultContent = if (restorePersistedValue) getPersistedString(
            content.toString()
        ) else defaultValue as String
        setContent(defaultContent)
    }

    override fun shouldDisableDependents(): Boolean {
        val defaultDisabled = TextUtils.isEmpty(getContent())
        return defaultDisabled || super.shouldDisableDependents()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        preferenceView = holder.findViewById(R.id.nx_preference)

        val editTextContainer = holder.findViewById(
            R.id.edittext_container
        )
        if (editTextContainer is ViewGroup) {
            val oldEditText = editTextContainer.findViewById<EditText>(android.R.id.input)
            // The same instance is reused across binds. When the container holds no input view, or
            // a different one, this instance leaves its old parent first, since a view can have
            // only one parent, and then replaces the container's children.
            if (editText != oldEditText) {
                if (editText.parent is ViewGroup) {
                    (editText.parent as ViewGroup).removeView(editText)
                }
                editTextContainer.removeAllViews()
                editTextContainer.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        // An empty hint leaves the view's current hint in place.
        if (!TextUtils.isEmpty(hint)) {
            editText.hint = hint
        }
        editText.isEnabled = isEnabled
    }


    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        if (isPersistent) {
            // No need to save instance state
            return superState
        }
        // The saved text is the content field, i.e. what was last passed to setContent.
        val myState = SavedState(superState)
        if (content != null) {
            myState.setSavedContent(content.toString())
        }
        return myState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Exact class comparison, so any other state type goes straight to the superclass.
        if (state == null || state.javaClass != SavedState::class.java) {
            super.onRestoreInstanceState(state)
            return
        }
        val myState = state as SavedState
        super.onRestoreInstanceState(myState.superState)
        setContent(myState.getSavedContent())
    }

    /**
     * Writes the content after the base state and reads it back in that order in the Parcel
     * constructor.
     */
    private class SavedState : Preference.BaseSavedState {
        private var savedContent: String? = null

        fun getSavedContent(): String? {
            return savedContent
        }

        fun setSavedContent(savedContent: String?) {
            this.savedContent = savedContent
        }

        internal constructor(source: Parcel) : super(source) {
            this.savedContent = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(savedContent)
        }

        internal constructor(superState: Parcelable) : super(superState)

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    companion object {
        private const val maxLength = 100
        private const val ellipsis = "..."
    }
}
