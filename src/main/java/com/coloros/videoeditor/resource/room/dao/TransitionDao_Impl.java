/*
 * Implements the transition DAO on a RoomDatabase by mapping TransitionEntity objects to and from
 * the transitionEntity table. The constructor builds one insert adapter, one delete adapter, one
 * update adapter and two shared statements, all tied to the same database. Each write method wraps
 * a single adapter or statement call in its own transaction, which commits only if that call
 * returns normally. Each read method acquires a pooled query, walks a cursor, copies each row's
 * fifteen columns into a new entity, and releases the cursor and query in finally. The column
 * order in the SQL strings, the bind indexes and the cursor lookups must stay in step with one
 * another.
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

import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is final and set in the constructor, so the SQL of each adapter and statement is
 * fixed for the life of the instance and reused on every call.
 */
public final class TransitionDao_Impl implements TransitionDao {
    /**
     * Shared statement that deletes the rows with is_builtin = 1. Only count() uses it, and it
     * acquires and releases the statement around each run.
     */
    private final SharedSQLiteStatement __preparedStmtOfCount;
    // Prepared in the constructor but never executed by any method of this class.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageId;
    /**
     * Every adapter, statement and query in this class runs against this database.
     */
    private final RoomDatabase __db;
    /**
     * Matches rows by _id alone. It backs delete and deleteAll.
     */
    private final EntityDeletionOrUpdateAdapter<TransitionEntity> __deletionAdapterOfTransitionEntity;
    /**
     * Backs insert and insertAll. Its SQL replaces a row on a key conflict instead of failing.
     */
    private final EntityInsertionAdapter<TransitionEntity> __insertionAdapterOfTransitionEntity;
    /**
     * Backs update and updateAll. It rewrites all fifteen columns of the row with a matching _id.
     */
    private final EntityDeletionOrUpdateAdapter<TransitionEntity> __updateAdapterOfTransitionEntity;

