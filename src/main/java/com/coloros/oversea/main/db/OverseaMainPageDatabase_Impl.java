/*
 * Builds the SQLite open helper and invalidation tracker for a Room database that holds the single
 * table oversea_main_page_subtitle. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops, validates and opens that table, and passes it as the callback to the configuration's
 * helper factory. RoomOpenHelper invokes the delegate as the database opens, so onOpen is where
 * the database handle and invalidation tracker become ready, before registered callbacks run.
 * clearAllTables empties the table inside a transaction, then checkpoints the WAL and vacuums once
 * no transaction remains open.
 */
package com.coloros.oversea.main.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class OverseaMainPageDatabase_Impl
  extends OverseaMainPageDatabase
{
  /**
   * Room calls this while setting up the database; the helper it returns routes create, migrate
   * and open events through the delegate below via RoomOpenHelper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version, which RoomOpenHelper compares with the
    // version stored in the file to choose between creating and migrating.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      public void createAllTables(SupportSQLiteDatabase database) {
        // Column names and types here must match onValidateSchema exactly, because validation
        // compares the live table against that expected TableInfo; mId is the sole primary key,
        // and only mId and mSubtitleType are NOT NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS `oversea_main_page_subtitle` (`mEnIconPath` TEXT, `mIconPath` TEXT, `mId` INTEGER NOT NULL, `mInvisibleVersionStr` TEXT, `mMaxVersion` TEXT, `mMinVersion` TEXT, `mRelatedFunction` TEXT, `mShowVersionStr` TEXT, `mStylePath` TEXT, `mSubtitleFileName` TEXT, `mSubtitleId` TEXT, `mSubtitleName` TEXT, `mUpdateTime` TEXT, `mImageUrl` TEXT, `mSubtitleType` INTEGER NOT NULL, PRIMARY KEY(`mId`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash string that is passed to RoomOpenHelper below, so a later open can
        // compare the stored value with the expected one; the fixed id 42 with INSERT OR REPLACE
        // keeps a single row.
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '68e3a055dce4886f2eb9d208b07e5d28')");
      }

      // Runs on destructive migration: it drops the table, then calls onDestructiveMigration on
      // each registered callback, and skips notification when the callback list is null.
      public void dropAllTables(SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `oversea_main_page_subtitle`");
        if (OverseaMainPageDatabase_Impl.this.mCallbacks != null) {
          int size = OverseaMainPageDatabase_Impl.this.mCallbacks.size();
          for(int i = 0; i < size; i++) {
            ((RoomDatabase.Callback)OverseaMainPageDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
          }
        }
      }

      // RoomOpenHelper calls this after createAllTables, so each callback's onCreate sees the
      // table already built.
      protected void onCreate(SupportSQLiteDatabase database) {
        if (OverseaMainPageDatabase_Impl.this.mCallbacks != null) {
          int size = OverseaMainPageDatabase_Impl.this.mCallbacks.size();

          for(int i = 0; i < size; i++) {
            ((RoomDatabase.Callback)OverseaMainPageDatabase_Impl.this.mCallbacks.get(i)).onCreate(database);
          }
        }
      }

      public void onOpen(SupportSQLiteDatabase database) {
        // Set before the callback loop so that any callback using this database finds the handle
        // and invalidation tracker already initialized.
        OverseaMainPageDatabase_Impl.this.mDatabase = database;
        OverseaMainPageDatabase_Impl.this.internalInitInvalidationTracker(database);
        if (OverseaMainPageDatabase_Impl.this.mCallbacks != null) {
          int size = OverseaMainPageDatabase_Impl.this.mCallbacks.size();

          for(int i = 0; i < size; i++) {
            ((RoomDatabase.Callback)OverseaMainPageDatabase_Impl.this.mCallbacks.get(i)).onOpen(database);
          }
        }
      }

      // Called by RoomOpenHelper before migrations run; it drops any FTS sync triggers so
      // migrations can alter tables without them.
      public void onPreMigrate(SupportSQLiteDatabase database) {
        DBUtil.dropFtsSyncTriggers(database);
      }

      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
        // Each Column gives the name, SQL type, not-null flag and primary-key position (0 means
        // not in the key) and has no default value; mId is at key position 1, and mSubtitleType is
        // the other not-null column.
        HashMap columns = new HashMap(15);
        columns.put("mEnIconPath", new TableInfo.Column("mEnIconPath", "TEXT", false, 0, null, 1));
        columns.put("mIconPath", new TableInfo.Column("mIconPath", "TEXT", false, 0, null, 1));
        columns.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1, null, 1));
        columns.put("mInvisibleVersionStr", new TableInfo.Column("mInvisibleVersionStr", "TEXT", false, 0, null, 1));
        columns.put("mMaxVersion", new TableInfo.Column("mMaxVersion", "TEXT", false, 0, null, 1));
        columns.put("mMinVersion", new TableInfo.Column("mMinVersion", "TEXT", false, 0, null, 1));
        columns.put("mRelatedFunction", new TableInfo.Column("mRelatedFunction", "TEXT", false, 0, null, 1));
        columns.put("mShowVersionStr", new TableInfo.Column("mShowVersionStr", "TEXT", false, 0, null, 1));
        columns.put("mStylePath", new TableInfo.Column("mStylePath", "TEXT", false, 0, null, 1));
        columns.put("mSubtitleFileName", new TableInfo.Column("mSubtitleFileName", "TEXT", false, 0, null, 1));
        columns.put("mSubtitleId", new TableInfo.Column("mSubtitleId", "TEXT", false, 0, null, 1));
        columns.put("mSubtitleName", new TableInfo.Column("mSubtitleName", "TEXT", false, 0, null, 1));
        columns.put("mUpdateTime", new TableInfo.Column("mUpdateTime", "TEXT", false, 0, null, 1));
        columns.put("mImageUrl", new TableInfo.Column("mImageUrl", "TEXT", false, 0, null, 1));
        columns.put("mSubtitleType", new TableInfo.Column("mSubtitleType", "INTEGER", true, 0, null, 1));
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        // No foreign keys or indices are expected, so a table that carries either fails the
        // equality check below.
        TableInfo expected = new TableInfo("oversea_main_page_subtitle", columns, foreignKeys, indices);
        // Reads the table's actual structure from the opened database so it can be compared with
        // the expected description.
        TableInfo found = TableInfo.read(database, "oversea_main_page_subtitle");
        boolean matches = expected.equals(found);
        if (!matches) {
          // On mismatch, the message names the table and the SubtitleVO entity, followed by the
          // expected and found descriptions, and RoomOpenHelper reports it as an error.
          return new RoomOpenHelper.ValidationResult(false, "oversea_main_page_subtitle(com.coloros.oversea.main.pojo.SubtitleVO).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      public void onPostMigrate(SupportSQLiteDatabase database) {
      }
    }
      , "68e3a055dce4886f2eb9d208b07e5d28", "c4efe2844161baf07457a0ce1cad9587");
    // Builds the low-level helper configuration from the context and database name with openHelper
    // as the callback, so the factory's helper hands each lifecycle event to RoomOpenHelper.
    SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
  }

  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so the tracker watches only oversea_main_page_subtitle
    // for changes that notify observers.
    HashMap shadowTablesMap = new HashMap(0);
    HashMap viewTables = new HashMap(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"oversea_main_page_subtitle"});
  }

  public void clearAllTables() {
    // Rejects calls on the main thread unless the database allows main-thread queries, since the
    // delete, checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      database.execSQL("DELETE FROM `oversea_main_page_subtitle`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the delete succeeded; if setTransactionSuccessful was not reached,
      // endTransaction rolls the delete back.
      super.endTransaction();
      // Forces a full WAL checkpoint so the deleted pages reach the main database file; the
      // returned cursor is closed at once because only the side effect matters.
      database.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open, for example when clearAllTables is called from within another transaction.
      if (!database.inTransaction()) {
        database.execSQL("VACUUM");
      }
    }
  }
}
