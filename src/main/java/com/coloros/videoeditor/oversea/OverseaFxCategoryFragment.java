/*
 * Shows one category of video effects as a grid, loads the list through a fragment-scoped
 * FxPreviewViewModel, and downloads an effect before it is handed to the host's
 * PreviewPageListener as selected. On view creation the fragment reads its arguments, observes the
 * view model, builds the grid and then reads the cached list after a short delay, falling back to
 * a network load when the cache is empty. Every LiveData update passes through processData, which
 * switches between the grid and the DataLoadView status page and uses the loaded flag to act on a
 * success only once per load. Download state is kept per fx id in downloadInfos and updated by
 * MyFileDownloadListener callbacks. Exposure statistics are sent after scrolling settles and are
 * cancelled on pause, along with the delayed cache read and any cancellable downloads.
 */
package com.coloros.videoeditor.oversea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.preview.base.listener.PreviewPageListener;
import com.coloros.oversea.preview.videofx.FxPreviewViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Grid page for one effect category that acts as the adapter's click and selection listener and
 * relays selections to the page listener.
 */
public class OverseaFxCategoryFragment extends Fragment implements BaseRecycleAdapter.OnItemClickListener<FxEntity> {

    private static final String TAG = "OverseaFxCategoryFragment_TAG";

    private static final String KEY_CATEGORY_ID = "category";
    private static final String KEY_CATEGORY_POSITION = "category_position";


