package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.List;

/**
 * Adds lookups by show type and id for TemplateEntity on top of BaseDao. getAll returns the
 * built-in templates and count deletes them, returning the number of rows deleted.
 */
public interface TemplateDao extends BaseDao<TemplateEntity> {
    int deleteByTemplateId(int templateId);

    int count();

    List<TemplateEntity> getAll();

    List<TemplateEntity> getAllTemplates();

    List<TemplateEntity> getDownloadedTemplatesByShowType(int showType);

    List<TemplateEntity> getTemplatesByShowType(int showType);

    TemplateEntity getById(int templateId);

    List<TemplateEntity> getNotDownloadedTemplates();

    List<TemplateEntity> getRecentTemplatesByShowType(int showType);
}
