/*
 * Holds an immutable-by-construction set of CaptureRequest key/value pairs that a builder collects
 * and applyTo later writes into a camera2 request builder. Each value sits behind a Supplier and
 * is read again every time getValue or applyTo runs. The built object copies the builder's maps,
 * so setting more keys on the builder afterwards does not change parameters already built.
 */
package com.coloros.videoeditor.camera.enigne.api;

import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * camera parameters wrapper
 *
 * 基于此类构建相机关注的参数
 */
public class CameraParameter{

    private Map<Object, ValueWrapper<?>> generalValues = null;

    private Map<CaptureRequest.Key<?>, ValueWrapper<?>> requestValues = null;

    /**
     * Copying into new maps decouples this instance from the builder that produced it.
     */
    CameraParameter(Map<Object, ValueWrapper<?>> generalValues, Map<CaptureRequest.Key<?>, ValueWrapper<?>> requestValues) {
        this.generalValues = new HashMap<>(generalValues);
        this.requestValues = new HashMap<>(requestValues);
    }

    // whether a value is set for a key with the same name
    public boolean hasKey(final CaptureRequest.Key<?> key){
        // Matching is by key name, not by map lookup. A different Key object with the same name
        // still counts as present here, even when getValue would not find it.
        if (requestValues != null && requestValues.size() > 0){
            for ( CaptureRequest.Key<?> k: requestValues.keySet()){
                if (TextUtils.equals(k.getName(),key.getName())){
                    return true;
                }
            }
        }

        return false;
    }

    // obtain value by key
    public <T> T getValue(final CaptureRequest.Key<T> key) {
        // Returns null both when the key was never set and when its supplier yields null.
        ValueWrapper<?> wrapper = this.requestValues.get(key);
        if (wrapper != null) {
            return (T) wrapper.getSupplier().get();
        }

        return null;
    }

    // add CaptureRequest parameter
    public void applyTo(final CaptureRequest.Builder builder) {
        for (Map.Entry<CaptureRequest.Key<?>, ValueWrapper<?>> entry : this.requestValues.entrySet()) {
            // The cast to Key<Object> is needed because the map stores wildcard keys.
            // putRequestValue always pairs a key with a value of that key's own type, so each
            // value matches its key.
            builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue().getSupplier().get());
        }
    }

    public interface Supplier<T> {
        T get();
    }

    public static final class ValueWrapper<T> {

        private CameraParameter.Supplier<T> supplier = null;

        ValueWrapper(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        public CameraParameter.Supplier<T> getSupplier() {
            return supplier;
        }
    }

    /**
     * Subclasses extend this to expose camera settings. Setting the same key twice keeps only the
     * last value, e.g. set(k, a) then set(k, b) makes build() carry b.
     */
    public static abstract class BaseBuilder {

        private Map<Object, ValueWrapper<?>> values = null;

        private Map<CaptureRequest.Key<?>, ValueWrapper<?>> requestValues = null;

        protected BaseBuilder() {
            this.values = new HashMap<>();
            this.requestValues = new HashMap<>();
        }

        //CaptureRequest key-value setting
        public <V> BaseBuilder set(final CaptureRequest.Key<V> key, final V value) {
            this.putRequestValue(key, value);

            return this;
        }

        private <V> void putRequestValue(final CaptureRequest.Key<V> key, final V value) {
            // The supplier captures the value passed in, so get() returns that exact value every
            // time.
            this.requestValues.put(key, new ValueWrapper<>(new Supplier<V>() {
                @Override
                public V get() {
                    return value;
                }
            }));
        }

        public CameraParameter build() {
            return new CameraParameter(this.values, this.requestValues);
        }
    }
}
