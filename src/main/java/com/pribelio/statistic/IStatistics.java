/*
 * Read-only contract that exposes a page id and a page key for statistics.
 */
package com.pribelio.statistic;

public interface IStatistics {
    String getPageId();

    String getPageKey();
}
