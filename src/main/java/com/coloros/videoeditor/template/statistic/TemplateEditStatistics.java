/*
 * Builds the statistics event for entering the edit page from template selection, carrying a video
 * id and a template id. dispatchReport attaches those ids, the start and client timestamps and the
 * previous page id to the event. It then reports the event, and does nothing when the report or
 * its event is null.
 */
package com.coloros.videoeditor.template.statistic;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/*
 * 选择模板页面-进入编辑页埋点
 */
public class TemplateEditStatistics extends BaseStatistic {

    public TemplateEditStatistics() {
        super("101");
    }

    public TemplateEditStatistics(String videoId, String templateId) {
        super("121");
        this.templateId = templateId;
        this.videoId = videoId;
    }

    /**
     * Field initializers run before the constructor body, so the two-argument constructor replaces
     * these "null" strings; the no-argument constructor keeps them.
     */
    public String videoId = "null";
    public String templateId = "null";

    public String getVideoId() {
        return videoId;
    }

    public String getTemplateId() {
        return templateId;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent event = eventReport.event;
        // The start timestamp and the previous page id come from fields this class does not
        // declare.
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("template_id", templateId);
        event.putParam("video_id", videoId);
        event.putParam("pre_page_id", prePageId);
        event.reportIfSupported(context, eventReport.immediate);
    }
}
