package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;

import java.util.List;

/**
 * 配音收藏dao
 */
public interface NarratorFavoriteDao extends BaseDao<NarratorFavoriteEntity> {

    /**
     * 查询全部收藏
     *
     * @return 收藏
     */
    List<NarratorFavoriteEntity> getAll();

    /**
     * 删除
     *
     * @param sourceType 对应朗读类型
     */
    void deleteBySoundEffectId(int sourceType);
}
