/*
 * Owns the one Room database that stores the app's resource catalogues (music, filters, stickers,
 * effects, caption styles, templates, tasks and more) and the per-DAO migrate adapters that run
 * against it. getInstance lazily builds a single helper. Its constructor first opens the database
 * through initDatabase, which registers a chain of 29 schema steps from version 1 to 30. It then
 * wraps 30 DAOs, each in its own adapter. Callers later run migrateAll to invoke every adapter in
 * registration order, and they may group their own writes with the three transaction methods,
 * which forward to the database.
 */
package com.coloros.videoeditor.resource.room.helper;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.ResourceDatabase;
import com.coloros.videoeditor.resource.room.update.AiTabDaoMigrate;
import com.coloros.videoeditor.resource.room.update.BackgroundDaoMigrate;
import com.coloros.videoeditor.resource.room.update.BannerDaoMigrate;
import com.coloros.videoeditor.resource.room.update.CaptionCartoonMigrate;
import com.coloros.videoeditor.resource.room.update.CaptionStyleDaoMigrate;
import com.coloros.videoeditor.resource.room.update.CaptionTemplateMigrate;
import com.coloros.videoeditor.resource.room.update.CartoonDaoMigrate;
import com.coloros.videoeditor.resource.room.update.CloudEffectDaoMigrate;
import com.coloros.videoeditor.resource.room.update.CloudEffectItemDaoMigrate;
import com.coloros.videoeditor.resource.room.update.FaceStickerDaoMigrate;
import com.coloros.videoeditor.resource.room.update.FilterDaoMigrate;
import com.coloros.videoeditor.resource.room.update.FontCategoryMigrate;
import com.coloros.videoeditor.resource.room.update.FxCategoryMigrate;
import com.coloros.videoeditor.resource.room.update.FxDaoMigrate;
import com.coloros.videoeditor.resource.room.update.MusicDaoMigrate;
import com.coloros.videoeditor.resource.room.update.MusicFavouriteDaoMigrate;
import com.coloros.videoeditor.resource.room.update.MusicTemplateDaoMigrate;
import com.coloros.videoeditor.resource.room.update.NarratorDaoMigrate;
import com.coloros.videoeditor.resource.room.update.NarratorFavoriteMigrate;
import com.coloros.videoeditor.resource.room.update.OverSeaCaptionStyleDaoMigrate;
import com.coloros.videoeditor.resource.room.update.StickerCategoryMigrate;
import com.coloros.videoeditor.resource.room.update.StickerDaoMigrate;
import com.coloros.videoeditor.resource.room.update.TaskMigrate;
import com.coloros.videoeditor.resource.room.update.TemplateDaoMigrate;
import com.coloros.videoeditor.resource.room.update.TextReadDaoMigrate;
import com.coloros.videoeditor.resource.room.update.ThemeVideoDaoMigrate;
import com.coloros.videoeditor.resource.room.update.TransitionDaoMigrate;
import com.coloros.videoeditor.resource.room.update.UserActivityDaoMigrate;
import com.coloros.videoeditor.resource.room.update.VideoAudioMigrate;
import com.coloros.videoeditor.resource.room.update.WonderfulStoryMigrate;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceDatabaseHelper 数据库管理
 */
public class ResourceDatabaseHelper {
    /**
     * Lazily created singleton. It is volatile so that a thread passing the unlocked null check in
     * getInstance sees a fully constructed helper, not a partly initialised one.
     */
    private static volatile ResourceDatabaseHelper instance = null;
    /**
     * Set exactly once, by initDatabase from the constructor, and never reassigned. Every DAO
     * handed to the adapters and every transaction call goes through this reference.
     */
    private ResourceDatabase database;
    /**
     * Adapters are filled only in the constructor. migrateAll walks them in this insertion order,
     * so moving an add line changes the order in which adapters run.
     */
    private List<BaseDaoMigrateAdapter> daoMigrateAdapters = new ArrayList<>();

