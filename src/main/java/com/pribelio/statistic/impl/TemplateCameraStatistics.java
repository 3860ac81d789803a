/*
 * Camera-page statistic built on TemplateStatistics that keeps its own cameraPageId. When
 * initialization runs, it takes pre_page_id from that page's StatManager channel. Its dispatch
 * sends only the timestamps and pre_page_id, so the duration and click reports add page_id
 * themselves.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;

public class TemplateCameraStatistics extends TemplateStatistics {
    public String cameraPageId;

    public TemplateCameraStatistics(String cameraPageId) {
        // This calls TemplateStatistics(String), so "116" is passed on as the type code and is
        // also stored as templatePageId.
        super("116");
        this.cameraPageId = cameraPageId;
    }
    @Override
    public void initWithStartTime(Context context, long startTime) {
        // The parent call first sets prePageId from templatePageId's channel, and the line below
        // then replaces it with cameraPageId's channel.
        super.initWithStartTime(context, startTime);
        setPrePageId(StatManager.getInstance().getChannelOrNull(cameraPageId));
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // A null report or event is ignored; unlike the parent dispatch, no page_id is added here.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent statisticsEvent = eventReport.event;
            statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                    .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                    .putParam("pre_page_id", prePageId);
            statisticsEvent.reportIfSupported(context, eventReport.immediate);
        }
    }

    public void reportTabSelect(String tabId, String operType) {
        // Carries only tab_id and oper_type on top of the common parameters, with no page_id.
        StatisticsEvent statisticsEvent = createEvent("tab_select");
        statisticsEvent.putParam("tab_id", tabId)
                .putParam("oper_type", operType);
        dispatchReport(new EventReport(statisticsEvent));
    }

    public void reportPageDuration(long pageDuration, String swipType, boolean isOper) {
        StatisticsEvent statisticsEvent = createEvent("duration");
        // The caller supplies the duration; is_oper is sent as "true" or "false", and page_id is
        // set to cameraPageId here because the dispatch leaves it out.
        statisticsEvent.putParam("page_duration", String.valueOf(pageDuration))
                .putParam("swip_type", swipType)
                .putParam("is_oper", String.valueOf(isOper))
                .putParam("page_id", cameraPageId);
        dispatchReport(new EventReport(statisticsEvent));
    }

    public void reportItemClick(String clickItemId, boolean isOper) {
        StatisticsEvent statisticsEvent = createEvent("click");
        // page_id is added here from cameraPageId, alongside the clicked item id.
        statisticsEvent.putParam("item_id", clickItemId)
                .putParam("is_oper", String.valueOf(isOper))
                .putParam("page_id", cameraPageId);
        dispatchReport(new EventReport(statisticsEvent));
    }

    public void reportLoad(String operDuration, int operPage, boolean isNoEndMore) {
        StatisticsEvent statisticsEvent = createEvent("load");
        // operDuration is sent exactly as given, and isNoEndMore is sent as is_bottom; no page_id
        // is added.
        statisticsEvent.putParam("oper_duration", operDuration)
                .putParam("oper_page", String.valueOf(operPage))
                .putParam("is_bottom", String.valueOf(isNoEndMore));
        dispatchReport(new EventReport(statisticsEvent));
    }
}
