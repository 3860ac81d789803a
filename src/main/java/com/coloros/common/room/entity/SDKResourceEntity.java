/*
 * Plain mutable record for one downloadable SDK resource: name, type, version, archive URL, MD5,
 * update time, download state and a map of resource paths. It holds no logic.
 * SDKResourceTableHelper returns it from lookups by name, and every field changes only through its
 * setter.
 */
package com.coloros.common.room.entity;

import java.util.Map;

public class SDKResourceEntity {
    private int id;
    private String name;
    private String type;
    private String version;
    private String zipUrl;
    /**
     * Stored exactly as given; nothing in this class compares it with any file content.
     */
    private String md5;
    private String updateTime;
    /**
     * A new object starts at 0, and other values arrive only through setDownloadState; this class
     * gives no value a meaning.
     */
    private int downloadState = 0;
    /**
     * Null until set; the getter hands back the stored map itself, so edits through it change this
     * entity.
     */
    private Map<String, String> resourcePathMap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public Map<String, String> getResourcePathMap() {
        return resourcePathMap;
    }

    public void setResourcePathMap(Map<String, String> resourcePathMap) {
        this.resourcePathMap = resourcePathMap;
    }

    @Override
    public String toString() {
        // Prints every field with an "m"-prefixed label, and the path map through the map's own
        // toString.
        return "SDKResourceEntity{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mType='" + type + '\'' +
                ", mVersion='" + version + '\'' +
                ", mZipUrl='" + zipUrl + '\'' +
                ", mMD5='" + md5 + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mDownloadState=" + downloadState +
                ", mResourcePathMap=" + resourcePathMap +
                '}';
    }
}
