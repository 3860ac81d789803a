/*
 * Loads media thumbnails through Glide instead of the thread-pool loader, centre-cropping each
 * item's file path into the target ImageView. Whether Glide keeps results on disk is fixed at
 * construction, and release drops the context so each later call returns early.
 */
package com.coloros.videoeditor.gallery.imageloader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.MediaItem;

/**
 * 封装 Glide，实现媒体文件缩略图加载
 */
public class MediaPickerThumbnailLoader implements IThumbnailLoader<MediaItem> {
    private Context context;
    private boolean useDiskCache = false;
    private RequestOptions requestOptions;

    /**
     *  MediaPickerThumbnailLoader 构造函数
     * @param useDiskCache 是否使用磁盘缓存
     */
    public MediaPickerThumbnailLoader(boolean useDiskCache, Context context) {
        this.useDiskCache = useDiskCache;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (useDiskCache) {
            // RESOURCE keeps decoded and transformed results on disk; NONE writes nothing to disk.
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        } else {
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        }
    }

    @Override
    public void loadThumbnail(MediaItem mediaItem, ImageView imageView) {
        // Skipped once released or when the Activity is destroyed, since Glide.with refuses a
        // destroyed Activity.
        if (!isContextValid()) {
            return;
        }
        try {
            ((RequestBuilder) Glide
                .with(context)
                .load(mediaItem.getFilePath())
                .apply(requestOptions)
                .centerCrop())
                .into(imageView);
        } catch (Exception ex) {
            // Any exception from building or starting the request is logged, not passed to the
            // caller.
            Debugger.logErrorWithThrowable("MediaPickerThumbnailLoader", "startLoader: ", ex);
        }
    }

    @Override
    public void removeTask(View imageView) {
        if (!isContextValid()) {
            return;
        }
        // Clears Glide's request for the view, cancelling a pending load.
        Glide.with(context).clear(imageView);
    }

    /**
     * 释放资源
     */
    public void release() {
        this.context = null;
    }

    private boolean isContextValid() {
        if (context == null || (context instanceof Activity && ((Activity) context).isDestroyed())) {
            Debugger.logError("MediaPickerThumbnailLoader", "checkContext context error");
            return false;
        }
        return true;
    }

    @Deprecated
    public void deprecatedNoOp() {
    }
}
