package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;

import java.util.List;

public interface AiTabDao extends BaseDao<AiTabEntity> {

    List<AiTabEntity> findAll();

    AiTabEntity findByTabId(String tabId);

    /**
     * Tabs whose show_type contains all bits of the given mask.
     */
    List<AiTabEntity> findByShowType(int showType);

    /**
     * Redeclared from BaseDao. It deletes only the given entities, matched by tab_id; clearTable
     * empties the table.
     */
    @Override
    int deleteAll(List<AiTabEntity> entityList);

    int clearTable();
}
