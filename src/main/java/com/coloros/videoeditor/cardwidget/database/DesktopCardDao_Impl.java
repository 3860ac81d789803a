/*
 * Implements DesktopCardDao on Room, storing each DesktopCardEntity as one row of the
 * desktopCardEntity table, with rows matched by the pair card_id and card_type. Writes go through
 * statement adapters that the constructor builds once. Reads run SQL queries and map each cursor
 * row back into entities. The nested StoryMemory is flattened into fourteen columns, and its
 * labels are turned to and from a JSON string by the shared ItemConverter. Every write runs inside
 * a transaction on this.database that commits only if setTransactionSuccessful is reached, and
 * every method first asserts that it is not running inside a suspending transaction.
 */
package com.coloros.videoeditor.cardwidget.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.gallery.data.room.ItemConverter;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

import java.util.ArrayList;
import java.util.List;

public final class DesktopCardDao_Impl implements DesktopCardDao {
    /**
     * Room database that all adapters, statements and queries run against; also the source of the
     * transactions each write opens.
     */
    private final RoomDatabase database;

    /**
     * Writes all 21 columns of a card; used by both insert methods.
     */
    private final EntityInsertionAdapter<DesktopCardEntity> insertionAdapter;

    /**
     * Deletes by the card's card_id and card_type only; all other fields of the passed entity are
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter<DesktopCardEntity> deletionAdapter;

    /**
     * Rewrites every column of the row whose key matches the entity's own card_id and card_type.
     */
    private final EntityDeletionOrUpdateAdapter<DesktopCardEntity> updateAdapter;

    /**
     * Holds the key-based delete so deleteByKey can bind plain ints without building an entity
     * first.
     */
    private final SharedSQLiteStatement deleteByKeyStatement;

    /**
     * One converter instance shared by all binds and reads, turning StoryMemory labels into the
     * mediaid_list string and back.
     */
    private final ItemConverter itemConverter = new ItemConverter();

