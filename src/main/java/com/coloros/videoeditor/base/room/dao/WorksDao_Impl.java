/*
 * Reads and writes WorksEntity objects in the WorksEntity SQLite table through Room, implementing
 * WorksDao. The constructor builds one adapter or shared statement per write operation, and each
 * one holds its SQL text. The write methods run these inside a transaction that commits only when
 * the statement finishes without throwing. Reads acquire a pooled RoomSQLiteQuery, bind their
 * arguments, resolve column indexes by name once, then copy each cursor row into a new WorksEntity
 * field by field. Entity-based deletes and updates find rows by project_path, while inserts carry
 * every column, including _id, and replace any row they conflict with.
 */
package com.coloros.videoeditor.base.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are final and set once in the constructor. The adapters and shared statements keep a
 * compiled statement between calls, which is why every use of one is paired with a release or
 * handled inside the adapter.
 */
@SuppressWarnings("all")
public final class WorksDao_Impl implements WorksDao {
    /**
     * The single database every adapter and statement is bound to. It also provides the
     * beginTransaction, setTransactionSuccessful and endTransaction calls that frame each write,
     * and the connection each read queries through.
     */
    private final RoomDatabase database;
    /**
     * Writes whole entities with INSERT OR REPLACE. Used by insert and insertAll.
     */
    private final EntityInsertionAdapter<WorksEntity> insertionAdapter;
    /**
     * Deletes using only the entity's project_path. Every other field of the passed entity is
     * ignored when choosing the row.
     */
    private final EntityDeletionOrUpdateAdapter<WorksEntity> deletionAdapter;
    /**
     * Overwrites all nineteen columns of the row whose project_path equals the entity's own
     * project_path.
     */
    private final EntityDeletionOrUpdateAdapter<WorksEntity> updateAdapter;
    /**
     * Deletes by _id. The SQL comes from createQuery when the statement is first acquired.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Deletes every row with a given draft_id. Several rows can share one draft_id, so a single
     * run may remove more than one row.
     */
    private final SharedSQLiteStatement deleteByDraftIdStatement;
    private final SharedSQLiteStatement deleteByProjectPathStatement;
    /**
     * Holds the same SQL as deleteByProjectPathStatement. It is a separate SharedSQLiteStatement,
     * so each keeps its own cached compiled copy.
     */
    private final SharedSQLiteStatement deleteByProjectPathAltStatement;
    /**
     * Backs the no-argument deleteAll. It has no WHERE clause, so running it empties the table.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Stores the database and creates every adapter and statement up front. Each statement only
     * reaches the database when a method acquires it.
     */
    public WorksDao_Impl(RoomDatabase database) {
        this.database = database;

        // The column order in this SQL fixes the 1-based positions used in bindEntity below, so
        // adding or reordering a column means changing both together. OR REPLACE makes a row that
        // collides with an existing unique key replace that row instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<WorksEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WorksEntity` (`video_id`,`draft_id`,`created_time`,`output_uri`,`ai_cache_path`,`is_completed`,`draftType`,`templateDraftInfo`,`nodeSelectResolution`,`draftVersionCode`,`isOversea`,`ai_template_enter_type`,`project_path`,`data_path`,`_id`,`last_modified_time`,`data_taken`,`cover_path`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorksEntity value) {
                // Room calls bind once per entity before running the insert. Delegating keeps the
                // whole column mapping in one method.
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, WorksEntity value) {
                // Positions 1 to 3 come from primitive long getters that cannot be null, so they
                // are bound without checks.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getDraftId());
                stmt.bindLong(3, value.getCreatedTime());
                // On Android, bindString rejects a null argument. Each nullable string field is
                // therefore checked and written as SQL NULL through bindNull instead.
                if (value.getOutputUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getOutputUri());
                }

