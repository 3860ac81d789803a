/*
 * Lazily created singleton that binds the generic table helper to the SDK config DAO of the shared
 * database. It adds a lookup by SDK name that returns null instead of throwing.
 */
package com.coloros.common.room.helper;

import com.coloros.common.room.dao.SDKConfigDao;
import com.coloros.common.room.database.SDKConfigDatabaseHelper;
import com.coloros.common.room.entity.SDKConfigEntity;
import com.coloros.common.utils.Debugger;

public class SDKConfigTableHelper extends AbsTableHelper<SDKConfigEntity, SDKConfigDao> {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * helper.
     */
    private static volatile SDKConfigTableHelper instance;

    public static SDKConfigTableHelper getInstance() {
        if (instance == null) {
            synchronized (SDKConfigTableHelper.class) {
                if (instance == null) {
                    instance = new SDKConfigTableHelper();
                }
            }
        }
        return instance;
    }

    private SDKConfigTableHelper() {
        // The database is reached on the first getInstance call, so that call bears the cost of
        // opening it.
        dao = SDKConfigDatabaseHelper.getInstance().getDatabase().getSdkConfigDao();
    }

    /**
     * Returns 0 without touching the DAO; getCount below does the same.
     */
    public int clear() {
        return 0;
    }

    public int getCount() {
        // Because this is 0, SDKConfigManager.importBuiltinConfig never takes its early return.
        return 0;
    }

    public SDKConfigEntity getEntityBySdkName(String sdkName) {
        try {
            return dao.findByName(sdkName);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityBySDKName e:" + e);
        }
        // Null when no row matches or the query threw.
        return null;
    }

    private static final String TAG = "SDKConfigTableHelper";
}
