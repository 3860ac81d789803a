/*
 * Holds the red-dot status returned by the server, which Gson fills from the JSON keys named in
 * each @SerializedName: the tab list, the station letter count, the overseas video label and the
 * topic label.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedDotResponse {
    @SerializedName("tabList")
    private List<VideoTabVO> mTabList;

    /**
     * Kept as a primitive long, so a response without "stationLetterCnt" leaves it at 0, while
     * absent object fields stay null.
     */
    @SerializedName("stationLetterCnt")
    private long mStationLetterCnt;

    @SerializedName("overseasVideoLabel")
    private RedDotNumberBean mOverseasVideoLabel;

    /**
     * Nested object with the topic entry's label text, its desktop red-point flag and its update
     * time.
     */
    @SerializedName("topicLabel")
    private TopicLabelVO mTopicLabelVO;

    public List<VideoTabVO> getTabList() {
        return mTabList;
    }

    public void setTabList(List<VideoTabVO> tabList) {
        this.mTabList = tabList;
    }

    public long getStationLetterCnt() {
        return mStationLetterCnt;
    }

    public void setStationLetterCnt(long stationLetterCnt) {
        this.mStationLetterCnt = stationLetterCnt;
    }

    public RedDotNumberBean getOverseasVideoLabel() {
        return mOverseasVideoLabel;
    }

    public void setOverseasVideoLabel(RedDotNumberBean overseasVideoLabel) {
        this.mOverseasVideoLabel = overseasVideoLabel;
    }

    public TopicLabelVO getTopicLabelVO() {
        return mTopicLabelVO;
    }

    public void setTopicLabelVO(TopicLabelVO topicLabelVO) {
        mTopicLabelVO = topicLabelVO;
    }

    /**
     * Prints every field by name and passes the list and nested objects through their own
     * toString.
     */
    @Override
    public String toString() {
        return "RedDotResponse{" +
                "mTabList=" + mTabList +
                ", mStationLetterCnt=" + mStationLetterCnt +
                ", mOverseasVideoLabel=" + mOverseasVideoLabel +
                ", mTopicLabelVO=" + mTopicLabelVO +
                '}';
    }
}
