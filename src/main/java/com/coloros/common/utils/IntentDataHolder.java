package com.coloros.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存待传递的数据，pop 取出后将数据移除
 */
public class IntentDataHolder {
    /**
     * Plain HashMap. Only instance creation is synchronized, not access to the map.
     */
    private Map<String, Object> extras;
    private static volatile IntentDataHolder instance = null;

    public IntentDataHolder() {
        extras = new HashMap<>();
    }

    public static IntentDataHolder getInstance() {
        if (instance == null) {
            synchronized(IntentDataHolder.class) {
                if(instance == null) {
                    instance = new IntentDataHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Null values are ignored, so putting null leaves any earlier value for the key in place.
     */
    public void putExtra(String key, Object value) {
        if (value != null) {
            extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /**
     * @param key key
     * @param tClass type of the value, only used for type inference
     * @param <T> Pop out the generic type
     * @return return the object of type T
     */
    @SuppressWarnings("unchecked")
    public <T> T popExtra(String key, Class<T> tClass) {
        // The entry is removed, so a second pop returns null. The cast is unchecked, so a wrong
        // type surfaces as ClassCastException where the caller uses the value.
        Object value = extras.get(key);
        if (value != null) {
            extras.remove(key);
            return (T)value;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> popExtraList(String key, Class<? extends T> tClass) {
        // Neither the list type nor its element types are checked here.
        Object value = extras.get(key);
        if (value != null) {
            extras.remove(key);
            return (List<T>)value;
        }
        return null;
    }
}
