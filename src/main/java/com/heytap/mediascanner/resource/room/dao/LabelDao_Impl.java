/*
 * Implements the label DAO on the labelEntity table by pairing prepared SQL with binders that map
 * LabelEntity fields to positional parameters, turning the labels map into text and back through
 * StringFloatMapConverter. Each write opens its own transaction on the shared RoomDatabase, marks
 * it successful only after the statement returns, and ends it in finally, so a throwing statement
 * rolls back. Reads acquire a pooled query, rebuild a LabelEntity from each cursor row, and close
 * the cursor and release the query in finally.
 */
package com.heytap.mediascanner.resource.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.common.room.converter.StringFloatMapConverter;
import com.heytap.mediascanner.resource.room.entity.LabelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class LabelDao_Impl implements LabelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LabelEntity> __insertionAdapterOfLabelEntity;

  private final EntityDeletionOrUpdateAdapter<LabelEntity> __deletionAdapterOfLabelEntity;

  private final EntityDeletionOrUpdateAdapter<LabelEntity> __updateAdapterOfLabelEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance writes labels as text and parses them back on reads.
   */
  private final StringFloatMapConverter __stringFloatMapConverter = new StringFloatMapConverter();

  public LabelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLabelEntity = new EntityInsertionAdapter<LabelEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new AUTOINCREMENT id; OR
        // REPLACE deletes any row clashing on _id or path first. Example: id 0 with an existing
        // path replaces that row under a new id.
        return "INSERT OR REPLACE INTO `labelEntity` (`_id`,`path`,`labels`,`mediaType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelEntity value) {
        // Parameter order must match the column list in createQuery: 1 id, 2 path, 3 labels text,
        // 4 mediaType.
        stmt.bindLong(1, value.getId());
        // A null path is bound as SQL NULL; the path column allows it, and SQLite's unique index
        // permits several NULL paths.
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        // Labels are stored in the converter's text form; a null result is stored as NULL.
        final String _tmp = __stringFloatMapConverter.convert(value.getLabels());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getMediaType());
      }
    };
    this.__deletionAdapterOfLabelEntity = new EntityDeletionOrUpdateAdapter<LabelEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on _id alone, so an entity whose id is absent from the table deletes
        // nothing and counts 0.
        return "DELETE FROM `labelEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLabelEntity = new EntityDeletionOrUpdateAdapter<LabelEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current _id (parameter 5); OR ABORT makes a path clash with
        // another row throw, rolling back the enclosing transaction.
        return "UPDATE OR ABORT `labelEntity` SET `_id` = ?,`path` = ?,`labels` = ?,`mediaType` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        final String _tmp = __stringFloatMapConverter.convert(value.getLabels());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getMediaType());
        stmt.bindLong(5, value.getId());
      }
    };
    // Compiled once and handed out through acquire and release, so repeated deleteAll calls reuse
    // one statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM labelEntity";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<LabelEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so a failure on any of them rolls back the whole list;
      // ids come back in input order.
      List<Long> _result = __insertionAdapterOfLabelEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final LabelEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLabelEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final LabelEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the affected row count: 1 if the id existed, 0 otherwise.
      _total +=__deletionAdapterOfLabelEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<LabelEntity> entities) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums affected rows; three entities of which two ids exist give 2.
      _total +=__deletionAdapterOfLabelEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final LabelEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when the id matched a row and 0 when it did not; no row is created.
      _total +=__updateAdapterOfLabelEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<LabelEntity> entities) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfLabelEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement is
    // returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Number of rows removed; 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LabelEntity> getAll() {
    final String _sql = "SELECT * FROM labelEntity";
    // Pooled query with zero bind arguments; it must be released, which happens in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once; a missing column throws rather than reading the wrong
      // field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<LabelEntity> _result = new ArrayList<LabelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LabelEntity _item;
        _item = new LabelEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final Map<String, Float> _tmpLabels;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabels);
        // A NULL labels column reaches the converter as null.
        _tmpLabels = __stringFloatMapConverter.revert(_tmp);
        _item.setLabels(_tmpLabels);
        _item.setMediaType(_cursor.getInt(_cursorIndexOfMediaType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LabelEntity getEntityByPath(String path) {
    // LIKE, not =, so % and _ in the path act as wildcards and ASCII letters match
    // case-insensitively by SQLite default; a null path makes the comparison NULL, so nothing
    // matches.
    final String _sql = "SELECT * FROM labelEntity WHERE path LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final LabelEntity _result;
      // Only the first matching row is read; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new LabelEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final Map<String, Float> _tmpLabels;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabels);
        _tmpLabels = __stringFloatMapConverter.revert(_tmp);
        _result.setLabels(_tmpLabels);
        _result.setMediaType(_cursor.getInt(_cursorIndexOfMediaType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
