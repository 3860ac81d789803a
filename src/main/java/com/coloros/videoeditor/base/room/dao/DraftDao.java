/*
 * Declares the Room queries on the DraftHistory table that DraftDao_Impl carries out. They cover
 * single-draft lookups and deletes keyed by project_path, listings of all drafts either unordered
 * or newest first by last_modified_time, and a listing filtered on one exact isOversea value,
 * alongside the write methods inherited from BaseDao.
 */
package com.coloros.videoeditor.base.room.dao;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;

import java.util.List;

/**
 * Project path for draft is unique.
 * In other words, project path is main key
 */
@Dao
public interface DraftDao extends BaseDao<DraftEntity> {

    @Nullable
    @Query("SELECT * FROM DraftHistory WHERE project_path == :projectPath")
    DraftEntity getByProjectPath(String projectPath);

    @Nullable
    @Query("SELECT * FROM DraftHistory")
    List<DraftEntity> getAll();

    @Nullable
    @Query("SELECT * FROM DraftHistory WHERE isOversea == :oversea ORDER BY last_modified_time DESC")
    List<DraftEntity> getOverseaDrafts(int oversea);

    @Nullable
    @Query("SELECT * FROM DraftHistory ORDER BY last_modified_time DESC")
    List<DraftEntity> getAllOrderedByModifiedTime();

    /**
     * Redeclared to replace on conflict, so saving a draft whose key is already stored overwrites
     * that row instead of failing.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DraftEntity lastDraft);

    @Query("DELETE FROM DraftHistory WHERE project_path == :projectPath")
    void deleteByProjectPath(String projectPath);

    @Query("DELETE FROM DraftHistory")
    int deleteAll();

    @Nullable
    @Query("SELECT * FROM DraftHistory WHERE project_path == :s")
    DraftEntity findByProjectPath(String s);
}
