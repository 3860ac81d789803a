/*
 * Declares reads for material task rows on top of BaseDao: every row, or rows filtered by
 * category, state or task type.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;

import java.util.List;

public interface MaterialTaskDao extends BaseDao<MaterialTaskEntity> {
    List<MaterialTaskEntity> getAll();

    List<MaterialTaskEntity> getByCategory(int i);

    List<MaterialTaskEntity> getByState(int i);

    List<MaterialTaskEntity> getByTaskType(int i);
}
