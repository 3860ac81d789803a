/*
 * Shows picture backgrounds in a grid that starts with a "none" item, loads the entries through a
 * presenter, and turns each tap into either an immediate background change or a download whose
 * outcome arrives later as a local broadcast. initViews fills the grid with twelve placeholder
 * cells. showData swaps in the sorted entries and rebuilds positionMap, which handleDownloadState
 * uses to turn a broadcast resource id back into a grid position. The tap handler and the
 * broadcast handler share pendingDownloadIds and downloadStartTimes, so a finished download is
 * applied only when it matches the latest tap, and its load time is measured from that tap. The
 * receiver is registered in prepareData and unregistered in onDestroy.
 */
package com.coloros.videoeditor.background.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.FolderConstants;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.background.BackgroundDownloadManager;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.background.data.OperateData;
import com.coloros.videoeditor.background.repository.BackgroundTableHelper;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.sticker.StickerItemDecoration;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 图片背景列表页
 */
public class PictureBackgroundFragment extends BaseBackgroundFragment
        implements BackgroundDataContract.View, IStatistics {
    private static final String TAG = "PictureBackgroundFragment";
    private DataLoadView loadView;

    private BackgroundDataContract.Presenter presenter;
    private NearRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private BackgroundListDataAdapter adapter;
    private List<BackgroundDataEntity> dataList;
    /**
     * Background ids tapped for download, with the latest tap on top. A finished download changes
     * the selection only when its id is on top, and the stack is then cleared, so downloads that
     * finish later no longer move the selection.
     */
    private Stack<Integer> pendingDownloadIds = new Stack<>();
    private LocalReceiver receiver;
    /**
     * Maps a background id to its index in dataList so broadcasts can find the cell to refresh. It
     * is rebuilt only in showData, and an id that appears twice keeps the later index.
     */
    private ArrayMap<Integer, Integer> positionMap = new ArrayMap<>();
    /**
     * Static, so every instance shares it and it outlives a recreated fragment. The UI config
     * observer sets it to 8 when unfolded and 4 when folded, and leaves it unchanged in any other
     * state.
     */
    private static int spanCount = 4;
    /**
     * Time of the tap that started each background's download, keyed by background id. On
     * completion, the elapsed milliseconds are reported as the load time.
     */
    private ArrayMap<Integer, Long> downloadStartTimes = new ArrayMap<>();
    private Handler handler = new Handler();
    /**
     * Reports the cells that are more than half visible. Child index i is mapped to data index i
     * plus the first visible position: with first visible 8, child 2 is dataList[10]. The size
     * check stops a late layout from reading past the list.
     */
    private Runnable exposeRunnable = new Runnable() {
        @Override
        public void run() {
            int childCount = recyclerView.getChildCount();
            Debugger.d(TAG, "mExposeRun, report expose visible view count : " + childCount);

            List<BackgroundDataEntity> exposeBackgrounds = new ArrayList<>();
            for (int i = 0; i <= childCount; i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView == null) {
                    Debugger.e(TAG, "childView[" + i + "] is null");
                    continue;
                }

                int percent = calculateVisiblePercent(childView);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                Debugger.d(TAG, "mExposeRun, item[" + i + "] visible percent : " + percent +
                        "; first visible : " + firstVisible);
                // 判断列表的可见范围，超过一半认为是有效的可见曝光
                if (dataList != null && percent > 50 && (i + firstVisible < dataList.size())) {
                    exposeBackgrounds.add(dataList.get(i + firstVisible));
                }

            }
            Debugger.d(TAG, "mExposeRun, expose Pic size : " + exposeBackgrounds.size());
            if (exposeBackgrounds.size() > 0) {
                reportExpose(exposeBackgrounds);
            }
        }
    };
    /**
     * Optional; each call through it checks for null first.
     */
    private RequestResultListener requestResultListener;

    /**
     * 设置监听器
     *
     * @param requestResultListener 监听器
     */
    public void setRequestResultListener(RequestResultListener requestResultListener) {
        this.requestResultListener = requestResultListener;
    }

    /**
     * The BackgroundPresenter is not kept here. presenter is set only through setPresenter, and
     * loadData skips loading while it is null.
     */
    public static PictureBackgroundFragment create() {
        PictureBackgroundFragment fragment = new PictureBackgroundFragment();
        new BackgroundPresenter(fragment);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_background_picture_layout;
    }

    /**
     * Reloads on every resume, so coming back to the page refreshes either the grid or the error
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     * The receiver must be registered before any download is started, or the progress and
     * completion broadcasts are missed. The null check in registerDownloadReceiver keeps repeated
     * calls from registering twice.
     */
    @Override
    public void prepareData() {
        super.prepareData();
        registerDownloadReceiver();
    }

    /**
     * Restores a selection from outside. Only operate id 2 carries a grid position, and the
     * position is applied 200 ms later, after the bounds are checked again. Any other operate
     * data, when operate is true, selects the none item at position 0 with background type -1. A
     * valid position with operate false does nothing.
     */
    @Override
    public void applyOperateData(OperateData data, boolean operate) {
        if(adapter == null){
            return;
        }
        final int pos;
        if (data != null && (data.getOperateId() == 2)) {
            pos = data.getOperateData();
        } else {
            pos = -1;
        }
        if (pos >= 0) {     // 可能是需要异步过来的数据
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtils.isEmpty(dataList)
                            && pos < dataList.size()
                            && operate) {
                        // Reads the entity again from the table by background id, so the notified
                        // data reflects the stored row instead of the possibly placeholder list
                        // entry.
                        BackgroundDataEntity entity = BackgroundTableHelper.getInstance()
                                .getById(dataList.get(pos).getBackgroundId());
                        if (entity != null) {
                            BackgroundData backgroundData = buildBackgroundData(pos, entity);
                            notifyBackgroundChanged(backgroundData, 3);
                        }
                        adapter.updateCheckedPosition(pos);
                        recyclerView.scrollToPosition(pos);
                    }
                }
            }, 200);
        } else {
            if (operate) {
                BackgroundData bgp = new BackgroundData();
                bgp.setBackgroundType(-1);
                notifyBackgroundChanged(bgp, 3);
                adapter.updateCheckedPosition(0);
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        initStatistics(getContext());
        // Tapping the error view notifies the listener first and then retries the load.
        loadView = (DataLoadView) rootView.findViewById(R.id.background_unavailable_layout);
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != requestResultListener) {
                    requestResultListener.onRetryClick();
                }
                loadData();
            }
        });

        recyclerView = rootView.findViewById(R.id.background_list);
        // RV初始化
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        // set span count due ui config changes
        LiveData<UIConfig> liveData = ResponsiveUIConfig.getDefault(getActivity()).getUiConfig();
        liveData.observe(getActivity(), new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                applyUiConfig(uiConfig);
            }

            void applyUiConfig(UIConfig uiConfig) {
                if (FolderConstants.isUnfolded()) {
                    spanCount = 8;
                } else if (FolderConstants.isFolded()) {
                    spanCount = 4;
                }
                if (layoutManager != null) {
                    layoutManager.setSpanCount(spanCount);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is given the span count current at this moment.
        StickerItemDecoration decors = new StickerItemDecoration(getActivity(), spanCount,
                (int) getResources().getDimension(R.dimen.editor_sticker_list_item_space));
        recyclerView.addItemDecoration(decors);
        //adapter的初始化
        dataList = new ArrayList<>();
        BackgroundDataEntity noneItem = new BackgroundDataEntity();
        noneItem.setType(-1);
        dataList.add(noneItem);
        for (int i = 0; i < 11; i++) {
            BackgroundDataEntity data = new BackgroundDataEntity();
            data.setType(1);
            dataList.add(data);
        }
        adapter = new BackgroundListDataAdapter(getActivity(), dataList);

        adapter.setItemClickListener(new BackgroundListDataAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int position, BackgroundDataEntity data) {
                if (data.getType() == -1) {
                    BackgroundData backgroundData = new BackgroundData();
                    backgroundData.setBackgroundType(-1);
                    notifyBackgroundChanged(backgroundData, 3);
                    adapter.updateCheckedPosition(position);
                    if (null != requestResultListener) {
                        requestResultListener.onDownloadEvent(data.getDataId(), 4, 0);
                    }
                } else {
                    // 源文件不存在，则先下载显示文件
                    if (!data.sourceFileExists()) {
                        // Without a network the tap only shows a toast and reports event 2 with
                        // the item's data id. Nothing is pushed or timed.
                        if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
                            Debugger.e(TAG, "onItemViewClick, network error");
                            ScreenUtils.showToast(getActivity(), R.string.editor_music_download_failed);
                            if (requestResultListener != null) {
                                requestResultListener.onDownloadEvent(data.getDataId(), 2, 0);
                            }
                        } else {
                            Debugger.d(TAG, "onItemViewClick, start to download background");
                            // A progress from 0 to 99 means a download is already running, so a
                            // repeated tap is ignored. Any other value, such as 100 after an
                            // error, starts a new download.
                            int downloadState = BackgroundDownloadManager.getInstance().getProgress(data.getBackgroundId());
                            if(downloadState >= 0 && downloadState < 100){
                                Debugger.d(TAG, "onItemViewClick, background is downloading");
                            }else {
                                // The id is pushed and the start time recorded before the download
                                // starts, so a completion broadcast for this id always finds both.
                                pendingDownloadIds.push(data.getBackgroundId());
                                downloadStartTimes.put(data.getBackgroundId(), System.currentTimeMillis());
                                if (adapter != null) {
                                    adapter.updateProgress(position, 0);
                                }
                                downloadBackground(data);
                            }
                        }
                    } else {
                        if (null != requestResultListener) {
                            requestResultListener.onDownloadEvent(data.getDataId(), 4, 0);
                        }
                        adapter.updateCheckedPosition(position);
                        BackgroundData backgroundData = buildBackgroundData(position, data);
                        notifyBackgroundChanged(backgroundData, 3);
                    }
                }
            }

        });

        // Turns off change animations so the frequent progress updates redraw cells in place
        // instead of cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        adapter.setSelectedPosition(0);
        // 滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(exposeRunnable, 1000);
                } else {
                    handler.removeCallbacks(exposeRunnable);
                }
            }
        });
    }

    private void downloadBackground(BackgroundDataEntity entity){
        BackgroundDownloadManager.getInstance().startDownload(entity);
    }

    /**
     * Without a network the no-network view is shown and the presenter is not asked. Otherwise the
     * result comes back through showData or showError.
     */
    private void loadData() {
        if (!NetworkUtils.isConnected(getContext())) {
            showUnavailable(false);
            return;
        }
        if (presenter != null) {
            presenter.load();
        }
    }

    /**
     * statistics is created here from the page id, and reportExpose relies on it, so this must run
     * before any exposure is reported.
     */
    @Override
    protected void initStatistics(Context context) {
        super.initStatistics(context);
        statistics = new TemplateStatistics(getPageId());
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    @Override
    public void showData(List<BackgroundDataEntity> dbData) {
        // A null or empty result leaves the current grid, placeholders included, untouched.
        if (CollectionUtils.isEmpty(dbData)) {
            return;
        }
        dataList.clear();
        BackgroundDataEntity noneItem = new BackgroundDataEntity();
        noneItem.setType(-1);
        dataList.add(noneItem);
        // Sorts the caller's list in place by background order, ascending. Orders 3, 1, 2 become
        // 1, 2, 3, placed after the none item at index 0. Equal orders keep their relative order,
        // since List.sort is stable.
        dbData.sort(new Comparator<BackgroundDataEntity>() {
            @Override
            public int compare(BackgroundDataEntity o1, BackgroundDataEntity o2) {
                int order1 = o1.getBackgroundOrder();
                int order2 = o2.getBackgroundOrder();
                if (order1 > order2) {
                    return 1;
                } else if (order1 < order2) {
                    return -1;
                }
                return 0;
            }
        });
        dataList.addAll(dbData);
        adapter.setItems(dataList);
        // Must follow the list change, so that broadcast resource ids map to the new positions.
        rebuildPositionMap();
        //设置内容显示
        showContent();

        // Any pending exposure check is dropped and rescheduled, so it measures the new content.
        handler.removeCallbacks(exposeRunnable);
        handler.postDelayed(exposeRunnable, 1000);
    }

    @Override
    public void showError(int code) {
        // The error code is not used; every failure shows the load-failed variant.
        showUnavailable(true);
    }

    @Override
    public void setPresenter(BackgroundDataContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示网络不可用View
     */
    private void showUnavailable(boolean isLoadFailed) {
        recyclerView.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        if (isLoadFailed) {
            loadView.showLoadFailed();
        } else {
            loadView.showNoNetwork();
        }
        if (null != requestResultListener) {
            requestResultListener.onShowError();
        }
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
        if (null != requestResultListener) {
            requestResultListener.onShowContent();
        }
    }

    private void handleDownloadState(Context context, Intent intent) {
        // Ignores broadcasts with another action, and those missing the state or the resource id,
        // since both default to -1.
        if (context == null || intent == null || !TextUtils.equals(intent.getAction(), "com.coloros.videoeditor.backgroundDownloadState")) {
            return;
        }
        int downloadState = intent.getIntExtra("download_state", -1);
        int resourceId = intent.getIntExtra("download_resource_id", -1);
        if (downloadState == -1 || resourceId == -1) {
            return;
        }
        // Null when the resource id is not in the current list, for example after the list was
        // replaced.
        Integer position = positionMap.get(resourceId);
        Debugger.d(TAG, "position = " + position + ", resourceId = " + resourceId + ", state = " + downloadState);
        switch (downloadState) {
            // State 1 reads the current progress from the download manager, not from the intent,
            // and shows it on the matching cell.
            case 1:
                if (position != null && adapter != null) {
                    BackgroundDataEntity entity = dataList.get(position);
                    int progress = BackgroundDownloadManager.getInstance().getProgress(entity.getBackgroundId());
                    if (adapter != null) {
                        adapter.updateProgress(position, progress);
                    }
                }
                break;
            // State 2: first reports event 3 with the elapsed time if a start time was recorded.
            // The rest runs only when this id is on top of the pending stack.
            case 2:
                if (position == null || position >= dataList.size()) {
                    break;
                }
                if (requestResultListener != null) {
                    BackgroundDataEntity entity = dataList.get(position);
                    if(entity != null) {
                        for (Map.Entry<Integer, Long> item : downloadStartTimes.entrySet()) {
                            if (item.getKey() == entity.getBackgroundId()) {
                                requestResultListener.onDownloadEvent(entity.getBackgroundId(), 3, System.currentTimeMillis() - item.getValue());
                                break;
                            }
                        }
                    }
                }

                if(pendingDownloadIds.empty() || pendingDownloadIds.peek() != resourceId){
                    break;
                }
                if (adapter != null) {
                    adapter.updateCheckedPosition(position);
                }
                // The finished entity is read again from the table, replaces the list entry, and
                // is applied with its load time. Its start time is then dropped, and the stack is
                // cleared.
                BackgroundDataEntity entity = BackgroundTableHelper.getInstance().getById(resourceId);
                if (entity != null) {
                    dataList.set(position, entity);
                    BackgroundData backgroundData = buildBackgroundData(position, entity);
                    for (Map.Entry<Integer, Long> item : downloadStartTimes.entrySet()) {
                        if (item.getKey() == entity.getBackgroundId()) {
                            backgroundData.setLoadTime(System.currentTimeMillis() - item.getValue());
                            break;
                        }
                    }
                    downloadStartTimes.remove(entity.getBackgroundId());
                    notifyBackgroundChanged(backgroundData, 3);
                }
                pendingDownloadIds.clear();
                break;
            // State 4: shows a toast, sets progress to 100 so a later tap starts a fresh download,
            // and reports event 1 with the entity's data id when the table has it.
            case 4:
                ScreenUtils.showToast(getContext(), R.string.template_operation_download_failed);
                if(adapter != null && position != null){
                    adapter.updateProgress(position, 100);
                }
                if (requestResultListener != null) {
                    BackgroundDataEntity errorEntity = BackgroundTableHelper.getInstance().getById(resourceId);
                    if (errorEntity != null) {
                        requestResultListener.onDownloadEvent(errorEntity.getDataId(), 1, 0);
                    }
                }
                Debugger.e(TAG, "DOWNLOAD_STATE_ERROR, return");
                break;
            default:
                break;
        }
    }

    /**
     * 背景图片曝光上报
     *
     * @param pictureBackgrounds 上报数据
     */
    protected void reportExpose(List<BackgroundDataEntity> pictureBackgrounds) {
        if (pictureBackgrounds.isEmpty()) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("expose");
        event.putParam("item_type", "background");

        JsonArray elements = new JsonArray();
        for (BackgroundDataEntity bean : pictureBackgrounds) {
            JsonObject data = new JsonObject();
            data.addProperty("item_type", "background");
            data.addProperty("item_id", bean.getBackgroundId());
            data.addProperty("background_type", "picture");
            elements.add(data);
        }
        Debugger.d(TAG, "Expose:" + elements.toString());
        event.putParam("item", elements.toString());
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The type copied from the entity is always overwritten. Position 0 gives -1, and any other
     * position gives 2. For example, position 5 gives type 2, operate data 5 and operate id equal
     * to the background id.
     */
    private BackgroundData buildBackgroundData(Integer position, BackgroundDataEntity dataEntity) {
        BackgroundData backgroundData = new BackgroundData();
        backgroundData.setPicId(dataEntity.getBackgroundId());
        backgroundData.setBackgroundType(dataEntity.getType());
        backgroundData.setSourceDir(dataEntity.getSourceDir());
        backgroundData.setOperateData(position);
        backgroundData.setOperateId(dataEntity.getBackgroundId());
        if (position == 0) {
            backgroundData.setBackgroundType(-1);
        } else {
            backgroundData.setBackgroundType(2);
        }
        return backgroundData;
    }

    /**
     * Placeholder entries map too, so after showData only the sorted entries and the none item
     * remain.
     */
    private void rebuildPositionMap() {
        if (dataList != null) {
            positionMap.clear();
            for (int i = 0; i < dataList.size(); i++) {
                positionMap.put(dataList.get(i).getBackgroundId(), i);
            }
        }
    }

    /**
     * Forwards every received broadcast to handleDownloadState, which does its own action check.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDownloadState(context, intent);
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app's process arrive.
     */
    private void registerDownloadReceiver() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.coloros.videoeditor.backgroundDownloadState");
            Debugger.d(TAG, "registerDownloadReceiver");
            receiver = new LocalReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }

    /**
     * Clearing the field lets a later registerDownloadReceiver register again.
     */
    private void unregisterDownloadReceiver() {
        if (receiver != null) {
            Debugger.d(TAG, "unRegisterDownloadReceiver");
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    /**
     * Adds the instance hash so two instances of the same page get different keys.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }

    /**
     * 请求结果通知，下载，网络显示结果，让主界面对应处理，主要是处理各加载界面的各界面显示
     */
    public interface RequestResultListener {

        /**
         * 显示错误
         */
        void onShowError();

        /**
         * 显示
         */
        void onShowContent();

        /**
         * 数据下载事件监听
         *
         * @param id     需要下载的资源id
         * @param custom int 自定义标识事件
         */
        void onDownloadEvent(int id, int custom, long loadTime);

        /**
         * Called when the error view is tapped, just before the fragment reloads its data.
         */
        void onRetryClick();

    }
}
