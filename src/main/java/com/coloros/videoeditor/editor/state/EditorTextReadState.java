/*
 * Runs the text-to-speech step of the editor for one target, which is either a caption or a sound
 * clip depending on enterType. One of the setters (setCaption, setCaptionTemplate or setAudioClip)
 * stores the target and finds its partner on the timeline through their shared text-read id.
 * applyToneEntity then preselects the current tone in the UI and seeks the preview to the target.
 * Tone picks from the UI come in through onToneSelected and onToneChanged; these clear the
 * reading, call onClickCancel, or show the generating dialog. Each outcome is reported through
 * onEvent as a text_reading statistics event.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ICaptionStickerEditor;
import com.coloros.videoeditor.editor.IEditorInteractionListener;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTextReadUIController;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;
import com.coloros.videoeditor.voiceassistant.IAudioCompositeListener;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TextReadStatistics;

/**
 * 文字转语音状态
 */
public class EditorTextReadState extends EditorBaseState implements ICaptionStickerEditor, EditorTextReadUIController.OnThumbnailListener {

    /**
     * Only the literals "enter_type_caption" and "enter_type_sound" are tested. Any other value
     * skips both branches in every method that checks the mode.
     */
    private String enterType = "enter_type_caption";
    private BaseCaption caption;
    private BaseCaptionTemplate captionTemplate;
    private IAudioClip audioClip;
    /**
     * Timeline start of the target: the caption's in time in caption mode, or the clip's in point
     * in sound mode. applyToneEntity fills it in and seeks to it.
     */
    private long inTime;
    /**
     * Path of the audio already generated for the target. When it is non-empty and the tone id is
     * unchanged, onToneSelected skips regeneration.
     */
    private String soundEffectPath;
    /**
     * Tone id already applied to the target, copied in by applyToneEntity and compared with each
     * new selection.
     */
    private String selectedToneId;
    /**
     * Playback position captured in onCreate after playback stops; onStateExited seeks back to it.
     */
    private long originalPosition;
    /**
     * Set to true by onDismiss; volatile so that a write on one thread is visible to reads on
     * other threads.
     */
    private volatile boolean cancelled = false;
    private OnTextReadStateListener listener;

    /**
     * Receives the caption's text-read id in caption mode, but only when that id is positive.
     * Receives 0 in any other mode. Called only when the tone is cleared.
     */
    public interface OnTextReadStateListener {
        void onTextReadIdChanged(long textReadId);
    }

    public EditorTextReadState(Context context, EditorControlView controlView, String enterType, OnTextReadStateListener listener) {
        super("EditorTextReadState", context, controlView);
        this.enterType = enterType;
        this.listener = listener;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createTextReadUiController();
    }

    protected EditorTextReadUIController createTextReadUiController() {
        return new EditorTextReadUIController(context, controlView, this, this);
    }

    /**
     * The timeline lookup returns null for id 0. The clip must be found before applyToneEntity and
     * updateSoundEffectPath run, because sound mode reads audioClip in both.
     */
    public void setCaption(BaseCaption caption) {
        this.caption = caption;
        if (this.caption != null) {
            editorEngine.seekTo(this.caption.getInTime(), 0);
            ((EditorTextReadUIController) getUiController()).setAutoAdjust(this.caption.getAutoDuration());
            this.audioClip = findAudioClipByTextReadId(this.caption.getTextReadId());
            applyToneEntity();
            updateSoundEffectPath();
        }
    }

