/*
 * Implements ResourceDatabase for Room. It declares 31 SQLite entity tables at schema version 30,
 * checks an existing file against that schema, and hands out one lazily built DAO per accessor.
 * createOpenHelper gives RoomOpenHelper a delegate whose callbacks run as the file is opened:
 * createAllTables for a new file, dropAllTables on destructive migration, onValidateSchema to
 * compare each table's columns, indices and foreign keys, and onOpen to enable foreign keys and
 * start invalidation tracking. Each table name appears in the CREATE, DROP, validation, tracker
 * and DELETE code, so a schema change must touch all of them. The DAO getters share this
 * instance's lock.
 */
package com.coloros.videoeditor.resource.room;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.coloros.videoeditor.background.dao.BackgroundDao;
import com.coloros.videoeditor.background.dao.BackgroundDao_Impl;
import com.coloros.videoeditor.caption.dao.CaptionCartoonDao;
import com.coloros.videoeditor.caption.dao.CaptionCartoonDao_Impl;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateDao;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateDao_Impl;
import com.coloros.videoeditor.resource.room.dao.AiTabDao;
import com.coloros.videoeditor.resource.room.dao.AiTabDao_Impl;
import com.coloros.videoeditor.resource.room.dao.BannerDao;
import com.coloros.videoeditor.resource.room.dao.BannerDao_Impl;
import com.coloros.videoeditor.resource.room.dao.CaptionStyleDao;
import com.coloros.videoeditor.resource.room.dao.CaptionStyleDao_Impl;
import com.coloros.videoeditor.resource.room.dao.CartoonDao;
import com.coloros.videoeditor.resource.room.dao.CartoonDao_Impl;
import com.coloros.videoeditor.resource.room.dao.CloudEffectDao;
import com.coloros.videoeditor.resource.room.dao.CloudEffectDao_Impl;
import com.coloros.videoeditor.resource.room.dao.CloudEffectItemDao;
import com.coloros.videoeditor.resource.room.dao.CloudEffectItemDao_Impl;
import com.coloros.videoeditor.resource.room.dao.FaceStickerDao;
import com.coloros.videoeditor.resource.room.dao.FaceStickerDao_Impl;
import com.coloros.videoeditor.resource.room.dao.FilterDao;
import com.coloros.videoeditor.resource.room.dao.FilterDao_Impl;
import com.coloros.videoeditor.resource.room.dao.FontCategoryDao;
import com.coloros.videoeditor.resource.room.dao.FontCategoryDao_Impl;
import com.coloros.videoeditor.resource.room.dao.FxCategoryDao;
import com.coloros.videoeditor.resource.room.dao.FxCategoryDao_Impl;
import com.coloros.videoeditor.resource.room.dao.FxDao;
import com.coloros.videoeditor.resource.room.dao.FxDao_Impl;
import com.coloros.videoeditor.resource.room.dao.MaterialTaskDao;
import com.coloros.videoeditor.resource.room.dao.MaterialTaskDao_Impl;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.dao.MusicDao_Impl;
import com.coloros.videoeditor.resource.room.dao.MusicFavoriteDao;
import com.coloros.videoeditor.resource.room.dao.MusicFavoriteDao_Impl;
import com.coloros.videoeditor.resource.room.dao.MusicInTemplateDao;
import com.coloros.videoeditor.resource.room.dao.MusicInTemplateDao_Impl;
import com.coloros.videoeditor.resource.room.dao.NarratorDao;
import com.coloros.videoeditor.resource.room.dao.NarratorDao_Impl;
import com.coloros.videoeditor.resource.room.dao.NarratorFavoriteDao;
import com.coloros.videoeditor.resource.room.dao.NarratorFavoriteDao_Impl;
import com.coloros.videoeditor.resource.room.dao.OverseaCaptionStyleDao;
import com.coloros.videoeditor.resource.room.dao.OverseaCaptionStyleDao_Impl;
import com.coloros.videoeditor.resource.room.dao.StickerCategoryDao;
import com.coloros.videoeditor.resource.room.dao.StickerCategoryDao_Impl;
import com.coloros.videoeditor.resource.room.dao.StickerDao;
import com.coloros.videoeditor.resource.room.dao.StickerDao_Impl;
import com.coloros.videoeditor.resource.room.dao.TaskDao;
import com.coloros.videoeditor.resource.room.dao.TaskDao_Impl;
import com.coloros.videoeditor.resource.room.dao.TemplateDao;
import com.coloros.videoeditor.resource.room.dao.TemplateDao_Impl;
import com.coloros.videoeditor.resource.room.dao.TextReadDao;
import com.coloros.videoeditor.resource.room.dao.TextReadDao_Impl;
import com.coloros.videoeditor.resource.room.dao.ThemeVideoDao;
import com.coloros.videoeditor.resource.room.dao.ThemeVideoDao_Impl;
import com.coloros.videoeditor.resource.room.dao.TransitionDao;
import com.coloros.videoeditor.resource.room.dao.TransitionDao_Impl;
import com.coloros.videoeditor.resource.room.dao.UserActivityDao;
import com.coloros.videoeditor.resource.room.dao.UserActivityDao_Impl;
import com.coloros.videoeditor.resource.room.dao.VideoAudioDao;
import com.coloros.videoeditor.resource.room.dao.VideoAudioDao_Impl;
import com.coloros.videoeditor.resource.room.dao.WonderfulStoryDao;
import com.coloros.videoeditor.resource.room.dao.WonderfulStoryDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * ResourceDatabase_Impl
 *
 */
public final class ResourceDatabase_Impl extends ResourceDatabase {

    /**
     * MusicDao实例
     */
    private volatile MusicDao musicDao;

    /**
     * MusicFavoriteDao实例
     */
    private volatile MusicFavoriteDao musicFavoriteDao;

    /**
     * TemplateDao实例
     */
    private volatile TemplateDao templateDao;

    /**
     * FilterDao实例
     */
    private volatile FilterDao filterDao;

    /**
     * TransitionDao实例
     */
    private volatile TransitionDao transitionDao;

    /**
     * CaptionStyleDao实例
     */
    private volatile CaptionStyleDao captionStyleDao;

    /**
     * 海外OverseaCaptionStyleDao实例
     */
    private volatile OverseaCaptionStyleDao overseaCaptionStyleDao;

    /**
     * BannerDao实例
     */
    private volatile BannerDao bannerDao;

    /**
     * UserActivityDao实例
     */
    private volatile UserActivityDao userActivityDao;

    /**
     * StickerDao
     */
    private volatile StickerDao stickerDao;

    /**
     * FaceStickerDao
     */
    private volatile FaceStickerDao faceStickerDao;

    /**
     * FxDao
     */
    private volatile FxDao fxDao;

    /**
     * CartoonDao实例
     */
    private volatile CartoonDao cartoonDao;

    /**
     * narratorDao实例
     */
    private volatile NarratorDao narratorDao;

    /**
     * videoAudioDao实例
     */
    private volatile VideoAudioDao videoAudioDao;

    /**
     * narratorFavoriteDao实例
     */
    private volatile NarratorFavoriteDao narratorFavoriteDao;

    /**
     * backgroundDao实例
     */
    private volatile BackgroundDao backgroundDao;

    /**
     * aiTabDao实例
     */
    private volatile AiTabDao aiTabDao;

    /**
     * captionCartoonDao实例
     */
    private volatile CaptionCartoonDao captionCartoonDao;

    /**
     * taskDao实例
     */
    private volatile TaskDao taskDao;

    /**
     * 精彩故事的dao
     */
    private volatile WonderfulStoryDao wonderfulStoryDao;

    /**
     * Set on the first themeVideoDao() call. The field is volatile so the unlocked null check
     * there only ever sees a fully constructed ThemeVideoDao_Impl, and every later caller receives
     * that same instance.
     */
    private volatile ThemeVideoDao themeVideoDao;

    /**
     * 模板音频
     */
    private volatile MusicInTemplateDao musicInTemplateDao;

    /**
     * Holds the CloudEffectDao built by cloudEffectDao(). It stays null until that method runs,
     * then is reused for as long as this database object lives.
     */
    private volatile CloudEffectDao cloudEffectDao;

    /**
     * Filled once inside the synchronized block of cloudEffectItemDao() and read without the lock
     * afterwards, which is why the field is volatile.
     */
    private volatile CloudEffectItemDao cloudEffectItemDao;

    /**
     * Cache for textReadDao(). The volatile write inside the lock publishes the new
     * TextReadDao_Impl to threads that take the unlocked fast path.
     */
    private volatile TextReadDao textReadDao;

    /**
     * Lazily assigned by fxCategoryDao(). A null value only means no caller has asked for this DAO
     * yet.
     */
    private volatile FxCategoryDao fxCategoryDao;

    /**
     * Cached StickerCategoryDao. It is created at most once per database instance because the
     * assignment happens under this object's monitor, after a second null check.
     */
    private volatile StickerCategoryDao stickerCategoryDao;

    /**
     * Holds the FontCategoryDao_Impl created by fontCategoryDao(). It is never reset, so it
     * outlives any clearAllTables call, which removes only rows.
     */
    private volatile FontCategoryDao fontCategoryDao;

    /**
     * Cache for captionTemplateDao(). It is volatile for the same double-checked locking pattern
     * that every DAO field in this class follows.
     */
    private volatile CaptionTemplateDao captionTemplateDao;

    /**
     * Filled by materialTaskDao() on first use, then returned directly, with no locking, on every
     * later call.
     */
    private volatile MaterialTaskDao materialTaskDao;

