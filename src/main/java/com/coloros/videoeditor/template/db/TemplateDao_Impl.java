/*
 * Stores TemplateEntity rows in the templateEntity SQLite table and reads them back, implementing
 * TemplateDao on top of Room's runtime helpers. The constructor builds three reusable pieces bound
 * to one RoomDatabase: an insert-or-replace adapter, an update adapter keyed on feed_id, and a
 * shared delete statement. Each write method wraps one of them in its own transaction, which
 * commits only if the statement returns normally. Each read method binds its arguments into a
 * pooled RoomSQLiteQuery, walks the Cursor and maps the columns back onto new TemplateEntity
 * objects using the same column-to-property pairing the writers use. Cursors and queries are
 * always released in finally blocks.
 */
package com.coloros.videoeditor.template.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.template.db.entity.TemplateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are final and set once in the constructor. Every method opens and closes its own
 * transaction or cursor, so the methods can be called in any order and no call depends on an
 * earlier one.
 */
public final class TemplateDao_Impl implements TemplateDao {
  /**
   * Every adapter, shared statement and query in this class runs against this database. Its
   * beginTransaction and endTransaction bracket each write, and DBUtil.query uses it for the
   * reads.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE. An insert that hits a uniqueness conflict with a
   * stored row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<TemplateEntity> __insertionAdapterOfTemplateEntity;

  /**
   * Rewrites all 48 columns of the row whose feed_id equals the entity's feedId. Only update uses
   * it.
   */
  private final EntityDeletionOrUpdateAdapter<TemplateEntity> __updateAdapterOfTemplateEntity;

