/*
 * Works out PCM sizes for the audio sink. It throws FormatNotSupportedException for an encoding or
 * channel mask that has no size.
 */
package com.heytap.heymedia.audio;

import android.media.AudioFormat;

import com.heytap.heymedia.exception.FormatNotSupportedException;

/**
 * PCM layout sums for the audio sink.
 */
public final class AudioConfig {
    private AudioConfig() {
    }

    /**
     * Bytes of one PCM frame: bytes per sample of the encoding times the channels in the mask.
     */
    public static int getPcmFrameSize(int channelFormat, int channel) throws FormatNotSupportedException {
        // The channel count is the number of bits set in the mask. A stereo mask has two, so
        // 16-bit stereo frames take 2 * 2 = 4 bytes; an empty mask gives 0 and is rejected.
        int channelCount = Integer.bitCount(channel);
        if (channelCount <= 0) {
            throw new FormatNotSupportedException("Unsupported channel mask: " + channel);
        }
        return getBytesPerSample(channelFormat) * channelCount;
    }

    public static int getBytesPerSample(int channelFormat) throws FormatNotSupportedException {
        switch (channelFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            // ENCODING_DEFAULT is sized as 16-bit PCM.
            case AudioFormat.ENCODING_DEFAULT:
                return 2;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            default:
                throw new FormatNotSupportedException("Unsupported PCM encoding: " + channelFormat);
        }
    }
}
