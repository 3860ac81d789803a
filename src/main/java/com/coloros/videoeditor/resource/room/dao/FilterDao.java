package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

/**
 * Read queries for filter rows. Any write methods come from BaseDao.
 */
public interface FilterDao extends BaseDao<FilterEntity> {

    public int count();

    public List<FilterEntity> getAll();

    public FilterEntity getById(int filterId);

    public List<FilterEntity> getBuiltin();

    public FilterEntity getByName(String name);
}
