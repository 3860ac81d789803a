/*
 * Shows one sticker category inside the editor and turns taps and long presses into selection,
 * downloads, favorite changes or task prompts. A tap first checks for the delete entrance, then
 * for a task-limited category, which shows a task dialog, and then for a sticker tied to a limit
 * task. For that last case a pool job checks whether the task is unfinished and, if so, opens the
 * task page. Otherwise handleItemClick selects the sticker, shows the shared collection view, and
 * either reports it as downloaded or starts a download tracked by sticker id in mDownloadProgress.
 * A long press builds a like-status bean that flips the favorite flag and hands it to the
 * presenter. Hiding or pausing clears the selection, and onDestroy cancels the pending task job
 * and releases the presenter.
 */
package com.coloros.videoeditor.sticker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.limitTask.LimitTaskInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.ui.widget.EditorMaterialCollectionView;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.StickerStatistics;

import java.util.List;

/**
 * The fragment for sticker list.
 */
public class StickerListFragment extends BaseStickerListFragment implements
        IStickerContract.View {

    private static final String TAG = "StickerListFragment";

    private StickerEntity selectedSticker;

    private StickerStatistics statistics;
    private EditorMaterialCollectionView collectionView;
    private Future<Boolean> taskFuture;
    private TaskEntity taskEntity;

    /**
     * The ids and the task-limit flag go into the arguments bundle, but statistics is set only on
     * this instance.
     */
    public static StickerListFragment newInstance(int categoryId, long taskId, long materialTaskId,
            boolean taskLimited,
            StickerStatistics statistics) {
        StickerListFragment fragment = new StickerListFragment();
        Bundle data = new Bundle();
        data.putInt("category", categoryId);
        data.putLong("taskId", taskId);
        data.putLong("materialTaskId", materialTaskId);
        data.putBoolean("isTaskLimit", taskLimited);
        fragment.setArguments(data);
        fragment.statistics = statistics;
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (collectionView != null) {
            collectionView.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (collectionView != null) {
            collectionView.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(-1);
        }
    }


    /**
     * work as factory while fragment in pager.
     *
     * @param inflater used to inflate the layout of the fragment view
     * @param container fragment's parent view
     * @param savedInstanceState fragment view tree during re-construct from the saved state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_sticker_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Debugger.logDebug(TAG, "onViewCreated");
        super.onViewCreated(view, bundle);
        if (mActivity != null) {
            // The collection view belongs to the host activity, not to this fragment's layout, so
            // other fragments share it. It stays null if there is no activity.
            collectionView = mActivity.findViewById(R.id.view_material_collection);
        }
    }

    @Override
    BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData>() {
            @Override
            public void onItemSelected(BaseRecyclerViewAdapter adapter, View itemView, int position,
                    BaseItemData data, boolean doubleClick) {
            }

            @Override
            public void onItemClicked(BaseRecyclerViewAdapter adapter, View itemView, int position,
                    BaseItemData data) {
                if (data == null || data.data == null) {
                    return;
                }
                if (!(data.data instanceof StickerEntity)) {
                    return;
                }
                StickerEntity entity = (StickerEntity) data.data;
                // The delete entrance never selects; it only reports the click and opens the
                // favorite list.
                if (entity.isEntranceDelete()) {
                    if (mStickerPresenter != null) {
                        mStickerPresenter.reportStickerClick("delete_entrance", statistics, entity, null);
                    }
                    StickerFavoriteListActivity
                            .start(mActivity, TAG);
                    return;
                }
                if (mStickerPresenter != null) {
                    mStickerPresenter.reportStickerClick("select_sticker", statistics, entity, null);
                }
                // In a task-limited category every tap shows the task dialog instead of selecting
                // a sticker.
                if (mIsTaskLimit) {
                    MaterialTaskBean task = MaterialTaskManage.getInstance().getTask(mMaterialTaskId);
                    showMaterialTaskDialog(task);
                    return;
                }

                // A task id given to the fragment takes precedence over the sticker's own task id.
                if (mTaskId > 0) {
                    mPrevTaskId = mTaskId;
                } else {
                    mPrevTaskId = entity.getTaskId();
                }

                // Only stickers with a task and a show flag of 0, the same condition that makes
                // the adapter show the task icon, take the task check.
                if (mPrevTaskId > 0 && entity.getIsShowTaskIcon() == 0) {
                    ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
                    taskFuture = null;
                    if (threadPool != null) {
                        taskFuture = threadPool
                                .submit(new ThreadPool.Job<Boolean>() {
                                    @Override
                                    public Boolean run(ThreadPool.JobContext jobContext) {
                                        // The task is read off the calling thread, and taskEntity
                                        // is stored for openLimitTaskPage.
                                        taskEntity = LimitTaskRepository.getInstance()
                                                .getTaskById(mPrevTaskId);
                                        if (taskEntity != null) {
                                            // Unfinished means progress below the total, for
                                            // example 3 of 5 opens the task page, while 5 of 5
                                            // lets the tap select the sticker.
                                            return taskEntity.getProgress()
                                                    < taskEntity.getTotalTrans();
                                        }
                                        return false;
                                    }
                                });
                    }
                    // If no thread pool is available, the tap does nothing at all.
                    if (taskFuture != null) {
                        if (taskFuture.get()) {
                            openLimitTaskPage(taskEntity);
                        } else {
                            handleItemClick(position, entity);
                        }
                    }
                } else {
                    handleItemClick(position, entity);
                }

            }

            /**
             * 长按收藏或取消收藏.
             *
             * @param adapter the adapter
             * @param itemView the item view
             * @param position the data position in {@link BaseRecyclerViewAdapter}
             * @param data the custom item data
             * @return if long pressed
             */
            @Override
            public boolean onItemLongClicked(BaseRecyclerViewAdapter adapter, View itemView,
                    int position, BaseItemData data) {
                if (data == null) {
                    return false;
                }
                // Long presses only toggle favorites on real stickers. The delete entrance,
                // task-limited categories and offline state all return false.
                StickerEntity entity = (StickerEntity) data.data;
                Debugger.logDebug(TAG, "onItemLongClicked " + entity);
                if (entity == null) {
                    return false;
                }

                if (entity.isEntranceDelete()) {
                    return false;
                }

                if (mIsTaskLimit) {
                    MaterialTaskBean task = MaterialTaskManage.getInstance().getTask(mMaterialTaskId);
                    showMaterialTaskDialog(task);
                    return false;
                }

                if (!NetworkUtils.isConnected(mActivity)) {
                    ScreenUtils.showToast(mActivity, R.string.template_operation_no_network);
                    return false;
                }

                int favorited = entity.isFavorited();
                StickerLikeStatusBean statusBean = new StickerLikeStatusBean(4);
                statusBean.getIdList().add(entity.getStickerId());
                // Flips the current flag: a sticker with isFavorited 0 is sent as liked (1), any
                // other value as unliked (0).
                statusBean.setIsLike(favorited == 0 ? 1 : 0);
                if (mStickerPresenter != null) {
                    mStickerPresenter.likeSticker(statusBean, statistics, "hold_down", entity);
                }
                // Returning true marks the long press as consumed.
                return true;
            }

            @Override
            public void onItemDeselected(BaseRecyclerViewAdapter adapter, int itemView,
                    int position, BaseItemData data) {
            }
        };
    }

    /**
     * 上报曝光贴纸.
     *
     * @param exposedStickers 曝光贴纸
     */
    @Override
    void showExposedStickers(SparseArray<StickerEntity> exposedStickers) {
        // Forwards only a non-empty set of exposed stickers to the listener.
        if (exposedStickers == null) {
            return;
        }
        if (exposedStickers.size() > 0 && mStickerListener != null) {
            mStickerListener.onStickersExposed(exposedStickers);
        }

    }

    @Override
    void onDefaultStickerSelected(int position, StickerEntity entity) {
        super.onDefaultStickerSelected(position, entity);
        // A default selection goes through the same path as a user tap, including the download.
        handleItemClick(position, entity);
    }

    protected void showMaterialTaskDialog(MaterialTaskBean task) {
        if (task == null) {
            return;
        }
        // The confirm action marks the task as received and clears the unfinished red dot only the
        // first time, then stores the task and reports "to_do_task".
        NearBottomSheetDialog dialog = BottomSheetDialog
                .createTaskDialog(getContext(), task.getDesc(), task.getDescImageUrls(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!task.isReceive()) {
                                    MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                                }
                                task.setReceive(true);
                                MaterialTaskManage.getInstance().insertTask(task);
                                reportStickerClick("to_do_task");
                            }
                        });
        dialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {

            @Override
            public void onDismissAnimationEnd() {
                // If the dialog closes without its button being pressed, the dismissal is reported
                // as "mask_oper".
                if (!BottomSheetDialog.clicked) {
                    reportStickerClick("mask_oper");
                }
            }
        });
        dialog.show();
    }

    protected void reportStickerClick(String operType) {
        // Needs statistics, which can be missing when the fragment was not built by newInstance,
        // and a known material task. Otherwise nothing is reported.
        if (statistics == null) {
            Debugger.logError(TAG, "onStickerClickStatistics, sticker is null.");
            return;
        }
        MaterialTaskBean task = MaterialTaskManage.getInstance().getTask(mMaterialTaskId);
        if (task == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("sticker_click");
        event.putIntParam("sticker_type", mCategoryId);
        event.putLongParam("task_id", mMaterialTaskId);
        // task_status is 0 for a task-limited category and 1 otherwise.
        event.putIntParam("task_status", mIsTaskLimit ? 0 : 1);
        event.putParam("oper_type", operType);

        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 点击贴纸逻辑.
     *
     * @param position 位置
     * @param entity 贴纸
     */
    private void handleItemClick(int position, StickerEntity entity) {
        Debugger.logDebug(TAG, "onItemViewClick, position : " + position);
        // Selection, listener notification and the collection view happen before the download
        // check, so the choice shows even when the download can't start.
        selectedSticker = entity;
        if (mStickerListener != null) {
            mStickerListener.onStickerSelected(selectedSticker);
        }
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }
        if (selectedSticker != null && collectionView != null) {
            collectionView.setSelectedState(selectedSticker.isLocalFavorited());
            collectionView.showWithAnimation();
        }
        // A downloaded sticker is handed straight to the listener, and only a missing one goes to
        // the network path.
        if (entity.isDownloaded()) {
            if (mStickerListener != null) {
                mStickerListener.onStickerDownloaded(entity, position);
            }
        } else {
            if (mActivity != null
                    && !NetworkUtils.isConnected(mActivity)) {
                Debugger.logError(TAG, "onItemViewClick, network error");
                ScreenUtils.showToast(mActivity, R.string.editor_music_download_failed);
                return;
            }
            Debugger.logDebug(TAG, "onItemViewClick, start to download sticker");
            // This progress map is keyed by sticker id, unlike the adapter's map, which is keyed
            // by position. A value from 0 to 99 means the download is under way, so repeated taps
            // are ignored.
            int progress = mDownloadProgress.get(entity.getStickerId()) != null
                    ? mDownloadProgress.get(entity.getStickerId()) : -1;
            if (progress >= 0 && progress < 100) {
                Debugger.logDebug(TAG, "onItemViewClick, sticker is downloading");
                return;
            }
            if (!NetworkUtils.isConnected(mActivity)) {
                ScreenUtils.showToast(mActivity, R.string.editor_music_download_failed);
                Debugger.logError(TAG, "onItemViewClick, no network connect");
                return;
            }
            // Set to 0 before startDownload so that a second tap arriving meanwhile counts as
            // downloading.
            mDownloadProgress.put(entity.getStickerId(), 0);
            startDownload(entity, position);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending task check so that it can't open the task page after the fragment is
        // gone.
        if (taskFuture != null) {
            taskFuture.cancel();
            taskFuture = null;
        }
        if (mStickerPresenter != null) {
            mStickerPresenter.release();
        }
    }

    @Override
    public void onStickerListLoaded(List data, HttpResponseData<StickerResponseData> responseData) {
        Debugger.logDebug(TAG, "onStickerListFinish, mCategoryId:" + mCategoryId);
        // With data, the listener gets onPageLeave, and category 0 gets the default sticker
        // inserted at the front if the list lacks it.
        if (data != null && data.size() > 0) {
            if (mStickerListener != null) {
                mStickerListener.onPageLeave();
            }
            if (mCategoryId == 0 && !data
                    .contains(StickerManager.getInstance().getDefaultSticker())) {
                data.add(0, StickerManager.getInstance().getDefaultSticker());
            }
        } else {
            Debugger.logDebug(TAG, "onStickerListFinish, sticker list is null");
            // An empty list asks for a page refresh only when the response is missing or its code
            // is not 200.
            if ((responseData == null || responseData.getCode() != 200)
                    && mStickerListener != null) {
                mStickerListener.onPageRefresh();
            }
        }
        // The base class handles the list after the default sticker may have been added.
        super.onStickerListLoaded(data, responseData);
    }

    @Override
    public void onTabUnselected(int position) {
        if (mStickerListener != null) {
            mStickerListener.onPageEnter();
        }
    }

    @Override
    public void onListError(int errorCode, HttpResponseData<StickerResponseData> responseData) {
        super.onListError(errorCode, responseData);
        // Asks for a refresh only when online and the response is missing or not 200, so offline
        // errors are left to the base class.
        if (NetworkUtils.isConnected(mActivity)
                && (responseData == null || responseData.getCode() != 200)
                && mStickerListener != null) {
            mStickerListener.onPageRefresh();
        }
    }

    /**
     * 进入限时任务页.
     *
     * @param task 任务
     */
    private void openLimitTaskPage(TaskEntity task) {
        String source = "manual_edit";
        // The source is "ai_edit" when the host activity reports that stickers are being edited,
        // and "manual_edit" otherwise.
        if ((mActivity instanceof EditorStateContext) && ((EditorStateContext) mActivity)
                .isStickerEditing()) {
            source = "ai_edit";
        }
        // The task is converted to LimitTaskInfo and passed as JSON, along with the source and
        // this fragment's category id.
        ARouter.getInstance().build("/limit_task_land/activity")
                .withString("source", source)
                .withString("limit_task_info", JsonUtil
                        .toJson(LimitTaskInfo.transformTaskEntity(task)))
                .withInt("categoryId", mCategoryId)
                .navigation(getContext());
    }

    @Override
    protected boolean isStickerSelectable() {
        return true;
    }

}
