/*
 * Drives the face sticker menu of the video editor: it shows a grid of stickers loaded through a
 * presenter, downloads stickers that are not yet local, and adds the chosen one as a clip effect
 * on the main track. Taps flow from onItemClicked to onItemViewClick or startDownloadSticker; a
 * ready sticker goes to the host through onStickerSelected, and addFxToTimeline then inserts the
 * effect and starts a trimmed preview. The effect always sits on the clip found at curPosition,
 * the timeline position captured when the controller is built, and the view returns there on exit
 * or when None is picked. entityList, selectedIndex, downloadProgress and currentEffect are shared
 * between the click handlers, the download callbacks and destroyView. createView must run before
 * showBottomViews or loadCategory, because those use the views it looks up.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.FolderConstants;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.NoPredictAnimGridLayoutManager;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.detect.STManagerWrapper;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.faceSticker.FaceStickerListDataAdapter;
import com.coloros.videoeditor.faceSticker.FaceStickerPresenter;
import com.coloros.videoeditor.faceSticker.IFaceStickerContract;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.FaceStickerManager;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;
import com.coloros.videoeditor.sticker.StickerItemNewDecoration;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.StickerStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面主菜单分类里贴图UI实现类
 */

public class EditorFaceStickerUIController extends EditorBaseUIController implements BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData>, IVideoPlayerListener, IFaceStickerContract.View {

    private static final String TAG = "EditorFaceStickerUIController";

    /**
     * Grid layout whose span count follows the fold state; the exposure runnable also uses it to
     * turn a child index into an adapter position.
     */
    private GridLayoutManager layoutManager;

    private ImageView cancelButton;

    private EditorFaceStickerUIController.OnThumbnailListener thumbnailListener;

    private FaceStickerListDataAdapter listAdapter;

    /**
     * Number of grid columns: 4 when folded, 8 when unfolded.
     */
    private int spanCount = 4;

    /**
     * Backing list for the adapter; after showFaceStickers, index 0 holds the None sticker, so
     * list indexes match adapter positions.
     */
    private List entityList = new ArrayList();

    /**
     * Used only to debounce the exposure runnable with postDelayed and removeCallbacks.
     */
    private Handler handler = new Handler();

    /**
     * Download progress keyed by sticker id, from 0 to 100; an entry exists from the start of a
     * download until it fails or the finished sticker is applied.
     */
    private SparseArray<Integer> downloadProgress = new SparseArray<>();

    /**
     * Timeline position read from the engine at construction; it picks the clip that holds the
     * effect and is the seek target on exit and on None.
     */
    private long curPosition = 0;

    /**
     * Adapter position of the last tapped item; a finished download is applied only if this still
     * equals the item's position.
     */
    private int selectedIndex = 0;

    // 最近点击的贴图
    private FaceStickerEntity selectedEntity;

    /**
     * The one face sticker effect this controller has inserted; null means no effect is being
     * previewed.
     */
    private BaseVideoClipEffect currentEffect;

    private IFaceStickerContract.Presenter presenter;

    private ImageView downButton;

    private DataLoadView loadView;

    private NearRecyclerView recyclerView;

