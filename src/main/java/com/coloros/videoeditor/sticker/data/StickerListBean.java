/*
 * One sticker entry as Gson reads it from the payload. It extends BaseResourceBean with icon,
 * track-thumbnail and file paths, a decal id, version, duration, update time, a favourite flag, a
 * task id and a subscript flag. None of its own fields has a setter, so after deserialization
 * callers can only read them.
 */
package com.coloros.videoeditor.sticker.data;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

/**
 * Sticker info class
 * @Tags StickerListBean
 */
public class StickerListBean extends BaseResourceBean {
    /**
     * 贴纸图标地址
     */
    @SerializedName("iconPath")
    private String iconPath;
    /**
     * 贴纸在前景轨道缩略图大小的图片地址
     */
    @SerializedName("pathwayIconPath")
    private String pathwayIconPath;
    /**
     * 贴纸文件路径
     */
    @SerializedName("filePath")
    private String filePath;
    /**
     * 贴纸Id
     */
    @SerializedName("decalId")
    private int decalId;
    /**
     * 版本号
     */
    @SerializedName("version")
    private String version;
    /**
     * 动图时长
     */
    @SerializedName("duration")
    private long duration;
    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    private String updateTime;
    /**
     * 是否收藏
     */
    @SerializedName("isFavorited")
    private boolean isFavorited;
    /**
     * 任务ID
     */
    @SerializedName("taskId")
    private long taskId;
    /**
     * 是否有订阅标签
     */
    @SerializedName("isSetSubscript")
    private boolean isSetSubscript;

    /**
     * Boolean getter named after the isSetSubscript JSON key.
     */
    public boolean isSetSubscript() {
        return isSetSubscript;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPathwayIconPath() {
        return pathwayIconPath;
    }

    /**
     * Path of the sticker file exactly as given in the payload; nothing here checks that it
     * exists.
     */
    public String getFilePath() {
        return filePath;
    }

    public int getDecalId() {
        return decalId;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * duration is a long taken as-is from the payload; no unit conversion happens here.
     */
    public long getDuration() {
        return duration;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * Leaves out taskId and isSetSubscript, and prints the decal id under the label mStickerId.
     */
    @Override
    public String toString() {
        return "StickerListBean{"
                + "mIconPath='" + iconPath + '\''
                + ", mPathwayIconPath='" + pathwayIconPath + '\''
                + ", mFilePath='" + filePath + '\''
                + ", mStickerId='" + decalId + '\''
                + ", mVersion='" + version + '\''
                + ", mDuration='" + duration + '\''
                + ", mIsFavorited='" + isFavorited + '\''
                + ", mUpdateTime='" + updateTime + '}';
    }
}
