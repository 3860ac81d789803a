/*
 * Drives the clip-trimming panel of the AI template editor. It keeps a restore copy of the engine
 * timeline and lets the user trim, replace, reorder, delete, add and auto-adjust clips of main
 * track 0, then either commits the result to the editor engine or puts the copy back. Editing a
 * single clip swaps in a one-clip preview timeline, while previewTimeline holds the full timeline
 * for handleExtractDone or handleExtractCancel to reinstate. AiExtractExecutor callbacks are
 * posted through MainSwitchHandler and matched against a click counter so that only the newest run
 * is applied. Reorders and deletions rebuild the clips against the template's music cut points in
 * onTimeUpdated, and caption calls go to the template state.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;
import android.view.View;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.AiEditorExtractUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.meicam.data.image.PhotoAutoRect;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.gallery.model.MaterialInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.MusicInfo;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.CaptionUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI Editor extract state.
 */
public class AiEditorExtractState extends EditorBaseState implements ICaptionStickerEditor,
        AiExtractExecutor.AiExtractExecutorListener {
    /**
     * Trim length (trimOut minus trimIn) of the first main-track clip at construction. It is
     * reported by a full cancel, and as cut_duration_before when the panel lists exactly one clip.
     */
    private long originalClipDuration;
    /**
     * Start of the clip the panel focuses on, fetched from the UI controller by
     * updateClipStartTime. seekToClipStart returns the playhead here after done, cancel, back and
     * material replacement.
     */
    private long clipStartTime;
    /**
     * User clip count of the main track at construction. It is passed to initViewData and reported
     * as the clip total when the whole panel is cancelled.
     */
    private int userClipCount;
    /**
     * State underneath this panel. Every caption and sticker call of ICaptionStickerEditor is
     * handed to it unchanged.
     */
    private EditorTemplateState templateState;
    /**
     * Picker items copied at construction. A full cancel writes them back to the segment selector,
     * dropping moves and removals made while the panel was open.
     */
    private ArrayList<PickerUtils.PickerItemInfo> pickerItems;
    /**
     * Timeline that a full cancel and onBackPressed put back on the engine. The constructor stores
     * a clone of the engine timeline here, and createUIController sets it to the engine's current
     * timeline.
     */
    private ITimeline editTimeline;
    /**
     * Set only by a full cancel; a single-clip cancel leaves it unchanged. Read by callers through
     * isExtractCancelled.
     */
    private boolean extractCancelled;
    /**
     * Clone of the full engine timeline, taken in getTimelineForRange just before the one-clip
     * preview replaces it. Single-clip done and single-clip cancel both install this timeline on
     * the engine again.
     */
    private ITimeline previewTimeline;
    /**
     * Result of the single-clip editor (media, trims, size, auto-rect data). onEditDone sets it;
     * handleExtractDone applies it and then clears it.
     */
    private EditClipExtractView.ExtractClipInfo pendingClipInfo;
    /**
     * Output size that done and cancel restore as the crop region. It starts as the timeline's
     * size and is replaced in onTailSizeChanged only when both sides are positive.
     */
    private Size previewSize = null;
    /**
     * Whether the clip in the current single-clip preview is a picture. It decides whether speed
     * is copied and where the preview seeks.
     */
    private boolean isPictureClip = false;
    private ArrayList<Integer> deletedClipIndexes = new ArrayList<>();
    /**
     * Index of the main-track clip under the playhead at construction, given to initViewData as
     * the clip the panel opens on. It stays 0 if the constructor returns early.
     */
    private int currentClipIndex;
    /**
     * Clip index of the single-clip editor, or -1 when none is open. onEditBack and onEditDone set
     * it, and the handlers reset it to -1 once they are done.
     */
    private int singleClipIndex = -1;
    /**
     * Time of the latest onResume. reportTrimComplete measures page_duration from this value.
     */
    private long resumeTimeMillis;
    /**
     * True while an automatic adjustment runs; getTimelineForRange refuses to build a preview
     * meanwhile. It returns to false on summary cancel, status change, an applied result or an
     * outdated result.
     */
    private boolean autoAdjusting = false;
    /**
     * Click counters of this panel, sent together as JSON by reportClickInfo.
     */
    private ClickInfo clickInfo = new ClickInfo();
    private AiExtractExecutor aiExtractExecutor;
    /**
     * Time of onCreate. reportAdjustStatistic sends the time elapsed since then as duration.
     */
    private long createTimeMillis;
    /**
     * Count of automatic runs that have ended, whether by finishing or by summary cancel.
     * onExtractFinished compares it with clickInfo.autoAdjustCount to recognise the newest
     * request.
     */
    private int autoAdjustRunCount = 0;
    /**
     * Value of autoAdjustRunCount when a recommendation was last applied. It appears only in a log
     * line.
     */
    private int lastAutoAdjustCount = 0;
    /**
     * Index of a clip deleted inside the single-clip editor, or -1. The next single-clip done
     * removes that clip from the engine timeline and resets this to -1.
     */
    private int pendingSegmentIndex = -1;
    /**
     * Clone of the main track taken at construction.
     */
    private IVideoTrack originalVideoTrack;
    /**
     * Time of the last accepted auto-adjust click. The one-second repeat guard in onAiExtractClick
     * compares against it.
     */
    private long lastClickTimeMillis = 0L;
    /**
     * Forces the fixed-duration branch of onTimeUpdated even without a duration option.
     * onClipSortChanged sets it; a single-clip deletion clears it before reselecting.
     */
    private boolean needReselectClips = false;
    /**
     * Feature flag read once per instance. It is sent as test_type on adjust events and makes
     * checkBackAllowed block menu type 2 while the clip editor is shown.
     */
    private boolean isRndResultTest = CommonConfigMgr.getInstance()
            .isFeatureEnabled("ai_editor_ab_test_rnd_result");

    /**
     * Click info.
     */
    static class ClickInfo {
        /**
         * Each counter is raised by its own handler: reorder, replace, delete, edit, add media,
         * auto adjust, and the views matched in countViewClick. Nothing resets them, so
         * reportClickInfo sends the totals for the life of this state.
         */
        private int orderCount = 0;
        private int replaceCount = 0;
        private int deleteCount = 0;
        private int editCount = 0;
        private int addMediaCount = 0;
        private int autoAdjustCount = 0;
        private int durationCount = 0;
        private int stickerCount = 0;
        private int filterCount = 0;
        private int subtitleCount = 0;
        private int volumeCount = 0;
        private int manualEditCount = 0;
    }

    /**
     * Records the restore timeline, the picker items, the preview size, the clip under the
     * playhead and the first clip's trim length. An empty main track, a null track or no clip at
     * the current position is logged and ends the constructor early, leaving the later fields at
     * their defaults.
     */
    public AiEditorExtractState(Context context, EditorControlView controlView,
                                EditorTemplateState templateState) {
        super("AiEditorExtractState", context, controlView);
        this.templateState = templateState;
        // A clone is kept as the restore point, separate from the timeline the engine goes on
        // editing.
        editTimeline = getEditorEngine().getTimeline().clone();
        if (TimelineUtil.isVideoTrackEmpty(editTimeline)) {
            Debugger.logError("AiEditorExtractState", "timeline is null");
            return;
        }
        pendingSegmentIndex = -1;
        deletedClipIndexes.clear();

        if (this.context instanceof EditorActivity) {
            UserSegmentSelector userSegmentSelector =
                    ((EditorActivity) this.context).getUserSegmentSelector();
            ArrayList<PickerUtils.PickerItemInfo> itemInfos =
                    userSegmentSelector.getPickerItemList();
            if (itemInfos != null) {
                // Copied into a new ArrayList so this state holds its own list for a full cancel
                // to restore.
                pickerItems = new ArrayList<>(itemInfos);
            }
        }
        previewSize = new Size(editTimeline.getWidth(), editTimeline.getHeight());
        IVideoTrack videoTrack = editTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("AiEditorExtractState", "video track is null");
            return;
        }
        originalVideoTrack = videoTrack.clone();
        IVideoClip currentClip = videoTrack
                .getClipByTimelinePostion(getEditorEngine().getCurrentPosition());
        if (currentClip == null) {
            Debugger.logError("AiEditorExtractState", "video clip is null");
            return;
        }
        currentClipIndex = videoTrack.getClipIndex(currentClip);
        userClipCount = videoTrack.getUserClipCount();
        IVideoClip clip = (IVideoClip) videoTrack.getClip(0);
        if (clip != null) {
            // For example, trimIn 1,000,000 and trimOut 4,000,000 store 3,000,000.
            originalClipDuration = clip.getTrimOut() - clip.getTrimIn();
        }
    }

    /**
     * Get extract state timeline.
     *
     * @return timeline
     */
    public ITimeline getEditTimeline() {
        return editTimeline;
    }

    /**
     * Check if extract is cancelled.
     *
     * @return true if cancelled
     */
    public boolean isExtractCancelled() {
        return extractCancelled;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        // The base class's factory hook returns the panel controller built, with its listener, in
        // createUIController.
        return createUIController();
    }

    @Override
    public void onStopped() {
        // The panel is reset each time this state stops, after the base class has run its own stop
        // handling.
        super.onStopped();
        resetExtractPanel();
    }

    /**
     * Commits an edit. With updateSingleClip, it applies pendingClipInfo to clip singleClipIndex
     * of previewTimeline, installs that timeline and applies any pending deletion. Without it, the
     * engine keeps its current timeline, whose mute state is rechecked, and the top state is
     * closed, at once or 800 ms later when batchOp is set. Both paths restore the crop region,
     * refresh the clip list and seek to the clip start. An empty track, a null engine, a missing
     * clip or a missing pendingClipInfo returns without committing.
     */
    private void handleExtractDone(boolean batchOp, boolean updateSingleClip) {
        // The clip start is read here and again after the clip list is rebuilt, so the final seek
        // uses the refreshed value.
        updateClipStartTime();
        pauseEngineIfPlaying();
        ITimeline newTimeline;
        if (updateSingleClip) {
            newTimeline = previewTimeline;
        } else {
            newTimeline = editTimeline;
        }
        if (TimelineUtil.isVideoTrackEmpty(newTimeline)) {
            return;
        }
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            return;
        }

        //save preview bitmap
        if (editorEngine != null) {
            // A frame of the current output is grabbed before the timeline changes and stored in
            // the state context as the preview bitmap.
            Bitmap coverBitmap = editorEngine.grabImage();
            getStateContext()
                    .setPreviewBitmap(coverBitmap);
        }

        long originalDuration = 0;
        StringBuilder fromOssTypes = new StringBuilder();
        StringBuilder toOssTypes = new StringBuilder();

        ArrayList<EditClipExtractView.ExtractClipInfo> infoList =
                ((AiEditorExtractUIController) uiController).getClipInfos();
        // The first clip info's trim length is reported as durationAfter; it stays 0 when the
        // panel lists no clips.
        int clipCount = infoList.size();
        if (clipCount > 0) {
            originalDuration = infoList.get(0).trimOut - infoList.get(0).trimIn;
        }
        boolean fileModified = false;
        if (updateSingleClip) {
            IVideoTrack preVideoTrack = newTimeline.getVideoTrack(0);
            if (preVideoTrack == null) {
                Debugger.logError("AiEditorExtractState", "extractActionDoneHandle get pre clip failed !");
                return;
            }
            // The clip is taken from the cloned full timeline, not from the one-clip preview, so
            // the edit lands in the real sequence.
            IVideoClip preClip = (IVideoClip) preVideoTrack.getClip(singleClipIndex);
            if (preClip == null) {
                Debugger.logError("AiEditorExtractState", "extractActionDoneHandle get pre clip failed !");
                return;
            }
            if (pendingClipInfo == null) {
                return;
            }
            fromOssTypes.append(preClip.isImage() ? "image" : "video");
            toOssTypes.append(pendingClipInfo.isImage() ? "image" : "video");
            // Separator after this clip's type. For example, with 3 clip infos and index 1 both
            // strings become "video||"; the last index gets no separator.
            if (clipCount > 1 && singleClipIndex < clipCount - 1) {
                fromOssTypes.append("||");
                toOssTypes.append("||");
            }

            // A different source path means another medium was picked, so the file is replaced and
            // the reverse data and photo auto-rect are rebuilt. Otherwise, the clip counts as
            // modified only if a trim point moved.
            if (!pendingClipInfo.mediaSrcFilePath.equals(preClip.getSrcFilePath())) {
                Debugger.logDebug("AiEditorExtractState", "extractActionDoneHandle, change from " +
                        preClip.getFilePath() + " to " + pendingClipInfo.mediaFilePath +
                        " index:" + singleClipIndex);
                fileModified = true;
                preClip.replaceFile(pendingClipInfo.mediaFilePath, pendingClipInfo.mediaSrcFilePath,
                        pendingClipInfo.mediaType, pendingClipInfo.needConvert, pendingClipInfo.trimIn,
                        pendingClipInfo.clipDuration, pendingClipInfo.width,
                        pendingClipInfo.height, pendingClipInfo.fileSystemPath, true);
                preClip.setReverseInfo(pendingClipInfo.mediaSrcFilePath,
                        pendingClipInfo.trimOut - pendingClipInfo.trimIn, pendingClipInfo.trimIn);
                preClip.setReversePlay(false);

                // A failure while building or setting PhotoAutoRect is logged, and the commit
                // carries on without stopping.
                try {
                    PhotoAutoRect autoRect = new PhotoAutoRect(
                            pendingClipInfo.width,
                            pendingClipInfo.height,
                            pendingClipInfo.photoMakeRatio,
                            0,
                            pendingClipInfo.endROI,
                            false,
                            pendingClipInfo.clipDuration);
                    preClip.setPhotoAutoRect(autoRect);
                } catch (Exception e) {
                    Debugger.logDebug("AiEditorExtractState", "set PhotoAutoRect Exception: " + e);
                }
            }
            else {
                fileModified = ((preClip.getTrimOut() != pendingClipInfo.trimOut) ||
                        (preClip.getTrimIn() != pendingClipInfo.trimIn));
            }

            // The trims are widened to the whole file and then narrowed, so neither new point is
            // set against the other's old value. For example, going from 5,000,000–8,000,000 to
            // 9,000,000–12,000,000, setting trimIn 9,000,000 first would pass the old trimOut.
            // Ranges shorter than 100000 keep the clip's current trims.
            if ((pendingClipInfo.trimOut - pendingClipInfo.trimIn) >= 100000L) {
                preClip.setTrimInPoint(0L, true);
                preClip.setTrimOutPoint(pendingClipInfo.fileDuration, true);

                preClip.setTrimInPoint(pendingClipInfo.trimIn, true);
                preClip.setTrimOutPoint(pendingClipInfo.trimOut, true);
            }

            Debugger.logDebug("AiEditorExtractState", "extractActionDoneHandle," +
                    "info,trimIn: " + pendingClipInfo.trimIn
                    + ",info.trimOut: " + pendingClipInfo.trimOut
                    + ",clip.trimOut: " + preClip.getTrimOut()
                    + ",clip.trimIn: " + preClip.getTrimIn()
                    + ",clip duration :" + preClip.getDuration()
                    + ",mSingleClipDoneIndex:" + singleClipIndex);

            // Only clips of video type 0 swap their type-1 captions in the clip's range for
            // captions from the AI caption cache that fit the new trim.
            if (preClip.getVideoType() == 0) {
                // remove the AI captions inside the clip range
                removeCaptionsInRange(pendingClipInfo.inPoint, pendingClipInfo.outPoint);
                // restore cached caption to new timeline
                restoreCaptionsFromCache(newTimeline, preClip);
            }

            // An inverted range is only logged; the commit still goes ahead.
            if (preClip.getTrimOut() <= preClip.getTrimIn()) {
                Debugger.logError("AiEditorExtractState", " extractActionDoneHandle failed ;  "
                        + "index = " + singleClipIndex
                        + " clip = " + preClip.getSrcFilePath()
                        + " clip  getTrimIn = " + preClip.getTrimIn()
                        + " clip  getTrimOut = " + preClip.getTrimOut()
                        + " info = " + pendingClipInfo.mediaSrcFilePath
                        + " info.trimIn = " + pendingClipInfo.trimIn
                        + " info.trimOut = " + pendingClipInfo.trimOut
                        + " info.fileDuration = " + pendingClipInfo.fileDuration);
            }

            // Compound captions get their location and date text refreshed from the material
            // chosen by CaptionUtils.
            if (isContextAk()) {
                // refresh compound caption text
                updateCompoundCaptionText(newTimeline);
            }

            // Cleared before the engine takes the timeline, so a repeated done without a new
            // onEditDone stops at the null check above.
            pendingClipInfo = null;
            singleClipIndex = -1;
            editorEngine.setTimeline(newTimeline);
        } else {
            // On a full commit, the engine's own timeline is kept and only its mute flags are
            // rechecked.
            resetVideoTrackMuteState();
        }

        // resume resolution
        if (previewSize != null) {
            // The crop region returns to previewSize, and the engine seeks again to its current
            // position.
            editorEngine.setCropRegion(previewSize.getWidth(),
                    previewSize.getHeight());
            editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        }

        // Main-track duration after the commit. It becomes the target length for onTimeUpdated
        // when a deletion is applied below.
        long originalDurationNow = newTimeline.getVideoTrack(0).getDuration();

        boolean setSelectSegments = false;
        // A clip deleted inside the single-clip editor is removed only here, once the full
        // timeline is back on the engine. The tail clip effect is then rebuilt and the clips
        // reselected.
        if (updateSingleClip && pendingSegmentIndex >= 0) {
            deleteSingleClip(pendingSegmentIndex);
            rebuildTailClipEffect();
            pendingSegmentIndex = -1;
            setSelectSegments = true;
        }
        Debugger.logDebug("AiEditorExtractState", "extractActionDoneHandle originalDuration:"
                + originalDurationNow
                + ",needUserSegmentSelector:" + setSelectSegments);
        // Clearing needReselectClips lets onTimeUpdated take the template branch, unless the
        // template state has a duration option.
        if (setSelectSegments && context instanceof EditorActivity) {
            needReselectClips = false;
            onTimeUpdated(originalDurationNow, false);
        }
        // The panel's clip list and track are rebuilt from the committed timeline, skipping clips
        // of clip type 1 as getExtractClipData does.
        IVideoTrack videoTrack = newTimeline.getVideoTrack(0);
        ArrayList<ExtractClipData> clipDataArrayList = getExtractClipData(videoTrack);
        ((AiEditorExtractUIController) uiController).updateClipList(clipDataArrayList);
        ((AiEditorExtractUIController) uiController).setVideoTrack(videoTrack);

        updateClipStartTime();
        // A full commit closes the top state: after 800 ms through a Handler for a batch commit,
        // otherwise at once. The seek is skipped for batch commits unless isContextAk holds.
        if (!updateSingleClip) {
            if (batchOp) {
                new Handler().postDelayed(() -> notifyTopStateDone(), 800L);
            } else if (controlView.getEditorStateManager().getTopState() != null) {
                controlView.getEditorStateManager().getTopState().onClickDone();
            }
            if (!batchOp || isContextAk()) {
                seekToClipStart();
            }
            ((EditorActivity) context).refreshEditorPanel(true);
            // On this path fileModified stays false and both type strings stay empty, so the event
            // carries clip_adjust_cnt 0 and "null" types.
            reportTrimComplete(true, clipCount, fileModified ? 1 : 0,
                    fromOssTypes.toString(), toOssTypes.toString(), originalDuration);
        } else {
            Debugger.logDebug("AiEditorExtractState",
                    "extractActionDoneHandle mCurrentClipStartTime:" + clipStartTime);
            seekToClipStart();
        }
    }

    /**
     * Discards an edit. With updateSingleClip, it installs previewTimeline (the full timeline
     * cloned before the preview) and refreshes that clip's panel entry. Without it, it installs
     * editTimeline, restores the picker items copied at construction, cancels the top state unless
     * batchOp is set, and reports the trim as untouched. The playhead returns to the clip start
     * except on a full batch cancel.
     */
    private void handleExtractCancel(boolean batchOp, boolean updateSingleClip) {
        Debugger.logDebug("AiEditorExtractState",
                "extractActionCancelHandle isSingleClip:" + updateSingleClip
                        + ",delayToClose:" + batchOp
                        + ",mCurrentClipStartTime:" + clipStartTime);
        // Only a full cancel marks the state cancelled; backing out of one clip does not.
        if (!updateSingleClip) {
            extractCancelled = true;
        }

        ITimeline newTimeline;
        if (updateSingleClip) {
            newTimeline = previewTimeline;
        } else {
            newTimeline = editTimeline;
        }
        // A full batch cancel keeps the old clip start and skips the seek below.
        if (!batchOp || updateSingleClip) {
            updateClipStartTime();
        }
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        if (TimelineUtil.isVideoTrackEmpty(newTimeline)) {
            return;
        }

        //Set preview bitmap
        Bitmap coverBitmap = editorEngine.grabImage();
        // The preview bitmap is captured from the engine before the restored timeline replaces the
        // current one.
        getStateContext().setPreviewBitmap(coverBitmap);
        // Update editor engine, timeline
        editorEngine.setTimeline(newTimeline);
        if (updateSingleClip) {
            // Update current clip
            if (singleClipIndex >= 0) {
                IVideoTrack videoTrack = newTimeline.getVideoTrack(0);
                IVideoClip clip = (IVideoClip) videoTrack
                        .getClip(singleClipIndex);
                // If the index no longer exists in the restored track, the panel entry is left as
                // it was.
                if (clip != null) {
                    ExtractClipData clipData = new ExtractClipData(
                            clip.getFilePath(), clip.getDuration(),
                            clip.getTrimIn());
                    ((AiEditorExtractUIController) uiController).updateClipData(clipData, singleClipIndex);
                    IVideoTrack videoTrack2 = newTimeline.getVideoTrack(0);
                    ((AiEditorExtractUIController) uiController).setVideoTrack(videoTrack2);
                }
            }
            singleClipIndex = -1;
        } else {
            if (context instanceof EditorActivity) {
                UserSegmentSelector userSegmentSelector =
                        ((EditorActivity) context).getUserSegmentSelector();
                if (userSegmentSelector != null) {
                    // Puts back the list copied in the constructor, undoing picker moves and
                    // removals made in this panel.
                    userSegmentSelector.setPickerItemList(pickerItems);
                }
            }
        }
        // resume resolution
        if (previewSize != null) {
            editorEngine.setCropRegion(previewSize.getWidth(),
                    previewSize.getHeight());
        }
        // Resume editor engine
        if (!batchOp || updateSingleClip) {
            seekToClipStart();
        }
        pauseEngineIfPlaying();
        if (!updateSingleClip) {
            if (!batchOp) {
                // Cancel the top state when all clips are cancelled
                EditorStateManager stateManager = controlView.getEditorStateManager();
                if (stateManager != null) {
                    EditorBaseState currentState = stateManager.getTopState();
                    if (currentState != null) {
                        currentState.onClickCancel();
                    }
                }
            }
            // report the trim event
            StringBuilder fromTypes = new StringBuilder();
            // Types come from editTimeline, the timeline just restored. For example, an image
            // followed by a video gives "image||video".
            IVideoTrack videoTrack = editTimeline.getVideoTrack(0);
            int clipCount = videoTrack.getClipList().size();
            for (int i = 0;
                 i < clipCount; ++i ) {
                fromTypes.append(((IVideoClip) videoTrack.getClip(i)).isImage() ?
                        "image" :
                        "video");
                if (clipCount > 1 && (i < clipCount - 1)) {
                    fromTypes.append("||");
                }
            }
            // Reported with userClipCount and originalClipDuration from construction, since
            // nothing was kept.
            reportTrimComplete(false, userClipCount, 0,
                    fromTypes.toString(), null, originalClipDuration);
        }
    }

    /**
     * Get Extract Clip data.
     *
     * @param iVideoTrack video track
     * @return video list
     */
    public ArrayList<ExtractClipData> getExtractClipData(
            IVideoTrack iVideoTrack) {
        // Builds one ExtractClipData (file path, duration, trim in) per clip in track order,
        // skipping null clips and clips of clip type 1. A null track gives an empty list, never
        // null.
        ArrayList<ExtractClipData> result = new ArrayList<>();
        if (iVideoTrack == null) {
            Debugger.logError("AiEditorExtractState", "getExtractClipData,video track is null");
            return result;
        }
        for (IVideoClip clip : iVideoTrack.getClipList()) {
            if (clip == null) {
                continue;
            }
            if (clip.getClipType() != 1) {
                result.add(new ExtractClipData(clip.getFilePath(), clip
                        .getDuration(), clip.getTrimIn()));
            }
        }
        return result;
    }

    @Override
    public void onResume(boolean fromInternal) {
        Debugger.logDebug("AiEditorExtractState", "resume");
        // Stored before the base resume runs, so page_duration counts from this moment.
        resumeTimeMillis = System.currentTimeMillis();
        super.onResume(fromInternal);
    }

    /**
     * The sub-menu result goes to the UI controller, which acts on restoreState.
     */
    public void onSubMenuDone(boolean restoreState) {
        ((AiEditorExtractUIController) uiController).onSubMenuDone(restoreState);
    }

    @Override
    public void onPause(boolean fromInternal) {
        super.onPause(fromInternal);
    }

    /**
     * Moves a clip on the engine's live main track, reloads the timeline and mirrors the move in
     * the segment selector. For an EditorActivity context, it also rebuilds clips at the old
     * length and refreshes the panel. A null engine, timeline, track or clip list is logged and
     * returns before any change.
     */
    public void onClipSortChanged(int oldIndex, int newIndex) {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError("AiEditorExtractState", "applyClipSortChanged failed to move clip" +
                    " for editor engine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("AiEditorExtractState", "applyClipSortChanged failed to move clip" +
                    " for timeline is null");
            return;
        }

        IVideoTrack particularVideoTrack = timeline.getVideoTrack(0);
        if (particularVideoTrack == null) {
            Debugger.logError("AiEditorExtractState", "applyClipSortChanged failed to move clip" +
                    " for video track is null");
            return;
        }
        if (particularVideoTrack.getClipList() == null) {
            Debugger.logError("AiEditorExtractState", " clips  is not allow null");
            return;
        }

        // The duration taken before the move is the target length handed to onTimeUpdated.
        long originalDuration = timeline.getVideoTrack(0).getDuration();
        Debugger.logDebug("AiEditorExtractState",
                "applyClipSortChanged srcIndex :" + oldIndex + ",destIndex:" + newIndex);

        editorEngine.getTimeline().sortCaption();
        particularVideoTrack.moveClip(oldIndex, newIndex);
        editorEngine.loadTimeline(timeline, false);
        clickInfo.orderCount++;

        if (context instanceof EditorActivity) {
            getStateContext().getUserSegmentSelector()
                    .movePickerItem(oldIndex, newIndex);
            // Forces the fixed-duration branch of onTimeUpdated, which is passed the pre-move
            // duration and asked to play from the start.
            needReselectClips = true;

            onTimeUpdated(originalDuration, true);

            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            ((AiEditorExtractUIController) uiController).setVideoTrack(videoTrack);
            ArrayList<ExtractClipData> clipDataArrayList = getExtractClipData(
                    particularVideoTrack);
            ((AiEditorExtractUIController) uiController).updateClipList(clipDataArrayList);
        }
        // The click is reported after the move, and the counter was raised above;
        // reportAdjustClickItem also closes the summary dialog.
        reportAdjustClickItem("order");
    }

    /**
     * Create ui controller.
     *
     * @return ui controller
     */
    protected AiEditorExtractUIController createUIController() {
        // Builds the panel controller from the clip data of the engine's main track and wires its
        // ExtractListener callbacks to this state's handlers. editTimeline is reassigned to the
        // engine's current timeline; if that timeline is null, the controller gets a null data
        // list.
        Debugger.logDebug("AiEditorExtractState", "createUIController");
        editTimeline = getEditorEngine().getTimeline();
        ArrayList<ExtractClipData> dataList = null;
        if (editTimeline != null) {
            dataList = getExtractClipData(getEditorEngine().getTimeline().getVideoTrack(0));
        }
        uiController = new
                AiEditorExtractUIController(context, controlView, this, dataList, this);
        ((AiEditorExtractUIController) uiController).setListener(new
                AiEditorExtractUIController.ExtractListener() {
                    // Builds the one-clip preview for editing clip clipIndex. It clones the full
                    // engine timeline into previewTimeline, creates a fresh timeline holding only
                    // that clip, untrimmed from 0, installs it and seeks. It returns null, leaving
                    // the engine timeline unchanged, while an auto adjust runs, or when the
                    // engine, the new timeline, the track or the index is missing.
                    @Override
                    public ITimeline getTimelineForRange(int clipIndex,
                                                  long start, long end) {
                        Debugger.logDebug("AiEditorExtractState", "onClipChange index:" + clipIndex);
                        if (autoAdjusting) {
                            return null;
                        }
                        EditorEngine editorEngine = getEditorEngine();
                        if (editorEngine == null) {
                            Debugger.logError("AiEditorExtractState", "onClipChange: editorEngine is null ");
                            return null;
                        }
                        previewTimeline = editorEngine.getTimeline().clone();
                        ITimeline timelineNow = getEditorEngine()
                                .createTimeline(true);
                        if (timelineNow == null) {
                            Debugger.logError("AiEditorExtractState", "onClipChange:  create timeline  failed ");
                            return null;
                        }

                        // save preview bitmap
                        if (editorEngine != null) {
                            Bitmap coverBitmap = editorEngine.grabImage();
                            getStateContext()
                                    .setPreviewBitmap(coverBitmap);
                        }

                        IVideoTrack videoTrack = previewTimeline.getVideoTrack(0);
                        if (videoTrack == null) {
                            Debugger.logError("AiEditorExtractState", "onClipChose track ==null ");
                            return null;
                        }
                        IVideoTrack timelineNowVideoTrack = videoTrack.clone();
                        // An index at or past the clip count ends here, after previewTimeline has
                        // already been replaced by the new clone.
                        if (clipIndex >= timelineNowVideoTrack.getClipList().size()) {
                            Debugger.logError("AiEditorExtractState", "onClipChange :" +
                                    "index > ClipList().size :" + clipIndex);
                            return null;
                        }
                        IVideoClip clip = timelineNowVideoTrack.getClipList().get(clipIndex);
                        IVideoTrack newVideoTrack = timelineNow.appendVideoTrack();
                        double speed = clip.getSpeed();

                        if (newVideoTrack == null) {
                            Debugger.logError("AiEditorExtractState", "onClipChange :" +
                                    "timelineNow appendVideoTrack failed ");
                            return null;
                        }
                        IVideoClip previewClip;
                        // Clips of video type 1 are added with their own duration; others get the
                        // whole file length, so the preview spans the full source rather than the
                        // current trim.
                        if (clip.getVideoType() == 1) {
                            isPictureClip = true;
                            previewClip = newVideoTrack.appendVideoClip(
                                    clip.getFilePath(), clip.getSrcFilePath(),
                                    1, false, 0L,
                                    clip.getDuration(), clip.getWidth(), clip.getHeight(),
                                    clip.getFileSystemPath());
                        } else {
                            isPictureClip = false;
                            previewClip = newVideoTrack.appendVideoClip(
                                    clip.getFilePath(), clip.getSrcFilePath(),
                                    0, false, 0L,
                                    clip.getFileDuration(), clip.getWidth(), clip.getHeight(),
                                    clip.getFileSystemPath());
                        }

                        if (previewClip == null) {
                            Debugger.logError("AiEditorExtractState", "onClipChange :" +
                                    "timelineNow appendVideoClip failed ");
                            return null;
                        }
                        // Speed is copied only for clips that are not pictures; pictures keep the
                        // default speed.
                        if (!isPictureClip) {
                            previewClip.setSpeed(speed);
                        }
                        previewClip.setExtraVideoRotation(clip.getExtraVideoRotation());
                        previewClip.setPanAndScan(0.0F, 0.0F, timelineNow.isMainTrack(newVideoTrack));
                        editorEngine.setTimeline(timelineNow);
                        // Pictures start at 0. A video seeks to start divided by speed, because
                        // the preview clip begins at file position 0; for example, start 3,000,000
                        // at speed 1.5 seeks to 2,000,000.
                        if (isPictureClip) {
                            controlView.seekTo(0L, 0, true);
                        } else {
                            controlView.seekTo((long) (start / speed), 0, true);
                        }

                        return timelineNow;
                    }

                    @Override
                    public void onTrimPositionChanged(int clipIndex, long position) {
                        controlView.seekTo(position, 0, false);
                    }

                    @Override
                    public void onCancel() {
                        // A full, non-batch cancel, followed by a panel refresh and an adjust
                        // statistic.
                        handleExtractCancel(false, false);
                        if (context instanceof EditorActivity) {
                            ((EditorActivity) context).refreshEditorPanel(true);
                        }
                        // Sent with isAutoAdjusted false, so is_ticker is "false"; this is the
                        // only caller in this class.
                        reportAdjustStatistic(false);
                    }

                    @Override
                    public void onDone() {
                        handleExtractDone(false, false);
                        if (context instanceof EditorActivity) {
                            ((EditorActivity) context).refreshEditorPanel(true);
                        }
                    }

                    @Override
                    public void onEditBack(int position) {
                        // The index must be set before the cancel, which reads singleClipIndex to
                        // refresh the panel entry and then resets it.
                        singleClipIndex = position;
                        handleExtractCancel(false, true);
                    }

                    @Override
                    public void onEditDone(EditClipExtractView.ExtractClipInfo clipInfo,
                                                 int position) {
                        // Both fields must be set before handleExtractDone, which reads and then
                        // clears them.
                        pendingClipInfo = clipInfo;
                        singleClipIndex = position;
                        handleExtractDone(false, true);
                    }

                    @Override
                    public void onTrimStateChanged(boolean eventAction) {
                        // true plays the edited clip from its trim start; false pauses playback.
                        if (eventAction) {
                            playExtractVideo(true);
                        } else {
                            pauseEngineIfPlaying();
                        }
                    }

                    @Override
                    public void onAiExtractClick() {
                        Debugger.logDebug("AiEditorExtractState", "onClickAiExtract");
                        // A click less than 1000 ms after the last accepted one is dropped; only
                        // an accepted click moves lastClickTimeMillis.
                        long curClickTime = System.currentTimeMillis();
                        if (curClickTime - lastClickTimeMillis < 1000L) {
                            Debugger.logDebug("AiEditorExtractState", "onClickAiExtract double click");
                            return;
                        }
                        lastClickTimeMillis = curClickTime;
                        pauseEngineIfPlaying();
                        ITimeline timeline = editorEngine.getTimeline();
                        if (timeline != null) {
                            IVideoTrack particularVideoTrack =
                                    timeline.getVideoTrack(0);
                            if (particularVideoTrack != null) {
                                IVideoTrack videoTrack =
                                        particularVideoTrack.clone();
                                if (videoTrack != null) {
                                    reportAdjustClickItem("auto_adjust");
                                    // The counter rises before the run starts. onExtractFinished
                                    // applies a result only when the ended-run count equals this
                                    // value, so starting a second run makes the first run's result
                                    // stale.
                                    clickInfo.autoAdjustCount++;
                                    autoAdjusting = true;
                                    // The executor receives a clone of the live main track, not
                                    // the track itself.
                                    aiExtractExecutor.startExtract(videoTrack);
                                }
                            }
                        }
                    }

                    @Override
                    public List<SummaryResultClip> getSummaryClips(String path, long maxTrimOutLength) {
                        // Summary clips for one source path are read from the executor, limited by
                        // maxTrimOutLength.
                        return aiExtractExecutor.getSummaryResult(path, maxTrimOutLength);
                    }

                    @Override
                    public void onSummaryCancel() {
                        // A cancelled run counts as ended, keeping the counts in step. For
                        // example, click, cancel (runs 1), then click again (clicks 2): that
                        // second run finishing brings runs to 2, so it is applied.
                        autoAdjustRunCount += 1;
                        aiExtractExecutor.stopSummary();
                        autoAdjusting = false;
                    }

                    @Override
                    public void onClipDeleted(int index) {
                        // Only recorded here; the deletion takes effect at the next single-clip
                        // done, and deletedClipIndexes collects each index.
                        pendingSegmentIndex = index;
                        deletedClipIndexes.add(Integer.valueOf(index));
                        countDeleteClick();
                    }

                    @Override
                    public void onAddClick() {
                        jumpToMaterialPickerActivity();
                        reportAdjustClickItem("add_media");
                        clickInfo.addMediaCount++;
                    }

                    @Override
                    public void onClipTrimChanged(int index, long start, long end) {
                    }
                });
        return (AiEditorExtractUIController) uiController;
    }

    /**
     * Sends an adjust_click event with is_ticker and the time since onCreate, tagged with the
     * experience id before dispatch.
     */
    public void reportAdjustStatistic(boolean isAutoAdjusted) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("adjust_click");
        event.putParam("is_ticker",
                isAutoAdjusted ? "true" : "false");
        event.putParam("duration",
                String.valueOf(System.currentTimeMillis() - createTimeMillis));
        event.putIntParam("test_type", EditorTemplateState.toIntFlag(isRndResultTest));
        dispatchStatisticsEvent(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Showing the preview cancels the whole panel, and hiding it commits, both as batch
     * operations. A batch cancel leaves the top state alone, while a batch commit closes it 800 ms
     * later.
     */
    @Override
    public void onPreviewVisibilityChanged(boolean visible) {
        super.onPreviewVisibilityChanged(visible);
        if (visible) {
            handleExtractCancel(true, false);
        } else {
            handleExtractDone(true, false);
        }
    }

    public void countEditClick() {
        reportAdjustClickItem("edit");
        clickInfo.editCount++;
    }

    /**
     * Also called from onClipDeleted, so each deletion is counted and reported once.
     */
    public void countDeleteClick() {
        reportAdjustClickItem("delete");
        clickInfo.deleteCount++;
    }

    public void countReplaceClick() {
        reportAdjustClickItem("replace");
        clickInfo.replaceCount++;
    }

    /**
     * Maps the clicked view id to its counter; views with other ids are ignored.
     */
    public void countViewClick(View view) {
        int id = view.getId();
        if (id == R.id.ai_editor_duration_layout) {
            clickInfo.durationCount++;
        } else if (id == R.id.ai_editor_filter) {
            clickInfo.filterCount++;
        } else if (id == R.id.ai_template_volume_layout) {
            clickInfo.volumeCount++;
        } else if (id == R.id.ai_editor_advanced_layout) {
            clickInfo.manualEditCount++;
        } else if (id == R.id.ai_template_caption_layout) {
            clickInfo.subtitleCount++;
        } else if (id == R.id.ai_editor_sticker_layout) {
            clickInfo.stickerCount++;
        }
    }

    /**
     * Serialises all twelve counters into one JSON string, gives it to an EditorActivity context
     * as edit info and reports it as function_detail. A JSONException is printed and nothing is
     * sent.
     */
    public void reportClickInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delete", clickInfo.deleteCount);
            jsonObject.put("replace", clickInfo.replaceCount);
            jsonObject.put("order", clickInfo.orderCount);
            jsonObject.put("edit", clickInfo.editCount);
            jsonObject.put("add_media", clickInfo.addMediaCount);
            jsonObject.put("auto_adjust", clickInfo.autoAdjustCount);
            jsonObject.put("duration", clickInfo.durationCount);
            jsonObject.put("sticker", clickInfo.stickerCount);
            jsonObject.put("filter", clickInfo.filterCount);
            jsonObject.put("subtitle", clickInfo.subtitleCount);
            jsonObject.put("volume", clickInfo.volumeCount);
            jsonObject.put("manual_edit", clickInfo.manualEditCount);
            String editInfo = jsonObject.toString();
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setEditInfo(editInfo);
            }
            reportFunctionDetail(editInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Run 800 ms after a batch commit; it does nothing when there is no state manager or top
     * state.
     */
    private void notifyTopStateDone() {
        EditorStateManager stateManager = controlView.getEditorStateManager();
        if (stateManager != null) {
            EditorBaseState currentState = stateManager.getTopState();
            if (currentState != null) {
                currentState.onClickDone();
            }
        }
    }

    /**
     * Mutes the main track and each of its clips only when no clip of video type 0 remains.
     * Otherwise nothing changes, and mute flags that are already set stay set.
     */
    private void resetVideoTrackMuteState() {
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError("AiEditorExtractState", "resetVideoTrackMuteState, editorEngine is null.");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("AiEditorExtractState", "resetVideoTrackMuteState, currentTimeline is null.");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("AiEditorExtractState", "resetVideoTrackMuteState, videoTrack is null.");
            return;
        }
        List<IVideoClip> clipList = videoTrack.getClipList();
        // mute only when no video clip is left in the track
        boolean needMute = true;
        if (clipList != null) {
            for (IVideoClip clip : clipList) {
                if (clip != null && clip.getVideoType() == 0) {
                    needMute = false;
                    break;
                }
            }
        }
        Debugger.logDebug("AiEditorExtractState", "resetVideoTrackMuteState, needMute :" + needMute);
        if (needMute) {
            videoTrack.setMuted(true);
            if (clipList != null) {
                for (IVideoClip clip : clipList) {
                    if (clip != null) {
                        clip.setMuted(true);
                    }
                }
            }
        }
    }

    /**
     * Points the panel at the given timeline's main track and rebuilds its clip list before
     * closing the summary dialog.
     */
    public void refreshExtractView(ITimeline timeline) {
        ((AiEditorExtractUIController) uiController).setVideoTrack(timeline.getVideoTrack(0));
        ((AiEditorExtractUIController) uiController).updateClipList(getExtractClipData(timeline.getVideoTrack(0)));
        ((AiEditorExtractUIController) uiController).dismissSummaryDialog();
    }

    /**
     * Walks from the end so that a removal does not shift indexes still to be visited. Only type-1
     * captions lying fully inside the range go; for a range of 2,000,000–5,000,000, a caption at
     * 3,000,000–6,000,000 stays.
     */
    private void removeCaptionsInRange(long inTime, long outTime) {
        List<BaseCaption> captionList = editorEngine.getTimeline().getCaptionList();
        int size = captionList.size();
        for (int i = size - 1; i >= 0; i--) {
            BaseCaption caption = captionList.get(i);
            if (caption != null && caption.getInTime() >= inTime && caption.getOutTime() <= outTime
                    && caption.getCaptionType() == 1) {
                editorEngine.getTimeline().removeCaption(caption);
            }
        }
    }

    /**
     * Fills each compound caption with text from the material chosen by CaptionUtils. Type 0 gets
     * location, date and time; type 1 gets month name, two-digit day and weekday. Nothing is
     * written when there are no captions, no material or no location.
     */
    public void updateCompoundCaptionText(ITimeline timeline) {
        if (timeline.getCaptionCount() > 0) {
            MaterialInfo info = CaptionUtils.getMaterialInfoByRule(timeline);
            if (info == null) {
                return;
            }
            for (BaseCaption caption : timeline.getCaptionList()) {
                if (caption.isCompoundCaption()) {
                    // The material's getSize value is used as the Date's millisecond time, and
                    // getLabel as the location.
                    long takenTime = info.getSize();
                    String location = info.getLabel();
                    Date date = new Date(takenTime);
                    String weekdayText = DateUtils.formatDateTime(BaseApplication.getAppContext(), date.getTime(), 2);
                    String dateText = DateUtils.formatDateTime(BaseApplication.getAppContext(), date.getTime(), 524288);
                    String timeText = DateFormat.getTimeInstance(3).format(date);
                    if (!TextUtil.isEmpty(location)) {
                        if (caption.getCompoundCaptionType() == 0) {
                            caption.setText(0, location, true);
                            caption.setText(1, dateText, true);
                            caption.setText(2, timeText, true);
                            continue;
                        }
                        if (caption.getCompoundCaptionType() == 1) {
                            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
                            String monthText = monthFormat.format(date);
                            String dayText = dayFormat.format(date);
                            caption.setText(0, monthText, true);
                            caption.setText(1, dayText, true);
                            caption.setText(2, weekdayText, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a size with both sides positive replaces previewSize; zero or negative values keep the
     * previous size.
     */
    @Override
    protected void onTailSizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            previewSize = new Size(width, height);
            Debugger.logDebug("AiEditorExtractState",
                    "onDoAspectRatioAdjust,mPreviewTimeline, width:" + width + ", heigt: " + height);
        }
    }

    /**
     * Replaces the clip in the single-clip editor with the first picked item. It runs only for
     * request code 600 with result code -1, and nothing happens when the pick is empty or the
     * engine, track or current clip info is missing.
     */
    @Override
    public void onPickerResult(int requestCode, int resultCode, Intent data, List pickedItems) {
        Debugger.logDebug("AiEditorExtractState",
                "onPickMaterialComplete,requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (600 == requestCode && resultCode == -1) {
            if (pickedItems != null && !pickedItems.isEmpty()) {
                PickerUtils.PickerItemInfo info = (PickerUtils.PickerItemInfo) pickedItems.get(0);
                EditorEngine editorEngine = getEditorEngine();
                if (editorEngine == null) {
                    Debugger.logError("AiEditorExtractState", "onPickMaterialComplete, editorEngine null");
                    return;
                }
                ITimeline timeline = editorEngine.getTimeline();
                if (TimelineUtil.isVideoTrackEmpty(timeline)) {
                    Debugger.logError("AiEditorExtractState", "onPickMaterialComplete, getCurrentTimeline null");
                    return;
                }
                AiEditorExtractUIController extractUIController = (AiEditorExtractUIController) uiController;
                EditClipExtractView.ExtractClipInfo clipInfo = extractUIController.getCurrentClipInfo();
                if (clipInfo == null) {
                    Debugger.logError("AiEditorExtractState", "onPickMaterialComplete, getCurrentClipInfo null");
                    return;
                }
                // Every clip of track 0 on the engine timeline is removed, and the pick is
                // inserted alone at index 0, so the engine is expected to hold the one-clip
                // preview here.
                timeline.getVideoTrack(0).removeAllClips();
                if (info.isPicture()) {
                    // A picture takes the edited clip's fileDuration as its length.
                    info.duration = clipInfo.fileDuration;
                }
                Debugger.logDebug("AiEditorExtractState",
                        "onPickMaterialComplete,info.srcFilePath:" + info.srcFilePath);
                IVideoClip clip = timeline.getVideoTrack(0)
                        .insertVideoClip(0, info.path, info.srcFilePath, info.mediaType, info.needConvert, 0L,
                                info.duration, info.width, info.height, info.fileSystemPath);
                if (clip == null) {
                    Debugger.logError("AiEditorExtractState", "pickMaterialComplete, insert error");
                    return;
                }
                editorEngine.setTimeline(timeline);
                updateClipStartTime();
                seekToClipStart();
                // The edit view is refreshed only when replaceClip returns a clip.
                if (extractUIController.replaceClip(extractUIController.getCurrentClipIndex(), clip,
                        clipInfo.clipDuration) != null) {
                    extractUIController.updateEditView(extractUIController.getCurrentClipIndex(), timeline);
                }
                reportClipReplace(clipInfo, clip);
                return;
            }
            Debugger.logDebug("AiEditorExtractState", "onPickMaterialComplete, empty");
        }
    }

    /**
     * Reports a replacement with the old and new media type, the template id and the old clip
     * duration. Nothing is sent without a statistics object.
     */
    private void reportClipReplace(EditClipExtractView.ExtractClipInfo info, IVideoClip clip) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        if (statistics == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("clip_replace");
        // clip_duration is clipDuration divided by 1000, for example 2,500,000 becomes 2500;
        // replace_type_after reads video type 1 as "image".
        event.putParam("replace_type_before", info.isImage() ? "image" : "video")
                .putParam("template_id", StatisticsHelper.getTemplateId(editTimeline))
                .putParam("clip_duration", String.valueOf(info.clipDuration / 1000L))
                .putParam("replace_type_after", clip.getVideoType() != 1 ? "video" : "image");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Re-adds cached captions that start inside the clip's timeline range, through
     * controlView.addCaptionInternal, and then sorts the timeline's captions. For a clip at
     * 2,000,000–5,000,000, a caption at 4,000,000–6,000,000 is cut to end at 5,000,000, and one
     * starting at 5,500,000 is skipped.
     */
    private void restoreCaptionsFromCache(ITimeline timeline, IVideoClip clip) {
        if (timeline != null && clip != null) {
            List<BaseCaption> captions = getCachedCaptions(clip);
            if (captions != null) {
                Debugger.logDebug("AiEditorExtractState",
                        "onChangeTimeline from cache baseCaptions size is :" + captions.size());
                for (int i = 0; i < captions.size(); i++) {
                    BaseCaption caption = captions.get(i);
                    if (caption != null && caption.getInTime() >= clip.getInPoint()
                            && caption.getInTime() <= clip.getOutPoint()) {
                        if (caption.getOutTime() >= clip.getOutPoint()) {
                            caption.setOutTime(clip.getOutPoint());
                        }
                        controlView.addCaptionInternal(caption.getText(), caption.getInTime(), caption.getOutTime(),
                                caption.getCaptionStyleId(), caption.getCaptionType(), false,
                                caption.getCaptionId(), "subtitle", caption.getTrackIndex(),
                                caption.getFontFamily(), caption.getFontID(), caption.getTextColor(),
                                caption.getInAnimationId(), caption.getInAnimationPackageId(),
                                caption.getInAnimationDuration());
                    }
                }
                timeline.sortCaption();
            }
        }
    }

    /**
     * Looks up cached AI captions for the clip's source file. Trim points are passed divided by
     * 1000 and timeline points unchanged, together with speed, style and AI caption id. The
     * context must be an EditorActivity, and the result is null when it has no cache.
     */
    private List<BaseCaption> getCachedCaptions(IVideoClip clip) {
        long trimIn = clip.getTrimIn();
        long trimOut = clip.getTrimOut();
        long inPoint = clip.getInPoint();
        long outPoint = clip.getOutPoint();
        AiCaptionsCache cache = ((EditorActivity) context).getCache();
        ITimeline timeline = editorEngine.getTimeline();
        // Without a timeline, the fixed style id "defaultCaptionId" is used.
        String captionStyleId = timeline != null ? timeline.getAiCaptionStyleId() : "defaultCaptionId";
        return cache != null
                ? cache.getCaptions(editorEngine, clip.getSrcFilePath(), trimIn / 1000L, trimOut / 1000L, inPoint,
                outPoint, clip.getSpeed(), captionStyleId, clip.getAICaptionId()) : null;
    }

    public void updateClipStartTime() {
        clipStartTime = getCurrentClipStartTime();
    }

    /**
     * Also closes the summary dialog, so every counted panel click dismisses it.
     */
    private void reportAdjustClickItem(String itemId) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("adjust_click");
        event.putParam("item_id", itemId);
        event.putIntParam("test_type", EditorTemplateState.toIntFlag(isRndResultTest));
        dispatchStatisticsEvent(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
        ((AiEditorExtractUIController) uiController).dismissSummaryDialog();
    }

    private void reportFunctionDetail(String detail) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("adjust_click");
        event.putParam("function_detail", detail);
        event.putIntParam("test_type", EditorTemplateState.toIntFlag(isRndResultTest));
        dispatchStatisticsEvent(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Every adjust_click event goes through here to receive the experience id from TemplateManager
     * before it is dispatched.
     */
    public void dispatchStatisticsEvent(StatisticsEvent event) {
        TemplateManager.getInstance().addExperienceId(event, context);
    }

    /**
     * Sends trimVideo_complete with the clip counts, the media types before and after, whether it
     * was a tick (done) and the time since resume, plus the panel's extract statistics. Empty type
     * strings are sent as "null".
     */
    private void reportTrimComplete(boolean isTick, int clipTotalCount, int clipAdjustCount,
                                    String typesBefore, String typesAfter, long durationAfter) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("trimVideo_complete");
        // Without an event nothing is reported.
        if (event == null) {
            return;
        }
        appendExtractStatisticInfo(event);
        event.putParam("template_id", StatisticsHelper.getTemplateId(editTimeline))
                .putParam("item_id", "trimVideo")
                .putParam("clip_total_cnt", String.valueOf(clipTotalCount))
                .putParam("clip_adjust_cnt", String.valueOf(clipAdjustCount))
                .putParam("replace_type_before", TextUtils.isEmpty(typesBefore) ? "null" : typesBefore)
                .putParam("is_tick", isTick ? "true" : "false")
                .putParam("page_duration", String.valueOf(System.currentTimeMillis() - resumeTimeMillis));
        if (isTick) {
            event.putParam("replace_type_after", TextUtils.isEmpty(typesAfter) ? "null" : typesAfter);
            // Cut durations are added only when the panel lists exactly one clip, both divided by
            // 1000; for example, 3,500,000 is sent as 3500.
            if (((AiEditorExtractUIController) uiController).getClipInfos() != null
                    && ((AiEditorExtractUIController) uiController).getClipInfos().size() == 1) {
                event.putParam("cut_duration_before", String.valueOf(originalClipDuration / 1000L));
                event.putParam("cut_duration_after", String.valueOf(durationAfter / 1000L));
            }
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The start always comes from the UI controller, which must exist before this is called.
     */
    private long getCurrentClipStartTime() {
        return ((AiEditorExtractUIController) uiController).getCurrClipStartTime();
    }

    /**
     * Seeks to the value last stored by updateClipStartTime, not to a freshly read start.
     */
    public void seekToClipStart() {
        controlView.seekTo(clipStartTime, 0, true);
    }

    /**
     * With the clip editor shown, plays the edited clip's trim range on the speed-scaled timeline,
     * restarting at the trim start when asked or when near the end. Otherwise it plays the whole
     * timeline from the playhead, from 0 when near the end, and re-enables play scrolling.
     */
    public void playExtractVideo(boolean fromStart) {
        ((AiEditorExtractUIController) uiController).dismissSummaryDialog();
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError("AiEditorExtractState", "playExtractVideo editorEngine is null.");
            return;
        }
        long position = editorEngine.getCurrentPosition();
        if (((AiEditorExtractUIController) uiController).isEditorShown()) {
            EditClipExtractView.ExtractClipInfo info =
                    ((AiEditorExtractUIController) uiController).getCurrentClipInfo();
            if (info == null) {
                Debugger.logError("AiEditorExtractState", "get clip info failed");
                return;
            }
            // Trim points are divided by speed to get timeline positions. For example, trimIn
            // 2,000,000 and trimOut 6,000,000 at speed 2.0 give a range of 1,000,000–3,000,000.
            long start = (long) (info.trimIn / info.clipSpeed);
            if (fromStart) {
                position = start;
            }
            long end = (long) (info.trimOut / info.clipSpeed);
            // A position within 40000 of the end restarts at the trim start. With the numbers
            // above, anything from 2,960,000 onward restarts at 1,000,000.
            if (position >= end - 40000L) {
                Debugger.logDebug("AiEditorExtractState", "playExtractVideo, reStart point:" + start);
                position = start;
            }
            editorEngine.setTrimRange(position, end);
        } else {
            // The same rule for the whole timeline: within 40000 of its end, playback starts from
            // 0.
            long start = position >= editorEngine.getTimeline().getDuration() - 40000L ? 0L : position;
            ((AiEditorExtractUIController) uiController).setDisablePlayScroll(false);
            editorEngine.setTrimRange(start, -1L);
        }
    }

    /**
     * Adds the panel's click and AI-extract counts and operation flags to the event. The result
     * count and status are added only when the status text is not empty, and the event is returned
     * untouched without statistic info.
     */
    private StatisticsEvent appendExtractStatisticInfo(StatisticsEvent event) {
        AiEditorExtractUIController.AiExtractStatisticInfo info =
                ((AiEditorExtractUIController) uiController).getStatisticInfo();
        if (info == null) {
            return event;
        }
        event.putParam("clip_click_cnt", String.valueOf(info.itemClickCount))
                .putParam("trim_ai_cnt", String.valueOf(info.aiExtractClickCount));
        if (!TextUtil.isEmpty(info.statusText)) {
            event.putParam("trim_detail", String.valueOf(info.resultCount)).putParam("trim_status", info.statusText);
        }
        event.putParam("trim_type", String.valueOf(info.operationFlags));
        return event;
    }

    public void onTimelineChanged(ITimeline timeline) {
        ((AiEditorExtractUIController) uiController).onTimelineChanged(timeline);
    }

    /**
     * Gives editTimeline to the UI controller, records the creation time, takes the shared
     * AiExtractExecutor from an EditorStateContext and registers as its listener. It then
     * initialises the panel with the opening clip, the clip count and whether the executor has
     * already extracted this track.
     */
    @Override
    public void onCreate() {
        Debugger.logDebug("AiEditorExtractState", "create");
        super.onCreate();
        onTimelineChanged(editTimeline);
        createTimeMillis = System.currentTimeMillis();
        if (context instanceof EditorStateContext) {
            aiExtractExecutor = ((EditorStateContext) context).getAiExtractExecutor();
        }
        // Without a UI controller, the listener registration and view setup are skipped, though
        // the executor has already been fetched.
        if (getUiController() == null) {
            return;
        }
        aiExtractExecutor.setListener(this);
        // Asks the executor whether the current main track was already extracted, which
        // initViewData receives as its third argument.
        boolean extracted = aiExtractExecutor.isExtracted(editTimeline.getVideoTrack(0));
        ((AiEditorExtractUIController) uiController).initViewData(currentClipIndex, userClipCount, extracted);
    }

    /**
     * Puts editTimeline back on the engine and returns to the clip start before the base back
     * handling. It returns false only when there is no engine.
     */
    @Override
    public boolean onBackPressed() {
        updateClipStartTime();
        EditorEngine editorEngine = getEditorEngine();
        if (editorEngine == null) {
            return false;
        }
        editorEngine.setTimeline(editTimeline);
        seekToClipStart();
        super.onBackPressed();
        ((EditorActivity) context).refreshEditorPanel(true);
        return true;
    }

    /**
     * Executor callback; the UI update is posted through MainSwitchHandler instead of running
     * inside the callback.
     */
    @Override
    public void onProgress(int progress, int total) {
        MainSwitchHandler.getInstance().post(() -> updateExtractProgress(progress, total));
    }

    /**
     * Skipped when the activity is finishing or destroyed, because the posted task may run after
     * the screen has gone.
     */
    private void updateExtractProgress(int progress, int total) {
        if (context instanceof EditorActivity && !((EditorActivity) context).isDestroyed()
                && !((EditorActivity) context).isFinishing()) {
            ((AiEditorExtractUIController) uiController).showSummaryProgress(progress, total);
        }
    }

    /**
     * Summary ready only closes the summary dialog, again posted and guarded by the activity
     * check.
     */
    @Override
    public void onSummaryReady() {
        MainSwitchHandler.getInstance().post(() -> showExtractLoading());
    }

    private void showExtractLoading() {
        if (context instanceof EditorActivity && !((EditorActivity) context).isDestroyed()
                && !((EditorActivity) context).isFinishing()) {
            ((AiEditorExtractUIController) uiController).dismissSummaryDialog();
        }
    }

    /**
     * Counts the ended run and applies its track only if it belongs to the newest click; a stale
     * result just clears autoAdjusting.
     */
    @Override
    public void onExtractFinished(IVideoTrack track, boolean recognized) {
        // For example, two clicks give clickInfo.autoAdjustCount 2. The first run to end makes the
        // count 1 and is ignored; the second makes it 2 and is applied.
        autoAdjustRunCount++;
        // only the latest auto adjust request updates the panel
        if (autoAdjustRunCount == clickInfo.autoAdjustCount) {
            ((AiEditorExtractUIController) uiController).addOperationFlag(1);
            MainSwitchHandler.getInstance().post(() -> applyRecommendResult(track, recognized));
        } else {
            autoAdjusting = false;
        }
    }

    /**
     * Shows the recommended track in the panel, copies its trims onto the engine's live main
     * track, rewinds to 0 and shows a toast 500 ms later. A null track changes nothing.
     */
    private void applyRecommendResult(IVideoTrack track, boolean recognized) {
        if (track != null) {
            ScreenUtils.cancelToast();
            Debugger.logDebug("AiEditorExtractState",
                    "onAiExtractRecommendFinish, lastAutoAdjustCnt:" + lastAutoAdjustCount);
            ((AiEditorExtractUIController) uiController).setVideoTrack(track);
            ((AiEditorExtractUIController) uiController).updateClipList(getExtractClipData(track));
            // The panel received the recommended track itself; here the engine's own track
            // receives its trim points.
            syncTrimPoints(track);
            autoAdjusting = false;
            controlView.seekTo(0L, 0, true);
            ((AiEditorExtractUIController) uiController).onPlayProgress(0L);
            // The toast is delayed by 500 ms, after the ScreenUtils.cancelToast call above has
            // cleared any toast still showing.
            MainSwitchHandler.getInstance().postDelayed(() -> showRecommendToast(recognized), 500L);
            lastAutoAdjustCount = autoAdjustRunCount;
        }
    }

    private void showRecommendToast(boolean recognized) {
        String message = recognized ? context.getString(R.string.auto_recognition_wonderful_clip_already)
                : context.getString(R.string.re_auto_extract);
        ScreenUtils.showToast(context, message);
    }

    /**
     * Copies each recommended clip's trims onto the non-image clip at the same index of the
     * engine's main track. Both tracks must list their clips in the same order, and the
     * recommendation must have at least as many clips.
     */
    private void syncTrimPoints(IVideoTrack track) {
        ITimeline timeline = editorEngine.getTimeline();
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack != null && track != null && videoTrack.getClipCount() > 0 && track.getClipCount() > 0) {
            List<IVideoClip> recommendClips = track.getClipList();
            List<IVideoClip> currentClips = videoTrack.getClipList();
            for (int i = 0; i < currentClips.size(); i++) {
                IVideoClip clip = currentClips.get(i);
                if (!clip.isImage()) {
                    IVideoClip recommendClip = recommendClips.get(i);
                    // Widening to 0 and the full file length first means neither new trim is set
                    // against the other's old value, as in handleExtractDone.
                    clip.setTrimInPoint(0L, true);
                    clip.setTrimOutPoint(recommendClip.getFileDuration(), true);
                    clip.setTrimOutPoint(recommendClip.getTrimOut(), true);
                    clip.setTrimInPoint(recommendClip.getTrimIn(), true);
                }
            }
        }
    }

    /**
     * Reasons 1 and 2 post a failure toast; every status change ends the auto adjust.
     */
    @Override
    public void onStatusChanged(int reason) {
        if (reason == 1 || reason == 2) {
            MainSwitchHandler.getInstance().post(() -> showExtractFailToast(reason));
        }
        autoAdjusting = false;
    }

    /**
     * Reason 1 shows one message; any other reason that reaches here, which is only 2, shows the
     * second.
     */
    private void showExtractFailToast(int reason) {
        String message = reason == 1 ? context.getString(R.string.auto_extract_no_support_pic)
                : context.getString(R.string.already_auto_extract_fail);
        ScreenUtils.showToast(context, message);
    }

    /**
     * Removes clip index from the engine's main track and adjusts captions, effects and tracks
     * above the main track to the shorter timeline, then drops the matching picker item. A
     * negative index, a missing track or clip, or a track with only one clip changes nothing
     * beyond pausing.
     */
    private void deleteSingleClip(int index) {
        pauseEngineIfPlaying();
        if (index < 0) {
            return;
        }
        IVideoTrack videoTrack = editorEngine.getTimeline().getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        IVideoClip clip = (IVideoClip) videoTrack.getClip(index);
        if (clip == null) {
            return;
        }
        long inPoint = clip.getInPoint();
        long outPoint = clip.getOutPoint();
        long duration = clip.getDuration();
        // The last remaining clip is never deleted.
        if (videoTrack.getClipCount() <= 1) {
            Debugger.logDebug("AiEditorExtractState", "only one clip in track!");
            return;
        }
        // Clips of clip type 1 are removed through removeTailClip instead of by index.
        if (clip.getClipType() != 1) {
            videoTrack.removeClip(index, false);
        } else {
            removeTailClip(false);
        }
        // seekPosition is the start of the clip now at index, or 10000 before the end of the
        // previous clip when the last clip was deleted. It is only written to the log.
        long seekPosition = 0L;
        if (index >= videoTrack.getClipCount()) {
            IVideoClip previousClip = (IVideoClip) videoTrack.getClip(index - 1);
            if (previousClip != null) {
                seekPosition = previousClip.getOutPoint() - 10000L;
            }
        } else {
            IVideoClip nextClip = (IVideoClip) videoTrack.getClip(index);
            if (nextClip != null) {
                seekPosition = nextClip.getInPoint();
            }
        }
        // Duration read after the removal; it bounds the captions and effects handled below.
        long timelineDuration = editorEngine.getTimeline().getDuration();
        List<BaseCaption> captionList = editorEngine.getTimeline().getCaptionList();
        List<BaseCaption> removedCaptions = new ArrayList<>();
        int captionIndex = 0;
        boolean found = false;
        // Scans captions in list order. Type-1 captions lying fully inside the deleted clip's
        // range are collected, and the first type-1 caption outside that range after a match stops
        // the scan at its index. Other captions are removed when they start at or past the new
        // end, or cut to end there when they run past it.
        while (true) {
            if (captionIndex >= captionList.size()) {
                captionIndex = -1;
                break;
            }
            BaseCaption caption = captionList.get(captionIndex);
            if (caption.getCaptionType() == 1) {
                if (caption.getInTime() >= inPoint && caption.getOutTime() <= outPoint) {
                    removedCaptions.add(caption);
                    found = true;
                } else if (found) {
                    break;
                }
            } else if (caption.getInTime() >= timelineDuration) {
                editorEngine.removeCaption(caption);
            } else if (caption.getOutTime() > timelineDuration) {
                caption.setOutTime(timelineDuration);
            }
            captionIndex++;
        }
        // first caption after the removed clip whose times have to be shifted
        int reduceIndex = captionIndex;
        // When the scan ran to the end, the first caption starting at or after the deleted clip's
        // out point becomes the shift start. If there is none, reduceIndex stays -1.
        if (captionIndex == -1) {
            for (int i = 0; i < captionList.size(); i++) {
                if (captionList.get(i).getInTime() >= outPoint) {
                    reduceIndex = i;
                    break;
                }
            }
        }
        List<BaseVideoFx> videoFxs = editorEngine.getTimeline().getVideoFxs();
        List<BaseVideoFx> filterVideoFxs = editorEngine.getTimeline().getFilterVideoFxs();
        // Both effect lists are walked from the end, so removals do not shift indexes still to be
        // visited. Effects starting at or past the new end are removed, and those running past it
        // are cut to end there.
        for (int i = videoFxs.size() - 1; i >= 0; i--) {
            BaseVideoFx fx = videoFxs.get(i);
            if (fx != null) {
                if (fx.getInTime() >= timelineDuration) {
                    editorEngine.getTimeline().removeVideoFx(fx);
                } else if (fx.getOutTime() > timelineDuration) {
                    fx.setOutTime(timelineDuration);
                }
            }
        }
        for (int i = filterVideoFxs.size() - 1; i >= 0; i--) {
            BaseVideoFx fx = filterVideoFxs.get(i);
            if (fx != null) {
                if (fx.getInTime() >= timelineDuration) {
                    editorEngine.getTimeline().removeFilterVideoFx(fx);
                } else if (fx.getOutTime() > timelineDuration) {
                    fx.setOutTime(timelineDuration);
                }
            }
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            // Tracks above the main track are cut first. Then captions from reduceIndex on move
            // earlier by the deleted clip's duration, and the collected captions leave the list.
            trimPipTracksToMainDuration(timeline);
            timeline.reduceCaptionInAndOutTime(reduceIndex, duration);
            for (int i = 0; i < removedCaptions.size(); i++) {
                timeline.removeFromCaptionList(removedCaptions.get(i));
            }
        }
        // Keeps the segment selector's picker items aligned with the clips on the track.
        getStateContext().getUserSegmentSelector().removePickerItem(index);
        Debugger.logDebug("AiEditorExtractState",
                "doClipDelete clip index:" + index + " seek position:" + seekPosition);
    }

    /**
     * Cuts every track above the main track to the main track's duration, walking clips from the
     * end so removals do not shift unvisited indexes. A clip starting at or past the end is
     * removed. One overhanging the end loses the overhang from its trimOut, or is removed when
     * less than 100000 of trim would remain.
     */
    private void trimPipTracksToMainDuration(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError("AiEditorExtractState", "changeTimelineToChangPip timeline is null");
            return;
        }
        IVideoTrack mainVideoTrack = timeline.getVideoTrack(0);
        if (mainVideoTrack == null) {
            Debugger.logError("AiEditorExtractState", "changeTimelineToChangPip mainVideoTrack is null");
            return;
        }
        int videoTrackCount = timeline.getVideoTrackCount();
        if (videoTrackCount <= 1) {
            Debugger.logError("AiEditorExtractState", "changeTimelineToChangPip count is " + videoTrackCount);
            return;
        }
        long duration = mainVideoTrack.getDuration();
        for (int i = 1; i < videoTrackCount; i++) {
            IVideoTrack pipTrack = timeline.getVideoTrack(i);
            if (pipTrack != null) {
                int clipCount = pipTrack.getClipCount();
                for (int j = clipCount - 1; j >= 0; j--) {
                    IVideoClip clip = (IVideoClip) pipTrack.getClip(j);
                    if (clip != null) {
                        if (clip.getInPoint() >= duration) {
                            pipTrack.removeClip(j, false);
                        } else {
                            long outPoint = clip.getOutPoint();
                            if (outPoint > duration) {
                                long trimIn = clip.getTrimIn();
                                // For example, with a main duration of 10,000,000, a clip at
                                // 8,000,000–12,000,000 with trims 0–4,000,000 gets a new trimOut
                                // of 2,000,000 and stays.
                                long newTrimOut = clip.getTrimOut() - (outPoint - duration);
                                if (newTrimOut < trimIn + 100000L) {
                                    pipTrack.removeClip(j, false);
                                } else {
                                    clip.setTrimOutPoint(newTrimOut, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the material picker in reselect mode from the AI editor, passing the source paths
     * already on the main track. Nothing happens without a timeline or track.
     */
    private void jumpToMaterialPickerActivity() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("AiEditorExtractState", "jumpToMaterialPickerActivity: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("AiEditorExtractState", "jumpToMaterialPickerActivity: video track is null");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MaterialPickerActivity.class);
        intent.putExtra("From Reselect Material", true);
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (IVideoClip clip : videoTrack.getClipList()) {
            // Empty and repeated source paths are skipped, so each file is listed once.
            if (!clip.getSrcFilePath().isEmpty() && !selectedPaths.contains(clip.getSrcFilePath())) {
                selectedPaths.add(clip.getSrcFilePath());
            }
        }
        intent.putStringArrayListExtra("select_media_path_list", selectedPaths);
        intent.putExtra("import_add_is_from_ai", true);
        intent.putExtra("from_where_to_pickmaterials", 6);
        if (context instanceof EditorActivity) {
            EditorActivity activity = (EditorActivity) context;
            // Started only from an EditorActivity context, with request code 400.
            activity.startActivityForResult(intent, 400);
        }
    }

    /**
     * Rebuilds the clips to fit the template's music. Cut points come from the template, or from
     * the chosen music when it differs; clips are reselected by the template or fitted to
     * duration, then the template is reapplied and the result installed. A missing template, audio
     * track or audio clip logs and returns without changes.
     */
    @Override
    public void onTimeUpdated(long duration, boolean playFromStart) {
        ITimeline timeline = editorEngine.getTimeline();
        EditorBaseState previousState = controlView.getEditorStateManager().getPreviousState();
        Template template = TemplateManager.getInstance().getTemplate(timeline.getTemplateId());
        if (template == null) {
            Debugger.logError("AiEditorExtractState", "userSegmentSelectorReselectClips template == null");
            return;
        }
        boolean isTemplateState = previousState instanceof EditorTemplateState;
        // Without a template state underneath, the duration option counts as 0.
        int durationIndex = isTemplateState ? ((EditorTemplateState) previousState).getDurationOption() : 0;
        List<Long> cutPoints = template.getMusicPoints();
        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack == null) {
            Debugger.logError("AiEditorExtractState", "userSegmentSelectorReselectClips audioTrack == null");
            return;
        }
        IAudioClip audioClip = (IAudioClip) audioTrack.getClip(0);
        if (audioClip == null) {
            Debugger.logError("AiEditorExtractState", "userSegmentSelectorReselectClips audioClip == null");
            return;
        }
        boolean isTemplateMusic;
        // When the audio clip's music is not the template's, the cut points of the timeline's
        // music entity are used if it has any; otherwise the template's points stay.
        if (audioClip.getMusicId() != template.getMusicId()) {
            MusicEntity entity = MusicManager.getInstance().queryMusicById(timeline.getMusicId());
            if (entity != null && !TextUtil.isEmpty(entity.getCutPointPosition())) {
                cutPoints = new MusicInfo(entity).getCutPointList();
            }
            isTemplateMusic = false;
        } else {
            isTemplateMusic = true;
        }
        ITimeline selectedTimeline;
        // The template's own selection is used only when there is no duration option and no
        // reorder is pending. Otherwise the clips are fitted to the given duration.
        if (durationIndex <= 0 && !needReselectClips) {
            selectedTimeline = getStateContext().getUserSegmentSelector()
                    .reselectClipsForTemplate(cutPoints, template, timeline, template.isCycled());
        } else {
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack != null && videoTrack.isContainTailClip()) {
                IVideoClip tailClip = videoTrack.getTailClip();
                if (tailClip != null) {
                    // For example, a duration of 30,000,000 with a tail clip of 2,000,000 is
                    // fitted to 28,000,000.
                    duration -= tailClip.getDuration();
                }
            }
            selectedTimeline = getStateContext().getUserSegmentSelector()
                    .reselectClipsForFixDuration(cutPoints, duration, template, timeline);
        }
        // Template music is realigned to its points; other music is trimmed to the duration, which
        // at this point has already had any tail clip subtracted.
        if (isTemplateMusic) {
            template.applyMusicPoints(timeline);
        } else {
            template.trimMusicClip(timeline, duration);
        }
        ITimeline resultTimeline = template.applyForClipChange(selectedTimeline, true);
        // A null result skips installing the timeline. A result the engine rejects shows a toast
        // and returns before captions are flagged and the template state is notified.
        if (resultTimeline != null && !editorEngine.trySetTimeline(resultTimeline)) {
            ScreenUtils.showToast(context, R.string.draft_delete_title);
            Debugger.logError("AiEditorExtractState", "failed to resume timeline from draft");
            return;
        }
        // Only a non-null result is marked for AI caption recognition.
        Optional.ofNullable(resultTimeline).ifPresent(newTimeline -> markNeedRecognizeAiCaption(newTimeline));
        // The template state is told about the change with the engine timeline read at the start.
        // When playFromStart is set, it also rewinds to 0 and plays the whole range.
        if (isTemplateState) {
            EditorTemplateState editorTemplateState = (EditorTemplateState) previousState;
            editorTemplateState.onCurrentTimelineChanged(timeline, true);
            if (playFromStart) {
                controlView.seekTo(0L, 0, true);
                editorTemplateState.getEditorEngine().setTrimRange(0L, -1L);
            }
        }
    }

    /**
     * Sets the timeline's need-recognize flag.
     */
    private static void markNeedRecognizeAiCaption(ITimeline timeline) {
        Debugger.logDebug("AiEditorExtractState", "onCreate: set need recognize ai caption in EditorActivity");
        timeline.setNeedRecognizeAiCaption(true);
    }

    /**
     * Each of these panel setters does nothing before the UI controller exists.
     */
    public void setExtractControlsEnabled(boolean enabled) {
        if (uiController != null) {
            ((AiEditorExtractUIController) uiController).setAiExtractEnable(enabled);
        }
    }

    /**
     * The extract panel follows the visibility the template state gives its duration layout.
     */
    public void setExtractPanelState(boolean visible) {
        if (uiController != null) {
            ((AiEditorExtractUIController) uiController).setDurationLayoutVisible(visible);
        }
    }

    public void resetExtractPanel() {
        if (uiController != null) {
            ((AiEditorExtractUIController) uiController).resetPanel();
        }
    }

    /**
     * With the flag on, menu type 2 cannot go back while the clip editor is shown; every other
     * case uses the base rule.
     */
    @Override
    public boolean checkBackAllowed(int menuType) {
        if (isRndResultTest) {
            if (menuType == 2) {
                return !((AiEditorExtractUIController) uiController).isEditorShown();
            }
            return super.checkBackAllowed(menuType);
        }
        return super.checkBackAllowed(menuType);
    }

    /**
     * These caption and effect calls keep no state in this class; each goes straight to
     * templateState with the same arguments and returns its result.
     */
    @Override
    public void setCaptionSelected(BaseCaption caption, boolean selected) {
        templateState.setCaptionSelected(caption, selected);
    }

    @Override
    public void applyCaptionChange(BaseCaption caption, boolean changed, boolean fromUser) {
        templateState.applyCaptionChange(caption, changed, fromUser);
    }

    @Override
    public void updateCaptionAt(BaseCaption caption, int trackIndex) {
        templateState.updateCaptionAt(caption, trackIndex);
    }

    @Override
    public void applyTimelineEffect(boolean selected, BaseVideoTimelineEffect effect) {
        templateState.applyTimelineEffect(selected, effect);
    }

    @Override
    public void setCaptionTimeRange(long inTime, long outTime) {
        templateState.setCaptionTimeRange(inTime, outTime);
    }

    @Override
    public void setCaptionText(String text) {
        templateState.setCaptionText(text);
    }

    @Override
    public boolean isCaptionEditing() {
        return templateState.isCaptionEditing();
    }

    @Override
    public boolean isStickerEditing() {
        return templateState.isStickerEditing();
    }

    /**
     * Left empty: selecting a timeline effect is not forwarded, unlike applyTimelineEffect.
     */
    @Override
    public void onTimelineEffectSelected(BaseVideoTimelineEffect effect) {}

    // The caption editing of the extract panel is that of the template state underneath.

    @Override
    public void addCaption(BaseCaption caption) {
        templateState.addCaption(caption);
    }

    @Override
    public void setCaptionTextAt(String text, int index) {
        templateState.setCaptionTextAt(text, index);
    }

    @Override
    public void setCaptionStyle(int style) {
        templateState.setCaptionStyle(style);
    }

    @Override
    public void removeCaption(BaseCaption caption) {
        templateState.removeCaption(caption);
    }

    @Override
    public void selectCaption(BaseCaption caption) {
        templateState.selectCaption(caption);
    }

    @Override
    public void onDone() {
        templateState.onDone();
    }

    @Override
    public void refreshCaptions() {
        templateState.refreshCaptions();
    }

    @Override
    public void hideCaptionPanel() {
        templateState.hideCaptionPanel();
    }

    @Override
    public boolean isCaptionVisible() {
        return templateState.isCaptionVisible();
    }

    @Override
    public boolean isCaptionLocked() {
        return templateState.isCaptionLocked();
    }

    @Override
    public void commitCaptionEdit() {
        templateState.commitCaptionEdit();
    }

    @Override
    public boolean hasCaptionChanges() {
        return templateState.hasCaptionChanges();
    }

    @Override
    public boolean canUndoCaption() {
        return templateState.canUndoCaption();
    }

    @Override
    public void undoCaption() {
        templateState.undoCaption();
    }

    @Override
    public int getCaptionCount() {
        return templateState.getCaptionCount();
    }

    @Override
    public void onCaptionStart() {
        templateState.onCaptionStart();
    }

    @Override
    public boolean isCaptionPanelShown() {
        return templateState.isCaptionPanelShown();
    }

    @Override
    public void onCaptionEnd() {
        templateState.onCaptionEnd();
    }

    @Override
    public void onCaptionReset() {
        templateState.onCaptionReset();
    }

    /**
     * A sub-level panel of its own: the editor's bottom panel stays hidden under it.
     */
    @Override
    public boolean isPanelVisible() {
        return false;
    }

    // Thumbnail-panel events of the caption editing go to the template state as well.

    @Override
    public void onFaceStickerSelected(BaseVideoClipEffect effect) {
        // Sticker and caption panel events are forwarded unchanged to the template state, as are
        // the others below.
        templateState.onFaceStickerSelected(effect);
    }

    @Override
    public void onFaceStickerDeleted() {
        templateState.onFaceStickerDeleted();
    }

    @Override
    public void onTextReadClicked() {
        templateState.onTextReadClicked();
    }

    @Override
    public void onCaptionAdded(BaseCaption item) {
        templateState.onCaptionAdded(item);
    }

    @Override
    public void onCaptionEdit() {
        templateState.onCaptionEdit();
    }

    @Override
    public void onStickerDeleted() {
        templateState.onStickerDeleted();
    }

    @Override
    public void onCaptionDeleted() {
        templateState.onCaptionDeleted();
    }

    @Override
    public void onEditFinished() {
        templateState.onEditFinished();
    }

    /**
     * All four arguments, including the copy flag, are passed through to the template state.
     */
    @Override
    public void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action action, boolean updatePreview, boolean isCopyAction) {
        templateState.onEffectUpdated(effect, action, updatePreview, isCopyAction);
    }

    @Override
    public void onCopyClicked(boolean isSticker) {
        templateState.onCopyClicked(isSticker);
    }
}
