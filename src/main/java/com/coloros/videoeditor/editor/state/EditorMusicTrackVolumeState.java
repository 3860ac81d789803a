/*
 * Runs the volume editor for one audio clip on a music track. Construction unmutes the track, and
 * onCreate stops playback and shows the clip's left-channel volume in the volume UI controller.
 * Slider movement arrives at onVolumeChanged, which writes the value to both channels, and
 * onVolumeChangeEnd reports it and resets the play range. Confirm marks the clip edited, records
 * an undo pair and mutes the track; cancel and back mute it and allow saving without recording
 * undo. Confirm, cancel and slider release each report a "volume_click" statistics event with the
 * volume multiplied by 100.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorVolumeUIController;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MusicStatistics;

public class EditorMusicTrackVolumeState extends EditorBaseState implements
        EditorVolumeUIController.OnVolumeListener {
    private int mClipIndex = 0;
    private int mTrackIndex = 0;

    /**
     * Optional callback notified with the controller's clip volume when a slider drag ends and
     * playback is stopped.
     */
    private OnStopChangeVolumeListener mVolumeListener;

    public EditorMusicTrackVolumeState(Context context, EditorControlView editorControlView,
                                       int audioTrackIndex, int audioClipIndex) {
        super("EditorMusicTrackVolumeState", context, editorControlView);
        mClipIndex = audioClipIndex;
        mTrackIndex = audioTrackIndex;
        // The track is unmuted while editing; onConfirm and onCancel mute it again.
        setTrackMuted(mTrackIndex, false, "audioTrack");
        Debugger.logDebug("EditorMusicTrackVolumeState", "EditorMusicTrackVolumeState()"
                + "mCurAudioTrackIndex=" + mTrackIndex + ", mCurAudioClipIndex=" + mClipIndex);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        return createVolumeUiController();
    }

    protected EditorVolumeUIController createVolumeUiController() {
        EditorVolumeUIController volumeUIController = new EditorVolumeUIController(context, controlView, this, this);
        volumeUIController.setVolumeListener(this);
        return volumeUIController;
    }

    @Override
    public void onStateShown() {
        // Delegates to onConfirm, so this callback marks the clip edited, reports, mutes the track
        // and records undo.
        onConfirm();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getEditorEngine().stop();
        IAudioClip curAudioClip = getCurrentAudioClip();
        if (curAudioClip != null) {
            // The left channel is read as the clip's volume because onVolumeChanged always sets
            // both channels to the same value.
            float volume = curAudioClip.getVolumeGain().getLeftVolume();
            Debugger.logDebug("EditorMusicTrackVolumeState", "current clip volume is : " + volume);
            setVolumeDisplay(volume);
        }
    }

    @Override
    public void onPause(boolean b) {
        super.onPause(b);
    }

    @Override
    public void onResume(boolean b) {
        super.onResume(b);
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug("EditorMusicTrackVolumeState", "onShowAnimationEnd()");
    }

    @Override
    public void onConfirm() {
        super.onClickDone();

        IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip != null) {

            audioClip.setMusicEdited();

            float volume = audioClip.getVolumeGain().getLeftVolume();
            // The volume is reported as save_value after multiplying by 100 and truncating, so
            // 0.756 becomes 75.
            reportVolumeEvent(null, (long) (volume * 100));
        }

        setTrackMuted(mTrackIndex, true, "audioTrack");

        // The undo pair is recorded on every confirm, even when the volume was not moved, keyed by
        // indexes such as "0,2".
        final String timelineStr = mTrackIndex + "," + mClipIndex;
        recordOperationPair(context.getString(R.string.music_adjustment_undo), timelineStr);
    }

    @Override
    public void onCancel() {
        // Unlike confirm, cancel does not mark the clip edited or record undo; it reports the
        // current volume, mutes the track and allows saving again.
        super.onClickCancel();
        IAudioClip audioClip = getCurrentAudioClip();
        if(audioClip != null) {
            float volume = audioClip.getVolumeGain().getLeftVolume();
            reportVolumeEvent(null, (long)(volume * 100));
        }
        setTrackMuted(mTrackIndex, true, "audioTrack");
        setSaveAllowed(true);
    }

    @Override
    public void onVolumeChanged(float value, String time) {
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackVolumeState", "onChangeVolume: clip is null");
            return;
        }
        // The same value goes to both channels, so the clip stays balanced.
        audioClip.setVolumeGain(value, value);
    }

    @Override
    public void onVolumeChangeEnd(String time) {
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip != null) {
            float volume = audioClip.getVolumeGain().getLeftVolume();
            reportVolumeEvent((long)(volume * 100), null);
        }
        // While playing, the event has already been reported, but the play range and the listener
        // are left untouched.
        if (editorEngine.isPlaying()) {
            return;
        }
        resetPlayPosition();

        if (mVolumeListener != null && uiController != null) {
            mVolumeListener.onVolumeStopped(((EditorVolumeUIController) uiController).getClipVolume());
        }
    }

    public void setVolumeDisplay(float volumeValue) {
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setClipVolume(volumeValue);
        }
    }

    @Override
    public void resetPlayPosition() {
        // Unlike the beat state, a position before the in point is kept; only a position within
        // 40,000 of the out point, such as 7,970,000 against out 8,000,000, restarts from the in
        // point.
        long curPlayPosition = editorEngine.getTimelineCurrentPosition();
        final IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip == null) {
            Debugger.logError("EditorMusicTrackVolumeState", "playCurAudioClip: current clip is null");
            return;
        }
        if (curPlayPosition >= (audioClip.getOutPoint() - 40000L)) {
            curPlayPosition = audioClip.getInPoint();
        }
        editorEngine.setTrimRange(curPlayPosition, audioClip.getOutPoint());
    }

    @Override
    public boolean onBackPressed() {
        onCancel();
        return true;
    }

    /**
     * Walks engine, timeline, track and clip, logging and returning null at the first missing
     * step.
     */
    private IAudioClip getCurrentAudioClip() {
        if (editorEngine == null) {
            Debugger.logError("EditorMusicTrackVolumeState", "onChangeVolume: engine is null");
            return null;
        }
        final ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("EditorMusicTrackVolumeState", "onChangeVolume: current timeline is null");
            return null;
        }
        final IAudioTrack audioTrack = timeline.getAudioTrack(mTrackIndex);
        if (audioTrack == null) {
            Debugger.logError("EditorMusicTrackVolumeState", "onChangeVolume: audio track is null");
            return null;
        }

        IClip clip = audioTrack.getClip(mClipIndex);
        if (clip != null) {
            return (IAudioClip)clip;
        }

        Debugger.logError("EditorMusicTrackVolumeState", "onChangeVolume: audio clip is null");
        return null;
    }

    /**
     * A slider release fills volume_value and confirm or cancel fill save_value; a null argument
     * leaves that parameter out of the event.
     */
    private void reportVolumeEvent(Long volumevalue, Long savevalue) {
        final MusicStatistics musicStatistics = getStateContext().getEditorStatistics().getMusicStatistics();
        final StatisticsEvent event = musicStatistics
                .createEvent("volume_click");
        IAudioClip audioClip = getCurrentAudioClip();
        if (audioClip != null) {
            event.putParam("music_name", audioClip.getDisplayName());
        }

        if (volumevalue != null) {
            event.putParam("volume_value", String.valueOf(volumevalue));
        }
        if (savevalue != null) {
            event.putParam("save_value", String.valueOf(savevalue));
        }

        event.putParam("template_id",
                StatisticsHelper.getTemplateId(editorEngine.getTimeline()));
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    public void setVolumeListener(OnStopChangeVolumeListener listener) {
        this.mVolumeListener = listener;
    }

    /**
     * Receives the integer clip volume read from the volume controller once a drag ends.
     */
    public interface OnStopChangeVolumeListener {
        void onVolumeStopped(int value);
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }
}
