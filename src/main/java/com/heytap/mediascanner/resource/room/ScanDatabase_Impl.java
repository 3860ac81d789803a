/*
 * Builds the SQLite open helper and invalidation tracker for a one-table Room database of
 * labelEntity rows at schema version 1. On creation the delegate builds the table, a unique index
 * on path and Room's master table; on open it records the handle and starts change tracking before
 * user callbacks run. Validation compares the live table with the expected columns and index.
 * clearAllTables empties the table, then checkpoints and vacuums, and labelDao lazily builds one
 * shared LabelDao_Impl.
 */
package com.heytap.mediascanner.resource.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.heytap.mediascanner.resource.room.dao.LabelDao;
import com.heytap.mediascanner.resource.room.dao.LabelDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ScanDatabase_Impl extends ScanDatabase {
  /**
   * Volatile so the unlocked null check in labelDao sees a fully built instance published by
   * another thread.
   */
  private volatile LabelDao _labelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version; the two hash strings after it let
    // RoomOpenHelper tell whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `labelEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `labels` TEXT, `mediaType` INTEGER NOT NULL)");
        // Unique index on path, so inserting an existing path conflicts, which the DAO's INSERT OR
        // REPLACE resolves by replacing the old row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_labelEntity_path` ON `labelEntity` (`path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash passed to RoomOpenHelper below, so later opens can compare
        // them.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46a3524292ca640e88e30a80e91e09a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only on destructive migration; registered callbacks are told after the table is
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `labelEntity`");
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
        // The handle is stored first so the tracker setup and callbacks that follow work on this
        // open database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLabelEntity = new HashMap<String, TableInfo.Column>(4);
        // Arguments: name, SQL type, not-null flag, primary key position (1 for _id, 0 otherwise),
        // no default, and a created-from marker.
        _columnsLabelEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsLabelEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsLabelEntity.put("labels", new TableInfo.Column("labels", "TEXT", false, 0, null, 1));
        _columnsLabelEntity.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLabelEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLabelEntity = new HashSet<TableInfo.Index>(1);
        _indicesLabelEntity.add(new TableInfo.Index("index_labelEntity_path", true, Arrays.asList("path")));
        final TableInfo _infoLabelEntity = new TableInfo("labelEntity", _columnsLabelEntity, _foreignKeysLabelEntity, _indicesLabelEntity);
        final TableInfo _existingLabelEntity = TableInfo.read(_db, "labelEntity");
        // Any difference, such as path turning NOT NULL or the unique index missing, fails
        // validation with both descriptions in the message.
        if (! _infoLabelEntity.equals(_existingLabelEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "labelEntity(com.heytap.mediascanner.resource.room.entity.LabelEntity).\n"
                  + " Expected:\n" + _infoLabelEntity + "\n"
                  + " Found:\n" + _existingLabelEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46a3524292ca640e88e30a80e91e09a6", "d85b438636e3badd3b9dc3099243a8f0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; only labelEntity is watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "labelEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed in the configuration.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `labelEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletion into the main file;
      // VACUUM is skipped while an outer transaction is open, since SQLite refuses VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LabelDao labelDao() {
    // Double-checked locking: once built, the DAO is returned without locking, and the second
    // check under the lock stops two threads each building one.
    if (_labelDao != null) {
      return _labelDao;
    } else {
      synchronized(this) {
        if(_labelDao == null) {
          _labelDao = new LabelDao_Impl(this);
        }
        return _labelDao;
      }
    }
  }
}
