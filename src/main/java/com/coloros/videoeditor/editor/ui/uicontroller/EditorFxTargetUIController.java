/*
 * Lets the user choose where a timeline video effect applies: the main track, the
 * picture-in-picture clip under the playhead on one other track, or every listed clip at once.
 * loadIconDrawable stores the effect's index. showBottomViews then rebuilds the target list from
 * the clip under the playhead on each video track. A list click or the apply-all button removes
 * the effect from the timeline and from matching clip copies, then adds it back to track 0 or
 * appends it to clips. Each path writes an apply scope to EditorFxTargetState, reports a
 * statistics event and trims preview playback to the effect's range. The constructor saves the
 * playhead and registers as a player listener; destroyView unregisters and seeks back to that
 * position.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.FxTargetData;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorFxTargetState;
import com.coloros.videoeditor.editor.ui.adapter.FxTargetDataAdapter;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFrameRetriever;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTrackEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.VideoFxTargetStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * EditorFxTargetUIController
 *
 */
public class EditorFxTargetUIController extends EditorBaseUIController implements View.OnClickListener, IVideoPlayerListener {
    private static String logTag = "EditorFxTargetUIController";

    /**
     * Set through setOnButtonClickListener; onClick notifies it for every click that passes the
     * fast-click filter, before this class handles apply-all.
     */
    private OnButtonClickListener buttonClickListener;

    private ImageView cancelButton;

    private ImageView doneButton;

    private HorizontalListView fxTargetList;

    private FxTargetDataAdapter fxTargetAdapter;

    /**
     * Entry 0 is always the main track; later entries come one per other video track that has a
     * clip at the playhead. The list is cleared and rebuilt on each showBottomViews, and the same
     * list object is shared with the adapter.
     */
    private List<FxTargetData> fxTargetDataList = new ArrayList<>();

    /**
     * Index into timeline.getVideoFxs(); it stays -1 until loadIconDrawable runs, and the click
     * handlers, initData and removeBottomViews all look the effect up with it.
     */
    private int selectedFxIndex = -1;

    /**
     * Adapter position of the chosen target, restored in initData from the effect's stored track
     * index; -1 means apply-all and clears the row highlight.
     */
    private int selectedTargetIndex = -1;

    /**
     * Sent as tick_value by reportTickEvent; initData sets it to 1 when the effect targets one
     * track (type 1 or 2) and to 2 otherwise, and it stays 0 if initData never gets that far.
     */
    private int targetValue;

    /**
     * Playhead captured at construction; destroyView seeks back to it, so preview jumps made while
     * choosing a target are undone on exit.
     */
    private long savedPosition = 0;

