package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Read-only properties of one audio or video file. There are no setters here.
 */
public interface IAVFileInfo {
    /**
     * Gets the duration of the audio/video file.
     */
    long getDuration();

    /**
     * Gets the type of the audio/video file.
     */
    int getAVFileType();

    /**
     * Gets the video width of the video file.
     */
    int getVideoWidth();

    /**
     * Gets the video height of the video file.
     */
    int getVideoHeidht();

    /**
     * Gets the video rotation of the video file.
     */
    int getVideoRotation();
}