    /**
     * Both values travel in the arguments Bundle and are read back in onViewCreated, so the
     * fragment keeps them when the system recreates it.
     */
    public static OverseaFxCategoryFragment newInstance(int categoryId, int categoryPosition) {
        OverseaFxCategoryFragment fragment = new OverseaFxCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CATEGORY_ID, categoryId);
        bundle.putInt(KEY_CATEGORY_POSITION, categoryPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Read only in initViews for the GridLayoutManager and item decoration, so setSpanCount must
     * be called before the view is created to take effect.
     */
    private int spanCount = 3;
    /**
     * Value 0 selects the small item decoration in initViews; any value rejected by
     * ItemSizeType.isValidSizeType falls back to 1.
     */
    private int itemSizeType = 1;
    /**
     * The list currently shown; showList replaces this reference, and the adapter is first built
     * around the initial empty list.
     */
    private List<FxEntity> fxEntities = new ArrayList<>();
    private OverSeaFxEntityAdapter adapter;

    private View splitLine;
    private DataLoadView dataLoadView;
    private HideLineRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Activity activity;
    private String emptyText;
    private String loadingText;
    private int categoryId;
    /**
     * Position of this category among its siblings, compared with the page listener's value in
     * isCurrentCategorySelected; -1 until arguments are read.
     */
    private int categoryPosition = -1;
    /**
     * Download state keyed by fx id, holding the grid position, progress and the task tag that
     * cancelFxDownloadTasks needs.
     */
    private SparseArray<DownloadInfo<FxEntity>> downloadInfos = new SparseArray<>();

    // fx ids of pending download requests
    private Stack<Integer> positionStack = new Stack<>();
    private FxPreviewViewModel viewModel;

    /**
     * Becomes true once a list is shown or a load ends in error, and is reset before each network
     * load; it gates SUCCESS handling and the onResume exposure report.
     */
    private boolean loaded = false;
    private int pendingPosition = -1;
    private PreviewPageListener<FxEntity> pageListener;

    private Disposable lazyLoadDisposable;
    private Disposable exposureDisposable;
    private OverseaMaterialLibraryStatistics statistics;

    private LiveData<Resource<List<FxEntity>>> resourceLiveData = null;

    /**
     * Values below 1 are clamped to 1 so the grid always has at least one column.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        if (this.spanCount < 1) {
            this.spanCount = 1;
        }
    }

    public void setItemSizeType(int sizeType) {
        if (!ItemSizeType.isValidSizeType(sizeType)) {
            sizeType = 1;
        }
        itemSizeType = sizeType;
    }

    public void setPageListener(PreviewPageListener<FxEntity> listener) {
        this.pageListener = listener;
    }

    /**
     * Grid position of the last selected effect, or -1 after the selection is cleared.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clamps the remembered index before opening the picker: with 5 items and selectedIndex 7 the
     * picker opens at 0, and with no selection (-1) it also opens at 0.
     */
    public void restoreSelection() {
        if (selectedIndex > -1) {
            if (fxEntities != null && selectedIndex >= fxEntities.size()) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = 0;
        }

        openMaterialPicker(selectedIndex);
    }

    public void clearPositionStack() {
        positionStack.clear();
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * -1 means nothing is selected; set by onItemSelected and compared with a finished download's
     * position to decide whether to apply it.
     */
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_fx_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before observeViewModel so setCategoryId gets the real category, and
        // initViews runs before lazyLoadData because the latter touches dataLoadView and
        // recyclerView.
        super.onViewCreated(view, savedInstanceState);
        statistics = new OverseaMaterialLibraryStatistics(getContext());

        final FragmentActivity hostActivity = getActivity();
        if (hostActivity != null) {
            statistics.setPrePageId(StatisticsHelper.getPrePageIdOf(hostActivity.getClass().getSimpleName()));
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt(KEY_CATEGORY_ID);
            categoryPosition = bundle.getInt(KEY_CATEGORY_POSITION);
        }

        observeViewModel();
        initViews(view);
        lazyLoadData();
    }

    /**
     * Clears the status page and marks the fragment not loaded, then reads the view model's cached
     * resource after a 200 ms timer; the timer's default scheduler runs the map, and the result is
     * handled on the main thread.
     */
    private void lazyLoadData() {
        dataLoadView.setVisibility(View.GONE);
        loaded = false;
        // read the cached list after a short delay
        lazyLoadDisposable = Flowable.timer(200L, TimeUnit.MILLISECONDS)
            .map(new Function<Long, List<FxEntity>>() {
                @Override
                public List<FxEntity> apply(Long aLong) throws Exception {
                    // A missing resource or missing data both become an empty list, so the
                    // subscriber never receives null from this path.
                    Resource<List<FxEntity>> listResource = viewModel.getFxListResource();
                    List<FxEntity> FxEntities = null;
                    if (listResource != null) {
                        FxEntities = listResource.data;
                    }
                    if (FxEntities == null) {
                        FxEntities = new ArrayList<>();
                    }
                    return FxEntities;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<FxEntity>>() {
                @Override
                public void accept(List<FxEntity> fxEntities) throws Exception {
                    // An empty cache shows the list without notifying the page listener and starts
                    // a network load; a non-empty cache is shown, reported to the listener and
                    // ends the load. Entries with fx id -1000 are ignored by the click and
                    // selection handlers.
                    OverseaFxCategoryFragment.this.fxEntities = fxEntities;
                    if (OverseaFxCategoryFragment.this.fxEntities == null || OverseaFxCategoryFragment.this.fxEntities.size() <= 0) {
                        OverseaFxCategoryFragment.this.fxEntities = new ArrayList<>();
                        for (int i = 0; i < 12; i++) {
                            FxEntity emptyFxEntity = new FxEntity();
                            emptyFxEntity.setFxId(-1000);
                            OverseaFxCategoryFragment.this.fxEntities.add(emptyFxEntity);
                        }
                        showList(fxEntities, false);
                        loadData();
                    } else {
                        showList(fxEntities, true);
                        loaded = true;
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // An error still marks the fragment loaded so onResume can report exposure,
                    // and drops the disposable so cancelLazyLoad has nothing to dispose.
                    Debugger.e(TAG, "lazyLoadData exception! msg = " + throwable.getMessage());
                    loaded = true;
                    lazyLoadDisposable = null;
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible status page means the last attempt showed a loading, empty or failure state,
        // so returning to the page retries the cached read.
        if (dataLoadView.getVisibility() == View.VISIBLE) {
            lazyLoadData();
        }
        if (loaded) {
            reportExposure();
        }
    }

    @Override
    public void onPause() {
        // Stops the pending exposure report, the delayed cache read and every cancellable
        // download, so none of their callbacks run while the page is paused.
        super.onPause();
        cancelExposureReport();
        cancelLazyLoad();
        cancelFxDownloadTasks();
    }

    /**
     * Disposing before the 200 ms timer fires means the cached list is never applied.
     */
    private void cancelLazyLoad() {
        if (lazyLoadDisposable != null) {
            lazyLoadDisposable.dispose();
            lazyLoadDisposable = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the download cancellation for the case where the fragment is destroyed without a
        // pause that cancelled them all.
        cancelFxDownloadTasks();
    }

    /**
     * Only downloads whose task tag has arrived through onComplete can be cancelled, because
     * DownloadManager cancels by that tag. Entries without one stay in the map. Walking from the
     * end keeps the indexes still to be visited valid while entries are removed. Progress -1
     * resets the item's progress display.
     */
    private void cancelFxDownloadTasks() {
        Debugger.d(TAG,"cancelFxDownloadTask start");
        if (downloadInfos != null && downloadInfos.size() != 0) {
            for (int index = downloadInfos.size() - 1; index >= 0; index--) {
                DownloadInfo<FxEntity> downloadInfo = downloadInfos.valueAt(index);
                if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getFilePath())) {
                    DownloadManager.cancelNetTask(downloadInfo.getFilePath(), false);
                    adapter.updateProgress(downloadInfo.getEntityPosition(), -1);
                    FxEntity Fx = downloadInfo.getEntity();
                    if (Fx != null) {
                        downloadInfos.remove(Fx.getFxId());
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Exposure is reported only for the category the page listener currently points at, and
        // only when the fragment becomes visible.
        if (!isCurrentCategorySelected()) {
            return;
        }
        if (!hidden) {
            reportExposure();
        }
    }

    /**
     * wasIdle is read before the switch so every branch judges by the view model's state at the
     * time this update arrived.
     */
    protected void processData(Resource<List<FxEntity>> listResource) {
        if (listResource == null) {
            Debugger.e(TAG, "processData resource == null");
            return;
        }

        Status status = listResource.status;
        if (status == null) {
            Debugger.e(TAG, "processData status == null");
            return;
        }

        if (viewModel == null) {
            Debugger.d(TAG, "processData, mViewModel is null");
            return;
        }

        List<FxEntity> data = listResource.data;
        boolean wasIdle = viewModel.isIdle();

        switch (status) {
            case SUCCESS: {
                statistics.reportEffectLoad(String.valueOf(categoryId), true);
                // The loaded flag ensures a success is handled once per load; loadData clears it
                // before asking the view model again.
                if (!loaded) {
                    loaded = true;

                    // An empty success shows the no-data page, yet the listener still receives
                    // onItemsAdded with the same possibly null or empty list.
                    if (data == null || data.size() <= 0) {
                        Debugger.e(TAG, "processData, fx list is null");
                        recyclerView.setVisibility(View.GONE);
                        if (isAdded()) {
                            dataLoadView.showNoData(emptyText);
                        }

                        if (pageListener != null) {
                            pageListener.onItemsAdded(data);
                        }
                    } else {
                        Debugger.d(TAG, "processData, fxEntityList size = " + data.size() + ", mCategoryId = " + categoryId);
                        showList(data, true);
                        if (isCurrentCategorySelected()) {
                            reportExposure();
                        }
                    }
                }

            }
            break;
            case LOADING: {
                // Partial data that arrives with a LOADING status is shown at once; the loading
                // page appears only when the view model was idle and nothing is listed yet.
                if (listResource.data != null) {
                    showList(listResource.data, true);
                }

                if (wasIdle) {
                    if (isListEmpty()) {
                        showLoading();
                    }
                }

            }
            break;
            case EMPTY: {
                Debugger.d(TAG, "onChanged ,Status.EMPTY");
                // The empty page is shown only when the view model was idle, nothing is listed and
                // the fragment is still attached, because getString-backed text and views need a
                // host.
                if (wasIdle) {
                    if (isListEmpty()) {
                        if (isAdded()) {
                            showEmpty();
                        }
                    }
                }
            }
            break;
            case ERROR: {
                Debugger.d(TAG, "onChanged ,Status.ERROR");

                statistics.reportEffectLoad(String.valueOf(categoryId), false);
                // Marking the fragment loaded on error lets onResume report exposure and keeps a
                // late SUCCESS from being treated as the first result of this load.
                loaded = true;

                boolean isNetworkConnected = NetworkUtils.isNetworkActive(getContext());
                // When the view model was idle a status page replaces the grid, provided the
                // activity is still alive; otherwise showError is used and a long toast chosen by
                // network state is added.
                if (wasIdle) {
                    if (activity != null && !activity.isFinishing()) {
                        if (isNetworkConnected) {
                            showNoNetwork();
                        } else {
                            showLoadFailed();
                        }
                    }
                } else {
                    showError();
                    if (isNetworkConnected) {
                        ScreenUtils.showToast(activity, getString(R.string.page_retry_for_network_abnormal), Toast.LENGTH_LONG);
                    } else {
                        ScreenUtils.showToast(activity, getString(R.string.no_network_please_Setting), Toast.LENGTH_LONG);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    protected void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showNoData(emptyText);
    }

    protected void showError() {
        showLoadFailed();
    }

    protected void showNoNetwork() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showLoadFailed();
    }

    protected void showLoadFailed() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showNoNetwork();
    }

    protected void showLoading() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showEmpty(loadingText);
    }

    /**
     * A null list counts as empty, so callers need no separate null check.
     */
    protected boolean isListEmpty() {
        if (fxEntities == null || fxEntities.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClicked(View v, int position, FxEntity entity) {
        if (entity == null) {
            Debugger.e(TAG, "onItemClick entity == null");
            return;
        }

        // The selection statistic is sent before the -1000 check, so taps on unavailable entries
        // are reported too.
        statistics.reportEffectSelect(String.valueOf(entity.getCategoryId()),
            categoryPosition, String.valueOf(entity.getFxId()), position);

        if (entity.getFxId() == -1000) {
            Debugger.e(TAG, "onItemClick, fx id unavailable");
            return;
        }

        Debugger.d(TAG, "onItemClick, position : " + position);
    }

    @Override
    public void onItemSelected(View outerView, int position, FxEntity item, boolean autoUnselect) {
        if (item == null) {
            Debugger.e(TAG, "onItemSelected entity == null");
            return;
        }

        if (item.getFxId() == -1000) {
            Debugger.e(TAG, "onItemSelected, fx id unavailable");
            return;
        }

        Debugger.d(TAG, "onItemSelected position:" + position + " item:" + item);
        selectedIndex = position;

        //如果已经下载下来，直接选中
        if (item.isDownloaded() && FileUtil.isPathExists(item.getFilePath())) {
            notifySelected(item);
        } else {
            startDownload(item, position);
        }
    }

    @Override
    public void onItemUnselected(int position) {
    }

    @Override
    public void onItemCleared(View view, int position, FxEntity item) {
        Debugger.d(TAG, "onItemUnSelected position:" + position + " item:" + item);
        selectedIndex = -1;
        notifyUnselected(item);
    }

    /**
     * Returns false when the list is empty or the adapter has no item at that position; otherwise
     * it marks the adapter selection and takes the same path as a user selection, with no view.
     */
    public boolean selectFx(int position) {
        if (isListEmpty()) {
            Debugger.e(TAG, "selectFx DataSet is Empty");
            return false;
        }

        FxEntity fxEntity = null;
        if (adapter != null) {
            fxEntity = adapter.getItem(position);
        }

        if (fxEntity == null) {
            Debugger.e(TAG, "selectFx fxEntity == null. maybe fxPosition is invalid " + position);
            return false;
        }

        adapter.setSelectedPosition(position);
        onItemSelected(null, position, fxEntity, false);

        return true;
    }

    private void notifySelected(FxEntity fxEntity) {
        if (pageListener != null) {
            pageListener.onItemAdded(fxEntity);
        }
    }

    private void notifyUnselected(FxEntity fxEntity) {
        if (pageListener != null) {
            pageListener.onItemRemoved(fxEntity);
        }
    }

    private void observeViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes along with its cached list.
        viewModel = ViewModelProviders.of(this).get(FxPreviewViewModel.class);
        viewModel.setCategoryId(categoryId);
        resourceLiveData = viewModel.getLiveData();

        // Observed with the fragment itself as lifecycle owner; onDestroyView removes these
        // observers explicitly.
        resourceLiveData.observe(this, resource -> onResourceChanged(resource));
    }

    private void onResourceChanged(Resource<List<FxEntity>> resource) {
        processData(resource);
    }

    private void initViews(View view) {
        activity = getActivity();
        emptyText = getString(R.string.oversea_text_no_effect);
        loadingText = getString(R.string.loading);

        splitLine = view.findViewById(R.id.view_oversea_fragment_fx_category_split_line);
        splitLine.setVisibility(View.INVISIBLE);

        // data load view
        dataLoadView = view.findViewById(R.id.oversea_fragment_fx_category_data_load_view);
        // Tapping the status page retries the network load and tells the listener the page is
        // hidden.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
                if (pageListener != null) {
                    pageListener.onPageHidden();
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_oversea_fragment_fx_category_list);
        recyclerView.setHideLineView(splitLine);
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This first scroll listener tells the page listener the page is shown each time scrolling
        // comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pageListener != null) {
                        pageListener.onPageShown();
                    }
                }
            }
        });

        RecyclerView.ItemDecoration itemDecoration = null;
        // The default decoration is replaced by the small one only when itemSizeType is 0, and the
        // grid uses the span count fixed at this point.
        itemDecoration = new OverseaFxItemDecoration(getContext(), spanCount);
        if (itemSizeType == 0) {
            itemDecoration = new OverseaFxItemDecorationSmall(getContext(), spanCount);
        }
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new OverSeaFxEntityAdapter(getActivity(), fxEntities) {
            @Override
            public boolean isDeselectable() {
                return true;
            }
        };

        adapter.setItemSizeType(itemSizeType);
        adapter.setItemClickListener(this);
        // Disables change animations for item changes, so items redraw in place when the adapter
        // updates them.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        recyclerView.setAdapter(adapter);
        // A second scroll listener cancels a pending exposure report while scrolling and schedules
        // a new one when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    cancelExposureReport();
                } else {
                    reportExposure();
                }
            }
        });
    }

    /**
     * Skips reporting while a status page covers the grid or before the views and statistics
     * exist, and cancels any earlier pending report so only the latest one runs.
     */
    private void reportExposure() {
        if (statistics == null) {
            return;
        }

        if (dataLoadView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        if (layoutManager == null) {
            return;
        }

        cancelExposureReport();
        // The timer runs on the main thread because the map reads layout positions and child
        // views; the report fires one second after the call if it is not cancelled first.
        exposureDisposable = Flowable.timer(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map(new Function<Long, String>() {
                @Override
                public String apply(Long aLong) throws Exception {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                        JsonArray exposureArray = new JsonArray();

                        for (int childIndex = firstVisibleItem; childIndex <= lastVisibleItem; childIndex++) {
                            View childView = recyclerView.getChildAt(childIndex);
                            if (childView == null) {
                                Debugger.e(TAG, "childView[" + childIndex + "] is null");
                                continue;
                            }

                            int percents = calculateVisiblePercent(childView);
                            Debugger.d(TAG, "apply getVisibility Percents:" + percents + ",i:" + childIndex);
                            // An item is reported only when more than half of it is visible and
                            // its index lies inside the current list.
                            if (percents > 50 && childIndex < fxEntities.size()) {
                                JsonObject exposureObject = new JsonObject();
                                FxEntity FxEntity = fxEntities.get(childIndex);

                                exposureObject.addProperty("item_type", "effect");
                                exposureObject.addProperty("item_id", FxEntity.getFxId());
                                exposureObject.addProperty("position", childIndex);
                                exposureArray.add(exposureObject);
                            }
                        }

                        Debugger.d(TAG, "startReportExposureTask firstVisibleItem:" + firstVisibleItem + ",lastVisibleItem:" + lastVisibleItem);

                        return exposureArray.toString();
                    }

                    // When the layout manager reports no visible item the result is empty and the
                    // subscriber sends nothing.
                    return "";
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String exposureJson) throws Exception {
                    // Clearing the reference first means a later cancelExposureReport does not
                    // dispose a report that has already finished.
                    exposureDisposable = null;
                    if (TextUtils.isEmpty(exposureJson)) {
                        return;
                    }

                    statistics.reportExposure("effect", exposureJson);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Debugger.e(TAG, "ReportExposureTask exception! msg = " + throwable.getMessage());
                    exposureDisposable = null;
                }
            });
    }

    private void cancelExposureReport() {
        if (exposureDisposable != null) {
            exposureDisposable.dispose();
            exposureDisposable = null;
        }
    }

    /**
     * Percent visible by height, for views clipped at the top or bottom: with height 200 and a
     * visible rect top of 50 it is (200-50)*100/200 = 75; with a rect bottom of 80 it is
     * 80*100/200 = 40; otherwise 100.
     */
    private int calculateVisiblePercent(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);

        int percent = 100;
        int height = view.getHeight();
        if (rect.top > 0) {
            percent = (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            percent = rect.bottom * 100 / height;
        }

        return percent;
    }

    /**
     * With no network the list is cleared and the no-network page shown without calling the view
     * model; a missing activity skips this check.
     */
    private void loadData() {
        if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
            Debugger.e(TAG, "loadData, network error.");
            if (fxEntities != null) {
                fxEntities.clear();
            }

            recyclerView.setVisibility(View.GONE);
            dataLoadView.showNoNetwork();
            return;
        }

        Debugger.d(TAG, "loadData, category id : " + categoryId);
        // Category id -1000 never triggers a load; otherwise loaded is reset so the coming SUCCESS
        // is handled as a new result.
        if (viewModel != null && categoryId != -1000) {
            loaded = false;
            viewModel.load();
        }
    }

    /**
     * Always brings the grid back and hides the status page; notify decides whether the page
     * listener hears about the new items.
     */
    private void showList(List<FxEntity> data, boolean notify) {
        recyclerView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);

        fxEntities = data;
        if (adapter != null) {
            adapter.setItems(fxEntities);
        }

        if (notify) {
            if (pageListener != null) {
                pageListener.onItemsAdded(data);
            }
        }
    }

    /**
     * One instance per download, holding the entity and the grid position it was started from; all
     * callbacks look up state by the entity's fx id.
     */
    private class MyFileDownloadListener implements FileDownloadListener {
        private FxEntity entity;
        private int position;

        private String taskTag;

        private MyFileDownloadListener(FxEntity entity, int position) {
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void onComplete(String tag) {
            Debugger.d(TAG, "taskTag: " + tag);
            taskTag = tag;
            setDownloadTag(entity.getFxId(), tag);
        }

        @Override
        public void onProgress(int progress) {
            if (adapter != null) {
                adapter.updateProgress(position, progress);
            }
            DownloadInfo<FxEntity> downloadInfo = downloadInfos.get(entity.getFxId());
            if (downloadInfo != null) {
                downloadInfo.setProgress(progress);
            }
        }

        @Override
        public void onErrorMessage(String destFilePath) {
            int fxId = entity.getFxId();
            setDownloadTag(entity.getFxId(), null);
            FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(fxId);
            if (fxEntity == null) {
                Debugger.e(TAG, "download fx finish, resourceId:" + fxId + " is invalid");
                return;
            }
            Debugger.d(TAG, "download fx finish,  destFilePath = " + destFilePath);

            fxEntities.set(position, fxEntity);
            downloadInfos.remove(fxId);

            // The pending stack is cleared only when this fx id is the newest pending request.
            if (!positionStack.empty()) {
                int currentFxId = positionStack.peek();

                if (currentFxId == fxId) {
                    positionStack.clear();
                }
            }
            //文件下载后直接应用
            Debugger.d(TAG, "download fx finish, fxName: " + fxEntity.getChName() + ", current position: " + adapter.getSelectedPosition() + ", position: " + position);

            // A detached fragment stops here, and the listener is told about the effect only if
            // its position is still the selected index.
            if (isDetached()) {
                return;
            }

            if (position == selectedIndex) {
                notifySelected(fxEntity);
            }
        }

        @Override
        public void onFailed(int code) {
            if (adapter != null) {
                adapter.updateProgress(position, -1);
            }
            Debugger.e(TAG, "download fx error, onError code : " + code);

            int fxId = entity.getFxId();
            downloadInfos.remove(fxId);
            checkPendingDownload(fxId);


            // The toast is shown only while the activity is neither finishing nor destroyed.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                ScreenUtils.showToast(getActivity(), R.string.editor_music_download_failed);
            }

        }
    }

    private void startDownload(FxEntity entity, int position) {
        // show process
        if (adapter != null) {
            adapter.updateProgress(position, 0);
        }
        downloadInfos.put(entity.getFxId(), new DownloadInfo<FxEntity>(entity, position, 0));
        VideoFxManager.getInstance().downloadFxFile(entity, new MyFileDownloadListener(entity, position));
    }

    /**
     * Stores the item at the given position, or null when the position is out of range, as the
     * helper's primary item before the picker is launched.
     */
    private void openMaterialPicker(int position) {
        if (getActivity() == null) {
            return;
        }
        FxEntity primaryItem = null;
        List<FxEntity> items = adapter.getItems();
        if (items != null && position >= 0 && items.size() > position) {
            primaryItem = items.get(position);
        }
        OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(primaryItem);

        Intent intent = new Intent(getContext(), MaterialPickerActivity.class);
        //进入素材选择页面，上报前一个页面信息，以及点击的item信息
        String prePageName = getActivity().getClass().getSimpleName();
        String sourceFunction = "effect";
        String categoryID = String.valueOf(categoryId);
        String resourceID = primaryItem != null ? String.valueOf(primaryItem.getFxId()) : "";
        // This local value comes from getSelectedPosition and is sent as the text "null" when it
        // is -1.
        int categoryPosition = getSelectedPosition();
        String categoryPositionString = "null";
        if (categoryPosition > -1) {
            categoryPositionString = String.valueOf(categoryPosition);
        }
        String resourcePosition = String.valueOf(position);
        intent.putExtra("key_material_is_oversea_enter", true);
        intent.putExtra("key_material_id", resourceID);
        intent.putExtra("key_multiple_type", 5);
        intent.putExtra("source_page", prePageName);
        intent.putExtra("source_function", sourceFunction);
        intent.putExtra("source_function_category", categoryID);
        intent.putExtra("source_function_id", resourceID);
        intent.putExtra("source_function_category_position", categoryPositionString);
        intent.putExtra("source_function_position", resourcePosition);
        startActivity(intent);

        // After launch the shared statistics object, if any, records the material page duration.
        OverseaMaterialLibraryStatistics s = OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
        if (s == null) {
            return;
        }
        s.reportMaterialPageDuration();
    }

    /**
     * Acts only when the newest pending fx id is the failed one; the pop in the condition removes
     * the newest id even when it does not match.
     */
    private void checkPendingDownload(int fxId) {

        if (positionStack.empty() || positionStack.pop() != fxId) {
            return;
        }

        // Pops older ids until one is downloaded and still has a DownloadInfo, selects its grid
        // position and clears the stack. With a stack of 3, 7, 9 and a failure of 9, id 7 is
        // checked next and then 3.
        while (!positionStack.empty()) {

            FxEntity currentEntity = VideoFxManager.getInstance().queryFxById(positionStack.pop());
            if (currentEntity != null && currentEntity.isDownloaded()) {
                DownloadInfo<FxEntity> downloadInfo = downloadInfos.get(currentEntity.getFxId());
                if (downloadInfo != null) {
                    adapter.setSelectedPosition(downloadInfo.getEntityPosition());
                    positionStack.clear();
                    return;
                }
            }
        }
    }

    /**
     * True only when the page listener supplies a non-negative value equal to this fragment's
     * categoryPosition argument.
     */
    private boolean isCurrentCategorySelected() {
        int categoryPosition = getSelectedPosition();
        if (categoryPosition <= -1) {
            return false;
        }

        return this.categoryPosition == categoryPosition;
    }

    /**
     * Returns -1 without a page listener, otherwise the value of pageListener.getPageCount().
     */
    private int getSelectedPosition() {
        int position = -1;

        if (pageListener == null) {
            return position;
        }

        return pageListener.getPageCount();
    }

    /**
     * A null filePath clears the stored tag, which keeps cancelFxDownloadTasks from cancelling
     * that entry.
     */
    private void setDownloadTag(int resourceId, String filePath) {
        DownloadInfo<FxEntity> info = downloadInfos.get(resourceId);
        if (info != null) {
            info.setFilePath(filePath);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observers were registered with the fragment as owner, so they are removed here to
        // stop processData from acting once the layout is gone.
        if (resourceLiveData != null) {
            resourceLiveData.removeObservers(this);
        }
    }
}
