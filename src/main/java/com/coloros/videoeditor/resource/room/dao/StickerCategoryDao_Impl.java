/*
 * Implements StickerCategoryDao on a Room database. The constructor builds one statement adapter
 * each for insert, delete and update, plus a statement that empties the table. Each write method
 * runs its adapter inside a transaction that commits only if the adapter call returns. Each read
 * acquires a pooled query and maps every cursor row, column by column, onto a new
 * StickerCategoryEntity, then closes the cursor and releases the query in finally. Bind positions
 * in each adapter must match the column order in its SQL text, and the reads look columns up by
 * name, so renaming a column means changing all of these places.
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

import com.coloros.videoeditor.resource.room.entity.StickerCategoryEntity;

import java.util.ArrayList;
import java.util.List;

public final class StickerCategoryDao_Impl implements StickerCategoryDao {
    /**
     * Database that every adapter and query below runs against; each adapter is created on it and
     * reuses its compiled statement.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StickerCategoryEntity> __insertionAdapterOfStickerCategoryEntity;
    private final EntityDeletionOrUpdateAdapter<StickerCategoryEntity> __deletionAdapterOfStickerCategoryEntity;
    private final EntityDeletionOrUpdateAdapter<StickerCategoryEntity> __updateAdapterOfStickerCategoryEntity;
    /**
     * Statement that deletes every row of the table; it is prepared once here and shared rather
     * than rebuilt for each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StickerCategoryDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfStickerCategoryEntity = new EntityInsertionAdapter<StickerCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row whose key clashes with an existing row replaces that row
                // instead of failing; nullif turns an `_id` of 0 into NULL, so such an entity is
                // not stored with 0 as its key.
                return "INSERT OR REPLACE INTO `stickerCategoryEntity` (`_id`,`category_id`,`name`,`thumbnail_url`,`preview_picture_url`,`material_task_id`,`position`,`subscriptType`,`taskId`,`showTaskIcon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategoryEntity value) {
                // Positions 1 to 10 follow the column list in createQuery; swapping two binds
                // would store values in the wrong columns without any error.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCategoryId());
                // Text fields can be null, and bindString does not accept null, so nulls go
                // through bindNull; the numeric getters are bound directly.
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
                stmt.bindLong(7, value.getPosition());
                stmt.bindLong(8, value.getSubscriptType());
                stmt.bindLong(9, value.getTaskId());
                stmt.bindLong(10, value.getIsShowTaskIcon());
            }
        };
        this.__deletionAdapterOfStickerCategoryEntity = new EntityDeletionOrUpdateAdapter<StickerCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // Only `_id` is matched, so the other fields of the passed entity play no part in
                // choosing which row is deleted.
                return "DELETE FROM `stickerCategoryEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategoryEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfStickerCategoryEntity = new EntityDeletionOrUpdateAdapter<StickerCategoryEntity>(database) {
            @Override
            public String createQuery() {
                // Every column, `_id` included, is rewritten, and the row is found through the
                // 11th placeholder; OR REPLACE lets a clash on another unique key replace that row
                // instead of aborting.
                return "UPDATE OR REPLACE `stickerCategoryEntity` SET `_id` = ?,`category_id` = ?,`name` = ?,`thumbnail_url` = ?,`preview_picture_url` = ?,`material_task_id` = ?,`position` = ?,`subscriptType` = ?,`taskId` = ?,`showTaskIcon` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategoryEntity value) {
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
                stmt.bindLong(7, value.getPosition());
                stmt.bindLong(8, value.getSubscriptType());
                stmt.bindLong(9, value.getTaskId());
                stmt.bindLong(10, value.getIsShowTaskIcon());
                // Same id as position 1, so the row keeps its key; for example, an entity with id
                // 7 updates the row whose `_id` is 7.
                stmt.bindLong(11, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM stickerCategoryEntity";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<StickerCategoryEntity> list) {
        // Room rejects this blocking call while a suspending transaction is open on the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in list order; for example, three entities give three
            // ids, and an empty list gives an empty list.
            List<Long> insertAndReturnIdsList = this.__insertionAdapterOfStickerCategoryEntity.insertAndReturnIdsList(list);
            // Success is marked only after the adapter returns, so an exception skips this line
            // and endTransaction rolls back every insert in the batch.
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insert(StickerCategoryEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Row id of the inserted row, or of the row that replaced a clashing one.
            long insertAndReturnId = this.__insertionAdapterOfStickerCategoryEntity.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(StickerCategoryEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        int i = 0;
        try {
            // handle returns the number of rows the DELETE affected: 1 if a row with that `_id`
            // existed, 0 otherwise.
            i = 0 + this.__deletionAdapterOfStickerCategoryEntity.handle(entity);
            this.__db.setTransactionSuccessful();
            return i;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<StickerCategoryEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        int i = 0;
        try {
            // Sum of the rows deleted over the whole list; for example, three entities of which
            // one has no row give 2. All the deletes commit or roll back together.
            i = 0 + this.__deletionAdapterOfStickerCategoryEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return i;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(StickerCategoryEntity entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        int i = 0;
        try {
            // Returns 1 when a row with the entity's `_id` exists and 0 when none does; no row is
            // inserted in the second case.
            i = 0 + this.__updateAdapterOfStickerCategoryEntity.handle(entity);
            this.__db.setTransactionSuccessful();
            return i;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateAll(List<StickerCategoryEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        int i = 0;
        try {
            // Count of rows updated across the whole list, all in one transaction.
            i = 0 + this.__updateAdapterOfStickerCategoryEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return i;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<StickerCategoryEntity> getAll() {
        // Pooled query with no arguments, handed back with release in finally; rows come sorted by
        // position in ascending order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerCategoryEntity order by position", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Columns are looked up by name, so the mapping below does not depend on the table's
            // column order; a missing column throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int thumbnailUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_url");
            int previewPictureUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preview_picture_url");
            int materialTaskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "material_task_id");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int showTaskIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showTaskIcon");
            // The list is sized from the row count so it does not grow while filling; an empty
            // table yields an empty list, never null.
            ArrayList<StickerCategoryEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                StickerCategoryEntity stickerCategoryEntity = new StickerCategoryEntity();
                stickerCategoryEntity.setId(cursor.getInt(idIndex));
                stickerCategoryEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerCategoryEntity.setName(cursor.getString(nameIndex));
                stickerCategoryEntity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex));
                stickerCategoryEntity.setPreviewPictureUrl(cursor.getString(previewPictureUrlIndex));
                stickerCategoryEntity.setMaterialTaskId(cursor.getInt(materialTaskIdIndex));
                stickerCategoryEntity.setPosition(cursor.getInt(positionIndex));
                stickerCategoryEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                // taskId is read as a long, while the other numeric columns are read as int.
                stickerCategoryEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerCategoryEntity.setIsShowTaskIcon(cursor.getInt(showTaskIconIndex));
                arrayList.add(stickerCategoryEntity);
            }
            return arrayList;
        } finally {
            // Closing here frees the cursor even when mapping throws; the query is then returned
            // to the pool.
            cursor.close();
            query.release();
        }
    }

    @Override
    public StickerCategoryEntity getById(long categoryId) {
        StickerCategoryEntity stickerCategoryEntity;
        // Matches on category_id, not on the `_id` key. The number is bound as the LIKE pattern,
        // so for example 12 finds rows whose category_id is 12.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stickerCategoryEntity WHERE category_id LIKE ?", 1);
        query.bindLong(1, categoryId);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int thumbnailUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_url");
            int previewPictureUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preview_picture_url");
            int materialTaskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "material_task_id");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int subscriptTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptType");
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int showTaskIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showTaskIcon");
            // Only the first matching row is mapped; any further matches are ignored, and no match
            // returns null.
            if (cursor.moveToFirst()) {
                stickerCategoryEntity = new StickerCategoryEntity();
                stickerCategoryEntity.setId(cursor.getInt(idIndex));
                stickerCategoryEntity.setCategoryId(cursor.getInt(categoryIdIndex));
                stickerCategoryEntity.setName(cursor.getString(nameIndex));
                stickerCategoryEntity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex));
                stickerCategoryEntity.setPreviewPictureUrl(cursor.getString(previewPictureUrlIndex));
                stickerCategoryEntity.setMaterialTaskId(cursor.getInt(materialTaskIdIndex));
                stickerCategoryEntity.setPosition(cursor.getInt(positionIndex));
                stickerCategoryEntity.setSubscriptType(cursor.getInt(subscriptTypeIndex));
                stickerCategoryEntity.setTaskId(cursor.getLong(taskIdIndex));
                stickerCategoryEntity.setIsShowTaskIcon(cursor.getInt(showTaskIconIndex));
            } else {
                stickerCategoryEntity = null;
            }
            return stickerCategoryEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
