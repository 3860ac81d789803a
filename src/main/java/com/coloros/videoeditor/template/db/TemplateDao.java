package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.TemplateEntity;

import java.util.List;

/**
 * Insert methods return new row IDs. update returns how many rows were changed.
 */
public interface TemplateDao {
  long insert(TemplateEntity entity);
  
  long getIdByNameAndType(String key, int first, int second);
  
  TemplateEntity getById(String key);
  
  List<TemplateEntity> getByTabAndType(String key, int value);
  
  List<Long> insertAll(List<TemplateEntity> entities);
  
  int update(TemplateEntity entity);
  
  void deleteById(String key);
}
