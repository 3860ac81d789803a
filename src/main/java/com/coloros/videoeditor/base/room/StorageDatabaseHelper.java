/*
 * Holds one Room database named storage.db for the process and upgrades older on-disk schemas
 * through a chain of SQL migrations from version 1 to 9. The helper is created lazily on the first
 * getInstance call. That call builds the database and registers four adapters, which move stored
 * resource paths later when migrateResourcePaths runs. Callers reach DAOs through getDatabase and
 * can group writes with the begin, mark-successful and end transaction methods.
 */
package com.coloros.videoeditor.base.room;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.migrate.DraftDaoMigrate;
import com.coloros.videoeditor.base.room.migrate.LocalStickerDaoMigrate;
import com.coloros.videoeditor.base.room.migrate.VideoCacheDaoMigrate;
import com.coloros.videoeditor.base.room.migrate.WorkDaoMigrate;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : Storage数据库操作Helper
 */
public class StorageDatabaseHelper {
    private static final String TAG = "StorageDatabaseHelper";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile StorageDatabaseHelper instance;
    private StorageDatabase database;
    /**
     * Room chains these in sequence, so a version 3 database opened by a version 9 build runs 3_4
     * through 8_9 in that order.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only allows adding a NOT NULL column when it has a default, so existing rows
            // get 0; Room checks the upgraded schema against its entities, so names and types must
            // match them.
            database.execSQL("ALTER TABLE DraftHistory ADD draftType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE DraftHistory ADD templateDraftInfo TEXT");
        }
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE DraftHistory ADD nodeSelectResolution TEXT");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE DraftHistory ADD draftVersionCode INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE DraftHistory ADD isOversea INTEGER NOT NULL DEFAULT 0 ");
            database.execSQL("ALTER TABLE StoryHistory ADD isOversea INTEGER NOT NULL DEFAULT 0");
        }
    };
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS StoryEntity");
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Column names, types and the unique index must match what Room expects for the
            // sticker entity, or the schema check after migrating fails when the database opens.
            database.execSQL("CREATE TABLE IF NOT EXISTS `localStickerEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sticker_id` INTEGER NOT NULL, `icon_url` TEXT, `pathway_icon_url` TEXT, `file_url` TEXT, `file_path` TEXT, `download_state` INTEGER NOT NULL, `version` TEXT, `update_time` TEXT, `categoryId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `task_id` INTEGER NOT NULL, `subscriptType` INTEGER NOT NULL, `is_favorited` INTEGER NOT NULL, `is_builtin` INTEGER NOT NULL, `show_icon` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_stickerEntity_sticker_id ON localStickerEntity (sticker_id)");
        }
    };
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE DraftHistory ADD ai_template_enter_type INTEGER NOT NULL DEFAULT 0");
        }
    };
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS  `WorksEntity` (`video_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, `created_time` INTEGER NOT NULL, `output_uri` TEXT,`ai_cache_path` TEXT,`is_completed` INTEGER NOT NULL,`draftType` INTEGER NOT NULL,`templateDraftInfo` TEXT,`nodeSelectResolution` TEXT,`draftVersionCode` INTEGER NOT NULL,`project_path` TEXT NOT NULL,`isOversea` INTEGER NOT NULL,`ai_template_enter_type` INTEGER NOT NULL,`_id` INTEGER NOT NULL,`data_path` TEXT,`last_modified_time` INTEGER NOT NULL,`data_taken` INTEGER NOT NULL,`cover_path` TEXT,`duration` INTEGER NOT NULL,PRIMARY KEY(`project_path`))");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_WorksEntity_video_id` ON `WorksEntity` (`video_id`)");
        }
    };

    private StorageDatabaseHelper() {
        init();
    }

    public static StorageDatabaseHelper getInstance() {
        // The unlocked check skips synchronization once the helper exists; the second check inside
        // the lock stops two threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (StorageDatabaseHelper.class) {
                if (instance == null) {
                    instance = new StorageDatabaseHelper();
                }
            }
        }

        return instance;
    }

    private void init() {
        // allowMainThreadQueries lifts Room's ban on main-thread queries, and
        // fallbackToDestructiveMigration drops and recreates all tables when no migration path
        // covers the version gap, losing stored data.
        database = Room.databaseBuilder(BaseApplication.getAppContext(),
                StorageDatabase.class, "storage.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,MIGRATION_8_9)
                .build();
        // Runs after the build because each adapter takes a DAO from the database; the list
        // already exists here since field initializers run before the constructor body calls init.
        daoMigrateAdapters.add(new DraftDaoMigrate(getDatabase().draftDao()));
        daoMigrateAdapters.add(new VideoCacheDaoMigrate(getDatabase().videoCacheDao()));
        daoMigrateAdapters.add(new LocalStickerDaoMigrate(getDatabase().localStickerDao()));
        daoMigrateAdapters.add(new WorkDaoMigrate(getDatabase().worksDao()));
    }

    private List<BaseDaoMigrateAdapter> daoMigrateAdapters = new ArrayList<>();

    /**
     * 开始迁移文件
     */
    public void migrateResourcePaths() {
        Debugger.logDebug(TAG,"migrateResourcePath start");
        // Adapters run one after another in registration order: drafts, video cache, stickers,
        // works; an exception from one stops the rest.
        for (BaseDaoMigrateAdapter daoMigrateAdapter : daoMigrateAdapters) {
            daoMigrateAdapter.migrate();
        }
    }

    /**
     * 获取DB操作对象
     *
     * @return StorageDatabase
     */
    public StorageDatabase getDatabase() {
        return database;
    }


    /**
     * 开始事务
     */
    public void beginTransaction() {
        if (database != null) {
            // Pair with endTransaction, usually in a finally block; the work is committed only if
            // setTransactionSuccessful was called in between, otherwise it is rolled back.
            database.beginTransaction();
        }
    }

    /**
     * 设置事务执行结果
     */
    public void setTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    /**
     * 结束事物
     */
    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

}
