/*
 * Maps TemplateEntity objects to and from rows of the templateEntity table in a RoomDatabase. The
 * constructor builds one insert adapter, one delete adapter, one update adapter and several
 * reusable SQL statements, all tied to the same database. Each write method wraps its adapter or
 * statement call in its own transaction, so the work is committed only if it finishes without
 * throwing. Each read method takes a pooled query and copies every cursor row field by field into
 * a new TemplateEntity. It then closes the cursor and returns the query to its pool. Reads filter
 * by the is_builtin flag, by bitmask tests on show_type and download_state, or by template_id, and
 * sort by the sort column or by last click time.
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

import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TemplateDao over the single RoomDatabase passed to the constructor. The adapters and
 * statements built there are kept in final fields and reused on every call rather than rebuilt per
 * call.
 */
public final class TemplateDao_Impl implements TemplateDao {
  /**
   * Database that every adapter, statement and query here runs against. It also supplies the
   * begin, mark-successful and end transaction calls that bracket each write method.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE. Used by insert and insertAll, which return the
   * row ids it reports.
   */
  private final EntityInsertionAdapter<TemplateEntity> __insertionAdapterOfTemplateEntity;

  /**
   * Deletes by the entity's _id alone; every other field of the passed entity is ignored. Shared
   * by delete and deleteAll.
   */
  private final EntityDeletionOrUpdateAdapter<TemplateEntity> __deletionAdapterOfTemplateEntity;

  /**
   * Rewrites every column of the row whose _id equals the entity's id. Shared by update and
   * updateAll.
   */
  private final EntityDeletionOrUpdateAdapter<TemplateEntity> __updateAdapterOfTemplateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAfterId;

  /**
   * Removes rows by template_id rather than by _id, so one call can remove several rows that share
   * a template id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTemplateId;

  /**
   * Holds a DELETE statement that removes every row whose is_builtin is 1; count() runs it and
   * returns the number of rows removed.
   */
  private final SharedSQLiteStatement __preparedStmtOfCount;

