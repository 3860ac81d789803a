/*
 * Maps MusicInTemplateEntity objects to and from rows of the musicInTemplateEntity table through
 * the RoomDatabase passed to the constructor. Writes use three entity adapters (insert-or-replace,
 * delete by _id, update-or-replace by _id) plus a shared delete-by-id statement. Each write method
 * runs inside its own transaction, which is marked successful only after the statement returns.
 * Reads take a pooled RoomSQLiteQuery, resolve every column index by name and copy each row field
 * by field into a new entity. Cursors, queries and shared statements are closed or released in
 * finally blocks, so they are handed back even when a call throws.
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

import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐插入模板信息数据库操作文件。
 */
@SuppressWarnings({"deprecation"})
public final class MusicInTemplateDao_Impl implements MusicInTemplateDao {
    // Database handle shared by every adapter, statement and query in this class; all transactions
    // and cursors are opened against it.
    private final RoomDatabase database;

    // Builds and binds the INSERT OR REPLACE statement used by insert and insertAll; its 22 bind
    // positions must stay in step with the column list in its query.
    private final EntityInsertionAdapter<MusicInTemplateEntity> insertionAdapter;

    // Deletes one row per entity, matched only on _id; every other field of the entity is ignored.
    private final EntityDeletionOrUpdateAdapter<MusicInTemplateEntity> deletionAdapter;

    // Rewrites every column of the row whose _id equals the entity's id, binding the id twice:
    // once as the new _id value and once for the WHERE clause.
    private final EntityDeletionOrUpdateAdapter<MusicInTemplateEntity> updateAdapter;

    // Reusable delete-by-_id statement, acquired and released around each deleteById call so the
    // compiled SQL can be reused instead of rebuilt.
    private final SharedSQLiteStatement deleteByIdStatement;

    // Reusable statement that deletes every row whose feed_id equals its single bound argument.
    private final SharedSQLiteStatement deleteByFeedIdStatement;

