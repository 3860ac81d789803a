/*
 * Stores ThemeEntity rows in the themeEntity table and reads them back through Room. The
 * constructor builds one reusable writer per kind of change: an INSERT OR REPLACE over all
 * fourteen columns, a DELETE and an UPDATE keyed on themeId, and two deletes that touch only rows
 * with fromUndertake = 1. Each write method runs its writer inside a database transaction that
 * commits only if setTransactionSuccessful is reached before endTransaction, so an exception rolls
 * the change back. Each read method binds its arguments into a pooled RoomSQLiteQuery and copies
 * every cursor row into a new ThemeEntity column by column. It then closes the cursor and releases
 * the query in finally.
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

import com.coloros.videoeditor.resource.room.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ThemeVideoDao on top of the one RoomDatabase passed to the constructor, which every
 * adapter and shared statement below is built against.
 */
public final class ThemeVideoDao_Impl implements ThemeVideoDao {
  private final RoomDatabase __db;

  /**
   * Placeholder n in the insert SQL takes the nth column in its column list, so adding or
   * reordering a column means changing both the SQL and the bind indices together.
   */
  private final EntityInsertionAdapter<ThemeEntity> __insertionAdapterOfThemeEntity;

  /**
   * Matches rows on themeId alone, so every other field of the entity passed in has no effect on
   * what gets deleted.
   */
  private final EntityDeletionOrUpdateAdapter<ThemeEntity> __deletionAdapterOfThemeEntity;

