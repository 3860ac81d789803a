/*
 * Read-only tone record filled from JSON: each field is bound through @SerializedName to a JSON
 * key of the same name. The class has no setters or constructor, so its fields are assigned only
 * by reflective deserialization such as Gson's. Getters return the stored values, except
 * getToneId, which substitutes an empty string. The status and isDelete fields have no getters and
 * show up only in toString.
 */
package com.coloros.videoeditor.textRead.bean;

import com.coloros.common.utils.TextUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Parsing into a toneList entity
 */

public class ToneListEntity {

    /**
     * Primary key
     */
    @SerializedName(value = "id")
    private int id;


    /**
     * list position
     */
    @SerializedName(value = "position")
    private int position;


    /**
     * tone id
     */
    @SerializedName(value = "toneId")
    private String toneId;

    /**
     * tone EN name
     */
    @SerializedName(value = "enName")
    private String enName;

    /**
     * tone CH name
     */
    @SerializedName(value = "chName")
    private String chName;

    /**
     * tone ZH name
     */
    @SerializedName(value = "zhName")
    private String zhName;

    /**
     * acquire tone time
     */
    @SerializedName(value = "createTime")
    private long createTime;

    /**
     * Recently operated
     */
    @SerializedName(value = "updateTime")
    private long updateTime;

    /**
     * Remote state
     */
    @SerializedName(value = "status")
    private int status;

    /**
     * delete flag
     */
    @SerializedName(value = "isDelete")
    private int isDelete;

    /**
     * tone icon path
     */
    @SerializedName(value = "iconPath")
    private String iconPath;

    /**
     * Fields left out of the JSON keep the Java defaults, so a missing id or position reads as 0
     * and a missing timestamp as 0L.
     */
    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getToneId() {
        // Whenever TextUtil.isEmpty accepts the stored value, a literal empty string is returned
        // instead, so this is the only getter that never hands back the raw field when it is
        // blank.
        return TextUtil.isEmpty(toneId) ? "" : toneId;
    }

    public String getEnName() {
        return enName;
    }

    public String getChName() {
        return chName;
    }

    public String getZhName() {
        return zhName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getIconPath() {
        return iconPath;
    }

    @Override
    public String toString() {
        // The raw toneId field is printed here, not the getToneId result, together with status and
        // isDelete, which are not reachable through any getter.
        return "ToneListEntity{" +
                "mId=" + id +
                ", mPosition=" + position +
                ", mToneId='" + toneId + '\'' +
                ", mEnName='" + enName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mCreateTime=" + createTime +
                ", mUpdateTime=" + updateTime +
                ", mStatus=" + status +
                ", mIsDelete=" + isDelete +
                ", mIconPath='" + iconPath + '\'' +
                '}';
    }
}