    public DesktopCardDao_Impl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means an insert that clashes with an existing row on a unique or
        // primary key replaces that row instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<DesktopCardEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `desktopCardEntity` (`card_id`,`card_type`,`card_host_id`,`layout_name`,`current_position`,`last_update_time`,`param`,`_id`,`start_time`,`last_time`,`theme_title`,`m_priority`,`cover_id`,`mediaid_list`,`prefer_called`,`count_video`,`count_image`,`timelien_date`,`timelien_date_db`,`m_oldpriority`,`m_searchtag`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DesktopCardEntity value) {
                // Placeholder numbers must follow the column order in createQuery exactly, from 1
                // for card_id to 21 for m_searchtag; reordering either one alone would put values
                // into the wrong columns.
                stmt.bindLong(1, value.getCardId());
                stmt.bindLong(2, value.getCardType());
                stmt.bindLong(3, value.getCardHostId());
                // A null string is bound with bindNull, so the column stores SQL NULL.
                if (value.getLayoutName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLayoutName());
                }
                stmt.bindLong(5, value.getCurrentPosition());
                stmt.bindLong(6, value.getLastUpdateTime());
                if (value.getParam() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getParam());
                }
                // Columns 8 to 21 all come from the card's StoryMemory; getMemory may return null,
                // which the else branch handles.
                StoryMemory _confectionary = value.getMemory();
                if ( _confectionary != null) {
                    stmt.bindLong(8,  _confectionary.getIndex());
                    stmt.bindLong(9,  _confectionary.startTime);
                    stmt.bindLong(10,  _confectionary.endTime);
                    if ( _confectionary.title == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11,  _confectionary.title);
                    }
                    stmt.bindLong(12,  _confectionary.priority);
                    stmt.bindLong(13,  _confectionary.coverId);
                        // Labels are stored as the JSON text from toJson; if the converter returns
                        // null, the column gets NULL.
                        String _tmp = itemConverter.toJson( _confectionary.labels);
                    if (_tmp == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmp);
                    }
                    // The boolean is stored as 1 or 0; the readers treat any non-zero value as
                    // true.
                    stmt.bindLong(15,  _confectionary.getSelected() ? 1L : 0L);
                    stmt.bindLong(16,  _confectionary.videoCount);
                    stmt.bindLong(17,  _confectionary.imageCount);
                    if ( _confectionary.timelineDate == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18,  _confectionary.timelineDate);
                    }
                    stmt.bindLong(19,  _confectionary.timelineDateDb);
                    stmt.bindLong(20,  _confectionary.oldPriority);
                    if ( _confectionary.tag == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _confectionary.tag);
                    }
                } else {
                    // With no memory, all fourteen memory columns are NULL. The readers recognise
                    // this all-NULL pattern and return the memory as null again.
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }
            }
        };
        // The same two-column match as deleteByKeyStatement, but the key values are taken from an
        // entity.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DesktopCardEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `desktopCardEntity` WHERE `card_id` = ? AND `card_type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DesktopCardEntity value) {
                stmt.bindLong(1, value.getCardId());
                stmt.bindLong(2, value.getCardType());
            }
        };
        // UPDATE OR REPLACE sets all columns, including the two key columns, back to the entity's
        // values. If the write breaks a uniqueness constraint, the conflicting row is replaced
        // rather than the update failing.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DesktopCardEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `desktopCardEntity` SET `card_id` = ?,`card_type` = ?,`card_host_id` = ?,`layout_name` = ?,`current_position` = ?,`last_update_time` = ?,`param` = ?,`_id` = ?,`start_time` = ?,`last_time` = ?,`theme_title` = ?,`m_priority` = ?,`cover_id` = ?,`mediaid_list` = ?,`prefer_called` = ?,`count_video` = ?,`count_image` = ?,`timelien_date` = ?,`timelien_date_db` = ?,`m_oldpriority` = ?,`m_searchtag` = ? WHERE `card_id` = ? AND `card_type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DesktopCardEntity value) {
                stmt.bindLong(1, value.getCardId());
                stmt.bindLong(2, value.getCardType());
                stmt.bindLong(3, value.getCardHostId());
                if (value.getLayoutName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLayoutName());
                }
                stmt.bindLong(5, value.getCurrentPosition());
                stmt.bindLong(6, value.getLastUpdateTime());
                if (value.getParam() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getParam());
                }
                // Binds columns 8 to 21 the same way as the insert adapter, so a card updated
                // without memory also ends up with all memory columns NULL.
                StoryMemory _confectionary = value.getMemory();
                if ( _confectionary != null) {
                    stmt.bindLong(8,  _confectionary.getIndex());
                    stmt.bindLong(9,  _confectionary.startTime);
                    stmt.bindLong(10,  _confectionary.endTime);
                    if ( _confectionary.title == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11,  _confectionary.title);
                    }
                    stmt.bindLong(12,  _confectionary.priority);
                    stmt.bindLong(13,  _confectionary.coverId);
                        String _tmp = itemConverter.toJson( _confectionary.labels);
                    if (_tmp == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmp);
                    }
                    stmt.bindLong(15,  _confectionary.getSelected() ? 1L : 0L);
                    stmt.bindLong(16,  _confectionary.videoCount);
                    stmt.bindLong(17,  _confectionary.imageCount);
                    if ( _confectionary.timelineDate == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18,  _confectionary.timelineDate);
                    }
                    stmt.bindLong(19,  _confectionary.timelineDateDb);
                    stmt.bindLong(20,  _confectionary.oldPriority);
                    if ( _confectionary.tag == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21,  _confectionary.tag);
                    }
                } else {
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }
                // Placeholders 22 and 23 fill the WHERE clause with the same key as columns 1 and
                // 2. For example, a card with id 5 and type 2 rewrites only the row where card_id
                // = 5 and card_type = 2, and changes nothing if no such row exists.
                stmt.bindLong(22, value.getCardId());
                stmt.bindLong(23, value.getCardType());
            }
        };
        // The SQL text matches the deletion adapter. The shared statement is compiled once and
        // handed out through acquire and released again.
        this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `desktopCardEntity` WHERE `card_id` = ? AND `card_type` = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<DesktopCardEntity> cards) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the new row id of each card in list order. All rows go in one transaction,
            // so an exception partway through leaves setTransactionSuccessful uncalled, and
            // endTransaction rolls back every row already inserted.
            List<Long> ids =  this.insertionAdapter.insertAndReturnIdsList(cards);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertCard(DesktopCardEntity card) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id of the inserted or replacing row.
            long id =  this.insertionAdapter.insertAndReturnId(card);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<DesktopCardEntity> cards) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple adds up the rows removed per card, so a card with no matching row
            // adds 0. For example, two cards where only one exists returns 1.
            int count = 0 + this.deletionAdapter.handleMultiple(cards);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(DesktopCardEntity card) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the number of rows removed for this card's key, 0 when none matched.
            int count = 0 + this.deletionAdapter.handle(card);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateCard(DesktopCardEntity cards) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the number of rows changed, 0 when no row has the card's card_id and
            // card_type.
            int count = 0 + this.updateAdapter.handle(cards);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<DesktopCardEntity> cards) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list is updated in one transaction; a failure on any card rolls back the
            // cards updated before it.
            int count = 0 + this.updateAdapter.handleMultiple(cards);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteByKey(int cardId, int cardType) {
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins. It is released in finally after
        // endTransaction, so it goes back to the shared slot even when execution throws.
        final SupportSQLiteStatement _stmt = this.deleteByKeyStatement.acquire();
        _stmt.bindLong(1, cardId);
        _stmt.bindLong(2, cardType);
        this.database.beginTransaction();
        try {
            int count = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.deleteByKeyStatement.release(_stmt);
        }
    }

    @Override
    public int getCurrentPosition(int cardType, int card) {
        // Stays 0 when no row matches, so a missing card and a stored position of 0 give the same
        // result.
        int _result = 0;
        // The first parameter binds card_type and the second binds card_id, following the order of
        // the method's arguments.
        String _sql = "SELECT current_position FROM desktopCardEntity WHERE card_type = ? AND card_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, cardType);
        _statement.bindLong(2, card);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks for the cursor as returned rather than a copied one, with no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Only the first row is read; any further rows with the same key are ignored.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getLayoutName(int cardType, int card) {
        // Null is returned both when no row matches and when layout_name is NULL.
        String _result = null;
        String _sql = "SELECT layout_name FROM desktopCardEntity WHERE card_type = ? AND card_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, cardType);
        _statement.bindLong(2, card);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DesktopCardEntity getCardByKey(int cardType, int card) {
        String _sql = "SELECT * FROM desktopCardEntity WHERE card_type = ? AND card_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, cardType);
        _statement.bindLong(2, card);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once before any row is read.
            // getColumnIndexOrThrow throws if the table lacks one of these columns.
            int _cardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
            int _cardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
            int _cardHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_host_id");
            int _layoutName = CursorUtil.getColumnIndexOrThrow(_cursor, "layout_name");
            int _currentPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "current_position");
            int _lastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
            int _param = CursorUtil.getColumnIndexOrThrow(_cursor, "param");
            int _memory_index = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _memory_startTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _memory_lastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            int _memory_themeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_title");
            int _memory_priority = CursorUtil.getColumnIndexOrThrow(_cursor, "m_priority");
            int _memory_coverId = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_id");
            int _memory_mediaIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaid_list");
            int _memory_preferCalled = CursorUtil.getColumnIndexOrThrow(_cursor, "prefer_called");
            int _memory_countVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "count_video");
            int _memory_countImage = CursorUtil.getColumnIndexOrThrow(_cursor, "count_image");
            int _memory_timelineDate = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date");
            int _memory_timelineDateDb = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date_db");
            int _memory_oldPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "m_oldpriority");
            int _memory_searchTag = CursorUtil.getColumnIndexOrThrow(_cursor, "m_searchtag");
            DesktopCardEntity _result = null;
            if (_cursor.moveToFirst()) {
                StoryMemory _confectionary = null;
                // A StoryMemory is built only when at least one of its fourteen columns is
                // non-NULL. A card written without memory stores all of them as NULL, so it reads
                // back with a null memory.
                if (!(_cursor.isNull( _memory_index) && _cursor.isNull( _memory_startTime) && _cursor.isNull( _memory_lastTime) && _cursor.isNull( _memory_themeTitle) && _cursor.isNull( _memory_priority) && _cursor.isNull( _memory_coverId) && _cursor.isNull( _memory_mediaIdList) && _cursor.isNull( _memory_preferCalled) && _cursor.isNull( _memory_countVideo) && _cursor.isNull( _memory_countImage) && _cursor.isNull( _memory_timelineDate) && _cursor.isNull( _memory_timelineDateDb) && _cursor.isNull( _memory_oldPriority) && _cursor.isNull( _memory_searchTag))) {
                    _confectionary = new StoryMemory();
                    _confectionary.setIndex(_cursor.getInt( _memory_index));
                    _confectionary.startTime = _cursor.getLong( _memory_startTime);
                    _confectionary.endTime = _cursor.getLong( _memory_lastTime);
                    _confectionary.title = _cursor.getString( _memory_themeTitle);
                    _confectionary.priority = _cursor.getInt( _memory_priority);
                    _confectionary.coverId = _cursor.getLong( _memory_coverId);
                        String _tmp = _cursor.getString( _memory_mediaIdList);
                     // fromJson reverses the toJson call made when binding, rebuilding the labels
                     // from the mediaid_list text.
                     _confectionary.labels = itemConverter.fromJson(_tmp);
                     _confectionary.setSelected(_cursor.getInt( _memory_preferCalled) != 0);
                     _confectionary.videoCount = _cursor.getInt( _memory_countVideo);
                     _confectionary.imageCount = _cursor.getInt( _memory_countImage);
                     _confectionary.timelineDate = _cursor.getString( _memory_timelineDate);
                     _confectionary.timelineDateDb = _cursor.getLong( _memory_timelineDateDb);
                     _confectionary.oldPriority = _cursor.getInt( _memory_oldPriority);
                     _confectionary.tag = _cursor.getString( _memory_searchTag);
                }
                // An entity exists only if a row matched, so a null return means no card has this
                // type and id.
                _result = new DesktopCardEntity();
                _result.setCardId(_cursor.getInt(_cardId));
                _result.setCardType(_cursor.getInt(_cardType));
                _result.setCardHostId(_cursor.getInt(_cardHostId));
                _result.setLayoutName(_cursor.getString(_layoutName));
                _result.setCurrentPosition(_cursor.getInt(_currentPosition));
                _result.setLastUpdateTime(_cursor.getLong(_lastUpdateTime));
                _result.setParam(_cursor.getString(_param));
                _result.setMemory( _confectionary);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DesktopCardEntity> getAllCards() {
        // There is no WHERE clause, so every row is read. An empty table gives an empty list,
        // never null.
        String _sql = "SELECT *FROM desktopCardEntity";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
            int _cardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
            int _cardHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_host_id");
            int _layoutName = CursorUtil.getColumnIndexOrThrow(_cursor, "layout_name");
            int _currentPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "current_position");
            int _lastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
            int _param = CursorUtil.getColumnIndexOrThrow(_cursor, "param");
            int _memory_index = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _memory_startTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _memory_lastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            int _memory_themeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_title");
            int _memory_priority = CursorUtil.getColumnIndexOrThrow(_cursor, "m_priority");
            int _memory_coverId = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_id");
            int _memory_mediaIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaid_list");
            int _memory_preferCalled = CursorUtil.getColumnIndexOrThrow(_cursor, "prefer_called");
            int _memory_countVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "count_video");
            int _memory_countImage = CursorUtil.getColumnIndexOrThrow(_cursor, "count_image");
            int _memory_timelineDate = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date");
            int _memory_timelineDateDb = CursorUtil.getColumnIndexOrThrow(_cursor, "timelien_date_db");
            int _memory_oldPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "m_oldpriority");
            int _memory_searchTag = CursorUtil.getColumnIndexOrThrow(_cursor, "m_searchtag");
            // The list is sized to the row count up front, so it never has to grow while rows are
            // added.
            List<DesktopCardEntity> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (_cursor.moveToNext()) {
                StoryMemory _confectionary = null;
                // Applies the same all-NULL test as getCardByKey to each row separately, so each
                // card gets its own StoryMemory or null.
                if (!(_cursor.isNull( _memory_index) && _cursor.isNull( _memory_startTime) && _cursor.isNull( _memory_lastTime) && _cursor.isNull( _memory_themeTitle) && _cursor.isNull( _memory_priority) && _cursor.isNull( _memory_coverId) && _cursor.isNull( _memory_mediaIdList) && _cursor.isNull( _memory_preferCalled) && _cursor.isNull( _memory_countVideo) && _cursor.isNull( _memory_countImage) && _cursor.isNull( _memory_timelineDate) && _cursor.isNull( _memory_timelineDateDb) && _cursor.isNull( _memory_oldPriority) && _cursor.isNull( _memory_searchTag))) {
                    _confectionary = new StoryMemory();
                    _confectionary.setIndex(_cursor.getInt( _memory_index));
                    _confectionary.startTime = _cursor.getLong( _memory_startTime);
                    _confectionary.endTime = _cursor.getLong( _memory_lastTime);
                    _confectionary.title = _cursor.getString( _memory_themeTitle);
                    _confectionary.priority = _cursor.getInt( _memory_priority);
                    _confectionary.coverId = _cursor.getLong( _memory_coverId);
                        String _tmp = _cursor.getString( _memory_mediaIdList);
                     _confectionary.labels = itemConverter.fromJson(_tmp);
                     _confectionary.setSelected(_cursor.getInt( _memory_preferCalled) != 0);
                     _confectionary.videoCount = _cursor.getInt( _memory_countVideo);
                     _confectionary.imageCount = _cursor.getInt( _memory_countImage);
                     _confectionary.timelineDate = _cursor.getString( _memory_timelineDate);
                     _confectionary.timelineDateDb = _cursor.getLong( _memory_timelineDateDb);
                     _confectionary.oldPriority = _cursor.getInt( _memory_oldPriority);
                     _confectionary.tag = _cursor.getString( _memory_searchTag);
                }
                final DesktopCardEntity _item;
                _item = new DesktopCardEntity();
                _item.setCardId(_cursor.getInt(_cardId));
                _item.setCardType(_cursor.getInt(_cardType));
                _item.setCardHostId(_cursor.getInt(_cardHostId));
                _item.setLayoutName(_cursor.getString(_layoutName));
                _item.setCurrentPosition(_cursor.getInt(_currentPosition));
                _item.setLastUpdateTime(_cursor.getLong(_lastUpdateTime));
                _item.setParam(_cursor.getString(_param));
                _item.setMemory( _confectionary);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