  /**
   * The update SQL has fifteen placeholders: the first fourteen carry the new column values and
   * the fifteenth carries themeId again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<ThemeEntity> __updateAdapterOfThemeEntity;

  /**
   * Removes the fromUndertake = 1 rows of one tab. A single compiled statement is reused across
   * calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTabId;

  /**
   * Removes every fromUndertake = 1 row whatever its tabId, leaving all other rows untouched.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUndertake;

  public ThemeVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose themeId already exists replace the old row instead of
        // failing.
        return "INSERT OR REPLACE INTO `themeEntity` (`themeId`,`labelType`,`templateId`,`sourceUserType`,`themeName`,`videoUrl`,`coverUrl`,`sourceSoloopId`,`sourceUserName`,`sourceAvatarUrl`,`positionInTab`,`fromUndertake`,`tabId`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        // Indices are one-based. Each nullable String is checked first and bound with bindNull,
        // because bindString does not accept null.
        stmt.bindLong(1, value.getThemeId());
        if (value.getLabelType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabelType());
        }
        stmt.bindLong(3, value.getTemplateId());
        stmt.bindLong(4, value.getSourceUserType());
        if (value.getThemeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThemeName());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoUrl());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCoverUrl());
        }
        if (value.getSourceSoloopId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSourceSoloopId());
        }
        if (value.getSourceUserName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSourceUserName());
        }
        if (value.getSourceAvatarUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSourceAvatarUrl());
        }
        stmt.bindLong(11, value.getPositionInTab());
        stmt.bindLong(12, value.getFromUndertake());
        if (value.getTabId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTabId());
        }
        stmt.bindLong(14, value.getPosition());
      }
    };
    this.__deletionAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `themeEntity` WHERE `themeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        stmt.bindLong(1, value.getThemeId());
      }
    };
    this.__updateAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        // If the new values collide with another row's unique key, OR REPLACE removes that other
        // row instead of aborting the update.
        return "UPDATE OR REPLACE `themeEntity` SET `themeId` = ?,`labelType` = ?,`templateId` = ?,`sourceUserType` = ?,`themeName` = ?,`videoUrl` = ?,`coverUrl` = ?,`sourceSoloopId` = ?,`sourceUserName` = ?,`sourceAvatarUrl` = ?,`positionInTab` = ?,`fromUndertake` = ?,`tabId` = ?,`position` = ? WHERE `themeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        stmt.bindLong(1, value.getThemeId());
        if (value.getLabelType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabelType());
        }
        stmt.bindLong(3, value.getTemplateId());
        stmt.bindLong(4, value.getSourceUserType());
        if (value.getThemeName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThemeName());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoUrl());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCoverUrl());
        }
        if (value.getSourceSoloopId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSourceSoloopId());
        }
        if (value.getSourceUserName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSourceUserName());
        }
        if (value.getSourceAvatarUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSourceAvatarUrl());
        }
        stmt.bindLong(11, value.getPositionInTab());
        stmt.bindLong(12, value.getFromUndertake());
        if (value.getTabId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTabId());
        }
        stmt.bindLong(14, value.getPosition());
        // Binding themeId again targets the row being updated. For example, an entity with themeId
        // 7 rewrites row 7 with its own fourteen values.
        stmt.bindLong(15, value.getThemeId());
      }
    };
    this.__preparedStmtOfDeleteByTabId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The fromUndertake = 1 filter keeps rows with any other fromUndertake value in that tab.
        final String _query = "DELETE FROM themeEntity WHERE fromUndertake = 1 and tabId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUndertake = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM themeEntity WHERE fromUndertake = 1";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(List<ThemeEntity> videoEntity) {
    // Room guard that rejects this blocking call when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input entity, in list order. Because the whole list shares one
      // transaction, a failure partway rolls back the rows already inserted from the same list.
      List<Long> _result = __insertionAdapterOfThemeEntity.insertAndReturnIdsList(videoEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Reaching endTransaction without setTransactionSuccessful having run rolls the transaction
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(ThemeEntity videoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      long _result = __insertionAdapterOfThemeEntity.insertAndReturnId(videoEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(ThemeEntity videoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 1 if a row with that themeId existed, otherwise
      // 0.
      _total += __deletionAdapterOfThemeEntity.handle(videoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(List<ThemeEntity> videoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple adds up the per-entity counts. For example, three entities of which two
      // exist in the table give 2.
      _total += __deletionAdapterOfThemeEntity.handleMultiple(videoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(ThemeEntity videoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 1 when a row with the entity's themeId was updated and 0 when no such row exists;
      // no new row is inserted.
      _total += __updateAdapterOfThemeEntity.handle(videoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(List<ThemeEntity> videoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The total counts only entities whose themeId matched an existing row.
      _total += __updateAdapterOfThemeEntity.handleMultiple(videoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the shared tab delete, removing the fromUndertake = 1 rows whose tabId equals toneId, and
   * returns how many were deleted. A null toneId is bound as NULL; since tabId = NULL is never
   * true in SQL, nothing is deleted and 0 is returned.
   */
  @Override
  public int countByToneId(String toneId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement is shared, so it must be released (in the finally below) only after
    // the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTabId.acquire();
    if (toneId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, toneId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws, so the next
      // call can acquire it again.
      __preparedStmtOfDeleteByTabId.release(_stmt);
    }
  }

