/*
 * Pairs a lifecycle owner with the callback that should receive loaded values; LifecyclePerception
 * reads both once when it is constructed.
 */
package com.coloros.videoeditor.gallery.dataloader.bean;

import androidx.lifecycle.LifecycleOwner;

public class DataLifecycleBean<T> {
    private final LifecycleOwner owner;
    private LoadCallback<T> callback;

    public DataLifecycleBean(LifecycleOwner owner, LoadCallback<T> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public LoadCallback<T> getCallback() {
        return callback;
    }

    public interface LoadCallback<T> {
        void onLoaded(T t);
    }
}
