/*
 * Database row for one caption template, built by the repository from service data and rewritten
 * after a download. Service fields are copied in on each refresh. flags and unzipPath hold local
 * download state, which the repository keeps across refreshes until the remote updateTime changes
 * on a downloaded copy.
 */
package com.coloros.videoeditor.captiontemplate.pojo;

/**
 * 字幕模板数据库实体类
 */
public class CaptionTemplateEntity {
    /**
     * The repository's conversions from service data never set this, so it stays 0 there.
     */
    private int categoryId;

    private int id;

    private int position;

    /**
     * JSON text of the service's category id list, produced by JsonUtil.toJson.
     */
    private String categoryList;

    private String iconPath;

    private String downloadUrl;

    private long duration;

    /**
     * Folder the downloaded zip was unpacked into; parseTemplate reads config.json from here.
     */
    private String unzipPath;

    /**
     * Bit field of local state. 0 means nothing is recorded; the download step sets it to 2 once
     * the archive is unpacked.
     */
    private int flags = 0;

    private String createTime;

    private String updateTime;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 获取模板是否被下载
     *
     * @return 模板是否被下载
     */
    public boolean isDownloaded() {
        // Tests only the bit of value 2, so other bits do not change the answer; for example flags
        // 3 gives true and flags 1 gives false.
        return (flags & 2) == 2;
    }
}
