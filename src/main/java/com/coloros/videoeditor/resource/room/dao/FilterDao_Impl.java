/*
 * Persists filter records in the filterEntity table of a Room database and reads them back as
 * FilterEntity objects. The constructor builds one insert adapter, a delete adapter and an update
 * adapter both keyed on _id, and two reusable DELETE statements, all tied to the database passed
 * in. Every write method wraps its work in a transaction that commits only if no exception occurs
 * before setTransactionSuccessful, and returns row ids or affected-row counts. Each read method
 * runs a SELECT through a pooled query object, copies each cursor row column by column into a new
 * entity, and closes the cursor and releases the query in a finally block.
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

import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

// FilterDao实现类，实现数据库操作方法
public final class FilterDao_Impl implements FilterDao {
  /**
   * The database that every adapter and statement below is bound to; it supplies the transactions
   * and query execution for all methods.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole FilterEntity; because of INSERT OR REPLACE, a row that conflicts with a
   * constraint is replaced rather than making the insert fail.
   */
  private final EntityInsertionAdapter<FilterEntity> __insertionAdapterOfFilterEntity;

  // 删除方法
  private final EntityDeletionOrUpdateAdapter<FilterEntity> __deletionAdapterOfFilterEntity;

  // 更新方法
  private final EntityDeletionOrUpdateAdapter<FilterEntity> __updateAdapterOfFilterEntity;

  /**
   * Reusable statement that removes every row whose _id is strictly greater than the value bound
   * at index 1; whoever acquires it must bind that value before executing and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAboveId;

  /**
   * Reusable statement that removes rows whose is_builtin is exactly 1; deleteAllBuiltin acquires
   * and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBuiltin;

  // 构造函数
  public FilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: createQuery supplies the SQL, and bind fills its 17 placeholders from one
    // entity each time a row is written.
    this.__insertionAdapterOfFilterEntity = new EntityInsertionAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders are positional, so the order here must match bind indexes 1 to
        // 17 below. nullif turns an id of 0 into NULL, letting the database pick the key for a new
        // entity, while any other id is written as given: id 0 is sent as NULL, id 5 is stored as
        // 5 and replaces a conflicting row.
        return "INSERT OR REPLACE INTO `filterEntity` (`_id`,`filter_id`,`category_id`,`zh_name`,`ch_name`,`en_name`,`package_id`,`icon_url`,`icon_path`,`file_url`,`file_path`,`download_state`,`type`,`is_builtin`,`remark`,`version`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        // Id, filter id and category id are always bound as integers, even when zero; only index 1
        // goes through nullif in the SQL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFilterId());
        stmt.bindLong(3, value.getCategoryId());
        // Each nullable string is bound as SQL NULL when its getter returns null, so the column
        // holds NULL and reads back as null through getString.
        if (value.getZhName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEnName());
        }
        if (value.getPackageId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPackageId());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIconUrl());
        }
        if (value.getIconPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconPath());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        // Download state, type and the builtin flag are primitive ints bound directly; is_builtin
        // is the value that the builtin query and delete compare with 1.
        stmt.bindLong(12, value.getDownloadState());
        stmt.bindLong(13, value.getType());
        stmt.bindLong(14, value.getIsBuiltin());
        if (value.getRemark() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRemark());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdateTime());
        }
      }
    };
    // Delete adapter: only the entity's id is bound, so every other field of the passed entity is
    // ignored when matching the row.
    this.__deletionAdapterOfFilterEntity = new EntityDeletionOrUpdateAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone; an entity whose id has no row deletes nothing and adds 0 to the
        // returned count.
        return "DELETE FROM `filterEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter: rewrites every column of the row whose _id equals the entity's id.
    this.__updateAdapterOfFilterEntity = new EntityDeletionOrUpdateAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        // _id appears both in SET and in WHERE, so the key is rewritten to the same value; OR
        // REPLACE means a constraint conflict caused by the new values removes the conflicting row
        // instead of aborting the update.
        return "UPDATE OR REPLACE `filterEntity` SET `_id` = ?,`filter_id` = ?,`category_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`package_id` = ?,`icon_url` = ?,`icon_path` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`type` = ?,`is_builtin` = ?,`remark` = ?,`version` = ?,`update_time` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        // Indices 1 to 17 follow the SET list in the same order as the insert binding; unlike
        // insert, id 0 is bound as 0 here, so an entity with id 0 matches only a row whose key is
        // 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFilterId());
        stmt.bindLong(3, value.getCategoryId());
        if (value.getZhName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEnName());
        }
        if (value.getPackageId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPackageId());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIconUrl());
        }
        if (value.getIconPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconPath());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        stmt.bindLong(12, value.getDownloadState());
        stmt.bindLong(13, value.getType());
        stmt.bindLong(14, value.getIsBuiltin());
        if (value.getRemark() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRemark());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdateTime());
        }
        // Index 18 is the WHERE parameter and takes the same id as index 1, so an update never
        // moves a row to a different key.
        stmt.bindLong(18, value.getId());
      }
    };
    // Built once here and shared; acquire hands out the cached compiled statement, which is why
    // every acquire must be followed by release.
    this.__preparedStmtOfDeleteAboveId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound value is compared numerically with _id; binding 10, for example, removes rows
        // with _id 11, 12 and upward but keeps row 10.
        final String _query = "DELETE FROM filterEntity WHERE _id > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBuiltin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The condition is fixed, so nothing has to be bound before execution.
        final String _query = "DELETE FROM filterEntity WHERE is_builtin = 1";
        return _query;
      }
    };
  }

  /**
   * 插入数据
   * @return 插入的ids
   */
  @Override
  public List<Long> insertAll(List<FilterEntity> filters) {
    // Checks that Room is not inside a suspending coroutine transaction, then inserts all entities
    // in one transaction so a failure part way rolls back every row of the batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    List<Long> _result;
    try {
      // insertAndReturnIdsList returns one row id per entity, in the order of the input list.
      _result = __insertionAdapterOfFilterEntity.insertAndReturnIdsList(filters);
      // Marks the transaction to commit; if the insert throws, this line is skipped and
      // endTransaction in finally rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when an exception is thrown, so the transaction is never left open.
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Single-entity form of insertAll with the same transaction pattern, returning the row id the
   * insert produced; for an id of 0 this is the key the database assigned.
   */
  @Override
  public long insert(FilterEntity filter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    long _result;
    try {
      _result = __insertionAdapterOfFilterEntity.insertAndReturnId(filter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Deletes by _id inside a transaction and returns the number of rows removed, 0 when no row has
   * that id.
   */
  @Override
  public int delete(FilterEntity filter) {
    // The count is returned from inside try, so the commit is marked before the finally block ends
    // the transaction.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfFilterEntity.handle(filter);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes all listed entities in one transaction; handleMultiple runs the delete once per entity
   * and sums the affected rows, so for three entities of which one has no stored row the result is
   * 2.
   */
  @Override
  public int deleteAll(List<FilterEntity> filters) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfFilterEntity.handleMultiple(filters);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with the same id inside a transaction and returns the number of rows
   * changed; when no row has that id the result is 0 and nothing is inserted.
   */
  @Override
  public int update(FilterEntity filter) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfFilterEntity.handle(filter);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch update in one transaction; the result is the sum over entities, entities without a
   * stored row add 0, and an exception on any of them rolls back the rest.
   */
  @Override
  public int updateAll(List<FilterEntity> filters) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfFilterEntity.handleMultiple(filters);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all builtin rows in one transaction and returns how many were removed.
   */
  @Override
  public int deleteAllBuiltin() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released in finally after
    // it ends, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBuiltin.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE affected, 0 when no builtin rows
      // exist.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBuiltin.release(_stmt);
    }
  }

  /**
   * Reads the rows whose is_builtin equals 1 and maps each to a new FilterEntity; the result is an
   * empty list, not null, when there are none.
   */
  @Override
  public List<FilterEntity> getAllBuiltin() {
    final String _sql = "SELECT * FROM filterEntity WHERE is_builtin = 1";
    // Takes a query object from Room's pool with 0 arguments; it goes back to the pool through
    // release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as returned instead of a copy held in memory, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // The list is sized from the row count so it does not grow while being filled.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      // Starts before the first row; each pass builds a fresh entity, so no object is shared
      // between list entries.
      while (_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final int _tmpId;
        // Integer columns are read with getInt, so a stored NULL comes back as 0, while the string
        // columns below come back as null for NULL.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpFilterId;
        _tmpFilterId = _cursor.getInt(_cursorIndexOfFilterId);
        _item.setFilterId(_tmpFilterId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _item.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _item.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final String _tmpPackageId;
        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        _item.setPackageId(_tmpPackageId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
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
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getAllBuiltin but without a WHERE clause, so every stored filter is returned;
   * with no ORDER BY, the row order is whatever SQLite yields.
   */
  @Override
  public List<FilterEntity> getAll() {
    final String _sql = "SELECT * FROM filterEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same coroutine-transaction guard as the write methods, applied before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpFilterId;
        _tmpFilterId = _cursor.getInt(_cursorIndexOfFilterId);
        _item.setFilterId(_tmpFilterId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _item.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _item.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final String _tmpPackageId;
        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        _item.setPackageId(_tmpPackageId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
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
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by its filter_id column, not by _id; the int argument is bound as a long into
   * the single placeholder.
   */
  @Override
  public FilterEntity getById(int filterId) {
    // LIKE compares both sides as text; a number contains no % or _, so binding 12 matches a
    // filter_id of 12 and nothing else. With no ORDER BY, which of several matching rows comes
    // first is up to SQLite.
    final String _sql = "SELECT * FROM filterEntity WHERE filter_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, filterId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final FilterEntity _result;
      // Only the first row is mapped and further matches are ignored; an empty result gives null,
      // so callers have to handle null.
      if(_cursor.moveToFirst()) {
        _result = new FilterEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpFilterId;
        _tmpFilterId = _cursor.getInt(_cursorIndexOfFilterId);
        _result.setFilterId(_tmpFilterId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _result.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _result.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _result.setEnName(_tmpEnName);
        final String _tmpPackageId;
        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        _result.setPackageId(_tmpPackageId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _result.setIconPath(_tmpIconPath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _result.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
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
   * Looks up one row whose file_path matches the given path under LIKE.
   */
  @Override
  public FilterEntity getByFilePath(String filePath) {
    // Under LIKE, % and _ in the path act as wildcards and ASCII letters match regardless of case,
    // so a path containing _ also matches the same path with any single character in that
    // position.
    final String _sql = "SELECT * FROM filterEntity WHERE file_path LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL; LIKE against NULL is never true, so no row matches and the
    // method returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final FilterEntity _result;
      // As in getById, only the first matching row becomes the result, and null is returned when
      // nothing matches.
      if(_cursor.moveToFirst()) {
        _result = new FilterEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpFilterId;
        _tmpFilterId = _cursor.getInt(_cursorIndexOfFilterId);
        _result.setFilterId(_tmpFilterId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _result.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _result.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _result.setEnName(_tmpEnName);
        final String _tmpPackageId;
        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        _result.setPackageId(_tmpPackageId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _result.setIconPath(_tmpIconPath);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _result.setIsBuiltin(_tmpIsBuiltin);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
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
      // Same cleanup as the other reads, run whether the lookup found a row, found none, or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
