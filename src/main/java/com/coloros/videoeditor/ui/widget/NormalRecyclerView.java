/*
 * A horizontal list view that reads an item spacing and a start/end centering flag from XML
 * attributes and installs its own horizontal LinearLayoutManager. If either attribute is set, an
 * item decoration pads every item by half the spacing on each side. With centering on, it also
 * pads the outer edge of the first and last items by half the screen width, so those items can
 * scroll to the middle. Helper methods report the visible range from the same layout manager, and
 * a flag can make the view take every touch before its children see it.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.util.Locale;

/**
 * 自定义的水平RecyclerView视图
 */

public class NormalRecyclerView extends NearRecyclerView {
    private static final String TAG = "HorizontalListView";
    /**
     * Comes from the locale at construction time. The decoration only swaps sides when this flag
     * and the parent's own layout direction both say RTL.
     */
    private boolean isRTL = false;
    private int mItemSpacing;
    private boolean mIsCenter;
    /**
     * The position helpers below query this instance, not whatever getLayoutManager returns.
     */
    private LinearLayoutManager layoutManager;
    private boolean mInterceptItemTouch = false;

    public NormalRecyclerView(Context context) {
        this(context, null);
    }

    public NormalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are resolved against defStyle, and the TypedArray must be recycled after both
        // reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NormalRecyclerView,
                defStyle, 0);
        // RecyclerView item之间的默认间距
        mItemSpacing = a.getDimensionPixelSize(R.styleable.NormalRecyclerView_itemSpacing, 0);
        // 是否首尾居中
        mIsCenter = a.getBoolean(R.styleable.NormalRecyclerView_isStartEndCenter, false);

        a.recycle();

        Locale locale = context.getResources().getConfiguration().locale;
        isRTL = TextUtils.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL;

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);

        Debugger.logDebug(TAG, "HorizontalListView mItemSpacing = " + mItemSpacing
                + ", mIsCenter = " + mIsCenter + ", mIsRTL = " + isRTL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Debugger.logDebug(TAG, "onFinishInflate, w = " + ScreenUtils.getScreenWidth()
                + ", h = " + ScreenUtils.getScreenHeight());
        // onFinishInflate runs only for views inflated from XML, so a view built in code through
        // the one-argument constructor never gets this decoration. It is added once, here.
        if (mItemSpacing > 0 || mIsCenter) {
            addItemDecoration(itemDecoration);
        }
    }

    /**
     * RecyclerView的间距
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets half the spacing on both sides, so two neighbours add up to the full
            // gap. For example, spacing 20 gives 10 + 10. With centering and a 1080 px screen, the
            // first item in LTR gets left 540 and right 10. A position of NO_POSITION (-1) matches
            // neither end and falls to the middle case.
            int itemPostions = parent.getChildViewHolder(view).getAdapterPosition();
            int itemCount = parent.getAdapter().getItemCount();

            int halfSmallSpaceWidth = mItemSpacing >> 1;
            // With a single item, this branch wins, so only one side gets the centering pad.
            if (itemPostions == 0) {
                // In RTL the first item sits at the right edge, so the centering pad moves to the
                // right side.
                if (isRTL && parent.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    outRect.set(halfSmallSpaceWidth, 0, mIsCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0);
                } else {
                    outRect.set(mIsCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0, halfSmallSpaceWidth, 0);
                }
            } else if (itemPostions == itemCount - 1) {
                // Mirror of the first-item case: in RTL the last item sits at the left edge.
                if (isRTL && parent.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    outRect.set(mIsCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0, halfSmallSpaceWidth, 0);
                } else {
                    outRect.set(halfSmallSpaceWidth, 0, mIsCenter ? ScreenUtils.getScreenWidth() / 2 : 0, 0);
                }
            } else {
                outRect.set(halfSmallSpaceWidth, 0, halfSmallSpaceWidth, 0);
            }
        }
    };

    /**
     * 拦截手指点击事件，使点击事件不传递到子Item中。
     *
     * @param e 点击事件
     * @return true 拦截， false 不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true sends the rest of the gesture to this view's own onTouchEvent, so child
        // items get no touch events while the flag is on.
        if (mInterceptItemTouch)
            return true;
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 获取当前居中显示的Item下标位置
     *
     * @return 当前居中显示的Item下标位置
     */
    public int getCenterVisiblePosition() {
        try {
            // Midpoint of the first and last visible positions, using integer division. For
            // example, first 3 and last 8 give 5. Any exception is logged and 0 is returned.
            return (layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2;
        } catch (Exception e) {
            Debugger.logWarnWithThrowable(TAG, "getCenterVisiblePosition error = ", e);
            return 0;
        }
    }

    /**
     * 获取显示第一个和最后一个之间当前视图中显示的Item数量
     *
     * @return 当前可见的Item数目
     */
    public int getVisibleItemNum() {
        int lastPosition;
        int firstPosition;
        try {
            lastPosition = layoutManager.findLastVisibleItemPosition();
            firstPosition = layoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "getVisibleItemNum error = ", e);
            return 0;
        }
        // The range is inclusive: positions 3 through 8 give 8 - 3 + 1 = 6 items.
        return lastPosition - firstPosition + 1;
    }

    /**
     * 设置是否拦截子Item的触摸事件
     *
     * @param interceptItemTouch 手指点击事件是否在当前视图上拦截处理
     */
    public void setInterceptItemTouch(boolean interceptItemTouch) {
        mInterceptItemTouch = interceptItemTouch;
    }
}
