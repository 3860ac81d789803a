/*
 * Loads thumbnails for any data type on a thread pool and delivers them to ImageViews on the main
 * thread, with one process-wide LRU memory cache in front. A load first checks the cache under the
 * key the subclass's ILoaderCallback builds; a hit is posted straight to the listener, a miss
 * becomes a BaseThumbnailTask queued in pendingTasks. scheduleTasks starts queued tasks while
 * slots remain, and each finished or cancelled task comes back through ImageHandler, which calls
 * releaseSlot to start the next. Binding each ImageView to its latest task lets a reused view
 * cancel the load it no longer shows.
 */
package com.coloros.videoeditor.gallery.imageloader;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 *     desc   : Thumb nail photo loader
 * </pre>
 */
public abstract class BaseThumbnailLoader<Data> implements IThumbnailLoader<Data> {
    private static final String TAG = "BaseThumbnailLoader";
    private static final int DEFAULT_SLOT_COUNT = 12;
    /**
     * Shared by all loaders: maps a cache key to the callback of the loader whose task produced
     * it, so the static cache can call that loader's onRemoved when it evicts the bitmap.
     */
    private static final ConcurrentHashMap<String, ILoaderCallback> callbackCache = new ConcurrentHashMap();
    protected ThreadPool threadPool = null;
    private ImageHandler handler;
    /**
     * Tasks waiting for a free slot; scheduleTasks takes them from the front.
     */
    private final LinkedList<BaseThumbnailTask> pendingTasks = new LinkedList<>();
    private final ConcurrentHashMap<ImageView, BaseThumbnailTask> viewTasks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Data, BaseThumbnailTask> dataTasks = new ConcurrentHashMap<>();
    private final Object lock = new Object();
    private final Object cacheHitToken = new Object();
    private boolean paused = false;
    /**
     * Number of tasks that may run at once: scheduleTasks takes one per started task and
     * releaseSlot gives one back, so at most 12 run in parallel by default.
     */
    private int availableSlots = DEFAULT_SLOT_COUNT;
    private int maxSlots = DEFAULT_SLOT_COUNT;
    private static ThumbNailLruCache memoryCache;
    private boolean ignoreCache = false;
    private int priority = 0;

    static {
        // Sizes the shared cache in kilobytes to match sizeInKb: with a 256 MB heap limit,
        // maxMemory is 262144 KB and the cache holds up to 43690 KB of bitmaps.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 6;
        memoryCache = new ThumbNailLruCache(cacheSize);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Listeners are detached before cancelling so no late result reaches a view; tasks created
        // after the pool is dropped have no pool to submit to.
        cancelTasks(viewTasks);
        cancelTasks(dataTasks);
        if (threadPool != null) {
            threadPool = null;
        }
    }

    private <T> void cancelTasks(ConcurrentHashMap<T, BaseThumbnailTask> tasks) {
        if (!tasks.isEmpty()) {
            Iterator<ConcurrentHashMap.Entry<T,BaseThumbnailTask>> it = tasks.entrySet().iterator();
            while (it.hasNext()) {
                ConcurrentHashMap.Entry<T, BaseThumbnailTask> entry = it.next();
                BaseThumbnailTask task = entry.getValue();
                if (task.getRequest() != null) {
                    task.getRequest().setListener(null);
                }
                task.cancel();
            }
            tasks.clear();
        }
    }

    public BaseThumbnailLoader(ThreadPool threadPool) {
        this.threadPool = threadPool;
        handler = new ImageHandler(this);
    }

    @Override
    public final void loadThumbnail(Data data, ImageView view) {
        loadThumbnail(data, view, null);
    }

    @Override
    public void removeTask(View view) {
        Debugger.logDebug(TAG, "removeTask,target: " + view);
        BaseThumbnailTask task = viewTasks.get(view);
        boolean isRemoveFormJobs = pendingTasks.remove(task);
        if (task != null) {
            task.cancel();
        }
        Debugger.logDebug(TAG, "removeThumbNailLoadTask,isRemoveFormJobs: " + isRemoveFormJobs);
    }

