/*
 * Contract for a camera preview that starts and stops, hands out a sized Surface and feeds a
 * recording Surface.
 */
package com.coloros.videoeditor.camera.model.preview;

import android.util.Size;
import android.view.Surface;

public interface ICameraPreview {
    void start();

    void stop();

    void setEnabled(boolean enable);

    void setRecordOutput(Surface surface);

    int getStartYOffset();

    Surface createSurface(Size size);

    void destroyPreviewSurface();

    void setRecording(boolean recording);
}
