package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.meicam.sdk.NvsAudioClip;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio clip with beat markers, fades, attachments and narrator captions. bindNvsObject ties it to
 * an NvsAudioClip from the Meicam SDK.
 */
public interface IAudioClip extends IClip {

    /**
     *  Copies the array of beat from another audio clip object.
     * @param    fromClip
     *             The audio clip to copy from.
     * @see #setBeatArray SetBeatArray()
     */
    void copyBeatArray(IAudioClip fromClip);

    /**
     * Get the array of beats of the specified type.
     * @param itemType
     *            The specific beat type.
     * @return the array of beats.
     */
    ArrayList<Long> getBeatArray(int itemType);

    /**
     * Set the array of beats of the specified type.
     * @param tgtItemType
     *            The specific beat type.
     * @param beatArray
     *            The specified array of beat.
     */
    void setBeatArray(int tgtItemType, ArrayList<Long> beatArray);

    /**
     * Get the array of beats that is currently used.
     * @return the array of beats that is currently used.
     *
     */
    ArrayList<Long> getCurUsedBeatArray();

    /**
     * Get the type of beats that is currently used.
     * @return the type of beats that is currently used.
     *
     */
    int getCurUsedBeatType();

    /**
     * copy Manual Beat Array
     *
     * @param srcClip source audio clip
     */
    void copyManualBeatArray(IAudioClip srcClip);

    /**
     * Get modified the manual beat array.
     *
     * @param tgtItemType the type of beat array
     * @return array of beats
     */
    ArrayList<Long> getManualBeatArray(int tgtItemType);

    /**
     * Add a beat point for manual
     *
     * @param timestamp timestamp
     */
    void addBeatPoint(long timestamp);

    /**
     * Delete beat point
     *
     * @param timestamp timestamp
     */
    void deleteBeatPoint(long timestamp);

    /**
     * Bind the element from nvsAudioClip
     *
     * @param nvsObject nvsAudioClip The NvsAudioClip object.
     */
    void bindNvsObject(NvsAudioClip nvsObject);

    /**
     * Gets the duration of the file associated  with this clip.
     *
     * @return the duration of the file.
     */
    @Override
    long getFileDuration();

    /**
     *  Returns the media file system path of the clip object.
     * @return The path of the media file associated with this clip object..
     */
    String getFileSystemPath();

    /**
     * Mark the clip is edited mode.
     *
     */
    void setMusicEdited();

    /**
     *  Check whether the clip is edited or not.
     * @return true if the clip has been marked as edited; otherwise return false.
     *
     */
    boolean isMusicEdited();

    /**
     * Stores any object under a string key, for later lookup with getAttachment.
     */
    void setAttachment(String key, Object object);

    /**
     * Returns whatever was stored under key with setAttachment.
     */
    Object getAttachment(String key);

    /**
     * Copies the attachments of audioClip into this clip.
     */
    void copyAttachment(IAudioClip audioClip);

    /**
     * get music id
     *
     * @return the result
     */
    int getMusicId();

    /**
     * Gets whether the audio clip would adjust duration automatically to fit the trim range.
     *
     * @return True if the audio clip can adjust to fit the trim range, otherwise return false.
     *
     * @see #setAutoDuration
     */
    boolean getAutoDuration();

    /**
     * Sets whether the audio clip can adjust duration automatically to fit the trim range.
     *
     * @param autoDuration Specifies whether the audio clip needs to adjust duration automatically or not.
     *
     * @see #getAutoDuration
     */
    void setAutoDuration(boolean autoDuration);

    /**
     * get index of track
     *
     * @return index of track
     */
    int getTrackIndex();

    /**
     * set index of track
     *
     * @param trackIndex index of track
     */
    void setTrackIndex(int trackIndex);

    /**
     * Set the name of audio file to display it on UI
     *
     * @param displayName file name
     */
    void setDisplayName(String displayName);

    /**
     * Get the name of audio file to display it on UI
     */
    String getDisplayName();

    /**
     * get fade duration
     */
    long getFadeInDuration();

    /**
     * set fade duration on audio start.
     */
    void setFadeInDuration(long fadeDuration);

    /**
     * get fade duration of audio end
     */
    long getFadeOutDuration();

    /**
     * set fade duration of audio end
     * @param fadeDuration fade duration
     */
    void setFadeOutDuration(long fadeDuration);

    /**
     * Set the tone id.
     *
     * @param toneUUID tone id
     */
    void setToneId(String toneUUID);

    /**
     * Get the tone id.
     *
     * @return tone id
     */
    String getToneId();

    /**
     * Set the text read id.
     *
     * @param textReadId text read id
     */
    void setTextReadId(long textReadId);

    /**
     * Get the text read id.
     *
     * @return text read id
     */
    long getTextReadId();

    /**
     * Get the resource type.
     *
     * @return resource type
     */
    String getResourceType();

    /**
     * Set the narrator caption list.
     */
    void setNarratorCaptionList(List<NarratorCaptionEntity> captionList);

    /**
     * Get the narrator caption list.
     * @return NarratorCaptionEntity list
     */
    List<NarratorCaptionEntity> getNarratorCaptionList();
}
