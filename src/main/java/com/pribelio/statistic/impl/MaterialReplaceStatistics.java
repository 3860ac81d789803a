package com.pribelio.statistic.impl;

import android.content.Context;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 替换素材相关数据上报类
 */
public class MaterialReplaceStatistics extends BaseStatistic {
    /**
     * Same type "105" as KeyFrameStatistics.
     */
    public MaterialReplaceStatistics() {
        super("105");
    }

    @Override
    public void initWithStartTime(Context context, long startTimestamp) {
        super.initWithStartTime(context, startTimestamp);
    }

    /**
     * Sends only the two timestamps and pre_page_id. A null report or a null event is dropped.
     */
    @Override
    public void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, report.immediate);
        }
    }
}
