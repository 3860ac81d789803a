/*
 * Stores MaterialTaskEntity rows in the `materialTaskEntity` table through Room. The constructor
 * prepares reusable statements, and each write method wraps one of them in a transaction of its
 * own. Inserts go through an INSERT OR REPLACE adapter, while deletes and updates go through
 * adapters keyed on `_id`. The three filtered readers and getAll each run a pooled SELECT * query
 * and copy every cursor row into a new entity. All statements are tied to the single RoomDatabase
 * passed in, and every method blocks the calling thread until SQLite finishes.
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

import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no mutable fields; every field is assigned once in the constructor and bound to the
 * database given there.
 */
public final class MaterialTaskDao_Impl implements MaterialTaskDao {
    /**
     * Source of the transactions and queries used by every method; each adapter below was built
     * against this same instance.
     */
    private final RoomDatabase database;

    /**
     * Binds all fifteen columns of an entity into one INSERT OR REPLACE statement; Room keeps the
     * compiled statement and reuses it on later calls.
     */
    private final EntityInsertionAdapter<MaterialTaskEntity> insertionAdapter;

    /**
     * Matches on `_id` alone, so only the entity's id decides which row is removed; its other
     * fields may hold anything.
     */
    private final EntityDeletionOrUpdateAdapter<MaterialTaskEntity> deletionAdapter;

    /**
     * Rewrites every column of the row whose `_id` equals the entity's id; it never inserts, so an
     * id absent from the table changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<MaterialTaskEntity> updateAdapter;

    /**
     * Deletes by taskId, so it removes every row holding that taskId, which may be several unless
     * the schema makes taskId unique.
     */
    private final SharedSQLiteStatement deleteByTaskIdStatement;