                if (value.getAiCachePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAiCachePath());
                }

                final int _tmp;
                // SQLite has no boolean type, so isCompleted is stored as 1 for true and 0 for
                // false. The readers below turn any nonzero value back into true.
                _tmp = value.isCompleted() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getDraftType());
                if (value.getTemplateDraftInfo() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTemplateDraftInfo());
                }

                if (value.getNodeSelectResolution() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNodeSelectResolution());
                }

                stmt.bindLong(10, value.getDraftVersionCode());
                // isOversea is already an int on the entity and is stored unchanged, unlike
                // is_completed. getByStatus filters on this exact number.
                stmt.bindLong(11, value.isOversea());
                stmt.bindLong(12, value.getAiTemplateEnterType());
                if (value.getProjectPath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getProjectPath());
                }

                if (value.getDataPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getDataPath());
                }

                // _id is bound from the entity with a plain placeholder. The stored value is
                // therefore whatever the entity carries, not one picked by the table.
                stmt.bindLong(15, value.getId());
                stmt.bindLong(16, value.getLastModifiedTime());
                stmt.bindLong(17, value.getDataTaken());
                if (value.getCoverPath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCoverPath());
                }

                // Position 19 is the last placeholder. The number of binds in this method must
                // equal the nineteen question marks in createQuery.
                stmt.bindLong(19, value.getDuration());
            }
        };
        // The WHERE clause uses project_path only. Two entities with the same path delete the same
        // rows, whatever their _id or draft_id.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<WorksEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `WorksEntity` WHERE `project_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorksEntity value) {
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, WorksEntity value) {
                // A null project_path binds NULL. In SQL, project_path = NULL is never true, so
                // deleting an entity that has no path removes nothing and counts 0.
                if (value.getProjectPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getProjectPath());
                }
            }
        };
        // UPDATE OR REPLACE writes every column of the matching row. If the new values collide
        // with a unique key held by another row, that other row is removed instead of the update
        // failing.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WorksEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `WorksEntity` SET `video_id` = ?,`draft_id` = ?,`created_time` = ?,`output_uri` = ?,`ai_cache_path` = ?,`is_completed` = ?,`draftType` = ?,`templateDraftInfo` = ?,`nodeSelectResolution` = ?,`draftVersionCode` = ?,`isOversea` = ?,`ai_template_enter_type` = ?,`project_path` = ?,`data_path` = ?,`_id` = ?,`last_modified_time` = ?,`data_taken` = ?,`cover_path` = ?,`duration` = ? WHERE `project_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorksEntity value) {
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, WorksEntity value) {
                // Positions 1 to 19 mirror the insert binding exactly. Position 20 supplies the
                // WHERE clause.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getDraftId());
                stmt.bindLong(3, value.getCreatedTime());
                if (value.getOutputUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getOutputUri());
                }

                if (value.getAiCachePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAiCachePath());
                }

                final int _tmp;
                _tmp = value.isCompleted() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getDraftType());
                if (value.getTemplateDraftInfo() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTemplateDraftInfo());
                }

                if (value.getNodeSelectResolution() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNodeSelectResolution());
                }

                stmt.bindLong(10, value.getDraftVersionCode());
                stmt.bindLong(11, value.isOversea());
                stmt.bindLong(12, value.getAiTemplateEnterType());
                // project_path is both the value set at position 13 and the key at position 20,
                // and both come from the same getter. An update therefore can never move a row to
                // a different path; changing a path takes a delete followed by an insert.
                if (value.getProjectPath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getProjectPath());
                }

                if (value.getDataPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getDataPath());
                }

                stmt.bindLong(15, value.getId());
                stmt.bindLong(16, value.getLastModifiedTime());
                stmt.bindLong(17, value.getDataTaken());
                if (value.getCoverPath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCoverPath());
                }

                stmt.bindLong(19, value.getDuration());
                // Key for the WHERE clause
                if (value.getProjectPath() == null) {
                    // With a null path the WHERE clause matches no row, so the update counts 0 and
                    // leaves the table unchanged.
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getProjectPath());
                }

            }
        };
        // SQLite treats == the same as =. The single placeholder is bound by whoever acquires the
        // statement before running it.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WorksEntity WHERE _id == ?";
                return _query;
            }
        };
        this.deleteByDraftIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WorksEntity WHERE draft_id == ?";
                return _query;
            }
        };
        this.deleteByProjectPathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WorksEntity WHERE project_path == ?";
                return _query;
            }
        };
        this.deleteByProjectPathAltStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WorksEntity WHERE project_path == ?";
                return _query;
            }
        };
        // executeUpdateDelete on this statement reports how many rows were cleared.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WorksEntity";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so either every entity is written or, if any
     * insert throws, none are. Returns one row id per entity, in list order. An empty list commits
     * an empty transaction and returns an empty list.
     */
    @Override
    public List<Long> insertAll(List<WorksEntity> entity) {
        // This is Room's check that the blocking call is not made from inside a suspending
        // coroutine transaction. It throws instead of continuing.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(entity);
            // Marking success before endTransaction is what makes the transaction commit. If the
            // adapter throws, this line is skipped and endTransaction in finally rolls the batch
            // back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(WorksEntity work) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(work);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows had the entity's project_path and were removed, or 0 when none
     * matched. A failure rolls the delete back.
     */
    @Override
    public int delete(WorksEntity work) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // _total starts at 0 and receives a single handle result. The list variant below uses
            // the same accumulating form.
            int _total = 0;
            _total += this.deletionAdapter.handle(work);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs the project_path delete once per entity and sums the affected counts. For example,
     * three entities of which only two paths exist in the table give 2. All deletes share one
     * transaction, so a failure undoes the earlier ones.
     */
    @Override
    public int deleteAll(List<WorksEntity> entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int _total = 0;
            _total += this.deletionAdapter.handleMultiple(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows matched the entity's project_path, or 0 when none did. A result of 0
     * does not insert the entity; to create a missing row, callers use insert.
     */
    @Override
    public int update(WorksEntity work) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int _total = 0;
            _total += this.updateAdapter.handle(work);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sums the per-entity update counts inside one transaction. For example, entities with paths
     * a, b and c, where only a and c exist, return 2, and b is simply skipped.
     */
    @Override
    public int updateAll(List<WorksEntity> entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int _total = 0;
            _total += this.updateAdapter.handleMultiple(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    // Deletes every row and returns the number of rows removed.
    @Override
    public int deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins. It is released in
        // finally after endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // On a table that is already empty this returns 0 and still commits.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Looks up one entity by project_path and returns null when no row matches. If several rows
     * share the path, only the first row the cursor yields is mapped.
     */
    @Override
    public WorksEntity findByPath(String path) {
        final String _sql = "SELECT * FROM WorksEntity WHERE project_path == ?";
        // Takes a pooled query object sized for one argument. The release in finally returns it to
        // the pool, so it must not be touched after the method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds NULL. Because project_path == NULL is never true in SQL,
        // findByPath(null) returns null even when rows with a NULL path exist.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.database.assertNotSuspendingTransaction();
        // Reads run without a transaction, right after the suspend guard. The cursor is closed in
        // finally even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, so the mapping does not depend on the
            // column order of SELECT *. A missing column throws before any row is read.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_id");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfOutputUri = CursorUtil.getColumnIndexOrThrow(_cursor, "output_uri");
            final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
            final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
            final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
            final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
            final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
            final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
            final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
            final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
            final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
            final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
            final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final WorksEntity _result;
            // moveToFirst returns false on an empty result, and that is the only path that sets
            // _result to null.
            if (_cursor.moveToFirst()) {
                _result = new WorksEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _result.setVideoId(_tmpVideoId);
                final long _tmpDraftId;
                _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
                _result.setDraftId(_tmpDraftId);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _result.setCreatedTime(_tmpCreatedTime);
                final String _tmpOutputUri;
                // getString returns null for a NULL column, so nullable paths and URIs come back
                // as null rather than as empty strings.
                _tmpOutputUri = _cursor.getString(_cursorIndexOfOutputUri);
                _result.setOutputUri(_tmpOutputUri);
                final String _tmpAiCachePath;
                _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
                _result.setAiCachePath(_tmpAiCachePath);
                final boolean _tmpIsCompleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
                // Any nonzero integer counts as completed. For example, a stored 1 or 2 gives
                // true, and 0 gives false.
                _tmpIsCompleted = _tmp != 0;
                _result.setCompleted(_tmpIsCompleted);
                final int _tmpDraftType;
                _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
                _result.setDraftType(_tmpDraftType);
                final String _tmpTemplateDraftInfo;
                _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
                _result.setTemplateDraftInfo(_tmpTemplateDraftInfo);
                final String _tmpNodeSelectResolution;
                _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
                _result.setNodeSelectResolution(_tmpNodeSelectResolution);
                final int _tmpDraftVersionCode;
                _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
                _result.setDraftVersionCode(_tmpDraftVersionCode);
                final int _tmpIsOversea;
                _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
                // isOversea is copied as the raw int, matching how it was bound on insert and
                // update.
                _result.setOversea(_tmpIsOversea);
                final int _tmpAiTemplateEnterType;
                _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
                _result.setAiTemplateEnterType(_tmpAiTemplateEnterType);
                final String _tmpProjectPath;
                _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
                _result.setProjectPath(_tmpProjectPath);
                final String _tmpDataPath;
                _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
                _result.setDataPath(_tmpDataPath);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpLastModifiedTime;
                _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
                _result.setLastModifiedTime(_tmpLastModifiedTime);
                final long _tmpDataTaken;
                _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
                _result.setDataTaken(_tmpDataTaken);
                final String _tmpCoverPath;
                _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _result.setCoverPath(_tmpCoverPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The query is released after the cursor is closed, which returns it to the shared
            // pool for later calls.
            _statement.release();
        }
    }

    /**
     * Returns every row as a new list of fresh entities, in whatever order SQLite yields them
     * because the query has no ORDER BY. An empty table gives an empty list, never null.
     */
    @Override
    public List<WorksEntity> getAll() {
        final String _sql = "SELECT * FROM WorksEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_id");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfOutputUri = CursorUtil.getColumnIndexOrThrow(_cursor, "output_uri");
            final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
            final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
            final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
            final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
            final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
            final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
            final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
            final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
            final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
            final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
            final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // The list is presized to the cursor's row count, so it does not grow while the loop
            // fills it.
            final List<WorksEntity> _result = new ArrayList<WorksEntity>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row.
            while (_cursor.moveToNext()) {
                final WorksEntity _item;
                _item = new WorksEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpDraftId;
                _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
                _item.setDraftId(_tmpDraftId);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item.setCreatedTime(_tmpCreatedTime);
                final String _tmpOutputUri;
                _tmpOutputUri = _cursor.getString(_cursorIndexOfOutputUri);
                _item.setOutputUri(_tmpOutputUri);
                final String _tmpAiCachePath;
                _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
                _item.setAiCachePath(_tmpAiCachePath);
                final boolean _tmpIsCompleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
                // Same boolean rule as in findByPath: zero is false and any other value is true.
                _tmpIsCompleted = _tmp != 0;
                _item.setCompleted(_tmpIsCompleted);
                final int _tmpDraftType;
                _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
                _item.setDraftType(_tmpDraftType);
                final String _tmpTemplateDraftInfo;
                _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
                _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
                final String _tmpNodeSelectResolution;
                _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
                _item.setNodeSelectResolution(_tmpNodeSelectResolution);
                final int _tmpDraftVersionCode;
                _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
                _item.setDraftVersionCode(_tmpDraftVersionCode);
                final int _tmpIsOversea;
                _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
                _item.setOversea(_tmpIsOversea);
                final int _tmpAiTemplateEnterType;
                _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
                _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
                final String _tmpProjectPath;
                _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
                _item.setProjectPath(_tmpProjectPath);
                final String _tmpDataPath;
                _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
                _item.setDataPath(_tmpDataPath);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpLastModifiedTime;
                _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
                _item.setLastModifiedTime(_tmpLastModifiedTime);
                final long _tmpDataTaken;
                _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
                _item.setDataTaken(_tmpDataTaken);
                final String _tmpCoverPath;
                _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _item.setCoverPath(_tmpCoverPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only the rows whose isOversea equals the argument, newest last_modified_time first.
     * For example, matching rows with times 100, 300 and 200 come back as 300, 200, 100. A value
     * no row holds yields an empty list.
     */
    @Override
    public List<WorksEntity> getByStatus(int isOverSea) {
        final String _sql = "SELECT * FROM WorksEntity WHERE isOversea == ? ORDER BY last_modified_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int widens to a long for binding, and the comparison is numeric against the stored
        // int column.
        _statement.bindLong(_argIndex, isOverSea);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_id");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfOutputUri = CursorUtil.getColumnIndexOrThrow(_cursor, "output_uri");
            final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
            final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
            final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
            final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
            final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
            final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
            final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
            final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
            final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
            final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
            final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // Presized to the filtered row count, so the list ends up exactly as long as the
            // number of matches.
            final List<WorksEntity> _result = new ArrayList<WorksEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WorksEntity _item;
                _item = new WorksEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpDraftId;
                _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
                _item.setDraftId(_tmpDraftId);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item.setCreatedTime(_tmpCreatedTime);
                final String _tmpOutputUri;
                _tmpOutputUri = _cursor.getString(_cursorIndexOfOutputUri);
                _item.setOutputUri(_tmpOutputUri);
                final String _tmpAiCachePath;
                _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
                _item.setAiCachePath(_tmpAiCachePath);
                final boolean _tmpIsCompleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
                // is_completed is decoded the same way as in the other readers, so all three list
                // queries agree on completion state.
                _tmpIsCompleted = _tmp != 0;
                _item.setCompleted(_tmpIsCompleted);
                final int _tmpDraftType;
                _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
                _item.setDraftType(_tmpDraftType);
                final String _tmpTemplateDraftInfo;
                _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
                _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
                final String _tmpNodeSelectResolution;
                _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
                _item.setNodeSelectResolution(_tmpNodeSelectResolution);
                final int _tmpDraftVersionCode;
                _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
                _item.setDraftVersionCode(_tmpDraftVersionCode);
                final int _tmpIsOversea;
                _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
                _item.setOversea(_tmpIsOversea);
                final int _tmpAiTemplateEnterType;
                _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
                _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
                final String _tmpProjectPath;
                _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
                _item.setProjectPath(_tmpProjectPath);
                final String _tmpDataPath;
                _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
                _item.setDataPath(_tmpDataPath);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpLastModifiedTime;
                _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
                _item.setLastModifiedTime(_tmpLastModifiedTime);
                final long _tmpDataTaken;
                _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
                _item.setDataTaken(_tmpDataTaken);
                final String _tmpCoverPath;
                _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _item.setCoverPath(_tmpCoverPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same mapping as getAll, but sorted by last_modified_time descending, so index 0
     * holds the most recently modified row. Rows with equal times have no defined order relative
     * to each other.
     */
    @Override
    public List<WorksEntity> getRecent() {
        final String _sql = "SELECT * FROM WorksEntity ORDER BY last_modified_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "draft_id");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfOutputUri = CursorUtil.getColumnIndexOrThrow(_cursor, "output_uri");
            final int _cursorIndexOfAiCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_cache_path");
            final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_completed");
            final int _cursorIndexOfDraftType = CursorUtil.getColumnIndexOrThrow(_cursor, "draftType");
            final int _cursorIndexOfTemplateDraftInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDraftInfo");
            final int _cursorIndexOfNodeSelectResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "nodeSelectResolution");
            final int _cursorIndexOfDraftVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "draftVersionCode");
            final int _cursorIndexOfIsOversea = CursorUtil.getColumnIndexOrThrow(_cursor, "isOversea");
            final int _cursorIndexOfAiTemplateEnterType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_template_enter_type");
            final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "project_path");
            final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "data_path");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
            final int _cursorIndexOfDataTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "data_taken");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // An empty table gives a zero-sized list, which is returned as-is after the loop runs
            // no times.
            final List<WorksEntity> _result = new ArrayList<WorksEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WorksEntity _item;
                _item = new WorksEntity();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                final long _tmpDraftId;
                _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
                _item.setDraftId(_tmpDraftId);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item.setCreatedTime(_tmpCreatedTime);
                final String _tmpOutputUri;
                _tmpOutputUri = _cursor.getString(_cursorIndexOfOutputUri);
                _item.setOutputUri(_tmpOutputUri);
                final String _tmpAiCachePath;
                _tmpAiCachePath = _cursor.getString(_cursorIndexOfAiCachePath);
                _item.setAiCachePath(_tmpAiCachePath);
                final boolean _tmpIsCompleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
                _tmpIsCompleted = _tmp != 0;
                _item.setCompleted(_tmpIsCompleted);
                final int _tmpDraftType;
                _tmpDraftType = _cursor.getInt(_cursorIndexOfDraftType);
                _item.setDraftType(_tmpDraftType);
                final String _tmpTemplateDraftInfo;
                _tmpTemplateDraftInfo = _cursor.getString(_cursorIndexOfTemplateDraftInfo);
                _item.setTemplateDraftInfo(_tmpTemplateDraftInfo);
                final String _tmpNodeSelectResolution;
                _tmpNodeSelectResolution = _cursor.getString(_cursorIndexOfNodeSelectResolution);
                _item.setNodeSelectResolution(_tmpNodeSelectResolution);
                final int _tmpDraftVersionCode;
                _tmpDraftVersionCode = _cursor.getInt(_cursorIndexOfDraftVersionCode);
                _item.setDraftVersionCode(_tmpDraftVersionCode);
                final int _tmpIsOversea;
                _tmpIsOversea = _cursor.getInt(_cursorIndexOfIsOversea);
                _item.setOversea(_tmpIsOversea);
                final int _tmpAiTemplateEnterType;
                _tmpAiTemplateEnterType = _cursor.getInt(_cursorIndexOfAiTemplateEnterType);
                _item.setAiTemplateEnterType(_tmpAiTemplateEnterType);
                final String _tmpProjectPath;
                _tmpProjectPath = _cursor.getString(_cursorIndexOfProjectPath);
                _item.setProjectPath(_tmpProjectPath);
                final String _tmpDataPath;
                _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
                _item.setDataPath(_tmpDataPath);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpLastModifiedTime;
                _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
                _item.setLastModifiedTime(_tmpLastModifiedTime);
                final long _tmpDataTaken;
                _tmpDataTaken = _cursor.getLong(_cursorIndexOfDataTaken);
                _item.setDataTaken(_tmpDataTaken);
                final String _tmpCoverPath;
                _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _item.setCoverPath(_tmpCoverPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, so an error while mapping
            // still frees both.
            _cursor.close();
            _statement.release();
        }
    }
}
