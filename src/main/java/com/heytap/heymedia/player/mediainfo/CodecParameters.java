/*
 * Puts codec identity and level together with both the video and the audio field groups, whereas
 * VideoStreamInfo and AudioStreamInfo each carry one group. getBitrate here is an int, while
 * MediaStreamInfo's is a long.
 */
package com.heytap.heymedia.player.mediainfo;

/**
 * Codec parameters of a stream; the video or audio fields apply as its media type says.
 */
public interface CodecParameters {
    MediaType getMediaType();

    CodecId getCodecId();

    String getCodecName();

    CodecProfile getCodecProfile();

    int getCodecLevel();

    int getBitrate();

    PixelFormat getPixelFormat();

    int getWidth();

    int getHeight();

    int getRotation();

    float getFrameRate();

    SampleFormat getSampleFormat();

    int getChannelLayout();

    int getChannels();

    int getSampleRate();
}
