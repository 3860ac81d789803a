/*
 * Adds a lookup of one SDK config entity by name to the shared DAO operations.
 */
package com.coloros.common.room.dao;

import com.coloros.common.room.entity.SDKConfigEntity;

/**
 * Description : SDKConfigDao
 */
public interface SDKConfigDao extends BaseDao<SDKConfigEntity> {

    SDKConfigEntity findByName(String name);
}
