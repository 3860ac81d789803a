/*
 * Stores and reads SDK resource entities in the sdkResourceEntity table through Room. The
 * constructor builds insert, update and delete statement adapters. Insert and update bind all nine
 * columns in the same order and turn the resource path map into a JSON string with
 * StringMapConverter, while delete binds only _id. Each write method runs its adapter in a
 * transaction that commits only when the call returns normally. findAll and findByName run pooled
 * queries, rebuild each entity column by column while reverting the map string, and then close the
 * cursor and release the statement.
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

import com.coloros.common.room.converter.StringMapConverter;
import com.coloros.common.room.entity.SDKResourceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class SDKResourceDao_Impl implements SDKResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SDKResourceEntity> __insertionAdapterOfSDKResourceEntity;

  private final EntityDeletionOrUpdateAdapter<SDKResourceEntity> __deletionAdapterOfSDKResourceEntity;

  private final EntityDeletionOrUpdateAdapter<SDKResourceEntity> __updateAdapterOfSDKResourceEntity;

  /**
   * The same StringMapConverter writes resource_map in the adapters and reads it back in both
   * queries. A NULL or empty column reverts to a null map, not an empty one.
   */
  private final StringMapConverter __stringMapConverter = new StringMapConverter();

  public SDKResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSDKResourceEntity = new EntityInsertionAdapter<SDKResourceEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes a row that clashes on a key or unique column and inserts this one
        // instead. nullif(?, 0) stores NULL for an id of 0, letting SQLite pick the _id when it is
        // an integer primary key.
        return "INSERT OR REPLACE INTO `sdkResourceEntity` (`_id`,`name`,`type`,`version`,`url_zip`,`zipMd5`,`updateTime`,`download_state`,`resource_map`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKResourceEntity value) {
        // Placeholders follow the column list: 1 _id, 2 name, 3 type, 4 version, 5 url_zip from
        // getZipUrl, 6 zipMd5 from getMd5, 7 updateTime, 8 download_state and 9 resource_map. Any
        // null string field binds SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getZipUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getZipUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMd5());
        }
        // updateTime is stored as text, exactly as the entity holds it.
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        // The download state has no null check and is bound as an integer value.
        stmt.bindLong(8, value.getDownloadState());
        // The path map becomes one JSON string through JsonUtil, and if that yields null the
        // column is left NULL.
        final String _tmp = __stringMapConverter.convert(value.getResourcePathMap());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSDKResourceEntity = new EntityDeletionOrUpdateAdapter<SDKResourceEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on _id only, so an entity carrying just the right id is enough to
        // remove its row.
        return "DELETE FROM `sdkResourceEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKResourceEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSDKResourceEntity = new EntityDeletionOrUpdateAdapter<SDKResourceEntity>(__db) {
      @Override
      public String createQuery() {
        // WHERE uses the entity's own _id, bound again at placeholder 10, so the row keeps its id.
        // OR REPLACE lets the update overwrite another row it would clash with on a unique column.
        return "UPDATE OR REPLACE `sdkResourceEntity` SET `_id` = ?,`name` = ?,`type` = ?,`version` = ?,`url_zip` = ?,`zipMd5` = ?,`updateTime` = ?,`download_state` = ?,`resource_map` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SDKResourceEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getZipUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getZipUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMd5());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        stmt.bindLong(8, value.getDownloadState());
        final String _tmp = __stringMapConverter.convert(value.getResourcePathMap());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<SDKResourceEntity> entities) {
    // All inserts share one transaction. If one throws, setTransactionSuccessful is never reached
    // and endTransaction rolls back the whole batch. The ids come back in list order.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSDKResourceEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(SDKResourceEntity entity) {
    // Room's check fails here when this blocking call is made from inside one of its suspending
    // transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSDKResourceEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(SDKResourceEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, so 0 means no row had that _id.
      _total +=__deletionAdapterOfSDKResourceEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(List<SDKResourceEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple deletes each entity in turn within this one transaction and returns the
      // summed count, for example 2 when one of three ids was already gone.
      _total +=__deletionAdapterOfSDKResourceEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SDKResourceEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 1 when a row with the entity's _id was rewritten and 0 when there is none. An
      // UPDATE never inserts a missing row.
      _total +=__updateAdapterOfSDKResourceEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(List<SDKResourceEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counts are summed over the list, so the result is 3 when all three entities have rows.
      _total +=__updateAdapterOfSDKResourceEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SDKResourceEntity> findAll() {
    final String _sql = "SELECT * FROM sdkResourceEntity";
    // The query takes no arguments, so the pooled statement is acquired with 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name once, before the loop, and a missing column throws
      // rather than misreading a field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url_zip");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "zipMd5");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfResourcePathMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_map");
      // The list is sized from the row count, and an empty table returns an empty list, never
      // null.
      final List<SDKResourceEntity> _result = new ArrayList<SDKResourceEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so each row is visited once, in the order the
      // query returns them.
      while(_cursor.moveToNext()) {
        final SDKResourceEntity _item;
        _item = new SDKResourceEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfResourcePathMap);
        final Map<String, String> _tmpResourcePathMap;
        _tmpResourcePathMap = __stringMapConverter.revert(_tmp);
        _item.setResourcePathMap(_tmpResourcePathMap);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so both happen even if a row
      // fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SDKResourceEntity findByName(String name) {
    // Without wildcards, LIKE compares the name ignoring ASCII case, so 'abc' matches 'ABC'. A %
    // or _ in the name acts as a wildcard and may match several rows.
    final String _sql = "SELECT * FROM sdkResourceEntity WHERE name LIKE ?";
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url_zip");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "zipMd5");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfResourcePathMap = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_map");
      final SDKResourceEntity _result;
      // Only the first matching row becomes the result. Later matches are ignored, and no match
      // yields null.
      if(_cursor.moveToFirst()) {
        _result = new SDKResourceEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _result.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfResourcePathMap);
        final Map<String, String> _tmpResourcePathMap;
        _tmpResourcePathMap = __stringMapConverter.revert(_tmp);
        _result.setResourcePathMap(_tmpResourcePathMap);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Releasing the statement returns it to Room's pool for reuse by later queries.
      _cursor.close();
      _statement.release();
    }
  }
}
