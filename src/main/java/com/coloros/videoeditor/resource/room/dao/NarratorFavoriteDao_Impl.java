/*
 * Stores and reads sound-effect favorites in the narratorFavoriteEntity table, whose rows hold an
 * integer `_id` and an `effect_id`. The constructor builds one insert adapter, one delete adapter,
 * one update adapter and one shared delete-by-effect statement, all tied to the same RoomDatabase.
 * Each write method wraps a single adapter or statement call in its own transaction, so a batch
 * call either commits whole or rolls back whole. Each read runs one SELECT and copies every cursor
 * row into a new entity.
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

import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;

import java.util.ArrayList;
import java.util.List;

public final class NarratorFavoriteDao_Impl implements NarratorFavoriteDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; the
   * transactions begun on it are what the write methods commit or roll back.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<NarratorFavoriteEntity> __insertionAdapterOfNarratorFavoriteEntity;

  private final EntityDeletionOrUpdateAdapter<NarratorFavoriteEntity> __deletionAdapterOfNarratorFavoriteEntity;

  private final EntityDeletionOrUpdateAdapter<NarratorFavoriteEntity> __updateAdapterOfNarratorFavoriteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySoundEffectId;

  public NarratorFavoriteDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfNarratorFavoriteEntity = new EntityInsertionAdapter<NarratorFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite picks the row key itself instead of storing
        // 0. For example, id 0 inserts a new row under a fresh key, while id 5 inserts row 5 or,
        // through OR REPLACE, overwrites an existing row 5.
        return "INSERT OR REPLACE INTO `narratorFavoriteEntity` (`_id`,`effect_id`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NarratorFavoriteEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSoundEffectId());
      }
    };
    this.__deletionAdapterOfNarratorFavoriteEntity = new EntityDeletionOrUpdateAdapter<NarratorFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `narratorFavoriteEntity` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NarratorFavoriteEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfNarratorFavoriteEntity = new EntityDeletionOrUpdateAdapter<NarratorFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // The same id is bound to SET and WHERE, so an update never moves a row to a new key; it
        // only rewrites effect_id for the matching `_id`.
        return "UPDATE OR REPLACE `narratorFavoriteEntity` SET `_id` = ?,`effect_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NarratorFavoriteEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSoundEffectId());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteBySoundEffectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on effect_id rather than the key, so one call can remove several rows.
        final String _query = "DELETE FROM narratorFavoriteEntity WHERE effect_id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<NarratorFavoriteEntity> entity) {
    // Room's check that rejects this blocking call while a coroutine-based transaction is active
    // on the database.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns one row id per input entity, in list order; if any insert throws, endTransaction
      // rolls back the rows already inserted.
      final List<Long> _result = this.__insertionAdapterOfNarratorFavoriteEntity.insertAndReturnIdsList(entity);
      // Marking success before returning is what makes endTransaction commit; without it the
      // insert would be rolled back.
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public long insert(final NarratorFavoriteEntity entity) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      final long _result = this.__insertionAdapterOfNarratorFavoriteEntity.insertAndReturnId(entity);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int delete(final NarratorFavoriteEntity entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 when no row has the entity's `_id`
      // and 1 when one does.
      _total +=__deletionAdapterOfNarratorFavoriteEntity.handle(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<NarratorFavoriteEntity> entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handleMultiple adds up the per-entity counts; for example, three entities of which two
      // exist give 2.
      _total +=__deletionAdapterOfNarratorFavoriteEntity.handleMultiple(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int update(final NarratorFavoriteEntity entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Counts rows changed; an entity whose `_id` is not in the table changes nothing and yields
      // 0, with no row inserted.
      _total +=__updateAdapterOfNarratorFavoriteEntity.handle(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<NarratorFavoriteEntity> entity) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      _total +=__updateAdapterOfNarratorFavoriteEntity.handleMultiple(entity);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteBySoundEffectId(final int sourceType) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteBySoundEffectId.acquire();
    int _argIndex = 1;
    // The value is bound before the transaction starts; every row with this effect_id is deleted,
    // and no match is not an error.
    _stmt.bindLong(_argIndex, sourceType);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Releasing in finally, after the transaction ends, hands the shared statement back for
      // reuse even when the delete throws.
      this.__preparedStmtOfDeleteBySoundEffectId.release(_stmt);
    }
  }

  @Override
  public List<NarratorFavoriteEntity> getAll() {
    // There is no ORDER BY, so callers should not rely on the order of the returned rows.
    final String _sql = "SELECT * FROM narratorFavoriteEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSoundEffectId = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_id");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List<NarratorFavoriteEntity> _result = new ArrayList<NarratorFavoriteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NarratorFavoriteEntity _item;
        _item = new NarratorFavoriteEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpSoundEffectId;
        _tmpSoundEffectId = _cursor.getInt(_cursorIndexOfSoundEffectId);
        _item.setSoundEffectId(_tmpSoundEffectId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query returns both resources even if reading a column
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
