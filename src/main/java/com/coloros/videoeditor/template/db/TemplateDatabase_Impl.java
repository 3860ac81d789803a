/*
 * Implements the Room database that holds template tabs, template feeds, a template list, likes,
 * banners and cards in six SQLite tables. When Room opens the file, createOpenHelper wraps a
 * RoomOpenHelper around the delegate below. That delegate creates the tables on a fresh file,
 * drops them on destructive migration, checks the on-disk schema against the expected column
 * layout, and on open hands the connection to this instance and its invalidation tracker. The same
 * six table names must appear in the create, drop, clear, tracker and validate steps, or a reset
 * or change notification would miss a table. Callers reach the data only through the six DAO
 * getters, each of which builds its DAO lazily once and shares it across threads.
 */
package com.coloros.videoeditor.template.db;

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

/**
 * Extends the abstract TemplateDatabase, filling in its DAO accessors and the RoomDatabase hooks
 * for opening, change tracking and clearing.
 */
public final class TemplateDatabase_Impl extends TemplateDatabase {
    /**
     * Each DAO field stays null until its getter is first called; volatile lets the unlocked read
     * in the getter see an object fully built by another thread under the lock.
     */
    private volatile BannerDao bannerDao;

    private volatile CardDao cardDao;

    private volatile LikeDao likeDao;

    private volatile TabDao tabDao;

    private volatile TemplateDao templateDao;

    private volatile TemplateListDao templateListDao;

