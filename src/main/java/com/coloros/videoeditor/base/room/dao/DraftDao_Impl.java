/*
 * Carries out the DraftDao and BaseDao operations against the DraftHistory table through the
 * RoomDatabase passed to the constructor. Writes go through adapters and shared statements built
 * once in the constructor, and each call runs in its own begin, mark-success, end transaction, so
 * a thrown exception rolls that call's work back. Reads take a pooled RoomSQLiteQuery, bind any
 * argument and open a cursor via DBUtil. They then resolve the seventeen column indexes by name
 * and copy each row into a new DraftEntity through its setters. Each DAO method first asserts it
 * is not inside a suspending transaction, and each cursor, pooled query and shared statement is
 * handed back in a finally block.
 */
package com.coloros.videoeditor.base.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.base.room.entity.DraftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter and shared statement object is created in the constructor and reused by all later
 * calls on this instance, so the statement objects are not rebuilt per call.
 */
public final class DraftDao_Impl implements DraftDao {
  /**
   * Database that every adapter, shared statement and query here runs against; it also supplies
   * the transaction calls and the suspending-transaction guard used at the top of each method.
   */
  private final RoomDatabase __db;

  /**
   * Writes rows for insert and insertAll with INSERT OR REPLACE, so a row that clashes with an
   * existing key replaces it instead of raising a constraint error.
   */
  private final EntityInsertionAdapter<DraftEntity> __insertionAdapterOfDraftEntity;

  /**
   * Deletes for delete and deleteAll(List); it reads only the entity's project_path, so the other
   * fields of the passed entity make no difference.
   */
  private final EntityDeletionOrUpdateAdapter<DraftEntity> __deletionAdapterOfDraftEntity;

  /**
   * Rewrites all seventeen columns of the row stored under the entity's project_path; used by
   * update and updateAll.
   */
  private final EntityDeletionOrUpdateAdapter<DraftEntity> __updateAdapterOfDraftEntity;

