/*
 * Stores banner rows in the bannerEntity table of a Room database and reads them back as
 * BannerEntity objects. The constructor builds three statement adapters over one shared database:
 * an insert-or-replace binder, a delete-by-id binder and an update binder. Each write method runs
 * one adapter inside its own transaction, so a list either commits whole or rolls back when any
 * statement throws. getAll uses no adapter: it runs a plain SELECT and copies each cursor row,
 * column by column, into a new entity.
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

import com.coloros.videoeditor.resource.room.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BannerDao. All four fields are set once in the constructor and shared by every later
 * call, so the adapters' prepared statements are reused rather than rebuilt per call.
 */
public final class BannerDao_Impl implements BannerDao {
    /**
     * Database that every adapter and query runs against; its begin/end transaction calls bracket
     * each write method below.
     */
    private final RoomDatabase __db;
    /**
     * Binds only the id, so a delete matches rows by _id and ignores every other field of the
     * entity passed in.
     */
    private final EntityDeletionOrUpdateAdapter<BannerEntity> __deletionAdapterOfBannerEntity;
    /**
     * Binds all eleven columns in the column order of the INSERT text.
     */
    private final EntityInsertionAdapter<BannerEntity> __insertionAdapterOfBannerEntity;
    /**
     * Binds the eleven SET values plus the id a second time for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<BannerEntity> __updateAdapterOfBannerEntity;

    public BannerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBannerEntity = new EntityInsertionAdapter<BannerEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL instead of 0, while any other id is kept;
                // OR REPLACE makes a row that clashes with an existing key replace that row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `bannerEntity` (`_id`,`banner_icon`,`banner_video`,`banner_title`,`banner_content`,`online_type`,`start_time`,`end_time`,`updateTime`,`download_state`,`file_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BannerEntity value) {
                // Placeholder numbers match the column list above. The int fields (id, online
                // type, download state) are bound as longs without a null check. Each String field
                // is tested and goes in through bindNull when absent, so missing text is stored as
                // SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getBannerIconUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBannerIconUrl());
                }
                if (value.getBannerVideoUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBannerVideoUrl());
                }
                if (value.getBannerTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBannerTitle());
                }
                if (value.getBannerContent() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBannerContent());
                }
                stmt.bindLong(6, value.getOnlineType());
                if (value.getStartTime() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStartTime());
                }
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
                stmt.bindLong(10, value.getDownloadState());
                if (value.getFilePath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFilePath());
                }
            }
        };
        this.__deletionAdapterOfBannerEntity = new EntityDeletionOrUpdateAdapter<BannerEntity>(__db) {
            @Override
            public String createQuery() {
                // Only _id decides which row goes; an entity whose id is in no row deletes
                // nothing.
                return "DELETE FROM `bannerEntity` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BannerEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfBannerEntity = new EntityDeletionOrUpdateAdapter<BannerEntity>(__db) {
            @Override
            public String createQuery() {
                // _id is both set and matched. Placeholders 1 and 12 are bound from the same
                // getId(), so an update never moves a row to a new key; OR REPLACE removes another
                // row if the new values clash with its unique key.
                return "UPDATE OR REPLACE `bannerEntity` SET `_id` = ?,`banner_icon` = ?,`banner_video` = ?,`banner_title` = ?,`banner_content` = ?,`online_type` = ?,`start_time` = ?,`end_time` = ?,`updateTime` = ?,`download_state` = ?,`file_path` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BannerEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getBannerIconUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBannerIconUrl());
                }
                if (value.getBannerVideoUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBannerVideoUrl());
                }
                if (value.getBannerTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBannerTitle());
                }
                if (value.getBannerContent() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBannerContent());
                }
                stmt.bindLong(6, value.getOnlineType());
                if (value.getStartTime() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStartTime());
                }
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
                stmt.bindLong(10, value.getDownloadState());
                if (value.getFilePath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFilePath());
                }
                // Placeholder 12 is the WHERE id, which picks the row being overwritten.
                stmt.bindLong(12, value.getId());
            }
        };
    }

    @Override
    public List<Long> insertAll(List<BannerEntity> banners) {
        // Room's check runs before the transaction opens, so this blocking call is rejected up
        // front while a suspending transaction is in progress.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in list order; e.g. a list of two banners yields two
            // ids.
            List<Long> __result = this.__insertionAdapterOfBannerEntity.insertAndReturnIdsList(banners);
            // Marks the work for commit only after every row went in; endTransaction in the
            // finally block commits if marked, and an exception skips this line so the whole batch
            // rolls back.
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insert(BannerEntity banner) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the row id of the inserted or replaced row.
            long __result = this.__insertionAdapterOfBannerEntity.insertAndReturnId(banner);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(BannerEntity banner) {
        this.__db.assertNotSuspendingTransaction();
        int __result = 0;
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows the DELETE changed: 1 when the id matched a row, 0
            // when none did. Adding 0 leaves that count unchanged.
            __result = 0 + this.__deletionAdapterOfBannerEntity.handle(banner);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<BannerEntity> banners) {
        this.__db.assertNotSuspendingTransaction();
        int __result = 0;
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per entity and sums the changed rows; e.g. three
            // banners, one of them absent from the table, give 2.
            __result = 0 + this.__deletionAdapterOfBannerEntity.handleMultiple(banners);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(BannerEntity banner) {
        this.__db.assertNotSuspendingTransaction();
        int __result = 0;
        this.__db.beginTransaction();
        try {
            // The count is the number of rows the UPDATE changed; 0 means no row had this id and
            // nothing was written.
            __result = 0 + this.__updateAdapterOfBannerEntity.handle(banner);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateAll(List<BannerEntity> banners) {
        this.__db.assertNotSuspendingTransaction();
        int __result = 0;
        this.__db.beginTransaction();
        try {
            // Summed over the list as in deleteAll. A list whose ids all miss returns 0, and the
            // transaction still commits.
            __result = 0 + this.__updateAdapterOfBannerEntity.handleMultiple(banners);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<BannerEntity> getAll() {
        // The query takes no arguments, hence 0. The acquired statement is handed back by
        // release() in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bannerEntity", 0);
        this.__db.assertNotSuspendingTransaction();
        // The cursor stays open over the result set until the finally block closes it.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the order of
            // columns in the table does not matter; a missing column throws here before any row is
            // read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfBannerIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_icon");
            int _cursorIndexOfBannerVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_video");
            int _cursorIndexOfBannerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_title");
            int _cursorIndexOfBannerContent = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_content");
            int _cursorIndexOfOnlineType = CursorUtil.getColumnIndexOrThrow(_cursor, "online_type");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            // Sized to the row count so the list does not grow while rows are added.
            List<BannerEntity> _result = new ArrayList<>(_cursor.getCount());
            // Each row becomes a new entity built through its setters, so no object is shared
            // between rows.
            while (_cursor.moveToNext()) {
                BannerEntity _item = new BannerEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setBannerIconUrl(_cursor.getString(_cursorIndexOfBannerIconUrl));
                _item.setBannerVideoUrl(_cursor.getString(_cursorIndexOfBannerVideoUrl));
                _item.setBannerTitle(_cursor.getString(_cursorIndexOfBannerTitle));
                _item.setBannerContent(_cursor.getString(_cursorIndexOfBannerContent));
                _item.setOnlineType(_cursor.getInt(_cursorIndexOfOnlineType));
                _item.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
                _item.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
                _item.setUpdateTime(_cursor.getString(_cursorIndexOfUpdateTime));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.add(_item);
            }
            // An empty table gives an empty list, never null.
            return _result;
        } finally {
            // The cursor is closed first, then the statement is released; both run even when
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
