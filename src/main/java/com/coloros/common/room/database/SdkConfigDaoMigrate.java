/*
 * Binds the SDK configuration DAO to the shared migration adapter base. Its migration hook takes
 * no action on the DAO.
 */
package com.coloros.common.room.database;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.room.dao.SDKConfigDao;

public class SdkConfigDaoMigrate extends BaseDaoMigrateAdapter<SDKConfigDao> {

    public SdkConfigDaoMigrate(SDKConfigDao dao) {
       super(dao);
    }

    @Override
    protected void onMigrate(SDKConfigDao mainDao) {


    }
}
