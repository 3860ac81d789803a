/*
 * Wraps the video cache DAO for lookups, deletes and timestamp updates keyed by draft path or
 * cache path. Unlike the other helpers it has a public constructor, so each new instance fetches
 * the DAO again from the shared storage database. Every method catches any exception, logs it
 * under this class's name and returns a fallback: null for queries, -1 for writes.
 */
package com.coloros.videoeditor.base.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.VideoCacheDao;
import com.coloros.videoeditor.base.room.entity.VideoCacheEntity;

import java.util.List;

/**
 * 视频缓存数据库帮助类
 */
public class VideoCacheTableHelper extends AbsTableHelper<VideoCacheEntity, VideoCacheDao> {

    public VideoCacheTableHelper() {
        dao = StorageDatabaseHelper.getInstance().getDatabase().videoCacheDao();
    }

    /**
     * 查询所有的缓存
     */
    public List<VideoCacheEntity> queryAllCache() {
        try {
            return dao.getAllOrdered();
        } catch (Exception e) {
            Debugger.logError("VideoCacheTableHelper", "queryAllCache e:" + e);
        }
        return null;
    }

    /**
     * 根据草稿路径获取对应的缓存的数据集合
     */
    public List<VideoCacheEntity> queryByDraftPath(String draftPath) {
        try {
            // The draft path is passed to the DAO's category lookup, so it serves as the grouping
            // key for a draft's cache rows.
            return dao.getAllByCategory(draftPath);
        } catch (Exception e) {
            Debugger.logError("VideoCacheTableHelper", "queryByDraftPath e:" + e);
        }
        return null;
    }

    /**
     * 根据缓存路径获取对应的缓存的数据
     */
    public List<VideoCacheEntity> queryByCachePath(String cachePath) {
        try {
            // Matches on cache path through the DAO's getAllByType method.
            return dao.getAllByType(cachePath);
        } catch (Exception e) {
            Debugger.logError("VideoCacheTableHelper", "queryByCachePath e:" + e);
        }
        return null;
    }

    /**
     * 根据草稿路径删除缓存
     */
    public int deleteCacheByDraftPath(String draftPath) {
        try {
            return dao.deleteByCategory(draftPath);
        } catch (Exception e) {
            Debugger.logError("VideoCacheTableHelper", "deleteCacheByDraftPath e:" + e);
        }
        // -1 marks a failure, kept apart from a result of 0 rows deleted.
        return -1;
    }

    /**
     * 根据缓存文件路径删除
     */
    public int deleteByCachePath(String cachePath){
        try{
            // Deletes the row or rows whose key is the given cache path; -1 on failure.
            return  dao.deleteByKey(cachePath);
        }catch (Exception e){
            Debugger.logError("VideoCacheTableHelper","deleteByCachePath e:"+e);
        }
        return -1;
    }


    /**
     * 更新最后使用时间
     */
    public int updateLastModified(String cachePath,long timeStamp){
        try{
            // Stores timeStamp as the row's last-modified value through the DAO's updateDuration
            // method and returns what the DAO returns, or -1 if it throws.
            return  dao.updateDuration(cachePath,timeStamp);
        }catch (Exception e){
            Debugger.logError("VideoCacheTableHelper","updateLastModified e:"+e);
        }
        return -1;
    }

}
