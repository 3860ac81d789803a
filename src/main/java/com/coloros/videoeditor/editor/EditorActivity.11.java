package com.coloros.videoeditor.editor;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen. It receives engine, seeking, playback and control-view callbacks, and hands the
 * current timeline to CompileActivity for export.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback,
        OperationSaveHelper.OperationSaveListener,EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,EditorControlView.OnCaptionListener,EditorControlView.OnPipListener,
        EditorControlView.OnUISeekingTimelineListener,EditorEngine.ITimelineChangedListener,ISeekingListener,
        IStreamingEngineListener,IVideoPlayerListener,EditorControlView.OnFaceStickerListener,EditorControlView.OnStickerListener {

    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    protected String aiCacheStackId = null;
    protected boolean isSeeking = false;
    protected boolean hasUnsavedChanges = false;
    protected boolean isAlbumShareClick = false;
    protected String cachedPath = null;
    protected Long cachedDuration = null;
    protected boolean addOutputTimeInFileName = false;
    protected boolean faceStickerTipShown = false;
    private boolean hasShownGuide = false;
    private boolean hasCaptionEdits = false;
    protected long aiRequestId = -1;
    private BezierInterpolator bezierInterpolator = new BezierInterpolator(0, 0, 0.05f, 1, false);
    private int aspectRatio = 4;
    private boolean isLeaving = false;
    private boolean isAudioEnabled = true;
    private int displayMode = 2;
    private boolean isKeyFrameModeEnabled = false;
    private boolean isCaptionEditing = false;
    private int compileSourceType = -1;
    /**
     * The last pip scale and rotation sent to statistics. A touch-up is reported only when its
     * value differs from these.
     */
    private float lastScaleX = 1;
    private float lastRotation = 0;
    /**
     * Despite their names, these hold the last pip translation X and Y sent to statistics. They
     * serve as the baseline for the drift check in reportPipTouchUp.
     */
    private float fadeInLevel = 0;
    private float fadeOutLevel = 0;
    protected ArrayList<List<String>> clipLabels;
    protected String aiMediaDetail;
    protected EditorPreviewView previewView;
    protected EditorControlView editorControlView;
    protected RelativeLayout actionBar;
    protected SuitableSizeG2TextView durationTextView;
    protected String keyFrom;
    protected boolean fromImportClip;
    private TaskDecoratorInfo limitTaskInfo;
    private long unlockMaterialId;
    private String editMode;
    private String compileStatus;
    private SuitableSizeG2TextView actionText;
    private Circle progressCircle;
    protected ArrayList<String> selectedPaths;
    protected OperationSaveHelper operationSaveHelper;
    protected String expId;
    protected String expParam;
    private SDCardBroadcastReceiver sdCardReceiver;
    private boolean crashAbnormal;
    private CustomAlertDialog alertDialog;
    private AnimatorSet animatorSet;
    private CommonTipView captionTipView;
    private AiExtractExecutor aiExtractExecutor;
    private ViewGroup contentContainer;
    private MusicRecommendTipView musicRecommendTipView;
    public boolean aiModeEnabled;
    private String extraInfo;
    private String oapsUrl;
    private boolean fromExtractReplace;
    private int clipStartIndex;
    private int clipEndIndex;
    private int revision;
    private CaptionTemplateRectListener captionTemplateRectListener;
    private String aiClipDetail;
    public UserSegmentSelector userSegmentSelector;
    protected EditorEngine editorEngine;
    protected boolean isAiEditor;
    protected String entryType;


    /**
     * Call this only after editorEngine, operationSaveHelper, previewView and editorControlView
     * are assigned, because the listener takes all of them and previewView is dereferenced here.
     */
    private void initCaptionTemplateListener() {
        captionTemplateRectListener=new CaptionTemplateRectListener(this,editorEngine,operationSaveHelper,previewView,editorControlView);
    previewView.setCaptionTemplateListener(captionTemplateRectListener);
    }

    /**
     * Clears the abnormal-exit flag and persists it first, so every exit path below counts as a
     * normal leave.
     */
    private void handleExit() {
        crashAbnormal = false;
        PrefUtils.setDraftAbnormalExit(this, crashAbnormal);

        // A non-AI editor with nothing to undo has no edits to lose, so it finishes without
        // asking.
        if (!isAiEditor && !operationSaveHelper.canUndo()) {
            finish();
            updateTimelineState(false,false);
            reportTotalDuration("exit");
        } else if (isAiEditor && !hasUnsavedChanges) {
            if (editorEngine.getReady()) {
                if (aiModeEnabled) {
                    setResult(102);
                } else {
                    setResult(103);
                }
                showExitConfirmDialog();
            } else {
                updateTimelineState(false,false);
                saveConvertCache(false);
                finish();
            }
            reportTotalDuration("exit");
        } else {
            // All other cases land here, including an AI editor with unsaved changes.
            // hasUnsavedChanges is read only after prepareCurrentState has run.
            prepareCurrentState();
            if (hasUnsavedChanges) {
                showExitConfirmDialog();
            } else {
                finishExit();
            }
        }
    }

    /**
     * Saves a draft, snapshots the timeline and starts CompileActivity with request code 500. It
     * returns early, without launching, when the top state disallows action 4, when the timeline
     * is null, or on the guest-package paths below.
     */
    private void gotoCompileActivity() {
        finishCaptionEditing();
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        EditorBaseState topState = editorStateManager.getTopState();
        if(topState!=null && !topState.isActionAllowed(4)){
            return;
        }
        // If message 4 is still pending, the music tip only dismisses. Otherwise the tip's music
        // track is cleared.
        if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
            if (messageHandler.hasMessages(4)) {
                musicRecommendTipView.dismissTip(true);
            } else {
                musicRecommendTipView.clearMusicTrack();
            }
        }
        messageHandler.removeMessages(2);
        if (captionTipView != null) {
            captionTipView.dismissAndRelease();
            if(progressCircle.getVisibility()!= View.GONE){
                progressCircle.setVisibility(View.GONE);
            }
            captionTipView = null;
        }
        crashAbnormal = false;
        hasShownGuide = true;
        dispatchSaveStateChange(false);
        // The draft is saved before any export settings change the live timeline.
        saveDraft(true, false);

        String resolution = VideoUtils.getPrefString(EditorActivity.this,
                "pref_choose_resolution_ratio", "1080P");
        // Short edge of the exported video for the chosen resolution
        int videoMaxSize;
        switch (resolution) {
            case "2K/4K":
                videoMaxSize = 1440;
                break;
            case "1080P":
                videoMaxSize = 1080;
                break;
            case "720P":
                videoMaxSize = 720;
                break;
            case "480P":
                videoMaxSize = 480;
                break;
            // Any unrecognised preference value exports with a 1080 short edge.
            default:
                videoMaxSize = 1080;
        }
        editorControlView.refreshStates();

        boolean isChangeHierarchy = false;
        if(topState instanceof EditorPipState){
            EditorPipState editorPipState = (EditorPipState)topState;
            isChangeHierarchy = editorPipState.isSelectionEnabled();
        }
        Size size = computeExportSize(this.aspectRatio, videoMaxSize);
        // This copy goes into the holder before the crop region, aspect ratio and resolution are
        // applied, so it holds the timeline as edited. The draft below uses a second clone taken
        // after those settings.
        ITimeline cloneTra = editorEngine.getTimeline().clone();
        IntentDataHolder.getInstance().putExtra("template_release_timeline", cloneTra);
        if (!isMovieTemplate()) {
            editorEngine.setCropRegion(size.getWidth(), size.getHeight());
        }
        editorEngine.getTimeline().setCurrentAspectRatio(this.aspectRatio);
        editorEngine.getTimeline().setNodeResolution(
                VideoUtils.getPrefString(this, "pref_choose_resolution_ratio", "1080P"));
        ITimeline node = editorEngine.getTimeline();
        if (node == null) {
            Debugger.logError("EditorActivity_TAG", "currentTimeline is null");
            return;
        }
        // A failed clone launches nothing and only logs.
        ITimeline clone = node.clone();
        if (clone == null) {
            Debugger.logError("EditorActivity_TAG", "Failed to clone timeline");
        } else {
            boolean flag = false;
            // With a guest package set, the original size is reset to 0x0 and editMode is left
            // unchanged. clipStartIndex receives the video height and clipEndIndex the width.
            if (!TextUtil.isEmpty(aiCacheStackId)) {
                Size zeroSize = new Size(0, 0);
                editorEngine.getTimeline().setOriginalSize(zeroSize);
                Size originalSize = editorEngine.getVideoSize();
                int height = originalSize.getHeight();
                int width = originalSize.getWidth();
                clipStartIndex =height;
                clipEndIndex =width;
                // For an overseas user and either of the two listed package ids, an empty
                // selectedPaths returns without reporting. A result index other than -1 sets flag,
                // which records the compile as failed and skips the launch.
                if (SystemUtils.isOverseaUser() && "com.heytap.pictorial".equals(aiCacheStackId)
                        || SystemUtils.isOverseaUser() && "com.coloros.pictorial".equals(aiCacheStackId)) {
                    if (selectedPaths.isEmpty()) {
                        return;
                    } else {
                        int resultIndex = findResultIndex();
                        flag = resultIndex != -1;
                    }
                }
            } else if (isAiEditor) {
                editMode = "ai_edit";
            } else {
                editMode = "manual_edit";
            }
            if(flag){
                compileStatus = "fail";
                initCompileStatistics();
            }else{
                compileStatus = "sucess";
                initCompileStatistics();
                WorksEntity mWorks = new WorksEntity();
                mWorks.setAiTemplateEnterType(displayMode);
                DraftInfo draftInfo = new DraftInfo(mWorks);
                draftInfo.timeline = clone;
                draftInfo.aiCaptionsCache = getCache();
                draftInfo.pickerItems = userSegmentSelector.getPickerItemList();
                IntentDataHolder.getInstance().putExtra("data_extra_draft_info", draftInfo);

                Intent intentToCompile = new Intent(EditorActivity.this, CompileActivity.class);
                intentToCompile.putExtra("editor_video_height", size.getHeight());
                intentToCompile.putExtra("extra_info", extraInfo);
                intentToCompile.putExtra("editor_video_width", size.getWidth());
                intentToCompile.putExtra("editor_video_resolution", resolution);
                intentToCompile.putExtra("editor_from_draft", isFromDraft(getIntent()));
                intentToCompile.putExtra("editor_video_id", aiRequestId);
                intentToCompile.putExtra("editor_need_save_draft", hasPendingSave());
                intentToCompile.putExtra("editor_has_go_to_reselect", aiModeEnabled);
                intentToCompile.putExtra("editor_is_from_import_clip", fromImportClip);
                intentToCompile.putExtra("guest_package_name", aiCacheStackId);
                intentToCompile.putExtra("editor_is_auto_music", isTemplateApplied());
                intentToCompile.putExtra("re_modified_type", getIntent().getStringExtra("re_modified_type"));
                if (isAiEditor) {
                    intentToCompile.putExtra("expId", TemplateManager.getInstance().getExperienceId(this));
                }else{
                    intentToCompile.putExtra("expId", expId);
                }
                intentToCompile.putExtra("expParam", expParam);
                // The AI editor reports its own extract-replace flag. The manual editor asks
                // operationSaveHelper instead.
                boolean usedReplace = isAiEditor ? fromExtractReplace : operationSaveHelper.isUsedReplace(getApplicationContext());
                intentToCompile.putExtra("editor_is_used_replace", usedReplace);
                intentToCompile.putExtra("key_clip_lable", clipLabels);
                intentToCompile.putExtra("key_lable_detail", aiMediaDetail);
                intentToCompile.putExtra("is_order", faceStickerTipShown);
                intentToCompile.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", getIntent().getBooleanExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false));
                intentToCompile.putExtra("from_ai_editor", isAiEditor);
                int requestCode;
                // The request code is 5 while seeking and 1 otherwise. It can be overwritten with
                // 4 further down.
                if(isSeeking){
                    requestCode=5;
                }else{
                    requestCode=1;
                }
                Debugger.logDebug("EditorActivity_TAG", "onClick,source, " + requestCode);
                intentToCompile.putExtra("compile_source", requestCode);
                intentToCompile.putExtra("is_recommend", isCaptionEditing);
                intentToCompile.putExtra("is_change_hierarchy", isChangeHierarchy);
                intentToCompile.putExtra("topic_label", getIntent().getStringExtra("topic_label"));
                intentToCompile.putExtra("word_info", getIntent().getStringExtra("word_info"));
                EditorStateManager oldStateManager = editorControlView.getEditorStateManager();
                if (oldStateManager != null) {
                    EditorBaseState baseState = oldStateManager.getPreviewState();
                    if(baseState instanceof EditorTemplateState){
                        EditorTemplateState templateState = (EditorTemplateState) baseState;
                        EditorTemplateUIController uiobj =
                                (EditorTemplateUIController) templateState.getUiController();
                        if (uiobj != null) {
                            String selectedId = uiobj.getSelectedTabId();
                            if (!TextUtils.isEmpty(selectedId)) {
                                intentToCompile.putExtra("template_category", selectedId);
                            }
                            intentToCompile.putExtra("ai_position", String.valueOf(uiobj.removeBottomViews()));
                            intentToCompile.putExtra("ai_position_category", String.valueOf(uiobj.getSelectedIndexOffset()));
                            // The template count is sent once and then reset, so the next export
                            // counts from zero.
                            intentToCompile.putExtra("template_cnt", String.valueOf(revision));
                            revision = 0;
                        }
                    }
                }
                if (!TextUtils.isEmpty(oapsUrl)) {
                    intentToCompile.putExtra("oaps_url", oapsUrl);
                }
                intentToCompile.putExtra("is_from_editor_sdk", hasUnsavedChanges);
                intentToCompile.putExtra("editor_sdk_out_put_path", cachedPath);
                Long l = cachedDuration;
                intentToCompile.putExtra("last_modified_time_in_millis",
                        l != null ? l.longValue() : -1L);
                // This is a one-shot flag. It is cleared after being sent, so a later export from
                // the same screen does not repeat it.
                if (isAlbumShareClick) {
                    intentToCompile.putExtra("editor_album_share_click", isAlbumShareClick);
                    isAlbumShareClick = false;
                }
                intentToCompile.putExtra("add_output_time_in_output_file_name", addOutputTimeInFileName);
                String sourcePage = getIntent().getStringExtra("source_page");
                String sourceFunction = getIntent().getStringExtra("source_function");
                String sourceFunctionCategory = getIntent().getStringExtra("source_function_category");
                String sourceFunctionId = getIntent().getStringExtra("source_function_id");
                String sourceFunctionCategoryPosition = getIntent().getStringExtra("source_function_category_position");
                String sourceFunctionPosition = getIntent().getStringExtra("source_function_position");
                intentToCompile.putExtra("source_page", sourcePage);
                intentToCompile.putExtra("source_function", sourceFunction);
                intentToCompile.putExtra("source_function_category", sourceFunctionCategory);
                intentToCompile.putExtra("source_function_id", sourceFunctionId);
                intentToCompile.putExtra("source_function_category_position", sourceFunctionCategoryPosition);
                intentToCompile.putExtra("source_function_position", sourceFunctionPosition);
                // key_from is forwarded only for these two values. Any other origin is dropped.
                if ("unlock_material".equals(keyFrom) || "ugc_template".equals(keyFrom)) {
                    intentToCompile.putExtra("key_from", keyFrom);
                }
                intentToCompile.putExtra("unlock_material_id", unlockMaterialId);
                intentToCompile.putExtra("limitTaskId", limitTaskInfo);
                intentToCompile.putExtra("sample_id", getIntent().getStringExtra("sample_id"));
                intentToCompile.putExtra("third_call_package_name", aiCacheStackId);
                if (this instanceof MyMomentUndertakeActivity) {
                    MyMomentUndertakeActivity activity = (MyMomentUndertakeActivity) EditorActivity.this;
                    if (!activity.moreEditShown) {
                        intentToCompile.putExtra("from_my_moment", true);
                        Debugger.logDebug("EditorActivity_TAG", "[gotoCompileActivity] CompileActivity.KEY_FROM_MY_MOMENT = true");
                    }
                }
                String mutiTemplateId = getMutiTemplateId();
                if (!TextUtils.isEmpty(mutiTemplateId)) {
                    intentToCompile.putExtra("muti_template_id", mutiTemplateId);
                }
                // Putting the same key again replaces the earlier compile_source, so source type 1
                // always exports as 4.
                if (compileSourceType == 1) {
                    intentToCompile.putExtra("compile_source", 4);
                }
                // Sent once, then cleared.
                if (aiClipDetail != null) {
                    intentToCompile.putExtra("ai_clip_detail", aiClipDetail);
                    aiClipDetail = null;
                }
                startActivityForResult(intentToCompile, 500);
                reportTotalDuration("generate");
                hasCaptionEdits = true;
                VideoUtils.saveBoolean(this, "has_go_to_compile_activity", true);
            }
        }
    }

    /**
     * Adds a keyframe to a main-track clip at the playhead, using the clip's type-1 transform
     * effect. A clip without that effect is left untouched.
     */
    private void updateClipKeyFrame(IVideoClip videoClip) {
        TimelineViewModel viewModel;
        BaseVideoClipEffect matrixEffect = videoClip.getEffectByType(1);
        if (matrixEffect == null)
            return;
        long trimIn = videoClip.getTrimIn();
        // Image clips (video type 1) are measured from the image trim-in instead of the video
        // trim-in.
        if (videoClip.getVideoType() == 1) {
            trimIn = videoClip.getImageTrimIn();
        }
        BaseKeyFrameInfo frameInfo = new BaseKeyFrameInfo();
        // The keyframe time is in source time, computed as playhead minus clip in-point plus
        // trim-in. Example: playhead 5,000,000, in-point 3,000,000 and trim-in 1,000,000 give
        // 3,000,000.
        frameInfo.setTime(editorEngine.getCurrentPosition() - videoClip.getInPoint() + trimIn);
        // With existing keyframes, the values are sampled from the interpolated curve at the time
        // inside the clip, which excludes trim-in. Without keyframes, the static values are taken.
        if (matrixEffect.hasKeyframe()) {
            long timeInClip = editorEngine.getCurrentPosition() - videoClip.getInPoint();
            frameInfo.setX(matrixEffect.getFloatValAtTime("Trans X", timeInClip));
            frameInfo.setY(matrixEffect.getFloatValAtTime("Trans Y", timeInClip));
            frameInfo.setScaleX(matrixEffect.getFloatValAtTime("Scale X", timeInClip));
            frameInfo.setScaleY(matrixEffect.getFloatValAtTime("Scale Y", timeInClip));
            frameInfo.setRotation(matrixEffect.getFloatValAtTime("Rotation", timeInClip));
        } else {
            frameInfo.setX(matrixEffect.getLocalFloatValue("Trans X"));
            frameInfo.setY(matrixEffect.getLocalFloatValue("Trans Y"));
            frameInfo.setScaleX(matrixEffect.getLocalFloatValue("Scale X"));
            frameInfo.setScaleY(matrixEffect.getLocalFloatValue("Scale Y"));
            frameInfo.setRotation(matrixEffect.getLocalFloatValue("Rotation"));
        }
        videoClip.addKeyFrame(frameInfo);
        EditorPreviewState previewState = getPreviewState();
        if (previewState != null) {
            viewModel = (TimelineViewModel) ((EditorPreviewUIController) previewState.getUiController()).getTimelineViewModelRef().get();
            if (viewModel != null) {
                // Selects the new keyframe at the same source time so the timeline highlights it,
                // then redraws the selected clip.
                viewModel.setSelectedKeyFrameTime(editorEngine.getCurrentPosition() - videoClip.getInPoint() + trimIn);
                ClipViewWrapper wrapper = viewModel.getSelectedWrapper();
                if (wrapper != null) {
                    wrapper.invalidateClip();
                }
            }
        }
        EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
        if (topState != null) {
            topState.getUiController().updateClip(videoClip, true, false, null, false);
        }
        changeKeyFrameIconStatus(true, false, false, "main", true);
    }

    /**
     * Writes a clip's keyframe list back into its transform effect. A null clip, or a null or
     * empty list, does nothing.
     */
    private void saveClipKeyFrames(IVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        List<BaseKeyFrameInfo> keyframes = videoClip.getKeyFrameList();
        if (keyframes == null || keyframes.isEmpty()) {
            return;
        }
        // In keyframe mode, only the keyframe whose time equals the timeline's selected time takes
        // the effect's current values. That time stays -1 when no view model is available.
        if (isKeyFrameModeEnabled) {
            long trimIn = videoClip.getTrimIn();
            long focusedKeyFrameTime = -1;
            EditorPreviewState previewState = getPreviewState();
            if (previewState != null) {
                TimelineViewModel viewModel = (TimelineViewModel) ((EditorPreviewUIController) previewState.getUiController()).getTimelineViewModelRef().get();
                if (viewModel != null) {
                    focusedKeyFrameTime = viewModel.getSelectedKeyFrameTime();
                }
            }
            BaseVideoClipEffect matrixEffect;
            // Main-track clips use the type-1 effect with local values. Other clips use "Transform
            // 2D" with plain values. Either branch returns if its effect is missing.
            if (videoClip.isInMainTrack()) {
                long rectify = videoClip.getVideoType() == 1 ? videoClip.getImageTrimIn() : trimIn;
                matrixEffect = videoClip.getEffectByType(1);
                if (matrixEffect == null) {
                    return;
                }
                for (BaseKeyFrameInfo info : keyframes) {
                    if (info.getTime() == focusedKeyFrameTime) {
                        info.setX(matrixEffect.getLocalFloatValue("Trans X"));
                        info.setY(matrixEffect.getLocalFloatValue("Trans Y"));
                        info.setScaleX(matrixEffect.getLocalFloatValue("Scale X"));
                        info.setScaleY(matrixEffect.getLocalFloatValue("Scale Y"));
                        info.setRotation(matrixEffect.getLocalFloatValue("Rotation"));
                        break;
                    }
                }
                // The keyframe effect is re-added on the main track only when more than one
                // keyframe exists.
                if (keyframes.size() > 1) {
                    videoClip.addKeyframeEffect(matrixEffect, editorEngine.getWidth(), editorEngine.getHeight());
                }
                // For main-track image clips, trim-in is replaced by the image trim-in only now,
                // after the focused match. The write loop below then uses it, while other clips
                // keep the video trim-in.
                trimIn = rectify;
            } else {
                matrixEffect = videoClip.getEffect("Transform 2D");
                if (matrixEffect == null) {
                    return;
                }
                for (BaseKeyFrameInfo info : keyframes) {
                    if (info.getTime() == focusedKeyFrameTime) {
                        info.setX(matrixEffect.getFloatValue("Trans X"));
                        info.setY(matrixEffect.getFloatValue("Trans Y"));
                        info.setScaleX(matrixEffect.getFloatValue("Scale X"));
                        info.setScaleY(matrixEffect.getFloatValue("Scale Y"));
                        info.setRotation(matrixEffect.getFloatValue("Rotation"));
                        break;
                    }
                }
            }
            // Converts each source-time keyframe to effect time by subtracting trim-in. Example:
            // keyframe time 3,000,000 with trim-in 1,000,000 is written at 2,000,000.
            for (BaseKeyFrameInfo info : keyframes) {
                matrixEffect.setFloatValAtTime("Trans X", info.getX(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Trans Y", info.getY(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Scale X", info.getScaleX(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Scale Y", info.getScaleY(), info.getTime() - trimIn);
                matrixEffect.setFloatValAtTime("Rotation", info.getRotation(), info.getTime() - trimIn);
            }
        } else {
            // Outside keyframe mode, a non-main clip only notifies the top state. A main-track
            // clip gains a new keyframe at the playhead.
            if (!videoClip.isInMainTrack()) {
                EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
                if (topState != null) {
                    topState.onTrackStateChanged(false,false);
                }
            } else {
                updateClipKeyFrame(videoClip);
            }
        }
    }

    /**
     * Shows each reference line when the center lies within 0.1 of zero on that axis. The vertical
     * line follows x and the horizontal line follows y, so x = 0.05 shows the vertical line and x
     * = -0.2 hides it. A null point leaves both lines as they were.
     */
    private void refreshReferenceLineVisibility(PointF centerPoint) {
        Debugger.logDebug("EditorActivity_TAG","refreshReferenceLineVisibility,centerPoint："+centerPoint);
        if(centerPoint == null)return;
        if (Math.abs(centerPoint.x) < 0.1f) {
            setVerticalReferenceLineVisible(true);
        } else {
            setVerticalReferenceLineVisible(false);
        }

        if (Math.abs(centerPoint.y) < 0.1f) {
            setHorizontalReferenceLineVisible(true);
        } else {
            setHorizontalReferenceLineVisible(false);
        }
    }

    /**
     * Reports pip gestures by source. Source 1 is translation and reports oper_type 3. Source 2 is
     * scale and rotation: scale up sends 0, scale down sends 1, rotation sends 2, and both can
     * fire in one call. Other sources report nothing.
     */
    private void reportPipTouchUp(float scaleX, float rotation, float transX, float transY, int source, BaseStatistic statistic) {
        Debugger.logDebug("EditorActivity_TAG",
                "onTouchUp EditPipVideoClip. pip video degree:" + rotation
                        + " scaleX:" + scaleX + " transX:" + transX + " transY:" + transY);
        switch (source) {
            case 1:
                // The difference from the last reported translation is checked, and the baseline
                // moves only when a report is sent.
                if (StatisticsHelper.hasNonZeroOffset(transX - fadeInLevel, transY - fadeOutLevel)) {
                    fadeInLevel = transX;
                    fadeOutLevel = transY;
                    StatisticsEvent driftEvent = statistic.createEvent("pic_oper");
                    driftEvent.putParam("oper_type", "3");
                    statistic.dispatchReport(new BaseStatistic.EventReport(driftEvent, true));
                }
                break;
            case 2:
                // Float.compare also counts 0.0 against -0.0 as a change, where == would not.
                int scaleSign = Float.compare(scaleX, lastScaleX);
                if (scaleSign != 0) {
                    lastScaleX = scaleX;
                    StatisticsEvent scaleEvent = statistic.createEvent("pic_oper");
                    String scaleCode;
                    if (scaleSign > 0) {
                        scaleCode = "0";
                    } else {
                        scaleCode = "1";
                    }
                    scaleEvent.putParam("oper_type", scaleCode);
                    statistic.dispatchReport(new BaseStatistic.EventReport(scaleEvent, true));
                }
                if (Float.compare(rotation, lastRotation) != 0) {
                    lastRotation = rotation;
                    StatisticsEvent rotateEvent = statistic.createEvent("pic_oper");
                    rotateEvent.putParam("oper_type", "2");
                    statistic.dispatchReport(new BaseStatistic.EventReport(rotateEvent, true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while previewView is null.
     */
    final void setHorizontalReferenceLineVisible(boolean isVisible) {
        Debugger.logDebug("EditorActivity_TAG","setHorizontalReferenceLineVisibility, visible:"+isVisible);
        if(previewView!=null) {
            previewView.setHorizontalReferenceLineVisibility(isVisible);
        }
    }

    /**
     * Does nothing while previewView is null.
     */
    public void setVerticalReferenceLineVisible(boolean isVisible) {
        Debugger.logDebug("EditorActivity_TAG","setVerticalReferenceLineVisibility, visible:"+isVisible);
        if(previewView!=null) {
            previewView.setVerticalReferenceLineVisibility(isVisible);
        }
    }

    /**
     * Returns the average of the first and third points. For example, (0,0) and (4,2) give (2,1).
     * Fewer than three points, or a null list, returns null.
     */
    private PointF calculateMidPoint(List<PointF> points) {
        if (points == null || points.size() <= 2) {
            return null;
        }
        PointF midPoint = new PointF();
        midPoint.set((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2);
        return midPoint;
    }

}
