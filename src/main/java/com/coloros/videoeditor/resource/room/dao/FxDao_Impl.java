/*
 * Implements FxDao over a Room database for the fxEntity table, mapping each FxEntity field to one
 * of 17 columns. The constructor builds four reusable statement objects: an insert-or-replace
 * adapter, a delete-by-id adapter, an update-by-id adapter and a shared statement that removes
 * built-in rows. Each write method runs one of these inside its own transaction and returns an id
 * or a row count. Each read method takes a pooled query, runs it through DBUtil, resolves all 17
 * column indexes by name and copies cursor rows into new FxEntity objects. Every method first
 * checks that it is not inside a suspending transaction, and every cursor, pooled query and
 * acquired statement is released in a finally block.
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

import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.ArrayList;
import java.util.List;

public final class FxDao_Impl implements FxDao {
    /**
     * Matches rows by _id alone, so only the entity's id matters to delete and deleteAll.
     */
    private final EntityDeletionOrUpdateAdapter<FxEntity> __deletionAdapterOfFxEntity;
    /**
     * Used by insert and insertAll; its INSERT OR REPLACE makes an insert of an existing key
     * overwrite that row.
     */
    private final EntityInsertionAdapter<FxEntity> __insertionAdapterOfFxEntity;
    /**
     * Rewrites all 17 columns of the row whose _id equals the entity's id; used by update and
     * updateAll.
     */
    private final EntityDeletionOrUpdateAdapter<FxEntity> __updateAdapterOfFxEntity;
    /**
     * Database every statement and query runs against; it also owns the transactions opened by the
     * write methods.
     */
    private final RoomDatabase __db;
    /**
     * Compiled once and handed out through acquire/release, so deleteAllBuiltin must always
     * release what it acquires.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBuiltin;

    /**
     * All adapters are built here against the given database, so the DAO is ready to use as soon
     * as it is constructed.
     */
    public FxDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // The positions 1 to 17 in bind must follow the column order in createQuery; adding or
        // moving a column means changing both together.
        this.__insertionAdapterOfFxEntity = new EntityInsertionAdapter<FxEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FxEntity fxEntity) {
                // The id goes through nullif(?, 0) in the SQL, so an entity with id 0 is written
                // with a NULL key, which lets SQLite assign a new rowid when _id is an integer
                // primary key.
                supportSQLiteStatement.bindLong(1, fxEntity.getId());
                supportSQLiteStatement.bindLong(2, fxEntity.getFxId());
                // bindString does not accept null, so each nullable string column gets an explicit
                // bindNull instead; a null icon URL is stored as SQL NULL and reads back as null.
                if (fxEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, fxEntity.getIconUrl());
                }
                if (fxEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, fxEntity.getZhName());
                }
                if (fxEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, fxEntity.getChName());
                }
                if (fxEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, fxEntity.getEnName());
                }
                if (fxEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, fxEntity.getFileUrl());
                }
                if (fxEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, fxEntity.getFilePath());
                }
                // Download state, category, duration, type, built-in flag and play mode come from
                // primitive getters, so they are bound directly with no null branch.
                supportSQLiteStatement.bindLong(9, fxEntity.getDownloadState());
                if (fxEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, fxEntity.getVersion());
                }
                if (fxEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, fxEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(12, fxEntity.getCategoryId());
                supportSQLiteStatement.bindLong(13, fxEntity.getDuration());
                supportSQLiteStatement.bindLong(14, fxEntity.getFxType());
                supportSQLiteStatement.bindLong(15, fxEntity.getIsBuiltin());
                // The play-mode getter feeds position 16, which is the specialEffectsType column;
                // getAll and the other reads map that column back through
                // setSpecialEffectsPlayMode.
                supportSQLiteStatement.bindLong(16, fxEntity.getSpecialEffectsPlayMode());
                if (fxEntity.getEffectName() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, fxEntity.getEffectName());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a clash on the key or another unique constraint deletes the old
                // row and inserts this one, so insert doubles as an upsert and does not fail on
                // duplicates.
                return "INSERT OR REPLACE INTO `fxEntity` (`_id`,`fx_id`,`icon_url`,`zhName`,`chName`,`enName`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`categoryId`,`duration`,`fxType`,`is_builtin`,`specialEffectsType`,`effect_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only the id is bound; other fields of the passed entity can hold any value and still
        // delete the stored row.
        this.__deletionAdapterOfFxEntity = new EntityDeletionOrUpdateAdapter<FxEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FxEntity fxEntity) {
                supportSQLiteStatement.bindLong(1, fxEntity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `fxEntity` WHERE `_id` = ?";
            }
        };
        // Binds the same 17 values as the insert adapter, then the id once more at position 18 for
        // the WHERE clause.
        this.__updateAdapterOfFxEntity = new EntityDeletionOrUpdateAdapter<FxEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FxEntity fxEntity) {
                supportSQLiteStatement.bindLong(1, fxEntity.getId());
                supportSQLiteStatement.bindLong(2, fxEntity.getFxId());
                if (fxEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, fxEntity.getIconUrl());
                }
                if (fxEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, fxEntity.getZhName());
                }
                if (fxEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, fxEntity.getChName());
                }
                if (fxEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, fxEntity.getEnName());
                }
                if (fxEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, fxEntity.getFileUrl());
                }
                if (fxEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, fxEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(9, fxEntity.getDownloadState());
                if (fxEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, fxEntity.getVersion());
                }
                if (fxEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, fxEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(12, fxEntity.getCategoryId());
                supportSQLiteStatement.bindLong(13, fxEntity.getDuration());
                supportSQLiteStatement.bindLong(14, fxEntity.getFxType());
                supportSQLiteStatement.bindLong(15, fxEntity.getIsBuiltin());
                supportSQLiteStatement.bindLong(16, fxEntity.getSpecialEffectsPlayMode());
                if (fxEntity.getEffectName() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, fxEntity.getEffectName());
                }
                // The id is bound both as the new _id value and as the lookup key; since both are
                // equal the key of the row never changes through update.
                supportSQLiteStatement.bindLong(18, fxEntity.getId());
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, if the new values break a unique constraint, the clashing row
                // is removed so the update can go through instead of failing.
                return "UPDATE OR REPLACE `fxEntity` SET `_id` = ?,`fx_id` = ?,`icon_url` = ?,`zhName` = ?,`chName` = ?,`enName` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`categoryId` = ?,`duration` = ?,`fxType` = ?,`is_builtin` = ?,`specialEffectsType` = ?,`effect_name` = ? WHERE `_id` = ?";
            }
        };
        this.__preparedStmtOfDeleteBuiltin = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Relies on is_builtin holding exactly 1 for built-in rows; any other value, such
                // as 2, is left untouched.
                return "DELETE FROM fxEntity WHERE is_builtin = 1";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<FxEntity> list) {
        // Room's guard against running this blocking call while a suspending transaction is active
        // on the database.
        this.__db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction: if any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row already
        // inserted in this call.
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in list order; for an id of 0 it is the key SQLite
            // assigned, otherwise the entity's own id.
            List<Long> insertAndReturnIdsList = this.__insertionAdapterOfFxEntity.insertAndReturnIdsList(list);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insert(FxEntity fxEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the rowid of the inserted or replacing row, so callers with an id of 0 learn
            // the generated key here.
            long insertAndReturnId = this.__insertionAdapterOfFxEntity.insertAndReturnId(fxEntity);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(FxEntity fxEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns how many rows the DELETE removed: 1 when a row with that id exists, 0
            // when none does.
            int handle = this.__deletionAdapterOfFxEntity.handle(fxEntity) + 0;
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<FxEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and adds up the counts; for three
            // entities where one id is not stored the result is 2, and all deletes commit or roll
            // back together.
            int handleMultiple = this.__deletionAdapterOfFxEntity.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(FxEntity fxEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed; 0 means no row had the entity's id and nothing
            // was written.
            int handle = this.__updateAdapterOfFxEntity.handle(fxEntity) + 0;
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateAll(List<FxEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Sums the per-entity update counts inside one transaction; an empty list changes
            // nothing and returns 0.
            int handleMultiple = this.__updateAdapterOfFxEntity.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAllBuiltin() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken from the shared pool before the transaction and given back in
        // finally after endTransaction, so a failed delete does not leak it.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteBuiltin.acquire();
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, 0 when no built-in rows
            // exist.
            int result = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteBuiltin.release(acquire);
        }
    }

    @Override
    public List<FxEntity> getAll() {
        // The pooled query has no arguments; it is released in finally so the pool gets it back
        // even if reading a row throws.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fxEntity", 0);
        this.__db.assertNotSuspendingTransaction();
        // The cursor is read in full and closed before returning, so the returned list no longer
        // depends on the database.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Column indexes are resolved once by name before the loop; a missing column throws
            // here instead of yielding a wrong value per row.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int fxIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fx_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zhName");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chName");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fxType");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int specialEffectsTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "specialEffectsType");
            int effectNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "effect_name");
            // The cursor count sizes the list up front; an empty table yields an empty list, never
            // null.
            ArrayList<FxEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FxEntity fxEntity = new FxEntity();
                // _id is read as an int; a NULL in a numeric column comes back from the cursor as
                // 0.
                fxEntity.setId(cursor.getInt(idIndex));
                fxEntity.setFxId(cursor.getInt(fxIdIndex));
                // getString returns null for SQL NULL, so nulls written by the insert adapter come
                // back as nulls.
                fxEntity.setIconUrl(cursor.getString(iconUrlIndex));
                fxEntity.setZhName(cursor.getString(zhNameIndex));
                fxEntity.setChName(cursor.getString(chNameIndex));
                fxEntity.setEnName(cursor.getString(enNameIndex));
                fxEntity.setFileUrl(cursor.getString(fileUrlIndex));
                fxEntity.setFilePath(cursor.getString(filePathIndex));
                fxEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                fxEntity.setVersion(cursor.getString(versionIndex));
                fxEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                fxEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                // Duration is the only column read as a long; the other numeric columns are read
                // as ints.
                fxEntity.setDuration(cursor.getLong(durationIndex));
                fxEntity.setFxType(cursor.getInt(fxTypeIndex));
                fxEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                fxEntity.setSpecialEffectsPlayMode(cursor.getInt(specialEffectsTypeIndex));
                fxEntity.setEffectName(cursor.getString(effectNameIndex));
                arrayList.add(fxEntity);
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query is released, on both the normal and the
            // throwing path.
            cursor.close();
            query.release();
        }
    }

    @Override
    public FxEntity getById(int i) {
        // LIKE compares the integer argument as text; with no wildcard characters, 12 matches only
        // an fx_id of 12, not 112 or 120.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fxEntity WHERE fx_id LIKE ?", 1);
        query.bindLong(1, i);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int fxIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fx_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zhName");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chName");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fxType");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int specialEffectsTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "specialEffectsType");
            int effectNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "effect_name");
            FxEntity fxEntity = null;
            // Only the first matching row is mapped; if none match the method returns null, and if
            // several match, which one comes first is not fixed by this query.
            if (cursor.moveToFirst()) {
                fxEntity = new FxEntity();
                fxEntity.setId(cursor.getInt(idIndex));
                fxEntity.setFxId(cursor.getInt(fxIdIndex));
                fxEntity.setIconUrl(cursor.getString(iconUrlIndex));
                fxEntity.setZhName(cursor.getString(zhNameIndex));
                fxEntity.setChName(cursor.getString(chNameIndex));
                fxEntity.setEnName(cursor.getString(enNameIndex));
                fxEntity.setFileUrl(cursor.getString(fileUrlIndex));
                fxEntity.setFilePath(cursor.getString(filePathIndex));
                fxEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                fxEntity.setVersion(cursor.getString(versionIndex));
                fxEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                fxEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                fxEntity.setDuration(cursor.getLong(durationIndex));
                fxEntity.setFxType(cursor.getInt(fxTypeIndex));
                fxEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                fxEntity.setSpecialEffectsPlayMode(cursor.getInt(specialEffectsTypeIndex));
                fxEntity.setEffectName(cursor.getString(effectNameIndex));
            }
            return fxEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public FxEntity getByFilePath(String str) {
        // Under LIKE, any % or _ in the path acts as a wildcard and ASCII letters match regardless
        // of case, so a pattern a_b also matches axb and A_B.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fxEntity WHERE file_path LIKE ?", 1);
        if (str == null) {
            // A null path is bound as NULL; LIKE against NULL matches no row, so the method then
            // returns null.
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int fxIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fx_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zhName");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chName");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fxType");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int specialEffectsTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "specialEffectsType");
            int effectNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "effect_name");
            FxEntity fxEntity = null;
            // The whole row is copied only when the cursor has a first row; otherwise fxEntity
            // stays null and is returned as such.
            if (cursor.moveToFirst()) {
                fxEntity = new FxEntity();
                fxEntity.setId(cursor.getInt(idIndex));
                fxEntity.setFxId(cursor.getInt(fxIdIndex));
                fxEntity.setIconUrl(cursor.getString(iconUrlIndex));
                fxEntity.setZhName(cursor.getString(zhNameIndex));
                fxEntity.setChName(cursor.getString(chNameIndex));
                fxEntity.setEnName(cursor.getString(enNameIndex));
                fxEntity.setFileUrl(cursor.getString(fileUrlIndex));
                fxEntity.setFilePath(cursor.getString(filePathIndex));
                fxEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                fxEntity.setVersion(cursor.getString(versionIndex));
                fxEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                fxEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                fxEntity.setDuration(cursor.getLong(durationIndex));
                fxEntity.setFxType(cursor.getInt(fxTypeIndex));
                fxEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                fxEntity.setSpecialEffectsPlayMode(cursor.getInt(specialEffectsTypeIndex));
                fxEntity.setEffectName(cursor.getString(effectNameIndex));
            }
            return fxEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<FxEntity> getByCategory(int i) {
        // An exact match on categoryId, unlike the LIKE lookups above; a category with no rows
        // gives an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fxEntity WHERE categoryId = ?", 1);
        query.bindLong(1, i);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int fxIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fx_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zhName");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chName");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fxType");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int specialEffectsTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "specialEffectsType");
            int effectNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "effect_name");
            ArrayList<FxEntity> arrayList = new ArrayList<>(cursor.getCount());
            // Each cursor row becomes its own FxEntity, so changes to one returned object do not
            // affect the others.
            while (cursor.moveToNext()) {
                FxEntity fxEntity = new FxEntity();
                fxEntity.setId(cursor.getInt(idIndex));
                fxEntity.setFxId(cursor.getInt(fxIdIndex));
                fxEntity.setIconUrl(cursor.getString(iconUrlIndex));
                fxEntity.setZhName(cursor.getString(zhNameIndex));
                fxEntity.setChName(cursor.getString(chNameIndex));
                fxEntity.setEnName(cursor.getString(enNameIndex));
                fxEntity.setFileUrl(cursor.getString(fileUrlIndex));
                fxEntity.setFilePath(cursor.getString(filePathIndex));
                fxEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                fxEntity.setVersion(cursor.getString(versionIndex));
                fxEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                fxEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                fxEntity.setDuration(cursor.getLong(durationIndex));
                fxEntity.setFxType(cursor.getInt(fxTypeIndex));
                fxEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                fxEntity.setSpecialEffectsPlayMode(cursor.getInt(specialEffectsTypeIndex));
                fxEntity.setEffectName(cursor.getString(effectNameIndex));
                arrayList.add(fxEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<FxEntity> getAllBuiltin() {
        // Selects the same rows that deleteAllBuiltin removes, those with is_builtin equal to 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fxEntity WHERE is_builtin = 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int fxIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fx_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zhName");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chName");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fxTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fxType");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int specialEffectsTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "specialEffectsType");
            int effectNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "effect_name");
            ArrayList<FxEntity> arrayList = new ArrayList<>(cursor.getCount());
            // Rows are added in the order the cursor returns them; the query sets no ORDER BY.
            while (cursor.moveToNext()) {
                FxEntity fxEntity = new FxEntity();
                fxEntity.setId(cursor.getInt(idIndex));
                fxEntity.setFxId(cursor.getInt(fxIdIndex));
                fxEntity.setIconUrl(cursor.getString(iconUrlIndex));
                fxEntity.setZhName(cursor.getString(zhNameIndex));
                fxEntity.setChName(cursor.getString(chNameIndex));
                fxEntity.setEnName(cursor.getString(enNameIndex));
                fxEntity.setFileUrl(cursor.getString(fileUrlIndex));
                fxEntity.setFilePath(cursor.getString(filePathIndex));
                fxEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                fxEntity.setVersion(cursor.getString(versionIndex));
                fxEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                fxEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                fxEntity.setDuration(cursor.getLong(durationIndex));
                fxEntity.setFxType(cursor.getInt(fxTypeIndex));
                fxEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                fxEntity.setSpecialEffectsPlayMode(cursor.getInt(specialEffectsTypeIndex));
                fxEntity.setEffectName(cursor.getString(effectNameIndex));
                arrayList.add(fxEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
