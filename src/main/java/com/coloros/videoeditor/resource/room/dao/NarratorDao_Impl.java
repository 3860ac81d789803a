/*
 * Maps NarratorEntity objects to and from rows of the narratorEntity table through a Room
 * RoomDatabase. The constructor builds reusable statement adapters for insert-or-replace, delete
 * by _id and update-or-replace. Each write method wraps one adapter call in its own transaction,
 * so a throw rolls that call back. The read methods run SQL directly and copy each cursor row,
 * column by column, into a new NarratorEntity. Caption lists are stored as one text column: the
 * shared converter turns a list into text on write and back into a list on read.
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

import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the final fields set in the constructor, and every method reaches the database
 * through them. Writes go through the adapters, while reads build a pooled query per call and free
 * it before returning.
 */
public final class NarratorDao_Impl implements NarratorDao {
  /**
   * Shared by both binders and all four readers. convert turns an entity's caption list into the
   * text stored in the captions column, and revert rebuilds a list from that text. When convert
   * returns null, the binders store SQL NULL.
   */
  private final NarratorEntity.NarratorCaptionEntityListConverter __narratorCaptionEntityListConverter = new NarratorEntity.NarratorCaptionEntityListConverter();

  /**
   * Every adapter, shared statement and query in this class runs against this database, and every
   * transaction here is begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Compiled from its createQuery text and rebound for each entity passed to insert or insertAll.
   */
  private final EntityInsertionAdapter<NarratorEntity> __insertionAdapterOfNarratorEntity;

