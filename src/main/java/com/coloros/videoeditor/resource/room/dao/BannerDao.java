/*
 * Banner DAO contract: BaseDao's operations on BannerEntity, plus a getAll list query.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.BannerEntity;

import java.util.List;

public interface BannerDao extends BaseDao<BannerEntity> {
    List<BannerEntity> getAll();
}
