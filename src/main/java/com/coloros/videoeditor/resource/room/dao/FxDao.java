package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.List;

/**
 * DAO for FxEntity. getById and getByFilePath return one entity; the other queries return lists or
 * the number of rows deleted.
 */
public interface FxDao extends BaseDao<FxEntity> {
    List<FxEntity> getAll();

    FxEntity getById(int id);

    FxEntity getByFilePath(String filePath);

    List<FxEntity> getByCategory(int categoryId);

    List<FxEntity> getAllBuiltin();

    int deleteAllBuiltin();
}
