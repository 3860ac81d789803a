/*
 * Runs a media picker screen made of a tabbed timeline grid of local photos and videos, a folder
 * list for the first tab, a category list, a full-screen preview and a bottom bar of picked items.
 * onViewCreated calls setupViews, initData, observeViewModel and initTabListeners in that order,
 * because each step uses views, the adapter or the view model built by an earlier one. Tab and
 * folder choices call loadData, and the loader's result is posted to the LifecyclePerception
 * LiveData. From there onItemsLoaded applies a DiffUtil result, computed inside AsyncDbCommand and
 * applied through mainHandler. Checks from the grid, the preview and the picker bar all go through
 * updatePickerSelection or onItemUnselected, which keep the picker, pickerMediaSet,
 * pickedWrapperItems and the shown numbers in step.
 */
package com.coloros.videoeditor.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.gallery.MaterialAutoPositionHelper;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.adapter.MediaDirAdapter;
import com.coloros.videoeditor.gallery.data.LocalImageAlbum;
import com.coloros.videoeditor.gallery.data.LocalMixAlbum;
import com.coloros.videoeditor.gallery.data.LocalVideoAlbum;
import com.coloros.videoeditor.gallery.data.MediaDirInfo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.data.WrapperMediaItem;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.DataLoaderFactory;
import com.coloros.videoeditor.gallery.dataloader.LifecyclePerception;
import com.coloros.videoeditor.gallery.dataloader.bean.DataLifecycleBean;
import com.coloros.videoeditor.gallery.dataloader.param.MediaLoadParam;
import com.coloros.videoeditor.gallery.imageloader.MediaPickerThumbnailLoader;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.gallery.timeline.viewholder.DateItemViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.MediaItemViewHolder;
import com.coloros.videoeditor.gallery.ui.CheckedMediaItemTextView;
import com.coloros.videoeditor.gallery.ui.FastScroller;
import com.coloros.videoeditor.gallery.ui.FloatingItemDecoration;
import com.coloros.videoeditor.gallery.ui.MaterialTabLayout;
import com.coloros.videoeditor.gallery.ui.PreviewPageView;
import com.coloros.videoeditor.gallery.ui.ScrollBySpeedGridLayoutManager;
import com.coloros.videoeditor.gallery.ui.TimelineRecyclerView;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;
import com.coloros.videoeditor.gallery.viewModel.MaterialPickerViewModel;
import com.coloros.videoeditor.picker.BaseMaterialImportPicker;
import com.coloros.videoeditor.view.WonderfulStoryGuideView;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;
import com.pribelio.statistic.impl.WonderfulStoryStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the picker bar, the tab titles, the load-complete check, and the tab-change
 * and scroll hooks. The fragment registers itself as the listener of the timeline adapter, the
 * preview page and the picker bar, so every selection path ends in methods of this class.
 */
public abstract class BaseMaterialListFragment<T, V> extends Fragment implements DataLifecycleBean.LoadCallback, TimelineAdapter.OnGestureListener, TimelineAdapter.OnMediaItemChangeListener, PreviewPageView.PreviewPageListener, BaseMaterialImportPicker.OnMediaItemSelectListener {

    /**
     * Set by either onAttach overload, and only when the context is a FragmentActivity. Most
     * methods below dereference it without a check, so they rely on the fragment being attached.
     */
    protected FragmentActivity hostActivity;

    /**
     * Restored by its "category_fragment" tag after recreation, or created and added hidden in
     * initData. setCategoryVisible shows or hides it.
     */
    protected CategoryFragment categoryFragment;

    /**
     * Maps each picked item to a wrapper that records the tab index and album path it was picked
     * from. The LinkedHashMap keeps pick order. It is cleared in initData and updated in
     * updatePickerSelection and onItemUnselected.
     */
    protected LinkedHashMap<MediaItem, WrapperMediaItem> pickerMediaSet = new LinkedHashMap<>();

    /**
     * Wrappers of the picked items in pick order. saveAutoPosition stores the last one as the item
     * to return to, and a non-empty list adds a flag to the abandon dialog's result.
     */
    protected ArrayList<WrapperMediaItem> pickedWrapperItems = new ArrayList<>();

    /**
     * Paths from the intent that are selected after the next timeline load. selectPendingItems
     * consumes and clears them, so only that first load uses them.
     */
    protected ArrayList<String> selectedMediaPaths = new ArrayList<>();

    /**
     * Paths from the intent, used when isFromSpecialEntry is true. getItemValue marks these items
     * with 128 or 256 instead of selecting them.
     */
    protected ArrayList<String> presetMediaPaths = new ArrayList<>();

    protected ViewGroup materialPickerView;
    private MaterialTabLayout.Tab allTab;
    /**
     * Written by each loader callback with hasNextPage. The main-thread handlers read it and reset
     * it in one getAndSet(false), and use the value to decide whether missing items are dropped
     * and whether the list scrolls back to the top.
     */
    protected AtomicBoolean hasMore = new AtomicBoolean(false);

    protected TimelineRecyclerView timelineRecyclerView = null;
    protected TimelineAdapter timelineAdapter = null;
    protected GridLayoutManager gridLayoutManager;
    protected FastScroller fastScroller = null;


    /**
     * Created in initData. The media loader callback drops its result while this is still null.
     */
    protected LifecyclePerception<List<MediaItem>> lifecyclePerception = null;

    protected DataLoadView emptyPageView = null;

    protected CustomAlertDialog abandonDialog = null;

    /**
     * Album path of the last loaded tab. loadTabData skips the reload when the new path equals it,
     * and loadData compares against it by reference to decide whether to reuse the shown item
     * count.
     */
    protected Path currentPath = LocalMixAlbum.mixAlbumPath;

    /**
     * Only one loader is kept. loadData releases the previous one before creating a new one, and
     * onDestroy releases the last one.
     */
    protected BaseDataLoader dataLoader = null;

    /**
     * Every diff result is applied through this main-looper handler. onDestroy removes all pending
     * runnables so they cannot touch released views.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True until the first onTabSelected finishes. While true it suppresses that selection's
     * tab_select report and makes loadTabData skip the tab-0 load, which onResume performs
     * instead.
     */
    protected boolean firstTabSelect = true;



    /*** Column count of the timeline grid. */
    public static int spanCount = 3;
    /*** Set by onItemUnchecked; the next selection change then shows the picker bar. */
    protected boolean pendingAutoScroll = false;

    /**
     * True while one category's media list is shown. The back key then returns to the category
     * list instead of offering the abandon dialog.
     */
    protected boolean inCategoryMode = false;

    /**
     * Set when onActivityResult receives result code 102. onDestroyView then skips
     * saveAutoPosition.
     */
    protected boolean finishedBySave = false;

    /**
     * True while tab 3 is active. onResume and updateEmptyState branch on it, and loadTabData
     * resets the timeline when leaving it.
     */
    protected boolean isCategoryTab = false;

    /**
     * Combined with inCategoryMode in loadCategoryOrAll to choose between reloading the chosen
     * category's media list and reloading the category list.
     */
    protected boolean refreshOnResume = true;

    protected boolean tipsShown = false;

    /**
     * Read from the intent. When set, setupViews shows the tip view, showPickerBar shows the guide
     * from three picks on, and readIntentExtras forces templateId to 1.
     */
    protected boolean isMakeSameVideo = false;

    /**
     * Cleared in onResume and set by refreshBottomState from isMaterialLoadComplete.
     */
    protected boolean materialReady = false;

    /**
     * 0 is the mixed album, 1 the video album, 2 the image album and 3 the category list, as
     * mapped in onResume and updatePickerSelection.
     */
    protected int currentTabIndex = 0;
    protected int templateId = -1;
    /**
     * Read from the intent and passed to the timeline adapter's setExtraCount in initData.
     */
    protected int sourceSize = 0;
    protected View rootView;
    protected ViewGroup contentView;
    private PreviewPageView previewPageView;
    /**
     * Height of the picker's sort layout, read once the picker view is created and 0 until then.
     * It is used as the recycler's bottom padding and invisible height, as the empty page's margin
     * and as a scroll distance.
     */
    protected int pickerHeight = 0;
    protected long importPosition = 0L;
    private View makeSameVideoTips;
    protected View tipEmptyView;

    /**
     * 1 is the single-item replace mode.
     */
    protected int materialMode = 2;
    /**
     * Synthetic "all" entry placed at the top of the folder list. It is created once and updated
     * on each later folder load.
     */
    private MediaDirInfo recentMediaDirInfo;

    /**
     * 素材是否时长受限
     */
    protected boolean needDurationLimit = false;

    /**
     * Duration limit used when needDurationLimit is set.
     */
    protected long limitDuration = Long.MAX_VALUE;

    /**
     * Subtitle of the chosen CategoryInfo, used to reload that category's media list.
     */
    private String categoryId;

    /**
     * Read from the intent in initData only when a path list is present.
     */
    protected boolean importFromAi = false;
    /**
     * 需要替换的素材文件路径
     */
    protected String replaceOriginalFilePath = "";

    protected boolean feedFromBridge;
    protected boolean fromTemplateGuide;
    protected boolean fromTemplateGuideWithSound;
    private String templateGuideType;
    protected Uri oapsUri;


    /*** 4 while the media folder list is shown, otherwise 0. */
    protected int currentTypeFirstTab = 0;

    protected boolean reservedFlag = false;
    protected boolean reservedFlag2 = false;

    /**
     * Title of the folder shown on tab 0, either the "all" title or a bucket display name. It is
     * sent with statistics and compared with the folder class title in showCategoryFragment.
     */
    private String currentTabId;
    /**
     * Copy of the last list applied to the timeline. The preview page uses it to page through
     * items.
     */
    private ArrayList<MediaItem> currentMediaItems = new ArrayList<>();
    protected MaterialPickerViewModel pickerViewModel;
    protected MaterialTabLayout tabLayout;
    protected BaseMaterialImportPicker<T, V> materialImportPicker;
    protected MediaPickerThumbnailLoader thumbnailLoader;

    /**
     * Forces the next tab load even if the path is unchanged.
     */
    private boolean pendingTabReload = false;

    protected RelativeLayout mediaContentLayout;

    private boolean scrolledToLastSelect = false;

    protected FrameLayout mediaDirContainer;
    protected RecyclerView mediaDirRecyclerView;
    protected MediaDirAdapter mediaDirAdapter;
    /**
     * Bucket of the folder chosen on tab 0. It is only used when recentMode is false.
     */
    private int bucketId;
    /**
     * True shows all recent media on tab 0. False limits tab 0 to the bucket in bucketId.
     */
    private boolean recentMode = true;
    private long pageStartTime;

    private long pageStopTime;

    /**
     * Last completely visible adapter position. It is passed to the loader as the trigger point
     * for the next page.
     */
    private int scrollPosition;
    protected CustomAlertDialog dialog;
    protected FloatingItemDecoration floatingItemDecoration;
    private WonderfulStoryGuideView wonderfulStoryGuideView;
    protected BaseDataLoader.IDataLoadCallback<List<MediaItem>> mediaItemLoadCallback;

    /**
     * Entry code from the intent, -1 when the extra is absent. Codes 3, 4, 6, 7 and 8 count as
     * special entries, and code 9 makes loads fetch everything.
     */
    protected int fromWhere = -1;


