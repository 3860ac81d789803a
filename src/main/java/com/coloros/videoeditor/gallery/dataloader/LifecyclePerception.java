/*
 * Wraps a MutableLiveData in a ViewModel and, at construction, observes it with the request's
 * lifecycle owner. Each value set or posted is forwarded to the request's callback, but only while
 * the owner is active, as LiveData requires.
 */
package com.coloros.videoeditor.gallery.dataloader;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.coloros.videoeditor.gallery.dataloader.bean.DataLifecycleBean;

import java.lang.ref.WeakReference;

public class LifecyclePerception<T> extends ViewModel {
    protected final MutableLiveData<T> liveData = new MutableLiveData<>();

    public LifecyclePerception(DataLifecycleBean<T> request) {
        // Held weakly so this ViewModel does not keep the callback alive; once it is collected,
        // new values are dropped silently.
        final WeakReference<DataLifecycleBean.LoadCallback<T>> lifeCycleCallback =
                new WeakReference<>(request.getCallback());
        liveData.observe(request.getOwner(), new Observer<T>() {
            @Override
            public void onChanged(T t) {
                DataLifecycleBean.LoadCallback<T> loadCallback = lifeCycleCallback.get();
                if (loadCallback != null)  {
                    loadCallback.onLoaded(t);
                }
            }
        });
    }

    /**
     * Producers set values here; observers receive them through the observer registered in the
     * constructor.
     */
    public MutableLiveData<T> getLiveData() {
        return liveData;
    }
}
