/*
 * Provides shared read and bulk-insert access to the sticker category table through one lazily
 * created instance. The DAO comes from ResourceDatabaseHelper at construction. Every data method
 * passes its call to it, logs exceptions through Debugger, and returns null or 0 instead of
 * throwing.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.StickerCategoryDao;
import com.coloros.videoeditor.resource.room.entity.StickerCategoryEntity;

import java.util.List;

public class StickerCategoryTableHelper
        extends AbsTableHelper<StickerCategoryEntity, StickerCategoryDao> {

    private static final String TAG = "StickerCategoryTableHelper";

    /**
     * volatile guarantees that the unsynchronized read in getInstance never sees a partly built
     * helper.
     */
    private static volatile StickerCategoryTableHelper instance;

    private StickerCategoryTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().stickerCategoryDao();
    }

    /**
     * Get StickerCategory Table singleton helper
     *
     * @return instance
     */
    public static StickerCategoryTableHelper getInstance() {
        // The outer null test avoids locking after creation; the inner test keeps two racing
        // threads from both constructing.
        if (instance == null) {
            synchronized (StickerCategoryTableHelper.class) {
                if (instance == null) {
                    instance = new StickerCategoryTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all StickerCategory entity.
     *
     * @return entityList
     */
    public List<StickerCategoryEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return null;
        }
    }

    /**
     * get StickerCategoryEntity
     *
     * @return entity
     */
    public StickerCategoryEntity getEntity(int stickerCategoryId) {
        try {
            return dao.getById(stickerCategoryId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntity e:" + e);
            return null;
        }
    }

    /**
     * Returns the size of the list that insertAll returns. For example, 3 entities with 3 results
     * returned gives 3. A result of 0 comes from a thrown exception or from insertAll returning an
     * empty list.
     */
    public int saveAll(List<StickerCategoryEntity> data) {
        try {
            return dao.insertAll(data).size();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return 0;
        }
    }
}
