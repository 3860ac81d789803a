/*
 * Plain record that links a draft's path to one of its cache files, with a last-used time and a
 * cache type; VideoCacheTableHelper queries, deletes and updates rows by these paths.
 */
package com.coloros.videoeditor.base.room.entity;

/**
 * 各个草稿对应的缓存文件
 */
public class VideoCacheEntity {

    private String draftPath;
    private String cachePath;
    /**
     * Last-use time, set through VideoCacheTableHelper.updateLastModified; its unit is whatever
     * the caller passes in.
     */
    private long lastModified;
    private int cacheType;


    public String getDraftPath() {
        return draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getCacheType() {
        return cacheType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }
}
