/*
 * Holds one entry of the update-check reply as Gson fills it from JSON: a flag and, nested inside,
 * the resource's name, version, zip address, md5 and update time. Fields are matched to JSON keys
 * through @SerializedName, so a field can be renamed without touching the JSON, while changing a
 * key string changes which JSON key it reads.
 */
package com.coloros.common.sdkconfig.data;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for one SDK resource: whether the app must update it, and the version to
 * download.
 */
public class SDKResourceBean {
    /**
     * A reply without this key leaves it false, so a missing flag reads as no update.
     */
    @SerializedName("needUpdate")
    private boolean needUpdate;

    /**
     * Null when the reply has no such object; callers reading the zip address have to check for
     * it.
     */
    @SerializedName("dependenceInfo")
    private DependenceInfo dependenceInfo;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public DependenceInfo getDependenceInfo() {
        return dependenceInfo;
    }

    public void setDependenceInfo(DependenceInfo dependenceInfo) {
        this.dependenceInfo = dependenceInfo;
    }

    /**
     * Prints the nested info through its own toString; a null one prints as "null".
     */
    @Override
    public String toString() {
        return "SDKResourceBean{needUpdate=" + needUpdate + ", dependenceInfo=" + dependenceInfo + '}';
    }

    /** One version of a resource: its zip, the zip's md5 and when it was published. */
    public static class DependenceInfo {
        @SerializedName("name")
        private String name;

        @SerializedName("version")
        private String version;

        @SerializedName("zipUrl")
        private String zipUrl;

        /**
         * Kept as the text the server sends; nothing here checks it against a file.
         */
        @SerializedName("md5")
        private String md5;

        /**
         * Not parsed here; it holds whatever text the server sends.
         */
        @SerializedName("updateTime")
        private String updateTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        @Override
        public String toString() {
            return "DependenceInfo{name=" + name + ", version=" + version + ", zipUrl=" + zipUrl
                    + ", md5=" + md5 + ", updateTime=" + updateTime + '}';
        }
    }
}
