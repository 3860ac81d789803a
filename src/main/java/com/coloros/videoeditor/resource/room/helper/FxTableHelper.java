/*
 * Reads, deletes and creates special effect rows through a DAO from the shared resource database.
 * Rows can be looked up by int id, by file path or by category, or read as the whole table or just
 * the built-in rows. Failed queries are logged and return null, and the built-in delete returns -1
 * on failure. getOrCreateEffect chains the id lookup with a field-by-field copy from a
 * SpecialEffectVO and the inherited insert. getBuiltinEffectCount counts the built-in list and
 * returns 0 when that list is null.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.oversea.main.pojo.SpecialEffectVO;
import com.coloros.videoeditor.resource.room.dao.FxDao;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.List;

/**
 * 特效表相关操作
 **/
public class FxTableHelper extends AbsTableHelper<FxEntity, FxDao> {
    private static volatile FxTableHelper instance = null;

    public static FxTableHelper getInstance() {
        // The first check avoids the lock after creation. The second check, inside the lock, stops
        // a racing thread from building a second helper.
        if (instance == null) {
            synchronized (FxTableHelper.class) {
                if (instance == null) {
                    instance = new FxTableHelper();
                }
            }
        }
        return instance;
    }

    private FxTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().fxDao();
    }

    /**
     * 获取全部内置特效
     *
     * @return 特效
     */
    public List<FxEntity> getAllBuiltinEffects() {
        try {
            return dao.getAllBuiltin();
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "getAllBuiltin e:" + e);
        }
        return null;
    }

    /**
     * 删除全部内置特效
     */
    public int deleteAllBuiltinEffects() {
        try {
            return dao.deleteAllBuiltin();
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "deleteAllBuiltin e:" + e);
        }

        // -1 marks a logged exception, which is distinct from any row count the DAO reports.
        return -1;
    }

    /**
     * 获取全部内置特效数量并判空
     */
    public int getBuiltinEffectCount() {
        // For example, 5 built-in rows give 5. A failed query gives null here, and that becomes 0,
        // the same as an empty set.
        List<FxEntity> entityList = getAllBuiltinEffects();
        if (entityList == null) {
            Debugger.logError("FxTableHelper", "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * 获取全部特效
     *
     * @return 特效
     */
    public List<FxEntity> getAllEffects() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "getAll e:" + e);
        }
        return null;
    }

    /**
     * 通过ID找到特效
     *
     * @param id id
     * @return 特效
     */
    public FxEntity getEffectById(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "getEntityByFxId e:" + e);
        }
        return null;
    }

    /**
     * 通过文件路径找到特效
     *
     * @param filePath filePath
     * @return 特效
     */
    public FxEntity getEffectByFilePath(String filePath) {
        try {
            return dao.getByFilePath(filePath);
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "getEntityByFilePath e:" + e);
        }
        return null;
    }

    /**
     * 通过分类ID找到特效
     *
     * @param categoryId categoryId
     * @return 特效
     */
    public List<FxEntity> getEffectsByCategory(int categoryId) {
        try {
            // Null means the query failed, not that the category has no effects.
            return dao.getByCategory(categoryId);
        } catch (Exception e) {
            Debugger.logError("FxTableHelper", "getEntityListByCategory e:" + e);
        }
        return null;
    }

    public FxEntity getOrCreateEffect(SpecialEffectVO vo) {
        //查询是否存在
        FxEntity entity = getEffectById(vo.getId());
        // A lookup that threw also comes back as null, so a new row is then built and inserted
        // even if one exists.
        if (entity == null) {
            //创建这个entity
            entity = new FxEntity();
            // The VO id used for the lookup is stored as the new entity's fxId. Later lookups with
            // the same VO id depend on how the DAO's getById maps that id.
            entity.setFxId(vo.getId());
            entity.setChName(vo.getChName());
            entity.setEnName(vo.getEnName());
            // The VO's file and icon paths are stored in the entity's URL fields.
            entity.setFileUrl(vo.getFilePath());
            entity.setCategoryId(vo.getCategoryId());
            entity.setVersion(vo.getVersion());
            entity.setDuration(vo.getDuration());
            entity.setZhName(vo.getZhName());
            entity.setIconUrl(vo.getIconPath());
            // The entity is returned whether or not insert succeeds.
            insert(entity);
        }
        return entity;
    }
}
