/*
 * Runs the AI portrait state, where a selected clip gets a head-detection matting effect added or
 * removed, and the result is either recorded as undo or dropped by reloading the timeline captured
 * at construction. The activity's EditViewModel runs matting and reports its status, and this
 * state answers with a refresh seek. Menu clicks arrive in onItemClicked, which sets
 * hasMattingChange. onSubMenuDone compares the controller's selected clip with the clip at the
 * same indices in the captured timeline to choose an undo label and payload. Back and
 * onSubMenuClosed both lead to exitPortraitMode and cancel, asking first when matting is still
 * running.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.pojo.matting.MattingExecutor;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorAIPortraitUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.OnSubMenuListener;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.google.gson.annotations.SerializedName;
import com.pribelio.statistic.impl.ClipStatistics;
import com.pribelio.statistic.impl.EditorStatistics;

/**
 * AI人像状态
 */
public class EditorAIPortraitState extends EditorBaseState implements
        BaseRecycleAdapter.OnItemClickListener<IconTextMenuData>,
        OnSubMenuListener{

    private ClipStatistics  clipStatistics;
    private EditViewModel viewModel4;
    /**
     * Passed to the controller as its only-main-track flag.
     */
    private boolean portraitMode = true;
    /**
     * Set by any click handled with a selected clip. It decides whether done records undo and
     * whether closing checks for running matting.
     */
    private boolean hasMattingChange = false;
    /**
     * Captured from the engine when the state is built. exitPortraitMode loads it back, and
     * onSubMenuDone reads the comparison clip from it.
     */
    private ITimeline timeline;
    private TimelineViewModel timelineViewModel;

    /**
     * 构造函数
     *
     * @param context       {@link Context}
     * @param controlView   {@link EditorControlView}
     * @param timelineViewModel   {@link TimelineViewModel}
     * @param portraitMode   是主界面还是副界面开始AI人像
     */
    public EditorAIPortraitState(Context context, EditorControlView controlView, TimelineViewModel timelineViewModel,
                                 boolean portraitMode) {
        super("EditorAIPortraitState", context, controlView);
        this.portraitMode = portraitMode;
        timeline = getEditorEngine().getCurrentTimeline();
        this.timelineViewModel = timelineViewModel;
        ((EditorAIPortraitUIController) uiController).setTimelineViewModel(this.timelineViewModel);
        ((EditorAIPortraitUIController) uiController).setOnlyMainTrack(this.portraitMode);
    }


    protected EditorAIPortraitUIController createUIController(){
        EditorAIPortraitUIController controller = new EditorAIPortraitUIController(
                context, controlView, this);
        controller.setOnItemClickListener(this);
        controller.setOnSubMenuListener(this);

        // Without a FragmentActivity context, viewModel4 stays null and onItemClicked returns
        // early on every click.
        if (context instanceof FragmentActivity) {
            viewModel4 = ViewModelProviders.of((FragmentActivity) context)
                    .get(EditViewModel.class);
            EditorStatistics editorStatistics = viewModel4.getEditorStatistics();
            if (editorStatistics != null) {
                clipStatistics = editorStatistics.getClipStatistics();
            }
            // Observed with the activity as lifecycle owner; each status update goes to
            // handleMattingStatus.
            viewModel4.getMattingStatus().observe((FragmentActivity) context,
                    status -> handleMattingStatus(status));
        }
        return controller;
    }



    @Override
    protected EditorBaseUIController createUiController() {
        return createUIController();
    }

    /**
     * 处理人像抠图状态
     */
    private void handleMattingStatus(EditViewModel.MattingStatus status) {
        // START and SUCCESS both seek to the current position, but only while paused; during
        // playback no seek is made. Other statuses are ignored.
        switch (status.status) {
            case START:// 启动时候再seek
                //播放中不需要重新seek
                if (!editorEngine.isPlaying()) {
                    editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                }
                break;
            case SUCCESS:
                Debugger.logDebug("EditorAIPortraitState","seekTo current by portrait status:" + status.status);
                if (!editorEngine.isPlaying()) {
                    editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fixed answers to the base class: this state always reports itself as dirty, persistent and
     * preview-only, with no panel.
     */
    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    /**
     * Maps the two detection types to statistics names. Any other type, null included, gives an
     * empty string.
     */
    public static String toDetectTypeName(DetectType type) {
        if(type == DetectType.Matting) {
            return "portrait";
        }else if(type == DetectType.HeadAi) {
            return "head";
        }
        return "";
    }

    @Override
    public boolean isPreviewOnly() {
        return true;
    }



    public final boolean hasMattingChanged() {
        return hasMattingChange;
    }


    @Override
    public void onPreviewVisibilityChanged(boolean isVisible) {
        super.onPreviewVisibilityChanged(isVisible);
    }

    @Override
    public void onSubMenuDone(boolean hasDone) {
        // The host is switched to tab 3 first, whether or not anything changed.
        if (context instanceof EditorStateContext) {
            ((EditorStateContext) context).setCurrentTab(3);
        }
        // Undo is considered only after a handled menu click. The clip at the selected clip's
        // track and clip indices in the captured timeline is compared with the selected clip.
        if(hasMattingChange) {
            EditorAIPortraitUIController controller = (EditorAIPortraitUIController) getUiController();
            IVideoClip iVideoClip = controller.getSelectedVideoClip();
            IVideoTrack videoTrack = timeline.getVideoTrack(iVideoClip.getTrackIndex());
            // The instanceof test also turns a null track or a null clip into no record.
            if ((videoTrack != null ? videoTrack.getClip(iVideoClip.getClipIndex()) : null) instanceof IVideoClip) {
                recordPortraitChange((IVideoClip) videoTrack.getClip(iVideoClip.getClipIndex()), iVideoClip);
            }
        }
        super.onClickDone();
    }
    
    private void recordPortraitChange(IVideoClip originalClip, IVideoClip selectedClip) {
        boolean orignalPortraitEffect = MattingUtil.hasPortraitEffect(originalClip);
        boolean selectedClipPortraitExist = MattingUtil.hasPortraitEffect(selectedClip);

        BaseVideoClipEffect orignalPortraitEffectInfo = originalClip.getRawEffect("AI Portrait");
        BaseVideoClipEffect selcetedClipPortraitEffectInfo = selectedClip.getRawEffect("AI Portrait");

        // An effect counts only when MattingUtil reports it and an "AI Portrait" raw effect
        // exists. An effect that was added records a matting undo with indices and type. Two
        // present effects of different types record an adjust entry. An effect that was removed
        // records an adjust entry with no payload. Anything else records nothing.
        boolean orignalHasPortraitEffect = orignalPortraitEffect & orignalPortraitEffectInfo != null;
        boolean selectedHasPortraitEffect = selectedClipPortraitExist & selcetedClipPortraitEffectInfo != null;
        //原来没有效果，后来添加了,需要记录撤销信息，对应时间片段
        if (selectedHasPortraitEffect && !orignalHasPortraitEffect) {
            selectedClip.setPortraitType(MattingUtil.getDetectType(selectedClip));
            recordOperationPair(context.getString(R.string.repeal_image_matting ), JsonUtil.toJson(new PortraitUndoInfo(
                    selectedClip.getTrackIndex(), selectedClip.getClipIndex(), selcetedClipPortraitEffectInfo.getEffectType())));
        } else if (selectedHasPortraitEffect && orignalHasPortraitEffect) {
            //修改了效果需要记录撤销信息
            if (orignalPortraitEffectInfo.getEffectType() != selcetedClipPortraitEffectInfo.getEffectType()){
                selectedClip.setPortraitType(MattingUtil.getDetectType(selectedClip));
                recordOperationPair(context.getString(R.string.repeal_adjust_image_matting  ), JsonUtil.toJson(new PortraitUndoInfo(
                        selectedClip.getTrackIndex(), selectedClip.getClipIndex(), selcetedClipPortraitEffectInfo.getEffectType())));
            }
        } else if (!selectedHasPortraitEffect && orignalHasPortraitEffect) {
            //之前的状态是人像，点击取消了抠图撤销需要记录当前对应时间轴片段
            selectedClip.setPortraitType(DetectType.NONE);
            recordOperationPair(context.getString(R.string.repeal_adjust_image_matting), null);
        }
    }


    /**
     * Gson payload for portrait undo entries. The serialized names fix the JSON keys, so renaming
     * a field does not change stored data.
     */
    public static class PortraitUndoInfo{
        @SerializedName("trackIndex")
        public int trackIndex;
        @SerializedName("clipIndex")
        public int clipIndex;
        @SerializedName("effectType")
        public int effectType;
        public PortraitUndoInfo(int trackIndex, int clipIndex, int effectType) {
            this.trackIndex = trackIndex;
            this.clipIndex = clipIndex;
            this.effectType = effectType;
        }
    }

    @Override
    public void onSubMenuClosed() {
        Debugger.logDebug("EditorAIPortraitState","onSubMenuCancel mHasMattingChange:" + hasMattingChange);
        //是否做了人像AI处理
        if (hasMattingChange) {
            if (viewModel4 != null && viewModel4.getMattingState() != 0) {
                viewModel4.showMattingStopDialog(context, new EditViewModel.MatingDialogCancelListener() {
                    @Override
                    public void onCancel(IVideoClip clip) {
                        exitPortraitMode();
                        // The qualified super is needed inside the anonymous class to reach this
                        // state's base-class cancel.
                        EditorAIPortraitState.super.onClickCancel();
                    }
                });
            } else {
                exitPortraitMode();
                super.onClickCancel();
            }
        } else {
            exitPortraitMode();
            super.onClickCancel();
        }
    }


    private void exitPortraitMode() {
        //切换编辑状态
        if (context instanceof EditorStateContext) {
            ((EditorStateContext) context).setCurrentTab(3);
        }
        // Loads the timeline object captured at construction back into the engine, skipped when no
        // engine is available.
        EditorEngine engine = getEditorEngine();
        if (engine != null) {
            //恢复进入时的时间轴
            engine.loadTimeline(timeline, true);
        }
    }


    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onSeekPosition(long positionUs) {
        // Forwards seek positions to the controller's time display, and does nothing until a
        // controller exists.
        if (getUiController() != null) {
            ((EditorAIPortraitUIController) getUiController()).updateCurrentTime(positionUs);
        }
    }

    /**
     * Any click with a selected clip counts as a change, even one that alters nothing, and first
     * stops matting that is already running on that clip.
     */
    public void onItemClicked(View view, int position, IconTextMenuData itemData) {
        Debugger.logDebug("EditorAIPortraitState", "onItemClick, position: " + position);
        EditorAIPortraitUIController controller = (EditorAIPortraitUIController) getUiController();
        IVideoClip iVideoClip = controller.getSelectedVideoClip();
        if (iVideoClip != null && viewModel4 != null) {
            hasMattingChange = true;
            // if this clip is being matted, stop the previous matting
            if (viewModel4.isClipMatting(iVideoClip)) {
                viewModel4.stopMatting();
            }
        } else {
            Debugger.logError("EditorAIPortraitState", "onItemClick ,error return");
            return;
        }

        // Position 0 removes an existing portrait effect and clears the type. Position 1 starts
        // head detection, adds effect type 6 and reports a start statistic.
        switch (position) {
            case 0://无效果
                //单击取消按钮到0 删除特效
                if (viewModel4 != null && iVideoClip.hasPortraitEffect()) {
                    viewModel4.removeMattingEffect(iVideoClip);
                    iVideoClip.setPortraitType(DetectType.NONE);
                    ScreenUtils.showToast(context, R.string.has_canceled_image_matting);
                }
                break;
            case 1://人像
                iVideoClip = controller.getSelectedVideoClip();
                if (iVideoClip != null) {
                    // A video whose normal-speed duration exceeds 180000000 is refused with a
                    // toast and the selection is reset; images are never refused. hasMattingChange
                    // stays set anyway.
                    if (!iVideoClip.isImage() && iVideoClip.getNormalSpeedDuration() > 180000000L) {
                        ScreenUtils.showToast(context, R.string.editor_toolong_to_use_feature);
                        ((EditorAIPortraitUIController) getUiController()).resetSelection();
                        return;
                    }
                    if(viewModel4 != null) {
                        viewModel4.startDetectMatting(iVideoClip, DetectType.HeadAi);
                        viewModel4.addMattingEffect(iVideoClip, 6);
                        iVideoClip.setPortraitType(DetectType.HeadAi);
                    }
                    MattingExecutor.reportStatistics(clipStatistics, iVideoClip,
                            "start", toDetectTypeName(DetectType.HeadAi),
                            "", "", "");
                }
                break;
            default:
                break;
        }

    }

    public void onItemSelected(View view, int position, IconTextMenuData itemData, boolean isSelected) {

    }

    @Override
    public void onItemUnselected(int position) {

    }

    /**
     * Back always goes through onSubMenuClosed and reports the key as handled.
     */
    @Override
    public boolean onBackPressed() {
        Debugger.logDebug("EditorAIPortraitState", "onBackPressed");
        onSubMenuClosed();
        return true;
    }

    public void onClipDeleted(IVideoClip delClip) {
        EditorAIPortraitUIController controller = (EditorAIPortraitUIController) getUiController();
        IVideoClip clip = controller.getSelectedVideoClip();
        // A deleted clip matching the selected one by track and clip index has its portrait type
        // cleared and its effect removed. Any deletion while a clip is selected resets the
        // selection.
        if (clip != null && delClip != null) {
            if (clip.getClipIndex() == delClip.getClipIndex()
                    && clip.getTrackIndex() == delClip.getTrackIndex()) {
                //移除了人像片段，需要移除对应的片段人像
                clip.setPortraitType(DetectType.NONE);
                viewModel4.removeMattingEffect(clip);
            }
            controller.resetSelection();
        }

    }

}
