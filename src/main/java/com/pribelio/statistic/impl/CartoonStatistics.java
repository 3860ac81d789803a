/*
 * Type "105" recorder with the same fields as the background recorder. dispatchReport adds the
 * timestamps, previous page, video id and template to each event.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class CartoonStatistics extends BaseStatistic {

    // 作品ID
    private String videoId       = "";
    // 是否Story album相关
    private String isStory       = "";
    // 模板ID
    private String templateId    = "";

    public CartoonStatistics() {
        super("105");
    }

    public CartoonStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    public CartoonStatistics setTemplateId(String template_id) {
        this.templateId = template_id;
        return this;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // No null checks are made: eventReport and its event must be non-null, or this throws
        // NullPointerException.
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        // The template from setTemplateId is sent under template_id_auto.
        event.putParam("template_id_auto", templateId);
        event.reportIfSupported(context, eventReport.immediate);
    }
}
