/*
 * Implements the background DAO on a Room database. The constructor builds three reusable
 * statement adapters: insert-or-replace, delete by _id, and update by _id. Every write method runs
 * its adapter inside its own transaction on the shared database. The two queries read the
 * backgroundDataEntity table through a cursor and copy each row, column by column, into a new
 * BackgroundDataEntity. The SQL column lists, the bind positions and the entity's getters and
 * setters must stay in step. The entity's type field is not among the columns, so rows read back
 * keep that field's default.
 */
package com.coloros.videoeditor.background.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.background.data.BackgroundDataEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BackgroundDao_Impl implements BackgroundDao {
  /**
   * The single database that every adapter, transaction and query in this class uses.
   */
  private final RoomDatabase __db;

  /**
   * Reused for insert and insertAll; an _id that already exists in the table has its row replaced
   * rather than causing a failure.
   */
  private final EntityInsertionAdapter<BackgroundDataEntity> __insertionAdapterOfBackgroundDataEntity;

  private final EntityDeletionOrUpdateAdapter<BackgroundDataEntity> __deletionAdapterOfBackgroundDataEntity;

  private final EntityDeletionOrUpdateAdapter<BackgroundDataEntity> __updateAdapterOfBackgroundDataEntity;

  /**
   * All three adapters are bound to the database passed in, so every statement runs against the
   * same connection pool and transactions.
   */
  public BackgroundDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackgroundDataEntity = new EntityInsertionAdapter<BackgroundDataEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a dataId of 0 as NULL, so a new entity that still has the default 0
        // does not claim key 0 and the database picks the key. Any other dataId, for example 5, is
        // written as given, and OR REPLACE overwrites an existing row 5.
        return "INSERT OR REPLACE INTO `backgroundDataEntity` (`_id`,`background_id`,`source_path`,`source_dir`,`thumbnail_url`,`background_url`,`background_order`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackgroundDataEntity value) {
        // Bind positions 1 to 7 follow the column order written in the INSERT text above;
        // reordering one without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getDataId());
        stmt.bindLong(2, value.getBackgroundId());
        // Null string fields are bound as SQL NULL instead of going through bindString, and the
        // same pattern repeats for each nullable text column below.
        if (value.getSourcePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourcePath());
        }
        if (value.getSourceDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceDir());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnailUrl());
        }
        if (value.getBackgroundUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBackgroundUrl());
        }
        stmt.bindLong(7, value.getBackgroundOrder());
      }
    };
    this.__deletionAdapterOfBackgroundDataEntity = new EntityDeletionOrUpdateAdapter<BackgroundDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so the entity's other fields play no part; an entity whose dataId
        // matches no row deletes nothing and counts 0.
        return "DELETE FROM `backgroundDataEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackgroundDataEntity value) {
        stmt.bindLong(1, value.getDataId());
      }
    };
    this.__updateAdapterOfBackgroundDataEntity = new EntityDeletionOrUpdateAdapter<BackgroundDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is set, including _id, but the row is found by the same _id, so the key
        // itself stays unchanged; OR REPLACE settles any constraint clash by replacing the
        // clashing row.
        return "UPDATE OR REPLACE `backgroundDataEntity` SET `_id` = ?,`background_id` = ?,`source_path` = ?,`source_dir` = ?,`thumbnail_url` = ?,`background_url` = ?,`background_order` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackgroundDataEntity value) {
        stmt.bindLong(1, value.getDataId());
        stmt.bindLong(2, value.getBackgroundId());
        if (value.getSourcePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourcePath());
        }
        if (value.getSourceDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceDir());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnailUrl());
        }
        if (value.getBackgroundUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBackgroundUrl());
        }
        stmt.bindLong(7, value.getBackgroundOrder());
        // The eighth parameter is the WHERE key and uses the same dataId as position 1.
        stmt.bindLong(8, value.getDataId());
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<BackgroundDataEntity> list) {
    // Room's check that this blocking call is not made from inside a suspending transaction; the
    // check throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The whole list is written in one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row. The returned ids follow the order of the
    // list.
    try {
      List<Long> _result = __insertionAdapterOfBackgroundDataEntity.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final BackgroundDataEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replaced row.
      long _result = __insertionAdapterOfBackgroundDataEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final BackgroundDataEntity item) {
    __db.assertNotSuspendingTransaction();
    // Counts rows changed; handle returns 0 when no row has the entity's _id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfBackgroundDataEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<BackgroundDataEntity> list) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed across the list in one transaction, so a failure
      // partway leaves no deletions.
      _total +=__deletionAdapterOfBackgroundDataEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BackgroundDataEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Yields 1 when a row with that _id exists and 0 otherwise; the update never inserts a
      // missing row.
      _total +=__updateAdapterOfBackgroundDataEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<BackgroundDataEntity> list) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The total is the sum over all items; items whose _id is absent add 0.
      _total +=__updateAdapterOfBackgroundDataEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BackgroundDataEntity> getAll() {
    // There is no ORDER BY, so the list comes back in table order and is not sorted by
    // background_order.
    final String _sql = "SELECT * FROM backgroundDataEntity";
    // The query takes no arguments; the statement is taken from Room's pool and must be released
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the loop; a missing column throws here
      // instead of reading wrong data.
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBackgroundId = CursorUtil.getColumnIndexOrThrow(_cursor, "background_id");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfSourceDir = CursorUtil.getColumnIndexOrThrow(_cursor, "source_dir");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "background_url");
      final int _cursorIndexOfBackgroundOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "background_order");
      // The row count sets the initial capacity; an empty table gives an empty list, never null.
      final List<BackgroundDataEntity> _result = new ArrayList<BackgroundDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BackgroundDataEntity _item;
        _item = new BackgroundDataEntity();
        final int _tmpDataId;
        // The key is read as an int to match the entity's field.
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.setDataId(_tmpDataId);
        final int _tmpBackgroundId;
        _tmpBackgroundId = _cursor.getInt(_cursorIndexOfBackgroundId);
        _item.setBackgroundId(_tmpBackgroundId);
        final String _tmpSourcePath;
        // getString returns null for a NULL column, so null text fields round-trip unchanged.
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpSourceDir;
        _tmpSourceDir = _cursor.getString(_cursorIndexOfSourceDir);
        _item.setSourceDir(_tmpSourceDir);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpBackgroundUrl;
        _tmpBackgroundUrl = _cursor.getString(_cursorIndexOfBackgroundUrl);
        _item.setBackgroundUrl(_tmpBackgroundUrl);
        final int _tmpBackgroundOrder;
        _tmpBackgroundOrder = _cursor.getInt(_cursorIndexOfBackgroundOrder);
        _item.setBackgroundOrder(_tmpBackgroundOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BackgroundDataEntity findByBackgroundId(final int backgroundId) {
    // The id is bound as a long and compared with LIKE; if several rows match, only the first one
    // is used.
    final String _sql = "SELECT * FROM backgroundDataEntity WHERE background_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, backgroundId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBackgroundId = CursorUtil.getColumnIndexOrThrow(_cursor, "background_id");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfSourceDir = CursorUtil.getColumnIndexOrThrow(_cursor, "source_dir");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "background_url");
      final int _cursorIndexOfBackgroundOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "background_order");
      final BackgroundDataEntity _result;
      // moveToFirst maps only the first row and ignores any further rows.
      if(_cursor.moveToFirst()) {
        _result = new BackgroundDataEntity();
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _result.setDataId(_tmpDataId);
        final int _tmpBackgroundId;
        _tmpBackgroundId = _cursor.getInt(_cursorIndexOfBackgroundId);
        _result.setBackgroundId(_tmpBackgroundId);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _result.setSourcePath(_tmpSourcePath);
        final String _tmpSourceDir;
        _tmpSourceDir = _cursor.getString(_cursorIndexOfSourceDir);
        _result.setSourceDir(_tmpSourceDir);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _result.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpBackgroundUrl;
        _tmpBackgroundUrl = _cursor.getString(_cursorIndexOfBackgroundUrl);
        _result.setBackgroundUrl(_tmpBackgroundUrl);
        final int _tmpBackgroundOrder;
        _tmpBackgroundOrder = _cursor.getInt(_cursorIndexOfBackgroundOrder);
        _result.setBackgroundOrder(_tmpBackgroundOrder);
      } else {
        // No matching row yields null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
