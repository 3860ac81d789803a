package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.List;

/**
 * DAO for FxEntity. findById and findByName return one entity; the other queries return lists or a
 * count.
 */
public interface FxDao extends BaseDao<FxEntity> {
    List<FxEntity> getAll();

    FxEntity findById(int id);

    List<FxEntity> findByCategory(int category);

    List<FxEntity> findAll();

    int count();

    FxEntity findByName(String name);
}
