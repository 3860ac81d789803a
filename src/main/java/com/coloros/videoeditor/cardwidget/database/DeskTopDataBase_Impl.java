/*
 * Provides the concrete Room database behind DeskTopDataBase. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates the desktopCardEntity table, records the schema hash and
 * checks the on-disk table against the expected columns. onOpen stores the open connection in
 * mDatabase and starts the invalidation tracker, which watches only desktopCardEntity.
 * clearAllTables empties that table in a transaction and then compacts the file. getDesktopCardDao
 * hands out one shared DAO, built lazily.
 */
package com.coloros.videoeditor.cardwidget.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DeskTopDataBase_Impl extends DeskTopDataBase {
  /**
   * Declared volatile so the unlocked read in getDesktopCardDao sees a fully constructed DAO
   * published by another thread.
   */
  private volatile DesktopCardDao _desktopCardDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1, and the two hash strings let RoomOpenHelper compare
    // this schema with the one stored in room_master_table when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key means a row is identified by the pair (card_id, card_type), so
        // cards with the same id but different types coexist. Only card_id, card_type,
        // card_host_id, current_position and last_update_time are NOT NULL; every other column
        // accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `desktopCardEntity` (`card_id` INTEGER NOT NULL, `card_type` INTEGER NOT NULL, `card_host_id` INTEGER NOT NULL, `layout_name` TEXT, `current_position` INTEGER NOT NULL, `last_update_time` INTEGER NOT NULL, `param` TEXT, `_id` INTEGER, `start_time` INTEGER, `last_time` INTEGER, `theme_title` TEXT, `m_priority` INTEGER, `cover_id` INTEGER, `mediaid_list` TEXT, `prefer_called` INTEGER, `count_video` INTEGER, `count_image` INTEGER, `timelien_date` TEXT, `timelien_date_db` INTEGER, `m_oldpriority` INTEGER, `m_searchtag` TEXT, PRIMARY KEY(`card_id`, `card_type`))");
        // Holds the schema identity hash in a single row, which INSERT OR REPLACE overwrites, so a
        // later open can detect that the schema changed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '24e53a07c8629a6f6e66c3ad93bcf88f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `desktopCardEntity`");
        // mCallbacks is null when no callbacks were registered on the builder, so each loop is
        // guarded.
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
        // The connection is stored and the invalidation tracker is initialised before user
        // callbacks run, so callbacks already see a database ready for tracked queries.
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
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 21 matches the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsDesktopCardEntity = new HashMap<String, TableInfo.Column>(21);
        // The fourth argument is the primary-key position: card_id is 1 and card_type is 2, giving
        // the key order (card_id, card_type), while 0 on the other columns means they are not part
        // of the key.
        _columnsDesktopCardEntity.put("card_id", new TableInfo.Column("card_id", "INTEGER", true, 1, null, 1));
        _columnsDesktopCardEntity.put("card_type", new TableInfo.Column("card_type", "INTEGER", true, 2, null, 1));
        _columnsDesktopCardEntity.put("card_host_id", new TableInfo.Column("card_host_id", "INTEGER", true, 0, null, 1));
        _columnsDesktopCardEntity.put("layout_name", new TableInfo.Column("layout_name", "TEXT", false, 0, null, 1));
        _columnsDesktopCardEntity.put("current_position", new TableInfo.Column("current_position", "INTEGER", true, 0, null, 1));
        _columnsDesktopCardEntity.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", true, 0, null, 1));
        _columnsDesktopCardEntity.put("param", new TableInfo.Column("param", "TEXT", false, 0, null, 1));
        _columnsDesktopCardEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("last_time", new TableInfo.Column("last_time", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("theme_title", new TableInfo.Column("theme_title", "TEXT", false, 0, null, 1));
        _columnsDesktopCardEntity.put("m_priority", new TableInfo.Column("m_priority", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("cover_id", new TableInfo.Column("cover_id", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("mediaid_list", new TableInfo.Column("mediaid_list", "TEXT", false, 0, null, 1));
        _columnsDesktopCardEntity.put("prefer_called", new TableInfo.Column("prefer_called", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("count_video", new TableInfo.Column("count_video", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("count_image", new TableInfo.Column("count_image", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("timelien_date", new TableInfo.Column("timelien_date", "TEXT", false, 0, null, 1));
        _columnsDesktopCardEntity.put("timelien_date_db", new TableInfo.Column("timelien_date_db", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("m_oldpriority", new TableInfo.Column("m_oldpriority", "INTEGER", false, 0, null, 1));
        _columnsDesktopCardEntity.put("m_searchtag", new TableInfo.Column("m_searchtag", "TEXT", false, 0, null, 1));
        // The expected table has no foreign keys and no indices, so adding an index to the table
        // without updating this set would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDesktopCardEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDesktopCardEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDesktopCardEntity = new TableInfo("desktopCardEntity", _columnsDesktopCardEntity, _foreignKeysDesktopCardEntity, _indicesDesktopCardEntity);
        // Reads the actual columns, foreign keys and indices from the open file, and equals
        // compares them with the expected TableInfo.
        final TableInfo _existingDesktopCardEntity = TableInfo.read(_db, "desktopCardEntity");
        if (! _infoDesktopCardEntity.equals(_existingDesktopCardEntity)) {
          // A failed result carries both the expected and the found descriptions, so the
          // mismatching column can be read from the message.
          return new RoomOpenHelper.ValidationResult(false, "desktopCardEntity(com.coloros.videoeditor.cardwidget.database.DesktopCardEntity).\n"
                  + " Expected:\n" + _infoDesktopCardEntity + "\n"
                  + " Found:\n" + _existingDesktopCardEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "24e53a07c8629a6f6e66c3ad93bcf88f", "04e2ed5664552882398c2afb7d876ff7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because the schema has no shadow tables or views, so the tracker observes
    // only desktopCardEntity.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "desktopCardEntity");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the delete, checkpoint and VACUUM block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running the delete inside a transaction removes either all rows or none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `desktopCardEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs only after the transaction ends, so the deleted pages are written
      // back before VACUUM rebuilds the file. VACUUM cannot run inside a transaction, so it is
      // skipped when a caller still holds an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DesktopCardDao getDesktopCardDao() {
    // Fast path without locking; the second null check inside synchronized ensures two racing
    // threads still create only one DesktopCardDao_Impl.
    if (_desktopCardDao != null) {
      return _desktopCardDao;
    } else {
      synchronized(this) {
        if(_desktopCardDao == null) {
          _desktopCardDao = new DesktopCardDao_Impl(this);
        }
        return _desktopCardDao;
      }
    }
  }
}
