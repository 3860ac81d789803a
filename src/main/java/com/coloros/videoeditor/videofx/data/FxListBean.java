/*
 * One effect item as Gson maps it from the list in FxResponseData; FxPresenter.localizeData copies
 * every getter into an FxEntity. Fields are set only by deserialization, so a missing key leaves a
 * String null and a number zero.
 */
package com.coloros.videoeditor.videofx.data;

import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.google.gson.annotations.SerializedName;

public class FxListBean extends BaseResourceBean {

    @SerializedName("iconPath")
    private String iconPath;

    @SerializedName("zhName")
    private String zhName;

    @SerializedName("chName")
    private String chName;

    @SerializedName("enName")
    private String enName;

    @SerializedName("filePath")
    private String filePath;

    /**
     * The JSON id becomes stickerId, which localizeData uses both as the FxEntity id and as the
     * table lookup key.
     */
    @SerializedName("id")
    private int stickerId;

    /**
     * version and updateTime are compared as strings against the stored row. If either one
     * differs, localizeData deletes the local download.
     */
    @SerializedName("version")
    private String version;

    @SerializedName("updateTime")
    private String updateTime;

    @SerializedName("duration")
    private long duration;

    /**
     * The JSON key specialEffectyType maps to specialEffectsPlayMode, which is copied to the
     * entity unchanged.
     */
    @SerializedName("specialEffectyType")
    private int specialEffectsPlayMode;

    public String getIconPath() {
        return iconPath;
    }

    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStickerId() {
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

    public int getSpecialEffectsPlayMode() {
        return specialEffectsPlayMode;
    }

    @Override
    public String toString() {
        return "FxListBean{" +
                "mIconPath='" + iconPath + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mEnName='" + enName + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mStickerId='" + stickerId + '\'' +
                ", mVersion='" + version + '\'' +
                ", mDuration='" + duration + '\'' +
                ", mSpecialEffectsPlayMode='" + specialEffectsPlayMode + '\'' +
                ", mUpdateTime='" + updateTime + '}';
    }
}
