/*
 * Shows a list in a PopupWindow anchored to a view, sized to its widest item and placed above or
 * below the anchor inside the visible display frame. The adapter comes from setAdapter or, failing
 * that, from the itemList setter, which builds a default adapter for the current mode, so the mode
 * must be set before itemList is assigned. show() converts anchor and frame rects to screen
 * coordinates, then runs calculateWindowLocation, measurePopupWindow and calculateCoordinate in
 * that order, because each reads fields the previous one filled. If either axis lacks room it
 * returns without showing; otherwise it computes a pivot, plays the enter animation and shows the
 * window. dismiss() fades out first, and the animation listener performs the real dismissal.
 */
package com.heytap.nearx.uikit.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.popupwindow.DefaultAdapter
import com.heytap.nearx.uikit.internal.widget.popupwindow.DefaultRedDotAdapter
import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupListItem
import com.heytap.nearx.uikit.internal.widget.popupwindow.SingleSelectAdapter

@Suppress("unused")
open class NearPopupListWindow(
    private val mContext: Context
) : PopupWindow(mContext), View.OnLayoutChangeListener {

    /**
     * Mode values read by getDefaultAdapter; any other value falls back to a plain DefaultAdapter.
     */
    companion object {
        const val DEFAULT_MODE = 0
        const val SINGLE_SELECT_MODE = 1
        const val RED_DOT_MODE = 2
    }

    /**
     * Assigned only by show or showTopEnd; measurePopupWindow reads it, so that public method must
     * not run before the first show.
     */
    private lateinit var mAdapter: BaseAdapter
    /**
     * When set, takes precedence over the adapter built from itemList.
     */
    private var mCustomAdapter: BaseAdapter? = null
    private var mDefaultAdapter: BaseAdapter? = null
    private val mContentView: ViewGroup
    private var mAnchor: View? = null
    /**
     * Padding of the background drawable, captured once in createContentView; it is added to the
     * measured size and subtracted from the maximum width.
     */
    private var mBackgroundPaddingRect: Rect? = null
    /**
     * Both flags are written by calculateCoordinate; show and showTopEnd stop without displaying
     * when either is false.
     */
    private var mHasHorizontalSpace: Boolean = false
    private var mHasVerticalSpace: Boolean = false
    /**
     * True from the start of the exit fade until dismissal, so a second dismiss() call skips the
     * animation.
     */
    private var mIsDismissing: Boolean = false
    private var mOnItemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * Pivot fractions in 0..1 relative to the popup's own size, computed by calculatePivot for the
     * enter scale.
     */
    private var mPivotX: Float = 0.toFloat()
    private var mPivotY: Float = 0.toFloat()
    private var mSelectedPosition: Int = 0
    private var mShowAboveFirst: Boolean = false
    private var mListMode: Int = DEFAULT_MODE
    var listView: ListView? = null
        private set

    /**
     * Text color of the default adapter's items.
     */
    var itemTextColor: ColorStateList? = null
        set(value) {
            // Null is ignored and the previous colour kept; only the default adapter that exists
            // at this moment receives the colour.
            if (value != null) {
                field = value
                if (mDefaultAdapter is DefaultAdapter) {
                    (mDefaultAdapter as DefaultAdapter).setItemTextColor(value)
                }
            }
        }

    var onPopupListShowListener: OnPopListShowListener? = null
        set(value) {
            if (value != null) {
                // Null is ignored, so a listener once set cannot be cleared through this property.
                field = value
            }
        }

    var onItemSelectedListener: OnItemSelectedListener? = null
        set(value) {
            // Like itemTextColor, this reaches only the current default adapter, and only when
            // that adapter is a DefaultAdapter.
            if (value != null) {
                field = value
                if (mDefaultAdapter is DefaultAdapter) {
                    (mDefaultAdapter as DefaultAdapter).setOnItemSelectedListener(value)
                }
            }
        }

    var itemList: List<PopupListItem>? = ArrayList()
        set(value) {
            // Builds a new adapter from mListMode as it is now; a later setMode has no effect
            // until itemList is assigned again.
            if (value != null) {
                field = value
                mDefaultAdapter = getDefaultAdapter(value)
            }
        }

    /**
     * onAnimationStart raises mIsDismissing so that dismiss() called during the fade dismisses at
     * once; onAnimationEnd performs the actual dismissal.
     */
    private val mAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            mIsDismissing = true
        }

        override fun onAnimationEnd(animation: Animation) {
            dismissPopupWindow()
            mIsDismissing = false
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }
    /**
     * These rects are replaced at the start of each show and hold screen coordinates after show
     * converts them.
     */
    private var mDecorViewRect: Rect = Rect()
    private var mAnchorRect: Rect = Rect()
    private var mParentRectOnScreen: Rect = Rect()

    /**
     * Position at which the popup is shown, computed by [calculateCoordinate].
     */
    private val mCoordinate = Point()

    /**
     * Used to store temp location info.
     */
    private val mTempLocation = IntArray(2)

    /**
     * Offset [x, y] of the anchor's window on the screen.
     */
    private val mWindowLocationOnScreen = IntArray(2)

    /**
     * Stores the [left, top, right, bottom] offset parameter of the PopupWindow.
     */
    private val mPopupWindowOffset = IntArray(4)

    /**
     * PopupWindow's scale animation's duration, measured in milliseconds
     */
    private val mScaleAnimationDuration: Int =
        mContext.resources.getInteger(R.integer.NXtheme1_animation_time_move_veryfast)

    /**
     * PopupWindow's alpha animation's duration, measured in milliseconds
     */
    private val mAlphaAnimationDuration: Int =
        mContext.resources.getInteger(R.integer.NXtheme1_animation_time_move_veryfast)

    /**
     * Interpolator for alpha animations.
     */
    private val mAlphaAnimationInterpolator: Interpolator

    /**
     * Interpolator for scale animations.
     */
    private var mScaleAnimationInterpolator: Interpolator =
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimationUtils.loadInterpolator(mContext, R.anim.nx_curve_opacity_inout)
        } else {
            LinearInterpolator()
        }

    /**
     * Minimum width of the popup
     */
    private val mPopupListWindowMinWidth: Int =
        mContext.resources.getDimensionPixelSize(R.dimen.nx_popup_list_window_min_width)
    /**
     * Off-screen parent passed to getView while measuring, so item views get list layout params;
     * it is never displayed.
     */
    private val mListViewUsedToMeasure: ListView = ListView(mContext)

    /**
     * Sets the mode after the primary constructor and init have run; the mode only matters once
     * itemList is assigned.
     */
    constructor(context: Context, listMode: Int) : this(context) {
        this.mListMode = listMode
    }

    fun setMode(mode: Int) {
        this.mListMode = mode
    }
    /**
     * listener when popupWindow show success
     */
    interface OnPopListShowListener {
        fun popListShow()
    }

    interface OnItemSelectedListener {
        fun onSelected(adapter: DefaultAdapter, position: Int)
    }

    /**
     * Property initializers and init blocks run in declaration order, so
     * mScaleAnimationInterpolator is already set here and the alpha animation reuses it.
     */
    init {
        mAlphaAnimationInterpolator = mScaleAnimationInterpolator
        mListViewUsedToMeasure.divider = null
        mListViewUsedToMeasure.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mContentView = createContentView(mContext)
        // The window itself is transparent; the visible background and its shadow padding belong
        // to mContentView.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Lets the window sit at the computed coordinates without the system pushing it back
        // inside the screen.
        isClippingEnabled = false
        // Clears the platform transitions so that only the view animations in animateEnter and
        // animateExit are seen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            exitTransition = null
            enterTransition = null
        }
    }

    private fun createContentView(context: Context): ViewGroup {
        val contentView = LayoutInflater.from(context).inflate(R.layout.nx_popup_list_window_layout, null) as FrameLayout
        listView = contentView.findViewById(R.id.popup_list_view)

        // Takes the theme's background attribute and falls back to the bundled drawable when the
        // theme does not define one.
        val background = context.theme.obtainStyledAttributes(intArrayOf(R.attr.nxPopupListWindowBackground))
        var drawable: Drawable? = background.getDrawable(0)
        if (drawable == null) {
            drawable = context.resources.getDrawable(R.drawable.nx_popup_list_window_bg)
        }

        mBackgroundPaddingRect = Rect()
        if (drawable != null) {
            // Only this padding is used for sizing; refresh() replaces the drawable but does not
            // read its padding again.
            drawable.getPadding(mBackgroundPaddingRect!!)
        }

        contentView.background = drawable
        background.recycle()
        return contentView
    }

    /**
     * Displays the popup anchored to the view.
     * @param anchor [View] The view to use as an anchor.
     */
    fun show(anchor: View?) {
        // Does nothing without an anchor, without any adapter, while already showing, or when the
        // anchor is not attached to a window.
        if (anchor == null
            || (mDefaultAdapter == null && mCustomAdapter == null)
            || isShowing || anchor.windowToken == null
        ) {
            return
        }

        mAnchor = anchor
        // Removing first keeps the listener registered only once across repeated shows.
        mAnchor?.rootView?.removeOnLayoutChangeListener(this)
        mAnchor?.rootView?.addOnLayoutChangeListener(this)

        if (mCustomAdapter != null) {
            mAdapter = mCustomAdapter as BaseAdapter
        } else if (mDefaultAdapter != null) {
            mAdapter = mDefaultAdapter as BaseAdapter
        }

        val adapter = mAdapter
        // A selected position of -1 means the adapter has no selection, so only then is the
        // position from setSelectedPosition applied.
        if (adapter is SingleSelectAdapter) {
            if (adapter.getSelectedPosition() == -1) {
                adapter.setSelectedPosition(mSelectedPosition)
            }
        }

        listView?.adapter = mAdapter
        if (mOnItemClickListener != null) {
            listView?.onItemClickListener = mOnItemClickListener
        }

        // The display frame is already on screen; the global visible rects are relative to the
        // root view and are shifted by the root's screen location below.
        mDecorViewRect = Rect()
        mAnchorRect = Rect()
        mParentRectOnScreen = Rect()
        mAnchor?.getWindowVisibleDisplayFrame(mDecorViewRect)
        mAnchor?.getGlobalVisibleRect(mAnchorRect)
        mAnchor?.rootView?.getGlobalVisibleRect(mParentRectOnScreen)
        // Widens the anchor rect by the setOffset values; for example, top and bottom offsets of
        // 10 make the anchor 20 px taller, so the popup sits 10 px further away on either side.
        mAnchorRect.left -= mPopupWindowOffset[0]
        mAnchorRect.top -= mPopupWindowOffset[1]
        mAnchorRect.right += mPopupWindowOffset[2]
        mAnchorRect.bottom += mPopupWindowOffset[3]

        mAnchor?.rootView?.getLocationOnScreen(mTempLocation)
        mAnchorRect.offset(mTempLocation[0], mTempLocation[1])

        // Clamp mDecorViewRect to the root view's bounds on screen
        mParentRectOnScreen.offset(mTempLocation[0], mTempLocation[1])
        mDecorViewRect.left = Math.max(mDecorViewRect.left, mParentRectOnScreen.left)
        mDecorViewRect.top = Math.max(mDecorViewRect.top, mParentRectOnScreen.top)
        mDecorViewRect.right = Math.min(mDecorViewRect.right, mParentRectOnScreen.right)
        mDecorViewRect.bottom = Math.min(mDecorViewRect.bottom, mParentRectOnScreen.bottom)
        // Order matters: window location feeds calculateCoordinate, and measurePopupWindow needs
        // the clamped mDecorViewRect for its maximum width.
        calculateWindowLocation()
        measurePopupWindow()
        calculateCoordinate()
        // Returns silently: nothing is shown and onPopupListShowListener is not called.
        if (!mHasVerticalSpace || !mHasHorizontalSpace) {
            return
        }

        // Set on every show because dismissPopupWindow clears the content view.
        setContentView(mContentView)
        calculatePivot()
        animateEnter()
        showAtLocation(mAnchor, Gravity.NO_GRAVITY, mCoordinate.x, mCoordinate.y)
        onPopupListShowListener?.popListShow()
    }

    /**
     * Screen location minus location in window gives the window's origin on screen; for example, a
     * root at (0, 80) on screen and (0, 0) in its window gives (0, 80), which is later subtracted
     * to make coordinates window-relative.
     */
    private fun calculateWindowLocation() {
        mAnchor?.rootView?.getLocationOnScreen(mTempLocation)
        val windowX = mTempLocation[0]
        val windowY = mTempLocation[1]
        mAnchor?.rootView?.getLocationInWindow(mTempLocation)
        val windowSavedX = mTempLocation[0]
        val windowSavedY = mTempLocation[1]
        mWindowLocationOnScreen[0] = windowX - windowSavedX
        mWindowLocationOnScreen[1] = windowY - windowSavedY
    }

    /**
     * measure the popup item size, then use it to calculate popup window size
     */
    fun measurePopupWindow() {
        // Every item is measured with an AT_MOST spec of the maximum width; the widest item sets
        // the width and the item heights are summed.
        val adapter: BaseAdapter = mAdapter
        val widthSpec = View.MeasureSpec.makeMeasureSpec(popupWindowMaxWidth, View.MeasureSpec.AT_MOST)

        // heightSpec is not reset for each item, so once a fixed-height item is seen, the
        // wrap-content items after it are measured at that exact height.
        var heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val count = adapter.count
        var totalMeasuredHeight = 0
        var maxMeasuredWidth = 0
        for (i in 0 until count) {
            val item = adapter.getView(i, null, mListViewUsedToMeasure)
            // This cast requires each item view to carry AbsListView.LayoutParams, as views
            // inflated against mListViewUsedToMeasure do.
            val layoutParams = item.layoutParams as AbsListView.LayoutParams
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY)
            }
            item.measure(widthSpec, heightSpec)
            val itemWidth = item.measuredWidth
            val itemHeight = item.measuredHeight

            if (itemWidth > maxMeasuredWidth) {
                maxMeasuredWidth = itemWidth
            }
            totalMeasuredHeight += itemHeight
        }

        // the window size includes the background padding of mContentView
        val width = Math.max(maxMeasuredWidth, mPopupListWindowMinWidth) + mBackgroundPaddingRect!!.left +
                mBackgroundPaddingRect!!.right
        val height = totalMeasuredHeight + mBackgroundPaddingRect!!.top + mBackgroundPaddingRect!!.bottom
        setWidth(width)
        setHeight(height)
    }

    /**
     * @return The max width of PopupWindow.
     */
    private val popupWindowMaxWidth: Int
        get() = mDecorViewRect.right - mDecorViewRect.left - mBackgroundPaddingRect!!.left -
                mBackgroundPaddingRect!!.right

    /**
     * Centres the popup on the anchor, clamped to the frame. For example, with a frame of 0..1080,
     * a width of 400 and an anchor centre of 1000: 800, then min(800, 680) = 680, then max(0, 680)
     * = 680.
     */
    private fun calculateCoordinate() {
        mHasHorizontalSpace = true
        mHasVerticalSpace = true
        val decorViewWidth = mDecorViewRect.right - mDecorViewRect.left
        if (decorViewWidth < width) {
            mHasHorizontalSpace = false
            return
        }
        val anchorCenter = mAnchorRect.centerX()
        var offsetX = anchorCenter - width / 2
        offsetX = Math.min(offsetX, mDecorViewRect.right - width)
        offsetX = Math.max(mDecorViewRect.left, offsetX) - mWindowLocationOnScreen[0]

        // Space between the anchor and the frame edges; the default offsetY places the popup just
        // above the anchor.
        val spaceBottom = mDecorViewRect.bottom - mAnchorRect.bottom
        val spaceTop = mAnchorRect.top - mDecorViewRect.top.toFloat().toInt()
        val enoughBottomSpace = spaceBottom >= height
        val enoughTopSpace = spaceTop >= height
        var offsetY = mAnchorRect.top - height
        val anchorBottom = mAnchorRect.bottom

        //if enough space, popup in the top or bottom
        if (spaceBottom > 0 || spaceTop > 0) {
            // The preferred side fits: above keeps the default offsetY, and below starts the popup
            // at the anchor's bottom.
            if ((mShowAboveFirst && enoughTopSpace || !mShowAboveFirst && enoughBottomSpace)) {
                if (!mShowAboveFirst) {
                    offsetY = anchorBottom
                }
            } else {
                // The preferred side failed, so above is tried next whenever it fits.
                if (spaceTop >= height) { // enough top space
                    offsetY =
                            mAnchorRect.top - mPopupWindowOffset[1] - height
                } else if (mShowAboveFirst && enoughBottomSpace || !mShowAboveFirst && enoughTopSpace) {
                    if (mShowAboveFirst) {
                        offsetY = anchorBottom
                    }
                } else if (spaceTop > spaceBottom) { // not enough height,but has more top space than bottom
                    offsetY = mDecorViewRect.top
                    setHeight(spaceTop)
                } else { // not enough height,but has more bottom space than top
                    offsetY = anchorBottom
                    setHeight(spaceBottom)
                }
            }
        } else {
            mHasVerticalSpace = false
            return
        }
        // Converts the screen y into window-relative coordinates, as already done for x.
        mCoordinate.set(offsetX, offsetY - mWindowLocationOnScreen[1])
    }

    /**
     * pivotX is the anchor centre's position across the popup, for example (1000 − 680) / 400 =
     * 0.8; pivotY is 0 when the popup is below the anchor and 1 when it is above, so it grows away
     * from the anchor.
     */
    private fun calculatePivot() {
        var anchorCenterX: Float =
            (mAnchorRect.centerX() - mWindowLocationOnScreen[0] - mCoordinate.x).toFloat()
        if (anchorCenterX >= width) {
            mPivotX = 1f
        } else {
            anchorCenterX /= width
            mPivotX = anchorCenterX
        }
        mPivotY = if (mCoordinate.y >= mAnchorRect.top - mWindowLocationOnScreen[1]) 0f else 1f
    }


    /**
     * Scales from 90 % while fading in; AnimationSet(false) keeps each animation's own
     * interpolator.
     */
    private fun animateEnter() {
        val scaleAnimation = ScaleAnimation(
            0.9f, 1f, 0.9f, 1f,
            Animation.RELATIVE_TO_SELF, mPivotX,
            Animation.RELATIVE_TO_SELF, mPivotY
        )
        val alphaAnimation = AlphaAnimation(0f, 1f)
        scaleAnimation.duration = mScaleAnimationDuration.toLong()
        scaleAnimation.interpolator = mScaleAnimationInterpolator

        alphaAnimation.duration = mAlphaAnimationDuration.toLong()
        alphaAnimation.interpolator = mAlphaAnimationInterpolator
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)

        mContentView.startAnimation(animationSet)
    }

    /**
     * Only fades out; mAnimationListener then removes the window when the fade ends.
     */
    private fun animateExit() {
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.duration = mAlphaAnimationDuration.toLong()
        alphaAnimation.interpolator = mAlphaAnimationInterpolator

        alphaAnimation.setAnimationListener(mAnimationListener)
        mContentView.startAnimation(alphaAnimation)
    }

    /**
     * Any change in root bounds, such as a rotation or resize, dismisses without animation because
     * the stored coordinates no longer match.
     */
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val rect = Rect(left, top, right, bottom)
        val oldRect = Rect(oldLeft, oldTop, oldRight, oldBottom)
        if (isShowing && rect != oldRect) {
            dismissPopupWindow()
        }
    }

    /**
     * Unregisters the layout listener and drops the content view so that the next show attaches it
     * afresh.
     */
    private fun dismissPopupWindow() {
        super.dismiss()
        mIsDismissing = false
        mAnchor?.rootView?.removeOnLayoutChangeListener(this)
        setContentView(null)
    }

    /**
     * dismiss the popup window
     */
    override fun dismiss() {
        // The first call starts the fade. mIsDismissing is only raised when the animation actually
        // starts, so a call before then starts another fade.
        if (!mIsDismissing) {
            animateExit()
        } else {
            dismissPopupWindow()
        }
    }

    /**
     * Sets the OnItemClickListener.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Sets the adapter.
     */
    fun setAdapter(adapter: BaseAdapter) {
        mCustomAdapter = adapter
    }

    /**
     * Sets whether PopupWindow is touchable outside.
     */
    fun setDismissTouchOutside(flag: Boolean) {
        // update() applies the flags to a window that is already showing; passing false leaves
        // isTouchable as it was.
        if (flag) {
            isTouchable = true
            isFocusable = true
            isOutsideTouchable = true
        } else {
            isFocusable = false
            isOutsideTouchable = false
        }

        update()
    }

    /**
     * Set the offset of popup window.
     */
    fun setOffset(left: Int, top: Int, right: Int, bottom: Int) {
        // Stored in left, top, right, bottom order and applied to the anchor rect in show only.
        mPopupWindowOffset[0] = left
        mPopupWindowOffset[1] = top
        mPopupWindowOffset[2] = right
        mPopupWindowOffset[3] = bottom
    }

    /**
     * Sets whether the popup window should be displayed above its anchor view first.
     */
    fun showAboveFirst(showAboveFirst: Boolean) {
        mShowAboveFirst = showAboveFirst
    }

    /**
     * Called when theme and color are modified.
     */
    open fun refresh() {
        // Re-reads the background as createContentView does, leaving mBackgroundPaddingRect
        // unchanged.
        val background = mContext.theme.obtainStyledAttributes(intArrayOf(R.attr.nxPopupListWindowBackground))
        var drawable = background.getDrawable(0)
        if (drawable == null) {
            drawable = mContext.resources.getDrawable(R.drawable.nx_popup_list_window_bg)
        }
        mContentView.background = drawable
        background.recycle()
    }

    /**
     * Follows ContextWrapper base contexts until an Activity is found, and throws when the chain
     * ends without one.
     */
    private fun getActivity(context: Context): Activity {
        return when (context) {
            is Activity -> {
                context
            }
            is ContextWrapper -> {
                val baseContext = context.baseContext
                getActivity(baseContext)
            }
            else -> {
                throw IllegalArgumentException("The parameter type should be Activity")
            }
        }
    }

    /**
     * Picks the adapter class from mListMode; all three are assigned as DefaultAdapter, so they
     * share that type.
     */
    private fun getDefaultAdapter(list: List<PopupListItem>): DefaultAdapter {
        var adapter: DefaultAdapter
        when (mListMode) {
            SINGLE_SELECT_MODE -> {
                adapter = SingleSelectAdapter(mContext, list)
            }
            RED_DOT_MODE -> {
                adapter = DefaultRedDotAdapter(mContext, list)
            }
            else -> {
                adapter = DefaultAdapter(mContext, list)
            }
        }
        return adapter
    }

    /**
     * Shows the popup at a fixed position at the top end of the anchor.
     */
    fun showTopEnd(anchor: View?) {
        if (anchor == null
            || (mDefaultAdapter == null && mCustomAdapter == null)
            || isShowing
        ) {
            return
        }

        mAnchor = anchor
        mAnchor?.removeOnLayoutChangeListener(this)
        mAnchor?.addOnLayoutChangeListener(this)

        if (mCustomAdapter != null) {
            mAdapter = mCustomAdapter as BaseAdapter
        } else if (mDefaultAdapter != null) {
            mAdapter = mDefaultAdapter as BaseAdapter
        }

        val adapter = mAdapter
        if (adapter is SingleSelectAdapter) {
            if (adapter.getSelectedPosition() == -1) {
                adapter.setSelectedPosition(mSelectedPosition)
            }
        }

        listView?.adapter = mAdapter
        if (mOnItemClickListener != null) {
            listView?.onItemClickListener = mOnItemClickListener
        }

        mDecorViewRect = Rect()

        mAnchor?.getWindowVisibleDisplayFrame(mDecorViewRect)
        mAnchor?.getGlobalVisibleRect(mAnchorRect)

        mAnchor?.rootView?.getLocationOnScreen(mTempLocation)
        mAnchorRect.offset(mTempLocation[0], mTempLocation[1])
        calculateWindowLocation()
        measurePopupWindow()
        calculateCoordinate()

        if (!mHasVerticalSpace || !mHasHorizontalSpace) {
            return
        }

        setContentView(mContentView)
        calculatePivot()
        animateEnter()

        // RTL aligns the popup's left edge with the anchor's left; otherwise its right edge meets
        // the anchor's right. Both raise y by the anchor's height.
        if (mAnchor?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            showAtLocation(
                mAnchor,
                Gravity.NO_GRAVITY,
                mAnchorRect.left,
                mCoordinate.y - mAnchor!!.height
            )
        } else {
            showAtLocation(
                mAnchor,
                Gravity.NO_GRAVITY,
                mAnchorRect.right - width,
                mCoordinate.y - mAnchor!!.height
            )
        }
        onPopupListShowListener?.popListShow()
    }

    /**
     * only use in SINGLE_SELECT_MODE, set the selected position of the single select popup
     * @param position the position you want to set
     */
    fun setSelectedPosition(position: Int) {
        // Applied by show only to a SingleSelectAdapter that reports no selection (-1).
        mSelectedPosition = position
    }
}
