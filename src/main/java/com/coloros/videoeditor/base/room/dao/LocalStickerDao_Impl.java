/*
 * Persists LocalStickerEntity rows in the localStickerEntity SQLite table through Room, mapping
 * sixteen entity properties to columns in one fixed order. The constructor builds three statement
 * adapters that bind an entity to positional parameters: insert-or-replace, delete by _id, and
 * update-or-replace by _id. Each write method wraps one adapter call in a Room transaction and
 * returns ids or affected row counts. The read methods run raw queries, look up column indexes by
 * name and copy each cursor row into a new entity, closing the cursor and releasing the pooled
 * query in a finally block.
 */
package com.coloros.videoeditor.base.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;

import java.util.ArrayList;
import java.util.List;

public final class LocalStickerDao_Impl implements LocalStickerDao {
    /**
     * Shared Room database; every method checks the calling thread's transaction state against it,
     * and all three adapters build their statements on it.
     */
    private final RoomDatabase database;
    /**
     * Binds only the primary key, so deletion matches rows by _id alone and ignores every other
     * property of the entity passed in.
     */
    private final EntityDeletionOrUpdateAdapter<LocalStickerEntity> deletionAdapter;
    private final EntityInsertionAdapter<LocalStickerEntity> insertionAdapter;
    /**
     * Rewrites all sixteen columns of the row whose _id equals the entity's id, including _id
     * itself.
     */
    private final EntityDeletionOrUpdateAdapter<LocalStickerEntity> updateAdapter;

