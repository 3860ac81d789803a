/*
 * Keeps one process-wide map from a business type string to the table helper that reads and writes
 * that type's records. Registration and lookup share the instance lock, so helpers can be
 * registered and fetched from different threads.
 */
package com.coloros.videoeditor.cache;

import android.text.TextUtils;

import com.coloros.common.room.helper.AbsTableHelper;

import java.util.HashMap;
import java.util.Map;

public class CacheDbManager {

    private volatile static CacheDbManager instance = null;

    /**
     * Registering the same key again replaces the earlier helper, and an unknown key yields null
     * from getHelper.
     */
    private Map<String, AbsTableHelper> helpers = new HashMap<>();

    private CacheDbManager() {
    }

    public static CacheDbManager getInstance() {
        if (instance == null) {
            synchronized (CacheDbManager.class) {
                if (instance == null) {
                    instance = new CacheDbManager();
                }
            }
        }
        return instance;
    }

    public synchronized void  registerHelper(String businessType,AbsTableHelper helper){
        if (TextUtils.isEmpty(businessType) || helper == null) {
            return;
        }
        helpers.put(businessType, helper);
    }

    public synchronized AbsTableHelper getHelper(String cacheType) {
        return helpers.get(cacheType);
    }
}