    /**
     * Builds the SQLite open helper Room uses for this database. A RoomOpenHelper carrying the
     * schema delegate below is installed as the callback of a helper produced by the configured
     * factory. Tables are created, migrated or checked only when that callback fires as a
     * connection is opened, not while this method runs.
     */
    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(
            @NonNull DatabaseConfiguration configuration) {
        // The delegate is given 30, the schema version RoomOpenHelper compares with the version
        // stored in the file to choose between creating, migrating or simply opening. The two
        // strings after the delegate are the identity hash, identical to the one createAllTables
        // writes, and a legacy hash that RoomOpenHelper also accepts when it checks the stored
        // identity.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(30) {
            // Runs on a file that has no schema yet, and again after dropAllTables in a
            // destructive migration. It issues one CREATE TABLE per entity, mostly followed by a
            // unique index. Every statement uses IF NOT EXISTS, so an existing table is left
            // untouched. A column added to a statement here therefore never reaches an existing
            // table, and that table then fails onValidateSchema unless a migration adds the
            // column.
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase database) {
                // musicEntity has 23 columns, with _id as an AUTOINCREMENT key, so SQLite never
                // reuses the id of a deleted row. Seven integers are NOT NULL: song_type,
                // is_builtin, time_length, download_state, song_id, auto_download and file_size.
                // Every TEXT column accepts NULL.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `musicEntity` (`_id` INTEGER PRIMARY "
                                + "KEY AUTOINCREMENT NOT"
                                + " NULL, `zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, "
                                + "`icon_url` TEXT, `cut_point_position` TEXT, "
                                + "`file_path` TEXT, `song_type` INTEGER NOT NULL, `version` "
                                + "TEXT, `update_time` TEXT, `is_builtin` INTEGER NOT NULL, "
                                + "`time_length` INTEGER NOT NULL, `download_state` INTEGER "
                                + "NOT NULL, `song_id` INTEGER NOT NULL, `singer` TEXT, "
                                + "`icon_path` TEXT, `file_url` TEXT, `auto_download` INTEGER "
                                + "NOT NULL, `remark` TEXT, `file_md5` TEXT, `file_size` INTEGER "
                                + "NOT NULL, `tripartite_song_id` TEXT, `system_file_path` TEXT"
                                + ")");
                // The unique index on song_id allows at most one row per song id. A second insert
                // with the same value violates it, and the outcome depends on the DAO statement's
                // conflict strategy. The index is named plain `song_id` rather than the
                // index_<table>_<column> form, and the expected Index in onValidateSchema uses
                // that exact name, so renaming only one side makes validation fail.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `song_id` ON `musicEntity` "
                                + "(`song_id`)");
                // musicFavoriteEntity repeats the music columns and adds collect_time as a NOT
                // NULL integer, 23 columns in all. No index is created on song_id, so unlike
                // musicEntity the same song id can appear in several favorite rows as far as
                // SQLite is concerned.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `musicFavoriteEntity` (`_id` INTEGER "
                                + "PRIMARY KEY AUTOINCREMENT NOT NULL, `song_id` INTEGER NOT NULL,"
                                + " " +
                                "`zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, `singer` TEXT, "
                                + "`time_length` INTEGER NOT NULL, `cut_point_position` TEXT, "
                                + "`icon_url` TEXT, `icon_path` TEXT, `file_url` TEXT, "
                                + "`file_path` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`auto_download` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL"
                                + ", `remark` TEXT, `version` TEXT, `update_time` TEXT, "
                                + "`song_type` INTEGER NOT NULL, `tripartite_song_id` TEXT, "
                                + "`file_md5` TEXT, `file_size` INTEGER NOT NULL, `collect_time`"
                                + " INTEGER NOT NULL)");
                // templateEntity has 22 columns. last_click_time_mills is the only INTEGER column
                // here declared without NOT NULL, so it can hold NULL, while sort, is_movie,
                // show_type and the other integers must be supplied.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `templateEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `template_id` INTEGER NOT NULL, "
                                + "`zh_name` TEXT, `ch_name` TEXT, `en_name` TEXT, `icon_url` TEXT"
                                + ", `icon_path` TEXT, `zip_file_url` TEXT, "
                                + "`zip_file_path` TEXT, `directory_path` TEXT, `theme` TEXT, "
                                + "`song_id` INTEGER NOT NULL, `download_state` INTEGER NOT NULL, "
                                + "`is_builtin` INTEGER NOT NULL, `remark` TEXT, `version` TEXT, "
                                + "`update_time` TEXT, `is_movie` INTEGER NOT NULL, `sort` "
                                + "INTEGER NOT NULL, `ai_tab_id` TEXT, `last_click_time_mills` "
                                + "INTEGER, `show_type` INTEGER NOT NULL)");
                // Unique on template_id, so a template id maps to at most one row, while _id
                // remains the AUTOINCREMENT row key.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_templateEntity_template_id` ON"
                                + " `templateEntity` (`template_id`)");
                // filterEntity has 17 columns. filter_id, category_id, download_state, type and
                // is_builtin are NOT NULL integers; the names, paths, URLs, remark, version and
                // update_time are nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `filterEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `filter_id` INTEGER NOT NULL, "
                                + "`category_id` INTEGER NOT NULL, `zh_name` TEXT, "
                                + "`ch_name` TEXT, `en_name` TEXT, `package_id` TEXT, "
                                + "`icon_url` TEXT, `icon_path` TEXT, `file_url` TEXT, "
                                + "`file_path` TEXT, `download_state` INTEGER NOT NULL, "
                                +
                                "`type` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL, `remark`"
                                + " TEXT, `version` TEXT, `update_time` TEXT)");
                // Unique on filter_id only. category_id is not indexed, so many filters can share
                // a category.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_filterEntity_filter_id` ON "
                                + "`filterEntity` (`filter_id`)");
                // Unlike most tables here, _id is declared INTEGER NOT NULL with a separate
                // PRIMARY KEY(`_id`) clause and no AUTOINCREMENT. SQLite therefore keeps no
                // sequence counter for this table, and an id freed by deleting the highest row can
                // be handed out again. The 15 columns end at version; there is no update_time.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `transitionEntity` (`_id` INTEGER NOT NULL, "
                                + "`transition_id` INTEGER NOT NULL, `zh_name` TEXT, `ch_name` "
                                + "TEXT, `en_name` TEXT, `package_id` TEXT, `icon_url` TEXT, "
                                + "`icon_path` TEXT, `file_url` TEXT, `file_path` TEXT, "
                                + "`download_state` INTEGER NOT NULL, `type` INTEGER NOT NULL, "
                                + "`is_builtin` INTEGER NOT NULL, `remark` TEXT, `version` TEXT, "
                                + "PRIMARY KEY(`_id`))");
                // Unique on transition_id, the lookup key, which is separate from the _id primary
                // key.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_transitionEntity_transition_id"
                                + "` ON `transitionEntity` (`transition_id`)");
                // Keyed by subtitle_id, a TEXT primary key declared NOT NULL, so the caller must
                // supply the id. `_id` here is an ordinary NOT NULL integer, not the key. The 14
                // columns include package_path, which the oversea variant below lacks.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `captionStyleEntity` (`subtitle_id` TEXT NOT"
                                + " NULL, `_id` INTEGER NOT NULL, `subtitle_name` TEXT, `icon_url`"
                                + " TEXT, `en_icon_url` TEXT, `style_url` TEXT, `sort_position` "
                                + "INTEGER NOT NULL, `file_path` TEXT, `dir_file_path` TEXT, "
                                + "`related_function` TEXT, `updateTime` TEXT, `download_state` "
                                + "INTEGER NOT NULL, `subtitleType` INTEGER NOT NULL, "
                                + "`package_path` TEXT, PRIMARY KEY(`subtitle_id`))");
                // A unique index on subtitle_id, the same column as the primary key.
                // onValidateSchema expects this index in its set, so it must exist even though the
                // key already enforces uniqueness.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_captionStyleEntity_subtitle_id"
                                + "` ON `captionStyleEntity` (`subtitle_id`)");
                // bannerEntity has 11 columns. online_type and download_state are NOT NULL
                // integers. start_time, end_time and updateTime are stored as TEXT, so any
                // ordering on them in SQL is string ordering.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `bannerEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `banner_icon` TEXT, `banner_video` TEXT"
                                + ", `banner_title` TEXT, `banner_content` TEXT, `online_type` "
                                + "INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, "
                                + "`updateTime` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`file_path` TEXT)");
                // A unique index on _id, which the AUTOINCREMENT key already keeps unique. It is
                // created because onValidateSchema lists it among the expected indices.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_bannerEntity__id` ON "
                                + "`bannerEntity` (`_id`)");
                // userActivityEntity has 17 columns. online_type, icon_num_flag, red_point_flag
                // and is_show_badge are the NOT NULL integers; the links, icons, names, times and
                // file_path are nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `userActivityEntity` (`_id` INTEGER PRIMARY "
                                + "KEY AUTOINCREMENT NOT NULL, `home_icon` TEXT, `home_link` TEXT, "
                                + "`home_content` TEXT, `share_icon` TEXT, `share_link` TEXT, "
                                + "`online_type` INTEGER NOT NULL, `end_time` TEXT, "
                                + "`update_time` TEXT, `start_time` TEXT, `file_path` TEXT, "
                                + "`activity_name` TEXT, `home_name` TEXT, `share_name` TEXT, "
                                + "`icon_num_flag` INTEGER NOT NULL, `red_point_flag` "
                                + "INTEGER NOT NULL, `is_show_badge` INTEGER NOT NULL)");
                // Same pattern as bannerEntity: a unique index over the _id key, required to match
                // the expected index set.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_userActivityEntity__id` ON "
                                + "`userActivityEntity` (`_id`)");
                // stickerEntity has 16 columns and mixes snake_case names with camelCase ones such
                // as categoryId and subscriptType. Validation keys columns by exact name, so each
                // spelling must match the Column entries character for character.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `stickerEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `sticker_id` INTEGER NOT NULL, "
                                + "`icon_url` TEXT, `pathway_icon_url` TEXT, `file_url` TEXT, "
                                + "`file_path` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`version` TEXT, `update_time` TEXT, `categoryId` INTEGER NOT "
                                + "NULL, `duration` INTEGER NOT NULL, `task_id` INTEGER NOT NULL, "
                                + "`subscriptType` INTEGER NOT NULL, `is_favorited` INTEGER NOT "
                                + "NULL, `is_builtin` INTEGER NOT NULL, `show_icon` INTEGER NOT "
                                + "NULL)");
                // Unique on sticker_id, so a sticker id maps to at most one row.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_stickerEntity_sticker_id` ON "
                                + "`stickerEntity` (`sticker_id`)");
                // fxEntity has 17 columns. Its names are zhName, chName and enName in camelCase,
                // unlike the zh_name style of the music tables. effect_name is the only nullable
                // column added after the type flags.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `fxEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `fx_id` INTEGER NOT NULL, `icon_url` "
                                + "TEXT, `zhName` TEXT, `chName` TEXT, `enName` TEXT, `file_url` "
                                + "TEXT, `file_path` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`version` TEXT, `update_time` TEXT, `categoryId` INTEGER NOT "
                                + "NULL, `duration` INTEGER NOT NULL, `fxType` INTEGER NOT NULL, "
                                + "`is_builtin` INTEGER NOT NULL, `specialEffectsType` INTEGER NOT "
                                + "NULL, `effect_name` TEXT)");
                // Unique on fx_id, the lookup key for effect rows.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_fxEntity_fx_id` ON "
                                + "`fxEntity` (`fx_id`)");
                // cartoonEntity has 17 columns. duration, playType, is_builtin and supportXml are
                // NOT NULL integers alongside download_state; dirPath is nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `cartoonEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `cartoon_id` INTEGER NOT NULL, "
                                + "`icon_url` TEXT, `zh_name` TEXT, `ch_name` TEXT, `en_name` "
                                + "TEXT, `pathway_icon_url` TEXT, `file_url` TEXT, "
                                + "`file_path` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`version` TEXT, `update_time` TEXT, `duration` INTEGER NOT "
                                + "NULL, `playType` INTEGER NOT NULL, `dirPath` TEXT, "
                                + "`is_builtin` INTEGER NOT NULL, `supportXml` INTEGER NOT NULL)");
                // Unique on cartoon_id within this table only; captionCartoonEntity keeps its own
                // separate cartoon_id index.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_cartoonEntity_cartoon_id` ON "
                                + "`cartoonEntity` (`cartoon_id`)");
                // narratorEntity has 20 columns and carries both song_effect_id and effect_id as
                // NOT NULL integers. song_file_path, caption_file_path and captions are nullable
                // TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `narratorEntity` (`_id` INTEGER PRIMARY KEY "
                                + "AUTOINCREMENT NOT NULL, `zh_name` TEXT, `ch_name` TEXT, "
                                + "`en_name` TEXT, `icon_url` TEXT, `cut_point_position` TEXT, "
                                + "`file_path` TEXT, `song_type` INTEGER NOT NULL, `version` TEXT,"
                                + " `update_time` TEXT, `is_builtin` INTEGER NOT NULL, "
                                + "`time_length` INTEGER NOT NULL, `download_state` INTEGER NOT "
                                + "NULL, `song_effect_id` INTEGER NOT NULL, `effect_id` INTEGER"
                                + " NOT NULL, `file_url` TEXT, `auto_download` INTEGER NOT NULL, "
                                + "`song_file_path` TEXT, `caption_file_path` TEXT, `captions` "
                                + "TEXT)");
                // This unique index is what lets narratorFavoriteEntity reference song_effect_id.
                // SQLite requires a foreign key's parent column to be a primary key or covered by
                // a unique index, and otherwise reports a foreign key mismatch when the child
                // table is written.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_narratorEntity_song_effect_id`"
                                + " ON `narratorEntity` (`song_effect_id`)");
                // Two columns: an AUTOINCREMENT _id and effect_id, a foreign key to
                // narratorEntity.song_effect_id with NO ACTION on update and delete. With foreign
                // keys enabled in onOpen, inserting effect_id 7 fails unless some narratorEntity
                // row has song_effect_id 7. Deleting that narrator row fails while a favorite
                // still points at it.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `narratorFavoriteEntity` (`_id` INTEGER "
                                + "PRIMARY KEY AUTOINCREMENT NOT NULL, `effect_id` INTEGER NOT "
                                + "NULL, FOREIGN KEY(`effect_id`) REFERENCES `narratorEntity`(`song"
                                + "_effect_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Unique on effect_id, so each narrator can be favorited at most once and a second
                // row with the same effect_id is rejected.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_narratorFavoriteEntity_effect"
                                + "_id` ON `narratorFavoriteEntity` (`effect_id`)");
                // backgroundDataEntity has 7 columns. background_id and background_order are NOT
                // NULL integers; the paths and URLs are nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `backgroundDataEntity` (`_id` INTEGER PRIMARY"
                                + " KEY AUTOINCREMENT NOT NULL, `background_id` INTEGER NOT NULL, "
                                + "`source_path` TEXT, `source_dir` TEXT, `thumbnail_url` TEXT, "
                                + "`background_url` TEXT, `background_order` INTEGER NOT NULL)");
                // Unique on background_id, so a background id maps to at most one row.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                                + "`index_backgroundDataEntity_background_id` ON"
                                + " `backgroundDataEntity` (`background_id`)");
                // VideoAudioEntity keeps a capital V in its table name, which every other
                // statement in this class repeats exactly. It has 16 columns, including
                // original_video_path as nullable TEXT and date_taken as a NOT NULL integer.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `VideoAudioEntity` (`_id` INTEGER PRIMARY KEY"
                                + " AUTOINCREMENT NOT NULL, `zh_name` TEXT, `ch_name` TEXT, "
                                + "`en_name` TEXT, `icon_url` TEXT, `cut_point_position` TEXT, "
                                + "`file_path` TEXT, `song_type` INTEGER NOT NULL, "
                                + "`version` TEXT, `update_time` TEXT, `is_builtin` INTEGER NOT "
                                + "NULL, `time_length` INTEGER NOT NULL, `download_state` INTEGER "
                                + "NOT NULL, `song_id` INTEGER NOT NULL, `original_video_path` "
                                + "TEXT, `date_taken` INTEGER NOT NULL)");
                // Unique on file_path, a nullable TEXT column. Two rows with the same path
                // conflict, but SQLite treats NULLs as distinct in a unique index, so any number
                // of rows may have a NULL file_path.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_VideoAudioEntity_file_path` "
                                + "ON `VideoAudioEntity` (`file_path`)");
                // overseaCaptionStyleEntity has the same 13 columns as captionStyleEntity minus
                // package_path. It is keyed by the same TEXT subtitle_id NOT NULL primary key.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `overseaCaptionStyleEntity` (`subtitle_id` "
                                + "TEXT NOT NULL, `_id` INTEGER NOT NULL, `subtitle_name` TEXT, "
                                + "`icon_url` TEXT, `en_icon_url` TEXT, `style_url` TEXT, "
                                + "`sort_position` INTEGER NOT NULL, `file_path` TEXT, "
                                + "`dir_file_path` TEXT, `related_function` TEXT, "
                                + "`updateTime` TEXT, `download_state` INTEGER NOT NULL, "
                                + "`subtitleType` INTEGER NOT NULL, PRIMARY KEY(`subtitle_id`))");
                // A unique index on subtitle_id, mirroring captionStyleEntity, because validation
                // expects it.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                                + "`index_overseaCaptionStyleEntity_subtitle_id` ON "
                                + "`overseaCaptionStyleEntity` (`subtitle_id`)");
                // aiTabEntity is keyed by tab_id, TEXT NOT NULL, and is created without any index.
                // position and template_num are INTEGER columns that allow NULL, and show_type is
                // the only NOT NULL integer.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `aiTabEntity` (`tab_id` TEXT NOT NULL, "
                                + "`cn_name` TEXT, `en_name` TEXT, `zn_name` TEXT, `position` "
                                + "INTEGER, `sampleUrl` TEXT, `sampleMd5` TEXT, `sampleDirPath` "
                                + "TEXT, `template_num` INTEGER, `show_type` INTEGER NOT NULL, "
                                + "PRIMARY KEY(`tab_id`))");
                // captionCartoonEntity has 16 columns. play_type, position, source_type and
                // preview_position are NOT NULL integers. No foreign key ties this table to
                // cartoonEntity, even though both have a cartoon_id.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `captionCartoonEntity` (`_id` INTEGER PRIMARY "
                                + "KEY AUTOINCREMENT NOT NULL, `cartoon_id` INTEGER NOT NULL, "
                                + "`icon_url` TEXT, `zh_name` TEXT, `ch_name` TEXT, "
                                + "`en_name` TEXT, `file_url` TEXT, `file_path` TEXT, "
                                + "`download_state` INTEGER NOT NULL, `version` TEXT, "
                                + "`update_time` TEXT, `play_type` INTEGER NOT NULL, "
                                + "`position` INTEGER NOT NULL, `source_type` "
                                + "INTEGER NOT NULL, `preview_position` "
                                + "INTEGER NOT NULL, `continuationIconPath` TEXT)");
                // Unique on cartoon_id in this table only; the same id value may also exist in
                // cartoonEntity.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                                + "`index_captionCartoonEntity_cartoon_id` ON "
                                + "`captionCartoonEntity` (`cartoon_id`)");
                // taskEntity has 12 columns. Every integer is NOT NULL, including task_end_time,
                // progress and resource_id. Only the image, gif and video URLs may be NULL.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `taskEntity` (`_id` INTEGER PRIMARY KEY AUTO"
                                + "INCREMENT NOT NULL, `task_id` INTEGER NOT NULL, `task_type` "
                                + "INTEGER NOT NULL, `task_end_time` INTEGER NOT NULL, "
                                + "`task_img_url` TEXT, `task_gif_url` TEXT, "
                                + "`task_video_url` TEXT, `participants_sum` INTEGER NOT "
                                + "NULL, `total_trans` INTEGER NOT NULL, `receive_status` INTEGER "
                                + "NOT NULL, `progress` INTEGER NOT NULL, `resource_id` INTEGER "
                                + "NOT NULL)");
                // Unique on task_id, so a task id maps to at most one row.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_taskEntity_task_id` ON "
                                + "`taskEntity` (`task_id`)");
                // wonderful_story_entity has 19 columns and is keyed by `id`, declared INTEGER NOT
                // NULL with a PRIMARY KEY clause and no AUTOINCREMENT. Thirteen columns are NOT
                // NULL integers, including the date and time bounds. mediaItems, the three names,
                // timeLimit and photoAlbumTags are nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `wonderful_story_entity` (`convertTimestamp` "
                        + "INTEGER NOT NULL, `useStatus` INTEGER NOT NULL, `deleteStatus` "
                        + "INTEGER NOT NULL, `mediaItems` TEXT, `id` INTEGER NOT NULL, "
                        + "`dateEnd` INTEGER NOT NULL, `dateStart` INTEGER NOT NULL, "
                        + "`location` INTEGER NOT NULL, `maxValue` INTEGER NOT NULL, "
                        + "`minValue` INTEGER NOT NULL, `zhName` TEXT, `chName` TEXT, "
                        + "`enName` TEXT, `templateId` INTEGER NOT NULL, `timeLimit` TEXT, "
                        + "`type` INTEGER NOT NULL, `photoAlbumTags` TEXT, `startTime` INTEGER NOT"
                                + " NULL, `endTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // A unique index on id, the primary key column, kept because onValidateSchema
                // expects it.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_wonderful_story_entity_id`"
                        + " ON `wonderful_story_entity` (`id`)");
                // themeEntity has 14 columns and is keyed by themeId, an INTEGER NOT NULL primary
                // key without AUTOINCREMENT. templateId, sourceUserType, positionInTab,
                // fromUndertake and position are NOT NULL integers.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `themeEntity` (`themeId` INTEGER NOT NULL, "
                        + "`labelType` TEXT, `templateId` INTEGER NOT NULL, `sourceUserType` "
                        + "INTEGER NOT NULL, `themeName` TEXT, `videoUrl` TEXT, `coverUrl` "
                        + "TEXT, `sourceSoloopId` TEXT, `sourceUserName` TEXT, "
                        + "`sourceAvatarUrl` TEXT, `positionInTab` INTEGER NOT NULL, "
                        + "`fromUndertake` INTEGER NOT NULL, `tabId` TEXT, `position` INTEGER "
                        + "NOT NULL, PRIMARY KEY(`themeId`))");
                // Unique index on themeId, which duplicates the key constraint and matches the
                // expected index set.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_themeEntity_themeId` ON "
                        + "`themeEntity` (`themeId`)");
                // musicInTemplateEntity has 22 columns. It shares the music fields and adds
                // feed_id, the source user fields, title, description, coverFileUrl, file_url and
                // a NOT NULL collect_time.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `musicInTemplateEntity` (`_id` INTEGER "
                        + "PRIMARY KEY AUTOINCREMENT NOT NULL, `zh_name` TEXT, `ch_name` TEXT, "
                        + "`en_name` TEXT, `icon_url` TEXT, `cut_point_position` TEXT, "
                        + "`file_path` TEXT, `song_type` INTEGER NOT NULL, `version` "
                        + "TEXT, `update_time` TEXT, `is_builtin` INTEGER NOT NULL, "
                        + "`time_length` INTEGER NOT NULL, `download_state` INTEGER NOT NULL, "
                        + "`song_id` INTEGER NOT NULL, `feed_id` TEXT, `source_user_name` "
                        + "TEXT, `source_user_avatar` TEXT, `title` TEXT, `description` "
                        + "TEXT, `coverFileUrl` TEXT, `file_url` TEXT, "
                        + "`collect_time` INTEGER NOT NULL)");
                // The unique index is named plain `feed_id`, and onValidateSchema uses the same
                // non-prefixed name, which Room compares exactly. feed_id is nullable TEXT, so
                // several rows may still hold NULL.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `feed_id` ON `musicInTemplateEntity` "
                        + "(`feed_id`)");
                // faceStickerEntity has 15 columns. face_sticker_id, download_state, categoryId,
                // duration and is_builtin are NOT NULL integers; the URLs, path, version,
                // update_time and the three camelCase names are nullable.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `faceStickerEntity` (`_id` INTEGER PRIMARY "
                        + "KEY AUTOINCREMENT NOT NULL, `face_sticker_id` INTEGER NOT NULL, "
                        + "`icon_url` TEXT, `pathway_icon_url` TEXT, `file_url` TEXT, "
                        + "`file_path` TEXT, `download_state` INTEGER NOT NULL, `version` TEXT, "
                        + "`update_time` TEXT, `categoryId` INTEGER NOT NULL, `duration` "
                        + "INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL, `zhName` TEXT, "
                        + "`chName` TEXT, `enName` TEXT)"
                );
                // The index name is split across two literals at face_ and sticker_id; they join
                // into index_faceStickerEntity_face_sticker_id, the same name built in
                // onValidateSchema.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_faceStickerEntity_face_"
                        + "sticker_id` ON `faceStickerEntity` (`face_sticker_id`)"
                );
                // cloudEffectDealResultEntity has 11 columns. cloud_effect_id and download_state
                // are NOT NULL integers; the original, temp and output file paths and file_url are
                // nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `cloudEffectDealResultEntity` (`_id` INTEGER "
                        + "PRIMARY KEY AUTOINCREMENT NOT NULL, `cloud_effect_id` INTEGER NOT "
                        + "NULL, `org_file_path` TEXT, `org_src_file_path` TEXT, "
                        + "`org_file_system_path` TEXT, `temp_file_path` TEXT, "
                        + "`output_file_path` TEXT, `file_url` TEXT, `download_state` INTEGER NOT"
                        + " NULL, `version` TEXT, `update_time` TEXT)");
                // Unique on output_file_path, so two rows cannot share a non-NULL output path;
                // rows with a NULL path are not limited.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_cloudEffectDealResultEntity_"
                        + "output_file_path` ON `cloudEffectDealResultEntity` (`output_file_path`)"
                );
                // cloudEffectEntity has 10 columns and no index, so cloud_effect_id may repeat.
                // onValidateSchema expects an empty index set for this table.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `cloudEffectEntity` "
                        + "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`cloud_effect_id` INTEGER NOT NULL, `zh_name` TEXT, `ch_name` TEXT, "
                        + "`en_name` TEXT, `icon_url` TEXT, `version` TEXT, `update_time` TEXT, "
                        + "`limit_type` INTEGER NOT NULL, `effect_type` INTEGER NOT NULL)"
                );
                // toneEntity has 9 columns. create_time and update_time are NOT NULL INTEGER here,
                // unlike the TEXT update_time columns of the other tables. tone_id is nullable
                // TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS "
                        + "`toneEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`position` INTEGER NOT NULL, `tone_id` TEXT, `en_name` TEXT, "
                        + "`ch_name` TEXT, `zh_name` TEXT, `create_time` INTEGER NOT NULL, "
                        + "`update_time` INTEGER NOT NULL, `icon_path` TEXT)"
                );
                // A unique index on _id, matching the single index validation expects for
                // toneEntity.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_toneEntity__id` "
                        + "ON `toneEntity` (`_id`)"
                );
                // fxCategoryEntity has 6 columns: the AUTOINCREMENT _id, category_id and
                // material_task_id as NOT NULL integers, and the name and two picture URLs as
                // nullable TEXT.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS "
                        + "`fxCategoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + " `category_id` INTEGER NOT NULL, `name` TEXT, "
                        + "`thumbnail_url` TEXT, `preview_picture_url` TEXT, "
                        + "`material_task_id` INTEGER NOT NULL)"
                );
                // Unique on category_id within fx categories only.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                        + "`index_fxCategoryEntity_category_id` ON "
                        + "`fxCategoryEntity` (`category_id`)"
                );
                // stickerCategoryEntity has 10 columns. position, subscriptType, taskId and
                // showTaskIcon are NOT NULL integers added to the fields it shares with the fx and
                // font category tables.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS "
                        + "`stickerCategoryEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT "
                        + "NULL, `category_id` INTEGER NOT NULL, `name` TEXT, "
                        + "`thumbnail_url` TEXT, `preview_picture_url` TEXT, "
                        + "`material_task_id` INTEGER NOT NULL, `position` INTEGER NOT NULL,"
                        + " `subscriptType` INTEGER NOT NULL, `taskId` INTEGER NOT NULL,"
                        + " `showTaskIcon` INTEGER NOT NULL)"
                );
                // Each category table has its own unique category_id index, so the same id value
                // can exist once here and once in each of the fx and font category tables.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                        + "`index_stickerCategoryEntity_category_id` ON "
                        + "`stickerCategoryEntity` (`category_id`)"
                );
                // fontCategoryEntity has 7 columns: the fx category columns plus a NOT NULL
                // position.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `fontCategoryEntity`"
                        + " (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + " `category_id` INTEGER NOT NULL,"
                        + " `name` TEXT,"
                        + " `thumbnail_url` TEXT,"
                        + " `preview_picture_url` TEXT,"
                        + " `material_task_id` INTEGER NOT NULL,"
                        + " `position` INTEGER NOT NULL)"
                );
                // Unique on category_id for font categories.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS "
                        + "`index_fontCategoryEntity_category_id`"
                        + " ON `fontCategoryEntity` (`category_id`)"
                );
                // captionTemplateEntity has 11 columns. category_id_list is a single nullable TEXT
                // column, so any list it holds is encoded into one string by the writer. duration,
                // download_state and position are NOT NULL integers.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `captionTemplateEntity` (`_id` INTEGER PRIMARY"
                        + " KEY AUTOINCREMENT NOT NULL, `caption_template_id` "
                        + "INTEGER NOT NULL, "
                        + "`category_id_list` TEXT, "
                        + "`icon_url` TEXT, `file_url` TEXT, "
                        + "`file_path` TEXT, `duration` INTEGER NOT NULL, "
                        + "`download_state` INTEGER NOT NULL, "
                        + "`position` INTEGER NOT NULL, "
                        + "`version` TEXT,"
                        + " `update_time` TEXT)"
                );
                // The name is split at caption_ and template_id and joins into
                // index_captionTemplateEntity_caption_template_id, as in onValidateSchema.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_captionTemplateEntity_caption_"
                        + "template_id` "
                        + "ON `captionTemplateEntity` (`caption_template_id`)"
                );
                // materialTaskEntity has 15 columns. The backticks let a column be named desc,
                // which is an SQL keyword. decalIdList, specialEffectIdList and songIdList are
                // single nullable TEXT columns, and taskStatus, completedTime, receive and
                // retransmission are NOT NULL integers.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `materialTaskEntity` (`_id` INTEGER PRIMARY "
                        + "KEY AUTOINCREMENT NOT NULL, `accountId` TEXT, "
                        + "`taskId` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, "
                        + "`taskStatus` INTEGER NOT NULL, `jumpUrl` TEXT, "
                        + "`descImageUrls` TEXT, `bannerImageUrls` TEXT, "
                        + "`completedTime` INTEGER NOT NULL, `receive` INTEGER NOT NULL, "
                        + "`retransmission` INTEGER NOT NULL, `decalIdList` TEXT, "
                        + "`specialEffectIdList` TEXT, `songIdList` TEXT)"
                );
                // Unique on taskId, so a task maps to at most one row.
                database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_materialTaskEntity_taskId` "
                        + "ON `materialTaskEntity` (`taskId`)"
                );
                // This is Room's own bookkeeping table. It appears in no DROP, DELETE or tracker
                // list here, so it survives dropAllTables and clearAllTables.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                                + "identity_hash TEXT)");
                // Writes the schema identity under the fixed row id 42. INSERT OR REPLACE keeps it
                // to one row, so rerunning createAllTables after a destructive migration
                // overwrites the stored hash instead of adding a second row. The string is the
                // same identity hash passed to RoomOpenHelper in this method.
                database.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES"
                                + "(42, 'dd2ce35561e8be723ab6bf0768388de1')");
            }

            // Called by RoomOpenHelper when a version change has no migration path and destructive
            // fallback is in effect. It drops all 31 entity tables, leaving room_master_table,
            // then tells each registered callback through onDestructiveMigration. IF EXISTS keeps
            // it from failing when a table did not exist in the older file.
            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `musicEntity`");
                database.execSQL("DROP TABLE IF EXISTS `musicFavoriteEntity`");
                database.execSQL("DROP TABLE IF EXISTS `templateEntity`");
                database.execSQL("DROP TABLE IF EXISTS `filterEntity`");
                database.execSQL("DROP TABLE IF EXISTS `transitionEntity`");
                database.execSQL("DROP TABLE IF EXISTS `captionStyleEntity`");
                database.execSQL("DROP TABLE IF EXISTS `bannerEntity`");
                database.execSQL("DROP TABLE IF EXISTS `userActivityEntity`");
                database.execSQL("DROP TABLE IF EXISTS `stickerEntity`");
                database.execSQL("DROP TABLE IF EXISTS `fxEntity`");
                database.execSQL("DROP TABLE IF EXISTS `cartoonEntity`");
                database.execSQL("DROP TABLE IF EXISTS `narratorEntity`");
                database.execSQL("DROP TABLE IF EXISTS `narratorFavoriteEntity`");
                database.execSQL("DROP TABLE IF EXISTS `backgroundDataEntity`");
                database.execSQL("DROP TABLE IF EXISTS `VideoAudioEntity`");
                database.execSQL("DROP TABLE IF EXISTS `overseaCaptionStyleEntity`");
                database.execSQL("DROP TABLE IF EXISTS `aiTabEntity`");
                database.execSQL("DROP TABLE IF EXISTS `captionCartoonEntity`");
                database.execSQL("DROP TABLE IF EXISTS `taskEntity`");
                database.execSQL("DROP TABLE IF EXISTS `wonderful_story_entity`");
                database.execSQL("DROP TABLE IF EXISTS `themeEntity`");
                database.execSQL("DROP TABLE IF EXISTS `musicInTemplateEntity`");
                database.execSQL("DROP TABLE IF EXISTS `faceStickerEntity`");
                database.execSQL("DROP TABLE IF EXISTS `cloudEffectDealResultEntity`");
                database.execSQL("DROP TABLE IF EXISTS `cloudEffectEntity`");
                database.execSQL("DROP TABLE IF EXISTS `toneEntity`");
                database.execSQL("DROP TABLE IF EXISTS `fxCategoryEntity`");
                database.execSQL("DROP TABLE IF EXISTS `stickerCategoryEntity`");
                database.execSQL("DROP TABLE IF EXISTS `fontCategoryEntity`");
                database.execSQL("DROP TABLE IF EXISTS `captionTemplateEntity`");
                database.execSQL("DROP TABLE IF EXISTS `materialTaskEntity`");
                // mCallbacks may be null when no callbacks were supplied, hence the guard. The
                // indexed loop calls them in list order with the same database handle.
                if (mCallbacks != null) {
                    for (int index = 0, size = mCallbacks.size(); index < size; index++) {
                        (mCallbacks.get(index)).onDestructiveMigration(database);
                    }
                }
            }

            // Invoked by RoomOpenHelper for a brand-new file once createAllTables has run. It only
            // forwards to each callback's onCreate, so callback code sees the complete schema.
            @Override
            protected void onCreate(@NonNull SupportSQLiteDatabase database) {
                // Same null guard as in dropAllTables; without callbacks this method does nothing.
                if (mCallbacks != null) {
                    for (int index = 0, size = mCallbacks.size(); index < size; index++) {
                        (mCallbacks.get(index)).onCreate(database);
                    }
                }
            }

            // Runs each time the database is opened, after any creation or migration, and prepares
            // the connection before user callbacks see it.
            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase database) {
                // Stored first so that RoomDatabase members reading mDatabase, including the
                // tracker setup two lines down, already see this open connection.
                mDatabase = database;
                // SQLite starts every connection with foreign key enforcement off. Switching it on
                // here is what makes the narratorFavoriteEntity reference to
                // narratorEntity.song_effect_id checked on inserts, updates and deletes.
                database.execSQL("PRAGMA foreign_keys = ON");
                // Sets up invalidation tracking on this connection, so changes to the tables
                // listed in createInvalidationTracker reach observers. It must follow the
                // mDatabase assignment and come before the callbacks, which may already query
                // through DAOs.
                internalInitInvalidationTracker(database);
                // User onOpen callbacks run last, with foreign keys on and tracking ready.
                if (mCallbacks != null) {
                    for (int index = 0, size = mCallbacks.size(); index < size; index++) {
                        (mCallbacks.get(index)).onOpen(database);
                    }
                }
            }

            // Runs before migrations execute and removes, through DBUtil, any FTS content-sync
            // triggers Room had installed on this database.
            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase database) {

            }

            // Compares every entity table on disk with the schema this class expects. For each
            // table it builds a column map, a foreign key set and an index set, reads the live
            // definition with TableInfo.read, and tests equality. The method returns at the first
            // table that differs, so later tables are not checked in that run.
            @NonNull
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    @NonNull SupportSQLiteDatabase database) {
                // Column map for musicEntity, sized 23 to match its column count. Each
                // TableInfo.Column takes the name, the declared type, a notNull flag, the primary
                // key position (1 for the key column, 0 otherwise) and a default value, which is
                // null for every column in this method.
                final HashMap<String, TableInfo.Column> musicEntity =
                        new HashMap<String, TableInfo.Column>(23);
                // _id is the only musicEntity column with key position 1, and notNull true mirrors
                // the NOT NULL in its CREATE statement.
                musicEntity.put("_id", new TableInfo.Column("_id", "INTEGER",
                        true, 1, null, 1));
                musicEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("cut_point_position", new TableInfo.Column("cut_point_position",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                // song_type is expected as INTEGER with notNull true. A file where it was created
                // nullable would compare unequal even if every name matched.
                musicEntity.put("song_type", new TableInfo.Column("song_type",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("time_length", new TableInfo.Column("time_length",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("song_id", new TableInfo.Column("song_id",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("singer", new TableInfo.Column("singer",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("icon_path", new TableInfo.Column("icon_path",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("auto_download", new TableInfo.Column("auto_download",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("remark", new TableInfo.Column("remark",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("file_md5", new TableInfo.Column("file_md5",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("file_size", new TableInfo.Column("file_size",
                        "INTEGER", true, 0, null, 1));
                musicEntity.put("tripartite_song_id", new TableInfo.Column("tripartite_song_id",
                        "TEXT", false, 0, null, 1));
                musicEntity.put("system_file_path", new TableInfo.Column("system_file_path",
                        "TEXT", false, 0, null, 1));
                // An empty foreign key set: musicEntity declares no references, so a live table
                // that had one would compare unequal.
                final HashSet<TableInfo.ForeignKey> musicEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                // The single expected index is the unique `song_id` index on song_id, named
                // exactly as in the CREATE INDEX statement.
                final HashSet<TableInfo.Index> musicEntityIndices = new HashSet<TableInfo.Index>(1);
                musicEntityIndices.add(new TableInfo.Index("song_id", true,
                        Arrays.asList("song_id")));
                final TableInfo musicEntityInfo = new TableInfo("musicEntity",
                        musicEntity, musicEntityForeignKeys, musicEntityIndices);
                // TableInfo.read asks SQLite for the table's columns, foreign keys and indices by
                // name. A missing table comes back with no columns and so cannot equal the
                // expected info.
                final TableInfo existingMusicEntity = TableInfo.read(database,
                        "musicEntity");
                // Worked example: a file whose musicEntity lacks system_file_path yields 22
                // columns from TableInfo.read, equals returns false, and the method returns at
                // once with a message listing both definitions. RoomOpenHelper then reports this
                // as an error instead of opening the database.
                if (!musicEntityInfo.equals(existingMusicEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "musicEntity"
                            + "(com.coloros.videoeditor.resource.room.entity.MusicEntity)"
                            + ".\n Expected:\n" + musicEntityInfo + "\n Found:\n"
                            + existingMusicEntity);
                }
                // musicFavoriteEntity expects 23 columns, the last being collect_time as a NOT
                // NULL INTEGER.
                final HashMap<String, TableInfo.Column> musicFavoriteEntity =
                        new HashMap<String, TableInfo.Column>(23);
                musicFavoriteEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                musicFavoriteEntity.put("song_id", new TableInfo.Column("song_id",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("singer", new TableInfo.Column("singer",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("time_length", new TableInfo.Column("time_length",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("cut_point_position", new TableInfo.Column("cut_point_position",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("icon_path", new TableInfo.Column("icon_path",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("auto_download", new TableInfo.Column("auto_download",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("remark", new TableInfo.Column("remark",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("song_type", new TableInfo.Column("song_type",
                        "INTEGER", true, 0, null, 1));
                // tripartite_song_id is expected as nullable TEXT, as in musicEntity, so both
                // tables keep it optional.
                musicFavoriteEntity.put("tripartite_song_id", new TableInfo.Column(
                        "tripartite_song_id", "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("file_md5", new TableInfo.Column("file_md5",
                        "TEXT", false, 0, null, 1));
                musicFavoriteEntity.put("file_size", new TableInfo.Column("file_size",
                        "INTEGER", true, 0, null, 1));
                musicFavoriteEntity.put("collect_time", new TableInfo.Column("collect_time",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> musicFavoriteEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                // An empty index set, matching the CREATE block, which adds no index for
                // musicFavoriteEntity.
                final HashSet<TableInfo.Index> musicFavoriteEntityIndices =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo musicFavoriteEntityInfo = new TableInfo("musicFavoriteEntity",
                        musicFavoriteEntity, musicFavoriteEntityForeignKeys,
                        musicFavoriteEntityIndices);
                final TableInfo existingMusicFavoriteEntity = TableInfo.read(
                        database, "musicFavoriteEntity");
                // Stops validation here if the favorites table differs, before templateEntity is
                // examined.
                if (!musicFavoriteEntityInfo.equals(existingMusicFavoriteEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "musicFavoriteEntity(com.coloros.videoeditor.resource.room"
                                    + ".entity"
                                    + ".MusicFavoriteEntity).\n"
                                    + " Expected:\n" + musicFavoriteEntityInfo
                                    + "\n"
                                    + " Found:\n" + existingMusicFavoriteEntity);
                }
                // templateEntity expects 22 columns with _id as the key.
                final HashMap<String, TableInfo.Column> templateEntity =
                        new HashMap<String, TableInfo.Column>(22);
                templateEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                templateEntity.put("template_id", new TableInfo.Column("template_id",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("icon_path", new TableInfo.Column("icon_path",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("zip_file_url", new TableInfo.Column("zip_file_url",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("zip_file_path", new TableInfo.Column("zip_file_path",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("directory_path", new TableInfo.Column("directory_path",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("theme", new TableInfo.Column("theme",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("song_id", new TableInfo.Column("song_id",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("remark", new TableInfo.Column("remark",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                templateEntity.put("is_movie", new TableInfo.Column("is_movie",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("sort", new TableInfo.Column("sort",
                        "INTEGER", true, 0, null, 1));
                templateEntity.put("ai_tab_id", new TableInfo.Column("ai_tab_id",
                        "TEXT", false, 0, null, 1));
                // last_click_time_mills is INTEGER with notNull false, the one nullable integer in
                // this table, matching its CREATE statement.
                templateEntity.put("last_click_time_mills", new TableInfo.Column(
                        "last_click_time_mills", "INTEGER", false, 0, null, 1));
                templateEntity.put("show_type", new TableInfo.Column("show_type",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> templateEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> templateEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique template_id index. Without it in the live file, the index
                // sets differ and validation fails.
                templateEntityIndices.add(new TableInfo.Index("index_templateEntity_template_id",
                        true, Arrays.asList("template_id")));
                final TableInfo templateEntityInfo = new TableInfo("templateEntity",
                        templateEntity, templateEntityForeignKeys, templateEntityIndices);
                final TableInfo existingTemplateEntity =
                        TableInfo.read(database, "templateEntity");
                // A mismatch in any of the 22 columns or the index fails here with the
                // TemplateEntity class name in the message.
                if (!templateEntityInfo.equals(existingTemplateEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "templateEntity"
                            + "(com.coloros.videoeditor.resource.room.entity.TemplateEntity)"
                            + ".\n Expected:\n" + templateEntityInfo + "\n Found:\n"
                            + existingTemplateEntity);
                }
                // filterEntity expects 17 columns; the type column is a NOT NULL integer.
                final HashMap<String, TableInfo.Column> filterEntity =
                        new HashMap<String, TableInfo.Column>(17);
                filterEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                filterEntity.put("filter_id", new TableInfo.Column("filter_id",
                        "INTEGER", true, 0, null, 1));
                filterEntity.put("category_id", new TableInfo.Column("category_id",
                        "INTEGER", true, 0, null, 1));
                filterEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("package_id", new TableInfo.Column("package_id",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("icon_path", new TableInfo.Column("icon_path",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                filterEntity.put("type", new TableInfo.Column("type",
                        "INTEGER", true, 0, null, 1));
                filterEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                filterEntity.put("remark", new TableInfo.Column("remark",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                filterEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> filterEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> filterEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique filter_id index created alongside the table.
                filterEntityIndices.add(new TableInfo.Index("index_filterEntity_filter_id", true,
                        Arrays.asList("filter_id")));
                final TableInfo filterEntityInfo = new TableInfo("filterEntity",
                        filterEntity, filterEntityForeignKeys, filterEntityIndices);
                final TableInfo existingFilterEntity =
                        TableInfo.read(database, "filterEntity");
                if (!filterEntityInfo.equals(existingFilterEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "filterEntity(com.coloros.videoeditor.resource.room.entity"
                                    + ".FilterEntity).\n Expected:\n" + filterEntityInfo
                                    + "\n Found:\n" + existingFilterEntity);
                }
                // transitionEntity expects 15 columns. _id has key position 1 just like the
                // AUTOINCREMENT tables; TableInfo does not record AUTOINCREMENT, so the two
                // declarations compare alike.
                final HashMap<String, TableInfo.Column> transitionEntity =
                        new HashMap<String, TableInfo.Column>(15);
                transitionEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                transitionEntity.put("transition_id", new TableInfo.Column("transition_id",
                        "INTEGER", true, 0, null, 1));
                transitionEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("package_id", new TableInfo.Column("package_id",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("icon_path", new TableInfo.Column("icon_path",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                transitionEntity.put("type", new TableInfo.Column("type",
                        "INTEGER", true, 0, null, 1));
                transitionEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                transitionEntity.put("remark", new TableInfo.Column("remark",
                        "TEXT", false, 0, null, 1));
                transitionEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> transitionEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> transitionEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique transition_id index.
                transitionEntityIndices.add(
                        new TableInfo.Index("index_transitionEntity_transition_id", true,
                                Arrays.asList("transition_id")));
                final TableInfo transitionEntityInfo = new TableInfo("transitionEntity",
                        transitionEntity, transitionEntityForeignKeys, transitionEntityIndices);
                final TableInfo existingTransitionEntity =
                        TableInfo.read(database, "transitionEntity");
                if (!transitionEntityInfo.equals(existingTransitionEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "transitionEntity(com.coloros.videoeditor.resource.room.entity"
                                    + ".TransitionEntity).\n Expected:\n" + transitionEntityInfo
                                    + "\n Found:\n" + existingTransitionEntity);
                }
                // captionStyleEntity expects 14 columns, ending with package_path.
                final HashMap<String, TableInfo.Column> captionStyleEntity =
                        new HashMap<String, TableInfo.Column>(14);
                // Key position 1 sits on subtitle_id, typed TEXT, while _id below has position 0
                // because it is an ordinary column here.
                captionStyleEntity.put("subtitle_id", new TableInfo.Column("subtitle_id",
                        "TEXT", true, 1, null, 1));
                captionStyleEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 0, null, 1));
                captionStyleEntity.put("subtitle_name", new TableInfo.Column("subtitle_name",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("en_icon_url", new TableInfo.Column("en_icon_url",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("style_url", new TableInfo.Column("style_url",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("sort_position", new TableInfo.Column("sort_position",
                        "INTEGER", true, 0, null, 1));
                captionStyleEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("dir_file_path", new TableInfo.Column("dir_file_path",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("related_function", new TableInfo.Column("related_function",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("updateTime", new TableInfo.Column("updateTime",
                        "TEXT", false, 0, null, 1));
                captionStyleEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                captionStyleEntity.put("subtitleType", new TableInfo.Column("subtitleType",
                        "INTEGER", true, 0, null, 1));
                captionStyleEntity.put("package_path", new TableInfo.Column("package_path",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> captionStyleEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> captionStyleEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // The subtitle_id index is expected even though that column is already the primary
                // key.
                captionStyleEntityIndices.add(
                        new TableInfo.Index("index_captionStyleEntity_subtitle_id",
                                true, Arrays.asList("subtitle_id")));
                final TableInfo captionStyleEntityInfo = new TableInfo("captionStyleEntity",
                        captionStyleEntity, captionStyleEntityForeignKeys,
                        captionStyleEntityIndices);
                final TableInfo existingCaptionStyleEntity =
                        TableInfo.read(database, "captionStyleEntity");
                if (!captionStyleEntityInfo.equals(existingCaptionStyleEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "captionStyleEntity(com.coloros.videoeditor.resource.room.entity"
                                    + ".CaptionStyleEntity).\n"
                                    + " Expected:\n" + captionStyleEntityInfo + "\n"
                                    + " Found:\n" + existingCaptionStyleEntity);
                }
                // bannerEntity expects 11 columns. Its updateTime column is camelCase while the
                // time fields before it use snake_case.
                final HashMap<String, TableInfo.Column> bannerEntity =
                        new HashMap<String, TableInfo.Column>(11);
                bannerEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                bannerEntity.put("banner_icon", new TableInfo.Column("banner_icon",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("banner_video", new TableInfo.Column("banner_video",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("banner_title", new TableInfo.Column("banner_title",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("banner_content", new TableInfo.Column("banner_content",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("online_type", new TableInfo.Column("online_type",
                        "INTEGER", true, 0, null, 1));
                bannerEntity.put("start_time", new TableInfo.Column("start_time",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("end_time", new TableInfo.Column("end_time",
                        "TEXT", false, 0, null, 1));
                bannerEntity.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0,
                        null, 1));
                bannerEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                bannerEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> bannerEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> bannerEntityIndices = new HashSet<TableInfo.Index>(1);
                // Expects the unique index over _id created in createAllTables.
                bannerEntityIndices.add(new TableInfo.Index("index_bannerEntity__id", true,
                        Arrays.asList("_id")));
                final TableInfo bannerEntityInfo = new TableInfo("bannerEntity",
                        bannerEntity, bannerEntityForeignKeys, bannerEntityIndices);
                final TableInfo existingBannerEntity = TableInfo.read(database,
                        "bannerEntity");
                if (!bannerEntityInfo.equals(existingBannerEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "bannerEntity(com.coloros.videoeditor.resource.room.entity.BannerEntity)"
                                    + ".\n"
                                    + " Expected:\n" + bannerEntityInfo + "\n"
                                    + " Found:\n" + existingBannerEntity);
                }
                // userActivityEntity expects 17 columns, the last three being NOT NULL integer
                // flags.
                final HashMap<String, TableInfo.Column> userActivityEntity =
                        new HashMap<String, TableInfo.Column>(17);
                userActivityEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                userActivityEntity.put("home_icon", new TableInfo.Column("home_icon",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("home_link", new TableInfo.Column("home_link",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("home_content", new TableInfo.Column("home_content",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("share_icon", new TableInfo.Column("share_icon",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("share_link", new TableInfo.Column("share_link",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("online_type", new TableInfo.Column("online_type",
                        "INTEGER", true, 0, null, 1));
                userActivityEntity.put("end_time", new TableInfo.Column("end_time",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("start_time", new TableInfo.Column("start_time",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("activity_name", new TableInfo.Column("activity_name",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("home_name", new TableInfo.Column("home_name",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("share_name", new TableInfo.Column("share_name",
                        "TEXT", false, 0, null, 1));
                userActivityEntity.put("icon_num_flag", new TableInfo.Column("icon_num_flag",
                        "INTEGER", true, 0, null, 1));
                userActivityEntity.put("red_point_flag", new TableInfo.Column("red_point_flag",
                        "INTEGER", true, 0, null, 1));
                userActivityEntity.put("is_show_badge", new TableInfo.Column("is_show_badge",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> userActivityEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> userActivityEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique _id index, as with bannerEntity.
                userActivityEntityIndices.add(new TableInfo.Index("index_userActivityEntity__id",
                        true, Arrays.asList("_id")));
                final TableInfo userActivityEntityInfo = new TableInfo("userActivityEntity",
                        userActivityEntity, userActivityEntityForeignKeys,
                        userActivityEntityIndices);
                final TableInfo existingUserActivityEntity = TableInfo.read(
                        database, "userActivityEntity");
                if (!userActivityEntityInfo.equals(existingUserActivityEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "userActivityEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.UserActivityEntity)"
                                    + ".\n Expected:\n" + userActivityEntityInfo + "\n"
                                    + " Found:\n" + existingUserActivityEntity);
                }
                // stickerEntity expects 16 columns, including task_id, subscriptType, is_favorited
                // and show_icon as NOT NULL integers.
                final HashMap<String, TableInfo.Column> stickerEntity =
                        new HashMap<String, TableInfo.Column>(16);
                stickerEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                stickerEntity.put("sticker_id", new TableInfo.Column("sticker_id",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("pathway_icon_url", new TableInfo.Column("pathway_icon_url",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                stickerEntity.put("categoryId", new TableInfo.Column("categoryId",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("duration", new TableInfo.Column("duration",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("task_id", new TableInfo.Column("task_id",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("subscriptType", new TableInfo.Column("subscriptType",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("is_favorited", new TableInfo.Column("is_favorited",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                stickerEntity.put("show_icon", new TableInfo.Column("show_icon",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> stickerEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> stickerEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique sticker_id index.
                stickerEntityIndices.add(new TableInfo.Index("index_stickerEntity_sticker_id", true,
                        Arrays.asList("sticker_id")));
                final TableInfo stickerEntityInfo = new TableInfo("stickerEntity",
                        stickerEntity, stickerEntityForeignKeys, stickerEntityIndices);
                final TableInfo existingStickerEntity = TableInfo.read(database,
                        "stickerEntity");
                if (!stickerEntityInfo.equals(existingStickerEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "stickerEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.StickerEntity)"
                                    + ".\n Expected:\n" + stickerEntityInfo + "\n"
                                    + " Found:\n" + existingStickerEntity);
                }
                // fxEntity expects 17 columns; specialEffectsType and fxType are NOT NULL integers
                // and effect_name is nullable TEXT.
                final HashMap<String, TableInfo.Column> fxEntity =
                        new HashMap<String, TableInfo.Column>(17);
                fxEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                fxEntity.put("fx_id", new TableInfo.Column("fx_id",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("zhName", new TableInfo.Column("zhName",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("chName", new TableInfo.Column("chName",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("enName", new TableInfo.Column("enName",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                fxEntity.put("categoryId", new TableInfo.Column("categoryId",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("duration", new TableInfo.Column("duration",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("fxType", new TableInfo.Column("fxType",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("specialEffectsType", new TableInfo.Column("specialEffectsType",
                        "INTEGER", true, 0, null, 1));
                fxEntity.put("effect_name", new TableInfo.Column("effect_name",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> fxEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> fxEntityIndices = new HashSet<TableInfo.Index>(1);
                // Expects the unique fx_id index.
                fxEntityIndices.add(new TableInfo.Index("index_fxEntity_fx_id", true,
                        Arrays.asList("fx_id")));
                final TableInfo fxEntityInfo = new TableInfo("fxEntity",
                        fxEntity, fxEntityForeignKeys, fxEntityIndices);
                final TableInfo existingFxEntity = TableInfo.read(database,
                        "fxEntity");
                if (!fxEntityInfo.equals(existingFxEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "fxEntity(com.coloros.videoeditor.resource.room.entity.FxEntity)"
                                    + ".\n Expected:\n" + fxEntityInfo + "\n Found:\n"
                                    + existingFxEntity);
                }
                // cartoonEntity expects 17 columns, ending with supportXml as a NOT NULL integer.
                final HashMap<String, TableInfo.Column> cartoonEntity =
                        new HashMap<String, TableInfo.Column>(17);
                cartoonEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                cartoonEntity.put("cartoon_id", new TableInfo.Column("cartoon_id",
                        "INTEGER", true, 0, null, 1));
                cartoonEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("pathway_icon_url", new TableInfo.Column("pathway_icon_url",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                cartoonEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("duration", new TableInfo.Column("duration",
                        "INTEGER", true, 0, null, 1));
                cartoonEntity.put("playType", new TableInfo.Column("playType",
                        "INTEGER", true, 0, null, 1));
                cartoonEntity.put("dirPath", new TableInfo.Column("dirPath",
                        "TEXT", false, 0, null, 1));
                cartoonEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                cartoonEntity.put("supportXml", new TableInfo.Column("supportXml",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> cartoonEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> cartoonEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique cartoon_id index for this table.
                cartoonEntityIndices.add(new TableInfo.Index("index_cartoonEntity_cartoon_id", true,
                        Arrays.asList("cartoon_id")));
                final TableInfo cartoonEntityInfo = new TableInfo("cartoonEntity",
                        cartoonEntity, cartoonEntityForeignKeys, cartoonEntityIndices);
                final TableInfo existingCartoonEntity = TableInfo.read(database,
                        "cartoonEntity");
                if (!cartoonEntityInfo.equals(existingCartoonEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "cartoonEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.CartoonEntity)"
                                    + ".\n"
                                    + " Expected:\n" + cartoonEntityInfo + "\n"
                                    + " Found:\n" + existingCartoonEntity);
                }
                // narratorEntity expects 20 columns, with both song_effect_id and effect_id as NOT
                // NULL integers.
                final HashMap<String, TableInfo.Column> narratorEntity =
                        new HashMap<String, TableInfo.Column>(20);
                narratorEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                narratorEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("cut_point_position", new TableInfo.Column("cut_point_position",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("song_type", new TableInfo.Column("song_type",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("time_length", new TableInfo.Column("time_length",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("song_effect_id", new TableInfo.Column("song_effect_id",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("effect_id", new TableInfo.Column("effect_id",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("auto_download", new TableInfo.Column("auto_download",
                        "INTEGER", true, 0, null, 1));
                narratorEntity.put("song_file_path", new TableInfo.Column("song_file_path",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("caption_file_path", new TableInfo.Column("caption_file_path",
                        "TEXT", false, 0, null, 1));
                narratorEntity.put("captions", new TableInfo.Column("captions",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> narratorEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> narratorEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // The song_effect_id index is checked here, and narratorFavoriteEntity's foreign
                // key depends on it.
                narratorEntityIndices.add(
                        new TableInfo.Index("index_narratorEntity_song_effect_id", true,
                                Arrays.asList("song_effect_id")));
                final TableInfo narratorEntityInfo = new TableInfo("narratorEntity",
                        narratorEntity, narratorEntityForeignKeys, narratorEntityIndices);
                final TableInfo existingNarratorEntity = TableInfo.read(database,
                        "narratorEntity");
                if (!narratorEntityInfo.equals(existingNarratorEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "narratorEntity(com.coloros.videoeditor.resource.room.entity.NarratorEntity)"
                                    + ".\n Expected:\n" + narratorEntityInfo + "\n"
                                    + " Found:\n" + existingNarratorEntity);
                }
                // narratorFavoriteEntity has only two expected columns, so the map is sized 2.
                final HashMap<String, TableInfo.Column> narratorFavoriteEntity =
                        new HashMap<String, TableInfo.Column>(2);
                narratorFavoriteEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                narratorFavoriteEntity.put("effect_id", new TableInfo.Column("effect_id",
                        "INTEGER", true, 0, null, 1));
                // This is the only table in the schema whose expected foreign key set is
                // non-empty.
                final HashSet<TableInfo.ForeignKey> narratorFavoriteEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(1);
                // Expected reference: table narratorEntity, delete and update actions both NO
                // ACTION, child column effect_id mapped to parent column song_effect_id, in the
                // same order as the REFERENCES clause. Changing the table definition or this entry
                // alone fails validation.
                narratorFavoriteEntityForeignKeys.add(new TableInfo.ForeignKey("narratorEntity",
                        "NO ACTION",
                        "NO ACTION", Arrays.asList("effect_id"),
                        Arrays.asList("song_effect_id")));
                final HashSet<TableInfo.Index> narratorFavoriteEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique effect_id index that limits each narrator to one favorite
                // row.
                narratorFavoriteEntityIndices.add(new TableInfo.Index(
                        "index_narratorFavoriteEntity_effect_id", true,
                        Arrays.asList("effect_id")));
                final TableInfo narratorFavoriteEntityInfo =
                        new TableInfo("narratorFavoriteEntity",
                        narratorFavoriteEntity, narratorFavoriteEntityForeignKeys,
                                narratorFavoriteEntityIndices);
                final TableInfo existingNarratorFavoriteEntity = TableInfo.read(
                        database, "narratorFavoriteEntity");
                // A failure here can come from the columns, the foreign key or the index, since
                // all three are compared.
                if (!narratorFavoriteEntityInfo.equals(existingNarratorFavoriteEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "narratorFavoriteEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity)"
                                    + ".\n"
                                    + " Expected:\n" + narratorFavoriteEntityInfo + "\n Found:\n"
                                    + existingNarratorFavoriteEntity);
                }
                // backgroundDataEntity expects 7 columns, ending with background_order as a NOT
                // NULL integer.
                final HashMap<String, TableInfo.Column> backgroundDataEntity =
                        new HashMap<String, TableInfo.Column>(7);
                backgroundDataEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                backgroundDataEntity.put("background_id", new TableInfo.Column("background_id",
                        "INTEGER", true, 0, null, 1));
                backgroundDataEntity.put("source_path", new TableInfo.Column("source_path",
                        "TEXT", false, 0, null, 1));
                backgroundDataEntity.put("source_dir", new TableInfo.Column("source_dir",
                        "TEXT", false, 0, null, 1));
                backgroundDataEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url",
                        "TEXT", false, 0, null, 1));
                backgroundDataEntity.put("background_url", new TableInfo.Column("background_url",
                        "TEXT", false, 0, null, 1));
                backgroundDataEntity.put("background_order",
                        new TableInfo.Column("background_order",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> backgroundDataEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> backgroundDataEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique background_id index.
                backgroundDataEntityIndices.add(
                        new TableInfo.Index("index_backgroundDataEntity_background_id",
                        true, Arrays.asList("background_id")));
                final TableInfo backgroundDataEntityInfo = new TableInfo("backgroundDataEntity",
                        backgroundDataEntity, backgroundDataEntityForeignKeys,
                        backgroundDataEntityIndices);
                final TableInfo existingBackgroundDataEntity = TableInfo.read(database,
                        "backgroundDataEntity");
                if (!backgroundDataEntityInfo.equals(existingBackgroundDataEntity)) {
                    // The message names BackgroundDataEntity in a background.data package, unlike
                    // most tables, whose classes sit under resource.room.entity.
                    return new RoomOpenHelper.ValidationResult(false,
                            "backgroundDataEntity"
                                    + "(com.coloros.videoeditor.background.data.BackgroundDataEntity)"
                                    + ".\n Expected:\n" + backgroundDataEntityInfo + "\n Found:\n"
                                    + existingBackgroundDataEntity);
                }
                // VideoAudioEntity expects 16 columns, the last two being original_video_path
                // (nullable TEXT) and date_taken (NOT NULL INTEGER).
                final HashMap<String, TableInfo.Column> videoAudioEntity =
                        new HashMap<String, TableInfo.Column>(16);
                videoAudioEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                videoAudioEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("cut_point_position", new TableInfo.Column("cut_point_position",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("song_type", new TableInfo.Column("song_type",
                        "INTEGER", true, 0, null, 1));
                videoAudioEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                videoAudioEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                videoAudioEntity.put("time_length", new TableInfo.Column("time_length",
                        "INTEGER", true, 0, null, 1));
                videoAudioEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                videoAudioEntity.put("song_id", new TableInfo.Column("song_id",
                        "INTEGER", true, 0, null, 1));
                videoAudioEntity.put("original_video_path", new TableInfo.Column(
                        "original_video_path", "TEXT", false, 0, null, 1));
                videoAudioEntity.put("date_taken", new TableInfo.Column("date_taken",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> videoAudioEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> videoAudioEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique file_path index.
                videoAudioEntityIndices.add(new TableInfo.Index("index_VideoAudioEntity_file_path",
                        true, Arrays.asList("file_path")));
                // The expected table name is VideoAudioEntity with a capital V, the same spelling
                // passed to TableInfo.read and used in the CREATE statement.
                final TableInfo videoAudioEntityInfo = new TableInfo("VideoAudioEntity",
                        videoAudioEntity, videoAudioEntityForeignKeys, videoAudioEntityIndices);
                final TableInfo existingVideoAudioEntity = TableInfo.read(
                        database, "VideoAudioEntity");
                if (!videoAudioEntityInfo.equals(existingVideoAudioEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoAudioEntity"
                            + "(com.coloros.videoeditor.resource.room.entity.VideoAudioEntity)"
                            + ".\n Expected:\n" + videoAudioEntityInfo + "\n"
                                    + " Found:\n"
                            + existingVideoAudioEntity);
                }
                // overseaCaptionStyleEntity expects 13 columns, the captionStyleEntity set without
                // package_path.
                final HashMap<String, TableInfo.Column> overseaCaptionStyleEntity =
                        new HashMap<String, TableInfo.Column>(13);
                // As in captionStyleEntity, the TEXT subtitle_id holds key position 1.
                overseaCaptionStyleEntity.put("subtitle_id", new TableInfo.Column("subtitle_id",
                        "TEXT", true, 1, null, 1));
                overseaCaptionStyleEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 0, null, 1));
                overseaCaptionStyleEntity.put("subtitle_name",
                        new TableInfo.Column("subtitle_name",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("en_icon_url", new TableInfo.Column("en_icon_url",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("style_url", new TableInfo.Column("style_url",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("sort_position", new TableInfo.Column("sort_position",
                        "INTEGER", true, 0, null, 1));
                overseaCaptionStyleEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("dir_file_path", new TableInfo.Column(
                        "dir_file_path", "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("related_function",
                        new TableInfo.Column("related_function",
                        "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("updateTime", new TableInfo.Column(
                        "updateTime", "TEXT", false, 0, null, 1));
                overseaCaptionStyleEntity.put("download_state",
                        new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                overseaCaptionStyleEntity.put("subtitleType",
                        new TableInfo.Column("subtitleType", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> overseaCaptionStyleEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> overseaCaptionStyleEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique subtitle_id index.
                overseaCaptionStyleEntityIndices.add(
                        new TableInfo.Index("index_overseaCaptionStyleEntity_subtitle_id",
                        true, Arrays.asList("subtitle_id")));
                final TableInfo overseaCaptionStyleEntityInfo = new TableInfo(
                        "overseaCaptionStyleEntity",
                        overseaCaptionStyleEntity, overseaCaptionStyleEntityForeignKeys,
                        overseaCaptionStyleEntityIndices);
                final TableInfo existingOverseaCaptionStyleEntity = TableInfo.read(
                        database, "overseaCaptionStyleEntity");
                if (!overseaCaptionStyleEntityInfo.equals(existingOverseaCaptionStyleEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "overseaCaptionStyleEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".OverseaCaptionStyleEntity).\n Expected:\n"
                                    + overseaCaptionStyleEntityInfo + "\n Found:\n"
                                    + existingOverseaCaptionStyleEntity);
                }
                // aiTabEntity expects 10 columns, keyed by the TEXT tab_id.
                final HashMap<String, TableInfo.Column> aiTabEntity =
                        new HashMap<String, TableInfo.Column>(10);
                aiTabEntity.put("tab_id", new TableInfo.Column("tab_id",
                        "TEXT", true, 1, null, 1));
                aiTabEntity.put("cn_name", new TableInfo.Column("cn_name",
                        "TEXT", false, 0, null, 1));
                aiTabEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                aiTabEntity.put("zn_name", new TableInfo.Column("zn_name",
                        "TEXT", false, 0, null, 1));
                // position has notNull false, matching the plain INTEGER declaration. Setting it
                // to true would make a table created by createAllTables fail validation.
                aiTabEntity.put("position", new TableInfo.Column("position",
                        "INTEGER", false, 0, null, 1));
                aiTabEntity.put("sampleUrl", new TableInfo.Column("sampleUrl",
                        "TEXT", false, 0, null, 1));
                aiTabEntity.put("sampleMd5", new TableInfo.Column("sampleMd5",
                        "TEXT", false, 0, null, 1));
                aiTabEntity.put("sampleDirPath", new TableInfo.Column("sampleDirPath",
                        "TEXT", false, 0, null, 1));
                // template_num is the second nullable INTEGER in this table.
                aiTabEntity.put("template_num", new TableInfo.Column("template_num",
                        "INTEGER", false, 0, null, 1));
                aiTabEntity.put("show_type", new TableInfo.Column("show_type",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> aiTabEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                // An empty index set, since no index is created for aiTabEntity.
                final HashSet<TableInfo.Index> aiTabEntityIndices =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo aiTabEntityInfo = new TableInfo("aiTabEntity",
                        aiTabEntity, aiTabEntityForeignKeys, aiTabEntityIndices);
                final TableInfo existingAiTabEntity =
                        TableInfo.read(database, "aiTabEntity");
                if (!aiTabEntityInfo.equals(existingAiTabEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "aiTabEntity(com.coloros.videoeditor.resource.room.entity"
                                    + ".AiTabEntity).\n Expected:\n" + aiTabEntityInfo
                                    + "\n Found:\n" + existingAiTabEntity);
                }
                // captionCartoonEntity expects 16 columns, ending with continuationIconPath as
                // nullable TEXT.
                final HashMap<String, TableInfo.Column> captionCartoonEntity =
                        new HashMap<String, TableInfo.Column>(16);
                captionCartoonEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                captionCartoonEntity.put("cartoon_id", new TableInfo.Column("cartoon_id",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                captionCartoonEntity.put("play_type", new TableInfo.Column("play_type",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("position", new TableInfo.Column("position",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("source_type", new TableInfo.Column("source_type",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("preview_position",
                        new TableInfo.Column("preview_position",
                        "INTEGER", true, 0, null, 1));
                captionCartoonEntity.put("continuationIconPath", new TableInfo.Column(
                        "continuationIconPath", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> captionCartoonEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> captionCartoonEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique cartoon_id index scoped to captionCartoonEntity.
                captionCartoonEntityIndices.add(
                        new TableInfo.Index("index_captionCartoonEntity_cartoon_id",
                        true, Arrays.asList("cartoon_id")));
                final TableInfo captionCartoonEntityInfo =
                        new TableInfo("captionCartoonEntity",
                        captionCartoonEntity, captionCartoonEntityForeignKeys,
                        captionCartoonEntityIndices);
                final TableInfo existingCaptionCartoonEntity = TableInfo.read(
                        database, "captionCartoonEntity");
                if (!captionCartoonEntityInfo.equals(existingCaptionCartoonEntity)) {
                    // The message names CaptionCartoonEntity in a caption.pojo package.
                    return new RoomOpenHelper.ValidationResult(false,
                            "captionCartoonEntity"
                                    + "(com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity)"
                                    + ".\n Expected:\n" + captionCartoonEntityInfo + "\n Found:\n"
                                    + existingCaptionCartoonEntity);
                }
                // taskEntity expects 12 columns, nine of them NOT NULL integers.
                final HashMap<String, TableInfo.Column> taskEntity =
                        new HashMap<String, TableInfo.Column>(12);
                taskEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                taskEntity.put("task_id", new TableInfo.Column("task_id",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("task_type", new TableInfo.Column("task_type",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("task_end_time", new TableInfo.Column("task_end_time",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("task_img_url", new TableInfo.Column("task_img_url",
                        "TEXT", false, 0, null, 1));
                taskEntity.put("task_gif_url", new TableInfo.Column("task_gif_url",
                        "TEXT", false, 0, null, 1));
                taskEntity.put("task_video_url", new TableInfo.Column("task_video_url",
                        "TEXT", false, 0, null, 1));
                taskEntity.put("participants_sum", new TableInfo.Column("participants_sum",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("total_trans", new TableInfo.Column("total_trans",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("receive_status", new TableInfo.Column("receive_status",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("progress", new TableInfo.Column("progress",
                        "INTEGER", true, 0, null, 1));
                taskEntity.put("resource_id", new TableInfo.Column("resource_id",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> taskEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> taskEntityIndices = new HashSet<TableInfo.Index>(1);
                // Expects the unique task_id index.
                taskEntityIndices.add(new TableInfo.Index("index_taskEntity_task_id", true,
                        Arrays.asList("task_id")));
                final TableInfo taskEntityInfo = new TableInfo("taskEntity",
                        taskEntity, taskEntityForeignKeys, taskEntityIndices);
                final TableInfo existingTaskEntity = TableInfo.read(database,
                        "taskEntity");
                if (!taskEntityInfo.equals(existingTaskEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "taskEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.TaskEntity)"
                                    + ".\n Expected:\n" + taskEntityInfo + "\n Found:\n"
                                    + existingTaskEntity);
                }

                // wonderful_story_entity expects 19 columns, inserted in table order with
                // convertTimestamp first. HashMap equality ignores insertion order, so only names
                // and attributes matter.
                final HashMap<String, TableInfo.Column> wonderfulStoryEntity =
                        new HashMap<String, TableInfo.Column>(19);
                wonderfulStoryEntity.put("convertTimestamp",
                        new TableInfo.Column("convertTimestamp",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("useStatus",
                        new TableInfo.Column("useStatus",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("deleteStatus",
                        new TableInfo.Column("deleteStatus",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("mediaItems",
                        new TableInfo.Column("mediaItems",
                        "TEXT", false, 0, null, 1
                ));
                // id carries key position 1 even though three columns precede it in the CREATE
                // statement. Key position counts places within the primary key, not within the
                // table.
                wonderfulStoryEntity.put("id",
                        new TableInfo.Column("id",
                        "INTEGER", true, 1, null, 1
                ));
                wonderfulStoryEntity.put("dateEnd",
                        new TableInfo.Column("dateEnd",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("dateStart", new TableInfo.Column("dateStart",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("location", new TableInfo.Column("location",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("maxValue", new TableInfo.Column("maxValue",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("minValue", new TableInfo.Column("minValue",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("zhName", new TableInfo.Column("zhName",
                        "TEXT", false, 0, null, 1
                ));
                wonderfulStoryEntity.put("chName", new TableInfo.Column("chName",
                        "TEXT", false, 0, null, 1
                ));
                wonderfulStoryEntity.put("enName", new TableInfo.Column("enName",
                        "TEXT", false, 0, null, 1
                ));
                wonderfulStoryEntity.put("templateId", new TableInfo.Column("templateId",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("timeLimit", new TableInfo.Column("timeLimit",
                        "TEXT", false, 0, null, 1
                ));
                wonderfulStoryEntity.put("type", new TableInfo.Column("type",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("photoAlbumTags", new TableInfo.Column("photoAlbumTags",
                        "TEXT", false, 0, null, 1
                ));
                wonderfulStoryEntity.put("startTime", new TableInfo.Column("startTime",
                        "INTEGER", true, 0, null, 1
                ));
                wonderfulStoryEntity.put("endTime", new TableInfo.Column("endTime",
                        "INTEGER", true, 0, null, 1
                ));
                final HashSet<TableInfo.ForeignKey> wonderfulStoryEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> wonderfulStoryEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique index on id.
                wonderfulStoryEntityIndices.add(
                        new TableInfo.Index("index_wonderful_story_entity_id", true,
                                Arrays.asList("id"))
                );
                final TableInfo wonderfulStoryEntityInfo = new TableInfo("wonderful_story_entity",
                        wonderfulStoryEntity, wonderfulStoryEntityForeignKeys,
                        wonderfulStoryEntityIndices);
                final TableInfo existingWonderfulStoryEntity = TableInfo.read(
                        database, "wonderful_story_entity");
                // The table name passed to TableInfo.read and used here is the snake_case
                // wonderful_story_entity.
                if (!wonderfulStoryEntityInfo.equals(existingWonderfulStoryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "wonderful_story_entity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".WonderfulStoryEntity)"
                                    + ".\n Expected:\n" + wonderfulStoryEntityInfo
                                    + "\n Found:\n" + existingWonderfulStoryEntity);
                }

                // themeEntity expects 14 columns keyed by themeId.
                final HashMap<String, TableInfo.Column> themeEntity =
                        new HashMap<String, TableInfo.Column>(14);
                themeEntity.put("themeId", new TableInfo.Column("themeId",
                        "INTEGER", true, 1, null, 1));
                themeEntity.put("labelType", new TableInfo.Column("labelType",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("templateId", new TableInfo.Column("templateId",
                        "INTEGER", true, 0, null, 1));
                themeEntity.put("sourceUserType", new TableInfo.Column("sourceUserType",
                        "INTEGER", true, 0, null, 1));
                themeEntity.put("themeName", new TableInfo.Column("themeName",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("videoUrl", new TableInfo.Column("videoUrl",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("coverUrl", new TableInfo.Column("coverUrl",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("sourceSoloopId", new TableInfo.Column("sourceSoloopId",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("sourceUserName", new TableInfo.Column("sourceUserName",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("sourceAvatarUrl", new TableInfo.Column("sourceAvatarUrl",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("positionInTab", new TableInfo.Column("positionInTab",
                        "INTEGER", true, 0, null, 1));
                themeEntity.put("fromUndertake", new TableInfo.Column("fromUndertake",
                        "INTEGER", true, 0, null, 1));
                themeEntity.put("tabId", new TableInfo.Column("tabId",
                        "TEXT", false, 0, null, 1));
                themeEntity.put("position", new TableInfo.Column("position",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> themeEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> themeEntityIndices = new HashSet<TableInfo.Index>(1);
                // Expects the unique themeId index.
                themeEntityIndices.add(new TableInfo.Index("index_themeEntity_themeId", true,
                        Arrays.asList("themeId")));
                final TableInfo themeEntityInfo = new TableInfo("themeEntity",
                        themeEntity, themeEntityForeignKeys, themeEntityIndices);
                final TableInfo existingThemeEntity = TableInfo.read(
                        database, "themeEntity");
                if (!themeEntityInfo.equals(existingThemeEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "themeEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.ThemeEntity)"
                                    + ".\n Expected:\n" + themeEntityInfo
                                    + "\n Found:\n" + existingThemeEntity);
                }

                // musicInTemplateEntity expects 22 columns, ending with collect_time as a NOT NULL
                // integer.
                final HashMap<String, TableInfo.Column> musicInTemplateEntity =
                        new HashMap<String, TableInfo.Column>(22);
                musicInTemplateEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                musicInTemplateEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("cut_point_position",
                        new TableInfo.Column("cut_point_position",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("file_path", new TableInfo.Column("file_path",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("song_type", new TableInfo.Column("song_type",
                        "INTEGER", true, 0, null, 1));
                musicInTemplateEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("is_builtin", new TableInfo.Column("is_builtin",
                        "INTEGER", true, 0, null, 1));
                musicInTemplateEntity.put("time_length", new TableInfo.Column("time_length",
                        "INTEGER", true, 0, null, 1));
                musicInTemplateEntity.put("download_state", new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                musicInTemplateEntity.put("song_id", new TableInfo.Column("song_id",
                        "INTEGER", true, 0, null, 1));
                musicInTemplateEntity.put("feed_id", new TableInfo.Column("feed_id",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("source_user_name", new TableInfo.Column(
                        "source_user_name", "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("source_user_avatar",
                        new TableInfo.Column("source_user_avatar", "TEXT", false,
                        0, null, 1));
                musicInTemplateEntity.put("title", new TableInfo.Column("title",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("description", new TableInfo.Column("description",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("coverFileUrl", new TableInfo.Column("coverFileUrl",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                musicInTemplateEntity.put("collect_time", new TableInfo.Column("collect_time",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> musicInTemplateEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> musicInTemplateEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // The expected index name is the plain `feed_id` used in createAllTables. Because
                // it lacks the index_ prefix, Room compares the name exactly.
                musicInTemplateEntityIndices.add(new TableInfo.Index("feed_id", true,
                        Arrays.asList("feed_id")));
                final TableInfo musicInTemplateEntityInfo =
                        new TableInfo("musicInTemplateEntity",
                        musicInTemplateEntity, musicInTemplateEntityForeignKeys,
                        musicInTemplateEntityIndices);
                final TableInfo existingMusicInTemplateEntity = TableInfo.read(
                        database, "musicInTemplateEntity");
                if (!musicInTemplateEntityInfo.equals(existingMusicInTemplateEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "musicInTemplateEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".MusicInTemplateEntity)"
                                    + ".\n Expected:\n" + musicInTemplateEntityInfo
                                    + "\n Found:\n" + existingMusicInTemplateEntity);
                }
                // faceStickerEntity expects 15 columns, written one put per block.
                final HashMap<String, TableInfo.Column> faceStickerEntity =
                        new HashMap<String, TableInfo.Column>(15);
                faceStickerEntity.put(
                        "_id",
                        new TableInfo.Column("_id", "INTEGER", true, 1, null, 1)
                );
                faceStickerEntity.put(
                        "face_sticker_id",
                        new TableInfo.Column("face_sticker_id", "INTEGER", true, 0, null, 1)
                );
                faceStickerEntity.put(
                        "icon_url",
                        new TableInfo.Column("icon_url", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "pathway_icon_url",
                        new TableInfo.Column("pathway_icon_url", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "file_url",
                        new TableInfo.Column("file_url", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "file_path",
                        new TableInfo.Column("file_path", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "download_state",
                        new TableInfo.Column("download_state", "INTEGER", true, 0, null, 1)
                );
                faceStickerEntity.put(
                        "version",
                        new TableInfo.Column("version", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "update_time",
                        new TableInfo.Column("update_time", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "categoryId",
                        new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1)
                );
                faceStickerEntity.put(
                        "duration",
                        new TableInfo.Column("duration", "INTEGER", true, 0, null, 1)
                );
                faceStickerEntity.put(
                        "is_builtin",
                        new TableInfo.Column("is_builtin", "INTEGER", true, 0, null, 1)
                );
                faceStickerEntity.put(
                        "zhName",
                        new TableInfo.Column("zhName", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "chName",
                        new TableInfo.Column("chName", "TEXT", false, 0, null, 1)
                );
                faceStickerEntity.put(
                        "enName",
                        new TableInfo.Column("enName", "TEXT", false, 0, null, 1)
                );
                final HashSet<TableInfo.ForeignKey> faceStickerEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> faceStickerEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // The literal pieces join into the same index name as the CREATE INDEX statement,
                // index_faceStickerEntity_face_sticker_id.
                faceStickerEntityIndices.add(new TableInfo.Index(
                        "index_faceStickerEntity_face_"
                                + "sticker_id", true,
                        Arrays.asList("face_sticker_id")
                ));
                final TableInfo faceStickerEntityInfo = new TableInfo("faceStickerEntity",
                        faceStickerEntity, faceStickerEntityForeignKeys, faceStickerEntityIndices);
                final TableInfo existingFaceStickerEntity = TableInfo.read(database,
                        "faceStickerEntity");
                if (!faceStickerEntityInfo.equals(existingFaceStickerEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "faceStickerEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.FaceStickerEntity)"
                                    + ".\n Expected:\n" + faceStickerEntityInfo + "\n Found:\n"
                                    + existingFaceStickerEntity);
                }
                // cloudEffectDealResultEntity expects 11 columns, with cloud_effect_id and
                // download_state as the NOT NULL integers.
                final HashMap<String, TableInfo.Column> cloudEffectDealResultEntity =
                        new HashMap<String, TableInfo.Column>(11);
                cloudEffectDealResultEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                cloudEffectDealResultEntity.put("cloud_effect_id", new TableInfo.Column(
                        "cloud_effect_id", "INTEGER", true, 0, null, 1));
                cloudEffectDealResultEntity.put("org_file_path", new TableInfo.Column(
                        "org_file_path", "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("org_src_file_path",
                        new TableInfo.Column("org_src_file_path", "TEXT", false, 0,
                        null, 1));
                cloudEffectDealResultEntity.put("org_file_system_path",
                        new TableInfo.Column("org_file_system_path",
                        "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("temp_file_path",
                        new TableInfo.Column("temp_file_path", "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("output_file_path",
                        new TableInfo.Column("output_file_path", "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("file_url", new TableInfo.Column("file_url",
                        "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("download_state",
                        new TableInfo.Column("download_state",
                        "INTEGER", true, 0, null, 1));
                cloudEffectDealResultEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                cloudEffectDealResultEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> cloudEffectDealResultEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> cloudEffectDealResultEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique output_file_path index, with the name split across two
                // literals.
                cloudEffectDealResultEntityIndices.add(
                        new TableInfo.Index(
                        "index_cloudEffectDealResultEntity_output_"
                                + "file_path", true,
                        Arrays.asList("output_file_path")));
                final TableInfo cloudEffectDealResultEntityInfo =
                        new TableInfo("cloudEffectDealResultEntity",
                        cloudEffectDealResultEntity,
                        cloudEffectDealResultEntityForeignKeys,
                        cloudEffectDealResultEntityIndices);
                final TableInfo existingCloudEffectDealResultEntity = TableInfo.read(
                        database, "cloudEffectDealResultEntity");
                if (!cloudEffectDealResultEntityInfo.equals(existingCloudEffectDealResultEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "cloudEffectDealResultEntity"
                                    + "(com.coloros.videoeditor"
                                    + ".resource.room.entity.CloudEffectDealResultEntity)"
                                    + ".\n Expected:\n" + cloudEffectDealResultEntityInfo + "\n"
                                    + " Found:\n" + existingCloudEffectDealResultEntity);
                }

                // cloudEffectEntity expects 10 columns, with limit_type and effect_type as NOT
                // NULL integers.
                final HashMap<String, TableInfo.Column> cloudEffectEntity =
                        new HashMap<String, TableInfo.Column>(10);
                cloudEffectEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                cloudEffectEntity.put("cloud_effect_id", new TableInfo.Column("cloud_effect_id",
                        "INTEGER", true, 0, null, 1));
                cloudEffectEntity.put("zh_name", new TableInfo.Column("zh_name",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("ch_name", new TableInfo.Column("ch_name",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("en_name", new TableInfo.Column("en_name",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("icon_url", new TableInfo.Column("icon_url",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("version", new TableInfo.Column("version",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("update_time", new TableInfo.Column("update_time",
                        "TEXT", false, 0, null, 1));
                cloudEffectEntity.put("limit_type", new TableInfo.Column("limit_type",
                        "INTEGER", true, 0, null, 1));
                cloudEffectEntity.put("effect_type", new TableInfo.Column("effect_type",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> cloudEffectEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                // An empty index set, matching a table created without indices.
                final HashSet<TableInfo.Index> cloudEffectEntityIndices =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo cloudEffectEntityInfo = new TableInfo("cloudEffectEntity",
                        cloudEffectEntity, cloudEffectEntityForeignKeys,
                        cloudEffectEntityIndices);
                final TableInfo existingCloudEffectEntity =
                        TableInfo.read(database, "cloudEffectEntity");
                if (!cloudEffectEntityInfo.equals(existingCloudEffectEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "cloudEffectEntity(com.coloros.videoeditor.resource.room"
                                    + ".entity.CloudEffectEntity).\n Expected:\n"
                                    + cloudEffectEntityInfo + "\n Found:\n"
                                    + existingCloudEffectEntity);
                }
                // toneEntity expects 9 columns, keyed by _id.
                final HashMap<String, TableInfo.Column> toneEntity =
                        new HashMap<String, TableInfo.Column>(9);
                toneEntity.put(
                        "_id",
                        new TableInfo.Column("_id", "INTEGER", true, 1, null, 1)
                );
                toneEntity.put(
                        "position",
                        new TableInfo.Column("position", "INTEGER", true, 0, null, 1)
                );
                toneEntity.put(
                        "tone_id",
                        new TableInfo.Column("tone_id", "TEXT", false, 0, null, 1)
                );
                toneEntity.put(
                        "en_name",
                        new TableInfo.Column("en_name", "TEXT", false, 0, null, 1)
                );
                toneEntity.put(
                        "ch_name",
                        new TableInfo.Column("ch_name", "TEXT", false, 0, null, 1)
                );
                toneEntity.put(
                        "zh_name",
                        new TableInfo.Column("zh_name", "TEXT", false, 0, null, 1)
                );
                // create_time and update_time are expected as NOT NULL INTEGER here, unlike the
                // TEXT update_time columns checked for other tables.
                toneEntity.put(
                        "create_time",
                        new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1)
                );
                toneEntity.put(
                        "update_time",
                        new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1)
                );
                toneEntity.put(
                        "icon_path",
                        new TableInfo.Column("icon_path", "TEXT", false, 0, null, 1)
                );
                final HashSet<TableInfo.ForeignKey> toneEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> toneEntityIndices = new HashSet<TableInfo.Index>(1);
                // Expects the unique index over _id created for toneEntity.
                toneEntityIndices.add(
                        new TableInfo.Index(
                                "index_toneEntity__id",
                                true,
                                Arrays.asList("_id")
                        )
                );
                final TableInfo toneEntityInfo = new TableInfo("toneEntity",
                        toneEntity, toneEntityForeignKeys, toneEntityIndices);
                final TableInfo existingToneEntity = TableInfo.read(
                        database,
                        "toneEntity"
                );
                if (!toneEntityInfo.equals(existingToneEntity)) {
                    // The message names ToneDbEntity in a textRead.bean package, while the table
                    // itself is toneEntity.
                    return new RoomOpenHelper.ValidationResult(false,
                            "toneEntity(com.coloros.videoeditor.textRead.bean.ToneDbEntity)"
                                    + ".\n Expected:\n" + toneEntityInfo
                                    + "\n Found:\n" + existingToneEntity);
                }
                // fxCategoryEntity expects 6 columns, with material_task_id as a NOT NULL integer.
                final HashMap<String, TableInfo.Column> fxCategoryEntity =
                        new HashMap<String, TableInfo.Column>(6);
                fxCategoryEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                fxCategoryEntity.put("category_id", new TableInfo.Column("category_id",
                        "INTEGER", true, 0, null, 1));
                fxCategoryEntity.put("name", new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                fxCategoryEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url",
                        "TEXT", false, 0, null, 1));
                fxCategoryEntity.put("preview_picture_url",
                        new TableInfo.Column("preview_picture_url", "TEXT", false,
                        0, null, 1));
                fxCategoryEntity.put("material_task_id", new TableInfo.Column("material_task_id",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> fxCategoryEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> fxCategoryEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique category_id index for fx categories.
                fxCategoryEntityIndices.add(new TableInfo.Index("index_fxCategoryEntity_"
                        + "category_id", true, Arrays.asList("category_id")));
                final TableInfo fxCategoryEntityInfo = new TableInfo("fxCategoryEntity",
                        fxCategoryEntity, fxCategoryEntityForeignKeys, fxCategoryEntityIndices);
                final TableInfo existingFxCategoryEntity = TableInfo.read(database,
                        "fxCategoryEntity");
                if (!fxCategoryEntityInfo.equals(existingFxCategoryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "fxCategoryEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity.FxCategoryEntity)"
                                    + ".\n"
                                    + " Expected:\n" + fxCategoryEntityInfo + "\n"
                                    + " Found:\n" + existingFxCategoryEntity);
                }
                // stickerCategoryEntity expects 10 columns, with position, subscriptType, taskId
                // and showTaskIcon as NOT NULL integers.
                final HashMap<String, TableInfo.Column> stickerCategoryEntity =
                        new HashMap<String, TableInfo.Column>(10);
                stickerCategoryEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                stickerCategoryEntity.put("category_id", new TableInfo.Column("category_id",
                        "INTEGER", true, 0, null, 1));
                stickerCategoryEntity.put("name", new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                stickerCategoryEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url",
                        "TEXT", false, 0, null, 1));
                stickerCategoryEntity.put("preview_picture_url", new TableInfo.Column(
                        "preview_picture_url", "TEXT", false, 0, null, 1));
                stickerCategoryEntity.put("material_task_id", new TableInfo.Column(
                        "material_task_id", "INTEGER", true, 0, null, 1));
                stickerCategoryEntity.put("position", new TableInfo.Column("position",
                        "INTEGER", true, 0, null, 1));
                stickerCategoryEntity.put("subscriptType", new TableInfo.Column("subscriptType",
                        "INTEGER", true, 0, null, 1));
                stickerCategoryEntity.put("taskId", new TableInfo.Column("taskId",
                        "INTEGER", true, 0, null, 1));
                stickerCategoryEntity.put("showTaskIcon", new TableInfo.Column("showTaskIcon",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> stickerCategoryEntityForeignKeys =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> stickerCategoryEntityIndices =
                        new HashSet<TableInfo.Index>(1);
                // Expects the unique category_id index for sticker categories.
                stickerCategoryEntityIndices.add(
                        new TableInfo.Index("index_stickerCategoryEntity_"
                        + "category_id", true, Arrays.asList("category_id")));
                final TableInfo stickerCategoryEntityInfo = new TableInfo("stickerCategoryEntity",
                        stickerCategoryEntity, stickerCategoryEntityForeignKeys,
                        stickerCategoryEntityIndices);
                final TableInfo existingStickerCategoryEntity = TableInfo.read(
                        database, "stickerCategoryEntity");
                if (!stickerCategoryEntityInfo.equals(existingStickerCategoryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "stickerCategoryEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".StickerCategoryEntity).\n Expected:\n"
                                    + stickerCategoryEntityInfo + "\n Found:\n"
                                    + existingStickerCategoryEntity);
                }
                // fontCategoryEntity expects 7 columns, ending with position as a NOT NULL
                // integer.
                final HashMap<String, TableInfo.Column> fontCategoryEntity =
                        new HashMap<>(7);
                fontCategoryEntity.put("_id", new TableInfo.Column("_id",
                        "INTEGER", true, 1, null, 1));
                fontCategoryEntity.put("category_id", new TableInfo.Column("category_id",
                        "INTEGER", true, 0, null, 1));
                fontCategoryEntity.put("name", new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                fontCategoryEntity.put("thumbnail_url", new TableInfo.Column("thumbnail_url",
                        "TEXT", false, 0, null, 1));
                fontCategoryEntity.put("preview_picture_url", new TableInfo.Column(
                        "preview_picture_url", "TEXT", false, 0, null, 1));
                fontCategoryEntity.put("material_task_id", new TableInfo.Column(
                        "material_task_id", "INTEGER", true, 0, null, 1));
                fontCategoryEntity.put("position", new TableInfo.Column("position",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> fontCategoryEntityForeignKeys =
                        new HashSet<>(0);
                final HashSet<TableInfo.Index> fontCategoryEntityIndices =
                        new HashSet<>(1);
                // Expects the unique category_id index for font categories.
                fontCategoryEntityIndices.add(
                        new TableInfo.Index("index_fontCategoryEntity_"
                                + "category_id", true, Arrays.asList("category_id")));
                final TableInfo fontCategoryEntityInfo = new TableInfo("fontCategoryEntity",
                        fontCategoryEntity, fontCategoryEntityForeignKeys,
                        fontCategoryEntityIndices);
                final TableInfo existingFontCategoryEntity = TableInfo.read(
                        database, "fontCategoryEntity");
                if (!fontCategoryEntityInfo.equals(existingFontCategoryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "fontCategoryEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".FontCategoryEntity).\n Expected:\n"
                                    + fontCategoryEntityInfo + "\n Found:\n"
                                    + existingFontCategoryEntity);
                }
                // captionTemplateEntity expects 11 columns, with category_id_list as nullable
                // TEXT.
                final HashMap<String, TableInfo.Column> captionTemplateEntity =
                        new HashMap<>(11);
                captionTemplateEntity.put("_id",
                        new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                captionTemplateEntity.put("caption_template_id",
                        new TableInfo.Column("caption_template_id", "INTEGER", true, 0,
                                null, 1));
                captionTemplateEntity.put("category_id_list",
                        new TableInfo.Column("category_id_list", "TEXT", false, 0, null, 1));
                captionTemplateEntity.put("icon_url",
                        new TableInfo.Column("icon_url", "TEXT", false, 0, null, 1));
                captionTemplateEntity.put("file_url",
                        new TableInfo.Column("file_url", "TEXT", false, 0, null, 1));
                captionTemplateEntity.put("file_path",
                        new TableInfo.Column("file_path", "TEXT", false, 0, null, 1));
                captionTemplateEntity.put("duration",
                        new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                captionTemplateEntity.put("download_state",
                        new TableInfo.Column("download_state", "INTEGER", true, 0, null, 1));
                captionTemplateEntity.put("position",
                        new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                captionTemplateEntity.put("version",
                        new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                captionTemplateEntity.put("update_time",
                        new TableInfo.Column("update_time", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> captionTemplateEntityForeignKeys =
                        new HashSet<>(0);
                final HashSet<TableInfo.Index> captionTemplateEntityIndices =
                        new HashSet<>(1);
                // Expects the unique caption_template_id index.
                captionTemplateEntityIndices.add(
                        new TableInfo.Index("index_captionTemplateEntity_caption_template_id",
                                true, Arrays.asList("caption_template_id"))
                );
                final TableInfo captionTemplateEntityInfo = new TableInfo("captionTemplateEntity",
                        captionTemplateEntity, captionTemplateEntityForeignKeys,
                        captionTemplateEntityIndices);
                final TableInfo existingcaptionTemplateEntity = TableInfo.read(
                        database, "captionTemplateEntity");
                if (!captionTemplateEntityInfo.equals(existingcaptionTemplateEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "captionTemplateEntity"
                                    + "(com.coloros.videoeditor.captiontemplate.pojo"
                                    + ".CaptionTemplateEntity).\n Expected:\n"
                                    + captionTemplateEntityInfo + "\n Found:\n"
                                    + existingcaptionTemplateEntity);
                }
                // materialTaskEntity expects 15 columns, the three id lists being nullable TEXT.
                final HashMap<String, TableInfo.Column> materialTaskEntity =
                        new HashMap<>(15);
                materialTaskEntity.put("_id", new TableInfo.Column("_id", "INTEGER",
                        true, 1, null, 1));
                materialTaskEntity.put("accountId", new TableInfo.Column("accountId",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("taskId", new TableInfo.Column("taskId",
                        "INTEGER", true, 0, null, 1));
                materialTaskEntity.put("name", new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("desc", new TableInfo.Column("desc",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("taskStatus", new TableInfo.Column("taskStatus",
                        "INTEGER", true, 0, null, 1));
                materialTaskEntity.put("jumpUrl", new TableInfo.Column("jumpUrl",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("descImageUrls", new TableInfo.Column("descImageUrls",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("bannerImageUrls", new TableInfo.Column("bannerImageUrls",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("completedTime", new TableInfo.Column("completedTime",
                        "INTEGER", true, 0, null, 1));
                materialTaskEntity.put("receive", new TableInfo.Column("receive",
                        "INTEGER", true, 0, null, 1));
                materialTaskEntity.put("retransmission", new TableInfo.Column("retransmission",
                        "INTEGER", true, 0, null, 1));
                materialTaskEntity.put("decalIdList", new TableInfo.Column("decalIdList",
                        "TEXT", false, 0, null, 1));
                materialTaskEntity.put("specialEffectIdList", new TableInfo.Column(
                        "specialEffectIdList", "TEXT", false, 0, null, 1));
                materialTaskEntity.put("songIdList", new TableInfo.Column("songIdList",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> materialTaskEntityForeignKeys =
                        new HashSet<>(0);
                final HashSet<TableInfo.Index> materialTaskEntityIndices =
                        new HashSet<>(1);
                // Expects the unique taskId index.
                materialTaskEntityIndices.add(new TableInfo.Index(
                        "index_materialTaskEntity_taskId", true,
                        Arrays.asList("taskId")));
                final TableInfo materialTaskEntityInfo =
                        new TableInfo("materialTaskEntity",
                        materialTaskEntity, materialTaskEntityForeignKeys,
                        materialTaskEntityIndices);
                final TableInfo existingMaterialTaskEntity = TableInfo.read(
                        database, "materialTaskEntity");
                if (!materialTaskEntityInfo.equals(existingMaterialTaskEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "materialTaskEntity"
                                    + "(com.coloros.videoeditor.resource.room.entity"
                                    + ".MaterialTaskEntity).\n Expected:\n"
                                    + materialTaskEntityInfo + "\n Found:\n"
                                    + existingMaterialTaskEntity);
                }
                // Reached only when all 31 tables compared equal. A null message is enough because
                // the message matters only when the result is invalid.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dd2ce35561e8be723ab6bf0768388de1", "e6e8a4ced364d0c1b4b187fd4a8863bf");
        // Wraps the RoomOpenHelper as the callback of a new configuration carrying the context and
        // database name from Room's configuration. A null name, as from an in-memory builder,
        // passes through unchanged and gives an in-memory helper.
        final SupportSQLiteOpenHelper.Configuration configuration1 = SupportSQLiteOpenHelper
                .Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // The factory chosen on the builder creates the actual helper. The RoomOpenHelper callback
        // then receives its create, upgrade and open events.
        final SupportSQLiteOpenHelper supportSQLiteOpenHelper =
                configuration.sqliteOpenHelperFactory.create(configuration1);
        return supportSQLiteOpenHelper;
    }

    /**
     * Registers the 31 entity tables with Room's InvalidationTracker, so writes through any DAO
     * mark those tables changed and re-run observing queries. The names must be spelled exactly as
     * in the CREATE statements, including VideoAudioEntity and wonderful_story_entity.
     * room_master_table is not listed, so changes to it notify no observer.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS tables are declared, so no table maps to a shadow content table.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        // Empty because no database views are registered; a view would map to the tables it reads
        // from.
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "musicEntity",
                "musicFavoriteEntity", "templateEntity", "filterEntity", "transitionEntity",
                "captionStyleEntity", "bannerEntity", "userActivityEntity", "stickerEntity",
                "fxEntity", "cartoonEntity", "narratorEntity", "narratorFavoriteEntity",
                "backgroundDataEntity", "VideoAudioEntity","overseaCaptionStyleEntity",
                "aiTabEntity", "captionCartoonEntity", "taskEntity", "wonderful_story_entity",
                "themeEntity","musicInTemplateEntity", "faceStickerEntity",
                "cloudEffectDealResultEntity",
                "cloudEffectEntity", "toneEntity",
                "fxCategoryEntity",
                "stickerCategoryEntity", "fontCategoryEntity",
                "captionTemplateEntity", "materialTaskEntity");
    }

    /**
     * Deletes every row from the 31 entity tables in one transaction while keeping the schema,
     * then checkpoints the write-ahead log and vacuums the file. assertNotMainThread throws when
     * called on the main thread unless the builder allowed main-thread queries.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // The code treats API 21 (Lollipop) and above as able to defer foreign key checks inside a
        // transaction. Below that, enforcement is switched off for the whole operation.
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                // This must run before beginTransaction: SQLite ignores changes to foreign_keys
                // inside an open transaction, so disabling it later would have no effect.
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // Starts the transaction through RoomDatabase so the deletes commit together and the
            // invalidation tracker is involved.
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `musicEntity`");
            _db.execSQL("DELETE FROM `musicFavoriteEntity`");
            _db.execSQL("DELETE FROM `templateEntity`");
            _db.execSQL("DELETE FROM `filterEntity`");
            _db.execSQL("DELETE FROM `transitionEntity`");
            _db.execSQL("DELETE FROM `captionStyleEntity`");
            _db.execSQL("DELETE FROM `bannerEntity`");
            _db.execSQL("DELETE FROM `userActivityEntity`");
            _db.execSQL("DELETE FROM `stickerEntity`");
            _db.execSQL("DELETE FROM `fxEntity`");
            _db.execSQL("DELETE FROM `cartoonEntity`");
            // narratorFavoriteEntity is emptied before narratorEntity, the table its foreign key
            // references, so rows are removed child first.
            _db.execSQL("DELETE FROM `narratorFavoriteEntity`");
            _db.execSQL("DELETE FROM `narratorEntity`");
            _db.execSQL("DELETE FROM `backgroundDataEntity`");
            _db.execSQL("DELETE FROM `VideoAudioEntity`");
            _db.execSQL("DELETE FROM `overseaCaptionStyleEntity`");
            _db.execSQL("DELETE FROM `aiTabEntity`");
            _db.execSQL("DELETE FROM `captionCartoonEntity`");
            _db.execSQL("DELETE FROM `taskEntity`");
            _db.execSQL("DELETE FROM `wonderful_story_entity`");
            _db.execSQL("DELETE FROM `themeEntity`");
            _db.execSQL("DELETE FROM `musicInTemplateEntity`");
            _db.execSQL("DELETE FROM `faceStickerEntity`");
            _db.execSQL("DELETE FROM `cloudEffectDealResultEntity`");
            _db.execSQL("DELETE FROM `cloudEffectEntity`");
            _db.execSQL("DELETE FROM `toneEntity`");
            _db.execSQL("DELETE FROM `fxCategoryEntity`");
            _db.execSQL("DELETE FROM `stickerCategoryEntity`");
            _db.execSQL("DELETE FROM `fontCategoryEntity`");
            _db.execSQL("DELETE FROM `captionTemplateEntity`");
            _db.execSQL("DELETE FROM `materialTaskEntity`");
            // Success is marked only after all 31 deletes. If any statement throws, endTransaction
            // in the finally block rolls all of them back.
            super.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing or rolling back, before the connection-level
            // steps that cannot run inside one.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                // Foreign keys are restored outside the transaction, for the same reason they were
                // turned off before it.
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Runs a full WAL checkpoint and closes the returned cursor at once, so the deletions
            // are written from the log into the main database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller already
            // held an outer transaction that is still open after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation. The unlocked read returns an existing MusicDao with no
     * locking; otherwise the method locks this database, checks again and constructs MusicDao_Impl
     * once. Trace: threads A and B both read null, A takes the lock and assigns the DAO, then B
     * enters, finds it non-null and returns A's instance, so both hold the same object.
     */
    @Override
    public MusicDao musicDao() {
        if (musicDao != null) {
            return musicDao;
        } else {
            // Every DAO getter locks on this same instance, so first-time creation of different
            // DAOs is serialised, while calls after that never lock.
            synchronized (this) {
                if (musicDao == null) {
                    musicDao = new MusicDao_Impl(this);
                }
                return musicDao;
            }
        }
    }

    /**
     * Same lazy pattern for MusicFavoriteDao: the first caller constructs MusicFavoriteDao_Impl
     * with this database, and later callers get the cached object.
     */
    @Override
    public MusicFavoriteDao musicFavoriteDao() {
        if (musicFavoriteDao != null) {
            return musicFavoriteDao;
        } else {
            synchronized (this) {
                if (musicFavoriteDao == null) {
                    musicFavoriteDao = new MusicFavoriteDao_Impl(this);
                }
                return musicFavoriteDao;
            }
        }
    }

    /**
     * Returns the single TemplateDao for this database, building TemplateDao_Impl only on the
     * first call that finds the field null.
     */
    @Override
    public TemplateDao templateDao() {
        if (templateDao != null) {
            return templateDao;
        } else {
            synchronized (this) {
                if (templateDao == null) {
                    templateDao = new TemplateDao_Impl(this);
                }
                return templateDao;
            }
        }
    }

    /**
     * Lazily creates FilterDao_Impl. The second null check inside the lock stops a thread that
     * lost the race from building a second instance.
     */
    @Override
    public FilterDao filterDao() {
        if (filterDao != null) {
            return filterDao;
        } else {
            synchronized (this) {
                if (filterDao == null) {
                    filterDao = new FilterDao_Impl(this);
                }
                return filterDao;
            }
        }
    }

    /**
     * Returns the shared TransitionDao. Construction happens under this instance's monitor at most
     * once.
     */
    @Override
    public TransitionDao transitionDao() {
        if (transitionDao != null) {
            return transitionDao;
        } else {
            synchronized (this) {
                if (transitionDao == null) {
                    transitionDao = new TransitionDao_Impl(this);
                }
                return transitionDao;
            }
        }
    }

    /**
     * Lazily builds CaptionStyleDao_Impl bound to this database. Repeated calls return the same
     * object.
     */
    @Override
    public CaptionStyleDao captionStyleDao() {
        if (captionStyleDao != null) {
            return captionStyleDao;
        } else {
            synchronized (this) {
                if (captionStyleDao == null) {
                    captionStyleDao = new CaptionStyleDao_Impl(this);
                }
                return captionStyleDao;
            }
        }
    }

    /**
     * Returns the OverseaCaptionStyleDao, created once on first demand with the usual double
     * check.
     */
    @Override
    public OverseaCaptionStyleDao overseaCaptionStyleDao() {
        if (overseaCaptionStyleDao != null) {
            return overseaCaptionStyleDao;
        } else {
            synchronized (this) {
                if (overseaCaptionStyleDao == null) {
                    overseaCaptionStyleDao = new OverseaCaptionStyleDao_Impl(this);
                }
                return overseaCaptionStyleDao;
            }
        }
    }

    /**
     * Gives out one BannerDao per database object. The volatile field makes the unlocked fast path
     * see a complete instance.
     */
    @Override
    public BannerDao bannerDao() {
        if (bannerDao != null) {
            return bannerDao;
        } else {
            synchronized (this) {
                if (bannerDao == null) {
                    bannerDao = new BannerDao_Impl(this);
                }
                return bannerDao;
            }
        }
    }

    /**
     * Lazily creates UserActivityDao_Impl. Once set, the field is never cleared, so later calls
     * return it without locking.
     */
    @Override
    public UserActivityDao userActivityDao() {
        if (userActivityDao != null) {
            return userActivityDao;
        } else {
            synchronized (this) {
                if (userActivityDao == null) {
                    userActivityDao = new UserActivityDao_Impl(this);
                }
                return userActivityDao;
            }
        }
    }

    /**
     * Returns the cached StickerDao, building StickerDao_Impl under the lock if no caller has
     * requested it yet.
     */
    @Override
    public StickerDao stickerDao() {
        if (stickerDao != null) {
            return stickerDao;
        } else {
            synchronized (this) {
                if (stickerDao == null) {
                    stickerDao = new StickerDao_Impl(this);
                }
                return stickerDao;
            }
        }
    }

    /**
     * One FaceStickerDao per database, created on the first call that finds the field null.
     */
    @Override
    public FaceStickerDao faceStickerDao() {
        if (faceStickerDao != null) {
            return faceStickerDao;
        } else {
            synchronized (this) {
                if (faceStickerDao == null) {
                    faceStickerDao = new FaceStickerDao_Impl(this);
                }
                return faceStickerDao;
            }
        }
    }

    /**
     * Lazily creates FxDao_Impl. Concurrent first callers all end up with the instance assigned by
     * whichever thread locked first.
     */
    @Override
    public FxDao fxDao() {
        if (fxDao != null) {
            return fxDao;
        } else {
            synchronized (this) {
                if (fxDao == null) {
                    fxDao = new FxDao_Impl(this);
                }
                return fxDao;
            }
        }
    }

    /**
     * Returns the CartoonDao, constructing CartoonDao_Impl with this database the first time only.
     */
    @Override
    public CartoonDao cartoonDao() {
        if (cartoonDao != null) {
            return cartoonDao;
        } else {
            synchronized (this) {
                if (cartoonDao == null) {
                    cartoonDao = new CartoonDao_Impl(this);
                }
                return cartoonDao;
            }
        }
    }

    /**
     * Lazily builds NarratorDao_Impl. The result is cached in the volatile narratorDao field for
     * lock-free reuse.
     */
    @Override
    public NarratorDao narratorDao() {
        if (narratorDao != null) {
            return narratorDao;
        } else {
            synchronized (this) {
                if (narratorDao == null) {
                    narratorDao = new NarratorDao_Impl(this);
                }
                return narratorDao;
            }
        }
    }

    /**
     * Returns the single VideoAudioDao, created under the instance lock when still null.
     */
    @Override
    public VideoAudioDao videoAudioDao() {
        if (videoAudioDao != null) {
            return videoAudioDao;
        } else {
            synchronized (this) {
                if (videoAudioDao == null) {
                    videoAudioDao = new VideoAudioDao_Impl(this);
                }
                return videoAudioDao;
            }
        }
    }

    /**
     * Lazily creates NarratorFavoriteDao_Impl. Its writes are subject to the foreign key enabled
     * in onOpen.
     */
    @Override
    public NarratorFavoriteDao narratorFavoriteDao() {
        if (narratorFavoriteDao != null) {
            return narratorFavoriteDao;
        } else {
            synchronized (this) {
                if (narratorFavoriteDao == null) {
                    narratorFavoriteDao = new NarratorFavoriteDao_Impl(this);
                }
                return narratorFavoriteDao;
            }
        }
    }

    /**
     * Returns the BackgroundDao, building BackgroundDao_Impl once. The class sits outside this
     * package but is wired the same way.
     */
    @Override
    public BackgroundDao backgroundDao() {
        if (backgroundDao != null) {
            return backgroundDao;
        } else {
            synchronized (this) {
                if (backgroundDao == null) {
                    backgroundDao = new BackgroundDao_Impl(this);
                }
                return backgroundDao;
            }
        }
    }

    /**
     * Lazily creates AiTabDao_Impl and caches it for every later call.
     */
    @Override
    public AiTabDao aiTabDao() {
        if (aiTabDao != null) {
            return aiTabDao;
        } else {
            synchronized (this) {
                if (aiTabDao == null) {
                    aiTabDao = new AiTabDao_Impl(this);
                }
                return aiTabDao;
            }
        }
    }

    /**
     * Returns the shared CaptionCartoonDao, constructed once with this database.
     */
    @Override
    public CaptionCartoonDao captionCartoonDao() {
        if (captionCartoonDao != null) {
            return captionCartoonDao;
        } else {
            synchronized (this) {
                if (captionCartoonDao == null) {
                    captionCartoonDao = new CaptionCartoonDao_Impl(this);
                }
                return captionCartoonDao;
            }
        }
    }

    /**
     * Lazily builds TaskDao_Impl under the monitor of this instance.
     */
    @Override
    public TaskDao taskDao() {
        if (taskDao != null) {
            return taskDao;
        } else {
            synchronized (this) {
                if (taskDao == null) {
                    taskDao = new TaskDao_Impl(this);
                }
                return taskDao;
            }
        }
    }

    /**
     * Returns the one WonderfulStoryDao, created on first use and cached in a volatile field.
     */
    @Override
    public WonderfulStoryDao wonderfulStoryDao() {
        if (wonderfulStoryDao != null) {
            return wonderfulStoryDao;
        } else {
            synchronized (this) {
                if (wonderfulStoryDao == null) {
                    wonderfulStoryDao = new WonderfulStoryDao_Impl(this);
                }
                return wonderfulStoryDao;
            }
        }
    }

    /**
     * Lazily creates ThemeVideoDao_Impl; later calls take the unlocked path and return it.
     */
    @Override
    public ThemeVideoDao themeVideoDao() {
        if (themeVideoDao != null) {
            return themeVideoDao;
        } else {
            synchronized (this) {
                if (themeVideoDao == null) {
                    themeVideoDao = new ThemeVideoDao_Impl(this);
                }
                return themeVideoDao;
            }
        }
    }

    /**
     * Returns the MusicInTemplateDao, building MusicInTemplateDao_Impl only when the field is
     * still null after the lock is taken.
     */
    @Override
    public MusicInTemplateDao musicInTemplateDao() {
        if (musicInTemplateDao != null) {
            return musicInTemplateDao;
        } else {
            synchronized (this) {
                if (musicInTemplateDao == null) {
                    musicInTemplateDao = new MusicInTemplateDao_Impl(this);
                }
                return musicInTemplateDao;
            }
        }
    }

    /**
     * Lazily creates CloudEffectDao_Impl bound to this database.
     */
    @Override
    public CloudEffectDao cloudEffectDao() {
        if (cloudEffectDao != null) {
            return cloudEffectDao;
        } else {
            synchronized (this) {
                if (cloudEffectDao == null) {
                    cloudEffectDao = new CloudEffectDao_Impl(this);
                }
                return cloudEffectDao;
            }
        }
    }

    /**
     * Returns the single CloudEffectItemDao, constructed once with the double-checked pattern.
     */
    @Override
    public CloudEffectItemDao cloudEffectItemDao() {
        if (cloudEffectItemDao != null) {
            return cloudEffectItemDao;
        } else {
            synchronized (this) {
                if (cloudEffectItemDao == null) {
                    cloudEffectItemDao = new CloudEffectItemDao_Impl(this);
                }
                return cloudEffectItemDao;
            }
        }
    }

    /**
     * Lazily builds TextReadDao_Impl and reuses it for the life of this object.
     */
    @Override
    public TextReadDao textReadDao() {
        if (textReadDao != null) {
            return textReadDao;
        } else {
            synchronized (this) {
                if (textReadDao == null) {
                    textReadDao = new TextReadDao_Impl(this);
                }
                return textReadDao;
            }
        }
    }

    /**
     * Returns the FxCategoryDao, created under the lock on first demand.
     */
    @Override
    public FxCategoryDao fxCategoryDao() {
        if (fxCategoryDao != null) {
            return fxCategoryDao;
        } else {
            synchronized (this) {
                if (fxCategoryDao == null) {
                    fxCategoryDao = new FxCategoryDao_Impl(this);
                }
                return fxCategoryDao;
            }
        }
    }

    /**
     * Lazily creates StickerCategoryDao_Impl. A losing concurrent caller receives the winner's
     * instance.
     */
    @Override
    public StickerCategoryDao stickerCategoryDao() {
        if (stickerCategoryDao != null) {
            return stickerCategoryDao;
        } else {
            synchronized (this) {
                if (stickerCategoryDao == null) {
                    stickerCategoryDao = new StickerCategoryDao_Impl(this);
                }
                return stickerCategoryDao;
            }
        }
    }

    /**
     * Returns the shared FontCategoryDao, built once from this database.
     */
    @Override
    public FontCategoryDao fontCategoryDao() {
        if (fontCategoryDao != null) {
            return fontCategoryDao;
        } else {
            synchronized (this) {
                if (fontCategoryDao == null) {
                    fontCategoryDao = new FontCategoryDao_Impl(this);
                }
                return fontCategoryDao;
            }
        }
    }

    /**
     * Lazily creates CaptionTemplateDao_Impl. Like BackgroundDao, it comes from a separate package
     * but is cached identically.
     */
    @Override
    public CaptionTemplateDao captionTemplateDao() {
        if (captionTemplateDao != null) {
            return captionTemplateDao;
        } else {
            synchronized (this) {
                if (captionTemplateDao == null) {
                    captionTemplateDao = new CaptionTemplateDao_Impl(this);
                }
                return captionTemplateDao;
            }
        }
    }

    /**
     * Returns the MaterialTaskDao, constructing MaterialTaskDao_Impl the first time and returning
     * the cached instance on every later call.
     */
    @Override
    public MaterialTaskDao materialTaskDao() {
        if (materialTaskDao != null) {
            return materialTaskDao;
        } else {
            synchronized (this) {
                if (materialTaskDao == null) {
                    materialTaskDao = new MaterialTaskDao_Impl(this);
                }
                return materialTaskDao;
            }
        }
    }
}
