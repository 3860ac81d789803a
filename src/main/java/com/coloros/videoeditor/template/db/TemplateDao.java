package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.TemplateEntity;

import java.util.List;

/**
 * Insert methods return new row IDs. updateTemplate returns how many rows were changed.
 */
public interface TemplateDao {
  long insertTemplate(TemplateEntity entity);
  
  long findTemplateId(String key, int first, int second);
  
  TemplateEntity getTemplate(String key);
  
  List<TemplateEntity> getTemplates(String key, int value);
  
  List<Long> insertTemplates(List<TemplateEntity> entities);
  
  int updateTemplate(TemplateEntity entity);
  
  void deleteTemplate(String key);
}
