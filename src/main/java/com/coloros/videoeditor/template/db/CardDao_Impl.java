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

    private final EntityInsertionAdapter<CardEntity> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public CardDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CardEntity>(database) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL so the key is generated. A nonzero id makes OR
                // REPLACE overwrite that row.
                return "INSERT OR REPLACE INTO `cardEntity` (`_id`,`tab_id`,`topic_card_id`,`cover_url`,`card_name`,`card_description`,`card_url`,`placement`,`card_title`,`show`,`gif_cover_url`,`card_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardEntity value) {
                // There are twelve placeholders, bound 1 to 12 in the column order above.
                // Inserting a column means renumbering every later index.
                stmt.a(1, value.getId());
                if (value.getTabId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getTabId());
                }
                if (value.getTopicCardId() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getTopicCardId());
                }
                if (value.getCoverUrl() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getCoverUrl());
                }
                if (value.getCardName() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getCardName());
                }
                if (value.getCardDescription() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.getCardDescription());
                }
                if (value.getCardUrl() == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.getCardUrl());
                }
                // placement, show and card_type have no null branch, and they are read back with
                // getInt.
                stmt.a(8, value.getPlacement());
                if (value.getCardTitle() == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.getCardTitle());
                }
                stmt.a(10, value.getShow());
                // Column gif_cover_url is written from getCardSubtitle and read back into
                // setCardSubtitle. Both sides must change together.
                if (value.getCardSubtitle() == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, value.getCardSubtitle());
                }
                stmt.a(12, value.getCardType());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM cardEntity WHERE tab_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<CardEntity> cards) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // One transaction covers the whole list. A throwing insert skips
            // setTransactionSuccessful, so no card from this call is kept.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(cards);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByTabId(String tabId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins. It is released in finally after
        // the transaction ends, so it is returned even when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        if (tabId == null) {
            _stmt.a(1);
        } else {
            _stmt.a(1, tabId);
        }
        this.database.beginTransaction();
        try {
            _stmt.a();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<CardEntity> queryByTabId(String tabId) {
        // A NULL tab_id never satisfies SQL equality, so such rows cannot be fetched or deleted by
        // tab id.
        final String _sql = "SELECT * FROM cardEntity WHERE tab_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_sql, 1);
        if (tabId == null) {
            _statement.a(1);
        } else {
            _statement.a(1, tabId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.a(this.database, _statement, false, null);
        try {
            // Indexes come from column names once per query, so the column order of SELECT * does
            // not matter.
            final int _cursorIndexOfId = CursorUtil.a(_cursor, "_id");
            final int _cursorIndexOfTabId = CursorUtil.a(_cursor, "tab_id");
            final int _cursorIndexOfTopicCardId = CursorUtil.a(_cursor, "topic_card_id");
            final int _cursorIndexOfCoverUrl = CursorUtil.a(_cursor, "cover_url");
            final int _cursorIndexOfCardName = CursorUtil.a(_cursor, "card_name");
            final int _cursorIndexOfCardDescription = CursorUtil.a(_cursor, "card_description");
            final int _cursorIndexOfCardUrl = CursorUtil.a(_cursor, "card_url");
            final int _cursorIndexOfPlacement = CursorUtil.a(_cursor, "placement");
            final int _cursorIndexOfCardTitle = CursorUtil.a(_cursor, "card_title");
            final int _cursorIndexOfShow = CursorUtil.a(_cursor, "show");
            // This reads gif_cover_url, the column bind fills from getCardSubtitle.
            final int _cursorIndexOfCardSubtitle = CursorUtil.a(_cursor, "gif_cover_url");
            final int _cursorIndexOfCardType = CursorUtil.a(_cursor, "card_type");
            // A list is always returned, empty when no card matches.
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
                _tmpPlacement = _cursor.getInt(_cursorIndexOfPlacement);
                _item.setPlacement(_tmpPlacement);
                final String _tmpCardTitle;
                _tmpCardTitle = _cursor.getString(_cursorIndexOfCardTitle);
                _item.setCardTitle(_tmpCardTitle);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorIndexOfShow);
                _item.setShow(_tmpShow);
                final String _tmpCardSubtitle;
                _tmpCardSubtitle = _cursor.getString(_cursorIndexOfCardSubtitle);
                _item.setCardSubtitle(_tmpCardSubtitle);
                final int _tmpCardType;
                _tmpCardType = _cursor.getInt(_cursorIndexOfCardType);
                _item.setCardType(_tmpCardType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and query are freed in finally, even if mapping a row throws.
            _cursor.close();
            _statement.a();
        }
    }
}
