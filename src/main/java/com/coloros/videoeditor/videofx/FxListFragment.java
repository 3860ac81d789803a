/*
 * Shows one category of video effects in a grid and lets the user apply, un-apply or download
 * them. onViewCreated builds the grid, adapter, click gate and exposure hook, then creates
 * FxPresenter. onResume reads the arguments and either refreshes the cached list against the
 * database off the main thread, or shows placeholders and asks the presenter to load, which
 * answers through showFxs or onFxError. Clicks go through onItemClick: downloaded entries are
 * selected and passed to OnVideoFxListener, others start a download tracked in downloadProgress
 * and pendingFxIds. Download callbacks then decide which effect ends up selected. fxList and the
 * adapter's selection are shared by all of these paths.
 */
package com.coloros.videoeditor.videofx;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.FolderConstants;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.utils.AiEffectHelper;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.sticker.StickerItemDecoration;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 列表Fragment
 */
public class FxListFragment extends BaseFragment implements IFxContract.View {

    private static final String TAG = "FxListFragment";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FxListDataAdapter adapter;
    private DataLoadView dataLoadView;

    /**
     * Backing list handed to the adapter. It is reassigned in onResume and showFxs, and its
     * indexes are the adapter positions used by clicks, downloads and exposure reporting.
     */
    private List<FxEntity> fxList = new ArrayList<>();
    /**
     * Category id read from the arguments in onResume. A value of -1000 makes loadData skip the
     * presenter request.
     */
    private int category;
    //视频特效后台选中置顶逻辑依赖
    private boolean addEmptyFx = false;
    /**
     * Id to scroll to and mark selected. A 0 from the arguments is replaced in onResume by the
     * listener's default.
     */
    private int effectId = 0;
    /**
     * Filled only through setPresenter; loadData sends no request while it is null.
     */
    private IFxContract.Presenter presenter;

    /**
     * Main-thread handler that delays mExposeRun. onDestroy removes any run still pending.
     */
    private Handler handler = new Handler(); //曝光上报

    /**
     * Host callbacks set by setOnVideoFxListener. showTaskDialog and the cancel branch of
     * onDownloadFinished expect it to be set.
     */
    private OnVideoFxListener listener;
    /**
     * The UI config observer changes this to 8 when the device is unfolded and back to 4 when
     * folded.
     */
    private int spanCount = 4; //默认4列
    /**
     * Maps fx id to its last reported progress. A value from 0 to 99 means a download is in flight
     * and blocks another click on the same item. Entries are removed when a download finishes or
     * fails.
     */
    private SparseArray<Integer> downloadProgress = new SparseArray<>();
    /**
     * The top of the stack is the most recent click. Success selects an effect only when it is on
     * top; failure pops it and walks down to an older one that is already downloaded.
     */
    private Stack<Integer> pendingFxIds = new Stack<>();//特效id栈结构，用于下载失败时取消排队选中下一个
    /**
     * Task looked up in MaterialTaskManage when an item is clicked while taskLimited is true.
     */
    private long materialTaskId;
    /**
     * When true, every item click opens the task dialog instead of selecting or downloading.
     */
    private boolean taskLimited;

    /**
     * Packs all settings under the keys onResume reads back. position is the timeline point the
     * engine seeks to when a selection is cancelled.
     */
    public static FxListFragment newInstance(int category, long position, boolean addEmptyFx, int effectId, long id, boolean isTaskLimit) {
        FxListFragment fragment = new FxListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putLong("position", position);
        bundle.putBoolean("addEmptyFx", addEmptyFx);
        bundle.putInt("effectId", effectId);
        bundle.putLong("materialTaskId", id);
        bundle.putBoolean("isTaskLimit", isTaskLimit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fx_list, container, false);
    }

