/*
 * Stores CaptionCartoonEntity objects as rows of the captionCartoonEntity table through Room, and
 * reads them back. Writes go through three adapters built once in the constructor:
 * insert-or-replace, delete by _id, and update-or-replace by _id. Each public write wraps one
 * adapter call in its own transaction, which commits only if that call returns normally. Reads
 * take a query from Room's pool, run it through DBUtil, find every column by name, copy each row
 * into a fresh entity, then close the cursor and release the query in finally. The insert SQL,
 * both bind methods and every read copy the same sixteen columns, so a new entity column needs an
 * edit in each.
 */
package com.coloros.videoeditor.caption.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Its only state is the database and the three write adapters, all fixed at construction, so one
 * instance serves every call against that database.
 */
@SuppressWarnings("unchecked") public final class CaptionCartoonDao_Impl implements CaptionCartoonDao {
    /**
     * Source of every transaction and query here; the adapters are bound to the same instance, so
     * all writes and reads hit one database.
     */
    private final RoomDatabase database;

    /**
     * Holds the insert-or-replace SQL and the mapping of an entity onto its sixteen placeholders.
     */
    private final EntityInsertionAdapter<CaptionCartoonEntity> insertionAdapter;

    /**
     * Holds the delete-by-_id SQL; only the entity's id is used, and every other field is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<CaptionCartoonEntity> deletionAdapter;

    /**
     * Holds the update-or-replace SQL, which writes all sixteen columns and locates the row by the
     * entity's current _id.
     */
    private final EntityDeletionOrUpdateAdapter<CaptionCartoonEntity> updateAdapter;

