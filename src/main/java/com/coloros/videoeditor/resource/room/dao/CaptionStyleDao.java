package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.List;

/**
 * Caption style lookups by subtitle (resource) id, by key id, by several subtitle ids or by type,
 * alongside what BaseDao declares.
 */
public interface CaptionStyleDao extends BaseDao<CaptionStyleEntity> {
    List<CaptionStyleEntity> getAll();

    CaptionStyleEntity getBySubtitleId(String subtitleId);

    CaptionStyleEntity getById(String id);

    List<CaptionStyleEntity> getBySubtitleIds(List<String> subtitleIds);

    List<CaptionStyleEntity> getBySubtitleType(int subtitleType);
}
