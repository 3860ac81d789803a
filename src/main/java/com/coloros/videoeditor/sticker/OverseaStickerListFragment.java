/*
 * Shows one sticker category as a grid in the overseas material library and decides what a tap
 * does from the category. Category 0 uses the plain StickerListDataAdapter, puts the default
 * sticker first on load, skips first-item auto-selection, and sends taps to MaterialPickerActivity
 * after checking whether a linked limit task is still unfinished. Other categories use
 * OverseaStickerPreviewAdapter and download or hand over the tapped sticker. Long presses and
 * reverseCurrentCollect both build a like request that flips the favourite state and pass it to
 * the presenter; onViewCreated observes the presenter's live data to show the result.
 * onViewCreated also fills the grid with twelve placeholders until onStickerListLoaded replaces
 * them, and creates the statistics object that exposure reports need.
 */
package com.coloros.videoeditor.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.limitTask.LimitTaskInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.MainCreateStickerFragment;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 海外版贴纸列表
 */
public class OverseaStickerListFragment extends BaseStickerListFragment implements IStatistics {

    private static final String TAG = "OverseaStickerListFragment";

    /**
     * Written by the worker job in tryUnlockByTask and read on the calling thread once the
     * future's result is in. It holds the last task looked up.
     */
    private TaskEntity limitTask;

    /**
     * Called after the base class has handled each loaded list, so for category 0 the listener
     * already sees the default sticker at index 0.
     */
    private ListDataLoadListener<StickerEntity> dataLoadListener;

    /**
     * Set after the first sticker has been auto-selected, so onNoDefaultSelection runs its
     * selection at most once per fragment.
     */
    private boolean firstStickerSelected;
    /**
     * Created in initStatistics during onViewCreated. showExposedStickers uses it without a null
     * check, so exposure reports must come after view creation.
     */
    private OverseaMaterialLibraryStatistics statistics;
    /**
     * When true, a long press shows a tip toast and returns before any favourite toggle. Only
     * loadData sets it.
     */
    private boolean selectionLocked = false;

    public static OverseaStickerListFragment newInstance(int categoryId, long taskId) {
        // Passes "-1" as the source category position, which openMaterialPicker forwards when
        // there is no MainCreateStickerFragment parent.
        return newInstanceWithSource(categoryId, taskId, "-1");
    }

