/*
 * Mask effect statistics built with the same type code as EditorStatistics. EditorStatistics owns
 * one instance and pushes the video id, template id, previous page and start time into it. Each
 * report gets those ids plus timestamps and the story flag.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 蒙版特效相关数据上报类
 */
public class MaskFxStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";
    private String templateId = "";

    public MaskFxStatistics() {
        super("104");
    }

    /**
     * 设置视频id
     * @param videoId 视频id
     * @return MaskFxStatistics
     */
    public MaskFxStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId" + ", videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    /**
     * 设置模板id
     * @param templateId 模板id
     * @return MaskFxStatistics
     */
    public MaskFxStatistics setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public void dispatchReport(EventReport report) {
        // Expects a non-null report with an event, since report.event is read right away. The
        // template id goes out as template_id_auto.
        StatisticsEvent event = report.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(report.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        event.putParam("template_id_auto", templateId);
        event.reportIfSupported(context, report.immediate);
    }

}