    public TransitionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransitionEntity = new EntityInsertionAdapter<TransitionEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TransitionEntity value) {
                // Indexes 1 to 15 follow the column list in createQuery below. Reordering either
                // side without the other writes values into the wrong columns. Int getters are
                // widened to long by bindLong.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTransitionId());
                // Nullable strings are bound as SQL NULL because bindString does not accept null.
                // Every String field below repeats this pattern, so a null name or path is stored
                // as NULL and read back as null.
                if (value.getZhName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEnName());
                }
                if (value.getPackageId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPackageId());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIconUrl());
                }
                if (value.getIconPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getIconPath());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFilePath());
                }
                stmt.bindLong(11, value.getDownloadState());
                stmt.bindLong(12, value.getType());
                stmt.bindLong(13, value.getIsBuiltin());
                if (value.getRemark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRemark());
                }
                if (value.getVersion() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getVersion());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that when the new row breaks a unique or primary-key
                // constraint, the existing row is removed first. Inserting twice with the same key
                // therefore leaves one row holding the later values.
                return "INSERT OR REPLACE INTO `transitionEntity` (`_id`,`transition_id`,`zh_name`,`ch_name`,`en_name`,`package_id`,`icon_url`,`icon_path`,`file_url`,`file_path`,`download_state`,`type`,`is_builtin`,`remark`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfTransitionEntity = new EntityDeletionOrUpdateAdapter<TransitionEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TransitionEntity value) {
                // Only _id is bound, so the other fields of the entity are ignored. An entity with
                // id 7 deletes row 7 whatever its names or paths hold.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `transitionEntity` WHERE `_id` = ?";
            }
        };
        this.__updateAdapterOfTransitionEntity = new EntityDeletionOrUpdateAdapter<TransitionEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TransitionEntity value) {
                // Binds the same fifteen values in the same order as the insert adapter, here for
                // the SET clause.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTransitionId());
                if (value.getZhName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEnName());
                }
                if (value.getPackageId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPackageId());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIconUrl());
                }
                if (value.getIconPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getIconPath());
                }
                if (value.getFileUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFilePath());
                }
                stmt.bindLong(11, value.getDownloadState());
                stmt.bindLong(12, value.getType());
                stmt.bindLong(13, value.getIsBuiltin());
                if (value.getRemark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRemark());
                }
                if (value.getVersion() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getVersion());
                }
                // Index 16 fills the WHERE clause with the same id as index 1, so the matched row
                // keeps its _id. An entity whose id has no row changes nothing and counts 0.
                stmt.bindLong(16, value.getId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE lets the update go through even if the new values clash with another
                // row's unique constraint; the clashing row is removed.
                return "UPDATE OR REPLACE `transitionEntity` SET `_id` = ?,`transition_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`package_id` = ?,`icon_url` = ?,`icon_path` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`type` = ?,`is_builtin` = ?,`remark` = ?,`version` = ? WHERE `_id` = ?";
            }
        };
        this.__preparedStmtOfDeleteByPackageId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM transitionEntity WHERE _id > ?";
            }
        };
        this.__preparedStmtOfCount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM transitionEntity WHERE is_builtin = 1";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<TransitionEntity> __entities) {
        // Throws when the calling thread is inside a suspending transaction. Each method here
        // makes this check before touching the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in input order. All inserts share this transaction,
            // so an exception on any item also rolls back the items before it.
            List<Long> _result = this.__insertionAdapterOfTransitionEntity.insertAndReturnIdsList(__entities);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs even after an exception. If setTransactionSuccessful was not reached, the
            // transaction rolls back and no partial batch is kept.
            this.__db.endTransaction();
        }
    }

    @Override
    public long insert(TransitionEntity __entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Row id of the inserted row. With OR REPLACE this is the new row's id, even when an
            // old row was replaced.
            long _result = this.__insertionAdapterOfTransitionEntity.insertAndReturnId(__entity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(TransitionEntity __entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows removed, which is 0 when no row has the entity's
            // _id.
            int _total = 0 + this.__deletionAdapterOfTransitionEntity.handle(__entity);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<TransitionEntity> __entities) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple adds up the per-entity counts. Deleting ids 1, 2 and 9 when only 1
            // and 2 exist returns 2, and an empty list returns 0.
            int _total = 0 + this.__deletionAdapterOfTransitionEntity.handleMultiple(__entities);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(TransitionEntity __entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Number of rows changed for this one entity, which is 0 when no row has its _id.
            int _total = 0 + this.__updateAdapterOfTransitionEntity.handle(__entity);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateAll(List<TransitionEntity> __entities) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Adds up the rows changed per entity. All the updates commit together or not at all.
            int _total = 0 + this.__updateAdapterOfTransitionEntity.handleMultiple(__entities);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Deletes the built-in entries and returns the number of removed rows.
    @Override
    public int count() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after
        // endTransaction in finally. It therefore goes back for reuse even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfCount.acquire();
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows the DELETE removed: 4 when four built-in
            // rows existed, 0 when there were none.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfCount.release(_stmt);
        }
    }

    @Override
    public List<TransitionEntity> getAll() {
        // Takes zero bind arguments and returns only rows with is_builtin = 1. The order is
        // whatever SQLite yields, since the query has no ORDER BY.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transitionEntity WHERE is_builtin = 1", 0);
        this.__db.assertNotSuspendingTransaction();
        // Queried outside a transaction. The cursor must be closed and the query released
        // afterwards, which the finally block does.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are resolved once before the loop. A missing column throws here
            // instead of yielding half-filled entities.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTransitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_id");
            int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
            int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
            int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // Presized to the row count. An empty table gives an empty list, never null.
            List<TransitionEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                TransitionEntity _item = new TransitionEntity();
                // getString yields null for NULL columns, so strings stored as NULL by the insert
                // adapter come back as null fields.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setTransitionId(_cursor.getInt(_cursorIndexOfTransitionId));
                _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _item.setChName(_cursor.getString(_cursorIndexOfChName));
                _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _item.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                _item.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both happen even if mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TransitionEntity> getAllSorted() {
        // Same row mapping as getAll, but over every row with no filter. There is no ORDER BY, so
        // row order is whatever SQLite returns.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transitionEntity", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTransitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_id");
            int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
            int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
            int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            List<TransitionEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                TransitionEntity _item = new TransitionEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setTransitionId(_cursor.getInt(_cursorIndexOfTransitionId));
                _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _item.setChName(_cursor.getString(_cursorIndexOfChName));
                _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _item.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                _item.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TransitionEntity getByName(String keyword) {
        TransitionEntity _result;
        // The keyword is matched with LIKE against package_id, not against any name column. Any %
        // or _ in the keyword acts as a wildcard; without them the match is an equality that
        // ignores ASCII letter case.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transitionEntity WHERE package_id LIKE ?", 1);
        // A null keyword binds NULL, and LIKE NULL is never true, so the method then returns null.
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, keyword);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTransitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_id");
            int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
            int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
            int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
            int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
            int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
            int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
            int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
            int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // Only the first matching row is mapped. With several matches and no ORDER BY, which
            // one comes back is not fixed, and no match yields null.
            if (_cursor.moveToFirst()) {
                TransitionEntity transitionEntity = new TransitionEntity();
                transitionEntity.setId(_cursor.getInt(_cursorIndexOfId));
                transitionEntity.setTransitionId(_cursor.getInt(_cursorIndexOfTransitionId));
                transitionEntity.setZhName(_cursor.getString(_cursorIndexOfZhName));
                transitionEntity.setChName(_cursor.getString(_cursorIndexOfChName));
                transitionEntity.setEnName(_cursor.getString(_cursorIndexOfEnName));
                transitionEntity.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
                transitionEntity.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                transitionEntity.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                transitionEntity.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
                transitionEntity.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                transitionEntity.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                transitionEntity.setType(_cursor.getInt(_cursorIndexOfType));
                transitionEntity.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
                transitionEntity.setRemark(_cursor.getString(_cursorIndexOfRemark));
                transitionEntity.setVersion(_cursor.getString(_cursorIndexOfVersion));
                _result = transitionEntity;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to its pool on both the found and
            // not-found paths.
            _cursor.close();
            _statement.release();
        }
    }
}
