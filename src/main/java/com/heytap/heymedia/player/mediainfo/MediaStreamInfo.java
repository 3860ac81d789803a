/*
 * The common base of VideoStreamInfo and AudioStreamInfo; duration is in microseconds and bitrate
 * is a long.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * What every stream of a media file tells: its kind, duration, frame rate and bitrate.
 */
public interface MediaStreamInfo {
    MediaType getMediaType();

    long getDurationUs();

    float getFrameRate();

    long getBitrate();
}
