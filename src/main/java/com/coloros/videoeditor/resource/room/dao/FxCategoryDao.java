/*
 * Declares the fx category DAO: BaseDao's write methods plus a read of all rows.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.FxCategoryEntity;

import java.util.List;

public interface FxCategoryDao extends BaseDao<FxCategoryEntity> {
    List<FxCategoryEntity> getAll();
}
