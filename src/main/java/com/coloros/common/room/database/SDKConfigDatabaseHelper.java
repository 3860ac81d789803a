/*
 * Holds one process-wide Room database stored in the file "sdkConfig.db" and the migration
 * adapters bound to its DAOs. getInstance builds the database and both adapters once. Callers then
 * use getDatabase for DAO access, runMigrations to run each adapter, and the three transaction
 * methods, which forward to the database.
 */
package com.coloros.common.room.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.room.BaseDaoMigrateAdapter;

import java.util.ArrayList;
import java.util.List;

public class SDKConfigDatabaseHelper {
    /**
     * Volatile so that a thread reading a non-null value outside the lock sees a fully built
     * helper.
     */
    private volatile static SDKConfigDatabaseHelper instance;
    private SDKConfigDatabase database;
    private List<BaseDaoMigrateAdapter> migrateAdapters = new ArrayList<>();

    private SDKConfigDatabaseHelper() {
        initDatabase();
    }

    public static SDKConfigDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (SDKConfigDatabaseHelper.class) {
                if (instance == null) {
                    instance = new SDKConfigDatabaseHelper();
                }
            }
        }
        return instance;
    }

    private void initDatabase() {
        RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(BaseApplication.getAppContext(), SDKConfigDatabase.class, "sdkConfig.db");
        // Queries may run on the main thread. If no migration path fits the stored schema version,
        // Room drops and recreates the tables, so existing rows are lost.
        database = (SDKConfigDatabase)databaseBuilder.allowMainThreadQueries().fallbackToDestructiveMigration()
                .build();
        // The adapter order here is the order runMigrations uses: config first, then resource.
        migrateAdapters.add(new SdkConfigDaoMigrate(getDatabase().getSdkConfigDao()));
        migrateAdapters.add(new SdkResourceDaoMigrate(getDatabase().getSdkResourceDao()));
    }

    public SDKConfigDatabase getDatabase() {
        return database;
    }

    /**
     * Runs synchronously on the calling thread, and may run on the main thread because main-thread
     * queries are allowed.
     */
    public void runMigrations() {
        for (BaseDaoMigrateAdapter migrateAdapter : migrateAdapters) {
            migrateAdapter.migrate();
        }
    }

    /**
     * Call beginTransaction, then setTransactionSuccessful, then endTransaction. If endTransaction
     * runs without the success mark, SQLite rolls the work back.
     */
    public void beginTransaction() {
        if(database!=null) {
            database.beginTransaction();
        }
    }
    public void setTransactionSuccessful() {
        if(database!=null) {
            database.setTransactionSuccessful();
        }
    }
    public void endTransaction() {
        if(database!=null) {
            database.endTransaction();
        }
    }
}
