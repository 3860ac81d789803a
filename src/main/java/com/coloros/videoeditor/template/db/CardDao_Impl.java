/*
 * Room-style data access for the cardEntity table, grouped by tab id. insertAll writes a batch of
 * CardEntity rows with INSERT OR REPLACE inside one transaction and returns their row ids.
 * deleteByTabId clears every row for one tab, and queryByTabId reads a tab's rows back into
 * CardEntity objects. The constructor builds the insert adapter and the delete statement once on
 * the given RoomDatabase, and every call reuses them; each query takes and releases a pooled
 * statement. Twelve columns are written and read in matching order, and gif_cover_url carries the
 * entity's card subtitle property in both directions.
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

import com.coloros.videoeditor.template.db.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDao_Impl implements CardDao {
    private final RoomDatabase database;

    // Holds the twelve-column insert SQL and binds one CardEntity per row; insertAll shares it
    // across batches.
    private final EntityInsertionAdapter<CardEntity> insertionAdapter;

    // Reusable compiled DELETE that deleteByTabId acquires and must release after each call.
    private final SharedSQLiteStatement deleteStatement;

    public CardDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CardEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL so SQLite assigns a new row id. For
                // example, id 0 adds a row, while id 7 is kept and, under OR REPLACE, replaces any
                // existing row it conflicts with.
                return "INSERT OR REPLACE INTO `cardEntity` (`_id`,`tab_id`,`topic_card_id`,`cover_url`,`card_name`,`card_description`,`card_url`,`placement`,`card_title`,`show`,`gif_cover_url`,`card_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardEntity value) {
                // Bind positions must line up with the column list in createQuery: 1 is _id, 2
                // tab_id, 3 topic_card_id, and so on up to 11 gif_cover_url and 12 card_type.
                stmt.bindLong(1, value.getId());
                // Every string column binds NULL explicitly because bindString does not take null.
                if (value.getTabId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTabId());
                }
                if (value.getTopicCardId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTopicCardId());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCoverUrl());
                }
                if (value.getCardName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCardName());
                }
                if (value.getCardDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCardDescription());
                }
                if (value.getCardUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCardUrl());
                }
                // placement, show and card_type are ints bound as numbers, so inserted rows always
                // hold a number in these columns, never NULL.
                stmt.bindLong(8, value.getPlacement());
                if (value.getCardTitle() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCardTitle());
                }
                stmt.bindLong(10, value.getShow());
                // Position 11 is the gif_cover_url column but takes getCardSubtitle. queryByTabId
                // reads the same column into setCardSubtitle, so the value comes back unchanged.
                if (value.getCardSubtitle() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCardSubtitle());
                }
                stmt.bindLong(12, value.getCardType());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Comparing tab_id with a bound NULL matches nothing, so deleteByTabId(null)
                // leaves the table as it is.
                return "DELETE FROM cardEntity WHERE tab_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<CardEntity> cards) {
        // Room's guard against calling this blocking method inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // One row id per card in input order; an empty input writes nothing and returns an
            // empty list.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(cards);
            // Skipped if any insert throws, so endTransaction then rolls back every row of the
            // batch.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByTabId(String tabId) {
        this.database.assertNotSuspendingTransaction();
        // Borrows the shared DELETE statement; the finally block releases it after the transaction
        // ends, even on failure.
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
    public List<CardEntity> queryByTabId(String tabId) {
        final String _sql = "SELECT * FROM cardEntity WHERE tab_id = ?";
        // Pooled query object with one bind slot for the tab id, released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tabId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tabId);
        }
        this.database.assertNotSuspendingTransaction();
        // The cursor is not copied (false) and no cancellation signal is used (null).
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Resolves all twelve indexes once before the loop; if a column is absent from the
            // result, this throws before any row is mapped.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tab_id");
            final int _cursorIndexOfTopicCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_card_id");
            final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
            final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
            final int _cursorIndexOfCardDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "card_description");
            final int _cursorIndexOfCardUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "card_url");
            final int _cursorIndexOfPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "placement");
            final int _cursorIndexOfCardTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "card_title");
            final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
            // Index of gif_cover_url, named after the subtitle property it fills below.
            final int _cursorIndexOfCardSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "gif_cover_url");
            final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
            // Presized to the row count; a tab with no cards, or a null tabId, returns an empty
            // list.
            final List<CardEntity> _result = new ArrayList<CardEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CardEntity _item;
                _item = new CardEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTabId;
                _tmpTabId = _cursor.getString(_cursorIndexOfTabId);
                _item.setTabId(_tmpTabId);
                final String _tmpTopicCardId;
                _tmpTopicCardId = _cursor.getString(_cursorIndexOfTopicCardId);
                _item.setTopicCardId(_tmpTopicCardId);
                final String _tmpCoverUrl;
                _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                _item.setCoverUrl(_tmpCoverUrl);
                final String _tmpCardName;
                _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
                _item.setCardName(_tmpCardName);
                final String _tmpCardDescription;
                _tmpCardDescription = _cursor.getString(_cursorIndexOfCardDescription);
                _item.setCardDescription(_tmpCardDescription);
                final String _tmpCardUrl;
                _tmpCardUrl = _cursor.getString(_cursorIndexOfCardUrl);
                _item.setCardUrl(_tmpCardUrl);
                final int _tmpPlacement;
                // Int columns such as placement, show and card_type read as 0 if the stored value
                // is NULL.
                _tmpPlacement = _cursor.getInt(_cursorIndexOfPlacement);
                _item.setPlacement(_tmpPlacement);
                final String _tmpCardTitle;
                _tmpCardTitle = _cursor.getString(_cursorIndexOfCardTitle);
                _item.setCardTitle(_tmpCardTitle);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorIndexOfShow);
                _item.setShow(_tmpShow);
                final String _tmpCardSubtitle;
                // String columns come back null when stored as NULL, mirroring the bindNull
                // branches in bind.
                _tmpCardSubtitle = _cursor.getString(_cursorIndexOfCardSubtitle);
                _item.setCardSubtitle(_tmpCardSubtitle);
                final int _tmpCardType;
                _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
                _item.setCardType(_tmpCardType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor, then returns the statement to the pool, even if mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
