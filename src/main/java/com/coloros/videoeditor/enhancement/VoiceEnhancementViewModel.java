/*
 * Builds voice enhancement audio from the video: load turns each visited clip of the first video
 * track into a music entity with song id 9999. It appends an audio clip of that file and mutes the
 * video clip. createReturnValue chooses or creates the audio track for the first clip, and the
 * later clips reuse that track. addVoiceItem and deleteSelectedItem keep or remove the last
 * appended clip and record an undo entry through the save helper. removeVoiceTrack drops the track
 * holding song-id-9999 clips and unmutes the video. init must run before any other call, because
 * every path reads the engine.
 */
package com.coloros.videoeditor.enhancement;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.util.TxReportHelper;

import java.util.HashMap;
import java.util.List;

public class VoiceEnhancementViewModel extends BaseViewModel<String> {
    private EditorEngine editorEngine;
    private OperationSaveHelper saveHelper;
    /**
     * Track, duration, file path, song id and start position chosen for the first clip of a load;
     * addVoiceClip overwrites its other fields for each later clip but keeps the track.
     */
    ReturnMoreThing<IAudioTrack, Long, String, Integer, Long> returnValue = null;
    /**
     * Clip parameters keyed by the entity's zh name, such as "9999:0"; it is cleared at the start
     * of each load.
     */
    private final HashMap<String, AudioClipParams> audioParamsMap = new HashMap<>();
    /**
     * Clip returned by the most recent append, which may be null; dismissPanel passes it to
     * addVoiceItem, and deleteSelectedItem removes it.
     */
    private IAudioClip selectedAudioClip;
    /**
     * Engine clip behind the fragment's current ClipModel; load, addVoiceItem, deleteSelectedItem
     * and removeVoiceTrack mute or unmute it.
     */
    private IVideoClip videoClip;


    public IAudioClip getSelectedClip() {
        return selectedAudioClip;
    }

    void init(EditorEngine engine, OperationSaveHelper helper) {
        editorEngine = engine;
        saveHelper = helper;
    }

    ITimeline getTimeline() {
        if (editorEngine == null) {
            Debugger.logError("VoiceEnhancementViewModel", "getCurrentTimeLine, editorEngine is null");
            return null;
        }
        return editorEngine.getTimeline();
    }

    /**
     * A null model clears the clip; otherwise the wrapped clip must be an IVideoClip, or the cast
     * throws ClassCastException.
     */
    void setVideoClip(ClipModel videoClip) {
        if (videoClip != null) {
            this.videoClip = (IVideoClip) videoClip.getClip();
        } else {
            this.videoClip = null;
        }
    }

    @Override
    public void load() {
        addVoiceClipsFromVideo();
    }