  /**
   * Deletes by primary key only; no other field of the entity is read when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<NarratorEntity> __deletionAdapterOfNarratorEntity;

  /**
   * Rewrites every column of the row whose _id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<NarratorEntity> __updateAdapterOfNarratorEntity;

  /**
   * Holds a delete with one bind slot for an _id threshold, which must be bound before it is
   * executed.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement;

  /**
   * Holds a delete statement with no bind slots.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBuiltinStatement;

  /**
   * Only builds statement objects; no SQL runs here. Each adapter compiles the text its
   * createQuery returns.
   */
  public NarratorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one entity per execution; insertAll reuses this same adapter for each element of its
    // list.
    this.__insertionAdapterOfNarratorEntity = new EntityInsertionAdapter<NarratorEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 20 columns, from 1 for _id to 20 for
        // captions. nullif(?, 0) turns an id of 0 into NULL, so a never-saved entity is inserted
        // without a fixed key, and SQLite can assign one when _id is the integer primary key. A
        // nonzero id that already exists replaces that row because of OR REPLACE.
        return "INSERT OR REPLACE INTO `narratorEntity` (`_id`,`zh_name`,`ch_name`,`en_name`,`icon_url`,`cut_point_position`,`file_path`,`song_type`,`version`,`update_time`,`is_builtin`,`time_length`,`download_state`,`song_effect_id`,`effect_id`,`file_url`,`auto_download`,`song_file_path`,`caption_file_path`,`captions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind indexes must stay in step with the column list in createQuery. Shifting one column
      // without the other writes values into the wrong fields.
      @Override
      public void bind(SupportSQLiteStatement stmt, NarratorEntity value) {
        // The id is bound as a long, though the readers fetch it with getInt. An id of 0 becomes
        // NULL through the nullif in the query.
        stmt.bindLong(1, value.getId());
        // Each nullable string follows the same pattern: a null getter result binds SQL NULL
        // instead of passing null to bindString.
        if (value.getZhName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEnName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getCutPointPosition() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCutPointPosition());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFilePath());
        }
        // Numeric fields are bound with bindLong and no null check, unlike the string fields
        // around them.
        stmt.bindLong(8, value.getSongType());
        if (value.getVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateTime());
        }
        stmt.bindLong(11, value.getIsBuiltin());
        stmt.bindLong(12, value.getTimeLength());
        stmt.bindLong(13, value.getDownloadState());
        // getSongId fills the song_effect_id column at index 14, while getEffectId fills effect_id
        // at 15. The readers map song_effect_id back through setSongId, so the pair round-trips.
        stmt.bindLong(14, value.getSongId());
        stmt.bindLong(15, value.getEffectId());
        if (value.getFileUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFileUrl());
        }
        stmt.bindLong(17, value.getAutoDownload());
        if (value.getSongFilePath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSongFilePath());
        }
        if (value.getCaptionFilePath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCaptionFilePath());
        }
        // The caption list is serialized last, so its text fills slot 20, the captions column.
        final String _tmp = __narratorCaptionEntityListConverter.convert(value.getCaptionList());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
      }
    };
    // Only the entity's id is bound, so any other field values on the passed entity have no effect
    // on which row goes.
    this.__deletionAdapterOfNarratorEntity = new EntityDeletionOrUpdateAdapter<NarratorEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone. An entity whose id has no row deletes nothing and adds 0 to the
        // totals returned by delete and deleteAll.
        return "DELETE FROM `narratorEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NarratorEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds 21 values: the 20 column values followed by the key used in the WHERE clause.
    this.__updateAdapterOfNarratorEntity = new EntityDeletionOrUpdateAdapter<NarratorEntity>(__db) {
      @Override
      public String createQuery() {
        // If the new values clash with a unique constraint on another row, OR REPLACE removes that
        // other row so this update can proceed. _id is set to the same value it is matched on, so
        // the key itself never changes through this statement.
        return "UPDATE OR REPLACE `narratorEntity` SET `_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`icon_url` = ?,`cut_point_position` = ?,`file_path` = ?,`song_type` = ?,`version` = ?,`update_time` = ?,`is_builtin` = ?,`time_length` = ?,`download_state` = ?,`song_effect_id` = ?,`effect_id` = ?,`file_url` = ?,`auto_download` = ?,`song_file_path` = ?,`caption_file_path` = ?,`captions` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NarratorEntity value) {
        // Slots 1 to 20 mirror the insert binder, so a column added to one list has to be added to
        // both.
        stmt.bindLong(1, value.getId());
        if (value.getZhName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getZhName());
        }
        if (value.getChName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEnName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getCutPointPosition() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCutPointPosition());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFilePath());
        }
        stmt.bindLong(8, value.getSongType());
        if (value.getVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVersion());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateTime());
        }
        stmt.bindLong(11, value.getIsBuiltin());
        stmt.bindLong(12, value.getTimeLength());
        stmt.bindLong(13, value.getDownloadState());
        stmt.bindLong(14, value.getSongId());
        stmt.bindLong(15, value.getEffectId());
        if (value.getFileUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFileUrl());
        }
        stmt.bindLong(17, value.getAutoDownload());
        if (value.getSongFilePath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSongFilePath());
        }
        if (value.getCaptionFilePath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCaptionFilePath());
        }
        final String _tmp = __narratorCaptionEntityListConverter.convert(value.getCaptionList());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        // Slot 21 is the WHERE _id = ? placeholder and takes the same id as slot 1. That is how
        // the row to rewrite is found.
        stmt.bindLong(21, value.getId());
      }
    };
    // Reused across executions like the adapters, since SharedSQLiteStatement keeps the compiled
    // statement it creates from this text.
    this.__preparedStmtOfDeleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose _id is greater than the bound value. For example, binding 10
        // keeps ids 1 through 10 and deletes 11 and up.
        final String _query = "DELETE FROM narratorEntity WHERE _id > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBuiltinStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Holds no placeholders and deletes the rows flagged is_builtin = 1 in the table named in
        // the text.
        final String _query = "DELETE FROM fxEntity WHERE is_builtin = 1";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction: either every row is written, or, if any insert
   * throws, none is kept.
   */
  @Override
  public List<Long> insertAll(final List<NarratorEntity> entities) {
    // Room checks that this blocking call is not made inside a suspending transaction before it
    // opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in the same order as the input list. An empty input list
      // gives an empty result.
      final List<Long> _result = __insertionAdapterOfNarratorEntity.insertAndReturnIdsList(entities);
      // Marks the transaction for commit. If an exception skips this line, endTransaction in the
      // finally block rolls the inserts back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both paths, so the transaction begun above is never left open.
      __db.endTransaction();
    }
  }

  /**
   * Single-entity form of insertAll with the same transaction handling. It returns the row id
   * SQLite reports for the written row.
   */
  @Override
  public long insert(final NarratorEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfNarratorEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * _total starts at 0 and takes the count that handle reports, so a missing row returns 0 instead
   * of throwing.
   */
  @Override
  public int delete(final NarratorEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfNarratorEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once per entity and sums the rows affected. Deleting ids 3, 4
   * and 99 when only 3 and 4 exist returns 2.
   */
  @Override
  public int deleteAll(final List<NarratorEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // All deletes share the one transaction, so an exception part way through undoes the ones
      // already applied.
      _total +=__deletionAdapterOfNarratorEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the update changed, which is 0 when no row has the entity's id.
   */
  @Override
  public int update(final NarratorEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfNarratorEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple sums the per-entity counts; updating two existing ids and one unknown id
   * returns 2. All updates share one transaction, so a failure rolls back the earlier ones.
   */
  @Override
  public int updateAll(final List<NarratorEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfNarratorEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of narratorEntity with no filter and no ORDER BY. An empty table yields an
   * empty list, not null.
   */
  @Override
  public List<NarratorEntity> getAll() {
    final String _sql = "SELECT * FROM narratorEntity";
    // Borrows a pooled query object with zero bind arguments; release in the finally block gives
    // it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The boolean false asks for no cursor copy, and the null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here,
      // and the finally block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "cut_point_position");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor, "song_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "time_length");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_effect_id");
      final int _cursorIndexOfEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_download");
      final int _cursorIndexOfSongFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "song_file_path");
      final int _cursorIndexOfCaptionFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_file_path");
      final int _cursorIndexOfCaptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "captions");
      // Presized to the cursor's row count so adding rows never grows the list.
      final List<NarratorEntity> _result = new ArrayList<NarratorEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NarratorEntity _item;
        _item = new NarratorEntity();
        final int _tmpId;
        // Each column is copied into its matching setter. Stored strings that are NULL come back
        // through getString as null fields.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
        final String _tmpCutPointPosition;
        _tmpCutPointPosition = _cursor.getString(_cursorIndexOfCutPointPosition);
        _item.setCutPointPosition(_tmpCutPointPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpSongType;
        _tmpSongType = _cursor.getInt(_cursorIndexOfSongType);
        _item.setSongType(_tmpSongType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final int _tmpTimeLength;
        _tmpTimeLength = _cursor.getInt(_cursorIndexOfTimeLength);
        _item.setTimeLength(_tmpTimeLength);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpSongId;
        _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
        _item.setSongId(_tmpSongId);
        final int _tmpEffectId;
        _tmpEffectId = _cursor.getInt(_cursorIndexOfEffectId);
        _item.setEffectId(_tmpEffectId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final int _tmpAutoDownload;
        _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload);
        _item.setAutoDownload(_tmpAutoDownload);
        final String _tmpSongFilePath;
        _tmpSongFilePath = _cursor.getString(_cursorIndexOfSongFilePath);
        _item.setSongFilePath(_tmpSongFilePath);
        final String _tmpCaptionFilePath;
        _tmpCaptionFilePath = _cursor.getString(_cursorIndexOfCaptionFilePath);
        _item.setCaptionFilePath(_tmpCaptionFilePath);
        final String _tmp;
        // revert rebuilds the caption list from its stored text, and the result is cast to a raw
        // List before it is set on the entity.
        _tmp = _cursor.getString(_cursorIndexOfCaptionList);
        final List _tmpCaptionList;
        _tmpCaptionList = (List) __narratorCaptionEntityListConverter.revert(_tmp);
        _item.setCaptionList(_tmpCaptionList);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled statement frees both, even when a lookup
      // or setter above threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches song_effect_id, not _id, against the given number. LIKE compares both sides as text,
   * and an integer has no wildcards, so 12 matches a song_effect_id of 12 but not 112 or 120.
   */
  @Override
  public NarratorEntity findById(final int filterId) {
    final String _sql = "SELECT * FROM narratorEntity WHERE song_effect_id LIKE ?";
    // The pooled query is sized for one bind argument, which index 1 fills with the filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, filterId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "cut_point_position");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor, "song_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "time_length");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_effect_id");
      final int _cursorIndexOfEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_download");
      final int _cursorIndexOfSongFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "song_file_path");
      final int _cursorIndexOfCaptionFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_file_path");
      final int _cursorIndexOfCaptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "captions");
      final NarratorEntity _result;
      // Only the first matching row is read. If several rows share the value, the query has no
      // ORDER BY, so which one comes first is left to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new NarratorEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _result.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _result.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _result.setEnName(_tmpEnName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpCutPointPosition;
        _tmpCutPointPosition = _cursor.getString(_cursorIndexOfCutPointPosition);
        _result.setCutPointPosition(_tmpCutPointPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpSongType;
        _tmpSongType = _cursor.getInt(_cursorIndexOfSongType);
        _result.setSongType(_tmpSongType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _result.setIsBuiltin(_tmpIsBuiltin);
        final int _tmpTimeLength;
        _tmpTimeLength = _cursor.getInt(_cursorIndexOfTimeLength);
        _result.setTimeLength(_tmpTimeLength);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final int _tmpSongId;
        _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
        _result.setSongId(_tmpSongId);
        final int _tmpEffectId;
        _tmpEffectId = _cursor.getInt(_cursorIndexOfEffectId);
        _result.setEffectId(_tmpEffectId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final int _tmpAutoDownload;
        _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload);
        _result.setAutoDownload(_tmpAutoDownload);
        final String _tmpSongFilePath;
        _tmpSongFilePath = _cursor.getString(_cursorIndexOfSongFilePath);
        _result.setSongFilePath(_tmpSongFilePath);
        final String _tmpCaptionFilePath;
        _tmpCaptionFilePath = _cursor.getString(_cursorIndexOfCaptionFilePath);
        _result.setCaptionFilePath(_tmpCaptionFilePath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCaptionList);
        final List _tmpCaptionList;
        _tmpCaptionList = (List) __narratorCaptionEntityListConverter.revert(_tmp);
        _result.setCaptionList(_tmpCaptionList);
      } else {
        // No row matched, so the caller receives null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The pattern is matched against the file_path column. LIKE treats % and _ in filterName as
   * wildcards, so "%.mp3" matches any path ending in .mp3, and ASCII letters compare without
   * regard to case.
   */
  @Override
  public NarratorEntity findByName(final String filterName) {
    final String _sql = "SELECT * FROM narratorEntity WHERE file_path LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filter binds NULL. LIKE with NULL is never true, so no row matches and the method
    // returns null.
    if (filterName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "cut_point_position");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor, "song_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "time_length");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_effect_id");
      final int _cursorIndexOfEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_download");
      final int _cursorIndexOfSongFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "song_file_path");
      final int _cursorIndexOfCaptionFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_file_path");
      final int _cursorIndexOfCaptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "captions");
      final NarratorEntity _result;
      // Only the first match is converted; any further rows matching the pattern are ignored.
      if (_cursor.moveToFirst()) {
        _result = new NarratorEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpZhName;
        _tmpZhName = _cursor.getString(_cursorIndexOfZhName);
        _result.setZhName(_tmpZhName);
        final String _tmpChName;
        _tmpChName = _cursor.getString(_cursorIndexOfChName);
        _result.setChName(_tmpChName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _result.setEnName(_tmpEnName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpCutPointPosition;
        _tmpCutPointPosition = _cursor.getString(_cursorIndexOfCutPointPosition);
        _result.setCutPointPosition(_tmpCutPointPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpSongType;
        _tmpSongType = _cursor.getInt(_cursorIndexOfSongType);
        _result.setSongType(_tmpSongType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _result.setIsBuiltin(_tmpIsBuiltin);
        final int _tmpTimeLength;
        _tmpTimeLength = _cursor.getInt(_cursorIndexOfTimeLength);
        _result.setTimeLength(_tmpTimeLength);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.setDownloadState(_tmpDownloadState);
        final int _tmpSongId;
        _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
        _result.setSongId(_tmpSongId);
        final int _tmpEffectId;
        _tmpEffectId = _cursor.getInt(_cursorIndexOfEffectId);
        _result.setEffectId(_tmpEffectId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.setFileUrl(_tmpFileUrl);
        final int _tmpAutoDownload;
        _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload);
        _result.setAutoDownload(_tmpAutoDownload);
        final String _tmpSongFilePath;
        _tmpSongFilePath = _cursor.getString(_cursorIndexOfSongFilePath);
        _result.setSongFilePath(_tmpSongFilePath);
        final String _tmpCaptionFilePath;
        _tmpCaptionFilePath = _cursor.getString(_cursorIndexOfCaptionFilePath);
        _result.setCaptionFilePath(_tmpCaptionFilePath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCaptionList);
        final List _tmpCaptionList;
        _tmpCaptionList = (List) __narratorCaptionEntityListConverter.revert(_tmp);
        _result.setCaptionList(_tmpCaptionList);
      } else {
        // No file_path matched the pattern, so the caller receives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Joins each narrator row to every narratorFavoriteEntity row whose effect_id equals its
   * song_effect_id. A narrator with two matching favorites appears twice, and one with none is
   * left out. The statement has no ORDER BY, so rows come back in the order the join produces
   * them.
   */
  @Override
  public List<NarratorEntity> getAllSorted() {
    final String _sql = "SELECT * FROM narratorEntity,narratorFavoriteEntity WHERE narratorFavoriteEntity.effect_id = narratorEntity.song_effect_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Both tables' columns come back in one cursor, so names such as _id and effect_id occur in it
    // twice.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "cut_point_position");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor, "song_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "time_length");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_effect_id");
      final int _cursorIndexOfEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_download");
      final int _cursorIndexOfSongFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "song_file_path");
      final int _cursorIndexOfCaptionFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_file_path");
      final int _cursorIndexOfCaptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "captions");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfEffectId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      // When there are no favorites, or no ids match, the loop never runs and an empty list is
      // returned.
      final List<NarratorEntity> _result = new ArrayList<NarratorEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NarratorEntity _item;
        _item = new NarratorEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
        final String _tmpCutPointPosition;
        _tmpCutPointPosition = _cursor.getString(_cursorIndexOfCutPointPosition);
        _item.setCutPointPosition(_tmpCutPointPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpSongType;
        _tmpSongType = _cursor.getInt(_cursorIndexOfSongType);
        _item.setSongType(_tmpSongType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final int _tmpTimeLength;
        _tmpTimeLength = _cursor.getInt(_cursorIndexOfTimeLength);
        _item.setTimeLength(_tmpTimeLength);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpSongId;
        _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
        _item.setSongId(_tmpSongId);
        final int _tmpEffectId;
        _tmpEffectId = _cursor.getInt(_cursorIndexOfEffectId);
        _item.setEffectId(_tmpEffectId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final int _tmpAutoDownload;
        _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload);
        _item.setAutoDownload(_tmpAutoDownload);
        final String _tmpSongFilePath;
        _tmpSongFilePath = _cursor.getString(_cursorIndexOfSongFilePath);
        _item.setSongFilePath(_tmpSongFilePath);
        final String _tmpCaptionFilePath;
        _tmpCaptionFilePath = _cursor.getString(_cursorIndexOfCaptionFilePath);
        _item.setCaptionFilePath(_tmpCaptionFilePath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCaptionList);
        final List _tmpCaptionList;
        _tmpCaptionList = (List) __narratorCaptionEntityListConverter.revert(_tmp);
        _item.setCaptionList(_tmpCaptionList);
        // Columns shared by name with the joined table are read a second time
        _item.setId(_cursor.getInt(_cursorIndexOfId_1));
        _item.setEffectId(_cursor.getInt(_cursorIndexOfEffectId_1));
        // Each joined row becomes its own entity, so a duplicated narrator appears as separate
        // objects in the list.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The ON clause tests only narratorEntity.song_effect_id against the bound number and never
   * compares the two tables. Each matching narrator row is therefore paired with every
   * narratorFavoriteEntity row. With 3 favorites, a narrator whose song_effect_id is 7 appears 3
   * times for categoryId 7, and with no favorites nothing is returned.
   */
  @Override
  public List<NarratorEntity> findByCategory(final int categoryId) {
    final String _sql = "SELECT * FROM narratorEntity INNER JOIN narratorFavoriteEntity ON narratorEntity.song_effect_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a long and compared by LIKE in text form, so categoryId 7 matches 7 but not 17 or
    // 70.
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfZhName = CursorUtil.getColumnIndexOrThrow(_cursor, "zh_name");
      final int _cursorIndexOfChName = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfCutPointPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "cut_point_position");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfSongType = CursorUtil.getColumnIndexOrThrow(_cursor, "song_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsBuiltin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_builtin");
      final int _cursorIndexOfTimeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "time_length");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_effect_id");
      final int _cursorIndexOfEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfAutoDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_download");
      final int _cursorIndexOfSongFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "song_file_path");
      final int _cursorIndexOfCaptionFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_file_path");
      final int _cursorIndexOfCaptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "captions");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfEffectId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      // Presized to the joined row count, which is the number of matching narrators times the
      // number of favorite rows.
      final List<NarratorEntity> _result = new ArrayList<NarratorEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NarratorEntity _item;
        _item = new NarratorEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
        final String _tmpCutPointPosition;
        _tmpCutPointPosition = _cursor.getString(_cursorIndexOfCutPointPosition);
        _item.setCutPointPosition(_tmpCutPointPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpSongType;
        _tmpSongType = _cursor.getInt(_cursorIndexOfSongType);
        _item.setSongType(_tmpSongType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpIsBuiltin;
        _tmpIsBuiltin = _cursor.getInt(_cursorIndexOfIsBuiltin);
        _item.setIsBuiltin(_tmpIsBuiltin);
        final int _tmpTimeLength;
        _tmpTimeLength = _cursor.getInt(_cursorIndexOfTimeLength);
        _item.setTimeLength(_tmpTimeLength);
        final int _tmpDownloadState;
        _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final int _tmpSongId;
        _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
        _item.setSongId(_tmpSongId);
        final int _tmpEffectId;
        _tmpEffectId = _cursor.getInt(_cursorIndexOfEffectId);
        _item.setEffectId(_tmpEffectId);
        final String _tmpFileUrl;
        _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.setFileUrl(_tmpFileUrl);
        final int _tmpAutoDownload;
        _tmpAutoDownload = _cursor.getInt(_cursorIndexOfAutoDownload);
        _item.setAutoDownload(_tmpAutoDownload);
        final String _tmpSongFilePath;
        _tmpSongFilePath = _cursor.getString(_cursorIndexOfSongFilePath);
        _item.setSongFilePath(_tmpSongFilePath);
        final String _tmpCaptionFilePath;
        _tmpCaptionFilePath = _cursor.getString(_cursorIndexOfCaptionFilePath);
        _item.setCaptionFilePath(_tmpCaptionFilePath);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCaptionList);
        final List _tmpCaptionList;
        _tmpCaptionList = (List) __narratorCaptionEntityListConverter.revert(_tmp);
        _item.setCaptionList(_tmpCaptionList);
        // Columns shared by name with the joined table are read a second time
        _item.setId(_cursor.getInt(_cursorIndexOfId_1));
        _item.setEffectId(_cursor.getInt(_cursorIndexOfEffectId_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both the return path and an exception, so the cursor and the pooled query are
      // always freed.
      _cursor.close();
      _statement.release();
    }
  }
}