    public final void loadThumbnail(Data data, ImageView view, IBitmapTransformOption option) {
        if ((data == null) || (view == null)) {
            Debugger.logError(TAG, "startLoader error, item: " + data);
            return;
        }

        // The tag is the data itself; DefaultThumbnailListener compares it with the response's
        // data and skips a result for data the view no longer shows.
        view.setTag(data);
        submitLoad(data,
                new DefaultThumbnailListener(view),
                option);
    }

    /**
     * 请求缩略图加载
     *
     * @param data     子类中的对象
     * @param listener 请求监听
     */
    private synchronized void submitLoad(final Data data,
                                         final ThumbnailListener listener, IBitmapTransformOption option) {

        ILoaderCallback<Data> callback = getCallback();
        // The cache key is the callback's key plus, when an option is given, "@" and the option's
        // hashCode; DefaultCornerBitmapOption keeps Object's hashCode, so only the same option
        // instance, such as the shared defaultOption, hits the same entry.
        final Bitmap bitmap = getCachedBitmap(ThumbnailRequest.buildCacheKey(callback.getKey(data),option));

        // ignoreCache forces a fresh decode for the next load only, since it is cleared here right
        // after use.
        if (ignoreCache || (null == bitmap)) {
            ignoreCache = false;
            ThumbnailRequest<Data> request = new ThumbnailRequest<>();
            request.setData(data)
                    .setTransformOption(option)
                    .setListener(listener)
                    .setKey(callback.getKey(data));

            BaseThumbnailTask newTask = createTask(request, callback);

            if (!pendingTasks.contains(newTask)) {
                // Priority 0 keeps loads in arrival order; any other value puts the newest load
                // first.
                if (priority == 0) {
                    pendingTasks.addLast(newTask);
                } else {
                    pendingTasks.addFirst(newTask);
                }
                dataTasks.put(data, newTask);
            } else {
                // 重置新任务
                newTask.reset();
            }
            // Only DefaultThumbnailListener carries a view, so only loads that arrive through
            // loadThumbnail cancel the view's earlier task before the new one is bound.
            if (listener instanceof DefaultThumbnailListener) {
                ImageView imageView = ((DefaultThumbnailListener) listener).getView();
                cancelTaskForView(imageView);
                viewTasks.put(imageView, newTask);
            }
            scheduleTasks();
        } else {
            // A cache hit still goes through the main-thread handler, so the listener runs on the
            // main thread after the current message; the token lets clear drop it.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onRespond(new ThumbnailRespond<>(data, bitmap));
                }
            }, cacheHitToken, SystemClock.uptimeMillis());
        }
    }

    private synchronized void cancelTaskForView(ImageView imageView) {
        BaseThumbnailTask task = viewTasks.get(imageView);
        pendingTasks.remove(task);
        if (task != null) {
            task.cancel();
        }
    }

    /** Pauses (false) or resumes (true) starting queued loads; tasks already started go on. */
    public synchronized void setLoadEnabled(boolean enabled) {
        paused = !enabled;
        if (enabled) {
            scheduleTasks();
        }
    }

    public synchronized void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    protected abstract ILoaderCallback<Data> getCallback();

    private BaseThumbnailTask createTask(ThumbnailRequest<Data> request, ILoaderCallback<Data> callback) {
        return new BaseThumbnailTask<>(handler, threadPool, request, callback);
    }

    private void scheduleTasks() {
        // Starts tasks from the front of the queue until paused, out of slots or the queue is
        // empty; each start records the task's callback under its cache key for eviction later.
        while (!paused
                && (availableSlots > 0)
                && !pendingTasks.isEmpty()) {
            BaseThumbnailTask task = pendingTasks.removeFirst();

            if (task != null) {
                availableSlots--;
                callbackCache.put(task.request.getCacheKey(), task.callback);
                task.start();
            }
        }
    }

    /**
     * Called by ImageHandler on the main thread when a task finishes or is cancelled; it returns
     * the slot and starts the next queued task.
     */
    public void releaseSlot() {
        availableSlots++;
        scheduleTasks();
    }

    /**
     * Supplied by each subclass: decode runs inside the pool job, getKey names the data in the
     * cache, and onRemoved receives the bitmaps the cache evicts.
     */
    public interface ILoaderCallback<Data> {
        Bitmap decode(Data data, ThreadPool.JobContext jobContext);

        String getKey(Data data);

        void onRemoved(Bitmap bit);
    }

    /**
     * One load: start submits it as a pool job, run decodes and applies the transform, and the
     * result comes back through onLoaded or onCancelled, both of which post to the handler.
     */
    public static class BaseThumbnailTask<Data> extends BitmapTask implements ThreadPool.Job {
        private ImageHandler handler;
        private ThumbnailRequest<Data> request;
        private ThreadPool threadPool;
        private ILoaderCallback<Data> callback;

        public BaseThumbnailTask(ImageHandler handler, ThreadPool threadPool,
                                 ThumbnailRequest<Data> request, ILoaderCallback<Data> callback) {
            this.handler = handler;
            this.request = request;
            this.threadPool = threadPool;
            this.callback = callback;
        }

        @Override
        public Object run(ThreadPool.JobContext jobContext) {
            return decodeAndTransform(jobContext);
        }

        @Override
        protected Future<Bitmap> submit(FutureListener<Bitmap> listener) {
            if (threadPool == null) {
                Debugger.logError("BaseThumbnailTask", "submitTask mThreadPool is null, request:" + request);
                return null;
            }
            return threadPool.submit(this, listener);
        }

        public Bitmap decodeAndTransform(ThreadPool.JobContext jobContext) {
            Bitmap bitmap = callback.decode(request.getData(), jobContext);
            if (bitmap != null && request.getTransformOption() != null) {
                bitmap = request.getTransformOption().transform(bitmap, null);
            }
            return bitmap;
        }

        public ThumbnailRequest<Data> getRequest() {
            return request;
        }

        @Override
        protected void onLoaded(Bitmap bitmap) {
            Debugger.logDebug("BaseThumbnailTask", "onLoadComplete, bitmap :" + bitmap);
            // Stores the result in the shared cache before notifying, so a later load of the same
            // key is a cache hit; a null result is not stored.
            cacheBitmap(getRequest().getCacheKey(), getBitmap());
            handler.obtainMessage(ImageHandler.MSG_UPDATE_THUMBNAIL, this).sendToTarget();
        }

        @Override
        protected void onCancelled() {
            Debugger.logDebug("BaseThumbnailTask", "onCancel");
            // The failure message carries no task; it only makes the handler release the slot.
            handler.obtainMessage(ImageHandler.MSG_THUMB_LOAD_FAILED, null).sendToTarget();
        }
    }

    public static synchronized void cacheBitmap(String key, Bitmap bitmap) {
        if ((null != key) && (null != bitmap) && !bitmap.isRecycled()) {
            memoryCache.put(key, bitmap);
        }
    }

    private synchronized Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    private static class ThumbNailLruCache extends LruCache<String, Bitmap> {

        public ThumbNailLruCache(int max) {
            super(max);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeInKb(key, value);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            handleEviction(evicted, key, oldValue, newValue);
        }

        protected void handleEviction(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            Debugger.logDebug(TAG, "entryRemoved, evicted: "
                    + evicted + ", key :" + key + ", oldValue: " + oldValue);
            // evicted is false when an entry is replaced or removed explicitly, so only removals
            // made to free space reach onRemoved, and only they drop the callback entry.
            if (evicted) {
                ILoaderCallback loaderCallback = callbackCache.get(key);
                if (null != loaderCallback) {
                    loaderCallback.onRemoved(oldValue);
                }
                callbackCache.remove(key);
            }
        }

        protected int sizeInKb(String key, Bitmap value) {
            return value.getByteCount() / (1024);
        }
    }

    public void clear() {
        // callbackCache is static, so the loop below empties it for all loaders, not just this
        // one. Only queued cache-hit deliveries are removed from the handler; load and failure
        // messages stay so that their slots are released.
        synchronized (lock) {
            pendingTasks.clear();
        }
        handler.removeCallbacksAndMessages(cacheHitToken);

        for (Iterator<ConcurrentHashMap.Entry<String, ILoaderCallback>> it = callbackCache.entrySet().iterator(); it.hasNext();) {
            ConcurrentHashMap.Entry<String, ILoaderCallback> item = it.next();
            if (item.getKey() != null) {
                it.remove();
            }
        }
    }
}
