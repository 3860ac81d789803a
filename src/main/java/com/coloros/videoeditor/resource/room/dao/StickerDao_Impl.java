/*
 * Reads and writes rows of the stickerEntity table through one RoomDatabase passed to the
 * constructor. The constructor builds three entity adapters and one shared statement, each pairing
 * a fixed SQL string with a bind routine that copies entity getters into numbered parameters. The
 * write methods run these inside a transaction that commits only when the adapter call returns
 * normally. The read methods take a pooled query, bind its arguments, look up every column index
 * once, and copy each row into a new StickerEntity through its setters. Every DAO method first
 * checks that it is not running inside a suspending transaction.
 */
package com.coloros.videoeditor.resource.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.util.ArrayList;
import java.util.List;

public final class StickerDao_Impl implements StickerDao {
    /**
     * The database that every adapter, statement and query in this class is bound to; each method
     * opens its transaction or cursor on it.
     */
    private final RoomDatabase database;
    /**
     * Deletes by primary key only: its bind writes just getId(), so every other field of the
     * passed entity is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<StickerEntity> deleteAdapter;
    /**
     * Writes all sixteen columns with insert-or-replace semantics; insert and insertAll both go
     * through it.
     */
    private final EntityInsertionAdapter<StickerEntity> insertionAdapter;
    /**
     * Rewrites every column of the row whose _id equals the entity's id; update and updateAll both
     * go through it.
     */
    private final EntityDeletionOrUpdateAdapter<StickerEntity> updateAdapter;
    /**
     * Compiled once and reused across calls to count(); it takes no parameters.
     */
    private final SharedSQLiteStatement deleteBuiltinStatement;

