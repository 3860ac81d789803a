/*
 * Implements the Room database for version 1 of the schema. The open helper's delegate creates two
 * tables, each with a unique index on name, and records a schema identity hash. When Room detects
 * a schema change, it drops both tables. On every open it checks the live tables against the
 * expected column and index layout. The invalidation tracker watches both tables. Each DAO is
 * created once, on first request. clearAllTables empties both tables and then compacts the file.
 */
package com.coloros.common.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.coloros.common.room.dao.SDKConfigDao;
import com.coloros.common.room.dao.SDKConfigDao_Impl;
import com.coloros.common.room.dao.SDKResourceDao;
import com.coloros.common.room.dao.SDKResourceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SDKConfigDatabase_Impl extends SDKConfigDatabase {
    // Volatile, read without a lock in the getter. It is written once, under the lock on this.
    private volatile SDKConfigDao configDao;

    private volatile SDKResourceDao resourceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two hash strings are handed to RoomOpenHelper. The first must match the value
        // written into room_master_table, because a mismatch with the stored hash signals a
        // changed schema.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // AUTOINCREMENT means an _id freed by a delete is never reused.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sdkConfigEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `version` TEXT, `dependence_list` TEXT)");
                        // The unique index on name makes a second row with the same non-null name
                        // a conflict. SQLite still allows several rows whose name is NULL.
                        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sdkConfigEntity_name` ON `sdkConfigEntity` (`name`)");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sdkResourceEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `type` TEXT, `version` TEXT, `url_zip` TEXT, `zipMd5` TEXT, `updateTime` TEXT, `download_state` INTEGER NOT NULL, `resource_map` TEXT)");
                        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sdkResourceEntity_name` ON `sdkResourceEntity` (`name`)");
                        // room_master_table holds one row under a fixed id. Replacing that row
                        // keeps the stored identity hash current.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '48cedfc0a1ee2a07c4ca436136e18035')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Room calls this during a destructive migration. Only the two data tables
                        // are dropped, and the callbacks hear about it after both are gone.
                        _db.execSQL("DROP TABLE IF EXISTS `sdkConfigEntity`");
                        _db.execSQL("DROP TABLE IF EXISTS `sdkResourceEntity`");
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onDestructiveMigration(_db);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase _db) {
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // The tracker is set up before the user callbacks run, so those callbacks
                        // can already rely on change tracking.
                        mDatabase = _db;
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                        // This runs before any migration steps.
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                    }

                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(
                            SupportSQLiteDatabase _db) {
                        // Each Column takes a name, a type, a not-null flag, a primary-key
                        // position (0 means not part of the key), a default value and a creation
                        // flag. Here only _id is in the key, at position 1.
                        final HashMap<String, TableInfo.Column> _columnsSdkConfigEntity =
                                new HashMap<String, TableInfo.Column>(4);
                        _columnsSdkConfigEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        _columnsSdkConfigEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                        _columnsSdkConfigEntity.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                        _columnsSdkConfigEntity.put("dependence_list", new TableInfo.Column("dependence_list", "TEXT", false, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSdkConfigEntity = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSdkConfigEntity = new HashSet<TableInfo.Index>(1);
                        _indicesSdkConfigEntity.add(new TableInfo.Index("index_sdkConfigEntity_name", true, Arrays.asList("name")));
                        final TableInfo _infoSdkConfigEntity = new TableInfo("sdkConfigEntity", _columnsSdkConfigEntity, _foreignKeysSdkConfigEntity, _indicesSdkConfigEntity);
                        // This reads the live table's columns, foreign keys and indices. The check
                        // fails if a column is added, missing or retyped, or if the index differs.
                        final TableInfo _existingSdkConfigEntity = TableInfo.read(_db, "sdkConfigEntity");
                        // On a mismatch the result carries "Expected" and "Found" dumps of both
                        // layouts, and opening the database fails with that message.
                        if (!_infoSdkConfigEntity.equals(_existingSdkConfigEntity)) {
                            return new RoomOpenHelper.ValidationResult(false, "sdkConfigEntity(com.coloros.common.room.entity.SDKConfigEntity).\n"
                                    + " Expected:\n" + _infoSdkConfigEntity + "\n"
                                    + " Found:\n" + _existingSdkConfigEntity);
                        }
                        final HashMap<String, TableInfo.Column> _columnsSdkResourceEntity =
                                new HashMap<String, TableInfo.Column>(9);
                        _columnsSdkResourceEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        _columnsSdkResourceEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                        _columnsSdkResourceEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                        _columnsSdkResourceEntity.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                        _columnsSdkResourceEntity.put("url_zip", new TableInfo.Column("url_zip", "TEXT", false, 0, null, 1));
                        _columnsSdkResourceEntity.put("zipMd5", new TableInfo.Column("zipMd5", "TEXT", false, 0, null, 1));
                        _columnsSdkResourceEntity.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, 1));
                        // download_state is the only non-key column marked not null, matching its
                        // NOT NULL in the CREATE statement.
                        _columnsSdkResourceEntity.put("download_state", new TableInfo.Column("download_state", "INTEGER", true, 0, null, 1));
                        _columnsSdkResourceEntity.put("resource_map", new TableInfo.Column("resource_map", "TEXT", false, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSdkResourceEntity = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSdkResourceEntity = new HashSet<TableInfo.Index>(1);
                        _indicesSdkResourceEntity.add(new TableInfo.Index("index_sdkResourceEntity_name", true, Arrays.asList("name")));
                        final TableInfo _infoSdkResourceEntity = new TableInfo("sdkResourceEntity", _columnsSdkResourceEntity, _foreignKeysSdkResourceEntity, _indicesSdkResourceEntity);
                        final TableInfo _existingSdkResourceEntity = TableInfo.read(_db, "sdkResourceEntity");
                        if (!_infoSdkResourceEntity.equals(_existingSdkResourceEntity)) {
                            return new RoomOpenHelper.ValidationResult(false, "sdkResourceEntity(com.coloros.common.room.entity.SDKResourceEntity).\n"
                                    + " Expected:\n" + _infoSdkResourceEntity + "\n"
                                    + " Found:\n" + _existingSdkResourceEntity);
                        }
                        // Valid only when both tables match. The config table is checked first, so
                        // its failure is the one reported.
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "48cedfc0a1ee2a07c4ca436136e18035", "eb407ed71b00da78ed400eed530e53aa");
        // The file name comes from the configuration, which the helper sets to "sdkConfig.db".
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty, sized 0.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers of queries on either table are notified when that table changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sdkConfigEntity","sdkResourceEntity");
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread check runs before any write.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in the second also undoes the
            // first.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `sdkConfigEntity`");
            // Deleting rows leaves the AUTOINCREMENT counters as they are. For example, if the
            // last _id was 7, the next insert gets 8.
            _db.execSQL("DELETE FROM `sdkResourceEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint copies the write-ahead log into the main file before compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller holds an outer
            // transaction, compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SDKConfigDao getSdkConfigDao() {
        // The fast path reads the volatile field without locking. The null re-check under the lock
        // prevents two instances from being created.
        if (configDao != null) {
            return configDao;
        } else {
            synchronized(this) {
                if(configDao == null) {
                    configDao = new SDKConfigDao_Impl(this);
                }
                return configDao;
            }
        }
    }

    @Override
    public SDKResourceDao getSdkResourceDao() {
        if (resourceDao != null) {
            return resourceDao;
        } else {
            synchronized(this) {
                if(resourceDao == null) {
                    resourceDao = new SDKResourceDao_Impl(this);
                }
                return resourceDao;
            }
        }
    }
}