    /**
     * Handles a tap on a target row; the row's FxTargetData type decides whether the effect moves
     * to the main track or into one clip.
     */
    private BaseRecycleAdapter.OnItemClickListener itemClickListener = new BaseRecycleAdapter.OnItemClickListener<FxTargetData>() {
        @Override
        public void onItemClicked(View itemView, int viewType, FxTargetData data) {
            Debugger.logDebug(logTag, "fx target item click：" + viewType);

            ITimeline timeLine = state.getEditorEngine().getTimeline();
            if (timeLine == null) {
                Debugger.logDebug(logTag, "timeline is null");
                return;
            }

            if (data == null) {
                Debugger.logDebug(logTag, "fx target item is null");
                return;
            }

            BaseVideoTrackEffect baseVideoTrackEffect;
            // The effect is fetched again on each click, so the index given to loadIconDrawable
            // must still match the timeline's effect list.
            baseVideoTrackEffect = (BaseVideoTrackEffect) timeLine.getVideoFxs().get(selectedFxIndex);
            if (baseVideoTrackEffect == null) {
                Debugger.logDebug(logTag, "fx target selected clip is null");
                return;
            }

            // 记录选中的位置
            selectedTargetIndex = viewType;

            // 如果正在播放需要先暂停
            state.getEditorEngine().stop();

            // 将现有的特效移除再重新添加新特效
            baseVideoTrackEffect.setVideoTrackTargetType(data.getType());
            // The target type is already written above, so for any other type, or a type-2 entry
            // without a clip, the effect keeps its place but still records the new type. Type 1
            // re-adds the effect to track 0 (scope 4, event 0); type 2 appends it to the entry's
            // clip (scope 8, event 1).
            if (data.getType() == 1) {
                // 移除原有的特效
                timeLine.removeTrackVideoFx(baseVideoTrackEffect, 0, false);
                // Clip copies with the same in and out times are removed as well, so a copy
                // appended earlier by the type-2 branch or apply-all does not stay next to the new
                // placement.
                removeMatchingClipEffects(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime());
                // 添加新特效
                timeLine.addTrackVideoFx(0, baseVideoTrackEffect.getName(),
                        baseVideoTrackEffect.getFxId(), baseVideoTrackEffect.getType(),
                        baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime(),
                        baseVideoTrackEffect.getZhName(), baseVideoTrackEffect.getChName(),
                        baseVideoTrackEffect.getEnName());
                // initData reads this index back as selectedTargetIndex to highlight the row, so
                // track 0 maps to row 0.
                baseVideoTrackEffect.setVideoClipTrackIndex(0);
                // Scope values written in this class: 4 for the main track, 8 for a single clip
                // and 2 for apply-all.
                setTargetState(4);
                // Item ids 0 and 1 are the only events that also carry target_position, taken from
                // selectedTargetIndex set above.
                reportTargetEvent(0);
            } else if (data.getType() == 2 && data.getClip() != null) {
                // 移除原有的特效
                timeLine.removeTrackVideoFx(baseVideoTrackEffect, 0, false);
                removeMatchingClipEffects(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime());
                IVideoClip videoClip = data.getClip();
                // The entry's sortOrder, its video track number from initData, becomes the clip
                // effect's track index; removeMatchingClipEffects later matches on that same
                // value.
                videoClip.appendEffect(baseVideoTrackEffect.getInstalledName(), baseVideoTrackEffect.getType(),
                        baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime(), data.getSortOrder(),
                        true, baseVideoTrackEffect.getSpecialEffectsPlayMode(),
                        2);
                // The clip's own track index is stored so that reopening the panel highlights this
                // row.
                baseVideoTrackEffect.setVideoClipTrackIndex(videoClip.getTrackIndex());
                setTargetState(8);
                reportTargetEvent(1);
            }

            selectedTargetIndex = viewType;

            // remove所有按钮，更新时间戳到特效位置
            removeBottomViews();
        }

        @Override
        public void onItemSelected(View itemView, int viewType, FxTargetData data, boolean ticked) {
            Debugger.logDebug(logTag, "fx target item selected：" + viewType);
        }

        @Override
        public void onItemUnselected(int viewType) {
            Debugger.logDebug(logTag, "fx target item UnSelected");
        }
    };

    /**
     * 构造函数
     *
     * @param context   Context对象
     * @param container 编辑界面菜单主窗口
     * @param state     EditorBaseState
     */
    public EditorFxTargetUIController(Context context, ViewGroup container, EditorBaseState state, ShowAnimationEndListener endListener) {
        super(context, container, state, endListener);
        this.context = context;
        isAnimated = true;
        // 添加监听器
        if (null != state && null != state.getEditorEngine()) {
            // Paired with removeVideoPlayerListener in destroyView; of the player callbacks, only
            // onPlayPause acts.
            state.getEditorEngine().addVideoPlayerListener(this);
            savedPosition = state.getEditorEngine().getCurrentPosition();
        }
    }

    /**
     * 设置当前特效在时间线特效列表中的索引
     *
     * @param clipIndex 特效索引
     */
    public void loadIconDrawable(int clipIndex) {
        // Must run before showBottomViews and any click, since every effect lookup in this class
        // uses the index stored here.
        this.selectedFxIndex = clipIndex;
    }

    @Override
    public int getBottomBarLayoutId() {
        return R.layout.editor_fx_target_bottom_menu_layout;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_fx_target_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_fx_target_submenu_layout;
    }

    @Override
    public void createView() {
        super.createView();

        Debugger.logDebug(logTag, "createView");
        cancelButton = container.findViewById(R.id.fx_target_cancel);
        doneButton = container.findViewById(R.id.fx_target_done);
        fxTargetList = container.findViewById(R.id.fx_target_list);

        RelativeLayout applyAll = container.findViewById(R.id.fx_target_apply_all);

        applyAll.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The list view must already be found above, because setupList attaches the adapter and
        // scroll listener to it.
        setupList();
    }

