package com.coloros.videoeditor.background.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;

import java.util.List;

/**
 * Background Dao interface
 */
public interface BackgroundDao extends BaseDao<BackgroundDataEntity> {
    /**
     * Query all records in the background database
     *
     * @return All records
     */
    List<BackgroundDataEntity> getAll();

    /**
     * Find data by background id
     *
     * @param backgroundId Background id
     * @return Data item
     */
    BackgroundDataEntity findByBackgroundId(int backgroundId);
}
