package com.coloros.videoeditor.activitymessage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Message List
 *
 */
public class ActivityMessageList {
    /**
     * The values correspond to the response.
     */
    @SerializedName(value = "activityList")
    public List<ActivityInfoVO> activityList;

    /**
     * Get activityList
     *
     * @return activityList
     */
    public List<ActivityInfoVO> getActivityList() {
        // Returns the field itself, not a copy. It is null when the response has no activityList
        // key.
        return activityList;
    }

    @Override
    public String toString() {
        return "ActivityMessageList{" +
                "mActivityList=" + activityList +
                '}';
    }
}
