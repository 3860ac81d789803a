/*
 * Creates and checks the SQLite schema behind StorageDatabase for drafts, exported works, video
 * caches and local stickers, and hands out one DAO object per kind. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured SupportSQLiteOpenHelper factory. The delegate builds
 * the four tables plus room_master_table on first create, drops them on destructive migration, and
 * on every open records the database and starts the invalidation tracker before user callbacks
 * run. After migrations, onValidateSchema compares each live table with an expected TableInfo and
 * reports the first mismatch. createInvalidationTracker must list the same four table names, and
 * clearAllTables empties them in one transaction, then checkpoints and vacuums the file.
 */
package com.coloros.videoeditor.base.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.dao.DraftDao_Impl;
import com.coloros.videoeditor.base.room.dao.LocalStickerDao;
import com.coloros.videoeditor.base.room.dao.LocalStickerDao_Impl;
import com.coloros.videoeditor.base.room.dao.VideoCacheDao;
import com.coloros.videoeditor.base.room.dao.VideoCacheDao_Impl;
import com.coloros.videoeditor.base.room.dao.WorksDao;
import com.coloros.videoeditor.base.room.dao.WorksDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StorageDatabase_Impl extends StorageDatabase {

    /**
     * The accessor methods below create the DAO instances on first use and cache them in these
     * fields, which stay null until then. volatile makes a DAO written inside the synchronized
     * block visible to threads that read the field on the unsynchronized fast path.
     */
    private volatile DraftDao _draftDao;

    private volatile WorksDao _worksDao;

    private volatile VideoCacheDao _videoCacheDao;

    private volatile LocalStickerDao _localStickerDao;

    /**
     * Builds the open helper Room uses for every connection. The delegate's hooks run inside that
     * helper's create, upgrade and open callbacks, so any schema change here must be matched in
     * createAllTables, in onValidateSchema and in the identity hash.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 9 passed to the delegate is the schema version stored in the database file; an
        // existing file with a lower version goes through migrations and then onValidateSchema.
        // The first string after the delegate must equal the value inserted into room_master_table
        // below, because on open RoomOpenHelper compares the stored hash with these strings and
        // throws when it cannot match them.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a new file or right after dropAllTables; IF NOT EXISTS keeps it
                // harmless if a table is already there. DraftHistory is keyed by project_path
                // rather than _id, so two rows with the same project_path conflict, while
                // duplicate _id values are accepted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DraftHistory` (`is_from_story` INTEGER NOT NULL, `story_path` TEXT, `ai_cache_path` TEXT, `is_completed` INTEGER NOT NULL, `draftType` INTEGER NOT NULL, `templateDraftInfo` TEXT, `nodeSelectResolution` TEXT, `draftVersionCode` INTEGER NOT NULL, `isOversea` INTEGER NOT NULL, `ai_template_enter_type` INTEGER NOT NULL, `project_path` TEXT NOT NULL, `data_path` TEXT, `_id` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `data_taken` INTEGER NOT NULL, `cover_path` TEXT, `duration` INTEGER NOT NULL, PRIMARY KEY(`project_path`))");
                // Composite key: a row is identified by the pair (cache_path, draft_path), so one
                // cache path may appear once for each draft path.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `videoCacheEntity` (`cache_path` TEXT NOT NULL, `draft_path` TEXT NOT NULL, `last_modified_time` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`cache_path`, `draft_path`))");
                // A plain, non-unique index on the key columns; onValidateSchema expects exactly
                // this name, uniqueness and column order.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_videoCacheEntity_cache_path_draft_path` ON `videoCacheEntity` (`cache_path`, `draft_path`)");
                // _id is AUTOINCREMENT, so SQLite hands out increasing ids and does not reuse
                // those of deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `localStickerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sticker_id` INTEGER NOT NULL, `icon_url` TEXT, `pathway_icon_url` TEXT, `file_url` TEXT, `file_path` TEXT, `download_state` INTEGER NOT NULL, `version` TEXT, `update_time` TEXT, `categoryId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `task_id` INTEGER NOT NULL, `subscriptType` INTEGER NOT NULL, `is_favorited` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL, `show_icon` INTEGER NOT NULL)");
                // The unique index makes sticker_id a second key: inserting another row with an
                // existing sticker_id violates the constraint, and the outcome depends on the
                // conflict strategy of the DAO statement.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_localStickerEntity_sticker_id` ON `localStickerEntity` (`sticker_id`)");
                // WorksEntity repeats the fifteen DraftHistory columns from ai_cache_path to
                // duration and adds video_id, draft_id, created_time and output_uri; like
                // DraftHistory it is keyed by project_path.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WorksEntity` (`video_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, `created_time` INTEGER NOT NULL, `output_uri` TEXT, `ai_cache_path` TEXT, `is_completed` INTEGER NOT NULL, `draftType` INTEGER NOT NULL, `templateDraftInfo` TEXT, `nodeSelectResolution` TEXT, `draftVersionCode` INTEGER NOT NULL, `isOversea` INTEGER NOT NULL, `ai_template_enter_type` INTEGER NOT NULL, `project_path` TEXT NOT NULL, `data_path` TEXT, `_id` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `data_taken` INTEGER NOT NULL, `cover_path` TEXT, `duration` INTEGER NOT NULL, PRIMARY KEY(`project_path`))");
                // Allows at most one row per video_id.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_WorksEntity_video_id` ON `WorksEntity` (`video_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id overwrites the single row instead of adding
                // one, so room_master_table always holds just the latest identity hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e4983ab0f3b84766312ab6e70050aec')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the four entity tables; room_master_table stays and is rewritten when
                // createAllTables runs again. Each registered callback is then told of the
                // destructive migration.
                _db.execSQL("DROP TABLE IF EXISTS `DraftHistory`");
                _db.execSQL("DROP TABLE IF EXISTS `videoCacheEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `localStickerEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `WorksEntity`");
                // mCallbacks may be null when no callback was registered, so each loop over it is
                // guarded; the size is read once before iterating.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables and only for a fresh file, so user callbacks can seed
                // rows into the tables just created.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set and the invalidation tracker initialised before the user
                // onOpen callbacks run, so a callback that queries or observes tables finds both
                // ready.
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
                // Removes Room's FTS content-sync triggers before migrations run; none of the four
                // tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected DraftHistory shape. Each Column takes the name, declared type, not-null
                // flag and primary-key position (0 means not in the key, 1 and up give the
                // position), then the default value and origin. The capacity of 17 equals the
                // column count.
                final HashMap<String, TableInfo.Column> _columnsDraftHistory = new HashMap<String, TableInfo.Column>(17);
                _columnsDraftHistory.put("is_from_story", new TableInfo.Column("is_from_story", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("story_path", new TableInfo.Column("story_path", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("ai_cache_path", new TableInfo.Column("ai_cache_path", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("is_completed", new TableInfo.Column("is_completed", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("draftType", new TableInfo.Column("draftType", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("templateDraftInfo", new TableInfo.Column("templateDraftInfo", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("nodeSelectResolution", new TableInfo.Column("nodeSelectResolution", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("draftVersionCode", new TableInfo.Column("draftVersionCode", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("isOversea", new TableInfo.Column("isOversea", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("ai_template_enter_type", new TableInfo.Column("ai_template_enter_type", "INTEGER", true, 0, null, 1));
                // project_path is the only column with position 1, matching PRIMARY
                // KEY(`project_path`); _id carries 0 in this table.
                _columnsDraftHistory.put("project_path", new TableInfo.Column("project_path", "TEXT", true, 1, null, 1));
                _columnsDraftHistory.put("data_path", new TableInfo.Column("data_path", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("last_modified_time", new TableInfo.Column("last_modified_time", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("data_taken", new TableInfo.Column("data_taken", "INTEGER", true, 0, null, 1));
                _columnsDraftHistory.put("cover_path", new TableInfo.Column("cover_path", "TEXT", false, 0, null, 1));
                _columnsDraftHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                // Both sets are empty, so the live table must have no foreign keys and no indices
                // for the comparison to pass.
                final HashSet<TableInfo.ForeignKey> _foreignKeysDraftHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDraftHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDraftHistory = new TableInfo("DraftHistory", _columnsDraftHistory, _foreignKeysDraftHistory, _indicesDraftHistory);
                final TableInfo _existingDraftHistory = TableInfo.read(_db, "DraftHistory");
                // Compares name, type, not-null flag and key position of every column, plus
                // foreign keys and indices. For example, a migration that left cover_path declared
                // NOT NULL fails here, and the message prints the expected and found shapes.
                // Returning on the first mismatch means later tables are not checked in that pass.
                if (! _infoDraftHistory.equals(_existingDraftHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "DraftHistory(com.coloros.videoeditor.base.room.entity.DraftEntity).\n"
                            + " Expected:\n" + _infoDraftHistory + "\n"
                            + " Found:\n" + _existingDraftHistory);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoCacheEntity = new HashMap<String, TableInfo.Column>(4);
                // Positions 1 and 2 follow the order in PRIMARY KEY(`cache_path`, `draft_path`);
                // swapping them would fail against a table created by createAllTables.
                _columnsVideoCacheEntity.put("cache_path", new TableInfo.Column("cache_path", "TEXT", true, 1, null, 1));
                _columnsVideoCacheEntity.put("draft_path", new TableInfo.Column("draft_path", "TEXT", true, 2, null, 1));
                _columnsVideoCacheEntity.put("last_modified_time", new TableInfo.Column("last_modified_time", "INTEGER", true, 0, null, 1));
                _columnsVideoCacheEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCacheEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoCacheEntity = new HashSet<TableInfo.Index>(1);
                // false is the unique flag, matching the plain CREATE INDEX; the order of the
                // column list also takes part in the comparison.
                _indicesVideoCacheEntity.add(new TableInfo.Index("index_videoCacheEntity_cache_path_draft_path", false, Arrays.asList("cache_path", "draft_path")));
                final TableInfo _infoVideoCacheEntity = new TableInfo("videoCacheEntity", _columnsVideoCacheEntity, _foreignKeysVideoCacheEntity, _indicesVideoCacheEntity);
                final TableInfo _existingVideoCacheEntity = TableInfo.read(_db, "videoCacheEntity");
                if (! _infoVideoCacheEntity.equals(_existingVideoCacheEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "videoCacheEntity(com.coloros.videoeditor.base.room.entity.VideoCacheEntity).\n"
                            + " Expected:\n" + _infoVideoCacheEntity + "\n"
                            + " Found:\n" + _existingVideoCacheEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsLocalStickerEntity = new HashMap<String, TableInfo.Column>(16);
                // Here _id is the key (position 1), matching INTEGER PRIMARY KEY AUTOINCREMENT,
                // unlike _id in DraftHistory.
                _columnsLocalStickerEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsLocalStickerEntity.put("sticker_id", new TableInfo.Column("sticker_id", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("pathway_icon_url", new TableInfo.Column("pathway_icon_url", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("file_url", new TableInfo.Column("file_url", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("download_state", new TableInfo.Column("download_state", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("update_time", new TableInfo.Column("update_time", "TEXT", false, 0, null, 1));
                _columnsLocalStickerEntity.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("subscriptType", new TableInfo.Column("subscriptType", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("is_favorited", new TableInfo.Column("is_favorited", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("is_builtin", new TableInfo.Column("is_builtin", "INTEGER", true, 0, null, 1));
                _columnsLocalStickerEntity.put("show_icon", new TableInfo.Column("show_icon", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalStickerEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalStickerEntity = new HashSet<TableInfo.Index>(1);
                // true matches CREATE UNIQUE INDEX on sticker_id.
                _indicesLocalStickerEntity.add(new TableInfo.Index("index_localStickerEntity_sticker_id", true, Arrays.asList("sticker_id")));
                final TableInfo _infoLocalStickerEntity = new TableInfo("localStickerEntity", _columnsLocalStickerEntity, _foreignKeysLocalStickerEntity, _indicesLocalStickerEntity);
                final TableInfo _existingLocalStickerEntity = TableInfo.read(_db, "localStickerEntity");
                if (! _infoLocalStickerEntity.equals(_existingLocalStickerEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "localStickerEntity(com.coloros.videoeditor.base.room.entity.LocalStickerEntity).\n"
                            + " Expected:\n" + _infoLocalStickerEntity + "\n"
                            + " Found:\n" + _existingLocalStickerEntity);
                }
                // 19 columns: the fifteen shared with DraftHistory plus video_id, draft_id,
                // created_time and output_uri.
                final HashMap<String, TableInfo.Column> _columnsWorksEntity = new HashMap<String, TableInfo.Column>(19);
                _columnsWorksEntity.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("draft_id", new TableInfo.Column("draft_id", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("output_uri", new TableInfo.Column("output_uri", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("ai_cache_path", new TableInfo.Column("ai_cache_path", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("is_completed", new TableInfo.Column("is_completed", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("draftType", new TableInfo.Column("draftType", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("templateDraftInfo", new TableInfo.Column("templateDraftInfo", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("nodeSelectResolution", new TableInfo.Column("nodeSelectResolution", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("draftVersionCode", new TableInfo.Column("draftVersionCode", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("isOversea", new TableInfo.Column("isOversea", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("ai_template_enter_type", new TableInfo.Column("ai_template_enter_type", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("project_path", new TableInfo.Column("project_path", "TEXT", true, 1, null, 1));
                _columnsWorksEntity.put("data_path", new TableInfo.Column("data_path", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("last_modified_time", new TableInfo.Column("last_modified_time", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("data_taken", new TableInfo.Column("data_taken", "INTEGER", true, 0, null, 1));
                _columnsWorksEntity.put("cover_path", new TableInfo.Column("cover_path", "TEXT", false, 0, null, 1));
                _columnsWorksEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWorksEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWorksEntity = new HashSet<TableInfo.Index>(1);
                // Unique, matching index_WorksEntity_video_id in createAllTables.
                _indicesWorksEntity.add(new TableInfo.Index("index_WorksEntity_video_id", true, Arrays.asList("video_id")));
                final TableInfo _infoWorksEntity = new TableInfo("WorksEntity", _columnsWorksEntity, _foreignKeysWorksEntity, _indicesWorksEntity);
                final TableInfo _existingWorksEntity = TableInfo.read(_db, "WorksEntity");
                if (! _infoWorksEntity.equals(_existingWorksEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "WorksEntity(com.coloros.videoeditor.editor.pojo.drafs.WorksEntity).\n"
                            + " Expected:\n" + _infoWorksEntity + "\n"
                            + " Found:\n" + _existingWorksEntity);
                }
                // Reached only when all four tables match; RoomOpenHelper then carries on opening
                // the database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Nothing to restore after migrations, since onPreMigrate only dropped FTS triggers
            // and none of these tables uses them.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "3e4983ab0f3b84766312ab6e70050aec", "592ff3f2599c2db73432fb233b2252ca");
        // Name and callback come from the Room configuration, and the factory in that
        // configuration picks the concrete helper. The file is opened only when a readable or
        // writable database is first requested.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so both maps are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The names must match the CREATE TABLE names exactly, including case as in
        // videoCacheEntity. Registering an observer for a name missing from this list fails.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DraftHistory","videoCacheEntity","localStickerEntity","WorksEntity");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction: if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls them all
            // back, so the tables are emptied together or not at all. Table definitions, indices
            // and room_master_table remain.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DraftHistory`");
            _db.execSQL("DELETE FROM `videoCacheEntity`");
            _db.execSQL("DELETE FROM `localStickerEntity`");
            _db.execSQL("DELETE FROM `WorksEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failure. The FULL checkpoint moves write-ahead log pages into the
            // main file, and the cursor is closed at once because its rows are not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so when this method is called within a
            // caller's open transaction the file is not compacted here.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the single DraftDao_Impl for this database. The unsynchronized read serves the usual
     * case, and the second null check inside the lock stops two racing threads from each building
     * an instance.
     */
    @Override
    public DraftDao draftDao() {
        if (_draftDao != null) {
            return _draftDao;
        } else {
            synchronized(this) {
                if(_draftDao == null) {
                    _draftDao = new DraftDao_Impl(this);
                }
                return _draftDao;
            }
        }
    }

    /**
     * Same lazy, single-instance creation as draftDao. All four accessors lock on this, so no two
     * DAOs are built concurrently.
     */
    @Override
    public WorksDao worksDao() {
        if (_worksDao != null) {
            return _worksDao;
        } else {
            synchronized(this) {
                if(_worksDao == null) {
                    _worksDao = new WorksDao_Impl(this);
                }
                return _worksDao;
            }
        }
    }

    /**
     * Each DAO is built with this database object as its only argument, so it works against this
     * instance's open helper and transactions.
     */
    @Override
    public VideoCacheDao videoCacheDao() {
        if (_videoCacheDao != null) {
            return _videoCacheDao;
        } else {
            synchronized(this) {
                if(_videoCacheDao == null) {
                    _videoCacheDao = new VideoCacheDao_Impl(this);
                }
                return _videoCacheDao;
            }
        }
    }

    /**
     * Once created, the sticker DAO is returned without locking on every later call.
     */
    @Override
    public LocalStickerDao localStickerDao() {
        if (_localStickerDao != null) {
            return _localStickerDao;
        } else {
            synchronized(this) {
                if(_localStickerDao == null) {
                    _localStickerDao = new LocalStickerDao_Impl(this);
                }
                return _localStickerDao;
            }
        }
    }
}
