/*
 * The audio view of a stream, adding to MediaStreamInfo the sample layout, channel layout and
 * count, and the rate.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * An audio stream: sample format, channels and sample rate.
 */
public interface AudioStreamInfo extends MediaStreamInfo {
    SampleFormat getSampleFormat();

    int getChannelLayout();

    int getChannels();

    int getSampleRate();
}
