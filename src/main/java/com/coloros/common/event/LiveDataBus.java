/*
 * A process-wide registry of named LiveData channels. with creates a channel on first use and
 * returns the same object afterwards, and every alias method routes to it. Each channel counts its
 * setValue calls. clear marks the current count as cleared, so getValue returns null and wrapped
 * observers skip delivery until the next setValue. Each observer is wrapped once and the wrapper
 * is kept in a map, so removeObserver can find it.
 */
package com.coloros.common.event;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels by name. A channel keeps its last value, so an observer that comes later
 * still receives it, until the channel is removed or its value cleared.
 */
public final class LiveDataBus {
    /**
     * Changed only inside the synchronized methods with, remove and clear.
     */
    private final Map<String, BusMutableLiveData<Object>> bus = new HashMap<>();

    private LiveDataBus() {
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on first access, and the JVM's class
         * initialisation makes that creation thread-safe.
         */
        private static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    public static LiveDataBus get() {
        return SingletonHolder.INSTANCE;
    }

    public static LiveDataBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        BusMutableLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new BusMutableLiveData<>();
            bus.put(key, liveData);
        }
        return (MutableLiveData<T>) liveData;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    public <T> MutableLiveData<T> withType(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> MutableLiveData<T> getChannel(String key, Class<T> type) {
        return with(key, type);
    }

    public MutableLiveData<Object> getChannel(String key) {
        return with(key);
    }

    public <T> MutableLiveData<T> channel(String key, Class<T> type) {
        return with(key, type);
    }

    public MutableLiveData<Object> channel(String key) {
        return with(key);
    }

    public <T> MutableLiveData<T> getLiveData(String key, Class<T> type) {
        return with(key, type);
    }

    public MutableLiveData<Object> getLiveData(String key) {
        return with(key);
    }

    public <T> MutableLiveData<T> get(String key, Class<T> type) {
        return with(key, type);
    }

    public MutableLiveData<Object> get(String key) {
        return with(key);
    }

    /** Drops the channel: later calls of with(key) get a new, empty one. */
    public synchronized void remove(String key) {
        // Observers of the dropped channel stay attached to it and never see values set on the new
        // one.
        bus.remove(key);
    }

    /** Forgets the channel's last value without telling its observers; they stay registered. */
    public synchronized void clear(String key) {
        BusMutableLiveData<Object> liveData = bus.get(key);
        if (liveData != null) {
            liveData.clearValue();
        }
    }

    private static class BusMutableLiveData<T> extends MutableLiveData<T> {
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();
        /**
         * version counts setValue calls and clearedVersion holds version at the last clear; a
         * value is visible only while version is greater. Example: two sets make version 2, clear
         * sets clearedVersion to 2 and getValue returns null, and the next set makes 3, which is
         * visible again.
         */
        private volatile int version;
        private volatile int clearedVersion;

        @Override
        public void setValue(T value) {
            // Incremented before super.setValue so the wrappers already see the new version during
            // dispatch; postValue also ends up here.
            version++;
            super.setValue(value);
        }

        @Override
        public T getValue() {
            return version > clearedVersion ? super.getValue() : null;
        }

        void clearValue() {
            clearedVersion = version;
        }

        private Observer<T> wrap(Observer<? super T> observer) {
            Observer<T> wrapper = wrappers.get(observer);
            if (wrapper == null) {
                wrapper = value -> {
                    // Also blocks the last value that LiveData redelivers to a newly active
                    // observer after a clear, so a late observer does not receive a cleared value.
                    if (version > clearedVersion) {
                        observer.onChanged(value);
                    }
                };
                // One wrapper per observer, so observing again reuses it and removeObserver can
                // find it.
                wrappers.put(observer, wrapper);
            }
            return wrapper;
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, wrap(observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            super.observeForever(wrap(observer));
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            if (wrapper == null) {
                // Called with the wrapper itself, as removeObservers(owner) does.
                wrappers.values().remove(observer);
            }
            // LiveData holds only wrappers, so the wrapper is what must be removed; the observer
            // itself is passed when no wrapper is known.
            super.removeObserver(wrapper != null ? wrapper : observer);
        }
    }
}
