/*
 * Adds to BaseDao a lookup of ToneDbEntity by string key, a full listing and a count keyed by id.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.List;

public interface TextReadDao extends BaseDao<ToneDbEntity> {
    ToneDbEntity getByKey(String id);

    List<ToneDbEntity> getAll();

    int count(String id);
}