    public LocalStickerDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LocalStickerEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, LocalStickerEntity value) {
                // Positions 1 to 16 must stay in the same order as the column list in createQuery;
                // reordering either side writes values into the wrong columns without any error.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getStickerId());
                // Null text is bound with bindNull so the column stores SQL NULL instead of
                // passing null to bindString.
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getPathwayIconUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPathwayIconUrl());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFilePath());
                }
                stmt.bindLong(7, value.getDownloadState());
                if (value.getVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUpdateTime());
                }
                stmt.bindLong(10, value.getCategoryId());
                stmt.bindLong(11, value.getDuration());
                stmt.bindLong(12, value.getTaskId());
                stmt.bindLong(13, value.getSubscriptType());
                // The favorite, built-in and show-icon flags are bound as integer columns, and
                // getAll and getById read them back with getInt.
                stmt.bindLong(14, value.isFavorited());
                stmt.bindLong(15, value.getIsBuiltin());
                stmt.bindLong(16, value.getIsShowTaskIcon());
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity lets SQLite pick
                // the row id when _id is the integer primary key; e.g. id 0 gives NULL and a fresh
                // row, while id 7 writes row 7. OR REPLACE deletes any existing row that conflicts
                // on a unique column before inserting.
                return "INSERT OR REPLACE INTO `localStickerEntity` (`_id`,`sticker_id`,`icon_url`,`pathway_icon_url`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`categoryId`,`duration`,`task_id`,`subscriptType`,`is_favorited`,`is_builtin`,`show_icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LocalStickerEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, LocalStickerEntity value) {
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `localStickerEntity` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LocalStickerEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, LocalStickerEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getStickerId());
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getPathwayIconUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPathwayIconUrl());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFilePath());
                }
                stmt.bindLong(7, value.getDownloadState());
                if (value.getVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUpdateTime());
                }
                stmt.bindLong(10, value.getCategoryId());
                stmt.bindLong(11, value.getDuration());
                stmt.bindLong(12, value.getTaskId());
                stmt.bindLong(13, value.getSubscriptType());
                stmt.bindLong(14, value.isFavorited());
                stmt.bindLong(15, value.getIsBuiltin());
                stmt.bindLong(16, value.getIsShowTaskIcon());
                // The seventeenth parameter feeds the WHERE clause, so the entity's current id
                // both selects the row and is written back to _id.
                stmt.bindLong(17, value.getId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means an update that collides with another row on a unique column
                // removes that other row instead of aborting.
                return "UPDATE OR REPLACE `localStickerEntity` SET `_id` = ?,`sticker_id` = ?,`icon_url` = ?,`pathway_icon_url` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`categoryId` = ?,`duration` = ?,`task_id` = ?,`subscriptType` = ?,`is_favorited` = ?,`is_builtin` = ?,`show_icon` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<LocalStickerEntity> localStickerEntityList) {
        // Fails fast when the calling thread is inside a Room suspending transaction, where this
        // blocking call is not allowed.
        this.database.assertNotSuspendingTransaction();
        // The whole list goes in one transaction: if any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back the rows already written.
        this.database.beginTransaction();
        try {
            // Row ids come back in the list's order; an empty list gives an empty result and a
            // transaction that commits with no change.
            List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(localStickerEntityList);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(LocalStickerEntity localStickerEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Row id of the inserted or replacing row; when the entity's id was 0, this is the id
            // SQLite assigned.
            long rowId = this.insertionAdapter.insertAndReturnId(localStickerEntity);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(LocalStickerEntity localStickerEntity) {
        this.database.assertNotSuspendingTransaction();
        int total = 0;
        this.database.beginTransaction();
        try {
            // handle returns how many rows the DELETE removed, so 0 means no row had this _id.
            total = 0 + this.deletionAdapter.handle(localStickerEntity);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<LocalStickerEntity> localStickerEntityList) {
        this.database.assertNotSuspendingTransaction();
        int total = 0;
        this.database.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per entity and sums the counts; e.g. three
            // entities, one of which is already gone, give 2 when each other id matches one row.
            total = 0 + this.deletionAdapter.handleMultiple(localStickerEntityList);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(LocalStickerEntity localStickerEntity) {
        this.database.assertNotSuspendingTransaction();
        int total = 0;
        this.database.beginTransaction();
        try {
            // Count of updated rows; 0 means no row had this _id, and nothing is inserted in that
            // case.
            total = 0 + this.updateAdapter.handle(localStickerEntity);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<LocalStickerEntity> localStickerEntityList) {
        this.database.assertNotSuspendingTransaction();
        int total = 0;
        this.database.beginTransaction();
        try {
            // Counts are summed across entities, and all updates commit or roll back together.
            total = 0 + this.updateAdapter.handleMultiple(localStickerEntityList);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<LocalStickerEntity> getAll() {
        // Highest _id first; the statement comes from Room's shared pool and has to be released
        // once the cursor is done.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM localStickerEntity ORDER BY _id DESC", 0);
        this.database.assertNotSuspendingTransaction();
        // The false argument skips copying the cursor into memory, and the null means no
        // cancellation signal.
        Cursor cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indexes are looked up once by name, so the order of columns in SELECT * does not
            // matter; a missing column throws here before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int _cursorIndexOfPathwayIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int _cursorIndexOfSubscriptType = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int _cursorIndexOfIsFavorited = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int _cursorIndexOfShowIcon = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            // Sized to the row count; an empty table yields an empty list, never null.
            List<LocalStickerEntity> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LocalStickerEntity _item = new LocalStickerEntity();
                // Each row is read through the indexes resolved above; text columns that hold NULL
                // come back as null strings.
                _item.setId(cursor.getInt(_cursorIndexOfId));
                _item.setStickerId(cursor.getInt(_cursorIndexOfStickerId));
                _item.setIconUrl(cursor.getString(_cursorIndexOfIconUrl));
                _item.setPathwayIconUrl(cursor.getString(_cursorIndexOfPathwayIconUrl));
                _item.setFileUrl(cursor.getString(_cursorIndexOfFileUrl));
                _item.setFilePath(cursor.getString(_cursorIndexOfFilePath));
                _item.setDownloadState(cursor.getInt(_cursorIndexOfDownloadState));
                _item.setVersion(cursor.getString(_cursorIndexOfVersion));
                _item.setUpdateTime(cursor.getString(_cursorIndexOfUpdateTime));
                _item.setCategoryId(cursor.getInt(_cursorIndexOfCategoryId));
                _item.setDuration(cursor.getLong(_cursorIndexOfDuration));
                _item.setTaskId(cursor.getLong(_cursorIndexOfTaskId));
                _item.setSubscriptType(cursor.getInt(_cursorIndexOfSubscriptType));
                _item.setIsFavorited(cursor.getInt(_cursorIndexOfIsFavorited));
                _item.setIsBuiltin(cursor.getInt(_cursorIndexOfIsBuiltin));
                _item.setIsShowTaskIcon(cursor.getInt(_cursorIndexOfShowIcon));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, both on a normal
            // return and when mapping throws.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocalStickerEntity getById(int stickerId) {
        LocalStickerEntity _result;
        // Filters on the sticker_id column, not on _id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM localStickerEntity WHERE sticker_id = ?", 1);
        _statement.bindLong(1, stickerId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(cursor, "sticker_id");
            int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int _cursorIndexOfPathwayIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
            int _cursorIndexOfSubscriptType = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int _cursorIndexOfIsFavorited = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorited");
            int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int _cursorIndexOfShowIcon = CursorUtil.getColumnIndexOrThrow(cursor, "show_icon");
            // Only the first matching row is mapped; any further matches are ignored, and no match
            // returns null.
            if (cursor.moveToFirst()) {
                _result = new LocalStickerEntity();
                _result.setId(cursor.getInt(_cursorIndexOfId));
                _result.setStickerId(cursor.getInt(_cursorIndexOfStickerId));
                _result.setIconUrl(cursor.getString(_cursorIndexOfIconUrl));
                _result.setPathwayIconUrl(cursor.getString(_cursorIndexOfPathwayIconUrl));
                _result.setFileUrl(cursor.getString(_cursorIndexOfFileUrl));
                _result.setFilePath(cursor.getString(_cursorIndexOfFilePath));
                _result.setDownloadState(cursor.getInt(_cursorIndexOfDownloadState));
                _result.setVersion(cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(cursor.getString(_cursorIndexOfUpdateTime));
                _result.setCategoryId(cursor.getInt(_cursorIndexOfCategoryId));
                _result.setDuration(cursor.getLong(_cursorIndexOfDuration));
                _result.setTaskId(cursor.getLong(_cursorIndexOfTaskId));
                _result.setSubscriptType(cursor.getInt(_cursorIndexOfSubscriptType));
                _result.setIsFavorited(cursor.getInt(_cursorIndexOfIsFavorited));
                _result.setIsBuiltin(cursor.getInt(_cursorIndexOfIsBuiltin));
                _result.setIsShowTaskIcon(cursor.getInt(_cursorIndexOfShowIcon));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        // COUNT over sticker_id skips rows where that column is NULL.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(sticker_id) FROM localStickerEntity", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int i = 0;
            // An aggregate query returns one row, so the fallback of 0 only covers an empty
            // cursor.
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            return i;
        } finally {
            cursor.close();
            _statement.release();
        }
    }
}
