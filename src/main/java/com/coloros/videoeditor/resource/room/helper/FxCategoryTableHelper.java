/*
 * Reads all effect category rows through a DAO from the shared resource database. One lazily
 * created instance holds that DAO. A failed query is logged under a tag taken from the class name
 * and returns null.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FxCategoryDao;
import com.coloros.videoeditor.resource.room.entity.FxCategoryEntity;

import java.util.List;

/**
 * 特效分类表相关操作
 **/
public class FxCategoryTableHelper  extends AbsTableHelper<FxCategoryEntity, FxCategoryDao> {
    /**
     * This is taken from the class's simple name, so the log tag follows the class if it is
     * renamed.
     */
    private static final String logTag = FxCategoryTableHelper.class.getSimpleName();
    private static volatile FxCategoryTableHelper instance = null;

    public static FxCategoryTableHelper getInstance() {
        // This is double-checked locking. The volatile field lets the unlocked read see only a
        // finished helper.
        if (instance == null) {
            synchronized (FxCategoryTableHelper.class) {
                if (instance == null) {
                    instance = new FxCategoryTableHelper();
                }
            }
        }
        return instance;
    }

    private FxCategoryTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().fxCategoryDao();
    }

    /**
     * 获取全部特效分类
     * @return 特效分类
     */
    public List<FxCategoryEntity> getAllFxCategories() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(logTag, "getAll e:" + e);
        }
        return null;
    }
}
