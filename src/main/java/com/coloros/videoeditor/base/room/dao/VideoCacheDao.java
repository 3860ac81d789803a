/*
 * Declares data access for VideoCacheEntity on top of BaseDao: removal by category or key,
 * listings by category, type or order, and a duration update by key.
 */
package com.coloros.videoeditor.base.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.base.room.entity.VideoCacheEntity;

import java.util.List;

public interface VideoCacheDao extends BaseDao<VideoCacheEntity> {
    int deleteByCategory(String category);

    int deleteByKey(String key);

    List<VideoCacheEntity> getAll();

    List<VideoCacheEntity> getAllByCategory(String category);

    List<VideoCacheEntity> getAllByType(String type);

    List<VideoCacheEntity> getAllOrdered();

    int updateDuration(String key, long duration);
}
