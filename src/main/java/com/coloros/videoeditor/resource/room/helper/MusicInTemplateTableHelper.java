/*
 * Gives the rest of the program one shared access point to the music-in-template table. The first
 * getInstance call builds the only instance, and its constructor takes the DAO from
 * ResourceDatabaseHelper's database; every later lookup or delete is passed straight to that DAO.
 * Errors never reach the caller: each data method catches any exception, logs it through Debugger,
 * and returns null, or simply returns in the case of the delete.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.MusicInTemplateDao;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;

import java.util.List;

/**
 * Provider database data parsing Class. The
 * operation Mainly be used on MusicInTemplateDao
 *
 */
public class MusicInTemplateTableHelper
        extends AbsTableHelper<MusicInTemplateEntity, MusicInTemplateDao> {

    private static final String TAG = "MusicInTemplateTableHelper";

    /**
     * volatile makes a fully built helper visible to other threads as soon as the reference is
     * set, which the unlocked first check in getInstance relies on.
     */
    private static volatile MusicInTemplateTableHelper instance;

    private MusicInTemplateTableHelper() {
        // Because the DAO is fetched here, ResourceDatabaseHelper must be able to supply its
        // database when getInstance first runs; the same dao is then reused for every call.
        dao = ResourceDatabaseHelper.getInstance().getDatabase().musicInTemplateDao();
    }

    /**
     * Get MusicInTemplate Table singleton helper
     *
     * @return instance
     */
    public static MusicInTemplateTableHelper getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (MusicInTemplateTableHelper.class) {
                if (instance == null) {
                    instance = new MusicInTemplateTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * get all MusicInTemplate music.
     *
     * @return entityList
     */
    public List<MusicInTemplateEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            // A null result here means the query threw, so callers must check for null before
            // using the list.
            return null;
        }
    }

    public void deleteById(long id){
        try {
            dao.deleteById(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
        }
    }

    public MusicInTemplateEntity getEntityById(long id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntity e:" + e);
            return null;
        }
    }

    /**
     * get MusicInTemplateEntity
     *
     * @return entity
     */

    public MusicInTemplateEntity getEntityByFilePath(String path) {
        try {
            return dao.getByPath(path);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e: " + e);
            return null;
        }
    }

    /**
     * get MusicInTemplateEntity
     *
     * @return entity
     */
    public MusicInTemplateEntity getEntityByKey(String key) {
        try {
            return dao.getByName(key);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntity e:" + e);
            return null;
        }
    }

}
