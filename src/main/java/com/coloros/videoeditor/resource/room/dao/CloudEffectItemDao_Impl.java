/*
 * Stores cloud effect descriptions (three name strings, an icon URL, a version, an update time, a
 * limit type and an effect type) in one SQLite table through Room. The constructor builds insert,
 * delete and update adapters on the shared database. Each write method runs one adapter in its own
 * transaction and commits only if the adapter returns without throwing. The single read method
 * filters rows by effect_type and maps them by column name. Writes replace on key conflicts, and
 * an id of 0 lets SQLite choose the key.
 */
package com.coloros.videoeditor.resource.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CloudEffectItemDao on a single RoomDatabase. Its three adapters are built once in the
 * constructor and shared by all calls.
 */
@SuppressWarnings("unchecked")
public final class CloudEffectItemDao_Impl implements CloudEffectItemDao {
  private final RoomDatabase __db;

  /**
   * Insert adapter. The columns named in its SQL and its bind positions must match one for one.
   */
  private final EntityInsertionAdapter<CloudEffectEntity> __insertionAdapterOfCloudEffectEntity;

  /**
   * Delete adapter, which matches rows on _id only.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEffectEntity> __deletionAdapterOfCloudEffectEntity;

  /**
   * Update adapter, which rewrites all ten columns of the row whose _id matches.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEffectEntity> __updateAdapterOfCloudEffectEntity;

  public CloudEffectItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudEffectEntity = new EntityInsertionAdapter<CloudEffectEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns the key. A nonzero id such as
        // 12 instead replaces the stored row 12 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `cloudEffectEntity` (`_id`,`cloud_effect_id`,`zh_name`,`ch_name`,`en_name`,`icon_url`,`version`,`update_time`,`limit_type`,`effect_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectEntity value) {
        // Positions follow the column list: 1 is _id, 2 to 8 are the effect id and the string
        // fields, 9 is limit_type and 10 is effect_type. Null strings are stored as SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCloudEffectId());
        if (value.getZhName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIconUrl());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdateTime());
        }
        // Both int fields come from primitive getters, so they are always bound and never NULL.
        stmt.bindLong(9, value.getLimitType());
        stmt.bindLong(10, value.getEffectType());
      }
    };
    this.__deletionAdapterOfCloudEffectEntity = new EntityDeletionOrUpdateAdapter<CloudEffectEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cloudEffectEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectEntity value) {
        // Only the id decides which row is removed. The entity's other fields are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCloudEffectEntity = new EntityDeletionOrUpdateAdapter<CloudEffectEntity>(__db) {
      @Override
      public String createQuery() {
        // If the new values clash with another row's unique constraint, OR REPLACE deletes that
        // other row so the update can go through.
        return "UPDATE OR REPLACE `cloudEffectEntity` SET `_id` = ?,`cloud_effect_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`icon_url` = ?,`version` = ?,`update_time` = ?,`limit_type` = ?,`effect_type` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCloudEffectId());
        if (value.getZhName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIconUrl());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdateTime());
        }
        stmt.bindLong(9, value.getLimitType());
        stmt.bindLong(10, value.getEffectType());
        // Parameter 11 is the WHERE key. Because parameter 1 carries the same id, the row keeps
        // its key.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so a failure on any element undoes every insert. The
   * ids come back in list order.
   */
  @Override
  public List<Long> insertAll(List<CloudEffectEntity> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfCloudEffectEntity.insertAndReturnIdsList(t);
      // Skipped when insertion throws, in which case endTransaction in the finally block rolls
      // back instead of committing.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rowid of the row written, which is the key SQLite chose when the entity's id was
   * 0.
   */
  @Override
  public long insert(CloudEffectEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCloudEffectEntity.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the id matched, so a miss gives 0.
   */
  @Override
  public int delete(CloudEffectEntity t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfCloudEffectEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every entity by id in one transaction and returns the total. An empty list returns 0.
   */
  @Override
  public int deleteAll(List<CloudEffectEntity> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfCloudEffectEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were rewritten, which is 0 when no row has the entity's id.
   */
  @Override
  public int update(CloudEffectEntity t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCloudEffectEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sums the rows rewritten across the list. For example, four entities of which three exist
   * return 3.
   */
  @Override
  public int updateAll(List<CloudEffectEntity> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCloudEffectEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row with the given effect_type: possibly empty, never null. The interface calls
   * the parameter effect_type; binding is by position, so the name has no effect.
   */
  @Override
  public List<CloudEffectEntity> findByEffectType(int effectType) {
    // SQLite table names ignore case, so this reaches the same table the adapters write.
    final String _sql = "SELECT * FROM CloudEffectEntity WHERE effect_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // An effect type that no row carries gives an empty list.
    _statement.bindLong(_argIndex, effectType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in SELECT * does not matter. A missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCloudEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_effect_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
      final int _cursorIndexOfEffectType = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_type");
      final List<CloudEffectEntity> _result = new ArrayList<CloudEffectEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEffectEntity _item;
        _item = new CloudEffectEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCloudEffectId;
        _tmpCloudEffectId = _cursor.getInt(_cursorIndexOfCloudEffectId);
        _item.setCloudEffectId(_tmpCloudEffectId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _item.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _item.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpLimitType;
        _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
        _item.setLimitType(_tmpLimitType);
        final int _tmpEffectType;
        _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
        _item.setEffectType(_tmpEffectType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object returns to the shared pool, and this runs on
      // every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
