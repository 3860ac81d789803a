/*
 * Runs a subclass's loadData on a background HandlerThread that is created on first use, and
 * delivers the result to a weakly held callback. requestLoad stores the latest param, callback and
 * loadMore flag, drops any request still queued, and posts message 100 carrying the append flag.
 * The handler copies those fields, calls loadData and then preProcessData, and invokes
 * onDataLoaded on the loader thread. onContentChanged repeats a non-append load with the stored
 * param and callback. release stops the thread and clears state; the next requestLoad builds a new
 * thread and handler.
 */
package com.coloros.videoeditor.gallery.dataloader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.ContentListener;
import com.coloros.videoeditor.gallery.dataloader.param.BaseLoadParam;

import java.lang.ref.WeakReference;

public abstract class BaseDataLoader<T, LoadParam extends BaseLoadParam> implements ContentListener {
    /**
     * True from the moment a request is posted until the handler finishes it; subclasses read it
     * to skip paging while a load is pending.
     */
    protected boolean loading = false;
    protected LoadParam loadParam = null;
    protected volatile Boolean loadMore = false;
    protected WeakReference<IDataLoadCallback<T>> callback = null;
    private Object lock = new Object();

    private HandlerThread loaderThread = null;
    private Handler handler = null;


    public void load(LoadParam loadParam, IDataLoadCallback<T> callback, boolean loadMore) {
        requestLoad(loadParam, callback, loadMore, false);
    }

    /**
     * No-op by default; paging subclasses override it to request an append load.
     */
    public void tryLoadNextPage(int index) {

    }

    protected void requestLoad(LoadParam loadParam, IDataLoadCallback<T> callback,
                               boolean loadMore, boolean append) {
        if (loaderThread == null) {
            loaderThread = new HandlerThread("loaderData");
            loaderThread.start();
        }
        if (handler == null) {
            handler = new Handler(loaderThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Any other message skips loading but still resets loading below.
                    if (msg.what == 100) {
                        loading = true;
                        IDataLoadCallback<T> cb = null;
                        LoadParam param = null;
                        Boolean loadMore = false;
                        // The fields are copied into locals so the load below works on these
                        // values even if a new request replaces them meanwhile.
                        synchronized (lock) {
                            if (BaseDataLoader.this.callback != null) {
                                cb = BaseDataLoader.this.callback.get();
                                param = BaseDataLoader.this.loadParam;
                                loadMore = BaseDataLoader.this.loadMore;
                            }
                        }
                        // If the callback was garbage-collected or no param is set, nothing is
                        // loaded or reported.
                        if (cb != null && param != null) {
                            boolean append = false;
                            if (msg.obj != null) {
                                append = (boolean) msg.obj;
                            }
                            T dataObj = loadData(param, append);
                            // The callback runs on the loader thread, so receivers that touch UI
                            // must switch threads themselves.
                            cb.onDataLoaded(preProcessData(dataObj, append),
                                    loadMore);
                        }
                    }
                    loading = false;
                    return false;
                }
            });
        }
        // Only a message not yet handled is removed; a load already running finishes with the
        // values it copied and still reports its result.
        handler.removeMessages(100);
        this.callback = new WeakReference<>(callback);
        this.loadParam = loadParam;
        this.loadMore = loadMore;

        Message msg = handler.obtainMessage(100);
        // The append flag is autoboxed into obj and unboxed by the handler; a null obj is read as
        // false.
        msg.obj = append;
        handler.sendMessage(msg);
        // Set here as well as in the handler, so tryLoadNextPage sees a load as busy before the
        // background thread picks it up.
        loading = true;
    }

    /**
     * Runs on the loader thread after loadData; whatever it returns is what the callback receives.
     */
    protected T preProcessData(T t, boolean append) {
        return t;
    }

    protected abstract T loadData(LoadParam loadParam, boolean append);


    @Override
    public void onContentChanged() {
        Debugger.logDebug("BaseDataLoader", "onContentDirty notifyContentChanged");
        if (handler != null && callback != null) {
            // A collected callback makes get() return null; the handler then skips the load.
            load(loadParam, callback.get(), false);
        }

    }

    public void release() {
        if (handler != null) {
            // After quitting, handler is set to null so the next requestLoad creates a fresh
            // thread and handler.
            handler.getLooper().quitSafely();
            handler = null;
        }
        if (loaderThread != null) {
            loaderThread.quitSafely();
            loaderThread = null;
        }
        this.loadParam = null;
        this.callback = null;
    }

    public interface IDataLoadCallback<T> {
        void onDataLoaded(T dataObj, boolean loadMore);
    }
}
