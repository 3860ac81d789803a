/*
 * Migration hook for NarratorFavoriteDao whose onMigrate reads and writes nothing. It only logs,
 * under the shared BaseDaoMigrateAdapter tag, that no path needs converting.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.NarratorFavoriteDao;

public class NarratorFavoriteMigrate extends BaseDaoMigrateAdapter<NarratorFavoriteDao> {
    public NarratorFavoriteMigrate(NarratorFavoriteDao narratorFavoriteDao) {
        super(narratorFavoriteDao);
    }

    @Override
    public void onMigrate(NarratorFavoriteDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "NarratorFavoriteMigrate not need update path");
    }
}
