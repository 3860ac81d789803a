/*
 * Type "105" recorder for background edits. dispatchReport adds the timestamps, previous page,
 * video id and template to each event. getTypeName maps numeric background types to names.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class BackgroundStatistics extends BaseStatistic {

    // 作品ID
    private String videoId       = "";
    // 是否Story album相关
    private String isStory       = "";
    // 模板ID
    private String templateId    = "";

    public BackgroundStatistics() {
        super("105");
    }

    public BackgroundStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    public BackgroundStatistics setTemplateId(String template_id) {
        this.templateId = template_id;
        return this;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Reads eventReport.event without checks, so callers must pass a non-null report that
        // holds an event; otherwise this throws NullPointerException.
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        // The template set through setTemplateId is sent under the key template_id_auto.
        event.putParam("template_id_auto", templateId);
        event.reportIfSupported(context, eventReport.immediate);
    }

    /**
     * 1 gives "color", 2 gives "picture" and 3 gives "blur"; any other code gives an empty string.
     */
    public String getTypeName(int type) {
        if (type == 1) {
            return "color";
        }
        if (type == 3) {
            return "blur";
        }
        if (type == 2) {
            return "picture";
        }
        return "";
    }
}
