package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.StickerCategoryEntity;

import java.util.List;

/**
 * 贴纸分类数据操作接口
 */
public interface StickerCategoryDao extends BaseDao<StickerCategoryEntity> {

    /**
     * 查询所有贴纸分类
     *
     * @return 所有贴纸分类
     */
    List<StickerCategoryEntity> getAll();


    /**
     * 根据分类id查询
     *
     * @param id 分类id
     * @return 对应id的分类实体
     */
    StickerCategoryEntity getById(long id);

}
