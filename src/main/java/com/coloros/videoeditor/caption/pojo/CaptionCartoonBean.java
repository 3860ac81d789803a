/*
 * Holds one caption cartoon record as Gson fills it from the JSON keys named in the SerializedName
 * annotations. The fields can only be read through getters; the class has no setters. Its
 * DbSyncUtils identity is the cartoon id, boxed as an Integer.
 */
package com.coloros.videoeditor.caption.pojo;

import com.coloros.common.utils.DbSyncUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Caption cartoon bean
 */
public class CaptionCartoonBean implements DbSyncUtils.DataIdentity {
    /**
     * The JSON key "id" fills cartoonId, which is also the value getIdentity returns.
     */
    @SerializedName("id")
    private int cartoonId;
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
    @SerializedName("version")
    private String version;
    @SerializedName("updateTime")
    private String updateTime;
    @SerializedName("playType")
    private int playType;
    /**
     * position has no getter, so outside this class it shows up only in toString.
     */
    @SerializedName("position")
    private int position;

    @SerializedName("continuationIconPath")
    private String continuationIconPath;

    @Override
    public Object getIdentity() {
        // Delegates to getBoxedCartoonId, so the identity object is an Integer holding cartoonId.
        return getBoxedCartoonId();
    }

    public int getCartoonId() {
        return cartoonId;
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

    public String getIconPath() {
        return iconPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getPlayType() {
        return playType;
    }

    public String getContinuationIconPath() {
        return continuationIconPath;
    }

    @Override
    public String toString() {
        // Labels use an "m" prefix that the field names lack. continuationIconPath is printed
        // without quotes, so a null prints as the bare word null.
        return "CaptionCartoonBean{" +
                "mCartoonId=" + cartoonId +
                ", mIconPath='" + iconPath + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mEnName='" + enName + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mVersion='" + version + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mPlayType=" + playType +
                ", mPosition=" + position +
                ", mContinuationIconPath=" + continuationIconPath +
                '}';
    }

    /**
     * Autoboxing caches Integer objects only for small values, so code comparing two identities
     * should use equals, not ==, once ids grow large.
     */
    public Integer getBoxedCartoonId() {
        return cartoonId;
    }
}
