/*
 * Display-ready result of one update check, built and cached by
 * VersionUpdateManager.buildUpdateInfo; it is Serializable, so it can be put in a Bundle or Intent
 * extra, and its Gson names match the server fields.
 */
package com.coloros.videoeditor.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionUpdateInfo implements Serializable {
    /**
     * True only when mHasNewVersion is true and the frequency rules in buildUpdateInfo allow a
     * prompt.
     */
    @SerializedName("needShowUpdate")
    public boolean mNeedShowUpdate = false;
    /**
     * Needs both the server flag and a valid download URL.
     */
    @SerializedName("hasNewVersion")
    public boolean mHasNewVersion = false;
    @SerializedName("apkVersion")
    public String mApkVersion;
    /**
     * Already formatted text such as "50 MB", not a byte count.
     */
    @SerializedName("size")
    public String mSize;
    @SerializedName("versionName")
    public String mVersionName;
    @SerializedName("upgradeDescription")
    public String mUpgradeDescription;
    /**
     * Set when the server popType is 1; recordUpdateNotify does not count these prompts.
     */
    @SerializedName("isForceUpdate")
    public boolean mIsForceUpdate = false;
    @SerializedName("filePath")
    public String mApkUrl = null;

    public VersionUpdateInfo() {
    }

    public boolean isNeedShowUpdate() {
        return mNeedShowUpdate;
    }

    public boolean isHasNewVersion() {
        return mHasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        mHasNewVersion = hasNewVersion;
    }

    public String getSize() {
        return mSize;
    }

    public String getUpgradeDescription() {
        return mUpgradeDescription;
    }

    public boolean isForceUpdate() {
        return mIsForceUpdate;
    }

    public String getApkVersion() {
        return mApkVersion;
    }

    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public String toString() {
        return "VersionUpdateInfo{" +
                "mNeedShowUpdate=" + mNeedShowUpdate +
                ", mHasNewVersion=" + mHasNewVersion +
                ", mApkVersion='" + mApkVersion + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mUpgradeDescription='" + mUpgradeDescription + '\'' +
                ", mIsForceUpdate=" + mIsForceUpdate +
                '}';
    }
}
