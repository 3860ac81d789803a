/*
 * Carries the inputs for installing one asset package: the owning task, the package and license
 * file paths, a type code, an id buffer and a listener typed to the same task. Values are set only
 * through the full constructor and have no setters; the no-argument form leaves every field null.
 */
package com.coloros.videoeditor.editor.convert.data;

import com.coloros.videoeditor.editor.convert.interfaces.PackageInstallListener;

public class InstallTaskInfo<T> {
    private T mTask = null;
    private String mAssetPackageFilePath;
    private String mLicenseFilePath;
    /**
     * Boxed, so it can be null, and unboxing a null value into an int throws.
     */
    private Integer mType;
    /**
     * A StringBuilder rather than a String, stored and returned as the same instance, so whoever
     * holds it can write the package id into it and the change shows on both sides.
     */
    private StringBuilder mAssetPackageId;
    /**
     * Typed with the same T as mTask, so the listener can be handed back the task this info was
     * built for.
     */
    private PackageInstallListener<T> mPackageInstallListener = null;

    public InstallTaskInfo() {
    }

    public InstallTaskInfo(T task, String assetPackageFilePath, String licenseFilePath,
                           Integer type, StringBuilder assetPackageId,
                           PackageInstallListener<T> packageInstallListener) {
        mTask = task;
        mAssetPackageFilePath = assetPackageFilePath;
        mLicenseFilePath = licenseFilePath;
        mType = type;
        mAssetPackageId = assetPackageId;
        mPackageInstallListener = packageInstallListener;
    }

    public String getAssetPackageFilePath() {
        return mAssetPackageFilePath;
    }

    public String getLicenseFilePath() {
        return mLicenseFilePath;
    }

    public Integer getType() {
        return mType;
    }

    public StringBuilder getAssetPackageId() {
        return mAssetPackageId;
    }

    public T getTask() {
        return mTask;
    }

    public PackageInstallListener<T> getPackageInstallListener() {
        return mPackageInstallListener;
    }

    @Override
    public String toString() {
        return "InstallTaskInfo{" +
                "mTask=" + mTask +
                ", mAssetPackageFilePath='" + mAssetPackageFilePath + '\'' +
                ", mLicenseFilePath='" + mLicenseFilePath + '\'' +
                ", mType=" + mType +
                ", mAssetPackageId=" + mAssetPackageId +
                ", mPackageInstallListener=" + mPackageInstallListener +
                '}';
    }
}
