/*
 * Implements the Room database over two tables: one maps each download URL to a local file path
 * and content length, and the other stores per-part download progress for each file.
 * createOpenHelper wraps a schema-version-1 delegate in a RoomOpenHelper and hands it to the
 * configured SQLite open-helper factory. The delegate creates, drops and validates the tables. On
 * open, the delegate stores the database in mDatabase and starts the invalidation tracker, which
 * watches both tables. clearAllTables empties both tables in one transaction, then checkpoints the
 * write-ahead log and compacts the file.
 */
package com.coloros.common.networklib.db;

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
import java.util.Set;

public final class DownloadDb_Impl extends DownloadDb {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 1. The first hash string passed after it is the same
        // identity hash that createAllTables writes into room_master_table, so an existing file
        // built from a different schema is detected on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // url is the primary key, so each URL maps to exactly one file path; inserting the
                // same URL again conflicts with the existing row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_url_file_map` (`url` TEXT NOT NULL, `filePath` TEXT NOT NULL, `mContentLength` INTEGER NOT NULL, PRIMARY KEY(`url`))");
                // The composite key (filePath, partIndex) stores one row per part of a file, so
                // one file split into three parts has rows with partIndex 0, 1 and 2, or whatever
                // values the caller uses.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_download_info` (`filePath` TEXT NOT NULL, `partIndex` INTEGER NOT NULL, `startPos` INTEGER NOT NULL, `endPos` INTEGER NOT NULL, `downloadSize` INTEGER NOT NULL, `mFinish` INTEGER NOT NULL, PRIMARY KEY(`filePath`, `partIndex`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for the fixed id, so re-running table
                // creation overwrites the stored hash instead of adding a second one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '54243a7acb0c6c7a7917bb54d535b51f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two data tables are dropped; room_master_table stays, and registered
                // callbacks are then told that a destructive migration happened.
                _db.execSQL("DROP TABLE IF EXISTS `tb_url_file_map`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_download_info`");
                // mCallbacks is null when no callbacks were registered, so every loop over it is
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
                // mDatabase is assigned and the tracker is initialized before user callbacks run,
                // so a callback's onOpen already sees a usable database.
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
                // The Column arguments are name, type, notNull, primary-key position (1-based, 0
                // for a non-key column), default value and creation source; they must match the
                // CREATE TABLE statement exactly.
                final HashMap<String, TableInfo.Column> _columnsTbUrlFileMap = new HashMap<String, TableInfo.Column>(3);
                _columnsTbUrlFileMap.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
                _columnsTbUrlFileMap.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
                _columnsTbUrlFileMap.put("mContentLength", new TableInfo.Column("mContentLength", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbUrlFileMap = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbUrlFileMap = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbUrlFileMap = new TableInfo("tb_url_file_map", _columnsTbUrlFileMap, _foreignKeysTbUrlFileMap, _indicesTbUrlFileMap);
                final TableInfo _existingTbUrlFileMap = TableInfo.read(_db, "tb_url_file_map");
                // Any difference from the table actually on disk returns an invalid result with
                // the expected and found schemas, and Room then fails the open instead of using a
                // mismatched table.
                if (!_infoTbUrlFileMap.equals(_existingTbUrlFileMap)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_url_file_map(com.coloros.common.networklib.db.beans.UrlFileMapEntity).\n"
                            + " Expected:\n" + _infoTbUrlFileMap + "\n"
                            + " Found:\n" + _existingTbUrlFileMap);
                }
                final HashMap<String, TableInfo.Column> _columnsTbDownloadInfo = new HashMap<String, TableInfo.Column>(6);
                _columnsTbDownloadInfo.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1, null, 1));
                // Key positions 1 for filePath and 2 for partIndex mirror the order in PRIMARY
                // KEY(filePath, partIndex); swapping them would fail validation.
                _columnsTbDownloadInfo.put("partIndex", new TableInfo.Column("partIndex", "INTEGER", true, 2, null, 1));
                _columnsTbDownloadInfo.put("startPos", new TableInfo.Column("startPos", "INTEGER", true, 0, null, 1));
                _columnsTbDownloadInfo.put("endPos", new TableInfo.Column("endPos", "INTEGER", true, 0, null, 1));
                _columnsTbDownloadInfo.put("downloadSize", new TableInfo.Column("downloadSize", "INTEGER", true, 0, null, 1));
                _columnsTbDownloadInfo.put("mFinish", new TableInfo.Column("mFinish", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbDownloadInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbDownloadInfo = new TableInfo("tb_download_info", _columnsTbDownloadInfo, _foreignKeysTbDownloadInfo, _indicesTbDownloadInfo);
                final TableInfo _existingTbDownloadInfo = TableInfo.read(_db, "tb_download_info");
                if (!_infoTbDownloadInfo.equals(_existingTbDownloadInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_download_info(com.coloros.common.networklib.db.beans.DownloadInfoEntity).\n"
                            + " Expected:\n" + _infoTbDownloadInfo + "\n"
                            + " Found:\n" + _existingTbDownloadInfo);
                }
                // Both tables matched their expected schema, so the open may proceed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "54243a7acb0c6c7a7917bb54d535b51f", "b2e07329abc0c5796debe61b78868302");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no full-text shadow tables or views, so the
        // tracker watches only the two named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_url_file_map","tb_download_info");
    }

    @Override
    public void clearAllTables() {
        // Clearing blocks on disk I/O, so it is rejected on the main thread unless the database
        // was built to allow that.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves either both tables cleared
            // or neither.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tb_url_file_map`");
            _db.execSQL("DELETE FROM `tb_download_info`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is closed even if a delete throws.
            super.endTransaction();
            // A full checkpoint moves write-ahead-log pages into the main file before compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
