/*
 * Live data that hands each setValue to observers once. setValue raises a shared pending flag, and
 * each observer is wrapped so it forwards a value only if it can clear that flag first. The
 * wrapper map lets removeObserver find the wrapper.
 */
package com.coloros.common.event;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveDataEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pendingDelivery = new AtomicBoolean(false);
    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Observer<T> wrapper = new Observer<T>() {

            @Override
            public void onChanged(T t) {
                // With several observers, only the first wrapper to run clears the flag and
                // delivers; the rest skip that value.
                if (pendingDelivery.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        };
        wrappers.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        // If the caller passes a wrapper rather than its own observer, that wrapper is dropped
        // from the map by value instead.
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) {
            wrappers.values().remove(observer);
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @Override
    public void setValue(T value) {
        pendingDelivery.set(true);
        super.setValue(value);
    }
}
