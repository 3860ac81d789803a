/*
 * Declares the shared insert, update and delete operations, each in a single-entity form and a
 * list form.
 */
package com.coloros.common.room.dao;

import java.util.List;

public interface BaseDao<T> {

    long insert(T entity);

    List<Long> insertAll(List<T> entities);

    int update(T entity);

    int updateAll(List<T> entities);

    int delete(T entity);

    int deleteAll(List<T> entities);

}