  /**
   * Reusable DELETE by path for deleteByProjectPath; each call acquires it, binds the path, and
   * releases it afterwards so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectPath;

  /**
   * Reusable unconditional DELETE for deleteAll(), acquired and released around each call in the
   * same way.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapter and statement objects; no SQL is executed here.
   */
  public DraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDraftEntity = new EntityInsertionAdapter<DraftEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list fixes the placeholder numbers used by bind below: position
        // 1 is is_from_story and position 17 is duration. Adding or moving a column therefore
        // means renumbering every bind call to match, both here and in the update adapter.
        return "INSERT OR REPLACE INTO `DraftHistory` (`is_from_story`,`story_path`,`ai_cache_path`,`is_completed`,`draftType`,`templateDraftInfo`,`nodeSelectResolution`,`draftVersionCode`,`isOversea`,`ai_template_enter_type`,`project_path`,`data_path`,`_id`,`last_modified_time`,`data_taken`,`cover_path`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftEntity value) {
        // Booleans are stored as integers, with true bound as 1 and false as 0; the readers turn
        // them back with a != 0 test.
        stmt.bindLong(1, value.isFromStory() ? 1L : 0L);
        // Each nullable text field takes this branch, so an absent value is stored as SQL NULL
        // instead of being passed to bindString; the same pattern repeats for every string column
        // below.
        if (value.getStoryPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoryPath());
        }
        if (value.getAiCachePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAiCachePath());
        }
        stmt.bindLong(4, value.isCompleted() ? 1L : 0L);
        // Primitive int fields have no null case and are widened to long for bindLong.
        stmt.bindLong(5, value.getDraftType());
        if (value.getTemplateDraftInfo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTemplateDraftInfo());
        }
        if (value.getNodeSelectResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNodeSelectResolution());
        }
        stmt.bindLong(8, value.getDraftVersionCode());
        // isOversea is an int, not a boolean, so its exact value is stored; getOverseaDrafts later
        // matches on that exact value.
        stmt.bindLong(9, value.isOversea());
        stmt.bindLong(10, value.getAiTemplateEnterType());
        // project_path may be stored as NULL here, but the delete and update adapters select rows
        // with = on this column, and a comparison with NULL never matches, so such a row cannot be
        // reached by them.
        if (value.getProjectPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProjectPath());
        }
        if (value.getDataPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDataPath());
        }
        stmt.bindLong(13, value.getId());
        // last_modified_time is stored as a long; both sorted listings order on it in descending
        // order.
        stmt.bindLong(14, value.getLastModifiedTime());
        stmt.bindLong(15, value.getDataTaken());
        if (value.getCoverPath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCoverPath());
        }
        // Position 17 must stay the last placeholder, matching duration at the end of the column
        // list above.
        stmt.bindLong(17, value.getDuration());
      }
    };
    // Used for both single and list deletion; handle runs the statement once per entity.
    this.__deletionAdapterOfDraftEntity = new EntityDeletionOrUpdateAdapter<DraftEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are chosen by project_path alone, so this removes every row stored under that path
        // whatever its other fields hold.
        return "DELETE FROM `DraftHistory` WHERE `project_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftEntity value) {
        // A null path binds NULL, which matches no row, so the delete then reports 0 rows
        // affected.
        if (value.getProjectPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectPath());
        }
      }
    };
    // Used for both single and list updates; each entity binds all eighteen placeholders.
    this.__updateAdapterOfDraftEntity = new EntityDeletionOrUpdateAdapter<DraftEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values clash with another row's unique or primary key,
        // SQLite removes that other row instead of aborting the update.
        return "UPDATE OR REPLACE `DraftHistory` SET `is_from_story` = ?,`story_path` = ?,`ai_cache_path` = ?,`is_completed` = ?,`draftType` = ?,`templateDraftInfo` = ?,`nodeSelectResolution` = ?,`draftVersionCode` = ?,`isOversea` = ?,`ai_template_enter_type` = ?,`project_path` = ?,`data_path` = ?,`_id` = ?,`last_modified_time` = ?,`data_taken` = ?,`cover_path` = ?,`duration` = ? WHERE `project_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftEntity value) {
        // Positions 1 to 17 follow the same column order and binding rules as the insert adapter,
        // so the two bind methods must be kept in step when the schema changes.
        stmt.bindLong(1, value.isFromStory() ? 1L : 0L);
        if (value.getStoryPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoryPath());
        }
        if (value.getAiCachePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAiCachePath());
        }
        stmt.bindLong(4, value.isCompleted() ? 1L : 0L);
        stmt.bindLong(5, value.getDraftType());
        if (value.getTemplateDraftInfo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTemplateDraftInfo());
        }
        if (value.getNodeSelectResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNodeSelectResolution());
        }
        stmt.bindLong(8, value.getDraftVersionCode());
        stmt.bindLong(9, value.isOversea());
        stmt.bindLong(10, value.getAiTemplateEnterType());
        // project_path is both set here at position 11 and used as the WHERE key at position 18,
        // from the same getter. Update therefore acts on the row already stored under the entity's
        // current path. If the path on an entity is changed before update, the row at the new path
        // is touched, if one exists, and the old row is not.
        if (value.getProjectPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProjectPath());
        }
        if (value.getDataPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDataPath());
        }
        stmt.bindLong(13, value.getId());
        stmt.bindLong(14, value.getLastModifiedTime());
        stmt.bindLong(15, value.getDataTaken());
        if (value.getCoverPath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCoverPath());
        }
        stmt.bindLong(17, value.getDuration());
        // The WHERE key is bound with the same null rule, so an entity with a null path updates
        // nothing.
        if (value.getProjectPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getProjectPath());
        }
      }
    };
    // Same DELETE as the interface query for deleteByProjectPath; the path is bound fresh on each
    // call.
    this.__preparedStmtOfDeleteByProjectPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DraftHistory WHERE project_path == ?";
        return _query;
      }
    };
    // Holds no parameters, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DraftHistory";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction. If any row's insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the rows already written in
   * this call. The returned ids follow the list order.
   */
  @Override
  public List<Long> insertAll(final List<DraftEntity> lastDraft) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // instead of proceeding.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Because of OR REPLACE, a row whose key is already stored replaces the old row and still
      // yields an id.
      List<Long> _result = __insertionAdapterOfDraftEntity.insertAndReturnIdsList(lastDraft);
      // Marking success before returning is what lets endTransaction commit; an exception before
      // this point leaves it unmarked, and the finally then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both the success and the exception path, so the transaction is never left open.
      __db.endTransaction();
    }
  }

  /**
   * Single-row form of insertAll with the same replace-on-conflict and rollback rules; returns the
   * id from insertAndReturnId.
   */
  @Override
  public long insert(final DraftEntity lastDraft) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Binds the entity through the insertion adapter and executes the statement.
      long _result = __insertionAdapterOfDraftEntity.insertAndReturnId(lastDraft);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed: for example 1 when one stored draft shares the entity's
   * project_path, and 0 when none does.
   */
  @Override
  public int delete(final DraftEntity lastDraft) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle binds the entity's path and runs the DELETE once, adding its affected-row count to
      // the total.
      _total +=__deletionAdapterOfDraftEntity.handle(lastDraft);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the path-based delete once per entity in one transaction and sums the counts. Deleting
   * three entities of which two are stored returns 2, and passing the same stored entity twice
   * returns 1, because the second delete finds nothing.
   */
  @Override
  public int deleteAll(final List<DraftEntity> lastDraft) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple runs the delete per entity; an exception part way through rolls back the
      // earlier deletes of this call.
      _total += __deletionAdapterOfDraftEntity.handleMultiple(lastDraft);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rows changed: 0 when no row is stored under the entity's project_path, and in that
   * case nothing is inserted either.
   */
  @Override
  public int update(final DraftEntity lastDraft) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle binds all eighteen placeholders from the entity and executes the UPDATE once.
      _total +=__updateAdapterOfDraftEntity.handle(lastDraft);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update to each entity inside one transaction and returns the sum. For [a, b] where
   * only a is stored the result is 1, and an exception while updating b rolls back the change to
   * a.
   */
  @Override
  public int updateAll(final List<DraftEntity> lastDraft) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple returns the summed affected-row count across the list.
      _total += __updateAdapterOfDraftEntity.handleMultiple(lastDraft);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Takes the path directly instead of an entity and returns nothing, unlike delete, which reports
   * a count.
   */
  @Override
  public void deleteByProjectPath(final String projectPath) {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. The finally both
    // ends the transaction and releases the statement, in that order, so the statement is returned
    // even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectPath.acquire();
    // A null path binds NULL, which the == comparison never matches, so nothing is deleted.
    if (projectPath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, projectPath);
    }
    this.__db.beginTransaction();
    try {
      // The count of rows removed that executeUpdateDelete returns is not kept, since this method
      // returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByProjectPath.release(_stmt);
    }
  }

  /**
   * Clears the whole table and returns how many rows were removed: for example 5 for a table of
   * five drafts, and 0 for an empty table.
   */
  @Override
  public int deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    // Acquired outside the try, and released in the finally after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads every row with no ORDER BY, so the list order is whatever SQLite returns. An empty table
   * gives an empty list, not null.
   */
  @Override
  public List<DraftEntity> getAll() {
    final String _sql = "SELECT * FROM DraftHistory";
    // Takes a pooled query object sized for zero arguments; release in the finally returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop, so the column order of SELECT *
      // does not matter. A missing column throws before any row is read.
      final int _cursorIndexOfIsFromStory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_from_story");
      final int _cursorIndexOfStoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "story_path");
      final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
      final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
      final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
      final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
      final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
      final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
      final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // Pre-sized to the row count so the list does not grow while rows are added.
      final List<DraftEntity> _result = new ArrayList<DraftEntity>(_cursor.getCount());
      // Each row produces a new DraftEntity, filled through its setters in the table's column
      // order.
      while(_cursor.moveToNext()) {
        final DraftEntity _item;
        _item = new DraftEntity();
        final boolean _tmpIsFromStory;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromStory);
        // Any non-zero stored value reads as true, so 1 and also for example 2 become true; only 0
        // reads as false.
        _tmpIsFromStory = _tmp != 0;
        _item.setFromStory(_tmpIsFromStory);
        final String _tmpStoryPath;
        _tmpStoryPath = _cursor.getString(_cursorIndexOfStoryPath);
        _item.setStoryPath(_tmpStoryPath);
        final String _tmpAiCachePath;
        _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
        _item.setAiCachePath(_tmpAiCachePath);
        final boolean _tmpIsCompleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCompleted);
        _tmpIsCompleted = _tmp_1 != 0;
        _item.setCompleted(_tmpIsCompleted);
        final int _tmpDraftType;
        _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
        _item.setDraftType(_tmpDraftType);
        final String _tmpTemplateDraftInfo;
        _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
        _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
        final String _tmpNodeSelectResolution;
        _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
        _item.setNodeSelectResolution(_tmpNodeSelectResolution);
        final int _tmpDraftVersionCode;
        _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
        _item.setDraftVersionCode(_tmpDraftVersionCode);
        final int _tmpIsOversea;
        _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
        // isOversea is copied as the raw int, not reduced to a boolean.
        _item.setOversea(_tmpIsOversea);
        final int _tmpAiTemplateEnterType;
        _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
        _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
        final String _tmpProjectPath;
        _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
        _item.setProjectPath(_tmpProjectPath);
        final String _tmpDataPath;
        _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        _item.setDataPath(_tmpDataPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _item.setLastModifiedTime(_tmpLastModifiedTime);
        final long _tmpDataTaken;
        _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
        _item.setDataTaken(_tmpDataTaken);
        final String _tmpCoverPath;
        _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.setCoverPath(_tmpCoverPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // Rows are appended in cursor order, so the list mirrors the order SQLite returned.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen in the finally
      // even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only rows whose isOversea equals the argument exactly, newest last_modified_time
   * first. Stored times 100, 300 and 200 come back as 300, 200, 100, and no match yields an empty
   * list.
   */
  @Override
  public List<DraftEntity> getOverseaDrafts(final int oversea) {
    final String _sql = "SELECT * FROM DraftHistory WHERE isOversea == ? ORDER BY last_modified_time DESC";
    // Pool slot sized for the single placeholder bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding and compared as an integer in SQL.
    _statement.bindLong(_argIndex, oversea);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFromStory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_from_story");
      final int _cursorIndexOfStoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "story_path");
      final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
      final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
      final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
      final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
      final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
      final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
      final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // Same column lookup and pre-sizing as getAll; the query result is already filtered and
      // sorted by SQLite.
      final List<DraftEntity> _result = new ArrayList<DraftEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DraftEntity _item;
        _item = new DraftEntity();
        final boolean _tmpIsFromStory;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromStory);
        // Same non-zero-is-true rule as in the other readers.
        _tmpIsFromStory = _tmp != 0;
        _item.setFromStory(_tmpIsFromStory);
        final String _tmpStoryPath;
        _tmpStoryPath = _cursor.getString(_cursorIndexOfStoryPath);
        _item.setStoryPath(_tmpStoryPath);
        final String _tmpAiCachePath;
        _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
        _item.setAiCachePath(_tmpAiCachePath);
        final boolean _tmpIsCompleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCompleted);
        _tmpIsCompleted = _tmp_1 != 0;
        _item.setCompleted(_tmpIsCompleted);
        final int _tmpDraftType;
        _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
        _item.setDraftType(_tmpDraftType);
        final String _tmpTemplateDraftInfo;
        _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
        _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
        final String _tmpNodeSelectResolution;
        _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
        _item.setNodeSelectResolution(_tmpNodeSelectResolution);
        final int _tmpDraftVersionCode;
        _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
        _item.setDraftVersionCode(_tmpDraftVersionCode);
        final int _tmpIsOversea;
        _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
        // The stored value here always equals the oversea argument, since the WHERE clause matched
        // on it.
        _item.setOversea(_tmpIsOversea);
        final int _tmpAiTemplateEnterType;
        _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
        _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
        final String _tmpProjectPath;
        _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
        _item.setProjectPath(_tmpProjectPath);
        final String _tmpDataPath;
        _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        _item.setDataPath(_tmpDataPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _item.setLastModifiedTime(_tmpLastModifiedTime);
        final long _tmpDataTaken;
        _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
        _item.setDataTaken(_tmpDataTaken);
        final String _tmpCoverPath;
        _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.setCoverPath(_tmpCoverPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // Appending in cursor order keeps the descending time order set by the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released the same way as in getAll, even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row mapping as getAll but sorted by last_modified_time descending, so index 0 holds the
   * most recently modified draft. Rows with equal times have no defined order between them.
   */
  @Override
  public List<DraftEntity> getAllOrderedByModifiedTime() {
    final String _sql = "SELECT * FROM DraftHistory ORDER BY last_modified_time DESC";
    // Zero arguments, since this query binds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFromStory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_from_story");
      final int _cursorIndexOfStoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "story_path");
      final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
      final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
      final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
      final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
      final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
      final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
      final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // An empty table gives an empty list of capacity 0, not null.
      final List<DraftEntity> _result = new ArrayList<DraftEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DraftEntity _item;
        _item = new DraftEntity();
        final boolean _tmpIsFromStory;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromStory);
        // Stored integers are read back as booleans with a != 0 test, matching the 1 or 0 written
        // by the adapters.
        _tmpIsFromStory = _tmp != 0;
        _item.setFromStory(_tmpIsFromStory);
        final String _tmpStoryPath;
        _tmpStoryPath = _cursor.getString(_cursorIndexOfStoryPath);
        _item.setStoryPath(_tmpStoryPath);
        final String _tmpAiCachePath;
        _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
        _item.setAiCachePath(_tmpAiCachePath);
        final boolean _tmpIsCompleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCompleted);
        _tmpIsCompleted = _tmp_1 != 0;
        _item.setCompleted(_tmpIsCompleted);
        final int _tmpDraftType;
        _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
        _item.setDraftType(_tmpDraftType);
        final String _tmpTemplateDraftInfo;
        _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
        _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
        final String _tmpNodeSelectResolution;
        _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
        _item.setNodeSelectResolution(_tmpNodeSelectResolution);
        final int _tmpDraftVersionCode;
        _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
        _item.setDraftVersionCode(_tmpDraftVersionCode);
        final int _tmpIsOversea;
        _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
        _item.setOversea(_tmpIsOversea);
        final int _tmpAiTemplateEnterType;
        _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
        _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
        final String _tmpProjectPath;
        _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
        _item.setProjectPath(_tmpProjectPath);
        final String _tmpDataPath;
        _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        _item.setDataPath(_tmpDataPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _item.setLastModifiedTime(_tmpLastModifiedTime);
        final long _tmpDataTaken;
        _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
        _item.setDataTaken(_tmpDataTaken);
        final String _tmpCoverPath;
        _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.setCoverPath(_tmpCoverPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // Appending in cursor order preserves the newest-first order produced by the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed and released in the finally, as in the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the draft stored under exactly this path, or null when none matches.
   */
  @Override
  public DraftEntity getByProjectPath(final String projectPath) {
    final String _sql = "SELECT * FROM DraftHistory WHERE project_path == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, which never matches under ==, so the method then returns null.
    if (projectPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectPath);
    }
    // The guard runs after binding but before the cursor is opened.
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFromStory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_from_story");
      final int _cursorIndexOfStoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "story_path");
      final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
      final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
      final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
      final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
      final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
      final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
      final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final DraftEntity _result;
      // Only the first row is read; if several rows share the path the rest are ignored. With no
      // row, the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new DraftEntity();
        final boolean _tmpIsFromStory;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromStory);
        _tmpIsFromStory = _tmp != 0;
        _result.setFromStory(_tmpIsFromStory);
        final String _tmpStoryPath;
        _tmpStoryPath = _cursor.getString(_cursorIndexOfStoryPath);
        _result.setStoryPath(_tmpStoryPath);
        final String _tmpAiCachePath;
        _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
        _result.setAiCachePath(_tmpAiCachePath);
        final boolean _tmpIsCompleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCompleted);
        // Same non-zero-is-true conversion as the listing readers.
        _tmpIsCompleted = _tmp_1 != 0;
        _result.setCompleted(_tmpIsCompleted);
        final int _tmpDraftType;
        _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
        _result.setDraftType(_tmpDraftType);
        final String _tmpTemplateDraftInfo;
        _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
        _result.setTemplateDraftInfo(_tmpTemplateDraftInfo);
        final String _tmpNodeSelectResolution;
        _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
        _result.setNodeSelectResolution(_tmpNodeSelectResolution);
        final int _tmpDraftVersionCode;
        _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
        _result.setDraftVersionCode(_tmpDraftVersionCode);
        final int _tmpIsOversea;
        _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
        _result.setOversea(_tmpIsOversea);
        final int _tmpAiTemplateEnterType;
        _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
        _result.setAiTemplateEnterType(_tmpAiTemplateEnterType);
        final String _tmpProjectPath;
        _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
        _result.setProjectPath(_tmpProjectPath);
        final String _tmpDataPath;
        _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        _result.setDataPath(_tmpDataPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _result.setLastModifiedTime(_tmpLastModifiedTime);
        final long _tmpDataTaken;
        _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
        _result.setDataTaken(_tmpDataTaken);
        final String _tmpCoverPath;
        _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _result.setCoverPath(_tmpCoverPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
      } else {
        // No matching row, so null is returned.
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in the finally whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL and row mapping as getByProjectPath, so for the same argument both return a
   * new DraftEntity with equal content, or both return null.
   */
  @Override
  public DraftEntity findByProjectPath(final String s) {
    final String _sql = "SELECT * FROM DraftHistory WHERE project_path == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL and matches nothing, giving null.
    if (s == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, s);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsFromStory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_from_story");
      final int _cursorIndexOfStoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "story_path");
      final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
      final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
      final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
      final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
      final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
      final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
      final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
      final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final DraftEntity _result;
      // As in getByProjectPath, only the first matching row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new DraftEntity();
        final boolean _tmpIsFromStory;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFromStory);
        _tmpIsFromStory = _tmp != 0;
        _result.setFromStory(_tmpIsFromStory);
        final String _tmpStoryPath;
        _tmpStoryPath = _cursor.getString(_cursorIndexOfStoryPath);
        _result.setStoryPath(_tmpStoryPath);
        final String _tmpAiCachePath;
        _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
        _result.setAiCachePath(_tmpAiCachePath);
        final boolean _tmpIsCompleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCompleted);
        _tmpIsCompleted = _tmp_1 != 0;
        _result.setCompleted(_tmpIsCompleted);
        final int _tmpDraftType;
        _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
        _result.setDraftType(_tmpDraftType);
        final String _tmpTemplateDraftInfo;
        _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
        _result.setTemplateDraftInfo(_tmpTemplateDraftInfo);
        final String _tmpNodeSelectResolution;
        _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
        _result.setNodeSelectResolution(_tmpNodeSelectResolution);
        final int _tmpDraftVersionCode;
        _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
        _result.setDraftVersionCode(_tmpDraftVersionCode);
        final int _tmpIsOversea;
        _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
        _result.setOversea(_tmpIsOversea);
        final int _tmpAiTemplateEnterType;
        _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
        _result.setAiTemplateEnterType(_tmpAiTemplateEnterType);
        final String _tmpProjectPath;
        _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
        _result.setProjectPath(_tmpProjectPath);
        final String _tmpDataPath;
        _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        _result.setDataPath(_tmpDataPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _result.setLastModifiedTime(_tmpLastModifiedTime);
        final long _tmpDataTaken;
        _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
        _result.setDataTaken(_tmpDataTaken);
        final String _tmpCoverPath;
        _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _result.setCoverPath(_tmpCoverPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
      } else {
        // No row matched the path, so null is returned.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released here, even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
