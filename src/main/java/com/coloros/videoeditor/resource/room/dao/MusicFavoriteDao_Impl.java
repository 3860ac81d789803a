/*
 * Implements the music-favorite data access on Room: it writes MusicFavoriteEntity rows to the
 * musicFavoriteEntity table and reads them back. The constructor builds four reusable statements
 * that all use the same RoomDatabase: an insert-or-replace adapter, a delete adapter keyed by _id,
 * an update adapter keyed by _id, and a shared delete statement keyed by song_id. Each write
 * method checks the transaction state, opens a transaction, runs one of these statements, marks it
 * successful and ends it in a finally block. The two read methods run a pooled SELECT, copy each
 * cursor row field by field into a new entity, and close the cursor and release the query even
 * when an exception is thrown.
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

import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own apart from the database and the statement objects built once in the
 * constructor, so every call goes through the same prepared statements.
 */
public final class MusicFavoriteDao_Impl implements MusicFavoriteDao {
    /**
     * The database that every statement below is bound to and that owns the transactions opened by
     * the write methods.
     */
    private final RoomDatabase database;

    /**
     * Writes whole entities with INSERT OR REPLACE, binding all 23 columns in the same order as
     * the column list in its query.
     */
    private final EntityInsertionAdapter<MusicFavoriteEntity> insertionAdapter;

    /**
     * Deletes by primary key only, so every field except the id is ignored when a row is matched.
     */
    private final EntityDeletionOrUpdateAdapter<MusicFavoriteEntity> deletionAdapter;

    /**
     * Rewrites all 23 columns of the row whose _id equals the entity's id; the id is bound twice,
     * once as a new value and once as the key.
     */
    private final EntityDeletionOrUpdateAdapter<MusicFavoriteEntity> updateAdapter;

    /**
     * One compiled DELETE that is reused across calls through acquire and release, so concurrent
     * callers do not each compile their own statement.
     */
    private final SharedSQLiteStatement deleteBySongIdStatement;

