/*
 * Brings task results back to the main thread for BaseThumbnailLoader: both message types return a
 * slot to the loader, and an update message also hands the task's data and bitmap to the request's
 * listener.
 */
package com.coloros.videoeditor.gallery.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.common.utils.Debugger;

import java.lang.ref.WeakReference;

/**
 * 缩略图加载 Handler
 */
public class ImageHandler extends Handler {
    /**
     * Held weakly so pending messages do not keep a loader alive; messages arriving after it is
     * collected are dropped.
     */
    private WeakReference<BaseThumbnailLoader> loaderRef;
    public static final int MSG_UPDATE_THUMBNAIL = 1;
    public static final int MSG_THUMB_LOAD_FAILED = 2;

    public ImageHandler(BaseThumbnailLoader loader) {
        super(Looper.getMainLooper());
        loaderRef = new WeakReference<>(loader);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseThumbnailLoader loader = loaderRef.get();
        if (loader == null) {
            return;
        }
        switch (msg.what) {
            case MSG_UPDATE_THUMBNAIL:
                // The slot is released before the listener runs, so the next queued task starts
                // whatever the delivery does.
                loader.releaseSlot();
                BaseThumbnailLoader.BaseThumbnailTask task = (BaseThumbnailLoader.BaseThumbnailTask) msg.obj;
                Debugger.logDebug("ImageHandler", "msg_update_thumbnail, task: " + task);
                if (task != null && task.getRequest() != null
                        && task.getRequest().getListener() != null) {
                    task.getRequest().getListener().onRespond(
                            new ThumbnailRespond(task.getRequest().getData(), task.getBitmap()));
                }
                break;
            case MSG_THUMB_LOAD_FAILED:
                loader.releaseSlot();
                break;
            default:
        }
    }
}
