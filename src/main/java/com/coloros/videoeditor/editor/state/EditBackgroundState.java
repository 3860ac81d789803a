/*
 * The editor state for the background panel, which applies a background to clips on main track 0
 * through the clip's main storyboard effect. The UI controller calls back into onBackgroundChanged
 * and onButtonClick. A pick rebuilds the effect on the clip at the playhead and stores the data in
 * backgroundData. Apply-all later reuses that stored data for every clip. Confirm records an undo
 * entry chosen by adjustType, and cancel and back skip saving. Statistics events report picks,
 * apply-all and the confirm or cancel result, with the page duration measured from onResume.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.fragment.IBackgroundChangeListener;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBackgroundUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackgroundStatistics;

import java.util.ArrayList;
import java.util.List;

public class EditBackgroundState extends EditorBaseState implements IBackgroundChangeListener, EditorBackgroundUIController.OnButtonClickListener, IStatistics {
    private static final String TAG = "EditBackgroundState";
    /**
     * The last non-null data applied by changeBackground. It stays null until a real pick happens,
     * and applyToAllClips refuses to run while it is null.
     */
    private BackgroundData backgroundData;
    /**
     * The changeType from the latest onBackgroundChanged call. Confirm uses 1 to 4 to pick the
     * undo label, and apply-all sets 4.
     */
    private int adjustType;
    private long pageStartTime;
    /**
     * The index reported to statistics; -1 means no selection, such as after the default
     * background. Apply-all only shows its toast and report when this is at least 0.
     */
    private int selectedIndex = -1;
    /**
     * Starts true and is only ever set to false, so this instance never reports its first
     * background pick.
     */
    private boolean skipNextStatistics = true;

    public EditBackgroundState(Context context, EditorControlView controlView) {
        super(TAG, context, controlView);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createBackgroundUiController();
    }

    /**
     * Registers this state as both the button listener and the background-change listener, so all
     * panel events come back through onButtonClick and onBackgroundChanged.
     */
    protected EditorBackgroundUIController createBackgroundUiController() {
        EditorBackgroundUIController uiController = new EditorBackgroundUIController(context, controlView, this);
        uiController.setOnButtonClickListener(this);
        uiController.setBackgroundChangeListener(this);
        return uiController;
    }

    @Override
    public void onResume(boolean isBackToBackState) {
        // The time is taken before super.onResume so that page_duration in the confirm event
        // covers the whole visit.
        pageStartTime = System.currentTimeMillis();
        super.onResume(isBackToBackState);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBackgroundEditMode(true);
        }
        // A negative index means the timeline, track 0 or the clip at the playhead is missing. In
        // that case the pip rect is not shown.
        int clipIndex = getCurrentClipIndex();
        if (clipIndex < 0) {
            Debugger.logError(TAG, "current clip index is invalid");
            return;
        }
        showPipRect(clipIndex, true);
    }

    @Override
    public void onButtonClick(View view) {
        // Each branch ends at the seek below, which re-renders the frame at the current position
        // so the preview shows the new effect state.
        if (view.getId() == R.id.background_cancel) {
            super.onClickCancel();
            // Saving is turned off before onDone so that a cancel does not persist the changes.
            setSaveAllowed(false);
            onDone();
            trackBackgroundConfirm(((EditorBackgroundUIController) getUiController()).getCurrentTabType(), selectedIndex, false);
        } else if (view.getId() == R.id.background_confirm) {
            super.onClickDone();
            // When no adjustType from 1 to 4 is set, no undo entry is recorded, but the timeline
            // is still notified.
            if (adjustType == 1) {
                recordOperation(context.getString(R.string.editor_background_undo_color_adjust));
            } else if (adjustType == 2) {
                recordOperation(context.getString(R.string.editor_background_undo_blur_adjust));
            } else if (adjustType == 3) {
                recordOperation(context.getString(R.string.editor_background_undo_picture_adjust));
            } else if (adjustType == 4) {
                recordOperation(context.getString(R.string.editor_background_undo_apply_all));
            }
            editorEngine.notifyTimelineChanged(true);
            trackBackgroundConfirm(((EditorBackgroundUIController) getUiController()).getCurrentTabType(), selectedIndex, true);
        } else if (view.getId() == R.id.background_apply_all_layout) {
            // applyToAllClips runs before the index check because of short-circuit order. Clips
            // can therefore change even when selectedIndex is -1; only the toast and report are
            // skipped.
            if (applyToAllClips() && selectedIndex >= 0) {

                adjustType = 4;
                ScreenUtils.showToast(context, R.string.editor_background_apply_all_already_toast_text);
                trackApplyAll(((EditorBackgroundUIController) getUiController()).getCurrentTabType(), selectedIndex);
            }
        }
        getEditorEngine().seekTo(getEditorEngine().getCurrentPosition(), 0);
    }

    @Override
    public void destroy() {
        ((EditorBackgroundUIController) getUiController()).clearOperateData();
        super.destroy();
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        setSaveAllowed(false);
        getEditorEngine().seekTo(getEditorEngine().getCurrentPosition(), 0);
        onDone();
        return true;
    }

    /**
     * Acts only when the activity marks the pip rect as changed. It clears that flag first, then
     * refreshes the rect for the clip on track 0 at the playhead. It returns quietly if the
     * timeline or track is missing.
     */
    private void onDone() {
        if (context instanceof EditorActivity) {
            if (((EditorActivity) context).isPipRectChanged()) {
                ((EditorActivity) context).setPipRectChanged(false);
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline == null) {
                    return;
                }
                IVideoTrack mainTrack = timeline.getVideoTrack(0);
                if (mainTrack == null) {
                    return;
                }
                IVideoClip videoClip = mainTrack.getClipByTimelinePostion(editorEngine.getCurrentPosition());
                if (context instanceof EditorActivity) {
                    ((EditorActivity) context).updatePipRect(videoClip);
                }
            }
        }
    }

    /**
     * On every seek the controller reapplies its recorded data for the new position, with false as
     * the second argument.
     */
    @Override
    public void onSeekPosition(long position) {
        ((EditorBackgroundUIController) getUiController()).applyOperateData(position, false);
    }

    /**
     * Rebuilds the effect with its own stored directory, file, strength and subtype, sized to the
     * timeline and clip. The keyframe flag is fixed to false here. Clips outside the main track
     * are only logged.
     */
    public void rebuildBackgroundEffect(BaseStoryBoardVideoClipEffect effect, IVideoClip videoClip) {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (videoClip != null && videoClip.isInMainTrack()) {
            effect.buildEffectParam(effect.getDirPath(), effect.getSourceFileName(),
                    effect.getEffectStrength(), timeline.getWidth(),
                    timeline.getHeight(), videoClip.getWidth(),
                    videoClip.getHeight(), videoClip.getDuration(),
                    videoClip.getExtraVideoRotation(), effect.getSubType(), false);
            effect.setIndex(effect.getIndex());
            return;
        }
        Debugger.logError(TAG, "doChangeBackground: videoClip is null or is not in main track");
    }

    /**
     * 修改屏幕背景
     *
     * @param bgData 背景数据
     */
    public void changeBackground(BackgroundData bgData) {
        // Fails quietly with a log when the track or clip at the playhead is missing, and returns
        // early for clips of type 1.
        EditorEngine editorEngine = getEditorEngine();
        ITimeline timeline = editorEngine.getTimeline();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "doChangeBackground: videoTrack is null");
            return;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(editorEngine.getCurrentPosition());
        if (videoClip == null) {
            Debugger.logError(TAG, "doChangeBackground: videoClip is null");
            return;
        }
        if (videoClip.getClipType() == 1) {
            return;
        }

        BaseStoryBoardVideoClipEffect equalsEffect = null;
        List<BaseVideoClipEffect> videoClipEffectList = videoClip.getEffectList();

        if (CollectionUtils.isEmpty(videoClipEffectList)) {
            Debugger.logError(TAG, "doChangeBackground: no effect in this clip");
            return;
        }
        // The scan runs from the end, so the last main storyboard effect of type 1 in the list is
        // the one chosen.
        for (int i = videoClipEffectList.size() - 1; i >= 0; i--) {
            BaseVideoClipEffect videoClipEffect = videoClipEffectList.get(i);
            if (videoClipEffect.getEffectType() != 1) {
                continue;
            }
            if (videoClipEffect.isMainEffect()) {
                if (videoClipEffect instanceof BaseStoryBoardVideoClipEffect) {
                    equalsEffect = (BaseStoryBoardVideoClipEffect) videoClipEffect;
                    break;
                }
            }
        }
        if (equalsEffect == null) {
            Debugger.logError(TAG, "doChangeBackground: this effect is not storyBackground");
            return;
        }
        // A null bgData rebuilds the existing effect with its own parameters against the current
        // timeline and clip size. backgroundData is not updated in that case.
        if (bgData == null) {
            equalsEffect.buildEffectParam(equalsEffect.getDirPath(), equalsEffect.getSourceFileName(),
                    equalsEffect.getEffectStrength(), timeline.getWidth(),
                    timeline.getHeight(), videoClip.getWidth(),
                    videoClip.getHeight(), videoClip.getDuration(),
                    videoClip.getExtraVideoRotation(), equalsEffect.getSubType(), videoClip.hasKeyframeEffect());
        } else {
            int type = bgData.getBackgroundType();
            int originSubType = equalsEffect.getSubType();
            BaseVideoClipEffect effect = equalsEffect.buildEffectParam(bgData.getSourceDir(), bgData.getSourcePath(),
                    bgData.getStrength(), timeline.getWidth(),
                    timeline.getHeight(), videoClip.getWidth(),
                    videoClip.getHeight(), videoClip.getDuration(),
                    videoClip.getExtraVideoRotation(), type, videoClip.hasKeyframeEffect());
            if (effect != null) {
                effect.setEffectId(bgData.getPicId());
            }
            // Entering subtype 3 from another subtype removes each sub effect from the clip and
            // empties the sub list. The main effect stays attached.
            if (type == 3) {
                if (originSubType != type) {
                    List<BaseVideoClipEffect> list = equalsEffect.getSubEffectList();
                    for (BaseVideoClipEffect baseVideoClipEffect : list) {
                        videoClip.removeEffect(baseVideoClipEffect);
                    }
                    list.clear();
                }
            } else {
                // Leaving subtype 3 detaches every type-1 effect, then re-appends the sub effects
                // followed by the main effect. This leaves the main effect last on the clip.
                if (originSubType == 3) {
                    // 从类型3切换时，移除旧效果后按顺序重新添加子效果和主效果
                    List<BaseVideoClipEffect> list = equalsEffect.getSubEffectList();
                    List<BaseVideoClipEffect> newList = new ArrayList<>();
                    for (int i = videoClipEffectList.size() - 1; i >= 0; i--) {
                        BaseVideoClipEffect videoClipEffect = videoClipEffectList.get(i);
                        if (videoClipEffect.getEffectType() == 1) {
                            videoClip.removeEffect(videoClipEffect);
                        }
                    }
                    newList.addAll(list);
                    newList.add(equalsEffect);
                    for (BaseVideoClipEffect baseVideoClipEffect : newList) {
                        videoClip.appendStoryBoardFx(baseVideoClipEffect);
                    }
                }
            }
            // The subtype is updated only after the comparisons above, which need the old value
            // held in originSubType.
            equalsEffect.setSubType(bgData.getBackgroundType());
            equalsEffect.setIndex(bgData.getOperateData());
            ((EditorBackgroundUIController) getUiController()).recordOperate(videoClip.getInPoint(), bgData.getOperateData(), type);
            backgroundData = bgData;
        }
    }

    /**
     * Builds fixed default data, type 1 with operate data 4 and a color asset, and sends it
     * through changeBackground, which also stores it in backgroundData.
     */
    public void applyDefaultBackground() {
        //应用默认背景
        BackgroundData data = new BackgroundData();
        data.setSourcePath("5.png");
        data.setSourceDir("assets:/bg/color");
        data.setBackgroundType(1);
        data.setOperateData(4);
        changeBackground(data);
    }

    /**
     * Returns -1 when the timeline, track 0 or the clip at the playhead is missing; otherwise
     * returns that clip's index within the track.
     */
    private int getCurrentClipIndex() {
        ITimeline timeline = getEditorEngine().getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return -1;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "video track is null");
            return -1;
        }
        IVideoClip videoclip = videoTrack.getClipByTimelinePostion(getEditorEngine().getCurrentPosition());
        if (videoclip == null) {
            Debugger.logError(TAG, "video clip is null");
            return -1;
        }
        return videoTrack.getClipIndex(videoclip);
    }

    /**
     * Copies backgroundData onto every clip of track 0 except clips of type 1. It stops with false
     * at the first clip that has no effects or no main storyboard effect. Clips handled before
     * that point keep the new background. A track with zero clips returns true.
     */
    private boolean applyToAllClips() {
        if (backgroundData == null) {
            Debugger.logError(TAG, "applyAll: data is null");
            return false;
        }
        ITimeline timeline = getEditorEngine().getTimeline();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "applyAll: videoTrack is null");
            return false;
        }
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(i);
            if (videoClip.getClipType() != 1) {
                BaseStoryBoardVideoClipEffect equalsEffect = null;
                List<BaseVideoClipEffect> videoClipEffectList = videoClip.getEffectList();

                if (CollectionUtils.isEmpty(videoClipEffectList)) {
                    Debugger.logError(TAG, "applyAll: no effect in this clip");
                    return false;
                }
                //移除所有样式
                for (BaseVideoClipEffect videoClipEffect: videoClipEffectList) {
                    if (videoClipEffect.getEffectType() != 1) {
                        continue;
                    }
                    if (videoClipEffect.isMainEffect() && videoClipEffect instanceof BaseStoryBoardVideoClipEffect) {
                        equalsEffect = (BaseStoryBoardVideoClipEffect) videoClipEffect;
                    }
                    videoClip.removeEffect(videoClipEffect);
                }
                if (equalsEffect == null) {
                    return false;
                }
                int type = backgroundData.getBackgroundType();
                equalsEffect.setEffectId(backgroundData.getPicId());
                equalsEffect.buildEffectParam(backgroundData.getSourceDir(),
                        backgroundData.getSourcePath(), backgroundData.getStrength(),
                        timeline.getWidth(), timeline.getHeight(), videoClip.getWidth(),
                        videoClip.getHeight(), videoClip.getDuration(),
                        videoClip.getExtraVideoRotation(), type, videoClip.hasKeyframeEffect());
                equalsEffect.setSubType(backgroundData.getBackgroundType());
                equalsEffect.setIndex(backgroundData.getOperateData());
                ((EditorBackgroundUIController) getUiController()).recordOperate(videoClip.getInPoint(), backgroundData.getOperateData(), type);
                // For subtype 3 only the main effect is re-appended, with an empty sub list. For
                // other subtypes the sub effects go first and the main effect last, the same order
                // changeBackground uses.
                if (type == 3) {
                    equalsEffect.getSubEffectList().clear();
                    videoClip.appendStoryBoardFx(equalsEffect);
                } else {
                    List<BaseVideoClipEffect> edList = new ArrayList<>(equalsEffect.getSubEffectList());
                    edList.add(equalsEffect);
                    for (BaseVideoClipEffect videoClipEffect: edList) {
                        videoClip.appendStoryBoardFx(videoClipEffect);
                    }
                }
            }
        }
        return true;
    }

    private void showPipRect(int pipIndex, boolean updatePoint) {
        Debugger.logDebug(TAG, "showPipRect index:" + pipIndex);
        // A negative index falls back to the first clip. An index past the end ends with the null
        // check below.
        if (pipIndex < 0) {
            pipIndex = 0;
        }
        IVideoClip videoClip = getClipAt(pipIndex);
        if (videoClip == null) {
            Debugger.logError(TAG, "showPipRect: index is error:   " + pipIndex);
            return;
        }
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).updatePipRect(videoClip);
        }
    }

    /**
     * Returns null when the engine, timeline or track 0 is missing. Otherwise it casts whatever
     * the track holds at the index.
     */
    private IVideoClip getClipAt(int index) {
        if (editorEngine == null) {
            return null;
        }
        ITimeline iTimeline = editorEngine.getTimeline();
        if (iTimeline == null || iTimeline.getVideoTrack(0) == null) {
            Debugger.logError(TAG, "getCurrentClipFromIndex: iTimeline or videoTrack is null");
            return null;
        }
        return (IVideoClip) iTimeline.getVideoTrack(0).getClip(index);
    }

    @Override
    public void onBackgroundChanged(BackgroundData data, int changeType) {
        adjustType = changeType;
        // Type -1 applies the built-in default and resets the selection to none. Any other type is
        // applied directly and reported as a pick.
        if (data.getBackgroundType() == -1) {
            applyDefaultBackground();
            selectedIndex = -1;
        } else {
            // Type 2 reports the operate id, and every other type reports the operate data.
            selectedIndex = (data.getBackgroundType() == 2) ? data.getOperateId() : data.getOperateData();
            changeBackground(data);
            trackBackgroundPick(data.getBackgroundType(), selectedIndex, data.getLoadTime());
        }
        getEditorEngine().seekTo(getEditorEngine().getCurrentPosition(), 0);
    }

    private void trackBackgroundPick(int bgType, int bgIndex, long bgLoadTime) {
        if (skipNextStatistics) {
            skipNextStatistics = false;
            return;
        }
        // Type 1 is reported one-based, so index 0 is sent as "1"; other types keep the raw index.
        int order = bgType == 1 ? bgIndex + 1 : bgIndex;
        BackgroundStatistics bgStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        StatisticsEvent event = bgStatistics.createEvent("background");
        // An event is created for type 2, but it is only dispatched for other types.
        if (bgType != 2) {
            event.putParam("background_type", bgStatistics.getTypeName(bgType));
            event.putParam("background_value", String.valueOf(order));
            event.putParam("oper_type", "0");
            bgStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * The first argument is the tab type from the UI controller, not an index. Tab type 1 shifts
     * order up by one, for example 2 becomes 3. oper_type is "3" on confirm and "4" on cancel.
     */
    private void trackBackgroundConfirm(int bgIndex, int order, boolean isConfirm) {
        if (bgIndex == 1) {
            order++;
        }
        long pageEndTime = System.currentTimeMillis();
        BackgroundStatistics bgStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        StatisticsEvent event = bgStatistics.createEvent("background");
        event.putParam("background_type", bgStatistics.getTypeName(bgIndex));
        event.putParam("background_value", String.valueOf(order));
        event.putParam("oper_type", isConfirm ? "3" : "4");
        if (bgIndex == 2) {
            event.putParam("network_status", String.valueOf(((EditorBackgroundUIController) getUiController()).isApplyAllHidden()));
        }
        event.putParam("page_duration", String.valueOf(pageEndTime - pageStartTime));
        bgStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Uses the same one-based shift for type 1 as the pick report, so position 0 is sent as "1",
     * and oper_type is "2".
     */
    private void trackApplyAll(int type, int position) {
        int operIndex = type == 1 ? position + 1 : position;
        BackgroundStatistics bgStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        StatisticsEvent event = bgStatistics.createEvent("background");
        event.putParam("background_type", bgStatistics.getTypeName(type));
        event.putParam("background_value", String.valueOf(operIndex));
        event.putParam("oper_type", "2");
        bgStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
