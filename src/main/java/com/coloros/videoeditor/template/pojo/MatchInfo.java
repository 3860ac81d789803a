/*
 * Shared state for matching gallery media. It holds location categories, ids, a map from address
 * to media path, a media pool, and where and order clause strings. Two volatile flags record pool
 * loading and completion, so a write on one thread is seen by readers on other threads.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.model.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchInfo {
    public ArrayList<CategoryInfo> mLocationCategorys;
    public ArrayList<String> mIds;
    public HashMap<String, String>mLocationMedia;
    public List<MediaItem> mMediaPool;
    public String mWhereClause;
    public String mOrderClause;
    public volatile boolean mIsPoolComplete = false;
    public volatile boolean mPoolLoading = false;

    /**
     * The map is created on first use. A repeated address replaces the earlier path.
     */
    public void addLocationMedias(String address, String path) {
        if (mLocationMedia == null) {
            mLocationMedia = new HashMap<>();
        }
        mLocationMedia.put(address, path);
    }

    /**
     * Returns null both when no media has been added yet and when the address is unknown.
     */
    public String getLocationMedias(String address) {
        if (mLocationMedia == null) {
            return null;
        }
        return mLocationMedia.get(address);
    }

    /**
     * Empties the collections but keeps them allocated. The clause strings and the two flags are
     * left unchanged.
     */
    public void clear() {
        if (mLocationCategorys != null) {
            mLocationCategorys.clear();
        }
        if (mIds != null) {
            mIds.clear();
        }
        if (mLocationMedia != null) {
            mLocationMedia.clear();
        }
        if (mMediaPool != null) {
            mMediaPool.clear();
        }
    }
}
