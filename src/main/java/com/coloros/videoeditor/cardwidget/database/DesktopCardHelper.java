/*
 * Keeps one lazily created Room database, stored in the file desktop_card.db, and hands out its
 * DesktopCardDao.
 */
package com.coloros.videoeditor.cardwidget.database;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.common.base.BaseApplication;

public class DesktopCardHelper {
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * helper.
     */
    private static volatile DesktopCardHelper instance;

    private DeskTopDataBase database;

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building a database.
     */
    public static DesktopCardHelper getInstance() {
        if (instance == null) {
            synchronized (DesktopCardHelper.class) {
                if (instance == null) {
                    instance = new DesktopCardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the database for its DAO on every call instead of caching it in this helper.
     */
    public DesktopCardDao getDao() {
        return database.getDesktopCardDao();
    }

    private DesktopCardHelper() {
        createDatabase();
    }

    /**
     * fallbackToDestructiveMigration drops and recreates the tables, losing stored cards, when
     * Room finds no migration path for a version change. allowMainThreadQueries lets the DAO's
     * blocking calls run on the main thread.
     */
    private void createDatabase() {
        database = Room.databaseBuilder(BaseApplication.getAppContext(),
                DeskTopDataBase.class,
                "desktop_card.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }

}
