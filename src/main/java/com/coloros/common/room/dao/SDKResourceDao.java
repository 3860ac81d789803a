/*
 * Adds reading every stored SDK resource, and a lookup of one resource by name, to the shared DAO
 * operations.
 */
package com.coloros.common.room.dao;

import com.coloros.common.room.entity.SDKResourceEntity;

import java.util.List;

public interface SDKResourceDao extends BaseDao<SDKResourceEntity> {

    List<SDKResourceEntity> findAll();

    SDKResourceEntity findByName(String name);
}
