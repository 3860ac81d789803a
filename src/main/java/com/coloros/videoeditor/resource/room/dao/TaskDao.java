/*
 * Declares lookups for TaskEntity rows: one entity by id, and lists of all entities, those with a
 * task id, or those of a type.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;

import java.util.List;

public interface TaskDao extends BaseDao<TaskEntity> {
    TaskEntity findById(long id);

    List<TaskEntity> findAll();

    List<TaskEntity> findByTaskId(long taskId);

    List<TaskEntity> findByType(int type);
}
