package com.coloros.videoeditor.editor;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.broadcast.SDCardBroadcastReceiver;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.operation.SaveInfo;
import com.coloros.videoeditor.editor.operation.TimelineSaveInfo;
import com.coloros.videoeditor.editor.state.EditorAIPortraitState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.KeyFrameStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑Activity
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorTemplateState.TemplateListener, EditorControlView.OnCaptionListener,
        EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener, ISeekingListener,
        IStreamingEngineListener, IVideoPlayerListener {
    protected RelativeLayout actionBar;
    protected FrameLayout previewContainer;
    // 预览视频
    protected EditorPreviewView previewView;
    // 编辑控制视图
    protected EditorControlView editorControlView;
    // 关键帧图片
    private ImageView keyFrameIcon;
    protected KeyFrameStatistics keyFrameStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;
    // 视频编辑引擎
    protected EditorEngine editorEngine;
    // 操作保存
    protected OperationSaveHelper operationSaveHelper;
    protected boolean isAiEditor;
    protected boolean isTemplateMode;
    protected AiCacheSaveHelper aiCacheSaveHelper;
    private PlayAndPauseButton playAndPauseButton;
    private CustomAlertDialog customAlertDialog;
    private EditViewModel editViewModel;

    private String currentTimeText;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    public boolean autoPlay = true;
    public boolean autoPlay2 = true;
    protected String aiCacheStackId = null;
    protected boolean isSeeking = false;
    protected boolean hasUnsavedChanges = false;
    protected boolean addOutputTimeInFileName = false;
    private boolean mFirstPreviewed = false;

    public boolean aiModeEnabled;
    public UserSegmentSelector userSegmentSelector;
    private ImageView beforeVideoImage;
    private SuitableSizeG2TextView backAdvanceButton;
    String currentStateName = null;
    private EditorActivityPanelWrapper panelWrapper;
    private boolean hasShownGuide = false;
    private boolean hasCaptionEdits = false;
    private boolean crashAbnormal;
    private boolean stopSave = true;
    private boolean isKeyFrameModeEnabled = false;
    private boolean exitRequested = false;
    // 关键帧统计的操作类型
    private String keyFrameOperation;
    // sd卡插拔监听器
    private SDCardBroadcastReceiver sdCardReceiver;
    private CaptionTemplateRectListener captionTemplateRectListener;

    private RelativeLayout captionTemplateLayout;
    private RelativeLayout bottomPanel2;
    // 当前选中的字幕
    BaseCaption currentCaption = null;
    private int selectedIndex = -1;
    PointF touchDownPoint = null;
    // 记录选择贴纸的缩放值
    float stickerScale = 0;
    // 记录缩放值
    float zoomScale = 1;
    private int aspectRatio = 4;

    // 贴纸的选中
    private BaseSticker findStickerAt(PointF touchPoint) {
        PointF point;
        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return null;
        }

        List<BaseSticker> stickers = timeline.getAnimatedStickers();
        if (stickers.size() == 0) {
            return null;
        }

        List<BaseSticker> matchStickers = new ArrayList<>();
        // Walks the list from the end. Every hit is collected and the final choice comes from the
        // Z sort below.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseSticker sticker = stickers.get(i);
            if (previewView.isInTimeRange(currentTime, sticker)) {
                if (isEffectEditable((BaseVideoTimelineEffect) sticker)) {
                    List<PointF> vertices = sticker.getBoundingRectangleVertices();
                    if (vertices == null || vertices.size() < 4) {
                        continue;
                    }

                    List<PointF> screenVertices = new ArrayList<>();
                    for (int j = 0; j < vertices.size(); j++) {
                        point = editorEngine.toViewPoint(vertices.get(j));
                        if (point != null) {
                            screenVertices.add(point);
                        }
                    }

                    // Vertices that fail to map to view space are dropped. With fewer than four
                    // left no quad can be built, so the sticker is skipped.
                    if (screenVertices.size() < 4) {
                        continue;
                    }

                    boolean isClick = isPointInQuad(touchPoint, screenVertices);
                    // This flag is overwritten for every sticker tested inside the time range.
                    // After the loop it holds the result for the last one checked, which is the
                    // lowest index, not whether any sticker was hit.
                    previewView.setIsClickedInStickerRect(isClick);
                    if (isClick) {
                        matchStickers.add(sticker);
                    }
                }
            }
        }

        if (!matchStickers.isEmpty()) {
            // The list is sorted by Z in ascending order and the last element is taken, so the
            // topmost sticker under the touch wins. List.sort is stable, so stickers with equal Z
            // keep their collected order, which runs from high index to low, and the lowest index
            // among them is picked.
            matchStickers.sort((BaseSticker lSticker, BaseSticker rSticker) ->
                    compareStickerZ(lSticker, rSticker));
            return matchStickers.get(matchStickers.size() - 1);
        }

        return null;
    }

    /**
     * 优先选择Z轴值大的贴纸
     *
     * @param lSticker lSticker
     * @param rSticker rSticker
     * @return int
     */
    private static int compareStickerZ(BaseSticker lSticker, BaseSticker rSticker) {
        // A null on either side compares as equal.
        if (lSticker == null || rSticker == null) {
            return 0;
        }
        float lZ = lSticker.getZValue();
        float rZ = rSticker.getZValue();
        return (int) (lZ - rZ);
    }

    // 选择贴纸
    private void selectSticker2(BaseSticker selectedSticker) {
        PointF point;
        if (selectedSticker == null) {
            return;
        }
        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return;
        }

        // The sticker becomes current and SELECT is sent before the time check. A sticker outside
        // the current time stays selected but gets no rect.
        previewView.setCurrSticker(selectedSticker);
        if (previewView.getEffectChangeListener() != null) {
            previewView.getEffectChangeListener().onEffectAction(previewView.getCurrSticker(),
                    IEditorInteractionListener.Action.SELECT);
        }
        if (!previewView.isInTimeRange(currentTime, selectedSticker)) {
            return;
        }

        List<PointF> screenVertices = new ArrayList<>();
        List<PointF> vertices = selectedSticker.getBoundingRectangleVertices();
        if (vertices == null || vertices.size() < 4) {
            return;
        }

        for (int j = 0; j < vertices.size(); j++) {
            point = editorEngine.toViewPoint(vertices.get(j));
            if (point != null) {
                screenVertices.add(point);
            }
        }

        if (screenVertices.size() < 4) {
            return;
        }

        previewView.showStickerRectForSticker(selectedSticker, screenVertices);
        Debugger.logDebug("EditorActivity_TAG", "onTouchDown, is click in sticker rect : "
                + previewView.getIsClickedInStickerRect());
        if (previewView.getCurrSticker() != null) {
            // zoomScale starts from the sticker's own scale so later scaling continues from it.
            stickerScale = previewView.getCurrSticker().getScale();
            zoomScale = stickerScale;
        }
    }

    /**
     * 点击, 没有点中贴纸的情况下，让所有的贴纸失去焦点
     */
    public void clearStickerSelectionIfMissed() {
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDrag:live window is null");
            return;
        }

        // Acts only when the last hit test missed. Otherwise the current selection stays.
        if (!previewView.getIsClickedInStickerRect()) {
            if (previewView.getEffectChangeListener() != null && previewView.getCurrSticker()
                    != null) {
                previewView.getEffectChangeListener().onEffectAction(previewView.getCurrSticker(),
                        IEditorInteractionListener.Action.CLEAR_SELECT);
            }
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
            EditorBaseState stickerState = getEditorState();
            if (stickerState instanceof ICaptionStickerEditor) {
                ((ICaptionStickerEditor) stickerState).applyTimelineEffect(false, null);
            }
        }
    }

    /**
     * 判断点是否在四边形内
     *
     * @param point    point
     * @param vertices vertices
     * @return boolean
     */
    public boolean isPointInQuad(PointF point, List<PointF> vertices) {
        // Expects at least four vertices and uses only the first four, in order, as a closed quad.
        // Coordinates are cut to int, so the hit test works in whole pixels.
        if (point == null) {
            return false;
        }

        RectF rectF = new RectF();
        Path path = new Path();
        path.moveTo(vertices.get(0).x, vertices.get(0).y);
        path.lineTo(vertices.get(1).x, vertices.get(1).y);
        path.lineTo(vertices.get(2).x, vertices.get(2).y);
        path.lineTo(vertices.get(3).x, vertices.get(3).y);
        path.close();

        path.computeBounds(rectF, true);

        Region region = new Region();
        // Region.setPath needs a clip region. Using the path's own bounds keeps the whole quad
        // inside it.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right,
                (int) rectF.bottom));

        return region.contains((int) point.x, (int) point.y);
    }

    public void onCurrentClipChanged(IVideoClip currentClip) {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if (state instanceof EditorMontageState || state instanceof EditorPipState) {
            if (!panelWrapper.isPanelVisible()) {
                // Hidden when no clip is selected or the clip type is 1. Left alone while a panel
                // is open.
                captionTemplateLayout.setVisibility(currentClip == null || currentClip.getClipType() == 1
                        ? View.GONE : View.VISIBLE);
            }
        }

        if (previewView != null) {
            previewView.showPipRect(currentClip);
        }
    }

    public void setKeyFrameVisibility(int status) {
        // Visibility is set only when it differs from the current value.
        if (captionTemplateLayout.getVisibility() != status) {
            captionTemplateLayout.setVisibility(status);
        }
    }

    public void changeKeyFrameIconStatus(boolean del, boolean hasKeyFrame, boolean needChange, String type) {
        changeKeyFrameIconStatus(del, hasKeyFrame, needChange, type, false);
    }

    public void changeKeyFrameIconStatus(boolean del, boolean hasKeyFrame, boolean needChange, String type, boolean isAuto) {
        Debugger.logDebug("EditorActivity_TAG", "changeKeyFrameIconStatus del =" + del
                + " ,isUserAddOrDel =" + hasKeyFrame
                + ", isAutoAddKeyFrame =" + isAuto
                + ",  saveOperation=" + needChange);

        isKeyFrameModeEnabled = del;
        // When del is true the icon switches to the delete drawable, otherwise to the add
        // drawable.
        keyFrameIcon.setImageResource(del ? R.drawable.editor_key_frame_del
                : R.drawable.editor_key_frame_add);

        // 记录关键帧的操作
        keyFrameOperation = null;
        // Report mapping. Auto, or a keyframe without needChange, reports "auto_save". A keyframe
        // with needChange reports "add" when del is true (the icon now offers delete) and "delete"
        // otherwise. No keyframe and not auto reports nothing.
        if (isAuto || (hasKeyFrame && !needChange)) {
            keyFrameOperation = "auto_save";
        } else if (hasKeyFrame) {
            if (del) {
                keyFrameOperation = "add";
            } else {
                keyFrameOperation = "delete";
            }
        }

        // 发送统计
        if (keyFrameOperation == null) {
            return;
        }

        StatisticsEvent statistics = keyFrameStatistics.createEvent("keyframe");
        statistics.putParam("oper_type", keyFrameOperation);
        statistics.putParam("item_type", type);
        keyFrameStatistics.dispatchReport(new BaseStatistic.EventReport(statistics));
    }

    public void setPipTouchable(boolean isTouchable) {
        if (previewView != null) {
            previewView.setPipRectTouchable(isTouchable);
        }
    }

    /**
     * 字幕贴纸点击选中处理
     *
     * @param caption 字幕
     */
    private void selectCaptionByHandClick(BaseCaption caption, List<PointF> vertices) {
        this.currentCaption = caption;
        selectedIndex = caption.getExtraValue();
        if (getEditorState() instanceof ICaptionStickerEditor) {
            // Compound captions are checked before caption type. The second argument to
            // drawCaptionRect varies by type: 2, 15, 3, 1, and 15 for the rest.
            if (caption.isCompoundCaption()) {
                previewView.drawCaptionRect(vertices, 2, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else if (caption.getCaptionType() == 1) {
                previewView.drawCaptionRect(vertices, 15, true);
                // Type 1 captions with empty or whitespace-only text have their rect drawn but
                // kept invisible.
                if (TextUtil.isEmpty(caption.getText()) || TextUtil.isEmpty(caption.getText().trim())) {
                    previewView.setDrawRectVisible(View.INVISIBLE);
                } else {
                    previewView.setDrawRectVisible(View.VISIBLE);
                }
            } else if (caption.getCaptionType() == 2
                    || caption.getCaptionType() == 3) {
                Debugger.logDebug("EditorActivity_TAG", "selectCaptionByHandClick: caption type is "
                        + "TYPE_VIDEO_TYTLE");
                previewView.drawCaptionRect(vertices, 3, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else if (caption.getCaptionType() == 4
                    || caption.getCaptionType() == 5) {
                previewView.drawCaptionRect(vertices, 1, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            } else {
                previewView.drawCaptionRect(vertices, 15, true);
                previewView.setDrawRectVisible(View.VISIBLE);
            }
        } else {
            // Outside the caption and sticker editor only the plain draw rect is set.
            previewView.setDrawRect(vertices);
        }
    }

    /**
     * 判断当前进度是否在字幕的时间内
     *
     * @param currentTime 当前时间
     * @return boolean
     */
    private boolean isInCaptionTime(long currentTime) {
        if (currentCaption == null) {
            return false;
        }
        // In time is inclusive and out time is exclusive. With in 0 and out 1000, time 0 is inside
        // and time 1000 is not.
        return currentTime >= currentCaption.getInTime() && currentTime < currentCaption
                .getOutTime();
    }

    /**
     * 贴纸是否可以编辑
     *
     * @param effect  effect
     * @return boolean
     */
    private boolean isEffectEditable(BaseVideoTimelineEffect effect) {
        if (effect == null) {
            return false;
        }

        // Always editable unless sticker editing is on and the effect came from an AI template.
        if (!isStickerEditing() ||
                effect.isFromAiTemplate() == false) {
            return true;
        }

        return false;
    }

    /**
     * 字幕生效时间过滤
     *
     * @param time time
     * @param caption caption
     * @return boolean
     */
    private boolean isCaptionActiveAt(long time, BaseCaption caption) {
        if (caption == null) {
            return false;
        }

        return time >= caption.getInTime() && time < caption.getOutTime();
    }

    /**
     * 字幕选中变化时更新绘制框
     *
     * @param caption caption
     */
    private void updateCaptionDrawRect(BaseCaption caption) {
        if (caption == null) {
            // A null caption clears the rect by passing an empty list, not null.
            ArrayList<PointF> vertices = new ArrayList<>();
            previewView.setDrawRect(vertices);
            return;
        }

        long currentTime = editorEngine.getCurrentPosition();
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline == null) {
            return;
        }

        if (!isCaptionActiveAt(currentTime, caption)) {
            return;
        }

        List<PointF> vertices = caption.getBoundingRectangleVertices();
        if (vertices == null || vertices.size() < 4) {
            return;
        }

        List<PointF> screenVertices = new ArrayList<>();
        for (int j = 0; j < vertices.size(); j++) {
            screenVertices.add(editorEngine.toViewPoint(vertices.get(j)));
        }

        previewView.setDrawRect(screenVertices);
    }

    public void clearStickerDrawRect() {
        if (previewView != null) {
            previewView.setStickerDrawRect(null);
            previewView.setCurrSticker(null);
        }
    }

    /**
     * 更新时间线预览图显示
     *
     * @param isShow 是否显示
     */
    private void updateTimelinePreviewImage(boolean isShow) {
        if (isShow) {
            ITimeline timeline = editorEngine.getCurrentTimeline();
            if (timeline != null) {
                // Grabs the frame at time 0 at the timeline width. The image is replaced only on a
                // non-null bitmap, and visibility is not changed here.
                Bitmap bitmap = timeline.grabImageFromTimeline(0, timeline.getWidth());
                if (bitmap != null) {
                    beforeVideoImage.setImageBitmap(bitmap);
                }
            }
            return;
        }
        // Hiding also drops the bitmap reference so the view no longer holds it.
        beforeVideoImage.setImageBitmap(null);
        beforeVideoImage.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle only carries the key string. The timeline and the selector are held in
        // IntentDataHolder under that key plus "timeline" or "selector".
        if (editorEngine.getCurrentTimeline() != null) {
            Debugger.logDebug("EditorActivity_TAG", " onSaveInstanceState");
            outState.putString("timelineData", currentTimeText);
            IntentDataHolder.getInstance().putExtra(currentTimeText + "timeline", editorEngine
                    .getCurrentTimeline());
            IntentDataHolder.getInstance().putExtra(currentTimeText + "selector",
                    userSegmentSelector);
        }
        // The draft is saved only with no caption edits, the guide flag unset, and outside the AI
        // editor. The abnormal-exit flag is cleared in this branch even for the AI editor.
        if (!hasCaptionEdits && !hasShownGuide) {
            if (!isAiEditor){
                saveDraft(false, false);
            }
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            hasShownGuide = false;
        }
        // super runs last, after the draft and the abnormal-exit flag are written.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        setUndoEnabled(undoCount > 0);
        setRedoEnabled(redoCount > 0);
        if (operationSaveHelper != null) {
            SaveInfo saveInfo = operationSaveHelper.peekUndo();
            if (saveInfo != null) {
                String name = saveInfo.getName();
                // Any of these four clip import or delete operations on top of the undo stack
                // rebuilds the resolution seek bar. The names must match the localized strings
                // exactly.
                if (getString(R.string.editor_text_clip_delete_undo).equals(name)
                        || getString(R.string.editor_text_import_clip_name).equals(name)
                        || getString(R.string.editor_text_clip_delete_name).equals(name)
                        || getString(R.string.editor_text_import_clip_revert).equals(name)) {
                    initResolutionSeekBar();
                }
            }
        }
    }

    @Override
    public void onOperationChanged(SaveInfo saveInfo) {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        // Only timeline operations are passed on to the top state.
        if (saveInfo instanceof TimelineSaveInfo) {
            if (state != null) {
                state.onSaveInfoChanged(saveInfo);
            }
            if (state instanceof ICaptionStickerEditor) {
                ICaptionStickerEditor editor = (ICaptionStickerEditor) state;
                undoStickerOperation(saveInfo, editor);
                restoreCaptionUndo(saveInfo, editor);
                if (captionTemplateRectListener != null) {
                    // The cast selects the BaseCaptionTemplate overload. The template is cleared
                    // before the rect vertices are refreshed.
                    captionTemplateRectListener.setCaptionTemplate((BaseCaptionTemplate) null);
                    captionTemplateRectListener.refreshRectVertices();
                }
            }

            String name = saveInfo.getName();
            if (getString(R.string.editor_text_import_clip_name).equals(name)) {
                initResolutionSeekBar();
            }

            updateMattingUndo(saveInfo);
        }
    }

    /**
     * 撤销或恢复抠图操作时更新抠图状态
     * @param saveInfo
     */
    public void updateMattingUndo(SaveInfo saveInfo) {
        if (saveInfo == null || saveInfo.getName() == null){
            return;
        }

        Debugger.logDebug("EditorActivity_TAG", "updateMattingUndo saveInfo,name:" + saveInfo.getName() +
                ",extra:" + saveInfo.getExtra());
        String name = getString(R.string.repeal_image_matting);
        // Undo names are compared against localized strings. The extra field holds JSON for
        // PortraitUndoInfo with the track and clip indices.
        if (!TextUtils.isEmpty(name) && name.compareTo(saveInfo.getName())==0) {
            EditorAIPortraitState.PortraitUndoInfo portraitUndoInfo = JsonUtil.fromJson(saveInfo.getExtra(),
                    EditorAIPortraitState.PortraitUndoInfo.class);
            if (portraitUndoInfo != null) {
                ITimeline timeline = editorEngine.getCurrentTimeline();
                // A missing timeline or bad indices end in the catch and are only logged.
                try {
                    IVideoClip videoClip = (IVideoClip) timeline.getVideoTrack(portraitUndoInfo.trackIndex)
                            .getClip(portraitUndoInfo.clipIndex);

                    editViewModel.stopMatting();
                    editViewModel.removeMattingEffect(videoClip);
                } catch (Exception e) {
                    Debugger.logError("EditorActivity_TAG", "updateMattingUndo e:" +  e.getMessage());
                }
            }
        } else if (getResources().getString(R.string.recover_image_matting).compareTo(saveInfo.getName())==0 ||
                getResources().getString(R.string.recover_adjust_image_matting).compareTo(saveInfo.getName())==0) {
            // Matting is restored only while the matting state is 0.
            if (editViewModel != null && editViewModel.getMattingState() == 0) {
                EditorAIPortraitState.PortraitUndoInfo portraitUndoInfo = JsonUtil.fromJson(saveInfo.getExtra(),
                        EditorAIPortraitState.PortraitUndoInfo.class);
                if (portraitUndoInfo != null) {
                    ITimeline timeline = editorEngine.getCurrentTimeline();
                    try {
                        IVideoClip videoClip = (IVideoClip) timeline.getVideoTrack(portraitUndoInfo.trackIndex)
                                .getClip(portraitUndoInfo.clipIndex);
                        // effectType 5 restarts Matting detection and 6 restarts HeadAi. Any other
                        // type adds nothing back.
                        if (portraitUndoInfo.effectType == 5) {
                            // 人像抠图ai恢复
                            editViewModel.stopMatting();
                            editViewModel.addMattingEffect(videoClip, portraitUndoInfo.effectType);
                            editViewModel.startDetectMatting(videoClip, DetectType.Matting);

                        } else if (portraitUndoInfo.effectType == 6) {

                            // 头像抠图ai恢复
                            editViewModel.stopMatting();
                            editViewModel.addMattingEffect(videoClip, portraitUndoInfo.effectType);
                            editViewModel.startDetectMatting(videoClip, DetectType.HeadAi);

                        }

                    } catch (Exception e) {
                        Debugger.logError("EditorActivity_TAG", "updateMattingUndo e:" +  e.getMessage());
                    }
                }
            }
        }
    }

    private EditorBaseState prepareCurrentState() {
        EditorStateManager stateManager = editorControlView.getEditorStateManager();
        if (stateManager == null) {
            return null;
        } else {
            EditorBaseState mCurrentState = getEditorState();
            if (mCurrentState == null) {
                return null;
            } else {
                // Montage and sticker states drop their selection, and the engine is stopped
                // before back handling goes on.
                if (mCurrentState instanceof EditorMontageState
                        || mCurrentState instanceof EditorStickerState) {
                    mCurrentState.resetSelection();
                }
                EditorEngine engine = mCurrentState.getEditorEngine();
                if (engine != null) {
                    engine.stop();
                }
                return mCurrentState;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The action bar is shown again whatever branch follows.
        if (actionBar != null && actionBar.getVisibility() != View.VISIBLE) {
            actionBar.setVisibility(View.VISIBLE);
        }
        // The panel wrapper gets the first claim on back. If it consumes it, nothing else runs.
        if (panelWrapper != null && panelWrapper.handleBackPressed()) {
            return;
        }
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            if (panelWrapper != null) {
                // 1、关闭底部控制窗口
                panelWrapper.dismissPanel(true);
            }
        } else if (bottomPanel2.getVisibility() == View.VISIBLE) {
            onFadeCancel();
        } else {
            EditorBaseState state = prepareCurrentState();
            if (state != null) {
                // A state that refuses back with argument 2 cancels the whole back press.
                if (state.checkBackAllowed(2)) {
                    if (state instanceof EditorMontageState) {
                        if (isStickerEditing()) {
                            updateTemplateButtonVisibility(true);
                        }
                    }
                } else {
                    return;
                }
            }
            boolean isMattingRunning = true;
            // ai抠图正在处理中
            if (editViewModel != null && editViewModel.getMattingState() != 0) {
                isMattingRunning = true;
            } else {
                isMattingRunning = false;
            }

            // With no state or the base state, the editor exits, behind a stop dialog while
            // matting runs.
            if (state == null || state.isBaseState()) {
                if (isMattingRunning) {
                    editViewModel.showMattingStopDialog(EditorActivity.this, clip -> exitEditor());
                } else {
                    exitEditor();
                }
            }
            else if (state instanceof EditorAIPortraitState && isMattingRunning
                    && ((EditorAIPortraitState) state).onDone()) {
                editViewModel.showMattingStopDialog(EditorActivity.this, clip -> {
                    state.exitState();
                    updateTopBarVisibility();
                });
            } else {
                // 2、切换到上一个模式
                if (editorControlView.getEditorStateManager().onBackPressed()) {
                    updateTopBarVisibility();
                }
            }
        }
    }

    public String getStatPageName() {
        return StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
    }

    private void updateTopBarVisibility() {
        // The template button shows only with no top state, a template preview state and sticker
        // editing on.
        if (editorControlView.getEditorStateManager().getTopState() == null &&
                editorControlView.getEditorStateManager().getPreviewState()
                        instanceof EditorTemplateState && isStickerEditing()) {
            updateTemplateButtonVisibility(true);
        } else {
            updateTemplateButtonVisibility(false);
        }
    }

    private void exitEditor() {
        // An AI editor without unsaved changes clears the abnormal-exit flag and resets the
        // timeline state before leaving.
        if (isAiEditor && !hasUnsavedChanges) {
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            updateTimelineState(false, false);
            if (editorEngine.getReady()) {
                if (aiModeEnabled) {
                    // 102 or 103 tells the caller whether AI mode was on. The dialog is shown only
                    // once the engine is ready.
                    setResult(102);
                } else {
                    setResult(103);
                }
                showExitConfirmDialog();
            } else {
                super.onBackPressed();
            }
        } else if (isTemplateMode) {
            // Template mode leaves through the back button's own click handling.
            backAdvanceButton.callOnClick();
        } else if (operationSaveHelper.canUndo() || exitRequested) {
            if (hasUnsavedChanges) {
                showExitConfirmDialog();
            } else {
                finishExit();
            }
        } else {
            // With nothing to undo, the flag is cleared and the timeline state reset before the
            // default back handling.
            crashAbnormal = false;
            PrefUtils.setDraftAbnormalExit(this, crashAbnormal);
            updateTimelineState(false, false);
            super.onBackPressed();
        }
    }

}
