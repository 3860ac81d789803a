package com.coloros.videoeditor.engine.base.interfaces;

import android.graphics.Bitmap;

/**
 * Single callback that passes the grabbed Bitmap together with the timestamp it was taken from.
 */
public interface IImageGrabListener {
    /**
     * Image grab operation completed.
     *
     * @param bitmap     Grabbed Bitmap
     * @param timestamp The timestamp of the grab operation.
     */
    void onImageGrabbed(Bitmap bitmap, long timestamp);
}
