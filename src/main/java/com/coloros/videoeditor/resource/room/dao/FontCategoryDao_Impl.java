/*
 * Maps FontCategoryEntity objects to rows of the fontCategoryEntity table and back, using Room.
 * The constructor builds one adapter per write statement; each pairs an SQL string with a bind
 * method that copies entity getters into numbered placeholders, and all of them share the one
 * RoomDatabase passed in. Each write method wraps its adapter call in its own transaction and
 * returns either row ids or an affected-row count. getAll runs a fixed query sorted by position
 * and copies each cursor row into a new entity through its setters.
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

import com.coloros.videoeditor.resource.room.entity.FontCategoryEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class FontCategoryDao_Impl implements FontCategoryDao {
    /**
     * Shared handle: every adapter and statement below is bound to it, and each write method opens
     * and ends its transaction on it.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<FontCategoryEntity> insertionAdapter;

    /**
     * Matches rows by the entity's id alone; the entity's other fields play no part in a delete.
     */
    private final EntityDeletionOrUpdateAdapter<FontCategoryEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<FontCategoryEntity> updateAdapter;

    /**
     * Holds a DELETE with no WHERE clause, so executing it empties the whole table.
     */
    private final SharedSQLiteStatement clearStatement;

    public FontCategoryDao_Impl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<FontCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so an entity whose id was never set is
                // written without an explicit key rather than with _id 0. An entity with id 5
                // whose row already exists makes OR REPLACE drop the old row and write this one.
                return "INSERT OR REPLACE INTO `fontCategoryEntity` (`_id`,`category_id`,`name`,`thumbnail_url`,`preview_picture_url`,`material_task_id`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FontCategoryEntity value) {
                // Parameter indexes are 1-based and must follow the column order in createQuery.
                // The id is bound as it is because the check for 0 happens in SQL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCategoryId());
                // A null string is bound with bindNull, because bindString rejects null.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnailUrl());
                }
                if (value.getPreviewPictureUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewPictureUrl());
                }
                stmt.bindLong(6, value.getMaterialTaskId());
                stmt.bindLong(7, value.getPosition());
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<FontCategoryEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `fontCategoryEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FontCategoryEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<FontCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values collide with another row's unique key,
                // that other row is removed instead of the update failing.
                return "UPDATE OR REPLACE `fontCategoryEntity` SET `_id` = ?,`category_id` = ?,`name` = ?,`thumbnail_url` = ?,`preview_picture_url` = ?,`material_task_id` = ?,`position` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FontCategoryEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCategoryId());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnailUrl());
                }
                if (value.getPreviewPictureUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewPictureUrl());
                }
                stmt.bindLong(6, value.getMaterialTaskId());
                stmt.bindLong(7, value.getPosition());
                // Index 8 feeds the WHERE clause with the same id as index 1, so _id never
                // changes. An entity with id 7 rewrites row 7 and nothing else.
                stmt.bindLong(8, value.getId());
            }
        };
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM fontCategoryEntity";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<FontCategoryEntity> value) {
        // Room's check that this blocking method is not being called from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        // The explicit transaction makes a batch atomic. If binding or writing any entity throws,
        // endTransaction rolls back the rows already written.
        database.beginTransaction();
        try {
            List<Long> _result = insertionAdapter.insertAndReturnIdsList(value);
            // Must be reached before endTransaction. Without it, the finally block rolls back even
            // a run that succeeded.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insert(FontCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the SQLite row id of the written row. For an entity with id 0, this is how
            // the caller learns the key the table assigned.
            long _result = insertionAdapter.insertAndReturnId(value);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(FontCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            _total += deleteAdapter.handle(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<FontCategoryEntity> value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the delete once per entity and sums the counts. Deleting ids 3,
            // 4 and 99, where 99 is absent, returns 2. An empty list returns 0.
            _total += deleteAdapter.handleMultiple(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(FontCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            // Returns 1 when a row with the entity's id exists and 0 otherwise. A missing row is
            // not created.
            _total += updateAdapter.handle(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<FontCategoryEntity> value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            _total += updateAdapter.handleMultiple(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<FontCategoryEntity> getAll() {
        // Rows with equal position values come back in no guaranteed order.
        final String _sql = "SELECT * FROM fontCategoryEntity order by position";
        // The 0 is the number of bind arguments. The pooled query object is released in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by name once, before the loop, so the column order of SELECT *
            // does not matter. A missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
            final int _cursorIndexOfPreviewPictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_picture_url");
            final int _cursorIndexOfMaterialTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "material_task_id");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            // getCount pre-sizes the list. An empty table yields an empty list, never null.
            final List<FontCategoryEntity> _result = new ArrayList<FontCategoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FontCategoryEntity _item;
                _item = new FontCategoryEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
                _item.setPreviewPictureUrl(_cursor.getString(_cursorIndexOfPreviewPictureUrl));
                _item.setMaterialTaskId(_cursor.getInt(_cursorIndexOfMaterialTaskId));
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both cleanups sit in finally, so the cursor is closed and the query returned to the
            // pool even if a column lookup or setter throws.
            _cursor.close();
            _statement.release();
        }
    }
}
