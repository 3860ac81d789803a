/*
 * Holds one matting mask frame: the raw bytes with their width and height, plus placement data
 * filled from cache metadata by SingleByteBean.copyTo.
 */
package com.coloros.videoeditor.portrait.base;

import com.coloros.videoeditor.SLPointF;
import com.coloros.videoeditor.SLRectF;

public class MattingMaskWrapper {
    public byte[] buffer;

    public int bufferWidth;

    public int bufferHeight;

    public SLRectF rectF;

    public SLPointF offset;

    public SLPointF scale;

    public SLPointF originalSize;

    public boolean effective = false;

    /**
     * Stays -1 until fetchMask sets it to the cached frame id.
     */
    public long bufferTimestamp = -1;

    public boolean upsideDownTexture;

    @Override
    public String toString() {
        // Omits buffer and effective.
        return "MattingMaskWrapper{" +
                "mBufferWidth=" + bufferWidth +
                ", mBufferHeight=" + bufferHeight +
                ", mRectF=" + rectF +
                ", mOffset=" + offset +
                ", mScale=" + scale +
                ", mOriginalSize=" + originalSize +
                ", mBufferTimestamp=" + bufferTimestamp +
                ",mUpsideDownTexture=" + upsideDownTexture +
                '}';
    }
}
