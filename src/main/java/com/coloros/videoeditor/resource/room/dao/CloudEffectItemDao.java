/*
 * Adds a lookup of cloud effect entities by effect type to the generic BaseDao contract.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;

import java.util.List;

public interface CloudEffectItemDao extends BaseDao<CloudEffectEntity> {

    List<CloudEffectEntity> findByEffectType(int effect_type);

}
