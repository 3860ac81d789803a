/*
 * Gson-mapped body of the getAvailableUpgrade response, read by VersionUpdateManager:
 * saveUpdateConfig hands size, filePath and description to the download manager, and
 * buildUpdateInfo turns the rest into a VersionUpdateInfo.
 */
package com.coloros.videoeditor.update.model;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateBean {

    @SerializedName("hasNewVersion")
    public boolean hasNewVersion;

    @SerializedName("apkVersion")
    public String apkVersion;

    /**
     * Treated as bytes: buildUpdateInfo divides it by 1024 twice and labels the result in MB.
     */
    @SerializedName("size")
    public long size;

    /**
     * 0 正常升级 1 强制升级
     */
    @SerializedName("popType")
    public int popType;

    @SerializedName("upgradeType")
    public int upgradeType;

    /**
     * 多少时间弹一次，单位小时
     */
    @SerializedName("popFewDays")
    public int popFewDays;

    /**
     * 每天弹出多少次
     */
    @SerializedName("popSeveralTimesEveryDay")
    public int popSeveralTimesEveryDay;

    @SerializedName("upgradeDescription")
    public String upgradeDescription;

    @SerializedName("versionName")
    public String versionName;

    /**
     * APK download URL; it must pass URLUtil.isValidUrl for buildUpdateInfo to report a new
     * version.
     */
    @SerializedName("filePath")
    public String filePath;

    @Override
    public String toString() {
        return "VersionUpdateBean{" +
                "hasNewVersion='" + hasNewVersion + '\'' +
                ", apkVersion='" + apkVersion + '\'' +
                ", size=" + size +
                ", versionName=" + versionName +
                ", popType=" + popType +
                ", upgradeType=" + upgradeType +
                ", popFewDays=" + popFewDays +
                ", popSeveralTimesEveryDay=" + popSeveralTimesEveryDay +
                ", upgradeDescription='" + upgradeDescription + '\'' +
                ", filePath=" + filePath +
                '}';
    }
}
