package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;

import java.util.List;

/**
 * 海外字幕样式数据操作接口
 */
public interface OverseaCaptionStyleDao extends BaseDao<OverseaCaptionStyleEntity> {
    /**
     * 查询所有海外字幕样式
     *
     * @return 所有海外字幕样式
     */
    List<OverseaCaptionStyleEntity> getAll();

    /**
     * 根据字幕样式的id查询
     *
     * @param id 字幕样式id
     * @return 对应id的字幕样式
     */
    OverseaCaptionStyleEntity getBySubtitleId(String id);

    /**
     * 根据字幕类型查询列表
     *
     * @param subtitleType 字幕类型
     * @return 对应类型的字幕样式列表
     */
    List<OverseaCaptionStyleEntity> getBySubtitleType(int subtitleType);
}
