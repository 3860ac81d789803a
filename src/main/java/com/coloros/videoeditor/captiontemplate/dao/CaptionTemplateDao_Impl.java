/*
 * Implements the caption template DAO on a Room database. Three statement adapters are built once
 * in the constructor and turn an entity into bound INSERT, DELETE and UPDATE statements. Each
 * write method wraps one adapter call in its own transaction. The two reads run a SELECT on
 * captionTemplateEntity and copy each cursor row back into a new entity through its setters. Bind
 * order in the adapters and column names in the reads must line up with the table's eleven
 * columns: the entity's categoryId property is stored in `_id`, its id in `caption_template_id`
 * and its createTime in `version`.
 */
package com.coloros.videoeditor.captiontemplate.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;

import java.util.ArrayList;
import java.util.List;

public final class CaptionTemplateDao_Impl implements CaptionTemplateDao {
  /**
   * Database shared by all adapters and queries; every method asserts against it and begins and
   * ends its transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Builds the insert statement; with OR REPLACE, a row that clashes on a key or constraint is
   * deleted and the new row is written in its place.
   */
  private final EntityInsertionAdapter<CaptionTemplateEntity> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<CaptionTemplateEntity> __deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<CaptionTemplateEntity> __updateAdapter;

  public CaptionTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<CaptionTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `captionTemplateEntity` (`_id`,`caption_template_id`,`category_id_list`,`icon_url`,`file_url`,`file_path`,`duration`,`download_state`,`position`,`version`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionTemplateEntity entity) {
        // Indexes are 1-based and follow the column list above: categoryId goes to `_id` and id
        // goes to `caption_template_id`.
        stmt.bindLong(1, entity.getCategoryId());
        stmt.bindLong(2, entity.getId());
        // Nullable string fields are bound as SQL NULL, because bindString rejects null.
        if (entity.getCategoryList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getCategoryList());
        }
        if (entity.getIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getIconPath());
        }
        if (entity.getDownloadUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getDownloadUrl());
        }
        if (entity.getUnzipPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getUnzipPath());
        }
        // Primitive fields need no null check; the flags value fills the `download_state` column.
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getFlags());
        stmt.bindLong(9, entity.getPosition());
        // createTime is stored in the `version` column, so the reads must map `version` back to
        // it.
        if (entity.getCreateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getCreateTime());
        }
        if (entity.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getUpdateTime());
        }
      }
    };
    // Deletes by `_id` alone, so the other fields of the passed entity play no part; an entity
    // whose categoryId matches no row deletes nothing.
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<CaptionTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `captionTemplateEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionTemplateEntity entity) {
        stmt.bindLong(1, entity.getCategoryId());
      }
    };
    // Rewrites every column of the row found by `_id`; OR REPLACE means a clash with another row
    // removes that row instead of failing.
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<CaptionTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `captionTemplateEntity` SET `_id` = ?,`caption_template_id` = ?,`category_id_list` = ?,`icon_url` = ?,`file_url` = ?,`file_path` = ?,`duration` = ?,`download_state` = ?,`position` = ?,`version` = ?,`update_time` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaptionTemplateEntity entity) {
        // Parameters 1 to 11 carry the new values in the same order as the insert.
        stmt.bindLong(1, entity.getCategoryId());
        stmt.bindLong(2, entity.getId());
        if (entity.getCategoryList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getCategoryList());
        }
        if (entity.getIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getIconPath());
        }
        if (entity.getDownloadUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getDownloadUrl());
        }
        if (entity.getUnzipPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getUnzipPath());
        }
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getFlags());
        stmt.bindLong(9, entity.getPosition());
        if (entity.getCreateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getCreateTime());
        }
        if (entity.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getUpdateTime());
        }
        // Parameter 12 is the WHERE key; it is the same categoryId bound to parameter 1, so an
        // update never moves a row to a different `_id`.
        stmt.bindLong(12, entity.getCategoryId());
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<CaptionTemplateEntity> entities) {
    // Fails fast when the calling thread is inside a coroutine-based Room transaction, which this
    // blocking call cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapter.insertAndReturnIdsList(entities);
      // Marks the transaction for commit; without this, endTransaction in the finally block rolls
      // it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final CaptionTemplateEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id that SQLite reports for the written row.
      long _result = __insertionAdapter.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final CaptionTemplateEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows the statement changed, so 0 means no row had the entity's
      // `_id`.
      _total +=__deletionAdapter.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<CaptionTemplateEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the counts; for example, three
      // entities of which one has no row give 2.
      _total +=__deletionAdapter.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CaptionTemplateEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the number of rows changed; 0 means no row had the entity's `_id`.
      _total +=__updateAdapter.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<CaptionTemplateEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates all entities in one transaction and returns the summed count of changed rows.
      _total +=__updateAdapter.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CaptionTemplateEntity> getAll() {
    final String _sql = "SELECT * FROM captionTemplateEntity";
    // Takes a pooled query object with no arguments; release in the finally block returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and without copying the cursor into memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws if
      // a column is absent, so renaming a column breaks this read.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_template_id");
      final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id_list");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfUnzipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // Presized to the row count; an empty table gives an empty list, not null.
      final List<CaptionTemplateEntity> _result = new ArrayList<CaptionTemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CaptionTemplateEntity _item;
        _item = new CaptionTemplateEntity();
        final int _tmpCategoryId;
        // Each row is copied field by field into a fresh entity, undoing the column mapping used
        // by the adapters.
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCategoryList;
        _tmpCategoryList = _cursor.getString(_cursorIndexOfCategoryList);
        _item.setCategoryList(_tmpCategoryList);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpUnzipPath;
        _tmpUnzipPath = _cursor.getString(_cursorIndexOfUnzipPath);
        _item.setUnzipPath(_tmpUnzipPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item.setFlags(_tmpFlags);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and then releases the statement, also when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CaptionTemplateEntity getEntityById(final int id) {
    // Looks up by `caption_template_id`, the column filled from the entity's id, not by `_id`.
    final String _sql = "SELECT * FROM captionTemplateEntity WHERE caption_template_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the only placeholder, at index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_template_id");
      final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id_list");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfUnzipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final CaptionTemplateEntity _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CaptionTemplateEntity();
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpCategoryList;
        _tmpCategoryList = _cursor.getString(_cursorIndexOfCategoryList);
        _result.setCategoryList(_tmpCategoryList);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _result.setIconPath(_tmpIconPath);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _result.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpUnzipPath;
        _tmpUnzipPath = _cursor.getString(_cursorIndexOfUnzipPath);
        _result.setUnzipPath(_tmpUnzipPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _result.setFlags(_tmpFlags);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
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
