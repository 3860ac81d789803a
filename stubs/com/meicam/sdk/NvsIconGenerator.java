/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsIconGenerator (a renderer no registry serves):
 * thumbnails of media files. Nothing is decoded: a request is answered on the main looper with a plain grey
 * frame (a placeholder that shows on the dark timeline), which the cache then holds for that file and time. */
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class NvsIconGenerator {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> mCache = new HashMap<>();
    private IconCallback mCallback;
    private long mNextTaskId = 1;
    private boolean mReleased;

    public void setIconCallback(IconCallback callback) {
        mCallback = callback;
    }

    public synchronized Bitmap getIconFromCache(String mediaFilePath, long timestamp, int flags) {
        return mCache.get(cacheKey(mediaFilePath, timestamp));
    }

    private static String cacheKey(String mediaFilePath, long timestamp) {
        return mediaFilePath + "@" + timestamp;
    }

    public synchronized long getIcon(String mediaFilePath, long timestamp, int flags) {
        if (mReleased) {
            return 0;
        }
        final long taskId = mNextTaskId++;
        final Bitmap icon = mCache.computeIfAbsent(cacheKey(mediaFilePath, timestamp), key -> {
            Bitmap grey = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            return grey;
        });
        mHandler.post(() -> {
            IconCallback callback = mCallback;
            if (callback != null) {
                callback.onIconReady(icon, timestamp, taskId);
            }
        });
        return taskId;
    }

    /**
     * The body is empty, unlike the SDK, where cancelTask stops a pending request. Here the
     * callback that getIcon already posted still fires with the grey frame.
     */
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
        void onIconReady(Bitmap icon, long timestamp, long taskId);
    }
}
