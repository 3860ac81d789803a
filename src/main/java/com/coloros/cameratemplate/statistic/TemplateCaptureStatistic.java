/*
 * Builds the analytics event for the template capture page. The constructor hands the base class a
 * fixed event id, and setTemplateId returns this so calls can be chained. dispatchReport skips a
 * null report or event. Otherwise it adds the start time, report time, previous and current page
 * ids and the template id, then reports with the report's immediate flag.
 */
package com.coloros.cameratemplate.statistic;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * @Description 模板拍摄页面打点
 */
public class TemplateCaptureStatistic extends BaseStatistic {
    /**
     * Starts empty, so template_id is never null unless setTemplateId is given null.
     */
    public String templateId = "";

    public TemplateCaptureStatistic() {
        super("124");
    }

    public TemplateCaptureStatistic setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public void dispatchReport(BaseStatistic.EventReport eventReport) {
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp",
                String.valueOf(startTimestamp));
        event.putParam("client_timestamp",
                String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("page_id", pageId);
        event.putParam("template_id", templateId);
        event.reportIfSupported(context, eventReport.immediate);
    }
}
