/*
 * Stores rows that tie a cloud effect id to a set of file paths, a file URL, a download state, a
 * version and an update time, all in one SQLite table reached through Room. The constructor builds
 * three statement adapters on the shared database: one for insert, one for delete and one for
 * update. Each write method runs a single adapter inside its own transaction. The three read
 * methods run SELECTs and copy each row onto a new entity through its setters, finding columns by
 * name. Inserts and updates resolve key conflicts by replacing the existing row, and an entity id
 * of 0 lets SQLite choose the key.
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

import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CloudEffectDao on the one RoomDatabase handed to the constructor. The only state it
 * keeps is the database and the three adapters built once from it, and every method shares them.
 */
@SuppressWarnings("unchecked")
public final class CloudEffectDao_Impl implements CloudEffectDao {
  /**
   * Every adapter and query runs against this database, and its beginTransaction and
   * endTransaction calls bracket each write method.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter. Parameters are bound by position, so the column list in its SQL and the order
   * of its bind calls must stay in step.
   */
  private final EntityInsertionAdapter<CloudEffectDealResultEntity> __insertionAdapterOfCloudEffectDealResultEntity;

  /**
   * Delete adapter, which matches rows on _id alone.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEffectDealResultEntity> __deletionAdapterOfCloudEffectDealResultEntity;

  /**
   * Update adapter, which rewrites every column of the row whose _id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEffectDealResultEntity> __updateAdapterOfCloudEffectDealResultEntity;

  public CloudEffectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudEffectDealResultEntity = new EntityInsertionAdapter<CloudEffectDealResultEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the key. For example, a new
        // entity with id 0 gets a fresh key, while an entity with id 7 overwrites the stored row 7
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `cloudEffectDealResultEntity` (`_id`,`cloud_effect_id`,`org_file_path`,`org_src_file_path`,`org_file_system_path`,`temp_file_path`,`output_file_path`,`file_url`,`download_state`,`version`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectDealResultEntity value) {
        // Parameter n fills the nth column named in the INSERT. Ids and ints are bound as longs.
        // Each nullable string is bound as SQL NULL when it is absent, never as an empty string.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCloudEffectId());
        if (value.getOrgFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrgFilePath());
        }
        if (value.getOrgSrcFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrgSrcFilePath());
        }
        if (value.getOrgFileSystemPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrgFileSystemPath());
        }
        if (value.getTempFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTempFilePath());
        }
        if (value.getOutputFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOutputFilePath());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileUrl());
        }
        // download_state comes from a primitive getter, so it always receives a value and is never
        // NULL.
        stmt.bindLong(9, value.getDownloadState());
        if (value.getVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
      }
    };
    this.__deletionAdapterOfCloudEffectDealResultEntity = new EntityDeletionOrUpdateAdapter<CloudEffectDealResultEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the entity's other fields have no effect on which row goes. An
        // id that matches no row deletes nothing and counts as 0.
        return "DELETE FROM `cloudEffectDealResultEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectDealResultEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCloudEffectDealResultEntity = new EntityDeletionOrUpdateAdapter<CloudEffectDealResultEntity>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR REPLACE, if the new values collide with a unique constraint held by
        // another row, that other row is removed instead of the update failing.
        return "UPDATE OR REPLACE `cloudEffectDealResultEntity` SET `_id` = ?,`cloud_effect_id` = ?,`org_file_path` = ?,`org_src_file_path` = ?,`org_file_system_path` = ?,`temp_file_path` = ?,`output_file_path` = ?,`file_url` = ?,`download_state` = ?,`version` = ?,`update_time` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudEffectDealResultEntity value) {
        // Parameters 1 to 11 repeat the insert binding in the same order. Parameter 12 is the
        // WHERE key, so _id is simply set to its own value.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCloudEffectId());
        if (value.getOrgFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrgFilePath());
        }
        if (value.getOrgSrcFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrgSrcFilePath());
        }
        if (value.getOrgFileSystemPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrgFileSystemPath());
        }
        if (value.getTempFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTempFilePath());
        }
        if (value.getOutputFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOutputFilePath());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileUrl());
        }
        stmt.bindLong(9, value.getDownloadState());
        if (value.getVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        // Binding the id a second time picks the target row. An entity with no stored row updates
        // nothing and adds 0 to the total.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so an exception on any element rolls back all of
   * them. The returned ids come back in list order, one per entity.
   */
  @Override
  public List<Long> insertAll(List<CloudEffectDealResultEntity> t) {
    // Room's guard that stops this blocking call from running inside a suspending transaction.
    // Every method here performs it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfCloudEffectDealResultEntity.insertAndReturnIdsList(t);
      // Marks the transaction for commit. If insertion throws, this line is skipped and
      // endTransaction in the finally block rolls everything back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rowid of the row just written. For an entity with id 0, that rowid is the key
   * SQLite chose.
   */
  @Override
  public long insert(CloudEffectDealResultEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCloudEffectDealResultEntity.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * _total starts at 0 and takes the adapter's count of affected rows, so a miss returns 0 rather
   * than throwing.
   */
  @Override
  public int delete(CloudEffectDealResultEntity t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfCloudEffectDealResultEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each entity by its id inside one transaction and returns the summed count. An empty
   * list returns 0.
   */
  @Override
  public int deleteAll(List<CloudEffectDealResultEntity> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfCloudEffectDealResultEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the update touched. That is 0 when no stored row carries the entity's
   * id.
   */
  @Override
  public int update(CloudEffectDealResultEntity t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCloudEffectDealResultEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every entity in one transaction and sums the affected rows. For example, a list of
   * three where only two ids exist returns 2.
   */
  @Override
  public int updateAll(List<CloudEffectDealResultEntity> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCloudEffectDealResultEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row in the table. An empty table gives an empty list, never null.
   */
  @Override
  public List<CloudEffectDealResultEntity> getAll() {
    final String _sql = "SELECT * FROM cloudEffectDealResultEntity";
    // The second argument to acquire is the placeholder count, which is 0 here. The query object
    // comes from a shared pool and is given back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query cannot be cancelled partway.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCloudEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_effect_id");
      final int _cursorIndexOfOrgFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_path");
      final int _cursorIndexOfOrgSrcFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_src_file_path");
      final int _cursorIndexOfOrgFileSystemPath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_system_path");
      final int _cursorIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_file_path");
      final int _cursorIndexOfOutputFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "output_file_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // The list is sized to the cursor's row count up front, so it does not need to grow while
      // rows are added.
      final List<CloudEffectDealResultEntity> _result = new ArrayList<CloudEffectDealResultEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEffectDealResultEntity _item;
        _item = new CloudEffectDealResultEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCloudEffectId;
        _tmpCloudEffectId = _cursor.getInt(_cursorIndexOfCloudEffectId);
        _item.setCloudEffectId(_tmpCloudEffectId);
        final String _tmpOrgFilePath;
        _tmpOrgFilePath = _cursor.getString(_cursorIndexOfOrgFilePath);
        _item.setOrgFilePath(_tmpOrgFilePath);
        final String _tmpOrgSrcFilePath;
        _tmpOrgSrcFilePath = _cursor.getString(_cursorIndexOfOrgSrcFilePath);
        _item.setOrgSrcFilePath(_tmpOrgSrcFilePath);
        final String _tmpOrgFileSystemPath;
        _tmpOrgFileSystemPath = _cursor.getString(_cursorIndexOfOrgFileSystemPath);
        _item.setOrgFileSystemPath(_tmpOrgFileSystemPath);
        final String _tmpTempFilePath;
        _tmpTempFilePath = _cursor.getString(_cursorIndexOfTempFilePath);
        _item.setTempFilePath(_tmpTempFilePath);
        final String _tmpOutputFilePath;
        _tmpOutputFilePath = _cursor.getString(_cursorIndexOfOutputFilePath);
        _item.setOutputFilePath(_tmpOutputFilePath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query object is released. Neither may be used
      // after this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches rows on both org_file_path and cloud_effect_id. If several rows match, only the first
   * the cursor returns is mapped; no ORDER BY fixes which one that is. No match returns null.
   */
  @Override
  public CloudEffectDealResultEntity findByKeyAndType(String orgKey, int cloudEffectId) {
    // This table name differs in case from the one in the insert SQL. SQLite table names are
    // case-insensitive, so both refer to the same table.
    final String _sql = "SELECT * FROM CloudEffectDealResultEntity WHERE org_file_path = ? AND cloud_effect_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null orgKey binds NULL, and org_file_path = NULL is never true in SQL. In that case the
    // lookup returns null even for rows whose path is NULL.
    if (orgKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orgKey);
    }
    // Placeholders are numbered from 1 in the order they appear in the SQL: 1 is the path and 2 is
    // the effect id.
    _argIndex = 2;
    _statement.bindLong(_argIndex, cloudEffectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCloudEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_effect_id");
      final int _cursorIndexOfOrgFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_path");
      final int _cursorIndexOfOrgSrcFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_src_file_path");
      final int _cursorIndexOfOrgFileSystemPath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_system_path");
      final int _cursorIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_file_path");
      final int _cursorIndexOfOutputFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "output_file_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final CloudEffectDealResultEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch.
      if(_cursor.moveToFirst()) {
        _result = new CloudEffectDealResultEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpCloudEffectId;
        _tmpCloudEffectId = _cursor.getInt(_cursorIndexOfCloudEffectId);
        _result.setCloudEffectId(_tmpCloudEffectId);
        final String _tmpOrgFilePath;
        _tmpOrgFilePath = _cursor.getString(_cursorIndexOfOrgFilePath);
        _result.setOrgFilePath(_tmpOrgFilePath);
        final String _tmpOrgSrcFilePath;
        _tmpOrgSrcFilePath = _cursor.getString(_cursorIndexOfOrgSrcFilePath);
        _result.setOrgSrcFilePath(_tmpOrgSrcFilePath);
        final String _tmpOrgFileSystemPath;
        _tmpOrgFileSystemPath = _cursor.getString(_cursorIndexOfOrgFileSystemPath);
        _result.setOrgFileSystemPath(_tmpOrgFileSystemPath);
        final String _tmpTempFilePath;
        _tmpTempFilePath = _cursor.getString(_cursorIndexOfTempFilePath);
        _result.setTempFilePath(_tmpTempFilePath);
        final String _tmpOutputFilePath;
        _tmpOutputFilePath = _cursor.getString(_cursorIndexOfOutputFilePath);
        _result.setOutputFilePath(_tmpOutputFilePath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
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

  /**
   * Follows the same steps as findByKeyAndType but matches on output_file_path alone. A null
   * dstPath binds NULL and so matches no row. When several rows share the path, only the first is
   * returned.
   */
  @Override
  public CloudEffectDealResultEntity findByKey(String dstPath) {
    final String _sql = "SELECT * FROM CloudEffectDealResultEntity WHERE output_file_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dstPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dstPath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCloudEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_effect_id");
      final int _cursorIndexOfOrgFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_path");
      final int _cursorIndexOfOrgSrcFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_src_file_path");
      final int _cursorIndexOfOrgFileSystemPath = CursorUtil.getColumnIndexOrThrow(_cursor, "org_file_system_path");
      final int _cursorIndexOfTempFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_file_path");
      final int _cursorIndexOfOutputFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "output_file_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final CloudEffectDealResultEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new CloudEffectDealResultEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpCloudEffectId;
        _tmpCloudEffectId = _cursor.getInt(_cursorIndexOfCloudEffectId);
        _result.setCloudEffectId(_tmpCloudEffectId);
        final String _tmpOrgFilePath;
        _tmpOrgFilePath = _cursor.getString(_cursorIndexOfOrgFilePath);
        _result.setOrgFilePath(_tmpOrgFilePath);
        final String _tmpOrgSrcFilePath;
        _tmpOrgSrcFilePath = _cursor.getString(_cursorIndexOfOrgSrcFilePath);
        _result.setOrgSrcFilePath(_tmpOrgSrcFilePath);
        final String _tmpOrgFileSystemPath;
        _tmpOrgFileSystemPath = _cursor.getString(_cursorIndexOfOrgFileSystemPath);
        _result.setOrgFileSystemPath(_tmpOrgFileSystemPath);
        final String _tmpTempFilePath;
        _tmpTempFilePath = _cursor.getString(_cursorIndexOfTempFilePath);
        _result.setTempFilePath(_tmpTempFilePath);
        final String _tmpOutputFilePath;
        _tmpOutputFilePath = _cursor.getString(_cursorIndexOfOutputFilePath);
        _result.setOutputFilePath(_tmpOutputFilePath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, and this happens on
      // every path, including a throw while mapping.
      _cursor.close();
      _statement.release();
    }
  }
}
