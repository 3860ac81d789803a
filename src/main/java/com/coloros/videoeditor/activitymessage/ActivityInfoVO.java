/*
 * Holds one activity entry as Gson maps it from JSON, with each @SerializedName value equal to its
 * field name, so a Java rename keeps the JSON key only because the annotation pins it. Every field
 * except contentType is a String, so Gson stores a JSON number or boolean under those keys as its
 * text. Callers read a few fields through getters, test the content type through
 * isDefaultContentType, and can log the whole entry through toString.
 */
package com.coloros.videoeditor.activitymessage;

import com.google.gson.annotations.SerializedName;

/**
 * The POJO bean correspond to the ActivityMessage.
 *
 */
public class ActivityInfoVO {
    /**
     * Activity Name
     */
    @SerializedName(value = "activityName")
    private String activityName;

    /**
     * app version
     */
    @SerializedName(value = "appVersion")
    private String appVersion;
    /**
     * color os version
     */
    @SerializedName(value = "colorosVersion")
    private String colorosVersion;

    /**
     * display position
     */
    @SerializedName(value = "displayPosition")
    private String displayPosition;

    /**
     * end time
     */
    @SerializedName(value = "endTime")
    private String endTime;

    @SerializedName(value = "homeContent")
    private String homeContent;

    @SerializedName(value = "homeIcon")
    private String homeIcon;

    @SerializedName(value = "homeLink")
    private String homeLink;

    @SerializedName(value = "homeName")
    private String homeName;

    /**
     * Flags are held as strings: Gson reads a JSON number or boolean into a String field as its
     * text, so 1 arrives as "1" and true as "true".
     */
    @SerializedName(value = "iconNumFlag")
    private String iconNumFlag;

    @SerializedName(value = "id")
    private String id;

    /**
     * is deleted message or not
     */
    @SerializedName(value = "isDeleted")
    private String isDeleted;

    @SerializedName(value = "jumpUrl")
    private String jumpUrl;

    @SerializedName(value = "language")
    private String language;

    @SerializedName(value = "model")
    private String model;

    @SerializedName(value = "onlineType")
    private String onlineType;

    @SerializedName(value = "picture")
    private String picture;

    @SerializedName(value = "redPointFlag")
    private String redPointFlag;

    @SerializedName(value = "resourceType")
    private String resourceType;

    @SerializedName(value = "shareIcon")
    private String shareIcon;

    @SerializedName(value = "shareLink")
    private String shareLink;

    @SerializedName(value = "trottingHorseLampDescription")
    private String trottingHorseLampDescription;

    /**
     * update time
     */
    @SerializedName(value = "updateTime")
    private String updateTime;

    @SerializedName(value = "shareName")
    private String shareName;

    @SerializedName(value = "startTime")
    private String startTime;

    @SerializedName(value = "country")
    private String country;

    @SerializedName(value = "status")
    private String status;

    /**
     * system version
     */
    @SerializedName(value = "systemVersion")
    private String systemVersion;

    /**
     * Get displayPosition
     *
     * @return displayPosition
     */
    public String getDisplayPosition() {
        // Returned as received, so it is null when the response omitted the key; only contentType
        // has an initializer.
        return displayPosition;
    }

    /**
     * Get id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the jumpUrl
     *
     * @return jumpUrl
     */
    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Get picture path
     *
     * @return picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Get trottingHorseLampDescription
     *
     * @return trottingHorseLampDescription
     */
    public String getTrottingHorseLampDescription() {
        return trottingHorseLampDescription;
    }

    /**
     * Get updateTime
     *
     * @return updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Prints every field, contentType under the label mContentType, inside a wrapper labelled
     * ActivityMessageBean; a null String field prints in quotes as 'null', the same as the literal
     * text null.
     */
    @Override
    public String toString() {
        return "ActivityMessageBean{" +
                "activityName='" + activityName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", colorosVersion='" + colorosVersion + '\'' +
                ", displayPosition='" + displayPosition + '\'' +
                ", endTime='" + endTime + '\'' +
                ", homeContent='" + homeContent + '\'' +
                ", homeIcon='" + homeIcon + '\'' +
                ", homeLink='" + homeLink + '\'' +
                ", homeName='" + homeName + '\'' +
                ", iconNumFlag='" + iconNumFlag + '\'' +
                ", id='" + id + '\'' +
                ", isDeleted='" + isDeleted + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", language='" + language + '\'' +
                ", model='" + model + '\'' +
                ", onlineType='" + onlineType + '\'' +
                ", picture='" + picture + '\'' +
                ", redPointFlag='" + redPointFlag + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", shareIcon='" + shareIcon + '\'' +
                ", shareLink='" + shareLink + '\'' +
                ", trottingHorseLampDescription='" + trottingHorseLampDescription + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", shareName='" + shareName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", country='" + country + '\'' +
                ", status='" + status + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", mContentType='" + contentType + '\'' +
                '}';
    }

    /**
     * Declared after toString but still an instance field; Gson builds this class through its
     * implicit no-argument constructor, so the initializer runs and a response without a
     * contentType key leaves it at 0. A non-numeric string under the key makes Gson fail the whole
     * parse.
     */
    @SerializedName(value = "contentType")
    private int contentType = 0;

    /**
     * Field for content type is default
     *
     * @return boolean
     */
    public boolean isDefaultContentType() {
        // True only for 0, so an absent key and an explicit 0 both count as the default content
        // type; any other value, negative included, gives false.
        return contentType == 0;
    }
}
