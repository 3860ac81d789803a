/*
 * Reads and writes font category rows through a DAO from the shared resource database. One lazily
 * created instance holds that DAO. Reading the table gives null on failure. Inserting a list gives
 * the size of the list that the DAO's insertAll returns.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FontCategoryDao;
import com.coloros.videoeditor.resource.room.entity.FontCategoryEntity;

import java.util.List;

/**
 * 字体分类表相关操作
 **/
public class FontCategoryTableHelper  extends AbsTableHelper<FontCategoryEntity, FontCategoryDao> {
    private static volatile FontCategoryTableHelper instance = null;

    public static FontCategoryTableHelper getInstance() {
        // The check is repeated inside the class lock so that only one helper is built when
        // threads race here.
        if (instance == null) {
            synchronized (FontCategoryTableHelper.class) {
                if (instance == null) {
                    instance = new FontCategoryTableHelper();
                }
            }
        }
        return instance;
    }

    private FontCategoryTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().fontCategoryDao();
    }

    /**
     * 获取全部字体分类
     * @return 字体分类
     */
    public List<FontCategoryEntity> getAllFontCategories() {
        try {
            // Null means a logged exception, not an empty table.
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("FontCategoryTableHelper", "getAll e:" + e);
        }
        return null;
    }

    /**
     * 更新分类
     *
     * @param entityList entity
     * @return 字体分类个数
     */
    public int insertFontCategories(List<FontCategoryEntity> entityList) {
        try {
            // The number of rows written. 0 is also the value on failure, so 0 alone does not mean
            // nothing was written.
            return dao.insertAll(entityList).size();
        } catch (Exception e) {
            Debugger.logError("FontCategoryTableHelper", "getAll e:" + e);
        }
        return 0;
    }
}