    /**
     * Builds the grid, adapter and click and scroll hooks, then creates the presenter. Loading the
     * list itself waits for onResume.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debugger.logDebug(TAG, "onViewCreated");

        dataLoadView = view.findViewById(R.id.fx_unavailable_layout);
        // Tapping the error or empty view retries loadData, which checks the network again first.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        recyclerView = view.findViewById(R.id.fx_list);
        // The grid starts with the field's current value; the observer below adjusts it later.
        layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        spanCount = 4;
        //noinspection unchecked
        ResponsiveUIConfig.getDefault(activity).getUiConfig().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                updateSpanCount((UIConfig) o);
            }

            public void updateSpanCount(UIConfig uiConfig) {
                // Only the folder state decides the count. If the device reports neither folded
                // nor unfolded, the previous count is kept.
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

        int stickerPadding = (int) getResources().getDimension(R.dimen.editor_sticker_list_item_space);
        RecyclerView.ItemDecoration stickerItemDecoration = new StickerItemDecoration(activity, spanCount, stickerPadding);
        recyclerView.addItemDecoration(stickerItemDecoration);
        adapter = new FxListDataAdapter(activity, fxList);
        // Clicks pass through the task gate. A limited task shows its dialog; otherwise the
        // fragment's own onItemClick handles selection or download.
        adapter.setItemClickListener(new FxListDataAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, FxEntity fxEntity) {
                if (taskLimited) {
                    MaterialTaskBean material = MaterialTaskManage.getInstance().getTask(materialTaskId);
                    showTaskDialog(material);
                } else {
                    FxListFragment.this.onItemClick(position, fxEntity);
                }
            }
        });
        // Turns off change animations, so the frequent progress updates during downloads rebind
        // cells without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        //曝光上报
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(mExposeRun, 1000);
                } else {
                    handler.removeCallbacks(mExposeRun);
                }
            }
        });

        // Created last, after the adapter exists. The presenter field is filled only through
        // setPresenter.
        new FxPresenter(this);
    }

    //曝光上报
    private Runnable mExposeRun = new Runnable() {
        @Override
        public void run() {
            int childCount = recyclerView.getChildCount();
            Debugger.logDebug(TAG, "mExposeRun, report expose visible view count : " + childCount);
            List<FxEntity> visibleFxs = new ArrayList<>();
            for (int i = 0; i <= childCount; i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView == null) {
                    Debugger.logError(TAG, "childView[" + i + "] is null");
                    continue;
                }
                int visiblePercent = getVisiblePercent(childView);
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                Debugger.logDebug(TAG, "mExposeRun, item[" + i + "] visible percent : " + visiblePercent + "; first visible : " + firstPos);
                // The test is strictly greater, so an item shown at exactly 50 percent is not
                // reported.
                if (visiblePercent > 50) {
                    int position = firstPos + i;
                    if (position < fxList.size()) {
                        FxEntity effect = fxList.get(position);
                        visibleFxs.add(effect);
                    }
                }
            }
            Debugger.logDebug(TAG, "mExposeRun, expose fx size : " + visibleFxs.size());
            if (visibleFxs.size() > 0 && listener != null) {
                listener.onFxExposed(visibleFxs);
            }
        }
    };

    /**
     * Shows the unlock dialog for a material task and tells the listener it is open. A null task,
     * for example an unknown id, does nothing.
     */
    protected void showTaskDialog(MaterialTaskBean task) {
        if (task == null) {
            return;
        }
        // listener is used without a null check, so it must be non-null here.
        listener.onTaskDialogChanged(true);
        final NearBottomSheetDialog materialUnlockDialog = BottomSheetDialog.createTaskDialog(getContext(), task.getDesc(), task.getDescImageUrls(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming marks the task received and stores it. The red dot is reset only on
                // the first confirm, while isReceive is still false.
                if (!task.isReceive()) {
                    MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                }
                task.setReceive(true);
                MaterialTaskManage.getInstance().insertTask(task);
            }
        });
        materialUnlockDialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {
            @Override
            public void onDismissAnimationEnd() {
                // When the shared BottomSheetDialog.clicked flag is set, the listener is not told
                // that the dialog closed.
                if (!BottomSheetDialog.clicked) {
                    listener.onTaskDialogChanged(false);
                }
            }
        });
        materialUnlockDialog.show();
    }

    /**
     * Item点击事件
     *
     * @param position
     * @param fxEntity
     */
    private void onItemClick(int position, FxEntity fxEntity) {
        //-1000 为占位项的无效id
        if (fxEntity.getFxId() == -1000) {
            Debugger.logError(TAG, "onItemViewClick, fx id unavailable");
            return;
        }
        // The previous effect is cleared and playback paused before either the selection or the
        // download branch. So any valid click drops the current effect first.
        Debugger.logDebug(TAG, "onItemViewClick, position : " + position);
        //清除之前选中效果
        if (listener != null) {
            listener.onFxCleared();
        }

        if (editorEngine != null) {
            editorEngine.pause();
        }

        //如果视频特效已下载，直接选取
        if (fxEntity.isDownloaded()) {
            // The downloaded flag on the list entry is acted on only if the manager also returns a
            // local record. That record, not the list entry, is what gets applied.
            FxEntity localFxEntity = VideoFxManager.getInstance().queryFxById(fxEntity.getFxId());
            if (localFxEntity == null) {
                return;
            }

            Debugger.logDebug(TAG, "clickItem ,fxEntity.getFxType() =" + localFxEntity.getFxType());
            // Entries of type 4 need AiEffectHelper's check to pass. Otherwise the click ends with
            // the earlier effect already cleared and nothing selected.
            if (localFxEntity.getFxType() == 4 && !AiEffectHelper.getInstance().checkSoExist()) {
                Debugger.logError(TAG, "clickItem,  checkSoExist error");
                return;
            }

            //已经选中,则取消选中
            if (adapter.getSelectedPosition() == position) {
                // A second click on the selected item toggles it off and seeks the engine back to
                // the position argument.
                Debugger.logDebug(TAG, "onItemViewClick, cancel select");
                adapter.clearSelection();

                if (editorEngine != null && getArguments() != null) {
                    editorEngine.seekTo(getArguments().getLong("position"), 0);
                }
                return;
            }

            // 如果大于片段可以添加的时长，提示并返回
            if (listener != null && !listener.isDurationAllowed(fxEntity.getDuration())) {
                // The list entry's duration is checked before selecting. A rejection shows a toast
                // and leaves nothing selected.
                ScreenUtils.showToast(activity, R.string.sticker_count_out_of_limit);
                return;
            }

            //添加视频特效
            adapter.setSelectedPosition(position);
            if (listener != null) {
                // Id 0 is treated as the none entry, so a freshly built none entity is passed
                // instead of the stored record.
                FxEntity selectedFx = fxEntity.getFxId() == 0 ? createNoneFx() : localFxEntity;
                listener.onFxSelected(selectedFx);
            }
        } else {
            //网络检查
            Activity activity = getActivity();
            // When there is no activity, the network check is skipped and the download goes ahead.
            if (activity != null && !NetworkUtils.isConnected(activity)) {
                Debugger.logError(TAG, "onItemViewClick, network error");
                ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
                return;
            }
            Debugger.logDebug(TAG, "onItemViewClick, start to download videofx");
            //检查是否在下载中
            int progress = -1;
            // A missing entry means the item is not downloading. A stored 45 blocks the click,
            // while 100 or no entry allows a new download.
            if (downloadProgress.get(fxEntity.getFxId()) != null) {
                progress = downloadProgress.get(fxEntity.getFxId());
            }
            if (progress >= 0 && progress < 100) {
                Debugger.logDebug(TAG, "onItemViewClick, fx is downloading");
                return;
            }

            //开始下载
            adapter.clearSelection();
            // Records progress 0 and pushes the id, so this latest click is the one selected when
            // its download completes.
            downloadProgress.put(fxEntity.getFxId(), 0);
            pendingFxIds.push(fxEntity.getFxId());
            beginDownload(fxEntity, position);
        }
    }

    /**
     * Builds the none entry that showFxs prepends when addEmptyFx is set. Its icon field holds a
     * drawable resource id as text rather than a URL.
     */
    private FxEntity createNoneFx() {
        FxEntity entity = new FxEntity();//"无"特效
        entity.setDownloadState(2);
        entity.setFxType(0);
        entity.setFilePath("");
        entity.setZhName(getResources().getString(R.string.editor_text_none));
        entity.setChName(getResources().getString(R.string.editor_text_none));
        entity.setEnName(getResources().getString(R.string.editor_text_none));
        entity.setIconUrl(String.valueOf(R.drawable.account_head_icon));
        return entity;
    }

    /**
     * 移动列表前重置选中状态
     */
    public void resetSelection() {
        // Called before the list is moved. It also drops pending ids, so a download that finishes
        // later does not select itself.
        if (adapter != null) {
            adapter.clearSelection();
        }
        pendingFxIds.clear();
    }

    /**
     * 清除队列中等待选中的特效
     */
    public void clearPendingFx() {
        // Unlike resetSelection, this keeps the adapter's current selection.
        pendingFxIds.clear();
    }

    /**
     * 后台作业
     */
    @Override
    public void onResume() {
        // Arguments are read again on every resume, so effectId falls back to the listener's
        // default each time the argument is 0.
        super.onResume();
        if (getArguments() != null) {
            category = getArguments().getInt("category");
            addEmptyFx = getArguments().getBoolean("addEmptyFx");
            effectId = getArguments().getInt("effectId");
            materialTaskId = getArguments().getLong("materialTaskId");
            taskLimited = getArguments().getBoolean("isTaskLimit");
            if (effectId == 0 && listener != null) {
                effectId = listener.getDefaultEffectId();
            }
        }
        // The manager's cached list decides the path. A non-empty cache is refreshed from the
        // database off the main thread; otherwise placeholders are shown and a network load
        // starts.
        fxList = VideoFxManager.getInstance().getCachedFxList(category);
        if (fxList != null && fxList.size() > 0) {
            if (adapter != null) {
                // Captured so the UI callback can drop the result if the category changed before
                // the job finished.
                int requestCategory = category;
                ThreadPool threadPool = AppUtil.getInstance().getAppGlobal().getThreadPool();
                threadPool.submit(new ThreadPool.Job<List<FxEntity>>() {
                    @Override
                    public List<FxEntity> run(ThreadPool.JobContext jc) {
                        // Copies download state and type from database rows onto cached entries
                        // with the same id, but only when both versions are non-empty and equal.
                        // Cached version 2 against database version 1 keeps the cached state.
                        List<FxEntity> list = FxTableHelper.getInstance().getEffectsByCategory(category);
                        // With no database rows, the cached list is returned unchanged.
                        if (list == null || list.size() == 0) {
                            return fxList;
                        }
                        for (int i = 0; i < fxList.size(); i++) {
                            FxEntity fxEntity = fxList.get(i);
                            if (fxEntity == null) {
                                continue;
                            }
                            int fxId = fxEntity.getFxId();
                            for (int j = 0; j < list.size(); j++) {
                                FxEntity dbEntity = list.get(j);
                                if (dbEntity.getFxId() == fxId) {
                                    if (!TextUtils.isEmpty(fxEntity.getVersion()) && fxEntity.getVersion().equals(dbEntity.getVersion())) {
                                        fxEntity.setDownloadState(dbEntity.getDownloadState());
                                        fxEntity.setFxType(dbEntity.getFxType());
                                    }
                                    // Each cached entry is matched once; the inner loop stops at
                                    // the first row with the same id.
                                    break;
                                }
                            }
                        }
                        return fxList;
                    }
                }, new FutureListener<List<FxEntity>>() {
                    @Override
                    public void onFutureDone(Future<List<FxEntity>> future) {
                        // The future completes off the main thread, so the adapter work is posted
                        // to the view's thread.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestCategory == category) {
                                    if (fxList.size() > 0 && fxList.get(0).getFxId() == 0 && !addEmptyFx) {
                                        fxList.remove(0);//不添加空特效时移除none项
                                    }
                                    adapter.setItems(future.get());
                                    selectDefaultFx();
                                    // The first type-4 entry found registers one update listener
                                    // and starts the check. The break keeps it to a single
                                    // registration per refresh.
                                    for (FxEntity fxEntity1 : fxList) {
                                        if (fxEntity1.getFxType() == 4) {
                                            AiEffectHelper.getInstance().setOnCheckAiEffectSoUpdateListener(new AiEffectHelper.OnCheckAiEffectSoUpdateListener() {
                                                @Override
                                                public void onUpdate(String value) {
                                                    // When the helper reports an update, every type-4
                                                    // entry gets state 0 and an empty path and is
                                                    // written to the table. The grid is then redrawn.
                                                    for (FxEntity fxEntity : fxList) {
                                                        if (fxEntity.getFxType() == 4) {
                                                            Debugger.logDebug(TAG, "onUpdate fxEntity.getFxId =" + fxEntity.getFxId());
                                                            fxEntity.setDownloadState(0);
                                                            fxEntity.setFilePath("");
                                                            FxTableHelper.getInstance().update(fxEntity);
                                                        }
                                                    }
                                                    adapter.setItems(fxList);
                                                }
                                            });
                                            AiEffectHelper.getInstance().checkSoUpdate();
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Twelve placeholder entries with id -1000 fill the grid while loading, and
            // onItemClick ignores clicks on them.
            fxList = new ArrayList<FxEntity>();
            for (int i = 0; i < 12; i++) {
                FxEntity fxEntity = new FxEntity();
                fxEntity.setFxId(-1000);
                fxList.add(fxEntity);
            }
            if (adapter != null) {
                adapter.setItems(fxList);
            }
            // loadData answers later through showFxs or onFxError, which replace the placeholders.
            loadData();
            if (adapter == null) return;
            adapter.setItems(fxList);
            selectDefaultFx();
        }
    }

    /**
     * 滚动选中项置顶
     */
    private void scrollToSelection() {
        // Finds the first entry whose id equals effectId, scrolls to it and marks it selected
        // without notifying the listener.
        if (this.addEmptyFx == false) {
            return;
        }
        int position = -1;
        for (int i = 0; i < fxList.size(); i++) {
            if (effectId == fxList.get(i).getFxId()) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        recyclerView.scrollToPosition(position);
        if (adapter != null)
            adapter.setSelectedPosition(position);
    }

    /**
     * 尝试选中默认项
     */
    private void selectDefaultFx() {
        // Scrolls to effectId first. A primary effect from OverseaMaterialLibraryHelper then takes
        // over if it belongs to this category and is in the list.
        scrollToSelection();
        Debugger.logDebug(TAG, "selectedDefaultFx start");
        //判断海外素材库埋点特效置顶
        if (!OverseaMaterialLibraryHelper.getInstance().isPrimarySet()) {
            return;
        }
        FxEntity fxEntity = OverseaMaterialLibraryHelper.getInstance().getPrimaryFx();
        Debugger.logDebug(TAG, "selectedDefaultFx fxEntity:" + fxEntity);
        if (fxEntity == null) {
            return;
        }
        if (fxEntity.getCategoryId() != this.category) {
            Debugger.logDebug(TAG, "selectedDefaultFx fxEntity not match");
            return;
        }
        //根据id搜索位置index,然后setSelectedposition
        int defaultSelectedItemPosition = -1;
        for (int i = 0; i < fxList.size(); i++) {
            if (fxEntity.getFxId() == fxList.get(i).getFxId()) {
                defaultSelectedItemPosition = i;
                break;
            }
        }
        if (defaultSelectedItemPosition == -1) {
            Debugger.logDebug(TAG, "selectedDefaultFx not found,id:" + fxEntity.getCategoryId());
            return;
        }
        Debugger.logDebug(TAG, "selectedDefaultFx defaultSelectedItemPosition:" + defaultSelectedItemPosition);
        // The primary flag is cleared before the click, so the preset is applied only once.
        // onItemClick then selects or downloads it just like a user tap.
        OverseaMaterialLibraryHelper.getInstance().clearPrimarySet();
        recyclerView.scrollToPosition(defaultSelectedItemPosition);
        onItemClick(defaultSelectedItemPosition, fxList.get(defaultSelectedItemPosition));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending exposure report from running after destruction and forgets queued
        // selections.
        handler.removeCallbacks(mExposeRun);
        pendingFxIds.clear();
    }

    /**
     * fx相关
     **/
    private void beginDownload(final FxEntity fxEntity, final int position) {
        // Shows 0 progress on the cell before the request, so progress appears at once.
        if (adapter != null) {
            adapter.updateProgress(position, 0);
        }
        downloadProgress.put(fxEntity.getFxId(), 0);
        startDownload(fxEntity, position);
    }


    private void startDownload(final FxEntity fxEntity, final int position) {
        // The callbacks update the cell and downloadProgress. onErrorMessage carries the finished
        // path into onDownloadFinished, and onFailed hands over to selectPendingFx.
        VideoFxManager.getInstance().downloadFxFile(fxEntity, new FileDownloadListener() {
            private long startTime = 0;
            private long costTime = 0;

            @Override
            public void onComplete(String path) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(int progress) {
                if (adapter != null) {
                    adapter.updateProgress(position, progress);
                }
                downloadProgress.put(fxEntity.getFxId(), progress);
            }

            @Override
            public void onErrorMessage(String path) {
                // Reads the stored record again by id, so the finished entity carries the local
                // state. An unknown id stops processing, and the cell keeps its last progress.
                FxEntity resultFxEntity = VideoFxManager.getInstance().queryFxById(fxEntity.getFxId());
                if (resultFxEntity == null) {
                    Debugger.logError(TAG, "resourceId:" + fxEntity.getFxId() + " is invalid");
                    return;
                }
                Debugger.logDebug(TAG, "startDownloadFx, onFinish path : " + path);

                if (resultFxEntity.getFxType() == 4 && !AiEffectHelper.getInstance().checkSoExist()) {
                    Debugger.logError(TAG, "downloadFx, onFinish checkSoExist error");
                    return;
                }
                onDownloadFinished(resultFxEntity, path, position, costTime, startTime);
            }

            @Override
            public void onFailed(int errorCode) {
                // -1 marks the cell as failed. Removing the progress entry lets the next tap
                // retry.
                if (adapter != null) {
                    adapter.updateProgress(position, -1);
                }
                Debugger.logDebug(TAG, "startDownloadFx, onError code : " + errorCode);
                downloadProgress.remove(fxEntity.getFxId());
                // The fallback selection runs before the activity checks, so it still happens even
                // when no toast can be shown.
                selectPendingFx(fxEntity.getFxId());
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                ScreenUtils.showToast(getActivity(), R.string.editor_music_download_failed);
                costTime = System.currentTimeMillis() - startTime;
                reportEvent("effect", null, String.valueOf(fxEntity.getFxId()), costTime, "fail", String.valueOf(errorCode), position);

            }
        });
    }

    private void onDownloadFinished(FxEntity resultFxEntity, String path, int position, long costTime, long startTime) {
        // Replaces the list entry at the position captured at click time with the stored record.
        // This assumes the list has not been reordered since the click.
        adapter.updateProgress(position, 100);

        fxList.set(position, resultFxEntity);
        downloadProgress.remove(resultFxEntity.getFxId());

        //已经选中,则取消选中
        if (adapter.getSelectedPosition() == position) {
            // If the cell was already selected, the selection and the current effect are cleared
            // and playback returns to the position argument.
            Debugger.logDebug(TAG, "startDownloadFx, onFinish cancel select");
            adapter.clearSelection();

            listener.onFxCleared();

            if (editorEngine != null && getArguments() != null) {
                editorEngine.pause();

                editorEngine.seekTo(getArguments().getLong("position"), 0);
            }
            return;
        }

        // 如果大于片段可以添加的时长，提示并返回
        if (listener != null && !listener.isDurationAllowed(resultFxEntity.getDuration())) {
            ScreenUtils.showToast(activity, R.string.sticker_count_out_of_limit);
            return;
        }

        // 选中下载成功的特效
        if (!pendingFxIds.empty() && pendingFxIds.peek() == resultFxEntity.getFxId()) {
            adapter.setSelectedPosition(position);
            if (listener != null) {
                listener.onFxSelected(resultFxEntity);
            }
            pendingFxIds.clear();
        }
        costTime = System.currentTimeMillis() - startTime;
        // A success report includes the downloaded file size as its result.
        reportEvent("effect", String.valueOf(FileUtil.getFileSize(path)), String.valueOf(resultFxEntity.getFxId()), costTime, "success",
                null, position);
    }

    /**
     * 选中特效，搜寻是否有可供选中的特效id
     */
    private void selectPendingFx(int fxId) {
        // Acts only when the failed id is on top, meaning it was the latest click. It then pops
        // ids until one is downloaded and present in the list, selects it and clears the rest.
        // With the stack [A, B, C] and C failing, B is checked first, then A.
        if (pendingFxIds.empty() || pendingFxIds.pop() != fxId) {
            return;
        }
        while (!pendingFxIds.empty()) {
            FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(pendingFxIds.pop());
            if (fxEntity != null && fxEntity.isDownloaded()) {
                for (int i = 0; i < fxList.size(); i++) {
                    if (fxEntity.getFxId() == fxList.get(i).getFxId()) {
                        adapter.setSelectedPosition(i);
                        if (listener != null) {
                            listener.onFxSelected(fxEntity);
                        }
                        pendingFxIds.clear();
                        return;
                    }
                }
            }
        }
    }

    /**
     * presenter相关
     */

    private void loadData() {
        Activity activity = getActivity();
        // Without network, the grid is hidden and the no-network view is shown; tapping that view
        // calls loadData again.
        if (activity != null && !NetworkUtils.isConnected(activity)) {
            Debugger.logError(TAG, "loadData, network error.");
            recyclerView.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoNetwork();
            return;
        }

        Debugger.logDebug(TAG, "loadData, category id : " + category);
        // Requests are skipped for the -1000 category and before a presenter is attached.
        if (presenter != null && category != -1000) {
            presenter.loadFxsByCategory(category, 0, 0);
        }
    }

    @Override
    public void showFxs(List<FxEntity> resList, FxResponseData responseData) {
        // A null or empty result swaps the grid for a no-content view.
        if (resList == null || resList.size() <= 0) {
            Debugger.logDebug(TAG, "onFxListFinish, fx list is null");
            recyclerView.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoData(getContext().getString(R.string.editor_text_read_no_content));
            return;
        }
        dataLoadView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The result becomes the backing list even if the adapter or activity checks below stop
        // the update.
        fxList = resList;
        if (adapter == null)
            return;

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Prepending shifts every effect by one position. scrollToSelection and selectDefaultFx
        // search by id, so they still find the right index.
        if (addEmptyFx && fxList.size() > 0) {
            FxEntity entity = createNoneFx();
            fxList.add(0, entity);
        }
        adapter.setItems(fxList);
        selectDefaultFx();
    }

    @Override
    public void onFxError(int errorCode) {
        Debugger.logDebug(TAG, "onFxListError, code = " + errorCode);
        // A load failure shows the retry view; tapping it calls loadData.
        recyclerView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void setPresenter(IFxContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadIconDrawable(int drawable) {

    }

    @Override
    public void showCategories(List<FxCategoryBean> categories) {

    }

    // 曝光上报工具
    public int getVisiblePercent(View view) {
        // Returns the percentage of the view's height that is on screen. A 200 px cell clipped 50
        // px at the top gives (200-50)*100/200 = 75. A cell cut at the bottom to 60 px visible
        // gives 30. Any other case returns 100.
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        int height = view.getHeight();
        if (rect.top > 0) {
            return (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            return rect.bottom * 100 / height;
        }
        return 100;
    }

    public void setOnVideoFxListener(OnVideoFxListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the hosting screen provides. Selection, clearing, duration limits, exposure, task
     * dialog state and the default effect id all flow out through it.
     */
    public interface OnVideoFxListener {
        /**
         * 特效选择
         *
         * @param fxEntity
         */
        void onFxSelected(FxEntity fxEntity);

        /**
         * 特效取消选择
         */
        void onFxCleared();

        /**
         * 检查特效占用时长
         *
         * @param fxDuration
         * @return
         */
        boolean isDurationAllowed(long fxDuration);

        /**
         * 特效曝光上报
         *
         * @param visibleFx
         */
        void onFxExposed(List<FxEntity> visibleFx);

        /**
         * 未达成素材任务显示或隐藏
         */
        void onTaskDialogChanged(boolean isShow);

        /**
         * 获取默认选中的特效id
         */
        int getDefaultEffectId();
    }

    private void reportEvent(String downloadType, String result, String resId, long costTime,
                             String state, String failCode, int position) {
        // Forwards download statistics only when the host is EditorActivity; any other host gets
        // no report.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).
                    reportResourceDownload(downloadType, result, resId, costTime, state, failCode, position);
        }
    }
}
