/*
 * Stores FxCategoryEntity objects in the fxCategoryEntity table and reads them back, with six
 * columns and no position field. The constructor prepares an insert adapter, a delete adapter and
 * an update adapter, all keyed on _id, plus a delete statement keyed on category_id. Each write
 * method runs one adapter call inside its own transaction and commits only if that call returns
 * normally. getAll has no ORDER BY, so rows come back in whatever order SQLite yields them.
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

import com.coloros.videoeditor.resource.room.entity.FxCategoryEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class FxCategoryDao_Impl implements FxCategoryDao {
    /**
     * Handle that the three adapters, the category delete statement and getAll all use.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<FxCategoryEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<FxCategoryEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<FxCategoryEntity> updateAdapter;

    /**
     * Compiled once and reused; it takes one bound value compared against category_id.
     */
    private final SharedSQLiteStatement deleteByCategoryStatement;

    public FxCategoryDao_Impl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<FxCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // The six placeholders follow the column list. An id of 0 becomes NULL through
                // nullif, so the entity is written without its own key. A nonzero id that already
                // exists replaces that row.
                return "INSERT OR REPLACE INTO `fxCategoryEntity` (`_id`,`category_id`,`name`,`thumbnail_url`,`preview_picture_url`,`material_task_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FxCategoryEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCategoryId());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                // Null thumbnail or preview URLs are stored as SQL NULL, not as empty strings.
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
                // Index 6 is the last insert parameter; this table has no position column to bind.
                stmt.bindLong(6, value.getMaterialTaskId());
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<FxCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // Only the primary key is bound. A missing row leaves the count at 0 rather than
                // failing.
                return "DELETE FROM `fxCategoryEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FxCategoryEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<FxCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 6 set the columns and placeholder 7 selects the row. On a
                // unique-key clash, OR REPLACE removes the other row.
                return "UPDATE OR REPLACE `fxCategoryEntity` SET `_id` = ?,`category_id` = ?,`name` = ?,`thumbnail_url` = ?,`preview_picture_url` = ?,`material_task_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FxCategoryEntity value) {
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
                // The id is repeated for the WHERE clause. Updating an entity with id 4 touches
                // only row 4, and _id stays 4.
                stmt.bindLong(7, value.getId());
            }
        };
        deleteByCategoryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // LIKE treats the bound value as a pattern, so % and _ in it act as wildcards
                // instead of literal characters.
                return "DELETE FROM fxCategoryEntity WHERE category_id LIKE ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<FxCategoryEntity> value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Ids come back in the order of the input list. If any entity throws, the whole batch
            // is rolled back.
            List<Long> _result = insertionAdapter.insertAndReturnIdsList(value);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insert(FxCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long _result = insertionAdapter.insertAndReturnId(value);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(FxCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            // handle returns the rows affected: 1 when the id exists, 0 when it does not.
            _total += deleteAdapter.handle(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<FxCategoryEntity> value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            // Per-entity counts are summed, so entities without a matching row simply add 0.
            _total += deleteAdapter.handleMultiple(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(FxCategoryEntity value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            _total += updateAdapter.handle(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<FxCategoryEntity> value) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int _total = 0;
            // Sums the per-entity update counts. Updating three entities of which two exist
            // returns 2.
            _total += updateAdapter.handleMultiple(value);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<FxCategoryEntity> getAll() {
        // No ORDER BY, so callers must not depend on the order of the list.
        final String _sql = "SELECT * FROM fxCategoryEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // Passing false reads through the live cursor without copying it, so the cursor must stay
        // open until the loop ends.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
            final int _cursorIndexOfPreviewPictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_picture_url");
            final int _cursorIndexOfMaterialTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "material_task_id");
            final List<FxCategoryEntity> _result = new ArrayList<FxCategoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FxCategoryEntity _item;
                _item = new FxCategoryEntity();
                // Each row becomes a new entity filled by setters, one column index per field,
                // looked up before the loop.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
                _item.setPreviewPictureUrl(_cursor.getString(_cursorIndexOfPreviewPictureUrl));
                _item.setMaterialTaskId(_cursor.getInt(_cursorIndexOfMaterialTaskId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs whether the loop finishes or throws; the pooled query is released after its
            // cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }
}
