/*
 * Holds one video tab's values, with Gson binding each annotated field to the JSON key named in
 * its @SerializedName. Values go in through the constructor or setters and come out through
 * getters; no method checks or transforms them, so nulls and any int pass through unchanged.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

public class VideoTabVO {
    /**
     * The annotation value, not the Java field name, is the JSON key, so renaming mTabId leaves
     * the wire format alone while changing "tabId" stops matching existing JSON.
     */
    @SerializedName(value = "tabId")
    private String mTabId;
    @SerializedName(value = "name")
    private String mName;
    @SerializedName(value = "tabType")
    private int mTabType;
    @SerializedName(value = "labelId")
    private String mLabelId;
    @SerializedName(value = "labelName")
    private String mLabelName;
    @SerializedName(value = "isDesktopIcon")
    private boolean mIsDesktopIcon;
    @SerializedName(value = "showLabel")
    private int mShowLabel;

    private String mRedDotVison;
    private int mRedDotNumber;

    public String getRedDotVison() {
        return mRedDotVison;
    }

    public void setRedDotVison(String redDotVison) {
        mRedDotVison = redDotVison;
    }

    public int getRedDotNumber() {
        return mRedDotNumber;
    }

    public void setRedDotNumber(int redDotNumber) {
        mRedDotNumber = redDotNumber;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getTabType() {
        return mTabType;
    }

    public void setTabType(int tabType) {
        mTabType = tabType;
    }

    public String getLabelId() {
        return mLabelId;
    }

    public void setLabelId(String labelId) {
        mLabelId = labelId;
    }

    public String getLabelName() {
        return mLabelName;
    }

    public void setLabelName(String labelName) {
        mLabelName = labelName;
    }

    public int getShowLabel() {
        return mShowLabel;
    }

    public void setShowLabel(int showLabel) {
        mShowLabel = showLabel;
    }

    public boolean isDesktopIcon() {
        return mIsDesktopIcon;
    }

    public void setIsDesktopIcon(boolean isDesktopIcon) {
        mIsDesktopIcon = isDesktopIcon;
    }

    /**
     * Arguments fill the seven keyed fields in declaration order; since labelId and labelName are
     * both Strings, swapping them still compiles and stores each in the other field.
     */
    public VideoTabVO(String tabId, String name, int tabType, String labelId, String labelName, boolean isDesktopIcon, int showLabel) {
        mTabId = tabId;
        mName = name;
        mTabType = tabType;
        mLabelId = labelId;
        mLabelName = labelName;
        mIsDesktopIcon = isDesktopIcon;
        mShowLabel = showLabel;
    }

    /**
     * Null fields print as the text null; string values are wrapped in single quotes, while the
     * ints and the boolean are not.
     */
    @Override
    public String toString() {
        return "VideoTabVO{" +
                "mTabId='" + mTabId + '\'' +
                ", mName='" + mName + '\'' +
                ", mTabType=" + mTabType +
                ", mLabelId='" + mLabelId + '\'' +
                ", mLabelName='" + mLabelName + '\'' +
                ", mIsDesktopIcon=" + mIsDesktopIcon +
                ", mShowLabel=" + mShowLabel +
                ", mRedDotNumber=" + mRedDotNumber +
                '}';
    }
}
