/*
 * Gives shared access to stored read-aloud tone entries, keyed by tone id, through one lazily
 * built instance. The constructor fetches the DAO from ResourceDatabaseHelper, and each data
 * method passes its call to it. Any exception is logged under the tag "FilterTableHelper" and
 * becomes null, or -1 for the count-based method.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.TextReadDao;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.List;

public class TextReadHelper extends AbsTableHelper<ToneDbEntity, TextReadDao> {

    /**
     * volatile makes the reference written inside the lock visible to threads that check it
     * without locking.
     */
    private static volatile TextReadHelper instance;

    private TextReadHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().textReadDao();
    }

    /**
     * Get TextRead Table singleton helper
     *
     * @return instance
     */
    public static TextReadHelper getInstance() {
        // The lock is taken only while no instance exists; the inner null check keeps construction
        // to a single time.
        if (instance == null) {
            synchronized (TextReadHelper.class) {
                if (instance == null) {
                    instance = new TextReadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all read tone entity.
     *
     * @return entityList
     */
    public List<ToneDbEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getAll e:" + e);
            return null;
        }
    }

    /**
     * get entity By the toneId.
     *
     * @return entity
     */
    public ToneDbEntity getEntityByToneId(String toneId) {
        try {
            // The tone id is the lookup key for the DAO's getByKey.
            return dao.getByKey(toneId);
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getEntity e:" + e);
            return null;
        }
    }

    /**
     * delete entity by toneId
     * @param toneId tone id
     * @return result, -1 on error
     */
    public int deleteByToneId(String toneId) {
        try {
            // Returns the value of the DAO's count(toneId) unchanged; -1 is used only when that
            // call throws.
            return dao.count(toneId);
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "deleteByToneId e:" + e);
            return -1;
        }
    }
}