    private void setupList() {
        // The adapter shares fxTargetDataList, which initData fills later before calling
        // updateData.
        fxTargetAdapter = new FxTargetDataAdapter(context, fxTargetDataList);
        fxTargetAdapter.setSelectOnClick(true);
        fxTargetAdapter.setItemClickListener(itemClickListener);
        fxTargetList.setAdapter(fxTargetAdapter);
        // Add Scroll Statistics
        fxTargetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A statistics event with item id 5 is sent each time a drag starts; settling
                    // and idle states are ignored.
                    reportTargetEvent(5);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        // Clearing first keeps repeated shows from duplicating entries, since initData only
        // appends.
        fxTargetDataList.clear();
        initData();
    }

    /**
     * initData
     */
    private void initData() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null){
            Debugger.logError(logTag,"getCurrentTimeLine, editorEngine is null");
            return;
        }
        ITimeline timeLine = editorEngine.getTimeline();
        if (timeLine == null) {
            Debugger.logError(logTag, "initData, ITimeline is null");
            return;
        }
        // The main track must yield an entry; if track 0 has no clip at the playhead or no frame
        // retriever, the list stays empty and the other tracks are not scanned.
        FxTargetData fxTargetData = getTargetDataFromTrack(editorEngine, timeLine.getVideoTrack(0), 0,
                1);
        if (fxTargetData == null) {
            Debugger.logError(logTag, "initData, get Fx Target Data is null");
            return;
        }
        fxTargetDataList.add(fxTargetData);

        int videoTrackCount = timeLine.getVideoTrackCount();
        if (videoTrackCount > 0) {
            // Tracks with no clip at the playhead are skipped, so a row's position can differ from
            // its track number; sortOrder keeps the track number. Example: clips on tracks 0 and 2
            // only give rows 0 and 1, with sortOrder 0 and 2.
            for (int i = 1; i < videoTrackCount; i++) {
                FxTargetData fxTargetData1 = getTargetDataFromTrack(editorEngine, timeLine.getVideoTrack(i),
                        i, 2);
                if (fxTargetData1 != null) {
                    fxTargetDataList.add(fxTargetData1);
                }
            }
        }

        // With no effect chosen, the method stops here, before restoring the selection and before
        // updateData.
        if (selectedFxIndex < 0) {
            return;
        }

        BaseVideoTrackEffect videoFx;
        videoFx = (BaseVideoTrackEffect) timeLine.getVideoFxs().get(selectedFxIndex);
        // The effect's stored track index doubles as the row to highlight.
        selectedTargetIndex = videoFx.getVideoClipTrackIndex();

        // Type 0, written by apply-all, leaves no row selected and sets targetValue to 2.
        if (videoFx.getVideoTrackTargetType() == 1 ||
                (videoFx.getVideoTrackTargetType() == 2)) {
            fxTargetAdapter.setSelectedPosition(selectedTargetIndex);
            if (selectedTargetIndex == 0) {
                targetValue = 1;
            } else {
                targetValue = 1;
            }
        } else {
            targetValue = 2;
        }

        fxTargetAdapter.updateData(fxTargetDataList);
    }

    /**
     * getTargetDataFromTrack
     *
     * @param editorEngine editorEngine
     * @param iVideoTrack iVideoTrack
     * @param sortOrder   sortOrder
     * @param targetType  targetType
     * @return FxTargetData
     */
    private FxTargetData getTargetDataFromTrack(EditorEngine editorEngine, IVideoTrack iVideoTrack, int sortOrder, int targetType) {
        if (iVideoTrack == null) {
            Debugger.logError(logTag, "getTargetDataFromTrack, IVideoTrack 0 is null");
            return null;
        }
        // Each entry describes only the clip under the current playhead on that track, not the
        // whole track.
        IVideoClip iVideoClip = iVideoTrack.getClipByTimelinePositionForMultiTrack(editorEngine.getCurrentPosition());
        if (iVideoClip == null) {
            Debugger.logError(logTag, "getTargetDataFromTrack, iVideoClip is null");
            return null;
        }
        // The retriever is made from the clip's source path; if it is null the entry is dropped,
        // even for clips whose thumbnail is not taken from it.
        IVideoFrameRetriever videoFrameRetriever = editorEngine.createFrameRetriever(iVideoClip.getSrcFilePath());
        if (videoFrameRetriever == null) {
            Debugger.logError(logTag, "getTargetDataFromTrack, get videoFrameRetriever is null");
            return null;
        }
        FxTargetData fxTargetData = new FxTargetData();

        fxTargetData.setType(targetType);
        fxTargetData.setSortOrder(sortOrder);
        // The main-track entry stores no clip, so removeMatchingClipEffects and the apply-all
        // loop, which read clips from entries 1 onward, have nothing to act on there;
        // picture-in-picture entries keep the clip and its index within the track.
        if (targetType == 1) {
            fxTargetData.setExtraIndex(0);
            fxTargetData.setLabel(context.getString(R.string.editor_fx_main_track));
        } else if (targetType == 2) {
            fxTargetData.setLabel(context.getString(R.string.editor_text_pip));
            fxTargetData.setExtraIndex(iVideoTrack.getClipIndex(iVideoClip));
            fxTargetData.setClip(iVideoClip);
        }

        // Video type 1 is labelled with the file path and index 1; every other type gets a bitmap
        // taken at the clip's in point and index 0.
        if (iVideoClip.getVideoType() == 1) {
            fxTargetData.setIndex(1);
            fxTargetData.setName(iVideoClip.getFilePath());
        } else {
            fxTargetData.setIndex(0);
            fxTargetData.setBitmap(videoFrameRetriever.getFrameAtTime(iVideoClip.getInPoint(), 2));
        }
        return fxTargetData;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Fast repeat clicks are dropped before the external listener is told.
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(logTag, "onClick() isDoubleClick v = " + v);
            return;
        }

        if (null != buttonClickListener) {
            buttonClickListener.onButtonClick(v);
        }

        if (v.getId() == R.id.fx_target_apply_all) {
            ITimeline timeLine = state.getEditorEngine().getTimeline();
            if (timeLine == null) {
                Debugger.logDebug(logTag, "timeline is null");
                return;
            }
            // 如果正在播放需要先暂停
            state.getEditorEngine().stop();
            BaseVideoTrackEffect baseVideoTrackEffect;
            baseVideoTrackEffect = (BaseVideoTrackEffect) timeLine.getVideoFxs().get(selectedFxIndex);
            if (baseVideoTrackEffect == null) {
                return;
            }
            // -1 clears the row highlight; the apply-all event sends no target_position.
            selectedTargetIndex = -1;
            fxTargetAdapter.setSelectedPosition(selectedTargetIndex);

            // Type 0 marks the effect as applied to all; initData reads it to skip the row
            // highlight.
            baseVideoTrackEffect.setVideoTrackTargetType(0);

            // 移除原有的特效
            timeLine.removeTrackVideoFx(baseVideoTrackEffect, 0, false);
            // Copies on clips are cleared before new ones are appended below, so the same range
            // does not end up twice on a clip.
            removeMatchingClipEffects(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime());
            // 将新的特效加到主轨道上
            timeLine.addTrackVideoFx(0, baseVideoTrackEffect.getName(),
                    baseVideoTrackEffect.getFxId(), baseVideoTrackEffect.getType(),
                    baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime(),
                    baseVideoTrackEffect.getZhName(), baseVideoTrackEffect.getChName(),
                    baseVideoTrackEffect.getEnName());

            // Index 0 is the main track and was handled above. Every later entry that has a clip
            // gets its own copy, with its sortOrder as the track position.
            for (int i = 1; i < fxTargetDataList.size(); i++) {
                IVideoClip videoClip = fxTargetDataList.get(i).getClip();
                if (videoClip != null) {
                    videoClip.appendEffect(baseVideoTrackEffect.getInstalledName(), baseVideoTrackEffect.getType(),
                            baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime(), fxTargetDataList.get(i).getSortOrder(),
                            true, baseVideoTrackEffect.getSpecialEffectsPlayMode(),
                            2);
                }
            }

            // remove所有按钮，更新时间戳到特效位置
            removeBottomViews();
            // Panel teardown and trim come first, then scope 2 is recorded and event 2 reported,
            // followed by a toast.
            setTargetState(2);
            reportTargetEvent(2);
            // 设置为全局生效
            ScreenUtils.showToast(AppUtil.getInstance().getAppGlobal().getContext(), R.string.editor_fx_select_all_clip_target_toast);
        }
    }

    /**
     * removeMatchingClipEffects
     *
     * @param effectInPoint  effectInPoint
     * @param effectOutPoint effectOutPoint
     */
    private void removeMatchingClipEffects(long effectInPoint, long effectOutPoint) {
        // Only the clip entries are scanned. A clip effect is removed only when its in time and out
        // time match and its track index equals the entry's sortOrder.
        for (int i = 1; i < fxTargetDataList.size(); i++) {
            IVideoClip videoClip = fxTargetDataList.get(i).getClip();
            if (videoClip != null) {
                List<BaseVideoClipEffect> videoClipEffects = videoClip.getEffectList();
                for (int j = 0; j < videoClipEffects.size(); j++) {
                    BaseVideoClipEffect effect = videoClipEffects.get(j);
                    // Only these two clip-effect classes are candidates; other effect kinds on the
                    // clip are never removed here.
                    if ((effect instanceof MeicamVideoClipEffect || effect instanceof CustomClipEffect)) {
                        if (effectInPoint == effect.getInTime() &&
                                effectOutPoint == effect.getOutTime()
                                && fxTargetDataList.get(i).getSortOrder() == effect.getTrackIndex()) {
                            videoClip.removeEffect(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * remove底部View
     */
    public void removeBottomViews() {
        final ITimeline timeline = state.getEditorEngine().getTimeline();
        if (timeline == null) {
            Debugger.logDebug(logTag, "timeline is null");
            return;
        }

        // Plays the fx's range in the preview after the target changes.
        BaseVideoFx baseVideoFx = timeline.getVideoFxs().get(selectedFxIndex);
        if (null != baseVideoFx) {
            // Preview playback is limited to the effect's in and out times, so the user sees the
            // effect on its new target.
            state.getEditorEngine().setTrimRange(baseVideoFx.getInTime(), baseVideoFx.getOutTime());
        }

        // Passes (false, false) to the activity's panel state; finishEditing, onPlayPause and
        // initStatistics pass (false, true), and destroyView passes (true, false).
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, false);
        }
    }

    public void finishEditing() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
        // 删除监听器
        if (null != state) {
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine == null) {
                Debugger.logError(logTag, "destroyView, editorEngine is null");
                // With no engine the listener stays registered and the playhead is not restored.
                return;
            }
            state.getEditorEngine().removeVideoPlayerListener(this);
            // Playback stops before the seek, and the seek goes back to the position saved in the
            // constructor.
            editorEngine.stop();
            editorEngine.seekTo(savedPosition, 0);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setBottomPanelState(true, false);
            }
        }
    }

    /**
     * setTargetState
     * @param scope scope
     */
    private void setTargetState(int scope) {
        // Only an EditorFxTargetState keeps the scope; any other state silently ignores it.
        if (state != null && state instanceof EditorFxTargetState) {
            EditorFxTargetState tempState = (EditorFxTargetState) state;
            tempState.setApplyScope(scope);
        }
    }

    /**
     * reportTargetEvent
     * @param value int
     */
    private void reportTargetEvent(int value) {
        // Item ids used in this class: 0 main track, 1 single clip, 2 apply-all and 5 list drag.
        VideoFxTargetStatistics statistics = getStateContext().getEditorStatistics().getVideoFxTargetStatistics();
        StatisticsEvent event = statistics.createEvent("target");
        event.putParam("item_id",String.valueOf(value));
        if (value == 0 || value == 1) {
            event.putParam("target_position", String.valueOf(selectedTargetIndex));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * reportTickEvent
     * @param value int
     */
    public void reportTickEvent(int value) {
        // Called from outside this class; the tick value reports targetValue as computed by the
        // last initData.
        VideoFxTargetStatistics statistics = getStateContext().getEditorStatistics().getVideoFxTargetStatistics();
        StatisticsEvent event = statistics.createEvent("target");
        event.putParam("item_id",String.valueOf(value));
        event.putParam("tick_value", String.valueOf(targetValue));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * OnButtonClickListener
     */
    public interface OnButtonClickListener {
        /**
         * onButtonClick
         * @param v View
         */
        void onButtonClick(View v);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Playback callbacks here are empty except onPlayPause, which sets the bottom panel state.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayProgress(long curPosition) {
    }

    @Override
    public void onPlayPositionChanged(long position, boolean fromUser) {
    }

    @Override
    public void onPlayerError(int error, String message) {

    }

    @Override
    public void onPlayerInfo(int info, String message) {

    }

    @Override
    public void onPlayPause() {
        // Each pause puts the bottom panel into the same state as finishEditing.
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }

    @Override
    public void initStatistics() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }
}
