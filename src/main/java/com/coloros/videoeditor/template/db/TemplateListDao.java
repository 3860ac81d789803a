package com.coloros.videoeditor.template.db;

import com.coloros.videoeditor.template.db.entity.TemplateListEntity;

import java.util.List;

/**
 * queryTemplateLists and deleteTemplateLists are overloaded. Which filter applies depends on how
 * many keys are passed.
 */
public interface TemplateListDao {
  Long insertTemplateList(TemplateListEntity entity);
  
  List<TemplateListEntity> queryTemplateLists(String key, int first, int second);
  
  List<Long> insertTemplateLists(List<TemplateListEntity> entities);
  
  void deleteTemplateLists(String key);
  
  void deleteTemplateLists(String key, String secondKey);
  
  List<TemplateListEntity> queryTemplateLists(String key);
  
  List<TemplateListEntity> queryTemplateLists(String key, String secondKey);
}
