/*
 * Builds the single Room database instance on first use and hands it to table helpers through
 * getDb. It also exposes null-guarded transaction calls, which callers pair in order: begin, mark
 * successful, end.
 */
package com.heytap.mediascanner.resource.room.helper;

import androidx.room.Room;

import com.coloros.common.base.BaseApplication;
import com.heytap.mediascanner.resource.room.ScanDatabase;

public class ScanDatabaseHelper {
    private static final String TAG = "ScanDatabaseHelper";

    public static final int VERSION_1 = 1;
    public static final int CURRENT_VERSION = VERSION_1;

    private static volatile ScanDatabaseHelper sInstance;

    public static ScanDatabaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (ScanDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new ScanDatabaseHelper();
                }
            }
        }
        return sInstance;
    }

    private static final String DATABASE_NAME = "media_scan.db";

    /**
     * Static, but written only by the private constructor, which the singleton runs once.
     */
    private static ScanDatabase sDb;

    private ScanDatabaseHelper() {
        init();
    }

    private void init() {
        // When the schema version changes with no migration, the destructive fallback drops and
        // recreates the tables. Queries are also allowed on the main thread.
        sDb = Room.databaseBuilder(BaseApplication.getInstance(), ScanDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration().allowMainThreadQueries()
                .build();
    }

    public ScanDatabase getDb() {
        return sDb;
    }

    /**
     * If sDb is null, this call and the next two do nothing.
     */
    public void beginTransaction() {
        if (sDb != null) {
            sDb.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (sDb != null) {
            sDb.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (sDb != null) {
            sDb.endTransaction();
        }
    }
}