    private void addVoiceClipsFromVideo() {
        // Clip type 1 shows the tail-not-supported toast and returns before anything is added or
        // the dismiss event is posted.
        if (videoClip.getClipType() == 1) {
            ScreenUtils.showToast(BaseApplication.getAppContext().getApplicationContext(), R.string.tips_tail_not_support);
            return;
        }
        List<? extends IVideoTrack> videoTrackList = getTimeline().getVideoTrackList();
        // Only the first video track is read.
        IVideoTrack videoTrack = videoTrackList.get(0);
        if (videoTrack != null) {
            audioParamsMap.clear();
            // The bound is size minus one, so the track's last clip is not visited: with 4 clips,
            // i runs 0, 1, 2. Inside the loop, the local videoClip shadows the field.
            for (int i = 0; i < videoTrack.getClipList().size() - 1; i++) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(i);
                MusicEntity music = new MusicEntity();
                music.setSystemFilePath(videoClip.getFilePath());
                // Song id 9999 is the mark removeVoiceTrack searches for when cancelling.
                music.setSongId(9999);
                music.setSongType(1);
                music.setFilePath(videoClip.getFilePath());
                music.setTimeLength((int) videoClip.getFileDuration());
                // The "9999:" prefix plus the clip position, such as "9999:2", is both the map key
                // and the audio clip's display name.
                music.setZhName("9999:" + i);
                music.setChName("9999:" + i);
                music.setEnName("9999:" + i);
                addVoiceClip(music, i, videoTrack.getClipList().size());
                // Each visited video clip is muted after its audio copy is appended.
                videoClip.setMuted(true);
            }
            // Outside the loop this is the field, the clip set through setVideoClip, which is
            // muted as well.
            videoClip.setMuted(true);
            // Tells the fragment to close its loading dialog.
            LiveDataBus.getInstance().with("dis_miss_voice_loading", Boolean.class).postValue(true);
        }
    }

    /**
     * Index 0 runs createReturnValue, which picks the track, clamps the duration to the time left
     * and records the playhead. Later indexes reuse that track but take their own path, id and
     * full file duration, with start position 0.
     */
    private void addVoiceClip(BaseMusicEntity music, int index, int total) {
        if (index == 0) {
            returnValue = createReturnValue(music);
        } else if (returnValue != null) {
            returnValue.filePath = music.getFilePath();
            returnValue.songId = music.getSongId();
            returnValue.startPosition = 0L;
            IAVFileInfo fileInfo = editorEngine.getFileInfo(music.getFilePath());
            returnValue.duration = fileInfo.getDuration();
        }
        // If index 0 produced null, every later index of the same load also stops here, because
        // only index 0 assigns returnValue.
        if (null == returnValue) {
            Debugger.logError("VoiceEnhancementViewModel", "addVoiceClipByVideo, the returnMoreThing can't null!");
            return;
        }
        final IAudioTrack audioTrack = returnValue.track;
        ITimeline timeline = getTimeline();
        if (null == audioTrack) {
            ScreenUtils.showToast(BaseApplication.getAppContext().getApplicationContext(), R.string.music_can_not_add);
            return;
        }
        String type = "music";
        // Entities from load are MusicEntity, so that path reports type "music".
        if (music instanceof NarratorEntity) {
            type = "narrator";
        }
        Debugger.logDebug("VoiceEnhancementViewModel", "addVoiceClipByVideo, no ai enter, resourceType:" + type);
        String systemFilePath = "";
        if (music instanceof MusicEntity) {
            systemFilePath = ((MusicEntity) music).getSystemFilePath();
        }
        TxReportHelper.getInstance().reportSongSelect(music);
        // Duration comes from returnValue, so it is clamped to the time left after the playhead
        // for index 0 only.
        AudioClipParams audioClipParams = new AudioClipParams(0L, returnValue.duration);
        audioClipParams.setFilePath(returnValue.filePath).setResourceType(type).setMusicId(returnValue.songId).setSystemFilePath(systemFilePath).setOffset(returnValue.startPosition);
        // Later loads with the same zh name replace earlier entries, because the map is keyed by
        // name.
        audioParamsMap.put(music.getZhName(), audioClipParams);
        IAudioClip audioClip = audioTrack.appendAudioClip(audioClipParams);
        // Set even when the append returned null, which addVoiceItem and deleteSelectedItem then
        // skip.
        selectedAudioClip = audioClip;
        Debugger.logDebug("VoiceEnhancementViewModel", "addVoiceClipByVideo audioClip:" + audioClip);
        if (null != audioClip) {
            if (music instanceof MusicInTemplateEntity) {
                String feedId = ((MusicInTemplateEntity) music).getFeedId();
                audioClip.setAttachment("key_extra_audio_templateid", feedId);
            }
            // The clip keeps its track index; deleteSelectedItem and getItemIndex use it to find
            // the track again.
            audioClip.setTrackIndex(timeline.getTrackIndex(audioTrack));
            rebuildTailClip();
            timeline.setMusicId(music.getSongId());
            timeline.setMusicPath(returnValue.filePath);
            // All three names are the same string for clips created by load, so the locale makes
            // no difference there.
            if (ResourceUtils.isSimplifiedChinese()) {
                audioClip.setDisplayName(music.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                audioClip.setDisplayName(music.getChName());
            } else {
                audioClip.setDisplayName(music.getEnName());

            }
            audioClip.setAttachment("first_tab_id", 0);
            audioClip.setAttachment("second_tab_id", "");
        }
        Debugger.logDebug("VoiceEnhancementViewModel", "addVoiceClipByVideo, fileName: " + returnValue.filePath);
    }

    /**
     * Returns null, after logging, on a missing entity, empty path, missing engine, timeline or
     * file info, or too little time left. It also returns null when no audio track is free and the
     * limit of 20 is reached. Otherwise it returns the chosen track with the clamped duration.
     */
    private ReturnMoreThing<IAudioTrack, Long, String, Integer, Long> createReturnValue(BaseMusicEntity music) {
        if (music == null) {
            Debugger.logError("VoiceEnhancementViewModel", "addVoiceClipByVideo, music is null.");
            return null;
        }
        final String filePath = music.getFilePath();
        final int songId = music.getSongId();
        if (TextUtils.isEmpty(filePath)) {
            Debugger.logError("VoiceEnhancementViewModel", "addVoiceClipByVideo, music path is null.");
            return null;
        }
        if (editorEngine == null) {
            Debugger.logError("VoiceEnhancementViewModel", "engine is null");
            return null;
        }
        ITimeline timeline = getTimeline();
        if (timeline == null) {
            Debugger.logError("VoiceEnhancementViewModel", "timeline is null");
            return null;
        }
        // Guarantees at least one audio track, so the search below has a candidate.
        if (0 == timeline.getAudioTrackCount()) {
            timeline.appendAudioTrack();
        }
        // Playback is stopped before the playhead is read, so the start position cannot move
        // during the search.
        editorEngine.stop();
        Debugger.logDebug("VoiceEnhancementViewModel", "addVoiceClipByVideo mEditorEngine:" + editorEngine + " timeline:" + timeline);
        final long startPosition = editorEngine.getCurrentPosition();
        int audioTrackCount = timeline.getAudioTrackCount();

        final IAVFileInfo avFileInfo = editorEngine.getFileInfo(filePath);
        if (null == avFileInfo) {
            Debugger.logError("VoiceEnhancementViewModel", "av file info is null");
            return null;
        }
        long duration = avFileInfo.getDuration();
        timeline.setNeedCycleMusic(false);

        IAudioTrack mAudioTrack = null;
        int trackId = -1;

        // Example: timeline duration 3,000,000 with the playhead at 2,700,000 leaves 300,000,
        // below 500,000, so null is returned.
        long remainingTimeInVideo = editorEngine.getTimeline().getDuration() - startPosition;
        if (remainingTimeInVideo < 500000L) {
            Debugger.logError("VoiceEnhancementViewModel", "addVoiceClipByVideo: duration is too short to add music");
            return null;
        }
        // Example: a 5,000,000 file with 2,000,000 left is clamped to 2,000,000.
        if (duration > remainingTimeInVideo) {
            duration = remainingTimeInVideo;
        }

        //search existing track
        for (int i = 0; i < audioTrackCount; i++) {
            IAudioTrack tempTrack = timeline.getAudioTrack(i);
            if (null == tempTrack) {
                Debugger.logError("VoiceEnhancementViewModel", "audioTrack is null");
                return null;
            }
            //search clip by position
            if (null == tempTrack.getClipByTimelinePosition(startPosition)) {
                List<IAudioClip> clips = tempTrack.getClipList();
                boolean isOverLap = false;
                if (null != clips) {
                    for (int j = 0; j < clips.size(); j++) {
                        if (clips.get(j).getInPoint() <= startPosition + duration && clips.get(j).getOutPoint() >= startPosition) {
                            isOverLap = true;
                            break;
                        }
                    }
                }
                if (!isOverLap) {
                    trackId = i;
                    break;
                }
            }
        }

        // With no free track, a new one is appended unless 20 audio tracks already exist, in which
        // case a toast is shown and null returned.
        if (trackId == -1) {
            if (timeline.getAudioTrackCount() >= 20) {
                ScreenUtils.showToast(BaseApplication.getAppContext().getApplicationContext(), R.string.sticker_count_out_of_limit);
                return null;
            }
            mAudioTrack = timeline.appendAudioTrack();
        } else {
            mAudioTrack = timeline.getAudioTrack(trackId);
            if (null == mAudioTrack) {
                if (timeline.getAudioTrackCount() >= 20) {
                    ScreenUtils.showToast(BaseApplication.getAppContext().getApplicationContext(), R.string.sticker_count_out_of_limit);
                    return null;
                }
                mAudioTrack = timeline.appendAudioTrack();
            }
        }

        return new ReturnMoreThing<>(mAudioTrack, duration, filePath, songId, startPosition);
    }


    /**
     * Only checks that the timeline and its first video track exist, logging when either is
     * missing; it changes nothing.
     */
    public void rebuildTailClip() {
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError("VoiceEnhancementViewModel", "rebuildTailClip: timeline is null");
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("VoiceEnhancementViewModel", "rebuildTailClip: video track is null");
            return;
        }
    }

    /**
     * Every track is scanned, and the inner break only leaves that track's clip loop, so the last
     * track holding a 9999 clip is the one removed. At most one track is removed. The video clips
     * are unmuted except the last one, as in load.
     */
    public void removeVoiceTrack() {
        ITimeline timeline = getTimeline();
        List<? extends IAudioTrack> audioTrackList = timeline.getAudioTrackList();
        IAudioTrack track = null;
        int trackIndex=-1;
        for (int i = 0; i < audioTrackList.size(); i++) {
            List<IAudioClip> audioTrackListclipList = audioTrackList.get(i).getClipList();
            for (int j = 0; j < audioTrackListclipList.size(); j++) {
                if (audioTrackListclipList.get(j).getMusicId() == 9999) {
                    track = audioTrackList.get(i);
                    trackIndex=i;
                    break;
                }
            }
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack != null) {
            for (int i = 0; i < videoTrack.getClipList().size() - 1; i++) {
                ((IVideoClip) videoTrack.getClip(i)).setMuted(false);
            }
        }
        if (track != null) {
            timeline.removeAudioTrack(trackIndex);
            // The engine is reloaded with a copy of the edited timeline after the track removal.
            editorEngine.loadTimeline(timeline.clone(), true);
        }
        videoClip.setMuted(false);
    }


    /**
     * Null clips and clips shorter than 100000 are skipped without an undo entry or muting; for
     * example, in 0 and out 80,000 gives 80,000 and returns. Otherwise the clip is selected and
     * its "track,clip" index is saved with the undo label.
     */
    public void addVoiceItem(IAudioClip item) {
        Debugger.logDebug("VoiceEnhancementViewModel", "addItem");
        if (null == item) {
            return;
        }
        if (item.getOutPoint() - item.getInPoint() < 100000L) {
            return;
        }
        selectItem(item);
        String itemIndex = getItemIndex(item);
        saveHelper.save(BaseApplication.getAppContext().getApplicationContext().getResources().getString(R.string.editor_text_voice_enhancement_adjust_undo), itemIndex);
        videoClip.setMuted(true);

    }

    /**
     * The index string is computed before removal, while the clip is still in its track. Only an
     * emptied track that is also the last audio track is dropped, so the indexes of the other
     * tracks stay unchanged.
     */
    public void deleteSelectedItem() {
        Debugger.logDebug("VoiceEnhancementViewModel", "deleteItem,mSelectedClip" + selectedAudioClip);
        if (null == selectedAudioClip) {
            return;
        }
        String itemIndex = getItemIndex(selectedAudioClip);
        IAudioTrack audioTrack = getTimeline().getAudioTrack(selectedAudioClip.getTrackIndex());
        if (null == audioTrack) {
            Debugger.logError("VoiceEnhancementViewModel", "onDelete: audio track is null");
            return;
        }
        //remove clip
        audioTrack.removeClip(selectedAudioClip.getClipIndex(), true);
        //remove audioTrack
        if (audioTrack.getClipCount() == 0 && getTimeline().getTrackIndex(audioTrack) == getTimeline().getAudioTrackCount() - 1) {
            getTimeline().removeAudioTrack(getTimeline().getTrackIndex(audioTrack));
        }
        //update timeline
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        saveHelper.save(BaseApplication.getAppContext().getApplicationContext().getResources().getString(R.string.editor_text_voice_enhancement_adjust_undo), itemIndex);
        clearSelection();
        videoClip.setMuted(false);
    }

    private void selectItem(IAudioClip item) {
        Debugger.logDebug("VoiceEnhancementViewModel", "selectItemByView,start");
        if (null != item) {
            if (selectedAudioClip != item) {
                selectedAudioClip = item;
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Returns "-1,-1" when there is no timeline, no audio track or no track at the clip's index.
     * Otherwise the clip index becomes the last position whose clip matches by isSameClip, falling
     * back to the clip's own index; for example, track 0 with a match at position 2 gives "0,2".
     */
    private String getItemIndex(IAudioClip item) {
        if (null == getTimeline() || 0 == getTimeline().getAudioTrackCount()) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getItemIndex, data null");
            return "-1,-1";
        }
        int trackIndex = item.getTrackIndex();
        int clipIndex = item.getClipIndex();
        IAudioTrack audioTrack = getTimeline().getAudioTrack(trackIndex);
        if (null == audioTrack) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getItemIndex, audioTrack is null");
            return "-1,-1";
        }
        List<IAudioClip> clipList = audioTrack.getClipList();

        for (int i = 0; i < clipList.size(); i++) {
            if (isSameClip(clipList.get(i), item)) {
                clipIndex = i;
            }
        }
        return trackIndex + "," + clipIndex;
    }

    /**
     * Equality here is by file path, track index, in point and out point, not by object identity.
     */
    private boolean isSameClip(IAudioClip clipOne, IAudioClip clipTwo) {
        if (clipOne == null || clipTwo == null) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,null");
            return false;
        }
        if (!clipOne.getFilePath().equals(clipTwo.getFilePath())) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,not same");
            return false;
        }
        if (clipOne.getTrackIndex() != clipTwo.getTrackIndex()) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,not same");
            return false;
        }
        if (clipOne.getInPoint() != clipTwo.getInPoint()) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,not same");
            return false;
        }
        if (clipOne.getOutPoint() != clipTwo.getOutPoint()) {
            Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,not same");
            return false;
        }
        Debugger.logDebug("VoiceEnhancementViewModel", "getIfSameBaseAudioClip,return true");
        return true;
    }

    private void clearSelection() {
        Debugger.logDebug("VoiceEnhancementViewModel", "clearSelectItem,");
        if (selectedAudioClip != null) {
            selectedAudioClip = null;
        }
    }

    /**
     * Mutable holder for the five values createReturnValue picks; addVoiceClip reassigns all of
     * its fields except track for later clips.
     */
    static class ReturnMoreThing<A extends IAudioTrack, B extends Long, C extends String, D extends Integer, E extends Long> {
        A track;
        B duration;
        C filePath;
        D songId;
        E startPosition;

        public ReturnMoreThing(A track, B duration, C filePath, D songId, E startPosition) {
            this.track = track;
            this.duration = duration;
            this.filePath = filePath;
            this.songId = songId;
            this.startPosition = startPosition;
        }
    }


}
