/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsWaveformDataGenerator (a renderer no registry
 * serves): waveforms of audio files. A PCM WAV file (8, 16, 24 or 32 bit integer samples; the app's built-in
 * music is such) is read on a worker thread: its sample count (frames) from the header, and for each group of
 * samplesPerGroup frames the minimum and maximum of each channel in [-1, 1], left and right (null when mono),
 * answered to onWaveformDataReady on the main thread. The file is a path, "assets:/<name>" for the app's assets,
 * or a content:// URI (media store songs) opened through the app's ContentResolver. Other files would need
 * decoding: their sample count comes from the metadata and each request is answered, on the main thread, as
 * failed. */
package com.meicam.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class NvsWaveformDataGenerator {
    private WaveformDataCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Long> mCancelled = new HashSet<>();
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setWaveformDataCallback(WaveformDataCallback callback) {
        mCallback = callback;
    }

    /** Samples (frames) in the file: a WAV header's count, else duration times sample rate, 0 when unknown. */
    public long getAudioFileSampleCount(String audioFilePath) {
        WavFormat format = readFormat(audioFilePath);
        if (format != null) {
            return format.frames;
        }
        NvsAVFileInfo info = NvsAVFileInfo.read(audioFilePath);
        if (info == null || info.getAudioStreamCount() == 0) {
            return 0;
        }
        return info.getAudioStreamDuration(0) * info.getAudioStreamSampleRate(0) / 1000000L;
    }

    /** The file's length in microseconds: from a WAV header, else the metadata, 0 when unknown. */
    public long getAudioFileDuration(String audioFilePath) {
        WavFormat format = readFormat(audioFilePath);
        if (format != null && format.sampleRate > 0) {
            return format.frames * 1000000L / format.sampleRate;
        }
        NvsAVFileInfo info = NvsAVFileInfo.read(audioFilePath);
        return info == null || info.getAudioStreamCount() == 0 ? 0 : info.getAudioStreamDuration(0);
    }

    /** startTime and endTime (microseconds; endTime 0 for the file's end) bound the frames grouped. */
    public long generateWaveformData(String audioFilePath, long samplesPerGroup, long startTime, long endTime,
            int flags) {
        if (mReleased || audioFilePath == null || samplesPerGroup <= 0) {
            return 0;
        }
        final long taskId = mNextTaskId++;
        new Thread(() -> {
            float[][] data = null;
            long frames = 0;
            try (DataInputStream in = open(audioFilePath)) {
                WavFormat format = WavFormat.read(in);
                if (format != null) {
                    frames = format.frames;
                    data = format.readGroups(in, samplesPerGroup, startTime, endTime);
                }
            } catch (IOException | RuntimeException e) {
                data = null;
            }
            final float[][] result = data;
            final long sampleCount = frames;
            mHandler.post(() -> {
                WaveformDataCallback callback = mCallback;
                if (callback == null || mCancelled.remove(taskId)) {
                    return;
                }
                if (result == null) {
                    callback.onWaveformDataGenerationFailed(taskId, audioFilePath, samplesPerGroup);
                } else {
                    callback.onWaveformDataReady(taskId, audioFilePath, sampleCount, samplesPerGroup, result[0],
                            result[1]);
                }
            });
        }, "NvsWaveformDataGenerator").start();
        return taskId;
    }

    public void cancelTask(long taskId) {
        mCancelled.add(taskId);
    }

    public void release() {
        mReleased = true;
        mCallback = null;
    }

    /** The file's WAV format, null when it is no readable integer PCM WAV. */
    private static WavFormat readFormat(String path) {
        try (DataInputStream in = open(path)) {
            return WavFormat.read(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static DataInputStream open(String path) throws IOException {
        InputStream in;
        Context context = NvsStreamingContext.getAppContext();
        if (path.startsWith("content://")) {
            if (context == null) {
                throw new IOException("no context for " + path);
            }
            in = context.getContentResolver().openInputStream(Uri.parse(path));
        } else if (path.startsWith(NvsAssetPackageManager.ASSETS_PREFIX)) {
            if (context == null) {
                throw new IOException("no context for " + path);
            }
            in = context.getAssets().open(path.substring(NvsAssetPackageManager.ASSETS_PREFIX.length()));
        } else {
            in = new FileInputStream(path);
        }
        if (in == null) {
            throw new IOException("cannot open " + path);
        }
        return new DataInputStream(new BufferedInputStream(in));
    }

    /** A PCM WAV file's format, read up to the start of its samples. */
    private static final class WavFormat {
        int channels;
        int sampleRate;
        int bytesPerSample;
        long frames;

        /** The format, the stream left at the first sample; null when the file is no integer PCM WAV. */
        static WavFormat read(DataInputStream in) throws IOException {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return null;
            }
            WavFormat format = null;
            byte[] id = new byte[4];
            while (true) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    int audioFormat = Short.reverseBytes(in.readShort()) & 0xffff;
                    format = new WavFormat();
                    format.channels = Short.reverseBytes(in.readShort());
                    format.sampleRate = Integer.reverseBytes(in.readInt());
                    in.readInt(); // byte rate
                    in.readShort(); // block align
                    int bits = Short.reverseBytes(in.readShort());
                    format.bytesPerSample = bits / 8;
                    skip(in, size - 16 + (size & 1));
                    if (audioFormat != 1 || format.channels <= 0 || bits % 8 != 0 || format.bytesPerSample < 1
                            || format.bytesPerSample > 4) {
                        return null;
                    }
                } else if (chunk.equals("data")) {
                    if (format == null) {
                        return null;
                    }
                    format.frames = size / ((long) format.channels * format.bytesPerSample);
                    return format;
                } else {
                    skip(in, size + (size & 1));
                }
            }
        }

        private static void skip(DataInputStream in, long count) throws IOException {
            while (count > 0) {
                int skipped = in.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
                if (skipped <= 0) {
                    throw new IOException("truncated WAV");
                }
                count -= skipped;
            }
        }

        /** Min/max pairs of each group of frames between the times: {left, right or null}. */
        float[][] readGroups(DataInputStream in, long samplesPerGroup, long startTime, long endTime) throws IOException {
            long first = Math.min(frames, Math.max(0, startTime) * sampleRate / 1000000L);
            long last = endTime > 0 ? Math.min(frames, endTime * sampleRate / 1000000L) : frames;
            long groups = Math.max(0, (last - first + samplesPerGroup - 1) / samplesPerGroup);
            float[] left = new float[(int) groups * 2];
            float[] right = channels > 1 ? new float[(int) groups * 2] : null;
            skip(in, first * channels * bytesPerSample);
            byte[] frame = new byte[channels * bytesPerSample];
            for (int g = 0; g < groups; g++) {
                float leftMin = 1f;
                float leftMax = -1f;
                float rightMin = 1f;
                float rightMax = -1f;
                long end = Math.min(last, first + (g + 1) * samplesPerGroup);
                for (long f = first + g * samplesPerGroup; f < end; f++) {
                    in.readFully(frame);
                    float l = sample(frame, 0);
                    leftMin = Math.min(leftMin, l);
                    leftMax = Math.max(leftMax, l);
                    if (right != null) {
                        float r = sample(frame, bytesPerSample);
                        rightMin = Math.min(rightMin, r);
                        rightMax = Math.max(rightMax, r);
                    }
                }
                left[g * 2] = leftMin;
                left[g * 2 + 1] = leftMax;
                if (right != null) {
                    right[g * 2] = rightMin;
                    right[g * 2 + 1] = rightMax;
                }
            }
            return new float[][] {left, right};
        }

        /** One little-endian sample in [-1, 1]: 8 bit is unsigned, wider ones signed. */
        private float sample(byte[] frame, int offset) {
            if (bytesPerSample == 1) {
                return ((frame[offset] & 0xff) - 128) / 128f;
            }
            long value = 0;
            for (int i = 0; i < bytesPerSample; i++) {
                value |= (long) (frame[offset + i] & 0xff) << (8 * i);
            }
            int shift = 64 - 8 * bytesPerSample;
            value = (value << shift) >> shift;
            return (float) (value / (double) (1L << (8 * bytesPerSample - 1)));
        }
    }

    public interface WaveformDataCallback {
        void onWaveformDataReady(long taskId, String audioFilePath, long sampleCount, long samplesPerGroup,
                float[] leftWaveformData, float[] rightWaveformData);

        void onWaveformDataGenerationFailed(long taskId, String audioFilePath, long samplesPerGroup);
    }
}
