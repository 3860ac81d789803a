/*
 * Declares access to favorite-music records, adding delete by id, filtering by type and fetching
 * all to the BaseDao operations.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;

import java.util.List;

public interface MusicFavoriteDao extends BaseDao<MusicFavoriteEntity> {
    void deleteById(int id);

    List<MusicFavoriteEntity> getFavoritesByType(int type);

    List<MusicFavoriteEntity> getAllFavorites();
}
