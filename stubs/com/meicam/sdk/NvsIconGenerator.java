/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsIconGenerator (a renderer no registry serves):
 * thumbnails of media files. Nothing is decoded, so the cache stays empty and a request, though it gets a
 * task id, brings no icon. */
package com.meicam.sdk;

public class NvsIconGenerator {
    private IconCallback mCallback;
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setIconCallback(IconCallback callback) {
        mCallback = callback;
    }

    public android.graphics.Bitmap getIconFromCache(String mediaFilePath, long timestamp, int flags) {
        return null;
    }

    public long getIcon(String mediaFilePath, long timestamp, int flags) {
        return mReleased ? 0 : mNextTaskId++;
    }

    public void cancelTask(long taskId) {
    }

    public void release() {
        mReleased = true;
        mCallback = null;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public interface IconCallback {
        void onIconReady(android.graphics.Bitmap icon, long timestamp, long taskId);
    }
}
