/*
 * Streams warning-and-above entries from the main logcat buffer of a child `logcat` process into
 * `Log.captureConsoleLog`, on one background worker thread. `start` submits the dump runnable only
 * when no dump is running. `stop` sets a pause flag that the read loop checks before each
 * iteration. When the loop ends, the finally block closes the reader, destroys the process and
 * clears both flags, so a later `start` can launch a fresh dump.
 */
package com.heytap.browser.common.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class LogcatDump {
    /**
     * Set in `start` before the runnable is submitted, so a second `start` that comes before the
     * worker begins does not queue another dump.
     */
    private boolean mRunning = false;
    private boolean mPause = false;
    private final Object mLock = new Object();
    /**
     * One thread with an unbounded queue, so dumps never run concurrently.
     */
    private final Executor mExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private final Runnable mDumpRunnable = new Runnable() {
        @Override
        public void run() {
            String name = Thread.currentThread().getName();
            // The pool thread is reused, so its previous name is restored in the finally block.
            Thread.currentThread().setName("LogcatDump");
            try {
                execute();
            } finally {
                Thread.currentThread().setName(name);
            }
        }

        private void execute() {
            Process process = null;
            BufferedReader reader = null;
            try {
                mRunning = true;
                // `-v time` prefixes each entry with a timestamp, `-b main` selects the main
                // buffer, and `*:W` keeps warnings and above for every tag.
                process = Runtime.getRuntime().exec("logcat -v time -b main *:W");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                char[] bytes = new char[1024 * 4];
                int size;
                boolean finish = false;
                while (!finish && !mPause) {
                    // Reading only when `ready()` keeps the loop from blocking in `read`, so a
                    // pause request is seen at the next check.
                    if (reader.ready()) {
                        size = reader.read(bytes);
                        if (size >= 0) {
                            // Chunks hold up to 4096 characters and may split a log line across
                            // two captures.
                            String log = new String(bytes, 0, size);
                            Log.captureConsoleLog(log);
                        } else {
                            // A negative count means end of stream, which happens once the logcat
                            // process has exited.
                            finish = true;
                        }
                        continue;
                    }
                    // Nothing to read yet: wait up to a second before polling again
                    synchronized (mLock) {
                        try {
                            mLock.wait(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and polling continues.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                LogUtil.closeQuietly(reader);
                if (process != null) {
                    process.destroy();
                }
                mRunning = false;
                mPause = false;
            }
        }
    };

    LogcatDump start() {
        if (!mRunning) {
            mRunning = true;
            mExecutor.execute(mDumpRunnable);
        }
        return this;
    }

    void stop() {
        if (mRunning) {
            // Has no effect when no dump is running, so calling `stop` before `start` does
            // nothing.
            mPause = true;
        }
    }
}