    public static OverseaStickerListFragment newInstanceWithSource(int categoryId, long taskId, String sourceFunctionCategoryPosition) {
        OverseaStickerListFragment fragment = new OverseaStickerListFragment();
        // These keys are read back later: "category" by onNoDefaultSelection and
        // "source_function_category_position" by openMaterialPicker.
        Bundle bundle = new Bundle();
        bundle.putInt("category", categoryId);
        bundle.putLong("taskId", taskId);
        bundle.putString("source_function_category_position", sourceFunctionCategoryPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDataLoadListener(ListDataLoadListener<StickerEntity> dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData> createItemClickListener() {
        // The adapter decides which callback acts. Deselectable adapters
        // (OverseaStickerPreviewAdapter returns true) are handled in onItemSelected and others in
        // onItemClicked, so each tap reaches handleItemClick once.
        return new BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData>() {
            @Override
            public void onItemClicked(BaseRecyclerViewAdapter adapter, View view, int position, BaseItemData data) {
                if (!adapter.isDeselectable()) {
                    handleItemClick(adapter, view, position, data);
                }
            }

            @Override
            public void onItemSelected(BaseRecyclerViewAdapter adapter, View view, int position, BaseItemData data, boolean fromUser) {
                if (adapter.isDeselectable()) {
                    handleItemClick(adapter, view, position, data);
                }
            }

            @Override
            public void onItemDeselected(BaseRecyclerViewAdapter adapter, final int position, int categoryId, BaseItemData data) {
                // A deselection is reported through onStickerClicked rather than
                // onStickerSelected, so the listener can tell a second tap on the chosen sticker
                // from a new choice.
                if (mStickerListener != null && data.data instanceof StickerEntity) {
                    StickerEntity entity = (StickerEntity) data.data;
                    mStickerListener.onStickerClicked(entity);
                }
            }

            @Override
            public boolean onItemLongClicked(BaseRecyclerViewAdapter adapter, final View view, final int position, BaseItemData data) {
                if (data.data == null) {
                    return false;
                }

                if (!(data.data instanceof StickerEntity)) {
                    return false;
                }

                // The lock check comes before the delete-entrance and network checks, so a locked
                // list never toggles a favourite.
                if (selectionLocked) {
                    ScreenUtils.showToast(mActivity, R.string.task_collection_Tips);
                    return false;
                }

                StickerEntity entity = (StickerEntity) data.data;
                Debugger.logDebug(TAG, "onItemLongClicked " + entity);
                if (entity.isEntranceDelete()) {
                    return false;
                }
                if (mStickerListener != null) {
                    // The listener hears onStickerDownloadProgress before the network check, so it
                    // is called even when the toggle is then refused for lack of a connection.
                    mStickerListener.onStickerDownloadProgress(entity, position);
                }

                if (!NetworkUtils.isConnected(mActivity)) {
                    ScreenUtils.showToast(mActivity, R.string.template_operation_no_network);
                    return false;
                }

                int collectStatus = entity.isFavorited();

                // The request carries one sticker id and the opposite state. For example,
                // isFavorited() 0 gives isLike 1 (add), and any other value gives 0 (remove).
                StickerLikeStatusBean likeStatusBean = new StickerLikeStatusBean(4);
                likeStatusBean.getIdList().add(entity.getStickerId());
                likeStatusBean.setIsLike(collectStatus == 0 ? 1 : 0);
                mStickerPresenter.toggleLike(likeStatusBean);

                return true;
            }
        };
    }

    @Override
    void onDefaultStickerSelected(int position, StickerEntity entity) {
        super.onDefaultStickerSelected(position, entity);
        if (mStickerListener != null) {
            mStickerListener.onStickerSelected(entity);
        }
    }


    /**
     * Drops non-sticker items, opens the favourite list for the delete entrance, and ignores
     * placeholders. Otherwise it notifies the listener and, for category 0, tries a task unlock
     * before falling back to handleStickerClick.
     */
    private void handleItemClick(BaseRecyclerViewAdapter adapter, View view, int position, BaseItemData data) {
        if (data == null || data.data == null) {
            return;
        }

        if (!(data.data instanceof StickerEntity)) {
            return;
        }

        final StickerEntity entity = (StickerEntity) data.data;

        if (entity.isEntranceDelete()) {
            StickerFavoriteListActivity.start(mActivity, TAG);
            return;
        }
        if (entity.getStickerId() == -1000) {
            // Placeholders turn off select-on-click so that tapping one of the twelve dummy
            // entries leaves nothing selected.
            adapter.setSelectOnClick(false);
            Debugger.logError(TAG, "onItemViewClick, sticker id unavailable");
            return;
        }

        if (mStickerListener != null) {
            mStickerListener.onStickerSelected(entity);
        }

        if (mCategoryId == 0) {
            // When no task page opens, handleStickerClick leads to openMaterialPicker for category
            // 0, and that method runs tryUnlockByTask again for the same sticker.
            if (!tryUnlockByTask(entity, position)) {
                handleStickerClick(position, entity);
            }
        } else {
            handleStickerClick(position, entity);
        }
    }

    /**
     * Returns true only when it opened the limit-task page. The task id is mTaskId when positive,
     * otherwise the sticker's own; for example, mTaskId 0 and a sticker task id 7 checks task 7.
     * The lookup runs only when that id is positive and the sticker's task icon flag is 0. The
     * chosen id is kept in mPrevTaskId.
     */
    private boolean tryUnlockByTask(final StickerEntity entity, final int position) {
        if (mTaskId > 0) {
            mPrevTaskId = mTaskId;
        } else {
            mPrevTaskId = entity.getTaskId();
        }

        Debugger.logDebug(TAG, "needUnlockAndGoToUI mCategoryId:" + mCategoryId);
        if (mPrevTaskId > 0 && entity.getIsShowTaskIcon() == 0) {
            final ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
            Future<Boolean> future = null;
            if (threadPool != null) {
                // The repository lookup runs on the application thread pool. When the task exists,
                // the listener's onStickerDownloaded is called from that worker thread.
                future = threadPool.submit(new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jc) {
                        limitTask = LimitTaskRepository.getInstance().getTaskById(mPrevTaskId);
                        if (limitTask != null) {
                            if (mStickerListener != null) {
                                mStickerListener.onStickerDownloaded(entity, position);
                            }
                            // The sticker counts as locked while progress is below the total;
                            // progress 2 of total 3 gives true, and 3 of 3 gives false.
                            return limitTask.getProgress() < limitTask.getTotalTrans();
                        }
                        return false;
                    }
                });
            }

            if (future != null) {
                // get() blocks the caller until the job finishes. When the thread pool is null, no
                // job is submitted and the method returns false.
                if (future.get()) {
                    openLimitTaskPage(limitTask);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 切换当前选中贴纸的收藏状态
     */
    public boolean reverseCurrentCollect() {
        // 联网
        if (!NetworkUtils.isConnected(mActivity)) {
            ScreenUtils.showToast(mActivity, R.string.template_operation_no_network);
            return false;
        }
        // Works on the adapter's selected position. It returns false when there is no valid
        // selection (including -1) or the item is not a sticker, and true once the request is
        // sent; the result arrives later through the presenter's live data.
        List<BaseItemData> listData = mAdapter.getItems();
        if (listData == null) {
            return false;
        }
        int selectedPosition = mAdapter.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < listData.size()) {
            BaseItemData data = listData.get(selectedPosition);
            if (data.data == null) {
                return false;
            }

            if (!(data.data instanceof StickerEntity)) {
                return false;
            }

            StickerEntity entity = (StickerEntity) data.data;

            Debugger.logDebug(TAG, "reverseCurrCollect " + entity);

            int collectStatus = entity.isFavorited();

            StickerLikeStatusBean likeStatusBean = new StickerLikeStatusBean(4);
            likeStatusBean.getIdList().add(entity.getStickerId());
            likeStatusBean.setIsLike(collectStatus == 0 ? 1 : 0);
            mStickerPresenter.toggleLike(likeStatusBean);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 收到页面切换时取消当前贴纸选中
        if (mAdapter != null) {
            // The hidden flag is not checked, so the selection is cleared on both hide and show.
            mAdapter.setSelectedPosition(-1);
        }
    }

    @Override
    protected StickerListDataAdapter createAdapter() {
        // Non-zero categories get the preview adapter, which reports itself deselectable, so their
        // taps go through onItemSelected.
        if (mCategoryId != 0) {
            return new OverseaStickerPreviewAdapter(mActivity);
        } else {
            return new StickerListDataAdapter(mActivity);
        }
    }

    @Override
    void showExposedStickers(SparseArray<StickerEntity> exposedInfo) {
        if (exposedInfo == null) {
            return;
        }
        // Builds one JSON object per exposed sticker, keyed by its list position. For example, a
        // sticker with id 5 at position 3 that has a task id gives item_id 5, position 3,
        // is_locked true, and sticker_type set to its category id. The whole array goes out as a
        // single "sticker" exposure report.
        JsonArray jsonArray = new JsonArray();
        JsonObject item;
        for (int i = 0; i < exposedInfo.size(); i++) {
            int position = exposedInfo.keyAt(i);
            item = new JsonObject();
            StickerEntity stickerEntity = exposedInfo.get(position);
            item.addProperty("item_type", "sticker");
            item.addProperty("item_id", stickerEntity.getStickerId());
            item.addProperty("position", position);
            if (stickerEntity.getTaskId() > 0) {
                item.addProperty("is_locked", true);
            } else {
                item.addProperty("is_locked", false);
            }
            JsonObject subItemExt = new JsonObject();
            subItemExt.addProperty("sticker_type", stickerEntity.getCategoryId());
            item.add("item_ext", subItemExt);
            jsonArray.add(item);
        }
        statistics.reportExposure("sticker", jsonArray.toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debugger.logDebug(TAG, "onViewCreated");
        // Runs before anything else here so that statistics exists before any exposure report.
        initStatistics(view);

        // Turning off change animations makes item change notifications rebind in place without
        // the default cross-fade.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // 收藏结果提示
        mStickerPresenter.getLiveData().observe(this, new Observer<Resource<StickerLikeStatusBean>>() {
            @Override
            public void onChanged(Resource<StickerLikeStatusBean> resource) {
                // Only a successful result with localFlag 200 shows a toast. isLike 1 shows the
                // collect message and any other value the cancel message. The application context
                // is used for the toast, not the fragment's activity.
                if (Status.SUCCESS.equals(resource.status) && resource.data != null && resource.data.localFlag == 200) {
                    if (resource.data.getIsLike() == 1) {
                        ScreenUtils.showToast(BaseApplication.getAppContext(), R.string.music_collect_success);
                    } else {
                        ScreenUtils.showToast(BaseApplication.getAppContext(), R.string.music_collect_cancel_success);
                    }
                }
            }
        });
        //加载12个默认数据作为占位
        List<StickerEntity> list = new ArrayList<>(12);

        // Both ids of each placeholder are set to -1000, the value handleItemClick and
        // handleStickerClick reject, so taps do nothing until real data replaces them.
        for (int i = 0; i < 12; i++) {
            StickerEntity stickerEntity = new StickerEntity();
            stickerEntity.setStickerId(-1000);
            stickerEntity.setId(-1000);
            list.add(stickerEntity);
        }

        if (mAdapter != null) {
            mAdapter.setItems(buildItemList(list));
        }

        Resources resources = getResources();
        // Non-zero categories get a start padding of dp_16 and a bottom padding, with clipping off
        // so content can scroll into the padding. Category 0 only changes the top padding, to
        // category_fragment_padding_top minus dp_6.
        if (mCategoryId != 0) {
            mRecyclerView.setClipToPadding(false);
            mRecyclerView.setPaddingRelative((int) resources.getDimension(R.dimen.dp_16), mRecyclerView.getPaddingTop(),
                    mRecyclerView.getPaddingEnd(), (int) resources.getDimension(R.dimen.preview_effect_list_padding_bottom));
        } else {
            mRecyclerView.setClipToPadding(false);
            mRecyclerView.setPaddingRelative(mRecyclerView.getPaddingLeft(), (int) (resources.getDimension(R.dimen.category_fragment_padding_top) - resources.getDimension(R.dimen.dp_6)),
                    mRecyclerView.getPaddingEnd(), mRecyclerView.getPaddingBottom());
        }
    }

    @Override
    public void onStickerListLoaded(List data, HttpResponseData<StickerResponseData> httpResponseData) {
        Debugger.logDebug(TAG, "onStickerListFinish, mCategoryId:" + mCategoryId);
        // Null or empty lists are still passed to the base class and the listener. Only a
        // non-empty category 0 list gets the default sticker at index 0, and the contains check
        // stops it being added twice on reloads.
        if (data == null || data.size() <= 0) {
            Debugger.logDebug(TAG, "onStickerListFinish, sticker list is null");
        } else {
            if (mCategoryId == 0) {
                if (!data.contains(StickerManager.getInstance().getDefaultSticker())) {
                    data.add(0, StickerManager.getInstance().getDefaultSticker());
                }
            }
        }

        super.onStickerListLoaded(data, httpResponseData);

        if (dataLoadListener != null) {
            dataLoadListener.onDataLoaded(data);
        }
    }

    private void initStatistics(View view) {
        statistics = new OverseaMaterialLibraryStatistics(view.getContext());
        //初始化浏览页面数据
        statistics.initWithContext(view.getContext());
        // The previous page id comes from the hosting activity's simple class name and is skipped
        // when the fragment has no activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            statistics.setPrePageId(StatisticsHelper.getPrePageIdOf(activity.getClass().getSimpleName()));
        }
    }

    public int getSelectedPosition() {
        return mAdapter.getSelectedPosition();
    }

    @Override
    protected void onNoDefaultSelection() {
        if (firstStickerSelected) {
            return;
        }

        // mCategoryId -1 means the category has not been set yet, so it is read again from the
        // "category" argument before the category 0 check.
        if (mCategoryId == -1 && getArguments() != null) {
            mCategoryId = getArguments().getInt("category");
        }

        if (mCategoryId == 0) {
            // 不进行第一个贴纸选中逻辑
            return;
        }

        if (mStickerList == null || mStickerList.size() == 0) {
            return;
        }

        // Only index 0 is considered. If it is not a StickerEntity, nothing is selected and the
        // flag stays false, so a later call can try again.
        Object object = mStickerList.get(0);
        if (!(object instanceof StickerEntity)) {
            return;
        }

        Debugger.logDebug(TAG, "selectedFirstSticker");
        StickerEntity entity = (StickerEntity) object;

        Debugger.logDebug(TAG, "selectedFirstSticker mAdapter =" + mAdapter + ", pos:" + 0);
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(0);
        }

        if (mStickerListener != null) {
            mStickerListener.onStickerSelected(entity);
        }

        // 处理贴纸选中逻辑
        handleStickerClick(0, entity);

        // The flag is set only after the selection and click handling, so an early return above
        // never blocks a later attempt.
        firstStickerSelected = true;
    }

    /**
     * Rejects placeholders and does nothing without a listener. Category 0 opens the material
     * picker; other categories download the sticker or reuse a downloaded one.
     */
    protected void handleStickerClick(final int position, final StickerEntity entity) {
        if (entity.getStickerId() == -1000) {
            Debugger.logError(TAG, "onItemViewClick, sticker id unavailable");
            return;
        }
        Debugger.logDebug(TAG, "onItemViewClick, position : " + position);
        if (mStickerListener != null) {
            if (mCategoryId == 0) { //跳转素材选择页面
                openMaterialPicker(position);
            } else {
                downloadSticker(entity, position);
            }
        }
    }

    private void downloadSticker(final StickerEntity entity, final int position) {
        if (entity == null) {
            Debugger.logWarn(TAG, "downloadSticker entity == null");
            return;
        }

        // An already downloaded sticker is reported at once through onStickerDownloaded. Any other
        // sticker goes to the base class's startDownload.
        if (entity.isDownloaded()) {
            Debugger.logDebug(TAG, "downloadSticker isDownloaded");
            if (mStickerListener != null) {
                mStickerListener.onStickerDownloaded(entity, position);
            }
        } else {
            startDownload(entity, position);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new StickerItemNewDecoration((int) getResources().getDimension(R.dimen.dp_16));
    }

    @Override
    protected boolean isStickerSelectable() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * For a valid position the sticker is checked for a task unlock first, returning if the task
     * page opened. Otherwise its pending download is cancelled and its id is sent. An out-of-range
     * position sends a new StickerEntity with only the category set and id "-1". Either entity is
     * stored with setPrimaryItem before the activity starts.
     */
    public void openMaterialPicker(int position) {
        List<BaseItemData> listData = mAdapter.getItems();
        if (listData == null) {
            return;
        }

        Intent intent = new Intent(getContext(), MaterialPickerActivity.class);

        StickerEntity entity;
        String id;

        if (position >= 0 && position < listData.size()) {
            BaseItemData data = listData.get(position);
            if (data == null || data.data == null) {
                return;
            }

            if (!(data.data instanceof StickerEntity)) {
                return;
            }

            entity = (StickerEntity) data.data;
            if (tryUnlockByTask(entity, position)) {
                return;
            }
            //贴纸进行预览界面前，如果在下载过程中，点击进入预览时贴纸下载任务取消
            StickerManager.cancelNetTask(mDownloadTaskIds.get(entity.getStickerId()), false);
            id = String.valueOf(entity.getStickerId());
            intent.putExtra("key_material_id", id);
            intent.putExtra("key_material_is_oversea_enter", true);
        } else {
            entity = new StickerEntity();
            entity.setCategoryId(mCategoryId);
            id = "-1";
        }
        //在进入贴纸预览界面前，缓存点击选中的贴纸
        OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(entity);

        String curPageId = mActivity.getClass().getSimpleName();
        String category = String.valueOf(mCategoryId);
        String categoryPosition;
        Fragment parentFragment = getParentFragment();
        // The category position comes from the parent MainCreateStickerFragment's current tab when
        // there is one. Otherwise it is the argument set at creation ("-1" through newInstance),
        // or "null" when there are no arguments.
        if (parentFragment instanceof MainCreateStickerFragment) {
            categoryPosition = String.valueOf(((MainCreateStickerFragment) parentFragment).getCurrentPosition());
        } else {
            Bundle bundle = getArguments();
            categoryPosition = bundle != null ? bundle.getString("source_function_category_position") : "null";
        }
        String position1 = String.valueOf(position);
        // The extras below give the target page the sticker's category and position and where the
        // request came from, as strings except for the two integers.
        intent.putExtra("key_multiple_type", 4);
        intent.putExtra("key_sticker_category_id", mCategoryId);
        intent.putExtra("source_page", curPageId);
        intent.putExtra("source_function", "sticker");
        intent.putExtra("source_function_category", category);
        intent.putExtra("source_function_id", id);
        intent.putExtra("source_function_category_position", categoryPosition);
        intent.putExtra("source_function_position", position1);
        startActivity(intent);

        // Uses the shared statistics from OverseaMaterialLibraryStatisticsHelper, not the field
        // made in initStatistics, and does nothing when the helper has none.
        OverseaMaterialLibraryStatistics statistics = OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
        if (statistics == null) {
            return;
        }
        statistics.reportMaterialPageDuration();
    }

    @Override
    public void setStickerListener(OnStickerListener listener) {
        mStickerListener = listener;
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Adding the identity hash gives two instances of this fragment different page keys while
        // they share one page id.
        return getPageId() + "-" + hashCode();
    }

    private void openLimitTaskPage(TaskEntity taskEntity) {
        // Opens the limit-task page by router path, passing the task as JSON built from
        // LimitTaskInfo.transformTaskEntity plus this fragment's category.
        ARouter.getInstance().build("/limit_task_land/activity").
                withString("source", "oversea_resource_page").
                withString("limit_task_info", JsonUtil.toJson(LimitTaskInfo.transformTaskEntity(taskEntity))).
                withInt("categoryId", mCategoryId).
                navigation(getContext());
    }

    /**
     * Only stores the lock flag, which long presses check; nothing is loaded here.
     */
    public void loadData(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

}
