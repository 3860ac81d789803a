/*
 * Implements `AudioSink` over a streaming `AudioTrack`. The usual order is `configure` to build
 * the track once, `play`, then repeated `writeBuffer` calls. `pause` and `flush` control playback,
 * and `release` frees the track until the next `configure`. Status codes are 3000 for a failed
 * configuration, 3001 for a missing track or an invalid operation, 3002 when not playing, 3003 for
 * a released or dead track, and -1 for other errors. `getOutputBuffer` hands out one reusable
 * direct buffer in native byte order.
 */
package com.heytap.heymedia.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.heytap.heymedia.player.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioSinkV21 implements AudioSink {
    /**
     * 768,000 bytes, which is only the starting capacity; `getOutputBuffer` replaces the buffer
     * when a larger size is requested.
     */
    private static final int MAX_AUDIO_BUFFER_SIZE_BYTES = 768 * 1000;
    private ByteBuffer mBuffer;
    private AudioTrack mAudioTrack;
    private int mAudioSessionId = 0;
    private boolean mPlaying = false;
    private volatile boolean mReleased = false;
    private boolean mPrepared = false;

    public AudioSinkV21() {
        mBuffer = ByteBuffer.allocateDirect(MAX_AUDIO_BUFFER_SIZE_BYTES)
                .order(ByteOrder.nativeOrder());
    }

    @Override
    public int configure(int sampleRate, int channel, int channelFormat) {
        // A prepared sink keeps its track even if the format differs; `release` clears `mPrepared`
        // so that a new format can be applied.
        if (mPrepared) {
            return 0;
        }

        try {
            // The platform minimum is used here, not `AudioUtils.getDefaultBufferSize`.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, channelFormat);

            AudioAttributes attributes = (new AudioAttributes.Builder())
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat format = new AudioFormat.Builder()
                    .setChannelMask(channel)
                    .setSampleRate(sampleRate)
                    .setEncoding(channelFormat)
                    .build();

            // A session id of 0 asks the platform to generate a new session.
            int sessionId = mAudioSessionId != 0 ? mAudioSessionId : 0;
            mAudioTrack = new AudioTrack(attributes, format, bufferSize,
                    AudioTrack.MODE_STREAM, sessionId);
            mReleased = false;

            final int state = mAudioTrack.getState();
            // An uninitialized track yields 3000 but is not released, and `mPrepared` stays false,
            // so the next `configure` builds another track.
            if (state != AudioTrack.STATE_INITIALIZED) {
                return 3000;
            }
            mPrepared = true;
            return 0;
        } catch (IllegalArgumentException e) {
            // This sets mReleased, so writeBuffer returns 3003 until configure builds a new
            // track.
            releaseInternal();
            e.printStackTrace();
            return 3000;
        } catch(Exception exception) {
            exception.printStackTrace();
            return -1;
        }
    }

    @Override
    public void flush() {
        if (null != mAudioTrack && mAudioTrack.getState() != AudioTrack.STATE_NO_STATIC_DATA) {
            mAudioTrack.flush();
        }
    }

    @Override
    public void play() {
        if (null == mAudioTrack) {
            return;
        }
        // Guards against calling `AudioTrack.play` again on a track that is already playing.
        if (!mPlaying) {
            mAudioTrack.play();
            mPlaying = true;
        }
    }

    @Override
    public void pause(boolean isFlush) {
        if (null != mAudioTrack) {
            mAudioTrack.pause();
            if (isFlush) {
                mAudioTrack.flush();
            }
            // Once cleared, `writeBuffer` returns 3002 until `play` is called again.
            mPlaying = false;
        }
    }

    @Override
    public int writeBuffer(ByteBuffer buffer, long size) {
        if (null == mAudioTrack) {
            return 3001;
        } else if (mReleased) {
            return 3003;
        }

        if (!mPlaying) {
            return 3002;
        }

        // All remaining bytes of `buffer` are written; `size` does not limit the write.
        int remainingSize = buffer.remaining();
        int written = 0;
        // A blocking write may accept fewer bytes than requested and advances the buffer position.
        // With 8192 remaining and 4096 accepted, the loop writes the other 4096 and returns 8192.
        while (remainingSize > 0) {
            int bytesWritten = 0;
            try {
                bytesWritten = mAudioTrack.write(buffer, remainingSize,
                        AudioTrack.WRITE_BLOCKING);
            } catch (Exception e) {
                Logger.e("HmAudioSink", "write to audio track error: ", e);
                return -1;
            }
            // These match `AudioTrack.ERROR_DEAD_OBJECT` and `ERROR_INVALID_OPERATION`. A dead
            // track maps to the same 3003 as a released one.
            final int ERROR_DEAD_OBJECT = -6;
            final int ERROR_INVALID_OPERATION = -3;

            if (bytesWritten < 0) {
                if (ERROR_DEAD_OBJECT == bytesWritten) {
                    return 3003;
                } else if (ERROR_INVALID_OPERATION == bytesWritten) {
                    return 3001;
                } else {
                    return -1;
                }
            }
            remainingSize -= bytesWritten;
            written += bytesWritten;
        }
        return written;
    }

    @Override
    public void release() {
        releaseInternal();
    }

    @Override
    public void setVolume(float volume) {
        if (mReleased) {
            return;
        }
        if (mAudioTrack != null) {
            mAudioTrack.setVolume(volume);
        }
    }

    @Override
    public ByteBuffer getOutputBuffer(int size) {
        // For example, a request for 1,000,000 bytes allocates a new buffer of exactly that size.
        // A later request for 500 bytes reuses it, rewound and limited to 500. Callers must use
        // the returned reference, because an older one may be stale.
        if (mBuffer.capacity() < size) {
            mBuffer = ByteBuffer.allocateDirect(size)
                    .order(ByteOrder.nativeOrder());
        } else {
            mBuffer.rewind();
        }
        mBuffer.limit(size);
        return mBuffer;
    }

    private void releaseInternal() {
        // mReleased is cleared only when configure builds a new track, so this runs at most once
        // per track.
        if (mReleased) {
            return;
        }

        if (null != mAudioTrack) {
            try {
                // Failures from the platform release are ignored so the flags below are still
                // reset. The track reference is kept, so `writeBuffer` reports 3003 rather than
                // 3001.
                mAudioTrack.release();
            } catch (Exception e) {
            }
        }
        mPrepared = false;
        mPlaying = false;
        mReleased = true;
    }

    public static native void nativeInit();
}