    /**
     * Private, so the only way in is getInstance. Its body runs at most once per process under the
     * class lock.
     */
    private ResourceDatabaseHelper() {
        // Must come first: every following line calls getDatabase() to obtain a DAO, and before
        // this call the field is still null, so those lines would throw NullPointerException.
        initDatabase();
        daoMigrateAdapters.add(new MusicDaoMigrate(getDatabase().musicDao()));
        daoMigrateAdapters.add(new MusicFavouriteDaoMigrate(getDatabase().musicFavoriteDao()));
        daoMigrateAdapters.add(new TemplateDaoMigrate(getDatabase().templateDao()));
        daoMigrateAdapters.add(new FilterDaoMigrate(getDatabase().filterDao()));
        daoMigrateAdapters.add(new TransitionDaoMigrate(getDatabase().transitionDao()));
        daoMigrateAdapters.add(new CaptionStyleDaoMigrate(getDatabase().captionStyleDao()));
        daoMigrateAdapters.add(new OverSeaCaptionStyleDaoMigrate(getDatabase().overseaCaptionStyleDao()));
        daoMigrateAdapters.add(new BannerDaoMigrate(getDatabase().bannerDao()));
        daoMigrateAdapters.add(new UserActivityDaoMigrate(getDatabase().userActivityDao()));
        daoMigrateAdapters.add(new StickerDaoMigrate(getDatabase().stickerDao()));
        daoMigrateAdapters.add(new FaceStickerDaoMigrate(getDatabase().faceStickerDao()));
        daoMigrateAdapters.add(new FxDaoMigrate(getDatabase().fxDao()));
        daoMigrateAdapters.add(new CartoonDaoMigrate(getDatabase().cartoonDao()));
        daoMigrateAdapters.add(new NarratorDaoMigrate(getDatabase().narratorDao()));
        daoMigrateAdapters.add(new VideoAudioMigrate(getDatabase().videoAudioDao()));
        daoMigrateAdapters.add(new NarratorFavoriteMigrate(getDatabase().narratorFavoriteDao()));
        daoMigrateAdapters.add(new BackgroundDaoMigrate(getDatabase().backgroundDao()));
        daoMigrateAdapters.add(new AiTabDaoMigrate(getDatabase().aiTabDao()));
        daoMigrateAdapters.add(new CaptionCartoonMigrate(getDatabase().captionCartoonDao()));
        daoMigrateAdapters.add(new TaskMigrate(getDatabase().taskDao()));
        daoMigrateAdapters.add(new WonderfulStoryMigrate(getDatabase().wonderfulStoryDao()));
        daoMigrateAdapters.add(new ThemeVideoDaoMigrate(getDatabase().themeVideoDao()));
        daoMigrateAdapters.add(new MusicTemplateDaoMigrate(getDatabase().musicInTemplateDao()));
        daoMigrateAdapters.add(new CloudEffectDaoMigrate(getDatabase().cloudEffectDao()));
        daoMigrateAdapters.add(new CloudEffectItemDaoMigrate(getDatabase().cloudEffectItemDao()));
        daoMigrateAdapters.add(new TextReadDaoMigrate(getDatabase().textReadDao()));
        daoMigrateAdapters.add(new FxCategoryMigrate(getDatabase().fxCategoryDao()));
        daoMigrateAdapters.add(new StickerCategoryMigrate(getDatabase().stickerCategoryDao()));
        daoMigrateAdapters.add(new FontCategoryMigrate(getDatabase().fontCategoryDao()));
        daoMigrateAdapters.add(new CaptionTemplateMigrate(getDatabase().captionTemplateDao()));
    }

