/*
 * Prepares three statements for the likeEntity table on one RoomDatabase. The first is an
 * insert-or-replace of a feed_id with its like time, the second deletes one row matched by
 * feed_id, and the third deletes every row. All are built in the constructor, and Room compiles
 * each one when it is first acquired.
 */
package com.coloros.videoeditor.template.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.template.db.entity.LikeEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LikeDao_Impl implements LikeDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<LikeEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<LikeEntity> deletionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public LikeDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LikeEntity>(database) {
            @Override
            public String createQuery() {
                // If feed_id is the table's unique key, liking the same feed again overwrites the
                // stored like_time instead of failing.
                return "INSERT OR REPLACE INTO `likeEntity` (`feed_id`,`like_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LikeEntity value) {
                if (value.getFeedId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFeedId());
                }
                // like_time comes from getUpDateTime and is bound as a number, never NULL.
                stmt.bindLong(2, value.getUpDateTime());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LikeEntity>(database) {
            @Override
            public String createQuery() {
                // Matches on feed_id alone; an entity with a null feed id binds NULL and removes
                // no row.
                return "DELETE FROM `likeEntity` WHERE `feed_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LikeEntity value) {
                if (value.getFeedId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFeedId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so this empties the whole likeEntity table.
                return "DELETE FROM likeEntity";
            }
        };
    }
}
