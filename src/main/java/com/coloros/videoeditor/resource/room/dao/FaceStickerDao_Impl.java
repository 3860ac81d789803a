/*
 * Stores and loads face sticker entities in the `faceStickerEntity` table of a Room database. The
 * constructor builds the insert, delete, update and built-in delete statements once, over the same
 * database. Each insert, delete and update method runs one of those adapters inside its own
 * transaction. The two read methods build a query, walk the resulting cursor and copy every column
 * into a new entity through its setters. The column lists in the SQL text must stay in step with
 * the bind indices and the column names read back, or values land in the wrong columns.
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

import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

import java.util.ArrayList;
import java.util.List;

public final class FaceStickerDao_Impl implements FaceStickerDao {
  /**
   * The single database every method runs against; the adapters below are built over it, so they
   * share its connection and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Writes every column with `INSERT OR REPLACE`, so a key that is already present overwrites the
   * stored row instead of failing.
   */
  private final EntityInsertionAdapter<FaceStickerEntity> __insertionAdapterOfFaceStickerEntity;

  /**
   * Removes a row by its `_id` only; all other entity fields are ignored when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<FaceStickerEntity> __deletionAdapterOfFaceStickerEntity;

  /**
   * Rewrites every column of the row whose `_id` equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<FaceStickerEntity> __updateAdapterOfFaceStickerEntity;

  /**
   * A reusable statement that clears all rows flagged as built-in; Room shares one compiled
   * statement for repeated calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBuiltin;

  public FaceStickerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceStickerEntity = new EntityInsertionAdapter<FaceStickerEntity>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL. A new entity with id 0 therefore leaves `_id`
        // for the database to assign, while an entity with id 7 writes 7 and replaces any existing
        // row 7.
        return "INSERT OR REPLACE INTO `faceStickerEntity` (`_id`,`face_sticker_id`,`icon_url`,`pathway_icon_url`,`file_url`,`file_path`,`download_state`,`version`,`update_time`,`categoryId`,`duration`,`is_builtin`,`zhName`,`chName`,`enName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceStickerEntity value) {
        // Bind indices 1 to 15 follow the column order of the INSERT text exactly. Reordering
        // either one without the other would put values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStickerId());
        // Each nullable String is routed to `bindNull`, because `bindString` is not given null; an
        // unset icon URL is stored as SQL NULL.
        if (value.getIconUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIconUrl());
        }
        if (value.getPathwayIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPathwayIconUrl());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        // Primitive fields such as download state cannot be null, so they are bound directly with
        // `bindLong`.
        stmt.bindLong(7, value.getDownloadState());
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdateTime());
        }
        stmt.bindLong(10, value.getCategoryId());
        stmt.bindLong(11, value.getDuration());
        // The built-in flag is stored as an integer; only a value of exactly 1 is matched by the
        // built-in delete statement.
        stmt.bindLong(12, value.getIsBuiltin());
        if (value.getZhName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEnName());
        }
      }
    };
    this.__deletionAdapterOfFaceStickerEntity = new EntityDeletionOrUpdateAdapter<FaceStickerEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `faceStickerEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceStickerEntity value) {
        // The only parameter is the key. An entity whose id matches no row deletes nothing and
        // counts as 0.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFaceStickerEntity = new EntityDeletionOrUpdateAdapter<FaceStickerEntity>(__db) {
      @Override
      public String createQuery() {
        // `OR REPLACE` makes a uniqueness conflict caused by the new values remove the conflicting
        // row rather than abort the update.
        return "UPDATE OR REPLACE `faceStickerEntity` SET `_id` = ?,`face_sticker_id` = ?,`icon_url` = ?,`pathway_icon_url` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`version` = ?,`update_time` = ?,`categoryId` = ?,`duration` = ?,`is_builtin` = ?,`zhName` = ?,`chName` = ?,`enName` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceStickerEntity value) {
        // Indices 1 to 15 mirror the insert binding. This includes `_id`, which is set to the same
        // value it is matched on.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStickerId());
        if (value.getIconUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIconUrl());
        }
        if (value.getPathwayIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPathwayIconUrl());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        stmt.bindLong(7, value.getDownloadState());
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdateTime());
        }
        stmt.bindLong(10, value.getCategoryId());
        stmt.bindLong(11, value.getDuration());
        stmt.bindLong(12, value.getIsBuiltin());
        if (value.getZhName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEnName());
        }
        // Index 16 fills the WHERE clause, so the entity's own id selects the row to overwrite.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteBuiltin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only rows whose `is_builtin` equals 1; any other value keeps the row.
        final String _query = "DELETE FROM faceStickerEntity WHERE is_builtin = 1";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<FaceStickerEntity> items) {
    // Room's check that this blocking call is not being made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the whole list in one transaction and returns the row ids in list order. If any
      // insert throws, the transaction is not marked successful and the batch rolls back.
      List<Long> _result = __insertionAdapterOfFaceStickerEntity.insertAndReturnIdsList(items);
      // Marks success before returning; without this call, the `endTransaction` in the finally
      // block would roll the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception, committing or rolling back, so the transaction is
      // never left open.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final FaceStickerEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row, which is the key the database
      // assigned when the id was 0.
      long _result = __insertionAdapterOfFaceStickerEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final FaceStickerEntity item) {
    __db.assertNotSuspendingTransaction();
    // Counts the rows actually affected, so a caller can tell a missing row (0) from a deleted one
    // (1).
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfFaceStickerEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<FaceStickerEntity> items) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // `handleMultiple` runs the delete once per entity and sums the affected counts. With three
      // entities where one id is absent, the result is 2.
      _total +=__deletionAdapterOfFaceStickerEntity.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FaceStickerEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Yields 1 when a row with the entity's id exists and 0 otherwise; nothing is inserted for a
      // missing id.
      _total +=__updateAdapterOfFaceStickerEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<FaceStickerEntity> items) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Sums per-entity update counts inside one transaction, so a failure part-way leaves no
      // entity updated.
      _total +=__updateAdapterOfFaceStickerEntity.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FaceStickerEntity> getAll() {
    final String _sql = "SELECT * FROM faceStickerEntity";
    // Takes a pooled query with zero arguments; it must be released in the finally block to return
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal, so rows are
    // read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop. A renamed or missing column throws
      // here rather than returning wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "face_sticker_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfPathwayIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pathway_icon_url");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zhName");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "chName");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "enName");
      // Sizes the list to the row count up front so it does not grow while rows are added.
      final List<FaceStickerEntity> _result = new ArrayList<FaceStickerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FaceStickerEntity _item;
        _item = new FaceStickerEntity();
        final int _tmpId;
        // `_id` is read back as an int even though it is bound with `bindLong`, so keys beyond int
        // range would not round-trip.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpStickerId;
        _tmpStickerId = _cursor.getInt(_cursorIndexOfStickerId);
        _item.setStickerId(_tmpStickerId);
        final String _tmpIconUrl;
        // `getString` yields null for SQL NULL, so a null URL written by the binder comes back as
        // null.
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpPathwayIconUrl;
        _tmpPathwayIconUrl = _cursor.getString(_cursorIndexOfPathwayIconUrl);
        _item.setPathwayIconUrl(_tmpPathwayIconUrl);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final long _tmpDuration;
        // Duration is the one field read as a long, matching the long the binder writes.
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _item.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _item.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FaceStickerEntity getById(final int stickerId) {
    // Filters on `face_sticker_id`, not on the `_id` key, so the argument is the sticker id.
    final String _sql = "SELECT * FROM faceStickerEntity WHERE face_sticker_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the sticker id to the single placeholder, which is at index 1.
    _statement.bindLong(_argIndex, stickerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "face_sticker_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfPathwayIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pathway_icon_url");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zhName");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "chName");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "enName");
      final FaceStickerEntity _result;
      // Only the first row is mapped. If several rows share a sticker id, the others are ignored,
      // and which one comes first follows SQLite's unspecified result order.
      if(_cursor.moveToFirst()) {
        _result = new FaceStickerEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpStickerId;
        _tmpStickerId = _cursor.getInt(_cursorIndexOfStickerId);
        _result.setStickerId(_tmpStickerId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpPathwayIconUrl;
        _tmpPathwayIconUrl = _cursor.getString(_cursorIndexOfPathwayIconUrl);
        _result.setPathwayIconUrl(_tmpPathwayIconUrl);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _result.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _result.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _result.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _result.setEnName(_tmpEnName);
      } else {
        // No matching row gives null, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
