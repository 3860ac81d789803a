/*
 * Declares lookups for user activity rows by name, package id, numeric id and all rows, added to
 * what BaseDao provides for UserActivityEntity.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;

import java.util.List;

public interface UserActivityDao extends BaseDao<UserActivityEntity> {
    UserActivityEntity getByName(String name);

    UserActivityEntity getByPackageId(String id);

    UserActivityEntity getById(int id);

    List<UserActivityEntity> getAll();
}
