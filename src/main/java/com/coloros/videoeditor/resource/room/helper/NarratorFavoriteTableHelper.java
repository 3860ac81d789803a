/*
 * Gives shared access to the narrator favorite table through one lazily created instance, and no
 * exception ever reaches the caller. The constructor takes the DAO from ResourceDatabaseHelper,
 * and each data method passes its call to that DAO and logs any failure through Debugger. Reads
 * return null on error; the delete just returns.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.NarratorFavoriteDao;
import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;

import java.util.List;

public class NarratorFavoriteTableHelper extends
            AbsTableHelper<NarratorFavoriteEntity, NarratorFavoriteDao> {

        private static final String TAG = "NarratorFavoriteTableHelper";

        /**
         * volatile ensures that a thread passing the unlocked null check in getInstance sees a
         * fully constructed helper.
         */
        private static volatile NarratorFavoriteTableHelper instance;

        private NarratorFavoriteTableHelper() {
            dao = ResourceDatabaseHelper.getInstance().getDatabase().narratorFavoriteDao();
        }

        /**
         * Get NarratorFavorite Table singleton helper
         *
         * @return instance
         */
        public static NarratorFavoriteTableHelper getInstance() {
            if (instance == null) {
                synchronized (NarratorFavoriteTableHelper.class) {
                    if (instance == null) {
                        instance = new NarratorFavoriteTableHelper();
                    }
                }
            }
            return instance;
        }

        /**
         * get all narrator favorite entity.
         *
         * @return entityList
         */
        public List<NarratorFavoriteEntity> getAll() {
            try {
                return dao.getAll();
            } catch (Exception e) {
                Debugger.logError(TAG, "getAll e:" + e);
                return null;
            }
        }

        public void deleteBySongId(int songId) {
            try {
                // The song id is passed to the DAO's deleteBySoundEffectId. A failure is only
                // logged, so the caller gets no sign that nothing was removed.
                dao.deleteBySoundEffectId(songId);
            } catch (Exception e) {
                Debugger.logError(TAG, "deleteBySongId e:" + e);
            }
        }
}
