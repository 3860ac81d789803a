/*
 * Provides read access to the narrator table through a single lazily built instance. Its DAO comes
 * from ResourceDatabaseHelper when that instance is constructed, and every query goes through it.
 * Lookups are by id, by path, by category, or over all rows. Each one catches any exception, logs
 * it through Debugger, and returns null, so a null result can mean either a failed query or
 * whatever the DAO returns for no match.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.NarratorDao;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.List;

public class NarratorTableHelper extends AbsTableHelper<NarratorEntity, NarratorDao> {

        private static final String TAG = "NarratorTableHelper";

        /**
         * volatile publishes the finished helper to other threads, which getInstance's lock-free
         * first check needs.
         */
        private static volatile NarratorTableHelper instance;

        private NarratorTableHelper() {
            dao = ResourceDatabaseHelper.getInstance().getDatabase().narratorDao();
        }

        /**
         * Get Narrator Table singleton helper
         *
         * @return instance
         */
        public static NarratorTableHelper getInstance() {
            // The lock is held only during first creation; rechecking inside it keeps a single
            // instance when several threads race here.
            if (instance == null) {
                synchronized (NarratorTableHelper.class) {
                    if (instance == null) {
                        instance = new NarratorTableHelper();
                    }
                }
            }
            return instance;
        }

        /**
         * get all narrator entity.
         *
         * @return entityList
         */
        public List<NarratorEntity> getAll() {
            try {
                return dao.getAll();
            } catch (Exception e) {
                Debugger.logError(TAG, "getAll e:" + e);
                return null;
            }
        }

        /**
         * get narrator entity by id
         *
         * @return entity
         */
        public NarratorEntity getEntity(int id) {
            try {
                // The id goes straight to the DAO's findById.
                return dao.findById(id);
            } catch (Exception e) {
                Debugger.logError(TAG, "getEntity e:" + e);
                return null;
            }
        }

        /**
         * get narrator entity by file path
         *
         * @return entity
         */
        public NarratorEntity getEntityByFilePath(String path) {
            try {
                // The path is matched by the DAO's findByName query.
                return dao.findByName(path);
            } catch (Exception e) {
                Debugger.logError(TAG, "getEntityByFilePath e: " + e);
                return null;
            }
        }

        /**
         * get all entity.
         *
         * @return entityList
         */
        public List<NarratorEntity> getEntityList() {
            try {
                // Uses getAllSorted, unlike getAll, which calls the DAO's getAll; the ordering
                // lives in the DAO query.
                return dao.getAllSorted();
            } catch (Exception e) {
                Debugger.logError(TAG, "getEntityByFilePath e: " + e);
                return null;
            }
        }

        /**
         * get List entity By id.
         *
         * @return entityList
         */
        public List<NarratorEntity> getEntityListById(int id) {
            try {
                // The id is passed to findByCategory, so it selects a category and can return
                // several narrator entities.
                return dao.findByCategory(id);
            } catch (Exception e) {
                Debugger.logError(TAG, "getEntityByFilePath e: " + e);
                return null;
            }
        }
}
