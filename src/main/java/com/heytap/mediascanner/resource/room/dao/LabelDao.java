/*
 * Extends the entity operations with listing all rows, fetching one by path, and clearing all.
 */
package com.heytap.mediascanner.resource.room.dao;

import com.heytap.mediascanner.resource.room.entity.LabelEntity;

import java.util.List;

public interface LabelDao extends BaseDao<LabelEntity> {

    public List<LabelEntity> getAll();

    public LabelEntity getEntityByPath(String path);

    public int deleteAll();
}
