package com.coloros.videoeditor.editor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.utils.ViewUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.EditUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditorActivity extends BaseActivity
        implements View.OnClickListener, EditorStateContext, AiCacheSaveHelper.IAiCacheCallback,
        OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener,
        EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener,
        ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    protected EditorEngine editorEngine;
    protected boolean isInitialized = false;
    protected String sourcePath;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoPlay2 = true;
    protected String aiCacheStackId = null;
    protected boolean isSeeking = false;
    protected boolean isExporting = false;
    protected boolean hasUnsavedChanges = false;
    protected boolean isAlbumShareClick = false;
    protected boolean faceStickerTipShown = false;
    private boolean hasCaptionEdits = false;
    BaseCaption selectedCaption = null;
    private int selectedIndex = -1;
    private String aiClipDetail;
    protected ArrayList<String> selectedPaths;
    private int columnIndex;
    protected EditorPreviewView previewView;
    protected EditorControlView editorControlView;
    protected EditorStatistics editorStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    protected AiEditorStatistics aiEditorStatistics;
    protected String expId;

    protected String expParam;
    protected long aiRequestId = -1L;
    private String captionText;
    private String editMode;
    private String compileStatus;
    protected OperationSaveHelper operationSaveHelper;
    private static int previewWidth = 0;
    private static int previewHeight = 0;
    private ViewGroup editorContainer;
    private SuitableSizeG2TextView firstAdjustText;
    private SuitableSizeG2TextView secondAdjustText;
    private SuitableSizeG2TextView thirdAdjustText;
    private SuitableSizeG2TextView fourthAdjustText;
    private SuitableSizeG2TextView fifthAdjustText;
    private EditorAspectRatioAdjustView aspectRatioAdjustView;
    private RelativeLayout aspectRatioLayout;
    String captionSourceType;
    private ViewGroup musicTipContainer;
    private CustomAlertDialog customAlertDialog;
    private TextView mattingProgressText;
    private View mattingProgressLayout;
    private int cropMode;
    private int sourceWidth;
    private int sourceHeight;
    private int launchMode = -1;

    protected void onActivityResultHandled(int requestCode, Intent data) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayerError(int errorCode, String message) {

    }

    @Override
    public void onPlayerInfo(int infoCode, String message) {

    }

    @Override
    public void onSeekPositionChanged(long position, boolean fromUser) {

    }

    @Override
    public void onVideoEffectChanged(BaseVideoClipEffect effect) {

    }

    private void updateTimelineState(boolean inSeek, boolean needRefreshUi) {
    }

    /**
     * Reports the page duration when the user leaves with the home key. Other close-system-dialog
     * reasons, such as the recent-apps key, are ignored.
     */
    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The reason extra may be missing, so it is checked for null before comparing.
                if (reason != null && reason.equals("homekey")) {
                    reportTotalDuration("home_out");
                }
            }
        }
    }
    /**
     * Reports the total time on this page since pageStartTime, in milliseconds. It does nothing
     * until editorStatistics exists. The template_id parameter carries cropMode.
     */
    private void reportTotalDuration(String durationType) {
        if (null == editorStatistics) {
            return;
        }
        StatisticsEvent event = editorStatistics.createEvent("total_duration");
        event.putParam("duration_type", durationType).
                putParam("page_duration", String.valueOf(System.currentTimeMillis() -
                pageStartTime)).putParam("template_id", String.valueOf(cropMode));
        // is_oper is added only when the save helper exists. It is "true" when there is at least
        // one operation that can be undone.
        if (null != operationSaveHelper) {
            event.putParam("is_oper", operationSaveHelper.canUndo() ? "true" : "false");
        }
        // The source path goes out as import_status only while there are unsaved changes;
        // otherwise the key is left off the event.
        if (hasUnsavedChanges) {
            event.putParam("import_status", sourcePath);
        }
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Looks for the first selected path that yields a valid index and stores it in columnIndex.
     * Returns 0 when one is found, -1 otherwise.
     */
    private int updateColumnIndex() {
        // selectedPaths must be non-null. Each failed lookup leaves columnIndex at -1. With an
        // empty list, columnIndex keeps its previous value.
        Iterator<String> iterator = selectedPaths.iterator();
        while (iterator.hasNext()) {
            columnIndex = EditUtils.getCompatibleIndex(this, iterator.next(), editorEngine, sourceWidth, sourceHeight);
            if (columnIndex != -1) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void onEngineReady() {

    }

    private long pageStartTime;

    public String getSessionId() {
        return expId;
    }

    public String getTemplateName() {
        return expParam;
    }

    public long getAiRequestId() {
        return aiRequestId;
    }

    public void setResourceSize(String detail) {
        aiClipDetail = detail;
    }

    private EditViewModel editViewModel;

    private CaptionTemplateRectListener captionTemplateRectListener;

    float zoomScale = 1.0f;

    private boolean isFirstLaunch = true;

    /**
     * This returns isFirstLaunch, which starts true until setPreviewReady changes it.
     */
    public boolean isPreviewReady() {
        return isFirstLaunch;
    }

    public void setPreviewReady(boolean isSet) {
        isFirstLaunch = isSet;
    }

    public boolean isLaunchModeOne() {
        return launchMode == 1;
    }

    /**
     * This sets autoPlay2 and nothing else.
     */
    public void setTouchEnabled(boolean enabled) {
        autoPlay2 = enabled;
    }

    private boolean isMuted;
    private boolean isAbTestEnabled = false;
    /**
     * This only stores the flag in isMuted, which isTemplateApplied returns.
     */
    public void setTemplateApplied(boolean applied) {
        isMuted = applied;
    }

    public boolean isTemplateApplied() {
        return isMuted;
    }

    /**
     * This only stores the flag in isAbTestEnabled, which isTemplateDownloading returns.
     */
    public void setTemplateDownloading(boolean isDownloading) {
        isAbTestEnabled = isDownloading;
    }

    public boolean isTemplateDownloading() {
        return isAbTestEnabled;
    }

    /**
     * Any source extra missing from the launching intent is passed on as null.
     */
    private void fillSourceParams(EditorStatistics statistic, StatisticsEvent event) {
        Intent intent = getIntent();
        String sourcePage = intent.getStringExtra("source_page");
        String sourceFunction = intent.getStringExtra("source_function");
        String sourceCategory = intent.getStringExtra("source_function_category");
        String functionId = intent.getStringExtra("source_function_id");
        String categoryPosition = intent.getStringExtra("source_function_category_position");
        String functionPosition = intent.getStringExtra("source_function_position");

        statistic.addSourceParams(event, sourcePage, sourceFunction, sourceCategory, functionId, categoryPosition, functionPosition);
    }

    public void reportExpose(JsonArray jsonArray) {
        if (null == aiEditorStatistics) {
            return;
        }
        // This is the exposure event for page "116"; the item list goes out as one JSON string.
        StatisticsEvent event = aiEditorStatistics.createPageEvent("116", "expose");
        aiEditorStatistics.setPrePageId(captionText);
        // -1 means no AI request; it is reported as an empty video id.
        aiEditorStatistics.setVideoId(aiRequestId == -1 ? "" : (aiRequestId + ""));
        event.putParam("item", jsonArray.toString());
        aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    public void reportResourceDownload(String resourceType,String resourceSize,String function_id, long costTime, String resultType, String failReason, int functionPosition) {
        if (null == timeConsumingStatistics) {
            return;
        }
        StatisticsEvent event = timeConsumingStatistics.createEvent("resource_download");
        event.putParam("function", resourceType);
        event.putParam("function_id", function_id);
        event.putParam("resource_size", resourceSize);
        event.putParam("function_position", String.valueOf(functionPosition));
        event.putParam("download_duration", String.valueOf(costTime));
        event.putParam("download_status", resultType);
        event.putParam("download_fail_reason", failReason);
        timeConsumingStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * editorStatistics and editorEngine must be set before this runs. The template ids are read
     * from the current timeline.
     */
    private void initStatistics2() {
        reportAutoTemplateId();
        editorStatistics.getClickGenerateStatistics().setPageName(getClass().getSimpleName());
        editorStatistics.getClickGenerateStatistics().setUserId(UserInfoHelper.getInstance().getUserInfo().getUserId());
        editorStatistics.getClickGenerateStatistics().setAiCacheStackId(aiCacheStackId);
        editorStatistics.getClickGenerateStatistics().setCompileStatus(compileStatus);
        editorStatistics.getClickGenerateStatistics().setColumnIndex(columnIndex);
        editorStatistics.getClickGenerateStatistics().setEditMode(editMode);
        editorStatistics.getClickGenerateStatistics().setTemplateIds(StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()));
        editorStatistics.getClickGenerateStatistics().report();
    }

    public void refreshTemplateState() {
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        if(editorStateManager != null){
            EditorBaseState eidtState = editorStateManager.getPreviewState();
            // Only a template preview state has time options to refresh; other states are left
            // alone.
            if(eidtState instanceof EditorTemplateState){
                EditorTemplateState state = (EditorTemplateState)eidtState;
                state.updateTimeOption();
            }
        }
    }

    private void clearCaptionSelection2() {


    }

    /**
     * A null clip leaves the progress view untouched. Without a view model the progress is always
     * shown. Otherwise it is shown only for the clip under the playhead in key-frame mode, or for
     * the selected clip, matched by track and clip index.
     */
    private void updateMattingProgress(IVideoClip clip, int progress) {
        if (clip == null) {
            return;
        }
        boolean shouldShow = true;
        IVideoClip currentNode = null;
        if (editViewModel != null) {
            TimelineViewModel viewModel = editViewModel.getTimelineViewModel();
            if (viewModel != null && editorEngine != null) {
                ClipModel node;
                if (viewModel.isKeyFrameEnabled()) {
                    long currentPosition = editorEngine.getCurrentPosition();
                    node = viewModel.getClipAt(currentPosition);
                } else {
                    node = viewModel.getSelectedVideoClip();
                }
                currentNode = node != null ? (IVideoClip) node.getClip() : null;
            }

            shouldShow = currentNode != null && currentNode.getTrackIndex() == clip.getTrackIndex() && currentNode.getClipIndex() == clip.getClipIndex();
        }
        Debugger.logDebug("EditorActivity_TAG", "updateMattingProgress show:" + shouldShow);
        if (shouldShow) {
            showMattingProgress(progress);
        } else {
            hideMattingProgress();
        }

    }

    private void showMattingProgress(int progress) {

        // Visibility is changed only when needed; the text is refreshed on every call.
        if (mattingProgressLayout.getVisibility() != View.VISIBLE) {
            mattingProgressLayout.setVisibility(View.VISIBLE);

        }
        mattingProgressText.setText(String.format(getResources().getString(R.string.matting_processing), progress));
    }

    private void hideMattingProgress() {

        mattingProgressLayout.setVisibility(View.GONE);

    }

    public boolean isPointInCaption(BaseCaption baseCaption, int width, PointF point) {
        if (editorEngine == null || baseCaption == null) {
            return false;
        }
        List<PointF> localBounds = baseCaption.getCaptionBoundingVertices(width);
        // Fewer than four vertices cannot form the quadrilateral built below, so the point counts
        // as outside.
        if (localBounds == null || localBounds.size() < 4) {
            return false;
        }
        List<PointF> bounds = new ArrayList<>();
        for (int i = 0; i < localBounds.size(); ++i) {
            PointF scaled = editorEngine.scalePoint(localBounds.get(i));
            // Vertices the engine cannot scale are dropped rather than failing the whole test.
            if (scaled != null) {
                bounds.add(scaled);
            }
        }
        if (bounds.size() == 0) {
            return false;
        }
        int timelinePadding = getResources().getDimensionPixelSize(R.dimen.editor_caption_timeline_padding);
        // This is the diagonal of a padding-by-padding square, padding times root two. A padding
        // of 10 px gives about 14.14 px. The square is computed in int before widening to double.
        double paddingRange = Math.sqrt(2 * timelinePadding * timelinePadding);
        // After this call, bounds supplies the polygon corners, so the hit area includes the
        // padding.
        ViewUtils.expandPointsOutward(bounds, paddingRange);
        RectF rectF = new RectF();
        // 创建Path对象，并添加点以形成不规则多边形
        Path path = new Path();
        path.moveTo(bounds.get(0).x, bounds.get(0).y); // 第一个点
        path.lineTo(bounds.get(1).x, bounds.get(1).y); // 第二个点
        path.lineTo(bounds.get(2).x, bounds.get(2).y); // 第三个点
        path.lineTo(bounds.get(3).x, bounds.get(3).y); // 第四个点
        path.close(); // 闭合路径
        // Only the first four points are used. The bounding rectangle is computed so it can serve
        // as the Region clip below.
        path.computeBounds(rectF, true);
        // 创建一个Region，用于表示不规则多边形
        Region polygonRegion = new Region();
        // 以多边形的外接矩形作为Region的裁剪范围
        polygonRegion.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));

        // This is a side effect of the hit test: with no caption selected, the source type becomes
        // "video" whether or not the point hits.
        if (selectedCaption == null) {
            captionSourceType = "video";
        }

        // Touch coordinates are truncated to int to match the Region's integer grid.
        return polygonRegion.contains((int) point.x, (int) point.y);
    }

    public void dismissTipViews() {
        if (captionTipView != null ) {
            if (captionTipView.isTipShowing()) {
                captionTipView.dismissPopup();
            }
        }
        if (captionTipView2 != null) {
            if (captionTipView2.isTipShowing()) {
                captionTipView2.dismissPopup();
            }
        }
    }

    private CommonTipView captionTipView;

    private MusicRecommendTipView musicRecommendTipView;

    private CommonTipView captionTipView2;

    private NodeSeekBar nodeSeekBar;

    public boolean aiModeEnabled;

    /**
     * The dialog is created once and reused. The button and dismiss listeners are set again on
     * every show, so they capture this call's isAdd, isAddSound and isTemplate.
     */
    public void showDeleteCaptionDialog(boolean isAdd, boolean isAddSound, boolean isTemplate) {
        if (customAlertDialog == null) {
            customAlertDialog = CustomAlertDialog.createDeleteDialog(this, 5);
        }
        if (!customAlertDialog.isShowing()) {
            customAlertDialog.setMessage(getString(R.string.editor_text_read_added_tts_is_delete))
                    .setNeutralButton(R.string.editor_text_read_delete_text_and_audio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                            // Removing the audio comes first because deleteMusicByCaption finds
                            // the read-aloud clip through the caption, or the template's first
                            // caption, before that caption is removed.
                            deleteMusicByCaption(isTemplate);
                            if (isTemplate) {
                                if (captionTemplateRectListener != null) {
                                    captionTemplateRectListener.removeCaptionTemplate(isAddSound);
                                }
                            } else {
                                // A selected caption with empty text never keeps sound, so
                                // isAddSound is forced to false.
                                applyEditState(isAdd, selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText()) ? false : isAddSound);
                            }
                        }
                    }).setPositiveButton(R.string.editor_text_read_delete_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                            if (isTemplate) {
                                if (captionTemplateRectListener != null) {
                                    captionTemplateRectListener.removeCaptionTemplate(isAddSound);
                                }
                            } else {
                                applyEditState(isAdd, selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText()) ? false : isAddSound);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                        }
                    });

            // This runs after every dismiss, including those done inside the button handlers. For
            // a non-template caption with empty text, applyEditState(isAdd, false) therefore also
            // follows a button action.
            customAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isTemplate) {
                        if (selectedCaption != null && TextUtil.isEmpty(selectedCaption.getText())) {
                            applyEditState(isAdd, false);
                        }
                    }
                }
            });

            customAlertDialog.show();
            customAlertDialog.setPositiveTextColor(getResources().getColor(R.color.white));
            customAlertDialog.setNeutralTextColor(getResources().getColor(R.color.white));
        }
    }

    private void deleteMusicByCaption(boolean isTemplate) {
        IAudioTrack audioTrack = null;
        IAudioClip audioClip = null;
        BaseCaption changeCaption = null;
        if (isTemplate) {
            // In template mode only the first caption of the template is checked for linked audio.
            // A missing or empty template means nothing is removed.
            if (captionTemplateRectListener != null && captionTemplateRectListener.getCaptionTemplate() != null && !captionTemplateRectListener.getCaptionTemplate().getCaptionList().isEmpty()) {
                changeCaption = captionTemplateRectListener.getCaptionTemplate().getCaptionList().get(0);
            }
        } else {
            changeCaption = selectedCaption;
        }
        if (changeCaption == null) {
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return;
        }
        List<IAudioTrack> audioTrackList = timeline.getAudioTrackList();
        for (IAudioTrack audioTrack1 : audioTrackList) {
            if (audioTrack1 == null) {
                Debugger.logError("EditorActivity_TAG", "deleteMusicByCaptionSoundPath: audio track is null");
                continue;
            }
            for (IAudioClip audioClip1 : audioTrack1.getClipList()) {
                // A text-read id of 0 means the caption has no read-aloud audio, so it never
                // matches.
                if (changeCaption.getTextReadId() != 0 && changeCaption.getTextReadId() == audioClip1.getTextReadId()) {
                    audioClip = audioClip1;
                    audioTrack = audioTrack1;
                    // This exits only the clip loop; the track loop continues. If several tracks
                    // match, the match in the last such track is the one removed.
                    break;
                }
            }
        }
        if (audioClip == null) {
            return;
        }
        audioTrack.removeClip(audioClip.getClipIndex(), true);
        // The now-empty track is removed only when it is the last audio track. Removing the last
        // track leaves the indices of the remaining tracks unchanged.
        if (audioTrack.getClipCount() == 0 && timeline.getTrackIndex(audioTrack) == timeline.getAudioTrackCount() - 1) {
            timeline.removeAudioTrack(timeline.getTrackIndex(audioTrack));
        }
    }

    /**
     * The listener removes itself, so the preview size is captured once, after the first layout
     * pass. The size is stored in static fields shared by all instances.
     */
    private class GuideGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            previewWidth = previewView.getWidth();
            previewHeight = previewView.getHeight();
        }
    }
}
