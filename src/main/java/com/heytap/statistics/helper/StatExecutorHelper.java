/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a single shared
 * background thread.
 */
package com.heytap.statistics.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatExecutorHelper {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable eventTask) {
        executor.execute(eventTask);
    }
}
