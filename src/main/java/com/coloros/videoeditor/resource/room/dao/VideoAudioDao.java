package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;

import java.util.List;

/**
 * Interface for database access on VideoAudioEntity related operations.
 */
public interface VideoAudioDao extends BaseDao<VideoAudioEntity> {
    /**
     * Write operations come from BaseDao; only these two reads are added here.
     */
    List<VideoAudioEntity> getAll();

    VideoAudioEntity getByName(String name);
}
