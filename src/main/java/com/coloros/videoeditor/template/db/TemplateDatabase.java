/*
 * Defines the Room database for template data and hands out one shared instance, which exposes the
 * DAOs for banners, cards, likes, tabs, templates and template lists. Schema upgrades are a chain
 * of migrations, each covering one step from version 1 up to 13. Each step adds columns with
 * `ALTER TABLE` or creates a table. When Room opens an older file, it applies the steps in
 * sequence by their version numbers. If no chain of steps reaches the required version, the
 * destructive fallback drops the tables and rebuilds them, losing the stored rows.
 */
package com.coloros.videoeditor.template.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.common.base.BaseApplication;

public abstract class TemplateDatabase extends RoomDatabase {
  /**
   * `volatile` makes the double-checked locking in `getInstance` work: a thread that sees a
   * non-null value also sees a fully built database.
   */
  private static volatile TemplateDatabase instance;
  
  /**
   * Adds the nullable text column `coverTransUrl` to both template tables.
   */
  private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateListEntity ADD coverTransUrl TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD coverTransUrl TEXT");
      }
    };
  
  /**
   * SQLite only allows adding a `NOT NULL` column if it has a default, so existing cards get
   * `card_type` 0.
   */
  private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE cardEntity ADD card_type INTEGER NOT NULL DEFAULT 0");
      }
    };
  
  /**
   * Adds a nullable `attachment` text column to `templateListEntity`.
   */
  private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateListEntity ADD attachment TEXT");
      }
    };
  
  /**
   * Besides the new template-list columns, this step adds `attachment` to `tabEntity`. That is the
   * column the tab DAO reads and writes as the extra-params map, so a database from before version
   * 10 gains it here.
   */
  private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateListEntity ADD editable_shoot_types TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD like_time INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE likeEntity ADD like_time INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE tabEntity ADD attachment TEXT");
      }
    };
  
  /**
   * Adds the music file URL column and a video length column; existing rows get length 0.
   */
  private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateListEntity ADD music_file_Url TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD video_length INTEGER NOT NULL DEFAULT 0");
      }
    };
  
  /**
   * Adds the four last `tabEntity` columns that the tab DAO binds. Existing tabs read back with
   * `show_label` 0 and the desktop-icon flag `false`, because both default to 0.
   */
  private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE tabEntity ADD label_id TEXT");
        database.execSQL("ALTER TABLE tabEntity ADD label_name TEXT");
        database.execSQL("ALTER TABLE tabEntity ADD show_label INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE tabEntity ADD is_desktopIcon INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE templateListEntity ADD tagType TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD tagId TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD tagId TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD autoplayUrl TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD color_subtitle_id_list TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD font_id_list TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD caption_style_id_list TEXT");
      }
    };
  
  /**
   * Adds the subtitle, font and caption id-list columns to `templateEntity`. It also adds
   * `clip_size` to both template tables, with 0 for existing rows.
   */
  private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateEntity ADD color_subtitle_id_list TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD font_id_list TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD caption_style_id_list TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD clip_size INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE templateListEntity ADD clip_size INTEGER NOT NULL DEFAULT 0");
      }
    };
  
  /**
   * `IF NOT EXISTS` keeps this step from failing if `cardEntity` already exists. `card_type` is
   * not in this schema; it is added later by the 11-to-12 step.
   */
  private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateEntity ADD partTimeList TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD partTimeList TEXT");
        database.execSQL("CREATE TABLE IF NOT EXISTS `cardEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tab_id` TEXT, `topic_card_id` TEXT, `cover_url` TEXT, `card_name` TEXT, `card_description` TEXT, `card_url` TEXT, `placement` INTEGER NOT NULL, `card_title` TEXT, `show` INTEGER NOT NULL, `gif_cover_url` TEXT)");
      }
    };
  
  /**
   * Adds the nullable `tag`, `tagUrl` and `gifCoverFileUrl` text columns to both template tables.
   */
  private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateEntity ADD tag TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD tagUrl TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD gifCoverFileUrl TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD tag TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD tagUrl TEXT");
        database.execSQL("ALTER TABLE templateListEntity ADD gifCoverFileUrl TEXT");
      }
    };
  
  /**
   * Declaring this step after 4-to-5 does not matter: Room chooses migrations by their start and
   * end versions, not by the order they are declared or listed.
   */
  private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateEntity ADD user_type INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE templateListEntity ADD user_type INTEGER NOT NULL DEFAULT 0");
      }
    };
  
  /**
   * The only change in this step is the new `bannerEntity` table, with an auto-increment `_id`
   * key.
   */
  private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `bannerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_id` INTEGER NOT NULL, `tab_id` TEXT, `banner_icon` TEXT, `banner_title` TEXT, `banner_content` TEXT, `banner_url` TEXT)");
      }
    };
  
  /**
   * Adds the pictorial and classification columns to `templateEntity` only; the sync flag defaults
   * to 0.
   */
  private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE templateEntity ADD synchronizeToPictorial INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE templateEntity ADD classifyId TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD classifyName TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD pictorialTitle TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD pictorialDescription TEXT");
        database.execSQL("ALTER TABLE templateEntity ADD videoResolution TEXT");
      }
    };
  
  /**
   * Room generates the implementation of each abstract DAO getter.
   */
  public abstract BannerDao bannerDao();
  
  public abstract CardDao cardDao();
  
  public abstract LikeDao likeDao();
  
  public abstract TabDao tabDao();
  
  public abstract TemplateDao templateDao();
  
  public abstract TemplateListDao templateListDao();
  
  /**
   * Double-checked locking builds the database at most once per process; later calls return the
   * cached instance without locking. `allowMainThreadQueries` turns off Room's main-thread check,
   * so blocking DAO methods may run on the UI thread.
   */
  public static TemplateDatabase getInstance() {
    if (instance == null)
      synchronized (TemplateDatabase.class) {
        // The second null check runs under the class lock, so two threads that both saw null in
        // the first check do not both build a database.
        if (instance == null)
          instance = Room.databaseBuilder(BaseApplication.getAppContext(), TemplateDatabase.class, "template.db").fallbackToDestructiveMigration().allowMainThreadQueries().addMigrations(new Migration[] { MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, 
                MIGRATION_11_12, MIGRATION_12_13 }).build(); 
      }  
    return instance;
  }
}
