package com.coloros.common.mvvm;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * This is a helper class that turns any Rx ReactiveStreams type into a {@link LiveData} object.
 */
public final class LiveRxStreams {

    /**
     * Uses the given {@link Publisher} {@code publisher} to
     * create a new {@code LiveData} object. The {@link Publisher} is observed
     * when {@code LiveData} becomes active and get cancels when {@code
     * LiveData} becomes inactive.
     *
     * @param publisher The publisher with which to construct a {@link LiveData}.
     * @param <T>       The parameterized value type.
     * @return A {@link LiveData} instance observing the {@link Publisher}.
     */
    public static <T> LiveData<Resource<T>> toLiveData(final Publisher<T> publisher) {
        return new PublisherLiveData<T>(publisher);
    }

    /**
     * Posts LOADING when subscribed, then SUCCESS or EMPTY for each item, and ERROR on failure.
     */
    private static class PublisherLiveData<T> extends LiveData<Resource<T>> {
        private final Publisher<T> source;

        PublisherLiveData(Publisher<T> source) {
            this.source = source;
            subscriberRef = new AtomicReference<>();
        }

        final AtomicReference<LiveDataSubscriber> subscriberRef;
        AtomicBoolean subscribed = new AtomicBoolean(false);

        @Override
        protected void onActive() {
            super.onActive();
            // Subscribes only on the first activation. The flag is never reset, so once onInactive
            // cancels, later activations do not subscribe again.
            if (subscribed.compareAndSet(false, true)) {
                LiveDataSubscriber subscriber = new LiveDataSubscriber();
                subscriberRef.set(subscriber);
                source.subscribe(subscriber);
            }
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            // getAndSet clears the reference, so each subscriber is cancelled at most once.
            // Nothing is cancelled if onComplete or onError already cleared it.
            LiveDataSubscriber subscriber = subscriberRef.getAndSet(null);
            if (subscriber != null) {
                subscriber.cancelSubscription();
            }
        }

        final class LiveDataSubscriber extends AtomicReference<Subscription> implements Subscriber<T> {

            @Override
            public void onSubscribe(Subscription s) {
                // The first Subscription wins and any later one is cancelled. Everything is
                // requested at once, so there is no backpressure.
                if (compareAndSet(null, s)) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.cancel();
                }
                // LOADING is posted even when a duplicate subscription was rejected. postValue
                // coalesces, so quick successive values may reach observers as only the last one.
                postValue(Resource.loading(null));
            }

            @Override
            public void onNext(T t) {
                // Null, an empty String and an empty List all map to EMPTY. Anything else, such as
                // an empty Map, is SUCCESS.
                if (t != null) {
                    if (t instanceof String && TextUtils.isEmpty((String) t)) {
                        postValue(Resource.empty());
                    } else if (t instanceof List && ((List<?>) t).isEmpty()) {
                        postValue(Resource.empty());
                    } else {
                        postValue(Resource.success(t));
                    }
                } else {
                    postValue(Resource.empty());
                }
            }

            @Override
            public void onError(Throwable t) {
                // The reference is cleared only if it still points at this subscriber. Only the
                // message is kept and the Throwable itself is dropped.
                subscriberRef.compareAndSet(this, null);
                postValue(Resource.error(t.getMessage(), null));
            }

            @Override
            public void onComplete() {
                // Completion posts nothing, so the last posted value stays.
                subscriberRef.compareAndSet(this, null);
            }

            public void cancelSubscription() {
                Subscription s = get();
                if (s != null) {
                    s.cancel();
                }
            }
        }
    }
}
