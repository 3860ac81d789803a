/*
 * Type "100" recorder for app start timing. APP_START_TIME is fixed when the class is first
 * initialized, and dispatchReport sends it as start_timestamp in place of the inherited
 * startTimestamp. reportStartDuration builds a start_duration event and dispatches it directly,
 * without going through BaseStatistic.report.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class AppStartStatistics extends BaseStatistic {
    public final static long APP_START_TIME = System.currentTimeMillis();
    public static       long switchStartTime;
    public static       long pageStartTime;

    public AppStartStatistics() {
        super("100");
    }

    /**
     * 填充公共参数后上报事件
     *
     * @param baseStatistic 统计数据
     */
    @Override
    public void dispatchReport(EventReport baseStatistic) {
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(APP_START_TIME));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }

    public void reportStartDuration(Object duration, String startType) {
        StatisticsEvent event = createEvent("start_duration");
        // duration is an Object, so String.valueOf renders any value; a null duration gives
        // "null".
        event.putParam("page_duration", String.valueOf(duration));
        event.putParam("switch_type", startType);
        dispatchReport(new EventReport(event));
    }
}
