/*
 * Holds one process-wide instance that, when first requested, opens the Room database file
 * soloop_gallery.db and the private soloop_gallery_pref SharedPreferences file, then hands both
 * out through getters. Callers reach this storage through getInstance.
 */
package com.coloros.videoeditor.gallery.data.room;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.ContextUtil;

/**
 * 数据存储辅助类
 */
public class GalleryDatabaseHelper {
    /**
     * 要特别关注类加载、初始化线程安全
     */
    private static volatile GalleryDatabaseHelper instance;
    private GalleryDatabase database;
    private SharedPreferences preferences;

    public static GalleryDatabaseHelper getInstance() {
        // Double-checked locking on the volatile field keeps concurrent first calls from building
        // two databases.
        if (instance == null) {
            synchronized (GalleryDatabaseHelper.class) {
                if (instance == null) {
                    instance = new GalleryDatabaseHelper();
                }
            }
        }
        return instance;
    }

    private GalleryDatabaseHelper() {
        init();
    }

    private void init() {
        // Destructive fallback wipes stored rows on a schema version change that has no migration,
        // and main-thread queries are permitted.
        database = Room.databaseBuilder(BaseApplication.getAppContext(), GalleryDatabase.class, "soloop_gallery.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
        preferences = ContextUtil.getAppContext().getSharedPreferences("soloop_gallery_pref", Context.MODE_PRIVATE);
    }

    public GalleryDatabase getDatabase() {
        return database;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
