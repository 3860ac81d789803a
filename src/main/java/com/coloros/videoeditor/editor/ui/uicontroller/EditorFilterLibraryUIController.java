/*
 * Runs the filter picker submenu of the video editor. It asks a presenter for the filter catalogue
 * and shows it in a horizontal list with a strength slider. It downloads filters on demand and
 * reports picks and slider moves to listeners. showFilters puts a none entry at index 0 of the
 * loaded list, so the list position, the highlight index and the per-position strength array all
 * use one index. Until the list arrives, nine placeholder items fill the adapter, and
 * selectFilterByPath and setFilterValue only store their argument for refreshFilterList to apply.
 * createView must run before the list, slider and load-view methods, because it looks up every
 * view they touch.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.adapter.FilterMenuDataAdapter;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.filter.FilterPresenter;
import com.coloros.videoeditor.filter.IFilterContract;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the View side of the filter contract. The presenter calls showFilters with the catalogue
 * or loadIconDrawable with an error code, and this class shows the result.
 */
public class EditorFilterLibraryUIController extends EditorBaseUIController implements IFilterContract.View {

    private static final String TAG = "EditorFilterLibraryUIController";

    /**
     * This and the next two strings are the names set on noneFilterItem in the constructor, one
     * for each name field of the entity.
     */
    private static final String ZH_NONE = "\u65e0";

    private static final String NONE = "\u7121";

    private static final String EN_NONE = "None";

    /**
     * Passed as the result to reportFilterEvent by both download callbacks.
     */
    private static final String REPORT_SUCCESS = "success";

    /**
     * Filter id given to noneFilterItem, so the none entry has an id like the downloaded entries.
     */
    private static final int DEFAULT_NONE_FILTER_RESOURCE_ID = 10000;

    /**
     * Duration of the list slide in both directions and of the slider fade-in; the slider fade-out
     * uses ALPHA_ANIMATOR_DURATION instead.
     */
    private static final long ANIMATOR_DURATION = 240;

    private static final long ALPHA_ANIMATOR_DURATION = 100;

    /**
     * Control points for mOpenFilterInterpolator, which paces both list slides.
     */
    private static final double BEZIER_OPEN_PARAM1 = 0.3;

    private static final double BEZIER_OPEN_PARAM2 = 0.0;

    private static final double BEZIER_OPEN_PARAM3 = 0.1;

    private static final double BEZIER_OPEN_PARAM4 = 1.0;

    /**
     * Control points for mOptInterpolator, which paces the slider alpha animations.
     */
    private static final double BEZIER_OPT_PARAM1 = 0.33;

    private static final double BEZIER_OPT_PARAM2 = 0.0;

    private static final double BEZIER_OPT_PARAM3 = 0.67;

    private static final double BEZIER_OPT_PARAM4 = 1.0;

    /**
     * Set only through setPresenter; requestFilterList skips loading while it is null.
     */
    private IFilterContract.Presenter mPresenter;

    private HorizontalListView mListView;

    private BubbleSeekBar mBubbleSeekBar;

    /**
     * Index into mFilterList of the highlighted filter; 0 is the none entry.
     */
    private int mSelectedFilterIndex = 0;

    /**
     * Filter path stored by selectFilterByPath before any list has loaded, and matched by
     * refreshFilterList once the list arrives.
     */
    private String mFilterName = null;

    /**
     * The first field slides the list down to make room for the slider and the second slides it
     * back up. Both are built lazily on first use, so their offsets come from the layout at that
     * moment.
     */
    private TranslateAnimation mListTranslateAnimator;

    private TranslateAnimation mListTranslateAnimator2;

    private AlphaAnimation mSeekBarAlphaAnimator;

    private AlphaAnimation mSeekBarAlphaAnimator2;

    private RelativeLayout mMenuLayout;

    private DataLoadView mDataLoadView;

    private ImageView mDoneButton;

    private OnFilterListener mOnFilterListener;

    private OnSubMenuListener mOnSubMenuListener;

    /**
     * Holds a strength passed to setFilterValue while mFilterValues is still null, and is applied
     * when refreshFilterList matches a stored path.
     */
    private float mDefaultFilterValue = 0.8f;

