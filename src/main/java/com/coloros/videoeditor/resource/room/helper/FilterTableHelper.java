/*
 * Reads filter rows through a DAO from the shared resource database and deletes the built-in ones.
 * Rows can be looked up by int id or by file path, or read as the whole table or just the built-in
 * rows. Query failures are logged and become null, and the delete returns -1 on failure.
 * getBuiltinFilterCount is built on the built-in query and maps its null to 0.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FilterDao;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

/**
 * 滤镜表相关操作
 **/
public class FilterTableHelper extends AbsTableHelper<FilterEntity, FilterDao> {
    private static volatile FilterTableHelper instance = null;

    public static FilterTableHelper getInstance() {
        // This is double-checked locking. The volatile instance keeps the unlocked first check
        // from returning a partly built helper.
        if (instance == null) {
            synchronized (FilterTableHelper.class) {
                if (instance == null) {
                    instance = new FilterTableHelper();
                }
            }
        }
        return instance;
    }

    private FilterTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().filterDao();
    }

    /**
     * 获取全部内置滤镜
     *
     * @return 滤镜
     */
    public List<FilterEntity> getAllBuiltinFilters() {
        try {
            return dao.getAllBuiltin();
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getAllBuiltin e:" + e);
        }
        return null;
    }

    /**
     * 删除全部内置滤镜
     */
    public int deleteAllBuiltinFilters() {
        try {
            return dao.deleteAllBuiltin();
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "deleteAllBuiltin e:" + e);
        }
        // Returns -1 only after a logged exception. Any other result comes straight from the DAO.
        return -1;
    }

    /**
     * 获取全部内置滤镜数量并判空
     */
    public int getBuiltinFilterCount() {
        // Counts by loading the built-in list. For example, 8 built-in rows give 8, while a failed
        // query and an empty set both give 0.
        List<FilterEntity> entityList = getAllBuiltinFilters();
        if (entityList == null) {
            Debugger.logError("FilterTableHelper", "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * 获取全部滤镜
     *
     * @return 滤镜
     */
    public List<FilterEntity> getAllFilters() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getAll e:" + e);
        }
        return null;
    }

    /**
     * 通过ID找到滤镜
     *
     * @return 滤镜
     */
    public FilterEntity getFilterById(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getEntity e:" + e);
        }
        return null;
    }

    /**
     * 通过文件路径找到滤镜
     *
     * @return 滤镜
     */
    public FilterEntity getFilterByFilePath(String filePath) {
        try {
            // Matches on the stored file path, which is separate from the numeric id used by
            // getFilterById.
            return dao.getByFilePath(filePath);
        } catch (Exception e) {
            Debugger.logError("FilterTableHelper", "getEntityByFilePath e: " + e);
        }
        return null;
    }
}
