/*
 * Room data access for the wonderful_story_entity table, built around one RoomDatabase and the
 * statement helpers the constructor creates once and keeps for reuse. Writes go through insertion,
 * deletion and update adapters whose bind methods copy entity getters into numbered placeholders,
 * using two converters to store the picker item list (column mediaItems) and the photo album tags
 * as strings. Each write method wraps its adapter call in its own transaction that commits only if
 * the call returns without throwing. getById reads one row back by id, sets each column on a new
 * entity and reverts the stored strings to lists.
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

import com.coloros.common.room.converter.StringListConverter;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;

import java.util.List;

/**
 * Implements WonderfulStoryDao over a single RoomDatabase; every method first asserts it is not
 * running inside a suspending Room transaction.
 */
public final class WonderfulStoryDao_Impl implements WonderfulStoryDao {
    private final RoomDatabase __db;

    /**
     * Writes whole entities with INSERT OR REPLACE, so a row that clashes on a key or unique
     * constraint is replaced, not rejected.
     */
    private final EntityInsertionAdapter<WonderfulStoryEntity> __insertionAdapterOfWonderfulStoryEntity;

    /**
     * Deletes by the id column only; the other entity fields are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<WonderfulStoryEntity> __deletionAdapterOfWonderfulStoryEntity;

    /**
     * Rewrites every column of the row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<WonderfulStoryEntity> __updateAdapterOfWonderfulStoryEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Serializes the picker item list into the mediaItems column and parses it back in getById;
     * both directions must agree on the string format.
     */
    private final WonderfulStoryEntity.PickerItemInfoListConverter __wonderfulStoryPickerItemInfoListConverter = new WonderfulStoryEntity.PickerItemInfoListConverter();

    /**
     * Joins photoAlbumTags into one string for storage and splits it again on read.
     */
    private final StringListConverter __wonderfulStoryStringListConverter = new StringListConverter();

