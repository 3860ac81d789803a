/*
 * Implements the video cache DAO on a Room database that holds the videoCacheEntity table, whose
 * rows carry a cache path, a draft path, a last-modified time and a type. The constructor builds
 * adapters for whole-entity insert, delete and update, plus three shared statements that each
 * filter on a single path column. Every write method runs its statement inside one transaction and
 * returns row ids or an affected-row count. Every read method borrows a pooled query, binds any
 * argument, copies each cursor row into a new entity and returns the list, then closes the cursor
 * and releases the query.
 */
package com.coloros.videoeditor.base.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.base.room.entity.VideoCacheEntity;

import java.util.ArrayList;
import java.util.List;

public final class VideoCacheDao_Impl implements VideoCacheDao {
    /**
     * Every transaction in this class begins and ends on this database, and every adapter and
     * shared statement was built against it.
     */
    private final RoomDatabase database;
    /**
     * One compiled DELETE filtering on draft_path; deleteByCategory acquires it and releases it on
     * each call.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteByDraftPath;
    /**
     * One compiled DELETE filtering on cache_path, used by deleteByKey.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteByCachePath;
    /**
     * One compiled UPDATE of the timestamp filtering on draft_path, used by updateDuration.
     */
    private final SharedSQLiteStatement preparedStmtOfUpdateLastModifiedTime;