  /**
   * Returns every row of the table. The query has no ORDER BY, so it fixes no row order, and an
   * empty table yields an empty list rather than null.
   */
  @Override
  public List<ThemeEntity> getAll() {
    final String _sql = "SELECT * FROM themeEntity";
    // The second argument is the number of bind arguments, which is zero here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order of columns in
      // the result does not matter. A missing column throws instead of being read from a wrong
      // index.
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "labelType");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSourceUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserType");
      final int _cursorIndexOfThemeName = CursorUtil.getColumnIndexOrThrow(_cursor, "themeName");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfSourceSoloopId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceSoloopId");
      final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserName");
      final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceAvatarUrl");
      final int _cursorIndexOfPositionInTab = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInTab");
      final int _cursorIndexOfFromUndertake = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUndertake");
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tabId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      // Sizing the list by the cursor's row count avoids regrowing it while rows are added.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        _item.setThemeId(_cursor.getInt(_cursorIndexOfThemeId));
        _item.setLabelType(_cursor.getString(_cursorIndexOfLabelType));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setSourceUserType(_cursor.getInt(_cursorIndexOfSourceUserType));
        _item.setThemeName(_cursor.getString(_cursorIndexOfThemeName));
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _item.setSourceSoloopId(_cursor.getString(_cursorIndexOfSourceSoloopId));
        _item.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
        _item.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
        _item.setPositionInTab(_cursor.getInt(_cursorIndexOfPositionInTab));
        _item.setFromUndertake(_cursor.getInt(_cursorIndexOfFromUndertake));
        _item.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's pool. It is done in finally so the object
      // goes back even when reading a row throws.
      _statement.release();
    }
  }

  /**
   * Matches themeId using LIKE against the bound integer and returns only the first matching row,
   * or null when none matches.
   */
  @Override
  public ThemeEntity getById(int themeId) {
    final String _sql = "SELECT * FROM themeEntity WHERE themeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, themeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "labelType");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSourceUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserType");
      final int _cursorIndexOfThemeName = CursorUtil.getColumnIndexOrThrow(_cursor, "themeName");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfSourceSoloopId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceSoloopId");
      final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserName");
      final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceAvatarUrl");
      final int _cursorIndexOfPositionInTab = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInTab");
      final int _cursorIndexOfFromUndertake = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUndertake");
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tabId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final ThemeEntity _result;
      // moveToFirst is false on an empty result, which sends the method to the null branch; any
      // rows after the first are never read.
      if(_cursor.moveToFirst()) {
        _result = new ThemeEntity();
        _result.setThemeId(_cursor.getInt(_cursorIndexOfThemeId));
        _result.setLabelType(_cursor.getString(_cursorIndexOfLabelType));
        _result.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _result.setSourceUserType(_cursor.getInt(_cursorIndexOfSourceUserType));
        _result.setThemeName(_cursor.getString(_cursorIndexOfThemeName));
        _result.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _result.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _result.setSourceSoloopId(_cursor.getString(_cursorIndexOfSourceSoloopId));
        _result.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
        _result.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
        _result.setPositionInTab(_cursor.getInt(_cursorIndexOfPositionInTab));
        _result.setFromUndertake(_cursor.getInt(_cursorIndexOfFromUndertake));
        _result.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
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
   * Returns the fromUndertake = 1 rows of one tab whose positionInTab lies in the half-open range
   * [positionStart, positionEnd), sorted ascending. For example, start 0 and end 10 give positions
   * 0 through 9, and start 10 and end 10 give an empty list.
   */
  @Override
  public List<ThemeEntity> getPage(String toneId, int positionStart, int positionEnd) {
    final String _sql = "SELECT * FROM themeEntity WHERE fromUndertake = 1 and tabId = ? and positionInTab >= ? and positionInTab < ? ORDER by positionInTab ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null toneId binds NULL, and tabId = NULL matches no row, so the page comes back empty.
    if (toneId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toneId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, positionStart);
    _argIndex = 3;
    // positionEnd is compared with <, so a row whose positionInTab equals positionEnd belongs to
    // the next page, which starts at that value.
    _statement.bindLong(_argIndex, positionEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "labelType");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfSourceUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserType");
      final int _cursorIndexOfThemeName = CursorUtil.getColumnIndexOrThrow(_cursor, "themeName");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfSourceSoloopId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceSoloopId");
      final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUserName");
      final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceAvatarUrl");
      final int _cursorIndexOfPositionInTab = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInTab");
      final int _cursorIndexOfFromUndertake = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUndertake");
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tabId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        _item.setThemeId(_cursor.getInt(_cursorIndexOfThemeId));
        _item.setLabelType(_cursor.getString(_cursorIndexOfLabelType));
        _item.setTemplateId(_cursor.getInt(_cursorIndexOfTemplateId));
        _item.setSourceUserType(_cursor.getInt(_cursorIndexOfSourceUserType));
        _item.setThemeName(_cursor.getString(_cursorIndexOfThemeName));
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _item.setSourceSoloopId(_cursor.getString(_cursorIndexOfSourceSoloopId));
        _item.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
        _item.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
        _item.setPositionInTab(_cursor.getInt(_cursorIndexOfPositionInTab));
        _item.setFromUndertake(_cursor.getInt(_cursorIndexOfFromUndertake));
        _item.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
