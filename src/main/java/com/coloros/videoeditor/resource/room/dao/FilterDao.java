package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

/**
 * DAO for FilterEntity: lookups by filter id and file path, and the built-in filters.
 */
public interface FilterDao extends BaseDao<FilterEntity> {
    int deleteAllBuiltin();

    List<FilterEntity> getAllBuiltin();

    List<FilterEntity> getAll();

    FilterEntity getById(int filterId);

    FilterEntity getByFilePath(String filePath);
}
