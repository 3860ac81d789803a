/*
 * Type "106" recorder for caption edits. dispatchReport stamps each event with the timestamps,
 * previous page, video id, sub type and edit type before passing it on. setVideoId and setEditType
 * return the recorder for chaining; setSubType does not.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class CaptionStatistics extends BaseStatistic {
    //作品ID
    private String videoId  = "";
    //是否Story album相关
    private String isStory  = "";
    //edit_type 编辑类型，默认manual_create
    private String editType = "manual_create";
    //sub_type 子类型
    private String subType  = "";

    public CaptionStatistics() {
        super("106");
    }

    public CaptionStatistics setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public CaptionStatistics setEditType(String editType) {
        this.editType = editType;
        return this;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * 填充公共参数后上报事件
     *
     * @param baseStatistic 统计数据
     */
    @Override
    public void dispatchReport(EventReport baseStatistic) {
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("is_story", isStory);
            event.putParam("sub_type", subType);
            // editType starts as manual_create, so edit_type is sent even when setEditType was
            // never called.
            event.putParam("edit_type", editType);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }
}
