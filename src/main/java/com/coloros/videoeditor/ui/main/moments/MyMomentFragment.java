/*
 * Shows the user's moments as a vertical list that loads more entries on pull-up, and switches
 * among a loading placeholder, an empty view, a locked-mode prompt and a storage-permission
 * prompt. The view model does the loading. The fragment observes four LiveData streams from it
 * (full timeline, next page, removed position, selected item) and pushes each one into the
 * adapter, which shares the momentItems list. Most paths that start a request first check and then
 * set the loadingMore flag, and the timeline and page observers clear it. A runnable reports
 * exposure statistics one second after scrolling settles or new data arrives.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BetterSmartRefreshLayout;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LightningView;
import com.coloros.common.ui.MainRecyclerViewTopRecord;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.ui.recycleview.WrapContentLinearLayoutManager;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.imageloader.MediaPickerThumbnailLoader;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.userMode.UserMode;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.pribelio.statistic.impl.MyMomentStatistics;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyMomentFragment extends BaseFragment implements IFragment {

    private static final String TAG = "MyMomentFragment";

    private BetterSmartRefreshLayout refreshLayout;
    private TemplateListRecyclerView recyclerView;

    private View loadingView;
    private DataLoadView noDataView;
    private DataLoadView noCompleteView;
    private DataLoadView noStorageView;
    private TextView noCompleteSettingBtn;
    private TextView noStorageSettingBtn;

    private WrapContentLinearLayoutManager layoutManager;
    private MyMomentAdapter adapter;

    private MyMomentViewModel viewModel;
    /**
     * Backing list given to the adapter at construction. Each timeline emission clears and refills
     * it, so it holds only the latest emission.
     */
    private List<BaseItemData> momentItems = new ArrayList<>();
    /**
     * True while a load or next-page request is running. It is set before load or refreshOptList
     * is called and reset by the timeline and page observers, so repeated pull-ups do not start
     * duplicate requests.
     */
    private boolean loadingMore = false;

    /**
     * Milliseconds captured when the view is created and again on entry. initView subtracts it to
     * report the dwell duration.
     */
    private long startTime;
    private MediaPickerThumbnailLoader thumbnailLoader;
    private MyMomentStatistics statistics;
    private int scrollTopPosition;
    private int firstVisiblePosition;
    /**
     * Item count past which go-to-top jumps before animating. With 40 as the first visible
     * position, the list jumps to 10 and then smooth-scrolls from 10 to 0.
     */
    private int scrollThreshold = 10;
    private String momentTag;
    /**
     * Static, so every instance shares one key. onDestroyView clears it.
     */
    private static String momentKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the fragment rather than its view, so the same view model stays in place
        // across view recreation. init runs once per fragment creation.
        viewModel = ViewModelProviders.of(this).get(MyMomentViewModel.class);
        viewModel.init();

        // One loader per fragment. The adapter uses the same instance, and onDestroy releases it.
        thumbnailLoader = new MediaPickerThumbnailLoader(true, activity);

        // The observer uses the fragment as its lifecycle owner, so it lives until onDestroy
        // instead of following the view.
        registerGoToTopObserver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The statistics object is kept across view recreations. Only the first creation seeds it
        // with the app launch timestamp.
        if (statistics == null) {
            statistics = new MyMomentStatistics();
            statistics.initWithStartTime(activity, AppLaunchStatistics.getInstance().getStartTimestamp());
        }
        // Gives the view model the same statistics instance that this fragment reports through.
        viewModel.statistics = statistics;
        startTime = System.currentTimeMillis();
        return inflater.inflate(R.layout.fragment_layout_main_mymoment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.view_loading);
        // The five shimmer views inside the loading placeholder are always started or stopped
        // together by the lightning helpers below.
        lightningView1 = loadingView.findViewById(R.id.lightning_view1);
        lightningView2 = loadingView.findViewById(R.id.lightning_view2);
        lightningView3 = loadingView.findViewById(R.id.lightning_view3);
        lightningView4 = loadingView.findViewById(R.id.lightning_view4);
        lightningView5 = loadingView.findViewById(R.id.lightning_view5);

        noDataView = view.findViewById(R.id.view_nodatas);
        // Each placeholder gets its texts once here and starts hidden. updateCompleteState, the
        // observers and the click handlers decide which one is shown.
        noDataView.showNoData(activity.getResources().getString(R.string.moment_prefer_none),
                activity.getResources().getString(R.string.moment_prefer_no_images));
        noDataView.setVisibility(View.GONE);

        noCompleteView = view.findViewById(R.id.view_nocomplete);
        noCompleteView.showNoData(activity.getResources().getString(R.string.moment_complete_none),
                activity.getResources().getString(R.string.moment_complete_none_msg));
        noCompleteView.setImageResource(R.drawable.icon_none_lock);
        noCompleteView.setVisibility(View.GONE);

        noStorageView = view.findViewById(R.id.view_nostorage);
        noStorageView.showNoData(activity.getResources().getString(R.string.moment_storage_none_permission),
                activity.getResources().getString(R.string.moment_storage_none_msg));
        noStorageView.setImageResource(R.drawable.icon_none_lock);
        noStorageView.setVisibility(View.GONE);

        // Both prompt buttons use the id load_setting_btn but are looked up inside different
        // parents. onSettingButtonClick tells them apart by comparing identity.
        noCompleteSettingBtn = noCompleteView.findViewById(R.id.load_setting_btn);
        noCompleteSettingBtn.setText(R.string.update_goto_grant_notification_permission);
        noCompleteSettingBtn.setVisibility(View.VISIBLE);
        noCompleteSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingButtonClick(view);
            }
        });

        noStorageSettingBtn = noStorageView.findViewById(R.id.load_setting_btn);
        noStorageSettingBtn.setText(R.string.update_goto_grant_notification_permission);
        noStorageSettingBtn.setVisibility(View.VISIBLE);
        noStorageSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingButtonClick(view);
            }
        });

        refreshLayout = (BetterSmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.finishRefresh(false);

        recyclerView = (TemplateListRecyclerView)view.findViewById(R.id.recycler_view);

        layoutManager = new WrapContentLinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the shared momentItems list plus the thumbnail loader and view
        // model, which are assigned directly as fields.
        adapter = new MyMomentAdapter(activity, momentItems);
        adapter.thumbnailLoader = thumbnailLoader;
        adapter.viewModel = viewModel;
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, an exposure report is scheduled for one second later.
                // Removing the callback first keeps only one report pending, and any new scroll
                // cancels it, so only rows that rest on screen for a full second are reported.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (viewModel != null) {
                        viewModel.setScrolling(false);
                    }

                    MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
                    MainSwitchHandler.getInstance().postDelayed(exposureRunnable, 1000);
                } else {
                    if (viewModel != null) {
                        viewModel.setScrolling(true);
                    }
                    MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Publishes whether item 0 is fully visible. When no item is completely visible
                // the position is -1, which counts as not at the top.
                scrollTopPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                MainRecyclerViewTopRecord.getInstance().setTopRecorded(scrollTopPosition == 0);
            }
        });

        recyclerView.setOnMoveTouchEventListener(new TemplateListRecyclerView.OnMoveTouchEventListener() {
            @Override
            public void onMove(float axisValue, float currPrecision, float maxPrecision, float ratio) {

            }

            @Override
            public void onMoveEnd() {
                // After a drag ends, passes isFirstMoveY to each visible holder that is a
                // BaseRecycleViewHolder. Other holder types are skipped.
                int mFirstTagPosition = layoutManager.findFirstVisibleItemPosition();
                int mLastTagPosition = layoutManager.findLastVisibleItemPosition();
                for (int i = mFirstTagPosition; i < mLastTagPosition; i++) {
                    RecyclerView.ViewHolder tempVh = recyclerView.findViewHolderForAdapterPosition(i);
                    if (tempVh instanceof BaseRecycleViewHolder) {
                        ((BaseRecycleViewHolder) tempVh).setSelected(recyclerView.isFirstMoveY());
                    }
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Ignores pull-ups while a request is already running. The next-page observer
                // clears the flag.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                viewModel.refreshOptList();
            }
        });

        // Shows the loading placeholder and hides the list and all three empty views until the
        // first timeline emission arrives.
        updateLoadingState(false);

        // Full-timeline observer. It replaces the list contents, shows the list, and falls back to
        // the empty view when the emission is empty.
        viewModel.getTimelineItems().observe(this, new Observer<List<BaseItemData>>() {
            @Override
            public void onChanged(@Nullable final List<BaseItemData> items) {
                Debugger.debug(TAG, "getMapLiveData");

                viewModel.onItemsChanged(items);
                long currentTime = System.currentTimeMillis();
                // The red-dot check runs when no show time is stored (the 0 default) or when the
                // stored time falls on a different calendar day than now.
                long shownTime = PrefUtils.getLong(activity, "my_monet_red_show_time", 0L);
                if (shownTime <= 0 || !TimeUtil.isSameDay(currentTime, shownTime)) {
                    viewModel.notifyRedDot(items);
                }
                updateLoadingState(true);
                momentItems.clear();
                refreshLayout.finishLoadMore(true);
                // items is read without a null check, so the view model must emit a list here.
                if (!items.isEmpty()) {
                    momentItems.addAll(items);
                    if (adapter != null) {
                        adapter.setItems(momentItems);
                        adapter.notifyDataSetChanged();
                    }

                    // Schedules exposure one second after new data, once the new rows have been
                    // bound.
                    MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
                    MainSwitchHandler.getInstance().postDelayed(exposureRunnable, 1000);
                }
                loadingMore = false;
                // Empty result: show the no-data view, hide the list, report the top as reached,
                // and cancel any pending exposure because no rows are shown.
                if (momentItems.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    MainRecyclerViewTopRecord.getInstance().setTopRecorded(true);
                    refreshLayout.setVisibility(View.GONE);
                    MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
                }
            }
        });

        // Next-page observer tied to the view lifecycle. A list is appended to the adapter. Null
        // ends load-more with failure and removes the loading footer.
        viewModel.getOptItems().observe(getViewLifecycleOwner(), new Observer<List<BaseItemData>>() {
            @Override
            public void onChanged(@Nullable List<BaseItemData> items) {
                loadingMore = false;
                refreshLayout.finishRefresh();
                if (items != null) {
                    if (adapter != null) {
                        adapter.appendData(items);
                    }
                } else {
                    refreshLayout.finishLoadMore(false);
                    if (adapter != null) {
                        adapter.removeLoadingFooter();
                    }
                }
            }
        });

        // Removal observer. Only the first entry of the sparse array is used, with the key as the
        // group index and the value as the index in that group, so {2: 5} removes item 5 of group
        // 2.
        viewModel.getUpdatedPositions().observe(this, new Observer<SparseIntArray>() {
            @Override
            public void onChanged(@Nullable SparseIntArray itemIndex) {

                if (itemIndex != null && itemIndex.size() > 0) {
                    int groupIndex = itemIndex.keyAt(0);
                    int index = itemIndex.valueAt(0);
                    if (adapter != null && adapter.removeItem(groupIndex, index)) {
                        // While a request is in flight, no second request is started.
                        if (loadingMore) {
                            return;
                        }
                        List datas = adapter.getItems();
                        // A single remaining item whose data is a String counts as no moments
                        // left, so the empty view appears. Otherwise the next page is requested.
                        if (datas.size() == 1 && ((BaseItemData)datas.get(0)).data instanceof String) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            loadingMore = true;
                            viewModel.refreshOptList();
                        }
                    }
                }
            }
        });

        // Forwards selected-item changes to the adapter for an in-place update.
        viewModel.getSelectedItem().observe(this, new Observer<BaseItemData>() {

            @Override
            public void onChanged(@Nullable BaseItemData baseImageData) {
                Debugger.debug(TAG, "getTodayLiveData");
                if (adapter != null) {
                    adapter.updateTimelineItem(baseImageData);
                }
            }
        });
        // Decides the first screen: the locked-mode prompt, the storage prompt, or starting the
        // load.
        updateCompleteState();
    }

    /**
     * Handles both prompt buttons. The complete-mode button first awaits
     * UserMode.checkCompleteMode and continues only on true. Both paths then show the storage
     * prompt if permission is missing, or else show loading and start a load unless one is
     * running.
     */
    private void onSettingButtonClick(View view) {
        if (view == noCompleteSettingBtn) {
            UserMode.checkCompleteMode(activity, "moment", false).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    onAgreed(aBoolean);
                }

                private void onAgreed(Boolean aBoolean) throws Exception {
                    // A null or false result, a missing activity or a host that is not
                    // MainActivity leaves the screen unchanged.
                    if (aBoolean != null && aBoolean && activity != null && activity instanceof MainActivity) {
                        if (!((MainActivity)activity).hasStoragePermission()) {
                            Debugger.debug(TAG, "onSelected,storage permission not allowed");
                            // Setting storagePermissionDenied lets onResume retry the load once
                            // permission has been granted.
                            storagePermissionDenied = true;
                            loadingView.setVisibility(View.GONE);
                            noStorageView.setVisibility(View.VISIBLE);
                            noCompleteView.setVisibility(View.GONE);
                        } else {
                            updateLoadingState(false);
                            if (loadingMore) {
                                return;
                            }
                            loadingMore = true;
                            viewModel.load();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                // A failed check leaves the screen as it is.
                private void onError(Throwable throwable) throws Exception {
                }
            });
        } else if (view == noStorageSettingBtn) {
            if (activity != null && activity instanceof MainActivity) {
                if (!((MainActivity)activity).hasStoragePermission()) {
                    Debugger.debug(TAG, "onClickUser,storage permission not allowed");
                    storagePermissionDenied = true;
                    loadingView.setVisibility(View.GONE);
                    noStorageView.setVisibility(View.VISIBLE);
                    noCompleteView.setVisibility(View.GONE);
                } else {
                    updateLoadingState(false);
                    if (loadingMore) {
                        return;
                    }
                    loadingMore = true;
                    viewModel.load();
                }
            }
        }
    }

    /**
     * Reads the locked flag of the user mode. When it is false, the complete-mode prompt is shown.
     * When it is true, the load starts if storage permission is held, and otherwise the storage
     * prompt replaces every other view. Either prompt marks the list as at its top.
     */
    private void updateCompleteState() {
        boolean completeMode = AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked();
        Debugger.debug(TAG, "showToUser completeMode=" + completeMode);
        if (!completeMode) {
            noCompleteView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            startLightningAnimation();
            MainRecyclerViewTopRecord.getInstance().setTopRecorded(true);
        } else {
            if (Utils.checkStoragePermission(activity)) {
                loadingMore = true;
                viewModel.load();
            } else {
                noStorageView.setVisibility(View.VISIBLE);
                noCompleteView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                MainRecyclerViewTopRecord.getInstance().setTopRecorded(true);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void registerGoToTopObserver() {
        // Listens on the shared bus key for go-to-top requests, one for each posted String.
        LiveDataBus.getInstance().with("main_new_create_fragment_go_to_top", String.class).observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String s) {
                // Jump close to the top first when far down, then scroll smoothly the rest of the way
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition > scrollThreshold) {
                    recyclerView.scrollToPosition(scrollThreshold);
                }
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    // Reports the items that are more than half visible
    private Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so the view or adapter may be gone by the time
            // it runs. Each is checked first.
            if(recyclerView == null) {
                return;
            }
            if(adapter == null || adapter.getItems() == null) {
                return;
            }

            int count = recyclerView.getChildCount();
            if (count <= 0) {
                return;
            }

            // Reports only while the fragment is attached, resumed and shown, so a hidden tab
            // produces no exposure.
            if(isAdded() && isResumed() && isVisible()) {
                SparseArray<BaseItemData> exposureList = new SparseArray<>();
                for(int i=0; i<=count; i++) {
                    View childView = recyclerView.getChildAt(i);
                    if(childView == null) {
                        Debugger.e(TAG, "childView["+i+"] is null");
                        continue;
                    }

                    // Child i is mapped to adapter index firstPosition + i. With 7 as the first
                    // visible position, child 2 is item 9.
                    int percent = ViewUtils.getVisiblePercent(childView, true);

                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    // Only rows more than 50 percent visible count, and an index past the end of
                    // the item list is dropped. Keying by adapter index keeps each item in the
                    // array at most once.
                    if(adapter.getItems() != null && percent > 50) {
                        int index = firstPosition + i;
                        if(index < adapter.getItems().size()) {
                            exposureList.put(index, adapter.getItems().get(index));
                        }
                    }
                }

                if (viewModel != null && exposureList.size() > 0) {
                    viewModel.reportExpose(statistics, exposureList);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending exposure report so it cannot run against a torn-down view, then clears
        // the shared moment key.
        MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
        setMomentKey(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the loader created in onCreate, which the adapter also holds.
        if(thumbnailLoader != null) {
            thumbnailLoader.release();
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * The tag is passed to prepareEditor and to reportEnter.
     */
    public void setMomentTag(String momentTag) {
        this.momentTag = momentTag;
    }

    /**
     * memoryData must not be null, because its items and memory are read without a check.
     */
    public void onMemoryDataLoaded(MemoryData memoryData) {
        // Passes the loaded memory's items and memory object, together with momentTag, to the view
        // model to prepare the editor.
        viewModel.prepareEditor(activity, memoryData.getItems(), true, memoryData.getMemory(), -1, momentTag);
    }

    /**
     * false shows the placeholder and makes the list INVISIBLE, so it keeps its layout. true hides
     * the placeholder and shows the list. All three empty views are hidden in both cases, so a
     * caller must show one afterwards if needed.
     */
    private void updateLoadingState(boolean finish) {
        loadingView.setVisibility(finish ? View.GONE : View.VISIBLE);
        if (finish) {
            startLightningAnimation();
        } else {
            stopLightningAnimation();
        }
        refreshLayout.setVisibility(finish ? View.VISIBLE : View.INVISIBLE);
        noDataView.setVisibility(View.GONE);
        noCompleteView.setVisibility(View.GONE);
        noStorageView.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        Debugger.debug(TAG, "onSelected");
        if (visible) {
            return;
        }
        // Nothing is reported while the user mode is unlocked.
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            return;
        }

        if (activity != null && activity instanceof MainActivity) {
            // Without storage permission, the fragment records the denial so onResume can retry
            // the load, and it skips the statistics.
            if (!((MainActivity)activity).hasStoragePermission()) {
                Debugger.debug(TAG, "onSelected,storage permission not allowed");
                storagePermissionDenied = true;
                return;
            }
        }
        stopLightningAnimation();
        // Resets startTime so the duration reported by initView covers this entry. hasData is true
        // when the adapter holds any item.
        startTime = System.currentTimeMillis();
        if (statistics != null) {
            boolean hasData = (adapter != null && adapter.getItemCount() > 0);
            statistics.reportEnter(startTime, hasData, momentTag);
        }

        MainSwitchHandler.getInstance().removeCallbacks(exposureRunnable);
        MainSwitchHandler.getInstance().postDelayed(exposureRunnable, 1000);
    }

    @Override
    public void initView() {
        if (statistics != null) {
            boolean hasData = (adapter != null && adapter.getItemCount() > 0);
            statistics.reportDuration(System.currentTimeMillis() - startTime, hasData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Ignores isOpen and reads the locked flag directly. When the mode is locked and storage
     * permission is held, it clears the denied flag, hides the prompt and starts a load unless one
     * is running. Without permission nothing changes.
     */
    public void onCompleteModeChanged(boolean isOpen) {
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            return;
        }
        if (Utils.checkStoragePermission(activity)) {
            storagePermissionDenied = false;
            noCompleteView.setVisibility(View.GONE);
            updateLoadingState(false);
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            viewModel.load();
        }
    }

    /**
     * Set when a load was skipped for missing storage permission. onResume and
     * onCompleteModeChanged clear it once permission is present.
     */
    private boolean storagePermissionDenied = false;

    @Override
    public void onResume() {
        super.onResume();
        // Retries the load on return, for example from system settings, only if an earlier attempt
        // failed the permission check and the user mode is locked.
        if (storagePermissionDenied && AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            if (Utils.checkStoragePermission(activity)) {
                storagePermissionDenied = false;
                updateLoadingState(false);
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                viewModel.load();
            }
        }
    }

    /**
     * These views are looked up in onViewCreated, so the lightning helpers must not run before the
     * view exists.
     */
    private LightningView lightningView1;
    private LightningView lightningView2;
    private LightningView lightningView3;
    private LightningView lightningView4;
    private LightningView lightningView5;

    /**
     * Stops the shimmer only when the placeholder exists, is not GONE and the fragment is visible.
     * Otherwise it returns without touching the views.
     */
    private void stopLightningAnimation() {
        if (loadingView == null) {
            return;
        }
        if (loadingView == null || loadingView.getVisibility() == View.GONE) {
            return;
        }
        if (isVisible()) {
            lightningView1.stopAnimation();
            lightningView2.stopAnimation();
            lightningView3.stopAnimation();
            lightningView4.stopAnimation();
            lightningView5.stopAnimation();
        }
    }

    /**
     * Starts all five shimmer views with no null checks, so onViewCreated must have run first.
     */
    private void startLightningAnimation() {
        lightningView1.startAnimation();
        lightningView2.startAnimation();
        lightningView3.startAnimation();
        lightningView4.startAnimation();
        lightningView5.startAnimation();
    }

    /**
     * The key is static, so it outlives any single fragment until onDestroyView resets it to null.
     */
    public static void setMomentKey(String momentKey) {
        MyMomentFragment.momentKey = momentKey;
    }

    public static String getMomentKey() {
        return momentKey;
    }

}
