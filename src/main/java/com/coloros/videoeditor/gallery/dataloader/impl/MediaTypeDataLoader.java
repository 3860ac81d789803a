/*
 * Loads the sub-sets of the fixed "/local/all" media set and reports them to a callback. loadAsync
 * runs the load as a ThreadPool job instead of the base handler and cancels an unfinished earlier
 * job first. loadData registers this loader as a content listener, so a content change reloads
 * through the base handler thread, not the pool. release stops the handler thread, unregisters the
 * listener and cancels any job.
 */
package com.coloros.videoeditor.gallery.dataloader.impl;

import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.MediaSet;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.param.MediaTypeLoadParam;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaTypeDataLoader extends BaseDataLoader<List<MediaSet>, MediaTypeLoadParam> {
    private static final Path allMediaPath = Path.parse("/local/all");

    private WeakReference<ThreadPool> threadPool = null;
    private MediaSet mediaSet;
    private Future<List<MediaSet>> loadFuture = null;

    public Future<List<MediaSet>> loadAsync(ThreadPool threadPool, MediaTypeLoadParam loadParam,
                                            IDataLoadCallback<List<MediaSet>> iDataLoadCallback,
                                            boolean more) {
        // These fields are shared with the base class, so onContentChanged later reuses this
        // callback and param.
        this.threadPool = new WeakReference<>(threadPool);
        this.callback = new WeakReference<>(iDataLoadCallback);
        this.loadParam = loadParam;

        // Only an unfinished job is cancelled, so the newest call is the one whose result should
        // matter.
        if (loadFuture != null && !loadFuture.isDone()) {
            loadFuture.cancel();
        }

        loadFuture = threadPool.submit(new ThreadPool.Job<List<MediaSet>>() {
            @Override
            public List<MediaSet> run(ThreadPool.JobContext jobContext) {
                List<MediaSet> dataObj = loadData(loadParam, false);
                // The callback field is read when the job runs, not when it is submitted, so a
                // later loadAsync or release changes or suppresses delivery.
                WeakReference<IDataLoadCallback<List<MediaSet>>> callbackRef = callback;
                IDataLoadCallback<List<MediaSet>> dataLoadCallback =
                        (callbackRef != null) ? callbackRef.get() : null;
                if (dataLoadCallback != null) {
                    // Called on the pool thread with the caller's more flag.
                    dataLoadCallback.onDataLoaded(dataObj, more);
                }
                return dataObj;
            }
        });

        return loadFuture;
    }

    @Override
    protected List<MediaSet> loadData(MediaTypeLoadParam loadParam, boolean append) {
        // The param is not used; every load reads the same fixed path.
        mediaSet = DataManager.getInstance().getMediaSet(allMediaPath);
        registerObserver();
        long startTime = System.currentTimeMillis();
        // Timing is logged around this call only; registration above is not counted.
        List<MediaSet> typeSets = mediaSet.getSubSets();
        Debugger.logInfo("MediaTypeDataLoader",
                "MediaTypeDataLoader load data use time: " + Debugger.formatElapsed(startTime));

        return typeSets;
    }

    @Override
    public void release() {
        super.release();
        unregisterObserver();

        threadPool = null;
        loadParam = null;
        callback = null;

        if (loadFuture != null) {
            // Cancelled whether or not it finished, then dropped.
            loadFuture.cancel();
            loadFuture = null;
        }
    }

    public void registerObserver() {
        // A no-op until a load has set mediaSet.
        if (mediaSet != null) {
            mediaSet.addContentListener(this);
        }
    }

    public void unregisterObserver() {
        if (mediaSet != null) {
            mediaSet.removeContentListener(this);
            // Clearing mediaSet makes a second unregister a no-op.
            mediaSet = null;
        }
    }
}
