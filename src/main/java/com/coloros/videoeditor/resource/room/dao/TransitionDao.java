/*
 * Declares TransitionEntity reads on top of the BaseDao operations: a row count, two list queries
 * and a lookup by name.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.List;

public interface TransitionDao extends BaseDao<TransitionEntity> {
    int count();

    List<TransitionEntity> getAll();

    List<TransitionEntity> getAllSorted();

    TransitionEntity getByName(String newName);
}
