/*
 * Declares the operations for narrator voice-tone entities: listing them all, listing them sorted,
 * filtering by category, and finding one by name or id.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.List;

/**
 * 音色数据库操作文件。
 */
public interface NarratorDao extends BaseDao<NarratorEntity> {
    List<NarratorEntity> getAll();

    List<NarratorEntity> getAllSorted();

    List<NarratorEntity> findByCategory(int category);

    NarratorEntity findByName(String name);

    NarratorEntity findById(int id);
}
