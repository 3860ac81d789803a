package com.coloros.videoeditor.editor;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.uicontroller.AiEditorExtractUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.strategy.MusicNextPageStrategy;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.MyMomentStatistics;

/**
 * Editor screen that binds the shared editor engine to itself in onResume and routes picker and
 * other activity results to the timeline or to the current editor state. Many editing actions are
 * saved as undo steps through operationSaveHelper.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
    AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
    EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener,
    EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener,
    EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
    EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    protected String mTitle;

    // operation save
    protected OperationSaveHelper operationSaveHelper;

    // editor control view
    protected EditorControlView editorControlView;

    // editor bottom bar
    protected FrameLayout previewContainer;

    protected EditorPreviewView previewView;

    // statistics
    protected AiEditorStatistics aiEditorStatistics;

    // consuming statistics
    protected TimeConsumingStatistics timeConsumingStatistics;

    // back textview
    protected SuitableSizeG2TextView backTextView;

    private ImageView overlayImage;

    private SuitableSizeG2TextView deleteLabel;

    private SDCardBroadcastReceiver sdCardReceiver;

    private HandlerThread handlerThread;

    protected RelativeLayout actionBar;

    /**
     * Written to preferences as the draft abnormal-exit flag in onResume and onStop.
     */
    private boolean crashAbnormal;

    private EditorAspectRatioAdjustView aspectRatioAdjustView;

    private RelativeLayout guideMask;

    /**
     * Set in onResume and read in onStop to get the stay time for the duration statistic.
     */
    private long pageStartTime;
    private long endTime;

    private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;

    private ValueAnimator valueAnimator;

    protected Circle progressCircleHolder;

    private Circle progressCircle;

    private AnimatorSet animatorSet;

    private CommonTipView captionTipView;

    private View maskView;

    private AiExtractExecutor aiExtractExecutor;

    private NodeSeekBar nodeSeekBar;

    public boolean isTemplateMode;

    private EditViewModel editViewModel;

    private boolean fromExtractReplace;

    public UserSegmentSelector userSegmentSelector;

    // EditorEngine
    protected EditorEngine editorEngine;

    // AI editor or template editor
    protected boolean isAiEditor;

    protected boolean hasVideo;

    protected boolean fromImportClip;

    // activity initialize
    protected boolean isInitialized = false;
    // activity pause status
    protected boolean isPaused = false;

    public boolean autoPlay = true;
    public boolean autoPlay2 = true;

    protected String stackId = null;

    protected boolean isRestoring = false;

    protected boolean isSeeking = false;

    protected boolean isAddOutputTimeInFileName = false;

    String currentStateName = null;

    private String currentCaptionId = null;

    private boolean hasShownGuide = false;

    private boolean hasCaptionEdits = false;

    protected long aiRequestId = -1L;

    private int aspectRatio = 4;

    private boolean hasAspectRatio = false;

    /**
     * Set in onResume and abandoned in onPause. Null until the first resume with an audio service.
     */
    private AudioFocusRequest audioFocusRequest = null;

    private boolean isAudioEnabled = true;

    private boolean isDragging = false;

    private boolean fromMakeSameVideo = false;

    private boolean isAutoPlay = false;

    private boolean interactionLocked = false;

    private boolean isPipEditing = false;

    private boolean mHasMusicTrack = false;

    /**
     * When false, finish() resumes the engine and releases its context.
     */
    private boolean isDirty = false;

    @Override
    protected void onResume() {
        super.onResume();
        Debugger.logDebug("EditorActivity_TAG", "onResume ");
        pageStartTime = System.currentTimeMillis();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
            // The request is kept in a field because onPause must abandon the same
            // AudioFocusRequest object that was requested here.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(playbackAttributes).build();
            audioManager.requestAudioFocus(audioFocusRequest);
        }
        if (editorEngine != null) {
            // The engine is paused before it is bound to this activity again. The seek to its own
            // current position restarts it from where it stood.
            editorEngine.pause();
            editorEngine.bindContext(this);
            // Sets the editorEngine playback area.
            Size currentSize = computeExportSize(aspectRatio, 1080);
            // Movie templates keep their own playback area, so the crop region from the stored
            // aspect ratio is skipped for them.
            if (currentSize != null && !isMovieTemplate()) {
                editorEngine.setCropRegion(currentSize.getWidth(), currentSize.getHeight());
            }
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }
        ResourceUtils.initLanguage();
        // Clears the frame grabbed in onPause, which stood in for the preview while the screen was
        // paused.
        previewView.setOnPauseImage(null);
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            Debugger.logDebug("EditorActivity_TAG", "onResume mFbEditorBottom visible");
        } else {
            editorControlView.getEditorStateManager().pause();
        }

        hasCaptionEdits = false;
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        updateTimelinePreviewImage(false);
        isDragging = false;

        // Posted to the handler so the tip is set up after onResume has returned. onDestroy
        // removes pending callbacks, so this cannot run after destroy.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captionTipView != null && actionBar.getVisibility() == View.VISIBLE) {
                    String tipViewText = fromMakeSameVideo ? getResources().getString(R.string.tip_step_end) : getResources().getString(R.string.tip_click_here_to_generate_videos);
                    captionTipView.setText(tipViewText);
                    captionTipView.showTipView(backTextView);
                }

                // The progress ring animation only starts for make-same-video flows and only while
                // the tip is actually showing.
                if (fromMakeSameVideo && captionTipView != null && captionTipView.isTipShowing() && animatorSet != null) {
                    progressCircle.setVisibility(View.VISIBLE);
                    animatorSet.start();
                }
            }
        });

        if (isMovieTemplate()) {
            setControlsEnabled(false);
        } else {
            setControlsEnabled(true);
        }

        applyStoredAspectRatio();

        updateTipVisibility();
    }

    private void updateTipVisibility() {
        // Shows the fade layout again when the guide mask is still visible after resume.
        if (guideMask.getVisibility() == View.VISIBLE) {
            showFadeLayout(true);
        }
    }

    private void applyStoredAspectRatio() {
        // The stored ratio is applied only while sticker editing.
        if (!isStickerEditing()) {
            return;
        }

        Object object = StatisticDataHelper.getInstance().get("key_aspect_ratio");
        if (object instanceof AspectRatio) {
            AspectRatio tempAspectRatio = (AspectRatio) object;
            aspectRatio = tempAspectRatio.getVideoAspectRatio();
            aspectRatioAdjustView.setCurrentAspectRatio(tempAspectRatio);
            IconTextMenuData iconTextMenuData = aspectRatioAdjustView.getCurrentItem();
            if (iconTextMenuData != null) {
                // hasAspectRatio is set only when the adjust view has a menu item for the stored
                // ratio. A stored value that is not an AspectRatio is ignored.
                hasAspectRatio = true;
                applyAspectRatio((Object) iconTextMenuData);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioFocusRequest != null && audioManager != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        Debugger.logDebug("EditorActivity_TAG", "onPause begin stop engine: " + System.currentTimeMillis());
        editorControlView.getEditorStateManager().resume();
        // The engine is paused before the frame is grabbed, so the image shown on resume matches
        // where playback stopped.
        pauseEngine();

        if (editorEngine != null) {
            Bitmap mBitmap = editorEngine.grabImage();
            previewView.setOnPauseImage(mBitmap);
        }

        Debugger.logDebug("EditorActivity_TAG", "onPause has stop engine: " + System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debugger.logDebug("EditorActivity_TAG", "onStop: ");
        endTime = System.currentTimeMillis();
        long stayTime = endTime - pageStartTime;
        if (aiEditorStatistics != null && isAiEditor) {
            StatisticsEvent event = aiEditorStatistics.createEvent("duration");
            // Stay time is reported in whole seconds with integer division, so 65,432 ms is sent
            // as "65".
            event.putParam("page_duration", String.valueOf(stayTime / 1000));
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        // The draft is saved on stop unless a guide was shown or a drag was in progress.
        // hasShownGuide is reset right after, so it skips at most one stop.
        if (!hasShownGuide && !isDragging) {
            saveDraft(false, true);
        }
        hasShownGuide = false;
        // The abnormal-exit flag is cleared only when no save is pending. Otherwise it keeps its
        // value, and onResume sets it back to false.
        if (!hasPendingSave()) {
            crashAbnormal = false;
        }
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        if (captionTipView != null && captionTipView.isTipShowing()) {
            captionTipView.dismissPopup();
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        if (progressCircle != null && progressCircle.getVisibility() != View.GONE) {
            progressCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The engine is handed back to normal play and its context released only when isDirty is
        // false.
        if (editorEngine != null && !isDirty) {
            editorEngine.play();
            editorEngine.setDisplayMode(63);
            editorEngine.releaseContext(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered first and inside a try, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterSdCardReceiver();
        Debugger.logDebug("EditorActivity_TAG", "onDestroy: ");
        super.onDestroy();
        EngineStatistic.getInstance().removeErrorObserver(engineErrorObserver);
        EditorStateManager stateManager = editorControlView.getEditorStateManager();
        if (stateManager != null) {
            // The download status is read from the template state before releaseAll below, which
            // releases the states.
            EditorBaseState currentState = stateManager.getPreviewState();
            if (currentState instanceof EditorTemplateState) {
                EditorTemplateUIController currentUIController = (EditorTemplateUIController) ((EditorTemplateState) currentState).getUiController();
                currentUIController.reportDownloadStatus();
            }
        }
        editorControlView.getEditorStateManager().releaseAll();
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(getApplicationContext());
        if (assetManager != null) {
            assetManager.setAssetProcessCallback(null);
        }

        // Drops pending runnables, including the tip runnable posted in onResume, so none touches
        // views after destroy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        DraftDataManager.getInstance().setCurrentProjectDir2((String) null);

        TemplateManager.getInstance().reset();
        MusicNextPageStrategy.getInstance().reset();

        if (captionTipView != null) {
            captionTipView.dismissAndRelease();
        }

        handlerThread.quit();

        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        NarratorFavoriteManager.getInstance().release();
        CaptionStyleManager.getInstance().setLoadingListener((OnCaptionStyleLoadingListener) null);
        unregisterReceiver(homeKeyReceiver);

        aspectRatioAdjustView.clearLoadCallback();

        // Must run before the audio players are released. It only changes the template music flags
        // when a music track was set.
        syncMusicInTemplate();

        AudioPlayerWrapper.getInstance().releaseAll();

        cancelFadeInAnimation();
        cancelFadeOutAnimation();

        if (editViewModel != null) {
            editViewModel.finishMatting();
        }

        MattingEffectHelper.getInstance().cleanCache();

        MyMomentStatistics.setMomentId((String) null);
    }

    public void syncMusicInTemplate() {
        // Outside sticker editing the template collect flag is cleared, and while sticker editing
        // the AI template flag is cleared. Nothing is done when no music track was set.
        if (!isStickerEditing() && mHasMusicTrack) {
            MusicInTemplateManager.getInstance().setTemplateMusicNewCollect(false);
        } else if (mHasMusicTrack) {
            MusicInTemplateManager.getInstance().setAiTemplateMusicNew(false);
        }
    }

    public void setHasMusicTrack(boolean hasMusicTrack) {
        this.mHasMusicTrack = hasMusicTrack;
    }

    private void unregisterSdCardReceiver() {
        try {
            unregisterReceiver(sdCardReceiver);
        } catch (Exception e) {
            Debugger.logDebug("EditorActivity_TAG", "unRegisterBroadcast, e = " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.logDebug("EditorActivity_TAG", "onActivityResult. requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // Result codes 102 and 103 are passed back to the caller and close this screen. They are
        // checked before RESULT_OK so they are never dropped as a non-OK result.
        if (resultCode == 102 || resultCode == 103) {
            setResult(resultCode);
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 300:
            isAiEditor = false;
            if (data == null) {
                Debugger.logError("EditorActivity_TAG", "data is null");
                return;
            }
            // Read before the normal-compile check so the flag is set even when the import itself
            // is skipped.
            fromImportClip = data.getBooleanExtra("editor_is_from_import_clip", false);
            // 从其他业务导入的不作处理
            if (!data.getBooleanExtra("import_add_is_normal_compile", false)) {
                Debugger.logDebug("EditorActivity_TAG", "REQUEST_CODE_IMPORT_CLIP,is not normal import");
                return;
            }
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG", "picker list is empty");
                return;
            }
            // A pick started from picture-in-picture (origin 5) goes to the PIP state when it is
            // on top and does not touch the main track.
            boolean isFromPip = data.getIntExtra("from_where_to_pickmaterials", -1) == 5;
            reportMaterialImportSuccess(aiRequestId);
            EditorBaseState currentBaseState = editorControlView.getEditorStateManager().getTopState();
            long currentPos = data.getLongExtra("Import Position", 0);
            if (currentBaseState instanceof EditorPipState && isFromPip) {
                Debugger.logDebug("EditorActivity_TAG", "onActivityResult: 画中画拦截");
                ((EditorPipState) currentBaseState).addMaterialClip(PickerUtils.getPickedItems(), currentPos);
                return;
            }

            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            }
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                Debugger.logError("EditorActivity_TAG", "video track is null");
                return;
            }
            IVideoClip tempClip = videoTrack.getClipByTimelinePostion(currentPos);
            if (tempClip == null) {
                Debugger.logError("EditorActivity_TAG", "video clip is null");
                return;
            }
            // The picked clips go in after the clip under currentPos. A missing clip at that
            // position aborts the import before anything is changed.
            int insertIndex = videoTrack.getClipIndex(tempClip) + 1;
            int insertCount = PickerUtils.getPickedItems().size();
            // The count is taken before the tail clip is removed, so a present tail clip is
            // counted and remapped too.
            int currentClipSize = videoTrack.getClipCount();

            // keep each existing transition on its clip, shifted past the inserted clips
            SparseArray<BaseTransition> sparseArray = new SparseArray<>();
            for (int i = 0; i < currentClipSize; i++) {
                BaseTransition baseTransition;
                if (i < insertIndex) {
                    baseTransition = videoTrack.getTransition(i);
                    sparseArray.put(i, baseTransition);
                } else {
                    baseTransition = videoTrack.getTransition(i);
                    sparseArray.put(i + insertCount, baseTransition);
                }
            }
            // The tail clip is taken off before the import and rebuilt after it, so the picked
            // clips go in ahead of it and the tail clip stays at the end.
            if (currentBaseState != null && currentBaseState.hasTailClip()) {
                currentBaseState.removeTailClip(true);
            }

            // import clips
            importPickedClips(timeline, videoTrack, currentPos);
            userSegmentSelector.appendPickerItems(PickerUtils.getPickedItems());

            if (currentBaseState != null) {
                currentBaseState.rebuildTailClip();
            }

            int newClipSize = videoTrack.getClipCount();
            // SparseArray.get returns null for keys with no entry, so every newly inserted index
            // is passed null here and only the remapped indices get their old transition back.
            for (int i = 0; i < newClipSize; i++) {
                videoTrack.setTransition(i, sparseArray.get(i));
            }

            operationSaveHelper.save(getString(R.string.editor_text_import_clip_name));

            // Seeks to the in point of the clip the import was anchored on, not to the inserted
            // clips.
            editorControlView.seekTo(tempClip.getInPoint(), 0, true);

            editorEngine.setLooping(true);
            Template temp = getCurrentTemplate();
            if (temp != null) {
                temp.applyForClipChange(getCurrentTimeline(), true);
            }

            break;
        case 200:
            if (data == null || data.getData() == null) {
                return;
            }
            String filePath = VideoUtils.getPathFromUri(this, data.getData());
            timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            }
            IAudioTrack audioTrack = timeline.getAudioTrack(0);
            if (audioTrack == null) {
                audioTrack = timeline.appendAudioTrack();
            }
            pauseEngine();

            // The track is cleared before the file info is checked, so if the info is null the
            // track stays empty and nothing is saved for undo.
            audioTrack.removeAllClips();
            IAVFileInfo fileInfo = editorEngine.getFileInfo(filePath);
            if (fileInfo == null) {
                Debugger.logError("EditorActivity_TAG", "av file info is null");
                return;
            }
            // A timeline using a valid template has its clips reset for no template before the new
            // music is added.
            if (Template.isValidTemplateId(timeline.getTemplateId())) {
                userSegmentSelector.resetClipsForNoTemplate2(timeline);
            }

            // The music is clipped to the timeline length. A 300 s file on a 60 s timeline gets an
            // audio clip covering 0 to 60 s.
            long endPosition = fileInfo.getDuration();
            if (endPosition > editorEngine.getTimeline().getDuration()) {
                endPosition = editorEngine.getTimeline().getDuration();
            }
            AudioClipParams audioClipParams = new AudioClipParams(0, endPosition);
            audioClipParams.setFilePath(filePath).setFileName("music").setChannelCount(-1).setLabel("");
            audioTrack.appendAudioClip(audioClipParams);
            editorEngine.setLooping(true);
            timeline.syncAudioToVideo();
            operationSaveHelper.save(getString(R.string.editor_text_music_undo));
            editorEngine.setTrimRange(0, timeline.getDuration());
            break;
        case 400:
            Debugger.logDebug("EditorActivity_TAG", "REQUEST_CODE_RESELECT_MATERIAL");
            if (data == null) {
                Debugger.logError("EditorActivity_TAG", "data is null");
                return;
            }
            isAiEditor = true;
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG", "picker list is empty");
                return;
            }

            // Unlike an import, a reselect replaces the picker items in the segment selector
            // instead of appending them.
            currentBaseState = editorControlView.getEditorStateManager().getTopState();
            // step 1: get tail position
            timeline = editorEngine.getTimeline();

            if (timeline == null) {
                Debugger.logError("EditorActivity_TAG", "timeline is null");
                return;
            } else {
                userSegmentSelector.setPickerItems(PickerUtils.getPickedItems());
                if (previewView != null) {
                    previewView.setIgnoreAnimat(true);
                }
            }
            videoTrack = timeline.getVideoTrack(0);
            // The append position is the video track duration, read before the tail clip is
            // removed. The new clips are imported at that position and the state is moved there
            // afterwards.
            long tailPosition = videoTrack.getDuration();
            if (currentBaseState != null && currentBaseState.hasTailClip()) {
                currentBaseState.removeTailClip(true);
            }

            // step 2: import clips
            importPickedClips(timeline, videoTrack, tailPosition);

            if (currentBaseState != null) {
                currentBaseState.onTimeUpdated(tailPosition, false);
                currentBaseState.rebuildTailClip();
            }

            if (data != null) {
                EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
                if (editorStateManager != null) {
                    EditorBaseState previewState = editorStateManager.getPreviewState();
                    if (previewState instanceof EditorTemplateState) {
                        EditorTemplateUIController templateUIController = (EditorTemplateUIController) (
                            (EditorTemplateState) previewState).getUiController();
                        templateUIController.syncSelectedPosition(true, true);
                    }

                    EditorBaseState currentState = editorStateManager.getTopState();
                    if (currentState instanceof AiEditorExtractState) {
                        AiEditorExtractState editorExtractState = ((AiEditorExtractState) currentState);
                        editorExtractState.refreshExtractPanel(timeline);
                        AiEditorExtractUIController aiEditorExtractUIController = (AiEditorExtractUIController) (editorExtractState.getUiController());
                        if (aiEditorExtractUIController != null) {
                            aiEditorExtractUIController.refreshView();
                        }
                    }
                }
            }
            return;
        case 600:
            fromImportClip = data.getBooleanExtra("editor_is_from_import_clip", false);
            if (PickerUtils.getPickedItems().isEmpty()) {
                Debugger.logError("EditorActivity_TAG",
                    "onActivityResult,REQUEST_CODE_EXTRACT_REPLACE ,picker list is empty");
                return;
            }
            fromExtractReplace = true;
            EditorBaseState currentState = editorControlView.getEditorStateManager().getTopState();
            // Only extract and montage states take a replace result. The crop region and aspect
            // ratio views are refreshed only in that case.
            if (currentState instanceof AiEditorExtractState || currentState instanceof EditorMontageState) {
                currentState.onPickerResult(requestCode, resultCode, data, PickerUtils.getPickedItems());
                // replace后，engine resolution size 需要refresh
                Size currentSize = computeExportSize(aspectRatio, 1080);
                if (currentSize != null) {
                    editorEngine.setCropRegion(currentSize.getWidth(), currentSize.getHeight());
                    previewView.changePreviewAspectRatio(aspectRatio, currentSize);
                    aspectRatioAdjustView.setCurrentAspectRatio(aspectRatio);
                    updateAspectRatioText(aspectRatio);
                } else {
                    Debugger.logError("EditorActivity_TAG", "getResolutionFromAspectRatio failed!");
                }
                editorEngine.setLooping(true);
            }

            // The success toast appears only while sticker editing and with the preview not
            // playing.
            if (isStickerEditing() && !isPreviewPlaying()) {
                String tips = getResources().getString(R.string.material_replace_success);
                ScreenUtils.showToast(this, tips);
            }

            if (nodeSeekBar != null) {
                isPipEditing = true;
                updateResolutionAsync(7);
            }

            break;
        case 500:
            onActivityResultHandled(resultCode, data);
            break;
        case 700:    // fall through
        case 701:
            // Music picks are handled only when a music track state is on top. Otherwise the
            // result is ignored.
            EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
            if (topState instanceof EditorMusicTrackState) {
                topState.onPickerResult(requestCode, resultCode, data, PickerUtils.getPickedItems());
                return;
            }
            break;
        default:
            // Every other request code is passed to the current editor state, if there is one.
            currentState = getEditorState();
            if (currentState == null) {
                break;
            }
            currentState.onActivityResult(requestCode, resultCode, data);
        }
    }
}