    public void setCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        this.captionTemplate = captionTemplate;
        // The first caption stands for the whole template. A null template or an empty caption
        // list leaves caption and audioClip as they were.
        if (this.captionTemplate != null && !this.captionTemplate.getCaptionList().isEmpty()) {
            this.caption = this.captionTemplate.getCaptionList().get(0);
            if (this.caption != null) {
                editorEngine.seekTo(this.caption.getInTime(), 0);
                ((EditorTextReadUIController) getUiController()).setAutoAdjust(this.caption.getAutoDuration());
                this.audioClip = findAudioClipByTextReadId(this.caption.getTextReadId());
                applyToneEntity();
                updateSoundEffectPath();
            }
        }
    }

    public void setAudioClip(IAudioClip audioClip) {
        this.audioClip = audioClip;
        if (this.audioClip != null) {
            ((EditorTextReadUIController) getUiController()).setAutoAdjust(this.audioClip.getAutoDuration());
            // This lookup can also replace captionTemplate as a side effect. The auto-duration
            // switch is shown only when the clip has a linked caption.
            this.caption = findCaptionByTextReadId(this.audioClip.getTextReadId());
            ((EditorTextReadUIController) getUiController()).setAutoDurationVisible(this.caption != null);
            applyToneEntity();
            updateSoundEffectPath();
        }
    }

    /**
     * In caption mode the path comes from the caption; in sound mode it is the clip's file. A null
     * target keeps the previous path.
     */
    public void updateSoundEffectPath() {
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            if (caption != null) {
                this.soundEffectPath = this.caption.getSoundEffectPath();
            }
        } else if (TextUtils.equals(enterType, "enter_type_sound")) {
            if (audioClip != null) {
                this.soundEffectPath = audioClip.getFilePath();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Playback is stopped before the position is read, so originalPosition is a fixed point
        // rather than a moving one.
        initCompositeListener();
        editorEngine.stop();
        this.originalPosition = editorEngine.getCurrentPosition();
    }

    /**
     * In caption mode the tone is preselected only when the caption has both a tone id and a sound
     * path. A caption with a tone but no generated audio shows an empty tone. In sound mode a tone
     * id alone is enough. A null target returns early, without a UI update or seek.
     */
    private void applyToneEntity() {
        final ToneDbEntity toneEntity = new ToneDbEntity();
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            if (caption == null) {
                return;
            }
            this.inTime = caption.getInTime();
            if (!TextUtil.isEmpty(caption.getToneId()) && !TextUtil.isEmpty(caption.getSoundEffectPath())) {
                selectedToneId = caption.getToneId();
                toneEntity.setToneId(caption.getToneId());
            }
        } else if (TextUtils.equals(enterType, "enter_type_sound")) {
            if (audioClip == null) {
                return;
            }
            this.inTime = audioClip.getInPoint();
            if (!TextUtil.isEmpty(audioClip.getToneId())) {
                selectedToneId = audioClip.getToneId();
                toneEntity.setToneId(audioClip.getToneId());
            }
        }
        ((EditorTextReadUIController) uiController).setToneSelected(toneEntity, true);
        // The seek uses the inTime just computed. For an unknown enterType it reuses whatever
        // inTime already held.
        controlView.seekTo(this.inTime, 0, true);
    }

    private void initCompositeListener() {
        compositeListener = new IAudioCompositeListener() {
        };
    }

    private IAudioCompositeListener compositeListener;
    private long pageStartTime;

    /**
     * In caption mode, stopping the preview ends editing through onClickCancel.
     */
    @Override
    public void onPreviewStopped() {
        super.onPreviewStopped();
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            onClickCancel();
        }
        Debugger.logDebug("EditorTextReadState", "onEditRectViewClick");
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * After the base exit logic, the preview goes back to the position saved in onCreate, and the
     * bottom panel is reset when the host is an EditorActivity.
     */
    @Override
    public void onStateExited() {
        super.onStateExited();
        controlView.seekTo(originalPosition, 0, true);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(true, false);
        }
    }

    @Override
    public void onPause(boolean isBackGround) {
        super.onPause(isBackGround);
    }

    @Override
    public void setStateIndex(int index) {
        super.setStateIndex(index);
    }

    /**
     * Reports with load_cancel "cancel_click" and the tone last received from onToneSelected or
     * onToneChanged.
     */
    @Override
    public void onCancelClick() {
        onClickCancel();
        onEvent("cancel", toneEntity, null, "cancel_click", null, 0L);
    }

    @Override
    public boolean isCaptionLocked() {
        // The caption counts as locked in every mode except caption mode.
        return !TextUtils.equals(enterType, "enter_type_caption");
    }

    /**
     * Last tone handed over by the UI; it is the tone reported in statistics events.
     */
    private ToneDbEntity toneEntity;
    @Override
    public void onToneSelected(ToneDbEntity entity) {
        this.toneEntity = entity;
        // A null or id-less tone means the reading is removed. The listener is notified, the
        // caption loses its tone, path and id, an undo step is saved, the state cancels, and the
        // event is logged with load_cancel "none".
        if (entity == null || TextUtil.isEmpty(entity.getToneId())) {
            if (listener != null) {
                if (TextUtils.equals(enterType, "enter_type_caption")) {
                    if (caption != null && caption.getTextReadId() > 0) {
                        listener.onTextReadIdChanged(caption.getTextReadId());
                    }
                } else {
                    listener.onTextReadIdChanged(0);
                }
            }
            if (caption != null) {
                caption.setToneId(null);
                caption.setSoundEffectPath(null);
                caption.setTextReadId(0);
            }
            if (saveHelper != null) {
                saveHelper.save(context.getResources().getString(R.string.editor_text_read_revocation_adjust_text));
            }
            onClickCancel();
            onEvent("cancel", toneEntity, null, "none", null, 0L);
            return;
        }
        // Example: selectedToneId "t1", the pick is "t1" and soundEffectPath is set, so nothing is
        // regenerated and the state just cancels. The same pick with an empty path shows the
        // generating dialog.
        boolean isSame = TextUtils.equals(selectedToneId, entity.getToneId()) && !TextUtil.isEmpty(soundEffectPath);
        if (isSame) {
            onClickCancel();
        } else {
            ((EditorTextReadUIController) getUiController()).showGeneratingDialog();
            getDisplayText();
        }
    }

    @Override
    public void onToneChanged(ToneDbEntity entity) {
        Debugger.logDebug("EditorTextReadState", "onAudition : " + entity.toString());
        // Audition only: an empty tone id is ignored. Otherwise playback stops, the preview seeks
        // to the caption start, and the UI marks the tone as selected.
        if (TextUtil.isEmpty(entity.getToneId())) {
            return;
        }
        editorEngine.stop();
        toneEntity = entity;
        if (caption != null) {
            controlView.seekTo(caption.getInTime(), 0, true);
        }
        getDisplayText();
        ((EditorTextReadUIController) uiController).setToneSelected(entity, true);
    }

    /**
     * In caption mode the template's non-null captions are joined with no separator, so "Hi" and
     * "there" give "Hithere". Without a template it returns the single caption's text. Sound mode
     * returns the clip's display name, and everything else returns "".
     */
    private String getDisplayText() {
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            if (captionTemplate != null && !captionTemplate.getCaptionList().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (BaseCaption item : captionTemplate.getCaptionList()) {
                    if (item == null) {
                        continue;
                    }
                    builder.append(item.getText());
                }
                return builder.toString();
            } else if (caption != null) {
                return caption.getText();
            }
        } else if (TextUtils.equals(enterType, "enter_type_sound")) {
            return audioClip.getDisplayName();
        }
        return "";
    }

    @Override
    public void onDismiss() {
        // Reports load_result "cancel" and the time since pageStartTime. onEvent adds
        // load_duration only when that difference is positive.
        cancelled = true;
        long loadDuration = System.currentTimeMillis() - pageStartTime;
        onEvent("cancel", toneEntity, "cancel", null, null, loadDuration);
    }

    @Override
    protected void onTailSizeChanged(int width, int height) {
    }

    /**
     * Writes the flag to both the caption and the clip when each is present, so a linked pair
     * keeps the same auto-duration setting.
     */
    @Override
    public void onSubMenuDone(boolean autoAdjust) {
        if (caption != null) {
            caption.setAutoDuration(autoAdjust);
        }
        if (audioClip != null) {
            audioClip.setAutoDuration(autoAdjust);
        }
    }

    /**
     * Id 0 means no link and returns null. Otherwise it scans every audio track in order, skipping
     * null tracks and clips, and returns the first clip whose text-read id matches.
     */
    private IAudioClip findAudioClipByTextReadId(long id) {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }
        if (id == 0) {
            return null;
        }
        for (IAudioTrack audioTrack : timeline.getAudioTrackList()) {
            if (audioTrack == null) {
                Debugger.logError("EditorTextReadState", "deleteMusicByCaptionSoundPath: audio track is null");
                continue;
            }
            for (IAudioClip audioClip : audioTrack.getClipList()) {
                if (audioClip == null) {
                    continue;
                }
                if (id == audioClip.getTextReadId()) {
                    return audioClip;
                }
            }
        }
        return null;
    }

    /**
     * Templates are searched before loose captions. Each template is matched only by its first
     * caption, and any caption without a sound path is skipped. A template match also stores the
     * template in captionTemplate, so getDisplayText later joins the whole template.
     */
    private BaseCaption findCaptionByTextReadId(long textReadId) {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            return null;
        }
        if (textReadId == 0) {
            return null;
        }
        for (BaseCaptionTemplate item : timeline.getCaptionTemplateList()) {
            if (item == null) {
                continue;
            }
            if (item.getCaptionList().isEmpty()) {
                continue;
            }
            BaseCaption caption = item.getCaptionList().get(0);
            if (caption == null) {
                continue;
            }
            if (TextUtil.isEmpty(caption.getSoundEffectPath())) {
                continue;
            }
            if (caption.getTextReadId() == textReadId) {
                this.captionTemplate = item;
                return caption;
            }
        }
        for (BaseCaption item : timeline.getCaptionList()) {
            if (item == null) {
                continue;
            }
            if (TextUtil.isEmpty(item.getSoundEffectPath())) {
                continue;
            }
            if (item.getTextReadId() == textReadId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Maps the mode to the enter_type statistics value; an unrecognised mode gives "".
     */
    private String getTrackType() {
        String trackType = "";
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            trackType = "text_track";
        } else if (TextUtils.equals(enterType, "enter_type_sound")) {
            trackType = "audio_track";
        }
        return trackType;
    }

    /**
     * The tone before editing, for audio_type_original. In caption mode a null caption gives "".
     */
    private String getOriginalToneId() {
        String toneId = "";
        if (TextUtils.equals(enterType, "enter_type_caption")) {
            toneId = caption != null ? caption.getToneId() : "";
        } else if (TextUtils.equals(enterType, "enter_type_sound")) {
            toneId = audioClip.getToneId();
        }
        return toneId;
    }

    /**
     * enter_type, audio_type_original and oper_type are always put on the event. audio_type,
     * load_result, load_cancel and load_fail are added only when non-empty, and load_duration only
     * when above zero. For example, a 1200 ms wait is sent as "1200".
     */
    @Override
    public void onEvent(String operType, ToneDbEntity entity, String loadResult, String loadCancel, String loadFail, long loadDuration) {
        TextReadStatistics statistics = getStateContext().getEditorStatistics().getTextReadStatistics();
        StatisticsEvent event = statistics.createEvent("text_reading");
        event.putParam("enter_type", getTrackType());
        event.putParam("audio_type_original", getOriginalToneId());

        String toneId = "";
        if (entity != null) {
            toneId = entity.getToneId();
        }
        event.putParam("oper_type", operType);
        if (!TextUtil.isEmpty(toneId)) {
            event.putParam("audio_type", toneId);
        }
        if (!TextUtil.isEmpty(loadResult)) {
            event.putParam("load_result", loadResult);
        }
        if (!TextUtil.isEmpty(loadCancel)) {
            event.putParam("load_cancel", loadCancel);
        }
        if (!TextUtil.isEmpty(loadFail)) {
            event.putParam("load_fail", loadFail);
        }
        if (loadDuration > 0) {
            event.putParam("load_duration", String.valueOf(loadDuration));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void setCaptionSelected(BaseCaption caption, boolean refresh) {
        // Only logs; the caption target comes from the setters instead.
        Debugger.logDebug("EditorTextReadState", "updateCaption");
    }

    /**
     * From here on the editor callbacks do nothing or return constants: no caption counts as
     * visible, counted, editing or undoable in this state.
     */
    @Override
    public void onFaceStickerSelected(BaseVideoClipEffect item) {

    }

    @Override
    public void onTimelineEffectSelected(BaseVideoTimelineEffect item) {

    }

    @Override
    public void refreshCaptions() {

    }

    @Override
    public void setCaptionText(String text) {

    }

    @Override
    public void setCaptionStyle(int styleId) {

    }

    @Override
    public void setCaptionTextAt(String text, int captionIndex) {

    }

    @Override
    public void applyCaptionChange(BaseCaption caption, boolean changed, boolean needSync) {

    }

    @Override
    public void addCaption(BaseCaption caption) {

    }

    @Override
    public void updateCaptionAt(BaseCaption caption, int captionIndex) {

    }

    @Override
    public void removeCaption(BaseCaption caption) {

    }

    @Override
    public void setCaptionTimeRange(long in, long out) {
    }

    @Override
    public boolean isCaptionVisible() {
        return false;
    }

    @Override
    public void selectCaption(BaseCaption caption) {

    }

    @Override
    public int getCaptionCount() {
        return 0;
    }

    @Override
    public boolean hasCaptionChanges() {
        return false;
    }

    @Override
    public void applyTimelineEffect(boolean enable, BaseVideoTimelineEffect timelineEffect) {

    }

    @Override
    public void onEffectUpdated(BaseVideoEffect effect, IEditorInteractionListener.Action effectActionType, boolean isDraggingSeekBar, boolean isUpMotionEvent) {

    }

    @Override
    public boolean canUndoCaption() {
        return false;
    }

    @Override
    public void undoCaption() {

    }

    @Override
    public void commitCaptionEdit() {

    }

    @Override
    public void onCopyClicked(boolean valid) {

    }

    @Override
    public void onFaceStickerDeleted() {

    }

    @Override
    public void onStickerDeleted() {

    }

    @Override
    public void onCaptionEdit() {

    }

    @Override
    public void onCaptionDeleted() {

    }

    @Override
    public void onCaptionAdded(BaseCaption caption) {

    }

    @Override
    public void hideCaptionPanel() {

    }

    @Override
    public boolean isCaptionEditing() {
        return false;
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    @Override
    public void onTextReadClicked() {

    }

    @Override
    public void onEditFinished() {

    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onCaptionStart() {

    }

    @Override
    public boolean isCaptionPanelShown() {
        return false;
    }

    @Override
    public void onCaptionEnd() {

    }

    @Override
    public void onCaptionReset() {

    }

    @Override
    public void onDone() {

    }

    /**
     * Export stays enabled while this state is active.
     */
    @Override
    public boolean isExportEnabled() {
        return true;
    }

}
