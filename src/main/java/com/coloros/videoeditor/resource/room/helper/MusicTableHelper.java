/*
 * Wraps the music table's DAO in a lazily built singleton that all threads share. Lookups go to
 * the DAO taken from ResourceDatabaseHelper at construction. On any exception they log through
 * Debugger and return null, false or -1 instead of throwing. The two size methods build on the
 * list methods and turn a null list into 0, so they never throw and never return a negative
 * number.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.List;

/**
 * Provider database data parsing Class. The
 * operation Mainly be used on MusicDao
 *
 */
public class MusicTableHelper extends AbsTableHelper<MusicEntity, MusicDao> {

    private static final String TAG = "MusicTableHelper";

    /**
     * volatile lets the unlocked null check in getInstance safely see an instance that another
     * thread has finished building.
     */
    private static volatile MusicTableHelper instance;

    private MusicTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().musicDao();
    }

    /**
     * Get Music Table singleton helper
     *
     * @return instance
     */
    public static MusicTableHelper getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // second check inside it prevents a second construction.
        if (instance == null) {
            synchronized (MusicTableHelper.class) {
                if (instance == null) {
                    instance = new MusicTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all builtin music.
     *
     * @return entityList
     */
    public List<MusicEntity> getAllBuiltin() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAllBuiltin e:" + e);
            return null;
        }
    }

    /**
     * Counts whatever getAllBuiltin returns; for example, a list of 12 entities gives 12, and a
     * null list from a failed query gives 0.
     */
    public int getAllBuiltinSize() {
        List<MusicEntity> entityList = getAllBuiltin();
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
    public List<MusicEntity> getAllResource() {
        try {
            // Backed by the DAO's getAllSorted, while getAllBuiltin uses getAll; the sort order is
            // decided by the DAO query.
            return dao.getAllSorted();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return null;
        }
    }

    public int getAllResourceSize() {
        List<MusicEntity> entityList = getAllResource();
        if (entityList == null) {
            Debugger.logError(TAG, "getAllResourceSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * get MusicEntity
     *
     * @return entity
     */
    public MusicEntity getEntity(int musicId) {
        try {
            return dao.getById(musicId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntity e:" + e);
            return null;
        }
    }

    /**
     * delete all build-in music items.
     */
    public int deleteAllBuiltin() {
        // Returns the DAO's count() value unchanged; -1 is used only when the call throws, so any
        // non-negative result came from the DAO.
        try {
            return dao.count();
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteAllBuiltin e:" + e);
            return -1;
        }
    }

    /**
     * get MusicEntity
     *
     * @return entity
     */
    public MusicEntity getEntityByFilePath(String path) {
        try {
            // The path argument is passed as the key to the DAO's getByName query.
            return dao.getByName(path);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e: " + e);
            return null;
        }
    }

    /**
     * isBuiltIn
     *
     * @return result
     */
    public boolean isBuiltIn(int musicId) {
        try {
            // Only a stored isBuiltin value of exactly 1 counts as built in. If getById yields
            // null, the resulting NullPointerException is caught and the answer is false.
            return dao.getById(musicId).getIsBuiltin() == 1;
        } catch (Exception e) {
            Debugger.logError(TAG, "isBuiltIn e:" + e);
            return false;
        }
    }

}
