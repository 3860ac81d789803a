package com.coloros.videoeditor.gallery.data.room;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

import java.util.List;

/**
 * 数据Dao
 */
public interface StoryMemoryDao extends BaseDao<StoryMemory> {
    /**
     * 获取所有数据
     *
     * @return 所有数据
     */
    List<StoryMemory> getAll();

    /**
     * 数量查询
     *
     * @return 数量
     */
    int count();

    /**
     * 批量删除
     *
     * @return 数量
     */
    int deleteAll();

    /**
     * 根据本地日期查询
     *
     * @return 对象
     */
    StoryMemory findByTimelineDate(long timelineDate);
}