    /**
     * Strength for each list position, parallel to mFilterList; it stays null until a non-empty
     * list has loaded.
     */
    private float[] mFilterValues = null;

    /**
     * Maps a filter id to its last download progress. A key being present means a download is in
     * flight, so a second tap on that item is ignored.
     */
    private SparseArray<Integer> mDownLoadingFilters = new SparseArray<>();

    private List<FilterEntity> mFilterList = new ArrayList<>();

    /**
     * Starts as nine empty placeholders handed to the adapter before real data exists.
     */
    private List<FilterEntity> mSelectFilterList = new ArrayList<>();

    private FilterMenuDataAdapter mFilterAdapter;

    private Interpolator mOpenFilterInterpolator = new BezierInterpolator(
            BEZIER_OPEN_PARAM1, BEZIER_OPEN_PARAM2, BEZIER_OPEN_PARAM3,
            BEZIER_OPEN_PARAM4, false);

    private Interpolator mOptInterpolator = new BezierInterpolator(
            BEZIER_OPT_PARAM1, BEZIER_OPT_PARAM2, BEZIER_OPT_PARAM3,
            BEZIER_OPT_PARAM4, false);

    /**
     * 记录是否已经处理过
     */
    private boolean scrollPending = false;

    private FilterEntity noneFilterItem = new FilterEntity();

    private BaseRecycleAdapter.OnItemClickListener<FilterEntity> mFilterListListener =
            new BaseRecycleAdapter.OnItemClickListener<FilterEntity>() {

        @Override
        public void onItemUnselected(int position) {
            // do nothing
        }

        // Position 0 (none) and downloaded items are applied at once. Other items start a download
        // unless one for the same id is already running, or unless there is no network, in which
        // case a toast is shown.
        @Override
        public void onItemSelected(View view, int position, FilterEntity item,
                                    boolean isClick) {
            // Guards against taps on placeholder slots while mFilterList is shorter than the
            // adapter's item list.
            if (position >= mFilterList.size()) {
                return;
            }
            Debugger.i(TAG, "onItemSelected, position: " + position + ", isDownloaded = " + item.isDownloaded());

            if (position == 0 || item.isDownloaded()) {
                selectFilterIndex(position);
                if (mOnFilterListener != null) {
                    mOnFilterListener.onFilterSelected(position, item, item.getFilePath());
                }
            } else {
                if (mDownLoadingFilters.get(item.getFilterId()) != null) {
                    Debugger.i(TAG, "onItemViewClick, filter is downloading");
                } else if (NetworkUtils.isConnected(context)) {
                    Debugger.i(TAG, "onItemSelected, start to download filter");
                    // The mark is set before the download starts, so a fast second tap hits the
                    // check above instead of starting a second download.
                    mDownLoadingFilters.put(item.getFilterId(), 0); // 开始下载时候就标记
                    downloadFilter(item, position);
                } else {
                    Debugger.i(TAG, "onItemSelected, network error");
                    ScreenUtils.showToast(context, R.string.editor_caption_network_failed);
                }
            }
        }

        // Tapping the item that is already selected goes through updateSeekBarVisibility with
        // equal positions, which hides a visible slider. This makes the tap toggle the slider.
        @Override
        public void onItemClicked(View view, int position, FilterEntity item) {
            if (position >= mFilterList.size()) {
                return;
            }
            if (position == mSelectedFilterIndex) {
                updateSeekBarVisibility(position, position);
            }
        }

    };

    /**
     * Each callback forwards the English name of the selected filter, so mSelectedFilterIndex must
     * be a valid index into mFilterList while the slider is in use.
     */
    private BubbleSeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new BubbleSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(BubbleSeekBar seekBar) {
            if (mOnFilterListener != null) {
                String filterName = mFilterList != null ? mFilterList.get(mSelectedFilterIndex).getEnName() : "";
                mOnFilterListener.onSeekBarStopTracking(seekBar, filterName);
            }
        }

        // The start-of-drag callback is forwarded as onSeekBarProgress with the slider's current
        // progress.
        @Override
        public void onStartTrackingTouch(BubbleSeekBar seekBar) {
            if (mOnFilterListener != null) {
                String filterName = mFilterList != null ? mFilterList.get(mSelectedFilterIndex).getEnName() : "";
                int progress = seekBar.getProgress();
                mOnFilterListener.onSeekBarProgress(seekBar, progress, filterName);
            }
        }

