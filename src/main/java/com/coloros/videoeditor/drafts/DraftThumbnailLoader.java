/*
 * Loads draft thumbnails through the base loader on the given thread pool. getCallback builds a
 * new callback on each call; it keys a draft by its data's cache key and decodes it by loading the
 * draft's cover bitmap.
 */
package com.coloros.videoeditor.drafts;

import android.graphics.Bitmap;

import com.coloros.common.thread.ThreadPool;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.gallery.imageloader.BaseThumbnailLoader;

/**
 * Load thumbnail for draft timeline.
 */
public class DraftThumbnailLoader extends BaseThumbnailLoader<DraftInfo> {
    /**
     * The construction method.
     *
     * @param threadPool The thread pool
     */
    public DraftThumbnailLoader(ThreadPool threadPool) {
        super(threadPool);
    }

    @Override
    protected ILoaderCallback<DraftInfo> getCallback() {
        return new DraftThumbnailTask();
    }

    private class DraftThumbnailTask implements ILoaderCallback<DraftInfo> {

        @Override
        public String getKey(DraftInfo info) {
            return info.getDraftData().getCacheKey();
        }

        @Override
        public Bitmap decode(DraftInfo info, ThreadPool.JobContext jc) {
            // The job context is not consulted, so a decode runs to completion once started.
            return info.loadCoverBitmap();
        }

        @Override
        public void onRemoved(Bitmap item) {

        }
    }
}
