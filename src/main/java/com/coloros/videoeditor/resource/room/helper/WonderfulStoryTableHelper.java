/*
 * Provides a lazily created, process-wide helper whose single query reads a story entity by config
 * id from the shared resource database. The config id is passed straight to the DAO's id lookup,
 * and any exception is logged and turned into a null result.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.WonderfulStoryDao;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;

/**
 * "炫赞故事"表格管理类，提供全局使用
 */
public class WonderfulStoryTableHelper extends AbsTableHelper<WonderfulStoryEntity, WonderfulStoryDao> {
    private static final String TAG = "WonderfulStoryTableHelper";
    private static volatile WonderfulStoryTableHelper INSTANCE;

    public static WonderfulStoryTableHelper getInstance() {
        if (INSTANCE == null) {
            // Locking on the class object and rechecking inside ensures only one instance is ever
            // assigned, even when first calls run concurrently.
            synchronized (WonderfulStoryTableHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WonderfulStoryTableHelper();
                }
            }
        }
        return INSTANCE;
    }

    private WonderfulStoryTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().wonderfulStoryDao();
    }

    /**
     * 根据configId获取实体
     *
     * @param configId configId
     * @return WonderfulStoryEntity
     */
    public WonderfulStoryEntity getEntityByConfigId(int configId) {
        try {
            return dao.getById(configId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByConfigId e:" + e);
        }
        return null;
    }
}
