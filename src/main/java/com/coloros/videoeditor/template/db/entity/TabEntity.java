/*
 * Describes one tab: its id and name, an experiment id and parameters, an index, a weight and
 * position, default-selection and label settings, a desktop-icon flag and a free-form map of extra
 * parameters. Every member is a plain accessor pair with no validation or defaulting, and toString
 * renders a log line.
 */
package com.coloros.videoeditor.template.db.entity;

import java.util.Map;

/**
 * 类型实体类
 */
public class TabEntity {
    /**
     * tab Id
     */
    private String mTabId;
    /**
     * tab 名称
     */
    private String mName;
    /**
     * 实验Id
     */
    private String mExpId;
    /**
     * 实验参数
     */
    private String mExpParam;
    /**
     * tab 索引
     */
    private int mNumber;
    /**
     * 显示权重
     */
    private int mSum;
    /**
     * tab 在当前的位置
     */
    private int mOffset;
    /**
     * 是否默认选中
     */
    private int mDefaultValue;
    /**
     * tab 类型
     */
    private int mTabType;
    /**
     * 标签编号
     */
    private String mLabelId;
    /**
     * 标签名称
     */
    private String mLabelName;
    /**
     * 是否为桌面icon
     */
    private boolean mIsDesktopIcon;
    /**
     * 是否显示标签
     */
    private int mShowLabel;

    /**
     * Extra key-value parameters with no doc of their own. The setter keeps the very map passed in
     * and the getter hands back that same reference, so edits through either side are shared; the
     * field stays null until set.
     */
    private Map<String, String> mExtraParams;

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

    public String getExpId() {
        return mExpId;
    }

    public void setExpId(String expId) {
        mExpId = expId;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getSum() {
        return mSum;
    }

    public void setSum(int sum) {
        mSum = sum;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Stored as an int rather than a boolean, so callers decide which values count as selected; a
     * new instance reads 0.
     */
    public void setDefaultValue(int aDefault) {
        mDefaultValue = aDefault;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public void setExpParam(String expParam) {
        mExpParam = expParam;
    }

    public Map<String, String> getExtraParams() {
        return mExtraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        mExtraParams = extraParams;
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

    /**
     * The boolean flag is read through getDesktopIcon and written through setDesktopIcon, not
     * isDesktopIcon, and it reads false on a new instance.
     */
    public boolean getDesktopIcon() {
        return mIsDesktopIcon;
    }

    public void setDesktopIcon(boolean desktopIcon) {
        mIsDesktopIcon = desktopIcon;
    }

    /**
     * Prints every field except mExtraParams. mDefaultValue appears under the label mDefault and
     * mIsDesktopIcon prints as true or false, for example mDefault=1, mIsDesktopIcon=false.
     */
    @Override
    public String toString() {
        return "TabEntity{" +
                "mTabId='" + mTabId + '\'' +
                ", mName='" + mName + '\'' +
                ", mExpId='" + mExpId + '\'' +
                ", mExpParam='" + mExpParam + '\'' +
                ", mNumber=" + mNumber +
                ", mSum=" + mSum +
                ", mOffset=" + mOffset +
                ", mDefault=" + mDefaultValue +
                ", mTabType=" + mTabType +
                ", mLabelId='" + mLabelId + '\'' +
                ", mLabelName='" + mLabelName + '\'' +
                ", mIsDesktopIcon=" + mIsDesktopIcon +
                ", mShowLabel=" + mShowLabel +
                '}';
    }
}
