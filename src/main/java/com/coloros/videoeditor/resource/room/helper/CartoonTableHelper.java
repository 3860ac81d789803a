/*
 * Reads cartoon effect rows through a DAO from the shared resource database, by id, by file path,
 * as the full table, or as the ordered built-in list. Query failures are logged and become null.
 * Integer results become -1 on failure. getBuiltinCartoonCount is built on the built-in list query
 * and turns that null into 0.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.CartoonDao;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.List;

/**
 * 卡通效果表相关操作
 **/
public class CartoonTableHelper extends AbsTableHelper<CartoonEntity, CartoonDao> {
    private static volatile CartoonTableHelper instance = null;

    public static CartoonTableHelper getInstance() {
        // This is double-checked locking. The volatile instance field keeps the unlocked first
        // read from seeing a partly built helper.
        if (instance == null) {
            synchronized (CartoonTableHelper.class) {
                if (instance == null) {
                    instance = new CartoonTableHelper();
                }
            }
        }
        return instance;
    }

    private CartoonTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().cartoonDao();
    }

    /**
     * 通过ID找到对应的卡通效果
     *
     * @param id ID
     * @return 卡通效果
     */
    public CartoonEntity getCartoonById(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError("CartoonTableHelper", "getEntityByCartoonId e:" + e);
        }
        return null;
    }

    /**
     * 通过path找到对应的卡通效果
     *
     * @param path path
     * @return 卡通效果
     */
    public CartoonEntity getCartoonByFilePath(String path) {
        try {
            // Matches on the DAO's key column, using the path as the key.
            return dao.getByKey(path);
        } catch (Exception e) {
            Debugger.logError("CartoonTableHelper", "getEntityByFilePath e:" + e);
        }
        return null;
    }

    /**
     * 获取全部内置卡通效果
     *
     * @return 卡通效果
     */
    public List<CartoonEntity> getAllBuiltinCartoons() {
        try {
            // Uses the DAO's ordered query, so the result follows the order that query defines.
            return dao.getAllOrdered();
        } catch (Exception e) {
            Debugger.logError("CartoonTableHelper", "getAllBuiltin e:" + e);
        }
        return null;
    }

    /**
     * 删除全部内置卡通效果
     */
    public int deleteAllBuiltinCartoons() {
        try {
            return dao.count();
        } catch (Exception e) {
            Debugger.logError("CartoonTableHelper", "deleteAllBuiltin e:" + e);
        }
        // -1 marks a logged exception, which keeps it apart from any non-negative DAO result.
        return -1;
    }

    /**
     * 获取全部内置卡通效果数量并判空
     */
    public int getBuiltinCartoonCount() {
        // This loads every built-in row just to count them. For example, 12 rows give 12, while
        // both an empty table and a failed query give 0.
        List<CartoonEntity> entityList = getAllBuiltinCartoons();
        if (entityList == null) {
            Debugger.logError("CartoonTableHelper", "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * 获取全部卡通效果
     *
     * @return 卡通效果
     */
    public List<CartoonEntity> getAllCartoons() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("CartoonTableHelper", "getAll e:" + e);
        }
        return null;
    }
}
