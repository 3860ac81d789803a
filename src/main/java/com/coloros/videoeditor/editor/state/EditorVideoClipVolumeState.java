/*
 * Drives a volume-adjustment screen for one clip of a video track. onCreate stops playback,
 * remembers the track's muted flag and the clip's left-channel gain, and pushes a starting value
 * to the volume controller. Each slider move then goes through onVolumeChanged, which writes mute
 * and gain straight into the clip, and then onVolumeChangeEnd, which stops playback, trims it back
 * to the clip and notifies the optional listener. onConfirm turns the slider value into a final
 * gain and records an undo pair when it differs from the start. onCancel and back only close. The
 * track and clip are looked up lazily and cached in fields.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorVolumeUIController;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;

public class EditorVideoClipVolumeState extends EditorBaseState implements
        EditorVolumeUIController.OnVolumeListener {
    private static final String TAG = "EditorVideoClipVolumeState";
    private int videoClipIndex = 0;
    /**
     * Used as the index for timeline.getVideoTrack and as the first part of the undo key.
     */
    private int audioTrackIndex = 0;
    private IVideoTrack videoTrack;
    private IVideoClip videoClip;
    private OnStopChangeVolumeListener listener;
    /**
     * Left-channel gain read in onCreate. onConfirm compares against it, and restores it when the
     * clip ends up muted.
     */
    private float originalVolume;
    /**
     * Track mute flag captured in onCreate. Later the track stays muted only while this is true
     * and the chosen volume is zero.
     */
    private boolean trackMuted;

    public EditorVideoClipVolumeState(Context context, EditorControlView controlView, final int
            audioTrackIndex, final int videoClipIndex) {
        super(TAG, context, controlView);
        this.videoClipIndex = videoClipIndex;
        this.audioTrackIndex = audioTrackIndex;
        // Called with false here, and with true on both exit paths, onConfirm and onCancel.
        setTrackMuted(this.audioTrackIndex, false, "audioTrack");
        Debugger.logDebug(TAG, "EditorMusicTrackVolumeState()" + "mCurAudioTrackIndex=" +
                this.audioTrackIndex + ", mCurVideoClipIndex=" + this.videoClipIndex);
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    protected EditorVolumeUIController createVolumeController() {
        EditorVolumeUIController controller = new EditorVolumeUIController(context, controlView,
                this, this);
        controller.setVolumeListener(this);
        return controller;
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createVolumeController();
    }

    @Override
    public void onStateShown() {
        onConfirm();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Playback is stopped before the starting volume is read and shown.
        getEditorEngine().stop();
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "create: track is null");
            return;
        }
        trackMuted = videoTrack.isMuted();
        IVideoClip currentClip = getVideoClip();
        if (currentClip == null) {
            Debugger.logError(TAG, "create: clip is null");
            return;
        }
        // Only the left channel is read; onVolumeChanged always writes equal left and right gains.
        originalVolume = currentClip.getVolumeGain().getLeftVolume();

        // A muted track wins over the clip's own state: the slider starts at zero and the clip is
        // marked muted as well.
        if (videoTrack.isMuted()) {
            Debugger.logDebug(TAG, "current track  is muted.");
            setVolume(0);
            currentClip.setMuted(true);
        } else {
            if (currentClip.isMuted()) {
                Debugger.logDebug(TAG, "current clip  is muted.");
                setVolume(0);
            } else {
                Debugger.logDebug(TAG, "current clip volume is : " + originalVolume);
                setVolume(originalVolume);
            }
        }
    }

    @Override
    public void onPause(boolean leaveForEditor) {
        super.onPause(leaveForEditor);
    }

    @Override
    public void onResume(boolean enterFromEditor) {
        super.onResume(enterFromEditor);
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug(TAG, "onShowAnimationEnd()");
    }

    @Override
    public void onConfirm() {
        if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickDone();
        }
        setTrackMuted(audioTrackIndex, true, "audioTrack");
        float finalClipVolume;
        // Before the controller exists, the original gain is used, so the change check below
        // passes and the method ends without recording anything.
        if (uiController != null) {
            // 确认使用新的音量值
            finalClipVolume = ((EditorVolumeUIController) uiController).getClipVolume() / 100f;
        } else {
            finalClipVolume = originalVolume;
        }
        // Converts to a rounded percentage. For example, a slider value of 75 gives 0.75, then
        // 75.5, which truncates to 75.
        onUndoRecorded(null, Long.valueOf((long) (finalClipVolume * 100 + 0.5f)));

        Debugger.logDebug(TAG, "onFinish: mOriginalClipVolume = " + originalVolume
                + " , finalClipVolume = " + finalClipVolume);

        // Differences under 0.001 count as unchanged. For example, original 0.5 and slider 50 both
        // give 0.5, so saving is allowed again and no undo pair is recorded.
        if (Math.abs(finalClipVolume - originalVolume) < 0.001f) {
            setSaveAllowed(true);
            return;
        }
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "onFinish: track is null");
            return;
        }
        IVideoClip currentClip = getVideoClip();
        if (currentClip == null) {
            Debugger.logError(TAG, "onFinish: clip is null");
            return;
        }
        // The track keeps its mute only if it was muted at start and the final volume is zero; any
        // non-zero choice unmutes it.
        videoTrack.setMuted(trackMuted && finalClipVolume == 0);
        currentClip.setMuted(finalClipVolume == 0);
        // A muted clip gets back a non-zero gain instead of the 0 written by onVolumeChanged: its
        // original gain, or 1 when that was 0. For example, original 0.6 stays 0.6, and original 0
        // becomes 1.
        if (finalClipVolume == 0) {
            if (originalVolume == 0f) {
                currentClip.setVolumeGain(1f, 1f);
            } else {
                currentClip.setVolumeGain(originalVolume, originalVolume);
            }
        }
        // The key joins both indices; for example, track 0 and clip 3 give "0,3".
        String undoDataKey = audioTrackIndex + "," + videoClipIndex;
        recordOperationPair(context.getString(R.string.editor_text_volume_adjust_undo),
                undoDataKey);
    }

    @Override
    public void onCancel() {
        if (controlView.getEditorStateManager().getTopState() != null) {
            controlView.getEditorStateManager().getTopState().onClickCancel();
        }
        setTrackMuted(audioTrackIndex, true, "audioTrack");
        setSaveAllowed(true);
    }

    @Override
    public void onVolumeChanged(float volume, String tag) {
        Debugger.logDebug(TAG, "onChangeVolume: volume is " + volume);
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "onChangeVolume: track is null");
            return;
        }
        IVideoClip currentClip = getVideoClip();
        if (currentClip == null) {
            Debugger.logError(TAG, "onChangeVolume: clip is null");
            return;
        }
        // Slider moves apply immediately. Zero mutes the clip, and mutes the track only if it was
        // muted at start. The same value becomes both channel gains.
        videoTrack.setMuted(trackMuted && volume == 0);
        currentClip.setMuted(volume == 0);
        currentClip.setVolumeGain(volume, volume);
    }

    @Override
    public void onVolumeChangeEnd(String tag) {
        IVideoClip currentClip = getVideoClip();
        if (currentClip != null) {
            // Truncates rather than rounds; for example, a gain of 0.756 gives 75.
            onUndoRecorded(Long.valueOf((long) (currentClip.getVolumeGain().getLeftVolume() * 100)), null);
        }
        if (editorEngine.isPlaying()) {
            editorEngine.stop();
        }
        // Limits playback to the clip's in and out points, so a replay covers just this clip.
        resetPlayPosition();
        // The listener gets the controller's integer volume, and only when both the listener and
        // the controller are set.
        if (listener != null && uiController != null) {
            listener.onVolumeStopped(((EditorVolumeUIController) uiController)
                    .getClipVolume());
        }
    }

    public void setVolume(float volume) {
        // Does nothing until createUiController has built the controller.
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setClipVolume(volume);
        }
    }

    @Override
    public void resetPlayPosition() {
        IVideoClip videoClip = getVideoClip();
        if (videoClip == null) {
            Debugger.logError(TAG, "playbackTimeline: current clip is null");
            return;
        }
        editorEngine.setTrimRange(videoClip.getInPoint(), videoClip.getOutPoint());
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed and handled as a cancel.
        onCancel();
        return true;
    }

    private void onUndoRecorded(Long before, Long after) {
    }

    private IVideoTrack getCurrentVideoTrack() {
        // Only a non-null lookup is cached; a failed lookup is retried on the next call.
        if (videoTrack != null) {
            return videoTrack;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "getVideoTrack: engine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getVideoTrack: current timeline is null");
            return null;
        }
        videoTrack = timeline.getVideoTrack(audioTrackIndex);
        if (videoTrack == null) {
            Debugger.logError(TAG, "getVideoTrack: video track is null");
        }
        return videoTrack;
    }

    private IVideoClip getVideoClip() {
        if (videoClip != null) {
            return videoClip;
        }
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "getCurVideoClip: video track is null");
            return null;
        }
        IClip clip = videoTrack.getClip(videoClipIndex);
        // No clip at that index, or a clip that is not a video clip, leaves the cache empty and
        // returns null.
        if (clip instanceof IVideoClip) {
            videoClip = (IVideoClip) clip;
        } else {
            Debugger.logError(TAG, "getCurVideoClip: video clip is null");
        }
        return videoClip;
    }

    public void setOnStopChangeVolumeListener(OnStopChangeVolumeListener listener) {
        this.listener = listener;
    }

    public interface OnStopChangeVolumeListener {
        void onVolumeStopped(int volume);
    }
}
