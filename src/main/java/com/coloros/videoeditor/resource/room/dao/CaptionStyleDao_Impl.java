/*
 * Keeps CaptionStyleEntity objects in step with rows of the captionStyleEntity table, using Room's
 * adapters and pooled queries on a single RoomDatabase. The constructor builds three entity
 * adapters: insert-or-replace, delete keyed by subtitle_id, and update keyed by subtitle_id. It
 * also builds a shared statement that deletes by _id. Each write method wraps one adapter call in
 * a transaction on that database. Each read method acquires a pooled query, binds its arguments,
 * looks up columns by name, copies every row into a new entity, and in a finally block closes the
 * cursor and releases the query. The placeholder indices in every bind method must follow the
 * column order written in the matching SQL string.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.ArrayList;
import java.util.List;

public final class CaptionStyleDao_Impl implements CaptionStyleDao {
  /**
   * Every adapter, shared statement and query in this class runs against this database, and each
   * transaction below is opened and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a new row that collides with an existing row on a unique constraint
   * replaces that row instead of raising a conflict error.
   */
  private final EntityInsertionAdapter<CaptionStyleEntity> __insertionAdapterOfCaptionStyleEntity;

  /**
   * Deletes by subtitle_id alone; the entity's other fields play no part in choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<CaptionStyleEntity> __deletionAdapterOfCaptionStyleEntity;

  /**
   * Rewrites all fourteen columns of the row whose subtitle_id equals the entity's own subtitle
   * id.
   */
  private final EntityDeletionOrUpdateAdapter<CaptionStyleEntity> __updateAdapterOfCaptionStyleEntity;

  /**
   * A reusable statement whose query removes rows by the integer-style _id column instead of
   * subtitle_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public CaptionStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCaptionStyleEntity = new EntityInsertionAdapter<CaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // This column list fixes the placeholder indices used in bind below, from subtitle_id at 1
        // to package_path at 14; if a column is reordered here, bind must be reordered too.
        return "INSERT OR REPLACE INTO `captionStyleEntity` (`subtitle_id`,`_id`,`subtitle_name`,`icon_url`,`en_icon_url`,`style_url`,`sort_position`,`file_path`,`dir_file_path`,`related_function`,`updateTime`,`download_state`,`subtitleType`,`package_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionStyleEntity value) {
        if (value.getSubtitleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubtitleId());
        }
        // The id is bound as a number, so _id holds whatever the entity carries; a value of 0 is
        // written as 0, not as NULL.
        stmt.bindLong(2, value.getId());
        if (value.getSubtitleName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitleName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getEnIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnIconUrl());
        }
        if (value.getStyleUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStyleUrl());
        }
        stmt.bindLong(7, value.getSortPosition());
        // getZipFilePath is stored in the file_path column at index 8, and the read methods load
        // that same column back through setZipFilePath.
        if (value.getZipFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipFilePath());
        }
        if (value.getDirFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDirFilePath());
        }
        if (value.getRelatedFunction() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRelatedFunction());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        stmt.bindLong(12, value.getDownloadState());
        stmt.bindLong(13, value.getSubtitleType());
        if (value.getPackagePath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPackagePath());
        }
      }
    };
    this.__deletionAdapterOfCaptionStyleEntity = new EntityDeletionOrUpdateAdapter<CaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // A null subtitle id binds NULL, and in SQL `subtitle_id = NULL` is never true, so such an
        // entity deletes nothing and handle reports 0.
        return "DELETE FROM `captionStyleEntity` WHERE `subtitle_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionStyleEntity value) {
        if (value.getSubtitleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubtitleId());
        }
      }
    };
    this.__updateAdapterOfCaptionStyleEntity = new EntityDeletionOrUpdateAdapter<CaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: 1–14 set the columns in the same order as the insert, and 15 is
        // the WHERE key. Because OR REPLACE is used, new values that clash with another row's
        // unique constraint remove that other row instead of failing.
        return "UPDATE OR REPLACE `captionStyleEntity` SET `subtitle_id` = ?,`_id` = ?,`subtitle_name` = ?,`icon_url` = ?,`en_icon_url` = ?,`style_url` = ?,`sort_position` = ?,`file_path` = ?,`dir_file_path` = ?,`related_function` = ?,`updateTime` = ?,`download_state` = ?,`subtitleType` = ?,`package_path` = ? WHERE `subtitle_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionStyleEntity value) {
        if (value.getSubtitleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubtitleId());
        }
        // Same index layout as the insertion bind, so both adapters write an entity's columns
        // identically.
        stmt.bindLong(2, value.getId());
        if (value.getSubtitleName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitleName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getEnIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnIconUrl());
        }
        if (value.getStyleUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStyleUrl());
        }
        stmt.bindLong(7, value.getSortPosition());
        if (value.getZipFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipFilePath());
        }
        if (value.getDirFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDirFilePath());
        }
        if (value.getRelatedFunction() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRelatedFunction());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        stmt.bindLong(12, value.getDownloadState());
        stmt.bindLong(13, value.getSubtitleType());
        if (value.getPackagePath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPackagePath());
        }
        // The 15th parameter repeats the subtitle id for the WHERE clause, so the row is located
        // by the same value it is set to; a null id matches no row.
        if (value.getSubtitleId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSubtitleId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The `_id = ?` parameter is not bound here; a caller must bind it on each use of the
        // shared statement.
        return "DELETE FROM captionStyleEntity WHERE _id = ?";
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<CaptionStyleEntity> entities) {
    // Room's guard against running this blocking write inside a coroutine-style suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity in input order. Because every insert shares this
      // transaction, an exception partway through skips setTransactionSuccessful and all inserts
      // in the batch roll back.
      final List<Long> _result = __insertionAdapterOfCaptionStyleEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; otherwise the
      // changes roll back and the exception propagates.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final CaptionStyleEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row; with OR REPLACE a conflict does not
      // produce an error or -1 result from the constraint.
      final long _result = __insertionAdapterOfCaptionStyleEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final CaptionStyleEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the DELETE removed: 0 when no row has this subtitle_id,
      // and 1 or more when it matches.
      _total +=__deletionAdapterOfCaptionStyleEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<CaptionStyleEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per entity and sums the counts. For example, three
      // entities of which two exist in the table give a total of 2, and an empty list gives 0.
      _total +=__deletionAdapterOfCaptionStyleEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CaptionStyleEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count is 0 when no row has the entity's subtitle_id; the update never inserts a
      // missing row.
      _total +=__updateAdapterOfCaptionStyleEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<CaptionStyleEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Sums per-entity update counts inside one transaction, so a failure on any entity rolls
      // back the updates already applied in this call.
      _total +=__updateAdapterOfCaptionStyleEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CaptionStyleEntity> getAll() {
    // Rows come back in ascending sort_position order; SQL does not fix the order of rows that
    // share the same sort_position.
    final String _sql = "SELECT * FROM captionStyleEntity ORDER BY sort_position";
    // Takes a query object from Room's pool with zero bind arguments; it must be released when
    // done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor as-is rather than a copied one, and null means the
    // query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, by column name. A missing column
      // raises an exception here, so the entity is never half-filled.
      final int _cursorIndexOfSubtitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSubtitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfEnIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "en_icon_url");
      final int _cursorIndexOfStyleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "style_url");
      final int _cursorIndexOfSortPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_position");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDirFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_file_path");
      final int _cursorIndexOfRelatedFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "related_function");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSubtitleType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleType");
      final int _cursorIndexOfPackagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "package_path");
      // The list is sized to the cursor's row count, and an empty table returns an empty list,
      // never null.
      final List<CaptionStyleEntity> _result = new ArrayList<CaptionStyleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CaptionStyleEntity _item;
        // Each row gets a fresh entity, so the returned objects are not shared with any earlier
        // call.
        _item = new CaptionStyleEntity();
        _item.setSubtitleId(_cursor.getString(_cursorIndexOfSubtitleId));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSubtitleName(_cursor.getString(_cursorIndexOfSubtitleName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setEnIconUrl(_cursor.getString(_cursorIndexOfEnIconUrl));
        _item.setStyleUrl(_cursor.getString(_cursorIndexOfStyleUrl));
        _item.setSortPosition(_cursor.getInt(_cursorIndexOfSortPosition));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirFilePath(_cursor.getString(_cursorIndexOfDirFilePath));
        _item.setRelatedFunction(_cursor.getString(_cursorIndexOfRelatedFunction));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setSubtitleType(_cursor.getInt(_cursorIndexOfSubtitleType));
        _item.setPackagePath(_cursor.getString(_cursorIndexOfPackagePath));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor first and then releasing the query in finally hands the pooled query
      // back even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CaptionStyleEntity getBySubtitleId(final String subtitleId) {
    // Looks up at most one entity by its subtitle_id.
    final String _sql = "SELECT * FROM captionStyleEntity WHERE subtitle_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which no row equals in SQL, so the method then returns null.
    if (subtitleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subtitleId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSubtitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSubtitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfEnIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "en_icon_url");
      final int _cursorIndexOfStyleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "style_url");
      final int _cursorIndexOfSortPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_position");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDirFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_file_path");
      final int _cursorIndexOfRelatedFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "related_function");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSubtitleType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleType");
      final int _cursorIndexOfPackagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "package_path");
      final CaptionStyleEntity _result;
      // Only the first matching row is read, so any further rows with the same subtitle_id are
      // ignored. When there is no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new CaptionStyleEntity();
        _result.setSubtitleId(_cursor.getString(_cursorIndexOfSubtitleId));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setSubtitleName(_cursor.getString(_cursorIndexOfSubtitleName));
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.setEnIconUrl(_cursor.getString(_cursorIndexOfEnIconUrl));
        _result.setStyleUrl(_cursor.getString(_cursorIndexOfStyleUrl));
        _result.setSortPosition(_cursor.getInt(_cursorIndexOfSortPosition));
        _result.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _result.setDirFilePath(_cursor.getString(_cursorIndexOfDirFilePath));
        _result.setRelatedFunction(_cursor.getString(_cursorIndexOfRelatedFunction));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _result.setSubtitleType(_cursor.getInt(_cursorIndexOfSubtitleType));
        _result.setPackagePath(_cursor.getString(_cursorIndexOfPackagePath));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CaptionStyleEntity getById(final String id) {
    // The id comes in as a String and is bound as text against the _id column.
    final String _sql = "SELECT * FROM captionStyleEntity WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL and matches no row, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSubtitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSubtitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfEnIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "en_icon_url");
      final int _cursorIndexOfStyleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "style_url");
      final int _cursorIndexOfSortPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_position");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDirFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_file_path");
      final int _cursorIndexOfRelatedFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "related_function");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSubtitleType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleType");
      final int _cursorIndexOfPackagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "package_path");
      final CaptionStyleEntity _result;
      // As in the subtitle-id lookup, only the first row is used and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new CaptionStyleEntity();
        _result.setSubtitleId(_cursor.getString(_cursorIndexOfSubtitleId));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setSubtitleName(_cursor.getString(_cursorIndexOfSubtitleName));
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.setEnIconUrl(_cursor.getString(_cursorIndexOfEnIconUrl));
        _result.setStyleUrl(_cursor.getString(_cursorIndexOfStyleUrl));
        _result.setSortPosition(_cursor.getInt(_cursorIndexOfSortPosition));
        _result.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _result.setDirFilePath(_cursor.getString(_cursorIndexOfDirFilePath));
        _result.setRelatedFunction(_cursor.getString(_cursorIndexOfRelatedFunction));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _result.setSubtitleType(_cursor.getInt(_cursorIndexOfSubtitleType));
        _result.setPackagePath(_cursor.getString(_cursorIndexOfPackagePath));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CaptionStyleEntity> getBySubtitleIds(final List<String> subtitleIds) {
    // The SQL is built per call because the IN list needs one placeholder per requested id. For
    // example, three ids give `... subtitle_id in (?,?,?)` with argCount 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM captionStyleEntity WHERE subtitle_id in (");
    // A null list throws on size() before any query runs. An empty list produces `in ()`, which
    // SQLite accepts as an always-false test, so the result is empty.
    final int _inputSize = subtitleIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order to indices 1..n, and a null entry binds NULL and matches
    // nothing. Listing the same id twice still returns that row once, because IN is a membership
    // test.
    for (String _item : subtitleIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSubtitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSubtitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfEnIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "en_icon_url");
      final int _cursorIndexOfStyleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "style_url");
      final int _cursorIndexOfSortPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_position");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDirFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_file_path");
      final int _cursorIndexOfRelatedFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "related_function");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSubtitleType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleType");
      final int _cursorIndexOfPackagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "package_path");
      // The query has no ORDER BY, so the result order does not follow the order of the requested
      // ids.
      final List<CaptionStyleEntity> _result = new ArrayList<CaptionStyleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CaptionStyleEntity _item_1;
        _item_1 = new CaptionStyleEntity();
        _item_1.setSubtitleId(_cursor.getString(_cursorIndexOfSubtitleId));
        _item_1.setId(_cursor.getInt(_cursorIndexOfId));
        _item_1.setSubtitleName(_cursor.getString(_cursorIndexOfSubtitleName));
        _item_1.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item_1.setEnIconUrl(_cursor.getString(_cursorIndexOfEnIconUrl));
        _item_1.setStyleUrl(_cursor.getString(_cursorIndexOfStyleUrl));
        _item_1.setSortPosition(_cursor.getInt(_cursorIndexOfSortPosition));
        _item_1.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item_1.setDirFilePath(_cursor.getString(_cursorIndexOfDirFilePath));
        _item_1.setRelatedFunction(_cursor.getString(_cursorIndexOfRelatedFunction));
        _item_1.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item_1.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item_1.setSubtitleType(_cursor.getInt(_cursorIndexOfSubtitleType));
        _item_1.setPackagePath(_cursor.getString(_cursorIndexOfPackagePath));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Released in finally, as in the other reads, so a failure while mapping rows still returns
      // the variable-size query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CaptionStyleEntity> getBySubtitleType(final int subtitleType) {
    // Filters rows to one subtitle type and orders them by ascending sort_position; a type with no
    // rows yields an empty list.
    final String _sql = "SELECT * FROM captionStyleEntity WHERE subtitleType = ? ORDER BY sort_position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int type is widened to a long for binding; the comparison is numeric equality against
    // subtitleType.
    _statement.bindLong(_argIndex, subtitleType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSubtitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSubtitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfEnIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "en_icon_url");
      final int _cursorIndexOfStyleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "style_url");
      final int _cursorIndexOfSortPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_position");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDirFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_file_path");
      final int _cursorIndexOfRelatedFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "related_function");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSubtitleType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleType");
      final int _cursorIndexOfPackagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "package_path");
      final List<CaptionStyleEntity> _result = new ArrayList<CaptionStyleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CaptionStyleEntity _item;
        _item = new CaptionStyleEntity();
        _item.setSubtitleId(_cursor.getString(_cursorIndexOfSubtitleId));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setSubtitleName(_cursor.getString(_cursorIndexOfSubtitleName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setEnIconUrl(_cursor.getString(_cursorIndexOfEnIconUrl));
        _item.setStyleUrl(_cursor.getString(_cursorIndexOfStyleUrl));
        _item.setSortPosition(_cursor.getInt(_cursorIndexOfSortPosition));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirFilePath(_cursor.getString(_cursorIndexOfDirFilePath));
        _item.setRelatedFunction(_cursor.getString(_cursorIndexOfRelatedFunction));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setSubtitleType(_cursor.getInt(_cursorIndexOfSubtitleType));
        _item.setPackagePath(_cursor.getString(_cursorIndexOfPackagePath));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
