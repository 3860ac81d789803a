package com.heytap.nearx.uikit.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.customview.view.AbsSavedState
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.Delegates
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenu
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.EnlargeNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.NavigationPresenter
import com.heytap.nearx.uikit.internal.widget.navigation.TabNavigationMenuView
import com.heytap.nearx.uikit.internal.widget.navigation.ToolNavigationMenuView

/**
 * NearBottomNavigation is a bottom navigation View.
 * It supports three navigation styles: bottom tool navigation, bottom tab
 * navigation and enlarged tab navigation.
 * NavigationStyle can be settled by "nxNavigationType" attribute.
 *
 * @param context The Environment data.
 * @param attrs   A collection of attributes, as found associated with a tag
 * in an XML document.
 * @param defStyleAttr   An attribute in the current theme that contains a
 * reference to a style resource that supplies default values for
 * the view. Can be 0 to not look for defaults.
 */
open class NearBottomNavigationView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearBottomNavigationViewStyle)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Listener for handling selection events on bottom navigation items.
     *
     */
    interface OnNavigationItemSelectedListener {
        fun onItemSelected(item: MenuItem): Boolean
    }

    /**
     * Listener for handling reselection events on bottom navigation items.
     *
     */
    interface OnNavigationItemReselectedListener {
        fun onItemReselected(item: MenuItem)
    }

    /**
     * Listener notified when the show or hide animation of the bottom menu view ends.
     *
     */
    interface OnNavigationEnterHideListener {
        fun onEnter()
        fun onHide()
    }

    /**
     * A set of data storage information.
     *
     */
    class SavedState : AbsSavedState {
        var bundle: Bundle? = null

        constructor(superState: Parcelable) : super(superState)

        constructor(superState: Parcel) : super(superState) {
            readFromParcel(superState, SavedState::class.java.classLoader!!)
        }

        constructor(source: Parcel, loader: ClassLoader) : super(source, loader) {
            readFromParcel(source, loader)
        }

        /**
         * The bundle is written after the superclass state. Reading must follow the same order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeBundle(bundle)
        }

        private fun readFromParcel(parcel: Parcel, loader: ClassLoader) {
            bundle = parcel.readBundle(javaClass.classLoader)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun createFromParcel(parcel: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(parcel, loader)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return newSavedStateArray(size)
                }

                private fun newSavedStateArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private var hiddenAlpha = 0f
    private val shownAlpha = 1.0f
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    private var itemSelectedListener: OnNavigationItemSelectedListener? = null
    private var itemReselectedListener: OnNavigationItemReselectedListener? = null
    private var enterHideListener: OnNavigationEnterHideListener? = null
    private var dividerView: ImageView? = null

    private val menuBuilder: MenuBuilder
    private val presenter = NavigationPresenter()
    private val menuView: BottomNavigationMenuView
    private val delegate = Delegates.createBottomNavigationViewDelegate()
    private val menuCallback: MenuBuilder.Callback
    private val menuInflaterLazy: Lazy<MenuInflater> = lazy { MenuInflater(context) }

    private val menuInflater: MenuInflater
        get() = menuInflaterLazy.value

    /**
     * Get the [Menu] for this view. This can be used to dynamically add/remove items
     * at runtime.
     *
     * @return The [Menu] associated with this bottom navigation view.
     */
    val menu: Menu
        get() = menuBuilder

    /**
     * <p>Returns the maximum number of items that can be shown in BottomNavigationView.</p>
     *
     * @see BottomNavigationMenu
     *
     * @return The maximum number of items that can be shown.
     * */
    val maxItemCount: Int
        get() = BottomNavigationMenu.getMaxItemCount()

    /**
     * Sets the icon tint which should be applied to the item's icon.
     *
     * @param tints the tint to apply.
     *
     * @see getItemIconTintList
     */
    fun setItemIconTintList(tints: ColorStateList?) = menuView.setIconTintList(tints)

    /**
     * Returns colors used for the different states of the item icons.
     *
     * @return the colors of the different states of the item icons.
     * @see setItemIconTintList
     */
    fun getItemIconTintList(): ColorStateList? = menuView.iconTintList

    /**
     * Set the text color of the menu items in BottomNavigationView.
     *
     * @param textColor The text color of the menu items.
     * */
    fun setItemTextColor(textColor: ColorStateList?) = menuView.setItemTextColor(textColor)

    /**
     * Return the text color of the menu items in BottomNavigationView.
     *
     * @return The text color of the menu items.
     * */
    fun getItemTextColor(): ColorStateList? = menuView.itemTextColor

    /**
     * Set the background resource of the menu items in BottomNavigationView.
     *
     * @param background The background resource of the menu items.
     * */
    fun setItemBackgroundResource(background: Int) = menuView.setItemBackgroundRes(background)

    /**
     * Return the background of the menu items in BottomNavigationView.
     *
     * @return The background of the menu items.
     * */
    fun getItemBackgroundResource(): Int = menuView.itemBackgroundRes

    /**
     * The currently selected menu item id. Setting it selects the menu item
     * with the given id.
     */
    var selectedItemId: Int
        @IdRes
        get() = menuView.selectedItemId
        set(itemId) {
            val item = menuBuilder.findItem(itemId)
            // An id that is not in the menu is ignored. The item is checked directly only when
            // performItemAction returns false, which happens when no selection listener is set;
            // when the listener rejects the item, the callback returns true and the check is
            // skipped.
            if (item != null && !menuBuilder.performItemAction(item, presenter, 0)) {
                item.isChecked = true
            }
        }

    init {
        // FrameLayout skips onDraw by default. This line turns drawing back on for this view.
        setWillNotDraw(false)

        val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.NearBottomNavigationView, defStyleAttr, 0)

        var navigationType = defaultNavigationType

        if (typedArray.hasValue(R.styleable.NearBottomNavigationView_nxNavigationType)) {
            navigationType = typedArray
                    .getInt(R.styleable.NearBottomNavigationView_nxNavigationType,
                            defaultNavigationType)
        }

        // The delegate's spacing is the fallback when the attribute is absent. The value is used
        // only by the tab view.
        val minSpace = delegate.getNavigationIconTextSpace(context)
        val navigationSpacing = typedArray
                .getDimension(R.styleable
                        .NearBottomNavigationView_nxNavigationIconTextSpace, minSpace)
                .toInt()

        menuBuilder = BottomNavigationMenu(context)
        // For example, 0 gives the tool view, 1 (the default) gives the tab view, and any other
        // value, such as 2, gives the enlarged view.
        menuView = when (navigationType) {
            0 -> ToolNavigationMenuView(context)
            1 -> TabNavigationMenuView(context)
            else -> EnlargeNavigationMenuView(context)
        }

        if (menuView is TabNavigationMenuView) {
            menuView.setNavigationIconTextSpace(navigationSpacing)
        }

        val mLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        mLayoutParams.gravity = Gravity.CENTER
        menuView.layoutParams = mLayoutParams
        presenter.setMenuView(menuView)
        presenter.setId(presenterMode)

        menuView.presenter = presenter
        menuBuilder.addMenuPresenter(presenter)
        presenter.initForMenu(context, menuBuilder)
        // Children may draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false

        if (typedArray.hasValue(R.styleable.NearBottomNavigationView_nxIconColor)) {
            menuView.iconTintList = typedArray
                    .getColorStateList(R.styleable.NearBottomNavigationView_nxIconColor)
        } else {
            delegate.applyIconTintList(menuView)
        }
        if (typedArray.hasValue(R.styleable.NearBottomNavigationView_nxTextColor)) {
            menuView.itemTextColor = typedArray
                    .getColorStateList(R.styleable.NearBottomNavigationView_nxTextColor)
        } else {
            delegate.applyItemTextColor(menuView)
        }

        // The tool type uses its own item height. Tab and enlarged views share the other
        // dimension.
        val mItemHeight: Int = if (navigationType == 0) {
            resources
                    .getDimensionPixelSize(R.dimen.NXcolor_tool_navigation_item_height)
        } else {
            resources
                    .getDimensionPixelSize(R.dimen.NXcolor_navigation_item_height)
        }

        val defaultTextSize = resources
                .getDimensionPixelSize(R.dimen.NXcolor_navigation_tip_text_size)
        val textSize = typedArray
                .getDimensionPixelSize(R.styleable.NearBottomNavigationView_nxTextSize, defaultTextSize)
        val fontScale = resources.configuration.fontScale

        // Only the tool type has a default item background. The tab and enlarged types get 0, and
        // the value is applied only for type 0.
        val mBackground = typedArray
                .getResourceId(R.styleable.NearBottomNavigationView_nxBackground,
                        if (navigationType == 0 ) {
                            R.drawable.nx_color_bottom_tool_navigation_item_bg
                        } else {
                            0
                        })

        // Defaults of -1 for the tips type and 0 for the tips number apply when the attributes are
        // missing.
        val mTipsType = typedArray
                .getInteger(R.styleable.NearBottomNavigationView_nxTipsType, -1)
        val mTipsNumber = typedArray
                .getInteger(R.styleable.NearBottomNavigationView_nxTipsNumber, 0)

        menuView.setItemTextSize(textSize)
        menuView.setItemHeight(mItemHeight)

        if (navigationType == 0) {
            menuView.setItemBackgroundRes(mBackground)
        }
        // The menu must be inflated before setItemTips, because the tips are applied to the items
        // that exist at that point. Tips from the attributes are ignored when no menu attribute is
        // given.
        if (typedArray.hasValue(R.styleable.NearBottomNavigationView_nxMenu)) {
            inflateMenu(typedArray
                    .getResourceId(R.styleable.NearBottomNavigationView_nxMenu, 0))
            menuView.setItemTips(mTipsNumber, mTipsType)
        }
        val toolNavigationViewBg = typedArray
                .getResourceId(R.styleable.NearBottomNavigationView_nxToolNavigationViewBg, 0)

        val tabNavigationViewBg = typedArray
                .getResourceId(R.styleable.NearBottomNavigationView_nxTabNavigationViewBg, 0)

        /*
         *Only apply the default background and divider
         *when no background has been set.
         */
        if (background == null) {
            if (navigationType == 0 ) {
                setBackgroundResource(toolNavigationViewBg)
            } else {
                setBackgroundResource(tabNavigationViewBg)
            }

            // The divider exists only when the view had no background at construction.
            addDivider(context)

        }

        // Recycled only after the last attribute read. The typed array must not be used after this
        // point.
        typedArray.recycle()

        menuCallback = object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // Selecting the already selected item goes only to the reselection listener and
                // leaves the menu view as it is. Without a reselection listener, the item is
                // handled as a normal selection.
                if (itemReselectedListener != null
                        && item.itemId == selectedItemId) {
                    itemReselectedListener!!.onItemReselected(item)
                    return true
                }
                menuView.updateSelectedItem(item)
                // Returns true only when a selection listener exists and rejects the item. The
                // menu view is updated before the listener is asked, so it moves to the new item
                // either way.
                return itemSelectedListener != null && !itemSelectedListener!!.onItemSelected(item)
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        }

        // The callback is set after all attributes are applied. Selections made through the menu
        // go through it from here on.
        menuBuilder.setCallback(menuCallback)

        addView(menuView, mLayoutParams)

        // The animators are created last. They stay null until this point in construction.
        initAnimators()
    }

    fun setOnNavigationItemSelectedListener(listener: OnNavigationItemSelectedListener?) {
        itemSelectedListener = listener
    }

    fun setOnNavigationItemReselectedListener(listener: OnNavigationItemReselectedListener?) {
        itemReselectedListener = listener
    }

    fun inflateMenu(resId: Int) {
        // The inflater appends to the menu, so existing items are cleared first. Inflating
        // therefore replaces the menu rather than adding to it. Updates stay suspended until all
        // items are in, and one full updateMenuView follows.
        presenter.setUpdateSuspended(true)
        if (menuBuilder.size() > 0) {
            menuBuilder.clear()
            menuView.clearItems()
        }
        menuInflater.inflate(resId, menuBuilder)
        presenter.setUpdateSuspended(false)
        presenter.updateMenuView(true)
    }

    /**
     * Set NavBottomView displayed or hidden, which has animation.
     *
     * @param animation 1 to display and 2 to hide.
     */
    fun setAnimationType(animation: Int) {
        // With 1, alpha goes from 0 to 1; with 2, it goes from 1 to 0. Any other value is ignored.
        if (animation == animationTypeShow) {
            showAnimator!!.start()
        } else if (animation == animationTypeHide) {
            hideAnimator!!.start()
        }
    }

    fun setNeedTextAnim(needTextAnim: Boolean) {
        menuView.setNeedTextAnim(needTextAnim)
    }


    fun setOnAnimatorListener(listener: OnNavigationEnterHideListener) {
        enterHideListener = listener
    }

    fun setUpdateSuspended(updateSuspended: Boolean) {
        presenter.setUpdateSuspended(updateSuspended)
    }

    private fun addDivider(context: Context) {
        dividerView = ImageView(context)?.apply { setImageResource(R.color.NXcolor_navigation_divider) }
        dividerView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                dividerView!!.resources.getDimensionPixelSize(R.dimen.NXcolor_navigation_shadow_height))
        addView(dividerView)
    }

    /**
     * This has no effect when a background was set at construction, because no divider was created
     * then.
     */
    fun setDividerColor(@ColorRes colorRes: Int) {
        dividerView?.setImageResource(colorRes)
    }

    /**
     * Initial animation.
     *
     */
    private fun initAnimators() {
        // The start value is fixed, so showing an already visible view first jumps its alpha to 0.
        // onAnimationEnd also runs after cancel, so onEnter fires for a cancelled show too.
        showAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, hiddenAlpha, shownAlpha)?.apply {
            interpolator = LinearInterpolator()
            duration = BottomNavigationMenuView.getAnimationDuration()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    enterHideListener?.onEnter()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }

        // The start value is fixed at full alpha, so hiding an already hidden view first jumps it
        // back to 1. onHide also fires when the hide is cancelled.
        hideAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, shownAlpha, hiddenAlpha)?.apply {
            interpolator = LinearInterpolator()
            duration = BottomNavigationMenuView.getAnimationDuration()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    enterHideListener?.onHide()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // When the superclass saves nothing, this view saves nothing either and returns null.
        if (superState != null) {
            val savedState = SavedState(superState)
            savedState.bundle = Bundle()
            menuBuilder.savePresenterStates(savedState.bundle)
            return savedState
        }
        return null
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // State that is not a SavedState goes unchanged to the superclass, and the menu is not
        // restored.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val savedState = state
        super.onRestoreInstanceState(savedState.superState)
        menuBuilder.restorePresenterStates(savedState.bundle!!)
    }

    /**
     * Set the enlarged area in EnlargeBottomNavigationView mode.
     * We can move the enlarged area through this method, e.g.
     *
     * setEnlargeIndex(0) -> enlarge the first menu item.
     *
     * @param enlargeIndex The index for the enlarged area.
     */
    fun setEnlargeIndex(enlargeIndex: Int) {
        // This is a no-op unless the view was built with the enlarged navigation type. The index
        // is passed to both the enlarged view and the base menu view.
        if (menuView is EnlargeNavigationMenuView) {
            menuView.setEnlargeIndex(enlargeIndex)
            menuView.setEnlargeItemIndex(enlargeIndex)
        }
    }

    companion object {
        private var animationTypeShow = 1
        private var animationTypeHide = 2
        private var presenterMode = 3

        private val checkedStateSet = intArrayOf(android.R.attr.state_checked)
        private val disabledStateSet = intArrayOf(-android.R.attr.state_enabled)

        private var defaultNavigationType = 1
    }
}
