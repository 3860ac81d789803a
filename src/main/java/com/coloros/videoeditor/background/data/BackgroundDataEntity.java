/*
 * Holds one background record as the DAO stores it: keys, file location, remote URLs and display
 * order. It can also check whether its material file is on disk. type defaults to 1 and is not
 * among the columns the DAO writes or reads. The remaining numbers start at 0 and the strings at
 * null.
 */
package com.coloros.videoeditor.background.data;

import android.text.TextUtils;

import com.coloros.common.utils.File;

/**
 * Background data item
 */
public class BackgroundDataEntity {

    /**
     * Background dataId
     */
    private int dataId;

    /**
     * Background id
     */
    private int backgroundId;

    /**
     * Background source path
     */
    private String sourcePath;

    /**
     * Background resource dir param
     */
    private String sourceDir;

    /**
     * Background thumbnail url
     */
    private String thumbnailUrl;

    /**
     * Background pic url
     */
    private String backgroundUrl;

    /**
     * Background display order
     */
    private int backgroundOrder;

    /**
     * Background type
     */
    private int type = 1;

    public int getDataId() {
        return dataId;
    }

    /**
     * A dataId of 0 is the default; when inserted through the DAO it is sent as NULL, so the
     * database picks the key.
     */
    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getBackgroundOrder() {
        return backgroundOrder;
    }

    public void setBackgroundOrder(int backgroundOrder) {
        this.backgroundOrder = backgroundOrder;
    }

    /**
     * The DAO never sets this value, so entities read from the database report 1 unless changed
     * afterwards.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Determine if a material source package exists
     *
     * @return To be exists, the result is true
     */
    public boolean sourceFileExists() {
        // Null or empty dir or path returns false at once, without touching the file system.
        if (TextUtils.isEmpty(sourceDir) || TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        // Joins the directory and file name with File.SEPARATOR, so sourcePath is taken as
        // relative to sourceDir; the project File class then decides existence.
        String materialPath = sourceDir + File.SEPARATOR + sourcePath;
        return new File(materialPath).exists();
    }

    @Override
    public String toString() {
        // Lists every field, including type; dataId appears under the label mId.
        return "BackgroundDataEntity{" + "mId=" + dataId + ", mBackgroundId=" + backgroundId
                + ", mSourcePath='" + sourcePath + '\'' + ", mSourceDir='" + sourceDir + '\''
                + ", mThumbnailUrl='" + thumbnailUrl + '\'' + ", mBackgroundUrl='" + backgroundUrl
                + '\'' + ", mBackgroundOrder=" + backgroundOrder + ", mType=" + type + '}';
    }
}
