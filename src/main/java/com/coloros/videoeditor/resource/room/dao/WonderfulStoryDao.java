package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;

/**
 * 精彩片语资源数据访问对象.
 */
public interface WonderfulStoryDao extends BaseDao<WonderfulStoryEntity> {
    /**
     * 根据ID查询资源.
     *
     * @param sourceId 资源ID
     * @return 资源信息
     */
    WonderfulStoryEntity getById(final int sourceId);
}
