/*
 * Extends BaseDao for WorksEntity with four lookups (all, by status, recent and by video path) and
 * an int-returning deleteAll.
 */
package com.coloros.videoeditor.base.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;

import java.util.List;

public interface WorksDao extends BaseDao<WorksEntity> {
    List<WorksEntity> getAll();

    List<WorksEntity> getByStatus(int state);

    List<WorksEntity> getRecent();

    WorksEntity findByPath(String videoPath);

    int deleteAll();
}
