package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.TemplateListEntity;

import java.util.List;

/**
 * The get and delete methods filter by tab, by tab and name, or by name and type. Which filter applies depends on how
 * many keys are passed.
 */
public interface TemplateListDao {
  Long insert(TemplateListEntity entity);
  
  List<TemplateListEntity> getByNameAndType(String key, int first, int second);
  
  List<Long> insertAll(List<TemplateListEntity> entities);
  
  void deleteById(String key);
  
  void deleteByTabAndName(String key, String secondKey);
  
  List<TemplateListEntity> getByTab(String key);
  
  List<TemplateListEntity> getByTabAndName(String key, String secondKey);
}
