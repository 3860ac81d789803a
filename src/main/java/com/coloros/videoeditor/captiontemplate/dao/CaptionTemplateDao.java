/*
 * Declares the caption template DAO, adding a full-table read and a read by template id to the
 * insert, update and delete methods inherited from BaseDao.
 */
package com.coloros.videoeditor.captiontemplate.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;

import java.util.List;

public interface CaptionTemplateDao extends BaseDao<CaptionTemplateEntity> {

    List<CaptionTemplateEntity> getAll();

    CaptionTemplateEntity getEntityById(int id);
}
