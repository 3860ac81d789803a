/*
 * Wraps the label DAO from the shared scan database in a lazily created singleton. It adds a full
 * read, a lookup by path and a bulk delete to the inherited write methods, all logging failures
 * instead of throwing.
 */
package com.heytap.mediascanner.resource.room.helper;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.heytap.mediascanner.resource.room.dao.LabelDao;
import com.heytap.mediascanner.resource.room.entity.LabelEntity;

import java.util.List;

public class LabelTable extends AbstractTable<LabelEntity, LabelDao> {
    private static final String TAG = "LabelTableHelper";

    private static volatile LabelTable sLabelTable;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock stops a second construction.
     */
    public static LabelTable getInstance() {
        if (sLabelTable == null) {
            synchronized (LabelTable.class) {
                if (sLabelTable == null) {
                    sLabelTable = new LabelTable();
                }
            }
        }
        return sLabelTable;
    }

    private LabelTable() {
        // The first LabelTable also forces the database helper, and so the database, to be built.
        mBaseDao = ScanDatabaseHelper.getInstance().getDb().labelDao();
    }

    public List<LabelEntity> getAll() {
        try {
            return mBaseDao.getAll();
        } catch (Exception e) {
            Debugger.e(TAG, "getAll e:" + e);
        }
        return null;
    }

    public LabelEntity getEntityByPath(String path) {
        // A null or empty path returns null without querying.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return mBaseDao.getEntityByPath(path);
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityByPath e:" + e);
        }
        return null;
    }

    public int deleteAll() {
        try {
            return mBaseDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure returns 0, unlike the inherited -1, so 0 can mean either no rows or an error.
        return 0;
    }
}
