/*
 * Type "105" recorder for clip edits. dispatchReport adds the timestamps, previous page, video id
 * and auto template to each event before passing it to reportIfSupported.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class ClipStatistics extends BaseStatistic {

    // 作品ID
    private String videoId        = "";
    // 是否Story album相关
    private String isStory        = "";
    // 自动模板ID
    private String templateIdAuto = "";

    public ClipStatistics() {
        super("105");
    }

    public ClipStatistics setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public ClipStatistics setTemplateIdAuto(String templateIdAuto) {
        this.templateIdAuto = templateIdAuto;
        return this;
    }

    @Override
    public void dispatchReport(EventReport baseStatistic) {
        // A null report, or one without an event, is ignored.
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("is_story", isStory);
            event.putParam("template_id_auto", templateIdAuto);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }
}