    /**
     * Receives data through the DataLifecycleBean created in initData and passes it on with an
     * unchecked cast to List.
     */
    @Override
    public void onLoaded(Object data) {
        onItemsLoaded((List) data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setupViews(view);
        initData(savedInstanceState);
        observeViewModel();
        initTabListeners();
        loadViewModelData();
        initInvisibleHeight();
    }

    /**
     * Makes the recycler treat the bottom pickerHeight pixels as hidden and lifts the empty page
     * above the picker bar by the same margin.
     */
    private void initInvisibleHeight() {
        Debugger.logDebug("BaseMaterialListFragment", "initInvisibleHeight" + pickerHeight);
        timelineRecyclerView.setInvisibleHeight(pickerHeight);
        if (emptyPageView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyPageView.getLayoutParams();
            layoutParams.bottomMargin = pickerHeight;
            emptyPageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 更新下一步按钮的状态。
     */
    protected void setNextButtonState(boolean disabled) {
        // Called with true to disable and dim the done button (55% white), and with false to
        // enable it in the normal text color. It does nothing when the picker or its button is
        // missing.
        if (this.materialImportPicker == null) {
            return;
        }
        TextView pickerDoneView = this.materialImportPicker.getDoneButton();
        if (pickerDoneView == null) {
            Debugger.logError("BaseMaterialListFragment", "setNextBtnState pickerDoneView == null ");
            return;
        }
        pickerDoneView.setEnabled(!disabled);
        if (disabled) {
            pickerDoneView.setTextColor(getResources().getColor(R.color.white_55));
        } else {
            pickerDoneView.setTextColor(getResources().getColor(R.color.bt_text_black_color));
        }
    }

    /**
     * Both overloads capture the host. The Activity overload is the older platform callback and is
     * kept so either path sets hostActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
    }

    /**
     * Sets the static column count to 6 before the UI-config observer runs. The observer then
     * picks 6 when unfolded and 3 when folded, leaves the value unchanged otherwise, and updates
     * the live grid. Intent extras are read here so isMakeSameVideo is known before setupViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMaterialListFragment.spanCount = 6;
        ResponsiveUIConfig.getDefault(hostActivity).getUiConfig().observe(this, new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                if (FolderConstants.isUnfolded()) {
                    spanCount = 6;
                } else if (FolderConstants.isFolded()) {
                    spanCount = 3;
                }

                if (gridLayoutManager != null) {
                    gridLayoutManager.setSpanCount(spanCount);
                }
            }
        });
        readIntentExtras(savedInstanceState);
    }

    /**
     * A missing arguments bundle leaves materialMode at 2. A bundle without "material_mode" yields
     * 0, because that is Bundle.getInt's default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            materialMode = arguments.getInt("material_mode");
        }
        return inflater.inflate(R.layout.fragment_material_picker_view, null);
    }

    /**
     * Matches every intent path against every loaded item. For example, 2 paths against 100 items
     * makes 200 comparisons. Each match is added to the picker as type 2 with the bar shown and is
     * marked in the adapter. Only the first match's adapter position is kept for scrolling.
     */
    protected void selectPendingItems(List<MediaItem> mediaItems) {
        if (selectedMediaPaths.size() > 0) {
            int scrollTarget = -1;
            for (String mediaPath : selectedMediaPaths) {
                for (MediaItem item : mediaItems) {
                    if (mediaPath.equals(item.getFilePath())) {
                        if (scrollTarget == -1) {
                            scrollTarget = timelineAdapter.getItemPosition(item);
                        }
                        updatePickerSelection(item, true, 2, true, false, false);
                        timelineAdapter.setItemSelected(item, true);
                    }
                }
            }
            selectedMediaPaths.clear();
            // scrollToPosition ignores values at or below 0, so there is no scroll when nothing
            // matched (-1) or when the match sits at position 0.
            scrollToPosition(scrollTarget);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        materialReady = false;
        scrolledToLastSelect = false;
        pageStartTime = System.currentTimeMillis();
        restoreAbandonDialog();
        Debugger.logDebug("BaseMaterialListFragment", "onResume, mIfCurrentTabIsCategory = " + isCategoryTab + currentTabIndex);
        refreshOnResume = true;
        if (previewPageView != null && previewPageView.isEnterPreview() && previewPageView.isAnimating()) {
            previewPageView.setVisibility(View.GONE);
            contentView.removeView(previewPageView);
            previewPageView = null;
        }
        if (!isCategoryTab) {
            // The saved tab index is used only on the very first selection and never in mode 3.
            if (!scrolledToLastSelect && firstTabSelect && materialMode != 3) {
                currentTabIndex = MaterialAutoPositionHelper.getLastPositionTabIndex(isAutoPositionEnabled());
            }
            Debugger.logDebug("BaseMaterialListFragment", "onResume, mCurrentTabIndex:" + currentTabIndex);
            if (currentTabIndex == 0) {
                currentPath = LocalMixAlbum.mixAlbumPath;
            } else if (currentTabIndex == 1) {
                currentPath = LocalVideoAlbum.ALBUM_PATH;
            } else if (currentTabIndex == 2) {
                currentPath = LocalImageAlbum.albumPath;
            }
            // Tab 0 closes the folder-list flag and reloads either all recent media or the chosen
            // bucket. Tab 3 on the album side does not reload, and the category tab reloads
            // through loadCategoryOrAll.
            if (currentTabIndex == 0) {
                if (currentTypeFirstTab == 4) {
                    currentTypeFirstTab = 0;
                }
                if (recentMode) {
                    loadData(currentPath, false, false, false, 0);
                } else {
                    loadData(currentPath, false, true, false, bucketId);
                }
            } else if (currentTabIndex != 3) {//在分类show界面中，不需要重新load数据
                loadData(currentPath, false, false, false, 0);
            }
        } else if (currentTabIndex == 3) {
            loadCategoryOrAll();
        }
    }

    /**
     * Hook that passes a filter to the view model as its page source. The default is no filter.
     */
    protected String getCategoryFilter() {
        return null;
    }

    /**
     * The view model is scoped to the host activity, so every fragment of that activity that asks
     * for MaterialPickerViewModel gets the same instance.
     */
    protected void observeViewModel() {
        pickerViewModel = ViewModelProviders.of(hostActivity).get(MaterialPickerViewModel.class);
        pickerViewModel.setEnterSource(getPageName());
        pickerViewModel.setPageSource(getCategoryFilter());
        pickerViewModel.getMediaListLiveData().observe(this, new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(final List<MediaItem> items) {
                // A null list, or no adapter yet, sends the screen back to the category list
                // instead of applying a diff.
                if (timelineAdapter == null || items == null) {
                    showCategoryList();
                    showCategoryFragment();
                    return;
                }
                new AsyncDbCommand() {
                    @Override
                    protected Object executeQuery() {
                        return computeDiff();
                    }

                    protected DiffUtil.DiffResult computeDiff() {
                        return timelineAdapter.updateMediaItems(items);
                    }
                }.setCallback(new DaoResultCallback<DiffUtil.DiffResult>() {
                    @Override
                    public void onResult(DiffUtil.DiffResult diff) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The timeline is cleared before the diff is dispatched. Entry
                                // code 9 also re-initialises selected items first. When no further
                                // page is pending, removeMissingItems(true) drops items absent
                                // from the new list.
                                timelineAdapter.clearTimeline();
                                if (BaseMaterialListFragment.this.fromWhere == 9) {
                                    timelineAdapter.initSelectedItems();
                                }
                                if (diff != null) {
                                    diff.dispatchUpdatesTo(timelineAdapter);
                                }
                                boolean hasMore = BaseMaterialListFragment.this.hasMore.getAndSet(false);
                                timelineAdapter.removeMissingItems(!hasMore);
                                currentMediaItems.clear();
                                currentMediaItems.addAll(items);
                                if (previewPageView != null) {
                                    previewPageView.updateMediaItems(items);
                                }

                                // An empty category result falls back to the category list. A
                                // non-empty one hides the category fragment and shows the
                                // timeline.
                                if (items.size() == 0) {
                                    showCategoryList();
                                    showCategoryFragment();
                                } else {
                                    setCategoryVisible(false);
                                }
                            }
                        });
                    }
                }).execute();
            }
        });
        pickerViewModel.getCategoryListLiveData().observe(this, new Observer<List<CategoryInfo>>() {
            @Override
            public void onChanged(final List<CategoryInfo> categoryInfos) {
                // Hands the categories to the category fragment with an unchecked cast to
                // ArrayList, then lets it place its empty view above the picker bar.
                if (categoryFragment != null) {
                    categoryFragment.setCategories((ArrayList<CategoryInfo>) categoryInfos);
                    categoryFragment.updateEmptyView(pickerHeight);
                }
            }
        });