    /**
     * Only builds statement objects; their SQL is compiled on first use, so constructing this DAO
     * does not touch the database.
     */
    public MaterialTaskDao_Impl(RoomDatabase __db) {
        this.database = __db;
        // Both insertAll and insert use this adapter, so they follow the same
        // replace-on-conflict rule.
        this.insertionAdapter = new EntityInsertionAdapter<MaterialTaskEntity>(__db) {
            @Override
            public String createQuery() {
                // The fifteen placeholders follow the column list, and bind must use exactly these
                // positions. nullif(?, 0) turns an id of 0 into NULL, so such an entity is written
                // with NULL in `_id` rather than 0. A nonzero id is written as given and, through
                // OR REPLACE, a row it conflicts with is overwritten.
                return "INSERT OR REPLACE INTO `materialTaskEntity` (`_id`,`accountId`,`taskId`,`name`,`desc`,`taskStatus`,`jumpUrl`,`descImageUrls`,`bannerImageUrls`,`completedTime`,`receive`,`retransmission`,`decalIdList`,`specialEffectIdList`,`songIdList`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             MaterialTaskEntity entity) {
                // Position 1 is `_id`; binding 0 here is the case the nullif in the SQL turns into
                // NULL.
                stmt.bindLong(1, entity.getId());
                // Each String column follows this pattern: a null field is bound as SQL NULL,
                // because bindString rejects a null value.
                if (entity.getAccountId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getAccountId());
                }
                // Numeric fields are bound with no null check; the getter's value is written as it
                // is.
                stmt.bindLong(3, entity.getTaskId());
                if (entity.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getName());
                }
                if (entity.getDesc() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getDesc());
                }
                stmt.bindLong(6, entity.getTaskStatus());
                if (entity.getJumpUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getJumpUrl());
                }
                if (entity.getDescImageUrls() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getDescImageUrls());
                }
                if (entity.getBannerImageUrls() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getBannerImageUrls());
                }
                // The column is named `completedTime` while the getter is getCompleteTime; a
                // rename on either side must keep this pairing and the readers' index lookups in
                // step.
                stmt.bindLong(10, entity.getCompleteTime());
                // receive and retransmission are the integer columns that getByState and
                // getByTaskType filter on.
                stmt.bindLong(11, entity.getReceive());
                stmt.bindLong(12, entity.getRetransmission());
                // The three id-list columns are stored as single strings; this DAO neither splits
                // nor joins them.
                if (entity.getDecalIdList() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getDecalIdList());
                }
                if (entity.getSpecialEffectIdList() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getSpecialEffectIdList());
                }
                if (entity.getSongIdList() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getSongIdList());
                }
            }
        };
        // handle and handleMultiple on this adapter return the count of rows actually removed.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MaterialTaskEntity>(__db) {
            @Override
            public String createQuery() {
                // Only `_id` is matched, so deleting an entity whose id is still 0 removes nothing
                // unless a row has key 0.
                return "DELETE FROM `materialTaskEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             MaterialTaskEntity entity) {
                // The sole parameter is the entity's id, so no other field affects which row goes.
                stmt.bindLong(1, entity.getId());
            }
        };
        // Shares the delete adapter's type, but its statement changes column values instead of
        // removing the row.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MaterialTaskEntity>(__db) {
            @Override
            public String createQuery() {
                // Sixteen placeholders: fifteen SET values in the same order as the insert, then
                // the WHERE key. OR REPLACE means a SET value that collides with a unique
                // constraint on another row removes that other row instead of failing.
                return "UPDATE OR REPLACE `materialTaskEntity` SET `_id` = ?,`accountId` = ?,`taskId` = ?,`name` = ?,`desc` = ?,`taskStatus` = ?,`jumpUrl` = ?,`descImageUrls` = ?,`bannerImageUrls` = ?,`completedTime` = ?,`receive` = ?,`retransmission` = ?,`decalIdList` = ?,`specialEffectIdList` = ?,`songIdList` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             MaterialTaskEntity entity) {
                // Position 1 sets `_id` to the entity's id, the same value bound at 16, so the
                // matched row keeps its key. No nullif applies here, so an id of 0 is bound as 0.
                stmt.bindLong(1, entity.getId());
                if (entity.getAccountId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getAccountId());
                }
                stmt.bindLong(3, entity.getTaskId());
                if (entity.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getName());
                }
                if (entity.getDesc() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getDesc());
                }
                stmt.bindLong(6, entity.getTaskStatus());
                if (entity.getJumpUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getJumpUrl());
                }
                if (entity.getDescImageUrls() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getDescImageUrls());
                }
                if (entity.getBannerImageUrls() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getBannerImageUrls());
                }
                // Positions 2 to 15 mirror the insertion bind exactly; any column that is added or
                // reordered must change both binds and both SQL strings together.
                stmt.bindLong(10, entity.getCompleteTime());
                stmt.bindLong(11, entity.getReceive());
                stmt.bindLong(12, entity.getRetransmission());
                if (entity.getDecalIdList() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getDecalIdList());
                }
                if (entity.getSpecialEffectIdList() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getSpecialEffectIdList());
                }
                if (entity.getSongIdList() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getSongIdList());
                }
                // This is the WHERE key: for an entity with id 5 the statement ends `WHERE _id =
                // 5` and touches only that row.
                stmt.bindLong(16, entity.getId());
            }
        };
        // Like the adapters, it compiles its SQL on first acquire and hands the same compiled
        // statement out again afterwards.
        this.deleteByTaskIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes all rows with the bound taskId: two rows that both hold taskId 7 are
                // both deleted.
                return "DELETE FROM materialTaskEntity WHERE  taskId = ?";
            }
        };
    }

    /**
     * Inserts the whole list in one transaction and returns the row ids SQLite reports, in list
     * order; an empty list gives an empty result.
     */
    @Override
    public List<Long> insertAll(final List<MaterialTaskEntity> entityList) {
        // Room check that rejects a blocking call made from a coroutine context inherited from a
        // suspending transaction but running outside that transaction.
        this.database.assertNotSuspendingTransaction();
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row written so far, so the list goes in completely or not at all.
        this.database.beginTransaction();
        try {
            // For entities with ids 0, 0 and 12, the first two are written with NULL in `_id` and
            // the third with 12; the list holds the row id SQLite reports for each.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(entityList);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Single-entity form of insertAll with its own transaction; it returns the row id SQLite
     * reports for the written row.
     */
    @Override
    public long insert(final MaterialTaskEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(entity);
            // Only this mark makes endTransaction commit; an exception from insertAndReturnId
            // jumps straight to finally, and the row is rolled back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the row whose `_id` matches the entity's id and returns how many rows went: 1 when
     * it existed, 0 otherwise.
     */
    @Override
    public int delete(final MaterialTaskEntity entity) {
        this.database.assertNotSuspendingTransaction();
        // Starts at 0 and adds the adapter's count, so the value returned is exactly what the
        // adapter reports.
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.deletionAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each entity's row inside one transaction and returns the total. For example, three
     * entities where one has no matching row return 2, and an empty list returns 0.
     */
    @Override
    public int deleteAll(final List<MaterialTaskEntity> entityList) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handleMultiple runs the same compiled delete once per entity, so a failure partway
            // through also rolls back the earlier deletes.
            _total += this.deletionAdapter.handleMultiple(entityList);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites the row that has the entity's id and returns the number of rows changed; 0 means
     * there was no such row, and nothing is inserted.
     */
    @Override
    public int update(final MaterialTaskEntity entity) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // The count comes from the WHERE `_id` match alone, so at most one row is counted per
            // entity.
            _total += this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates each entity within one transaction and returns the rows changed, summed over the
     * list; an exception on any entity rolls back all of them.
     */
    @Override
    public int updateAll(final List<MaterialTaskEntity> entityList) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.updateAdapter.handleMultiple(entityList);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every row as a fresh entity, in a list that is empty but not null when the table is
     * empty. The query has no ORDER BY, so rows come in whatever order SQLite yields.
     */
    @Override
    public List<MaterialTaskEntity> getAll() {
        final String _sql = "SELECT * FROM materialTaskEntity";
        // Takes a query object with no arguments from Room's shared pool; it must be released
        // after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false tells Room not to copy the cursor into memory first, and null means no
        // cancellation signal; the cursor stays open until the finally block.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the SELECT * column
            // order does not matter; a missing column throws here instead of filling wrong fields.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfDescImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "descImageUrls");
            final int _cursorIndexOfBannerImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerImageUrls");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTime");
            final int _cursorIndexOfReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "receive");
            final int _cursorIndexOfRetransmission = CursorUtil.getColumnIndexOrThrow(_cursor, "retransmission");
            final int _cursorIndexOfDecalIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "decalIdList");
            final int _cursorIndexOfSpecialEffectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEffectIdList");
            final int _cursorIndexOfSongIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "songIdList");
            // Sized to the row count, so adding every row never has to grow the list.
            final List<MaterialTaskEntity> _result = new ArrayList<MaterialTaskEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MaterialTaskEntity _item;
                _item = new MaterialTaskEntity();
                final int _tmpId;
                // `_id` is read with getInt, matching the int passed to setId.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpAccountId;
                // A SQL NULL comes back as a null String, mirroring how the binds stored null
                // fields.
                _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.setAccountId(_tmpAccountId);
                final long _tmpTaskId;
                // taskId is read as a long, unlike `_id`.
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                _item.setTaskId(_tmpTaskId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final int _tmpTaskStatus;
                _tmpTaskStatus = _cursor.getInt(_cursorIndexOfTaskStatus);
                _item.setTaskStatus(_tmpTaskStatus);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                _item.setJumpUrl(_tmpJumpUrl);
                final String _tmpDescImageUrls;
                _tmpDescImageUrls = _cursor.getString(_cursorIndexOfDescImageUrls);
                _item.setDescImageUrls(_tmpDescImageUrls);
                final String _tmpBannerImageUrls;
                _tmpBannerImageUrls = _cursor.getString(_cursorIndexOfBannerImageUrls);
                _item.setBannerImageUrls(_tmpBannerImageUrls);
                final long _tmpCompleteTime;
                // Reads the `completedTime` column into setCompleteTime, the same pairing the
                // binds use.
                _tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.setCompleteTime(_tmpCompleteTime);
                final int _tmpReceive;
                _tmpReceive = _cursor.getInt(_cursorIndexOfReceive);
                _item.setReceive(_tmpReceive);
                final int _tmpRetransmission;
                _tmpRetransmission = _cursor.getInt(_cursorIndexOfRetransmission);
                _item.setRetransmission(_tmpRetransmission);
                final String _tmpDecalIdList;
                _tmpDecalIdList = _cursor.getString(_cursorIndexOfDecalIdList);
                _item.setDecalIdList(_tmpDecalIdList);
                final String _tmpSpecialEffectIdList;
                _tmpSpecialEffectIdList = _cursor.getString(_cursorIndexOfSpecialEffectIdList);
                _item.setSpecialEffectIdList(_tmpSpecialEffectIdList);
                final String _tmpSongIdList;
                _tmpSongIdList = _cursor.getString(_cursorIndexOfSongIdList);
                _item.setSongIdList(_tmpSongIdList);
                // Each row gets its own entity, so changing one returned object never affects
                // another.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, both on success and on an
            // exception; without release, the query object would stay out of the pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose receive column equals the argument, mapped the same way as in
     * getAll; no match gives an empty list.
     */
    @Override
    public List<MaterialTaskEntity> getByState(final int receive) {
        final String _sql = "SELECT * FROM materialTaskEntity WHERE receive = ?";
        // Pool entry sized for one argument; the single `?` in the SQL is bound next at position
        // 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int is widened to long for binding; for receive 1 the query becomes `WHERE receive =
        // 1`.
        _statement.bindLong(_argIndex, receive);
        this.database.assertNotSuspendingTransaction();
        // Runs without a transaction of its own, unlike the write methods above.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfDescImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "descImageUrls");
            final int _cursorIndexOfBannerImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerImageUrls");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTime");
            final int _cursorIndexOfReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "receive");
            final int _cursorIndexOfRetransmission = CursorUtil.getColumnIndexOrThrow(_cursor, "retransmission");
            final int _cursorIndexOfDecalIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "decalIdList");
            final int _cursorIndexOfSpecialEffectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEffectIdList");
            final int _cursorIndexOfSongIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "songIdList");
            // Sized from the filtered cursor, so it matches the number of rows the WHERE clause
            // kept.
            final List<MaterialTaskEntity> _result = new ArrayList<MaterialTaskEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MaterialTaskEntity _item;
                _item = new MaterialTaskEntity();
                final int _tmpId;
                // Fields are copied in the same order as the index lookups above; a new column
                // needs both a lookup there and a setter call here.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpAccountId;
                _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.setAccountId(_tmpAccountId);
                final long _tmpTaskId;
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                _item.setTaskId(_tmpTaskId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final int _tmpTaskStatus;
                _tmpTaskStatus = _cursor.getInt(_cursorIndexOfTaskStatus);
                _item.setTaskStatus(_tmpTaskStatus);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                _item.setJumpUrl(_tmpJumpUrl);
                final String _tmpDescImageUrls;
                _tmpDescImageUrls = _cursor.getString(_cursorIndexOfDescImageUrls);
                _item.setDescImageUrls(_tmpDescImageUrls);
                final String _tmpBannerImageUrls;
                _tmpBannerImageUrls = _cursor.getString(_cursorIndexOfBannerImageUrls);
                _item.setBannerImageUrls(_tmpBannerImageUrls);
                final long _tmpCompleteTime;
                _tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.setCompleteTime(_tmpCompleteTime);
                final int _tmpReceive;
                // Always equals the argument in these rows, since the WHERE clause selected on
                // this column.
                _tmpReceive = _cursor.getInt(_cursorIndexOfReceive);
                _item.setReceive(_tmpReceive);
                final int _tmpRetransmission;
                _tmpRetransmission = _cursor.getInt(_cursorIndexOfRetransmission);
                _item.setRetransmission(_tmpRetransmission);
                final String _tmpDecalIdList;
                _tmpDecalIdList = _cursor.getString(_cursorIndexOfDecalIdList);
                _item.setDecalIdList(_tmpDecalIdList);
                final String _tmpSpecialEffectIdList;
                _tmpSpecialEffectIdList = _cursor.getString(_cursorIndexOfSpecialEffectIdList);
                _item.setSpecialEffectIdList(_tmpSpecialEffectIdList);
                final String _tmpSongIdList;
                _tmpSongIdList = _cursor.getString(_cursorIndexOfSongIdList);
                _item.setSongIdList(_tmpSongIdList);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Same cleanup order as getAll: close the cursor, then release the query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose retransmission column equals the argument, or an empty list when none
     * match; the row mapping is identical to getAll.
     */
    @Override
    public List<MaterialTaskEntity> getByTaskType(final int retransmission) {
        final String _sql = "SELECT * FROM materialTaskEntity WHERE retransmission = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound at position 1; an argument of 0 matches rows storing 0 but never rows where the
        // column is NULL, since `= ?` does not match NULL.
        _statement.bindLong(_argIndex, retransmission);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfDescImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "descImageUrls");
            final int _cursorIndexOfBannerImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerImageUrls");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTime");
            final int _cursorIndexOfReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "receive");
            final int _cursorIndexOfRetransmission = CursorUtil.getColumnIndexOrThrow(_cursor, "retransmission");
            final int _cursorIndexOfDecalIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "decalIdList");
            final int _cursorIndexOfSpecialEffectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEffectIdList");
            final int _cursorIndexOfSongIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "songIdList");
            // Capacity comes from the cursor's count of matching rows.
            final List<MaterialTaskEntity> _result = new ArrayList<MaterialTaskEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MaterialTaskEntity _item;
                _item = new MaterialTaskEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpAccountId;
                _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.setAccountId(_tmpAccountId);
                final long _tmpTaskId;
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                _item.setTaskId(_tmpTaskId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final int _tmpTaskStatus;
                _tmpTaskStatus = _cursor.getInt(_cursorIndexOfTaskStatus);
                _item.setTaskStatus(_tmpTaskStatus);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                _item.setJumpUrl(_tmpJumpUrl);
                final String _tmpDescImageUrls;
                _tmpDescImageUrls = _cursor.getString(_cursorIndexOfDescImageUrls);
                _item.setDescImageUrls(_tmpDescImageUrls);
                final String _tmpBannerImageUrls;
                _tmpBannerImageUrls = _cursor.getString(_cursorIndexOfBannerImageUrls);
                _item.setBannerImageUrls(_tmpBannerImageUrls);
                final long _tmpCompleteTime;
                _tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.setCompleteTime(_tmpCompleteTime);
                final int _tmpReceive;
                _tmpReceive = _cursor.getInt(_cursorIndexOfReceive);
                _item.setReceive(_tmpReceive);
                final int _tmpRetransmission;
                // Equals the argument in every row returned, as the filter ran on this column.
                _tmpRetransmission = _cursor.getInt(_cursorIndexOfRetransmission);
                _item.setRetransmission(_tmpRetransmission);
                final String _tmpDecalIdList;
                _tmpDecalIdList = _cursor.getString(_cursorIndexOfDecalIdList);
                _item.setDecalIdList(_tmpDecalIdList);
                final String _tmpSpecialEffectIdList;
                _tmpSpecialEffectIdList = _cursor.getString(_cursorIndexOfSpecialEffectIdList);
                _item.setSpecialEffectIdList(_tmpSpecialEffectIdList);
                final String _tmpSongIdList;
                _tmpSongIdList = _cursor.getString(_cursorIndexOfSongIdList);
                _item.setSongIdList(_tmpSongIdList);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Returned to the pool even when mapping a row throws, since this runs in finally.
            _statement.release();
        }
    }

    /**
     * Returns the rows whose taskStatus column equals the argument, mapped as in getAll.
     */
    @Override
    public List<MaterialTaskEntity> getByCategory(final int taskStatus) {
        final String _sql = "SELECT * FROM materialTaskEntity WHERE taskStatus = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // For taskStatus 2 the bound query is `WHERE taskStatus = 2`; a status no row holds yields
        // an empty list.
        _statement.bindLong(_argIndex, taskStatus);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
            final int _cursorIndexOfJumpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpUrl");
            final int _cursorIndexOfDescImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "descImageUrls");
            final int _cursorIndexOfBannerImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerImageUrls");
            final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTime");
            final int _cursorIndexOfReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "receive");
            final int _cursorIndexOfRetransmission = CursorUtil.getColumnIndexOrThrow(_cursor, "retransmission");
            final int _cursorIndexOfDecalIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "decalIdList");
            final int _cursorIndexOfSpecialEffectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEffectIdList");
            final int _cursorIndexOfSongIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "songIdList");
            final List<MaterialTaskEntity> _result = new ArrayList<MaterialTaskEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MaterialTaskEntity _item;
                _item = new MaterialTaskEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpAccountId;
                _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.setAccountId(_tmpAccountId);
                final long _tmpTaskId;
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                _item.setTaskId(_tmpTaskId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final int _tmpTaskStatus;
                // Equals the argument in every returned row.
                _tmpTaskStatus = _cursor.getInt(_cursorIndexOfTaskStatus);
                _item.setTaskStatus(_tmpTaskStatus);
                final String _tmpJumpUrl;
                _tmpJumpUrl = _cursor.getString(_cursorIndexOfJumpUrl);
                _item.setJumpUrl(_tmpJumpUrl);
                final String _tmpDescImageUrls;
                _tmpDescImageUrls = _cursor.getString(_cursorIndexOfDescImageUrls);
                _item.setDescImageUrls(_tmpDescImageUrls);
                final String _tmpBannerImageUrls;
                _tmpBannerImageUrls = _cursor.getString(_cursorIndexOfBannerImageUrls);
                _item.setBannerImageUrls(_tmpBannerImageUrls);
                final long _tmpCompleteTime;
                _tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
                _item.setCompleteTime(_tmpCompleteTime);
                final int _tmpReceive;
                _tmpReceive = _cursor.getInt(_cursorIndexOfReceive);
                _item.setReceive(_tmpReceive);
                final int _tmpRetransmission;
                _tmpRetransmission = _cursor.getInt(_cursorIndexOfRetransmission);
                _item.setRetransmission(_tmpRetransmission);
                final String _tmpDecalIdList;
                _tmpDecalIdList = _cursor.getString(_cursorIndexOfDecalIdList);
                _item.setDecalIdList(_tmpDecalIdList);
                final String _tmpSpecialEffectIdList;
                _tmpSpecialEffectIdList = _cursor.getString(_cursorIndexOfSpecialEffectIdList);
                _item.setSpecialEffectIdList(_tmpSpecialEffectIdList);
                final String _tmpSongIdList;
                _tmpSongIdList = _cursor.getString(_cursorIndexOfSongIdList);
                _item.setSongIdList(_tmpSongIdList);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released in finally, so a mapping exception still returns the query object to the
            // pool.
            _statement.release();
        }
    }
}
