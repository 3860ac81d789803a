/*
 * Runs the editor's top-level preview state. It builds an EditorPreviewUIController that calls
 * back into this state for button clicks and tab selection. Each tab selection creates or reuses a
 * sub-state, binds it to the shared container and preview views, and pushes it through the state
 * manager. It also sets which overlay rectangles are visible and reports how long the previous tab
 * was open. onMainTrackClipChange handles trimming a main-track clip: it moves and restores
 * captions, fits picture-in-picture tracks to the new length, reloads the timeline and reapplies
 * the template. onCreate needs the UI controller to exist already, because it reads the timeline
 * view model from it.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;


import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;
import com.pribelio.statistic.impl.FilterStatistics;
import com.pribelio.statistic.impl.MusicStatistics;
import com.pribelio.statistic.impl.PictureInPictureStatistics;
import com.pribelio.statistic.impl.StickerStatistics;

import java.util.List;

/**
 * 编辑器中，可见控件的状态
 */
public class EditorPreviewState extends EditorBaseState
        implements EditorPreviewUIController.OnButtonClickListener,
        EditorPreviewUIController.OnItemSelectedListener {
    /**
     * Also passed to the super constructor as this state's name.
     */
    private static final String TAG = "EditorPreviewState";
    /**
     * Written only by onSubMenuDone and read only by isAdjusting.
     */
    private boolean adjusting = false;
    /**
     * 剪辑子场景的引用
     */
    private EditorMontageState montageState;
    /**
     * 定义一个可以处理的tab列表
     */
    public static final String[] tabNames = new String[]{"montage", "music", "sticker",
            "caption", "filter", "effect", "pip"};

    // 记录每次选中tab的时间
    private long captionStartTime = 0;
    private long stickerStartTime = 0;
    private long filterStartTime = 0;
    private long musicStartTime = 0;
    private long pipStartTime = 0;
    /**
     * Each duration field holds the last elapsed time computed by its report method and is
     * overwritten on every report. Durations are only reported for tabs whose start time was set
     * when that tab was selected.
     */
    private long captionDuration = 0;
    private long stickerDuration = 0;
    private long filterDuration = 0;
    private long musicDuration = 0;
    private long pipDuration = 0;
    /**
     * 当前选中tab的ID
     */
    private String currentTab = "template";

    /**
     * Delegates to onDone, so overriding onDone changes the controller this state gets.
     */
    @Override
    protected EditorBaseUIController createUiController() {
        // 创建Ui
        return onDone();
    }

    /**
     * The class TAG doubles as the state name handed to the base state.
     */
    public EditorPreviewState(Context context, EditorControlView controlView) {
        super(TAG, context, controlView);
    }

    /**
     * 界面创建
     */
    protected EditorPreviewUIController onDone() {
        // The controller receives this state, and both listener registrations route its events
        // back here to onButtonClick and onItemSelected.
        EditorPreviewUIController uiController = new EditorPreviewUIController(context, controlView, this);
        uiController.setOnButtonClickListener((EditorPreviewUIController.OnButtonClickListener) this);
        uiController.addOnItemSelectedListener((EditorPreviewUIController.OnItemSelectedListener) this);
        return uiController;
    }

    /**
     * 确定处理
     */
    @Override
    public void onClickDone() {
        super.onClickDone();
        Debugger.logDebug(TAG, "clickDone");
    }

    /**
     * 取消处理
     */
    @Override
    public void onClickCancel() {
        super.onClickCancel();
        Debugger.logDebug(TAG, "clickCancel");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast assumes getUiController returns the controller built by onDone; the timeline
        // view model is read through the controller's reference.
        if (viewModel != null) {
            // The UI controller must already hold the timeline view model.
            viewModel.setTimelineViewModel(((EditorPreviewUIController) getUiController()).
                    getTimelineViewModelRef().get());
        }
        Debugger.logDebug(TAG, "create");
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /**
     * Linear search that falls back to 0 when nothing matches. For example, indexOfTab("pip")
     * returns 6, while indexOfTab("subtitle") returns 0 because the list holds "caption", not
     * "subtitle".
     */
    public int indexOfTab(String tab) {
        for (int i = 0; i < tabNames.length; i++) {
            if (TextUtils.equals(tabNames[i], tab)) {
                return i;
            }
        }
        // 未找到时返回第一个tab
        return 0;
    }

    /**
     * 获取剪辑场景
     *
     * @return 剪辑Sate
     */
    public EditorMontageState getMontageState() {
        return montageState;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The field is set only when the montage tab is selected, and is dropped here after the
        // base teardown.
        montageState = null;
    }

    /**
     * 修剪主轨片段入点/出点时，重新设置相关参数
     *
     * @param itemPosition        剪辑时间线时，选中哪一个mainTrackClip
     * @param isInPointEdit       是否修改入点
     * @param inPoint             需要更新的修剪点
     * @param mainTrackClipChange 修改完成后的回调
     */
    public void onMainTrackClipChange(int itemPosition, boolean isInPointEdit, long inPoint,
                                      MainTrackClipChangeListener mainTrackClipChange) {
        // Returns without changing anything when the timeline, the main track at index 0, or the
        // clip at itemPosition is missing.
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "mainTrackClipChange: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        IVideoClip videoClip = getClipAt(itemPosition);
        if (videoClip == null) {
            Debugger.logError(TAG, "mainTrackClipChange: index is error:   " + itemPosition);
            return;
        }
        Debugger.logDebug(TAG, "mainTrackClipChange: videoClip inTime:   " + videoClip.getInPoint() + " "
                + "videoClip outTime:" + videoClip.getOutPoint());
        // 修改入点或者出点前的入点和出点
        long trimInPointLast = videoClip.getTrimIn();
        // The pre-edit trim and out points must be read before the setTrim calls below, because
        // trimDuration and the caption shift are computed from them.
        long trimOutPointLast = videoClip.getTrimOut();
        long outPointLast = videoClip.getOutPoint();
        // 计算修剪的时长，用于时间线缩短或者变长处理
        double mSpeedLast = videoClip.getSpeed();
        // A positive value means the clip got shorter. For an in-point edit moving trimIn from
        // 2,000,000 to 3,000,000 it is 1,000,000; for an out-point edit moving trimOut from
        // 8,000,000 to 6,000,000 it is 2,000,000. Lengthening gives a negative value.
        long trimDuration = 0;
        // Captions are removed over the clip's pre-edit range only for video type 0; the same
        // condition gates the restore from cache further down.
        if (videoClip.getVideoType() == 0) {
            // 先移除字幕
            removeCaptionsInRange(videoClip.getInPoint(), videoClip.getOutPoint());
        }
        // The in-point path runs only for video type 0. Every other case, including an in-point
        // request on another type, calls setTrimOutPoint with the given value.
        if (isInPointEdit && videoClip.getVideoType() == 0) {
            // 调整片头
            videoClip.setTrimInPoint(inPoint, true);
            trimDuration = inPoint - trimInPointLast;
        } else {
            // 调整片尾
            videoClip.setTrimOutPoint(inPoint, true);
            trimDuration = trimOutPointLast - inPoint;
        }
        // The seek at the end of the method is issued only for in-point edits.
        long startPlayTime = 0;
        // 修剪后，定位到修剪的位置
        if (isInPointEdit) {
            // 调整入点时定位到前一片段出点之后
            startPlayTime = 0;
            // When no previous clip is returned, as for the first clip, the start time stays 0;
            // otherwise it is the previous clip's out point plus 10000.
            IVideoClip preClip = getClipAt(itemPosition - 1);
            if (preClip != null) {
                startPlayTime = preClip.getOutPoint() + 10000;
            }
        } else {
            // 调整出点时定位到出点之前
            startPlayTime = videoClip.getOutPoint() - 10000;
        }
        // 裁剪pip轨道
        trimPipTracks(editorEngine.getTimeline());
        // 删除叠加在出点之后无意义的fx
        List<BaseVideoFx> fxes = timeline.getVideoFxs();
        // Removes every fx whose start is later than the new duration minus 100000. For example,
        // with a duration of 5,000,000, an fx starting at 4,950,000 is removed and one starting at
        // 4,800,000 stays.
        for (int i = fxes.size() - 1; i >= 0; --i) {
            BaseVideoFx fx = fxes.get(i);
            long fxBegin = fx.getInTime();
            if (fxBegin + 100000L > timeline.getDuration()) {
                // 滤镜的开始时间在剪辑的结束时间之后
                timeline.removeVideoFx(fx);
            }
        }
        // 滤镜同步裁剪
        BaseVideoClipEffect videoClipEffect = videoClip.getEffectByType(7);
        if (videoClipEffect != null) {
            //todo 此处会将setTrimOut后的inTime、outTime挨个儿设置了一遍，没有意义
            videoClipEffect.setInTime(videoClipEffect.getInTime());
            videoClipEffect.setOutTime(videoClipEffect.getOutTime());
        }
        // 调整字幕时间
        adjustCaptionTimes(timeline, outPointLast, trimDuration, mSpeedLast);
        // 对于视频需要恢复被删除的字幕
        if (videoClip.getVideoType() == 0) {
            // Runs after the caption shift, so restored captions are matched against the clip's
            // new in and out points.
            restoreCaptionsFromCache(timeline, videoClip);
        }
        // When the engine is not seeking, the whole timeline is reloaded; while seeking, only the
        // tail clip effect is rebuilt.
        if (!editorEngine.isSeeking()) {
            ITimeline iTimeline = editorEngine.getTimeline();
            if (iTimeline != null) {
                editorEngine.loadTimeline(iTimeline, false);
            }
        } else {
            rebuildTailClipEffect();
        }
        // 重新套用模板
        applyTemplate();
        // The listener fires after the template is reapplied and before the operation is recorded
        // and the preview is refreshed.
        if (mainTrackClipChange != null) {
            mainTrackClipChange.onChanged();
        }
        // Records the edit under the localized trim-adjust label.
        recordOperation(context.getString(R.string.editor_text_trim_adjust));
        if (isInPointEdit) {
            // startPlayTime is the previous clip's out point plus 10000, or 0 for the first clip.
            editorEngine.seekTo(startPlayTime, 0);
        }
        refreshPreview();
    }

    /**
     * 刷新画面
     */
    private void refreshPreview() {
        // Does nothing when there is no engine; otherwise it tells the engine the timeline
        // changed.
        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            return;
        }
        engine.notifyTimelineChanged(true);
    }

    private void applyTemplate() {
        // No template is applied when the timeline has no matching template or the timeline is
        // missing.
        Template template = getTemplate();
        if (template != null) {
            template.applyForClipChange(editorEngine.getTimeline(), true);
        }
    }

    /**
     * 获取当前模板
     */
    public Template getTemplate() {
        // The template is looked up by the timeline's template id in the TemplateManager
        // singleton; the result is null when the timeline is absent.
        ITimeline iTimeline = editorEngine.getTimeline();
        if (iTimeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return null;
        }
        int templateId = iTimeline.getTemplateId();
        return TemplateManager.getInstance().getTemplate(templateId);
    }

    /**
     * 获取指定片段
     *
     * @param index 指定的索引
     * @return index 对应的视频片段
     */
    private IVideoClip getClipAt(int index) {
        // Always reads from the main track at index 0, and returns null when the engine, timeline
        // or that track is missing.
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

    /**
     * 移除段落对应字幕
     *
     * @param inPoint  段落移除开始时间
     * @param outPoint 段落移除结束时间
     */
    private void removeCaptionsInRange(long inPoint, long outPoint) {
        // 获取全部字幕
        List<BaseCaption> captions = editorEngine.getTimeline().getCaptionList();
        // Only non-null captions of type 1 that lie entirely inside [inPoint, outPoint] are
        // removed.
        int captionCount = captions.size();
        for (int i = 0; i < captionCount; i++) {
            BaseCaption baseCaption = captions.get(i);
            if (baseCaption != null && baseCaption.getInTime() >= inPoint && baseCaption.getOutTime() <= outPoint
                    && baseCaption.getCaptionType() == 1) {
                editorEngine.getTimeline().removeCaption(baseCaption);
            }
        }
    }

    /**
     * 根据主轨道裁剪所有画中画轨道
     * 画中画素材只允许在主轨中出现
     *
     * @param timeline timeline
     */
    private void trimPipTracks(ITimeline timeline) {
        // Fits every track after the main one to the main track's duration, so no
        // picture-in-picture clip extends past the main track.
        if (timeline == null) {
            Debugger.logError(TAG, "changeTimelineToChangPip timeline is null");
            return;
        }
        IVideoTrack mainVideoTrack = timeline.getVideoTrack(0);
        if (mainVideoTrack == null) {
            Debugger.logError(TAG, "changeTimelineToChangPip mainVideoTrack is null");
            return;
        }
        int count = timeline.getVideoTrackCount();
        if (count <= 1) {
            Debugger.logError(TAG, "changeTimelineToChangPip count is " + count);
            return;
        }
        long mainTrackDur = mainVideoTrack.getDuration();
        // Track 0 is the main track, so trimming starts at index 1.
        for (int tIndex = 1; tIndex < count; tIndex++) {
            IVideoTrack track = timeline.getVideoTrack(tIndex);
            if (track == null) {
                continue;
            }
            int clipCount = track.getClipCount();
            // Walks clips from last to first, so removing clip i does not shift the lower indices
            // still to be visited.
            for (int i = clipCount - 1; i >= 0; i--) {
                IVideoClip clip = (IVideoClip) track.getClip(i);
                if (clip == null) {
                    continue;
                }
                // A clip starting at or after the main duration has no visible part left and is
                // dropped.
                if (clip.getInPoint() >= mainTrackDur) {
                    // 超出主轨时长，移除
                    track.removeClip(i, false);
                    continue;
                }
                long outPoint = clip.getOutPoint();
                if (outPoint > mainTrackDur) {
                    // 边界判断
                    long inTime = clip.getTrimIn();
                    long outTime = clip.getTrimOut();
                    // The overshoot past the main track is subtracted directly from the source
                    // trim-out. For example, with a main duration of 10,000,000, an out point of
                    // 12,000,000 and trim 1,000,000–4,000,000, outTime becomes 2,000,000 and the
                    // clip is trimmed. With a trimOut of 3,000,000, outTime becomes 1,000,000,
                    // which is below 1,100,000, so the clip is removed.
                    outTime -= (outPoint - mainTrackDur);
                    if (outTime < inTime + 100000) {
                        // 剩余时长过短，移除
                        track.removeClip(i, false);
                    } else {
                        clip.setTrimOutPoint(outTime, false);
                    }
                }
            }
        }
    }

    /**
     * 修剪后更新所有字幕的时间
     *
     * @param timeline           timeline
     * @param updateTrimPointOld 修剪前片段的出点
     * @param trimDuration       修剪的时长
     * @param speed              该片段的速度
     */
    private void adjustCaptionTimes(ITimeline timeline, long updateTrimPointOld, long trimDuration, double speed) {
        // Sorting first makes the index found below mark the start of every caption at or after
        // the old out point.
        if (timeline != null) {
            // 按时间排序
            timeline.sortCaption();
        }
        //1. 找到时间轴上时间点inTime之后的第一个字幕
        List<BaseCaption> mCaptions = null;
        int mUpdatedCaptionIndex = -1;
        if (timeline != null) {
            mCaptions = timeline.getCaptionList();
            if (mCaptions != null && mCaptions.size() > 0) {
                for (int i = 0; i < mCaptions.size(); i++) {
                    BaseCaption clip = mCaptions.get(i);
                    long captionBegin = clip.getInTime();
                    // Captions that begin before the clip's old out point keep their times; only
                    // captions from this index onward are moved.
                    if (captionBegin >= updateTrimPointOld) {
                        mUpdatedCaptionIndex = i;
                        break;
                    }
                }
            }
        }

        // A zero trimDuration takes this branch with a shift of 0.
        if (trimDuration <= 0) {
            // 片段变长，后续字幕右移
            if (mUpdatedCaptionIndex > -1 && timeline != null) {
                // The timeline delta is the trimmed source length divided by the clip's pre-edit
                // speed. For example, a trimDuration of -1,000,000 at speed 2.0 shifts later
                // captions right by 500,000.
                long temporalPoint = (long) (Math.abs(trimDuration) / speed);
                timeline.addCaptionInAndOutTime(mUpdatedCaptionIndex, temporalPoint);
            }
        } else {
            // 片段变短，后续字幕左移
            if (mUpdatedCaptionIndex > -1 && timeline != null) {
                // For example, trimming 1,000,000 of source at speed 0.5 moves later captions left
                // by 2,000,000.
                long temporalPoint = (long) (Math.abs(trimDuration) / speed);
                // 再将其他字幕向左移动删除部分的delta
                timeline.reduceCaptionInAndOutTime(mUpdatedCaptionIndex, temporalPoint);
            }
        }
    }

    /**
     * 恢复被删除的字幕
     *
     * @param timeline  iTimeline
     * @param videoClip 当前需要恢复的片段
     */
    private void restoreCaptionsFromCache(ITimeline timeline, IVideoClip videoClip) {
        // Does nothing without a timeline or clip.
        if (timeline == null || videoClip == null) {
            return;
        }
        // Nothing is restored when the cache returns null.
        List<BaseCaption> baseCaptions = getCachedCaptions(videoClip);
        if (baseCaptions != null) {
            Debugger.logDebug(TAG, "onChangeTimeline from cache baseCaptions size is :" + baseCaptions.size());
            // 过滤出落在片段内的字幕后加入时间线
            for (int i = 0; i < baseCaptions.size(); i++) {
                BaseCaption baseCaption = baseCaptions.get(i);
                // Keeps captions whose start falls within the clip's timeline range and clamps
                // their end to the clip's out point. For example, with a clip spanning
                // 0–5,000,000, a caption spanning 4,000,000–6,000,000 is re-added as
                // 4,000,000–5,000,000.
                if (baseCaption != null && baseCaption.getInTime() >= videoClip.getInPoint() &&
                        baseCaption.getInTime() <= videoClip.getOutPoint()) {
                    if (baseCaption.getOutTime() >= videoClip.getOutPoint()) {
                        baseCaption.setOutTime(videoClip.getOutPoint());
                    }
                    // Re-adds each kept caption through the control view with the fixed kind
                    // "subtitle" and a false flag, carrying over its style, font, color and
                    // in-animation fields.
                    controlView.addCaptionInternal(baseCaption.getText(), baseCaption.getInTime(),
                            baseCaption.getOutTime(), baseCaption.getCaptionStyleId(),
                            baseCaption.getCaptionType(), false,
                            baseCaption.getCaptionId(), "subtitle",
                            baseCaption.getTrackIndex(), baseCaption.getFontFamily(), baseCaption.getFontID(),
                            baseCaption.getTextColor(), baseCaption.getInAnimationId(),
                            baseCaption.getInAnimationPackageId(), baseCaption.getInAnimationDuration());
                }
            }
            // 最后对字幕重新排序
            timeline.sortCaption();
        }
    }

    /**
     * 获取缓存字幕
     *
     * @param videoClip 当前需要恢复的片段
     * @return 当前片段缓存的字幕集合
     */
    private List<BaseCaption> getCachedCaptions(IVideoClip videoClip) {
        // 从AI缓存中按片段范围生成字幕
        long clipSrcBegin = videoClip.getTrimIn();
        // The source trim times are divided by 1000 before reaching the cache, while the target in
        // and out points are passed unscaled.
        long clipSrcEnd = videoClip.getTrimOut();
        long clipTargetBegin = videoClip.getInPoint();
        long clipTargetEnd = videoClip.getOutPoint();
        // This fallback id is used only when the timeline is null.
        String preCaptionId = "defaultCaptionId";
        if (editorEngine.getTimeline() != null) {
            preCaptionId = editorEngine.getTimeline().getAiCaptionStyleId();
        }
        // The context must implement IAiCacheCallback; otherwise this cast throws
        // ClassCastException.
        AiCacheSaveHelper.IAiCacheCallback callback = (AiCacheSaveHelper.IAiCacheCallback) context;
        return callback.getCache().getCaptions(editorEngine, videoClip.getSrcFilePath(), clipSrcBegin / 1000,
                clipSrcEnd / 1000, clipTargetBegin, clipTargetEnd, videoClip.getSpeed(), preCaptionId,
                videoClip.getAICaptionId());
    }

    @Override
    public void onItemSelected(View view, int position, Object object, boolean initSelect) {
        // Checked before switching. A sticker state on top means the previous tab was sticker or
        // caption, and that drives hiding the rectangles and the caption start and end
        // notifications below.
        EditorBaseState stateSticker = controlView.getEditorStateManager().getTopState();
        boolean stickerRect = false;
        if (stateSticker != null && stateSticker instanceof EditorStickerState) {
            stickerRect = true;
        }
        EditorBaseState subMenuState = null;
        // 在切换 Tab 前报告上一个子界面的应该报告的内容
        reportPageDuration(currentTab);
        // 切换tab时，停止播放
        if (editorEngine != null && editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        boolean showEdit = false;
        boolean showSticker = false;
        boolean showPip = false;
        // An id matching no branch leaves subMenuState null, so only the error is logged. The
        // previous tab's duration report and the playback stop have still already happened.
        int id = view.getId();
        if (id == R.id.id_editor_preview_montage) {
            Debugger.logWarn(TAG, "onItemSelected.id_editor_preview_montage position = " + position);
            // A new montage state is created on every selection and kept in the field that
            // getMontageState returns.
            montageState = new EditorMontageState(context, controlView, ((EditorPreviewUIController)
                    getUiController()).getTimelineViewModelRef());
            subMenuState = montageState;
            currentTab = "edit";
            ((EditorPreviewUIController) getUiController()).
                    setTimelineEnabled(true);
            showPip = true;
        } else if (id == R.id.id_editor_preview_music) {
            musicStartTime = System.currentTimeMillis();
            Debugger.logWarn(TAG, "onItemSelected.id_editor_preview_music position = " + position);
            subMenuState = new EditorMusicTrackState(context, controlView,
                    ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            currentTab = "music";
            ((EditorPreviewUIController) getUiController()).setTimelineEnabled(true);
        } else if (id == R.id.id_editor_preview_sticker) {
            stickerStartTime = System.currentTimeMillis();
            Debugger.logDebug(TAG, "onItemSelected.id_editor_preview_sticker position = " + position);
            EditorBaseState state = controlView.getEditorStateManager().getTopState();
            // The sticker tab reuses an EditorStickerState already on top, so moving between the
            // sticker and caption tabs keeps one instance; the sticker tab hides its panel.
            subMenuState = (state instanceof EditorStickerState) ? state : new EditorStickerState(context, controlView,
                    ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            currentTab = "sticker";
            ((EditorPreviewUIController) getUiController()).setTimelineEnabled(true);
            ((EditorStickerState) subMenuState).setStickerPanelVisible(false);
            showEdit = true;
            showSticker = true;
        } else if (id == R.id.id_editor_preview_caption) {
            captionStartTime = System.currentTimeMillis();
            Debugger.logWarn(TAG, "onItemSelected.id_editor_preview_caption position = " + position);
            EditorBaseState state = controlView.getEditorStateManager().getTopState();
            subMenuState = (state instanceof EditorStickerState) ? state : new EditorStickerState(context,
                    controlView, ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            // With a life change listener, the listener is passed to the sub-state and the panel
            // visibility is left unchanged; without one, the panel is shown.
            StateLifeChangeListener lifeChange = getLifeChangeListener();
            if (null != lifeChange) {
                subMenuState.setLifeChangeListener(lifeChange);
            } else {
                ((EditorStickerState) subMenuState).setStickerPanelVisible(true);
            }
            currentTab = "subtitle";
            ((EditorPreviewUIController) getUiController()).setTimelineEnabled(true);
            showEdit = true;
            showSticker = true;
        } else if (id == R.id.id_editor_preview_filter) {
            filterStartTime = System.currentTimeMillis();
            Debugger.logWarn(TAG, "onItemSelected.id_editor_preview_filter position = " + position);
            subMenuState = new EditorFilterState(context, controlView,
                    ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            currentTab = "filter";
            ((EditorPreviewUIController) getUiController()).setTimelineEnabled(true);
        } else if (id == R.id.id_editor_preview_pip) {
            pipStartTime = System.currentTimeMillis();
            Debugger.logDebug(TAG, "onItemSelected.id_editor_preview_pip position = " + position);
            subMenuState = new EditorPipState(context,
                    controlView, ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            currentTab = "picture_in_picture";
            ((EditorPreviewUIController) getUiController()).setTimelineEnabled(true);
            showPip = true;
        } else if (id == R.id.id_editor_preview_fx) {
            Debugger.logDebug(TAG, "onItemSelected.id_editor_preview_fx position = " + position);
            subMenuState = new EditorFxState(context, controlView,
                    ((EditorPreviewUIController) getUiController()).getTimelineViewModelRef());
            currentTab = "effect";
            ((EditorPreviewUIController) getUiController())
                    .setTimelineEnabled(true);
        }

        if (subMenuState != null) {
            // Views are bound and states refreshed before changeState makes the sub-state current.
            subMenuState.bindViews(container, previewView);
            controlView.refreshStates();
            controlView.getEditorStateManager().changeState(subMenuState);
            // For example, going from caption to filter hides the edit rectangle and calls
            // notifyCaptionStart, hides the sticker rectangle and calls notifyCaptionEnd, hides
            // the face sticker tip, and hides the pip rectangle.
            if (showEdit) {
                //编辑
                controlView.setEditRectVisible(View.VISIBLE);
            } else if (stickerRect) {
                //离开字幕
                controlView.setEditRectVisible(View.GONE);
                controlView.notifyCaptionStart();
            }
            if (showSticker) {
                //贴纸
                controlView.setStickerRectVisible(View.VISIBLE);
            } else if (stickerRect) {
                controlView.setStickerRectVisible(View.GONE);
                controlView.notifyCaptionEnd();
            }
            if (!(showEdit || showSticker)) {
                controlView.setFaceStickerTipVisible(false);
            }
            // The pip rectangle is shown only for the montage and pip tabs.
            if (showPip) {
                controlView.setPipRectVisible(View.VISIBLE);
            } else {
                controlView.setPipRectVisible(View.GONE);
            }

            // 进入子面板，可能已经配置了默认资源包，检测是否有进入子面板应自动应用的样式
            if (OverseaMaterialLibraryHelper.getInstance().isPrimarySet()) {
                // 配置了默认的资源包
                if (subMenuState instanceof EditorFxState) {
                    // 自动准备并套用
                    ((EditorFxState) subMenuState).onDone();
                } else if (subMenuState instanceof EditorStickerState) {
                    // 配置了默认的资源包，套用配置的默认资源到编辑器
                    if (OverseaMaterialLibraryHelper.getInstance().getPrimaryCaptionStyle() != null) {
                        ((EditorStickerState) subMenuState).showCaptionInputDialog(null, null);
                    } else if (OverseaMaterialLibraryHelper.getInstance().getPrimaryCaptionCartoon() != null) {
                        ((EditorStickerState) subMenuState).showCaptionInputDialog(null, null);
                    }
                }
            }
            // 上报tab切换
            reportTabSelect(currentTab, initSelect);
        } else {
            // Reached only for an unrecognized view id.
            Debugger.logError(TAG, "onItemSelected error, state is null, position = " + position);
        }
    }

    /**
     * 字幕统计
     */
    private void reportCaptionDuration() {
        // Elapsed wall-clock milliseconds since the caption tab was selected, sent as the
        // "page_duration" parameter of a "duration" event.
        captionDuration = System.currentTimeMillis() - captionStartTime;
        // 字幕
        CaptionStatistics captionStatistics = getStateContext().getEditorStatistics().getCaptionStatistics();
        StatisticsEvent captionEvent = captionStatistics.createEvent("duration");
        captionEvent.putParam("page_duration", String.valueOf(captionDuration));
        captionStatistics.dispatchReport(new BaseStatistic.EventReport(captionEvent));
    }

    /**
     * 贴纸统计
     */
    private void reportStickerDuration() {
        // Same scheme as the caption report, timed from stickerStartTime.
        stickerDuration = System.currentTimeMillis() - stickerStartTime;
        // 贴纸
        StickerStatistics stickerStatistics = getStateContext().getEditorStatistics().getStickerStatistics();
        StatisticsEvent stickerEvent = stickerStatistics.createEvent("duration");
        stickerEvent.putParam("page_duration", String.valueOf(stickerDuration));
        stickerStatistics.dispatchReport(new BaseStatistic.EventReport(stickerEvent));
    }

    /**
     * 滤镜统计
     */
    private void reportFilterDuration() {
        // Same scheme, timed from filterStartTime.
        filterDuration = System.currentTimeMillis() - filterStartTime;
        // 滤镜
        FilterStatistics filterStatistics = getStateContext().getEditorStatistics().getFilterStatistics();
        StatisticsEvent filterEvent = filterStatistics.createEvent("duration");
        filterEvent.putParam("page_duration", String.valueOf(filterDuration));
        filterStatistics.dispatchReport(new BaseStatistic.EventReport(filterEvent));
    }

    /**
     * 音乐统计
     */
    private void reportMusicDuration() {
        // Same scheme, timed from musicStartTime.
        musicDuration = System.currentTimeMillis() - musicStartTime;
        // 音乐
        MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
        StatisticsEvent musicEvent = musicStatistics.createEvent("duration");
        musicEvent.putParam("page_duration", String.valueOf(musicDuration));
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(musicEvent));
    }

    /**
     * 画中画统计
     */
    private void reportPipDuration() {
        // Same scheme, timed from pipStartTime and sent through the picture-in-picture statistics.
        pipDuration = System.currentTimeMillis() - pipStartTime;
        // 画中画
        PictureInPictureStatistics pictureInPictureStatistics =
                getStateContext().getEditorStatistics().getPictureInPictureStatistics();
        StatisticsEvent pipEvent = pictureInPictureStatistics.createEvent("duration");
        pipEvent.putParam("page_duration", String.valueOf(pipDuration));
        pictureInPictureStatistics.dispatchReport(new BaseStatistic.EventReport(pipEvent));
    }

    @Override
    public void onButtonClick(View view) {
        // Only logs the clicked view; no button action is handled here.
        Debugger.logDebug(TAG, "onButtonClick view = " + view);
    }

    /**
     * Tab切换统计<br>
     * 记录更换tab的tab分类统计信息
     *
     * @param tabId      tab分类ID
     * @param initSelect 是否为进入Tab后默认选中的操作
     */
    private void reportTabSelect(String tabId, boolean initSelect) {
        // Only user-driven selections with an engine present are reported, tagged with the tab id
        // and the timeline's template id; all other cases are only logged.
        if (!initSelect && editorEngine != null) {
            StatisticsEvent event = getStateContext().getEditorStatistics().createEvent("tab_select");
            event.putParam("tab_id", tabId).putParam("template_id",
                    StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
            getStateContext().getEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            Debugger.logError(TAG, "onTabChangeStatistic, isInitSelect ,itemId: " + tabId);
        }
    }

    /**
     * 在切换 Tab 时，上报对应 Tab 的 Duration 信息
     *
     * @param customizeTag 上一个 Tab 的ID
     */
    private void reportPageDuration(String customizeTag) {
        // Only the subtitle, filter, sticker, music and picture_in_picture tabs report a duration;
        // "edit", "effect" and the initial "template" report nothing.
        if (TextUtils.isEmpty(customizeTag)) {
            return;
        }

        if (customizeTag.equals("subtitle")) {
            // 字幕统计
            reportCaptionDuration();
        } else if (customizeTag.equals("filter")) {
            // 滤镜统计
            reportFilterDuration();
        } else if (customizeTag.equals("sticker")) {
            // 贴纸统计
            reportStickerDuration();
        } else if (customizeTag.equals("music")) {
            // 音乐统计
            reportMusicDuration();
        } else if (customizeTag.equals("picture_in_picture")) {
            // 画中画统计
            reportPipDuration();
        }
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    /**
     * 设置是否正在调整
     *
     * @param adjusting 是否正在调整
     */
    public void onSubMenuDone(boolean adjusting) {
        // Only stores the flag that isAdjusting returns.
        this.adjusting = adjusting;
    }

    /**
     * Forwards the flag to the preview controller's fade layout.
     */
    public void setUiEnabled(boolean enabled) {
        ((EditorPreviewUIController) getUiController()).showFadeLayout(enabled);
    }

    /**
     * Callback that onMainTrackClipChange invokes once the trim, caption and template updates are
     * done.
     */
    public interface MainTrackClipChangeListener {
        void onChanged();
    }

    @Override
    public boolean isPanelVisible() {
        // Always reports the panel as visible.
        return true;
    }

    @Override
    public boolean isTransitionInProgress() {
        // Always returns true.
        return true;
    }
}
