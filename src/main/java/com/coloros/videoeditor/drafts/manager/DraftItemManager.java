/*
 * Holds a list of draft items and answers bounds-checked lookups by position, returning null or -1
 * for positions outside the list.
 */
package com.coloros.videoeditor.drafts.manager;

import com.coloros.videoeditor.drafts.entity.BaseDraftItem;

import java.util.ArrayList;
import java.util.List;

public class DraftItemManager {
    private List<BaseDraftItem> mItems = new ArrayList<>();

    public BaseDraftItem getItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        }
        return null;
    }

    /**
     * Uses the item's type as its id; out-of-range positions give -1.
     */
    public int getItemId(int position) {
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position).type;
        }
        return -1;
    }

    public int size() {
        return mItems.size();
    }
}