    /**
     * The statements are only built here; no SQL runs until a DAO method is called.
     */
    public MusicFavoriteDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                // The adapter is created as a raw type, so the base class passes an Object; the
                // cast throws ClassCastException if anything other than a MusicFavoriteEntity is
                // handed in.
                bindEntity(statement, (MusicFavoriteEntity) entity);
            }
            
            // Placeholder numbers are 1-based and must follow the column order in createQuery
            // below; adding or reordering a column means changing both places in step.
            public void bindEntity(SupportSQLiteStatement statement, MusicFavoriteEntity value) {
                // This value goes through nullif(?, 0) in the SQL, so an id of 0 is stored as NULL
                // rather than as a literal 0, while any other id is written as given and replaces
                // an existing row with that key.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getSongId());
                // Each nullable String is checked first because bindString does not accept null; a
                // null field is written as SQL NULL instead.
                if (value.getZhName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getZhName());
                }
                if (value.getChName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getChName());
                }
                if (value.getEnName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getEnName());
                }
                if (value.getSinger() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getSinger());
                }
                // Primitive fields such as this one cannot be null, so they are bound directly
                // with no null check.
                statement.bindLong(7, value.getTimeLength());
                if (value.getCutPointPosition() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCutPointPosition());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getIconUrl());
                }
                if (value.getIconPath() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getIconPath());
                }
                if (value.getFileUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getFilePath());
                }
                statement.bindLong(13, value.getDownloadState());
                statement.bindLong(14, value.getAutoDownload());
                statement.bindLong(15, value.getIsBuiltin());
                if (value.getRemark() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getRemark());
                }
                if (value.getVersion() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getUpdateTime());
                }
                statement.bindLong(19, value.getSongType());
                if (value.getTripartiteSongId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getTripartiteSongId());
                }
                if (value.getFileMd5() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getFileMd5());
                }
                // Size and collect time are bound as longs, matching the getLong reads in the
                // query methods, so large values are not cut to int range.
                statement.bindLong(22, value.getFileSize());
                statement.bindLong(23, value.getCollectTime());
            }
            
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique key is deleted and the new one
                // inserted in its place, so inserting an entity whose id already exists overwrites
                // that row instead of failing.
                return "INSERT OR REPLACE INTO `musicFavoriteEntity` (`_id`,`song_id`,`zh_name`,`ch_name`,`en_name`,`singer`,`time_length`,`cut_point_position`,`icon_url`,`icon_path`,`file_url`,`file_path`,`download_state`,`auto_download`,`is_builtin`,`remark`,`version`,`update_time`,`song_type`,`tripartite_song_id`,`file_md5`,`file_size`,`collect_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (MusicFavoriteEntity) entity);
            }
            
            public void bindEntity(SupportSQLiteStatement statement, MusicFavoriteEntity value) {
                // Only the key is bound, matching the single placeholder in the DELETE below.
                statement.bindLong(1, value.getId());
            }
            
            @Override
            public String createQuery() {
                // Affects at most one row, since it matches on _id alone; an entity whose id is
                // not in the table deletes nothing and counts as 0.
                return "DELETE FROM `musicFavoriteEntity` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (MusicFavoriteEntity) entity);
            }
            
            public void bindEntity(SupportSQLiteStatement statement, MusicFavoriteEntity value) {
                // Binds the same columns as the insert adapter, in the same order; for example, an
                // entity with id 7 sets _id = 7 and is matched by WHERE _id = 7 through
                // placeholder 24.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getSongId());
                if (value.getZhName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getZhName());
                }
                if (value.getChName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getChName());
                }
                if (value.getEnName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getEnName());
                }
                if (value.getSinger() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getSinger());
                }
                statement.bindLong(7, value.getTimeLength());
                if (value.getCutPointPosition() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCutPointPosition());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getIconUrl());
                }
                if (value.getIconPath() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getIconPath());
                }
                if (value.getFileUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getFileUrl());
                }
                if (value.getFilePath() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getFilePath());
                }
                statement.bindLong(13, value.getDownloadState());
                statement.bindLong(14, value.getAutoDownload());
                statement.bindLong(15, value.getIsBuiltin());
                if (value.getRemark() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getRemark());
                }
                if (value.getVersion() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getVersion());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getUpdateTime());
                }
                statement.bindLong(19, value.getSongType());
                if (value.getTripartiteSongId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getTripartiteSongId());
                }
                if (value.getFileMd5() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getFileMd5());
                }
                statement.bindLong(22, value.getFileSize());
                statement.bindLong(23, value.getCollectTime());
                // Key for the WHERE clause
                statement.bindLong(24, value.getId());
            }
            
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values clash with another row on a unique
                // constraint, that other row is removed so the update can succeed.
                return "UPDATE OR REPLACE `musicFavoriteEntity` SET `_id` = ?,`song_id` = ?,`zh_name` = ?,`ch_name` = ?,`en_name` = ?,`singer` = ?,`time_length` = ?,`cut_point_position` = ?,`icon_url` = ?,`icon_path` = ?,`file_url` = ?,`file_path` = ?,`download_state` = ?,`auto_download` = ?,`is_builtin` = ?,`remark` = ?,`version` = ?,`update_time` = ?,`song_type` = ?,`tripartite_song_id` = ?,`file_md5` = ?,`file_size` = ?,`collect_time` = ? WHERE `_id` = ?";
            }
        };
        this.deleteBySongIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches on song_id, not on _id, so every favorite row that shares the song id is
                // removed in one call.
                return "DELETE FROM musicFavoriteEntity WHERE song_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<MusicFavoriteEntity> entities) {
        // Room's check that this blocking call is not made from inside a suspending transaction
        // that this thread does not own; it throws instead of risking a deadlock.
        this.database.assertNotSuspendingTransaction();
        // The transaction makes a multi-row insert all-or-nothing: a failure partway through rolls
        // back the rows already written.
        this.database.beginTransaction();
        try {
            // Returns the new row ids in the order of the input list; an empty list writes nothing
            // and returns an empty list.
            List<Long> insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(entities);
            // Without this call, endTransaction below rolls back, so it must come after the
            // statement has run and before the finally block.
            this.database.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            // Runs on both success and exception; when setTransactionSuccessful was never reached,
            // the work is rolled back and the exception still propagates.
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(MusicFavoriteEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The returned value is the rowid SQLite assigned to the inserted or replacing row,
            // which is the database-chosen key when the id was 0.
            long insertAndReturnId = this.insertionAdapter.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(MusicFavoriteEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The result is the number of rows the DELETE changed, either 0 or 1 for a single
            // entity.
            int handle = 0 + this.deletionAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<MusicFavoriteEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the DELETE once per entity and adds up the changed-row counts, so ids that
            // appear twice or are missing add 0 on their extra runs.
            int handleMultiple = 0 + this.deletionAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(MusicFavoriteEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The result is the number of rows updated; 0 means no row had this entity's id.
            int handle = 0 + this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<MusicFavoriteEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the UPDATE once per entity inside one transaction and returns the total rows
            // changed across the list.
            int handleMultiple = 0 + this.updateAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(int songId) {
        this.database.assertNotSuspendingTransaction();
        // Takes the shared statement out for this call; it must be handed back in the finally
        // block, or later calls will compile a fresh statement each time.
        SupportSQLiteStatement acquire = this.deleteBySongIdStatement.acquire();
        // The int argument is widened to long for binding.
        acquire.bindLong(1, songId);
        // The value is bound before the transaction opens, so only the execution is inside it.
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after the transaction has ended, so the statement is free for reuse whether
            // or not the delete threw.
            this.deleteBySongIdStatement.release(acquire);
        }
    }

    @Override
    public List<MusicFavoriteEntity> getAllFavorites() {
        // Takes a query object from Room's pool with zero arguments; it must be released once
        // reading is done, which the finally block does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM musicFavoriteEntity", 0);
        this.database.assertNotSuspendingTransaction();
        // The false flag asks for the live cursor rather than a copied one, and null means the
        // query cannot be cancelled.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Columns are looked up by name instead of position, so a change in column order does
            // not break reading, but a missing column throws IllegalArgumentException before any
            // row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int songIdIndex = CursorUtil.getColumnIndexOrThrow(query, "song_id");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(query, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(query, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(query, "en_name");
            int singerIndex = CursorUtil.getColumnIndexOrThrow(query, "singer");
            int timeLengthIndex = CursorUtil.getColumnIndexOrThrow(query, "time_length");
            int cutPointPositionIndex = CursorUtil.getColumnIndexOrThrow(query, "cut_point_position");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "icon_url");
            int iconPathIndex = CursorUtil.getColumnIndexOrThrow(query, "icon_path");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(query, "download_state");
            int autoDownloadIndex = CursorUtil.getColumnIndexOrThrow(query, "auto_download");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(query, "is_builtin");
            int remarkIndex = CursorUtil.getColumnIndexOrThrow(query, "remark");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(query, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "update_time");
            int songTypeIndex = CursorUtil.getColumnIndexOrThrow(query, "song_type");
            int tripartiteSongIdIndex = CursorUtil.getColumnIndexOrThrow(query, "tripartite_song_id");
            int fileMd5Index = CursorUtil.getColumnIndexOrThrow(query, "file_md5");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int collectTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "collect_time");
            // Sized from the row count so the list does not need to grow; an empty table gives an
            // empty list, never null.
            ArrayList<MusicFavoriteEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                MusicFavoriteEntity musicFavoriteEntity = new MusicFavoriteEntity();
                // On an SQLite cursor, a NULL in an integer column reads as 0, so rows with NULL
                // numbers come back with zero values instead of failing.
                musicFavoriteEntity.setId(query.getInt(idIndex));
                musicFavoriteEntity.setSongId(query.getInt(songIdIndex));
                // A NULL text column is returned as null, so every String field of the entity may
                // be null.
                musicFavoriteEntity.setZhName(query.getString(zhNameIndex));
                musicFavoriteEntity.setChName(query.getString(chNameIndex));
                musicFavoriteEntity.setEnName(query.getString(enNameIndex));
                musicFavoriteEntity.setSinger(query.getString(singerIndex));
                musicFavoriteEntity.setTimeLength(query.getInt(timeLengthIndex));
                musicFavoriteEntity.setCutPointPosition(query.getString(cutPointPositionIndex));
                musicFavoriteEntity.setIconUrl(query.getString(iconUrlIndex));
                musicFavoriteEntity.setIconPath(query.getString(iconPathIndex));
                musicFavoriteEntity.setFileUrl(query.getString(fileUrlIndex));
                musicFavoriteEntity.setFilePath(query.getString(filePathIndex));
                musicFavoriteEntity.setDownloadState(query.getInt(downloadStateIndex));
                musicFavoriteEntity.setAutoDownload(query.getInt(autoDownloadIndex));
                musicFavoriteEntity.setIsBuiltin(query.getInt(isBuiltinIndex));
                musicFavoriteEntity.setRemark(query.getString(remarkIndex));
                musicFavoriteEntity.setVersion(query.getString(versionIndex));
                musicFavoriteEntity.setUpdateTime(query.getString(updateTimeIndex));
                musicFavoriteEntity.setSongType(query.getInt(songTypeIndex));
                musicFavoriteEntity.setTripartiteSongId(query.getString(tripartiteSongIdIndex));
                musicFavoriteEntity.setFileMd5(query.getString(fileMd5Index));
                // These two columns are read with getLong, matching how they were bound on write.
                musicFavoriteEntity.setFileSize(query.getLong(fileSizeIndex));
                musicFavoriteEntity.setCollectTime(query.getLong(collectTimeIndex));
                arrayList.add(musicFavoriteEntity);
            }
            return arrayList;
        } finally {
            // Closing the cursor before releasing the query frees the database resources before
            // the query object goes back to the pool.
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<MusicFavoriteEntity> getFavoritesByType(int songType) {
        // Uses one placeholder, which filters rows on song_id; the pooled query must be released
        // after use, as the finally block does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM musicFavoriteEntity WHERE song_id = ?", 1);
        // The method's int argument is bound as a long to the only placeholder.
        acquire.bindLong(1, songType);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int songIdIndex = CursorUtil.getColumnIndexOrThrow(query, "song_id");
            int zhNameIndex = CursorUtil.getColumnIndexOrThrow(query, "zh_name");
            int chNameIndex = CursorUtil.getColumnIndexOrThrow(query, "ch_name");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(query, "en_name");
            int singerIndex = CursorUtil.getColumnIndexOrThrow(query, "singer");
            int timeLengthIndex = CursorUtil.getColumnIndexOrThrow(query, "time_length");
            int cutPointPositionIndex = CursorUtil.getColumnIndexOrThrow(query, "cut_point_position");
            int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "icon_url");
            int iconPathIndex = CursorUtil.getColumnIndexOrThrow(query, "icon_path");
            int fileUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "file_url");
            int filePathIndex = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(query, "download_state");
            int autoDownloadIndex = CursorUtil.getColumnIndexOrThrow(query, "auto_download");
            int isBuiltinIndex = CursorUtil.getColumnIndexOrThrow(query, "is_builtin");
            int remarkIndex = CursorUtil.getColumnIndexOrThrow(query, "remark");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(query, "version");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "update_time");
            int songTypeIndex = CursorUtil.getColumnIndexOrThrow(query, "song_type");
            int tripartiteSongIdIndex = CursorUtil.getColumnIndexOrThrow(query, "tripartite_song_id");
            int fileMd5Index = CursorUtil.getColumnIndexOrThrow(query, "file_md5");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int collectTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "collect_time");
            // Sized from the row count; when no row matches, the method returns an empty list
            // rather than null.
            ArrayList<MusicFavoriteEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                MusicFavoriteEntity musicFavoriteEntity = new MusicFavoriteEntity();
                musicFavoriteEntity.setId(query.getInt(idIndex));
                musicFavoriteEntity.setSongId(query.getInt(songIdIndex));
                musicFavoriteEntity.setZhName(query.getString(zhNameIndex));
                musicFavoriteEntity.setChName(query.getString(chNameIndex));
                musicFavoriteEntity.setEnName(query.getString(enNameIndex));
                musicFavoriteEntity.setSinger(query.getString(singerIndex));
                musicFavoriteEntity.setTimeLength(query.getInt(timeLengthIndex));
                musicFavoriteEntity.setCutPointPosition(query.getString(cutPointPositionIndex));
                musicFavoriteEntity.setIconUrl(query.getString(iconUrlIndex));
                musicFavoriteEntity.setIconPath(query.getString(iconPathIndex));
                musicFavoriteEntity.setFileUrl(query.getString(fileUrlIndex));
                musicFavoriteEntity.setFilePath(query.getString(filePathIndex));
                musicFavoriteEntity.setDownloadState(query.getInt(downloadStateIndex));
                musicFavoriteEntity.setAutoDownload(query.getInt(autoDownloadIndex));
                musicFavoriteEntity.setIsBuiltin(query.getInt(isBuiltinIndex));
                musicFavoriteEntity.setRemark(query.getString(remarkIndex));
                musicFavoriteEntity.setVersion(query.getString(versionIndex));
                musicFavoriteEntity.setUpdateTime(query.getString(updateTimeIndex));
                musicFavoriteEntity.setSongType(query.getInt(songTypeIndex));
                musicFavoriteEntity.setTripartiteSongId(query.getString(tripartiteSongIdIndex));
                musicFavoriteEntity.setFileMd5(query.getString(fileMd5Index));
                musicFavoriteEntity.setFileSize(query.getLong(fileSizeIndex));
                musicFavoriteEntity.setCollectTime(query.getLong(collectTimeIndex));
                arrayList.add(musicFavoriteEntity);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
