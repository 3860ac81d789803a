/*
 * Gives one shared instance for reading caption style rows from the oversea caption style table.
 * The constructor fetches the DAO from ResourceDatabaseHelper. Each query, whether all rows, rows
 * of one subtitle type, or one row by subtitle id, goes to that DAO. Exceptions are caught, logged
 * under the tag "CaptionStyleTableHelper", and turned into a null return.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.OverseaCaptionStyleDao;
import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;

import java.util.List;

public class OverseaCaptionStyleTableHelper extends
        AbsTableHelper<OverseaCaptionStyleEntity, OverseaCaptionStyleDao> {

    /**
     * volatile makes the instance set inside the lock safely visible to threads that read it
     * without locking.
     */
    private static volatile OverseaCaptionStyleTableHelper instance;

    private OverseaCaptionStyleTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().overseaCaptionStyleDao();
    }

    /**
     * Get OverseaCaptionStyle Table singleton helper
     *
     * @return instance
     */
    public static OverseaCaptionStyleTableHelper getInstance() {
        // Double-checked creation: threads skip the lock after the first build, and the inner
        // check rules out a second construction.
        if (instance == null) {
            synchronized (OverseaCaptionStyleTableHelper.class) {
                if (instance == null) {
                    instance = new OverseaCaptionStyleTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all oversea captionStyle entity.
     *
     * @return entityList
     */
    public List<OverseaCaptionStyleEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getAll e:" + e);
            return null;
        }
    }

    /**
     * get List oversea  entity by subtitleType.
     *
     * @return entityList
     */
    public List<OverseaCaptionStyleEntity> getListByType(int subtitleType) {
        try {
            // The subtitle type is passed unchanged to getBySubtitleType, which returns every
            // matching style row.
            return dao.getBySubtitleType(subtitleType);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getAll e:" + e);
            return null;
        }
    }

    /**
     * get oversea entity by subtitle id.
     *
     * @param subtitlesId subtitle id
     * @return entity
     */
    public OverseaCaptionStyleEntity getEntityById(String subtitlesId) {
        try {
            // Unlike most lookups in these helpers, the key here is a String subtitle id, matched
            // by getBySubtitleId.
            return dao.getBySubtitleId(subtitlesId);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getEntityById e:" + e);
            return null;
        }
    }
}
