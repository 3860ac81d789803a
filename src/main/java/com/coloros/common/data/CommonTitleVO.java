/*
 * Plain holder for a row title, a right-hand summary and a right-hand summary image. All three are
 * kept as int values rather than text, and each defaults to 0 until set.
 */
package com.coloros.common.data;

public class CommonTitleVO {
    /**
     * 标题文案
     */
    private int titleString;

    /**
     * 右侧内容文案
     */
    private int rightSummaryString;

    /**
     * 右侧内容图标
     */
    private int rightSummaryImageId;

    public CommonTitleVO() {
    }

    public int getTitleString() {
        return titleString;
    }

    public void setTitleString(int titleString) {
        this.titleString = titleString;
    }

    public int getRightSummaryString() {
        return rightSummaryString;
    }

    public void setRightSummaryString(int rightSummaryString) {
        this.rightSummaryString = rightSummaryString;
    }

    public int getRightSummaryImageId() {
        return rightSummaryImageId;
    }

    public void setRightSummaryImageId(int rightSummaryImageId) {
        this.rightSummaryImageId = rightSummaryImageId;
    }

    @Override
    public String toString() {
        // Each field is written on its own line, and the labels carry an m prefix the fields do
        // not have.
        return "CommonTitleVO{"
                + "mTitleString:" + titleString + "\n"
                + "mRightSummaryString:" + rightSummaryString + "\n"
                + "mRightSummaryImageId:" + rightSummaryImageId + "\n"
                + "}";
    }
}
