/*
 * Computes a default `AudioTrack` buffer size and converts between frame counts and microsecond
 * durations. The buffer is four times the platform minimum, raised to at least 50 ms of frames and
 * capped at the larger of the minimum and 100 ms of frames.
 */
package com.heytap.heymedia.audio;

import android.media.AudioTrack;

import com.heytap.heymedia.exception.FormatNotSupportedException;

public class AudioUtils {
    public static int getDefaultBufferSize(int sampleRate, int channel, int channelFormat)
            throws FormatNotSupportedException {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, channelFormat);
        int frameSize = AudioConfig.getPcmFrameSize(channelFormat, channel);
        final long MIN_BUFFER_DURATION_US = 50000;
        final long MAX_BUFFER_DURATION_US = 100000;
        final int multiplicationFactor = 4;
        int minBufferFrames = (int) durationUsToFrames(MIN_BUFFER_DURATION_US, sampleRate);
        int minAppBufferSize = minBufferFrames * frameSize;
        int maxAppBufferSize =
                (int) Math.max(
                        minBufferSize,
                        durationUsToFrames(MAX_BUFFER_DURATION_US, sampleRate) * frameSize);
        // At 48000 Hz, 50 ms is 2400 frames and 100 ms is 4800 frames. The result is
        // min(max(4·min, 2400·frameSize), max(min, 4800·frameSize)).
        int bufferSizeInBytes =
                Math.min(Math.max(minBufferSize * multiplicationFactor, minAppBufferSize),
                        maxAppBufferSize);
        return bufferSizeInBytes;
    }

    public static long framesToDurationUs(long frameCount, long sampleRate) {
        // Integer division truncates, and a sample rate of 0 throws `ArithmeticException`.
        return (frameCount * 1000000L) / sampleRate;
    }

    public static long durationUsToFrames(long durationUs, long sampleRate) {
        // For example, 50000 µs at 48000 Hz gives 2400 frames; the product is formed in `long`,
        // which avoids `int` overflow.
        return (durationUs * sampleRate) / 1000000L;
    }
}
