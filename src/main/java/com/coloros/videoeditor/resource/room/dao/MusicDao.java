/*
 * Adds MusicEntity reads to the generic BaseDao operations: whole-table reads, a count, and
 * single-row lookups by id or name.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.List;

public interface MusicDao extends BaseDao<MusicEntity> {

    List<MusicEntity> getAllSorted();

    int count();

    List<MusicEntity> getAll();

    MusicEntity getById(int id);

    MusicEntity getByName(final String name);
}
