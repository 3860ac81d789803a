/*
 * Implements StoryMemoryDao over the AlbumStoryEntity table by mapping each StoryMemory field to a
 * column and back. Writes go through Room adapters built once in the constructor. Each write opens
 * a transaction, runs the prepared statement, marks success and ends the transaction, so a failure
 * partway through a batch rolls back the whole batch. Reads take a pooled query, map cursor rows
 * to new StoryMemory objects, and release the cursor and query in a finally block. The
 * mediaid_list column holds the labels list as JSON through ItemConverter, and prefer_called holds
 * the selected flag as 1 or 0.
 */
package com.coloros.videoeditor.gallery.data.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoryMemoryDao_Impl implements StoryMemoryDao {
    // The database whose transactions wrap each write and whose cursor queries serve each read.
    private final RoomDatabase database;
    // Each adapter compiles its SQL once and reuses the statement when it is free.
    private final EntityInsertionAdapter<StoryMemory> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<StoryMemory> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<StoryMemory> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    // One converter instance serves both writing labels as JSON and reading them back.
    private final ItemConverter itemConverter = new ItemConverter();

    public StoryMemoryDao_Impl(RoomDatabase database) {
        this.database = database;
        // Maps a StoryMemory to one INSERT OR REPLACE row; the bound positions follow the column
        // list in createQuery.
        this.insertionAdapter = new EntityInsertionAdapter<StoryMemory>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an index of 0 into NULL, so SQLite allocates a fresh _id. Any
                // other index inserts under that _id, and OR REPLACE overwrites an existing row
                // with the same _id. For example, index 0 gets the next id SQLite allocates, while
                // index 5 replaces row 5.
                return "INSERT OR REPLACE INTO `AlbumStoryEntity` (`_id`,`start_time`,`last_time`,`theme_title`,`m_priority`,`cover_id`,`mediaid_list`,`prefer_called`,`count_video`,`count_image`,`timelien_date`,`timelien_date_db`,`m_oldpriority`,`m_searchtag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StoryMemory value) {
                bindInsert(stmt, value);
            }

            public void bindInsert(SupportSQLiteStatement stmt, StoryMemory value) {
                // Field-to-column pairing: index to _id, startTime to start_time, endTime to
                // last_time, title to theme_title, type to m_priority, and mediaDate to cover_id.
                // Then labels to mediaid_list, selected to prefer_called, and videoCount and
                // imageCount to the count columns. Last come tag to timelien_date, createTime to
                // timelien_date_db, subType to m_oldpriority and albumKey to m_searchtag.
                stmt.bindLong(1, value.getIndex());
                stmt.bindLong(2, value.startTime);
                stmt.bindLong(3, value.endTime);
                // Null strings are bound as SQL NULL, which the table allows in each TEXT column.
                if (value.title == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.title);
                }
                stmt.bindLong(5, value.type);
                stmt.bindLong(6, value.mediaDate);
                // A null JSON result from the converter is stored as NULL rather than as text.
                final String _tmp = itemConverter.toJson(value.labels);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                // SQLite has no boolean type, so selected is stored as 1 or 0.
                stmt.bindLong(8, value.getSelected() ? 1 : 0);
                stmt.bindLong(9, value.videoCount);
                stmt.bindLong(10, value.imageCount);
                if (value.tag == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.tag);
                }
                // createTime lands in timelien_date_db, the column findByTimelineDate filters on.
                stmt.bindLong(12, value.createTime);
                stmt.bindLong(13, value.subType);
                if (value.albumKey == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.albumKey);
                }
            }
        };
        // Deletes by _id alone; the other fields of the passed entity play no part.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StoryMemory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AlbumStoryEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StoryMemory value) {
                bindDelete(stmt, value);
            }

            public void bindDelete(SupportSQLiteStatement stmt, StoryMemory value) {
                stmt.bindLong(1, value.getIndex());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StoryMemory>(database) {
            @Override
            public String createQuery() {
                // Rewrites every column of the row whose _id equals the entity's index. An entity
                // whose index is 0 matches no row inserted through this DAO, because nullif stores
                // such rows under a newly allocated id.
                return "UPDATE OR REPLACE `AlbumStoryEntity` SET `_id` = ?,`start_time` = ?,`last_time` = ?,`theme_title` = ?,`m_priority` = ?,`cover_id` = ?,`mediaid_list` = ?,`prefer_called` = ?,`count_video` = ?,`count_image` = ?,`timelien_date` = ?,`timelien_date_db` = ?,`m_oldpriority` = ?,`m_searchtag` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StoryMemory value) {
                bindUpdate(stmt, value);
            }

            public void bindUpdate(SupportSQLiteStatement stmt, StoryMemory value) {
                stmt.bindLong(1, value.getIndex());
                stmt.bindLong(2, value.startTime);
                stmt.bindLong(3, value.endTime);
                if (value.title == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.title);
                }
                stmt.bindLong(5, value.type);
                stmt.bindLong(6, value.mediaDate);
                final String _tmp = itemConverter.toJson(value.labels);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                stmt.bindLong(8, value.getSelected() ? 1 : 0);
                stmt.bindLong(9, value.videoCount);
                stmt.bindLong(10, value.imageCount);
                if (value.tag == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.tag);
                }
                stmt.bindLong(12, value.createTime);
                stmt.bindLong(13, value.subType);
                if (value.albumKey == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.albumKey);
                }
                // Position 15 is the WHERE key. Since it equals position 1, _id is set to its
                // current value and stays the same.
                stmt.bindLong(15, value.getIndex());
            }
        };
        // Reusable statement that empties the table without reading any entity.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM AlbumStoryEntity";
                return query;
            }
        };
    }

    @Override
    public List<Long> insertAll(List<StoryMemory> models) {
        // Room rejects this blocking call while a suspending transaction is active.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(models);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(StoryMemory model) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(model);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(StoryMemory model) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handle runs the adapter's bound statement and returns the affected row count.
            _total += this.deletionAdapter.handle(model);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<StoryMemory> models) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.deletionAdapter.handleMultiple(models);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(StoryMemory model) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.updateAdapter.handle(model);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<StoryMemory> models) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.updateAdapter.handleMultiple(models);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after it ends, in the
        // finally block. That way it returns to the shared slot even when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<StoryMemory> getAll() {
        final String _sql = "SELECT * FROM AlbumStoryEntity ORDER BY _id ASC";
        // The query comes from Room's pool with no bound arguments and must be released after use,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, and a missing column
            // throws before any row is read.
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_priority");
            final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_id");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaid_list");
            final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "prefer_called");
            final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_video");
            final int _cursorIndexOfImageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_image");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date_db");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_oldpriority");
            final int _cursorIndexOfAlbumKey = CursorUtil.getColumnIndexOrThrow(_cursor, "m_searchtag");
            // Sized from the cursor's row count so the list need not grow while rows are added.
            final List<StoryMemory> _result = new ArrayList<StoryMemory>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StoryMemory _item;
                _item = new StoryMemory();
                final int _tmpIndex;
                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                // Each row is read back with the reverse of the insert mapping; for example,
                // last_time fills endTime and cover_id fills mediaDate.
                _item.setIndex(_tmpIndex);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.endTime = _tmpEndTime;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final long _tmpMediaDate;
                _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
                _item.mediaDate = _tmpMediaDate;
                final List<String> _tmpLabels;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLabels);
                // The stored JSON text, or NULL, is handed to the converter to rebuild the labels
                // list.
                _tmpLabels = this.itemConverter.fromJson(_tmp);
                _item.labels = _tmpLabels;
                final boolean _tmpSelected;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
                // Any nonzero value reads as selected: prefer_called 1 gives true, 0 gives false.
                _tmpSelected = _tmp_1 != 0;
                _item.setSelected(_tmpSelected);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.videoCount = _tmpVideoCount;
                final int _tmpImageCount;
                _tmpImageCount = _cursor.getInt(_cursorIndexOfImageCount);
                _item.imageCount = _tmpImageCount;
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                _item.tag = _tmpTag;
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.createTime = _tmpCreateTime;
                final int _tmpSubType;
                _tmpSubType = _cursor.getInt(_cursorIndexOfSubType);
                _item.subType = _tmpSubType;
                final String _tmpAlbumKey;
                _tmpAlbumKey = _cursor.getString(_cursorIndexOfAlbumKey);
                _item.albumKey = _tmpAlbumKey;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query here frees them even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(_id) FROM AlbumStoryEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            // An aggregate query returns one row, but an empty cursor still falls back to 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public StoryMemory findByTimelineDate(long timelineDate) {
        final String _sql = "SELECT * FROM AlbumStoryEntity WHERE timelien_date_db = ?";
        // One argument slot is reserved for the date value bound next at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timelineDate);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_priority");
            final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_id");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaid_list");
            final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "prefer_called");
            final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_video");
            final int _cursorIndexOfImageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_image");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date_db");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_oldpriority");
            final int _cursorIndexOfAlbumKey = CursorUtil.getColumnIndexOrThrow(_cursor, "m_searchtag");
            final StoryMemory _result;
            // Only the first matching row is mapped. When several rows share the value, the query
            // has no ORDER BY, so SQLite decides which comes first.
            if (_cursor.moveToFirst()) {
                _result = new StoryMemory();
                final int _tmpIndex;
                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                _result.setIndex(_tmpIndex);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.startTime = _tmpStartTime;
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.endTime = _tmpEndTime;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.title = _tmpTitle;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.type = _tmpType;
                final long _tmpMediaDate;
                _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
                _result.mediaDate = _tmpMediaDate;
                final List<String> _tmpLabels;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLabels);
                _tmpLabels = this.itemConverter.fromJson(_tmp);
                _result.labels = _tmpLabels;
                final boolean _tmpSelected;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
                _tmpSelected = _tmp_1 != 0;
                _result.setSelected(_tmpSelected);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _result.videoCount = _tmpVideoCount;
                final int _tmpImageCount;
                _tmpImageCount = _cursor.getInt(_cursorIndexOfImageCount);
                _result.imageCount = _tmpImageCount;
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                _result.tag = _tmpTag;
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.createTime = _tmpCreateTime;
                final int _tmpSubType;
                _tmpSubType = _cursor.getInt(_cursorIndexOfSubType);
                _result.subType = _tmpSubType;
                final String _tmpAlbumKey;
                _tmpAlbumKey = _cursor.getString(_cursorIndexOfAlbumKey);
                _result.albumKey = _tmpAlbumKey;
            } else {
                // No matching row returns null, so callers must check before use.
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether or not mapping succeeded and returns the pooled query for reuse.
            _cursor.close();
            _statement.release();
        }
    }
}
