package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.List;

/**
 * Caption style lookups by key, name, several names or type, alongside whatever BaseDao declares.
 */
public interface CaptionStyleDao extends BaseDao<CaptionStyleEntity> {
    CaptionStyleEntity getStyleByKey(String key);

    CaptionStyleEntity getStyleByName(String name);

    List<CaptionStyleEntity> getStylesByNames(List<String> names);

    List<CaptionStyleEntity> getStylesByType(int type);

    List<CaptionStyleEntity> getAllStyles();
}
