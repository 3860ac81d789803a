/*
 * Process-wide key/value store backed by one Android Bundle and reached through a lazily created
 * singleton. put routes each value to the typed Bundle setter for its runtime type, and
 * getAndRemove gives one-shot reads.
 */
package com.pribelio.statistic;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class StatisticDataHelper {
    private Bundle bundle;

    private StatisticDataHelper() {
        bundle = new Bundle();
    }

    public static StatisticDataHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void put(String key, Object data) {
        // Order matters: boxed primitives and String are also Serializable, so they must be tested
        // before the Serializable branch. Null values and values of no listed type are dropped
        // silently.
        if (data instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) data);
        } else if (data instanceof Byte) {
            bundle.putByte(key, (Byte) data);
        } else if (data instanceof Integer) {
            bundle.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            bundle.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            bundle.putFloat(key, (Float) data);
        } else if (data instanceof Double) {
            bundle.putDouble(key, (Double) data);
        } else if (data instanceof String) {
            bundle.putString(key, (String) data);
        } else if (data instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) data);
        } else if (data instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) data);
        }
    }

    public Object get(String key) {
        return bundle.get(key);
    }

    public void remove(String key) {
        bundle.remove(key);
    }

    public Object getAndRemove(String key) {
        Object data = get(key);
        // Because null means absent here, the key is removed only when a value was found.
        if (data != null) {
            remove(key);
            return data;
        }
        return null;
    }

    private static class Holder {
        private static final StatisticDataHelper INSTANCE = new StatisticDataHelper();
    }
}
