/*
 * Holds one face sticker as Gson maps it from a JSON object, with read-only getters. Gson fills
 * each field from the key named in its annotation. Any key missing from the JSON leaves its field
 * at the Java default (null, 0 or 0L).
 */
package com.coloros.videoeditor.faceSticker.data;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

/**
 * @Description 表情贴纸实体Bean类
 */
public class FaceStickerListBean extends BaseResourceBean {
    @SerializedName("zhName")
    private String zhName;
    @SerializedName("chName")
    private String chName;
    @SerializedName("enName")
    private String enName;
    @SerializedName("iconPath")
    private String iconPath;
    @SerializedName("pathwayIconPath")
    private String pathwayIconPath;
    @SerializedName("filePath")
    private String filePath;
    /**
     * The JSON key "id" fills stickerId, which getId returns.
     */
    @SerializedName("id")
    private int stickerId;
    @SerializedName("version")
    private String version;
    /**
     * Stored as a long, so a numeric duration in the JSON is read without truncation to int.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("updateTime")
    private String updateTime;

    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPathwayIconPath() {
        return pathwayIconPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getId() {
        return stickerId;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // Prints paths, id, version, duration and update time, but not the three names.
        return "StickerListBean{"
                + "mIconPath='" + iconPath + '\''
                + ", mPathwayIconPath='" + pathwayIconPath
                + '\''
                + ", mFilePath='" + filePath + '\''
                + ", mStickerId='" + stickerId + '\''
                + ", mVersion='" + version + '\''
                + ", mDuration='" + duration + '\''
                + ", mUpdateTime='" + updateTime + '}';

    }

}
