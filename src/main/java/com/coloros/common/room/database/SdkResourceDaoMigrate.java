/*
 * Rewrites stored resource file paths for every SDK resource row. Each value in an entity's
 * resource path map is passed through convertToOplusPath. When the converter returns a non-empty
 * path, that path replaces the old one. Entities with at least one replaced path are collected and
 * written back through updateAll.
 */
package com.coloros.common.room.database;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.room.dao.SDKResourceDao;
import com.coloros.common.room.entity.SDKResourceEntity;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地资源路径替换
 */
class SdkResourceDaoMigrate extends BaseDaoMigrateAdapter<SDKResourceDao> {
    public SdkResourceDaoMigrate(SDKResourceDao dao) {
        super(dao);
    }

    @Override
    protected void onMigrate(SDKResourceDao sdkResourceDao) {
        List<SDKResourceEntity> resourceEntities = sdkResourceDao.findAll();
        List<SDKResourceEntity> changeResourceMaps = new ArrayList();
        // A null or empty result from findAll leaves the database untouched.
        if (resourceEntities != null && !resourceEntities.isEmpty()) {
            for (SDKResourceEntity resourceEntity : resourceEntities) {
                boolean changed = false;

                Map<String, String> pathMap = resourceEntity.getResourcePathMap();
                if (pathMap != null && !pathMap.isEmpty()) {
                    for (Map.Entry<String, String> modelPathEntry : pathMap.entrySet()) {
                        // A null or empty return means the path needs no change, so the original
                        // value stays.
                        String rePath = PackNameChangeMigrateUtils.convertToOplusPath(modelPathEntry.getValue());
                        if (!TextUtils.isEmpty(rePath)) {
                            // Replacing the value of a key that already exists does not change the
                            // map's structure, so the iteration continues safely.
                            pathMap.put(modelPathEntry.getKey(), rePath);
                            changed = true;
                        }
                    }
                    if (changed) {
                        changeResourceMaps.add(resourceEntity);
                    }
                }

                // Stays -1 when nothing has been collected, so the log shows that no update ran.
                int rlt = -1;
                if (!changeResourceMaps.isEmpty()) {
                    // The whole list collected up to this entity is passed in, so entities
                    // collected earlier are written again on later turns.
                    rlt = sdkResourceDao.updateAll(changeResourceMaps);
                }
                Debugger.logDebug("BaseDaoMigrateAdapter", "SdkResourceDaoMigrate size:" + changeResourceMaps.size() + ",rlt:" + rlt);
            }
        }
    }
}
