/*
 * Base class for the per-feature statistic recorders. Each subclass passes a fixed type code to
 * the constructor and builds StatisticsEvent objects through createEvent or createCustomEvent.
 * report and reportWithFlag wrap each event in a time-stamped EventReport and call the subclass's
 * dispatchReport, which adds the common parameters. One of the two init methods should run before
 * reporting, because dispatchReport implementations read the context and startTimestamp set there.
 * Page fields start as the string "null" rather than a null reference.
 */
package com.pribelio.statistic;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.impl.AppLaunchStatistics;

public abstract class BaseStatistic {
    /**
     * Application context, so a long-held recorder does not keep an Activity alive; null until an
     * init method runs.
     */
    protected Context                    context;
    /**
     * Stays 0 until an init method or setStartTimestamp runs; subclasses send it as
     * start_timestamp, so an uninitialized recorder reports "0".
     */
    protected long                       startTimestamp = 0L;
    /**
     * Business type code given by the subclass, e.g. "100"; createEvent copies it into every event
     * it builds.
     */
    protected String                     statisticType  = "null";
    protected String                     prePageId      = "null";
    protected String                     pageId         = "null";
    protected String                     pageKey        = "null";

    public BaseStatistic(String statisticType) {
        this.statisticType = statisticType;
    }

    public void initWithContext(Context context) {
        this.context = context.getApplicationContext();
        // Takes the start time from the launch singleton, so events from this recorder share the
        // app-launch start point.
        startTimestamp = AppLaunchStatistics.getInstance().getStartTimestamp();
    }

    public void initWithStartTime(Context context, long timestamp) {
        this.context = context.getApplicationContext();
        startTimestamp = timestamp;
    }

    public BaseStatistic setPageKey(String pageKey) {
        this.pageKey = pageKey;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public StatisticsEvent createEvent(String eventId) {
        // Ext info is rebuilt from the launch singleton's channel state on each call, so an event
        // captures the channel, url and position as they are at creation.
        return new StatisticsEvent(statisticType, eventId, AppLaunchStatistics.getInstance().buildExtJson());
    }

    public StatisticsEvent createCustomEvent(String businessType, String eventId) {
        return new StatisticsEvent(businessType, eventId, AppLaunchStatistics.getInstance().buildExtJson());
    }

    public BaseStatistic setPrePageId(String prePageId) {
        this.prePageId = prePageId;
        Debugger.logDebug("BaseStatistic", "mPrePageId = " + this.prePageId);
        return this;
    }

    /**
     * 设置流程埋点的起点时间戳
     */
    public void setStartTimestamp(long startTime) {
        this.startTimestamp = startTime;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getStatisticType() {
        return statisticType;
    }

    public String getPrePageId() {
        return prePageId;
    }

    /**
     * A null event is not filtered here; it reaches dispatchReport inside the wrapper, and
     * subclasses that check event for null drop it there.
     */
    public void report(StatisticsEvent event) {
        dispatchReport(new EventReport(event, false));
    }

    public void reportWithFlag(StatisticsEvent event, boolean immediate) {
        // Drops a null event with a debug log instead of dispatching it.
        if (event == null) {
            Debugger.logDebug("BaseStatistic", "report event null");
            return;
        }
        dispatchReport(new EventReport(event, immediate));
    }

    public abstract void dispatchReport(EventReport eventReport);

    public static class EventReport {
        public StatisticsEvent event;
        public long            timestamp;
        /**
         * Passed through as the immediate argument of StatisticsEvent.reportIfSupported.
         */
        public boolean         immediate;

        /**
         * Uses the given timestamp instead of the current wall-clock time that the other
         * constructors record.
         */
        public EventReport(long timestamp, StatisticsEvent event, boolean immediate) {
            this.timestamp = timestamp;
            this.event = event;
            this.immediate = immediate;
        }

        public EventReport(StatisticsEvent event, boolean immediate) {
            this.timestamp = System.currentTimeMillis();
            this.event = event;
            this.immediate = immediate;
        }

        public EventReport(StatisticsEvent event) {
            this.timestamp = System.currentTimeMillis();
            this.event = event;
            this.immediate = false;
        }
    }
}