    // Only stores the database and builds the adapters and shared statements; the adapters compile
    // their SQL when they are used, not here.
    public MusicInTemplateDao_Impl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<MusicInTemplateEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity that has never been stored
                // gets a key chosen by SQLite when _id is the table's integer primary key. OR
                // REPLACE means an entity whose id already exists overwrites that row instead of
                // failing. For example, id 0 inserts a new row, while id 7 replaces row 7.
                return "INSERT OR REPLACE INTO `musicInTemplateEntity` (`_id`,`zh_name`,"
                        + "`ch_name`,`en_name`,`icon_url`,`cut_point_position`,`file_path`"
                        + ",`song_type`,`version`,`update_time`,`is_builtin`,`time_length`"
                        + ",`download_state`,`song_id`,`feed_id`,`source_user_name`"
                        + ",`source_user_avatar`,`title`,`description`,`coverFileUrl`"
                        + ",`file_url`,`collect_time`) VALUES (nullif(?, 0),?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,"
                        + "?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicInTemplateEntity value) {
                // Positions follow the column order of the INSERT above: 1 is _id, 2 is zh_name,
                // and so on up to 22 for collect_time. Swapping two binds silently stores values
                // in the wrong columns.
                stmt.bindLong(1, value.getId());
                // Nullable string fields bind SQL NULL explicitly, because bindString does not
                // accept a null value.
                if (value.getZhName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getEnName());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIconUrl());
                }
                if (value.getCutPointPosition() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCutPointPosition());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFilePath());
                }
                // Numeric fields are bound directly with bindLong and never as NULL; int getters
                // widen to long here.
                stmt.bindLong(8, value.getSongType());
                if (value.getVersion() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUpdateTime());
                }
                stmt.bindLong(11, value.getIsBuiltin());
                stmt.bindLong(12, value.getTimeLength());
                stmt.bindLong(13, value.getDownloadState());
                stmt.bindLong(14, value.getSongId());
                if (value.getFeedId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFeedId());
                }
                if (value.getSourceUserName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSourceUserName());
                }
                if (value.getSourceAvatarUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSourceAvatarUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getDescription());
                }
                if (value.getCoverFileUrl() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getCoverFileUrl());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getFileUrl());
                }
                // collect_time is the last of the 22 placeholders; adding a column means extending
                // both the query and this bind sequence.
                stmt.bindLong(22, value.getCollectTime());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MusicInTemplateEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the primary key is bound, so two entities with the same id delete the same
                // row, and a second delete of it affects zero rows.
                return "DELETE FROM `musicInTemplateEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicInTemplateEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MusicInTemplateEntity>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR REPLACE means that if the new values clash with a uniqueness
                // constraint held by another row, SQLite removes that other row instead of
                // aborting. The update itself only touches the row selected by the final WHERE
                // `_id` = ? placeholder, number 23.
                return "UPDATE OR REPLACE `musicInTemplateEntity` SET `_id`"
                        + " = ?,`zh_name` = ?,`ch_name` = ?,"
                        + "`en_name` = ?,`icon_url` = ?,`cut_point_position` = ?,"
                        + "`file_path` = ?,`song_type` = ?,`version` = ?,"
                        + "`update_time` = ?,`is_builtin` = ?,`time_length` = ?,"
                        + "`download_state` = ?,`song_id` = ?,`feed_id` = ?,"
                        + "`source_user_name` = ?,`source_user_avatar` = ?,`title` = ?,"
                        + "`description` = ?,`coverFileUrl` = ?,`file_url` = ?,"
                        + "`collect_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicInTemplateEntity value) {
                // Binds 1 to 22 in the same column order as the insert adapter, so both bind
                // methods must be edited together when the schema changes.
                stmt.bindLong(1, value.getId());
                if (value.getZhName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getEnName());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIconUrl());
                }
                if (value.getCutPointPosition() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCutPointPosition());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFilePath());
                }
                stmt.bindLong(8, value.getSongType());
                if (value.getVersion() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUpdateTime());
                }
                stmt.bindLong(11, value.getIsBuiltin());
                stmt.bindLong(12, value.getTimeLength());
                stmt.bindLong(13, value.getDownloadState());
                stmt.bindLong(14, value.getSongId());
                if (value.getFeedId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFeedId());
                }
                if (value.getSourceUserName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSourceUserName());
                }
                if (value.getSourceAvatarUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSourceAvatarUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getDescription());
                }
                if (value.getCoverFileUrl() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getCoverFileUrl());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getFileUrl());
                }
                stmt.bindLong(22, value.getCollectTime());
                // Placeholder 23 is the WHERE key; because SET `_id` also receives getId(), the
                // row keeps its key. An entity whose id matches no row updates nothing, and its
                // count contributes 0.
                stmt.bindLong(23, value.getId());
            }
        };
        // Uses the unquoted table name, unlike the adapters; both refer to the same table.
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String sql = "DELETE FROM musicInTemplateEntity WHERE _id = ?";
                return sql;
            }
        };
        // A null feed id cannot be bound through this statement's plain SQL equality usefully,
        // since feed_id = NULL never matches in SQL.
        this.deleteByFeedIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String sql = "DELETE FROM musicInTemplateEntity WHERE feed_id = ?";
                return sql;
            }
        };
    }

    @Override
    public List<Long> insertAll(List<MusicInTemplateEntity> data) {
        // Throws if called from inside a suspending transaction, keeping these blocking calls
        // separate from coroutine-based transactions.
        database.assertNotSuspendingTransaction();
        // Wrapping the whole list in one transaction means either every row is inserted or, if an
        // insert throws, none is kept.
        database.beginTransaction();
        try {
            // Returns one row id per entity, in the same order as the input list; an empty list
            // inserts nothing and yields an empty result.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(data);
            // Must come before the return and inside try; if any insert throws, this line is
            // skipped and endTransaction rolls the changes back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both success and failure, closing the transaction opened above; without it
            // the database would stay locked in an open transaction.
            database.endTransaction();
        }
    }

    @Override
    public long insert(MusicInTemplateEntity data) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The returned value is the new row id, including a freshly chosen one when the
            // entity's id was 0.
            long _result = this.insertionAdapter.insertAndReturnId(data);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(MusicInTemplateEntity data) {
        // Starts at 0 so the result is the number of rows the delete removed: 1 if a row had this
        // id, 0 otherwise.
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            _total += this.deletionAdapter.handle(data);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<MusicInTemplateEntity> data) {
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and sums the affected counts; for
            // entities with ids 3, 3 and 9, where rows 3 and 9 exist, the total is 2, because the
            // second delete of 3 finds nothing.
            _total += this.deletionAdapter.handleMultiple(data);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(MusicInTemplateEntity data) {
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns 1 if a row with the entity's id was rewritten and 0 if no row had that id;
            // it never inserts a missing row.
            _total += this.updateAdapter.handle(data);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<MusicInTemplateEntity> data) {
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Sums the per-entity update counts inside one transaction, so a failure partway
            // through rolls back the earlier updates of the list.
            _total += this.updateAdapter.handleMultiple(data);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a fresh one if it is already in use,
        // and it must be given back with release.
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        int _argIndex = 1;
        // Bound before the transaction starts; the statement has a single placeholder, so the
        // argument index is always 1.
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            // run the bound delete statement
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released only after endTransaction, so the shared statement is returned whether the
            // delete succeeded or threw; a row that does not exist simply deletes nothing.
            deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public List<MusicInTemplateEntity> getAll() {
        // Rows come back newest first by update_time; rows with equal update_time have no
        // guaranteed relative order.
        final String _sql = "SELECT * FROM musicInTemplateEntity ORDER by update_time DESC";
        // The second argument is the number of bind arguments, 0 here since the query has no
        // placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // false asks for the live cursor rather than an in-memory copy, and null means the query
        // cannot be cancelled.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up once, before the loop, and each lookup throws if the
            // column is missing from the result, which surfaces a schema mismatch early instead of
            // reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "icon_url");
            final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "cut_point_position");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "file_path");
            final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "song_type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "update_time");
            final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "is_builtin");
            final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "time_length");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "download_state");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
            final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_name");
            final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_avatar");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "description");
            final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "coverFileUrl");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "collect_time");
            // Pre-sized with the row count; an empty table yields an empty list, never null.
            final List<MusicInTemplateEntity> _result =
                    new ArrayList<MusicInTemplateEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so each row is read exactly once and the
            // loop ends after the last.
            while (_cursor.moveToNext()) {
                final MusicInTemplateEntity _item = new MusicInTemplateEntity();
                // String columns come back as Java null when the stored value is NULL, so the
                // entity's nullable fields round-trip the nulls bound on insert.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _item.setChName(_cursor.getString(_cursorIndexOfChName));
                _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setCutPointPosition(_cursor.getString(_cursorIndexOfCutPointPosition));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setSongType(_cursor.getInt(_cursorIndexOfSongType));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _item.setTimeLength(_cursor.getInt(_cursorIndexOfTimeLength));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
                _item.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
                _item.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
                _item.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _item.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
                _item.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                // collect_time is read with getLong, matching the bindLong used on write, so
                // values beyond the int range are kept.
                _item.setCollectTime(_cursor.getLong(_cursorIndexOfCollectTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally returns both resources
            // even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MusicInTemplateEntity getById(long id) {
        // _id is matched by equality, so at most one row is expected.
        final String _sql = "SELECT * FROM musicInTemplateEntity WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "icon_url");
            final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "cut_point_position");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "file_path");
            final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "song_type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "update_time");
            final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "is_builtin");
            final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "time_length");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "download_state");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
            final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_name");
            final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_avatar");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "description");
            final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "coverFileUrl");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "collect_time");
            final MusicInTemplateEntity _result;
            // moveToFirst returns false on an empty result, which is how a missing id is detected.
            if (_cursor.moveToFirst()) {
                _result = new MusicInTemplateEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setCutPointPosition(_cursor.getString(_cursorIndexOfCutPointPosition));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setSongType(_cursor.getInt(_cursorIndexOfSongType));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _result.setTimeLength(_cursor.getInt(_cursorIndexOfTimeLength));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setSongId(_cursor.getInt(_cursorIndexOfSongId));
                _result.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
                _result.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
                _result.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _result.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setCollectTime(_cursor.getLong(_cursorIndexOfCollectTime));
            } else {
                // A missing row is reported as null rather than by an exception, so callers must
                // check the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MusicInTemplateEntity getByName(String feedId) {
        // Despite the method name, the lookup matches the feed_id column against the argument.
        final String _sql = "SELECT * FROM musicInTemplateEntity WHERE feed_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds SQL NULL, and feed_id = NULL is never true in SQL, so a null
        // feedId always returns null.
        if (feedId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, feedId);
        }
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "icon_url");
            final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "cut_point_position");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "file_path");
            final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "song_type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "update_time");
            final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "is_builtin");
            final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "time_length");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "download_state");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
            final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_name");
            final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_avatar");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "description");
            final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "coverFileUrl");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "collect_time");
            final MusicInTemplateEntity _result;
            // If several rows share the feed id, only the first row the query returns is used; the
            // query has no ORDER BY, so which one is not fixed.
            if (_cursor.moveToFirst()) {
                _result = new MusicInTemplateEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setCutPointPosition(_cursor.getString(_cursorIndexOfCutPointPosition));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setSongType(_cursor.getInt(_cursorIndexOfSongType));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _result.setTimeLength(_cursor.getInt(_cursorIndexOfTimeLength));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setSongId(_cursor.getInt(_cursorIndexOfSongId));
                _result.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
                _result.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
                _result.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _result.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setCollectTime(_cursor.getLong(_cursorIndexOfCollectTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MusicInTemplateEntity getByPath(String filePath) {
        // LIKE treats % and _ in filePath as wildcards, and SQLite's default LIKE ignores ASCII
        // case. For example, "/a/b_c.mp3" also matches "/a/bXc.mp3", and "%.mp3" matches any path
        // ending in .mp3.
        final String _sql = "SELECT * FROM musicInTemplateEntity WHERE file_path LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binding NULL makes file_path LIKE NULL evaluate to NULL, so no row matches and the
        // method returns null.
        if (filePath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filePath);
        }
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "icon_url");
            final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "cut_point_position");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "file_path");
            final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "song_type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "update_time");
            final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "is_builtin");
            final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "time_length");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "download_state");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
            final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_name");
            final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "source_user_avatar");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "description");
            final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "coverFileUrl");
            final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "collect_time");
            final MusicInTemplateEntity _result;
            // Only the first matching row is turned into an entity; with a wildcard pattern, other
            // matches are dropped.
            if (_cursor.moveToFirst()) {
                _result = new MusicInTemplateEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setCutPointPosition(_cursor.getString(_cursorIndexOfCutPointPosition));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setSongType(_cursor.getInt(_cursorIndexOfSongType));
                _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _result.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _result.setTimeLength(_cursor.getInt(_cursorIndexOfTimeLength));
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.setSongId(_cursor.getInt(_cursorIndexOfSongId));
                _result.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
                _result.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
                _result.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _result.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
                _result.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _result.setCollectTime(_cursor.getLong(_cursorIndexOfCollectTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Always runs, returning the cursor and pooled query even when the lookup finds
            // nothing or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
