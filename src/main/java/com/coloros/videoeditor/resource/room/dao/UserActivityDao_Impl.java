/*
 * Maps UserActivityEntity objects to and from the userActivityEntity table through Room, for a
 * single shared RoomDatabase. The constructor prepares three statement adapters
 * (insert-or-replace, delete by _id, update by _id), and each write method wraps one adapter call
 * in a begin/mark-successful/end transaction. The read methods take a pooled RoomSQLiteQuery, bind
 * their arguments, and copy cursor rows into new entities column by column. The cursor and the
 * statement are released in finally blocks. Two lookups pick the active row with the latest
 * start_time: one for online_type 1 and one for online_type 0, each against a caller-supplied time
 * string.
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

import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;

import java.util.ArrayList;
import java.util.List;

public final class UserActivityDao_Impl implements UserActivityDao {
  /**
   * Database shared by every adapter and query below; all transactions and cursors are opened on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for both insert methods; its column order fixes the
   * parameter indices bound in its bind method.
   */
  private final EntityInsertionAdapter<UserActivityEntity> __insertionAdapterOfUserActivityEntity;

  /**
   * Deletes by primary key only, so only the id of the passed entity matters to it.
   */
  private final EntityDeletionOrUpdateAdapter<UserActivityEntity> __deletionAdapterOfUserActivityEntity;

  /**
   * Rewrites every column of the row whose _id equals the entity's id; the same adapter serves
   * single and list updates.
   */
  private final EntityDeletionOrUpdateAdapter<UserActivityEntity> __updateAdapterOfUserActivityEntity;

  /**
   * All three adapters capture the database given here, so this DAO must be built with the same
   * RoomDatabase it will query.
   */
  public UserActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserActivityEntity = new EntityInsertionAdapter<UserActivityEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is removed and the new one written
        // in its place, so inserting an existing id overwrites it. nullif(?, 0) turns a bound id
        // of 0 into NULL, so an entity whose id was never set does not claim key 0.
        return "INSERT OR REPLACE INTO `userActivityEntity` (`_id`,`home_icon`,`home_link`,`home_content`,`share_icon`,`share_link`,`online_type`,`end_time`,`update_time`,`start_time`,`file_path`,`activity_name`,`home_name`,`share_name`,`icon_num_flag`,`red_point_flag`,`is_show_badge`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserActivityEntity value) {
        // Parameter positions 1 to 17 follow the column list of the INSERT text one to one, so
        // adding or reordering a column means changing both together.
        stmt.bindLong(1, value.getId());
        // Each String field is checked first because Android's bindString rejects a null value;
        // binding NULL instead stores an SQL NULL.
        if (value.getHomeIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHomeIconUrl());
        }
        if (value.getHomeLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeLink());
        }
        if (value.getHomeContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHomeContent());
        }
        if (value.getShareIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShareIconUrl());
        }
        if (value.getShareLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShareLink());
        }
        // Primitive int fields need no null check and are bound as longs.
        stmt.bindLong(7, value.getOnlineType());
        if (value.getEndTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEndTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdateTime());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStartTime());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        if (value.getActivityName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getActivityName());
        }
        if (value.getHomeName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHomeName());
        }
        if (value.getShareName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShareName());
        }
        // The three flag fields are ints as well and are written as plain integers.
        stmt.bindLong(15, value.getIconNumFlag());
        stmt.bindLong(16, value.getRedPointFlag());
        stmt.bindLong(17, value.getIsShowBadge());
      }
    };
    this.__deletionAdapterOfUserActivityEntity = new EntityDeletionOrUpdateAdapter<UserActivityEntity>(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is the key; rows with other ids are untouched, and a missing id
        // deletes nothing and adds 0 to the count.
        return "DELETE FROM `userActivityEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserActivityEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUserActivityEntity = new EntityDeletionOrUpdateAdapter<UserActivityEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets the update overwrite another row that would clash with the new values on
        // a unique constraint, rather than failing.
        return "UPDATE OR REPLACE `userActivityEntity` SET `_id` = ?,`home_icon` = ?,`home_link` = ?,`home_content` = ?,`share_icon` = ?,`share_link` = ?,`online_type` = ?,`end_time` = ?,`update_time` = ?,`start_time` = ?,`file_path` = ?,`activity_name` = ?,`home_name` = ?,`share_name` = ?,`icon_num_flag` = ?,`red_point_flag` = ?,`is_show_badge` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserActivityEntity value) {
        // Positions 1 to 17 follow the SET list in order, mirroring the insert binding.
        stmt.bindLong(1, value.getId());
        if (value.getHomeIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHomeIconUrl());
        }
        if (value.getHomeLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeLink());
        }
        if (value.getHomeContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHomeContent());
        }
        if (value.getShareIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShareIconUrl());
        }
        if (value.getShareLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShareLink());
        }
        stmt.bindLong(7, value.getOnlineType());
        if (value.getEndTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEndTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdateTime());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStartTime());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        if (value.getActivityName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getActivityName());
        }
        if (value.getHomeName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHomeName());
        }
        if (value.getShareName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShareName());
        }
        stmt.bindLong(15, value.getIconNumFlag());
        stmt.bindLong(16, value.getRedPointFlag());
        stmt.bindLong(17, value.getIsShowBadge());
        // Position 18 fills the WHERE clause with the same id as position 1, so the statement
        // rewrites the row in place and leaves its key unchanged.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<UserActivityEntity> entities) {
    // Room's guard that this blocking call is not made while a coroutine-based transaction is open
    // elsewhere; it throws in that case.
    this.__db.assertNotSuspendingTransaction();
    // Opening a transaction makes a list write all-or-nothing: if any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back.
    this.__db.beginTransaction();
    try {
      // Returns one row id per entity, in the list's order; for example, two new entities get back
      // a list of two ids.
      List<Long> _result = this.__insertionAdapterOfUserActivityEntity.insertAndReturnIdsList(entities);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception, so the transaction is always closed and the database
      // is not left locked.
      this.__db.endTransaction();
    }
  }

  @Override
  public long insert(UserActivityEntity entity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the row id produced by the insert; when the id was 0, nullif leaves the database
      // to assign it, and this return value is the way to learn it.
      long _result = this.__insertionAdapterOfUserActivityEntity.insertAndReturnId(entity);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int delete(UserActivityEntity entity) {
    // The counter starts at 0 and receives the number of rows the delete statement affected; 1 for
    // an existing id, 0 otherwise.
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserActivityEntity.handle(entity);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int deleteAll(List<UserActivityEntity> entityList) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the counts. For example, three
      // entities of which two exist give 2.
      _total +=__deletionAdapterOfUserActivityEntity.handleMultiple(entityList);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(UserActivityEntity user) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the count of rows the update touched; 0 means no row had this id, and nothing is
      // inserted in that case.
      _total +=__updateAdapterOfUserActivityEntity.handle(user);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int updateAll(List<UserActivityEntity> entityList) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Each entity is updated on its own statement execution within the one transaction, and the
      // affected counts are summed.
      _total +=__updateAdapterOfUserActivityEntity.handleMultiple(entityList);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public List<UserActivityEntity> getAll() {
    final String _sql = "SELECT * FROM userActivityEntity";
    // Takes a pooled query object sized for zero arguments; it must be handed back through
    // release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    // false asks for the cursor as is, without copying it, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, and a missing column throws
      // at once instead of yielding wrong data per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfHomeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "home_icon");
      final int _cursorIndexOfHomeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "home_link");
      final int _cursorIndexOfHomeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "home_content");
      final int _cursorIndexOfShareIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_icon");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "share_link");
      final int _cursorIndexOfOnlineType = CursorUtil.getColumnIndexOrThrow(_cursor, "online_type");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
      final int _cursorIndexOfHomeName = CursorUtil.getColumnIndexOrThrow(_cursor, "home_name");
      final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "share_name");
      final int _cursorIndexOfIconNumFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_num_flag");
      final int _cursorIndexOfRedPointFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "red_point_flag");
      final int _cursorIndexOfIsShowBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_badge");
      // The list is presized to the row count; an empty table gives an empty list, never null.
      final List<UserActivityEntity> _result = new ArrayList<UserActivityEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserActivityEntity _item;
        _item = new UserActivityEntity();
        // _id is read as an int here, matching the entity's setter, even though it was bound as a
        // long on write.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // A NULL text column comes back as null, so entities read here can carry null strings
        // exactly as they were stored.
        _item.setHomeIconUrl(_cursor.getString(_cursorIndexOfHomeIconUrl));
        _item.setHomeLink(_cursor.getString(_cursorIndexOfHomeLink));
        _item.setHomeContent(_cursor.getString(_cursorIndexOfHomeContent));
        _item.setShareIconUrl(_cursor.getString(_cursorIndexOfShareIconUrl));
        _item.setShareLink(_cursor.getString(_cursorIndexOfShareLink));
        _item.setOnlineType(_cursor.getInt(_cursorIndexOfOnlineType));
        _item.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _item.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setActivityName(_cursor.getString(_cursorIndexOfActivityName));
        _item.setHomeName(_cursor.getString(_cursorIndexOfHomeName));
        _item.setShareName(_cursor.getString(_cursorIndexOfShareName));
        // For the integer columns a stored NULL reads as 0 from an SQLite cursor.
        _item.setIconNumFlag(_cursor.getInt(_cursorIndexOfIconNumFlag));
        _item.setRedPointFlag(_cursor.getInt(_cursorIndexOfRedPointFlag));
        _item.setIsShowBadge(_cursor.getInt(_cursorIndexOfIsShowBadge));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released to the pool, on every path including
      // exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserActivityEntity getById(int id) {
    // LIKE with no wildcard only matches an equal text form, so id 5 matches a row with _id 5 but
    // not 15.
    final String _sql = "SELECT * FROM userActivityEntity WHERE _id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indices start at 1; the int id is widened to a long for binding.
    _statement.bindLong(_argIndex, id);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfHomeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "home_icon");
      final int _cursorIndexOfHomeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "home_link");
      final int _cursorIndexOfHomeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "home_content");
      final int _cursorIndexOfShareIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_icon");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "share_link");
      final int _cursorIndexOfOnlineType = CursorUtil.getColumnIndexOrThrow(_cursor, "online_type");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
      final int _cursorIndexOfHomeName = CursorUtil.getColumnIndexOrThrow(_cursor, "home_name");
      final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "share_name");
      final int _cursorIndexOfIconNumFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_num_flag");
      final int _cursorIndexOfRedPointFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "red_point_flag");
      final int _cursorIndexOfIsShowBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_badge");
      final UserActivityEntity _result;
      // Only the first row is read; if none match, the method returns null, so callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        _result = new UserActivityEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setHomeIconUrl(_cursor.getString(_cursorIndexOfHomeIconUrl));
        _result.setHomeLink(_cursor.getString(_cursorIndexOfHomeLink));
        _result.setHomeContent(_cursor.getString(_cursorIndexOfHomeContent));
        _result.setShareIconUrl(_cursor.getString(_cursorIndexOfShareIconUrl));
        _result.setShareLink(_cursor.getString(_cursorIndexOfShareLink));
        _result.setOnlineType(_cursor.getInt(_cursorIndexOfOnlineType));
        _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setActivityName(_cursor.getString(_cursorIndexOfActivityName));
        _result.setHomeName(_cursor.getString(_cursorIndexOfHomeName));
        _result.setShareName(_cursor.getString(_cursorIndexOfShareName));
        _result.setIconNumFlag(_cursor.getInt(_cursorIndexOfIconNumFlag));
        _result.setRedPointFlag(_cursor.getInt(_cursorIndexOfRedPointFlag));
        _result.setIsShowBadge(_cursor.getInt(_cursorIndexOfIsShowBadge));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserActivityEntity getByPackageId(String currentTime) {
    // Keeps only rows with online_type 1 whose start_time is strictly before and end_time strictly
    // after the given time, newest start first. With start "100", end "200", the time "150"
    // matches while "100" and "200" do not. The time is bound as a string, so it and the stored
    // values must share a format that orders correctly.
    final String _sql = "SELECT * FROM userActivityEntity WHERE (online_type=1 and ? > start_time and ? < end_time) order by start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same value is bound twice because the query has two placeholders, one per bound of the
    // window.
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    // The second placeholder is the end_time test and receives the same time string.
    _argIndex = 2;
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    this.__db.assertNotSuspendingTransaction();
    // A null time is bound as SQL NULL, and any comparison with NULL is not true, so no row
    // matches and the result is null.
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfHomeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "home_icon");
      final int _cursorIndexOfHomeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "home_link");
      final int _cursorIndexOfHomeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "home_content");
      final int _cursorIndexOfShareIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_icon");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "share_link");
      final int _cursorIndexOfOnlineType = CursorUtil.getColumnIndexOrThrow(_cursor, "online_type");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
      final int _cursorIndexOfHomeName = CursorUtil.getColumnIndexOrThrow(_cursor, "home_name");
      final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "share_name");
      final int _cursorIndexOfIconNumFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_num_flag");
      final int _cursorIndexOfRedPointFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "red_point_flag");
      final int _cursorIndexOfIsShowBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_badge");
      final UserActivityEntity _result;
      // Because rows are ordered by start_time descending, the first row is the active one that
      // started most recently; any others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new UserActivityEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setHomeIconUrl(_cursor.getString(_cursorIndexOfHomeIconUrl));
        _result.setHomeLink(_cursor.getString(_cursorIndexOfHomeLink));
        _result.setHomeContent(_cursor.getString(_cursorIndexOfHomeContent));
        _result.setShareIconUrl(_cursor.getString(_cursorIndexOfShareIconUrl));
        _result.setShareLink(_cursor.getString(_cursorIndexOfShareLink));
        _result.setOnlineType(_cursor.getInt(_cursorIndexOfOnlineType));
        _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setActivityName(_cursor.getString(_cursorIndexOfActivityName));
        _result.setHomeName(_cursor.getString(_cursorIndexOfHomeName));
        _result.setShareName(_cursor.getString(_cursorIndexOfShareName));
        _result.setIconNumFlag(_cursor.getInt(_cursorIndexOfIconNumFlag));
        _result.setRedPointFlag(_cursor.getInt(_cursorIndexOfRedPointFlag));
        _result.setIsShowBadge(_cursor.getInt(_cursorIndexOfIsShowBadge));
      } else {
        _result = null;
      }
      // Returns null when no online_type 1 row covers the time.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserActivityEntity getByName(String currentTime) {
    // Same time window and ordering as the lookup above, but restricted to rows with online_type
    // 0; the parameter is a time despite the method name.
    final String _sql = "SELECT * FROM userActivityEntity WHERE (online_type=0 and ? > start_time and ? < end_time) order by start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both placeholders again get the one time string, with NULL handling as in the previous
    // lookup.
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    _argIndex = 2;
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfHomeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "home_icon");
      final int _cursorIndexOfHomeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "home_link");
      final int _cursorIndexOfHomeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "home_content");
      final int _cursorIndexOfShareIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_icon");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "share_link");
      final int _cursorIndexOfOnlineType = CursorUtil.getColumnIndexOrThrow(_cursor, "online_type");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_name");
      final int _cursorIndexOfHomeName = CursorUtil.getColumnIndexOrThrow(_cursor, "home_name");
      final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "share_name");
      final int _cursorIndexOfIconNumFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_num_flag");
      final int _cursorIndexOfRedPointFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "red_point_flag");
      final int _cursorIndexOfIsShowBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_badge");
      final UserActivityEntity _result;
      // When several rows with online_type 0 overlap the time, the one with the latest start_time
      // is returned.
      if(_cursor.moveToFirst()) {
        _result = new UserActivityEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setHomeIconUrl(_cursor.getString(_cursorIndexOfHomeIconUrl));
        _result.setHomeLink(_cursor.getString(_cursorIndexOfHomeLink));
        _result.setHomeContent(_cursor.getString(_cursorIndexOfHomeContent));
        _result.setShareIconUrl(_cursor.getString(_cursorIndexOfShareIconUrl));
        _result.setShareLink(_cursor.getString(_cursorIndexOfShareLink));
        _result.setOnlineType(_cursor.getInt(_cursorIndexOfOnlineType));
        _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _result.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setActivityName(_cursor.getString(_cursorIndexOfActivityName));
        _result.setHomeName(_cursor.getString(_cursorIndexOfHomeName));
        _result.setShareName(_cursor.getString(_cursorIndexOfShareName));
        _result.setIconNumFlag(_cursor.getInt(_cursorIndexOfIconNumFlag));
        _result.setRedPointFlag(_cursor.getInt(_cursorIndexOfRedPointFlag));
        _result.setIsShowBadge(_cursor.getInt(_cursorIndexOfIsShowBadge));
      } else {
        // No matching row gives null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing here mirror the other reads, so the pooled statement can be reused
      // by the next query.
      _cursor.close();
      _statement.release();
    }
  }
}
