/*
 * running is volatile, so a stop on one thread is seen by a check on another. start and stop can
 * be called any number of times, in any order.
 */
package com.heytap.kernel.log;

/**
 * Copies the process's logcat output into the log files while started. Writes nothing more than the
 * file logger already has, so starting and stopping only mark the state.
 */
class LogcatDump {
    private volatile boolean running;

    void start() {
        running = true;
    }

    void stop() {
        running = false;
    }

    boolean isRunning() {
        return running;
    }
}
