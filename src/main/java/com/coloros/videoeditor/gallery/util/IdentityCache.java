/*
 * Maps keys to weakly held values. Each operation first drains the reference queue and removes the
 * entries whose values the garbage collector has cleared, so the map does not keep dead keys.
 * Callers must synchronize any use from several threads.
 */
package com.coloros.videoeditor.gallery.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map whose values are held weakly: an entry goes away once its value is no longer used
 * elsewhere. Not synchronized; Path guards it with its own lock.
 */
public class IdentityCache<K, V> {

    private final HashMap<K, Entry<K, V>> weakMap = new HashMap<>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    /**
     * Each entry carries its key, so once its value is cleared and the entry is queued, the
     * matching map slot can be found.
     */
    private static class Entry<K, V> extends WeakReference<V> {
        final K key;

        Entry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    @SuppressWarnings("unchecked")
    private void cleanUpWeakMap() {
        Entry<K, V> entry = (Entry<K, V>) queue.poll();
        while (entry != null) {
            // Removes the slot only if it still holds this exact entry. A newer value put under
            // the same key must survive the old entry being queued.
            if (weakMap.get(entry.key) == entry) {
                weakMap.remove(entry.key);
            }
            entry = (Entry<K, V>) queue.poll();
        }
    }

    /** Stores value under key and returns the value held before, or null. */
    public V put(K key, V value) {
        cleanUpWeakMap();
        Entry<K, V> old = weakMap.put(key, new Entry<>(key, value, queue));
        // The old value may already have been collected, in which case null is returned even
        // though the key was present.
        return old == null ? null : old.get();
    }

    public V get(K key) {
        cleanUpWeakMap();
        Entry<K, V> entry = weakMap.get(key);
        return entry == null ? null : entry.get();
    }

    /**
     * A key whose value was just collected but not yet queued can still appear in this list, and
     * get then returns null for it.
     */
    public ArrayList<K> keys() {
        cleanUpWeakMap();
        return new ArrayList<>(weakMap.keySet());
    }
}
