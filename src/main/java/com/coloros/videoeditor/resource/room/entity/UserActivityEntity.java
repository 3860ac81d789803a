/*
 * Describes one user activity: links, icons and names for its home and share entries, online type,
 * start, end and update times, a resource file path, and two display flags plus a badge flag. All
 * fields are plain values with getters and setters that do no checking. Instances sort by
 * ascending id through compareTo, and toString renders every field. The badge flag starts at
 * SHOW_BADGE, so an entity shows its badge until a caller sets NOT_SHOW_BADGE.
 */
package com.coloros.videoeditor.resource.room.entity;

public class UserActivityEntity implements Comparable<UserActivityEntity> {

    /**
     * These two values are the documented states of mIsShowBadge; the class itself never compares
     * against them after the initializer.
     */
    public static final int NOT_SHOW_BADGE = 0;
    public static final int SHOW_BADGE = 1;

    private int mId;
    /**
     * Home icon url.
     */
    private String mHomeIconUrl;
    /**
     * Home link.
     */
    private String mHomeLink;
    /**
     * Home content.
     */
    private String mHomeContent;
    /**
     * Share icon url.
     */
    private String mShareIconUrl;
    /**
     * Share link.
     */
    private String mShareLink;
    /**
     * Activity online type.
     */
    private int mOnlineType;
    /**
     * Activity end time.
     */
    private String mEndTime;
    /**
     * Activity resource updated time.
     */
    private String mUpdateTime;
    /**
     * Activity start time.
     */
    private String mStartTime;
    /**
     * Activity resource store path.
     */
    private String mFilePath;
    /**
     * Activity name.
     */
    private String mActivityName;
    /**
     * Activity home show name.
     */
    private String mHomeName;
    /**
     * Activity share show name.
     */
    private String mShareName;
    /**
     * Icon number flag.
     */
    private int mIconNumFlag;
    /**
     * Red point flag.
     */
    private int mRedPointFlag;

    /**
     * If show activity icon red badge flag.
     * 0: not show any badge.
     * 1: show badge.
     */
    private int mIsShowBadge = SHOW_BADGE;

    /**
     * Returns the raw int, so callers test it against SHOW_BADGE or NOT_SHOW_BADGE themselves.
     */
    public int getIsShowBadge() {
        return mIsShowBadge;
    }

    /**
     * Any int is accepted; a value such as 2 is stored as given, even though the field comment
     * names only 0 and 1.
     */
    public void setIsShowBadge(int isShowBadge) {
        this.mIsShowBadge = isShowBadge;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getHomeIconUrl() {
        return mHomeIconUrl;
    }

    public void setHomeIconUrl(String homeIconUrl) {
        this.mHomeIconUrl = homeIconUrl;
    }

    public String getHomeLink() {
        return mHomeLink;
    }

    public void setHomeLink(String homeLink) {
        this.mHomeLink = homeLink;
    }

    public String getHomeContent() {
        return mHomeContent;
    }

    public void setHomeContent(String homeContent) {
        this.mHomeContent = homeContent;
    }

    public String getShareIconUrl() {
        return mShareIconUrl;
    }

    public void setShareIconUrl(String shareIconUrl) {
        this.mShareIconUrl = shareIconUrl;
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

    /**
     * The end, update and start times are strings, and nothing here parses or orders them, so any
     * time comparison has to convert them first.
     */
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

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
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

    /**
     * The icon-number and red-point flags are stored as raw ints with no named constants, unlike
     * the badge flag.
     */
    public int getIconNumFlag() {
        return mIconNumFlag;
    }

    public void setIconNumFlag(int iconNumFlag) {
        this.mIconNumFlag = iconNumFlag;
    }

    public int getRedPointFlag() {
        return mRedPointFlag;
    }

    public void setRedPointFlag(int redPointFlag) {
        this.mRedPointFlag = redPointFlag;
    }

    @Override
    public String toString() {
        // The output covers all seventeen fields, with string fields quoted; an unset string
        // prints as 'null'.
        return "UserActivityEntity{" +
                "mId=" + mId +
                ", mHomeIconUrl='" + mHomeIconUrl + '\'' +
                ", mHomeLink='" + mHomeLink + '\'' +
                ", mHomeContent='" + mHomeContent + '\'' +
                ", mShareIconUrl='" + mShareIconUrl + '\'' +
                ", mShareLink='" + mShareLink + '\'' +
                ", mOnlineType=" + mOnlineType +
                ", mEndTime='" + mEndTime + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mStartTime='" + mStartTime + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mActivityName='" + mActivityName + '\'' +
                ", mHomeName='" + mHomeName + '\'' +
                ", mShareName='" + mShareName + '\'' +
                ", mIconNumFlag=" + mIconNumFlag +
                ", mRedPointFlag=" + mRedPointFlag +
                ", mIsShowBadge=" + mIsShowBadge +
                '}';
    }

    /**
     * Ordering uses only the id, so a sort such as Collections.sort on a list of these puts id 1
     * before id 5 whatever the other fields hold.
     */
    @Override
    public int compareTo(UserActivityEntity o) {
        // Integer.compare avoids the overflow that subtracting ids would cause: with ids
        // Integer.MIN_VALUE and 1, the difference wraps to a positive number and reverses the
        // order, while Integer.compare returns a negative value. Two entities with the same id
        // compare as 0, and equals is not overridden, so a sorted set keyed on this order keeps
        // only one of them.
        return Integer.compare(this.getId(), o.getId());
    }
}
