/*
 * Holds the activity list parsed from a server response, with Gson mapping each JSON key named in
 * @SerializedName onto a field. The outer object only carries the list, and each ActivityListBean
 * keeps one entry's raw values. Nothing here validates, parses or converts them. Keys missing from
 * the JSON leave fields at their Java defaults, so ints read 0 and strings read null.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * To provide ActivityResponseData
 **/

public class ActivityResponseData {
    /**
     * Null when the response has no activityList key, so a caller iterating it has to allow for
     * null.
     */
    @SerializedName("activityList")
    private List<ActivityListBean> mActivityList;

    /**
     * Returns the held list itself, so changes made through it show up in this object.
     */
    public List<ActivityListBean> getActivityList() {
        return mActivityList;
    }

    public void setActivityList(List<ActivityListBean> activityList) {
        this.mActivityList = activityList;
    }

    /**
     * One activity entry. Its getters and setters read and write fields directly with no checks,
     * so values are exactly what Gson or a caller set.
     */
    public static class ActivityListBean {
        /**
         * Numeric activity id; it is 0 when the key is absent.
         */
        @SerializedName(value = "id")
        private int mId;
        @SerializedName(value = "activityName")
        private String mActivityName;
        /**
         * The home fields and the share fields below are plain strings taken exactly as sent.
         */
        @SerializedName(value = "homeLink")
        private String mHomeLink;
        @SerializedName(value = "homeIcon")
        private String mHomeIcon;
        @SerializedName(value = "homeContent")
        private String mHomeContent;
        @SerializedName(value = "shareIcon")
        private String mShareIcon;
        @SerializedName(value = "shareLink")
        private String mShareLink;
        /**
         * Kept as a raw int; this class assigns no meaning to its values.
         */
        @SerializedName(value = "onlineType")
        private int mOnlineType;
        /**
         * startTime, endTime and updateTime stay as strings. Nothing here parses them, so any time
         * comparison needs its own parsing.
         */
        @SerializedName(value = "startTime")
        private String mStartTime;
        @SerializedName(value = "endTime")
        private String mEndTime;
        @SerializedName(value = "updateTime")
        private String mUpdateTime;
        @SerializedName(value = "homeName")
        private String mHomeName;
        @SerializedName(value = "shareName")
        private String mShareName;
        /**
         * Both flags are plain ints read as sent, defaulting to 0 when their keys are absent.
         */
        @SerializedName(value = "redPointFlag")
        private int mRedPointFlag;
        @SerializedName(value = "iconNumFlag")
        private int mIconNumFlag;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public void setActivityName(String activityName) {
            this.mActivityName = activityName;
        }

        public String getHomeLink() {
            return mHomeLink;
        }

        public void setHomeLink(String comeLink) {
            this.mHomeLink = comeLink;
        }

        public String getHomeIcon() {
            return mHomeIcon;
        }

        public void setHomeIcon(String homeIcon) {
            this.mHomeIcon = homeIcon;
        }

        public String getHomeContent() {
            return mHomeContent;
        }

        public void setHomeContent(String comeContent) {
            this.mHomeContent = comeContent;
        }

        public String getShareIcon() {
            return mShareIcon;
        }

        public void setShareIcon(String shareIcon) {
            this.mShareIcon = shareIcon;
        }

        public String getShareLink() {
            return mShareLink;
        }

        public void setShareLink(String shareLink) {
            this.mShareLink = shareLink;
        }

        public int getOnlineType() {
            return mOnlineType;
        }

        public void setOnlineType(int onlineType) {
            this.mOnlineType = onlineType;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setStartTime(String startTime) {
            this.mStartTime = startTime;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String endTime) {
            this.mEndTime = endTime;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.mUpdateTime = updateTime;
        }

        public String getHomeName() {
            return mHomeName;
        }

        public void setHomeName(String homeName) {
            this.mHomeName = homeName;
        }

        public String getShareName() {
            return mShareName;
        }

        public void setShareName(String shareName) {
            this.mShareName = shareName;
        }

        public int getRedPointFlag() {
            return mRedPointFlag;
        }

        public void setRedPointFlag(int redPointFlag) {
            this.mRedPointFlag = redPointFlag;
        }

        public int getIconNumFlag() {
            return mIconNumFlag;
        }

        public void setIconNumFlag(int iconNumFlag) {
            this.mIconNumFlag = iconNumFlag;
        }

        /**
         * Prints all fifteen fields. Strings are wrapped in single quotes, so a null string shows
         * as 'null'.
         */
        @Override
        public String toString() {
            return "ActivityListBean{" +
                    "mId=" + mId +
                    ", mActivityName='" + mActivityName + '\'' +
                    ", mHomeLink='" + mHomeLink + '\'' +
                    ", mHomeIcon='" + mHomeIcon + '\'' +
                    ", mHomeContent='" + mHomeContent + '\'' +
                    ", mShareIcon='" + mShareIcon + '\'' +
                    ", mShareLink='" + mShareLink + '\'' +
                    ", mOnlineType=" + mOnlineType +
                    ", mStartTime='" + mStartTime + '\'' +
                    ", mEndTime='" + mEndTime + '\'' +
                    ", mUpdateTime='" + mUpdateTime + '\'' +
                    ", mHomeName='" + mHomeName + '\'' +
                    ", mShareName='" + mShareName + '\'' +
                    ", mRedPointFlag=" + mRedPointFlag +
                    ", mIconNumFlag=" + mIconNumFlag +
                    '}';
        }
    }
}
