/*
 * Declares sticker entity access, adding a full listing and a lookup by integer id on top of
 * BaseDao.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

import java.util.List;

/**
 * 贴纸信息数据库操作类
 */
public interface FaceStickerDao extends BaseDao<FaceStickerEntity> {
	List<FaceStickerEntity> getAll();

	FaceStickerEntity getById(int id);
}