    /**
     * Double-checked locking. The unsynchronised check keeps later calls lock-free once the
     * instance exists. The second check inside the lock stops two threads that both saw null from
     * each building a helper, and with it a second database.
     */
    public static ResourceDatabaseHelper getInstance() {
        if (null == instance) {
            synchronized (ResourceDatabaseHelper.class) {
                if (null == instance) {
                    // Construction opens the database and creates all adapters while holding the
                    // class lock, so the first caller pays that cost and concurrent first callers
                    // wait here.
                    instance = new ResourceDatabaseHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Calls migrate() on each adapter, strictly one after another in the order added in the
     * constructor, on the caller's thread. Nothing here catches exceptions, so if one adapter
     * throws, the adapters after it are not run. No transaction is opened around the loop; any
     * atomicity is up to each adapter.
     */
    public void migrateAll() {
        for (BaseDaoMigrateAdapter adapter : daoMigrateAdapters) {
            adapter.migrate();
        }
    }

    /**
     * 实例化数据库，并注册各版本间的 migration
     */
    private void initDatabase() {
        // Opens or creates the database file "resource.db" in the application context. Room
        // applies the registered steps one after another from the stored version upward. For
        // example, a file at version 27 runs 27→28, then 28→29, then 29→30.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables, losing their
        // rows, instead of throwing when no registered path covers an upgrade.
        // allowMainThreadQueries lifts Room's main-thread check, so DAO calls and the transaction
        // wrappers below may run on the UI thread. The static Migration fields are already set by
        // class initialisation before any instance exists, so none of them is null here.
        database = Room.databaseBuilder(BaseApplication.getAppContext(), ResourceDatabase.class, "resource.db")
                .fallbackToDestructiveMigration().allowMainThreadQueries().addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7, migration7To8,
                        migration8To9, migration9To10, migration10To11, migration11To12, migration12To13, migration13To14,
                        migration14To15, migration15To16, migration16To17, migration17To18, migration18To19, migration19To20,
                        migration20To21, migration21To22, migration22To23, migration23To24, migration24To25, migration25To26,
                        migration26To27, migration27To28, migration28To29, migration29To30).build();
    }

    /**
     * Returns the same instance for the process lifetime. Callers use it to reach DAOs directly,
     * as the constructor does.
     */
    public ResourceDatabase getDatabase() {
        return database;
    }

    /**
     * Opens a transaction on the underlying database, or does nothing if the database is null.
     * Callers are expected to pair it with endTransaction, normally in a finally block, and to
     * call setTransactionSuccessful before that when the work succeeded.
     */
    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    /**
     * Marks the current transaction to be committed by the next endTransaction. If this is
     * skipped, ending the transaction rolls back everything since beginTransaction.
     */
    public void setTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    /**
     * Closes the transaction opened by beginTransaction, committing only if
     * setTransactionSuccessful was called in between. As with the other two wrappers, a null
     * database turns the call into a silent no-op rather than an error.
     */
    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    /**
     * Version 1→2. Creates the caption style table keyed by the text subtitle_id, then rebuilds
     * musicEntity with its new definition while keeping every row.
     */
    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `captionStyleEntity` (`subtitle_id` TEXT NOT NULL, `_id` INTEGER NOT NULL, `subtitle_name` TEXT, `icon_url` TEXT, `en_icon_url` TEXT, `style_url` TEXT, `sort_position` INTEGER NOT NULL, `file_path` TEXT, `dir_file_path` TEXT, `related_function` TEXT, `updateTime` TEXT, `download_state` INTEGER NOT NULL, PRIMARY KEY(`subtitle_id`))");
            // Unique index on the text primary key subtitle_id, so a second row with the same
            // subtitle id is rejected.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_captionStyleEntity_subtitle_id` ON `captionStyleEntity` (`subtitle_id`)");

            // SQLite's ALTER TABLE cannot change an existing column definition or key, so the
            // table is rebuilt. The old table is renamed out of the way first, because the CREATE
            // below needs the name musicEntity to be free.
            database.execSQL("ALTER TABLE musicEntity RENAME TO musicEntityTemp");
            // New definition: _id becomes an AUTOINCREMENT primary key, so copied ids are kept and
            // later inserts never reuse an id below the highest one already used.
            database.execSQL("CREATE TABLE  IF NOT EXISTS musicEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, song_id INTEGER NOT NULL, zh_name TEXT, ch_name TEXT, en_name TEXT, singer TEXT, time_length INTEGER NOT NULL, cut_point_position TEXT, icon_url TEXT, icon_path TEXT, file_url TEXT, file_path TEXT, download_state INTEGER NOT NULL, auto_download INTEGER NOT NULL, is_builtin INTEGER NOT NULL, remark TEXT, version TEXT, update_time TEXT)");
            // Only one row per song_id is allowed from here on. If the old table held two rows
            // with the same song_id, the copy below fails with a constraint error and the upgrade
            // stops.
            database.execSQL("CREATE UNIQUE INDEX song_id ON musicEntity(song_id)");
            // Copies every row column by column by name, keeping the original _id values. It must
            // run before the drop, which would otherwise discard the data.
            database.execSQL("INSERT INTO musicEntity(_id,song_id,zh_name,ch_name,en_name,singer,time_length,cut_point_position,icon_url,icon_path,file_url,file_path,download_state,auto_download,is_builtin,remark,version,update_time) SELECT _id,song_id,zh_name,ch_name,en_name,singer,time_length,cut_point_position,icon_url,icon_path,file_url,file_path,download_state,auto_download,is_builtin,remark,version,update_time FROM musicEntityTemp");
            // Removes the renamed copy once its rows are in the new table, leaving only
            // musicEntity.
            database.execSQL("DROP TABLE musicEntityTemp");
        }
    };

    /**
     * Version 2→3. Adds a media type to StoryMaterialHistory and four song metadata columns to
     * musicEntity.
     */
    private static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only accepts ADD COLUMN with NOT NULL when a default is given, and that
            // default fills the column for rows that already exist. Here every old history row
            // reads media_Type 4.
            database.execSQL("ALTER TABLE 'StoryMaterialHistory' ADD COLUMN media_Type INTEGER NOT NULL DEFAULT 4");

            // Existing songs get song_type 0 and file_size 0. The two TEXT columns added between
            // them are nullable and read as NULL on old rows.
            database.execSQL("ALTER TABLE musicEntity ADD song_type INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE musicEntity ADD tripartite_song_id TEXT");
            database.execSQL("ALTER TABLE musicEntity ADD file_md5 TEXT");
            database.execSQL("ALTER TABLE musicEntity ADD file_size INTEGER NOT NULL DEFAULT 0");

            // Logs under the helper's tag once this step has run, which is the only trace any step
            // leaves.
            Debugger.logDebug("ResourceDatabaseHelper", "update_2_3");
        }
    };

    /**
     * Version 3→4. Adds three new tables: banner, user activity and music favourites.
     */
    private static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 启动屏广告 BannerEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `bannerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_icon` TEXT, `banner_video` TEXT, `banner_title` TEXT, " +
                    "`banner_content` TEXT, `online_type` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `updateTime` TEXT, `download_state` INTEGER NOT NULL, `file_path` TEXT)");
            // Unique index on _id, which is also the table's primary key.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bannerEntity__id` ON `bannerEntity` (`_id`)");

            // 用户活动 UserActivityEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `userActivityEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `home_icon` TEXT, `home_link` TEXT, `home_content` TEXT, `share_icon` TEXT, " +
                    "`share_link` TEXT, `online_type` INTEGER NOT NULL, `end_time` TEXT, `update_time` TEXT, `start_time` TEXT, `file_path` TEXT, `activity_name` TEXT, `home_name` TEXT, `share_name` TEXT)");
            // Same index arrangement for userActivityEntity: unique on its primary key _id.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_userActivityEntity__id` ON `userActivityEntity` (`_id`)");

            // 音乐收藏 musicFavoriteEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS musicFavoriteEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, song_id INTEGER NOT NULL, zh_name TEXT, ch_name TEXT, en_name TEXT, singer TEXT, time_length INTEGER NOT NULL, cut_point_position TEXT, icon_url TEXT, icon_path TEXT, file_url TEXT, file_path TEXT, download_state INTEGER NOT NULL, auto_download INTEGER NOT NULL, is_builtin INTEGER NOT NULL, remark TEXT, version TEXT, update_time TEXT, song_type INTEGER NOT NULL DEFAULT 0, tripartite_song_id TEXT, file_md5 TEXT, file_size INTEGER NOT NULL DEFAULT 0)");
        }
    };

    /**
     * Version 4→5. Adds three integer flags to userActivityEntity. Existing rows get icon_num_flag
     * 0, red_point_flag 0 and is_show_badge 1.
     */
    private static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE userActivityEntity ADD icon_num_flag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE userActivityEntity ADD red_point_flag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE userActivityEntity ADD is_show_badge INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * Version 5→6. Creates stickerEntity. The unique index on sticker_id allows only one row per
     * server sticker id, while _id stays the local auto-increment key.
     */
    private static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS stickerEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sticker_id INTEGER NOT NULL, icon_url TEXT, pathway_icon_url TEXT, file_url TEXT, file_path TEXT, download_state INTEGER NOT NULL, version TEXT, update_time TEXT, categoryId INTEGER NOT NULL, duration INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_stickerEntity_sticker_id ON stickerEntity (sticker_id)");
        }
    };

    /**
     * Version 6→7. Creates fxEntity and cartoonEntity, each with a local _id key and a unique
     * index on its own resource id.
     */
    private static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // fx_id must be unique, so inserting a second row for the same effect id fails unless
            // the DAO resolves the conflict.
            database.execSQL("CREATE TABLE IF NOT EXISTS fxEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fx_id INTEGER NOT NULL, icon_url TEXT, zhName TEXT, chName TEXT, enName TEXT, file_url TEXT, download_state INTEGER NOT NULL, version TEXT, update_time TEXT, categoryId INTEGER NOT NULL, file_path TEXT, duration INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_fxEntity_fx_id ON fxEntity (fx_id)");

            // cartoon_id is unique in the same way, through the index on the next statement.
            database.execSQL("CREATE TABLE IF NOT EXISTS cartoonEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, cartoon_id INTEGER NOT NULL, icon_url TEXT, zh_name TEXT, ch_name TEXT, en_name TEXT, pathway_icon_url TEXT, file_url TEXT, file_path TEXT, download_state INTEGER NOT NULL, version TEXT, update_time TEXT, duration INTEGER NOT NULL, playType INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_cartoonEntity_cartoon_id ON cartoonEntity (cartoon_id)");
        }
    };

    /**
     * Version 7→8. Every template that already exists reads is_movie 0.
     */
    private static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE templateEntity ADD is_movie INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 8→9. Creates the narrator table and a favourites table whose rows point at narrator
     * rows.
     */
    private static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS narratorEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, song_effect_id INTEGER NOT NULL, effect_id INTEGER NOT NULL, file_url TEXT, zh_name TEXT, ch_name TEXT, en_name TEXT, auto_download INTEGER NOT NULL, song_file_path TEXT, caption_file_path TEXT, captions TEXT, download_state INTEGER NOT NULL, version TEXT, update_time TEXT, icon_url TEXT, cut_point_position TEXT, file_path TEXT, song_type INTEGER NOT NULL,is_builtin INTEGER NOT NULL, time_length INTEGER NOT NULL)");
            // The unique index on song_effect_id is what lets the favourites table below use that
            // column as a foreign-key parent. SQLite requires a parent key to be a primary key or
            // to carry a unique index.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_narratorEntity_song_effect_id ON narratorEntity (song_effect_id)");
            // Each favourite holds only an effect_id referring to narratorEntity.song_effect_id.
            // SQLite checks this only when foreign-key enforcement is switched on for the
            // connection.
            database.execSQL("CREATE TABLE IF NOT EXISTS narratorFavoriteEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, effect_id INTEGER NOT NULL, FOREIGN KEY(effect_id) REFERENCES narratorEntity(song_effect_id))");
            // At most one favourite row per effect_id, so the same narrator effect cannot be
            // favourited twice.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_narratorFavoriteEntity_effect_id ON narratorFavoriteEntity (effect_id)");
        }
    };

    /**
     * Version 9→10. Existing cartoon rows get a NULL dirPath and supportXml 0.
     */
    private static final Migration migration9To10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE cartoonEntity ADD dirPath TEXT");
            database.execSQL("ALTER TABLE cartoonEntity ADD supportXml INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 10→11. Existing templates all get sort 0, so they tie on this column until it is
     * rewritten.
     */
    private static final Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE templateEntity ADD sort INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 11→12. Creates backgroundDataEntity. The unique background_id keeps one row per
     * background, with background_order holding its display position.
     */
    private static final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS backgroundDataEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, background_id INTEGER NOT NULL, source_path TEXT, source_dir TEXT, thumbnail_url TEXT, background_url TEXT, background_order INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_backgroundDataEntity_background_id ON backgroundDataEntity (background_id)");
        }
    };

    /**
     * Version 12→13. Every existing effect reads fxType 0.
     */
    private static final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE fxEntity ADD fxType INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 13→14. Creates VideoAudioEntity, unique on file_path rather than song_id. SQLite's
     * unique index treats NULLs as distinct, so several rows with a NULL file_path can still
     * coexist.
     */
    private static final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS VideoAudioEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, song_id INTEGER NOT NULL, original_video_path TEXT, date_taken INTEGER NOT NULL, zh_name TEXT, ch_name TEXT, en_name TEXT, icon_url TEXT, cut_point_position TEXT, file_path TEXT, song_type INTEGER NOT NULL, version TEXT, update_time TEXT, is_builtin INTEGER NOT NULL, time_length INTEGER NOT NULL, download_state INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_VideoAudioEntity_file_path ON VideoAudioEntity (file_path)");
        }
    };

    /**
     * Version 14→15. Creates overseaCaptionStyleEntity with the same columns and key as
     * captionStyleEntity had when it was created in 1→2, so both caption style tables start out
     * alike.
     */
    private static final Migration migration14To15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `overseaCaptionStyleEntity` (`subtitle_id` TEXT NOT NULL," +
                    " `_id` INTEGER NOT NULL, `subtitle_name` TEXT, `icon_url` TEXT, `en_icon_url` TEXT," +
                    " `style_url` TEXT, `sort_position` INTEGER NOT NULL, `file_path` TEXT, " +
                    "`dir_file_path` TEXT, `related_function` TEXT, `updateTime` TEXT, `download_state` INTEGER NOT NULL, PRIMARY KEY(`subtitle_id`))");
            // Same uniqueness rule as the domestic table: one row per subtitle_id.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_overseaCaptionStyleEntity_subtitle_id` ON `overseaCaptionStyleEntity` (`subtitle_id`)");
        }
    };

    /**
     * Version 15→16. Adds the AI tab table and links templates to a tab.
     */
    private static final Migration migration15To16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // tab_id is a TEXT primary key, so tabs are identified by their string id. position
            // and template_num are nullable integers here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `aiTabEntity` (`tab_id` TEXT PRIMARY KEY NOT NULL," +
                    "`cn_name` TEXT, `en_name` TEXT,`zn_name` TEXT,`position` INTEGER,`template_num` INTEGER)");
            // Nullable, so every template that existed before this step has no tab, a NULL
            // ai_tab_id.
            database.execSQL("ALTER TABLE templateEntity ADD ai_tab_id TEXT");
        }
    };

    /**
     * Version 16→17. Adds subtitleType to both caption style tables, keeping them parallel, and a
     * click time to templates.
     */
    private static final Migration migration16To17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE captionStyleEntity ADD subtitleType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE overseaCaptionStyleEntity ADD subtitleType INTEGER NOT NULL DEFAULT 0");
            // Declared without NOT NULL, so old rows read 0 but later writes may store NULL in
            // last_click_time_mills.
            database.execSQL("ALTER TABLE templateEntity ADD last_click_time_mills INTEGER DEFAULT 0");

            // Creates labelEntity, unique on path. Step 23→24 drops this table again, so only
            // databases sitting at versions 17 to 23 ever hold it.
            database.execSQL("CREATE TABLE IF NOT EXISTS labelEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, path TEXT, name TEXT)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_labelEntity_path ON labelEntity (path)");
        }
    };

    /**
     * Version 17→18. Adds the caption cartoon, task and story tables, and extends the sticker, fx
     * and music tables.
     */
    private static final Migration migration17To18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Unique cartoon_id, with the same arrangement as cartoonEntity from step 6→7.
            database.execSQL("CREATE TABLE IF NOT EXISTS captionCartoonEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, cartoon_id INTEGER NOT NULL, icon_url TEXT, zh_name TEXT, ch_name TEXT, en_name TEXT, download_state INTEGER NOT NULL, version TEXT, update_time TEXT, file_path TEXT, file_url TEXT, play_type INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_captionCartoonEntity_cartoon_id ON captionCartoonEntity (cartoon_id)");

            //TaskEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS taskEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,task_id INTEGER NOT NULL DEFAULT 0, " +
                    "task_type INTEGER NOT NULL,task_end_time INTEGER NOT NULL DEFAULT 0 ,task_img_url TEXT,task_gif_url TEXT,task_video_url TEXT," +
                    "total_trans INTEGER NOT NULL,progress INTEGER NOT NULL,receive_status INTEGER NOT NULL,participants_sum INTEGER NOT NULL,resource_id INTEGER NOT NULL)");
            // task_id defaults to 0 and must be unique, so only one row can ever carry the default
            // 0 at a time.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_taskEntity_task_id ON taskEntity (task_id)");

            //StickerEntity
            database.execSQL("ALTER TABLE stickerEntity ADD task_id INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE stickerEntity ADD show_icon INTEGER NOT NULL DEFAULT 0");

            //wonderfulStoryEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS wonderful_story_entity (id INTEGER PRIMARY KEY NOT NULL, dateEnd INTEGER NOT NULL,dateStart INTEGER NOT NULL,location INTEGER NOT NULL," +
                    "maxValue INTEGER NOT NULL,minValue INTEGER NOT NULL,zhName TEXT,chName TEXT,enName TEXT,templateId INTEGER NOT NULL,timeLimit TEXT,type INTEGER NOT NULL," +
                    "photoAlbumTags TEXT,convertTimestamp INTEGER NOT NULL,startTime INTEGER NOT NULL,endTime INTEGER NOT NULL,useStatus INTEGER NOT NULL,deleteStatus INTEGER NOT NULL, mediaItems TEXT)");
            // id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so the caller supplies it and
            // SQLite uses it as the rowid. The extra unique index repeats that uniqueness.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_wonderful_story_entity_id ON wonderful_story_entity (id)");

            // Existing effects read specialEffectsType 0. Existing songs get a NULL
            // system_file_path.
            database.execSQL("ALTER TABLE fxEntity ADD specialEffectsType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE musicEntity ADD system_file_path TEXT");
        }
    };

    /**
     * Version 18→19. Creates themeEntity keyed by the caller-supplied themeId, and adds
     * package_path to caption styles.
     */
    private static final Migration migration18To19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS themeEntity (themeId INTEGER PRIMARY KEY NOT NULL, labelType TEXT," +
                    "templateId INTEGER NOT NULL,sourceUserType INTEGER NOT NULL,themeName TEXT,videoUrl TEXT,coverUrl TEXT,sourceSoloopId TEXT,sourceUserName TEXT," +
                    "sourceAvatarUrl TEXT,fromUndertake INTEGER NOT NULL,position INTEGER NOT NULL,tabId TEXT,positionInTab INTEGERT NOT NULL)");
            // Unique index on themeId, which is already the primary key of themeEntity.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_themeEntity_themeId ON themeEntity (themeId)");

            //add package path
            database.execSQL("ALTER TABLE captionStyleEntity ADD package_path TEXT");
        }
    };

    /**
     * Version 19→20. Adds the table for music found inside templates, and a position column for
     * caption cartoons.
     */
    private static final Migration migration19To20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //模板中的音乐 musicInTemplateEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `musicInTemplateEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, `icon_url` TEXT, " +
                    "`cut_point_position` TEXT, `file_path` TEXT, `song_type` INTEGER NOT NULL, `version` TEXT, `update_time` TEXT, `is_builtin` INTEGER NOT NULL, `time_length` INTEGER NOT NULL, " +
                    "`download_state` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `feed_id` TEXT, `source_user_name` TEXT, `source_user_avatar` TEXT, `title` TEXT, `description` TEXT, `coverFileUrl` TEXT, " +
                    "`file_url` TEXT)");
            // Creates an index named feed_id that makes feed_id unique. Because SQLite treats
            // NULLs as distinct here, rows without a feed_id are not limited.
            database.execSQL("CREATE UNIQUE INDEX feed_id ON musicInTemplateEntity(feed_id)");

            // Existing caption cartoon rows get position 0.
            database.execSQL("ALTER TABLE captionCartoonEntity ADD position INTEGERT NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 20→21. Drops StoryMaterialEntity and replaces filterEntity with a new definition.
     */
    private static final Migration migration20To21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IF EXISTS makes this drop succeed whether or not the table was ever created on this
            // device.
            database.execSQL("DROP TABLE IF EXISTS StoryMaterialEntity");
            // Unlike the musicEntity rebuild in 1→2, no rows are copied, so every filter stored
            // before this step is lost and the table starts empty.
            database.execSQL("DROP TABLE IF EXISTS filterEntity");
            // category_id defaults to -1 for inserts that omit it. _id is again a local
            // auto-increment key.
            database.execSQL("CREATE TABLE IF NOT EXISTS `filterEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filter_id` INTEGER NOT NULL, " +
                    "`category_id` INTEGER NOT NULL DEFAULT -1, `zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, `package_id` TEXT, `icon_url` TEXT, `icon_path` TEXT," +
                    " `file_url` TEXT, `file_path` TEXT, `download_state` INTEGER NOT NULL, `type` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL, `remark` TEXT, `version` TEXT, `update_time` TEXT)");
            // One row per filter_id in the rebuilt table.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_filterEntity_filter_id` ON `filterEntity` (`filter_id`)");
        }
    };
    /**
     * Version 21→22. Existing stickers read subscriptType 0.
     */
    private static final Migration migration21To22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE stickerEntity ADD subscriptType INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 22→23. Adds is_builtin to fx, sticker and cartoon rows, plus is_favorited to
     * stickers. Every row present before this step reads 0 for each of them.
     */
    private static final Migration migration22To23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE fxEntity ADD is_builtin INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE stickerEntity ADD is_builtin INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE stickerEntity ADD is_favorited INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE cartoonEntity ADD is_builtin INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Version 23→24. Existing templates and AI tabs both get show_type 3. Then labelEntity from
     * 16→17 is removed.
     */
    private static final Migration migration23To24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE templateEntity ADD show_type INTEGER NOT NULL DEFAULT 3");
            database.execSQL("ALTER TABLE aiTabEntity ADD show_type INTEGER NOT NULL DEFAULT 3");
            // Dropping a table in SQLite also drops its indexes, so index_labelEntity_path goes
            // with it and nothing else has to be cleaned up.
            database.execSQL("DROP TABLE IF EXISTS labelEntity");
        }
    };

    /**
     * Version 24→25. Creates faceStickerEntity with the same shape as stickerEntity plus name
     * columns and is_builtin. It is unique on face_sticker_id.
     */
    private static final Migration migration24To25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `faceStickerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `face_sticker_id` INTEGER NOT NULL, `icon_url` TEXT, " +
                    "`pathway_icon_url` TEXT, `file_url` TEXT, `file_path` TEXT,`zhName` TEXT, `chName` TEXT,`enName` TEXT,`download_state` INTEGER NOT NULL, `version` TEXT, `update_time` TEXT, " +
                    "`categoryId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_faceStickerEntity_face_sticker_id` ON `faceStickerEntity` (`face_sticker_id`)");
        }
    };

    /**
     * Version 25→26. Adds the cloud effect, cloud effect result and tone tables, and a collect
     * time on both music favourite tables.
     */
    private static final Migration migration25To26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // 云端特效处理结果 cloudEffectDealResultEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `cloudEffectDealResultEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloud_effect_id` INTEGER NOT NULL, " +
                    "`org_file_path` TEXT, `org_src_file_path` TEXT, `org_file_system_path` TEXT, " +
                    "`temp_file_path` TEXT, `output_file_path` TEXT, `file_url` TEXT, `version` TEXT, `update_time` TEXT, `download_state` INTEGER NOT NULL)");
            // Results are unique by output_file_path, so two results cannot point at the same
            // output file, while NULL paths are not limited.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cloudEffectDealResultEntity_output_file_path` ON `cloudEffectDealResultEntity` (`output_file_path`)");

            // 云端特效 cloudEffectEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `cloudEffectEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloud_effect_id` INTEGER NOT NULL, " +
                    "`zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, `icon_url` TEXT, `version` TEXT, `update_time` TEXT, `limit_type` INTEGER NOT NULL, `effect_type` INTEGER NOT NULL)");

            // toneEntity stores its own create_time and update_time as integers, unlike the TEXT
            // update_time used by most tables above.
            database.execSQL("CREATE TABLE IF NOT EXISTS `toneEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, " +
                    "`tone_id` TEXT, `en_name` TEXT, `ch_name` TEXT, `zh_name` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `icon_path` TEXT)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_toneEntity__id` ON `toneEntity` (`_id`)");

            // Rows already in either table get collect_time -1, which keeps them apart from rows
            // that later receive a real time.
            database.execSQL("ALTER TABLE musicInTemplateEntity ADD collect_time INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE musicFavoriteEntity ADD collect_time INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * Version 26→27. Creates the sticker, fx and font category tables, each unique on category_id,
     * and extends captionCartoonEntity.
     */
    private static final Migration migration26To27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //StickerCategoryEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `stickerCategoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  `category_id` INTEGER NOT NULL, `name` TEXT, " +
                    "`thumbnail_url` TEXT, `preview_picture_url` TEXT,`position` INTEGER NOT NULL, `subscriptType` INTEGER NOT NULL,  `taskId` INTEGER NOT NULL,  `showTaskIcon` INTEGER NOT NULL)");
            // One sticker category per category_id.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stickerCategoryEntity_category_id` ON `stickerCategoryEntity` (`category_id`)");

            //FXCategoryEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `fxCategoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `name` TEXT, " +
                    "`thumbnail_url` TEXT, `preview_picture_url` TEXT)");
            // One fx category per category_id. This table has no position column, unlike the
            // sticker and font category tables.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_fxCategoryEntity_category_id` ON `fxCategoryEntity` (`category_id`)");

            //FontCategoryEntity
            database.execSQL("CREATE TABLE IF NOT EXISTS `fontCategoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  `category_id` INTEGER NOT NULL, `name` TEXT, " +
                    "`thumbnail_url` TEXT, `preview_picture_url` TEXT,`position` INTEGER NOT NULL)");
            // One font category per category_id.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_fontCategoryEntity_category_id` ON `fontCategoryEntity` (`category_id`)");

            //CaptionCartoonEntity
            database.execSQL("ALTER TABLE captionCartoonEntity ADD source_type INTEGER NOT NULL DEFAULT 1");
            // Existing caption cartoons get source_type 1 and preview_position 0.
            // continuationIconPath is nullable and reads NULL on old rows.
            database.execSQL("ALTER TABLE captionCartoonEntity ADD preview_position INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE captionCartoonEntity ADD continuationIconPath TEXT");
        }
    };

    /**
     * Version 27→28. Creates captionTemplateEntity, unique on caption_template_id. Its
     * category_id_list is stored as a single TEXT value.
     */
    private static final Migration migration27To28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS captionTemplateEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, caption_template_id INTEGER NOT NULL, category_id_list TEXT, file_url TEXT, file_path TEXT, icon_url TEXT, duration INTEGER NOT NULL, download_state INTEGER NOT NULL, position INTEGER NOT NULL, version TEXT, update_time TEXT)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_captionTemplateEntity_caption_template_id ON captionTemplateEntity (caption_template_id)");
        }
    };
    /**
     * Version 28→29. Existing effects get a NULL effect_name.
     */
    private static final Migration migration28To29 = new Migration(28, 29) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE fxEntity ADD effect_name TEXT");
        }
    };
    /**
     * Version 29→30. Creates the material task table, tags the three category tables with a task
     * id, and adds sample fields to AI tabs.
     */
    private static final Migration migration29To30 = new Migration(29, 30) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Stores decal, special effect and song ids as TEXT lists in single columns. taskId is
            // kept separate from the local auto-increment _id.
            database.execSQL("CREATE TABLE IF NOT EXISTS materialTaskEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `name` TEXT, " +
                    "`desc` TEXT, `taskStatus` INTEGER NOT NULL, `accountId` TEXT,`jumpUrl` TEXT, `descImageUrls` TEXT, `bannerImageUrls` TEXT, " +
                    "`receive` INTEGER NOT NULL, `retransmission` INTEGER NOT NULL, `completedTime` INTEGER NOT NULL,`decalIdList` TEXT, `specialEffectIdList` TEXT, `songIdList` TEXT )");
            // One material task row per taskId.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_materialTaskEntity_taskId ON materialTaskEntity (taskId)");

            // The three category tables exist only from step 26→27. Room runs that step earlier in
            // the same upgrade, so these ALTERs find them. Existing categories get
            // material_task_id 0.
            database.execSQL("ALTER TABLE fxCategoryEntity ADD material_task_id INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE stickerCategoryEntity ADD material_task_id INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE fontCategoryEntity ADD material_task_id INTEGER NOT NULL DEFAULT 0");

            //ai视频
            database.execSQL("ALTER TABLE aiTabEntity ADD sampleUrl TEXT");
            // The three AI tab sample columns are nullable, so every tab stored before this step
            // reads NULL for sampleUrl, sampleMd5 and sampleDirPath.
            database.execSQL("ALTER TABLE aiTabEntity ADD sampleMd5 TEXT");
            database.execSQL("ALTER TABLE aiTabEntity ADD sampleDirPath TEXT");
        }
    };
}
