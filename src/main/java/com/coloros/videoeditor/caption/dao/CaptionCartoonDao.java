/*
 * Data-access contract for cartoon caption entities on top of the shared base DAO: list them all
 * or by group id, or look up one by id, key or name.
 */
package com.coloros.videoeditor.caption.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;

import java.util.List;

public interface CaptionCartoonDao extends BaseDao<CaptionCartoonEntity> {
    List<CaptionCartoonEntity> getAllByGroup(int groupId);

    List<CaptionCartoonEntity> getAll();

    CaptionCartoonEntity findById(int id);

    CaptionCartoonEntity findByKey(String key);

    CaptionCartoonEntity findByName(String name);
}
