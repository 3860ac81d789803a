/*
 * Gives singleton access to the background table. getInstance builds it once with the DAO from the
 * resource database, and getById is the lookup BackgroundRepository uses to find stored
 * backgrounds.
 */
package com.coloros.videoeditor.background.repository;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.background.dao.BackgroundDao;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;

import java.util.List;

/**
 * Operations on the background table.
 */
public class BackgroundTableHelper extends AbsTableHelper<BackgroundDataEntity, BackgroundDao> {

    private static final String TAG = "BackgroundTableHelper";

    private static volatile BackgroundTableHelper instance = null;

    public static BackgroundTableHelper getInstance() {
        if (instance == null) {
            synchronized (BackgroundTableHelper.class) {
                if (instance == null) {
                    instance = new BackgroundTableHelper();
                }
            }
        }
        return instance;
    }

    private BackgroundTableHelper() {
        // Assigns the dao field inherited from AbsTableHelper, so the first getInstance call
        // fetches the database from ResourceDatabaseHelper.
        dao = ResourceDatabaseHelper.getInstance().getDatabase().backgroundDao();
    }

    public List<BackgroundDataEntity> getAll() {
        // Unlike getById, this method does not catch query exceptions, so they reach the caller.
        return dao.getAll();
    }

    /**
     * @return the stored background with that id, or null when there is none or the query fails
     */
    public BackgroundDataEntity getById(int backgroundId) {
        try {
            return dao.findByBackgroundId(backgroundId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getById e:" + e);
        }
        return null;
    }
}
