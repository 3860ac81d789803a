/*
 * Declares the cartoon-resource lookups (ordered and full lists, by id, by key, count) on top of
 * BaseDao's shared operations.
 */
package com.coloros.videoeditor.resource.room.dao;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.List;

/**
 * 卡通风资源
 */
public interface CartoonDao extends BaseDao<CartoonEntity> {
    List<CartoonEntity> getAllOrdered();

    List<CartoonEntity> getAll();

    CartoonEntity getById(int id);

    CartoonEntity getByKey(String key);

    int count();
}
