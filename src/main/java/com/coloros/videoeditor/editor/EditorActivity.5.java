package com.coloros.videoeditor.editor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.gallery.ui.TimelineRecyclerView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.ClipStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.KeyFrameStatistics;
import com.pribelio.statistic.impl.MaterialPickStatistics;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener,
        EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback,
        OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener,
        EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener,
        EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener,
        ISeekingListener,
        IStreamingEngineListener,
        IVideoPlayerListener {
    protected static final int REQUEST_CODE_GALLERY_CONTINUE = 102;
    protected static final int REQUEST_CODE_GALLERY_FOR_DRAFTS = 103;

    private static final String TAG = "EditorActivity_TAG";
    private LinearLayout bottomLayout;
    private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;
    private long pageStartTime2 = 0L;
    private boolean originalAspectRatio = false;
    private SDCardBroadcastReceiver mSDCardBroadcastReceiver;
    private AudioFocusRequest mFocusRequest = null;
    private boolean isAudioEnabled = true;
    private boolean isDraftSaveSuccess = false;
    private boolean isSaveDirty = false;
    private Handler mainHandler;
    private boolean exit = false;
    private HandlerThread mHandlerThread;
    private int clipIndex;
    private CustomAlertDialog exitDialog;
    private MusicRecommendTipView musicRecommendTipView;

    private void setSlideLayoutVisible(boolean slideLayoutVisible) {
        // Returns early when the bar is already in the requested state, so a repeated call never
        // restarts the animation.
        if (slideLayoutVisible) {
            if (this.actionBar.getVisibility() != View.VISIBLE) {
                this.actionBar.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        } else if (this.actionBar.getVisibility() != View.VISIBLE) {
            return;
        }

        // Shows slide from two of the bar's own heights above into place, and hides reverse that.
        // The first argument 1 is the value of Animation.RELATIVE_TO_SELF, so all four offsets are
        // fractions of the bar's height.
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, slideLayoutVisible ? -2.0f : 0.0f, Animation.RELATIVE_TO_SELF, slideLayoutVisible ? 0.0f : -2.0f);
        translateAnimation.setDuration(120L);
        // Keeps the bar at the animation's end position, so a hidden bar stays off-screen even
        // though the animation has finished.
        translateAnimation.setFillAfter(true);
        this.actionBar.startAnimation(translateAnimation);
        if (!slideLayoutVisible) {
            // Set after the animation has started, so the slide-out still plays.
            this.actionBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initVideoId() {
        // A draft keeps the id it was saved with. A new session, or a draft without a stored id
        // (-1), gets the current wall-clock time, for example 1700000000000. All three statistics
        // objects receive the same id.
        if (isFromDraft(getIntent())) {
            this.aiRequestId = getIntent().getLongExtra("editor_video_id", -1);
            if (this.aiRequestId == -1) {
                this.aiRequestId = System.currentTimeMillis();
            }
        } else {
            this.aiRequestId = System.currentTimeMillis();
        }
        Debugger.logDebug(TAG, "initVideoId, mCurrentVideoId:" + this.aiRequestId);
        this.editorStatistics.setVideoId(String.valueOf(this.aiRequestId));
        this.aiEditorStatistics.setVideoId(String.valueOf(this.aiRequestId));
        this.keyFrameStatistics.setVideoId(String.valueOf(this.aiRequestId));
    }

    private void reportAutoTemplateId() {
        ITimeline timeline = this.editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        int recommendTemplateId;
        // A new session stores its template id on the timeline as the recommended one. A draft
        // reopened from that timeline then reads back and reports the same id.
        if (isFromDraft(getIntent())) {
            recommendTemplateId = timeline.getRecommendTemplateId();
        } else {
            int autoTemplate = timeline.getTemplateId();
            timeline.setRecommendTemplateId(autoTemplate);
            recommendTemplateId = autoTemplate;
        }
        Debugger.logDebug(TAG, "getAutoTemplateId getRecommendTemplateId: " + recommendTemplateId);
        this.editorStatistics.setTemplateId(String.valueOf(recommendTemplateId));
        this.aiEditorStatistics.setTemplateIdAuto(String.valueOf(recommendTemplateId));
        this.keyFrameStatistics.setTemplateId(String.valueOf(recommendTemplateId));
    }

    private void finishFromDialog(boolean isSaveDraft) {
        Debugger.logDebug(TAG, "dialogFinish");
        // The result code must be set before finish() so the caller receives it.
        if (this.fromImportClip) {
            setResult(REQUEST_CODE_GALLERY_CONTINUE);
        } else {
            setResult(REQUEST_CODE_GALLERY_FOR_DRAFTS);
        }
        // Saving shows a tip through the bus when there is neither a multi-template id nor a
        // sample id, and a toast otherwise. Not saving only updates the convert cache.
        if (isSaveDraft) {
            saveDraft(false, false);
            String mutiTemplateId = getMutiTemplateId();
            String sampleId = getIntent().getStringExtra("sample_id");
            if (TextUtils.isEmpty(mutiTemplateId) && TextUtils.isEmpty(sampleId)) {
                LiveDataBus.get().with("save_draft_or_works_tip").setValue("");
            } else {
                showDraftSaveSuccessToast();
            }
        } else {
            saveConvertCache(false);
        }
        exit = true;
        finish();
        // The abnormal-crash flag is cleared only on this deliberate exit path, after finish() has
        // been requested.
        crashAbnormal = false;
        PrefUtils.setCrashAbnormal(this, crashAbnormal);
    }

    private void dispatchSaveStateChange(boolean isSaving) {
        // Only the top state is told about the save; states below it are not notified.
        EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
        if (topState != null) {
            topState.onSaveStateChanged(isSaving);
        }
    }

    private void showExitConfirmDialog() {
        String title;
        // Any caption being typed is committed first, so it is part of what the dialog saves or
        // discards.
        finishCaptionEditing();
        // The dialog is built once and reused. Its message and button texts are fixed by
        // hasUnsavedChanges at first build, while both click handlers read the flag when clicked.
        if (this.exitDialog == null) {
            this.exitDialog = CustomAlertDialog.create(this, 5);
            int positiveText;
            int negativeText;
            if (this.hasUnsavedChanges) {
                title = getString(R.string.editor_sdk_check_save_change);
                positiveText = R.string.editor_sdk_not_save_change;
                negativeText = R.string.dialog_cancel;
            } else {
                this.exitDialog.setPositiveTextColor(getColor(R.color.common_dialog_btn_text));
                title = String.format(getString(R.string.save_draft_dialog_content),
                        getString(R.string.main_page_draft));
                positiveText = R.string.save_draft_dialog_save;
                negativeText = R.string.save_draft_dialog_not_save;
            }
            this.exitDialog.setMessage(title).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With unsaved changes, the positive button discards: the current draft
                    // directory is deleted from disk and removed from the draft store before
                    // finishing without a draft save.
                    if (EditorActivity.this.hasUnsavedChanges) {
                        String saveDir = DraftDataManager.getInstance().getCurrentDraftDir();
                        if (!TextUtil.isEmpty(saveDir)) {
                            FileUtil.deleteFile(saveDir, true);
                            DraftDataManager.getInstance().getDraftStore().removeDraft(saveDir);
                        }
                        EditorActivity.this.finishFromDialog(false);
                    } else {
                        // States are told a save is starting before the draft save is queued in
                        // finishFromDialog.
                        EditorActivity.this.dispatchSaveStateChange(true);
                        EditorActivity.this.exitDialog.dismiss();
                        EditorActivity.this.finishFromDialog(true);
                        EditorActivity.this.updateTimelineState(true, true);
                    }
                }
            }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditorActivity.this.exitDialog.dismiss();
                    // With unsaved changes this button only cancels and the editor stays open.
                    // Otherwise it leaves without saving a draft.
                    if (!EditorActivity.this.hasUnsavedChanges) {
                        EditorActivity.this.finishFromDialog(false);
                        EditorActivity.this.updateTimelineState(true, false);
                        EditorActivity.this.reportTotalDuration("exit");
                    }
                }
            });
        }
        this.exitDialog.show();
        // Applied after every show, so it replaces the color set at first build.
        this.exitDialog.setPositiveTextColor(getResources().getColor(R.color.editor_selected_text_color));
    }

    private void finishExit() {
        Debugger.logDebug(TAG, "exitFinish");
        // Without an operation helper, no result is set and nothing is saved; only the duration is
        // reported before finishing.
        if (this.operationSaveHelper != null) {
            if (this.fromImportClip) {
                setResult(REQUEST_CODE_GALLERY_CONTINUE);
            } else {
                setResult(REQUEST_CODE_GALLERY_FOR_DRAFTS);
            }
            // A draft is saved when a save is in progress or an exit was requested; otherwise only
            // the convert cache is updated.
            if (this.operationSaveHelper.getSaving() || this.exitRequested) {
                String templateId = getMutiTemplateId();
                String sourceFunction = getIntent().getStringExtra("source_function");
                // The tip is shown only for a plain multi-clip session started without a template
                // id or a source function. Template, single-edit and resource-entry sessions get
                // the toast instead.
                if (TextUtils.isEmpty(templateId) && !isSingleEditMode() && !"music".equals(sourceFunction) && !"font".equals(sourceFunction) && !"effect".equals(sourceFunction) && !"sticker".equals(sourceFunction) && !"ugc_template".equals(this.keyFrom)) {
                    LiveDataBus.get().with("save_draft_or_works_tip").setValue("");
                } else {
                    showDraftSaveSuccessToast();
                }
                saveDraft(false, false);
            } else {
                saveConvertCache(false);
            }
            updateTimelineState(true, this.operationSaveHelper.getSaving());
        }
        reportTotalDuration("exit");
        exit = true;
        finish();
        crashAbnormal = false;
        PrefUtils.setCrashAbnormal(this, crashAbnormal);
    }

    private void showDraftSaveSuccessToast() {
        String content = String.format(getString(R.string.draft_save_success), getString(R.string.main_page_draft));
        ScreenUtils.showToast(AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext(), content);
    }

    private void finishCaptionEditing() {
        EditorBaseState editorBaseState = getEditorState();
        if (editorBaseState instanceof ICaptionStickerEditor) {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) editorBaseState;
            if (iCaptionStickerEditor.isEditing()) {
                iCaptionStickerEditor.finishEditing();
            }
        }
    }

    private void reportMaterialImportSuccess(long videoId) {
        Object collectedData = IntentDataHolder.getInstance().getData("data_material_statistics", Object.class);
        // Reports only when the holder has MaterialPickStatistics that still carries an import
        // event.
        boolean b = collectedData instanceof MaterialPickStatistics;
        Debugger.logDebug(TAG, "reportMaterialImportSuccess :" + b);
        if (b) {
            MaterialPickStatistics statistics = (MaterialPickStatistics) collectedData;
            StatisticsEvent event = statistics.getImportEvent();
            if (event != null) {
                event.putParam("video_id", String.valueOf(videoId)).putParam("is_success", "true");
                statistics.report(new BaseStatistic.EventReport(event));
            }
        }
    }

    private void registerMediaReceivers() {
        this.mSDCardBroadcastReceiver = new SDCardBroadcastReceiver();
        this.mSDCardBroadcastReceiver.setEditorEngine(this.editorEngine);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_SHARED");
        filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        // An IntentFilter that declares no data matches only intents without data, and these media
        // broadcasts carry a file: URI. Without this scheme the receiver would never fire.
        filter.addDataScheme("file");
        // Only senders holding this permission can deliver these broadcasts.
        registerReceiver(this.mSDCardBroadcastReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        this.homeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
        registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Only the home-key reason is reported; other reasons for closing system dialogs
                // are ignored.
                if (reason != null && reason.equals("homekey")) {
                    reportTotalDuration("home_out");
                }
            }
        }
    }

    private boolean isFromDraft(Intent intent) {
        return intent.getBooleanExtra("editor_from_draft", false);
    }

    private boolean hasPendingSave() {
        // True while there is undo history or an aspect-ratio change is still being applied.
        return this.operationSaveHelper.canUndo() || this.isAspectChanging;
    }

    private void initEditorState() {
        editorControlView.setEditorEngine(this.editorEngine);
        editorControlView.setOperationSaveHelper(this.operationSaveHelper);
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        EditorBaseState previewState = editorStateManager.getOrCreatePreviewState(this.isAiEditor, false);
        if (previewState != null) {
            // The tail clip is added only in the normal editor when editing is allowed.
            if (!this.isAiEditor && this.isEditable) {
                previewState.addTailClip();
            }
            previewState.setPreviewEffectListener(this.previewEffectListener);
            if (!this.isAiEditor) {
                EditorBaseUIController uiController = previewState.getUiController();
                if (uiController instanceof EditorPreviewUIController) {
                    ((EditorPreviewUIController) uiController).addOnItemSelectedListener(new EditorPreviewUIController.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected2(View view, int position, Object data, boolean isClick) {
                            if (data instanceof IconTextMenuData) {
                                IconTextMenuData iconTextMenuData = (IconTextMenuData) data;
                                // Opening the montage tab starts a timer. Opening any other tab
                                // afterwards reports the elapsed time once and resets the timer to
                                // 0, so the next switch reports nothing until montage is opened
                                // again.
                                if (iconTextMenuData.getTextResId() == R.string.preview_tab_montage) {
                                    EditorActivity.this.pageStartTime2 = SystemClock.elapsedRealtime();
                                } else {
                                    // Sticker and subtitle tabs notify the states even when no
                                    // montage timer is running.
                                    if (iconTextMenuData.getTextResId() == R.string.sticker) {
                                        EditorActivity.this.editorControlView.getEditorStateManager().notifyStates("sticker");
                                    } else if (iconTextMenuData.getTextResId() == R.string.editor_caption_text) {
                                        EditorActivity.this.editorControlView.getEditorStateManager().notifyStates("subtitle");
                                    }
                                    if (EditorActivity.this.pageStartTime2 == 0) {
                                        return;
                                    }
                                    ClipStatistics clipStatistics = EditorActivity.this.getEditorStatistics().getClipStatistics();
                                    StatisticsEvent event = clipStatistics.createEvent("duration");
                                    event.putParam("page_duration", String.valueOf(SystemClock.elapsedRealtime() - EditorActivity.this.pageStartTime2));
                                    clipStatistics.report(new BaseStatistic.EventReport(event));
                                    EditorActivity.this.pageStartTime2 = 0;
                                }
                            }
                        }
                    });
                }
            }
            // Views are bound after the listener is attached, so selections made from the first
            // layout on are seen.
            previewState.bindViews(this.previewContainer, this.previewView);
        }
        this.bottomLayout.setVisibility(this.isAiEditor ? View.INVISIBLE : View.VISIBLE);
        updateDuration(this.editorEngine.getTimeline());
        // Starts the time display at position 0.
        onSeekProgress2(0L);
    }

    private void initFavoriteManagers() {
        MusicFavoriteManager.getInstance().initialize();
        NarratorFavoriteManager.getInstance().init();
    }

    public void initEditorEngine() {
        this.editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        TimelineRecyclerView timelineRecyclerView = new TimelineRecyclerView(this);
        TimelineAdapter timelineAdapter = new TimelineAdapter(timelineRecyclerView);
        this.editorEngine.setKey(timelineAdapter.getOverMaxMessage());
        // The engine must be initialized and prepared before the operation helper is built on it.
        this.editorEngine.initialize(this);
        this.editorEngine.prepare();
        this.operationSaveHelper = new OperationSaveHelper(this, this.editorEngine);
        // When unsaved changes exist from the start, the helper is forced to save even without new
        // operations.
        this.operationSaveHelper.setForceSave(this.hasUnsavedChanges);
        this.operationSaveHelper.setListener(this);
        this.aiCacheSaveHelper = new AiCacheSaveHelper();
    }

    public ITimeline getCurrentTimeline() {
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        if (editorStateManager == null) {
            return this.editorEngine.getTimeline();
        } else {
            EditorBaseState top = editorStateManager.getTopState();
            // While AI extraction is on top, its extract timeline is used instead of the engine's,
            // including by the background draft save.
            if (top instanceof AiEditorExtractState) {
                return ((AiEditorExtractState) top).getExtractTimeline();
            }
            return this.editorEngine.getTimeline();
        }
    }

    private boolean saveDraft(boolean isAi, boolean onlyThreeEffect) {
        // No save without a picker list. This also returns false rather than the last save result.
        if (userSegmentSelector.getPickerItemList() == null) {
            return false;
        }
        if (this.musicRecommendTipView != null && this.musicRecommendTipView.isShowing()) {
            this.musicRecommendTipView.clearMusicTrack();
        }
        // No save when the timeline has no video track or its first track has no clips; the result
        // of the last finished save is still returned.
        if (this.editorEngine != null && this.editorEngine.getTimeline() != null && this.editorEngine.getTimeline().getVideoTrackCount() != 0 && this.editorEngine.getTimeline().getVideoTrack(0).getClipCount() != 0) {
            // Captured now so playback can be returned to this position after the background save.
            final long position = this.editorEngine.getCurrentPosition();
            // -1 when no draft directory is open, otherwise the session's video id.
            long currentDataTaken = TextUtils.isEmpty(DraftDataManager.getInstance().getCurrentDraftDir()) ? -1 : this.aiRequestId;
            Debugger.logDebug(TAG, "saveDraft,currentDataTaken: " + currentDataTaken);
            // 1 in the AI editor, 0 otherwise.
            this.clipIndex = this.isAiEditor ? 1 : 0;
            ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
            if (threadPool != null) {
                // Stays true until the save's completion runs on the main thread.
                this.isSaveDirty = true;
                final long dataTaken = currentDataTaken;
                threadPool.submit(new ThreadPool.Job<Boolean>() {
                    @Override
                    public Boolean run(ThreadPool.JobContext jobContext) {
                        // This runs on a pool thread and reads the current timeline, caches and
                        // picker list when it starts, not when saveDraft was called.
                        EditorActivity.this.isDraftSaveSuccess = DraftDataManager.getInstance().saveTimeLineAndNotify(dataTaken, EditorActivity.this.getCurrentTimeline(), EditorActivity.this.aiCacheSaveHelper.getTopCache(), EditorActivity.this.userSegmentSelector.getPickerItemList(), onlyThreeEffect, EditorActivity.this.isAiEditor, true, EditorActivity.this.clipIndex, VideoUtils.getString3(EditorActivity.this, "pref_choose_resolution_ratio", "1080P"), EditorActivity.this.displayMode);
                        return true;
                    }
                }, new FutureListener<Boolean>() {
                    @Override
                    public void onFutureDone(Future<Boolean> future) {
                        // Completion is moved to the main thread before any engine call.
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.isSaveDirty = false;
                                EditorActivity.this.editorEngine.seekTo(position, 0);
                                // When the activity finished while the save was running, the
                                // engine context is released here, after the save has completed.
                                if (EditorActivity.this.isFinishing()) {
                                    Debugger.logDebug(EditorActivity.TAG, "onFutureDone Finishing");
                                    if (EditorActivity.this.editorEngine != null) {
                                        EditorActivity.this.editorEngine.play();
                                        EditorActivity.this.editorEngine.setDisplayMode(63);
                                        EditorActivity.this.editorEngine.releaseContext(EditorActivity.this);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            if (!isAi) {
                reportVideoStatistics("save", 0L);
            }
        }
        // the save runs in the background, so this is the result of the last finished save
        return this.isDraftSaveSuccess;
    }

    private void saveConvertCache(boolean isConvertSuccess) {
        if (this.editorEngine != null && this.editorEngine.getTimeline() != null) {
            ConvertCacheManager convertCacheManager = (ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert");
            convertCacheManager.dealWithCacheData(DraftDataManager.getInstance().getCurrentDraftDir(), isConvertSuccess, this.editorEngine.getTimeline(), 2);
        }
    }

    private void updateDrawFlags(long in) {
        boolean drawRectVisible;
        // The caption rectangle can be shown only at rotation values 0 or 4, and only when a
        // caption exists at this time.
        if (!(this.editorEngine.getRotation() == 0 || this.editorEngine.getRotation() == 4)) {
            drawRectVisible = false;
        } else {
            drawRectVisible = true;
        }
        if (drawRectVisible) {
            if (!hasCaptionsAt(in)) {
                drawRectVisible = false;
            }
            // A selected compound caption whose vertices have not yet been computed is refreshed
            // first.
            if (this.selectedCaption != null && this.selectedCaption.getBoundingRectangleVertices() == null && this.selectedCaption.isCompoundCaption()) {
                refreshCompoundCaption(true);
            }
        }
        if (drawRectVisible) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            previewView.setDrawRectVisible(0);
        } else {
            previewView.setDrawRectVisible(8);
        }
        EditorBaseState top = getEditorState();
        // Edit handles are drawn only for a selected caption active at this time, and only while
        // the top state is an unlocked caption editor. Every other case clears both flags.
        if (isCaptionActiveAt(in, this.selectedCaption) && isInCaptionTime(in) && (top instanceof ICaptionStickerEditor) && !((ICaptionStickerEditor) top).isCaptionLocked()) {
            if (this.selectedCaption != null) {
                // Caption types 2 and 3 share one flag, types 4 and 5 another. Compound captions
                // and all remaining types each get their own flag.
                if (this.selectedCaption.getCaptionType() == 2 || this.selectedCaption.getCaptionType() == 3) {
                    previewView.setDrawFlag(3);
                    previewView.setDrawLineFlag(true);
                } else if (this.selectedCaption.getCaptionType() == 4 || this.selectedCaption.getCaptionType() == 5) {
                    previewView.setDrawFlag(1);
                    previewView.setDrawLineFlag(true);
                } else if (this.selectedCaption.isCompoundCaption()) {
                    previewView.setDrawFlag(2);
                    previewView.setDrawLineFlag(true);
                } else {
                    previewView.setDrawFlag(15);
                    previewView.setDrawLineFlag(true);
                }
            }
            return;
        }
        previewView.setDrawFlag(0);
        previewView.setDrawLineFlag(false);
    }

    private boolean hasCaptionsAt(long in) {
        return this.editorEngine.getCaptionsAt(in).size() > 0;
    }

    protected String aiCacheStackId = null;
    protected SuitableSizeG2TextView durationTextView;
    protected RelativeLayout actionBar;
    protected SuitableSizeG2TextView backTextView;
    protected EditorControlView editorControlView;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoPlay2 = true;
    public boolean aiModeEnabled;
    protected EditorEngine editorEngine;
    protected OperationSaveHelper operationSaveHelper;
    protected AiCacheSaveHelper aiCacheSaveHelper;
    protected boolean isAiEditor;
    protected boolean fromImportClip;
    protected boolean isSeeking = false;
    protected boolean hasUnsavedChanges = false;
    protected Converter converter = new Converter();
    protected String cachedPath = null;
    protected String extraText;
    protected Long cachedDuration = null;
    String lastCaptionId = null;
    BaseCaption selectedCaption = null;
    protected FrameLayout previewContainer;
    protected EditorPreviewView previewView;
    public UserSegmentSelector userSegmentSelector;
    protected String aiMediaDetail;
    protected ArrayList<List<String>> clipLabels;
    /**
     * -1 until initVideoId assigns an id.
     */
    protected long aiRequestId = -1;
    float stickerScale = 0.0F;
    float zoomScale = 1.0F;
    private int aspectRatio = 4;
    private boolean isLeaving = false;
    private boolean isAspectChanging = false;
    private boolean isDragging = false;
    private boolean isEditable = true;
    /**
     * Passed unchanged to every draft save.
     */
    private int displayMode = 2;
    private boolean exitRequested = false;

    protected String keyFrom;
    protected EditorStatistics editorStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected KeyFrameStatistics keyFrameStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    private boolean crashAbnormal;
}
