/*
 * Holds one single-thread executor, so tasks given to it run one at a time in submission order.
 */
package com.coloros.statistics.dcs.agent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PageVisitAgent {
    private ExecutorService executor = Executors.newSingleThreadExecutor();
}
