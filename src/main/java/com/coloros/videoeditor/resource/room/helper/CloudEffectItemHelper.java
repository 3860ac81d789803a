/*
 * Lists cloud effect entries of one int type through a DAO from the shared resource database. One
 * lazily created instance holds the DAO. A failed query is logged and gives null rather than an
 * empty list.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.CloudEffectItemDao;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;

import java.util.List;

/**
 * 云端效果表相关操作
 **/
public class CloudEffectItemHelper extends AbsTableHelper<CloudEffectEntity, CloudEffectItemDao> {
    private static volatile CloudEffectItemHelper instance = null;

    public static CloudEffectItemHelper getInstance() {
        // This is double-checked locking on the class. The volatile field makes the unlocked read
        // safe.
        if (instance == null) {
            synchronized (CloudEffectItemHelper.class) {
                if (instance == null) {
                    instance = new CloudEffectItemHelper();
                }
            }
        }
        return instance;
    }

    private CloudEffectItemHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().cloudEffectItemDao();
    }

    /**
     * 通过类型找到一组云端效果
     * @param type type
     * @return 云端效果
     */
    public List<CloudEffectEntity> getEffectsByType(int type) {
        try {
            // Null means the query threw. A type with no entries gives whatever the DAO returns
            // for no matches.
            return dao.findByEffectType(type);
        } catch (Exception e) {
            Debugger.logError("CloudEffectHelper", "getEntityByFilePath e:" + e);
        }
        return null;
    }

}
