package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FontCategoryEntity;

import java.util.List;

/**
 * 字体分类的操作
 */
public interface FontCategoryDao extends BaseDao<FontCategoryEntity> {
    /**
     * 获取字体分类信息
     *
     * @return 字体分类数据列表
     */
    List<FontCategoryEntity> getAll();
}
