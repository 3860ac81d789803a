/*
 * Runs the template-preview editing mode. Choosing a template applies it to the engine timeline in
 * two hops: a post to the state context's UI thread, then a post to this state's own Handler. A
 * row of buttons opens sub-states for duration, filter, volume, music, captions, stickers and
 * manual editing. The state shares the current template, the selected position and the
 * duration-layout visibility with its UI controller. Caption calls from ICaptionStickerEditor are
 * passed to an owned caption state or left empty. Two receivers are registered in onCreate and
 * removed in destroy, and they pass network and music-download broadcasts to the UI controller.
 */
package com.coloros.videoeditor.editor.state;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorCaptionUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.AiEditorExtractUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.MusicInfo;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PureImageDurationUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Receives callbacks from three sources, and one instance can serve as all of them. Its template
 * UI controller calls it for button clicks and for template selection. A music library state calls
 * it when a track is used.
 */
public class EditorTemplateState extends EditorBaseState implements ICaptionStickerEditor,
    EditorMusicTrackState.OnMusicUseListener,
    EditorTemplateUIController.OnButtonClickListener,
    EditorTemplateUIController.TemplateSelectListener {
    private static final String TAG = "EditorTemplateState";

    /**
     * The only `what` value the Handler switches on; it only logs the position carried in arg1.
     */
    private static final int MSG_CHANGE_THEME = 10;

    /**
     * Never changed after initialisation; it is only written into the cancel and done log lines.
     */
    private int mPrevTemplatePos = 0;

    // 标记是否正在选中模板
    private boolean mIsChangingTemplate = false;

    private TemplateListener mTemplateListener;
    private TemplateEntity mTemplateEntity;

    private EditorAITemplateCaptionState mCaptionState;

    private NetWorkStateReceiver mNetworkStateReceiver;

    private Handler mHandler;

    /**
     * Set to true when an apply moves the timeline into or out of movie state. Nothing in this
     * class sets it back to false; only setMovieStateChanged does.
     */
    private boolean mIsMovieStateChanged = false;
    private boolean mNeedResetPlay = false;
    /**
     * Holds the option last confirmed in the duration sub-state, and getDurationOption returns it.
     * Each new template selection resets it to 0.
     */
    private int mDurationOption = 0;

    /**
     * Read once, when the object is built. It selects the A/B flow: the event name, the click
     * guard, the music-download receiver, the caption dismiss hook and the extract controller's
     * duration layout.
     */
    private boolean mIsAbTest = CommonConfigMgr.getInstance().isFeatureEnabled(
            "ai_editor_ab_test_rnd_result");
    /**
     * Assigned only by startAiExtract. getOrCreateExtractState returns a new instance without
     * storing it, so the A/B hooks reach only an extract state that was started through
     * startAiExtract.
     */
    private AiEditorExtractState mExtractState;
    private AiEditorStatistics mStatistics;

    /**
     * Defaults to true until updateTimeOption first computes a material duration; isLongDuration
     * returns it.
     */
    private boolean mShowQuickDuration = true;
    /**
     * The Context passed to the constructor is cast to this type. That context must implement it,
     * or the constructor throws ClassCastException. rebuildAiCaption reads cached captions through
     * it.
     */
    private AiCacheSaveHelper.IAiCacheCallback mCacheCallback;

    /**
     * The base state calls this to get its controller. createController also captures the
     * statistics object that every click report relies on.
     */
    @Override
    protected EditorBaseUIController createUiController() {
        return createController();
    }

    /**
     * constructor
     *
     * @param context     Context
     * @param controlView EditorControlView
     */
    public EditorTemplateState(Context context, EditorControlView controlView) {
        // The Handler is created first, while still on the constructing thread. The no-argument
        // Handler constructor binds to that thread's Looper, and applyTemplateTimeline later posts
        // its finishing step to that Looper.
        super(EditorTemplateState.class.getSimpleName(), context, controlView);
        initHandler();
        mCacheCallback = (AiCacheSaveHelper.IAiCacheCallback) context;
        mCaptionState =
                new EditorAITemplateCaptionState(this.context, this.controlView);
        // In the A/B flow, closing the caption panel counts as finishing a sub-menu of the extract
        // state. The hook runs only when an extract state has been started.
        if (mIsAbTest) {
            mCaptionState.setOnDismissListener(
                    new EditorAITemplateCaptionState.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mExtractState != null) {
                                mExtractState.onSubMenuDone(true);
                            }
                        }
                    });
        }
        // The context is optional as a listener. Without it, template-selected and manual-edit
        // notifications are simply not sent.
        if (context instanceof TemplateListener) {
            mTemplateListener = (TemplateListener) context;
        } else {
            Debugger.logError(TAG, "context is not instance of TemplateListener !");
        }
    }

    /**
     * Handles a button tap by its view id and opens the matching sub-state, then reports a click
     * event. The duration, filter, volume and manual-edit branches call saveBasicTimeline before
     * entering their sub-state; the music, caption and sticker branches do not.
     */
    @Override
    public void onButtonClick(View view) {
        // Outside the A/B flow, taps are ignored while another state is on top of the state
        // manager. In the A/B flow they always go through.
        if (!hasNoActiveState() && !mIsAbTest) {
            return;
        }
        // The same item_id values are reported under "adjust_click" in the A/B flow and
        // "funcKey_click" otherwise.
        String statisticEventName;
        if (mIsAbTest) {
            statisticEventName = "adjust_click";
        } else {
            statisticEventName = "funcKey_click";
        }
        int id = view.getId();
        // The duration sub-state needs the controller's current template. With no template
        // selected, the tap does nothing: nothing is saved, stopped or reported.
        if (id == R.id.ai_editor_duration_layout) {
            EditorDurationState layoutState;
            if (((EditorTemplateUIController) uiController).getCurrentTemplate() == null) {
                return;
            }
            // Playback is stopped after the save and before the duration state takes over.
            saveHelper.saveBasicTimeline();
            editorEngine.stop();

            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updateTemplateButtonVisibility(false);
            }
            layoutState = new EditorDurationState(context, controlView,
                    ((EditorTemplateUIController) uiController).getCurrentTemplate());
            // The option the user confirms is kept in mDurationOption. Later calls to
            // getDurationOption can read it until the next template selection sets it back to 0.
            layoutState.setClickDoneListener(new EditorDurationState.DurationStateClickDoneListener() {
                @Override
                public void onClickDone(int durationOption) {
                    mDurationOption = durationOption;
                }
            });
            controlView.getEditorStateManager().changeState(layoutState);
            if (mStatistics != null) {
                StatisticsEvent templateEvent =
                        mStatistics.createEvent(statisticEventName);
                templateEvent.putParam("item_id", "duration");
                addExperienceId(templateEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(templateEvent));
            }

        } else if (id == R.id.ai_editor_filter_layout
                || id == R.id.ai_editor_filter
                || id == R.id.ai_editor_filter_tx) {
            saveHelper.saveBasicTimeline();
            EditorFilterLibraryState filterLibraryState =
                    new EditorFilterLibraryState(context, controlView);
            controlView.getEditorStateManager().changeState(filterLibraryState);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updateTemplateButtonVisibility(false);
            }
            if (mStatistics != null) {
                StatisticsEvent filterDetailEvent =
                        mStatistics.createEvent(statisticEventName);
                filterDetailEvent.putParam("item_id", "filter");
                filterDetailEvent.putParam("experience_parameter",
                        ((EditorActivity) context).getTemplateName());
                addExperienceId(filterDetailEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(filterDetailEvent));
            }
        } else if (id == R.id.ai_template_volume_layout) {
            // The volume sub-state is not opened when the timeline has no first video track. In
            // that case nothing is saved or reported.
            if (editorEngine.getTimeline().getVideoTrack(0) == null) {
                Debugger.logDebug(TAG, "onButtonClick videoTrack is mull");
                return;
            }
            saveHelper.saveBasicTimeline();
            EditorAITemplateVolumeState audioTrackState =
                    new EditorAITemplateVolumeState(context, controlView);
            controlView.getEditorStateManager().changeState(audioTrackState);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updateTemplateButtonVisibility(false);
            }
            if (mStatistics != null) {
                StatisticsEvent volumeEvent =
                        mStatistics.createEvent(statisticEventName);
                volumeEvent.putParam("item_id", "volume");
                addExperienceId(volumeEvent);
                volumeEvent.putParam("experience_parameter",
                        ((EditorActivity) context).getTemplateName());
                mStatistics.dispatchReport(new BaseStatistic.EventReport(volumeEvent));
            }
        } else if (id == R.id.ai_editor_advanced_layout) {
            // Manual edit first notifies the listener. It then tags LUT filters on the first video
            // track before the save, so those tags are in place by the time of the save.
            if (mTemplateListener != null) {
                mTemplateListener.onManualEditClick();
            }
            ITimeline timeline = editorEngine.getTimeline();
            refreshEffectTags(timeline);

            saveHelper.saveBasicTimeline();

            // Cyclic music is turned off for the timeline that is carried into manual editing.
            if (timeline != null) {
                timeline.setNeedCycleMusic(false);
            }

            // Changes the preview lock and playback controls only when the context reports sticker
            // editing; see enterManualEdit.
            enterManualEdit();

            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updateTemplateButtonVisibility(false);
            }
            if (mStatistics != null) {
                StatisticsEvent mannualEvent =
                        mStatistics.createEvent(statisticEventName);
                mannualEvent.putParam("item_id", "manual_edit");
                addExperienceId(mannualEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(mannualEvent));
            }
        } else if (id == R.id.ai_editor_music_layout) {
            // Opens the music library without saving the timeline and without hiding the template
            // buttons, unlike the other branches.
            showMusicLibrary();
            if (mStatistics != null) {
                StatisticsEvent musicEvent =
                        mStatistics.createEvent(statisticEventName);
                musicEvent.putParam("item_id", "music");
                addExperienceId(musicEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(musicEvent));
            }
        } else if (id == R.id.ai_template_caption_layout) {
            // Adds a caption through the owned caption state instead of switching states. A null
            // argument is passed as the starting caption.
            mCaptionState.startAddCaption(null);
            if (mStatistics != null) {
                StatisticsEvent addCaptionEvent =
                        mStatistics.createEvent(statisticEventName);
                addCaptionEvent.putParam("item_id", "subtitle");
                addExperienceId(addCaptionEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(addCaptionEvent));
            }
        } else if (id == R.id.ai_editor_sticker_layout
                || id == R.id.ai_editor_sticker || id == R.id.ai_editor_sticker_tx) {

            // The sticker state reuses the caption UI controller. Its bottom views are removed
            // right after the state change, once that controller exists.
            EditorStickerState stickerState = new EditorStickerState(context, controlView, null);
            controlView.getEditorStateManager().changeState(stickerState);
            EditorCaptionUIController captionUiController =
                    (EditorCaptionUIController) stickerState.getUiController();
            captionUiController.removeBottomViews();
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).updateTemplateButtonVisibility(false);
            }
            if (mStatistics != null) {
                StatisticsEvent stickerEvent =
                        mStatistics.createEvent(statisticEventName);
                stickerEvent.putParam("item_id", "sticker");
                addExperienceId(stickerEvent);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(stickerEvent));
            }
        }
    }

    public void onEditStart() {

    }

    public void onEditEnd() {

    }

    public void onEditCancel() {
    }

    public void onEditConfirm() {
    }

    public void onPreviewStart() {
    }

    public void onPreviewEnd() {
    }

    public TemplateEntity getTemplateEntity() {
        return mTemplateEntity;
    }

    /**
     * Builds the template controller and registers this state as both its template-select listener
     * and its button listener. The statistics object is also fetched here, so click reports are
     * sent only after the controller has been created.
     */
    protected EditorTemplateUIController createController() {
        mStatistics = getStateContext().getAiEditorStatistics();
        EditorTemplateUIController controller =
                new EditorTemplateUIController(context, controlView, this, this);
        controller.setTemplateSelectListener(this);
        controller.setOnButtonClickListener(this);

        return controller;
    }

    /**
     * Asks the controller to remember its current selection as the last selected index. This is
     * done before any checks in selectTemplate, so it happens even when the selection is then
     * rejected.
     */
    private void resetUIController() {
        EditorTemplateUIController aiTemplateUIController =
                (EditorTemplateUIController) getUiController();
        if (aiTemplateUIController == null) {
            Debugger.logError(TAG, "EditorTemplateState getUIController is null");
            return;
        }

        aiTemplateUIController.markLastSelectedIndex();
    }

    /**
     * Records the entity of the template the timeline is currently built from, not the newly
     * chosen one. applyTemplateTimeline compares the two to detect a movie-state change. The undo
     * check does not change the outcome: both paths call selectTemplate.
     */
    @Override
    public void onTemplateSelect(Template template, boolean autoPlay) {
        int templateId = editorEngine.getTimeline().getTemplateId();
        mDurationOption = 0;
        TemplateEntity templateEntity = TemplateManager.getInstance().getTemplateEntity(templateId);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setTemplateDownloading(false);
        }
        mTemplateEntity = templateEntity;

        if (!hasUndoableSave()) {
            selectTemplate(template, autoPlay);
            return;
        }

        selectTemplate(template, autoPlay);
    }

    /**
     * Rejects a null template or a missing engine, logging why, and otherwise hands off to
     * applyTemplate.
     */
    public void selectTemplate(Template template, boolean autoPlay) {
        resetUIController();

        if (template == null) {
            Debugger.logError(TAG, "onSelectTemplate, but template is null");
            return;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "onSelectTemplate, but mEditorEngine is null");
            return;
        }

        applyTemplate(template, autoPlay);
    }

    /**
     * Returns true only when the top undo entry has a non-empty name that differs from the
     * template-undo string. For example, an entry named with the template-undo string gives false,
     * and an entry with any other name gives true. No save helper, no entry or an empty name all
     * give false.
     */
    private boolean hasUndoableSave() {
        if (saveHelper == null) {
            return false;
        }

        SaveInfo info = saveHelper.peekUndo();
        if (info == null) {
            return false;
        }

        String title = info.getName();
        if (TextUtils.isEmpty(title)) {
            return false;
        }

        String tipText = context.getString(R.string.editor_template_undo);
        return !title.equals(tipText);
    }

    /**
     * A null timeline or a missing controller is logged and ignored. Otherwise the controller
     * re-checks its selected position, told whether the current timeline was deleted.
     */
    public void onCurrentTimelineChanged(ITimeline newTimeline, boolean isDeleteCurrent) {
        if (newTimeline == null) {
            Debugger.logError(TAG, "EditorTemplateState onCurrentTimelineChanged: "
                    + "timeline is null");
            return;
        }

        EditorTemplateUIController uiController =
                (EditorTemplateUIController) getUiController();
        if (uiController == null) {
            Debugger.logError(TAG, "EditorTemplateState getUIController is null");
            return;
        }

        uiController.checkPosition(isDeleteCurrent, false);
    }

    /**
     * Sets the toolbar's visibility on the state context and does nothing without a context.
     * finishApplyTemplate passes false.
     */
    public void setEditorFlag(boolean flag) {
        EditorStateContext stateContext = getStateContext();
        if (stateContext == null) {
            return;
        }

        stateContext.setToolbarVisible(flag);
    }

    /**
     * Reports whether the state context says the timeline is ready, and false without a context.
     * finishApplyTemplate uses it to decide whether to call setEditorFlag(false).
     */
    public boolean isEditorFlagSet() {
        EditorStateContext stateContext = getStateContext();
        if (stateContext == null) {
            return false;
        }

        return stateContext.isTimelineReady();
    }

    /**
     * 是否切换到了其他比例
     *
     * @return true: 将会切换到其他比例
     */
    private boolean isAspectChanged(Template template) {
        // Templates without a fixed ratio never count as a ratio change, whatever their ratio
        // value.
        if (!template.isFixedRatio()) {
            return false;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return false;
        }

        // Compares ratio indexes, not raw sizes. Two timelines of different sizes with the same
        // ratio index give no change.
        int curRatio =
                VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), true);
        int selectRatio = template.getRatio();
        return curRatio != selectRatio;
    }

    /**
     * Removes the timeline's AI captions, then rebuilds them from the cache clip by clip while
     * keeping the caption style the timeline had.
     */
    private void rebuildAiCaption(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "rebuildAICaption: timeline == null");
            return;
        }

        String styleId = timeline.getAiCaptionStyleId();
        // The style id is read before clearing, because the rebuilt captions must use it. If the
        // engine is not seeking, the method stops here and the timeline is left with no AI
        // captions.
        timeline.clearAICaption();
        if (!editorEngine.isSeeking()) {
            return;
        }

        timeline.setAiCaptionVisible(true);
        List<BaseCaption> aiCapVector = new ArrayList<>();
        // Walks every video track, not only the main one. Captions are gathered into one list
        // first and added in a second pass.
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack track = timeline.getVideoTrack(i);
            List<? extends IVideoClip> clipsVector = track.getClipList();
            for (IVideoClip clip : clipsVector) {
                // Only clips of video type 0 are looked up. The trim in and trim out points are
                // divided by 1000 before the lookup, while the in and out points and the speed are
                // passed unchanged.
                if (clip.getVideoType() == 0) {

                    List<BaseCaption> clipAICaption =

                            mCacheCallback.getCache().getCaptions(
                                    editorEngine,
                                    clip.getSrcFilePath(),
                                    clip.getTrimIn() / 1000L,
                                    clip.getTrimOut() / 1000L,
                                    clip.getInPoint(), clip.getOutPoint(),
                                    clip.getSpeed(),
                                    styleId,
                                    clip.getAICaptionId());
                    if (clipAICaption != null) {
                        aiCapVector.addAll(clipAICaption);
                    }
                }
            }
        }

        // Each cached caption is re-added as a "subtitle" with its own id, track index, font,
        // colour and in-animation. The false argument is the same for all of them.
        for (int i = 0; i < aiCapVector.size(); i++) {
            BaseCaption caption = aiCapVector.get(i);
            controlView.addCaptionInternal(caption.getText(), caption.getInTime(),
                    caption.getOutTime(), caption.getCaptionStyleId(), caption.getCaptionType(),
                    false, caption.getCaptionId(), "subtitle", caption.getTrackIndex(),
                    caption.getFontFamily(), caption.getFontID(), caption.getTextColor(),
                    caption.getInAnimationId(), caption.getInAnimationPackageId(),
                    caption.getInAnimationDuration());
        }
        // Captions are added in cache order, so the timeline sorts them once at the end.
        timeline.sortCaption();
    }

    /**
     * Starts a template apply. This method checks guards and prepares the timeline. The apply
     * itself runs later on the UI thread, and its finish runs later still through the Handler.
     */
    public void applyTemplate(final Template template, final boolean autoPlay) {
        if (!hasTailClipAndSingleClip()) {
            Debugger.logDebug(TAG, "applyTemplate hasExistTailClipAndOnlySingleClip false");
            return;
        }

        Debugger.logDebug(TAG, "applyTemplate start");
        // mIsChangingTemplate stays true from onSubMenuDone(true) below until the Handler runnable
        // clears it. A second auto-play apply during that window is dropped. An apply with
        // autoPlay false is not blocked by this check.
        if (mIsChangingTemplate && autoPlay) {
            Debugger.logDebug(TAG, "applyTemplate mIsChangingTemplate, click too fast");
            return;
        }

        // Any tail clip is removed before the template is applied; finishApplyTemplate rebuilds it
        // afterwards.
        if (hasTailClip()) {
            removeTailClip(true);
        }

        // The ratio comparison is taken now and carried through both posts. applyTemplateTimeline
        // may change the timeline size before the finish runs.
        final boolean aspectChanged = isAspectChanged(template);
        final ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "applyTemplate, got null");
            return;
        }
        onSubMenuDone(true);
        // The timeline, template and flags are captured here. The apply reads the state context's
        // user segment selector when the post runs, not at this point.
        getStateContext().postToUiThread(() -> applyTemplateTimeline(
                timeline, template, aspectChanged, autoPlay));
    }

    /**
     * Applies the template to the timeline and then queues the finishing step on the Handler. When
     * the timeline moves into or out of movie state, its video size is reset before the template
     * is applied.
     */
    private void applyTemplateTimeline(ITimeline timeline,
            Template template, boolean aspectChanged, boolean autoPlay) {

        UserSegmentSelector selector = getStateContext().getUserSegmentSelector();
        ITimeline originalTimeline = selector.getCurrentTimeline();
        Debugger.logDebug(TAG, "applyTemplate, originalTimeline null:"
                + (originalTimeline == null));
        // May reset the selector's clips first, when the template's music point type differs from
        // the timeline's.
        checkTemplatePointType(timeline, template, selector);
        if (mTemplateEntity != null) {
            // Leaving movie state: the engine's video size is reduced to its basic ratio index,
            // and the timeline gets that ratio's standard size. The reverse direction is handled
            // in the next branch.
            if (mTemplateEntity.getIsMovieState() && !template.getEntity().getIsMovieState()) {
                Size videoSize = editorEngine.getVideoSize();
                int curRatio = VideoUtils.getRatioIndexBasic(
                        videoSize.getWidth(),
                        videoSize.getHeight());
                Size templateSize = VideoUtils.getSizeForRatioIndex(curRatio);
                timeline.setVideoSize(templateSize.getWidth(), templateSize.getHeight());
                mIsMovieStateChanged = true;
            } else if (!mTemplateEntity.getIsMovieState()
                    && template.getEntity().getIsMovieState()) {
                // Entering movie state: the timeline size is derived from the engine's current
                // video size by getSizeForRatio. A template whose movie state matches the current
                // entity leaves the size untouched.
                Size curVideoSize = VideoUtils.getSizeForRatio(editorEngine.getVideoSize());
                timeline.setVideoSize(curVideoSize.getWidth(), curVideoSize.getHeight());
                mIsMovieStateChanged = true;
            }
        }
        // The template returns the timeline to use from here on, and that returned timeline is the
        // one prepared and finished.
        ITimeline newTimeline = template.applyToTimeline(timeline, selector);
        // The finish runs as a separate message, so onExit's removeCallbacksAndMessages can drop
        // it. A dropped finish also skips onSubMenuDone(false), which leaves mIsChangingTemplate
        // true.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSubMenuDone(false);
                finishApplyTemplate(newTimeline, aspectChanged, autoPlay, template,
                        mIsMovieStateChanged);
                showLoadingDialog();
            }
        });

    }

    /**
     * A template without recommend info is logged and leaves the clips as they are.
     */
    private void checkTemplatePointType(ITimeline timeline,
            Template template, UserSegmentSelector selector) {
        if (template.getRecommendInfo() == null) {
            Debugger.logError(TAG, "checkTemplatePointType got null recommendInfo");
            return;
        }

        int pointType = template.getRecommendInfo().getPointType();
        int curType = timeline.getMusicPointType();
        Debugger.logDebug(TAG, "checkTemplatePointType:" + pointType + "," + curType);
        // A current type of -1 never triggers a reset. Any other value that differs from the
        // template's point type makes the selector reset the clips, passing false. For example,
        // current 2 and template 1 triggers a reset.
        if (curType != -1 && pointType != curType) {
            selector.resetClips(timeline, false);
        }

    }

    private void showLoadingDialog() {
        if (isDestroyed()) {
            Debugger.logDebug(TAG, "showLoadingDialog isDestroy");
            return;
        }
    }

    /**
     * Holds mIsChangingTemplate. True is set when an apply is queued, and false when its finish
     * runs.
     */
    public void onSubMenuDone(boolean subMenuState) {
        mIsChangingTemplate = subMenuState;
    }

    /**
     * Completes an apply on the Handler's thread. It prepares the chosen timeline in the engine,
     * rebuilds the tail clip and captions, positions playback, records undo and then notifies the
     * listener and the UI. The steps that read editorEngine.getTimeline() act on whatever timeline
     * the engine holds after prepareTimeline.
     */
    private void finishApplyTemplate(ITimeline timeline, boolean aspectChanged,
            boolean autoPlay, Template template, boolean movieStateChange) {
        // Runs before prepareTimeline, on the timeline the engine currently holds. Main tracks are
        // passed true, and every other track false.
        setAllVideoFullOfLiveWindow();
        // After this call, the new timeline is the one later steps can reach through
        // editorEngine.getTimeline().
        editorEngine.prepareTimeline(timeline, true, true);
        rebuildTailClip();
        // 在刷新Timeline之前需要缓存是否使用循环音乐的状态
        boolean cycleMusic = timeline.getNeedCycleMusic();
        timeline.setNeedCycleMusic(cycleMusic);
        timeline.syncAudioToVideo();
        rebuildAiCaption(timeline);
        disableImageMotionAnimation(editorEngine.getTimeline());

        // When the ratio changes or the apply is not auto-play, playback seeks to 0. Otherwise the
        // trim range is set to cover the whole new timeline, from 0 to its duration.
        if (aspectChanged || !autoPlay) {
            editorEngine.seekTo(0L, 0);
        } else {
            editorEngine.setTrimRange(0L, timeline.getDuration());
        }
        // Marks the engine's timeline, if it has one, so that its AI captions are recognised
        // again.
        Optional.ofNullable(editorEngine.getTimeline())
            .ifPresent(tl -> markNeedRecognizeAiCaption(tl));
        // This undo title is the string hasUndoableSave compares against. A selection that only
        // restores a template (autoPlay false) must not record a new undo entry.
        if (autoPlay) {
            recordOperation(context.getString(R.string.editor_template_undo));
        }

        // UI模板选择操作
        if (mTemplateListener != null) {
            mTemplateListener.onTemplateSelected(template.isFixedRatio(),
                    aspectChanged, autoPlay, template.getEntity().getIsMovieState(),
                    movieStateChange);
        }
        if (isEditorFlagSet()) {
            setEditorFlag(false);
        }

        Debugger.logDebug(TAG, "applyTemplate end");
        if (uiController != null) {
            ((EditorTemplateUIController) uiController).onApplyTemplateSuccess(template);
        }
        updateTimeOption();
    }

    /**
     * Static helper used as the Optional consumer in finishApplyTemplate. It sets the timeline's
     * need-recognize flag to true.
     */
    private static void markNeedRecognizeAiCaption(ITimeline timeline) {
        Debugger.logDebug(TAG, "applyTemplate: set need recognize ai caption in EditorTemplateState");
        timeline.setNeedRecognizeAiCaption(true);
    }

    /**
     * Only the first video track is handled. Any clip on it that has an effect of type 0 gets its
     * image motion animation disabled; clips without one are left unchanged.
     */
    private void disableImageMotionAnimation(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }

        List<? extends IVideoClip> videoClips = videoTrack.getClipList();
        if (videoClips == null) {
            return;
        }

        // A null track or clip list ends the method quietly.
        for (IVideoClip videoClip : videoClips) {
            BaseVideoClipEffect imageMotionAnimationEffect =
                    videoClip.getEffectByType(0);
            if (imageMotionAnimationEffect != null) {
                videoClip.setImageMotionAnimationEnabled(false);
            }
        }
    }

    /**
     * Labels LUT filter effects on the first video track with the matching filter entity's type
     * and names. The manual-edit branch calls this before saving the timeline.
     */
    private void refreshEffectTags(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "refreshEffectTag: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "refreshEffectTag: video track is null");
            return;
        }
        List<? extends IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "refreshEffectTag: clips == null");
            return;
        }

        for (IVideoClip tempClip : clips) {
            if (tempClip == null) {
                continue;
            }
            List<BaseVideoClipEffect> effects = tempClip.getEffectList();
            if (effects.isEmpty()) {
                continue;
            }

            // An effect is skipped when it is null, is not named "Lut", or does not have a
            // strength of 0 or more. A NaN strength also fails the >= 0 test.
            for (BaseVideoClipEffect baseVideoClipEffect : effects) {
                if (baseVideoClipEffect == null
                        || !TextUtils.equals(baseVideoClipEffect.getName(), "Lut")
                        || !(baseVideoClipEffect.getStrength() >= 0)) {
                    continue;
                }

                FilterEntity mCurFilter = FilterManager.getInstance().getFilterByName(
                        baseVideoClipEffect
                                .getStringValue("Data File Path"));
                if (mCurFilter == null) {
                    continue;
                }

                // The filter is found by the effect's "Data File Path" value. Effects with no
                // matching filter keep their existing type and names.
                baseVideoClipEffect.setEffectType(3);
                baseVideoClipEffect.setChName(mCurFilter.getChName());
                baseVideoClipEffect.setZhName(mCurFilter.getZhName());
                baseVideoClipEffect.setEnName(mCurFilter.getEnName());
            }
        }
    }

    /**
     * Goes through every video track of the engine's current timeline and tells each one whether
     * it is a main track.
     */
    private void setAllVideoFullOfLiveWindow() {
        Debugger.logDebug(TAG, "setAllVideoAndImageFullOfLiveWindow");
        List<? extends IVideoTrack> vtList = editorEngine.getTimeline().getVideoTrackList();
        for (int i = 0; i < vtList.size(); i++) {
            IVideoTrack track = vtList.get(i);
            boolean isMainTrack = editorEngine.getTimeline().isMainTrack(track);
            track.setAllVideoAndImageFullOfLiveWindow(isMainTrack);
        }
    }

    /**
     * Each resume hides the picture-in-picture rectangle and the key-frame controls. It also
     * re-evaluates the quick-duration option, which only does work when the activity's autoPlay2
     * flag is set.
     */
    @Override
    public void onResume(boolean isFirstResume) {
        super.onResume(isFirstResume);
        controlView.setPipRectVisible(View.GONE);
        updateTimeOption();
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setKeyFrameVisibility(View.GONE);
        }
    }

    /**
     * The two register calls here are paired with the two unregister calls in destroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerDownloadReceiver();
        registerNetworkReceiver();
    }

    /**
     * The download receiver exists only in the A/B flow, so outside it the first unregister call
     * returns at once.
     */
    @Override
    public void destroy() {
        super.destroy();
        unregisterDownloadReceiver();
        unregisterNetworkReceiver();
    }

    /**
     * Clears every pending Handler message and runnable, including a queued template finish. The
     * controller's view is destroyed only when isRelease is true.
     */
    public void onExit(boolean isRelease) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (uiController != null && isRelease) {
            uiController.destroyView();
        }
    }

    @Override
    public void onClickCancel() {
        super.onClickCancel();
        Debugger.logDebug(TAG, "clickCancel() mPrevTemplatePos:"
                + mPrevTemplatePos + " curPos:0");
    }

    @Override
    public void onClickDone() {
        super.onClickDone();
        Debugger.logDebug(TAG, "clickDone() mPrevTemplatePos:"
                + mPrevTemplatePos);
    }

    /**
     * Counts as no active state when the state manager has no top state; the button guard in
     * onButtonClick uses it.
     */
    private boolean hasNoActiveState() {

        return controlView.getEditorStateManager().getTopState() == null;
    }

    /**
     * Decides whether the quick-duration option is shown. It runs only when the activity's
     * autoPlay2 flag is set, and it clears that flag, so each setting of the flag allows one run.
     */
    public void updateTimeOption() {
        if (((EditorActivity)context).autoPlay2) {
            ((EditorActivity)context).autoPlay2 = false;
        } else {
            return;
        }
        Debugger.logDebug(TAG, "calcDurationAndShowTimeOption start");
        IVideoTrack videoTrack = editorEngine.getTimeline().getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logDebug(TAG, "calcDurationAndShowTimeOption videoTrack is mull");
            return;
        }
        List<? extends IVideoClip> clipList = videoTrack.getClipList();
        if (clipList == null || clipList.size() == 0) {
            Debugger.logDebug(TAG, "calcDurationAndShowTimeOption videoClipList is mull");
            return;
        }
        // The utility supplies the image clip count, whether the track holds only images, and the
        // default duration for one image.
        PureImageDurationUtil durationUtil = new PureImageDurationUtil(videoTrack);
        int imageCount = durationUtil.getImageClipCount();
        boolean isPureImage = durationUtil.isPureImage();
        long oneImageDefaultDurationUs = durationUtil.getDuration();
        long totalDuration = 0;
        // Six or more images, or any video in the mix, adds up clip by clip. Video clips add their
        // file duration and image clips add the default. For example, two videos of 4,000,000 each
        // and one image with a default of 3,000,000 add up to 11,000,000.
        if (imageCount >= 6 || !isPureImage) {
            int clipSize = videoTrack.getUserClipCount();
            for (int i = 0; i < clipSize; i++) {
                if (clipList.get(i).getVideoType() == 0) {
                    totalDuration += clipList.get(i).getFileDuration();
                } else {
                    totalDuration += oneImageDefaultDurationUs;
                }
            }
        } else {
            // Fewer than six images and no video: the image count times the default. For example,
            // 3 × 3,000,000 gives 9,000,000.
            totalDuration = imageCount * oneImageDefaultDurationUs;
        }
        Debugger.logDebug(TAG, "calcDurationAndShowTimeOption totalDuration:" + totalDuration);
        if (uiController != null) {
            // the quick duration option is offered from 10 seconds (in microseconds) of material
            if (videoTrack.getUserClipCount() == 1) {
                // A single clip must be strictly longer than the limit: exactly 10,000,000 hides
                // the option. With several clips, exactly 10,000,000 is enough to show it.
                mShowQuickDuration = totalDuration > 1000 * 1000 * 10;
                showQuickDuration(mShowQuickDuration);
            } else {
                mShowQuickDuration = totalDuration >= 1000 * 1000 * 10;
                showQuickDuration(mShowQuickDuration);
            }
        }
    }

    /**
     * Both branches update this state's controller. In the A/B flow, the started extract state's
     * controller, if it has one, also gets the same visibility.
     */
    private void showQuickDuration(boolean isShow) {
        if (mIsAbTest) {
            if (mExtractState != null && mExtractState.getUiController() != null) {
                ((AiEditorExtractUIController) mExtractState.getUiController()).setDurationLayoutVisible(isShow);
            }
            ((EditorTemplateUIController) uiController).setDurationLayoutVisible(isShow);
        } else {
            ((EditorTemplateUIController) uiController).setDurationLayoutVisible(isShow);
        }
    }

    /**
     * Opens the music library with this state as its music-use listener and tells the activity it
     * was opened.
     */
    public void showMusicLibrary() {
        EditorMusicTrackState libState = new EditorMusicTrackState(context, controlView, null);
        libState.setMusicUseListener(EditorTemplateState.this);
        // In the A/B flow, mIsMusicLibShow stays true until the music library's dismiss listener
        // runs.
        if (mIsAbTest) {
            ((EditorTemplateUIController) uiController).mIsMusicLibShow = true;
            libState.setDismissListener(new EditorMusicTrackState.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((EditorTemplateUIController) uiController).mIsMusicLibShow = false;
                }
            });
        }
        // The picker opens with source "music_lib" and the flags true and false.
        libState.openMusicPicker(true, "music_lib", false);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).onMusicLibraryOpened();
        }

    }

    /**
     * Passes the chosen music, modify code and guid to the controller; without a controller, the
     * call is ignored.
     */
    @Override
    public void onMusicUsed(BaseMusicEntity musicEntity, int modifyCode, String guid) {
        if (uiController == null) {
            return;
        }
        ((EditorTemplateUIController) uiController).onMusicUseFromMusicLib(musicEntity, modifyCode, guid);
    }

    /**
     * Called by LocalReceiver for each music download broadcast, and passes the intent to the
     * controller.
     */
    private void handleLocalBroadcast(Context context, Intent intent) {
        if (uiController == null) {
            return;
        }
        ((EditorTemplateUIController) uiController).onDownloadBroadcastReceive(intent);
    }

    /**
     * Used only in the A/B flow. The null check means repeated calls register a single receiver
     * for the music download action.
     */
    private void registerDownloadReceiver() {
        if (!mIsAbTest) {
            return;
        }
        if (localReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.coloros.videoeditor.musicDownloadState");
            Debugger.logDebug(TAG, "registerDownloadReceiver");
            localReceiver = new LocalReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (!mIsAbTest) {
            return;
        }
        if (localReceiver != null) {
            Debugger.logDebug(TAG, "unRegisterDownloadReceiver");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    /**
     * Receives the local broadcasts for the music download action registered in
     * registerDownloadReceiver.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLocalBroadcast(context, intent);
        }
    }

    private LocalReceiver localReceiver;

    /**
     * Tells callers whether the last quick-duration check found the material long enough. It is
     * true until the first check has run.
     */
    public boolean isLongDuration() {
        return mShowQuickDuration;
    }

    /**
     * Replaces the timeline's library music with the given entity and restarts playback. For a
     * MusicEntity with cut points, it first re-selects the clips to those points using the current
     * template.
     */
    public void onMusicUse(BaseMusicEntity musicEntity) {
        String filePath = musicEntity.getFilePath();
        int serverId = musicEntity.getSongId();
        if (TextUtils.isEmpty(filePath)) {
            Debugger.logError(TAG, "onMusicUse, music path is null.");
            return;
        }

        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "engine is null");
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }

        Template template = ((EditorTemplateUIController) getUiController()).getCurrentTemplate();
        if (template == null) {
            Debugger.logError(TAG, "template is null");
            return;
        }

        // An empty timeline gets an audio track first. removeMusicClips below takes out a track
        // only when it is left empty, and the new music always goes on a freshly appended track.
        if (timeline.getAudioTrackCount() == 0) {
            timeline.appendAudioTrack();
        }
        // Playback stops before the timeline is edited, and the timeline is read again from the
        // engine.
        editorEngine.stop();
        timeline = editorEngine.getTimeline();

        Debugger.logDebug(TAG, "onMusicUse editorEngine:" + editorEngine
                + " timeline:" + timeline + ",isCycle:" + template.isCycled());

        // Every clip of resource type "music" is removed first, so earlier library music does not
        // stay beside the new track.
        removeMusicClips(timeline);
        UserSegmentSelector selector = getStateContext().getUserSegmentSelector();
        MusicEntity musicEntity2 = null;
        // Only a MusicEntity can carry cut points and a system path. Other BaseMusicEntity types
        // skip the clip re-selection and get an empty system path.
        if (musicEntity instanceof MusicEntity) {
            MusicEntity musicEntity1 = (MusicEntity) musicEntity;
            musicEntity2 = musicEntity1;
            String cutPointPosition = musicEntity2.getCutPointPosition();
            Debugger.logDebug(TAG, "onMusicUse cutPointPosition:" + cutPointPosition);
            if (!TextUtils.isEmpty(cutPointPosition)) {
                List<Long> cutPoints = MusicInfo.parseCutPoints(cutPointPosition);
                timeline = selector.reselectClipsForTemplate(cutPoints, template, timeline,
                        template.isCycled());
            }
        }

        // The new track goes on the timeline that was possibly re-selected. The length limit
        // below, though, reads the engine's timeline.
        IAudioTrack audioTrack = timeline.appendAudioTrack();
        IAVFileInfo musicInfo = editorEngine.getFileInfo(filePath);
        if (musicInfo == null) {
            Debugger.logError(TAG, "startToPlay, av file info is null");
            return;
        }

        // The music is cut to the timeline's length. For example, a 180-second track on a
        // 30-second timeline gives a clip running from 0 to 30 seconds, and a shorter track keeps
        // its own length.
        long duration = musicInfo.getDuration();
        if (duration > editorEngine.getTimeline().getDuration()) {
            duration = editorEngine.getTimeline().getDuration();
        }

        String systemPath = musicEntity2 != null
                ? musicEntity2.getSystemFilePath() : "";
        AudioClipParams audioClipParams = new AudioClipParams(0L, duration);
        audioClipParams
                .setFilePath(filePath)
                .setResourceType("music")
                .setMusicId(serverId)
                .setSystemFilePath(systemPath);
        IAudioClip audioClip = audioTrack.appendAudioClip(audioClipParams);
        if (audioClip == null) {
            Debugger.logError(TAG, " music audioClip is null");
            return;
        }

        // The clip records the index of the track it was added to, and its display name follows
        // the locale: Simplified Chinese, Traditional Chinese, or English otherwise.
        audioClip.setTrackIndex(timeline.getTrackIndex(audioTrack));
        if (ResourceUtils.isSimplifiedChinese()) {
            audioClip.setDisplayName(musicEntity.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            audioClip.setDisplayName(musicEntity.getChName());
        } else {
            audioClip.setDisplayName(musicEntity.getEnName());
        }

        // Cyclic music is turned on before syncing the audio to the video.
        timeline.setNeedCycleMusic(true);
        timeline.syncAudioToVideo();

        editorEngine.notifyTimelineChanged(true);

        // While the state is paused, playback only seeks to 0. Otherwise the trim range covers the
        // whole timeline, from 0 to its duration.
        boolean activityPaused = isPaused();
        if (activityPaused) {
            editorEngine.seekTo(0L, 0);
        } else {
            editorEngine.setTrimRange(0L, timeline.getDuration());
        }

        Debugger.logDebug(TAG, "onMusicUse, fileName: " + filePath
                + ",activityPaused: " + activityPaused);
    }

    /**
     * Removes every audio clip whose resource type is "music", and then any audio track left with
     * no clips.
     */
    private void removeMusicClips(ITimeline timeline) {
        if (timeline == null) {
            return;
        }

        int trackCount = timeline.getAudioTrackCount();
        // Tracks and clips are walked from the highest index down, so a removal never shifts an
        // index that has not been visited yet. For example, clips [music, other, music] lose index
        // 2 and then index 0, and the "other" clip keeps the track.
        for (int i = trackCount - 1; i >= 0; i--) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack == null) {
                continue;
            }

            int clipCount = audioTrack.getClipCount();
            for (int j = clipCount - 1; j >= 0; j--) {
                IAudioClip audioClip = (IAudioClip) audioTrack.getClip(j);
                if (audioClip == null) {
                    continue;
                }

                if (TextUtils.equals("music",
                        audioClip.getResourceType())) {
                    audioTrack.removeClip(j, true);
                }
            }

            // A track that ends up empty is removed at index i, which is still valid because only
            // higher tracks have been removed so far.
            if (audioTrack.getClipCount() == 0) {
                timeline.removeAudioTrack(i);
            }
        }
    }

    /**
     * The receiver object is created once, but each call registers it for connectivity-change
     * broadcasts. The matching call is unregisterNetworkReceiver, from destroy.
     */
    public synchronized void registerNetworkReceiver() {
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetWorkStateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mNetworkStateReceiver, intentFilter);
    }

    /**
     * Unregisters and drops the receiver; a second call does nothing.
     */
    public synchronized void unregisterNetworkReceiver() {
        if (mNetworkStateReceiver != null) {
            context.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * The preview-effect listener is set on this state and on the owned caption state, so both
     * report to the same listener.
     */
    @Override
    public void setPreviewEffectListener(IEditorInteractionListener.OnPreviewEffectChangeListener listener) {
        super.setPreviewEffectListener(listener);
        if (mCaptionState != null) {
            mCaptionState.setPreviewEffectListener(listener);
        }
    }

    public void onEffectChanged(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean moveUIController, boolean needPop) {

    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    @Override
    public boolean isTransitionInProgress() {
        return true;
    }

    /**
     * Rebuilds a MusicEntity for the first clip of the first audio track. This works only when
     * that clip came from the local media store. Any other clip, a missing track or clip, a null
     * or empty query, or an exception gives null.
     */
    public MusicEntity parseLocalAudioEntity(ITimeline timeline) {
        if (timeline == null) {
            return null;
        }

        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack == null) {
            return null;
        }

        // The clip's file path is treated as a content URI and queried directly.
        IAudioClip audioClip = (IAudioClip) audioTrack.getClip(0);
        if (audioClip == null) {
            return null;
        }

        Debugger.logDebug(TAG, "parseLocalAudioEntity getFilePath:" + audioClip.getFilePath()
                + ",getFileSystemPath:" + audioClip.getFileSystemPath() + ",getMusicId:"
                + audioClip.getMusicId());
        // -2 marks music picked from the local media store
        if (audioClip.getMusicId() == -2) {
            Cursor cursor = null;
            try {
                cursor =
                        BaseApplication.getInstance().getContentResolver().query(
                                Uri.parse(audioClip.getFilePath()),
                                new String[] {
                                        MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.TITLE,
                                        MediaStore.Audio.Media.DISPLAY_NAME,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.ARTIST,
                                        MediaStore.Audio.Media.DATA,
                                        MediaStore.Audio.Media.SIZE},
                                null, null, null);

                if (cursor == null) {
                    Debugger.logError(TAG, "parseLocalAudioEntity cursor is null.");
                    return null;
                }

                if (cursor.getCount() <= 0) {
                    Debugger.logError(TAG, "parseLocalAudioEntity cursor count is 0.");
                    return null;
                }

                // Only the first row is used. The TITLE column supplies all three names.
                if (cursor.moveToNext()) {
                    MusicEntity musicEntity = new MusicEntity();
                    musicEntity.setSongId(-2);
                    musicEntity.setZhName(
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    musicEntity.setChName(
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    musicEntity.setEnName(
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    // The duration column is divided by 1000. For example, 215000 becomes a time
                    // length of 215.
                    musicEntity.setTimeLength(cursor.getInt(
                            cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
                    musicEntity.setFileSize(cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                    musicEntity.setSinger(cursor.getString(
                            cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    // With scoped storage, the file path becomes an external-audio content URI
                    // built from the row's _ID, and DISPLAY_NAME becomes the system path.
                    // Otherwise the DATA column is the file path.
                    if (AppUtil.getInstance().getAppGlobal().isScopedStorage()) {
                        int id =
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        musicEntity.setFilePath(
                                ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        id).toString());
                        musicEntity.setSystemFilePath(
                                cursor.getString(cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DISPLAY_NAME)));
                    } else {
                        musicEntity.setFilePath(
                                cursor.getString(cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DATA)));
                    }
                    // The rebuilt entity always has song id -2 and download state 2.
                    musicEntity.setDownloadState(2);

                    Debugger.logDebug(TAG, "parseLocalAudioEntity entity.getName:"
                            + musicEntity.getZhName()
                            + ",entity.getFilePath:" + musicEntity.getFilePath());

                    return musicEntity;
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "parseLocalAudioEntity error:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The caption methods that have a body here pass the call to the owned caption state and do
     * nothing when it is null. The others are empty or return fixed values.
     */
    @Override
    public void hideCaptionPanel() {
        if (mCaptionState != null) {
            mCaptionState.hideCaptionPanel();
        }
    }

    @Override
    public boolean isCaptionEditing() {
        if (mCaptionState != null) {
            return mCaptionState.isCaptionEditing();
        }
        return false;
    }

    @Override
    public void setCaptionSelected(BaseCaption caption, boolean isUpdate) {
        if (mCaptionState != null) {
            mCaptionState.setCaptionSelected(caption, isUpdate);
        }
    }

    @Override
    public void setCaptionStyle(int exceptionIndex) {

    }

    @Override
    public void setCaptionText(String text) {

    }

    @Override
    public void setCaptionTextAt(String text, int index) {
        if (mCaptionState != null) {
            mCaptionState.setCaptionTextAt(text, index);
        }
    }

    @Override
    public void applyCaptionChange(BaseCaption caption, boolean notifyEngine, boolean needSort) {
        if (mCaptionState != null) {
            mCaptionState.applyCaptionChange(caption, notifyEngine, needSort);
        }
    }

    @Override
    public void selectCaption(BaseCaption caption) {

    }

    @Override
    public void removeCaption(BaseCaption caption) {
        if (mCaptionState != null) {
            mCaptionState.removeCaption(caption);
        }
    }

    @Override
    public void refreshCaptions() {

    }

    @Override
    public void addCaption(BaseCaption caption) {
        if (mCaptionState != null) {
            mCaptionState.addCaption(caption);
        }
    }

    @Override
    public void updateCaptionAt(BaseCaption caption, int index) {
        if (mCaptionState != null) {
            mCaptionState.updateCaptionAt(caption, index);
        }
    }

    /**
     * Only the in time is used: the controller treats it as the play progress. The out time is
     * ignored.
     */
    @Override
    public void setCaptionTimeRange(long inTimeMs, long outTimeMs) {
        if (uiController != null) {
            ((EditorTemplateUIController) uiController).onPlayProgress(inTimeMs);
        }
    }

    public boolean canRedoCaption() {
        return false;
    }

    @Override
    public void commitCaptionEdit() {

    }

    @Override
    public void onCaptionReset() {

    }

    @Override
    public void onCaptionEnd() {

    }

    @Override
    public void onCaptionStart() {

    }

    public void onCaptionCancel() {

    }

    public void editCaption(BaseCaption caption) {

    }

    @Override
    public void applyTimelineEffect(boolean isClickDone, BaseVideoTimelineEffect timelineEffect) {
        if (mCaptionState != null) {
            mCaptionState.applyTimelineEffect(isClickDone, timelineEffect);
        }
    }

    public void applyClipEffect(BaseVideoClipEffect clipEffect) {
    }

    public void previewTimelineEffect(BaseVideoTimelineEffect timelineEffect) {
    }

    @Override
    public boolean hasCaptionChanges() {
        return false;
    }

    @Override
    public boolean canUndoCaption() {
        return false;
    }

    @Override
    public void undoCaption() {
    }

    public void setAddMode(boolean isAdd) {

    }

    @Override
    public boolean isCaptionPanelShown() {
        return false;
    }

    @Override
    public int getCaptionCount() {
        return 0;
    }

    /**
     * Logs each connectivity broadcast and passes the intent to the controller when one exists.
     */
    class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debugger.logDebug(TAG,
                    "onReceive NetWorkStateReceiver,getData:" + intent.getData());
            if (uiController == null) {
                return;
            }
            ((EditorTemplateUIController) uiController).onNetChanged(intent);
        }
    }

    /**
     * Creates the Handler only once. Besides the posted template finish, it handles
     * MSG_CHANGE_THEME, which it only logs.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_CHANGE_THEME: {
                            int curPos = msg.arg1;
                            Debugger.logDebug(TAG, "handleMessage() MSG_CHANGE_THEME position:"
                                    + curPos);
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Implemented by the hosting context, when it chooses to, to hear about template applies and
     * manual-edit taps.
     */
    public interface TemplateListener {
        /**
         * finishApplyTemplate passes its arguments in this order: whether the template has a fixed
         * ratio, whether the ratio actually changed, the autoPlay flag, the template's movie
         * state, and whether the movie state changed.
         */
        void onTemplateSelected(boolean aspectChanged, boolean aspectChangedActually,
                boolean changeVideo, boolean newIsMovieState,
                boolean movieStateChanged);

        void onManualEditClick();
    }

    /**
     * Leaving is allowed unless the caption state reports that a caption is being edited. Without
     * a caption state, leaving is always allowed.
     */
    public boolean canLeave() {
        if (mCaptionState != null) {
            return !mCaptionState.isCaptionEditing();
        }
        return true;
    }

    /**
     * The context must be an EditorStateContext. When it reports sticker editing, the preview is
     * locked and the playback controls are hidden; otherwise nothing changes.
     */
    private void enterManualEdit() {
        if (!((EditorStateContext) context).isStickerEditing()) {
            return;
        }

        ((EditorStateContext) context).setPreviewLocked(true);
        ((EditorStateContext) context).setPlaybackControlsVisible(false);
    }

    /**
     * Asks the controller to refresh its template data, if a controller exists.
     */
    public void refreshTemplateList() {
        if (uiController != null) {
            ((EditorTemplateUIController) uiController).updateTemplateData();
        }
    }

    public int getDurationOption() {
        return mDurationOption;
    }

    public boolean isMovieChanged(){
        return mIsMovieStateChanged;
    }

    public void setMovieStateChanged(boolean value){
        mIsMovieStateChanged = value;
    }

    public boolean isNeedResetPlay() {
        return mNeedResetPlay;
    }

    public void setNeedResetPlay(boolean needResetPlay) {
        mNeedResetPlay = needResetPlay;
    }

    public void addExperienceId(StatisticsEvent statisticsEvent) {
        TemplateManager.getInstance().addExperienceId(statisticsEvent, context);
    }

    /**
     * Returns the started extract state, or else a new instance that is not kept in mExtractState.
     */
    public AiEditorExtractState getOrCreateExtractState() {
        if (mExtractState == null) {
            return new AiEditorExtractState(context, controlView, this);
        }
        return mExtractState;
    }

    /**
     * Opens the extract sub-state, unless a different template is selected and not yet ready. The
     * opened state is stored in mExtractState, where the A/B hooks reach it.
     */
    public void startAiExtract() {
        ITimeline timeline = getEditorEngine().getTimeline();
        if (timeline != null && uiController != null) {
            int currentTemplateId = timeline.getTemplateId();
            // the selected template must already be the applied one
            int position = ((EditorTemplateUIController) uiController).getSelectedPosition();
            List<Template> templates = ((EditorTemplateUIController) uiController).getTemplateList();
            // The check only runs for a selected position inside the template list. Any other
            // position, a missing timeline or a missing controller opens the extract state
            // directly.
            if (position >= 0 && position < templates.size()) {
                Template template = templates.get(position);
                int selectedTemplateId = template.getTemplateId();
                // The check blocks only when the ids differ and the selected template is not
                // ready. If either the ids match or the template is ready, the state opens.
                if (currentTemplateId != selectedTemplateId
                        && !((EditorTemplateUIController) uiController).isSelectedTemplateReady()) {
                    Debugger.logError(TAG,
                            "click ai_editor_extract button, Illegal status! currentTemplateId = "
                                    + currentTemplateId + ", selectedTemplateId = "
                                    + selectedTemplateId);
                    return;
                }
            }
        }

        // Each call builds a new extract state. The report always uses "funcKey_click" with
        // item_id "media_adjust", even in the A/B flow.
        mExtractState = new AiEditorExtractState(context, controlView, this);
        controlView.getEditorStateManager().changeState(mExtractState);
        if (mStatistics != null) {
            StatisticsEvent extractEvent =
                    mStatistics.createEvent("funcKey_click");
            extractEvent.putParam("item_id", "media_adjust");
            addExperienceId(extractEvent);
            mStatistics.dispatchReport(new BaseStatistic.EventReport(extractEvent));
        }
    }

    /**
     * Enables the extract button unless the clip on the first video track at the given time has
     * clip type 1. With no timeline, track or clip there, the button is left as it is.
     */
    public void updateExtractButton(long currentTimeMs) {
        if (uiController == null) {
            return;
        }

        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "updateExtractButton: timeline is null");
            return;
        }

        IVideoTrack currentVideoTrack = timeline.getVideoTrack(0);
        if (currentVideoTrack == null) {
            Debugger.logError(TAG, "updateExtractButton: video track is null");
            return;
        }

        IVideoClip currentVideoClip = currentVideoTrack.getClipByTimelinePostion(currentTimeMs);
        if (currentVideoClip == null) {
            Debugger.logError(TAG, "updateExtractButton: cur clip is null");
            return;
        }

        ((EditorTemplateUIController) uiController).setExtractEnabled(
                currentVideoClip.getClipType() != 1);
    }

    /**
     * Playing calls onPlayStateChanged(true) on the controller, and pausing calls onPlayPause.
     * Unlike the other controller calls, this one is not guarded against a null controller.
     */
    public void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            ((EditorTemplateUIController) uiController).onPlayStateChanged(true);
        } else {
            ((EditorTemplateUIController) uiController).onPlayPause();
        }
    }

    /**
     * Maps true to 0 and false to 1.
     */
    public static int toIntFlag(boolean flag) {
        return flag ? 0 : 1;
    }


    // Caption editing of the template preview is done by its caption state.

    @Override
    public void onDone() {
        // Passes the done action to the caption state when there is one. The two caption queries
        // below return false when there is none.
        if (mCaptionState != null) {
            mCaptionState.onDone();
        }
    }

    @Override
    public boolean isCaptionVisible() {
        return mCaptionState != null && mCaptionState.isCaptionVisible();
    }

    @Override
    public boolean isCaptionLocked() {
        return mCaptionState != null && mCaptionState.isCaptionLocked();
    }

    // The template preview has no thumbnail panel of its own: its events change nothing here.

    @Override
    public void onFaceStickerSelected(BaseVideoClipEffect effect) {
    }

    @Override
    public void onFaceStickerDeleted() {
    }

    @Override
    public void onTextReadClicked() {
    }

    @Override
    public void onTimelineEffectSelected(BaseVideoTimelineEffect item) {
    }

    @Override
    public void onCaptionAdded(BaseCaption item) {
    }

    @Override
    public void onCaptionEdit() {
    }

    @Override
    public void onStickerDeleted() {
    }

    @Override
    public void onCaptionDeleted() {
    }

    @Override
    public void onEditFinished() {
    }

    @Override
    public void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean updatePreview,
            boolean isCopyAction) {
    }

    @Override
    public void onCopyClicked(boolean isSticker) {
    }
}
