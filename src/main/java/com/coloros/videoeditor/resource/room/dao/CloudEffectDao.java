/*
 * Declares lookups over CloudEffectDealResultEntity rows: all rows, one by path, and one by path
 * plus an int disposeType, beside the inherited BaseDao writes.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;

import java.util.List;

public interface CloudEffectDao extends BaseDao<CloudEffectDealResultEntity> {

    List<CloudEffectDealResultEntity> getAll();

    CloudEffectDealResultEntity findByKey(String path);

    CloudEffectDealResultEntity findByKeyAndType(String path,int disposeType);
}
