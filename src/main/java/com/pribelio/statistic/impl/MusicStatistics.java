package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 音乐相关数据上报类
 */
public class MusicStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";
    private String templateId = "";

    public MusicStatistics() {
        // Reports under type "112".
        super("112");
    }

    public MusicStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId" + ", videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    /**
     * 设置模板id
     * @param templateId 模板id
     * @return MusicStatistics
     */
    public MusicStatistics setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public void dispatchReport(EventReport report) {
        // There is no null guard, so report and its event must be non-null.
        StatisticsEvent event = report.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(report.timestamp));
        // The ids are skipped only when they hold the text "null". A Java null passes this test
        // and is put as it is.
        if (!"null".equals(prePageId)) {
            event.putParam("pre_page_id", prePageId);
        }
        if (!"null".equals(pageId)) {
            event.putParam("page_id", pageId);
        }
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        event.putParam("template_id_auto", templateId);
        event.reportIfSupported(context, report.immediate);
    }

}
