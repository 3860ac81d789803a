package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.params.AudioClipParams;

import java.util.List;

public interface IAudioTrack extends ITrack {

    /**
     * Returns the audio clip whose range is inclusive of the input timestamp.
     *
     * @param timelinePosition The input timeline position.
     *
     * @return The audio clip.
     */
    IAudioClip getClipByTimelinePosition(long timelinePosition);

    /**
     * Returns the audio clip list
     * @return the audio clip list
     */
    List<IAudioClip> getClipList();

    /**
     * Set Is a template sound effect
     * @param isFromAiTemplate Is a template sound effect or not
     */
    void setIsFromAiTemplate(boolean isFromAiTemplate);

    /**
     * Get Is a template sound effect
     * @return True if it is from AI template
     */
    boolean isFromAiTemplate();

    /**
     * Adds an audio clip to the audio track.
     * @param clipData
     *           The clip parameter definition.
     * @return
     *          the created audio clip.
     */
    IAudioClip addAudioClip(AudioClipParams clipData);

    /**
     * Counterpart of addAudioClip. It takes the same AudioClipParams and returns the created clip.
     */
    IAudioClip appendAudioClip(AudioClipParams clipData);
}
