/*
 * Declares lookups by id, name and file path, a full listing and a delete by id for
 * MusicInTemplateEntity records, in addition to what BaseDao declares.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;

import java.util.List;

public interface MusicInTemplateDao extends BaseDao<MusicInTemplateEntity> {
    
    void deleteById(long id);

    MusicInTemplateEntity getById(long id);

    MusicInTemplateEntity getByName(String name);

    List<MusicInTemplateEntity> getAll();

    MusicInTemplateEntity getByPath(String filePath);
}
