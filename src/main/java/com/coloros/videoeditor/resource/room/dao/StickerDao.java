/*
 * Extends BaseDao for StickerEntity and adds reads: lookups by item id, by name or by category,
 * two whole-table lists, and a row count.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.util.List;

public interface StickerDao extends BaseDao<StickerEntity> {
    List<StickerEntity> getAll();

    StickerEntity getById(int itemId);

    StickerEntity getByName(String name);

    List<StickerEntity> getListByCategory(int categoryId);

    List<StickerEntity> getAllItems();

    int count();
}
