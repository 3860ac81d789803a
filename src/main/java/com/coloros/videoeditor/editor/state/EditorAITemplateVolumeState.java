/*
 * Lets the user set two volumes in the AI template editor: the original sound of the main video
 * track and the music on the audio tracks. onCreate reads the current gains and mute flags from
 * the engine's timeline and seeds the EditorVolumeUIController. While the user drags,
 * onVolumeChanged writes each value straight onto the tracks and their clips. onConfirm compares
 * the final UI values with the gains captured at creation, fixes up mute and gain, and records an
 * undo step only when something changed; onCancel and the back key only report. Each of these
 * paths sends a "volume_click" statistics event when a statistics object is available.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorVolumeUIController;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorAITemplateVolumeState extends EditorBaseState implements EditorVolumeUIController.OnVolumeListener {
    private static final String TAG = "EditorVideoClipVolumeState";

    /**
     * Cached lazily by getVideoTrack; a failed lookup leaves it null, so the next call tries
     * again.
     */
    private IVideoTrack videoTrack;
    /**
     * Cached lazily by getAudioTrackList in the same way as videoTrack.
     */
    private List<? extends IAudioTrack> audioTrackList;

    /**
     * Gains captured in onCreate from the left channel of the video track and of the first audio
     * track. onConfirm compares the UI values against them to decide whether anything changed.
     * audioVolume stays at its default 0 when there is no audio track.
     */
    private float videoVolume;
    private float audioVolume;
    /**
     * Reset on every resume and subtracted from the current time to give page_duration, in
     * milliseconds, in each statistics event.
     */
    private long pageStartTime;
    /**
     * Taken from the state context when the UI controller is built; while it is null, all
     * statistics reporting is skipped.
     */
    private AiEditorStatistics statistics;

    public EditorAITemplateVolumeState(Context context, EditorControlView controlView) {
        super(TAG , context, controlView);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        // Building the controller also loads statistics, so statistics is set before any volume
        // callback can report.
        return onDone();
    }

    /**
     * Loads the statistics object, then creates the volume controller with this state passed twice
     * to its constructor and registered as its volume listener.
     */
    protected EditorVolumeUIController onDone() {
        statistics = getStateContext().getAiEditorStatistics();
        final EditorVolumeUIController mDpVolumeController = new EditorVolumeUIController(context, controlView, this,
                this);
        mDpVolumeController.setVolumeListener(this);
        return mDpVolumeController;
    }

    @Override
    public void onStateShown() {
        // Runs the full confirm path when the state is shown, including the preview notification
        // and the statistics report.
        onConfirm();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stops the engine before the track gains and mute flags are read below.
        getEditorEngine().stop();

        IVideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "create: videoTrack is null");
            return;
        }
        // Becomes true when any clip on the track has getVideoType() equal to 0; one such clip is
        // enough to mark the original-sound slider usable.
        boolean isHasOriginalSound = false;
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        if (videoClipList != null && videoClipList.size() > 0) {
            for (IVideoClip clip : videoClipList) {
                if (clip != null && clip.getVideoType() == 0) {
                    isHasOriginalSound = true;
                }
            }
        }
        setHasOriginalSound(isHasOriginalSound);

        //初始化原视频音量
        videoVolume = videoTrack.getVolumeGain().getLeftVolume();
        Debugger.logDebug(TAG, "create: current videoTrack volume is : " + videoVolume + " , isMuted = "
                + videoTrack.isMuted());
        // A muted track shows 0 in the UI while videoVolume keeps the stored gain; for example, a
        // muted track with gain 0.8 shows 0, but videoVolume stays 0.8.
        setVideoVolume(videoTrack.isMuted() ? 0 : videoVolume);

        List<? extends IAudioTrack> audioTrackList = getAudioTrackList();
        // Only the first audio track decides whether the music slider is usable and supplies its
        // starting value, though onConfirm and onVolumeChanged act on every track in the list.
        IAudioTrack audioTrack = audioTrackList == null || audioTrackList.size() == 0 ? null : audioTrackList.get(0);
        setAudioTrackUsable(audioTrack != null);
        if (audioTrack == null) {
            Debugger.logError(TAG, "create: audioTrack is null");
            return;
        }

        //初始化音乐音量
        audioVolume = audioTrack.getVolumeGain().getLeftVolume();
        Debugger.logDebug(TAG, "create: current audioTrack volume is : " + audioVolume + " , isMuted = "
                + audioTrack.isMuted());
        setAudioVolume(audioTrack.isMuted() ? 0 : audioVolume);
    }

    @Override
    public void onPause(boolean isGoHome) {
        super.onPause(isGoHome);
    }

    @Override
    public void onResume(boolean isReturn) {
        super.onResume(isReturn);
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onShowAnimationEnd() {
        Debugger.logDebug(TAG, "onShowAnimationEnd()");
    }

    @Override
    public boolean isPanelVisible() {
        return false;
    }

    /**
     * This setter and the three below forward to the volume controller and do nothing while
     * uiController is null.
     */
    private void setAudioTrackUsable(boolean isOriginalUsable) {
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setAudioTrackUsable(isOriginalUsable);
        }
    }

    private void setHasOriginalSound(boolean isOriginalUsable) {
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setVideoTrackUsable(isOriginalUsable);
        }
    }

    private void setAudioVolume(float volume) {
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setAudioTrackVolume(volume);
        }
    }

    private void setVideoVolume(float volume) {
        if (uiController != null) {
            ((EditorVolumeUIController) uiController).setVideoTrackVolume(volume);
        }
    }

    /**
     * 点击✓
     */
    @Override
    public void onConfirm() {

        // Tells the preview state the edit was accepted. The slider values are then divided by 100
        // to match the gain scale of videoVolume and audioVolume, so a reading of 50 gives 0.5;
        // without a controller the captured gains are used, and the change check below finds
        // nothing changed.
        if (controlView.getEditorStateManager().getPreviewState() != null) {
            controlView.getEditorStateManager().getPreviewState().onClickDone();
        }
        //获取最新的视频音量
        float finalVideoVolume = uiController != null ?
                ((EditorVolumeUIController) uiController).getVideoTrackVolume() / 100f : videoVolume;
        // 获取最新的音乐音量
        float finalAudioVolume = uiController != null ?
                ((EditorVolumeUIController) uiController).getAudioTrackVolume() / 100f : audioVolume;
        Debugger.logDebug(TAG, "onFinish: finalVideoVolume = " + finalVideoVolume + " , finalAudioVolume = "
                + finalAudioVolume);

        // Sent before the change check, so it goes out even when nothing changed; onCancel sends
        // the same fields with is_ticker "false".
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("volume_click");
            event.putParam("template_id", StatisticsHelper.getTemplateId(
                    editorEngine.getCurrentTimeline()));
            event.putParam("page_duration", String.valueOf(System.currentTimeMillis()
                    - pageStartTime));
            event.putParam("is_ticker", "true");
            event.putParam("volume_detail", buildVolumeDetailJson(finalVideoVolume,
                    finalAudioVolume));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        //音量没有变化,不需要更新
        if (Math.abs(finalVideoVolume - videoVolume) < 0.001F
                && Math.abs(finalAudioVolume - audioVolume) < 0.001F) {
            // Both values within 0.001 of the captured gains count as unchanged (for example 0.5
            // against 0.5004); saving is then re-enabled and no undo step is recorded.
            setSaveAllowed(true);
            return;
        }

        IVideoTrack videoTrack = getVideoTrack();
        // A missing video track ends here, skipping the audio update and recordOperation.
        if (videoTrack == null) {
            Debugger.logError(TAG, "onFinish: videoTrack is null");
            return;
        }
        // 更新原音量
        videoTrack.setMuted(finalVideoVolume == 0);
        // Only a final value of 0 writes a gain here; a non-zero value keeps the gain
        // onVolumeChanged already set. Going from 0.6 to 0 writes gain 0, while going from 0 to 0
        // resets the gain to 1.0 with the track still muted.
        if (finalVideoVolume == 0) {
            if (videoVolume == 0) {
                // 之前为 0 的情况 , 恢复到默认 1.0f 即可(该处默认值当成1.0来处理 , 而不是100%)
                videoTrack.setVolumeGain(1.0f, 1.0f);
            } else {
                videoTrack.setVolumeGain(finalVideoVolume, finalVideoVolume);
            }
        }

        // Unlike onCreate, every audio track gets the mute flag and zero handling, and null
        // entries are skipped. A null list is only logged, and the undo step is still recorded.
        List<? extends IAudioTrack> audioTrackList = getAudioTrackList();
        if (audioTrackList == null) {
            Debugger.logError(TAG, "onFinish: audioTrackList is null");
        } else {
            // 更新音乐音量
            for (IAudioTrack audioTrack : audioTrackList) {
                if (audioTrack == null) {
                    Debugger.logError(TAG, "onFinish: audioTrack is null");
                    continue;
                }
                audioTrack.setMuted(finalAudioVolume == 0);
                if (finalAudioVolume == 0) {
                    if (audioVolume == 0) {
                        audioTrack.setVolumeGain(1.0f, 1.0f);
                    } else {
                        audioTrack.setVolumeGain(finalAudioVolume, finalAudioVolume);
                    }
                }
            }
        }
        // One undo step covers both the video and the music change, labelled with the
        // volume-adjust string.
        recordOperation(context.getString(R.string.editor_text_volume_adjust_undo));
    }

    /**
     * 点击x
     */
    @Override
    public void onCancel() {
        // Tells the preview state the edit was cancelled and re-enables saving; no track gains are
        // written on this path.
        if (controlView.getEditorStateManager().getPreviewState() != null) {
            controlView.getEditorStateManager().getPreviewState().onClickCancel();
        }
        setSaveAllowed(true);

        if (statistics != null) {
            //获取最新的视频音量
            float finalVideoVolume = uiController != null ?
                    ((EditorVolumeUIController) uiController).getVideoTrackVolume() / 100f : videoVolume;
            // 获取最新的音乐音量
            float finalAudioVolume = uiController != null ?
                    ((EditorVolumeUIController) uiController).getAudioTrackVolume() / 100f : audioVolume;

            StatisticsEvent event = statistics.createEvent("volume_click");
            event.putParam("template_id", StatisticsHelper.getTemplateId(
                    editorEngine.getCurrentTimeline()));
            event.putParam("page_duration", String.valueOf(System.currentTimeMillis()
                    - pageStartTime));
            event.putParam("is_ticker", "false");
            event.putParam("volume_detail", buildVolumeDetailJson(finalVideoVolume,
                    finalAudioVolume));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }



    /**
     * Applies a slider value live. For original sound, the main video track takes the value as its
     * gain, and each clip is reset to gain 1.0 so only the track gain scales the sound. A value of
     * 0 mutes the track and its clips, and any other value unmutes them. Music does the same for
     * every audio track and its clips. Any other changeType is ignored.
     */
    @Override
    public void onVolumeChanged(float volume, String changeType) {
        Debugger.logDebug(TAG, "onChangeVolume: volume is " + volume + " , changeType is " + changeType);
        if ("volume_change_type_track_video".equals(changeType)) {
            IVideoTrack videoTrack = getVideoTrack();
            if (videoTrack == null) {
                return;
            }

            // 注意处理静音

            // 处理视频主轨道 VolumeGain
            videoTrack.setMuted(volume == 0);
            videoTrack.setVolumeGain(volume, volume);

            // 处理视频原音 VolumeGain
            List<IVideoClip> videoClips = videoTrack.getClipList();
            if (videoClips != null) {
                for (IVideoClip videoClip : videoClips) {
                    if (videoClip != null) {
                        videoClip.setMuted(volume == 0);
                        videoClip.setVolumeGain(1.0f, 1.0f);
                    }
                }
            }
        } else if ("volume_change_type_track_audio".equals(changeType)) {

            // 注意处理静音

            List<? extends IAudioTrack> audioTracks = getAudioTrackList();
            if (audioTracks != null) {
                for (IAudioTrack audioTrack : audioTracks) {
                    if (audioTrack != null) {
                        // 处理音乐主轨道的 VolumeGain
                        audioTrack.setMuted(volume == 0);
                        audioTrack.setVolumeGain(volume, volume);

                        // 处理音乐片段的 VolumeGain
                        List<IAudioClip> audioClips = audioTrack.getClipList();
                        if (audioClips != null) {
                            for (IAudioClip audioClip : audioClips) {
                                if (audioClip != null) {
                                    audioClip.setMuted(volume == 0);
                                    audioClip.setVolumeGain(1.0f, 1.0f);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports one slider's value when a drag ends: item_id is "original" or "music", and
     * item_value is the value times 100, truncated, so 0.374 gives "37". Any other changeType
     * sends item_id null and item_value "0".
     */
    @Override
    public void onVolumeChangeEnd(String changeType) {
        if (statistics != null) {
            String itemId = null;
            float volume = 0.0f;
            if ("volume_change_type_track_video".equals(changeType)) {
                volume = uiController != null ?
                        ((EditorVolumeUIController) uiController).getVideoTrackVolume() / 100f : videoVolume;
                itemId = "original";
            } else if ("volume_change_type_track_audio".equals(changeType)) {
                volume = uiController != null ?
                        ((EditorVolumeUIController) uiController).getAudioTrackVolume() / 100f : audioVolume;
                itemId = "music";
            }

            StatisticsEvent event = statistics.createEvent("volume_click");
            event.putParam("template_id", StatisticsHelper.getTemplateId(
                    editorEngine.getCurrentTimeline()));
            event.putParam("page_duration", String.valueOf(System.currentTimeMillis()
                    - pageStartTime));
            event.putParam("item_id", itemId);
            event.putParam("item_value", String.valueOf((long)((volume) * 100f)));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }



    /**
     * Builds a JSON object with keys original and music, each holding the volume times 100
     * truncated toward zero; 0.756 and 1.0 give "75" and "100". HashMap gives no fixed key order,
     * and the newlines from JsonUtil are stripped so the value fits on one line.
     */
    private String buildVolumeDetailJson(float origin, float music) {
        String json;
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("original", String.valueOf((long) ((origin) * 100f)));
        stringMap.put("music", String.valueOf((long) ((music) * 100f)));
        json = JsonUtil.toJson(stringMap);
        json = json.trim().replace("\n", "");
        return json;
    }


    @Override
    public boolean onBackPressed() {
        // Back runs the cancel path and returns true to mark the key as handled.
        onCancel();
        return true;
    }

    /**
     * Returns the cached track, or else track 0 of the current timeline. A null at any step is
     * logged and not cached.
     */
    private IVideoTrack getVideoTrack() {
        if (videoTrack != null) {
            return videoTrack;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "getCurVideoTrack: engine is null");
            return null;
        }
        ITimeline originalTimeline = editorEngine.getCurrentTimeline();
        if (originalTimeline == null) {
            Debugger.logError(TAG, "getCurVideoTrack: current timeline is null");
            return null;
        }

        videoTrack = originalTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "getCurVideoTrack: video track is null");
        }
        return videoTrack;
    }

    /**
     * Uses the same lazy lookup as getVideoTrack, for the timeline's audio track list; once found,
     * the list reference is reused and never fetched again.
     */
    private List<? extends IAudioTrack> getAudioTrackList() {
        if (audioTrackList != null) {
            return audioTrackList;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "getCurAudioTrackList: engine is null");
            return null;
        }
        ITimeline originalTimeline = editorEngine.getCurrentTimeline();
        if (originalTimeline == null) {
            Debugger.logError(TAG, "getCurAudioTrackList: current timeline is null");
            return null;
        }

        audioTrackList = originalTimeline.getAudioTrackList();
        if (audioTrackList == null) {
            Debugger.logError(TAG, "getCurAudioTrackList: audioTrackList is null");
        }
        return audioTrackList;
    }
}