    /**
     * Only assembles the statement holders. Each supplies its SQL through createQuery and its
     * values through bind when a DAO method uses it, so nothing reaches the database here.
     */
    public VideoCacheDao_Impl(RoomDatabase roomDatabase) {
        database = roomDatabase;
        insertionAdapterOfVideoCacheEntity = new EntityInsertionAdapter<VideoCacheEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE means that when an insert would break a uniqueness constraint, the
                // conflicting row is deleted and the new one is stored, so a repeated insert does
                // not fail.
                return "INSERT OR REPLACE INTO `videoCacheEntity` (`cache_path`,`draft_path`,`last_modified_time`,`type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VideoCacheEntity videoCacheEntity) {
                // Null strings go through bindNull and reach the column as SQL NULL; the time and
                // type are primitives, so they have no null case.
                if (videoCacheEntity.getDraftPath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, videoCacheEntity.getDraftPath());
                }
                if (videoCacheEntity.getCachePath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, videoCacheEntity.getCachePath());
                }
                supportSQLiteStatement.bindLong(3, videoCacheEntity.getLastModified());
                supportSQLiteStatement.bindLong(4, videoCacheEntity.getCacheType());
            }
        };
        deletionAdapterOfVideoCacheEntity = new EntityDeletionOrUpdateAdapter<VideoCacheEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // Both conditions must hold for a row to be removed. A NULL bound here matches
                // nothing, because = with NULL is never true in SQL.
                return "DELETE FROM `videoCacheEntity` WHERE `cache_path` = ? AND `draft_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VideoCacheEntity videoCacheEntity) {
                if (videoCacheEntity.getDraftPath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, videoCacheEntity.getDraftPath());
                }
                if (videoCacheEntity.getCachePath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, videoCacheEntity.getCachePath());
                }
            }
        };
        updateAdapterOfVideoCacheEntity = new EntityDeletionOrUpdateAdapter<VideoCacheEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // Six placeholders: the first four carry the new column values and the last two
                // feed the WHERE clause. OR REPLACE deletes any row that the new values would
                // clash with on a uniqueness constraint, instead of failing.
                return "UPDATE OR REPLACE `videoCacheEntity` SET `cache_path` = ?,`draft_path` = ?,`last_modified_time` = ?,`type` = ? WHERE `cache_path` = ? AND `draft_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VideoCacheEntity videoCacheEntity) {
                if (videoCacheEntity.getDraftPath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, videoCacheEntity.getDraftPath());
                }
                if (videoCacheEntity.getCachePath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, videoCacheEntity.getCachePath());
                }
                supportSQLiteStatement.bindLong(3, videoCacheEntity.getLastModified());
                supportSQLiteStatement.bindLong(4, videoCacheEntity.getCacheType());
                // Placeholders 5 and 6 take the same path values as 1 and 2, so the WHERE clause
                // finds the row that is being rewritten.
                if (videoCacheEntity.getDraftPath() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, videoCacheEntity.getDraftPath());
                }
                if (videoCacheEntity.getCachePath() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, videoCacheEntity.getCachePath());
                }
            }
        };
        preparedStmtOfDeleteByDraftPath = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every row of one draft, whatever its cache path or type.
                return "DELETE FROM videoCacheEntity WHERE draft_path = ?";
            }
        };
        preparedStmtOfDeleteByCachePath = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every row with this cache path, across all drafts.
                return "DELETE FROM videoCacheEntity WHERE cache_path = ?";
            }
        };
        preparedStmtOfUpdateLastModifiedTime = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Changes only the timestamp, on every row that shares the draft path; the paths
                // and the type stay as they were.
                return "UPDATE videoCacheEntity SET last_modified_time = ? WHERE draft_path = ?";
            }
        };
    }

    /**
     * Assigned in the constructor above; Java allows a final field to be set there even though it
     * is declared further down.
     */
    private final EntityInsertionAdapter<VideoCacheEntity> insertionAdapterOfVideoCacheEntity;

    /**
     * Shared by delete and deleteAll; its result counts the rows actually removed.
     */
    private final EntityDeletionOrUpdateAdapter<VideoCacheEntity> deletionAdapterOfVideoCacheEntity;

    /**
     * Shared by update and updateAll; the result counts the rows changed.
     */
    private final EntityDeletionOrUpdateAdapter<VideoCacheEntity> updateAdapterOfVideoCacheEntity;


    @Override
    public List<Long> insertAll(List<VideoCacheEntity> list) {
        // Throws if the current thread is inside a suspending (coroutine) transaction, where this
        // blocking call is not allowed.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Gives one row id per entity, in list order. The whole batch commits together, so a
            // failure on any entity also rolls back the entities inserted before it.
            List<Long> insertAndReturnIdsList = this.insertionAdapterOfVideoCacheEntity.insertAndReturnIdsList(list);
            // Only marking success before endTransaction commits the work. An exception skips this
            // line, and endTransaction in finally then rolls back.
            this.database.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(VideoCacheEntity videoCacheEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The id comes from the insert statement's execution and is handed back unchanged once
            // the transaction is marked successful.
            long insertAndReturnId = this.insertionAdapterOfVideoCacheEntity.insertAndReturnId(videoCacheEntity);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(VideoCacheEntity videoCacheEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows the delete removed, so an entity with no matching
            // row gives 0.
            int handle = this.deletionAdapterOfVideoCacheEntity.handle(videoCacheEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<VideoCacheEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and sums the counts. For example,
            // three entities of which two match existing rows return 2.
            int handleMultiple = this.deletionAdapterOfVideoCacheEntity.handleMultiple(list) + 0;
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(VideoCacheEntity videoCacheEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Affected-row count for this one entity; 0 if no row matches its paths.
            int handle = this.updateAdapterOfVideoCacheEntity.handle(videoCacheEntity) + 0;
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<VideoCacheEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Summed over the list as in deleteAll; all updates commit or roll back together.
            int handleMultiple = this.updateAdapterOfVideoCacheEntity.handleMultiple(list) + 0;
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteByCategory(String draftPath) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the single cached compiled statement when it is free and builds a new
        // one otherwise. The release in finally lets later calls reuse the cached one.
        SupportSQLiteStatement acquire = this.preparedStmtOfDeleteByDraftPath.acquire();
        if (draftPath == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, draftPath);
        }
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            // Released after endTransaction in finally, so the statement comes back even when
            // execution throws.
            this.preparedStmtOfDeleteByDraftPath.release(acquire);
        }
    }

    @Override
    public int deleteByKey(String cachePath) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.preparedStmtOfDeleteByCachePath.acquire();
        if (cachePath == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, cachePath);
        }
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.preparedStmtOfDeleteByCachePath.release(acquire);
        }
    }

    @Override
    public int updateDuration(String draftPath, long lastModifiedTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.preparedStmtOfUpdateLastModifiedTime.acquire();
        // Placeholder order follows the SQL: the time is index 1 and the draft path is index 2.
        acquire.bindLong(1, lastModifiedTime);
        if (draftPath == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, draftPath);
        }
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.preparedStmtOfUpdateLastModifiedTime.release(acquire);
        }
    }

    @Override
    public List<VideoCacheEntity> getAll() {
        // A pooled query with zero arguments; the release in finally returns it to Room's pool for
        // reuse.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM videoCacheEntity", 0);
        this.database.assertNotSuspendingTransaction();
        // false requests the cursor as is, without copying it; null means there is no cancellation
        // signal.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are looked up by name once, before the loop. A missing column throws
            // instead of letting the loop read the wrong position.
            int cachePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache_path");
            int draftPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft_path");
            int lastModifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_modified_time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            // getCount sizes the list up front, and an empty table yields an empty list, never
            // null.
            ArrayList<VideoCacheEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VideoCacheEntity videoCacheEntity = new VideoCacheEntity();
                videoCacheEntity.setDraftPath(cursor.getString(cachePathIndex));
                videoCacheEntity.setCachePath(cursor.getString(draftPathIndex));
                videoCacheEntity.setLastModified(cursor.getLong(lastModifiedIndex));
                videoCacheEntity.setCacheType(cursor.getInt(typeIndex));
                arrayList.add(videoCacheEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<VideoCacheEntity> getAllByCategory(String draftPath) {
        // Filters on draft_path. With a null argument the = comparison matches nothing, and an
        // empty list comes back.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM videoCacheEntity WHERE draft_path = ?", 1);
        if (draftPath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, draftPath);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int cachePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache_path");
            int draftPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft_path");
            int lastModifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_modified_time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            ArrayList<VideoCacheEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VideoCacheEntity videoCacheEntity = new VideoCacheEntity();
                videoCacheEntity.setDraftPath(cursor.getString(cachePathIndex));
                videoCacheEntity.setCachePath(cursor.getString(draftPathIndex));
                videoCacheEntity.setLastModified(cursor.getLong(lastModifiedIndex));
                videoCacheEntity.setCacheType(cursor.getInt(typeIndex));
                arrayList.add(videoCacheEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<VideoCacheEntity> getAllByType(String cachePath) {
        // Filters on cache_path; a null argument also returns an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM videoCacheEntity WHERE cache_path = ?", 1);
        if (cachePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, cachePath);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int cachePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache_path");
            int draftPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft_path");
            int lastModifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_modified_time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            ArrayList<VideoCacheEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VideoCacheEntity videoCacheEntity = new VideoCacheEntity();
                videoCacheEntity.setDraftPath(cursor.getString(cachePathIndex));
                videoCacheEntity.setCachePath(cursor.getString(draftPathIndex));
                videoCacheEntity.setLastModified(cursor.getLong(lastModifiedIndex));
                videoCacheEntity.setCacheType(cursor.getInt(typeIndex));
                arrayList.add(videoCacheEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    // One row per cache path with its latest modification time, oldest first.
    @Override
    public List<VideoCacheEntity> getAllOrdered() {
        // SQLite fills the bare draft_path and type columns from the row that holds the maximum
        // time in each group. For example, rows (A, d1, 5) and (A, d2, 9) collapse to one A row
        // carrying d2 and 9. The alias keeps the name last_modified_time, so the index lookup
        // below still finds the column.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT cache_path,draft_path,Max(last_modified_time)last_modified_time,type FROM videoCacheEntity GROUP BY cache_path ORDER BY last_modified_time", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int cachePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache_path");
            int draftPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "draft_path");
            int lastModifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_modified_time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            ArrayList<VideoCacheEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VideoCacheEntity videoCacheEntity = new VideoCacheEntity();
                videoCacheEntity.setDraftPath(cursor.getString(cachePathIndex));
                videoCacheEntity.setCachePath(cursor.getString(draftPathIndex));
                videoCacheEntity.setLastModified(cursor.getLong(lastModifiedIndex));
                videoCacheEntity.setCacheType(cursor.getInt(typeIndex));
                arrayList.add(videoCacheEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