    /**
     * Creates the three adapters up front so that each write method only has to open a transaction
     * and hand the entity to the right adapter.
     */
    public CaptionCartoonDao_Impl(RoomDatabase database) {
        this.database = database;
        // Placeholder positions in bind must match the column order in createQuery one for one; a
        // shift silently stores a value in the wrong column.
        this.insertionAdapter = new EntityInsertionAdapter<CaptionCartoonEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is stored
                // without an explicit key value instead of as key 0. OR REPLACE makes a row that
                // collides on a unique constraint replace the old row rather than fail.
                return "INSERT OR REPLACE INTO `captionCartoonEntity` (`_id`,`cartoon_id`,`icon_url`,`zh_name`,`ch_name`,`en_name`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`play_type`,`position`,`source_type`,`preview_position`,`continuationIconPath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CaptionCartoonEntity value) {
                // Position 1 is the id that nullif in the SQL checks; any nonzero id is stored as
                // given, and a row with that key is replaced.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCartoonId());
                // Each nullable string gets an explicit bindNull, because passing null to
                // bindString on an Android SQLite statement throws IllegalArgumentException; a
                // null field becomes a NULL column.
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getZhName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEnName());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFilePath());
                }
                // Numeric fields are bound directly with bindLong and have no null branch, so they
                // always store a number.
                stmt.bindLong(9, value.getDownloadState());
                if (value.getVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdateTime());
                }
                stmt.bindLong(12, value.getPlayType());
                stmt.bindLong(13, value.getPosition());
                stmt.bindLong(14, value.getSourceType());
                // Column 15 is preview_position but takes its value from getExtra. The read
                // methods mirror this with setExtra, and getAllByGroup sorts by this column.
                stmt.bindLong(15, value.getExtra());
                if (value.getContinuationIconPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getContinuationIconPath());
                }
            }
        };
        // Deletion matches on _id only, so an entity whose other fields are out of date still
        // removes the row that carries its id.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CaptionCartoonEntity>(database) {
            @Override
            public String createQuery() {
                // A single placeholder is used, filled by bind from getId.
                return "DELETE FROM `captionCartoonEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CaptionCartoonEntity value) {
                // An entity with id 0 matches only a row whose _id is 0; the nullif trick belongs
                // to the insert path alone.
                stmt.bindLong(1, value.getId());
            }
        };
        // The bind method below mirrors the insert adapter's positions 1 to 16 and adds a
        // seventeenth for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CaptionCartoonEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values collide with a unique constraint held by
                // another row, SQLite deletes that other row so the update can go ahead. There is
                // no nullif here, so an id of 0 is used as the literal key.
                return "UPDATE OR REPLACE `captionCartoonEntity` SET `_id` = ?,`cartoon_id` = ?,`icon_url` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`play_type` = ?,`position` = ?,`source_type` = ?,`preview_position` = ?,`continuationIconPath` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CaptionCartoonEntity value) {
                // Sets _id to the entity's id, the same value that position 17 uses to find the
                // row, so the key itself is rewritten unchanged.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCartoonId());
                if (value.getIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIconUrl());
                }
                if (value.getZhName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEnName());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFilePath());
                }
                stmt.bindLong(9, value.getDownloadState());
                if (value.getVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdateTime());
                }
                stmt.bindLong(12, value.getPlayType());
                stmt.bindLong(13, value.getPosition());
                stmt.bindLong(14, value.getSourceType());
                // Again preview_position takes getExtra, keeping update and insert symmetric with
                // the read side's setExtra.
                stmt.bindLong(15, value.getExtra());
                if (value.getContinuationIconPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getContinuationIconPath());
                }
                // Fills WHERE `_id` = ?; if no row has this id, nothing is written and the
                // returned count is 0.
                stmt.bindLong(17, value.getId());
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so it is stored completely or, if any insert
     * throws, not at all.
     */
    @Override
    public List<Long> insertAll(List<CaptionCartoonEntity> captionTableEntityList) {
        // Room throws IllegalStateException if this blocking call is made while a coroutine-based
        // transaction is suspended, rather than letting two transaction styles interleave.
        this.database.assertNotSuspendingTransaction();
        // beginTransaction must come before the try so that the finally block's endTransaction
        // always pairs with a transaction that really started.
        this.database.beginTransaction();
        try {
            // Returns the new row ids in the order of the input list; an empty list gives an empty
            // result and a transaction that commits with nothing written.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(captionTableEntityList);
            // Reached only if every insert succeeded; without this mark, endTransaction rolls back
            // all rows of the batch.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on success and on exception alike; it commits if setTransactionSuccessful was
            // called and rolls back otherwise.
            this.database.endTransaction();
        }
    }

    /**
     * Inserts one entity in its own transaction and returns the SQLite rowid of the row written.
     */
    @Override
    public long insert(CaptionCartoonEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The entity object is not updated with the returned id, so a caller that passed id 0
            // must take the key from this return value.
            long _result = this.insertionAdapter.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes the row whose _id equals the entity's id and returns how many rows were removed.
     */
    @Override
    public int delete(CaptionCartoonEntity entity) {
        this.database.assertNotSuspendingTransaction();
        // A running total is kept so the single and batch deletes share one shape; here it
        // receives just one addend.
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handle returns the rows changed by one statement run, which is 0 when no row carries
            // that _id.
            _total += this.deletionAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes a list of entities by id in one transaction; any failure rolls back every deletion
     * in the batch.
     */
    @Override
    public int deleteAll(List<CaptionCartoonEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and sums the counts. For example,
            // three entities of which one id is absent give a total of 2.
            _total += this.deletionAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row keyed by the entity's id and returns the number of rows
     * changed.
     */
    @Override
    public int update(CaptionCartoonEntity entity) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // The count is 0 when the id matches nothing, and an insert is never done instead, so
            // callers must use insert for new rows.
            _total += this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates each entity by its own id inside one transaction, so either all updates are kept or
     * a thrown exception rolls them all back.
     */
    @Override
    public int updateAll(List<CaptionCartoonEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // Summed count over the list. For example, two entities with existing ids and one
            // without give 2.
            _total += this.updateAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Loads every row of the table with no filter and no ORDER BY, so the order of the list is
     * whatever SQLite returns.
     */
    @Override
    public List<CaptionCartoonEntity> getAll() {
        final String _sql = "SELECT * FROM captionCartoonEntity";
        // The query object comes from a shared pool and has 0 arguments; it must go back to the
        // pool through release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the results into an in-memory cursor, so rows are read
        // from the live cursor, and null means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if a
            // column is missing, so a schema that lacks one fails at once instead of returning
            // partial entities.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartoon_id");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_position");
            final int _cursorIndexOfDownloadedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "continuationIconPath");
            // getCount sizes the list up front; an empty table yields an empty list, never null.
            final List<CaptionCartoonEntity> _result = new ArrayList<CaptionCartoonEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row exactly once and
            // ends when the cursor is exhausted.
            while (_cursor.moveToNext()) {
                final CaptionCartoonEntity _item;
                _item = new CaptionCartoonEntity();
                // Keys and other numeric columns are read with getInt and copied into a new entity
                // for each row.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setCartoonId(_cursor.getInt(_cursorIndexOfTableId));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _item.setChName(_cursor.getString(_cursorIndexOfChName));
                _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _item.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _item.setPlayType(_cursor.getInt(_cursorIndexOfPlayType));
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _item.setSourceType(_cursor.getInt(_cursorIndexOfFlag));
                // preview_position feeds setExtra, the counterpart of getExtra on the write side;
                // the index variable names do not follow the column names, so go by the column
                // strings.
                _item.setExtra(_cursor.getInt(_cursorIndexOfIsDefault));
                _item.setContinuationIconPath(_cursor.getString(_cursorIndexOfDownloadedPath));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, including when a lookup or a
            // setter throws.
            _cursor.close();
            // Returns the query to the pool; after this the statement must not be used again.
            _statement.release();
        }
    }

    /**
     * Returns the rows whose source_type has every bit of type set, sorted by preview_position
     * ascending.
     */
    @Override
    public List<CaptionCartoonEntity> getAllByGroup(int type) {
        // source_type & ? = ? keeps a row only if all bits of the mask are present. With type 2,
        // source_type 3 gives 3 & 2 = 2 and matches, 1 gives 0 and is dropped, and 6 gives 2 and
        // matches. With type 3, source_type 2 gives 2 and is dropped. With type 0, every row
        // matches.
        final String _sql = "SELECT * FROM captionCartoonEntity where source_type & ? = ? ORDER BY preview_position";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The same mask is bound to both placeholders, first as the AND operand and then as the
        // value compared against.
        _statement.bindLong(_argIndex, type);
        _argIndex = 2;
        // Binding position 2 is needed because the SQL has two separate placeholders; leaving it
        // unbound makes the comparison against NULL, so no row would match.
        _statement.bindLong(_argIndex, type);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartoon_id");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_position");
            final int _cursorIndexOfDownloadedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "continuationIconPath");
            final List<CaptionCartoonEntity> _result = new ArrayList<CaptionCartoonEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CaptionCartoonEntity _item;
                _item = new CaptionCartoonEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setCartoonId(_cursor.getInt(_cursorIndexOfTableId));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _item.setChName(_cursor.getString(_cursorIndexOfChName));
                _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _item.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _item.setPlayType(_cursor.getInt(_cursorIndexOfPlayType));
                _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _item.setSourceType(_cursor.getInt(_cursorIndexOfFlag));
                _item.setExtra(_cursor.getInt(_cursorIndexOfIsDefault));
                _item.setContinuationIconPath(_cursor.getString(_cursorIndexOfDownloadedPath));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up by cartoon_id, not by the _id key that delete and update use.
     */
    @Override
    public CaptionCartoonEntity findById(int id) {
        // The filter column is cartoon_id, so the id passed here is compared with the entity's
        // cartoon id value.
        final String _sql = "SELECT * FROM captionCartoonEntity WHERE cartoon_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartoon_id");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_position");
            final int _cursorIndexOfDownloadedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "continuationIconPath");
            final CaptionCartoonEntity _result;
            // Only the first matching row is copied. With several rows sharing a cartoon_id and no
            // ORDER BY, which of them is returned is up to SQLite.
            if (_cursor.moveToFirst()) {
                _result = new CaptionCartoonEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setCartoonId(_cursor.getInt(_cursorIndexOfTableId));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setPlayType(_cursor.getInt(_cursorIndexOfPlayType));
                _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.setSourceType(_cursor.getInt(_cursorIndexOfFlag));
                _result.setExtra(_cursor.getInt(_cursorIndexOfIsDefault));
                _result.setContinuationIconPath(_cursor.getString(_cursorIndexOfDownloadedPath));
            } else {
                // No matching row gives null rather than an empty entity, so callers must check
                // for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row whose file_path matches the argument as a LIKE pattern, or null if
     * none does.
     */
    @Override
    public CaptionCartoonEntity findByName(String name) {
        // The argument is used as the pattern itself. % and _ inside it act as wildcards, so a
        // caller wanting a substring match must add % around it, and SQLite's default LIKE ignores
        // case for ASCII letters.
        final String _sql = "SELECT * FROM captionCartoonEntity WHERE file_path LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL, and file_path LIKE NULL is never true, so the query returns
        // no rows and the method returns null.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartoon_id");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_position");
            final int _cursorIndexOfDownloadedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "continuationIconPath");
            final CaptionCartoonEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new CaptionCartoonEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setCartoonId(_cursor.getInt(_cursorIndexOfTableId));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setPlayType(_cursor.getInt(_cursorIndexOfPlayType));
                _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.setSourceType(_cursor.getInt(_cursorIndexOfFlag));
                _result.setExtra(_cursor.getInt(_cursorIndexOfIsDefault));
                _result.setContinuationIconPath(_cursor.getString(_cursorIndexOfDownloadedPath));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the same SQL as findByName with the same binding, so the two methods return the same
     * row for the same argument.
     */
    @Override
    public CaptionCartoonEntity findByKey(String key) {
        // A path without % or _ matches only file_path values equal to it up to ASCII letter case;
        // a literal _ in the path still matches any single character.
        final String _sql = "SELECT * FROM captionCartoonEntity WHERE file_path LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in findByName, a null key binds NULL and leads to a null result.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "cartoon_id");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "play_type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_position");
            final int _cursorIndexOfDownloadedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "continuationIconPath");
            final CaptionCartoonEntity _result;
            // As in the other single-row lookups, only the first matching row is read, and any
            // further matches are left unread in the cursor.
            if (_cursor.moveToFirst()) {
                _result = new CaptionCartoonEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setCartoonId(_cursor.getInt(_cursorIndexOfTableId));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setPlayType(_cursor.getInt(_cursorIndexOfPlayType));
                _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
                _result.setSourceType(_cursor.getInt(_cursorIndexOfFlag));
                _result.setExtra(_cursor.getInt(_cursorIndexOfIsDefault));
                _result.setContinuationIconPath(_cursor.getString(_cursorIndexOfDownloadedPath));
            } else {
                // No match gives null; the helper that calls this also returns null when the query
                // throws, so null alone does not tell the two cases apart.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and then releases the pooled query, in that order, on both the
            // normal and the exception path.
            _cursor.close();
            _statement.release();
        }
    }
}
