/*
 * Room-style data access for the bannerEntity table, organised by tab id. insertAll writes a batch
 * of BannerEntity rows with INSERT OR REPLACE inside one transaction and returns their row ids.
 * deleteByTabId removes every row for one tab, and queryByTabId maps a tab's rows back to
 * BannerEntity objects. The constructor builds the insert adapter and the delete statement once on
 * the given RoomDatabase, and later calls reuse them. Each query takes a pooled statement and
 * returns it when done.
 */
package com.coloros.videoeditor.template.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.template.db.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BannerDao_Impl implements BannerDao {
    private final RoomDatabase database;

    // Holds the insert SQL and binds one entity at a time into it; insertAll reuses it for every
    // batch.
    private final EntityInsertionAdapter<BannerEntity> insertionAdapter;

    // Reusable compiled DELETE. acquire in deleteByTabId must be paired with release, or later
    // callers cannot reuse the statement.
    private final SharedSQLiteStatement deleteStatement;

    public BannerDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BannerEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh row id. For
                // example, id 0 inserts a new row, while id 5 is stored as given and, under OR
                // REPLACE, replaces any existing row it conflicts with.
                return "INSERT OR REPLACE INTO `bannerEntity` (`_id`,`banner_id`,`tab_id`,`banner_icon`,`banner_title`,`banner_content`,`banner_url`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BannerEntity value) {
                // Placeholders 1 to 7 follow the column order in createQuery; _id and banner_id
                // bind as numbers, the rest as text or NULL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getBannerId());
                // Each string column needs an explicit bindNull branch because Android's
                // bindString rejects a null value.
                if (value.getTabId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTabId());
                }
                if (value.getBannerIconUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBannerIconUrl());
                }
                if (value.getBannerTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBannerTitle());
                }
                if (value.getBannerContent() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBannerContent());
                }
                if (value.getBannerUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBannerUrl());
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // tab_id = ? with a bound NULL never matches in SQL, so deleteByTabId(null)
                // deletes nothing.
                return "DELETE FROM bannerEntity WHERE tab_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<BannerEntity> banners) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns one row id per entity in input order; an empty list writes no rows and
            // returns an empty list.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(banners);
            // Reached only after every entity is inserted; if an insert throws, endTransaction
            // rolls back the whole batch.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByTabId(String tabId) {
        this.database.assertNotSuspendingTransaction();
        // Borrows the shared DELETE statement; the finally block hands it back even if the delete
        // throws.
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        if (tabId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, tabId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<BannerEntity> queryByTabId(String tabId) {
        final String _sql = "SELECT * FROM bannerEntity WHERE tab_id = ?";
        // Pooled query object with one bind slot; it is released in finally so the pool can reuse
        // it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tabId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tabId);
        }
        this.database.assertNotSuspendingTransaction();
        // false means the cursor is not copied, and null means no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Looks up each column index once before the loop; a column missing from the result
            // makes this throw rather than read the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfBannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_id");
            final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
            final int _cursorIndexOfBannerIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_icon");
            final int _cursorIndexOfBannerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_title");
            final int _cursorIndexOfBannerContent = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_content");
            final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_url");
            // Presized to the row count. An unknown tab, or a null tabId, yields an empty list,
            // never null.
            final List<BannerEntity> _result = new ArrayList<BannerEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BannerEntity _item;
                _item = new BannerEntity();
                final int _tmpId;
                // The entity keeps _id and banner_id as int, so they are read with getInt; a NULL
                // stored there reads back as 0.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpBannerId;
                _tmpBannerId = _cursor.getInt(_cursorIndexOfBannerId);
                _item.setBannerId(_tmpBannerId);
                final String _tmpTabId;
                // getString returns null for a NULL column, matching the bindNull branches used
                // when inserting.
                _tmpTabId = _cursor.getString(_cursorIndexOfTabId);
                _item.setTabId(_tmpTabId);
                final String _tmpBannerIconUrl;
                _tmpBannerIconUrl = _cursor.getString(_cursorIndexOfBannerIconUrl);
                _item.setBannerIconUrl(_tmpBannerIconUrl);
                final String _tmpBannerTitle;
                _tmpBannerTitle = _cursor.getString(_cursorIndexOfBannerTitle);
                _item.setBannerTitle(_tmpBannerTitle);
                final String _tmpBannerContent;
                _tmpBannerContent = _cursor.getString(_cursorIndexOfBannerContent);
                _item.setBannerContent(_tmpBannerContent);
                final String _tmpBannerUrl;
                _tmpBannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
                _item.setBannerUrl(_tmpBannerUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and then returns the statement to the pool, even if mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
