/*
 * Singleton that binds the generic table helper to the SDK resource DAO of the shared database. It
 * finds a resource either by name or from a dependency entry of an SDK config. The dependency
 * lookup uses only the dependency's name, so its minimum version plays no part in the match.
 */
package com.coloros.common.room.helper;

import android.text.TextUtils;

import com.coloros.common.room.dao.SDKResourceDao;
import com.coloros.common.room.database.SDKConfigDatabaseHelper;
import com.coloros.common.room.entity.SDKConfigEntity;
import com.coloros.common.room.entity.SDKResourceEntity;
import com.coloros.common.utils.Debugger;

public class SDKResourceTableHelper extends AbsTableHelper<SDKResourceEntity, SDKResourceDao> {
    /**
     * Volatile, so the double-checked locking in getInstance publishes only a fully built helper.
     */
    private static volatile SDKResourceTableHelper instance;

    public static SDKResourceTableHelper getInstance() {
        if (instance == null) {
            synchronized (SDKResourceTableHelper.class) {
                if (instance == null) {
                    instance = new SDKResourceTableHelper();
                }
            }
        }
        return instance;
    }

    private SDKResourceTableHelper() {
        // The database is obtained once here, on the first getInstance call.
        dao = SDKConfigDatabaseHelper.getInstance().getDatabase().getSdkResourceDao();
    }

    public SDKResourceEntity getEntityByDependence(SDKConfigEntity.SDKResourceDependence dependence) {
        // A null dependency yields null without a query.
        if (dependence == null) {
            return null;
        }

        return getEntityByName(dependence.getName());
    }

    public SDKResourceEntity getEntityByName(String sdkResourceName) {
        // TextUtils.isEmpty treats null and "" the same, so both return null before the DAO is
        // called.
        if (TextUtils.isEmpty(sdkResourceName)) {
            return null;
        }

        SDKResourceEntity entity = null;
        try {
            entity = dao.findByName(sdkResourceName);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByNameAndType e:" + e);
        }
        // Stays null when no row has that name or the query threw; the error is only logged.
        return entity;
    }

    private static final String TAG = "SDKResourceTableHelper";
}
