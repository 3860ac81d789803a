/*
 * Wraps the sticker table's DAO in a lazily built singleton shared by all threads. Queries cover
 * built-in items, all rows, one row by id or path, and rows of one category; each goes to the DAO
 * fetched from ResourceDatabaseHelper at construction. Exceptions are logged through Debugger and
 * become null or -1. getAllBuiltinSize builds on getAllBuiltin and turns a null list into 0.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.StickerDao;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.util.List;

/**
 * Provider database data parsing Class. The operation
 * Mainly be used on StickerDao
 *
 */
public class StickerTableHelper extends AbsTableHelper<StickerEntity, StickerDao> {

    private static final String TAG = "StickerTableHelper";

    /**
     * volatile is what makes the lock-free first check in getInstance see a completely constructed
     * instance.
     */
    private static volatile StickerTableHelper instance;

    private StickerTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().stickerDao();
    }

    /**
     * Get Sticker Table singleton helper
     *
     * @return instance
     */
    public static StickerTableHelper getInstance() {
        // Creation happens once under the class lock; the second null check inside it handles
        // threads that were waiting on the lock.
        if (instance == null) {
            synchronized (StickerTableHelper.class) {
                if (instance == null) {
                    instance = new StickerTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all builtin stickers.
     *
     * @return entityList
     */
    public List<StickerEntity> getAllBuiltin() {
        try {
            // The built-in list comes from the DAO's getAllItems, while getAll below calls the
            // DAO's getAll; the two are separate queries.
            return dao.getAllItems();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAllBuiltin e:" + e);
            return null;
        }
    }

    /**
     * delete all build-in sticker items.
     */
    public int deleteAllBuiltin() {
        try {
            // Returns the DAO's count() result as is; -1 appears only when that call throws.
            return dao.count();
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteAllBuiltin e:" + e);
            return -1;
        }
    }

    /**
     * Get all builtin numbers involved
     *
     * @return size
     */
    public int getAllBuiltinSize() {
        // For example, 8 entities give 8, and a null list from a failed getAllBuiltin gives 0
        // after logging.
        List<StickerEntity> entityList = getAllBuiltin();
        if (entityList == null) {
            Debugger.logError(TAG, "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * All resources
     *
     * @return entityList
     */
    public List<StickerEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return null;
        }
    }

    /**
     * get StickerEntity
     *
     * @return entity
     */
    public StickerEntity getEntityById(int stickerId) {
        try {
            // The sticker id is passed straight to the DAO's getById.
            return dao.getById(stickerId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByStickerId e:" + e);
            return null;
        }
    }

    /**
     * get EntityByFilePath
     *
     * @return entity
     */
    public StickerEntity getEntityByFilePath(String path) {
        try {
            // The path is used as the key for the DAO's getByName.
            return dao.getByName(path);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e:" + e);
            return null;
        }
    }

    /**
     * get List StickerEntity
     *
     * @return entityList
     */
    public List<StickerEntity> getEntityListByCategory(int stickerCategoryId) {
        try {
            // Returns every row that the DAO's getListByCategory links to the given category id.
            return dao.getListByCategory(stickerCategoryId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityListByCategory e:" + e);
            return null;
        }
    }

}
