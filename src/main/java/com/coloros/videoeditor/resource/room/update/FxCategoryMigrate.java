/*
 * Provides the Fx category DAO's migration step, which changes no stored data and only logs a
 * debug line saying no path update is needed.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FxCategoryDao;

public class FxCategoryMigrate extends BaseDaoMigrateAdapter<FxCategoryDao> {
    public FxCategoryMigrate(FxCategoryDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(FxCategoryDao dao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "FxCategoryMigrate not need update path");
    }
}
