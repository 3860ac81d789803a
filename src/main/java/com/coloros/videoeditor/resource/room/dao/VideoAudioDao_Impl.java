/*
 * Persists VideoAudioEntity rows through Room: the constructor builds one adapter or shared
 * statement per write query, and each public method either wraps an adapter call in a transaction
 * or maps cursor rows back into entities. Inserts and updates bind the sixteen entity properties
 * to positional parameters in a fixed column order, so the SQL text and the bind indexes must
 * change together. Reads run a SELECT, resolve every column index by name once, then copy each row
 * into a fresh entity through its setters. Every public DAO method works on the single
 * RoomDatabase given at construction and first asserts it is not inside a suspending transaction.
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

import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;

import java.util.ArrayList;
import java.util.List;

public final class VideoAudioDao_Impl implements VideoAudioDao {
  /**
   * Database that every adapter and query in this class runs against; transactions are begun and
   * ended on it directly.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, so a row that collides on the primary key or a
   * unique key is deleted and replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter<VideoAudioEntity> __insertionAdapterOfVideoAudioEntity;

  /**
   * Shared by delete and deleteAll; it binds only the primary key.
   */
  private final EntityDeletionOrUpdateAdapter<VideoAudioEntity> __deletionAdapterOfVideoAudioEntity;

  /**
   * Shared by update and updateAll; it binds every column plus the key used in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<VideoAudioEntity> __updateAdapterOfVideoAudioEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the query objects; each SQL string is produced by createQuery when the statement
   * is first needed, so no database work happens here.
   */
  public VideoAudioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoAudioEntity = new EntityInsertionAdapter<VideoAudioEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite generates the key: an entity with id 0
        // gets a fresh id, while one with id 7 overwrites any existing row 7.
        return "INSERT OR REPLACE INTO `VideoAudioEntity` (`_id`,`zh_name`,`ch_name`,`en_name`,`icon_url`,`cut_point_position`,`file_path`,`song_type`,`version`,`update_time`,`is_builtin`,`time_length`,`download_state`,`song_id`,`original_video_path`,`date_taken`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAudioEntity value) {
        // Parameter indexes follow the column list above one to one, starting with _id at index 1.
        stmt.bindLong(1, value.getId());
        // Nullable string properties are bound as SQL NULL explicitly rather than passed to
        // bindString; the same check repeats for every String column below.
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
        // Primitive properties cannot be null, so they are bound directly without a check.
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
        if (value.getOriginalVideoPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOriginalVideoPath());
        }
        stmt.bindLong(16, value.getDateTaken());
      }
    };
    // Deletes match on _id alone, so only the entity's id matters and its other fields may be
    // stale.
    this.__deletionAdapterOfVideoAudioEntity = new EntityDeletionOrUpdateAdapter<VideoAudioEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoAudioEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAudioEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR REPLACE: if the new values clash with another row's unique key, that other row is
    // removed so this update still goes through.
    this.__updateAdapterOfVideoAudioEntity = new EntityDeletionOrUpdateAdapter<VideoAudioEntity>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders: sixteen SET values in the same order as the insert, plus the _id
        // in the WHERE clause.
        return "UPDATE OR REPLACE `VideoAudioEntity` SET `_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`icon_url` = ?,`cut_point_position` = ?,`file_path` = ?,`song_type` = ?,`version` = ?,`update_time` = ?,`is_builtin` = ?,`time_length` = ?,`download_state` = ?,`song_id` = ?,`original_video_path` = ?,`date_taken` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAudioEntity value) {
        // Indexes 1 and 17 both take getId(), so the key is rewritten to itself and the row is
        // located by that same id; an id with no row updates nothing.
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
        if (value.getOriginalVideoPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOriginalVideoPath());
        }
        stmt.bindLong(16, value.getDateTaken());
        stmt.bindLong(17, value.getId());
      }
    };
    // The argument is a LIKE pattern, so % and _ inside it act as wildcards and, under SQLite's
    // default LIKE, ASCII letters match case-insensitively.
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VideoAudioEntity WHERE file_path LIKE ?";
        return _query;
      }
    };
    // No WHERE clause, so running it empties the whole table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VideoAudioEntity";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<VideoAudioEntity> audioList) {
    // Fails fast if a suspending transaction is active on this database, before any transaction is
    // opened here.
    __db.assertNotSuspendingTransaction();
    // The batch runs in one transaction: setTransactionSuccessful is reached only if every insert
    // succeeds, and endTransaction in finally then commits, or rolls back all rows if an exception
    // escaped.
    __db.beginTransaction();
    try {
      // Returns one rowid per entity in list order; an entity with id 5 yields 5, and one with id
      // 0 yields its newly generated key.
      final List<Long> _result = __insertionAdapterOfVideoAudioEntity.insertAndReturnIdsList(audioList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final VideoAudioEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-entity form of insertAll, with the same replace-on-conflict and id-0 handling.
      final long _result = __insertionAdapterOfVideoAudioEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final VideoAudioEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, so 0 means no row had this id and 1 means it
      // was removed.
      _total +=__deletionAdapterOfVideoAudioEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<VideoAudioEntity> audioList) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the counts; three entities of
      // which one was already gone give 2.
      _total +=__deletionAdapterOfVideoAudioEntity.handleMultiple(audioList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final VideoAudioEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the rows changed, 0 when the entity's id is not in the table.
      _total +=__updateAdapterOfVideoAudioEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<VideoAudioEntity> audioList) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts add up across the list, and a failure on any entity rolls back updates already
      // applied to earlier ones.
      _total +=__updateAdapterOfVideoAudioEntity.handleMultiple(audioList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoAudioEntity> getAll() {
    // Largest _id first, so rows with higher keys come back at the front of the list.
    final String _sql = "SELECT * FROM VideoAudioEntity ORDER BY _id DESC";
    // No arguments; the pooled query object is handed back with release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // maybeCopy is false, so the live cursor is read directly, and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once before iterating, and throw if the result lacks
      // a column the entity expects.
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
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfOriginalVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_video_path");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<VideoAudioEntity> _result = new ArrayList<VideoAudioEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoAudioEntity _item;
        _item = new VideoAudioEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpZhName;
        // getString returns null for NULL cells, so nullable columns come back as null properties.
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
        final String _tmpOriginalVideoPath;
        _tmpOriginalVideoPath = _cursor.getString(_cursorIndexOfOriginalVideoPath);
        _item.setOriginalVideoPath(_tmpOriginalVideoPath);
        final long _tmpDateTaken;
        // date_taken is read with getLong, keeping the full 64-bit value that was bound at insert.
        _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        _item.setDateTaken(_tmpDateTaken);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is closed and the statement released
      // on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoAudioEntity getByName(final String name) {
    // The argument is matched against file_path, not a name column, and is treated as a LIKE
    // pattern.
    final String _sql = "SELECT * FROM VideoAudioEntity WHERE file_path LIKE ?";
    // One placeholder, bound below at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL; NULL LIKE anything is never true, so no row matches and the
    // method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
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
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfOriginalVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_video_path");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
      final VideoAudioEntity _result;
      // Only the first matching row is mapped; with several matches the query has no ORDER BY, so
      // which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new VideoAudioEntity();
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
        final String _tmpOriginalVideoPath;
        _tmpOriginalVideoPath = _cursor.getString(_cursorIndexOfOriginalVideoPath);
        _result.setOriginalVideoPath(_tmpOriginalVideoPath);
        final long _tmpDateTaken;
        _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        _result.setDateTaken(_tmpDateTaken);
      } else {
        // No row matched the pattern, so callers receive null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