    /**
     * Only builds the adapters and the shared statement; no SQL runs until a DAO method is called.
     */
    public StickerDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Parameter positions in bind must follow the column list in createQuery: positions 1 to
        // 16 map to _id through show_icon. Changing a column in one place but not the other writes
        // values into the wrong columns without any error.
        this.insertionAdapter = new EntityInsertionAdapter<StickerEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StickerEntity stickerEntity) {
                supportSQLiteStatement.bindLong(1, stickerEntity.getId());
                supportSQLiteStatement.bindLong(2, stickerEntity.getStickerId());
                // Each nullable string column is bound with bindNull when its getter returns null,
                // because bindString rejects null; the numeric getters go straight to bindLong.
                if (stickerEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, stickerEntity.getIconUrl());
                }
                if (stickerEntity.getPathwayIconUrl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, stickerEntity.getPathwayIconUrl());
                }
                if (stickerEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, stickerEntity.getFileUrl());
                }
                if (stickerEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, stickerEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(7, stickerEntity.getDownloadState());
                if (stickerEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, stickerEntity.getVersion());
                }
                if (stickerEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, stickerEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(10, stickerEntity.getCategoryId());
                supportSQLiteStatement.bindLong(11, stickerEntity.getDuration());
                supportSQLiteStatement.bindLong(12, stickerEntity.getTaskId());
                supportSQLiteStatement.bindLong(13, stickerEntity.getSubscriptType());
                // isFavorited() is bound as a number and read back with getInt in every query, so
                // the column holds a number, not a boolean.
                supportSQLiteStatement.bindLong(14, stickerEntity.isFavorited());
                supportSQLiteStatement.bindLong(15, stickerEntity.getIsBuiltin());
                supportSQLiteStatement.bindLong(16, stickerEntity.getIsShowTaskIcon());
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 does not insert
                // with key 0 and the key is left to the database. Any other id, e.g. 12, is kept
                // and, through OR REPLACE, overwrites an existing row 12 instead of failing.
                return "INSERT OR REPLACE INTO `stickerEntity` (`_id`,`sticker_id`,`icon_url`,`pathway_icon_url`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`categoryId`,`duration`,`task_id`,`subscriptType`,`is_favorited`,`is_builtin`,`show_icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StickerEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StickerEntity stickerEntity) {
                // Only position 1 is bound, matching the single placeholder in the DELETE
                // statement.
                supportSQLiteStatement.bindLong(1, stickerEntity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `stickerEntity` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StickerEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StickerEntity stickerEntity) {
                // Positions 1 to 16 carry the new column values in the same order as the insert
                // bind; position 17 repeats getId() for the WHERE clause.
                supportSQLiteStatement.bindLong(1, stickerEntity.getId());
                supportSQLiteStatement.bindLong(2, stickerEntity.getStickerId());
                if (stickerEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, stickerEntity.getIconUrl());
                }
                if (stickerEntity.getPathwayIconUrl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, stickerEntity.getPathwayIconUrl());
                }
                if (stickerEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, stickerEntity.getFileUrl());
                }
                if (stickerEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, stickerEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(7, stickerEntity.getDownloadState());
                if (stickerEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, stickerEntity.getVersion());
                }
                if (stickerEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, stickerEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(10, stickerEntity.getCategoryId());
                supportSQLiteStatement.bindLong(11, stickerEntity.getDuration());
                supportSQLiteStatement.bindLong(12, stickerEntity.getTaskId());
                supportSQLiteStatement.bindLong(13, stickerEntity.getSubscriptType());
                supportSQLiteStatement.bindLong(14, stickerEntity.isFavorited());
                supportSQLiteStatement.bindLong(15, stickerEntity.getIsBuiltin());
                supportSQLiteStatement.bindLong(16, stickerEntity.getIsShowTaskIcon());
                // Example: an entity with id 7 binds 7 at positions 1 and 17, giving SET _id = 7
                // ... WHERE _id = 7. The key itself is therefore never changed through this
                // adapter, and a row is only matched when one with that id already exists.
                supportSQLiteStatement.bindLong(17, stickerEntity.getId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that a uniqueness conflict caused by the new values deletes the
                // conflicting row instead of aborting the update.
                return "UPDATE OR REPLACE `stickerEntity` SET `_id` = ?,`sticker_id` = ?,`icon_url` = ?,`pathway_icon_url` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`categoryId` = ?,`duration` = ?,`task_id` = ?,`subscriptType` = ?,`is_favorited` = ?,`is_builtin` = ?,`show_icon` = ? WHERE `_id` = ?";
            }
        };
        this.deleteBuiltinStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Matches rows by the literal value 1 in is_builtin, the same filter that
                // getAllItems reads with.
                return "DELETE FROM stickerEntity WHERE is_builtin = 1";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<StickerEntity> list) {
        // The check runs before beginTransaction, so a call from inside a suspending transaction
        // fails before any database state changes.
        this.database.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only when the adapter returns. If any entity throws,
        // that step is skipped and endTransaction in the finally block rolls back the whole batch,
        // so either every entity in the list is written or none is.
        this.database.beginTransaction();
        try {
            // Holds one row id per input entity, in list order; an empty input list gives an empty
            // result.
            List<Long> insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(list);
            this.database.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(StickerEntity stickerEntity) {
        // Same transaction pattern as insertAll, for a single entity; the returned value is the
        // row id of the row just written.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long insertAndReturnId = this.insertionAdapter.insertAndReturnId(stickerEntity);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(StickerEntity stickerEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows the DELETE removed, which is 0 when no row has the
            // entity's id.
            int handle = this.deleteAdapter.handle(stickerEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<StickerEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the same DELETE once per entity and sums the affected rows, so
            // the result counts only the listed entities that were actually present. The whole
            // list is removed in one transaction.
            int handleMultiple = this.deleteAdapter.handleMultiple(list) + 0;
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(StickerEntity stickerEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns 0 when no row has the entity's id; an UPDATE never creates a row, so insert
            // is needed for new entities.
            int handle = this.updateAdapter.handle(stickerEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<StickerEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Summed per entity as in deleteAll; an entity without a matching row adds 0 to the
            // total.
            int handleMultiple = this.updateAdapter.handleMultiple(list) + 0;
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes all built-in stickers and returns the number of removed rows.
     */
    @Override
    public int count() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in the finally
        // block after endTransaction, so it is handed back for reuse even when the delete throws.
        SupportSQLiteStatement statement = this.deleteBuiltinStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed; it is 0 when no row has
            // is_builtin = 1.
            int result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            this.deleteBuiltinStatement.release(statement);
        }
    }

    @Override
    public List<StickerEntity> getAll() {
        // The second argument is the number of bind parameters, none here. The pooled query object
        // must be released, which the finally block does after closing the cursor.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerEntity", 0);
        this.database.assertNotSuspendingTransaction();
        // false and null mean the cursor is not copied into memory first and no cancellation
        // signal is used, so the cursor stays open on the database until the finally block closes
        // it.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so the table's physical
            // column order does not matter. A missing column makes getColumnIndexOrThrow throw
            // before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int stickerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int isFavoritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int showIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            // Presized to the row count; with no rows the method returns an empty list, never
            // null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                StickerEntity stickerEntity = new StickerEntity();
                // Each column is read with the getter that matches its setter's type: duration and
                // task_id as long, the other numeric columns as int, and the text columns as
                // String, which yields null for SQL NULL.
                stickerEntity.setId(cursor.getInt(idIndex));
                stickerEntity.setStickerId(cursor.getInt(stickerIdIndex));
                stickerEntity.setIconUrl(cursor.getString(iconUrlIndex));
                stickerEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                stickerEntity.setFileUrl(cursor.getString(fileUrlIndex));
                stickerEntity.setFilePath(cursor.getString(filePathIndex));
                stickerEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                stickerEntity.setVersion(cursor.getString(versionIndex));
                stickerEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                stickerEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerEntity.setDuration(cursor.getLong(durationIndex));
                stickerEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerEntity.setIsFavorited(cursor.getInt(isFavoritedIndex));
                stickerEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                stickerEntity.setIsShowTaskIcon(cursor.getInt(showIconIndex));
                arrayList.add(stickerEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public StickerEntity getById(int stickerId) {
        StickerEntity stickerEntity;
        // Filters on sticker_id, not on the _id key, so the argument is the sticker's own id
        // rather than the row id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerEntity WHERE sticker_id = ?", 1);
        query.bindLong(1, stickerId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int stickerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int isFavoritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int showIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            // Only the first row is turned into an entity. If several rows share the sticker_id,
            // the rest are ignored, and with no ORDER BY, SQLite decides which row comes first. An
            // empty result returns null, so callers must check for it.
            if (cursor.moveToFirst()) {
                stickerEntity = new StickerEntity();
                stickerEntity.setId(cursor.getInt(idIndex));
                stickerEntity.setStickerId(cursor.getInt(stickerIdIndex));
                stickerEntity.setIconUrl(cursor.getString(iconUrlIndex));
                stickerEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                stickerEntity.setFileUrl(cursor.getString(fileUrlIndex));
                stickerEntity.setFilePath(cursor.getString(filePathIndex));
                stickerEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                stickerEntity.setVersion(cursor.getString(versionIndex));
                stickerEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                stickerEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerEntity.setDuration(cursor.getLong(durationIndex));
                stickerEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerEntity.setIsFavorited(cursor.getInt(isFavoritedIndex));
                stickerEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                stickerEntity.setIsShowTaskIcon(cursor.getInt(showIconIndex));
            } else {
                stickerEntity = null;
            }
            return stickerEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public StickerEntity getByName(String filePath) {
        StickerEntity stickerEntity;
        // The path is used as a LIKE pattern, not as an exact match: % and _ inside it act as
        // wildcards, and SQLite's LIKE ignores ASCII case by default, so 'A.png' also matches
        // 'a.png'.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerEntity WHERE file_path LIKE ?", 1);
        // A null path binds NULL, and LIKE NULL is never true, so the method then returns null.
        if (filePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, filePath);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int stickerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int isFavoritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int showIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            // As in getById, the first matching row wins and no match gives null.
            if (cursor.moveToFirst()) {
                stickerEntity = new StickerEntity();
                stickerEntity.setId(cursor.getInt(idIndex));
                stickerEntity.setStickerId(cursor.getInt(stickerIdIndex));
                stickerEntity.setIconUrl(cursor.getString(iconUrlIndex));
                stickerEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                stickerEntity.setFileUrl(cursor.getString(fileUrlIndex));
                stickerEntity.setFilePath(cursor.getString(filePathIndex));
                stickerEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                stickerEntity.setVersion(cursor.getString(versionIndex));
                stickerEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                stickerEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerEntity.setDuration(cursor.getLong(durationIndex));
                stickerEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerEntity.setIsFavorited(cursor.getInt(isFavoritedIndex));
                stickerEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                stickerEntity.setIsShowTaskIcon(cursor.getInt(showIconIndex));
            } else {
                stickerEntity = null;
            }
            return stickerEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<StickerEntity> getListByCategory(int categoryId) {
        // Returns every row whose categoryId equals the argument, in the order SQLite yields them;
        // an unknown category gives an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerEntity WHERE categoryId = ?", 1);
        query.bindLong(1, categoryId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int stickerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int isFavoritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int showIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                StickerEntity stickerEntity = new StickerEntity();
                stickerEntity.setId(cursor.getInt(idIndex));
                stickerEntity.setStickerId(cursor.getInt(stickerIdIndex));
                stickerEntity.setIconUrl(cursor.getString(iconUrlIndex));
                stickerEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                stickerEntity.setFileUrl(cursor.getString(fileUrlIndex));
                stickerEntity.setFilePath(cursor.getString(filePathIndex));
                stickerEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                stickerEntity.setVersion(cursor.getString(versionIndex));
                stickerEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                stickerEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerEntity.setDuration(cursor.getLong(durationIndex));
                stickerEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerEntity.setIsFavorited(cursor.getInt(isFavoritedIndex));
                stickerEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                stickerEntity.setIsShowTaskIcon(cursor.getInt(showIconIndex));
                arrayList.add(stickerEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns all built-in stickers.
     */
    @Override
    public List<StickerEntity> getAllItems() {
        // Uses the same is_builtin = 1 filter that count() deletes by, so after a count() call
        // this returns an empty list until built-in rows are inserted again.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerEntity WHERE is_builtin = 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int stickerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int isFavoritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int showIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                StickerEntity stickerEntity = new StickerEntity();
                stickerEntity.setId(cursor.getInt(idIndex));
                stickerEntity.setStickerId(cursor.getInt(stickerIdIndex));
                stickerEntity.setIconUrl(cursor.getString(iconUrlIndex));
                stickerEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                stickerEntity.setFileUrl(cursor.getString(fileUrlIndex));
                stickerEntity.setFilePath(cursor.getString(filePathIndex));
                stickerEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                stickerEntity.setVersion(cursor.getString(versionIndex));
                stickerEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                stickerEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerEntity.setDuration(cursor.getLong(durationIndex));
                stickerEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerEntity.setIsFavorited(cursor.getInt(isFavoritedIndex));
                stickerEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                stickerEntity.setIsShowTaskIcon(cursor.getInt(showIconIndex));
                arrayList.add(stickerEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
