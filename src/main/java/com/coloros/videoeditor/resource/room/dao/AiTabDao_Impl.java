/*
 * Implements AiTabDao over SQLite by mapping AiTabEntity objects to rows of the aiTabEntity table
 * and back. Writes pass through insertion, deletion and update adapters, or a shared delete
 * statement, and each call runs inside its own transaction on the single RoomDatabase given to the
 * constructor. Reads acquire a pooled RoomSQLiteQuery, run it with DBUtil.query and copy each
 * cursor row into a new entity, then close the cursor and release the query in a finally block.
 * The adapters and shared statements are created once in the constructor and reused by every call.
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

import com.coloros.videoeditor.resource.room.entity.AiTabEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AiTabDao_Impl implements AiTabDao {
  // Every statement runs against this database, and its begin, setTransactionSuccessful and end
  // calls bracket each write.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so a row that conflicts on a constraint is replaced instead of making
  // the insert fail.
  private final EntityInsertionAdapter<AiTabEntity> __insertionAdapterOfAiTabEntity;

  // Matches rows by tab_id alone; every other field of the passed entity is ignored when deleting.
  private final EntityDeletionOrUpdateAdapter<AiTabEntity> __deletionAdapterOfAiTabEntity;

  // Rewrites all ten columns of the row whose tab_id equals the entity's; OR REPLACE resolves a
  // constraint conflict by replacing the clashing row.
  private final EntityDeletionOrUpdateAdapter<AiTabEntity> __updateAdapterOfAiTabEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Backs clearTable; because the statement is shared and reused, each acquire must be paired with
  // a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Each adapter holds its SQL text and the binding of entity fields to its placeholders.
  public AiTabDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAiTabEntity = new EntityInsertionAdapter<AiTabEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `aiTabEntity` (`tab_id`,`cn_name`,`en_name`,`zn_name`,`position`,`sampleUrl`,`sampleMd5`,`sampleDirPath`,`template_num`,`show_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AiTabEntity value) {
        // Each nullable getter is checked first so that a null field is stored as SQL NULL; bind
        // positions 1 to 10 follow the column order in the INSERT text.
        if (value.getTabId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTabId());
        }
        if (value.getCnName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCnName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnName());
        }
        if (value.getZnName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZnName());
        }
        // position and templateNum are boxed Integers and are written with bindLong, so null stays
        // NULL rather than becoming 0.
        if (value.getPosition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPosition());
        }
        if (value.getSampleUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSampleUrl());
        }
        if (value.getSampleMD5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSampleMD5());
        }
        if (value.getSampleDirPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSampleDirPath());
        }
        if (value.getTemplateNum() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTemplateNum());
        }
        // showType is bound with no null check, so rows written here always carry a show_type
        // value.
        stmt.bindLong(10, value.getShowType());
      }
    };
    this.__deletionAdapterOfAiTabEntity = new EntityDeletionOrUpdateAdapter<AiTabEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `aiTabEntity` WHERE `tab_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AiTabEntity value) {
        // A null tab_id binds NULL, and tab_id = NULL is never true in SQL, so deleting such an
        // entity removes nothing and counts 0.
        if (value.getTabId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTabId());
        }
      }
    };
    this.__updateAdapterOfAiTabEntity = new EntityDeletionOrUpdateAdapter<AiTabEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `aiTabEntity` SET `tab_id` = ?,`cn_name` = ?,`en_name` = ?,`zn_name` = ?,`position` = ?,`sampleUrl` = ?,`sampleMd5` = ?,`sampleDirPath` = ?,`template_num` = ?,`show_type` = ? WHERE `tab_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AiTabEntity value) {
        if (value.getTabId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTabId());
        }
        if (value.getCnName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCnName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnName());
        }
        if (value.getZnName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZnName());
        }
        if (value.getPosition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPosition());
        }
        if (value.getSampleUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSampleUrl());
        }
        if (value.getSampleMD5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSampleMD5());
        }
        if (value.getSampleDirPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSampleDirPath());
        }
        if (value.getTemplateNum() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTemplateNum());
        }
        stmt.bindLong(10, value.getShowType());
        // Position 11 is the WHERE clause and is filled from the same getTabId as position 1, so
        // an update rewrites the row that already has this tab_id and cannot change its key; with
        // a null tab_id nothing matches.
        if (value.getTabId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTabId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM aiTabEntity WHERE tab_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM aiTabEntity";
        return _query;
      }
    };
  }

  // Returns the new row id from insertAndReturnId; if it throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the insert back.
  @Override
  public long insert(final AiTabEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAiTabEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is inserted in one transaction, so a failure on any entity rolls back all of
  // them; ids come back in input order.
  @Override
  public List<Long> insertAll(final List<AiTabEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfAiTabEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed, which is 0 when no row has the entity's tab_id.
  @Override
  public int delete(final AiTabEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfAiTabEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple sums the per-entity counts inside one transaction; deleting three entities of
  // which one is already gone returns 2.
  @Override
  public int deleteAll(final List<AiTabEntity> entityList) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfAiTabEntity.handleMultiple(entityList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed, which is 0 if no row matches the entity's tab_id.
  @Override
  public int update(final AiTabEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfAiTabEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // All entities are updated in one transaction, and the returned total adds up each entity's row
  // count.
  @Override
  public int updateAll(final List<AiTabEntity> entityList) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfAiTabEntity.handleMultiple(entityList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row of aiTabEntity and returns how many were deleted.
  @Override
  public int clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally only after
    // endTransaction, so it goes back to the shared pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns at most one entity; when several rows share a tab_id only the first one read is kept,
  // and a null tabId binds NULL and therefore finds nothing.
  @Override
  public AiTabEntity findByTabId(final String tabId) {
    final String _sql = "SELECT * FROM aiTabEntity WHERE tab_id = ?";
    // The second argument is the placeholder count; the pooled query is released in finally once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tabId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tabId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, and getColumnIndexOrThrow throws if a column is missing from
      // the result.
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
      final int _cursorIndexOfCnName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfZnName = CursorUtil.getColumnIndexOrThrow(_cursor, "zn_name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSampleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleUrl");
      final int _cursorIndexOfSampleMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMd5");
      final int _cursorIndexOfSampleDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleDirPath");
      final int _cursorIndexOfTemplateNum = CursorUtil.getColumnIndexOrThrow(_cursor, "template_num");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      final AiTabEntity _result;
      // An empty result leaves _result null, which the caller must handle.
      if(_cursor.moveToFirst()) {
        _result = new AiTabEntity();
        _result.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _result.setCnName(_cursor.getString(_cursorIndexOfCnName));
        _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _result.setZnName(_cursor.getString(_cursorIndexOfZnName));
        // getInt would read NULL as 0, so the explicit null check keeps a missing position
        // distinct from a position of 0.
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _result.setPosition(null);
        } else {
          _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        _result.setSampleUrl(_cursor.getString(_cursorIndexOfSampleUrl));
        _result.setSampleMD5(_cursor.getString(_cursorIndexOfSampleMD5));
        _result.setSampleDirPath(_cursor.getString(_cursorIndexOfSampleDirPath));
        if (_cursor.isNull(_cursorIndexOfTemplateNum)) {
          _result.setTemplateNum(null);
        } else {
          _result.setTemplateNum(_cursor.getInt(_cursorIndexOfTemplateNum));
        }
        // show_type is read with getInt and no null check, so a NULL stored by some other path
        // would come back as 0.
        _result.setShowType(_cursor.getInt(_cursorIndexOfShowType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row in cursor order; an empty table yields an empty list, never null.
  @Override
  public List<AiTabEntity> findAll() {
    final String _sql = "SELECT * FROM aiTabEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
      final int _cursorIndexOfCnName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfZnName = CursorUtil.getColumnIndexOrThrow(_cursor, "zn_name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSampleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleUrl");
      final int _cursorIndexOfSampleMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMd5");
      final int _cursorIndexOfSampleDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleDirPath");
      final int _cursorIndexOfTemplateNum = CursorUtil.getColumnIndexOrThrow(_cursor, "template_num");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // The list is sized to the cursor's row count before copying.
      final List<AiTabEntity> _result = new ArrayList<AiTabEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AiTabEntity _item;
        _item = new AiTabEntity();
        _item.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _item.setCnName(_cursor.getString(_cursorIndexOfCnName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setZnName(_cursor.getString(_cursorIndexOfZnName));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        _item.setSampleUrl(_cursor.getString(_cursorIndexOfSampleUrl));
        _item.setSampleMD5(_cursor.getString(_cursorIndexOfSampleMD5));
        _item.setSampleDirPath(_cursor.getString(_cursorIndexOfSampleDirPath));
        if (_cursor.isNull(_cursorIndexOfTemplateNum)) {
          _item.setTemplateNum(null);
        } else {
          _item.setTemplateNum(_cursor.getInt(_cursorIndexOfTemplateNum));
        }
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds the same mask twice, so the filter is show_type & mask = mask; with mask 6, a row of 7
  // matches because 7 & 6 = 6, a row of 4 does not because 4 & 6 = 4, and mask 0 matches every
  // row.
  @Override
  public List<AiTabEntity> findByShowType(final int showType) {
    final String _sql = "SELECT * FROM aiTabEntity  WHERE show_type & ? =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
      final int _cursorIndexOfCnName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfZnName = CursorUtil.getColumnIndexOrThrow(_cursor, "zn_name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSampleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleUrl");
      final int _cursorIndexOfSampleMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMd5");
      final int _cursorIndexOfSampleDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleDirPath");
      final int _cursorIndexOfTemplateNum = CursorUtil.getColumnIndexOrThrow(_cursor, "template_num");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      final List<AiTabEntity> _result = new ArrayList<AiTabEntity>(_cursor.getCount());
      // Each row becomes a new entity built the same way as in findAll, with the same null
      // handling for position and template_num.
      while(_cursor.moveToNext()) {
        final AiTabEntity _item;
        _item = new AiTabEntity();
        _item.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _item.setCnName(_cursor.getString(_cursorIndexOfCnName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setZnName(_cursor.getString(_cursorIndexOfZnName));
        if (_cursor.isNull(_cursorIndexOfPosition)) {
          _item.setPosition(null);
        } else {
          _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        }
        _item.setSampleUrl(_cursor.getString(_cursorIndexOfSampleUrl));
        _item.setSampleMD5(_cursor.getString(_cursorIndexOfSampleMD5));
        _item.setSampleDirPath(_cursor.getString(_cursorIndexOfSampleDirPath));
        if (_cursor.isNull(_cursorIndexOfTemplateNum)) {
          _item.setTemplateNum(null);
        } else {
          _item.setTemplateNum(_cursor.getInt(_cursorIndexOfTemplateNum));
        }
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
