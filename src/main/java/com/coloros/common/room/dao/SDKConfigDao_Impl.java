/*
 * Stores and reads SDK config entities in the sdkConfigEntity table through Room. The constructor
 * builds three statement adapters. The insert and update adapters bind every column and turn the
 * dependence list into one string, while the delete adapter binds only _id. Each write method runs
 * its adapter inside a transaction that commits only when the call returns normally. findByName
 * runs a pooled one-argument query, maps at most one row back into an entity, and then closes the
 * cursor.
 */
package com.coloros.common.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.common.room.entity.SDKConfigEntity;

import java.util.List;

@SuppressWarnings("unchecked")
public final class SDKConfigDao_Impl implements SDKConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SDKConfigEntity> __insertionAdapterOfSDKConfigEntity;

  private final EntityDeletionOrUpdateAdapter<SDKConfigEntity> __deletionAdapterOfSDKConfigEntity;

  private final EntityDeletionOrUpdateAdapter<SDKConfigEntity> __updateAdapterOfSDKConfigEntity;

  /**
   * One converter instance serves the insert bind, the update bind and the read in findByName, so
   * the string written to dependence_list is read back by the same converter.
   */
  private final SDKConfigEntity.SDKResourceDependenceListConverter __sDKResourceDependenceListConverter = new SDKConfigEntity.SDKResourceDependenceListConverter();

  public SDKConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSDKConfigEntity = new EntityInsertionAdapter<SDKConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a row that clashes on a key or unique column before inserting.
        // nullif(?, 0) stores NULL for an id of 0, so SQLite picks the _id when it is an integer
        // primary key.
        return "INSERT OR REPLACE INTO `sdkConfigEntity` (`_id`,`name`,`version`,`dependence_list`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKConfigEntity value) {
        // Placeholders follow the column list: 1 is _id, 2 is name, 3 is version and 4 is the
        // dependence list. A null string field binds SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        // The dependence list is stored as one converted string, and a null result from the
        // converter leaves the column NULL.
        final String _tmp = __sDKResourceDependenceListConverter.convert(value.getSdkResourceDependenceList());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSDKConfigEntity = new EntityDeletionOrUpdateAdapter<SDKConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are deleted by _id alone, so the other fields of the passed entity do not matter.
        return "DELETE FROM `sdkConfigEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKConfigEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSDKConfigEntity = new EntityDeletionOrUpdateAdapter<SDKConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the entity's own _id, bound again at placeholder 5. OR REPLACE lets
        // the update overwrite another row it would clash with on a unique column.
        return "UPDATE OR REPLACE `sdkConfigEntity` SET `_id` = ?,`name` = ?,`version` = ?,`dependence_list` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKConfigEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        final String _tmp = __sDKResourceDependenceListConverter.convert(value.getSdkResourceDependenceList());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<SDKConfigEntity> entities) {
    // The whole list shares one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every insert back. The ids come back in list order.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSDKConfigEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(SDKConfigEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSDKConfigEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(SDKConfigEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE removed, which is 0 when no row has the
      // entity's _id.
      _total +=__deletionAdapterOfSDKConfigEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(List<SDKConfigEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity and returns the summed count, for example 2
      // when two of three entities still had rows.
      _total +=__deletionAdapterOfSDKConfigEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SDKConfigEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfSDKConfigEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(List<SDKConfigEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfSDKConfigEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SDKConfigEntity findByName(String name) {
    // Without wildcards, LIKE compares the name ignoring ASCII case, so 'abc' also finds 'ABC'. A
    // % or _ inside the name acts as a wildcard.
    final String _sql = "SELECT * FROM sdkConfigEntity WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and LIKE NULL matches no row, so the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading, and a missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSdkResourceDependenceList = CursorUtil.getColumnIndexOrThrow(_cursor, "dependence_list");
      final SDKConfigEntity _result;
      // Only the first matching row is mapped. Other matches are ignored, and no match yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new SDKConfigEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSdkResourceDependenceList);
        final List<SDKConfigEntity.SDKResourceDependence> _tmpSdkResourceDependenceList;
        _tmpSdkResourceDependenceList = __sDKResourceDependenceListConverter.revert(_tmp);
        _result.setSdkResourceDependenceList(_tmpSdkResourceDependenceList);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
