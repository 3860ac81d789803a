/*
 * Implements TaskDao for the taskEntity table on a Room database. The constructor builds reusable
 * statement objects once: an insert-or-replace adapter, a delete-by-_id adapter, an update-by-_id
 * adapter and two shared delete statements. Each write method wraps one adapter call in a
 * transaction, marks it successful only after the call returns, and ends it in finally, so an
 * exception rolls the write back. Each read method acquires a pooled RoomSQLiteQuery and binds its
 * argument. It runs the query through DBUtil and copies the twelve columns of each row into a new
 * TaskEntity. It then closes the cursor and releases the query in finally.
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

import com.coloros.videoeditor.resource.room.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;

public final class TaskDao_Impl implements TaskDao {
  /**
   * Database that every adapter, shared statement and transaction in this class is bound to;
   * passed to each adapter so they compile against the same connection.
   */
  private final RoomDatabase __db;

  /**
   * Writes every column of an entity with INSERT OR REPLACE, so a conflicting row is replaced
   * instead of the insert failing.
   */
  private final EntityInsertionAdapter<TaskEntity> __insertionAdapterOfTaskEntity;

  /**
   * Deletes by primary key only; no other field of the entity affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<TaskEntity> __deletionAdapterOfTaskEntity;

  /**
   * Rewrites all twelve columns of the row whose _id matches the entity, with OR REPLACE conflict
   * handling.
   */
  private final EntityDeletionOrUpdateAdapter<TaskEntity> __updateAdapterOfTaskEntity;

  /**
   * Shared statements are compiled once and reused across calls instead of being rebuilt per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEndTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskEntity = new EntityInsertionAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the database assign the key. Any
        // other id is written as given. For example, an entity with id 0 gets a fresh key, while
        // one with id 5 replaces the existing row with _id 5.
        return "INSERT OR REPLACE INTO `taskEntity` (`_id`,`task_id`,`task_type`,`task_end_time`,`task_img_url`,`task_gif_url`,`task_video_url`,`participants_sum`,`total_trans`,`receive_status`,`progress`,`resource_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        // Placeholder indexes are 1-based and must follow the column order in the INSERT list
        // above. Reordering either side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTaskId());
        stmt.bindLong(3, value.getTaskType());
        stmt.bindLong(4, value.getTaskEndTime());
        // The three URL strings are null-checked and bound with bindNull, so a missing URL is
        // stored as SQL NULL.
        if (value.getTaskImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTaskImgUrl());
        }
        if (value.getTaskGifUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTaskGifUrl());
        }
        if (value.getTaskVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskVideoUrl());
        }
        stmt.bindLong(8, value.getParticipantsSum());
        stmt.bindLong(9, value.getTotalTrans());
        stmt.bindLong(10, value.getReceiveStatus());
        stmt.bindLong(11, value.getProgress());
        stmt.bindLong(12, value.getResourceId());
      }
    };
    this.__deletionAdapterOfTaskEntity = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `taskEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTaskEntity = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `taskEntity` SET `_id` = ?,`task_id` = ?,`task_type` = ?,`task_end_time` = ?,`task_img_url` = ?,`task_gif_url` = ?,`task_video_url` = ?,`participants_sum` = ?,`total_trans` = ?,`receive_status` = ?,`progress` = ?,`resource_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        // Placeholders 1 to 12 carry the new column values in SET order.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTaskId());
        stmt.bindLong(3, value.getTaskType());
        stmt.bindLong(4, value.getTaskEndTime());
        if (value.getTaskImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTaskImgUrl());
        }
        if (value.getTaskGifUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTaskGifUrl());
        }
        if (value.getTaskVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskVideoUrl());
        }
        stmt.bindLong(8, value.getParticipantsSum());
        stmt.bindLong(9, value.getTotalTrans());
        stmt.bindLong(10, value.getReceiveStatus());
        stmt.bindLong(11, value.getProgress());
        stmt.bindLong(12, value.getResourceId());
        // Placeholder 13 is the WHERE key. It comes from the same getId as placeholder 1, so this
        // update never moves a row to a different _id.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: a row whose end time equals the bound value is kept.
        final String _query = "DELETE FROM taskEntity WHERE task_end_time < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Exact match on task_id; the doubled space in the SQL has no effect.
        final String _query = "DELETE FROM taskEntity WHERE  task_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every entity is written or, on an
   * exception, none are. Returns one row id per entity in list order.
   */
  @Override
  public List<Long> insertAll(final List<TaskEntity> objects) {
    // Room's guard that rejects this blocking call while a suspending transaction is in progress;
    // it must run before beginTransaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfTaskEntity.insertAndReturnIdsList(objects);
      // Without this mark, endTransaction in the finally block rolls back. An exception from the
      // adapter skips it, undoing the partial batch.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-entity version of insertAll. Returns the row id the insert produced, which for an id of
   * 0 is the newly assigned key.
   */
  @Override
  public long insert(final TaskEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTaskEntity.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed: 1 when a row with the entity's _id exists, 0 when none
   * does.
   */
  @Override
  public int delete(final TaskEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfTaskEntity.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each entity by _id inside one transaction and sums the affected-row counts. For
   * example, three entities of which one has no stored row return 2.
   */
  @Override
  public int deleteAll(final List<TaskEntity> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfTaskEntity.handleMultiple(objects);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 0 when no row has the entity's _id; the update does not insert a missing row.
   */
  @Override
  public int update(final TaskEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfTaskEntity.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity by _id in one transaction. The result is the total of rows changed, so
   * entities whose _id is absent add nothing.
   */
  @Override
  public int updateAll(final List<TaskEntity> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfTaskEntity.handleMultiple(objects);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of taskEntity into a new list in cursor order.
   */
  @Override
  public List<TaskEntity> findAll() {
    final String _sql = "SELECT * FROM taskEntity";
    // acquire takes the number of bind arguments, here 0. The query comes from a pool and must be
    // released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, so the mapping does not depend
      // on the column order of SELECT *. A missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_end_time");
      final int _cursorIndexOfTaskImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_img_url");
      final int _cursorIndexOfTaskGifUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_gif_url");
      final int _cursorIndexOfTaskVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_video_url");
      final int _cursorIndexOfParticipantsSum = CursorUtil.getColumnIndexOrThrow(_cursor, "participants_sum");
      final int _cursorIndexOfTotalTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "total_trans");
      final int _cursorIndexOfReceiveStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_status");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
      // Capacity is sized to the row count. An empty table yields an empty list, never null.
      final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskEntity _item;
        _item = new TaskEntity();
        final int _tmpId;
        // Each value is read with the cursor getter that matches its setter's type: long for task
        // id and end time, int for the other numbers.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpTaskEndTime;
        _tmpTaskEndTime = _cursor.getLong(_cursorIndexOfTaskEndTime);
        _item.setTaskEndTime(_tmpTaskEndTime);
        final String _tmpTaskImgUrl;
        // getString yields null for a NULL column, so a URL stored as NULL comes back as null.
        _tmpTaskImgUrl = _cursor.getString(_cursorIndexOfTaskImgUrl);
        _item.setTaskImgUrl(_tmpTaskImgUrl);
        final String _tmpTaskGifUrl;
        _tmpTaskGifUrl = _cursor.getString(_cursorIndexOfTaskGifUrl);
        _item.setTaskGifUrl(_tmpTaskGifUrl);
        final String _tmpTaskVideoUrl;
        _tmpTaskVideoUrl = _cursor.getString(_cursorIndexOfTaskVideoUrl);
        _item.setTaskVideoUrl(_tmpTaskVideoUrl);
        final int _tmpParticipantsSum;
        _tmpParticipantsSum = _cursor.getInt(_cursorIndexOfParticipantsSum);
        _item.setParticipantsSum(_tmpParticipantsSum);
        final int _tmpTotalTrans;
        _tmpTotalTrans = _cursor.getInt(_cursorIndexOfTotalTrans);
        _item.setTotalTrans(_tmpTotalTrans);
        final int _tmpReceiveStatus;
        _tmpReceiveStatus = _cursor.getInt(_cursorIndexOfReceiveStatus);
        _item.setReceiveStatus(_tmpReceiveStatus);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpResourceId;
        _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
        _item.setResourceId(_tmpResourceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when mapping a row throws, so
      // neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one task by its task_id and returns null when there is none.
   */
  @Override
  public TaskEntity findById(final long taskId) {
    // LIKE against a bound integer compares both sides as text with no wildcards. For example, 42
    // matches a stored 42 but not 420.
    final String _sql = "SELECT * FROM taskEntity WHERE task_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes are 1-based; this is the single placeholder counted in acquire above.
    _statement.bindLong(_argIndex, taskId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_end_time");
      final int _cursorIndexOfTaskImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_img_url");
      final int _cursorIndexOfTaskGifUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_gif_url");
      final int _cursorIndexOfTaskVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_video_url");
      final int _cursorIndexOfParticipantsSum = CursorUtil.getColumnIndexOrThrow(_cursor, "participants_sum");
      final int _cursorIndexOfTotalTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "total_trans");
      final int _cursorIndexOfReceiveStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_status");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
      final TaskEntity _result;
      // Only the first row is mapped. If several rows share a task_id, the rest are ignored, and
      // which one comes first is not fixed by the query.
      if(_cursor.moveToFirst()) {
        _result = new TaskEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpTaskEndTime;
        _tmpTaskEndTime = _cursor.getLong(_cursorIndexOfTaskEndTime);
        _result.setTaskEndTime(_tmpTaskEndTime);
        final String _tmpTaskImgUrl;
        _tmpTaskImgUrl = _cursor.getString(_cursorIndexOfTaskImgUrl);
        _result.setTaskImgUrl(_tmpTaskImgUrl);
        final String _tmpTaskGifUrl;
        _tmpTaskGifUrl = _cursor.getString(_cursorIndexOfTaskGifUrl);
        _result.setTaskGifUrl(_tmpTaskGifUrl);
        final String _tmpTaskVideoUrl;
        _tmpTaskVideoUrl = _cursor.getString(_cursorIndexOfTaskVideoUrl);
        _result.setTaskVideoUrl(_tmpTaskVideoUrl);
        final int _tmpParticipantsSum;
        _tmpParticipantsSum = _cursor.getInt(_cursorIndexOfParticipantsSum);
        _result.setParticipantsSum(_tmpParticipantsSum);
        final int _tmpTotalTrans;
        _tmpTotalTrans = _cursor.getInt(_cursorIndexOfTotalTrans);
        _result.setTotalTrans(_tmpTotalTrans);
        final int _tmpReceiveStatus;
        _tmpReceiveStatus = _cursor.getInt(_cursorIndexOfReceiveStatus);
        _result.setReceiveStatus(_tmpReceiveStatus);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _result.setProgress(_tmpProgress);
        final int _tmpResourceId;
        _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
        _result.setResourceId(_tmpResourceId);
      } else {
        // No matching row gives null rather than an empty entity, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose receive_status equals the argument, or an empty list when none match.
   */
  @Override
  public List<TaskEntity> findByType(final int receiveStatus) {
    // Equality on receive_status; the task_type column is not consulted.
    final String _sql = "SELECT * FROM taskEntity WHERE receive_status =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, receiveStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_end_time");
      final int _cursorIndexOfTaskImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_img_url");
      final int _cursorIndexOfTaskGifUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_gif_url");
      final int _cursorIndexOfTaskVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_video_url");
      final int _cursorIndexOfParticipantsSum = CursorUtil.getColumnIndexOrThrow(_cursor, "participants_sum");
      final int _cursorIndexOfTotalTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "total_trans");
      final int _cursorIndexOfReceiveStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_status");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
      // An empty result still produces a list, so callers can iterate without a null check.
      final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskEntity _item;
        _item = new TaskEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpTaskEndTime;
        _tmpTaskEndTime = _cursor.getLong(_cursorIndexOfTaskEndTime);
        _item.setTaskEndTime(_tmpTaskEndTime);
        final String _tmpTaskImgUrl;
        _tmpTaskImgUrl = _cursor.getString(_cursorIndexOfTaskImgUrl);
        _item.setTaskImgUrl(_tmpTaskImgUrl);
        final String _tmpTaskGifUrl;
        _tmpTaskGifUrl = _cursor.getString(_cursorIndexOfTaskGifUrl);
        _item.setTaskGifUrl(_tmpTaskGifUrl);
        final String _tmpTaskVideoUrl;
        _tmpTaskVideoUrl = _cursor.getString(_cursorIndexOfTaskVideoUrl);
        _item.setTaskVideoUrl(_tmpTaskVideoUrl);
        final int _tmpParticipantsSum;
        _tmpParticipantsSum = _cursor.getInt(_cursorIndexOfParticipantsSum);
        _item.setParticipantsSum(_tmpParticipantsSum);
        final int _tmpTotalTrans;
        _tmpTotalTrans = _cursor.getInt(_cursorIndexOfTotalTrans);
        _item.setTotalTrans(_tmpTotalTrans);
        final int _tmpReceiveStatus;
        _tmpReceiveStatus = _cursor.getInt(_cursorIndexOfReceiveStatus);
        _item.setReceiveStatus(_tmpReceiveStatus);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpResourceId;
        _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
        _item.setResourceId(_tmpResourceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every task whose end time is before the given value; the task_id column is not used in
   * the filter.
   */
  @Override
  public List<TaskEntity> findByTaskId(final long endTime) {
    // Same strict condition as the shared delete-by-end-time statement. For endTime 1000, a row
    // ending at 999 is listed and one ending at 1000 is not.
    final String _sql = "SELECT * FROM taskEntity WHERE task_end_time <?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound as a long, matching the long end-time values read back into each
    // entity.
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "task_end_time");
      final int _cursorIndexOfTaskImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_img_url");
      final int _cursorIndexOfTaskGifUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_gif_url");
      final int _cursorIndexOfTaskVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "task_video_url");
      final int _cursorIndexOfParticipantsSum = CursorUtil.getColumnIndexOrThrow(_cursor, "participants_sum");
      final int _cursorIndexOfTotalTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "total_trans");
      final int _cursorIndexOfReceiveStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_status");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
      final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskEntity _item;
        _item = new TaskEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpTaskEndTime;
        _tmpTaskEndTime = _cursor.getLong(_cursorIndexOfTaskEndTime);
        _item.setTaskEndTime(_tmpTaskEndTime);
        final String _tmpTaskImgUrl;
        _tmpTaskImgUrl = _cursor.getString(_cursorIndexOfTaskImgUrl);
        _item.setTaskImgUrl(_tmpTaskImgUrl);
        final String _tmpTaskGifUrl;
        _tmpTaskGifUrl = _cursor.getString(_cursorIndexOfTaskGifUrl);
        _item.setTaskGifUrl(_tmpTaskGifUrl);
        final String _tmpTaskVideoUrl;
        _tmpTaskVideoUrl = _cursor.getString(_cursorIndexOfTaskVideoUrl);
        _item.setTaskVideoUrl(_tmpTaskVideoUrl);
        final int _tmpParticipantsSum;
        _tmpParticipantsSum = _cursor.getInt(_cursorIndexOfParticipantsSum);
        _item.setParticipantsSum(_tmpParticipantsSum);
        final int _tmpTotalTrans;
        _tmpTotalTrans = _cursor.getInt(_cursorIndexOfTotalTrans);
        _item.setTotalTrans(_tmpTotalTrans);
        final int _tmpReceiveStatus;
        _tmpReceiveStatus = _cursor.getInt(_cursorIndexOfReceiveStatus);
        _item.setReceiveStatus(_tmpReceiveStatus);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpResourceId;
        _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
        _item.setResourceId(_tmpResourceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes and releases in the same order as the other read methods, after the list has been
      // fully built.
      _cursor.close();
      _statement.release();
    }
  }
}
