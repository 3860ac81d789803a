/*
 * Type "108" recorder with an eagerly created shared instance; the constructor is public, so other
 * instances can exist alongside it. Its dispatchReport adds only the start and client timestamps
 * and the previous page id before passing the event on.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class BackStageStatistics extends BaseStatistic {

    private static BackStageStatistics sInstance = new BackStageStatistics();

    public BackStageStatistics() {
        super("108");
    }

    public static BackStageStatistics getInstance() {
        return sInstance;
    }

    /*
     * 填充公共参数后上报事件
     *
     * @param baseStatistic 统计数据
     */
    @Override
    public void dispatchReport(EventReport baseStatistic) {
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }
}
