/*
 * Sorts fetched items into rows to insert and rows to update by matching identities against the
 * stored rows. sync first collects the old rows' identities. It then converts each new item
 * through the callback and files the row by its identity, and finally hands each non-empty batch
 * to the callback, inserts first. Rows found only in the old list are left untouched, and no state
 * is kept between calls.
 */
package com.coloros.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings a table in line with a list fetched from the server: each fetched item is converted to a
 * row; rows whose identity the table already holds are updated, the others inserted.
 */
public final class DbSyncUtils {
    private DbSyncUtils() {
    }

    /** The key by which a fetched item and a stored row are matched. */
    public interface DataIdentity<T> {
        T getIdentity();
    }

    /**
     * Conversion and storage of the rows. Callers implement either createEntity/onInsert/onUpdate or
     * their other names convert/insert/save.
     */
    public abstract static class Callback<N, E> {
        public E createEntity(N newItem, int position) {
            // The default forwards to convert, whose own default returns null, so a callback
            // overriding neither makes sync skip every item.
            return convert(newItem, position);
        }

        public E convert(N newItem, int position) {
            return null;
        }

        public void onInsert(List<E> newItems) {
            // onInsert forwards to insert and onUpdate to save. Override only one name of each
            // pair, since overriding onInsert bypasses insert.
            insert(newItems);
        }

        public void insert(List<E> newItems) {
        }

        public void onUpdate(List<E> updateItems) {
            save(updateItems);
        }

        public void save(List<E> updateItems) {
        }
    }

    public static <N, E> void sync(List<N> newList, List<E> oldList, Callback<N, E> callback) {
        if (newList == null || callback == null) {
            return;
        }
        // Identities are matched with equals and hashCode. Old rows that don't implement
        // DataIdentity add none, so a fetched copy of them is inserted rather than updated.
        Set<Object> oldIds = new HashSet<>();
        if (oldList != null) {
            for (E old : oldList) {
                if (old instanceof DataIdentity) {
                    oldIds.add(((DataIdentity<?>) old).getIdentity());
                }
            }
        }
        List<E> inserts = new ArrayList<>();
        List<E> updates = new ArrayList<>();
        for (int i = 0; i < newList.size(); i++) {
            N item = newList.get(i);
            if (item == null) {
                continue;
            }
            // i counts skipped null items too, so it is the index in newList, not the index among
            // converted rows.
            E entity = callback.createEntity(item, i);
            if (entity == null) {
                continue;
            }
            // The converted row's identity wins, and the fetched item's is used only when the row
            // has none. With no identity at all, the row is always inserted.
            Object id = (entity instanceof DataIdentity) ? ((DataIdentity<?>) entity).getIdentity()
                    : ((item instanceof DataIdentity) ? ((DataIdentity<?>) item).getIdentity() : null);
            // Two fetched items with the same identity both land in the same batch, updates if
            // that identity is stored and inserts otherwise.
            if (id != null && oldIds.contains(id)) {
                updates.add(entity);
            } else {
                inserts.add(entity);
            }
        }
        // Empty batches are never passed, so the callbacks never get an empty list.
        if (!inserts.isEmpty()) {
            callback.onInsert(inserts);
        }
        if (!updates.isEmpty()) {
            callback.onUpdate(updates);
        }
    }

    public static <N, E> void syncToDb(List<N> newList, List<E> oldList, Callback<N, E> callback) {
        sync(newList, oldList, callback);
    }
}
