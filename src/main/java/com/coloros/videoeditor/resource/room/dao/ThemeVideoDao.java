/*
 * Declares theme queries on top of the base DAO: a tone-id count and page, the full list, and
 * lookup by id.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;

import java.util.List;

public interface ThemeVideoDao extends BaseDao<ThemeEntity> {
    int countByToneId(String toneId);

    List<ThemeEntity> getAll();

    ThemeEntity getById(int id);

    List<ThemeEntity> getPage(String toneId, int page, int count);
}
