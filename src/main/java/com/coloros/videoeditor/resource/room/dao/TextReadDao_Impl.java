/*
 * Maps tone entities to and from the toneEntity table through Room. The constructor builds one
 * reusable statement per write: insert, delete by key, update by key, and two raw deletes. Each
 * public method borrows one of these statements. Every write method asserts it is not inside a
 * suspending transaction, opens a transaction, marks it successful only after the statement runs,
 * and ends it in finally, so an exception rolls the change back. Reads acquire a pooled query,
 * read columns by name into fresh entities, then close the cursor and release the query in
 * finally. All statements share the one database passed to the constructor.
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

import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.ArrayList;
import java.util.List;

public final class TextReadDao_Impl implements TextReadDao {
    /**
     * Database that every adapter and statement is bound to, and the source of every transaction
     * below.
     */
    private final RoomDatabase database;
    /**
     * Deletes one row matched by the entity's _id; the entity's other fields play no part.
     */
    private final EntityDeletionOrUpdateAdapter<ToneDbEntity> deletionAdapter;
    /**
     * Deletes every row whose _id is strictly greater than the bound value, not a single row.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Deletes all rows with a given tone_id; count below runs this statement.
     */
    private final SharedSQLiteStatement deleteByToneIdStatement;
    private final EntityInsertionAdapter<ToneDbEntity> insertionAdapter;
    /**
     * Rewrites every column of the row whose _id equals the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<ToneDbEntity> updateAdapter;

    /**
     * Only builds the statements; no SQL runs until a method is called.
     */
    public TextReadDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // The bind order must match the placeholder order in createQuery: positions 1 to 9 are
        // _id, position, tone_id, en_name, ch_name, zh_name, create_time, update_time, icon_path.
        this.insertionAdapter = new EntityInsertionAdapter<ToneDbEntity>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ToneDbEntity toneDbEntity) {
                // Through nullif(?, 0) in the query, an id of 0 is written as NULL so the database
                // supplies the key; any other id is written as given.
                supportSQLiteStatement.bindLong(1, toneDbEntity.getId());
                supportSQLiteStatement.bindLong(2, toneDbEntity.getPosition());
                // Nullable string fields are bound as SQL NULL instead of being passed to
                // bindString.
                if (toneDbEntity.getToneId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, toneDbEntity.getToneId());
                }
                if (toneDbEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, toneDbEntity.getEnName());
                }
                if (toneDbEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, toneDbEntity.getChName());
                }
                if (toneDbEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, toneDbEntity.getZhName());
                }
                // Times are bound as plain longs with no conversion, and read back the same way.
                supportSQLiteStatement.bindLong(7, toneDbEntity.getCreateTime());
                supportSQLiteStatement.bindLong(8, toneDbEntity.getUpdateTime());
                if (toneDbEntity.getIconPath() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, toneDbEntity.getIconPath());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE makes an insert that collides with an existing primary or unique key
                // remove the old row and write this one, rather than fail.
                return "INSERT OR REPLACE INTO `toneEntity` (`_id`,`position`,`tone_id`,`en_name`,`ch_name`,`zh_name`,`create_time`,`update_time`,`icon_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ToneDbEntity>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ToneDbEntity toneDbEntity) {
                // Only the id is bound, filling the single placeholder in the WHERE clause.
                supportSQLiteStatement.bindLong(1, toneDbEntity.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `toneEntity` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ToneDbEntity>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ToneDbEntity toneDbEntity) {
                // Placeholders 1 to 9 set the new column values in the same order as the insert;
                // placeholder 10 is the WHERE key.
                supportSQLiteStatement.bindLong(1, toneDbEntity.getId());
                supportSQLiteStatement.bindLong(2, toneDbEntity.getPosition());
                if (toneDbEntity.getToneId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, toneDbEntity.getToneId());
                }
                if (toneDbEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, toneDbEntity.getEnName());
                }
                if (toneDbEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, toneDbEntity.getChName());
                }
                if (toneDbEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, toneDbEntity.getZhName());
                }
                supportSQLiteStatement.bindLong(7, toneDbEntity.getCreateTime());
                supportSQLiteStatement.bindLong(8, toneDbEntity.getUpdateTime());
                if (toneDbEntity.getIconPath() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, toneDbEntity.getIconPath());
                }
                // The id is bound a second time for WHERE _id = ?, so the row is found by the
                // entity's own id and, with the same value in SET, its key stays unchanged.
                supportSQLiteStatement.bindLong(10, toneDbEntity.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE lets the update overwrite another row it collides with on a unique
                // constraint instead of failing.
                return "UPDATE OR REPLACE `toneEntity` SET `_id` = ?,`position` = ?,`tone_id` = ?,`en_name` = ?,`ch_name` = ?,`zh_name` = ?,`create_time` = ?,`update_time` = ?,`icon_path` = ? WHERE `_id` = ?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Example: binding 5 removes rows with _id 6, 7 and up, keeping 1 to 5.
                return "DELETE FROM toneEntity WHERE _id > ?";
            }
        };
        this.deleteByToneIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM toneEntity WHERE tone_id = ?";
            }
        };
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public List<Long> insertAll(List<ToneDbEntity> list) {
        // Room check that this blocking call is not made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts each entity in list order and returns their row ids in the same order; an
            // empty list gives an empty result. One transaction covers the batch, so any failure
            // undoes all of it.
            List<Long> insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(list);
            // Reached only if every insert succeeded; without this call endTransaction rolls the
            // work back.
            this.database.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public long insert(ToneDbEntity toneDbEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long insertAndReturnId = this.insertionAdapter.insertAndReturnId(toneDbEntity);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public int delete(ToneDbEntity toneDbEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle runs the bound DELETE and returns the affected row count: 1 if a row with
            // that _id existed, 0 otherwise.
            int handle = this.deletionAdapter.handle(toneDbEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public int deleteAll(List<ToneDbEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Sum of rows deleted across the list; for example, three entities of which two exist
            // in the table yield 2, all inside one transaction.
            int handleMultiple = 0 + this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public int update(ToneDbEntity toneDbEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns 1 if a row with the entity's _id existed and was rewritten, else 0; a
            // missing row is not inserted.
            int handle = this.updateAdapter.handle(toneDbEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public int updateAll(List<ToneDbEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Sum of per-entity update counts, applied all together or not at all.
            int handleMultiple = 0 + this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs the tone_id DELETE rather than a SELECT: it removes every row with this tone id and
     * returns how many were removed.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public int count(String toneId) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before binding and released in finally so that later
        // calls can reuse it.
        SupportSQLiteStatement acquire = this.deleteByToneIdStatement.acquire();
        // A null toneId binds NULL; since tone_id = NULL is never true in SQL, nothing is deleted
        // and 0 is returned.
        if (toneId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, toneId);
        }
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            // The release comes after endTransaction, so the statement goes back only once the
            // transaction has finished.
            this.deleteByToneIdStatement.release(acquire);
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public List<ToneDbEntity> getAll() {
        // Pooled query with no arguments, released in finally.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM toneEntity", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are looked up once by name, so the mapping does not depend on the
            // table's column order; a missing column throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int toneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tone_id");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int iconPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_path");
            // Pre-sized to the row count; an empty table yields an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ToneDbEntity toneDbEntity = new ToneDbEntity();
                // _id is read with getInt, so here the id is handled as an int, while the
                // statements bind it as a long.
                toneDbEntity.setId(cursor.getInt(idIndex));
                toneDbEntity.setPosition(cursor.getInt(positionIndex));
                toneDbEntity.setToneId(cursor.getString(toneIdIndex));
                toneDbEntity.setEnName(cursor.getString(enNameIndex));
                toneDbEntity.setChName(cursor.getString(chNameIndex));
                toneDbEntity.setZhName(cursor.getString(zhNameIndex));
                toneDbEntity.setCreateTime(cursor.getLong(createTimeIndex));
                toneDbEntity.setUpdateTime(cursor.getLong(updateTimeIndex));
                toneDbEntity.setIconPath(cursor.getString(iconPathIndex));
                arrayList.add(toneDbEntity);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even if mapping throws, returning the
            // query to Room's pool.
            cursor.close();
            query.release();
        }
    }

    @Override // com.coloros.videoeditor.resource.room.dao.TextReadDao
    public ToneDbEntity getByKey(String toneId) {
        // One-argument pooled query; placeholder 1 takes the tone id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM toneEntity WHERE tone_id = ?", 1);
        // As in count, a null toneId matches no row, so the method then returns null.
        if (toneId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, toneId);
        }
        this.database.assertNotSuspendingTransaction();
        ToneDbEntity toneDbEntity = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int toneIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tone_id");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int iconPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_path");
            // Only the first row the cursor yields is mapped, and any further rows sharing the
            // tone_id are ignored. With no match the result stays null.
            if (cursor.moveToFirst()) {
                toneDbEntity = new ToneDbEntity();
                toneDbEntity.setId(cursor.getInt(idIndex));
                toneDbEntity.setPosition(cursor.getInt(positionIndex));
                toneDbEntity.setToneId(cursor.getString(toneIdIndex));
                toneDbEntity.setEnName(cursor.getString(enNameIndex));
                toneDbEntity.setChName(cursor.getString(chNameIndex));
                toneDbEntity.setZhName(cursor.getString(zhNameIndex));
                toneDbEntity.setCreateTime(cursor.getLong(createTimeIndex));
                toneDbEntity.setUpdateTime(cursor.getLong(updateTimeIndex));
                toneDbEntity.setIconPath(cursor.getString(iconPathIndex));
            }
            return toneDbEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
