/*
 * configure takes a sample rate plus the channel mask and encoding from which
 * AudioConfig.getPcmFrameSize sizes frames. The int results follow the player's codes.
 */
package com.heytap.heymedia.audio;

import java.nio.ByteBuffer;

/**
 * Where the native player's decoded PCM goes; return codes are the player's (0 is success).
 */
public interface AudioSink {
    int configure(int sampleRate, int channel, int channelFormat);

    void flush();

    void play();

    void pause(boolean isFlush);

    int writeBuffer(ByteBuffer buffer, long size);

    void release();

    void setVolume(float volume);

    ByteBuffer getOutputBuffer(int size);
}
