/*
 * An asynchronous frame grab. copyFrame returns at once and the result, possibly null, arrives
 * through Callback; the sized overload asks for a set output size.
 */
package com.heytap.heymedia.player;

import android.graphics.Bitmap;

/**
 * Copies the frame on show into a Bitmap.
 */
public interface FrameCopying {
    interface Callback {
        /**
         * @param bitmap the frame, or null when there is nothing to copy from or copying failed
         */
        void onFrameCopied(Bitmap bitmap);
    }

    void copyFrame(Callback callback);

    void copyFrame(int width, int height, Callback callback);
}