  /**
   * Creates every adapter and statement against the given database. Their SQL is only returned
   * from createQuery, not compiled here, so the constructor itself runs no query.
   */
  public TemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateEntity = new EntityInsertionAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into SQL NULL, leaving the key to the database; any other
        // id is written as given. For example, id 0 inserts NULL, while id 7 writes _id 7. A row
        // that conflicts with a uniqueness constraint is removed first under OR REPLACE, and the
        // new row is written in its place.
        return "INSERT OR REPLACE INTO `templateEntity` (`_id`,`template_id`,`zh_name`,`ch_name`,`en_name`,`icon_url`,`icon_path`,`zip_file_url`,`zip_file_path`,`directory_path`,`theme`,`song_id`,`download_state`,`is_builtin`,`remark`,`version`,`update_time`,`is_movie`,`sort`,`ai_tab_id`,`last_click_time_mills`,`show_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        // Binding order must match the column list in createQuery: index 1 is _id, 2 is
        // template_id, and so on up to 22 for show_type. Shifting one index moves every later
        // value into the wrong column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTemplateId());
        // Each nullable text field takes an explicit bindNull branch, so a missing value is stored
        // as SQL NULL rather than passed to bindString.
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
        if (value.getIconPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIconPath());
        }
        if (value.getZipFileUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipFileUrl());
        }
        if (value.getZipFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getZipFilePath());
        }
        if (value.getDirectoryPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDirectoryPath());
        }
        if (value.getTheme() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTheme());
        }
        // Song id, download state and the builtin flag are bound as plain integers with no null
        // branch.
        stmt.bindLong(12, value.getSongId());
        stmt.bindLong(13, value.getDownloadState());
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
        // The movie flag and sort value are also bound as integers. The sort column later orders
        // most of the list queries.
        stmt.bindLong(18, value.getIsMovie());
        stmt.bindLong(19, value.getSort());
        if (value.getAiTabId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAiTabId());
        }
        // Last click time is the one nullable numeric field. Null is stored as SQL NULL, which
        // every read maps back to null. The recent-templates query also skips such rows, because
        // NULL > 0 is not true.
        if (value.getLastClickTimeMills() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getLastClickTimeMills());
        }
        stmt.bindLong(22, value.getShowType());
      }
    };
    this.__deletionAdapterOfTemplateEntity = new EntityDeletionOrUpdateAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // The placeholder is the only value bound, so deletion depends on nothing but the id.
        return "DELETE FROM `templateEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        // An entity whose id matches no row deletes nothing and adds 0 to the caller's total.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTemplateEntity = new EntityDeletionOrUpdateAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // The statement has 23 placeholders: 22 for the SET list, in the same order as the insert,
        // and a 23rd for the WHERE key. OR REPLACE resolves a uniqueness conflict caused by the
        // new values by removing the conflicting row.
        return "UPDATE OR REPLACE `templateEntity` SET `_id` = ?,`template_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`icon_url` = ?,`icon_path` = ?,`zip_file_url` = ?,`zip_file_path` = ?,`directory_path` = ?,`theme` = ?,`song_id` = ?,`download_state` = ?,`is_builtin` = ?,`remark` = ?,`version` = ?,`update_time` = ?,`is_movie` = ?,`sort` = ?,`ai_tab_id` = ?,`last_click_time_mills` = ?,`show_type` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        // Indexes 1 to 22 follow exactly the insert binder's order and null handling. A column
        // added to one binder must be added to the other at the same position.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTemplateId());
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
        if (value.getIconPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIconPath());
        }
        if (value.getZipFileUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipFileUrl());
        }
        if (value.getZipFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getZipFilePath());
        }
        if (value.getDirectoryPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDirectoryPath());
        }
        if (value.getTheme() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTheme());
        }
        stmt.bindLong(12, value.getSongId());
        stmt.bindLong(13, value.getDownloadState());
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
        stmt.bindLong(18, value.getIsMovie());
        stmt.bindLong(19, value.getSort());
        if (value.getAiTabId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAiTabId());
        }
        if (value.getLastClickTimeMills() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getLastClickTimeMills());
        }
        stmt.bindLong(22, value.getShowType());
        // The WHERE key is bound to the same id as column 1, so _id never changes. For example, an
        // entity with id 7 rewrites row 7's other columns, and an entity whose id matches no row
        // updates nothing.
        stmt.bindLong(23, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAfterId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM templateEntity WHERE _id > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTemplateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The template id is bound when the statement is acquired, in deleteByTemplateId.
        final String _query = "DELETE FROM templateEntity WHERE template_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholder is needed; the filter is fixed in the SQL.
        final String _query = "DELETE FROM templateEntity WHERE is_builtin = 1";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction, so either every entity is written or, if any
   * insert throws, none are kept.
   */
  @Override
  public List<Long> insertAll(List<TemplateEntity> list) {
    // Fails fast when called from inside a suspending transaction, before any database work
    // starts.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached. An
    // exception thrown by the adapter skips that call and rolls the transaction back.
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in list order. An empty list yields an empty id list.
      List<Long> _result = __insertionAdapterOfTemplateEntity.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one entity in its own transaction and returns the row id the adapter reports for it.
   */
  @Override
  public long insert(TemplateEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTemplateEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The parameter named id is a whole entity; only its id field decides which row is removed.
   * Returns 1 when a row matched and 0 otherwise.
   */
  @Override
  public int delete(TemplateEntity id) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The total starts at 0 and takes the number of rows the adapter reports as affected.
      _total +=__deletionAdapterOfTemplateEntity.handle(id);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed entity by its id within one transaction and returns the sum of rows
   * removed. For example, three entities of which two exist return 2.
   */
  @Override
  public int deleteAll(List<TemplateEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfTemplateEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The parameter named list is a single entity. Returns the number of rows rewritten, 1 when its
   * id exists and 0 otherwise.
   */
  @Override
  public int update(TemplateEntity list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfTemplateEntity.handle(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every listed entity within one transaction. handleMultiple sums the affected rows, so
   * ids missing from the table add nothing.
   */
  @Override
  public int updateAll(List<TemplateEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfTemplateEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all rows whose template_id equals the argument and returns how many were removed; 0
   * when none match.
   */
  @Override
  public int deleteByTemplateId(int templateId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement and binds the template id before the transaction opens.
    // The statement must be handed back through release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTemplateId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, templateId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the number of rows the DELETE changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is returned only once its execution
      // and the commit or rollback are over.
      __preparedStmtOfDeleteByTemplateId.release(_stmt);
    }
  }

  /**
   * Runs the is_builtin = 1 DELETE in a transaction. Despite the name, the value returned is the
   * number of builtin rows removed, not a count of rows left.
   */
  @Override
  public int count() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCount.acquire();
    __db.beginTransaction();
    try {
      // Returns 0 when no builtin rows exist; the table is otherwise unchanged.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCount.release(_stmt);
    }
  }

  /**
   * Reads every row with is_builtin = 1. The SQL has no ORDER BY, so callers must not rely on the
   * order of the list.
   */
  @Override
  public List<TemplateEntity> getAll() {
    final String _sql = "SELECT * FROM templateEntity WHERE is_builtin = 1";
    // Borrows a pooled query object sized for zero arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database without copying the cursor and without a
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so the order in which SELECT
      // * returns columns does not matter. A missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // The list is presized to the row count; it is empty, never null, when nothing matches.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        // Each field is copied through its setter from the index found above. _id and the other
        // numeric columns are read with getInt.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        // getLong cannot report NULL, so isNull is checked first. This keeps a never-clicked
        // template as null instead of 0.
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if mapping throws. The
      // statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row regardless of flags, ordered by sort ascending; rows with equal sort values
   * come back in no fixed order.
   */
  @Override
  public List<TemplateEntity> getAllTemplates() {
    final String _sql = "SELECT * FROM templateEntity ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same direct query as getAll, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // Row mapping is identical to getAll; only the SQL filter and ordering differ.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        // Same null check as getAll, so a NULL last click time stays null.
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose show_type has every bit of showType set and whose download_state is exactly
   * 3, ordered by sort.
   */
  @Override
  public List<TemplateEntity> getDownloadedTemplatesByShowType(int showType) {
    // The & binds tighter than =, so the test is (show_type & showType) = showType. For example,
    // showType 2 matches show_type 6 (110 & 010 = 010) but not 5 (101 & 010 = 0). showType 0
    // passes every row, leaving only the download filter.
    final String _sql = "SELECT * FROM templateEntity WHERE show_type & ?=? and download_state = 3 ORDER BY sort";
    // The same showType is bound twice because the mask and the comparison value are separate
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // Mapping loop shared with the other list reads.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same bitmask test as the downloaded variant, but with no download_state condition. For
   * example, showType 3 needs both low bits, so show_type 7 matches and 2 does not.
   */
  @Override
  public List<TemplateEntity> getTemplatesByShowType(int showType) {
    final String _sql = "SELECT * FROM templateEntity WHERE show_type & ?=? ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // showType fills both placeholders, first as the mask, then as the value compared against.
    _statement.bindLong(_argIndex, showType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // An empty list is returned when no row carries the requested bits.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up by template_id, not by the _id key, despite the parameter name. It returns null when
   * nothing matches.
   */
  @Override
  public TemplateEntity getById(int id) {
    // The integer is bound into a LIKE pattern, so SQLite compares it as text. A value such as 12
    // contains no % or _ wildcard, so it matches only rows whose template_id reads 12.
    final String _sql = "SELECT * FROM templateEntity WHERE template_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      final TemplateEntity _result;
      // Only the first row is mapped; if several rows share the template id, the rest are ignored
      // and the one picked is not fixed by any ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new TemplateEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _result.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _result.setChName(_cursor.getString(_cursorIndexOfChName));
        _result.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _result.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _result.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _result.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _result.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _result.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _result.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _result.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _result.setSort(_cursor.getInt(_cursorIndexOfSort));
        _result.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _result.setLastClickTimeMills(_tmpLastClickTimeMills);
        _result.setShowType(_cursor.getInt(_cursorIndexOfShowType));
      } else {
        // No matching row leaves the cursor empty, and the caller receives null rather than an
        // empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose download_state has bit 0 clear, in no fixed order.
   */
  @Override
  public List<TemplateEntity> getNotDownloadedTemplates() {
    // For example, state 3 (binary 11) gives 3 & 1 = 1 and is excluded, while states 0 and 2 give
    // 0 and are included.
    final String _sql = "SELECT * FROM templateEntity WHERE download_state & 1 = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // Mapping and cleanup match the other list reads.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most six rows that have a positive last click time and carry every bit of showType,
   * newest click first.
   */
  @Override
  public List<TemplateEntity> getRecentTemplatesByShowType(int showType) {
    // Rows with NULL or 0 in last_click_time_mills fail the > 0 test and never appear. For
    // example, with eight clicked rows matching the mask, only the six largest click times are
    // returned.
    final String _sql = "SELECT * FROM templateEntity WHERE last_click_time_mills > 0 and show_type & ? =? ORDER by last_click_time_mills DESC limit 6";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // showType is bound to both placeholders, as in the other show-type queries.
    _statement.bindLong(_argIndex, showType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfZipFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_url");
      final int _cursorIndexOfZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_file_path");
      final int _cursorIndexOfDirectoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "directory_path");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsMovie = CursorUtil.getColumnIndexOrThrow(_cursor, "is_movie");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfAiTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_tab_id");
      final int _cursorIndexOfLastClickTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "last_click_time_mills");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "show_type");
      // The list holds between 0 and 6 entries because of the LIMIT.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setZhName(_cursor.getString(_cursorIndexOfZhName));
        _item.setChName(_cursor.getString(_cursorIndexOfChName));
        _item.setEnName(_cursor.getString(_cursorIndexOfEnName));
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
        _item.setZipFileUrl(_cursor.getString(_cursorIndexOfZipFileUrl));
        _item.setZipFilePath(_cursor.getString(_cursorIndexOfZipFilePath));
        _item.setDirectoryPath(_cursor.getString(_cursorIndexOfDirectoryPath));
        _item.setTheme(_cursor.getString(_cursorIndexOfTheme));
        _item.setSongId(_cursor.getInt(_cursorIndexOfSongId));
        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _item.setIsBuiltin(_cursor.getInt(_cursorIndexOfIsBuiltin));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setIsMovie(_cursor.getInt(_cursorIndexOfIsMovie));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setAiTabId(_cursor.getString(_cursorIndexOfAiTabId));
        final Long _tmpLastClickTimeMills;
        if (_cursor.isNull(_cursorIndexOfLastClickTimeMills)) {
          _tmpLastClickTimeMills = null;
        } else {
          _tmpLastClickTimeMills = _cursor.getLong(_cursorIndexOfLastClickTimeMills);
        }
        _item.setLastClickTimeMills(_tmpLastClickTimeMills);
        _item.setShowType(_cursor.getInt(_cursorIndexOfShowType));
        _result.add(_item);
      }
      // Rows keep the descending click-time order set by the SQL.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