    public WonderfulStoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWonderfulStoryEntity = new EntityInsertionAdapter<WonderfulStoryEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder indexes used in bind below: index 4
                // is mediaItems, 5 is id and 17 is photoAlbumTags.
                return "INSERT OR REPLACE INTO `wonderful_story_entity` (`convertTimestamp`,`useStatus`,`deleteStatus`,`mediaItems`,`id`,`dateEnd`,`dateStart`,`location`,`maxValue`,`minValue`,`zhName`,`chName`,`enName`,`templateId`,`timeLimit`,`type`,`photoAlbumTags`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WonderfulStoryEntity value) {
                // Primitive-valued getters are bound directly with bindLong; only strings and
                // converted lists need a null check.
                stmt.bindLong(1, value.getConvertTimestamp());
                stmt.bindLong(2, value.getUseStatus());
                stmt.bindLong(3, value.getDeleteStatus());
                // A null result from the converter is written as SQL NULL, not as an empty string.
                final String _tmp = __wonderfulStoryPickerItemInfoListConverter.convert(value.getPickerItemInfoList());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                stmt.bindLong(5, value.getId());
                stmt.bindLong(6, value.getDateEnd());
                stmt.bindLong(7, value.getDateStart());
                stmt.bindLong(8, value.getLocation());
                stmt.bindLong(9, value.getMaxValue());
                stmt.bindLong(10, value.getMinValue());
                // Each nullable text field goes to bindNull when absent, since bindString does not
                // take null.
                if (value.getZhName() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getEnName());
                }
                stmt.bindLong(14, value.getTemplateId());
                if (value.getTimeLimit() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getTimeLimit());
                }
                stmt.bindLong(16, value.getType());
                final String _tmp_1 = __wonderfulStoryStringListConverter.convert(value.getPhotoAlbumTags());
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_1);
                }
                stmt.bindLong(18, value.getStartTime());
                stmt.bindLong(19, value.getEndTime());
            }
        };
        // Binds only placeholder 1, the id; an entity whose id has no row deletes nothing and
        // counts 0.
        this.__deletionAdapterOfWonderfulStoryEntity = new EntityDeletionOrUpdateAdapter<WonderfulStoryEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `wonderful_story_entity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WonderfulStoryEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfWonderfulStoryEntity = new EntityDeletionOrUpdateAdapter<WonderfulStoryEntity>(__db) {
            @Override
            public String createQuery() {
                // Twenty placeholders: 1 to 19 set the columns in the same order as the insert,
                // and 20 is the id in the WHERE clause.
                return "UPDATE OR REPLACE `wonderful_story_entity` SET `convertTimestamp` = ?,`useStatus` = ?,`deleteStatus` = ?,`mediaItems` = ?,`id` = ?,`dateEnd` = ?,`dateStart` = ?,`location` = ?,`maxValue` = ?,`minValue` = ?,`zhName` = ?,`chName` = ?,`enName` = ?,`templateId` = ?,`timeLimit` = ?,`type` = ?,`photoAlbumTags` = ?,`startTime` = ?,`endTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WonderfulStoryEntity value) {
                stmt.bindLong(1, value.getConvertTimestamp());
                stmt.bindLong(2, value.getUseStatus());
                stmt.bindLong(3, value.getDeleteStatus());
                final String _tmp = __wonderfulStoryPickerItemInfoListConverter.convert(value.getPickerItemInfoList());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                // The id is written back into its own column, so the matched row keeps the same
                // id.
                stmt.bindLong(5, value.getId());
                stmt.bindLong(6, value.getDateEnd());
                stmt.bindLong(7, value.getDateStart());
                stmt.bindLong(8, value.getLocation());
                stmt.bindLong(9, value.getMaxValue());
                stmt.bindLong(10, value.getMinValue());
                if (value.getZhName() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getZhName());
                }
                if (value.getChName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getChName());
                }
                if (value.getEnName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getEnName());
                }
                stmt.bindLong(14, value.getTemplateId());
                if (value.getTimeLimit() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getTimeLimit());
                }
                stmt.bindLong(16, value.getType());
                final String _tmp_1 = __wonderfulStoryStringListConverter.convert(value.getPhotoAlbumTags());
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_1);
                }
                stmt.bindLong(18, value.getStartTime());
                stmt.bindLong(19, value.getEndTime());
                // Placeholder 20 picks the row to change; for an entity with id 7 the statement
                // updates the row where id = 7.
                stmt.bindLong(20, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM wonderful_story_entity";
                return _query;
            }
        };
    }

    /**
     * Inserts the list in one transaction and returns the new row ids in the same order as the
     * input, e.g. three entities give three ids.
     */
    @Override
    public List<Long> insertAll(List<WonderfulStoryEntity> values) {
        __db.assertNotSuspendingTransaction();
        // If the adapter throws partway, setTransactionSuccessful is skipped and endTransaction
        // rolls back every row inserted so far.
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfWonderfulStoryEntity.insertAndReturnIdsList(values);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on success and failure alike, so the transaction begun above is always closed.
            __db.endTransaction();
        }
    }

    /**
     * Same transactional pattern as insertAll, returning the row id of the single inserted entity.
     */
    @Override
    public long insert(WonderfulStoryEntity value) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfWonderfulStoryEntity.insertAndReturnId(value);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, 1 when the id existed and 0 when it did not.
     */
    @Override
    public int delete(WonderfulStoryEntity value) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfWonderfulStoryEntity.handle(value);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handleMultiple runs the delete once per entity and sums the affected rows; all deletes
     * commit or roll back together.
     */
    @Override
    public int deleteAll(List<WonderfulStoryEntity> values) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfWonderfulStoryEntity.handleMultiple(values);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns 1 if a row with the entity's id was updated, 0 if none matched.
     */
    @Override
    public int update(WonderfulStoryEntity value) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfWonderfulStoryEntity.handle(value);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Applies every update in one transaction and returns the total rows changed across the list.
     */
    @Override
    public int updateAll(List<WonderfulStoryEntity> values) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfWonderfulStoryEntity.handleMultiple(values);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the first matching row as a new entity, or null when the query finds nothing.
     */
    @Override
    public WonderfulStoryEntity getById(int id) {
        final String _sql = "SELECT * FROM wonderful_story_entity WHERE id LIKE ?";
        // Takes a pooled query object sized for one argument; it must be released in the finally
        // block so the pool gets it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Runs the query directly on the calling thread with no cancellation signal and without
        // copying the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once before reading; a missing column throws
            // here rather than yielding wrong data.
            final int _cursorIndexOfConvertTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "convertTimestamp");
            final int _cursorIndexOfUseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "useStatus");
            final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteStatus");
            final int _cursorIndexOfPickerItemInfoList = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItems");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEnd");
            final int _cursorIndexOfDateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStart");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxValue");
            final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minValue");
            final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zhName");
            final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "chName");
            final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "enName");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimit");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPhotoAlbumTags = CursorUtil.getColumnIndexOrThrow(_cursor, "photoAlbumTags");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final WonderfulStoryEntity _result;
            // Only the first row is read; any further rows in the cursor are ignored.
            if(_cursor.moveToFirst()) {
                _result = new WonderfulStoryEntity();
                _result.setConvertTimestamp(_cursor.getLong(_cursorIndexOfConvertTimestamp));
                _result.setUseStatus(_cursor.getInt(_cursorIndexOfUseStatus));
                _result.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
                final String _tmp;
                // The stored mediaItems string, possibly null, is handed to the converter's revert
                // to rebuild the picker item list.
                _tmp = _cursor.getString(_cursorIndexOfPickerItemInfoList);
                _result.setPickerItemInfoList(__wonderfulStoryPickerItemInfoListConverter.revert(_tmp));
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setDateEnd(_cursor.getLong(_cursorIndexOfDateEnd));
                _result.setDateStart(_cursor.getLong(_cursorIndexOfDateStart));
                _result.setLocation(_cursor.getInt(_cursorIndexOfLocation));
                _result.setMaxValue(_cursor.getInt(_cursorIndexOfMaxValue));
                _result.setMinValue(_cursor.getInt(_cursorIndexOfMinValue));
                _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
                _result.setChName(_cursor.getString(_cursorIndexOfChName));
                _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
                _result.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
                _result.setTimeLimit(_cursor.getString(_cursorIndexOfTimeLimit));
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfPhotoAlbumTags);
                // Tags come back through the same converter that joined them on write.
                _result.setPhotoAlbumTags(__wonderfulStoryStringListConverter.revert(_tmp_1));
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and releases the pooled statement even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
