/*
 * Owns the one SQLite database used for the statistics tables. The database is opened lazily and
 * its writable handle is reused. Creating the database builds every table. A version change in
 * either direction runs the same migration inside one transaction: it renames each listed table
 * with a _temp suffix, recreates the schema, copies rows back using the old table's columns and
 * drops the temp copies. If the migration throws, the listed tables are dropped and recreated
 * empty, and the commit goes through that way.
 */
package com.heytap.statistics.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.statistics.util.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME_TEMP = "_temp";
    private static DatabaseHelper instance;
    private static SQLiteDatabase database;

    /**
     * Double-checked: a handle that was closed is reopened. The same helper, built on the
     * application context rather than the caller's context, is reused across reopens.
     */
    static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            synchronized (DatabaseHelper.class) {
                if (database == null || !database.isOpen()) {
                    if (instance == null) {
                        Context appContext = context.getApplicationContext();
                        instance = new DatabaseHelper(appContext);
                    }
                    database = instance.getWritableDatabase();
                }
            }
        }
        return database;
    }

    private DatabaseHelper(Context context) {
        // Version 16. Opening a file stored at a lower version calls onUpgrade, and a higher one
        // calls onDowngrade.
        super(context, "NearMeSTAT.db", null, 16);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.logInfo(DatabaseHelper.class.getSimpleName(), "onUpgrade oldVersion: %s, newVersion: %s", oldVersion, newVersion);
        upgradeTables(sqLiteDatabase, DBConstants.tableNames);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.logInfo(DatabaseHelper.class.getSimpleName(), "onDowngrade oldVersion: %s, newVersion: %s", oldVersion, newVersion);
        // A downgrade reuses the upgrade migration, so the file is rebuilt to this schema instead
        // of hitting SQLiteOpenHelper's default downgrade exception.
        upgradeTables(sqLiteDatabase, DBConstants.tableNames);
    }

    // Renames existing tables, recreates them and copies the old rows back; on failure drops and recreates all tables.
    private void upgradeTables(SQLiteDatabase db, String[] tables) {
        try {
            if (tables == null || tables.length == 0) {
                return;
            }
            db.beginTransaction();
            String tableName;
            for (String table : tables) {
                // Only tables that exist are renamed. A listed table that is missing is simply
                // created fresh below, and there is nothing to copy.
                if (isTableExist(db, table)) {
                    tableName = table + DatabaseHelper.TABLE_NAME_TEMP;
                    db.execSQL("ALTER TABLE " + table + " RENAME TO " + tableName);
                }
            }
            // CREATE TABLE here has no IF NOT EXISTS, so every table it builds must have been
            // renamed away first. All eleven appear in DBConstants.tableNames. A table added here
            // but not added there would make this throw and send the migration to the catch path.
            createTables(db);
            for (String oldTempTable : tables) {
                tableName = oldTempTable + DatabaseHelper.TABLE_NAME_TEMP;
                if (isTableExist(db, tableName)) {
                    // Uses the old table's columns. For example, an old table_base_event without
                    // app_id copies "_id,base_event_type,..." and the new app_id column takes its
                    // default of 2147483647.
                    String columnStr = getColumnNames(db, tableName);
                    try {
                        // Fails when the old table has a column the new schema lacks. The error is
                        // swallowed, and that table's rows are lost once the temp copy is dropped
                        // below.
                        db.execSQL("INSERT INTO " + oldTempTable + " (" + columnStr + ") " + " SELECT " + columnStr + " FROM " + tableName);
                    } catch (Exception ignore) {
                    }
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback that discards stored data: the listed tables are dropped and rebuilt empty.
            dropTables(db, tables);
            createTables(db);
            // Marked successful so that the drop-and-recreate is committed rather than rolled
            // back.
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name, a query error
     * or a zero count all give false.
     */
    private boolean isTableExist(SQLiteDatabase db, String tabName) {
        if (tabName == null) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            String querySql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(querySql, new String[]{tabName.trim()});
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        LogUtil.logDebug(DatabaseHelper.class.getSimpleName(), "tabIsExist tabName: %s, result: %s", tabName, result);
        return result;
    }

    private String getColumnNames(SQLiteDatabase db, String tableName) {
        String tableInfoSql = "PRAGMA table_info(" + tableName + ")";
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            cursor = db.rawQuery(tableInfoSql, null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 != columnIndex) {
                    columnNames = new String[cursor.getCount()];
                    int index = 0;
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        columnNames[index] = cursor.getString(columnIndex);
                        index++;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuffer columns = new StringBuffer();
        if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                if (i == columnNames.length - 1) {
                    columns.append(columnNames[i]);
                } else {
                    columns.append(columnNames[i] + ",");
                }
            }
        }
        LogUtil.logDebug(DatabaseHelper.class.getSimpleName(), "DBHelper-getColumnNames: %s", columns.toString());
        return columns.toString();
    }

    /**
     * Builds all eleven tables with no IF NOT EXISTS, so it is only valid on a database where none
     * of these names exist. That is true in onCreate and after the renames in upgradeTables.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_action (_id INTEGER PRIMARY KEY AUTOINCREMENT ,action_id INTEGER ,action_amount INTEGER ,action_date Text ,action_record_time INTEGER);");
        db.execSQL("CREATE TABLE table_app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT ,app_start_ssoid Text,app_start_regid Text,app_start_time Text , app_start_record_time INTEGER);");
        db.execSQL("CREATE TABLE table_app_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_log_type Text,app_log_event_time INTEGER,app_log_body Text);");
        db.execSQL("CREATE TABLE table_page_visit (_id INTEGER PRIMARY KEY AUTOINCREMENT,page_visit_type Text,page_visit_event_time INTEGER,page_visit_body Text);");
        db.execSQL("CREATE TABLE table_exception (_id INTEGER PRIMARY KEY AUTOINCREMENT,exception_count INTEGER,exception_event_time INTEGER,exception_app_version Text,exception_md5 Text,exception_body Text);");
        db.execSQL("CREATE TABLE table_special_app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT,special_app_start_appId INTEGER,special_app_start_ssoid Text,special_app_start_regid Text,special_app_start_time Text,special_app_start_record_time INTEGER);");
        db.execSQL("CREATE TABLE table_download_action_app (_id INTEGER PRIMARY KEY AUTOINCREMENT,download_action_network Text,download_action_appversion INTEGER,download_action_eventid INTEGER,download_action_eventtime INTEGER,download_action_downseqid Text,download_action_downstatus INTEGER,download_action_predownstatus INTEGER,download_action_downtype INTEGER,download_action_vipopen INTEGER,download_action_sourcename Text,download_action_sourceversion INTEGER,download_action_fileurl Text,download_action_filesize INTEGER,download_action_filename Text,download_action_filetype Text,download_action_downtime INTEGER,download_action_downsize INTEGER,download_action_duration INTEGER,download_action_reason INTEGER,download_action_isstart INTEGER);");
        // The app_id default 2147483647 equals Integer.MAX_VALUE, the same default that
        // PreferenceHandler.getAppCode returns.
        db.execSQL("CREATE TABLE table_base_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,base_event_type Text,base_event_event_time INTEGER,base_event_body Text,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);");
        db.execSQL("CREATE TABLE common_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,common_body Text,common_type Text,record_time INTEGER,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);");
        db.execSQL("CREATE TABLE common_info_not_verify (_id INTEGER PRIMARY KEY AUTOINCREMENT,common_body Text,common_type Text,record_time INTEGER,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);");
        db.execSQL("CREATE TABLE table_balance_of_account (_id INTEGER PRIMARY KEY AUTOINCREMENT,start_time INTEGER NOT NULL DEFAULT 0,end_time INTEGER NOT NULL DEFAULT 0,post_count INTEGER NOT NULL DEFAULT 0,success_count INTEGER NOT NULL DEFAULT 0,fail_count INTEGER NOT NULL DEFAULT 0,channel Text);");
    }

    /**
     * One try wraps the whole loop, so the first failing DROP stops the remaining drops.
     */
    private void dropTables(SQLiteDatabase db, String[] tables) {
        try {
            for (int i = 0; tables != null && i < tables.length; i++) {
                db.execSQL("DROP TABLE IF EXISTS " + tables[i]);
            }
        } catch (Exception ignore) {
        }
    }

}
