package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.Volume;

import java.util.List;

/**
 * Base clip contract. Trim in and out are positions inside the media file, while in and out points
 * are positions on the track.
 */
public interface IClip {

    /**
     * Gets the duration of the file associated  with this clip.
     *
     * @return the duration of the file.
     */
    long getFileDuration();

    /**
     * Return the actual duration of the clip.
     *
     * @return The actual duration of the clip.
     */
    long getDuration();

    /**
     * Returns the index of a clip in a track.
     *
     * @return The index of the clip.
     */
    int getClipIndex();

    /**
     *  Return the start point of the trim range in the asset file.
     * @return the in point.
     */
    long getTrimIn();

    /**
     *  Set the trim start point of the asset file.
     * @param inPoint
     *           The in point within the file.
     * @param doUpdate
     *           Whether to update.
     *
     * @return the result.
     */
    long setTrimInPoint(long inPoint, boolean doUpdate);

    /**
     *  Return the end point of the trim range in the asset file.
     * @return the out point.
     */
    long getTrimOut();

    /**
     * Set the trim end point of the asset file.
     *
     * @param outPoint
     *           The out point within the file.
     * @param doUpdate
     *           Whether to update.
     *
     * @return the result.
     */
    long setTrimOutPoint(long outPoint, boolean doUpdate);

    /**
     * Gets the key frame list of the clip.
     *
     * @return The keyframe list
     */
    List<BaseKeyFrameInfo> getKeyFrameList();

    /**
     * The start time to play a clip in a track.
     *
     * @return the in point in the track.
     */
    long getInPoint();

    /**
     * @return The end time to play a clip in a track.
     */
    long getOutPoint();

    /**
     *  Gets the type of the clip.
     * @return The type of the clip.
     *
     */
    int getType();

    /**
     * Gets the playing speed of the video clip.
     * @return the playing speed.
     */
    double getSpeed();

    /**
     * Set the playing speed of the video clip.
     *
     * @param  speed
     *           The specified value for the playing speed.
     *
     * @see #setSpeed SetSpeed(double, boolean)
     */
    void setSpeed(double speed);

    /**
     * Set the playing speed of the video clip.
     *
     * @param  speed
     *           The specified value for the playing speed.
     *
     * @param keepPitch
     *            Whether the audio pitch is maintained in the playback of the audio.
     *
     * @see #setSpeed SetSpeed(double)
     */
    void setSpeed(double speed, boolean keepPitch);

    /**
     * Gets whether the audio pitch is to be maintained in the playback of the audio
     * of the clip when the playing speed does not equal 1.0.
     *
     * @return True if the audio pitch is to be maintained in the playback,
     *         Otherwise, false will be returned.
     *
     * @see #setSpeed SetSpeed(double, boolean)
     */
    boolean getKeepAudioPitch();

    /**
     * Sets the volume of the left and right sound channels.
     *
     * @param leftValOfVolume
     *            The left volume.
     * @param rightValOfVolume
     *            The right volume.
     *
     * @see #getVolumeGain GetVolumeGain()
     */
    void setVolumeGain(float leftValOfVolume, float rightValOfVolume);

    /**
     * Gets the volume of the left and right sound channels.
     *
     * @return an instance of Volume.
     *
     * @see #setVolumeGain SetVolumeGain()
     */
    Volume getVolumeGain();

    /**
     * Get media file path.
     *
     * @return media file path
     */
    String getFilePath();

    /**
     * Set media file path.
     *
     * @param filePath media file path.
     */
    void setFilePath(String filePath);

    /**
     * Set the filesystem path of the clip object.
     *
     * @param path The filesystem path to set for the clip.
     */
    void setFileSystemPath(String path);

    /**
     * Whether the clip has been mute
     */
    boolean isMuted();

    /**
     * Sets whether the audio of the AV asset file associated with this clip is to be muted.
     *
     * @param mute
     *            Whether the audio of the AV asset file associated with this clip is to be muted.
     *
     * @see #isMuted IsMuted()
     */
    void setMuted(boolean mute);
}
