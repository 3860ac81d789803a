/*
 * Wraps the support-library search view so that a click on its text field also reaches a
 * NearSearchView click listener. The init block looks up the field, container and buttons once and
 * keeps them in read-only properties. setOnSearchViewClickListener stores the callback on the
 * field, and every click listener later set on the field is wrapped so that it calls that callback
 * after its own handler.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView

import androidx.appcompat.widget.SearchView

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearSearchView

class InnerSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.searchViewStyle
) :
    SearchView(context, attrs, defStyleAttr) {
    private val searchSrcText: InnerSearchAutoComplete
    val container: ViewGroup
    val navButton: ImageView
    val closeButton: ImageView
    val moreButton: ImageView

    val searchAutoComplete: AutoCompleteTextView
        get() = searchSrcText

    init {
        // These lookups run after the SearchView constructor has built its views, so the layout it
        // uses must hold each of these ids; a missing id makes !! throw, and the text field must
        // really be an InnerSearchAutoComplete or the cast fails.
        searchSrcText = findViewById<InnerSearchAutoComplete>(R.id.search_src_text)!!
        container = findViewById<ViewGroup>(R.id.container)!!
        navButton = findViewById<ImageView>(R.id.animated_cancel)!!
        closeButton = findViewById<ImageView>(R.id.search_close_btn)!!
        moreButton = findViewById<ImageView>(R.id.more_button)!!
    }

    fun setOnSearchViewClickListener(listener: NearSearchView.OnSearchViewClickListener) {
        searchSrcText.onSearchViewClickListener = listener
    }

    class InnerSearchAutoComplete : SearchAutoComplete {

        var onSearchViewClickListener: NearSearchView.OnSearchViewClickListener? = null

        constructor(context: Context) : super(context)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        )

        /**
         * Every listener is wrapped, even null, so the field always has a click listener and the
         * search-view callback fires even when no other handler was set.
         */
        override fun setOnClickListener(listener: View.OnClickListener?) {
            super.setOnClickListener(WrapperListener(listener))
        }

        override fun onKeyPreIme(
            keyCode: Int,
            event: KeyEvent
        ): Boolean {
            // Never consumes a key before the IME, so keys such as back go on to normal dispatch
            // instead of the base class's handling.
            return false
        }

        inner class WrapperListener(private val wrappedListener: View.OnClickListener?) :
            View.OnClickListener {

            /**
             * The caller's handler runs first and the search-view callback second; the callback is
             * read at click time, so one set later still takes effect.
             */
            override fun onClick(view: View?) {
                wrappedListener?.onClick(view)
                onSearchViewClickListener?.onSearchViewClick()
            }
        }
    }
}