    /**
     * 贴图曝光上报
     */
    private Runnable exposeRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView == null) {
                return;
            }

            if (entityList == null) {
                return;
            }

            // Children are the views on screen now, not all adapter items.
            int nCount = recyclerView.getChildCount();
            Debugger.d(TAG, "mExposeRun, report expose visible view count : " + nCount);

            // Keyed by adapter position, so each visible item is put in at most once.
            SparseArray<FaceStickerEntity> items = new SparseArray<FaceStickerEntity>();

            // 需要上报曝光的item位置
            for (int i = 0; i <= nCount; i++) {
                // Any index with no attached child gives null and is skipped below.
                View childView = recyclerView.getChildAt(i);
                if (childView == null) {
                    Debugger.e(TAG, "childView[" + i + "] is null");
                    continue;
                }

                int visiblePercent = getVisibleRectPercent(childView);
                // Child i is taken to be adapter item firstVisibleItem + i; for example, with
                // first visible 8, child 2 maps to entityList index 10.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                Debugger.d(TAG, "mExposeRun, item[" + i +
                    "] visible percent : " + visiblePercent + "; first visible : " + firstVisibleItem);

                // 曝光策略：view可见区域占比>50%时上报曝光
                if (visiblePercent > 50 && (firstVisibleItem + i) < entityList.size() && entityList.get(firstVisibleItem + i) instanceof FaceStickerEntity) {
                    items.put(firstVisibleItem + i, (FaceStickerEntity) entityList.get(firstVisibleItem + i));
                }
            }

            // Nothing is sent when no item passes the visibility test.
            if (items.size() > 0) {
                reportExposure(items);
            }
        }
    };

    // UI Config
    private Observer<UIConfig> uiConfigObserver = new Observer<UIConfig>() {
        @Override
        public void onChanged(UIConfig uiConfig) {
            applyUiConfig(uiConfig);
        }

        // Unfolded gives 8 columns and folded gives 4; any other state keeps the current count.
        // The layout manager is updated only once setupRecyclerView has built it.
        public void applyUiConfig(UIConfig uiConfig) {
            if (FolderConstants.isUnfolded()) {
                spanCount = 8;
            } else if (FolderConstants.isFolded()) {
                spanCount = 4;
            }
            if (layoutManager != null) {
                layoutManager.setSpanCount(spanCount);
            }
        }
    };

    /**
     * Callbacks to the host: the down and cancel buttons, and a sticker that is downloaded and
     * ready to apply.
     */
    public interface OnThumbnailListener {
        void onDownClick();

        void onCancelClick();

        void onStickerSelected(FaceStickerEntity stickerEntity);
    }

    /**
     * Registers as a player listener so playback progress and pauses can refresh the face preview,
     * and saves the current timeline position for later seeks.
     */
    public EditorFaceStickerUIController(Context context, ViewGroup container, EditorBaseState state,
                                         EditorFaceStickerUIController.OnThumbnailListener listener) {
        super(context, container, state);
        Debugger.d(TAG, "EditorFaceStickerUIController");
        this.thumbnailListener = listener;
        // The presenter object is not kept here; the presenter field is filled only through
        // setPresenter.
        new FaceStickerPresenter(this);

        if (state != null && state.getEditorEngine() != null) {
            state.getEditorEngine().addVideoPlayerListener(this);

            curPosition = state.getEditorEngine().getTimelineCurrentPosition();
        }
    }

    /**
     * 贴图曝光上报
     */
    private void reportExposure(SparseArray<FaceStickerEntity> items) {
        // A null map sends nothing.
        if (items == null) {
            return;
        }

        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            FaceStickerEntity item = items.get(items.keyAt(i));
            if (item == null) {
                continue;
            }

            // position is the index in the SparseArray, whose keys are sorted in ascending order,
            // not the adapter position; items at adapter positions 5 and 7 are sent as 0 and 1.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("item_type", "ai_sticker");
            jsonObject.addProperty("item_id", item.getStickerId());
            jsonObject.addProperty("position", i);

            jsonArray.add(jsonObject);
        }

        // Exposure is reported only when the host is EditorActivity.
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).reportExpose(jsonArray);
        }
    }

    @Override
    public void createView() {
        // The base class is called first, so container already holds the menu layout when the
        // views below are looked up.
        super.createView();

        downButton = container.findViewById(R.id.icon_face_sticker_down);
        cancelButton = container.findViewById(R.id.icon_face_sticker_cancel);
        loadView = container.findViewById(R.id.face_sticker_unavailable_layout);
        recyclerView = container.findViewById(R.id.face_sticker_list);

        downButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Tapping the no-network or load-failed view retries the load.
        loadView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadCategory();
                                        }
                                    }
        );
        setupRecyclerView();
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);

        // The list is requested again each time the bottom views are shown.
        loadCategory();
    }

    private void setupRecyclerView() {
        // Reset to the folded count before the observer is registered; the observer may raise it
        // to 8.
        spanCount = 4;
        ResponsiveUIConfig.getDefault(context).getUiConfig().observeForever(uiConfigObserver);

        layoutManager = new NoPredictAnimGridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        listAdapter = new FaceStickerListDataAdapter(context);
        // The adapter starts from the current entityList, which is empty until showFaceStickers
        // fills it.
        listAdapter.setItems(createItemDataList(entityList));
        listAdapter.setItemClickListener(this);

        // Change animations are turned off for items that are updated in place, such as progress
        // and selection changes.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        recyclerView.setAdapter(listAdapter);

        // 滑动停止后延时计算曝光
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, any pending report is dropped and a new one runs after
                // 1000 ms; any other scroll state cancels it, so a report fires only after the
                // grid has rested for a second.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeCallbacks(exposeRunnable);
                    handler.postDelayed(exposeRunnable, 1000);
                } else {
                    // 滑动中停止计算
                    handler.removeCallbacks(exposeRunnable);
                }
            }
        });
    }

    /**
     * Wraps each entity, in order, with the sticker item layout, so output positions equal input
     * indexes; a null list gives an empty list.
     */
    protected List<BaseItemData> createItemDataList(List<? extends FaceStickerEntity> orignalList) {
        List<BaseItemData> itemDataList = new ArrayList<BaseItemData>();
        if (orignalList == null) {
            return itemDataList;
        }
        for (FaceStickerEntity orignalData : orignalList) {
            BaseItemData itemData = new BaseItemData(orignalData, R.layout.item_sticker_list);
            itemDataList.add(itemData);
        }
        return itemDataList;
    }

    /**
     * Stops observing fold changes and playback, stops the engine and seeks back to the saved
     * position. A null engine returns early and skips the download report below.
     */
    @Override
    public void destroyView() {
        super.destroyView();
        ResponsiveUIConfig.getDefault(context).getUiConfig().removeObserver(uiConfigObserver);

        if (state != null) {
            EditorEngine engine = state.getEditorEngine();
            if (engine == null) {
                Debugger.e(TAG, "destroyView, editorEngine is null");
                return;
            }

            state.getEditorEngine().removeVideoPlayerListener(this);
            thumbnailListener = null;
            // Only the reference is cleared here; the effect is not removed from the clip.
            currentEffect = null;

            engine.stop();
            engine.seekTo(curPosition, 0);

            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updatePlayButton(true, false);
            }
        }

        // 上报下载中未完成的贴图埋点
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                if (downloadProgress == null) {
                    return null;
                }

                // Entries are removed on failure or when a finished sticker is applied, so any
                // entry not at 100 is a download still under way when the menu closes.
                int nSize = downloadProgress.size();
                for (int i = 0; i < nSize; i++) {
                    if (downloadProgress.valueAt(i) != 100) {
                        // Reported as a download with result "back" and duration 0.
                        reportStickerClick(downloadProgress.keyAt(i), true, false, 0, null, true);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Only switches the play button when an effect is applied.
     */
    public void removeBottomViews() {
        if (currentEffect != null && context instanceof EditorActivity) {
            ((EditorActivity) context).updatePlayButton(false, true);
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_face_sticker_menu_layout;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Spacing between grid items comes from the dp_10 dimension.
        int spacing = (int) context.getResources().getDimension(R.dimen.dp_10);
        return new StickerItemNewDecoration(spacing);
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    private void loadCategory() {
        // Offline, the grid is hidden and the no-network view is shown; online, the presenter is
        // asked for data, and the result comes back through showFaceStickers or loadIconDrawable.
        if (!NetworkUtils.isConnected(context)) {
            Debugger.e(TAG, "requestFiltersByCategory, network error.");
            recyclerView.setVisibility(View.GONE);
            loadView.showNoNetwork();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadView.setVisibility(View.GONE);
            Debugger.d(TAG, "loadCategory, load category data from net");
            if (presenter != null) {
                // Nothing is requested until setPresenter has supplied a presenter.
                presenter.loadData(-1, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; after destroyView clears the listener, only the base
        // handling remains.
        super.onClick(v);
        int id = v.getId();
        if (null == thumbnailListener) {
            return;
        }

        if (id == R.id.icon_face_sticker_cancel) {
            thumbnailListener.onCancelClick();
        } else if (id == R.id.icon_face_sticker_down) {
            thumbnailListener.onDownClick();
        }
    }

    /**
     * Only onPlayProgress and onPlayPause react to playback; these player callbacks do nothing.
     */
    @Override
    public void onPlayerError(int errType, String msg) {
    }

    @Override
    public void onPlayerInfo(int infoId, String msg) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayPositionChanged(long progress, boolean fromUser) {

    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void showFaceStickers(List<FaceStickerEntity> list) {
        Debugger.e(TAG, "onFaceListFinish");
        // A null or empty result hides the grid, shows load-failed and empties the current list.
        if (list == null || list.size() <= 0) {
            Debugger.d(TAG, "onStickerListFinish, sticker list is null");
            recyclerView.setVisibility(View.GONE);
            loadView.showLoadFailed();
            entityList.clear();
            return;
        }

        loadView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // entityList now refers to the caller's list itself, so the None entry inserted next is
        // also added to that list.
        entityList = list;

        // 头部加入None图标
        entityList.add(0, FaceStickerManager.getInstance().getNoneSticker());

        if (listAdapter != null) {
            listAdapter.setItems(createItemDataList(entityList));
            // The previous selection index is restored on the new data.
            listAdapter.setSelectedPosition(selectedIndex);
            handler.removeCallbacks(exposeRunnable);
            handler.postDelayed(exposeRunnable, 1000);
        }
    }

    @Override
    public void loadIconDrawable(int position) {
        recyclerView.setVisibility(View.GONE);
        if (!NetworkUtils.isConnected(context)) {
            loadView.showNoNetwork();
        } else {
            loadView.showLoadFailed();
        }
    }

    @Override
    public void setPresenter(IFaceStickerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemSelected(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View view, int position, BaseItemData baseItemData, boolean isFromUser) {

    }

    @Override
    public void onItemDeselected(BaseRecyclerViewAdapter baseRecyclerViewAdapter, int viewId, int position, BaseItemData baseItemData) {

    }

    /**
     * Ignores fast repeated taps and items without a FaceStickerEntity; a tap on the current
     * selection replays the preview, position 0 removes the sticker, and any other position
     * selects or downloads it.
     */
    @Override
    public void onItemClicked(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View itemView, int position, BaseItemData mItemData) {
        if (ClickUtil.isFastClick()) {
            Debugger.d(TAG, "onItemClick doubleClick ");
            return;
        }
        // 检查状态
        if (mItemData == null) {
            return;
        }
        if (mItemData.data == null) {
            return;
        }
        if (!(mItemData.data instanceof FaceStickerEntity)) {
            return;
        }
        if (listAdapter == null) {
            return;
        }
        int curSelection = listAdapter.getSelectedPosition();
        if (curSelection == position) {
            // 重新预览当前贴图
            startToPreview();
            Debugger.d(TAG, "onItemClick curSelection == position ");
            return;
        }
        // Recorded before any download starts, so the finish callback can tell whether this item
        // is still the user's choice.
        selectedIndex = position;
        // Position 0 is the None entry: the effect is removed, the selection resets, playback
        // seeks back and the face tip is hidden.
        if (position == 0) {
            deleteLastFaceSticker();
            // 更新UI到原始状态
            listAdapter.setSelectedPosition(position);
            // 删除贴图后，seekto到旧的位置
            state.seekTo(curPosition, 0, false);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setFaceTipVisible(false);
            }
        } else {
            FaceStickerEntity entity = (FaceStickerEntity) mItemData.data;
            onItemViewClick(position, entity);

            // Sent with hasDownload false, so only the sticker id and tab go into the event.
            reportStickerClick(entity.getStickerId(), false, true, 0, null, false);
        }
    }

    @Override
    public boolean onItemLongClicked(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View view, int i, BaseItemData baseItemData) {
        return false;
    }

    /**
     * 贴图点击埋点
     */
    public void reportStickerClick(int stickerId, boolean hasDownload, boolean result, long costTime, String failInfo, boolean isBack) {
        StickerStatistics stickerStatistics = getStateContext().getEditorStatistics().getStickerStatistics();
        StatisticsEvent stickerClickEvent = stickerStatistics.createEvent("sticker_click");
        stickerClickEvent.putParam("first_tab", "ai_sticker");

        stickerClickEvent.putParam("sticker_id", String.valueOf(stickerId));
        if (hasDownload) {
            stickerClickEvent.putLongParam("load_duration", costTime);
            if (result) {
                stickerClickEvent.putParam("load_result", "success");
            } else {
                if (isBack) {
                    stickerClickEvent.putParam("load_result", "back");
                } else {
                    stickerClickEvent.putParam("load_result", "fail");
                    stickerClickEvent.putParam("load_fail", failInfo);
                }
            }
        }
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(stickerClickEvent));
    }

    @Override
    public void onPlayProgress(long position) {
        if (currentEffect == null) {
            return;
        }

        if (currentEffect.getInTime() < position && currentEffect.getOutTime() > position) {
            if (context instanceof EditorActivity) {
                Debugger.d(TAG, "onPositionChange checkFaceSticker position :" + position);

                ((EditorActivity) context).refreshPreviewView();
            }
        } else {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setFaceTipVisible(false);
            }
        }
    }

    /**
     * Does nothing without an applied effect or an engine; otherwise it checks where playback
     * stopped.
     */
    @Override
    public void onPlayPause() {
        if (currentEffect == null) {
            return;
        }

        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.e(TAG, "onStopped, engine is null");
            return;
        }

        long curTime = engine.getTimelineCurrentPosition();

        Debugger.d(TAG, "onStopped, fx out time : " + currentEffect.getOutTime() +
                "; timeline position : " + curTime);

        // Switches the play button when the stop point is within 1000 * 1000 time units of the
        // effect's end; with out time 5,000,000 and position 4,200,000 the gap is 800,000, so the
        // button is switched.
        if (currentEffect.getOutTime() - curTime <= 1000 * 1000) {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updatePlayButton(false, true);
            }
        }

        // Same strict range test as onPlayProgress: refresh inside, hide the face tip outside.
        if (currentEffect.getInTime() < curTime && currentEffect.getOutTime() > curTime) {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).refreshPreviewView();
            }
        } else {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setFaceTipVisible(false);
            }
        }
    }

    @Override
    public void initStatistics() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).updatePlayButton(false, true);
        }
    }

    public BaseVideoClipEffect getCurrentEffect() {
        return currentEffect;
    }

    /**
     * 贴图点击事件，已下载则选中，否则开始下载
     */
    private void onItemViewClick(int position, FaceStickerEntity entity) {
        Debugger.d(TAG, "onItemViewClick, position : " + position);
        selectedEntity = entity;
        if (entity.isDownloaded()) {
            if (listAdapter != null) {
                // The previous effect is removed before the selection moves, so the host's new
                // effect replaces it instead of stacking.
                deleteLastFaceSticker();
                listAdapter.setSelectedPosition(position);
            }

            if (null != thumbnailListener) {
                thumbnailListener.onStickerSelected(entity);
            }
        } else {
            if (!NetworkUtils.isConnected(context)) {
                Debugger.e(TAG, "onItemViewClick, network error");
                ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                return;
            }

            Debugger.d(TAG, "onItemViewClick, start to download sticker");
            // -1 stands for no entry. A download starts when there is no entry or the value is 100
            // or more; values 0 to 99 mean a download is running, so a repeat tap only logs.
            int progress = -1;
            if (downloadProgress.get(entity.getStickerId()) != null) {
                progress = downloadProgress.get(entity.getStickerId());
            }
            if (progress < 0 || progress >= 100) {
                if (!NetworkUtils.isConnected(context)) {
                    ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                    Debugger.e(TAG, "onItemViewClick, no network connect");
                } else {
                    // Marked as 0 before the download starts, so another tap right away sees it as
                    // in progress.
                    downloadProgress.put(entity.getStickerId(), 0);
                    startDownloadSticker(entity, position);
                }
            } else {
                Debugger.d(TAG, "onItemViewClick, sticker is downloading");
            }
        }
    }

    /**
     * 逐帧贴图下载
     */
    private void startDownloadSticker(final FaceStickerEntity entity, final int position) {
        // Shows 0 progress on the item and records it, then starts the download; the listener
        // updates the item, the progress map and the statistics.
        if (listAdapter != null) {
            listAdapter.setDownloadProgress(position, 0);
        }

        downloadProgress.put(entity.getStickerId(), 0);

        FaceStickerManager.getInstance().downloadSticker(entity, new FileDownloadListener() {
            // startTime is set only in onComplete; onFailed and onErrorMessage measure elapsedTime
            // from it.
            long startTime = 0;
            long elapsedTime = 0;

            @Override
            public void onFailed(int code) {
                if (listAdapter != null) {
                    // -1 is passed to the adapter for a failed item, and the map entry is removed
                    // so a later tap can start again.
                    listAdapter.setDownloadProgress(position, -1);
                }
                Debugger.d(TAG, "startDownloadSticker, onError code : " + code);
                downloadProgress.remove(entity.getStickerId());

                ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                elapsedTime = System.currentTimeMillis() - startTime;

                // Reported as a failed download with the error code as text.
                reportStickerClick(entity.getStickerId(), true, false, elapsedTime, String.valueOf(code), false);
            }

            @Override
            public void onComplete(String path) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(int progress) {
                if (listAdapter != null) {
                    listAdapter.setDownloadProgress(position, progress);
                }

                // Kept so destroyView can report downloads that are still unfinished.
                downloadProgress.put(entity.getStickerId(), progress);
            }

            // Runs when the download finishes with a local path. While the editor is exiting it
            // only syncs selectedIndex with the adapter and applies nothing.
            @Override
            public void onErrorMessage(String path) {
                // 更新选中状态
                if (state.isExiting()) {
                    selectedIndex = listAdapter.getSelectedPosition();
                    return;
                }

                // The entity is fetched again by id so the list holds the updated, downloaded
                // record.
                FaceStickerEntity stickerEntity = FaceStickerManager.getInstance().getStickerById(entity.getStickerId());
                if (stickerEntity == null) {
                    Debugger.e(TAG, "resourceId:" + entity.getStickerId() + " is invalid");
                    return;
                }

                Debugger.d(TAG, "startDownloadSticker, onFinish path : " + path);
                if (position < entityList.size()) {
                    entityList.set(position, stickerEntity);
                }
                if (listAdapter != null) {
                    // If the user has tapped another item since, the sticker is not applied; the
                    // method returns here, before the progress entry is removed and before the
                    // success report.
                    if (selectedIndex != position) {
                        return;
                    }

                    // Same order as for a sticker that is already downloaded: remove the old
                    // effect, move the selection, then notify the host.
                    deleteLastFaceSticker();
                    listAdapter.setSelectedPosition(position);
                }
                if (thumbnailListener != null) {
                    thumbnailListener.onStickerSelected(stickerEntity);
                }

                downloadProgress.remove(entity.getStickerId());
                elapsedTime = System.currentTimeMillis() - startTime;
                reportStickerClick(entity.getStickerId(), true, true, elapsedTime, null, false);
            }
        });
    }

    /**
     * 删除正在预览的视频特效
     */
    public void deleteLastFaceSticker() {
        if (currentEffect == null) {
            return;
        }

        Debugger.d(TAG, "deleteLastFaceSticker");
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.e(TAG, "deleteLastFx, editorEngine is null");
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "deleteLastFx, timeline is null");
            return;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.e(TAG, "deleteLastFx, main videoTrack is null");
            return;
        }

        IVideoClip iVideoClip = videoTrack.getClipByTimelinePostion(curPosition);
        if (iVideoClip == null) {
            Debugger.e(TAG, "deleteLastFx, clip is null mCurPosition:" + curPosition);
            return;
        }

        iVideoClip.removeEffect(currentEffect);
        currentEffect = null;
    }

    /**
     * 添加逐帧贴图到时间线
     *
     * @param path  本地路径
     * @param entity 整个实体
     */
    public BaseVideoClipEffect addFxToTimeline(final String path, final FaceStickerEntity entity) {
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.e(TAG, "addFxToTimeline, editorEngine is null");
            return null;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "addFxToTimeline, timeline is null");
            return null;
        }

        // The model at the sticker path is checked before the effect is built.
        STManagerWrapper.getInstance().checkModel(path);

        IVideoClip iVideoClip = timeline.getVideoTrack(0).getClipByTimelinePostion(curPosition);
        if (iVideoClip == null) {
            Debugger.e(TAG, "addFxToTimeline, iVideoClip is null");
            return null;
        }

        CustomClipEffect customClipEffect = new CustomClipEffect("face_sticker");
        customClipEffect.setStickerPath(path);
        customClipEffect.setPreviewUrl(entity.getPathwayIconUrl());
        customClipEffect.setEffectId(entity.getStickerId());
        customClipEffect.setVideoClip(iVideoClip);
        customClipEffect.setInTime(iVideoClip.getInPoint());
        customClipEffect.setOutTime(iVideoClip.getOutPoint());
        customClipEffect.setIsMainEffect(true);
        customClipEffect.setEffectType(7);

        iVideoClip.insertEffect(0, customClipEffect);

        currentEffect = customClipEffect;
        startToPreview();

        return currentEffect;
    }

    /**
     * 播放当前贴图特效所在区间，以便给贴图预览
     */
    public void startToPreview() {
        if (currentEffect == null) {
            Debugger.d(TAG, "startToPreview, fx is null.");
            return;
        }

        if (currentEffect instanceof BaseVideoClipEffect) {
            BaseVideoClipEffect videoFx = currentEffect;
            STManagerWrapper.getInstance().reset();
            previewVideoFx(videoFx.getInTime(), videoFx.getOutTime());
        }
    }

    /**
     * 启动播放
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    private void previewVideoFx(long start, long end) {
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.e(TAG, "previewVideoFx, engine is null");
            return;
        }

        Debugger.d(TAG, "previewVideoFx, play start time : " + start + "; end time : " + end);
        engine.setTrimRange(start, end);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).updatePlayButton(false, false);
        }
    }

    /**
     * 获取View可见性百分比
     */
    public int getVisibleRectPercent(View view) {
        Rect r = new Rect();
        view.getLocalVisibleRect(r);

        // 控件高度
        int h = view.getHeight();
        int rh = 100;

        if (r.top > 0) {
            rh = (h - r.top) * 100 / h;
        } else if (r.bottom > 0 && r.bottom < h) {
            rh = r.bottom * 100 / h;
        }

        return rh;
    }
}
