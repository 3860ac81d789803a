/*
 * Finds cloud effect processing results through a DAO from the shared resource database. A result
 * can be looked up by file path alone, or by file path together with an int type. Both lookups log
 * any exception and return null, so a missing result and a failed query look the same to the
 * caller.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.CloudEffectDao;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;

/**
 * 云端效果处理结果表相关操作
 **/
public class CloudEffectHelper extends AbsTableHelper<CloudEffectDealResultEntity, CloudEffectDao> {
    private static volatile CloudEffectHelper instance = null;

    public static CloudEffectHelper getInstance() {
        // The check is repeated inside the class lock so that two racing threads still build only
        // one helper.
        if (instance == null) {
            synchronized (CloudEffectHelper.class) {
                if (instance == null) {
                    instance = new CloudEffectHelper();
                }
            }
        }
        return instance;
    }

    private CloudEffectHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().cloudEffectDao();
    }

    /**
     * 通过path和type找到对应的云端效果
     * @param path path
     * @param type type
     * @return 云端效果
     */
    public CloudEffectDealResultEntity getDealResultByFilePathAndType(String path, int type) {
        try {
            // The type narrows the match. Several results can share one path, and this picks the
            // one with the given type.
            return dao.findByKeyAndType(path, type);
        } catch (Exception e) {
            Debugger.logError("CloudEffectHelper", "getEntityByFilePath e:" + e);
        }
        return null;
    }

    /**
     * 通过path找到对应的云端效果
     * @param path path
     * @return 云端效果
     */
    public CloudEffectDealResultEntity getDealResultByFilePath(String path) {
        try {
            return dao.findByKey(path);
        } catch (Exception e) {
            Debugger.logError("CloudEffectHelper", "getEntityByFilePath e:" + e);
        }
        return null;
    }
}
