package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.resource.room.dao.TemplateDao;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Provider database data parsing Class. The operation Mainly be used on TemplateDao
 *
 */
public class TemplateTableHelper extends AbsTableHelper<TemplateEntity, TemplateDao> {

    private static final String TAG = "TemplateTableHelper";

    /**
     * volatile with the second null check under the lock publishes one fully constructed helper.
     */
    private static volatile TemplateTableHelper instance;

    private TemplateTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().templateDao();
    }

    /**
     * Get Template Table singleton helper
     *
     * @return instance
     */
    public static TemplateTableHelper getInstance() {
        if (instance == null) {
            synchronized (TemplateTableHelper.class) {
                if (instance == null) {
                    instance = new TemplateTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all builtin templates.
     *
     * @return entityList
     */
    public List<TemplateEntity> getAllBuiltin() {
        // null on any DAO exception, and getAllBuiltinSize turns that null into 0.
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAllBuiltin e:" + e);
            return null;
        }
    }

    /**
     * Get all builtin numbers involved
     *
     * @return size
     */
    public int getAllBuiltinSize() {
        // A failed query and an empty table both give 0.
        List<TemplateEntity> entityList = getAllBuiltin();
        if (entityList == null) {
            Debugger.logError(TAG, "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * Delete all builtin templates.
     *
     * @return result
     */
    public int deleteAllBuiltin() {
        // Returns -1 on any exception, so failure stays apart from a zero result.
        try {
            return dao.count();
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteAllBuiltin e:" + e);
            return -1;
        }
    }

    /**
     * All resources
     *
     * @return entityList
     */
    public List<TemplateEntity> getAll() {
        // Backed by getAllTemplates, while getAllBuiltin uses the DAO's getAll.
        try {
            return dao.getAllTemplates();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return null;
        }
    }

    /**
     * get List entity By selected Category.
     *
     * @param category selected
     * @return entityList
     */
    public List<TemplateEntity> getResourceListsFilterType(int category) {
        try {
            List<TemplateEntity> entities = new ArrayList<>();
            // During the offline period the period-specific category query is used. Either way the
            // list then goes through the zhName de-duplication below.
            if (TimeUtil.isOfflinePeriod()) {
                entities = dao.getDownloadedTemplatesByShowType(category);
            } else {
                entities = dao.getTemplatesByShowType(category);
            }
            // drop entries with a duplicate Chinese name
            entities = entities.stream().collect(
                        Collectors.collectingAndThen(
                                Collectors.toCollection(
                                        () -> createZhNameSortedSet()),
                                ArrayList::new
                            )
                    );
            // Every kept template is logged at debug level, one call per entry.
            for (int i = 0; i < entities.size(); i++) {
                Debugger.logDebug(TAG, " template = " + entities.get(i).toString());
            }
            return entities;
        } catch (Exception e) {
            Debugger.logError(TAG, "getResourceListsFilterType e:" + e);
            return null;
        }
    }

    /**
     * The set compares entries by zhName only. An entry whose zhName equals one already added is
     * dropped and the first is kept, and the output is sorted by zhName rather than in DAO order.
     * Example: zhNames B, A, B give [A, B] with the first B kept. A null zhName throws on
     * insertion, so the whole call returns null.
     */
    private static TreeSet<TemplateEntity> createZhNameSortedSet() {
        return new TreeSet<>(Comparator.comparing((TemplateEntity template) -> template.getZhName()));
    }

    /**
     * Get all resource numbers involved
     *
     * @return size
     */
    public int getAllResourceSize() {
        // A failed query and an empty result both give 0.
        List<TemplateEntity> entityList = getAll();
        if (entityList == null) {
            Debugger.logError(TAG, "getAllResourceSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * get List entity By id.
     *
     * @param id selected
     * @return entityList
     */
    public List<TemplateEntity> getEntityListById(int id) {
        // The id goes to getRecentTemplatesByShowType. null on failure.
        try {
            return dao.getRecentTemplatesByShowType(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityById e:" + e);
            return null;
        }
    }

    /**
     * get TemplateEntity
     *
     * @return entity
     */
    public TemplateEntity getEntity(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntity e:" + e);
            return null;
        }
    }

    /**
     * isBuiltIn
     *
     * @return result
     */
    public boolean isBuiltIn(int id) {
        // Only a flag value of exactly 1 counts as built-in. If getById yields null, the
        // dereference throws and the catch reports false.
        try {
            return dao.getById(id).getIsBuiltin() == 1;
        } catch (Exception e) {
            Debugger.logError(TAG, "isBuiltIn e:" + e);
            return false;
        }
    }

    /**
     * Get DownloadState By ID
     *
     * @return DownloadState
     */

    public int getDownloadStateById(int id) {
        // Returns -1 when getEntity gives null, whether the id is unknown or the query failed.
        // Otherwise it returns the stored download state.
        TemplateEntity entity = getEntity(id);
        if (entity == null) {
            return -1;
        }

        return entity.getDownloadState();
    }

    public List<TemplateEntity> getNoIconEntityList() {
        try {
            // null on any exception, distinct from an empty list.
            return dao.getNotDownloadedTemplates();
        } catch (Exception e) {
            Debugger.logError(TAG, "getNoIconEntityList e:" + e);
            return null;
        }
    }

    /**
     * Delete template by template id.
     *
     * @return result, -1 on error
     */

    public int deleteTemplateById(int id) {
        // Returns -1 on any exception, so failure stays apart from the DAO's own result.
        try {
            return dao.deleteByTemplateId(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteTemplateByTemplateId e: " + e);
            return -1;
        }
    }
}