        @Override
        public void onProgressChanged(BubbleSeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes, such as setProgress in setFilterValue, are dropped here so
            // they are not echoed back to the listener.
            if (!fromUser) {
                return;
            }
            if (mOnFilterListener != null) {
                String filterName = mFilterList != null ? mFilterList.get(mSelectedFilterIndex).getEnName() : "";
                mOnFilterListener.onSeekBarProgressChanged(seekBar, progress, fromUser, filterName);
            }

        }
    };

    public EditorFilterLibraryUIController(Context context, ViewGroup parentView,
                                           EditorBaseState operateState, ShowAnimationEndListener listener) {
        super(context, parentView, operateState, listener);
        mSelectedFilterIndex = 0;
        // The presenter instance is not kept here; mPresenter is set only when setPresenter is
        // called.
        new FilterPresenter(this);
        // Field of the base controller; it is set true here for this submenu.
        isAnimated = true;

        noneFilterItem.setFilterId(DEFAULT_NONE_FILTER_RESOURCE_ID);
        noneFilterItem.setZhName(ZH_NONE);
        noneFilterItem.setChName(NONE);
        noneFilterItem.setEnName(EN_NONE);

    }

    /**
     * Returns 0, which adds no bottom bar layout for this submenu.
     */
    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_filter_library_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_ai_editor_filter_submenu_layout;
    }

    /**
     * Looks up every view the controller uses, wires the done and cancel buttons and the retry
     * view, then installs the placeholder adapter.
     */
    @Override
    public void createView() {
        super.createView();

        adjustMenuMargin();
        mDoneButton = (ImageView) container
                .findViewById(R.id.editor_ai_editor_filter_done);
        if (mDoneButton != null) {
            // Each button clears its own listener after the first click, so repeated taps cannot
            // send done or cancel twice.
            mDoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnSubMenuListener != null) {
                        mOnSubMenuListener.onSubMenuDone(false);
                    }
                    mDoneButton.setOnClickListener(null);
                }
            });
            // Stays disabled until refreshFilterList runs with a loaded list.
            mDoneButton.setEnabled(false);
        }

        ImageView cancelButton = (ImageView) container
                .findViewById(R.id.editor_ai_editor_filter_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnSubMenuListener != null) {
                        mOnSubMenuListener.onSubMenuCancel();
                    }
                    cancelButton.setOnClickListener(null);
                }
            });
        }

        mDataLoadView = container.findViewById(R.id.filter_unavailable_layout);
        // Tapping the no-network, no-data or failed view retries the load.
        mDataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFilterList();
            }
        });

        mMenuLayout = container.findViewById(R.id.filter_menu_layout);
        mListView = container.findViewById(R.id.filter_list);
        mBubbleSeekBar = container.findViewById(R.id.filter_seek);

        initFilterSelector();
    }

    /**
     * Fetches the catalogue only while no list is held, so showing the menu again after a load
     * does not request it again.
     */
    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        if (mFilterList.size() <= 0) {
            requestFilterList();
        }
    }

    /**
     * With no connection the menu is hidden and the no-network view is shown. Otherwise the menu
     * is shown and the presenter is asked to load, and its reply arrives in showFilters or
     * loadIconDrawable.
     */
    private void requestFilterList() {
        if (!NetworkUtils.isConnected(context)) {
            Debugger.e(TAG, "requestFiltersByCategory, network error.");
            mMenuLayout.setVisibility(View.GONE);
            mDataLoadView.setVisibility(View.VISIBLE);
            mDataLoadView.showNoNetwork();
        } else {
            mMenuLayout.setVisibility(View.VISIBLE);
            mDataLoadView.setVisibility(View.GONE);
            Debugger.i(TAG, "loadCategory, load category data from net");
            if (mPresenter != null) {
                mPresenter.loadData(-1, 0, 0);
            }
        }
    }

    /**
     * When the editor has no bottom tab bar (the AI editor), the submenu gets that bar's height as its
     * bottom margin.
     */
    private void adjustMenuMargin() {
        // Only applies when there is no bottom tab bar, that is in the AI editor.
        if (!isBottomBarShown()) {
            RelativeLayout subBottomBar = (RelativeLayout) container
                    .findViewById(R.id.editor_ai_editor_filter_parent);
            if (subBottomBar != null) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) subBottomBar.getLayoutParams();
                params.bottomMargin = (int) context.getResources()
                        .getDimension(R.dimen.editor_bottom_tab_bar_menu_layout_height);
            }
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
        if (adapter != null) {
            adapter.onReset();
        }
    }

    /**
     * Needs mBubbleSeekBar and mListView from createView. Assigning the shared adapter field lets
     * destroyView reset it and lets selectAndScrollTo check it.
     */
    private void initFilterSelector() {
        Debugger.i(TAG, "showFilterSelector");
        mBubbleSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        for (int i = 0; i < 9; i++) {// 由于数据还没加载出来，这里需要占位
            mSelectFilterList.add(new FilterEntity());
        }
        mFilterAdapter = new FilterMenuDataAdapter(context, mSelectFilterList);
        mFilterAdapter.setItemClickListener(mFilterListListener);
        mFilterAdapter.setSelectOnClick(true);
        adapter = mFilterAdapter;
        mListView.setAdapter(mFilterAdapter);
    }

    /**
     * Called after showFilters has put the none entry at index 0. It swaps the real list into the
     * adapter and resizes the strength array. It then gives a stored path priority over the
     * current index: a stored path that matches a file path is cleared, its index is selected and
     * mDefaultFilterValue is applied to it.
     */
    private void refreshFilterList() {
        mDoneButton.setEnabled(true);

        mMenuLayout.setVisibility(View.VISIBLE);
        mDataLoadView.setVisibility(View.GONE);

        mFilterAdapter.setItems(mFilterList);
        resetFilterValues(mFilterList.size());

        int selectPosition = mSelectedFilterIndex;
        if (!TextUtils.isEmpty(mFilterName)) {
            for (int i = 0; i < mFilterList.size(); i++) {
                String filterName = mFilterList.get(i).getFilePath();
                // The match is by containment, so a stored path like a/b/x.zip matches an entry
                // whose file path is x.zip. The first such entry wins.
                if (!TextUtils.isEmpty(filterName) && mFilterName.contains(filterName)) {
                    mFilterName = null;
                    selectPosition = i;
                    mSelectedFilterIndex = i;
                    setFilterValue(mDefaultFilterValue);
                    break;
                }
            }
        }

        selectFilterIndex(selectPosition);
        selectAndScrollTo(selectPosition);
    }

    /**
     * Moves the highlight and updates the slider as a fresh selection; passing 0 as the previous
     * position means the same-item toggle applies only when filterIndex is also 0.
     */
    private void selectFilterIndex(int filterIndex) {
        mSelectedFilterIndex = filterIndex;
        mFilterAdapter.setHighlightPosition(mSelectedFilterIndex);
        updateSeekBarVisibility(mSelectedFilterIndex, 0);
    }

    /**
     * A count of zero or less leaves mFilterValues unchanged, so an earlier array, or null, stays
     * in place. After the loop every slot holds 0.8.
     */
    private void resetFilterValues(int filterCount) {
        if (filterCount <= 0) {
            return;
        }

        mFilterValues = new float[filterCount];
        for (int i = 0; i < filterCount; i++) {
            if (i == 0) {
                mFilterValues[i] = -1.0f;
            }
            mFilterValues[i] = 0.8f;
        }
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
        super.hideBottomViews(isActivityPause);
    }

    public void setFilterListener(OnFilterListener filterListener) {
        mOnFilterListener = filterListener;
    }

    /**
     * A negative value marks no filter and only writes slot 0 without touching the slider. A value
     * of 0 or more goes to the selected slot and moves the slider on a 0 to 100 scale, rounded.
     * For example, 0.756 becomes 75.6 + 0.5 = 76.1, which gives 76.
     */
    public void setFilterValue(float intensity) {
        Debugger.i(TAG, "setFilterValue, value = " + intensity + ", filterIndex = " + mSelectedFilterIndex);
        // Before any list has loaded, the value is only kept in mDefaultFilterValue.
        if (mFilterValues == null) {
            mDefaultFilterValue = intensity;
            Debugger.e(TAG, "FilterValue array is null!");
            return;
        }

        if (intensity < 0.0f) {// 无滤镜
            mFilterValues[0] = intensity;
        } else {
            if (mSelectedFilterIndex < mFilterValues.length) {
                mFilterValues[mSelectedFilterIndex] = intensity;
            }
            mBubbleSeekBar.setProgress((int) (intensity * 100.0f + 0.5f));
        }
    }

    /**
     * Returns -1 when no list has loaded or when the index is outside the array, which is the same
     * value used to mean no filter.
     */
    public float getFilterValue() {
        if (mFilterValues == null) {
            return -1.0f;
        }
        if (mSelectedFilterIndex < mFilterValues.length && mSelectedFilterIndex >= 0) {
            return mFilterValues[mSelectedFilterIndex];
        } else {
            return -1.0f;
        }
    }

    public void setSubMenuListener(OnSubMenuListener listener) {
        mOnSubMenuListener = listener;
    }

    /**
     * Before any list has loaded, the path is stored for refreshFilterList. Afterwards the first
     * entry whose file path the given path contains is selected. An empty path or no match selects
     * index 0, the none entry.
     */
    public void selectFilterByPath(final String filterPath) {
        Debugger.i(TAG, "selectFilter, filterPath:" + filterPath);

        if (mFilterList.size() <= 0) {
            mFilterName = filterPath;
            return;
        }

        int index = 0;
        if (!TextUtils.isEmpty(filterPath)) {
            for (int i = 0; i < mFilterList.size(); i++) {
                String filterName = mFilterList.get(i).getFilePath();
                if (!TextUtils.isEmpty(filterName) && filterPath.contains(filterName)) {
                    index = i;
                    break;
                }
            }
        }

        Debugger.i(TAG, "selectFilter, setSelection:" + index);
        selectFilterIndex(index);
        selectAndScrollTo(index);
    }

    /**
     * Returns noneFilterItem both before loading and when index 0 is selected; after loading,
     * mFilterList at index 0 is that same object.
     */
    public FilterEntity getSelectedFilter() {
        if (mFilterList.size() <= 0) {
            return noneFilterItem;
        }

        if (mSelectedFilterIndex == 0) {// 无滤镜
            return noneFilterItem;
        }

        return mFilterList.get(mSelectedFilterIndex);
    }

    /**
     * The scroll runs in a posted Runnable so the list has laid out before positions are measured.
     * It runs only while scrollPending is false and then sets the flag; only onTimelineChanged
     * clears it, and only when the selection changed.
     */
    private void selectAndScrollTo(final int position) {
        mFilterAdapter.setSelectedPosition(position);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    Debugger.d(TAG, "selectFilterAndSmoothScrollTo, mAdapter is null, mSelectedFilterIndex:" + position);
                    return;
                }

                if (!scrollPending) {
                    scrollPending = true;
                    // The flag is already set here, so even a visible target uses up the pending
                    // scroll.
                    if (mListView.isPositionVisible(position)) {
                        return;
                    }

                    int visibleItemNum = mListView.getVisibleItemNum();
                    int currentVisiblePosition = mListView.getCenterVisiblePosition();
                    int animPosition;
                    // Aims half a screen past the target in the direction of travel, so the target
                    // lands near the middle. Example: 5 visible, centre 3, target 8 gives 8 + 2 =
                    // 10; target 1 gives 1 - 2 + 1 = 0.
                    if (position >= currentVisiblePosition) {
                        animPosition = position + visibleItemNum / 2;
                    } else {
                        animPosition = position - visibleItemNum / 2 + 1;
                    }
                    int maxPosition = adapter.getItemCount() - 1;

                    Debugger.i(TAG, "selectFilterAndSmoothScroll, visibleItemNum:" + visibleItemNum + ", animPosition:"
                            + animPosition + ", maxPosition:" + maxPosition + ", selectedIndex:" + position
                            + ", currentVisiblePosition: " + currentVisiblePosition);
                    // The aim point is clamped to [0, itemCount - 1]. For example, with 12 items
                    // an aim of 13 becomes 11.
                    if (animPosition <= 0) {
                        mListView.smoothScrollToPosition(0);
                    } else {
                        if (animPosition <= maxPosition) {
                            mListView.smoothScrollToPosition(animPosition);
                        } else {
                            mListView.smoothScrollToPosition(maxPosition);
                        }
                    }
                }
            }
        });
    }

    /**
     * 切换到不同的timeline时改变状态
     */
    @Override
    public void onTimelineChanged(ITimeline timeline) {
        // Does nothing until a list has loaded, because the code below writes into mFilterValues.
        if (mFilterValues == null) {
            return;
        }

        // Captured before the state refresh, so a change of selection can be detected afterwards.
        int prePosition = mSelectedFilterIndex;

        if (state != null) {
            state.updateByCurrentTimeline();
        }

        Debugger.i(TAG, "resetStateByCurrentTimeline, prePos = " + prePosition + ", filterIndex = "
                + mSelectedFilterIndex);

        if (prePosition != mSelectedFilterIndex) {
            // The filter that was selected before goes back to the 0.8 strength, and a scroll is
            // allowed again.
            mFilterValues[prePosition] = 0.8f;
            updateSeekBarVisibility(mSelectedFilterIndex, prePosition);
            scrollPending = false;
        }
    }

    /**
     * The translate only moves what is drawn. On end, the animation is cleared and the list's top
     * margin is set to the slider height plus the list margin, so the layout matches the final
     * drawn position.
     */
    private void showSeekBarAnimation() {
        if (mListTranslateAnimator == null) {
            int listMarginTop = context.getResources()
                    .getDimensionPixelSize(R.dimen.margin_top_filter_menu_list);
            // Distance from the list's current top to just below the slider. Example: slider 60
            // px, list top 20 px, margin 8 px gives 60 - 20 + 8 = 48 px down.
            int verticalOffset = mBubbleSeekBar.getHeight() - mListView.getTop() + listMarginTop;
            mListTranslateAnimator = new TranslateAnimation(0, 0, 0, verticalOffset);
            mListTranslateAnimator.setInterpolator(mOpenFilterInterpolator);
            mListTranslateAnimator.setDuration(ANIMATOR_DURATION);
            mListTranslateAnimator.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Debugger.i(TAG, "showSeekBarAnimator.onAnimationEnd");
                    if (mListView != null) {
                        mListView.clearAnimation();
                        ViewGroup.LayoutParams params = mListView.getLayoutParams();
                        if (params instanceof RelativeLayout.LayoutParams) {
                            int listMarginTop = context.getResources()
                                    .getDimensionPixelSize(R.dimen.margin_top_filter_menu_list);
                            int seekBarHeight = mBubbleSeekBar.getHeight();
                            ((RelativeLayout.LayoutParams) params).topMargin = seekBarHeight + listMarginTop;
                            mListView.setLayoutParams(params);
                        }
                    }
                }
            });
        }
        if (mSeekBarAlphaAnimator == null) {
            mSeekBarAlphaAnimator = new AlphaAnimation(0.0f, 1.0f);
            mSeekBarAlphaAnimator.setDuration(ANIMATOR_DURATION);
            mSeekBarAlphaAnimator.setInterpolator(mOptInterpolator);
        }
        if (mSeekBarAlphaAnimator != null && mListTranslateAnimator != null) {
            Debugger.i(TAG, "showSeekBarAnimator.startAnimation");
            mBubbleSeekBar.setVisibility(View.VISIBLE);
            mBubbleSeekBar.startAnimation(mSeekBarAlphaAnimator);
            mListView.startAnimation(mListTranslateAnimator);
        }
    }

    /**
     * Slides the list back to the editor_music_list_margin_top offset and fixes that margin on
     * end. The slider becomes invisible at once, when the slide starts.
     */
    private void hideSeekBarAnimation() {
        if (mListTranslateAnimator2 == null) {
            // Negative when the list sits below that margin, so the list moves up. Example: list
            // top 70 px and margin 10 px give 10 - 70 = -60 px.
            int verticalOffset = context.getResources().getDimensionPixelOffset(R.dimen.editor_music_list_margin_top)
                    - mListView.getTop();
            mListTranslateAnimator2 = new TranslateAnimation(0, 0, 0, verticalOffset);
            mListTranslateAnimator2.setDuration(ANIMATOR_DURATION);
            mListTranslateAnimator2.setInterpolator(mOpenFilterInterpolator);
            mListTranslateAnimator2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Debugger.i(TAG, "hideSeekBarAnimator.onAnimationEnd");
                    mListView.clearAnimation();
                    ViewGroup.LayoutParams params = mListView.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) params).topMargin = context.getResources()
                                .getDimensionPixelOffset(R.dimen.editor_music_list_margin_top);
                        mListView.setLayoutParams(params);
                    }
                }
            });
        }
        if (mSeekBarAlphaAnimator2 == null) {
            mSeekBarAlphaAnimator2 = new AlphaAnimation(1.0f, 0.0f);
            mSeekBarAlphaAnimator2.setDuration(ALPHA_ANIMATOR_DURATION);
            mSeekBarAlphaAnimator2.setInterpolator(mOptInterpolator);
            mSeekBarAlphaAnimator2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Debugger.i(TAG, "hideSeekBarAnimator.onAnimationEnd");
                    mBubbleSeekBar.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (mSeekBarAlphaAnimator2 != null && mListTranslateAnimator2 != null) {
            Debugger.i(TAG, "hideSeekBarAnimator.startAnimation");
            mBubbleSeekBar.setVisibility(View.INVISIBLE);
            mListView.startAnimation(mListTranslateAnimator2);
        }
    }

    /**
     * Posting to the slider waits until it is laid out, so updateSeekBarVisibility can read its
     * state and the animations can read view heights.
     */
    public void refreshSeekBarOnFirst() {
        Debugger.i(TAG, "showOrHideSeekBarOnFirst: mSelectedFilterIndex = " + mSelectedFilterIndex);
        if (mSelectedFilterIndex != 0 || mBubbleSeekBar != null) {
            mBubbleSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    updateSeekBarVisibility(mSelectedFilterIndex, 0);
                }
            });
        }
    }

    /**
     * 控制调节滤镜强度seekBar的显隐
     *
     * @param curProgress 当前位置
     * @param prePosition 上个位置
     */
    private void updateSeekBarVisibility(int curProgress, int prePosition) {
        Debugger.i(TAG, "showOrHideSeekBar, position: " + curProgress + ", prePosition = " + prePosition);
        // Hides a visible slider for the none entry or for an item that is not downloaded. Shows a
        // hidden slider for a downloaded item. Hides it again when the same position is passed
        // twice, which is the re-tap toggle. curProgress above 0 must be a valid index into
        // mFilterList.
        if (curProgress <= 0 || !mFilterList.get(curProgress).isDownloaded()) {
            if (mBubbleSeekBar.getVisibility() == View.VISIBLE) {
                hideSeekBarAnimation();
            }
        } else if (mBubbleSeekBar.getVisibility() != View.VISIBLE) {
            showSeekBarAnimation();
        } else if (curProgress == prePosition) {
            hideSeekBarAnimation();
        }
    }

    /**
     * Returns the live list, not a copy, so callers share any changes with this controller.
     */
    public List<FilterEntity> getFilterList() {
        return mFilterList;
    }

    @Override
    public void setPresenter(IFilterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The list passed in becomes mFilterList and gets the none entry inserted at index 0, so the
     * caller's list object is changed too. An empty or null list shows the no-data view and keeps
     * the previous list.
     */
    @Override
    public void showFilters(List<FilterEntity> filterItems) {
        if (filterItems != null && filterItems.size() > 0) {
            Debugger.i(TAG, "onFilterListFinish size:" + filterItems.size());
            mFilterList = filterItems;
            mFilterList.add(0, noneFilterItem);
            refreshFilterList();
        } else {
            Debugger.e(TAG, "filter list is empty");
            mMenuLayout.setVisibility(View.GONE);
            mDataLoadView.setVisibility(View.VISIBLE);
            mDataLoadView.showNoData(context.getString(R.string.editor_text_no_filter));
        }
    }

    /**
     * Called with an error code from the load. It replaces the menu with the load-failed view,
     * whose tap retries through requestFilterList.
     */
    @Override
    public void loadIconDrawable(int errorCode) {
        Debugger.i(TAG, "onFilterListError, code = " + errorCode);
        mMenuLayout.setVisibility(View.GONE);
        mDataLoadView.setVisibility(View.VISIBLE);
        mDataLoadView.showLoadFailed(context.getString(R.string.has_no_network));
    }

    /**
     * Shows progress 0 at once, then the listener updates the item's progress and the in-flight
     * map. onErrorMessage receives a path and, if FilterManager knows the id, replaces the list
     * entry, selects it and notifies the listener. onFailed shows -1 and a toast. Both remove the
     * in-flight mark and report timing.
     */
    private void downloadFilter(final FilterEntity item, final int position) {
        if (mFilterAdapter != null) {
            mFilterAdapter.updateProgress(position, 0);
        }
        mDownLoadingFilters.put(item.getFilterId(), 0); // 开始下载时候就标记
        FilterManager.getInstance().downloadFilter(item, new FileDownloadListener() {
            // costTime is measured from startTime, which only onComplete sets.
            long costTime = 0;
            long startTime = 0;

            @Override
            public void onComplete(String path) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(int progress) {
                if (mFilterAdapter != null) {
                    mFilterAdapter.updateProgress(position, progress);
                }
                mDownLoadingFilters.put(item.getFilterId(), progress);
            }

            @Override
            public void onErrorMessage(String path) {
                mDownLoadingFilters.remove(item.getFilterId());
                int resourceId = item.getFilterId();
                // The entity is fetched again by id instead of reusing item, so the list holds
                // FilterManager's record with its file path.
                FilterEntity entity = FilterManager.getInstance().getFilterById(resourceId);
                if (entity == null) {
                    Debugger.e(TAG, "resourceId:" + resourceId + " is invalid");
                } else {
                    Debugger.i(TAG, "startDownloadFilter, onFinish path : " + path);
                    // Replaces the entry at the position captured when the download began, which
                    // assumes the list has not been reloaded in between.
                    mFilterList.set(position, entity);
                    selectFilterIndex(position);
                    selectAndScrollTo(position);
                    if (mOnFilterListener != null) {
                        mOnFilterListener.onFilterSelected(position, entity, entity.getFilePath());
                    }
                    costTime = System.currentTimeMillis() - startTime;
                    reportFilterEvent("filter",
                            String.valueOf(FileUtil.getFileSize(path)), String.valueOf(resourceId),
                            costTime, REPORT_SUCCESS, null, position);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mFilterAdapter != null) {
                    mFilterAdapter.updateProgress(position, -1);
                }
                Debugger.i(TAG, "startDownloadFilter, onError code : " + errorCode);
                // 下载失败后，删除(下载中)标记
                mDownLoadingFilters.remove(item.getFilterId());
                ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                costTime = System.currentTimeMillis() - startTime;
                reportFilterEvent("filter",
                        null, String.valueOf(item.getFilterId()),
                        costTime, REPORT_SUCCESS, String.valueOf(errorCode), position);
            }
        });
    }

    /**
     * 应用内滤镜资源下载结束、失败进行统计
     */
    private void reportFilterEvent(String downloadType, String fileSize, String resId,
                                   long costTime, String result, String errCode, int usePosition) {
        // Reporting only happens when the context is an EditorActivity; any other context skips
        // it.
        if (!(context instanceof EditorActivity)) {
            return;
        }
        ((EditorActivity) context).reportResourceDownload(downloadType, fileSize,
                resId, costTime, result, errCode, usePosition);
    }

    /**
     * The AI editor has no bottom bar, so adjustMenuMargin adds that bar's height itself.
     */
    private boolean isBottomBarShown() {
        return !getStateContext().isAiEditor();
    }

    public interface OnFilterListener {
        /**
         * index is the position in the list, so 0 means the none entry; filePath is taken from the
         * entity.
         */
        void onFilterSelected(int index, FilterEntity item, String filePath);

        /**
         * 停止拖动seekbar
         */
        void onSeekBarStopTracking(BubbleSeekBar seekBar, String filterName);

        /**
         * 开始拖动seekbar
         */
        void onSeekBarProgress(BubbleSeekBar seekBar, int progress, String filterName);

        /**
         * 拖动seekbar
         */
        void onSeekBarProgressChanged(BubbleSeekBar seekBar, int progress, boolean fromUser, String currentFilterName);
    }

    public interface OnSubMenuListener {
        /**
         * This controller always passes false for applyToAll.
         */
        void onSubMenuDone(boolean applyToAll);

        void onSubMenuCancel();
    }

}
