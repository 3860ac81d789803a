/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsWaveformDataGenerator (a renderer no registry
 * serves): waveforms of audio files. The sample count comes from the file's metadata; the samples would
 * need decoding, so each request is answered, on the main thread, as failed. */
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

public class NvsWaveformDataGenerator {
    private WaveformDataCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setWaveformDataCallback(WaveformDataCallback callback) {
        mCallback = callback;
    }

    /** Samples in the file: duration times sample rate, or 0 when the metadata lacks either. */
    public long getAudioFileSampleCount(String audioFilePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(audioFilePath);
        if (info == null || info.getAudioStreamCount() == 0) {
            return 0;
        }
        return info.getAudioStreamDuration(0) * info.getAudioStreamSampleRate(0) / 1000000L;
    }

    public long generateWaveformData(String audioFilePath, long samplesPerGroup, long startTime, long endTime,
            int flags) {
        if (mReleased || audioFilePath == null || samplesPerGroup <= 0) {
            return 0;
        }
        final long taskId = mNextTaskId++;
        mHandler.post(() -> {
            WaveformDataCallback callback = mCallback;
            if (callback != null) {
                callback.onWaveformDataGenerationFailed(taskId, audioFilePath, samplesPerGroup);
            }
        });
        return taskId;
    }

    public void cancelTask(long taskId) {
    }

    public void release() {
        mReleased = true;
        mCallback = null;
    }

    public interface WaveformDataCallback {
        void onWaveformDataReady(long taskId, String audioFilePath, long sampleCount, long samplesPerGroup,
                float[] leftWaveformData, float[] rightWaveformData);

        void onWaveformDataGenerationFailed(long taskId, String audioFilePath, long samplesPerGroup);
    }
}
