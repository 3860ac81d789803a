package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.List;

/**
 * Adds lookups by category, type and id, plus counts, for TemplateEntity on top of BaseDao.
 */
public interface TemplateDao extends BaseDao<TemplateEntity> {
    List<TemplateEntity> getAllEnabled();

    List<TemplateEntity> getAllByCategory(int category);

    List<TemplateEntity> getAll();

    List<TemplateEntity> getAllByType(int type);

    TemplateEntity getById(int templateId);

    List<TemplateEntity> queryTemplates();

    int count();

    List<TemplateEntity> getEnabledByType(int type);

    int countByType(int type);
}