  /**
   * A single compiled DELETE statement reused across deleteById calls. Each acquire must be paired
   * with a release, as deleteById does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * The adapters are built once and share the given database, so their statements run against the
   * same database that the DAO methods open transactions on.
   */
  public TemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateEntity = new EntityInsertionAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter positions used by bind: position n is the nth column
        // named here, and there are 48 placeholders. Adding, removing or reordering a column means
        // editing this list, the bind method, the UPDATE list and both row readers together;
        // otherwise values land in the wrong columns.
        return "INSERT OR REPLACE INTO `templateEntity` (`feed_id`,`tab_id`,`soloop_id`,`user_name`,`avatar_url`,`user_type`,`title`,`description`,`video_url`,`cover_url`,`resource_url`,`usage`,`play_count`,`like_count`,`like_status`,`share_count`,`label`,`label_type`,`scale_type`,`video_width`,`video_height`,`keep_voice`,`time_line_url`,`clip`,`clip_size`,`uploadState`,`videoType`,`editableCaption`,`uuid`,`videoResourceStatus`,`materialStatus`,`shareTitle`,`shareContent`,`synchronizeToPictorial`,`classifyId`,`classifyName`,`pictorialTitle`,`pictorialDescription`,`videoResolution`,`tag`,`tagUrl`,`tagId`,`gifCoverFileUrl`,`partTimeList`,`color_subtitle_id_list`,`font_id_list`,`caption_style_id_list`,`coverTransUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the statement in the same order as the column list. Nullable object values go to
      // bindNull when null and to bindString otherwise. Primitive getters go straight to bindLong,
      // and booleans are converted to 1 or 0 first.
      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        // getById, update and deleteById all compare feed_id with =, and in SQL that never matches
        // NULL. A row written with a null feedId therefore cannot be reached through those
        // methods.
        if (value.getFeedId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeedId());
        }
        if (value.getTabId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTabId());
        }
        if (value.getSourceSoloopId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourceSoloopId());
        }
        if (value.getSourceUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceUserName());
        }
        if (value.getSourceAvatarUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceAvatarUrl());
        }
        // user_type holds getSourceType as an integer. The readers restore it with getInt, so a
        // NULL stored by any other writer would read back as 0.
        stmt.bindLong(6, value.getSourceType());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getVideoFileUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoFileUrl());
        }
        if (value.getCoverFileUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCoverFileUrl());
        }
        if (value.getResourceUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getResourceUrl());
        }
        // Positions 12 to 16 take the usage, play, like, like-status and share values without null
        // checks because their getters return primitives. The readers load them back with getInt.
        stmt.bindLong(12, value.getUsage());
        stmt.bindLong(13, value.getPlayCount());
        stmt.bindLong(14, value.getLikeCount());
        stmt.bindLong(15, value.getLikeStatus());
        stmt.bindLong(16, value.getShareCount());
        if (value.getLabel() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLabel());
        }
        stmt.bindLong(18, value.getLabelType());
        stmt.bindLong(19, value.getScaleType());
        stmt.bindLong(20, value.getVideoWidth());
        stmt.bindLong(21, value.getVideoHeight());
        // keep_voice is stored as 1 for true and 0 for false. The readers turn any non-zero value
        // back into true.
        final int _tmp;
        _tmp = value.getKeepVoice() ? 1 : 0;
        stmt.bindLong(22, _tmp);
        // getExtraTag is stored in the time_line_url column.
        if (value.getExtraTag() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraTag());
        }
        if (value.getEditableClip() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEditableClip());
        }
        // getClipCount is stored in the clip_size column. The readers load it back with
        // getInt.
        stmt.bindLong(25, value.getClipCount());
        stmt.bindLong(26, value.getUploadState());
        stmt.bindLong(27, value.getVideoType());
        if (value.getEditableCaption() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEditableCaption());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUuid());
        }
        stmt.bindLong(30, value.getVideoResourceStatus());
        stmt.bindLong(31, value.getMaterialStatus());
        if (value.getShareTitle() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getShareTitle());
        }
        if (value.getShareContent() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getShareContent());
        }
        // synchronizeToPictorial uses the same 1/0 encoding as keep_voice and is decoded the same
        // way.
        final int _tmp_1;
        _tmp_1 = value.getSynchronizeToPictorial() ? 1 : 0;
        stmt.bindLong(34, _tmp_1);
        if (value.getClassifyId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getClassifyId());
        }
        if (value.getClassifyName() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getClassifyName());
        }
        if (value.getPictorialTitle() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getPictorialTitle());
        }
        if (value.getPictorialDescription() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getPictorialDescription());
        }
        if (value.getVideoResolution() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getVideoResolution());
        }
        if (value.getTag() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getTag());
        }
        if (value.getTagUrl() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getTagUrl());
        }
        if (value.getTagId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getTagId());
        }
        if (value.getGifCoverFileUrl() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getGifCoverFileUrl());
        }
        if (value.getPartTimeList() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getPartTimeList());
        }
        // Positions 45 to 47 store getMusicUrl, getMusicName and getMusicId in the
        // color_subtitle_id_list, font_id_list and caption_style_id_list columns. The readers use
        // the same pairing, so the values round-trip even though the column and property names
        // differ.
        if (value.getMusicUrl() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getMusicUrl());
        }
        if (value.getMusicName() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getMusicName());
        }
        if (value.getMusicId() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getMusicId());
        }
        // coverTransUrl is position 48, the last column and the last placeholder of the INSERT.
        if (value.getCoverTransUrl() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getCoverTransUrl());
        }
      }
    };
    this.__updateAdapterOfTemplateEntity = new EntityDeletionOrUpdateAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // SET assigns columns in the same order as the INSERT list, so positions 1 to 48 bind
        // exactly as in the insertion adapter, and the WHERE placeholder is position 49. With
        // UPDATE OR ABORT, a constraint violation aborts this statement and throws. update's
        // transaction then ends without being marked successful.
        return "UPDATE OR ABORT `templateEntity` SET `feed_id` = ?,`tab_id` = ?,`soloop_id` = ?,`user_name` = ?,`avatar_url` = ?,`user_type` = ?,`title` = ?,`description` = ?,`video_url` = ?,`cover_url` = ?,`resource_url` = ?,`usage` = ?,`play_count` = ?,`like_count` = ?,`like_status` = ?,`share_count` = ?,`label` = ?,`label_type` = ?,`scale_type` = ?,`video_width` = ?,`video_height` = ?,`keep_voice` = ?,`time_line_url` = ?,`clip` = ?,`clip_size` = ?,`uploadState` = ?,`videoType` = ?,`editableCaption` = ?,`uuid` = ?,`videoResourceStatus` = ?,`materialStatus` = ?,`shareTitle` = ?,`shareContent` = ?,`synchronizeToPictorial` = ?,`classifyId` = ?,`classifyName` = ?,`pictorialTitle` = ?,`pictorialDescription` = ?,`videoResolution` = ?,`tag` = ?,`tagUrl` = ?,`tagId` = ?,`gifCoverFileUrl` = ?,`partTimeList` = ?,`color_subtitle_id_list` = ?,`font_id_list` = ?,`caption_style_id_list` = ?,`coverTransUrl` = ? WHERE `feed_id` = ?";
      }

      // Binds positions 1 to 48 the same way the insertion adapter does, then binds the key for
      // the WHERE clause. Because SET also assigns feed_id from getFeedId, a matched row keeps the
      // same key.
      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        if (value.getFeedId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeedId());
        }
        if (value.getTabId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTabId());
        }
        if (value.getSourceSoloopId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourceSoloopId());
        }
        if (value.getSourceUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceUserName());
        }
        if (value.getSourceAvatarUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceAvatarUrl());
        }
        stmt.bindLong(6, value.getSourceType());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getVideoFileUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoFileUrl());
        }
        if (value.getCoverFileUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCoverFileUrl());
        }
        if (value.getResourceUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getResourceUrl());
        }
        stmt.bindLong(12, value.getUsage());
        stmt.bindLong(13, value.getPlayCount());
        stmt.bindLong(14, value.getLikeCount());
        stmt.bindLong(15, value.getLikeStatus());
        stmt.bindLong(16, value.getShareCount());
        if (value.getLabel() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLabel());
        }
        stmt.bindLong(18, value.getLabelType());
        stmt.bindLong(19, value.getScaleType());
        stmt.bindLong(20, value.getVideoWidth());
        stmt.bindLong(21, value.getVideoHeight());
        final int _tmp;
        _tmp = value.getKeepVoice() ? 1 : 0;
        stmt.bindLong(22, _tmp);
        if (value.getExtraTag() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraTag());
        }
        if (value.getEditableClip() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEditableClip());
        }
        stmt.bindLong(25, value.getClipCount());
        stmt.bindLong(26, value.getUploadState());
        stmt.bindLong(27, value.getVideoType());
        if (value.getEditableCaption() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEditableCaption());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUuid());
        }
        stmt.bindLong(30, value.getVideoResourceStatus());
        stmt.bindLong(31, value.getMaterialStatus());
        if (value.getShareTitle() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getShareTitle());
        }
        if (value.getShareContent() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getShareContent());
        }
        final int _tmp_1;
        _tmp_1 = value.getSynchronizeToPictorial() ? 1 : 0;
        stmt.bindLong(34, _tmp_1);
        if (value.getClassifyId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getClassifyId());
        }
        if (value.getClassifyName() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getClassifyName());
        }
        if (value.getPictorialTitle() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getPictorialTitle());
        }
        if (value.getPictorialDescription() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getPictorialDescription());
        }
        if (value.getVideoResolution() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getVideoResolution());
        }
        if (value.getTag() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getTag());
        }
        if (value.getTagUrl() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getTagUrl());
        }
        if (value.getTagId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getTagId());
        }
        if (value.getGifCoverFileUrl() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getGifCoverFileUrl());
        }
        if (value.getPartTimeList() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getPartTimeList());
        }
        if (value.getMusicUrl() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getMusicUrl());
        }
        if (value.getMusicName() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getMusicName());
        }
        if (value.getMusicId() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getMusicId());
        }
        if (value.getCoverTransUrl() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getCoverTransUrl());
        }
        // Position 49 is the WHERE key, read from the same getFeedId as position 1. A null feedId
        // binds NULL here, which matches no row, so update returns 0 for such an entity.
        if (value.getFeedId() == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.getFeedId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row whose feed_id equals the bound value. deleteById binds the placeholder
        // on each call.
        final String _query = "DELETE FROM templateEntity WHERE feed_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one entity inside its own transaction and returns the row id that the
   * adapter's insert reports. setTransactionSuccessful sits after the insert and before the
   * return. If the insert throws, endTransaction in finally ends the transaction uncommitted and
   * the exception reaches the caller.
   */
  @Override
  public long insert(TemplateEntity template) {
    // Room throws here if a suspending transaction is in progress, which keeps this blocking write
    // out of it. The same check comes before each database call in this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTemplateEntity.insertAndReturnId(template);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces every entity in one transaction, so either all rows are committed or, if
   * any insert throws, none are. The returned list holds one row id per input entity, in input
   * order. An empty input yields an empty list.
   */
  @Override
  public List<Long> insertAll(List<TemplateEntity> templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfTemplateEntity.insertAndReturnIdsList(templates);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed: 0 when no row has the entity's feedId, otherwise the count
   * of rows matched by feed_id. The accumulator starts at 0 and receives the single handle result.
   * It is returned only after the transaction is marked successful.
   */
  @Override
  public int update(TemplateEntity template) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfTemplateEntity.handle(template);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the rows whose feed_id equals id and reports nothing back, so callers cannot tell
   * whether any row was deleted. A null id binds NULL, which matches no row.
   */
  @Override
  public void deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement. It is bound before the transaction begins and
    // released in finally, so later calls can reuse it even after a failure here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    // The delete runs in its own transaction. In the finally block the transaction ends before the
    // statement is released, so the statement stays held until the transaction is closed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns the entity whose feed_id equals id, or null when no row matches. If several rows share
   * the id, only the first row the cursor yields is mapped. A null id binds NULL and therefore
   * always yields null.
   */
  @Override
  public TemplateEntity getById(String id) {
    final String _sql = "SELECT * FROM templateEntity WHERE feed_id = ?";
    // Takes a query object from Room's pool with room for one argument. The finally block releases
    // it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor
    // stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws IllegalArgumentException instead of silently reading the wrong index.
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
      final int _cursorIndexOfSourceSoloopId = CursorUtil.getColumnIndexOrThrow(_cursor, "soloop_id");
      final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
      final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_url");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfLikeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "share_count");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "label_type");
      final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
      final int _cursorIndexOfKeepVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_voice");
      // Each index variable reads the column named in its string, whatever the variable is called.
      // time_line_url feeds setExtraTag and clip_size feeds setClipCount below, matching bind
      // positions 23 and 25.
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "time_line_url");
      final int _cursorIndexOfEditableClip = CursorUtil.getColumnIndexOrThrow(_cursor, "clip");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_size");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfEditableCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "editableCaption");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfVideoResourceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "videoResourceStatus");
      final int _cursorIndexOfMaterialStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "materialStatus");
      final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTitle");
      final int _cursorIndexOfShareContent = CursorUtil.getColumnIndexOrThrow(_cursor, "shareContent");
      final int _cursorIndexOfSynchronizeToPictorial = CursorUtil.getColumnIndexOrThrow(_cursor, "synchronizeToPictorial");
      final int _cursorIndexOfClassifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "classifyId");
      final int _cursorIndexOfClassifyName = CursorUtil.getColumnIndexOrThrow(_cursor, "classifyName");
      final int _cursorIndexOfPictorialTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "pictorialTitle");
      final int _cursorIndexOfPictorialDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pictorialDescription");
      final int _cursorIndexOfVideoResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "videoResolution");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfTagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tagUrl");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGifCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gifCoverFileUrl");
      final int _cursorIndexOfPartTimeList = CursorUtil.getColumnIndexOrThrow(_cursor, "partTimeList");
      // These three indexes read color_subtitle_id_list, font_id_list and caption_style_id_list
      // into the music setters, the reverse of bind positions 45 to 47.
      final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "color_subtitle_id_list");
      final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_id_list");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_style_id_list");
      final int _cursorIndexOfCoverTransUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverTransUrl");
      final TemplateEntity _result;
      // moveToFirst is false for an empty result, which leads to the null return. Text columns use
      // getString, which yields null for SQL NULL. Integer columns use getInt, which yields 0 for
      // SQL NULL. Nullable text therefore round-trips exactly, while a NULL number comes back as
      // 0.
      if (_cursor.moveToFirst()) {
        _result = new TemplateEntity();
        _result.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
        _result.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _result.setSourceSoloopId(_cursor.getString(_cursorIndexOfSourceSoloopId));
        _result.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
        _result.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
        _result.setSourceType(_cursor.getInt(_cursorIndexOfSourceType));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setVideoFileUrl(_cursor.getString(_cursorIndexOfVideoFileUrl));
        _result.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
        _result.setResourceUrl(_cursor.getString(_cursorIndexOfResourceUrl));
        _result.setUsage(_cursor.getInt(_cursorIndexOfUsage));
        _result.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
        _result.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
        _result.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
        _result.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
        _result.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _result.setLabelType(_cursor.getInt(_cursorIndexOfLabelType));
        _result.setScaleType(_cursor.getInt(_cursorIndexOfScaleType));
        _result.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _result.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        // Decodes keep_voice: 1 gives true, and 0 or NULL gives false. Any other non-zero value
        // also gives true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKeepVoice);
        _result.setKeepVoice(_tmp != 0);
        _result.setExtraTag(_cursor.getString(_cursorIndexOfVoiceUrl));
        _result.setEditableClip(_cursor.getString(_cursorIndexOfEditableClip));
        _result.setClipCount(_cursor.getInt(_cursorIndexOfVideoDuration));
        _result.setUploadState(_cursor.getInt(_cursorIndexOfUploadState));
        _result.setVideoType(_cursor.getInt(_cursorIndexOfVideoType));
        _result.setEditableCaption(_cursor.getString(_cursorIndexOfEditableCaption));
        _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _result.setVideoResourceStatus(_cursor.getInt(_cursorIndexOfVideoResourceStatus));
        _result.setMaterialStatus(_cursor.getInt(_cursorIndexOfMaterialStatus));
        _result.setShareTitle(_cursor.getString(_cursorIndexOfShareTitle));
        _result.setShareContent(_cursor.getString(_cursorIndexOfShareContent));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynchronizeToPictorial);
        _result.setSynchronizeToPictorial(_tmp_1 != 0);
        _result.setClassifyId(_cursor.getString(_cursorIndexOfClassifyId));
        _result.setClassifyName(_cursor.getString(_cursorIndexOfClassifyName));
        _result.setPictorialTitle(_cursor.getString(_cursorIndexOfPictorialTitle));
        _result.setPictorialDescription(_cursor.getString(_cursorIndexOfPictorialDescription));
        _result.setVideoResolution(_cursor.getString(_cursorIndexOfVideoResolution));
        _result.setTag(_cursor.getString(_cursorIndexOfTag));
        _result.setTagUrl(_cursor.getString(_cursorIndexOfTagUrl));
        _result.setTagId(_cursor.getString(_cursorIndexOfTagId));
        _result.setGifCoverFileUrl(_cursor.getString(_cursorIndexOfGifCoverFileUrl));
        _result.setPartTimeList(_cursor.getString(_cursorIndexOfPartTimeList));
        _result.setMusicUrl(_cursor.getString(_cursorIndexOfMusicUrl));
        _result.setMusicName(_cursor.getString(_cursorIndexOfMusicName));
        _result.setMusicId(_cursor.getString(_cursorIndexOfMusicId));
        _result.setCoverTransUrl(_cursor.getString(_cursorIndexOfCoverTransUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor before returning the pooled query, so the query is reused only after its
      // results are done with. Both steps run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every entity whose soloop_id equals the tabId argument and whose videoType equals
   * videoType, in the order the cursor yields them, since the query has no ORDER BY. The list is
   * never null; with no matches it is empty. A null tabId matches nothing, because soloop_id =
   * NULL is never true.
   */
  @Override
  public List<TemplateEntity> getByTabAndType(String tabId, int videoType) {
    final String _sql = "SELECT * FROM templateEntity WHERE (soloop_id = ? AND videoType = ?)";
    // Pooled query with two arguments: position 1 is tabId and position 2 is videoType.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (tabId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, tabId);
    }
    _statement.bindLong(2, videoType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
      final int _cursorIndexOfSourceSoloopId = CursorUtil.getColumnIndexOrThrow(_cursor, "soloop_id");
      final int _cursorIndexOfSourceUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfSourceAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
      final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_url");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfLikeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "share_count");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "label_type");
      final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
      final int _cursorIndexOfKeepVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_voice");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "time_line_url");
      final int _cursorIndexOfEditableClip = CursorUtil.getColumnIndexOrThrow(_cursor, "clip");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_size");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfEditableCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "editableCaption");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfVideoResourceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "videoResourceStatus");
      final int _cursorIndexOfMaterialStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "materialStatus");
      final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTitle");
      final int _cursorIndexOfShareContent = CursorUtil.getColumnIndexOrThrow(_cursor, "shareContent");
      final int _cursorIndexOfSynchronizeToPictorial = CursorUtil.getColumnIndexOrThrow(_cursor, "synchronizeToPictorial");
      final int _cursorIndexOfClassifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "classifyId");
      final int _cursorIndexOfClassifyName = CursorUtil.getColumnIndexOrThrow(_cursor, "classifyName");
      final int _cursorIndexOfPictorialTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "pictorialTitle");
      final int _cursorIndexOfPictorialDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pictorialDescription");
      final int _cursorIndexOfVideoResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "videoResolution");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfTagUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tagUrl");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGifCoverFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gifCoverFileUrl");
      final int _cursorIndexOfPartTimeList = CursorUtil.getColumnIndexOrThrow(_cursor, "partTimeList");
      final int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "color_subtitle_id_list");
      final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "font_id_list");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "caption_style_id_list");
      final int _cursorIndexOfCoverTransUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverTransUrl");
      // The list is pre-sized to the cursor's row count. The cursor starts before the first row,
      // so moveToNext visits each row exactly once and returns false after the last.
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      // Each row gets a fresh TemplateEntity mapped column by column exactly as in getById,
      // including the 1/0 booleans and the music setters filled from the three id-list columns.
      while(_cursor.moveToNext()) {
        final TemplateEntity _item;
        _item = new TemplateEntity();
        _item.setFeedId(_cursor.getString(_cursorIndexOfFeedId));
        _item.setTabId(_cursor.getString(_cursorIndexOfTabId));
        _item.setSourceSoloopId(_cursor.getString(_cursorIndexOfSourceSoloopId));
        _item.setSourceUserName(_cursor.getString(_cursorIndexOfSourceUserName));
        _item.setSourceAvatarUrl(_cursor.getString(_cursorIndexOfSourceAvatarUrl));
        _item.setSourceType(_cursor.getInt(_cursorIndexOfSourceType));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setVideoFileUrl(_cursor.getString(_cursorIndexOfVideoFileUrl));
        _item.setCoverFileUrl(_cursor.getString(_cursorIndexOfCoverFileUrl));
        _item.setResourceUrl(_cursor.getString(_cursorIndexOfResourceUrl));
        _item.setUsage(_cursor.getInt(_cursorIndexOfUsage));
        _item.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
        _item.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
        _item.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
        _item.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
        _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _item.setLabelType(_cursor.getInt(_cursorIndexOfLabelType));
        _item.setScaleType(_cursor.getInt(_cursorIndexOfScaleType));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKeepVoice);
        _item.setKeepVoice(_tmp != 0);
        _item.setExtraTag(_cursor.getString(_cursorIndexOfVoiceUrl));
        _item.setEditableClip(_cursor.getString(_cursorIndexOfEditableClip));
        _item.setClipCount(_cursor.getInt(_cursorIndexOfVideoDuration));
        _item.setUploadState(_cursor.getInt(_cursorIndexOfUploadState));
        _item.setVideoType(_cursor.getInt(_cursorIndexOfVideoType));
        _item.setEditableCaption(_cursor.getString(_cursorIndexOfEditableCaption));
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setVideoResourceStatus(_cursor.getInt(_cursorIndexOfVideoResourceStatus));
        _item.setMaterialStatus(_cursor.getInt(_cursorIndexOfMaterialStatus));
        _item.setShareTitle(_cursor.getString(_cursorIndexOfShareTitle));
        _item.setShareContent(_cursor.getString(_cursorIndexOfShareContent));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynchronizeToPictorial);
        _item.setSynchronizeToPictorial(_tmp_1 != 0);
        _item.setClassifyId(_cursor.getString(_cursorIndexOfClassifyId));
        _item.setClassifyName(_cursor.getString(_cursorIndexOfClassifyName));
        _item.setPictorialTitle(_cursor.getString(_cursorIndexOfPictorialTitle));
        _item.setPictorialDescription(_cursor.getString(_cursorIndexOfPictorialDescription));
        _item.setVideoResolution(_cursor.getString(_cursorIndexOfVideoResolution));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setTagUrl(_cursor.getString(_cursorIndexOfTagUrl));
        _item.setTagId(_cursor.getString(_cursorIndexOfTagId));
        _item.setGifCoverFileUrl(_cursor.getString(_cursorIndexOfGifCoverFileUrl));
        _item.setPartTimeList(_cursor.getString(_cursorIndexOfPartTimeList));
        _item.setMusicUrl(_cursor.getString(_cursorIndexOfMusicUrl));
        _item.setMusicName(_cursor.getString(_cursorIndexOfMusicName));
        _item.setMusicId(_cursor.getString(_cursorIndexOfMusicId));
        _item.setCoverTransUrl(_cursor.getString(_cursorIndexOfCoverTransUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as getById, run whether the loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a row count, not an id: the number of rows whose soloop_id equals tabId, whose
   * videoType equals videoType, and whose uploadState differs from uploadState. For example, three
   * rows that match on the first two columns with uploadState 0, 2 and 2, queried with uploadState
   * 2, give 1. A null tabId gives 0.
   */
  @Override
  public long getIdByNameAndType(String tabId, int videoType, int uploadState) {
    // COUNT(*) without GROUP BY produces exactly one row even when nothing matches, holding 0 in
    // that case.
    final String _sql = "SELECT COUNT(*) FROM templateEntity WHERE (soloop_id = ? AND videoType = ? AND uploadState != ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (tabId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, tabId);
    }
    _statement.bindLong(2, videoType);
    _statement.bindLong(3, uploadState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Reads the count from column 0. If the cursor had no row, the method returns 0 instead.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Releases the cursor and the pooled query in finally, in the same order as the other reads.
      _cursor.close();
      _statement.release();
    }
  }
}
