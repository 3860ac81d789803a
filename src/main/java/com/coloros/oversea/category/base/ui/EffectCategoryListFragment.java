/*
 * Shows a vertical list of effect categories loaded through a view model that a subclass supplies,
 * and reports usage statistics about that list. onViewCreated parses arguments, sets up
 * statistics, builds the views and then observes LiveData. Each Resource from the view model goes
 * through processData, which either syncs the list into the adapter or switches the DataLoadView
 * to a loading, empty, failed or no-network state. After the first non-empty sync, the category
 * named by the tabid query parameter (or else the first one) is selected once, and a double tap
 * opens a preview screen unless a selection listener is set. Rows that are mostly visible are
 * reported as exposed one second after scrolling stops, data arrives or the page resumes;
 * scrolling, pausing or a new request cancels a pending report.
 */
package com.coloros.oversea.category.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.StatisticsUtil;
import com.coloros.oversea.category.base.data.EffectCategoryBean;
import com.coloros.oversea.category.base.ui.adapter.EffectCategoryAdapter;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the view model and the lock rule; T fixes the bean type shared by the adapter,
 * the view model and the selection listener.
 */
public abstract class EffectCategoryListFragment<T extends EffectCategoryBean> extends Fragment
        implements EffectCategoryAdapter.OnItemClickListener<T> {
    protected static final String TAG = EffectCategoryListFragment.class.getSimpleName();
    protected EffectCategoryViewModel<T> viewModel = null;
    protected LiveData<Resource<List<T>>> dataLiveData = null;
    /**
     * Replaced wholesale by updateCategoryList on every sync, so it can become null;
     * isCategoryListEmpty treats null and empty alike.
     */
    protected List<T> categoryList = new ArrayList<>();
    protected OnSelectCategoryListener<T> selectListener;
    protected DataLoadView dataLoadView;
    protected NearRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected EffectCategoryAdapter<T> adapter;
    protected String loadingText = null;
    protected String emptyText = null;
    /**
     * True between onResume and onPause; item-selection events are dropped while it is false.
     */
    protected boolean resumed = false;
    /**
     * Cleared by loadData and set by each sync or by showLoading; onResume starts exposure reports
     * and records the selected id only while it is set.
     */
    protected boolean dataLoaded = false;
    protected boolean enterEventReported = false;
    protected boolean shouldReportEnter = false;
    /**
     * Set by the first selection in selectCategoryByParams, so the selection from the arguments is
     * applied once and not on every later sync.
     */
    protected boolean selectionDone = false;
    /**
     * Item-selection events are skipped while this is empty, and reportEnterEvent compares it
     * against the helper's page key.
     */
    protected String functionName = null;
    protected String enterType = null;
    /**
     * Category to select, taken from the tabid query parameter. It stays 0 when that parameter is
     * absent or unparsable, and it is overwritten with the first category's id when no entry
     * matches.
     */
    protected int categoryId;
    protected OverseaMaterialLibraryStatistics statistics;
    /**
     * Pending one-second exposure timer. At most one exists at a time, because startExposureReport
     * cancels the previous one before creating another.
     */
    protected Disposable exposureDisposable;
    protected Activity activity;
    /**
     * Blocks a second preview from opening until the one started with request code 1000 returns.
     */
    protected boolean previewShowing = false;

    /**
     * Its result becomes the is_locked flag of each entry in the exposure report.
     */
    protected abstract boolean isCategoryLocked(T category);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArguments(getArguments());
        initStatistics(getActivity());
        initViews(view);
        observeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        statistics.setPageStartTime(System.currentTimeMillis());
        statistics.setOperStartTime(System.currentTimeMillis());
        if (isCategoryListEmpty()) {
            loadData();
        }
        if (dataLoaded) {
            startExposureReport();
            int categoryId = getSelectedCategoryId();
            if (categoryId == -1) {
                return;
            }
            OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(categoryId));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        cancelExposureReport();
        int categoryId = getSelectedCategoryId();
        if (categoryId == -1) {
            Debugger.logDebug(TAG, "onPause no categoryId");
            return;
        }
        reportCategoryStatistics(String.valueOf(categoryId));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        int categoryId = getSelectedCategoryId();
        if (categoryId == -1) {
            return;
        }
        if (hidden) {
            reportCategoryStatistics(String.valueOf(categoryId));
        } else {
            startExposureReport();
            OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(categoryId));
        }
    }

    /**
     * Returns -1 when the list is empty, the adapter is missing, nothing is selected, the position
     * is past the end of the list or the entry is null; otherwise it returns the selected bean's
     * id. For example, selected position 2 in a list of 2 gives -1.
     */
    protected int getSelectedCategoryId() {
        if (isCategoryListEmpty()) {
            return -1;
        }
        EffectCategoryAdapter<T> adapter = this.adapter;
        if (adapter == null) {
            return -1;
        }
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return -1;
        }
        if (selectedPosition >= categoryList.size()) {
            return -1;
        }
        T category = categoryList.get(selectedPosition);
        if (category == null) {
            return -1;
        }
        return category.getId();
    }

    /**
     * The enter type defaults to an empty string. From the oaps_url argument, the tabid query
     * parameter is parsed, so a URL ending in ?tabid=12 sets categoryId to 12; a non-numeric tabid
     * is only logged and categoryId keeps its value.
     */
    protected void parseArguments(Bundle args) {
        if (args == null) {
            return;
        }
        enterType = args.getString("oversea_enter_type", "");
        String oapsUrl = args.getString("oaps_url");
        Debugger.logDebug(TAG, "dealArguments uriString:" + oapsUrl);
        if (!TextUtils.isEmpty(oapsUrl)) {
            Uri uri = Uri.parse(oapsUrl);
            String categoryIdStr = uri.getQueryParameter("tabid");
            if (categoryIdStr == null) {
                return;
            }
            Debugger.logDebug(TAG, "dealArguments categoryId:" + categoryIdStr);
            try {
                categoryId = Integer.parseInt(categoryIdStr);
            } catch (Exception e) {
                Debugger.logWarn(TAG, "dealArguments number format err " + e);
            }
        }
    }

    protected void initStatistics(Activity activity) {
        // The page id is the host activity's simple class name, and the previous page id is looked
        // up from that name.
        statistics = new OverseaMaterialLibraryStatistics(activity);
        statistics.initWithStartTime(activity, AppLaunchStatistics.getInstance().getStartTimestamp());
        String previewPageName = activity.getClass().getSimpleName();
        statistics.setPageId(previewPageName);

        String prePage = StatisticsHelper.getPrePageIdOf(previewPageName);
        statistics.setPrePageId(prePage);
    }

    protected void initViews(View view) {
        activity = getActivity();
        loadingText = getString(R.string.loading);
        recyclerView = view.findViewById(
                R.id.category_list_rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        dataLoadView = view.findViewById(R.id.category_data_load_view);
        // Tapping the load view retries the load and reports click event 3 with no category, no
        // position and no item id.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
                reportCategoryEvent(3, null, RecyclerView.NO_POSITION, null);
            }
        });

        adapter = createAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Any scroll state other than idle cancels the pending exposure. On idle, exposure is
        // rescheduled and the selected item is reported as a non-click (slide_down) selection, but
        // only if its position lies inside the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Debugger.logDebug(TAG, "onScrollStateChanged newState:" + newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    cancelExposureReport();
                    return;
                }
                startExposureReport();

                EffectCategoryAdapter<T> adapter = EffectCategoryListFragment.this.adapter;
                if (adapter == null) {
                    Debugger.logError(TAG, "onScrollStateChanged mAdapter == null");
                    return;
                }
                Debugger.logError(TAG, "onScrollStateChanged mAdapter == null");
                int position = adapter.getSelectedPosition();
                if (isCategoryListEmpty() || position <= RecyclerView.NO_POSITION || position >= categoryList.size()) {
                    Debugger.logError(TAG, "isDataSetEmpty or position is invalid " + position);
                    return;
                }
                reportItemSelected(false, position, categoryList.get(position));
            }
        });
    }

    /**
     * The adapter starts out holding the current list object; later syncs hand it replacement
     * lists through setItems.
     */
    protected EffectCategoryAdapter createAdapter() {
        return new EffectCategoryAdapter<T>(getContext(), categoryList);
    }

    /**
     * Does nothing until observeData has created the view model. It clears dataLoaded so that
     * onResume does not start exposure until the new result is synced.
     */
    protected void loadData() {
        if (viewModel == null) {
            Debugger.logError(TAG, "loadData mEffectCategoryViewModel == null");
            return;
        }
        dataLoaded = false;
        viewModel.load();
    }

    /**
     * The view model is created only once. It is reset to page 0 and its LiveData is observed with
     * the fragment as lifecycle owner; onDestroyView removes these observers.
     */
    protected void observeData() {
        if (viewModel == null) {
            viewModel = createViewModel();
        }
        if (viewModel != null) {
            viewModel.setPage(0);
            dataLiveData = viewModel.getLiveData();
            dataLiveData.observe(this, resource -> {
                handleResource(resource);
            });
        }
    }

    protected abstract EffectCategoryViewModel<T> createViewModel();

    private void handleResource(Resource<List<T>> resource) {
        processData(resource);
    }

    /**
     * Returns false when the resource, its status or the view model is missing, or when an empty
     * first page errors while the activity is gone or finishing. Otherwise it returns true after
     * updating the UI.
     */
    protected boolean processData(Resource<List<T>> resource) {
        Debugger.logDebug(TAG, "processData resource:" + resource);
        if (resource == null) {
            Debugger.logError(TAG, "processData resource == null");
            return false;
        }
        Status status = resource.status;
        if (status == null) {
            Debugger.logError(TAG, "processData status == null");
            return false;
        }
        if (viewModel == null) {
            Debugger.logDebug(TAG, "processData, mViewModel is null");
            return false;
        }

        // Read once before the switch; the loading and error branches show full-screen
        // placeholders only for the first page.
        boolean isFirstPage = viewModel.isFirstPage();

        switch (status) {
            case SUCCESS:
                Debugger.logDebug(TAG, "processData, Status.SUCCESS");
                syncCategoryList(resource.data);
                if (!isCategoryListEmpty() && isAdded()) {
                    startExposureReport();
                }
                break;
            case LOADING:
                Debugger.logDebug(TAG, "processData, Status.LOADING");
                // A loading resource may already carry data, which is shown; the loading text
                // appears only when the first page still has nothing to show.
                if (resource.data != null) {
                    syncCategoryList(resource.data);
                }
                if (isFirstPage && isCategoryListEmpty()) {
                    showLoadingMessage();
                }
                break;
            case ERROR:
                Debugger.logDebug(TAG, "onChanged ,Status.ERROR");
                boolean networkActive = NetworkUtils.isNetworkActive(getContext());
                // Any data that came with the error is synced first, so an error that carries
                // items keeps the list visible and only shows the toast.
                syncCategoryList(resource.data);

                // With no items, a later page shows the no-network view. The first page shows the
                // load-failed view when the network is up and the no-network view when it is down.
                if (isCategoryListEmpty()) {
                    if (!isFirstPage) {
                        showErrorState();
                    } else {
                        if (activity == null || activity.isFinishing()) {
                            return false;
                        }
                        if (networkActive) {
                            showLoading();
                        } else {
                            showNetworkError();
                        }
                    }
                }

                // A toast appears on every error that gets this far, choosing a retry hint or a
                // no-network hint from the network state read above.
                if (networkActive) {
                    ScreenUtils.showToast(activity, getString(R.string.page_retry_for_network_abnormal), Toast.LENGTH_LONG);
                } else {
                    ScreenUtils.showToast(activity, getString(R.string.no_network_please_Setting), Toast.LENGTH_LONG);
                }
                break;
            case EMPTY:
                Debugger.logDebug(TAG, "onChanged ,Status.EMPTY");
                // This case falls through to default, which only breaks.
                if (isCategoryListEmpty() && isAdded()) {
                    showEmptyView();
                }
            default:
                break;
        }
        return true;
    }

    protected void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showNoData(emptyText);
    }

    protected void showErrorState() {
        showNetworkError();
    }

    /**
     * Marks data as loaded, so onResume can restart exposure, and replaces the list with
     * DataLoadView's load-failed view.
     */
    protected void showLoading() {
        dataLoaded = true;
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showLoadFailed();
    }

    protected void showNetworkError() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showNoNetwork();
    }

    protected void showLoadingMessage() {
        recyclerView.setVisibility(View.GONE);
        dataLoadView.showEmpty(loadingText);
    }

    /**
     * Always marks data as loaded and adopts the given list, even a null one. An empty result
     * hides the list and, while the fragment is attached, shows the empty view. Otherwise the
     * adapter is refreshed, and the initial selection is posted to the RecyclerView so that it
     * runs after this update returns.
     */
    public void syncCategoryList(List<T> infoList) {
        dataLoaded = true;
        updateCategoryList(infoList);
        if (isCategoryListEmpty()) {
            Debugger.logError(TAG, "syncData categoryList is null");
            recyclerView.setVisibility(View.GONE);
            if (isAdded()) {
                showEmptyView();
            }
            return;
        }

        Debugger.logDebug(TAG, "syncData to updateDataToUi");
        updateDataToUi();
        recyclerView.post(() -> {
            postSelectCategory();
        });
    }

    private void postSelectCategory() {
        selectCategoryByParams();
    }

    /**
     * Picks the first entry whose id equals categoryId. If none matches, for example categoryId 0
     * with ids 5 and 7, it selects position 0 and sets categoryId to 5.
     */
    private void selectCategoryByParams() {
        if (selectionDone) {
            return;
        }
        if (isCategoryListEmpty()) {
            return;
        }
        selectionDone = true;
        Debugger.logDebug(TAG, "selectCategoryByParams mCategoryList:" + categoryList);
        int defaultSelectedPosition = -1;
        for (int index = 0; index < categoryList.size(); index++) {
            T info = categoryList.get(index);
            if (info.getId() == categoryId) {
                defaultSelectedPosition = index;
                break;
            }
        }

        if (defaultSelectedPosition == -1) {
            defaultSelectedPosition = 0;
            categoryId = categoryList.get(defaultSelectedPosition).getId();
        }
        Debugger.logDebug(TAG, "selectCategoryByParams defaultSelectedPosition = " + defaultSelectedPosition);
        adapter.setSelectedPosition(defaultSelectedPosition);
    }

    /**
     * Keeps the given reference as it is, null included.
     */
    protected void updateCategoryList(List<T> infoList) {
        categoryList = infoList;
    }

    protected boolean isCategoryListEmpty() {
        return categoryList == null || categoryList.isEmpty();
    }

    /**
     * Also fires the one-time enter event on the first non-empty sync.
     */
    protected void updateDataToUi() {
        Debugger.logDebug(TAG, "updateDataToUi start");
        adapter.setItems(categoryList);
        recyclerView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);

        reportEnterEvent();
    }

    /**
     * A single tap does nothing here; subclasses may override it.
     */
    public void onItemClick(View view, int position, T item) {

    }

    /**
     * Left empty; selections driven by scrolling are reported through reportItemSelected instead.
     */
    public void onItemSelected(View view, int position, T item, boolean userOperated) {

    }

    /**
     * A double tap commits a category: it reports the selection as a click, reports the id of the
     * item at that position, then hands the item to onSelectCategory.
     */
    public void onItemDoubleClick(View view, int position, T item) {
        if (item == null) {
            Debugger.logError(TAG, "onItemClick item == null");
            return;
        }

        reportItemSelected(true, position, item);

        if (!isCategoryListEmpty() && position < categoryList.size()) {
            T info = categoryList.get(position);
            reportCategoryIdStatistics(info.getId());
        }
        onSelectCategory(position, item);
    }

    /**
     * The event is dropped for a null item, an empty list, a paused fragment or an empty
     * functionName. A non-click gets the item_id slide_down, and both kinds send click event 5
     * with the item's id and position.
     */
    protected void reportItemSelected(boolean isClick, int position, T item) {
        if (item == null) {
            Debugger.logError(TAG, "onItemSelected item == null");
            return;
        }

        if (isCategoryListEmpty()) {
            Debugger.logError(TAG, "onItemSelected DataSet is Empty or null mCategoryList:" + categoryList);
            return;
        }
        if (!resumed) {
            Debugger.logDebug(TAG, "onItemSelected, is not visible");
            return;
        }
        if (TextUtils.isEmpty(functionName)) {
            Debugger.logDebug(TAG, "onItemSelected, mFunctionName is empty");
            return;
        }
        String itemId = null;
        if (!isClick) {
            itemId = "slide_down";
        }
        reportCategoryEvent(5, String.valueOf(item.getId()), position, itemId);
    }

    /**
     * Builds a click event with the fixed value not_report and -1 for the two trailing numbers,
     * and adds item_id only when one is given. It then reports the event, restarts the operation
     * timer and records categoryId (null for the retry tap) as the current material id.
     */
    protected void reportCategoryEvent(int event, String categoryId, int position, String itemId) {
        StatisticsEvent statisticsEvent = statistics.createClickEvent(event, functionName, categoryId, position,
                "not_report",
                -1,
                -1);
        if (!TextUtils.isEmpty(itemId)) {
            statisticsEvent.putParam("item_id", itemId);
        }
        statistics.reportClickEvent(statisticsEvent);
        statistics.setOperStartTime(System.currentTimeMillis());
        OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(categoryId);
    }

    /**
     * A registered listener takes over completely. Otherwise PreviewMaterialActivity is started
     * with material source 2, the Parcelable bean and its position, under request code 1000, and
     * the guard is set.
     */
    protected void onSelectCategory(int position, T item) {
        if (selectListener != null) {
            selectListener.onCategorySelected(position, item);
            return;
        }
        if (previewShowing) {
            Debugger.logDebug(TAG, "onSelectCategory IsShowingPreviewPage");
            return;
        }

        Intent intent = new Intent(getContext(), PreviewMaterialActivity.class);
        intent.putExtra("key_material_source", 2);
        intent.putExtra("category_bean", item);
        intent.putExtra("category_position", position);
        startActivityForResult(intent, 1000);
        previewShowing = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview's request code releases the guard, whatever the result code is.
        if (requestCode == 1000) {
            previewShowing = false;
        }
    }

    protected void reportCategoryIdStatistics(int categoryId) {
        if (statistics == null) {
            return;
        }
        statistics.reportEffectItem(String.valueOf(categoryId));
    }

    protected void reportCategoryStatistics(String categoryId) {
        if (statistics == null) {
            return;
        }
        statistics.reportEffectTab(String.valueOf(categoryId));
    }

    /**
     * Runs at most once per fragment instance. It reports only when the helper's page key equals
     * functionName, passing the first category's id or an empty string.
     */
    protected void reportEnterEvent() {
        if (enterEventReported) {
            Debugger.logDebug(TAG, "addEnterEventStatistics Consumed");
            return;
        }
        enterEventReported = true;
        String pageKey = OverseaMaterialLibraryStatisticsHelper.getInstance().getPageKey();
        if (!TextUtils.isEmpty(pageKey) && pageKey.equals(functionName)) {
            String categoryIdStr = "";
            if (!isCategoryListEmpty()) {
                categoryIdStr = String.valueOf(categoryList.get(0).getId());
            }
            statistics.reportEnterLocked(functionName, categoryIdStr, enterType, shouldReportEnter);
        }
    }

    /**
     * Skipped while the DataLoadView is visible, because no rows are on screen then. Any pending
     * timer is cancelled first, so each call restarts the one-second wait.
     */
    private void startExposureReport() {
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

        // Collects the items that are more than half visible after one second and reports them as exposed
        exposureDisposable = Flowable.timer(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map(new Function<Long, String>() {
            @Override
            public String apply(Long aLong) throws Exception {
                int count = recyclerView.getChildCount();
                List<EffectCategoryBean> needReportCategoryList = new ArrayList<>();

                for (int i = 0; i <= count; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt == null) {
                        Debugger.logError(TAG, "childView[" + i + "] is null");
                        continue;
                    }

                    // A row counts when more than 50 percent of it is visible. Its list index is
                    // the first visible position plus its child index, so first visible position 3
                    // and child 2 give item 5.
                    int visiblePercent = StatisticsUtil.getVisiblePercent(childAt);
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    if (visiblePercent > 50) {
                        int curPos = firstPosition + i;
                        if (curPos < categoryList.size()) {
                            needReportCategoryList.add(categoryList.get(curPos));
                        }
                    }
                }

                Debugger.logDebug(TAG, "expose fx size : " + needReportCategoryList.size());
                // An empty string signals that there is nothing to report, and the subscriber then
                // skips the report.
                if (needReportCategoryList.isEmpty()) {
                    return "";
                }
                JsonArray jsonArray = new JsonArray();
                for (int i = 0; i < needReportCategoryList.size(); i++) {
                    JsonObject object = new JsonObject();
                    EffectCategoryBean bean =
                            needReportCategoryList.get(i);
                    object.addProperty("item_type", "category_icon");
                    object.addProperty("item_id", bean.getId());
                    // This is the index within this report, not the adapter position.
                    object.addProperty("position", i);
                    JsonObject itemExt = new JsonObject();
                    itemExt.addProperty("function", functionName);
                    itemExt.addProperty("tab_id", bean.getId());
                    itemExt.addProperty("is_locked", isCategoryLocked((T) bean));
                    // Only beans with a positive task id get a task_status from fillTaskStatus.
                    if (bean.getOverseasTaskId() > 0) {
                        fillTaskStatus(itemExt, bean.getOverseasTaskId(), bean.getId());
                        object.add("item_ext", itemExt);
                    }

                    object.add("item_ext", itemExt);
                    jsonArray.add(object);
                }
                return jsonArray.toString();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Clearing the handle tells cancelExposureReport that no timer is pending.
                        exposureDisposable = null;
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        statistics.reportExposure("category_icon", s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "ReportExposureTask exception! msg = " + throwable.getMessage());
                        exposureDisposable = null;
                    }
                });
    }

    /**
     * Disposing stops the timer before it fires; once the handle is null, further calls do
     * nothing.
     */
    protected void cancelExposureReport() {
        if (exposureDisposable != null) {
            exposureDisposable.dispose();
            exposureDisposable = null;
        }
    }

    /**
     * Maps the task manager's status to the reported task_status: status 1 with a countdown at or
     * below 0 gives 3, status 1 with time left gives 2, status 3 gives 1, and any other status
     * gives 0. Nothing is added when the task id is not positive or the task is unknown.
     */
    private void fillTaskStatus(JsonObject itemExt, long taskId, long tabId) {
        if (taskId > 0) {
            MaterialTaskBean taskBean = MaterialTaskManage.getInstance().getTask(taskId);
            if (taskBean != null) {
                int taskStatus = 0;
                if (1 == taskBean.getTaskStatus()) {
                    if (taskBean.getCountDownTime() <= 0) {
                        taskStatus = 3;
                    } else {
                        taskStatus = 2;
                    }
                } else if (3 == taskBean.getTaskStatus()) {
                    taskStatus = 1;
                }
                if (itemExt != null) {
                    itemExt.addProperty("task_status", taskStatus);
                    itemExt.addProperty("tab_id", tabId);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers were registered with the fragment itself as owner, so they are removed
        // here when the view is destroyed.
        if (dataLiveData != null) {
            dataLiveData.removeObservers(this);
        }
    }

    /**
     * When set, it receives double-tapped categories, and the preview screen is not opened.
     */
    public interface OnSelectCategoryListener<T> {
        void onCategorySelected(int position, T category);
    }
}
