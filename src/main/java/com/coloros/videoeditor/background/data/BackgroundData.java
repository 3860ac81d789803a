/*
 * Mutable holder for the settings of one chosen background. sourceDir starts at a preset asset
 * directory, operateId starts at -1 and loadTime at 0, while the other numbers start at 0 and the
 * strings at null. No setter validates or clamps its value.
 */
package com.coloros.videoeditor.background.data;

/**
 * Background data class
 */
public class BackgroundData {

    /**
     * Background thumbnail path
     */
    private String thumbnailPath;

    /**
     * Background pic id
     */
    private int picId;

    /**
     * Background source path
     */
    private String sourcePath;

    /**
     * Background resource dir param
     */
    private String sourceDir = "assets:/bg/color";

    /**
     * Strength
     */
    private int strength;

    /**
     * Background type
     */
    private int backgroundType;

    /**
     * Operation data
     */
    private int operateData;

    /**
     * Operation id
     */
    private int operateId = -1;


    /**
     * Load time
     */
    private long loadTime = 0;

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Returns the preset asset directory until setSourceDir replaces it; passing null stores null.
     */
    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public int getStrength() {
        return strength;
    }

    /**
     * Any int is accepted, with no range check.
     */
    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public int getOperateData() {
        return operateData;
    }

    /**
     * Stores the parameter named data into operateData.
     */
    public void setOperateData(int data) {
        this.operateData = data;
    }

    /**
     * Returns -1 until setOperateId is called, which tells an unset id apart from an id of 0.
     */
    public int getOperateId() {
        return operateId;
    }

    public void setOperateId(int operateId) {
        this.operateId = operateId;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * thumbnailPath is left out of the text, and each label carries an m prefix that the field
     * names do not have.
     */
    @Override
    public String toString() {
        return "BackgroundData{" + "mPicId=" + picId + ", mSourcePath='" + sourcePath + '\''
                + ", mSourceDir='" + sourceDir + '\'' + ", mStrength=" + strength
                + ", mBackgroundType=" + backgroundType + ", mOperateData=" + operateData
                + ", mOperateId=" + operateId + ", mLoadTime=" + loadTime + '}';
    }
}
