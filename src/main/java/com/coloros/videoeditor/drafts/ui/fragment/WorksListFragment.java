/*
 * Shows saved works in a grid, opens a preview page when one is tapped, and reports which works
 * were on screen as an analytics exposure event. The report is scheduled one second after the list
 * settles. Scroll idle, resume, refresh, un-hiding and the first successful data load all call
 * reportExposure. Scrolling and pausing cancel it through the shared mReportDisposable. loadData
 * clears mLoadDataComplete and the first successful processData sets it, which gates the resume
 * and refresh reports. The tapped item is kept in mClickedItem so the preview's result can
 * re-check or delete it.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.FolderConstants;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.drafts.ui.activity.WorksPreviewPageActivity;
import com.coloros.videoeditor.drafts.ui.adapter.DraftListAdapter;
import com.coloros.videoeditor.drafts.ui.adapter.WorksListAdapter;
import com.coloros.videoeditor.drafts.viewmodel.BaseDraftViewModel;
import com.coloros.videoeditor.drafts.viewmodel.WorksViewModel;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.WorksUtils;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class WorksListFragment extends BaseDraftListFragment {
    private static final String TAG = "WorksListFragment";

    /**
     * WORKS is the item_type param of the expose event. WORKS_TYPE is the key inside item_ext, and
     * its value is one of the next three constants, chosen by draft type 0, 1 or 2.
     */
    private static final String WORKS = "works";
    private static final String WORKS_TYPE = "works_type";
    private static final String WORKS_TYPE_EDIT = "manual_edit";
    private static final String WORKS_TYPE_AI = "ai_edit";
    private static final String WORKS_TYPE_TEMPLATE = "template";

    /**
     * Delay before the exposure report is built, read as seconds because it is paired with
     * TimeUnit.SECONDS.
     */
    private static final long PERIOD = 1L;
    /**
     * An item counts as exposed only if strictly more than this percentage of it is visible, so
     * exactly 50 is skipped.
     */
    private static final int VIEW_HALF_PERCENT = 50;

    /**
     * Grid column count, 2 by default. The UI config observer switches it to 4 when unfolded and
     * back to 2 when folded.
     */
    private int mSpanCount = 2;
    /**
     * Pending delayed exposure task. It is non-null only while a report is scheduled and is
     * cleared when the task finishes, fails or is cancelled.
     */
    private Disposable mReportDisposable;
    /**
     * Item whose preview page was last opened; onActivityResult acts on it.
     */
    private DraftItem mClickedItem = null;
    private GridLayoutManager mLayoutManager = null;
    private boolean mLoadDataComplete = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_works_list;
    }

    @Override
    protected BaseDraftViewModel createViewModel() {
        // Routing through createWorksViewModel keeps viewModel a WorksViewModel, which the casts
        // in notifyItemValidity and handleNormalClick depend on.
        return createWorksViewModel();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Reports once scrolling stops, and any drag or fling cancels a pending report so
        // positions are not read mid-scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                } else {
                    cancelReportExposure();
                }
            }
        });
    }

    /**
     * Passes the flag straight to setFooterHidden, so true hides the footer. Does nothing when
     * there is no adapter or it is not a WorksListAdapter.
     */
    public void setAdapterMode(boolean expandFooter) {
        if (adapter == null || !(adapter instanceof WorksListAdapter)) {
            return;
        }
        ((WorksListAdapter) adapter).setFooterHidden(expandFooter);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Kept in a field so the config observer and the exposure task can both reach it.
        mLayoutManager = new GridLayoutManager(getActivity(), mSpanCount,
                RecyclerView.VERTICAL, false);
        // Observes with the activity's lifecycle and reapplies the span count on every config
        // change. If the device reports neither folded nor unfolded, the last count is kept.
        ResponsiveUIConfig.getDefault(getActivity()).getUiConfig()
                .observe(getActivity(), new Observer<UIConfig>() {
                    @Override
                    public void onChanged(UIConfig uiConfig) {
                        if (FolderConstants.isUnfolded()) {
                            mSpanCount = 4;
                        } else if (FolderConstants.isFolded()) {
                            mSpanCount = 2;
                        }

                        if (mLayoutManager != null) {
                            mLayoutManager.setSpanCount(mSpanCount);
                        }
                    }
                });
        return mLayoutManager;
    }

    @Override
    protected DraftListAdapter createAdapter() {
        // Built on draftItems, the same list the exposure task indexes by adapter position.
        return new WorksListAdapter(getContext(), draftItems);
    }

    protected WorksViewModel createWorksViewModel() {
        return ViewModelProviders.of(this).get(WorksViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debugger.logDebug(TAG, "onResume isSelected:" + isSelected
                + " mLoadDataComplete:" + mLoadDataComplete);
        // Reports only when this tab is selected and data has already arrived; otherwise
        // processData reports once loading finishes.
        if (isSelected && mLoadDataComplete) {
            reportExposure();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        Debugger.logDebug(TAG, "onSelected mLoadDataComplete:" + mLoadDataComplete);
        // Without loaded data there is nothing to report yet; the report waits for processData.
        if (mLoadDataComplete) {
            reportExposure();
        }
    }

    @Override
    public void loadData() {
        // Clearing the flag makes the next successful result count as a fresh load, which triggers
        // one report.
        mLoadDataComplete = false;
        super.loadData();
    }

    @Override
    protected void processData(Resource resource) {
        super.processData(resource);
        // Only the first SUCCESS after loadData acts here, because later successes find the flag
        // already true. An empty list is marked loaded but not reported.
        if (resource != null && resource.status == Status.SUCCESS && !mLoadDataComplete) {
            mLoadDataComplete = true;
            int dataSize = getDraftCount();
            Debugger.logDebug(TAG, "processData isSelected:" + isSelected
                    + " dataSize:" + dataSize);
            if (isSelected && dataSize > 0) {
                reportExposure();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Debugger.logDebug(TAG, "onHiddenChanged hidden:" + hidden);
        // Becoming visible reschedules a report, and reportExposure itself cancels any earlier
        // pending one.
        if (!hidden) {
            reportExposure();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a report scheduled before pausing from firing while the page is not in front.
        cancelReportExposure();
    }

    /**
     * 处理具体的数据更新操作，根据具体条件选择性更新草稿item
     */
    @Override
    public boolean notifyItemValidity(@NonNull DraftItem item) {
        // Once the base check passes, it looks up the works entity by project path, and if that
        // works' output file is not ready the view model re-parses the draft info. The result is
        // true whenever the base check passes, whether or not a re-parse happened.
        if (!super.notifyItemValidity(item)) {
            return false;
        }
        DraftInfo draftInfo = item.data;
        if (draftInfo.getEntity() != null) {
            final WorksEntity works = ((WorksViewModel) viewModel).
                    getWorksEntity(draftInfo.getEntity().getProjectPath());
            if (works != null && !WorksUtils.isTargetFileReady(getContext(), works.getOutputUri())) {
                viewModel.parseDraftInfo(item.data);
            }
        }
        return true;
    }

    /**
     * 处理item普通点击
     */
    @Override
    protected boolean handleNormalClick(@NonNull View view, int position, DraftItem clickedItem) {
        // Returns false when the base handler rejects the click, the view model is missing, the
        // entity is not a BaseWorksOrDraftEntity, or no works matches its project path.
        if (!super.handleNormalClick(view, position, clickedItem)) {
            return false;
        }
        if (viewModel == null) {
            Debugger.logError(TAG, "notifyValidity viewModel == null");
            return false;
        }

        //获得entity
        BaseProjectEntity baseProjectEntity = clickedItem.data.getEntity();
        if (baseProjectEntity instanceof BaseWorksOrDraftEntity) {
            BaseWorksOrDraftEntity draftEntity = (BaseWorksOrDraftEntity) baseProjectEntity;
            final WorksEntity works = ((WorksViewModel) viewModel).
                    getWorksEntity(draftEntity.getProjectPath());
            if (works == null) {
                Debugger.logError(TAG, "onNormalClick item is not works");
                return false;
            }
            reportSelect(works.getVideoId(), "works");
            // Stored before launching so the result handler knows which item the preview acted on.
            mClickedItem = clickedItem;
            Intent intent = new Intent(getContext(), WorksPreviewPageActivity.class);
            intent.putExtra("worksPath", works.getProjectPath());
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(intent, 0);
            return true;
        }
        Debugger.logError(TAG, "onNormalClick baseProjectEntity is not DraftEntity");
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only preview results with RESULT_OK and data are handled. refreshType 1 re-checks the
        // clicked item, 2 removes it, and a missing extra defaults to 0, which does nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            int refreshType = data.getIntExtra("refreshType", 0);

            switch (refreshType) {
                case 1:
                    notifyItemValidity(mClickedItem);
                    break;
                case 2:
                    // deleteItemList takes a list, so the single clicked item is wrapped in one.
                    CopyOnWriteArrayList<DraftItem> removeItems = new CopyOnWriteArrayList<DraftItem>();
                    removeItems.add(mClickedItem);
                    deleteItemList(removeItems);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onReadyToEdit(Object works,
                            ITimeline timeLine,
                            AiCaptionsCache captionMap,
                            List data,
                            ResourceStatusResponseBeanV2 resp) {
        // Any argument that is not a DraftInfo throws ClassCastException at this cast.
        return onUpdate((DraftInfo) works, timeLine, captionMap, data, resp);
    }

    /**
     * 在更新作品时被调用
     *
     * @param draftInfo  作品草稿信息
     * @param timeLine   工程
     * @param captionMap ai 识别的数据
     * @param data       选取的素材信息
     * @param resp       后管相对应的状态数据
     * @return WorksDataManager 的更新结果
     */
    public boolean onUpdate(DraftInfo draftInfo,
                            ITimeline timeLine,
                            AiCaptionsCache captionMap,
                            List<PickerUtils.PickerItemInfo> data,
                            ResourceStatusResponseBeanV2 resp) {
        // Null draft info, or an entity other than WorksEntity, returns false before anything
        // reaches WorksDataManager.
        if (draftInfo == null || !(draftInfo.getEntity() instanceof WorksEntity)) {
            Debugger.logError(TAG, "onUpdate draftInfo is null, or it's Entity is not WorksEntity");
            return false;
        }
        return WorksDataManager.getInstance().updateDraftInfoWithResource((WorksEntity) draftInfo.getEntity(),
                timeLine, captionMap, data, resp);
    }

    /**
     * Returns without scheduling when statistics, the list, a live activity or the layout manager
     * is missing. Otherwise it schedules a one-shot main-thread timer that gathers the visible
     * works into a JSON array and dispatches one expose event.
     */
    private void reportExposure() {
        if (pageStatistics == null) {
            Debugger.logError(TAG, "startReportExposureTask pageStatistics == null");
            return;
        }

        if (recyclerView == null) {
            Debugger.logError(TAG, "startReportExposureTask mViewPager == null");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Debugger.logError(TAG, "startReportExposureTask activity == null or isFinishing");
            return;
        }

        if (mLayoutManager == null) {
            return;
        }

        // Keeps at most one report pending: repeated triggers within a second restart the timer,
        // so only the last one fires.
        cancelReportExposure();

        mReportDisposable = Flowable.timer(PERIOD, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                        // -1 means no item is laid out, for example an empty list; the empty
                        // string makes the subscriber skip reporting.
                        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
                            return "";
                        }

                        JsonArray itemsList = new JsonArray();
                        View childView;
                        JsonObject eventItem;
                        JsonObject extItem;
                        WorksEntity works;
                        // Walks adapter positions. For example, with first visible 4 and last 7 it
                        // visits positions 4 to 7, matching children 0 to 3.
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            // 子 View 下标相对第一个可见项计算
                            childView = recyclerView.getChildAt(i - firstVisibleItem);
                            if (childView == null) {
                                Debugger.logError(TAG, "startReportExposureTask childView[" + i + "] is null");
                                continue;
                            }

                            int visibilityPercents = ViewUtils.getVisiblePercent(childView, true);
                            Debugger.logDebug(TAG, "startReportExposureTask apply getVisibility Percents:"
                                    + visibilityPercents + ",i:" + i);

                            //大于50%才为有效曝光
                            if (draftItems != null && visibilityPercents > VIEW_HALF_PERCENT
                                    && (i < draftItems.size())) {

                                //从列表数据集中获取item对应的作品数据，组装上报
                                DraftItem draftItem = (DraftItem) draftItems.get(i);
                                // Each qualifying works adds item_type, item_id, its adapter
                                // position, and an item_ext object holding works_type.
                                if (draftItem != null && draftItem.data != null
                                        && draftItem.data.getEntity() instanceof WorksEntity) {
                                    works = (WorksEntity) draftItem.data.getEntity();
                                    eventItem = new JsonObject();
                                    eventItem.addProperty("item_type", "works");
                                    eventItem.addProperty("item_id", works.getVideoId());
                                    eventItem.addProperty("position", i);

                                    String type = null;
                                    extItem = new JsonObject();
                                    // Draft type 2 maps to template, 1 to ai_edit and 0 to
                                    // manual_edit. Any other value logs an error and leaves type
                                    // null.
                                    switch (works.getDraftType()) {
                                        case 2:
                                            type = WORKS_TYPE_TEMPLATE;
                                            break;
                                        case 1:
                                            type = WORKS_TYPE_AI;
                                            break;
                                        case 0:
                                            type = WORKS_TYPE_EDIT;
                                            break;
                                        default:
                                            Debugger.logError(TAG, "startReportExposureTask unknown works type");
                                    }
                                    extItem.addProperty(WORKS_TYPE, type);
                                    eventItem.add("item_ext", extItem);

                                    itemsList.add(eventItem);
                                } else {
                                    Debugger.logError(TAG, "startReportExposureTask draftItem or " +
                                            "draftItem.mData is null, or ProjectEntity is not WorksEntity");
                                }
                            }
                        }

                        Debugger.logDebug(TAG, "startReportExposureTask firstVisibleItem:"
                                + firstVisibleItem + ",lastVisibleItem:" + lastVisibleItem);
                        // When nothing qualified this is "[]", which is not empty, so an event
                        // with an empty array is still dispatched.
                        return itemsList.toString();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The task has completed, so the reference is cleared and cancel has
                        // nothing left to dispose.
                        mReportDisposable = null;
                        if (TextUtils.isEmpty(s)) {
                            Debugger.logError(TAG, "startReportExposureTask itemsInfo is empty");
                            return;
                        }

                        // One event per report, carrying the whole JSON array as the item param.
                        StatisticsEvent event = pageStatistics.createCustomEvent("116", "expose");
                        event.putParam("item_type", WORKS);
                        event.putParam("item", s);
                        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged and the reference cleared; no retry is scheduled.
                        Debugger.logError(TAG, "startReportExposureTask exception! msg = "
                                + throwable.getMessage());
                        mReportDisposable = null;
                    }
                });
    }

    /**
     * Does nothing when no report is pending, so every trigger can call it unconditionally.
     */
    private void cancelReportExposure() {
        if (mReportDisposable != null) {
            mReportDisposable.dispose();
            mReportDisposable = null;
        }
    }
}
