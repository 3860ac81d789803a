/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoFrameRetriever (a renderer no registry
 * serves): single frames of a video file. Nothing is decoded, so no frame comes back. */
package com.meicam.sdk;

import android.graphics.Bitmap;

public class NvsVideoFrameRetriever {
    private final String mFilePath;
    private boolean mReleased;

    NvsVideoFrameRetriever(String filePath) {
        mFilePath = filePath;
    }

    public Bitmap getFrameAtTime(long timestamp, int videoFrameHeightGrade) {
        return null;
    }

    public Bitmap getFrameAtTimeWithCustomVideoFrameHeight(long timestamp, int videoFrameHeight) {
        return null;
    }

    public void release() {
        mReleased = true;
    }
}