    /**
     * Deletes every row from all six tables in one transaction, then compacts the file. The schema
     * and room_master_table are left in place, so the database stays valid for the same version.
     */
    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws here when this is called on the main thread, unless main-thread queries were
        // allowed in the configuration, because the deletes and the VACUUM below can block for a
        // long time.
        super.assertNotMainThread();
        // Getting the writable database may first run table creation or a migration through the
        // open helper, before any delete runs.
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // Running the six deletes in one transaction means a failure partway rolls them all
            // back, because setTransactionSuccessful is then never reached and endTransaction
            // rolls back.
            super.beginTransaction();
            // The validated schema declares no foreign keys, so the delete order does not need to
            // follow any parent-child relation between these tables.
            database.execSQL("DELETE FROM `tabEntity`");
            database.execSQL("DELETE FROM `templateEntity`");
            database.execSQL("DELETE FROM `templateListEntity`");
            database.execSQL("DELETE FROM `likeEntity`");
            database.execSQL("DELETE FROM `bannerEntity`");
            database.execSQL("DELETE FROM `cardEntity`");
            super.setTransactionSuccessful();
        } finally {
            // This runs whether the deletes succeeded or threw, so the transaction is closed
            // before the file maintenance below.
            super.endTransaction();
            // A full WAL checkpoint copies the journal's pages back into the main file so the
            // VACUUM can reclaim the freed space. The returned cursor is closed at once because
            // only the side effect matters.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already
            // had an outer transaction open. In that case endTransaction above only ended a nested
            // level.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    /**
     * Registers all six tables with the tracker so that observers of queries reading them are told
     * when writes change them. The two empty maps mean there are no shadow tables and no views to
     * map.
     */
    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "tabEntity", "templateEntity", "templateListEntity", "likeEntity", "bannerEntity", "cardEntity");
    }

    /**
     * Builds the SupportSQLiteOpenHelper from the configuration's factory, context and file name.
     * RoomOpenHelper is the callback that decides between create, migrate and validate on each
     * open.
     */
    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 13 given to the delegate is the schema version, which RoomOpenHelper compares with
        // the version stored in the file to choose between creating, migrating, or calling
        // dropAllTables when destructive migration is allowed. The first hash passed at the end
        // must match the value that createAllTables writes into room_master_table.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(13) {
            // Creates every table for a new database. IF NOT EXISTS lets a statement run again
            // without failing on a table already present.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Names such as default and offset are SQL keywords, which is why every identifier
                // is wrapped in backticks. tab_id is the primary key, so there is one row per tab
                // id.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tabEntity` (`tab_id` TEXT NOT NULL, `name` TEXT, `exp_id` TEXT, `exp_param` TEXT, `attachment` TEXT, `number` INTEGER NOT NULL, `sum` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `default` INTEGER NOT NULL, `tab_type` INTEGER NOT NULL, `label_id` TEXT, `label_name` TEXT, `is_desktopIcon` INTEGER NOT NULL, `show_label` INTEGER NOT NULL, PRIMARY KEY(`tab_id`))");
                // feed_id is the primary key here, so each feed id appears at most once in
                // templateEntity.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `templateEntity` (`feed_id` TEXT NOT NULL, `tab_id` TEXT, `soloop_id` TEXT, `user_name` TEXT, `avatar_url` TEXT, `user_type` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `video_url` TEXT, `cover_url` TEXT, `resource_url` TEXT, `usage` INTEGER NOT NULL, `play_count` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `like_status` INTEGER NOT NULL, `share_count` INTEGER NOT NULL, `label` TEXT, `label_type` INTEGER NOT NULL, `scale_type` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `keep_voice` INTEGER NOT NULL, `time_line_url` TEXT, `clip` TEXT, `clip_size` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `videoType` INTEGER NOT NULL, `editableCaption` TEXT, `uuid` TEXT, `videoResourceStatus` INTEGER NOT NULL, `materialStatus` INTEGER NOT NULL, `shareTitle` TEXT, `shareContent` TEXT, `synchronizeToPictorial` INTEGER NOT NULL, `classifyId` TEXT, `classifyName` TEXT, `pictorialTitle` TEXT, `pictorialDescription` TEXT, `videoResolution` TEXT, `tag` TEXT, `tagUrl` TEXT, `tagId` TEXT, `gifCoverFileUrl` TEXT, `partTimeList` TEXT, `color_subtitle_id_list` TEXT, `font_id_list` TEXT, `caption_style_id_list` TEXT, `coverTransUrl` TEXT, PRIMARY KEY(`feed_id`))");
                // Here _id is an autoincrement key and feed_id is nullable and not unique, so the
                // same feed id can sit in several rows, unlike in templateEntity.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `templateListEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feed_id` TEXT, `tab_id` TEXT, `soloop_id` TEXT, `user_name` TEXT, `avatar_url` TEXT, `user_type` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `video_url` TEXT, `cover_url` TEXT, `resource_url` TEXT, `usage` INTEGER NOT NULL, `play_count` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `like_status` INTEGER NOT NULL, `like_time` INTEGER NOT NULL, `share_count` INTEGER NOT NULL, `label` TEXT, `label_type` INTEGER NOT NULL, `scale_type` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `keep_voice` INTEGER NOT NULL, `time_line_url` TEXT, `clip` TEXT, `clip_size` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `videoType` INTEGER NOT NULL, `editableCaption` TEXT, `uuid` TEXT, `videoResourceStatus` INTEGER NOT NULL, `materialStatus` INTEGER NOT NULL, `shareTitle` TEXT, `shareContent` TEXT, `tag` TEXT, `tagUrl` TEXT, `tagId` TEXT, `gifCoverFileUrl` TEXT, `partTimeList` TEXT, `tagType` TEXT, `autoplayUrl` TEXT, `color_subtitle_id_list` TEXT, `font_id_list` TEXT, `caption_style_id_list` TEXT, `video_length` INTEGER NOT NULL, `music_file_Url` TEXT, `editable_shoot_types` TEXT, `attachment` TEXT, `coverTransUrl` TEXT)");
                // likeEntity keeps a single like_time per feed id, since feed_id is its primary
                // key.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `likeEntity` (`feed_id` TEXT NOT NULL, `like_time` INTEGER NOT NULL, PRIMARY KEY(`feed_id`))");
                // Banner and card rows are keyed by an autoincrement _id, and their tab_id is only
                // a nullable text column with no declared link to tabEntity.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `bannerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_id` INTEGER NOT NULL, `tab_id` TEXT, `banner_icon` TEXT, `banner_title` TEXT, `banner_content` TEXT, `banner_url` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `cardEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tab_id` TEXT, `topic_card_id` TEXT, `cover_url` TEXT, `card_name` TEXT, `card_description` TEXT, `card_url` TEXT, `placement` INTEGER NOT NULL, `card_title` TEXT, `show` INTEGER NOT NULL, `gif_cover_url` TEXT, `card_type` INTEGER NOT NULL)");
                // room_master_table holds one row with id 42 whose identity_hash is checked on
                // later opens. A mismatch makes Room reject the file instead of reading it with
                // the wrong layout.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be9eb989c11eca3a8639291a5b9a04fc')");
            }

            // Drops all six tables when Room discards data because no migration path exists. It
            // then tells each registered callback through onDestructiveMigration, after the tables
            // are already gone.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tabEntity`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `templateEntity`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `templateListEntity`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `likeEntity`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `bannerEntity`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `cardEntity`");
                // mCallbacks is null when no callbacks were added to the builder, so each loop is
                // guarded. The size is read once and the list is indexed directly.
                if (TemplateDatabase_Impl.this.mCallbacks != null) {
                    int size = TemplateDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TemplateDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Runs after createAllTables on a new database, so callbacks can seed data into tables
            // that already exist.
            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (TemplateDatabase_Impl.this.mCallbacks != null) {
                    int size = TemplateDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TemplateDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The connection is stored before anything else, because the tracker and the
                // callbacks below work through this instance, and a query issued from a callback
                // needs mDatabase already set.
                TemplateDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                // The tracker's bookkeeping is set up on this connection before any callback runs,
                // so writes made by callbacks are seen by observers.
                TemplateDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (TemplateDatabase_Impl.this.mCallbacks != null) {
                    int size = TemplateDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TemplateDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            // Nothing needs to run after migrations for this schema.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // FTS sync triggers are removed before migrations run, so they cannot fire against
                // tables that a migration is altering.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            // Checks each table in the file against its expected layout, in the order tab,
            // template, template list, like, banner, card. It returns on the first mismatch with a
            // message that names the table and its entity class and prints both the expected and
            // the found description.
            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The map capacity equals the column count, 14 here. Each Column gives the name,
                // type affinity, not-null flag, primary key position (1 for the key, 0 otherwise),
                // default value (none) and the final origin flag.
                HashMap hashMap = new HashMap(14);
                // tab_id is the only column with primary key position 1, matching PRIMARY
                // KEY(`tab_id`) in createAllTables.
                hashMap.put("tab_id", new TableInfo.Column("tab_id", "TEXT", true, 1, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("exp_id", new TableInfo.Column("exp_id", "TEXT", false, 0, null, 1));
                hashMap.put("exp_param", new TableInfo.Column("exp_param", "TEXT", false, 0, null, 1));
                hashMap.put("attachment", new TableInfo.Column("attachment", "TEXT", false, 0, null, 1));
                hashMap.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, 1));
                hashMap.put("sum", new TableInfo.Column("sum", "INTEGER", true, 0, null, 1));
                hashMap.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, 1));
                hashMap.put("default", new TableInfo.Column("default", "INTEGER", true, 0, null, 1));
                hashMap.put("tab_type", new TableInfo.Column("tab_type", "INTEGER", true, 0, null, 1));
                hashMap.put("label_id", new TableInfo.Column("label_id", "TEXT", false, 0, null, 1));
                hashMap.put("label_name", new TableInfo.Column("label_name", "TEXT", false, 0, null, 1));
                hashMap.put("is_desktopIcon", new TableInfo.Column("is_desktopIcon", "INTEGER", true, 0, null, 1));
                hashMap.put("show_label", new TableInfo.Column("show_label", "INTEGER", true, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected, so an index
                // added to the file outside this schema would make equals fail.
                TableInfo tableInfo = new TableInfo("tabEntity", hashMap, new HashSet(0), new HashSet(0));
                TableInfo found = TableInfo.read(supportSQLiteDatabase, "tabEntity");
                // For example, if a version 13 file lacked the show_label column, equals fails
                // here and the open stops with this message instead of later queries failing on
                // the missing column.
                if (!tableInfo.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "tabEntity(com.coloros.videoeditor.template.db.entity.TabEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + found);
                }
                // 48 entries for templateEntity, matching its 48 columns in createAllTables.
                // Adding a field to the entity needs a matching change here, in the CREATE
                // statement, and in a migration.
                HashMap hashMap2 = new HashMap(48);
                hashMap2.put("feed_id", new TableInfo.Column("feed_id", "TEXT", true, 1, null, 1));
                hashMap2.put("tab_id", new TableInfo.Column("tab_id", "TEXT", false, 0, null, 1));
                hashMap2.put("soloop_id", new TableInfo.Column("soloop_id", "TEXT", false, 0, null, 1));
                hashMap2.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, 1));
                hashMap2.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
                hashMap2.put("user_type", new TableInfo.Column("user_type", "INTEGER", true, 0, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap2.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                hashMap2.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, 1));
                hashMap2.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0, null, 1));
                hashMap2.put("resource_url", new TableInfo.Column("resource_url", "TEXT", false, 0, null, 1));
                hashMap2.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, 1));
                hashMap2.put("play_count", new TableInfo.Column("play_count", "INTEGER", true, 0, null, 1));
                hashMap2.put("like_count", new TableInfo.Column("like_count", "INTEGER", true, 0, null, 1));
                hashMap2.put("like_status", new TableInfo.Column("like_status", "INTEGER", true, 0, null, 1));
                hashMap2.put("share_count", new TableInfo.Column("share_count", "INTEGER", true, 0, null, 1));
                hashMap2.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
                hashMap2.put("label_type", new TableInfo.Column("label_type", "INTEGER", true, 0, null, 1));
                hashMap2.put("scale_type", new TableInfo.Column("scale_type", "INTEGER", true, 0, null, 1));
                hashMap2.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
                hashMap2.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
                hashMap2.put("keep_voice", new TableInfo.Column("keep_voice", "INTEGER", true, 0, null, 1));
                hashMap2.put("time_line_url", new TableInfo.Column("time_line_url", "TEXT", false, 0, null, 1));
                hashMap2.put("clip", new TableInfo.Column("clip", "TEXT", false, 0, null, 1));
                hashMap2.put("clip_size", new TableInfo.Column("clip_size", "INTEGER", true, 0, null, 1));
                hashMap2.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                hashMap2.put("videoType", new TableInfo.Column("videoType", "INTEGER", true, 0, null, 1));
                hashMap2.put("editableCaption", new TableInfo.Column("editableCaption", "TEXT", false, 0, null, 1));
                hashMap2.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
                hashMap2.put("videoResourceStatus", new TableInfo.Column("videoResourceStatus", "INTEGER", true, 0, null, 1));
                hashMap2.put("materialStatus", new TableInfo.Column("materialStatus", "INTEGER", true, 0, null, 1));
                hashMap2.put("shareTitle", new TableInfo.Column("shareTitle", "TEXT", false, 0, null, 1));
                hashMap2.put("shareContent", new TableInfo.Column("shareContent", "TEXT", false, 0, null, 1));
                // synchronizeToPictorial, the classify columns, the pictorial columns and
                // videoResolution exist only in templateEntity and not in templateListEntity, so
                // the two tables need separate maps.
                hashMap2.put("synchronizeToPictorial", new TableInfo.Column("synchronizeToPictorial", "INTEGER", true, 0, null, 1));
                hashMap2.put("classifyId", new TableInfo.Column("classifyId", "TEXT", false, 0, null, 1));
                hashMap2.put("classifyName", new TableInfo.Column("classifyName", "TEXT", false, 0, null, 1));
                hashMap2.put("pictorialTitle", new TableInfo.Column("pictorialTitle", "TEXT", false, 0, null, 1));
                hashMap2.put("pictorialDescription", new TableInfo.Column("pictorialDescription", "TEXT", false, 0, null, 1));
                hashMap2.put("videoResolution", new TableInfo.Column("videoResolution", "TEXT", false, 0, null, 1));
                hashMap2.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
                hashMap2.put("tagUrl", new TableInfo.Column("tagUrl", "TEXT", false, 0, null, 1));
                hashMap2.put("tagId", new TableInfo.Column("tagId", "TEXT", false, 0, null, 1));
                hashMap2.put("gifCoverFileUrl", new TableInfo.Column("gifCoverFileUrl", "TEXT", false, 0, null, 1));
                hashMap2.put("partTimeList", new TableInfo.Column("partTimeList", "TEXT", false, 0, null, 1));
                hashMap2.put("color_subtitle_id_list", new TableInfo.Column("color_subtitle_id_list", "TEXT", false, 0, null, 1));
                hashMap2.put("font_id_list", new TableInfo.Column("font_id_list", "TEXT", false, 0, null, 1));
                hashMap2.put("caption_style_id_list", new TableInfo.Column("caption_style_id_list", "TEXT", false, 0, null, 1));
                hashMap2.put("coverTransUrl", new TableInfo.Column("coverTransUrl", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("templateEntity", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo found2 = TableInfo.read(supportSQLiteDatabase, "templateEntity");
                if (!tableInfo2.equals(found2)) {
                    return new RoomOpenHelper.ValidationResult(false, "templateEntity(com.coloros.videoeditor.template.db.entity.TemplateEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + found2);
                }
                // 50 columns for templateListEntity. It adds _id, like_time, tagType, autoplayUrl,
                // video_length, music_file_Url, editable_shoot_types and attachment to the feed
                // fields it shares with templateEntity.
                HashMap hashMap3 = new HashMap(50);
                // _id is not null with key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT
                // NOT NULL in the CREATE statement.
                hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap3.put("feed_id", new TableInfo.Column("feed_id", "TEXT", false, 0, null, 1));
                hashMap3.put("tab_id", new TableInfo.Column("tab_id", "TEXT", false, 0, null, 1));
                hashMap3.put("soloop_id", new TableInfo.Column("soloop_id", "TEXT", false, 0, null, 1));
                hashMap3.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, 1));
                hashMap3.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
                hashMap3.put("user_type", new TableInfo.Column("user_type", "INTEGER", true, 0, null, 1));
                hashMap3.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap3.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                hashMap3.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, 1));
                hashMap3.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0, null, 1));
                hashMap3.put("resource_url", new TableInfo.Column("resource_url", "TEXT", false, 0, null, 1));
                hashMap3.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, 1));
                hashMap3.put("play_count", new TableInfo.Column("play_count", "INTEGER", true, 0, null, 1));
                hashMap3.put("like_count", new TableInfo.Column("like_count", "INTEGER", true, 0, null, 1));
                hashMap3.put("like_status", new TableInfo.Column("like_status", "INTEGER", true, 0, null, 1));
                hashMap3.put("like_time", new TableInfo.Column("like_time", "INTEGER", true, 0, null, 1));
                hashMap3.put("share_count", new TableInfo.Column("share_count", "INTEGER", true, 0, null, 1));
                hashMap3.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
                hashMap3.put("label_type", new TableInfo.Column("label_type", "INTEGER", true, 0, null, 1));
                hashMap3.put("scale_type", new TableInfo.Column("scale_type", "INTEGER", true, 0, null, 1));
                hashMap3.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
                hashMap3.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
                hashMap3.put("keep_voice", new TableInfo.Column("keep_voice", "INTEGER", true, 0, null, 1));
                hashMap3.put("time_line_url", new TableInfo.Column("time_line_url", "TEXT", false, 0, null, 1));
                hashMap3.put("clip", new TableInfo.Column("clip", "TEXT", false, 0, null, 1));
                hashMap3.put("clip_size", new TableInfo.Column("clip_size", "INTEGER", true, 0, null, 1));
                hashMap3.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
                hashMap3.put("videoType", new TableInfo.Column("videoType", "INTEGER", true, 0, null, 1));
                hashMap3.put("editableCaption", new TableInfo.Column("editableCaption", "TEXT", false, 0, null, 1));
                hashMap3.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
                hashMap3.put("videoResourceStatus", new TableInfo.Column("videoResourceStatus", "INTEGER", true, 0, null, 1));
                hashMap3.put("materialStatus", new TableInfo.Column("materialStatus", "INTEGER", true, 0, null, 1));
                hashMap3.put("shareTitle", new TableInfo.Column("shareTitle", "TEXT", false, 0, null, 1));
                hashMap3.put("shareContent", new TableInfo.Column("shareContent", "TEXT", false, 0, null, 1));
                hashMap3.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
                hashMap3.put("tagUrl", new TableInfo.Column("tagUrl", "TEXT", false, 0, null, 1));
                hashMap3.put("tagId", new TableInfo.Column("tagId", "TEXT", false, 0, null, 1));
                hashMap3.put("gifCoverFileUrl", new TableInfo.Column("gifCoverFileUrl", "TEXT", false, 0, null, 1));
                hashMap3.put("partTimeList", new TableInfo.Column("partTimeList", "TEXT", false, 0, null, 1));
                hashMap3.put("tagType", new TableInfo.Column("tagType", "TEXT", false, 0, null, 1));
                hashMap3.put("autoplayUrl", new TableInfo.Column("autoplayUrl", "TEXT", false, 0, null, 1));
                hashMap3.put("color_subtitle_id_list", new TableInfo.Column("color_subtitle_id_list", "TEXT", false, 0, null, 1));
                hashMap3.put("font_id_list", new TableInfo.Column("font_id_list", "TEXT", false, 0, null, 1));
                hashMap3.put("caption_style_id_list", new TableInfo.Column("caption_style_id_list", "TEXT", false, 0, null, 1));
                hashMap3.put("video_length", new TableInfo.Column("video_length", "INTEGER", true, 0, null, 1));
                hashMap3.put("music_file_Url", new TableInfo.Column("music_file_Url", "TEXT", false, 0, null, 1));
                hashMap3.put("editable_shoot_types", new TableInfo.Column("editable_shoot_types", "TEXT", false, 0, null, 1));
                hashMap3.put("attachment", new TableInfo.Column("attachment", "TEXT", false, 0, null, 1));
                hashMap3.put("coverTransUrl", new TableInfo.Column("coverTransUrl", "TEXT", false, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("templateListEntity", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo found3 = TableInfo.read(supportSQLiteDatabase, "templateListEntity");
                if (!tableInfo3.equals(found3)) {
                    return new RoomOpenHelper.ValidationResult(false, "templateListEntity(com.coloros.videoeditor.template.db.entity.TemplateListEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + found3);
                }
                // likeEntity expects exactly two columns, both not null, with feed_id as the key.
                HashMap hashMap4 = new HashMap(2);
                hashMap4.put("feed_id", new TableInfo.Column("feed_id", "TEXT", true, 1, null, 1));
                hashMap4.put("like_time", new TableInfo.Column("like_time", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo4 = new TableInfo("likeEntity", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo found4 = TableInfo.read(supportSQLiteDatabase, "likeEntity");
                if (!tableInfo4.equals(found4)) {
                    return new RoomOpenHelper.ValidationResult(false, "likeEntity(com.coloros.videoeditor.template.db.entity.LikeEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + found4);
                }
                HashMap hashMap5 = new HashMap(7);
                hashMap5.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                // banner_id is a non-null integer but not a key, so several banner rows may carry
                // the same banner id.
                hashMap5.put("banner_id", new TableInfo.Column("banner_id", "INTEGER", true, 0, null, 1));
                hashMap5.put("tab_id", new TableInfo.Column("tab_id", "TEXT", false, 0, null, 1));
                hashMap5.put("banner_icon", new TableInfo.Column("banner_icon", "TEXT", false, 0, null, 1));
                hashMap5.put("banner_title", new TableInfo.Column("banner_title", "TEXT", false, 0, null, 1));
                hashMap5.put("banner_content", new TableInfo.Column("banner_content", "TEXT", false, 0, null, 1));
                hashMap5.put("banner_url", new TableInfo.Column("banner_url", "TEXT", false, 0, null, 1));
                TableInfo tableInfo5 = new TableInfo("bannerEntity", hashMap5, new HashSet(0), new HashSet(0));
                TableInfo found5 = TableInfo.read(supportSQLiteDatabase, "bannerEntity");
                if (!tableInfo5.equals(found5)) {
                    return new RoomOpenHelper.ValidationResult(false, "bannerEntity(com.coloros.videoeditor.template.db.entity.BannerEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + found5);
                }
                // 12 columns for cardEntity, the last table checked.
                HashMap hashMap6 = new HashMap(12);
                hashMap6.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap6.put("tab_id", new TableInfo.Column("tab_id", "TEXT", false, 0, null, 1));
                hashMap6.put("topic_card_id", new TableInfo.Column("topic_card_id", "TEXT", false, 0, null, 1));
                hashMap6.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0, null, 1));
                hashMap6.put("card_name", new TableInfo.Column("card_name", "TEXT", false, 0, null, 1));
                hashMap6.put("card_description", new TableInfo.Column("card_description", "TEXT", false, 0, null, 1));
                hashMap6.put("card_url", new TableInfo.Column("card_url", "TEXT", false, 0, null, 1));
                hashMap6.put("placement", new TableInfo.Column("placement", "INTEGER", true, 0, null, 1));
                hashMap6.put("card_title", new TableInfo.Column("card_title", "TEXT", false, 0, null, 1));
                hashMap6.put("show", new TableInfo.Column("show", "INTEGER", true, 0, null, 1));
                hashMap6.put("gif_cover_url", new TableInfo.Column("gif_cover_url", "TEXT", false, 0, null, 1));
                hashMap6.put("card_type", new TableInfo.Column("card_type", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo6 = new TableInfo("cardEntity", hashMap6, new HashSet(0), new HashSet(0));
                TableInfo found6 = TableInfo.read(supportSQLiteDatabase, "cardEntity");
                // The test is reversed for the last table: a match here means all six tables
                // passed, so this is the only path that returns a successful result.
                if (tableInfo6.equals(found6)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "cardEntity(com.coloros.videoeditor.template.db.entity.CardEntity).\n Expected:\n" + tableInfo6 + "\n Found:\n" + found6);
            }
        }, "be9eb989c11eca3a8639291a5b9a04fc", "4713d0f63e71e7d2d71baead367739d0")).build());
    }

    /**
     * Returns the single BannerDao for this database and creates it on first use with
     * double-checked locking. The unlocked volatile read is the fast path once the field is set.
     * The second check inside synchronized stops two threads that both saw null from building two
     * instances.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public BannerDao bannerDao() {
        BannerDao bannerDao;
        if (this.bannerDao != null) {
            return this.bannerDao;
        }
        synchronized (this) {
            if (this.bannerDao == null) {
                this.bannerDao = new BannerDao_Impl(this);
            }
            // The value is copied to a local inside the lock, so the method returns the instance
            // it published without another volatile read after leaving the block.
            bannerDao = this.bannerDao;
        }
        return bannerDao;
    }

    /**
     * Uses the same lazy pattern as bannerDao and locks on this database. All six getters share
     * that monitor, so the first creation of different DAOs is serialized as well.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public CardDao cardDao() {
        CardDao cardDao;
        if (this.cardDao != null) {
            return this.cardDao;
        }
        synchronized (this) {
            if (this.cardDao == null) {
                this.cardDao = new CardDao_Impl(this);
            }
            cardDao = this.cardDao;
        }
        return cardDao;
    }

    /**
     * Each DAO is built with this database, so its queries run through this instance's open helper
     * and invalidation tracker.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public LikeDao likeDao() {
        LikeDao likeDao;
        if (this.likeDao != null) {
            return this.likeDao;
        }
        synchronized (this) {
            if (this.likeDao == null) {
                this.likeDao = new LikeDao_Impl(this);
            }
            likeDao = this.likeDao;
        }
        return likeDao;
    }

    /**
     * Once set, the field is never cleared here, so every later call returns the same TabDao for
     * the life of this database object.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public TabDao tabDao() {
        TabDao tabDao;
        if (this.tabDao != null) {
            return this.tabDao;
        }
        synchronized (this) {
            if (this.tabDao == null) {
                this.tabDao = new TabDao_Impl(this);
            }
            tabDao = this.tabDao;
        }
        return tabDao;
    }

    /**
     * The TemplateDao is built lazily like the others, so creating the database does not construct
     * any DAO until a caller asks for one.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public TemplateDao templateDao() {
        TemplateDao templateDao;
        if (this.templateDao != null) {
            return this.templateDao;
        }
        synchronized (this) {
            if (this.templateDao == null) {
                this.templateDao = new TemplateDao_Impl(this);
            }
            templateDao = this.templateDao;
        }
        return templateDao;
    }

    /**
     * This is the last getter following the pattern. Two threads that both see null wait on the
     * same monitor, and only the first one to enter constructs the TemplateListDao.
     */
    @Override // com.coloros.videoeditor.template.db.TemplateDatabase
    public TemplateListDao templateListDao() {
        TemplateListDao templateListDao;
        if (this.templateListDao != null) {
            return this.templateListDao;
        }
        synchronized (this) {
            if (this.templateListDao == null) {
                this.templateListDao = new TemplateListDao_Impl(this);
            }
            templateListDao = this.templateListDao;
        }
        return templateListDao;
    }
}
