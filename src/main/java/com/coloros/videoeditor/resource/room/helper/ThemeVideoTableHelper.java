/*
 * Serves theme rows from the theme video table, including page-by-page reads for one tab, through
 * a single lazily created instance. The constructor takes the DAO from ResourceDatabaseHelper, and
 * every data method passes its call to it. Failures are logged under the tag "ThemeTableHelper"
 * with only the exception message. They yield null for reads and 0 for the count-returning method.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.ThemeVideoDao;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;

import java.util.List;

public class ThemeVideoTableHelper extends AbsTableHelper<ThemeEntity, ThemeVideoDao> {

    /**
     * volatile makes the helper published inside the lock safe to read from the unlocked first
     * check.
     */
    private static volatile ThemeVideoTableHelper instance;

    private ThemeVideoTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().themeVideoDao();
    }

    /**
     * Get ThemeVideo Table singleton helper
     *
     * @return instance
     */
    public static ThemeVideoTableHelper getInstance() {
        // Double-checked creation keeps one instance even when several threads arrive before it
        // exists.
        if (instance == null) {
            synchronized (ThemeVideoTableHelper.class) {
                if (instance == null) {
                    instance = new ThemeVideoTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all ThemeVideo entity.
     *
     * @return entityList
     */
    public List<ThemeEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("ThemeTableHelper", "getAll e:" + e);
            return null;
        }
    }

    /**
     * get List themeEntity By tabId.
     *
     * @return entityList
     */
    public List<ThemeEntity> getAllInUnderTakeByTabId(String tabId, int startIndex, int count) {
        try {
            // tabId, startIndex and count go to getPage as given, with no range checks here; the
            // DAO query decides what the paging values mean.
            return dao.getPage(tabId, startIndex, count);
        } catch (Exception e) {
            Debugger.logError("ThemeTableHelper", "getAllInUnderTakeByTabId e:" + e.getMessage());
            return null;
        }
    }

    /**
     * delete  themeEntity By tabId.
     *
     * @param tabId tab id
     * @return result
     */
    public int deleteEntityInUnderTakeByTabId(String tabId) {
        try {
            // The tab id is passed to the DAO's countByToneId, and its result is returned
            // unchanged.
            return dao.countByToneId(tabId);
        } catch (Exception e) {
            Debugger.logError("ThemeTableHelper", "deleteEntityInUnderTakeByTabId e:" + e.getMessage());
        }
        // Reached only after an exception, so 0 is the failure value here rather than -1.
        return 0;
    }

    /**
     * getThemeEntityByThemeId get theme by themeId
     *
     * @param themeId themeEntity
     * @return themeEntity
     */
    public ThemeEntity getThemeEntityByThemeId(int themeId) {
        try {
            return dao.getById(themeId);
        } catch (Exception e) {
            Debugger.logError("ThemeTableHelper", "getThemeEntityByThemeId error! msg = " + e.getMessage());
        }
        // Reached only when getById throws; a lookup that finishes normally returns its result
        // from inside the try.
        return null;
    }
}
