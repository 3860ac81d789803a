package com.heytap.mediascanner.resource.room.dao;

import java.util.List;

/**
 * BaseDao<T>包装扩展列表插入更新删除功能
 */
public interface BaseDao<T> {

    /**
     * 插入单个对象
     * @param entity 媒资实体对象
     * @return 行ID
     */
    long insert(T entity);

    /**
     * 列表插入列表对象
     * @param entities 媒资实体对象列表
     * @return 行ID列表
     */
    List<Long> insertAll(List<T> entities);

    /**
     * 删除单个媒资对象
     * @param entity 媒资实体对象
     * @return 被删除的行数
     */
    int delete(T entity);

    /**
     * 列表批量删除媒资对象
     * @param entities 媒资实体对象列表
     * @return 被删除的行数
     */
    int deleteAll(List<T> entities);

    /**
     * 更新单个媒资对象
     * @param entity 媒资实体对象
     * @return 被更新的行数
     */
    int update(T entity);

    /**
     * 列表批量更新媒资对象
     * @param entities 媒资实体对象列表
     * @return 被更新的行数
     */
    int update(List<T> entities);
}
