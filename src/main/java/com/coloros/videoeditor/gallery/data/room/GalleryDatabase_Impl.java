/*
 * Implements the Room database for schema version 1 with a single table, AlbumStoryEntity. Room
 * calls createOpenHelper to get the SQLite helper. That helper's delegate creates, drops and
 * validates the table and relays lifecycle events to registered callbacks.
 * createInvalidationTracker lets observers learn of changes to the table, clearAllTables empties
 * it, and getStoryMemoryDao lazily builds the single DAO instance that reads and writes its rows.
 */
package com.coloros.videoeditor.gallery.data.room;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class GalleryDatabase_Impl extends GalleryDatabase {
    // Volatile so that a DAO built under the lock in getStoryMemoryDao is seen fully by other
    // threads.
    private volatile StoryMemoryDao storyMemoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 is the schema version Room checks against the file. The
        // identity hash passed after the delegate is checked against room_master_table when the
        // database opens.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column types and NOT NULL flags here must agree with the columns expected in
                // onValidateSchema, since validation compares the two.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AlbumStoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_time` INTEGER NOT NULL, `last_time` INTEGER NOT NULL, `theme_title` TEXT, `m_priority` INTEGER NOT NULL, `cover_id` INTEGER NOT NULL, `mediaid_list` TEXT, `prefer_called` INTEGER NOT NULL, `count_video` INTEGER NOT NULL, `count_image` INTEGER NOT NULL, `timelien_date` TEXT, `timelien_date_db` INTEGER NOT NULL, `m_oldpriority` INTEGER NOT NULL, `m_searchtag` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 of room_master_table stores the identity hash that Room compares on open.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3690d0ad086c8b196a7d752350750e1a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this during destructive migration, which the helper enables;
                // registered callbacks then get onDestructiveMigration with the emptied database.
                db.execSQL("DROP TABLE IF EXISTS `AlbumStoryEntity`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs after the tables are first created and forwards the new database to each
                // registered callback.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored and invalidation tracking is set up before callbacks
                // run, so callbacks see a usable database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before a migration step runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected AlbumStoryEntity schema and compares it with what the file
                // actually contains.
                final HashMap<String, TableInfo.Column> _columnsAlbumStoryEntity = new HashMap<>(14);
                // Arguments are name, SQL type, not-null flag, primary key position, default value
                // and creation source; _id alone has primary key position 1, the rest use 0.
                _columnsAlbumStoryEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsAlbumStoryEntity.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("last_time", new TableInfo.Column("last_time", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("theme_title", new TableInfo.Column("theme_title", "TEXT", false, 0, null, 1));
                _columnsAlbumStoryEntity.put("m_priority", new TableInfo.Column("m_priority", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("cover_id", new TableInfo.Column("cover_id", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("mediaid_list", new TableInfo.Column("mediaid_list", "TEXT", false, 0, null, 1));
                _columnsAlbumStoryEntity.put("prefer_called", new TableInfo.Column("prefer_called", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("count_video", new TableInfo.Column("count_video", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("count_image", new TableInfo.Column("count_image", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("timelien_date", new TableInfo.Column("timelien_date", "TEXT", false, 0, null, 1));
                _columnsAlbumStoryEntity.put("timelien_date_db", new TableInfo.Column("timelien_date_db", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("m_oldpriority", new TableInfo.Column("m_oldpriority", "INTEGER", true, 0, null, 1));
                _columnsAlbumStoryEntity.put("m_searchtag", new TableInfo.Column("m_searchtag", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumStoryEntity = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesAlbumStoryEntity = new HashSet<>(0);
                final TableInfo _infoAlbumStoryEntity = new TableInfo("AlbumStoryEntity", _columnsAlbumStoryEntity, _foreignKeysAlbumStoryEntity, _indicesAlbumStoryEntity);
                // TableInfo.read loads the live table definition. Any difference, such as a TEXT
                // column turned INTEGER or a dropped NOT NULL, fails validation with an
                // Expected/Found message.
                final TableInfo _existingAlbumStoryEntity = TableInfo.read(db, "AlbumStoryEntity");
                if (!_infoAlbumStoryEntity.equals(_existingAlbumStoryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "AlbumStoryEntity(com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory).\n"
                            + " Expected:\n" + _infoAlbumStoryEntity + "\n"
                            + " Found:\n" + _existingAlbumStoryEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "3690d0ad086c8b196a7d752350750e1a", "26a44de7c741da662fdce5239865a6c3");
        // The helper is named by configuration.name, the file name given to the builder, and uses
        // the callback above for create, upgrade and open events.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only AlbumStoryEntity is observed; the empty maps mean there are no shadow or view
        // tables.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "AlbumStoryEntity");
    }

    @Override
    public void clearAllTables() {
        // Checks the calling thread through Room, then deletes every row in one transaction.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AlbumStoryEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction ends, a full WAL checkpoint writes pending pages into the main
            // file. VACUUM, which SQLite refuses inside a transaction, runs only when no outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public StoryMemoryDao getStoryMemoryDao() {
        // The fast path skips the lock once the DAO exists; the second null check under the lock
        // stops two threads from each building one.
        if (storyMemoryDao != null) {
            return storyMemoryDao;
        } else {
            synchronized (this) {
                if (storyMemoryDao == null) {
                    storyMemoryDao = new StoryMemoryDao_Impl(this);
                }
                return storyMemoryDao;
            }
        }
    }
}
