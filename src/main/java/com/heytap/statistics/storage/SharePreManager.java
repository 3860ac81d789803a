/*
 * Process-wide registry of SharedPreferences wrappers, one per file name, all bound to the context
 * captured on the first getInstance call. Callers fetch an entity by file name and read or write
 * single keys. Each write opens its own editor and commits synchronously, returning whether the
 * value reached storage.
 */
package com.heytap.statistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.statistics.helper.ContextGetter;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharePreManager {

    private final ConcurrentHashMap<String, SharePreEntity> entities = new ConcurrentHashMap<>();

    /**
     * volatile is needed for double-checked locking, so another thread never sees a partly
     * constructed instance.
     */
    private static volatile SharePreManager instance;

    private Context appContext = null;


    /**
     * Keeps the application context when one is given, otherwise ContextGetter's context. A null
     * from both would make getEntity fail when it opens a file.
     */
    private SharePreManager(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        } else {
            this.appContext = ContextGetter.getContext();
        }
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static SharePreManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SharePreManager.class) {
                if (instance == null) {
                    instance = new SharePreManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The check and the create are not atomic. When two threads race, putIfAbsent keeps the first
     * stored entity while the other caller returns its own, unstored entity.
     */
    public SharePreEntity getEntity(String fileName) {
        SharePreEntity configEntity = entities.get(fileName);
        if (configEntity == null) {
            configEntity = new SharePreEntity(appContext, fileName);
            entities.putIfAbsent(fileName, configEntity);
        }
        return configEntity;
    }

    public static class SharePreEntity {
        private final SharedPreferences prefs;

        private SharePreEntity(Context context, String fileName) {
            // MODE_PRIVATE restricts the file to the calling app.
            this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        public boolean putString(String key, String value) {
            SharedPreferences.Editor e = prefs.edit();
            e.putString(key, value);
            // commit blocks until the write finishes and returns false if it failed. Every put
            // method below behaves the same way.
            return e.commit();
        }

        public boolean putInt(String key, int value) {
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(key, value);
            return e.commit();
        }

        public boolean putLong(String key, long value) {
            SharedPreferences.Editor e = prefs.edit();
            e.putLong(key, value);
            return e.commit();
        }

        public boolean putStringSet(String key, Set<String> value) {
            SharedPreferences.Editor e = prefs.edit();
            e.putStringSet(key, value);
            return e.commit();
        }

        public boolean putBoolean(String key, boolean value) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(key, value);
            return e.commit();
        }

        /**
         * These getters throw ClassCastException when the key was stored with a different type.
         */
        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return prefs.getLong(key, defaultValue);
        }

        public Set<String> getStringSet(String key, Set<String> defaultValue) {
            return prefs.getStringSet(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }
    }


}
