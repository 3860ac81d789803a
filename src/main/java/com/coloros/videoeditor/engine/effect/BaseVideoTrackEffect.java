package com.coloros.videoeditor.engine.effect;

import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

/**
 * the base video track fx.
 */
public class BaseVideoTrackEffect extends BaseVideoFx {

    /**
     * transient, so it is skipped by Java serialization and by Gson by default. After a restore it
     * stays null until setTargetVideoTrack is called again.
     */
    protected transient IVideoTrack mTargetTrack;

    /**
     * Track and clip indices start at 0. The target type starts at 1.
     */
    private int mVideoTrackIndex = 0;
    private int mVideoTrackTargetType = 1;
    private int mVideoClipTrackIndex = 0;

    public BaseVideoTrackEffect(String name, int id) {
        super(name, id);

    }

    /**
     * Get current track index.
     *
     * @return the video track index.
     */
    public int getVideoTrackIndex() {
        return mVideoTrackIndex;
    }

    /**
     * Set input video track index.
     *
     * @param trackIndex the track index
     */
    public void setVideoTrackIndex(int trackIndex) {
        this.mVideoTrackIndex = trackIndex;
    }

    /**
     * Get current index at video track.
     *
     * @return the video clip track index
     */
    public int getVideoClipTrackIndex() {
        return mVideoClipTrackIndex;
    }

    /**
     * Set input clip index at video track.
     *
     * @param clipTrackIndex the video clip track index
     */
    public void setVideoClipTrackIndex(int clipTrackIndex) {
        this.mVideoClipTrackIndex = clipTrackIndex;
    }

    /**
     * Gets installed name.
     *
     * @return the installed name
     */
    public String getInstalledName() {
        // Reads the inherited mName; no separate installed name is stored.
        return mName;
    }

    /**
     * Get target VideoTrack Type.
     *
     * @return the video track target type
     */
    public int getVideoTrackTargetType() {
        return mVideoTrackTargetType;
    }

    /**
     * Set VideoTrack Target Type.
     *
     * @param videoTrackTargetType the video track target type
     */
    public void setVideoTrackTargetType(int videoTrackTargetType) {
        mVideoTrackTargetType = videoTrackTargetType;
    }

    /**
     * Set corresponding track object.
     *
     * @param videoTrack the video track
     */
    public void setTargetVideoTrack(IVideoTrack videoTrack) {
        // Holds a reference only; the track object itself is not copied.
        mTargetTrack = videoTrack;
    }
}
