/*
 * Persists overseas caption styles in the overseaCaptionStyleEntity table, with 13 columns per
 * row, and reads them back as entities. The insert, delete and update adapters built in the
 * constructor match rows on subtitle_id, while `_id` is stored only as an ordinary value. Each
 * write wraps one adapter call in its own transaction and returns row ids or a count of changed
 * rows. The three reads each bind their argument, look up column indexes once by name, and copy
 * every matching row field by field into a new entity: all rows, a single row by subtitle_id, or
 * the rows of one subtitle type.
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

import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;

import java.util.ArrayList;
import java.util.List;

public final class OverseaCaptionStyleDao_Impl implements OverseaCaptionStyleDao {
  private final RoomDatabase db;

  /**
   * Shared by insert and insertAll, so both write exactly the same column list and conflict rule.
   */
  private final EntityInsertionAdapter<OverseaCaptionStyleEntity> __insertionAdapterOfOverseaCaptionStyleEntity;

  private final EntityDeletionOrUpdateAdapter<OverseaCaptionStyleEntity> __deletionAdapterOfOverseaCaptionStyleEntity;

  private final EntityDeletionOrUpdateAdapter<OverseaCaptionStyleEntity> __updateAdapterOfOverseaCaptionStyleEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public OverseaCaptionStyleDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfOverseaCaptionStyleEntity = new EntityInsertionAdapter<OverseaCaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike a key-assigning insert, `_id` is bound as given. OR REPLACE deletes any row that
        // clashes on a unique constraint before inserting, so re-inserting a style whose
        // subtitle_id is already stored overwrites the whole row.
        return "INSERT OR REPLACE INTO `overseaCaptionStyleEntity` (`subtitle_id`,`_id`,`subtitle_name`,`icon_url`,`en_icon_url`,`style_url`,`sort_position`,`file_path`,`dir_file_path`,`related_function`,`updateTime`,`download_state`,`subtitleType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OverseaCaptionStyleEntity entity) {
        // Null strings are bound with bindNull so the column stores SQL NULL; each index must
        // match the column's position in the INSERT list.
        if (entity.getSubtitleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSubtitleId());
        }
        // The id is written unchanged, so an entity with id 0 is stored with 0 in `_id`.
        statement.bindLong(2, entity.getId());
        if (entity.getSubtitleName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitleName());
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconUrl());
        }
        if (entity.getEnIconUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEnIconUrl());
        }
        if (entity.getStyleUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStyleUrl());
        }
        // Sort position feeds the ORDER BY used by getAll and getBySubtitleType.
        statement.bindLong(7, entity.getSortPosition());
        // The value from getZipFilePath goes into the file_path column; the readers below map
        // file_path back through setZipFilePath.
        if (entity.getZipFilePath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getZipFilePath());
        }
        if (entity.getDirFilePath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDirFilePath());
        }
        if (entity.getRelatedFunction() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRelatedFunction());
        }
        // updateTime is stored as text, not as a number.
        if (entity.getUpdateTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getUpdateTime());
        }
        // Download state and subtitle type are ints widened to long for binding.
        statement.bindLong(12, entity.getDownloadState());
        statement.bindLong(13, entity.getSubtitleType());
      }
    };
    this.__deletionAdapterOfOverseaCaptionStyleEntity = new EntityDeletionOrUpdateAdapter<OverseaCaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by subtitle_id; because `= NULL` is never true in SQL, an entity with a
        // null subtitle_id deletes nothing and delete returns 0.
        return "DELETE FROM `overseaCaptionStyleEntity` WHERE `subtitle_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OverseaCaptionStyleEntity entity) {
        if (entity.getSubtitleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSubtitleId());
        }
      }
    };
    this.__updateAdapterOfOverseaCaptionStyleEntity = new EntityDeletionOrUpdateAdapter<OverseaCaptionStyleEntity>(__db) {
      @Override
      public String createQuery() {
        // Thirteen SET placeholders plus one WHERE placeholder make 14 bindings; the bind method
        // below must fill all 14 in this order.
        return "UPDATE OR REPLACE `overseaCaptionStyleEntity` SET `subtitle_id` = ?,`_id` = ?,`subtitle_name` = ?,`icon_url` = ?,`en_icon_url` = ?,`style_url` = ?,`sort_position` = ?,`file_path` = ?,`dir_file_path` = ?,`related_function` = ?,`updateTime` = ?,`download_state` = ?,`subtitleType` = ? WHERE `subtitle_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OverseaCaptionStyleEntity entity) {
        // Placeholders 1 to 13 repeat the insert bindings, so an update rewrites every column of
        // the matched row.
        if (entity.getSubtitleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSubtitleId());
        }
        statement.bindLong(2, entity.getId());
        if (entity.getSubtitleName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitleName());
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconUrl());
        }
        if (entity.getEnIconUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEnIconUrl());
        }
        if (entity.getStyleUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStyleUrl());
        }
        statement.bindLong(7, entity.getSortPosition());
        if (entity.getZipFilePath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getZipFilePath());
        }
        if (entity.getDirFilePath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDirFilePath());
        }
        if (entity.getRelatedFunction() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRelatedFunction());
        }
        if (entity.getUpdateTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getUpdateTime());
        }
        statement.bindLong(12, entity.getDownloadState());
        statement.bindLong(13, entity.getSubtitleType());
        // Parameter 14 is the WHERE key. It is the same subtitle_id bound to parameter 1, so an
        // update never changes a row's key, and a null subtitle_id matches no row.
        if (entity.getSubtitleId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSubtitleId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM overseaCaptionStyleEntity WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<OverseaCaptionStyleEntity> entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns one row id per entity, in input order; a failure partway through rolls back the
      // whole list.
      final List<Long> _result = this.__insertionAdapterOfOverseaCaptionStyleEntity.insertAndReturnIdsList(entity);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public long insert(final OverseaCaptionStyleEntity entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row.
      final long _result = this.__insertionAdapterOfOverseaCaptionStyleEntity.insertAndReturnId(entity);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int delete(final OverseaCaptionStyleEntity entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // 1 if a row with this subtitle_id existed, otherwise 0.
      _total +=__deletionAdapterOfOverseaCaptionStyleEntity.handle(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<OverseaCaptionStyleEntity> entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Sums the per-entity deletes; for example, deleting four styles where only three are stored
      // returns 3.
      _total +=__deletionAdapterOfOverseaCaptionStyleEntity.handleMultiple(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int update(final OverseaCaptionStyleEntity entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns 0, without inserting anything, when no stored row has the entity's subtitle_id.
      _total +=__updateAdapterOfOverseaCaptionStyleEntity.handle(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<OverseaCaptionStyleEntity> entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // All updates share one transaction, so an exception on any entity undoes the earlier ones.
      _total +=__updateAdapterOfOverseaCaptionStyleEntity.handleMultiple(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public List<OverseaCaptionStyleEntity> getAll() {
    // Rows come back in ascending sort_position; the order among rows with equal positions is not
    // fixed by this query.
    final String _sql = "SELECT * FROM overseaCaptionStyleEntity ORDER BY sort_position";
    // Taken from Room's query pool with no arguments; it must be released afterwards, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Indexes are resolved once by column name before the loop, and getColumnIndexOrThrow throws
      // if the table lacks any of them.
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
      // Sized from the row count; an empty table gives an empty list rather than null.
      final List<OverseaCaptionStyleEntity> _result = new ArrayList<OverseaCaptionStyleEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OverseaCaptionStyleEntity _item;
        _item = new OverseaCaptionStyleEntity();
        final String _tmpSubtitleId;
        // Each field is read with the index found above, so the result does not depend on the
        // table's column order.
        _tmpSubtitleId = _cursor.getString(_cursorIndexOfSubtitleId);
        _item.setSubtitleId(_tmpSubtitleId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSubtitleName;
        _tmpSubtitleName = _cursor.getString(_cursorIndexOfSubtitleName);
        _item.setSubtitleName(_tmpSubtitleName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpEnIconUrl;
        _tmpEnIconUrl = _cursor.getString(_cursorIndexOfEnIconUrl);
        _item.setEnIconUrl(_tmpEnIconUrl);
        final String _tmpStyleUrl;
        _tmpStyleUrl = _cursor.getString(_cursorIndexOfStyleUrl);
        _item.setStyleUrl(_tmpStyleUrl);
        final int _tmpSortPosition;
        _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
        _item.setSortPosition(_tmpSortPosition);
        final String _tmpZipFilePath;
        // file_path is copied into ZipFilePath, the reverse of the insert binding.
        _tmpZipFilePath = _cursor.getString(_cursorIndexOfZipFilePath);
        _item.setZipFilePath(_tmpZipFilePath);
        final String _tmpDirFilePath;
        _tmpDirFilePath = _cursor.getString(_cursorIndexOfDirFilePath);
        _item.setDirFilePath(_tmpDirFilePath);
        final String _tmpRelatedFunction;
        _tmpRelatedFunction = _cursor.getString(_cursorIndexOfRelatedFunction);
        _item.setRelatedFunction(_tmpRelatedFunction);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDownloadState;
        // Download state and subtitle type are read back as ints, matching how they were bound.
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpSubtitleType;
        _tmpSubtitleType = _cursor.getInt(_cursorIndexOfSubtitleType);
        _item.setSubtitleType(_tmpSubtitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor and returns the pooled query even when a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OverseaCaptionStyleEntity getBySubtitleId(final String id) {
    // Looks up a style by subtitle_id, the key that delete and update match on.
    final String _sql = "SELECT * FROM overseaCaptionStyleEntity WHERE subtitle_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL; since `subtitle_id = NULL` never matches, the method then
    // returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.db.assertNotSuspendingTransaction();
    // Neither a cursor copy nor a cancellation signal is used.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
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
      final OverseaCaptionStyleEntity _result;
      // Only the first row is read; if no row matches, the method returns null instead of an empty
      // entity.
      if (_cursor.moveToFirst()) {
        _result = new OverseaCaptionStyleEntity();
        final String _tmpSubtitleId;
        _tmpSubtitleId = _cursor.getString(_cursorIndexOfSubtitleId);
        _result.setSubtitleId(_tmpSubtitleId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpSubtitleName;
        _tmpSubtitleName = _cursor.getString(_cursorIndexOfSubtitleName);
        _result.setSubtitleName(_tmpSubtitleName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpEnIconUrl;
        _tmpEnIconUrl = _cursor.getString(_cursorIndexOfEnIconUrl);
        _result.setEnIconUrl(_tmpEnIconUrl);
        final String _tmpStyleUrl;
        _tmpStyleUrl = _cursor.getString(_cursorIndexOfStyleUrl);
        _result.setStyleUrl(_tmpStyleUrl);
        final int _tmpSortPosition;
        _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
        _result.setSortPosition(_tmpSortPosition);
        final String _tmpZipFilePath;
        _tmpZipFilePath = _cursor.getString(_cursorIndexOfZipFilePath);
        _result.setZipFilePath(_tmpZipFilePath);
        final String _tmpDirFilePath;
        _tmpDirFilePath = _cursor.getString(_cursorIndexOfDirFilePath);
        _result.setDirFilePath(_tmpDirFilePath);
        final String _tmpRelatedFunction;
        _tmpRelatedFunction = _cursor.getString(_cursorIndexOfRelatedFunction);
        _result.setRelatedFunction(_tmpRelatedFunction);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final int _tmpSubtitleType;
        _tmpSubtitleType = _cursor.getInt(_cursorIndexOfSubtitleType);
        _result.setSubtitleType(_tmpSubtitleType);
      } else {
        // Callers must handle null for an unknown subtitle_id.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen on every path, including the early null
      // result.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OverseaCaptionStyleEntity> getBySubtitleType(final int subtitleType) {
    // Filters to one subtitle type, then sorts by sort_position the same way getAll does.
    final String _sql = "SELECT * FROM overseaCaptionStyleEntity WHERE subtitleType = ? ORDER BY sort_position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int type is bound as a long into the single placeholder.
    _statement.bindLong(_argIndex, subtitleType);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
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
      final List<OverseaCaptionStyleEntity> _result = new ArrayList<OverseaCaptionStyleEntity>(_cursor.getCount());
      // Builds a new entity for each matching row; a type with no rows leaves the list empty.
      while (_cursor.moveToNext()) {
        final OverseaCaptionStyleEntity _item;
        _item = new OverseaCaptionStyleEntity();
        final String _tmpSubtitleId;
        _tmpSubtitleId = _cursor.getString(_cursorIndexOfSubtitleId);
        _item.setSubtitleId(_tmpSubtitleId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSubtitleName;
        _tmpSubtitleName = _cursor.getString(_cursorIndexOfSubtitleName);
        _item.setSubtitleName(_tmpSubtitleName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpEnIconUrl;
        _tmpEnIconUrl = _cursor.getString(_cursorIndexOfEnIconUrl);
        _item.setEnIconUrl(_tmpEnIconUrl);
        final String _tmpStyleUrl;
        _tmpStyleUrl = _cursor.getString(_cursorIndexOfStyleUrl);
        _item.setStyleUrl(_tmpStyleUrl);
        final int _tmpSortPosition;
        _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
        _item.setSortPosition(_tmpSortPosition);
        final String _tmpZipFilePath;
        _tmpZipFilePath = _cursor.getString(_cursorIndexOfZipFilePath);
        _item.setZipFilePath(_tmpZipFilePath);
        final String _tmpDirFilePath;
        _tmpDirFilePath = _cursor.getString(_cursorIndexOfDirFilePath);
        _item.setDirFilePath(_tmpDirFilePath);
        final String _tmpRelatedFunction;
        _tmpRelatedFunction = _cursor.getString(_cursorIndexOfRelatedFunction);
        _item.setRelatedFunction(_tmpRelatedFunction);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpSubtitleType;
        _tmpSubtitleType = _cursor.getInt(_cursorIndexOfSubtitleType);
        _item.setSubtitleType(_tmpSubtitleType);
        _result.add(_item);
      }
      // The returned list holds only rows whose subtitleType equals the argument, ordered by
      // sort_position.
      return _result;
    } finally {
      // Releasing the statement returns it to Room's pool for later queries.
      _cursor.close();
      _statement.release();
    }
  }
}
