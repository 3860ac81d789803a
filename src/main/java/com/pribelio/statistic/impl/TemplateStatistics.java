/*
 * Template-page statistic that holds templatePageId and, on initialization, takes pre_page_id from
 * the StatManager channel registered for that id. The dispatch stamps each event with the
 * timestamps, pre_page_id and page_id. The String constructor uses type code 116 and the
 * no-argument one uses 122; PersonalPageStatistic and TemplateCameraStatistics build on this
 * class.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;

public class TemplateStatistics extends BaseStatistic {
    public String templatePageId;
    public int pageType = 4;

    public TemplateStatistics(String pageId) {
        super("116");
        this.templatePageId = pageId;
    }

    public TemplateStatistics() {
        // Leaves templatePageId null, so subclasses that use this constructor assign it
        // themselves, as PersonalPageStatistic does.
        super("122");
    }

    @Override
    public void initWithStartTime(Context context, long startTime) {
        super.initWithStartTime(context, startTime);
        // Runs after the base initialization, so the channel looked up for templatePageId replaces
        // any prePageId set before.
        setPrePageId(StatManager.getInstance().getChannelOrNull(templatePageId));
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // A null report or event is skipped; otherwise templatePageId is sent as page_id.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent statisticsEvent = eventReport.event;
            statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                    .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                    .putParam("pre_page_id", prePageId)
                    .putParam("page_id", templatePageId);
            statisticsEvent.reportIfSupported(context, eventReport.immediate);
        }
    }
}
