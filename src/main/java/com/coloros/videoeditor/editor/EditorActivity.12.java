package com.coloros.videoeditor.editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.ui.animation.EditorAnimationUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.StickerStatistics;
import com.pribelio.statistic.impl.TailClipStatistics;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑界面
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        EditorStateContext, ISeekingListener, AiCacheSaveHelper.IAiCacheCallback,
        EditorTemplateState.TemplateListener, EditorEngine.ITimelineChangedListener,
        OperationSaveHelper.OperationSaveListener, IStreamingEngineListener,
        EditorControlView.OnUISeekingTimelineListener,
        IVideoPlayerListener, EditorControlView.OnPipListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener,
        EditorControlView.OnStickerListener {

    /**
     * Snap targets within one turn of 360 degrees. onPipRotationChanged mirrors them to negative
     * values for negative rotations.
     */
    private static final float[] ROTATION_ANGLES = new float[]{0, 90, 180, 270};

    protected FrameLayout previewContainer;
    protected EditorPreviewView previewView;
    protected EditorControlView editorControlView;
    protected OperationSaveHelper operationSaveHelper;

    protected ImageView actionBarUpIcon;

    protected MusicRecommendTipView.MusicRecommendViewModel musicRecommendViewModel;
    private EditorActivityPanelWrapper panelWrapper;
    protected AiEditorStatistics aiEditorStatistics;
    protected EditorStatistics editorStatistics;
    protected TimeConsumingStatistics timeConsumingStatistics;

    protected EditorEngine editorEngine;
    protected Converter converter = new Converter();
    protected ArrayList<List<String>> clipLabels;
    public boolean aiModeEnabled;
    public boolean autoPlay2 = true;

    protected int pendingIndex = -1;
    protected boolean isInitialized = false;
    protected boolean isPaused = false;
    protected boolean isLeaving;
    protected String cachedPath = null;
    protected String expId;
    protected String expParam;
    protected boolean isTemplateMode;
    /**
     * 是否Ai编辑模式
     */
    protected boolean isAiEditor;

    String currentStateName = null;

    String captionSourceType;

    private CommonTipView tipView;
    private View overlayView;
    private ImageView aspectRatioIcon;
    BaseCaption selectedCaption = null;
    /**
     * Index of the selected caption, or -1 when none is selected. reApplyTemplate uses it to find
     * the caption again after the timeline is rebuilt.
     */
    private int selectedIndex = -1;
    /*Animation Interpolator*/
    private BezierInterpolator bezierInterpolator = new BezierInterpolator(0.0, 0.0, 0.05000000074505806, 1.0, false);
    private BezierInterpolator bezierInterpolator2 = new BezierInterpolator(0.20000000298023224, 0.0, 1.0, 1.0, false);

    /**
     * Last aspect ratio index from getVideoResolution. It starts at 4 and is compared with each
     * new index to set aspectRatioChanged.
     */
    private int aspectRatio = 4;
    private boolean aspectRatioChanged = false;
    private boolean isAutoPlay = false;
    public UserSegmentSelector userSegmentSelector;

    /**
     * Snaps a free rotation to the nearest of 0, 90, 180 or 270 within the same full turn. Only
     * those four offsets from the start of the turn are tried. Example: 400 gives thisTurn 40 and
     * startDegree 360, so the candidates are 360, 450, 540 and 630, and the result is 360.
     */
    public float onPipRotationChanged(float rotated) {
        float thisTurn = rotated % 360;
        float result = 0F;
        float resultSub = Float.MAX_VALUE;
        float startDegree = rotated - thisTurn;
        Debugger.logDebug("EditorActivity_TAG", "getNearestAutoAlignRotateDegree,degree:" + rotated
                + ",startDegree:" + startDegree);
        // Java's % keeps the sign of the dividend, so a negative rotation has a negative thisTurn.
        // The candidates are negated to match. Example: -100 gives startDegree 0, and the result
        // is -90.
        for (float degree : ROTATION_ANGLES) {
            if (rotated < 0) {
                degree = -degree;
            }

            float tempResult = startDegree + degree;
            float tempResultSub = Math.abs(degree - thisTurn);
            // tempResult - rotated equals degree - thisTurn, so tempResultSub is the same distance
            // being tested. The strict comparison keeps the earlier candidate on a tie, so 45
            // snaps to 0.
            if (Math.abs(tempResult - rotated) < resultSub) {
                resultSub = tempResultSub;
                result = tempResult;
            }
        }

        Debugger.logDebug("EditorActivity_TAG", "getNearestAutoAlignRotateDegree,final result:" + result);
        return result;
    }

    /**
     * Limits a move offset so the box centre stays within half the timeline size on each side of
     * the origin. It changes pointF in place and returns the same object. It returns null if
     * either argument is null or if arr has fewer than 4 corners.
     */
    private PointF clampPointInBounds(PointF pointF, List<PointF> arr) {
        if (pointF == null || arr == null) {
            return null;
        }
        if (arr.size() < 4) {
            return null;
        }
        final PointF center = new PointF();
        ITimeline timeline = editorEngine.getTimeline();
        int mLimitPixelX = timeline.getWidth() / 2;
        int mLimitPixelY = timeline.getHeight() / 2;

        // Corners 0 and 2 are used as opposite corners, so their midpoint is the box centre.
        center.set((arr.get(0).x + arr.get(2).x) / 2, (arr.get(0).y + arr.get(2).y) / 2);
        PointF temp = new PointF(center.x + pointF.x, center.y + pointF.y);
        // Example: a width of 1080 gives a limit of 540. With centre.x at 500 and an offset of
        // 100, the moved centre would be 600, so the offset is cut to 40.
        if (temp.x > mLimitPixelX) {
            pointF.x = mLimitPixelX - center.x;
        } else if (temp.x < -mLimitPixelX) {
            pointF.x = -mLimitPixelX - center.x;
        }
        if (temp.y > mLimitPixelY) {
            pointF.y = mLimitPixelY - center.y;
        } else if (temp.y < -mLimitPixelY) {
            pointF.y = -mLimitPixelY - center.y;
        }
        return pointF;
    }

    /**
     * A sticker state gets notifyCaptionStart and then notifyCaptionEnd. A sticker library state
     * gets only notifyCaptionEnd. Any other state is left untouched.
     */
    private void hideEditRectsForSticker() {
        EditorBaseState editorState = editorControlView.getEditorStateManager().getTopState();
        boolean captionStart = editorState instanceof EditorStickerState;
        if (captionStart) {
            editorControlView.setEditRectVisible(View.GONE);
            editorControlView.notifyCaptionStart();
        }
        if (captionStart || editorState instanceof EditorStickerLibraryState) {
            editorControlView.setEditRectVisible(View.GONE);
            editorControlView.notifyCaptionEnd();
        }
    }

    @Override
    public EditorBaseState getEditorState() {
        EditorBaseState editorState;
        // ai编辑模式下顶层为空时说明处于预览状态
        if (isAiEditor) {
            editorState = editorControlView.getEditorStateManager().getTopState();
            if (editorState == null) {
                editorState = editorControlView.getEditorStateManager().getPreviewState();
            }
        } else {
            editorState = editorControlView.getEditorStateManager().getTopState();
        }

        return editorState;
    }

    @Override
    public void setTimelineEnabled(boolean enable) {
        EditorBaseState editorState = editorControlView.getEditorStateManager().getTopState();
        // While a sticker is being edited, controller mode and layout follow the preview state
        // rather than the top state.
        if (isStickerEditing()) {
            editorState = editorControlView.getEditorStateManager().getPreviewState();
        }
        if (editorState != null) {
            editorState.setControllerMode(enable);
            if (editorState.isPreviewOnly()) {
                if (panelWrapper != null) {
                    panelWrapper.refreshTrackViewLayout(true);
                }
            } else if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
                if (panelWrapper != null) {
                    panelWrapper.refreshLayoutParams(true, ScreenUtils.getNavigationBarHeightIfShown());
                }
            } else {
                editorControlView.adjustLayoutHeight(editorState, enable, false);
            }
        }
    }

    /**
     * Always clears the selected caption and the preview draw rect. The caption editor is ended
     * and its timeline effect undone only when setEditingCaption is true and the state is a
     * caption editor.
     */
    private void deleteCaptionSpan(boolean setEditingCaption) {
        // 关闭字幕扩展编辑状态
        EditorBaseState state = getEditorState();
        boolean isCaption = state instanceof ICaptionStickerEditor;
        if (isCaption) {
            ((ICaptionStickerEditor) state).setCaptionSelected(null, false);
        }
        previewView.setDrawRect(null);
        Debugger.logDebug("EditorActivity_TAG", "deleteCaptionSpanIfNeed, mCurCaption = null");
        selectedCaption = null;

        if (setEditingCaption && isCaption) {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) state;
            iCaptionStickerEditor.onCaptionEnd();
            iCaptionStickerEditor.applyTimelineEffect(false, null);
        }
    }

    private void reportFuncKeyClick(IconTextMenuData actionBarItem) {
        String tabValue = "";
        String funcName = (actionBarItem.getText() != null) ? actionBarItem.getText().toString()
                : tabValue;
        // The label falls back to the item's string resource, then to the literal "null". The
        // event therefore never carries an empty item_value.
        if (TextUtil.isEmpty(funcName)) {
            funcName = getResources().getString(actionBarItem.getTextResId());
            if (TextUtil.isEmpty(funcName)) {
                funcName = "null";
            }
        }
        // Regular editing reports to editorStatistics, with package_name and app_name added when
        // the item has file text. AI and template modes report only to aiEditorStatistics, and
        // only if it exists.
        if (!isAiEditor && !isTemplateMode) {
            String funcContent = actionBarItem.getFileText();
            StatisticsEvent event = editorStatistics.createEvent("funcKey_click");
            if (TextUtil.isEmpty(funcContent)) {
                event.putParam("tab_id", "pic_size")
                        .putParam("item_value", funcName)
                        .putParam("template_id",
                                StatisticsHelper.getTemplateIdString(
                                        editorEngine.getTimeline()));
            } else {
                event.putParam("tab_id", "pic_size")
                        .putParam("item_value", funcName)
                        .putParam("package_name", funcContent)
                        .putParam("app_name", actionBarItem.getTag())
                        .putParam("template_id",
                                StatisticsHelper.getTemplateIdString(
                                        editorEngine.getTimeline()));
            }
            editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            if (aiEditorStatistics != null) {
                StatisticsEvent event = aiEditorStatistics.createEvent("funcKey_click");
                event.putParam("item_id", "pic_size");
                event.putParam("item_value", funcName);
                aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }

    }

    private void reportStickerOperation(String operation,
                                        String rotateDirection) {
        Debugger.logDebug("EditorActivity_TAG", "onStickerOperationStatistics, operaType : " + operation
                + "; direction : " + rotateDirection);
        // This path always reports a zero scale. A scale_ratio is only attached for operation
        // types "1" and "2".
        final float x = 0f;
        final float y = 0f;
        reportStickerOperationDetail(operation, rotateDirection, x, y);
    }

    private void reportStickerOperationDetail(String operaType,
                                              String direction,
                                              float rotateX, float rotateY) {
        Debugger.logDebug("EditorActivity_TAG", "doStickerOperationStatistics, operaType : " + operaType
                + "; direction : " + direction);
        // 贴纸相关
        StickerStatistics stickerStatistics = editorStatistics.getStickerStatistics();
        StatisticsEvent event = stickerStatistics.createEvent("adjust_sticker");
        event.putParam("subtitle_type", "preview");
        EditorBaseState state = getEditorState();
        if (state == null) {
            Debugger.logDebug("EditorActivity_TAG", "doStickerOperationStatistics,state is null");
            return;
        }

        event.putParam("tab_id", state.getStateExtra());

        if (previewView.getCurrSticker() != null) {
            event.putParam("sticker_name",
                    String.valueOf(previewView.getCurrSticker().getStickerId()));
        }
        if (!TextUtil.isEmpty(operaType)) {
            event.putParam("oper_type", operaType);
            if (TextUtils.equals("1", operaType)
                    || TextUtils.equals("2", operaType)) {
                // Written as "x:y" from the float values, for example "0.0:0.0".
                String scale = rotateX + ":" + rotateY;
                event.putParam("scale_ratio", scale);
            }
        }
        if (!TextUtil.isEmpty(direction)) {
            event.putParam("direction", direction);
        }
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportStickerClick(List<BaseSticker> stickers) {
        StickerStatistics stickerStatistics = editorStatistics.getStickerStatistics();
        StatisticsEvent event = stickerStatistics.createEvent("sticker_click");
        StringBuilder builder = new StringBuilder();
        // Sticker ids are joined with "||" and there is no trailing separator. An empty list
        // reports an empty string.
        for (int i = 0; i < stickers.size(); i++) {
            BaseSticker sticker = stickers.get(i);
            builder.append(sticker.getStickerId());
            if (i != stickers.size() - 1) {
                builder.append("||");
            }
        }
        event.putParam("preview_sticker", builder.toString());
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Looks up the clip under the playhead on video track 0. Nothing is reported if the timeline,
     * track or clip is missing, or if the clip type is not 1.
     */
    final void reportTailClipClick() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get timeline is null");
            return;
        }
        long position = editorEngine.getCurrentPosition();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get video track is null");
            return;
        }
        IVideoClip vClip = videoTrack.getClipByTimelinePostion(position);
        if (vClip == null) {
            Debugger.logDebug("EditorActivity_TAG", "onStatisticsTailClipClick get video is null");
            return;
        }
        int clipType = vClip.getClipType();
        if (clipType == 1) {
            reportTailEdit(1);
        }
    }

    private void reportTailEdit(int operType) {
        TailClipStatistics tailClipStatistics = editorStatistics.getTailClipStatistics();
        StatisticsEvent event = tailClipStatistics.createEvent("tail_edit");
        event.putParam("oper_type", String.valueOf(operType));
        tailClipStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 删除字幕
     *
     * @param isSaveOperator 是否保存操作
     */
    final void deleteCaption(boolean isDeleteState, boolean isSaveOperator) {
        // Returns without changes if the engine, preview or selected caption is missing, if the
        // caption is compound, or if the top state is not a caption editor.
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:live window is null");
            return;
        }
        BaseCaption caption;
        if (selectedCaption != null) {
            caption = selectedCaption;
        } else {
            Debugger.logError("EditorActivity_TAG", "onDelete:current caption is null");
            return;
        }
        if (caption.isCompoundCaption()) {
            return;
        }

        EditorBaseState state = getEditorState();

        if (!(state instanceof ICaptionStickerEditor)) {
            return;
        }

        // When the call does not come from the delete state, caption editing is finished before
        // the caption is removed.
        if (!isDeleteState) {
            finishCaptionEditing();
        }

        // The removed caption object is still read below. Type 3 clears the timeline's tail
        // caption text and reports tail edit 2 instead of calling onDone.
        editorEngine.removeCaption(selectedCaption);

        // 尾部文字特殊处理
        if (selectedCaption.getCaptionType() == 3) {
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline != null) {
                timeline.setTailCaptionText(null);
            }
            reportTailEdit(2);
        } else {
            ICaptionStickerEditor iCaptionStickerEditor = (ICaptionStickerEditor) state;
            iCaptionStickerEditor.onDone();
        }

        // Selection is cleared before setCaptionSelected, so the editor is told that nothing is
        // selected.
        selectedCaption = null;
        selectedIndex = -1;
        ((ICaptionStickerEditor) state).setCaptionSelected(selectedCaption, true);

        String undoString = getString(R.string.editor_text_delete_caption_undo);

        // The same undo text is used for both arguments. Without isSaveOperator, the removal
        // happens but no undo entry is saved.
        if (isSaveOperator) {
            operationSaveHelper.saveWithDescription(undoString, undoString);
        }

        editorControlView.seekTo(editorEngine.getCurrentPosition(),
                2, true);
    }

    /**
     * currentState controls the interaction callback and, together with saveOperator, the
     * statistics report. The undo entry is saved either way.
     */
    final void deleteSticker(boolean currentState, boolean saveOperator) {
        if (editorEngine == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:editor engine is null");
            return;
        }

        if (previewView == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:live window is null");
            return;
        }

        if (previewView.getCurrSticker() == null) {
            Debugger.logError("EditorActivity_TAG", "onDelete:current sticker is null");
            return;
        }

        EditorBaseState state = getEditorState();
        // Stickers are deleted only from the sticker library state or a caption or sticker editor.
        // In other states nothing happens.
        if (state instanceof EditorStickerLibraryState || state instanceof ICaptionStickerEditor) {
            if (editorEngine.getTimeline() == null) {
                Debugger.logDebug("EditorActivity_TAG", "current timeline is null");
                return;
            }

            if (currentState) {
                if (previewView.getEffectChangeListener() != null) {
                    previewView.getEffectChangeListener()
                            .onInteraction(previewView.getCurrSticker(), IEditorInteractionListener.Action.DELETE);
                }
                if (saveOperator) {
                    reportStickerOperation("0", null);
                }
            }

            // The index is read before removal, while the sticker is still on the timeline. It is
            // stored as the undo description.
            int index = previewView.findAnimatedStickerIndex(previewView.getCurrSticker());

            editorEngine.getTimeline()
                    .removeAnimatedSticker(previewView.getCurrSticker());

            operationSaveHelper.saveWithDescription(
                    getResources().getString(R.string.sticker_undo_delete), index + "");

            // The current sticker is cleared only after removal and saving, both of which read it.
            // The seek then refreshes the preview.
            previewView.setCurrSticker(null);
            editorControlView.seekTo(editorEngine.getCurrentPosition(),
                    4, true);
        }
    }

    /**
     * 当前贴纸轨道是否处于编辑状态
     */
    public boolean isStickerTrackEditing() {
        // A missing control view or state counts as editing, so callers get true.
        if (editorControlView == null) {
            Debugger.logDebug("EditorActivity_TAG", "ControlBar is null");
            return true;
        }

        EditorBaseState state = getEditorState();
        if (state == null) {
            Debugger.logDebug("EditorActivity_TAG", "stickerTrackIsEditing,state is null");
            return true;
        }

        return state.isSaveEnabled();
    }

    /**
     * Fade动画
     *
     * @param view Fade动画目标View
     * @param show 是否显示
     */
    private void animateFadeView(final View view, final boolean show) {
        final int fadeDistance = (int) getResources()
                .getDimension(R.dimen.editor_action_bar_animation_fade_distance);
        // Showing moves from 0 to fadeDistance and hiding moves back. Each direction uses its own
        // interpolator and lasts 240 ms.
        final int startY = show ? 0 : fadeDistance;
        final int stopY = show ? fadeDistance : 0;
        BezierInterpolator interpolator = show ? bezierInterpolator : bezierInterpolator2;

        final ArrayList<Animator> animators = new ArrayList<>();
        ObjectAnimator translationAnimator = EditorAnimationUtils
                .createTranslationAnimator(view, true, startY, stopY,
                        240);
        translationAnimator.setInterpolator(interpolator);
        ObjectAnimator fadeAnimator = EditorAnimationUtils
                .createFadeAnimator(view, show, 240);
        fadeAnimator.setInterpolator(interpolator);
        animators.add(translationAnimator);
        animators.add(fadeAnimator);
        EditorAnimationUtils.playAnimatorsTogether(animators, 240,
                0, new EditorAnimationUtils.OnEditorAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        // A hidden view is set to GONE only after the fade ends, so the fade stays
                        // visible.
                        if (!show) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
        // The up icon is flipped on every call, so its direction stays correct only if show and
        // hide calls alternate.
        toggleUpIconRotation();
    }

    public void toggleUpIconRotation() {
        // Only an exact 0 rotation flips to 180. Any other value resets to 0.
        if (Float.compare(actionBarUpIcon.getRotation(), 0) == 0) {
            actionBarUpIcon.setRotation(180f);
        } else {
            actionBarUpIcon.setRotation(0f);
        }
    }

    /**
     * 恢复预览播放位置
     */
    protected void restorePlayPosition() {
        EditorBaseState editorBaseState
                = editorControlView.getEditorStateManager().getTopState();

        // With no state on the stack, playback resumes from the current position. It rewinds to 0
        // when the position is within 40000 of the timeline end.
        if (editorBaseState == null) {

            // editorBaseState is null and Current is above the end.
            long curTime = editorEngine.getCurrentPosition();
            if (curTime >= (editorEngine.getTimeline().getDuration()
                    - 40000L)) {
                curTime = 0L;
            }

            // The end is passed as -1.
            editorEngine.setTrimRange(curTime, -1L);

        } else {
            // An extract state replays its extract video. Other states restore their own position.
            if (editorBaseState instanceof AiEditorExtractState) {
                ((AiEditorExtractState) editorBaseState).playExtractVideo(false);
            } else {
                editorBaseState.resetPlayPosition();
            }
        }

        previewView.setFaceStickerTipVisible(false);
    }

    private void pauseEngine() {
        if (editorEngine != null) {
            editorEngine.stop();
        }
    }

    public boolean isAutoPlayEnabled() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean enable) {
        isAutoPlay = enable;
    }

    /**
     * 获取预览视频的宽高
     *
     * @param info 属性
     * @return PreviewSize（width,height）
     */
    private Size getVideoResolution(PickerUtils.PickerItemInfo info) {
        // Returns null for missing info or a file type of -1. The file info from the engine is
        // used without a null check.
        if (info == null) {
            return null;
        }
        IAVFileInfo fileInfo = editorEngine.getFileInfo(info.path);
        if (fileInfo.getAVFileType() == -1) {
            Debugger.logDebug("EditorActivity_TAG", "failed to getVideoResolution for first file info is invalid");
            return null;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int rotation = fileInfo.getVideoRotation();
        // Only rotation values 1 and 3 swap the dimensions.
        if (rotation == 1
                || rotation == 3) {
            //rotation translate it to real video resolution
            //noinspection SuspiciousNameCombination
            int videoHeightNew = videoWidth;
            //noinspection SuspiciousNameCombination
            videoWidth = videoHeight;
            videoHeight = videoHeightNew;
        }

        int capturedAspectRatio = VideoUtils.getRatioIndex(videoWidth, videoHeight, isAiEditor);

        // aspectRatio and aspectRatioChanged are updated on every successful call, so the flag
        // only compares with the previous call.
        aspectRatioChanged = (aspectRatio != capturedAspectRatio);
        aspectRatio = capturedAspectRatio;
        // The size is derived from the ratio index with 1080 passed as the base dimension.
        return VideoUtils
                .getVideoSizeFromAspectRatio(capturedAspectRatio, 1080,
                        videoWidth, videoHeight, isAiEditor);
    }

    private void reApplyTemplate() {
        final ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("EditorActivity_TAG", "reApplyTemplate, get null timeline");
            return;
        }

        int mTemplateID = timeline.getTemplateId();
        // A template id of -1 means the timeline has no template, and nothing is reapplied.
        if ((mTemplateID != -1)) {
            final Template template = TemplateManager.getInstance().getTemplate(mTemplateID);
            if (template != null) {
                ITimeline newTimeline = template.applyForResolutionChange(
                        editorEngine.getTimeline());
                // Music cycling and audio sync are applied to the timeline returned by the
                // template, not to the one that was passed in.
                newTimeline.setNeedCycleMusic(true);
                newTimeline.syncAudioToVideo();
                // The selected caption is looked up again by index rather than kept. With no index
                // it is cleared.
                if (selectedIndex != -1) {
                    selectedCaption = findCaptionByIndex(selectedIndex);
                } else {
                    selectedCaption = null;
                }
            } else {
                Debugger.logError("EditorActivity_TAG", "reApplyTemplate: getTemplate return null");
            }
        }
    }

}
