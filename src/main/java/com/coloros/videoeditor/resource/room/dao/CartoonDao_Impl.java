/*
 * Maps CartoonEntity objects to rows of the cartoonEntity table and back, using statements run on
 * the RoomDatabase passed to the constructor. The constructor builds three entity adapters
 * (insert-or-replace, delete by _id, update-or-replace) and one fixed statement that removes
 * built-in rows. Each write method wraps one of these in its own transaction. The read methods run
 * SELECT queries, look up every column index by name once, and copy each cursor row into a new
 * CartoonEntity through its setters. Bind positions in the adapters and column names in the
 * readers must track the same seventeen columns, so a column added to the table needs changes in
 * both places.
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

import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.ArrayList;
import java.util.List;

public final class CartoonDao_Impl implements CartoonDao {

    /**
     * Database that every statement and query runs against; it also supplies the begin, success
     * and end calls that wrap each write method.
     */
    private final RoomDatabase db;

    /**
     * Used by insert and insertAll; its INSERT OR REPLACE statement is shared and reused across
     * calls instead of being rebuilt per entity.
     */
    private final EntityInsertionAdapter<CartoonEntity> insertionAdapter;

    /**
     * Used by delete and deleteAll; it binds only the entity's id, so the entity's other fields
     * have no effect on which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<CartoonEntity> deletionAdapter;

    /**
     * Used by update and updateAll; it matches a row by _id and rewrites every column of that row
     * from the entity.
     */
    private final EntityDeletionOrUpdateAdapter<CartoonEntity> updateAdapter;

    /**
     * Parameterless statement run by count() to remove every row whose is_builtin is 1.
     */
    private final SharedSQLiteStatement deleteBuiltinStatement;

    /**
     * Only builds the adapter and statement objects; each SQL string is turned into a statement
     * when a method first acquires it, not here.
     */
    public CartoonDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // This column order fixes the bind positions used below: position 1 is _id and 17
                // is supportXml. nullif(?, 0) writes NULL for _id whenever the entity's id is 0,
                // so such an entity is inserted without an explicit id. Any other id is written as
                // given, and OR REPLACE removes an existing row that conflicts, so id 5 over an
                // existing row 5 overwrites it.
                return "INSERT OR REPLACE INTO `cartoonEntity` (`_id`,`cartoon_id`,`icon_url`,`zh_name`,`ch_name`,`en_name`,`pathway_icon_url`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`duration`,`playType`,`dirPath`,`is_builtin`,`supportXml`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
                // Entities arrive typed as Object; insert and insertAll only pass CartoonEntity
                // instances, so the cast holds for every call made through this class.
                bindValues(supportSQLiteStatement, (CartoonEntity) obj);
            }

            // Fills all seventeen placeholders in column order. Nullable String fields are bound
            // as SQL NULL when absent because bindString rejects a null value.
            public void bindValues(SupportSQLiteStatement supportSQLiteStatement, CartoonEntity cartoonEntity) {
                supportSQLiteStatement.bindLong(1, cartoonEntity.getId());
                supportSQLiteStatement.bindLong(2, cartoonEntity.getCartoonId());
                if (cartoonEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cartoonEntity.getIconUrl());
                }
                if (cartoonEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, cartoonEntity.getZhName());
                }
                if (cartoonEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, cartoonEntity.getChName());
                }
                if (cartoonEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, cartoonEntity.getEnName());
                }
                if (cartoonEntity.getPathwayIconUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, cartoonEntity.getPathwayIconUrl());
                }
                if (cartoonEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, cartoonEntity.getFileUrl());
                }
                if (cartoonEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, cartoonEntity.getFilePath());
                }
                // Primitive fields such as downloadState are bound directly as integers, so these
                // columns always receive a number from this statement.
                supportSQLiteStatement.bindLong(10, cartoonEntity.getDownloadState());
                if (cartoonEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, cartoonEntity.getVersion());
                }
                if (cartoonEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, cartoonEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(13, cartoonEntity.getDuration());
                supportSQLiteStatement.bindLong(14, cartoonEntity.getPlayType());
                if (cartoonEntity.getDirPath() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, cartoonEntity.getDirPath());
                }
                // is_builtin is the flag the delete-built-in statement and getAllOrdered filter
                // on, so writing 1 here puts the row in both of their sets.
                supportSQLiteStatement.bindLong(16, cartoonEntity.getIsBuiltin());
                supportSQLiteStatement.bindLong(17, cartoonEntity.getSupportXml());
            }
        };
        // Only the entity's id is bound, so an entity whose other fields are out of date still
        // removes the row with that id.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `cartoonEntity` WHERE `_id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
                bindValues(supportSQLiteStatement, (CartoonEntity) obj);
            }

            public void bindValues(SupportSQLiteStatement supportSQLiteStatement, CartoonEntity cartoonEntity) {
                // An id that matches no row deletes nothing and contributes 0 to the count that
                // handle returns.
                supportSQLiteStatement.bindLong(1, cartoonEntity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE means that if the new values break a uniqueness constraint held by
                // another row, SQLite deletes that other row instead of failing the update.
                return "UPDATE OR REPLACE `cartoonEntity` SET `_id` = ?,`cartoon_id` = ?,`icon_url` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`pathway_icon_url` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`duration` = ?,`playType` = ?,`dirPath` = ?,`is_builtin` = ?,`supportXml` = ? WHERE `_id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
                bindValues(supportSQLiteStatement, (CartoonEntity) obj);
            }

            public void bindValues(SupportSQLiteStatement supportSQLiteStatement, CartoonEntity cartoonEntity) {
                supportSQLiteStatement.bindLong(1, cartoonEntity.getId());
                supportSQLiteStatement.bindLong(2, cartoonEntity.getCartoonId());
                if (cartoonEntity.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cartoonEntity.getIconUrl());
                }
                if (cartoonEntity.getZhName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, cartoonEntity.getZhName());
                }
                if (cartoonEntity.getChName() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, cartoonEntity.getChName());
                }
                if (cartoonEntity.getEnName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, cartoonEntity.getEnName());
                }
                if (cartoonEntity.getPathwayIconUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, cartoonEntity.getPathwayIconUrl());
                }
                if (cartoonEntity.getFileUrl() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, cartoonEntity.getFileUrl());
                }
                if (cartoonEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, cartoonEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(10, cartoonEntity.getDownloadState());
                if (cartoonEntity.getVersion() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, cartoonEntity.getVersion());
                }
                if (cartoonEntity.getUpdateTime() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, cartoonEntity.getUpdateTime());
                }
                supportSQLiteStatement.bindLong(13, cartoonEntity.getDuration());
                supportSQLiteStatement.bindLong(14, cartoonEntity.getPlayType());
                if (cartoonEntity.getDirPath() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, cartoonEntity.getDirPath());
                }
                supportSQLiteStatement.bindLong(16, cartoonEntity.getIsBuiltin());
                supportSQLiteStatement.bindLong(17, cartoonEntity.getSupportXml());
                // Position 1 (SET _id) and position 18 (WHERE _id) both take getId(), so the
                // updated row keeps its id. An entity whose id matches no row changes nothing.
                supportSQLiteStatement.bindLong(18, cartoonEntity.getId());
            }
        };
        // Fixed statement with no parameters; count() acquires it and must release it afterwards
        // so later calls can reuse it.
        this.deleteBuiltinStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM cartoonEntity WHERE is_builtin = 1";
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so if one statement throws, none of the rows are
     * kept.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public List<Long> insertAll(List<CartoonEntity> list) {
        // Room throws here when the current thread is inside a suspending transaction, where these
        // blocking calls are not allowed.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns one row id per entity in the same order as the list; an empty list gives an
            // empty list.
            List<Long> insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(list);
            // Marking success before the return is what lets endTransaction in finally commit. An
            // exception skips this line, and the transaction is then rolled back.
            this.db.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            // Always runs and closes the transaction begun above, committing it only when the
            // success mark was reached.
            this.db.endTransaction();
        }
    }

    /**
     * Single-entity insert; returns the row id SQLite reports for the inserted or replacing row.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public long insert(CartoonEntity cartoonEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            long insertAndReturnId = this.insertionAdapter.insertAndReturnId(cartoonEntity);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes the row whose _id equals the entity's id and returns the number of rows removed.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public int delete(CartoonEntity cartoonEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle runs the bound DELETE once and returns the number of rows it changed; a
            // missing id gives 0.
            int handle = this.deletionAdapter.handle(cartoonEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes every listed entity inside one transaction and returns the total number of rows
     * removed. If any delete throws, the whole batch is rolled back.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public int deleteAll(List<CartoonEntity> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handleMultiple adds up the per-entity counts, so three entities of which one is
            // already gone give 2.
            int handleMultiple = this.deletionAdapter.handleMultiple(list) + 0;
            this.db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Rewrites one row from the entity inside a transaction and returns the number of rows
     * changed, 0 when its id is absent.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public int update(CartoonEntity cartoonEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            int handle = this.updateAdapter.handle(cartoonEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Updates each listed entity in one transaction. The result is the sum of rows changed, so
     * entities with unknown ids lower the total rather than raising an error.
     */
    @Override // com.coloros.common.room.dao.BaseDao
    public int updateAll(List<CartoonEntity> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            int handleMultiple = this.updateAdapter.handleMultiple(list) + 0;
            this.db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes all built-in entries and returns the number of deleted rows.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.CartoonDao
    public int count() {
        this.db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when the delete throws.
        SupportSQLiteStatement acquire = this.deleteBuiltinStatement.acquire();
        this.db.beginTransaction();
        try {
            // executeUpdateDelete reports how many rows were removed; with no built-in rows
            // present it returns 0.
            int result = acquire.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return result;
        } finally {
            this.db.endTransaction();
            this.deleteBuiltinStatement.release(acquire);
        }
    }

    /**
     * Loads every row of the table; an empty table gives an empty list, not null.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.CartoonDao
    public List<CartoonEntity> getAll() {
        // Query objects are pooled and sized by their argument count, which is 0 here; release in
        // finally returns this one to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoonEntity", 0);
        this.db.assertNotSuspendingTransaction();
        // Runs the query on db without a cancellation signal; the cursor must be closed by this
        // method.
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Column indices are looked up by name once, before the loop; a missing column throws
            // here instead of the loop reading the wrong field.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cartoonIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cartoon_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int playTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playType");
            int dirPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirPath");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int supportXmlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportXml");
            // Sized from the row count up front so the list does not grow while rows are copied.
            ArrayList<CartoonEntity> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while (cursor.moveToNext()) {
                CartoonEntity cartoonEntity = new CartoonEntity();
                cartoonEntity.setId(cursor.getInt(idIndex));
                cartoonEntity.setCartoonId(cursor.getInt(cartoonIdIndex));
                cartoonEntity.setIconUrl(cursor.getString(iconUrlIndex));
                cartoonEntity.setZhName(cursor.getString(zhNameIndex));
                cartoonEntity.setChName(cursor.getString(chNameIndex));
                cartoonEntity.setEnName(cursor.getString(enNameIndex));
                cartoonEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                cartoonEntity.setFileUrl(cursor.getString(fileUrlIndex));
                cartoonEntity.setFilePath(cursor.getString(filePathIndex));
                cartoonEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                cartoonEntity.setVersion(cursor.getString(versionIndex));
                cartoonEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                // duration is read with getLong, so its full 64-bit value survives; the other
                // numeric columns are read with getInt.
                cartoonEntity.setDuration(cursor.getLong(durationIndex));
                cartoonEntity.setPlayType(cursor.getInt(playTypeIndex));
                cartoonEntity.setDirPath(cursor.getString(dirPathIndex));
                cartoonEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                cartoonEntity.setSupportXml(cursor.getInt(supportXmlIndex));
                arrayList.add(cartoonEntity);
            }
            return arrayList;
        } finally {
            // Both steps run even when a lookup or setter throws, so neither the cursor nor the
            // pooled query is left open.
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the first row whose cartoon_id matches i, or null when no row matches.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.CartoonDao
    public CartoonEntity getById(int i) {
        // LIKE against a bound integer compares the text forms, and an integer holds no % or _
        // wildcards, so i = 12 matches cartoon_id 12 but not 112 or 123.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoonEntity WHERE cartoon_id LIKE ?", 1);
        query.bindLong(1, i);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cartoonIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cartoon_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int playTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playType");
            int dirPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirPath");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int supportXmlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportXml");
            CartoonEntity cartoonEntity = null;
            // Only the first row is read. If several rows share the cartoon_id, the one returned
            // is whichever SQLite yields first.
            if (cursor.moveToFirst()) {
                cartoonEntity = new CartoonEntity();
                cartoonEntity.setId(cursor.getInt(idIndex));
                cartoonEntity.setCartoonId(cursor.getInt(cartoonIdIndex));
                cartoonEntity.setIconUrl(cursor.getString(iconUrlIndex));
                cartoonEntity.setZhName(cursor.getString(zhNameIndex));
                cartoonEntity.setChName(cursor.getString(chNameIndex));
                cartoonEntity.setEnName(cursor.getString(enNameIndex));
                cartoonEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                cartoonEntity.setFileUrl(cursor.getString(fileUrlIndex));
                cartoonEntity.setFilePath(cursor.getString(filePathIndex));
                cartoonEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                cartoonEntity.setVersion(cursor.getString(versionIndex));
                cartoonEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                cartoonEntity.setDuration(cursor.getLong(durationIndex));
                cartoonEntity.setPlayType(cursor.getInt(playTypeIndex));
                cartoonEntity.setDirPath(cursor.getString(dirPathIndex));
                cartoonEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                cartoonEntity.setSupportXml(cursor.getInt(supportXmlIndex));
            }
            // Still null when the cursor was empty, so callers must check before using the result.
            return cartoonEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the first row whose file_path matches str, or null when nothing matches.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.CartoonDao
    public CartoonEntity getByKey(String str) {
        // file_path is matched with LIKE, so % and _ in str act as wildcards, and under SQLite's
        // default rules ASCII letters match in either case; for example "/a/x.mp4" also matches
        // "/A/X.MP4".
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoonEntity WHERE file_path LIKE ?", 1);
        // A null key binds SQL NULL; file_path LIKE NULL is never true, so the method then returns
        // null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cartoonIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cartoon_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int playTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playType");
            int dirPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirPath");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int supportXmlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportXml");
            CartoonEntity cartoonEntity = null;
            if (cursor.moveToFirst()) {
                cartoonEntity = new CartoonEntity();
                cartoonEntity.setId(cursor.getInt(idIndex));
                cartoonEntity.setCartoonId(cursor.getInt(cartoonIdIndex));
                cartoonEntity.setIconUrl(cursor.getString(iconUrlIndex));
                cartoonEntity.setZhName(cursor.getString(zhNameIndex));
                cartoonEntity.setChName(cursor.getString(chNameIndex));
                cartoonEntity.setEnName(cursor.getString(enNameIndex));
                cartoonEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                cartoonEntity.setFileUrl(cursor.getString(fileUrlIndex));
                cartoonEntity.setFilePath(cursor.getString(filePathIndex));
                cartoonEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                cartoonEntity.setVersion(cursor.getString(versionIndex));
                cartoonEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                cartoonEntity.setDuration(cursor.getLong(durationIndex));
                cartoonEntity.setPlayType(cursor.getInt(playTypeIndex));
                cartoonEntity.setDirPath(cursor.getString(dirPathIndex));
                cartoonEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                cartoonEntity.setSupportXml(cursor.getInt(supportXmlIndex));
            }
            // Null when no file_path matched.
            return cartoonEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns every row whose is_builtin is 1 as a list, which is empty when there are none.
     */
    @Override // com.coloros.videoeditor.resource.room.dao.CartoonDao
    public List<CartoonEntity> getAllOrdered() {
        // Uses the same is_builtin = 1 condition as count(), so after count() runs this returns an
        // empty list until built-in rows are inserted again.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cartoonEntity WHERE is_builtin = 1", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cartoonIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cartoon_id");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "en_name");
            int pathwayIconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pathway_icon_url");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_state");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int playTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playType");
            int dirPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirPath");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_builtin");
            int supportXmlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "supportXml");
            // Sized from the row count so the list needs no resizing while filling.
            ArrayList<CartoonEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CartoonEntity cartoonEntity = new CartoonEntity();
                cartoonEntity.setId(cursor.getInt(idIndex));
                cartoonEntity.setCartoonId(cursor.getInt(cartoonIdIndex));
                cartoonEntity.setIconUrl(cursor.getString(iconUrlIndex));
                cartoonEntity.setZhName(cursor.getString(zhNameIndex));
                cartoonEntity.setChName(cursor.getString(chNameIndex));
                cartoonEntity.setEnName(cursor.getString(enNameIndex));
                cartoonEntity.setPathwayIconUrl(cursor.getString(pathwayIconUrlIndex));
                cartoonEntity.setFileUrl(cursor.getString(fileUrlIndex));
                cartoonEntity.setFilePath(cursor.getString(filePathIndex));
                cartoonEntity.setDownloadState(cursor.getInt(downloadStateIndex));
                cartoonEntity.setVersion(cursor.getString(versionIndex));
                cartoonEntity.setUpdateTime(cursor.getString(updateTimeIndex));
                cartoonEntity.setDuration(cursor.getLong(durationIndex));
                cartoonEntity.setPlayType(cursor.getInt(playTypeIndex));
                cartoonEntity.setDirPath(cursor.getString(dirPathIndex));
                cartoonEntity.setIsBuiltin(cursor.getInt(isBuiltinIndex));
                cartoonEntity.setSupportXml(cursor.getInt(supportXmlIndex));
                arrayList.add(cartoonEntity);
            }
            // The list holds new entity objects, and changing them leaves the table untouched
            // until they are passed to update or insert.
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
