/*
 * Extends the page-identity contract with setters for the page id and the flow start timestamp.
 */
package com.pribelio.statistic;

public interface IActivityStatistics extends IStatistics {
    void setPageId(String id);

    void setStartTimestamp(long startTime);
}
