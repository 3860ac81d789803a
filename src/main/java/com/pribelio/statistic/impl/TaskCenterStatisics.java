/*
 * Task-center statistic with type code 125. It records an optional import source that is added as
 * import_source both when the task_center event is built and again at dispatch. The dispatch also
 * adds the timestamps, pre_page_id and the base class's page_id.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.TextUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class TaskCenterStatisics extends BaseStatistic {

    /**
     * import_source is sent only when this value is non-empty, as judged by TextUtil.isEmpty.
     */
    public String importSource;

    public TaskCenterStatisics() {
        super("125");
    }

    public void setImportSource(String importSource) {
        this.importSource = importSource;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // A null report or event is dropped before any parameter is added.
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent statisticsEvent = eventReport.event;
        // import_source is inserted between the timestamps and the page ids, and it is skipped
        // when empty.
        statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                .putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        if (!TextUtil.isEmpty(importSource)) {
            statisticsEvent.putParam("import_source", importSource);
        }
        statisticsEvent.putParam("pre_page_id", prePageId)
            .putParam("page_id", pageId);
        statisticsEvent.reportIfSupported(context, eventReport.immediate);
    }

    public void reportTaskCenter(String operType, String taskId){
        // oper_type is always set, while import_source and task_id are added only when non-empty;
        // the event is handed to the base class's report method.
        StatisticsEvent statisticsEvent = createEvent("task_center");
        statisticsEvent.putParam("oper_type", operType);
        if (!TextUtil.isEmpty(importSource)) {
            statisticsEvent.putParam("import_source",importSource);
        }
        if (!TextUtil.isEmpty(taskId)){
            statisticsEvent.putParam("task_id", taskId);
        }
        report(statisticsEvent);
    }
}
