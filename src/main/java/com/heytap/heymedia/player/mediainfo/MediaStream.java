/*
 * Gives a stream's duration in microseconds and its frame rate, with everything codec-specific
 * behind getCodecParameters.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * One stream of a media file with its codec parameters.
 */
public interface MediaStream {
    long getDurationUs();

    float getFrameRate();

    CodecParameters getCodecParameters();
}