        pickerViewModel.getStateLiveData().observe(this, new Observer<MaterialFragmentStateMsg>() {
            @Override
            public void onChanged(MaterialFragmentStateMsg materialFragmentStateMsg) {
                if (materialFragmentStateMsg == null) {
                    return;
                }
                // A message with state 3 carries the chosen CategoryInfo in its payload.
                // showCategoryFragment posts state 2.
                if (materialFragmentStateMsg.state == 3) {
                    CategoryInfo info = (CategoryInfo) materialFragmentStateMsg.payload;
                    BaseMaterialListFragment.this.onCategorySelected(info);
                }
            }
        });


    }


    public boolean isFromSpecialEntry() {
        // True for entry codes 3, 4, 6, 7 and 8. initData then puts intent paths into
        // presetMediaPaths instead of selectedMediaPaths.
        return fromWhere == 7 || fromWhere == 4 || fromWhere == 6
                || fromWhere == 8 || fromWhere == 3;
    }

    /*** @return Whether to support multi-choice or not. */
    public boolean allowsMultiSelect() {
        // Every mode except 1 allows several picks, mode 2 included.
        return materialMode != 1;
    }


    @Override
    public void onPause() {
        // Closes an open folder list and turns the tab indicator back, so the list is not open on
        // return. The dialog switches to no animation while paused.
        super.onPause();
        hideAbandonDialog();
        if (currentTypeFirstTab == 4) {
            currentTypeFirstTab = 0;
            mediaDirContainer.setVisibility(View.GONE);
            allTab.toggleIndicatorRotation();
        }
    }

    /**
     * 页面埋点上报.
     */
    @Override
    public void onStop() {
        // Reports whole seconds since onResume, truncated by integer division. For example, 2999
        // ms is reported as 2.
        super.onStop();
        pageStopTime = System.currentTimeMillis();
        long totalTime = (pageStopTime - pageStartTime) / 1000L;
        StatisticsEvent event = getPickStatistics().createEvent("duration");
        event.putParam("page_duration", String.valueOf(totalTime));
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * After 250 ms, re-enables the abandon dialog's window animation, provided the dialog still
     * exists and the activity is not destroyed. This undoes hideAbandonDialog's switch in onPause.
     */
    protected void restoreAbandonDialog() {
        if (abandonDialog != null && abandonDialog.isShowing()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (abandonDialog != null && hostActivity != null) {
                        if (!hostActivity.isDestroyed()) {
                            abandonDialog.applyWindowAnimation();
                        }
                    }
                }
            }, 250L);
        }
    }

    protected void hideAbandonDialog() {
        if (abandonDialog != null && abandonDialog.isShowing()) {
            abandonDialog.useNoAnimation();
        }
    }

    /**
     * Stores the auto-position unless the page closed with result 102.
     */
    @Override
    public void onDestroyView() {
        Debugger.logDebug("BaseMaterialListFragment", "onDestroyView,mIsFinishBySaveNotResult:" + finishedBySave);
        if (!finishedBySave) {
            saveAutoPosition();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            dataLoader.release();
            dataLoader = null;
        }
        if (pickerViewModel != null) {
            pickerViewModel.destroy();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (fastScroller != null) {
            fastScroller.release();
        }
        super.onDestroy();
        if (wonderfulStoryGuideView != null) {
            wonderfulStoryGuideView.cancelAnimator();
        }
    }

    /**
     * The last remaining picked wrapper and the current tab index are stored under the
     * isAutoPositionEnabled flag. onResume and autoScrollToLastMediaItem read them back.
     */
    protected void saveAutoPosition() {
        if (pickedWrapperItems.size() > 0) {
            MaterialAutoPositionHelper.setLastPositionItem(isAutoPositionEnabled(), pickedWrapperItems.get(pickedWrapperItems.size() - 1));
        }
        MaterialAutoPositionHelper.setLastPositionTabIndex(isAutoPositionEnabled(), currentTabIndex);
    }


    /**
     * Always pushes the picker's count to the adapter, using 0 when there is no picker. Only when
     * autoShowBar is true does it show the bar and enable "next" (for example with 2 picks), or
     * dismiss the bar and disable "next" at 0.
     */
    protected void refreshPickerBar(boolean autoShowBar) {
        int selCount = materialImportPicker == null ? 0 : materialImportPicker.getSelectedCount();
        if (timelineAdapter != null) {
            timelineAdapter.setSelectedCount(selCount);
        }
        if (autoShowBar) {
            if (selCount > 0) {
                setNextButtonState(false);
                showPickerBar(selCount);
            } else {
                setNextButtonState(true);
                dismissPicker();
            }
        }
    }

    /**
     * Stops any slide selection, drops the bottom padding to getPickerPadding (0 by default), then
     * clears and hides the picker.
     */
    protected void dismissPicker() {
        dismissTipPicker();
        timelineRecyclerView.stopSlideAndLock();
        timelineRecyclerView.setPadding(timelineRecyclerView.getPaddingLeft(), timelineRecyclerView.getPaddingTop(),
                timelineRecyclerView.getPaddingRight(), getPickerPadding());
        if (materialImportPicker == null) return;
        materialImportPicker.clearSelection();
        materialImportPicker.setPickViewVisible(View.GONE);
    }

    protected int getPickerPadding() {
        return 0;
    }

    /**
     * Expects materialImportPicker to exist. In make-same mode the guide appears from 3 picks on:
     * 2 hides it, 3 shows it. The bottom padding equals pickerHeight so the last row can scroll
     * above the bar.
     */
    protected void showPickerBar(int selCount) {
        materialImportPicker.setPickViewVisible(View.VISIBLE);
        if (isMakeSameVideo) {
            materialImportPicker.setGuideVisible(selCount < 3 ? View.GONE : View.VISIBLE);
        }
        timelineRecyclerView.setPadding(timelineRecyclerView.getPaddingLeft(), timelineRecyclerView.getPaddingTop(),
                timelineRecyclerView.getPaddingRight(), pickerHeight);
        updatePickerVisibility();
    }


    protected void setupViews(View view) {
        // The activity's content root hosts the full-screen preview page on top of everything.
        contentView = hostActivity.findViewById(android.R.id.content);
        materialPickerView = view.findViewById(R.id.material_picker_view);
        tabLayout = view.findViewById(R.id.mtl_tablayout);
        mediaContentLayout = rootView.findViewById(R.id.rl_media_content);
        makeSameVideoTips = view.findViewById(R.id.make_same_video_tips_in_material);
        if (isMakeSameVideo) {
            String tipText = getResources().getString(R.string.tip_step_follow, 3);
            ((SuitableSizeG2TextView) makeSameVideoTips.findViewById(R.id.tips_text)).setText(tipText);
            makeSameVideoTips.setVisibility(View.VISIBLE);
            tipsShown = true;
        }
        tipEmptyView = view.findViewById(R.id.tip_empty_view);
        // Tabs are added before the adapter exists. Tab selection only starts in initTabListeners.
        addTabs();
        timelineRecyclerView = view.findViewById(R.id.rv_timeline);
        timelineAdapter = new TimelineAdapter(timelineRecyclerView);
        timelineAdapter.setCheckable(true);
        timelineAdapter.setMediaItemChangeListener(this);
        timelineAdapter.setGestureListener(this);
        timelineAdapter.setCheckable(true);
        timelineAdapter.setCheckable(true);
        // Animator disabled, so diff dispatches and selection changes redraw without item
        // animations.
        timelineRecyclerView.setItemAnimator(null);
        thumbnailLoader = new MediaPickerThumbnailLoader(true, getActivity());
        timelineAdapter.setThumbnailLoader(thumbnailLoader);
        timelineRecyclerView.setAdapter(timelineAdapter);

        gridLayoutManager = new ScrollBySpeedGridLayoutManager(hostActivity, spanCount);
        // View type 1 (the date header) fills a whole row and every other cell takes one column.
        // With 3 columns that gives a header row followed by rows of 3 thumbnails.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (timelineAdapter.getItemViewType(position) == 1) {
                    return BaseMaterialListFragment.spanCount;
                }
                return 1;
            }
        });
        timelineRecyclerView.setLayoutManager(gridLayoutManager);
        floatingItemDecoration = new FloatingItemDecoration(getActivity());
        timelineRecyclerView.addItemDecoration(floatingItemDecoration);
        timelineRecyclerView.setOnSlideSelectListener(timelineAdapter);
        timelineRecyclerView.setHasFixedSize(true);
        // View types 2 and 4 keep up to 50 recycled holders each instead of RecyclerView's default
        // of 5.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(2, 50);
        pool.setMaxRecycledViews(4, 50);
        timelineRecyclerView.setRecycledViewPool(pool);

        fastScroller = new FastScroller(timelineRecyclerView, (StateListDrawable) hostActivity.getDrawable(R.drawable.touch_scroll_bar_drawable));
        fastScroller.setShowCondition(new FastScroller.FastScrollerShowCondition() {
            @Override
            public boolean shouldShow() {
                // hide while the media folder list is shown
                return currentTabIndex != 0 || currentTypeFirstTab != 4;
            }
        });

        // Measures the date and media item heights once after the first layout.
        timelineRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before anything is laid out the position is negative, so the listener stays
                // registered and tries again on the next layout. Once items exist it passes the
                // date header height and the next media cell height to the adapter, clears the
                // adapter's selection set and unregisters itself.
                int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition < 0) {
                    return;
                }
                RecyclerView.ViewHolder dateView = timelineRecyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
                if (dateView instanceof DateItemViewHolder) {
                    timelineAdapter.setTimelineItemCount(dateView.itemView.getHeight());
                }
                RecyclerView.ViewHolder mediaView = timelineRecyclerView.findViewHolderForAdapterPosition(firstVisiblePosition + 1);
                if (mediaView instanceof MediaItemViewHolder) {
                    timelineAdapter.removeItemAt(mediaView.itemView.getHeight());
                }
                timelineAdapter.clearSelectedItems();
                timelineRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Needs timelineRecyclerView, which it disables until the picker view is ready.
        initMaterialPicker();

        emptyPageView = view.findViewById(R.id.timeline_empty_page);
        materialPickerView = view.findViewById(R.id.material_picker_view);
        mediaDirContainer = view.findViewById(R.id.fl_media_dir_container);
        // A tap on the folder container outside the list closes the list and reloads the current
        // folder choice.
        mediaDirContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.logDebug("BaseMaterialListFragment", "onClick,mMediaDirContainer");
                currentTypeFirstTab = 0;
                mediaDirContainer.setVisibility(View.GONE);
                loadDataInDir();
                allTab.toggleIndicatorRotation();
            }
        });
        mediaDirRecyclerView = view.findViewById(R.id.rv_media_dir);
        mediaDirAdapter = new MediaDirAdapter(new MediaDirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaDirInfo info) {
                // A null entry is ignored. Otherwise the choice is reported, the list is closed,
                // the tab is retitled and recentMode is taken from the entry.
                Debugger.logDebug("BaseMaterialListFragment", "onItemClick," + info);
                if (info == null) {
                    Debugger.logError("BaseMaterialListFragment", "onItemClick,info null");
                    return;
                }

                StatisticsEvent mediaFolderClickEvent = getPickStatistics().createEvent("recent_label_select");
                mediaFolderClickEvent.putParam("tab_id", currentTabId);
                mediaFolderClickEvent.putParam("label_id", info.mBucketDisplayName);
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaFolderClickEvent));

                currentTypeFirstTab = 0;
                bucketId = info.mBucketId;
                mediaDirContainer.setVisibility(View.GONE);
                allTab.toggleIndicatorRotation();
                allTab.setTitle(info.mBucketDisplayName);
                currentTabId = info.mBucketDisplayName;
                recentMode = info.isRecentDir();
                // The tab index comes from the saved auto-position. On the video tab the recent
                // entry loads the video album, and every other case loads the mixed album. The
                // single-dir flag and bucket id apply only to a real folder.
                currentTabIndex = MaterialAutoPositionHelper.getLastPositionTabIndex(isAutoPositionEnabled());
                if (currentTabIndex == 1) {
                    Path path = null;
                    if (info.isRecentDir()) {
                        path = LocalVideoAlbum.ALBUM_PATH;
                    } else {
                        path = LocalMixAlbum.mixAlbumPath;
                    }
                    loadData(path, true, !info.isRecentDir(), false, info.mBucketId);
                } else {
                    loadData(LocalMixAlbum.mixAlbumPath, true, !info.isRecentDir(), false, info.mBucketId);
                }
            }
        });
        mediaDirRecyclerView.setAdapter(mediaDirAdapter);
        mediaDirRecyclerView.setLayoutManager(new LinearLayoutManager(hostActivity.getApplicationContext()));
        wonderfulStoryGuideView = view.findViewById(R.id.wonderful_story_guide_view);
        wonderfulStoryGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGuideClick();
            }
        });
        timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                onTimelineScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                onScrollLoadMore(scrollPosition, dx, dy);
                onTimelineScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * The guide setters below dereference the guide view directly, so they need setupViews to have
     * run.
     */
    public void setGuideTitle(String title) {
        wonderfulStoryGuideView.setTitleText(title);
    }

    public void setGuideTips(String tips) {
        wonderfulStoryGuideView.setTips(tips);
    }

    public void setStoryThumbnails(List<String> list) {
        wonderfulStoryGuideView.setStoryThumbnailData(list);
    }

    public void setGuideShown(boolean show) {
        if (show) {
            wonderfulStoryGuideView.showRedDot();
        } else {
            wonderfulStoryGuideView.hideRedDot();
        }
    }

    /**
     * Empty hook for the guide view's click. Subclasses override it.
     */
    public void onGuideClick() {
    }

    protected abstract void onTimelineScrolled(RecyclerView recyclerView, int dx, int dy);


    protected abstract void onTimelineScrollStateChanged(RecyclerView recyclerView, int newState);

    /**
     * 初始化素材选择界面
     */
    protected void initMaterialPicker() {
        // A subclass that returns no picker closes the activity. The grid stays disabled until the
        // picker's view exists, because pickerHeight is only known then.
        materialImportPicker = createMaterialPicker();
        if (materialImportPicker == null) {
            hostActivity.finish();
            return;
        }
        timelineRecyclerView.setEnabled(false);
        materialImportPicker.createView(new BaseMaterialImportPicker.MaterialPickerListener() {
            @Override
            public void onViewCreated(View pickerRootView) {
                // The picker root is pinned to the bottom of the content layout at its sort-layout
                // height. The folder container is brought back to front so an open folder list
                // covers the bar.
                pickerHeight = materialImportPicker.getSortLayoutHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pickerHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mediaContentLayout.addView(pickerRootView);
                pickerRootView.setLayoutParams(params);
                timelineRecyclerView.setEnabled(true);
                if (mediaDirContainer != null) {
                    mediaDirContainer.bringToFront();
                }
                onInitMaterialView();
            }
        });
    }

    /**
     * Once the subclass reports the material load complete, reapplies the invisible height and
     * saves the auto-position.
     */
    public void refreshBottomState() {
        materialReady = isMaterialLoadComplete();
        if (materialReady) {
            timelineRecyclerView.setInvisibleHeight(pickerHeight);
            saveAutoPosition();
        }
    }


    public abstract BaseMaterialImportPicker<T, V> createMaterialPicker();


    public abstract int[] getTabTitles();

    protected abstract boolean isMaterialLoadComplete();

    public abstract void onTabChanged(int position);

    /**
     * Default false. The value is passed to MaterialAutoPositionHelper on every read and write.
     */
    protected boolean isAutoPositionEnabled() {
        return false;
    }

    /**
     * Skipped for a missing or finishing host. Committing with state loss allowed and executing
     * pending transactions applies the change immediately. Showing the category fragment hides the
     * timeline and the empty page, and hiding it makes the timeline visible.
     */
    private void setCategoryVisible(boolean visible) {
        if (hostActivity == null) return;
        if (hostActivity.isFinishing()) return;
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();

        if (visible) {
            if (categoryFragment != null) {
                transaction.show(categoryFragment);
            }
        } else {
            if (categoryFragment != null) {
                transaction.hide(categoryFragment);
            }
        }
        if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            transaction.commitAllowingStateLoss();
            hostActivity.getSupportFragmentManager().executePendingTransactions();
        }

        if (timelineRecyclerView != null) {
            if (visible) {
                timelineRecyclerView.setVisibility(View.INVISIBLE);
                emptyPageView.setVisibility(View.GONE);
            } else {
                timelineRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs in onCreate. An empty "oaps_url" leaves oapsUri null, and make-same mode overrides any
     * template id with 1.
     */
    protected void readIntentExtras(Bundle savedInstanceState) {
        Intent intent = hostActivity.getIntent();
        if (intent != null) {
            isMakeSameVideo = hostActivity.getIntent().getBooleanExtra("is_click_button_make_same_video", false);
            importPosition = intent.getLongExtra("Import Position", 0L);
            sourceSize = intent.getIntExtra("Source Size", 0);
            templateId = intent.getIntExtra("video_template_id", -1);
            feedFromBridge = intent.getBooleanExtra("video_feed_from_bridge", false);
            fromTemplateGuide = intent.getBooleanExtra("from_template_guide", false);
            templateGuideType = intent.getStringExtra("from_template_guide_type");
            fromTemplateGuideWithSound = intent.getBooleanExtra("from_template_guide_with_sound", false);
            String uri = intent.getStringExtra("oaps_url");
            if (!TextUtils.isEmpty(uri)) {
                oapsUri = Uri.parse(uri);
            }
            if (isMakeSameVideo) {
                templateId = 1;
            }
        }
    }

    protected boolean isSinglePreviewMode() {
        return false;
    }

    /**
     * Needs timelineAdapter from setupViews. The path list from the intent goes to
     * presetMediaPaths for special entries and to selectedMediaPaths otherwise.
     */
    protected void initData(Bundle savedInstanceState) {
        if (hostActivity == null) {
            Debugger.logDebug("BaseMaterialListFragment", "initData mContext == null");
            return;
        }
        pickerMediaSet.clear();
        Intent intent = hostActivity.getIntent();
        if (intent == null) {
            Debugger.logDebug("BaseMaterialListFragment", "initData intent == null");
            return;
        }
        fromWhere = intent.getIntExtra("from_where_to_pickmaterials", -1);
        Debugger.logDebug("BaseMaterialListFragment", "initData mFromWhereToHere");
        if (intent.getStringArrayListExtra("select_media_path_list") != null) {
            importFromAi = intent.getBooleanExtra("import_add_is_from_ai", false);
            if (isFromSpecialEntry()) {
                presetMediaPaths.clear();
                presetMediaPaths.addAll(Objects.requireNonNull(intent.getStringArrayListExtra("select_media_path_list")));
            } else {
                selectedMediaPaths.clear();
                selectedMediaPaths.addAll(Objects.requireNonNull(intent.getStringArrayListExtra("select_media_path_list")));
            }
        }
        timelineAdapter.setExtraCount(sourceSize);
        DataLifecycleBean bean = new DataLifecycleBean<>(this, this);
        lifecyclePerception = new LifecyclePerception<>(bean);
        // After recreation the fragment manager already holds the category fragment. Looking it up
        // by tag keeps a second one from being added.
        if (savedInstanceState != null) {
            categoryFragment = (CategoryFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("category_fragment");
        }
        if (categoryFragment == null) {
            categoryFragment = new CategoryFragment();
            // A new category fragment is added hidden with an asynchronous commit, and
            // setCategoryVisible shows it later.
            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.category_fragment_container, categoryFragment, "category_fragment");
            transaction.hide(categoryFragment);
            transaction.commit();
        }
    }


    /**
     * Reads the replace-mode extras once the picker view exists, then refreshes the done button's
     * text.
     */
    protected void onInitMaterialView() {
        Intent intent = hostActivity.getIntent();
        needDurationLimit = false;
        // In mode 1 the duration limit applies when a replacement path is given or the time-limit
        // flag is set, and Long.MAX_VALUE is the fallback limit. Select numbers are hidden and the
        // bar is dismissed.
        if (materialMode == 1) {
            replaceOriginalFilePath = intent.getStringExtra("material_replace_original_filepath");
            boolean needTimeLimit = intent.getBooleanExtra("material_need_time_limit", false);
            if (!TextUtils.isEmpty(replaceOriginalFilePath) || needTimeLimit) {
                limitDuration = intent.getLongExtra("material_replace_duration", Long.MAX_VALUE);
                needDurationLimit = true;
            }
            timelineAdapter.setShowSelectNumber(false);
            Debugger.logDebug("BaseMaterialListFragment", "onInitMaterialView, mSelectFilePath:" + replaceOriginalFilePath + ",mLimitDuration:" + limitDuration + ", mNeedDurationLimit:" + needDurationLimit);
            dismissPicker();
        }
        if (materialImportPicker != null) {
            materialImportPicker.updateDoneButtonText();
        }
    }

    /**
     * Wires tab selection and repeat-tap handling, then selects the starting tab and registers the
     * fragment as the picker bar's listener.
     */
    protected void initTabListeners() {
        firstTabSelect = true;
        tabLayout.setOnTabChangeListener(new MaterialTabLayout.OnTabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                Debugger.logDebug("BaseMaterialListFragment", "current select position is " + position);
                reportWonderfulStoryStatistics();
                currentTabIndex = position;
                // Switching tabs always closes an open folder list first.
                if (currentTypeFirstTab == 4) {
                    mediaDirContainer.setVisibility(View.GONE);
                    allTab.toggleIndicatorRotation();
                    currentTypeFirstTab = 0;
                }
                switch (position) {
                    case 0:
                        loadTabData(0);
                        break;
                    case 1:
                        loadTabData(1);
                        break;
                    case 2:
                        loadTabData(2);
                        break;
                    // Tab 3 loads nothing into the timeline. It switches to the category list and
                    // forces the next album tab to reload.
                    case 3:
                        refreshOnResume = false;
                        showCategoryList();
                        showCategoryFragment();
                        isCategoryTab = true;
                        pendingTabReload = true;
                        break;
                }

                // The first selection only clears firstTabSelect. Later album tabs report their
                // album id and tab 0 also reports its folder. Tab 3 reports with album id
                // "Album_Custom".
                if (firstTabSelect) {
                    firstTabSelect = false;
                } else if (position == 0 || position == 1 || position == 2) {
                    String tabId = null;
                    if (position == 0) {
                        tabId = LocalMixAlbum.mixAlbumPath.toString();
                    } else if (position == 1) {
                        tabId = LocalVideoAlbum.ALBUM_PATH.toString();
                    } else {
                        tabId = LocalImageAlbum.albumPath.toString();
                    }
                    String albumId = "null";
                    if (tabId != null) {
                        albumId = getAlbumIdForPath(tabId);
                    }
                    StatisticsEvent tabSelectEvent = getPickStatistics().createEvent("tab_select");
                    tabSelectEvent.putParam("enter_page", getPickStatistics().getEnterPage());
                    tabSelectEvent.putParam("tab_id", BaseMaterialListFragment.getTabTypeName(position)).putParam("album_id", albumId);
                    if (position == 0) {
                        tabSelectEvent.putParam("sub_recent_tab", currentTabId);
                    }
                    getPickStatistics().setAlbumId(albumId);
                    getPickStatistics().dispatchReport(new BaseStatistic.EventReport(tabSelectEvent));
                } else if (position == 3) {
                    StatisticsEvent tabSelectEvent = getPickStatistics().createEvent("tab_select");
                    tabSelectEvent.putParam("enter_page", getPickStatistics().getEnterPage());
                    tabSelectEvent.putParam("tab_id", BaseMaterialListFragment.getTabTypeName(position));
                    getPickStatistics().setAlbumId("Album_Custom");
                    getPickStatistics().dispatchReport(new BaseStatistic.EventReport(tabSelectEvent));
                }
                onTabChanged(position);
            }

            @Override
            public void onTabUnselected(int position) {
            }
        });
        tabLayout.setOnSelectedTabClickListener(new MaterialTabLayout.OnSelectedTabClickListener() {
            @Override
            public void onSelectedTabClick(int position) {
                Debugger.logDebug("BaseMaterialListFragment", "onSelectedTabClick, mCurrentTabIndex:" + currentTabIndex
                        + ",position:" + position + ",mCurTypeFirstTab:" + currentTypeFirstTab);
                // Repeat taps matter only on tab 0, where they toggle the folder list. Closing it
                // reloads the current choice, and opening it loads folder data and raises the
                // container above the picker bar.
                if (position == 0) {
                    if (currentTypeFirstTab == 4) {
                        currentTypeFirstTab = 0;
                        loadDataInDir();
                        mediaDirContainer.setVisibility(View.GONE);
                        allTab.toggleIndicatorRotation();
                    } else {
                        currentTypeFirstTab = 4;
                        loadDirData();
                        mediaDirContainer.setVisibility(View.VISIBLE);
                        mediaDirContainer.bringToFront();
                        allTab.toggleIndicatorRotation();
                    }
                }
            }
        });

        // A saved index of 3 hides the timeline up front because that tab shows the category
        // fragment instead. Mode 3 always starts on tab 0, as does a missing saved index (-1).
        int lastTabIndex = MaterialAutoPositionHelper.getLastPositionTabIndex(isAutoPositionEnabled());
        if (lastTabIndex == 3) {
            timelineRecyclerView.setVisibility(View.INVISIBLE);
        }
        if (materialMode == 3) {
            tabLayout.selectTab(0);
        } else if (lastTabIndex != -1) {
            tabLayout.selectTab(lastTabIndex);
        } else {
            tabLayout.selectTab(0);
        }

        if (materialImportPicker != null) {
            materialImportPicker.setListener(this);
        }

        Debugger.logDebug("BaseMaterialListFragment", "initEvent lastTabIndex" + lastTabIndex);
    }

    /**
     * Only stores the index for auto-positioning and does not change the selected tab. Nothing is
     * stored before tabLayout exists.
     */
    protected void setSelectTab(int position) {
        Debugger.logDebug("BaseMaterialListFragment", "setSelectTab" + position);
        if (tabLayout != null) {
            MaterialAutoPositionHelper.setLastPositionTabIndex(isAutoPositionEnabled(), position);
        }
    }

    /**
     * Each tab selection sends one media-select report through a fresh statistics object. It is
     * skipped while the fragment has no context.
     */
    private void reportWonderfulStoryStatistics() {
        Context context = getContext();
        if (context == null) return;
        WonderfulStoryStatistics statistics = new WonderfulStoryStatistics();
        statistics.initWithContext(context);
        statistics.setPrePageId(getPickStatistics().getPrePageId());
        statistics.reportMediaSelect("media");
    }


    /**
     * Reloads tab 0 after the folder list closes. The recent choice follows the saved tab index,
     * loading the video album on tab 1 and the mixed album otherwise. A folder choice loads only
     * that bucket.
     */
    private void loadDataInDir() {
        Debugger.logDebug("BaseMaterialListFragment", "loadDataInDir,");
        Path path = LocalMixAlbum.mixAlbumPath;
        if (recentMode) {
            currentTabIndex = MaterialAutoPositionHelper.getLastPositionTabIndex(isAutoPositionEnabled());
            loadData(currentTabIndex == 1 ? LocalVideoAlbum.ALBUM_PATH : path, true, false, false, 0);
        } else {
            loadData(path, true, true, false, bucketId);
        }
    }

    /**
     * Loads the folder list (isDirData true). currentPath is set after the call, so loadData sees
     * the previous path when it compares.
     */
    private void loadDirData() {
        Debugger.logDebug("BaseMaterialListFragment", "loadDirData, mCurrentTabIndex:" + currentTabIndex + ",mCurTypeFirstTab:" + currentTypeFirstTab);
        loadData(LocalMixAlbum.mixAlbumPath, true, false, true, 0);
        currentPath = LocalMixAlbum.mixAlbumPath;
    }

    /**
     * Shows the bar when picks exist and hides the make-same tip. It also resets the fast scroller
     * and hides the category list before choosing a path.
     */
    private void loadTabData(int position) {
        if (materialImportPicker.getSelectedItems() != null) {
            if (materialImportPicker.getSelectedItems().size() > 0) {
                materialImportPicker.setPickViewVisible(View.VISIBLE);
                if (makeSameVideoTips.getVisibility() != View.GONE) {
                    makeSameVideoTips.setVisibility(View.GONE);
                }
            }
        }
        fastScroller.reset();
        setCategoryVisible(false);
        Path path = null;
        if (position == 0) {
            // On the first selection tab 0 only leaves category state, because onResume performs
            // that load.
            if (firstTabSelect) {
                isCategoryTab = false;
                return;
            }
            path = LocalMixAlbum.mixAlbumPath;
        } else if (position == 1) {
            path = LocalVideoAlbum.ALBUM_PATH;
        } else if (position == 2) {
            path = LocalImageAlbum.albumPath;
        }
        if (path == null) {
            Debugger.logError("BaseMaterialListFragment", "loadTabData,path is null");
            return;
        }
        // Skips reloading the tab already shown unless a category visit set pendingTabReload. For
        // example, tapping the video tab twice loads it once.
        if (path.equals(currentPath) && !pendingTabReload) {
            return;
        }
        if (isCategoryTab) {
            timelineAdapter.resetTimeline();
        }
        pendingTabReload = false;
        thumbnailLoader.deprecatedNoOp();
        isCategoryTab = false;
        // Tab 0 follows the folder choice instead of the plain mixed album.
        if (currentTabIndex == 0) {
            if (recentMode) {
                loadData(LocalMixAlbum.mixAlbumPath, true, false, false, 0);
            } else {
                loadData(LocalMixAlbum.mixAlbumPath, true, true, false, bucketId);
            }
        } else {
            loadData(path, true, false, false, 0);
        }
        currentPath = path;
    }

    protected void loadViewModelData() {
        pickerViewModel.doLoad();
    }

    /**
     * Reloads the chosen category's media while it is open and refreshOnResume allows it.
     * Otherwise it reloads the category list.
     */
    private void loadCategoryOrAll() {
        if (inCategoryMode && refreshOnResume) {
            pickerViewModel.loadMediaListData(categoryId);
        } else {
            pickerViewModel.loadCategoryListData();
        }
    }

    private void addTabs() {
        // getTabTitles is called on every pass. With no host activity every tab is skipped and
        // allTab stays null.
        for (int i = 0; i < getTabTitles().length; ++i) {
            if (hostActivity == null) {
                continue;
            }
            String title = hostActivity.getResources().getString(getTabTitles()[i]);
            MaterialTabLayout.Tab tab = new MaterialTabLayout.Tab(getContext(), R.layout.layout_metrial_tab);
            // The tab whose title equals the "all" string becomes allTab, carries the folder-list
            // indicator and sets the initial currentTabId.
            if (title.equals(getString(R.string.template_screening_all))) {
                allTab = tab;
                allTab.setTitle(title);
                currentTabId = title;
                allTab.setIndicatorVisible(true);
            } else {
                tab.setTitle(title);
            }
            tabLayout.addTab(tab);
        }
    }

    private void updatePickerVisibility() {
        if (materialImportPicker != null) {
            materialImportPicker.showTipText();
        }
    }

    private void dismissTipPicker() {
        if (materialImportPicker != null) {
            materialImportPicker.hideTipText();
        }
    }

    /**
     * Builds the load parameters, swaps in a fresh loader and routes the result either to the
     * folder list or to the timeline's LiveData.
     */
    protected void loadData(Path dataPath, boolean isLoadByUser, boolean isSingleDir, boolean isDirData, int bucketId) {
        if (null == dataPath) {
            Debugger.logError("BaseMaterialListFragment", "doLoadData: the path is null.");
            return;
        }
        Debugger.logDebug("BaseMaterialListFragment", "doLoadData: path = " + dataPath + ", isLoadByUser = " + isLoadByUser + ",isSingleDir:"
                + isSingleDir + ",isDirData:" + isDirData + ",bucketId:" + bucketId + ",mCurrentTabIndex:" + currentTabIndex);
        // Tab 3 and tab 0 set the statistics album id. Other tabs leave it as it was.
        if (currentTabIndex == 3) {
            getPickStatistics().setAlbumId("Album_Custom");
        }
        if (currentTabIndex == 0) {
            getPickStatistics().setAlbumId("Album_All");
        }
        MediaLoadParam param = new MediaLoadParam(dataPath);
        param.setSelected(isSingleDir);
        param.setIndex(bucketId);
        if (null != dataLoader) {
            dataLoader.release();
        }
        // Reloading the same path object asks for at least the number of items already shown, so
        // paging does not shrink the list. Entry code 9 asks for Integer.MAX_VALUE instead.
        if (null != timelineAdapter && dataPath == currentPath) {
            param.setCount(timelineAdapter.getItemCount());
            if (fromWhere == 9) {
                param.setCount(Integer.MAX_VALUE);
            }
        }
        if (isDirData) {
            dataLoader = DataLoaderFactory.create(2);
            dataLoader.load(param, new BaseDataLoader.IDataLoadCallback<List<MediaDirInfo>>() {
                @Override
                public void onDataLoaded(List<MediaDirInfo> mediaDirs, boolean hasNextPage) {
                    Debugger.logDebug("BaseMaterialListFragment", "onLoaded: List<MediaDirInfo> mediaDirs");
                    // Folder results are dropped once the fragment is detached. A null list
                    // becomes empty.
                    if (hostActivity == null || !isAdded()) {
                        Debugger.logError("BaseMaterialListFragment", "onLoaded,activity null or not add");
                        return;
                    }
                    List<MediaDirInfo> dirList = null;
                    if (mediaDirs == null) {
                        dirList = new ArrayList<>();
                        Debugger.logDebug("BaseMaterialListFragment", "onLoaded\uff0cmediaDirs null");
                    } else {
                        dirList = mediaDirs;
                        Debugger.logDebug("BaseMaterialListFragment", "onLoaded\uff0cmediaDirs.size():" + dirList.size());
                    }
                    hasMore.getAndSet(hasNextPage);
                    Debugger.logDebug("BaseMaterialListFragment", "onLoaded: mCurrentTabIndex:" + BaseMaterialListFragment.this.currentTabIndex
                            + ",mCurTypeFirstTab" + BaseMaterialListFragment.this.currentTypeFirstTab);
                    // Results are applied only while tab 0's folder list is open. The synthetic
                    // "all" entry is put first, the diff is computed inside AsyncDbCommand and the
                    // adapter is updated on the main thread.
                    if (currentTabIndex == 0 && currentTypeFirstTab == 4) {
                        MediaDirInfo recentDir = createRecentMediaDirInfo(dirList);
                        dirList.add(0, recentDir);
                        List<MediaDirInfo> finalDirList = dirList;
                        new AsyncDbCommand() {
                            @Override
                            protected Object executeQuery() {
                                return computeDiff();
                            }

                            protected DiffUtil.DiffResult computeDiff() {
                                if (mediaDirAdapter != null) {
                                    return mediaDirAdapter.calculateDiff(finalDirList);
                                }
                                return null;
                            }
                        }.setCallback(new DaoResultCallback<DiffUtil.DiffResult>() {
                            @Override
                            public void onResult(DiffUtil.DiffResult diff) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaDirAdapter != null) {
                                            if (diff != null) {
                                                diff.dispatchUpdatesTo(mediaDirAdapter);
                                            }
                                            mediaDirAdapter.setMediaDirs(finalDirList);
                                            // When another page was pending, the folder list jumps
                                            // back to its first entry.
                                            if (hasMore.getAndSet(false) && mediaDirRecyclerView != null
                                                    && mediaDirAdapter.getItemCount() > 0) {
                                                mediaDirRecyclerView.scrollToPosition(0);
                                            }
                                        }
                                    }
                                });
                            }
                        }).execute();
                    }
                }
            }, isLoadByUser);
        } else {
            dataLoader = DataLoaderFactory.create(0);
            mediaItemLoadCallback = new BaseDataLoader.IDataLoadCallback<List<MediaItem>>() {
                @Override
                public void onDataLoaded(List<MediaItem> mediaItems, boolean hasNextPage) {
                    Debugger.logDebug("BaseMaterialListFragment", "onLoaded: List<MediaItem> mediaItems ");
                    if (lifecyclePerception == null) return;
                    hasMore.getAndSet(hasNextPage);
                    // A non-empty list from getCachedMediaItems replaces the loaded page. The
                    // default returns an empty list, so the loaded items are used.
                    List<MediaItem> cachedMediaItems = getCachedMediaItems();
                    if (cachedMediaItems != null && cachedMediaItems.size() > 0) {
                        lifecyclePerception.getLiveData().postValue(cachedMediaItems);
                    } else {
                        lifecyclePerception.getLiveData().postValue(mediaItems);
                    }
                }
            };
            dataLoader.load(param, mediaItemLoadCallback, isLoadByUser);
        }
    }

    /*** Items posted instead of the loaded ones when not empty. */
    protected List<MediaItem> getCachedMediaItems() {
        return new ArrayList<>();
    }

    /**
     * The "all" entry's count is the sum of all folder counts. For example, folders of 10 and 5
     * items give 15. Its cover comes from the first folder. With no folders the count is 0, and a
     * new entry gets an empty cover path.
     */
    protected MediaDirInfo createRecentMediaDirInfo(List<MediaDirInfo> dirs) {
        Debugger.logDebug("BaseMaterialListFragment", "getRecentMediaDirInfo,");
        if (dirs == null || dirs.isEmpty()) {
            if (recentMediaDirInfo == null) {
                recentMediaDirInfo = new MediaDirInfo(0, getString(R.string.template_screening_all), 0, 0, "");
            }
            recentMediaDirInfo.setCount(0);
            return recentMediaDirInfo;
        }

        MediaDirInfo firstDir = dirs.get(0);
        int total = 0;
        for (int i = 0; i < dirs.size(); i++) {
            total += dirs.get(i).mCount;
        }
        // The same object is reused across loads and mutated in place.
        if (recentMediaDirInfo == null) {
            recentMediaDirInfo = new MediaDirInfo(0, getString(R.string.template_screening_all), total, firstDir.mCoverMediaType, firstDir.mCoverMediaPath);
        } else {
            recentMediaDirInfo.setCount(total);
            recentMediaDirInfo.setCoverMediaType(firstDir.mCoverMediaType);
            recentMediaDirInfo.setCoverMediaPath(firstDir.mCoverMediaPath);
        }
        recentMediaDirInfo.setRecentDir(true);
        Debugger.logDebug("BaseMaterialListFragment", "getRecentMediaDirInfo,result:" + recentMediaDirInfo);
        return recentMediaDirInfo;
    }

    /**
     * Asks the category fragment to show its category view with 0 as its second argument.
     */
    protected void showCategoryList() {
        if (categoryFragment != null) {
            categoryFragment.showCategoryView(Boolean.valueOf(true), 0);
        }
    }

    protected void showCategoryFragment() {
        // The picker bar stays visible in multi-select modes and is hidden in mode 1. The tabs
        // come back.
        int visibility = allowsMultiSelect() ? View.VISIBLE : View.GONE;
        Debugger.logDebug("BaseMaterialListFragment", "showCategoryTypeFragment visible:" + visibility);
        materialImportPicker.setPickViewVisible(visibility);
        tabLayout.setVisibility(View.VISIBLE);
        if (getResources().getString(R.string.class_type_folder).equals(currentTabId)) {
            getPickStatistics().setAlbumId("Album_Custom");
        }
        // Posts state 2 and shows the category fragment. Because inCategoryMode is cleared first,
        // loadCategoryOrAll reloads the category list.
        pickerViewModel.getStateLiveData().postValue(new MaterialFragmentStateMsg<>(2));
        setCategoryVisible(true);
        inCategoryMode = false;
        loadCategoryOrAll();
    }

    /**
     * Only album tabs use the empty page. No items removes the grid's child views, hides the grid
     * and shows the "no data" text.
     */
    protected void updateEmptyState() {
        if (!isCategoryTab) {
            if (timelineAdapter.getItemCount() > 0) {
                timelineRecyclerView.setVisibility(View.VISIBLE);
                emptyPageView.setVisibility(View.GONE);
            } else {
                timelineRecyclerView.removeAllViews();
                timelineRecyclerView.setVisibility(View.GONE);
                emptyPageView.setVisibility(View.VISIBLE);
                emptyPageView.showNoData(getString(R.string.timeline_empty_page_text));
            }
        }
    }

    /**
     * Loads the category's media by its subtitle, hides the tabs and the grid until the list
     * arrives, and resets the timeline. It marks category mode so back, resume and the next tab
     * switch all reload.
     */
    public void onCategorySelected(CategoryInfo info) {
        categoryId = info.getSubtitle();
        pickerViewModel.loadMediaListData(categoryId);
        timelineRecyclerView.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        timelineAdapter.resetTimeline();
        // The bar is refreshed only in mode 1. Other modes keep the bar as it is.
        refreshPickerBar(materialMode == 1);
        inCategoryMode = true;
        refreshOnResume = true;
        pendingTabReload = true;
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {
        if (hasSelection) {
            StatisticsEvent mediaSelectEvent = getPickStatistics().createEvent("media_select");
            mediaSelectEvent.putParam("select_type", "3");
            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaSelectEvent));
        } else {
            StatisticsEvent mediaDeselectEvent = getPickStatistics().createEvent("media_deselect");
            mediaDeselectEvent.putParam("deselect_type", "2");
            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaDeselectEvent));
        }
        if (pendingAutoScroll) {
            pendingAutoScroll = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int selCount = materialImportPicker == null ? 0 : materialImportPicker.getSelectedCount();
                    if (selCount > 0) {
                        showPickerBar(selCount);
                        timelineRecyclerView.smoothScrollBy(0, pickerHeight);
                    }
                }
            });
        }
    }

    /**
     * Reads from the view model, so it needs observeViewModel to have run.
     */
    public MaterialPickStatistics getPickStatistics() {
        return pickerViewModel.getStatistics();
    }

    /**
     * Both preview callbacks pass type 4, which updatePickerSelection reports as a media_preview
     * event. onItemChosen always checks.
     */
    @Override
    public void onItemSelectChanged(MediaItem item, boolean isChecked) {
        onItemChecked(item, isChecked, 4);
    }

    @Override
    public void onItemChosen(MediaItem item) {
        onItemChecked(item, true, 4);
    }

    /**
     * 数据加载回调.
     *
     * @param materialItems 返回的数据
     */
    public void onItemsLoaded(List<MediaItem> materialItems) {
        // Results are ignored without storage permission. An empty or null result for a single
        // folder on tab 0 switches back to all recent media, retitles the tab and reloads instead
        // of leaving a blank grid.
        if (!PermissionUtils.hasStoragePermissions(getActivity())) return;
        if (materialItems == null || materialItems.size() == 0) {
            if (currentTabIndex == 0 && !recentMode) {
                Debugger.logDebug("BaseMaterialListFragment", "onLoaded,force show recent");
                recentMode = true;
                currentTabId = getString(R.string.template_screening_all);
                allTab.setTitle(currentTabId);
                loadData(LocalMixAlbum.mixAlbumPath, true, false, false, 0);
                return;
            }
        }
        // An empty list in recent mode still reaches updateTimelineData, which then shows the
        // empty page.
        if (materialItems == null) {
            Debugger.logWarn("BaseMaterialListFragment", "onLoaded: data is null");
            return;
        }
        refreshOnResume = true;
        Debugger.logDebug("BaseMaterialListFragment", "onLoaded: size:" + materialItems.size());
        updateTimelineData(materialItems);
    }

    /**
     * Computes the diff inside AsyncDbCommand and applies it on the main thread. It skips the
     * update when the host is finishing, destroyed or the fragment is being removed.
     */
    private void updateTimelineData(final List<MediaItem> items) {
        if (timelineAdapter == null) {
            return;
        }

        new AsyncDbCommand() {
            @Override
            protected Object executeQuery() {
                return computeDiff();
            }

            protected DiffUtil.DiffResult computeDiff() {
                return timelineAdapter.updateMediaItems(items);
            }
        }.setCallback(new DaoResultCallback<DiffUtil.DiffResult>() {
            @Override
            public void onResult(DiffUtil.DiffResult diff) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hostActivity == null || hostActivity.isFinishing()
                                || hostActivity.isDestroyed() || isRemoving()) {
                            Debugger.logError("BaseMaterialListFragment", "updateTimelineData, error fragment state");
                            return;
                        }
                        // The order matters. The diff must be applied before selectPendingItems
                        // looks up adapter positions, and auto-scroll and the empty state run
                        // after the pending selection.
                        timelineAdapter.clearTimeline();
                        if (diff != null) {
                            diff.dispatchUpdatesTo(timelineAdapter);
                        }
                        // With another page pending, missing items are kept and the list returns
                        // to the top. Otherwise missing items are dropped.
                        boolean needScroll = BaseMaterialListFragment.this.hasMore.getAndSet(false);
                        timelineAdapter.removeMissingItems(!needScroll);
                        selectPendingItems(items);
                        if (needScroll) {
                            timelineRecyclerView.scrollToPosition(0);
                        }
                        onMediaItemsChanged(items);
                        // Mode 3 never auto-scrolls to the saved item.
                        if (materialMode != 3) {
                            autoScrollToLastMediaItem();
                        }
                        updateEmptyState();
                        currentMediaItems.clear();
                        currentMediaItems.addAll(items);
                        if (previewPageView != null) {
                            previewPageView.updateMediaItems(items);
                        }
                    }
                });
            }
        }).execute();
    }

    /*** Called after the timeline data has been updated. */
    public void onMediaItemsChanged(List<MediaItem> items) {
    }

    /*** Scrolls to the given item. */
    protected void scrollToLastSelect(MediaItem lastSelectedItem) {
        // Marks the scroll as done so later loads during the same visit do not jump again.
        // onResume clears the mark.
        int position = timelineAdapter.getItemPosition(lastSelectedItem);
        Debugger.logDebug("BaseMaterialListFragment", "dealAutoScrollForLastSelect, " + "mediaItem Postion:" + position);
        scrollToPosition(position);
        scrolledToLastSelect = true;

    }

    protected void scrollToPosition(int position) {
        // Positions at or below 0 are ignored. The item's top is placed one date-row height below
        // the top edge.
        if (position > 0) {
            ScrollBySpeedGridLayoutManager grid =
                    (ScrollBySpeedGridLayoutManager) timelineRecyclerView.getLayoutManager();
            if (grid != null) {
                grid.scrollToPositionWithOffset(position, getResources().getDimensionPixelSize(R.dimen.timeline_date_text_view_height));
            }
        }
    }

    protected void autoScrollToLastMediaItem() {
        // Jumps only when the saved item came from the current tab and no jump has happened since
        // onResume.
        WrapperMediaItem wrapperMediaItem = MaterialAutoPositionHelper.getLastPositionItem(isAutoPositionEnabled());
        if (wrapperMediaItem != null) {
            Debugger.logDebug("BaseMaterialListFragment", "autoScrollToLastMediaItemPosition,:" + wrapperMediaItem.mTabIndex + ", mCurrentTabIndex:" + currentTabIndex);
            if (wrapperMediaItem.mTabIndex == currentTabIndex
                    && !scrolledToLastSelect) {
                scrollToLastSelect(wrapperMediaItem.mMediaItem);
            }
        } else {
            Debugger.logDebug("BaseMaterialListFragment", "autoScrollToLastMediaItemPosition wrapperMediaItem null");
        }
    }

    /**
     * Returns a flag for how the adapter treats the item. The checks run in order: unsupported
     * MIME type 1, too short 2, under the duration limit 4 (or 256 for a preset path), preset item
     * of a special entry 128, otherwise 0.
     */
    @Override
    public int getItemValue(final MediaItem item) {
        if (!VideoTypeUtils.isSupportedMimeType(getContext(), item.getMediaTypeName())) {
            return 1;
        }
        if (!VideoTypeUtils.isLongEnough(item)) {
            return 2;
        }
        // The limit is divided by 1000 with integer division. For example, 5500 becomes 5.
        if (needDurationLimit && !VideoTypeUtils.isDurationAtLeast(item, limitDuration / 1000L)) {
            // preset items that miss the limit are still marked as chosen
            String filePath = item.getFilePath();
            return presetMediaPaths.size() > 0 && presetMediaPaths.contains(filePath) ? 256 : 4;
        }

        if (presetMediaPaths.size() > 0 && isFromSpecialEntry()) {
            String filePath = item.getFilePath();
            if (presetMediaPaths.contains(filePath)) {
                return 128;
            }
        }
        return 0;
    }

    /**
     * In mode 1 every check clears the picker first. Only a type 2 or 4 check is then applied,
     * without showing the bar, and refreshBottomState follows. Other modes add or remove with the
     * bar shown automatically.
     */
    @Override
    public void onItemChecked(MediaItem item, boolean isChecked, int type) {
        if (materialMode == 1) {
            resetPicker();
            if (materialImportPicker.getSelectedCount() < 1 && (type == 2 || type == 4)) {
                updatePickerSelection(item, isChecked, type, false, false, false);
                refreshBottomState();
            }
            return;
        }
        updatePickerSelection(item, isChecked, type, true, false, false);
    }

    /**
     * Ignored in mode 1. The bar is not touched here. pendingAutoScroll lets onSelectionChanged
     * bring it back afterwards.
     */
    @Override
    public void onItemUnchecked(MediaItem item, boolean isChecked, int type) {
        if (materialMode != 1) {
            pendingAutoScroll = true;
            updatePickerSelection(item, isChecked, type, false, false, false);
        }
    }

    /**
     * When the recycled view lies under the visible picker bar, the grid scrolls up by the bar
     * height.
     */
    @Override
    public void onViewRecycled(View itemView) {
        if (isViewAtBottom(itemView)) {
            timelineRecyclerView.smoothScrollBy(0, pickerHeight);
        }
    }

    /**
     * Fast repeat clicks are ignored. Each click inflates a new preview page on top of the
     * activity content and removes the previous one.
     */
    @Override
    public void onMediaItemClick(final MediaItem item, final int position, final View itemView, List<MediaItem> currentList) {
        if (itemView == null) {
            Debugger.logError("BaseMaterialListFragment", "onMediaItemPreview itemView is null." + ", position = " + position + ", item = " + item);
            return;
        }
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn("BaseMaterialListFragment", "onMediaItemPreview isDoubleClick pos = " + position);
            return;
        }
        if (previewPageView != null) {
            contentView.removeView(previewPageView);
        }
        previewPageView = (PreviewPageView) LayoutInflater.from(getContext()).inflate(R.layout.material_preview_page, null);
        if (previewPageView != null) {
            previewPageView.setEnterMode(materialMode == 1, isPreviewEnterWithItem(), isPreviewEnterAlternate());
            previewPageView.setOnPreviewPageListener(this);
            contentView.addView(previewPageView);
            contentView.bringChildToFront(previewPageView);
            // Single preview mode shows only this item. Otherwise the preview pages through
            // currentMediaItems starting at the clicked position.
            if (isSinglePreviewMode()) {
                previewPageView.enterPreviewWithItem(timelineRecyclerView, itemView, item, true);
            } else {
                previewPageView.enterPreview(timelineRecyclerView, position, itemView, currentMediaItems, currentList);
            }
        }
        Debugger.logDebug("BaseMaterialListFragment", "onMediaItemPreview, position = " + position + ", item = " + item + ", itemView = " + itemView);
    }

    protected boolean isPreviewEnterWithItem() {
        return false;
    }

    protected boolean isPreviewEnterAlternate() {
        return false;
    }

    /**
     * For example, with a 2000 px grid and a 300 px bar the visible bottom is 1700. An item at y
     * 1600 with height 200 ends at 1800 and counts as covered, but only while the bar is visible.
     */
    private boolean isViewAtBottom(View itemView) {
        if (itemView == null) {
            return false;
        }
        float itemBottomY = itemView.getY() + itemView.getHeight();
        float visibleBottom = timelineRecyclerView.getHeight() - pickerHeight;
        return itemBottomY > visibleBottom && materialImportPicker.getPickViewVisibility() == View.VISIBLE;
    }

    /**
     * Looks up the item's place in the picker's selection list and shows it as its number.
     */
    private void refreshPickedItemAt(MediaItem mediaItem) {
        if (mediaItem == null) return;
        int index = materialImportPicker.getSelectedItems().indexOf(mediaItem);
        refreshPickedNumber(index, mediaItem);
    }

    /**
     * Renumbers from start to the end of the selection after a removal. For example, removing the
     * 2nd of 4 picks gives start 1, and the items now at indices 1 and 2 show 2 and 3.
     * Out-of-range starts do nothing.
     */
    private void refreshPickedIndexes(int start) {
        if (materialImportPicker == null) return;
        int endIndex = materialImportPicker.getSelectedItems().size();
        if (start < 0 || start > endIndex) {
            return;
        }
        for (int index = start; index < endIndex; ++index) {
            refreshPickedNumber(index, materialImportPicker.getSelectedItems().get(index));
        }
    }

    /**
     * Renumbers the inclusive span between both indices after a move. For example, moving 0 to 2
     * renumbers indices 0, 1 and 2.
     */
    private void refreshPickedRange(int fromPos, int toPos) {
        int endIndex = this.materialImportPicker.getSelectedItems().size();
        if (fromPos < 0 || fromPos > endIndex || toPos < 0 || toPos > endIndex) {
            return;
        }
        int start = Math.min(fromPos, toPos);
        int end = Math.max(fromPos, toPos);
        for (int index = start; index <= end; ++index) {
            refreshPickedNumber(index, materialImportPicker.getSelectedItems().get(index));
        }
    }

    /**
     * Only updates a holder that is on screen with view type 2. Off-screen cells take their number
     * from setSelectedIndex when they bind.
     */
    private void refreshPickedNumber(int index, MediaItem mediaItem) {
        if (mediaItem == null) return;
        int tlPos = timelineAdapter.getItemPosition(mediaItem);
        RecyclerView.ViewHolder viewHolder = timelineRecyclerView.findViewHolderForAdapterPosition(tlPos);
        if (viewHolder == null || viewHolder.getItemViewType() != 2) return;
        MediaItemViewHolder itemHolder = (MediaItemViewHolder) viewHolder;
        CheckedMediaItemTextView numberTextView = itemHolder.checkedText;
        // Single-select mode hides the number and clears the holder's selection. Otherwise the
        // number is 1-based, so index 0 shows "1".
        if (isSingleSelectMode()) {
            numberTextView.setVisibility(View.GONE);
            if (viewHolder instanceof MediaItemViewHolder) {
                (itemHolder).clearSelectedItems();
            }
        } else {
            mediaItem.setSelectedIndex(index + 1);
            numberTextView.setText(String.valueOf(index + 1));
        }
    }

    protected boolean isSingleSelectMode() {
        return materialMode == 1;
    }


    /**
     * Central add/remove path for picks. With needSetPickBar false it also keeps pickerMediaSet
     * and pickedWrapperItems in step; with true only the picker and the numbers change. The bar is
     * refreshed and statistics are reported afterwards.
     */
    public void updatePickerSelection(MediaItem mediaItem, boolean isChecked, int type, boolean autoShowBar, boolean needSetPickBar, boolean isAutoSelect) {
        boolean selectResult = false;
        if (materialImportPicker != null) {
            if (!needSetPickBar) {
                Path path = null;
                String trackedAlbumId;
                // Tags the wrapper with the tab's album path and a statistics label. Tab 3 has no
                // path, and its label is "category".
                if (currentTabIndex == 0) {
                    path = LocalMixAlbum.mixAlbumPath;
                    trackedAlbumId = "recent_" + currentTabId;
                } else if (currentTabIndex == 1) {
                    path = LocalVideoAlbum.ALBUM_PATH;
                    trackedAlbumId = "video";
                } else if (currentTabIndex == 2) {
                    path = LocalImageAlbum.albumPath;
                    trackedAlbumId = "picture";
                } else {
                    trackedAlbumId = "category";
                }
                WrapperMediaItem wrapperMediaItem = new WrapperMediaItem(mediaItem, currentTabIndex, path);
                wrapperMediaItem.label = trackedAlbumId;
                if (isChecked) {
                    selectResult = materialImportPicker.selectItem(mediaItem);
                    if (selectResult) {
                        Debugger.logDebug("BaseMaterialListFragment", "mPickerMediaSet add");
                        pickerMediaSet.put(mediaItem, wrapperMediaItem);
                        pickedWrapperItems.add(wrapperMediaItem);
                        refreshPickedItemAt(mediaItem);
                    }
                } else {
                    // Removal goes by the item's index in the picker. Every wrapper equal to the
                    // item is dropped, and the later numbers shift down.
                    int position = materialImportPicker.getSelectedItems().indexOf(mediaItem);
                    if (materialImportPicker.removeItem(position)) {
                        Debugger.logDebug("BaseMaterialListFragment", "mPickerMediaSet,remove");
                        pickerMediaSet.remove(mediaItem);
                        Iterator<WrapperMediaItem> iterator = pickedWrapperItems.iterator();
                        while (iterator.hasNext()) {
                            WrapperMediaItem item = iterator.next();
                            if (item.mMediaItem.equals(mediaItem)) {
                                iterator.remove();
                            }
                        }
                        refreshPickedIndexes(position);
                    }
                }
            } else {
                if (isChecked) {
                    selectResult = materialImportPicker.selectItem(mediaItem);
                    if (selectResult) {
                        refreshPickedItemAt(mediaItem);
                    }
                } else {
                    int pickPosition = materialImportPicker.getSelectedItems().indexOf(mediaItem);
                    Debugger.logDebug("BaseMaterialListFragment", "updateSelectViews, pickerMediaAdapterPos:" + pickPosition);
                    if (materialImportPicker.removeItem(pickPosition)) {
                        refreshPickedIndexes(pickPosition);
                    }
                }
            }
        }
        refreshPickerBar(autoShowBar);
        // A check the picker refused sends no statistics.
        if (!selectResult && isChecked) {
            return;
        }
        // Type -1 reports nothing and type 4 reports a preview select or unselect. The other types
        // report media_select or media_deselect with their mapped codes, marking guided entry from
        // "template_guide_enter".
        if (type != -1 && type != 4) {
            if (isChecked) {
                StatisticsEvent mediaSelectEvent = getPickStatistics().createEvent("media_select");
                mediaSelectEvent.putParam("enter_page", getPickStatistics().getEnterPage());
                mediaSelectEvent.putParam("select_type", getSelectTypeValue(type));
                String enterPage = getPickStatistics().getEnterPage();
                if (isAutoSelect) {
                    mediaSelectEvent.putParam("select_result", "true");
                }
                if ("template_guide_enter".equals(enterPage)) {
                    mediaSelectEvent.putParam("is_guide", "true");
                } else {
                    mediaSelectEvent.putParam("is_guide", "false");
                }
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaSelectEvent));
            } else {
                StatisticsEvent mediaDeselectEvent = getPickStatistics().createEvent("media_deselect");
                mediaDeselectEvent.putParam("deselect_type", getDeselectTypeValue(type));
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaDeselectEvent));
            }
        } else if (type == 4) {
            StatisticsEvent mediaPreviewEvent = getPickStatistics().createEvent("media_preview");
            mediaPreviewEvent.putParam("enter_page", getPickStatistics().getEnterPage());
            if (isChecked) {
                mediaPreviewEvent.putParam("oper_type", "select");
                if (isAutoSelect) {
                    mediaPreviewEvent.putParam("select_result", "true");
                }
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaPreviewEvent));
            } else {
                mediaPreviewEvent.putParam("oper_type", "unselect");
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaPreviewEvent));
            }
        }
    }

    /**
     * Called when an item is removed from the picker bar. The grid cell is unmarked, the
     * bookkeeping is removed, the bar is refreshed so it hides at zero, and the numbers from the
     * removed index onward are renumbered.
     */
    @Override
    public void onItemUnselected(int check, MediaItem mediaItem) {
        if (timelineAdapter != null) {
            timelineAdapter.setItemSelected(mediaItem, false);
        }
        pickerMediaSet.remove(mediaItem);
        Iterator<WrapperMediaItem> iterator = pickedWrapperItems.iterator();
        while (iterator.hasNext()) {
            WrapperMediaItem item = iterator.next();
            if (item.mMediaItem.equals(mediaItem)) {
                iterator.remove();
            }
        }
        refreshPickerBar(true);
        refreshPickedIndexes(check);

        StatisticsEvent mediaDeselectEvent = getPickStatistics().createEvent("media_deselect");
        mediaDeselectEvent.putParam("deselect_type", "3");
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaDeselectEvent));
    }

    /**
     * Mirrors a reorder in the picker bar in the adapter, then renumbers every index between the
     * two positions.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        timelineAdapter.swapMediaItems(fromPosition, toPosition);
        refreshPickedRange(fromPosition, toPosition);
    }

    /**
     * Result 102 or 103 closes the activity. Only 102 marks it as a save, which stops
     * onDestroyView from storing the auto-position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102 || resultCode == 103) {
            if (hostActivity != null) {
                hostActivity.finish();
            }
            if (resultCode == 102) {
                finishedBySave = true;
            }
        }
    }

    /*** @return 是否被消费 */
    public boolean handleBackPressed() {
        // Returns true when the fragment handled the key. A preview that is still animating
        // swallows the key, and an open preview closes and refreshes the grid's selection.
        if (previewPageView != null && previewPageView.isEnterPreview()) {
            if (previewPageView.isAnimating()) {
                Debugger.logDebug("BaseMaterialListFragment", "onBackPressed is preview page , return.");
                return true;
            }
            previewPageView.exitPreview();
            timelineAdapter.refreshItemSelection();

            StatisticsEvent mediaPreviewEvent = getPickStatistics().createEvent("media_preview");
            mediaPreviewEvent.putParam("enter_page", getPickStatistics().getEnterPage());
            mediaPreviewEvent.putParam("oper_type", "click_back");
            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(mediaPreviewEvent));
            return true;
        }
        // Outside category mode, an open folder list closes first. With nothing picked, or in mode
        // 3, false lets the host handle the key. Otherwise the abandon dialog is created once and
        // shown.
        if (!inCategoryMode) {//列表中，返回按钮弹框流程，推出流程等
            if (currentTabIndex == 0 && currentTypeFirstTab == 4) {
                currentTypeFirstTab = 0;
                mediaDirContainer.setVisibility(View.GONE);
                loadDataInDir();
                allTab.toggleIndicatorRotation();
                return true;
            }
            if (materialImportPicker != null) {
                StatisticsEvent backEvent = getPickStatistics().createEvent("back");
                backEvent.putParam("back_result", "2");
                backEvent.putParam("select_media_cnt", String.valueOf(materialImportPicker.getSelectedCount()));
                addCommonStatistics(backEvent);
                getPickStatistics().dispatchReport(new BaseStatistic.EventReport(backEvent));
            }
            if (materialImportPicker == null || materialImportPicker.getSelectedCount() <= 0
                    || materialMode == 3) {
                return false;
            }
            if (abandonDialog == null) {
                abandonDialog = CustomAlertDialog.createDeleteDialog(hostActivity, 5);
                abandonDialog.setPositiveTextColor(getContext().getColor(R.color.dialog_warn_txt));
                abandonDialog.setMessage(R.string.picker_activity_abandon_content)
                        .setPositiveButton(R.string.picker_abandon_button_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog's result always carries
                                        // "editor_is_from_import_clip". In mode 2 putExtra
                                        // overwrites the earlier false with true.
                                        Intent intent = new Intent();
                                        intent.putExtra("editor_is_from_import_clip", false);
                                        if (pickedWrapperItems.size() > 0) {
                                            intent.putExtra("import_add_is_normal_compile", false);
                                        }
                                        if (materialMode == 2) {
                                            intent.putExtra("editor_is_from_import_clip", true);
                                        }
                                        hostActivity.setResult(Activity.RESULT_OK, intent);
                                        StatisticsEvent backEvent = getPickStatistics().createEvent("back");
                                        backEvent.putParam("back_result", "1");
                                        backEvent.putParam("select_media_cnt", String.valueOf(materialImportPicker.getSelectedCount()));
                                        addCommonStatistics(backEvent);
                                        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(backEvent));
                                        hostActivity.finish();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        StatisticsEvent backEvent = getPickStatistics().createEvent("back");
                                        backEvent.putParam("back_result", "0");
                                        backEvent.putParam("select_media_cnt", String.valueOf(materialImportPicker.getSelectedCount()));
                                        addCommonStatistics(backEvent);
                                        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(backEvent));
                                    }
                                });
            }
            abandonDialog.show();
        } else {
            // In category mode, diffs the timeline against an empty list on the app thread pool,
            // clears it on the main thread and returns to the category list. It then sets the
            // category-change channel on LiveDataBus to false.
            List<MediaItem> items = new ArrayList<>();
            AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<DiffUtil.DiffResult>() {
                @Override
                public DiffUtil.DiffResult run(ThreadPool.JobContext jc) {
                    return timelineAdapter.updateMediaItems(items);
                }
            }, new FutureListener<DiffUtil.DiffResult>() {
                @Override
                public void onFutureDone(final Future<DiffUtil.DiffResult> future) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timelineAdapter.clearTimeline();
                            DiffUtil.DiffResult diff = future.get();
                            if (diff != null) {
                                diff.dispatchUpdatesTo(timelineAdapter);
                            }
                            timelineAdapter.removeMissingItems(true);
                            currentMediaItems.clear();
                            currentMediaItems.addAll(items);
                            if (previewPageView != null) {
                                previewPageView.updateMediaItems(items);
                            }

                            showCategoryList();
                            showCategoryFragment();
                            LiveDataBus.getInstance().getChannel("material_category_info_select_change").setValue(false);
                        }
                    });
                }
            });
        }
        return true;
    }


    /**
     * Copies every common statistics parameter with a non-null key onto the event.
     */
    private void addCommonStatistics(StatisticsEvent event) {
        Map<String, String> commonStatistics = CommonStatisticsKey.getInstance().getCommonParams();
        if (commonStatistics != null) {
            for (Map.Entry<String, String> item : commonStatistics.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
    }

    /**
     * Called when the picker bar finishes, and checks whether the material load is complete.
     */
    @Override
    public void onPickDone(List<MediaItem> selectedItems) {
        refreshBottomState();
    }


    /*** Get material statistics AlbumID */
    public static String getAlbumIdForPath(String albumPath) {
        // Compared case-insensitively. An empty path gives "null", and any path other than the
        // three albums gives "Album_Custom".
        String albumId = "null";
        if (TextUtil.isEmpty(albumPath)) {
            return albumId;
        }
        Debugger.logDebug("BaseMaterialListFragment", "getMaterialAlbumID, pathId:" + albumPath);
        if (albumPath.equalsIgnoreCase(LocalMixAlbum.mixAlbumPath.toString())) {
            albumId = "Album_All";
        } else if (albumPath.equalsIgnoreCase(LocalImageAlbum.albumPath.toString())) {
            albumId = "Album_Picture";
        } else if (albumPath.equalsIgnoreCase(LocalVideoAlbum.ALBUM_PATH.toString())) {
            albumId = "Album_Video";
        } else {
            albumId = "Album_Custom";
        }
        return albumId;
    }

    /**
     * Clears only the picker. The maps and lists of this class keep their entries.
     */
    protected void resetPicker() {
        if (this.materialImportPicker != null) {
            this.materialImportPicker.clearSelection();
        }
    }

    /**
     * Uses the runtime subclass's simple name, which observeViewModel passes to the view model as
     * the enter source.
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    private void onScrollLoadMore(int visiblePosition, int dx, int dy) {
        // Only downward scrolls ask the loader for more, using the last fully visible position.
        if (dataLoader != null && dy > 0) {
            dataLoader.tryLoadNextPage(visiblePosition);
        }
    }

    /**
     * Tabs 0 to 2 report "album", tab 3 reports "label", and any other index reports "null".
     */
    public static String getTabTypeName(int titleId) {
        String tabId = "null";
        switch (titleId) {
            case 0:
            case 1:
            case 2:
                tabId = "album";
                break;
            case 3:
                tabId = "label";
                break;
        }
        return tabId;
    }


    /**
     * Types 1 to 3 map to the same digit and anything else maps to "null".
     */
    public static String getSelectTypeValue(int selectType) {
        String result = "null";
        switch (selectType) {
            case 1:
                result = "1";
                break;
            case 2:
                result = "2";
                break;
            case 3:
                result = "3";
                break;
        }
        return result;
    }


    /**
     * Type 2 maps to "1", type 3 to "2", and anything else to "null".
     */
    public static String getDeselectTypeValue(int selectType) {
        String result = "null";
        switch (selectType) {
            case 2:
                result = "1";
                break;
            case 3:
                result = "2";
                break;
        }
        return result;
    }

    /**
     * Message carried by the view model's state LiveData: an int state plus an optional payload.
     * Here state 2 is posted without a payload, and state 3 is read with a CategoryInfo payload.
     */
    public static class MaterialFragmentStateMsg<T> {
        public int state;
        public T payload;

        public MaterialFragmentStateMsg(int state) {
            this.state = state;
        }

        public MaterialFragmentStateMsg(int state, T payload) {
            this.state = state;
            this.payload = payload;
        }

    }

}
