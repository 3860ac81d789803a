/*
 * Runs queued items one at a time on a HandlerThread and shuts the thread down after an idle
 * period. addTask puts an item into the queue and posts a single send message. The handler
 * callback drains the queue through handleTask and, whenever it finds the queue empty, schedules a
 * kill message after getIdleTimeout. New work cancels that message; if it still fires with an
 * empty queue, quitIfIdle marks the thread dead, quits the looper and calls onQuit. start() must
 * run before addTask, since it creates the handler.
 */
package com.heytap.statistics.upload.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public abstract class TaskThread<T> extends HandlerThread {
    /**
     * Static, so this single lock guards the queues of every TaskThread instance.
     */
    private static final Object queueLock = new Object();
    private Queue<T> taskQueue = new LinkedList<>();
    private Handler handler;
    private final static int SEND_TASK_MSG_ID = 101;
    private final static int KILL_THREAD_MSG_ID = 100;
    private final Object stateLock = new Object();
    /**
     * Once true, addTask throws and the owning class replaces the thread.
     */
    private volatile boolean dead;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case KILL_THREAD_MSG_ID:
                    quitIfIdle();
                    return true;
                case SEND_TASK_MSG_ID:
                    // The queue is re-checked after each task, so items added while one is being
                    // handled are drained within the same message.
                    while (hasTasks()) {
                        T data = null;
                        try {
                            data = pollTask();
                        } catch (Exception ignore) {
                        }

                        if (data != null) {
                            handleTask(data);
                        }
                        // A kill message is posted each time the queue is seen empty; addTask
                        // removes any pending one when new work arrives.
                        if (!hasTasks()) {
                            long idleTimeout = getIdleTimeout();
                            handler.sendEmptyMessageDelayed(KILL_THREAD_MSG_ID, idleTimeout);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    protected TaskThread(String name) {
        super(name);
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);//线程优先级设为最高
    }

    @Override
    public void start() {
        super.start();
        Looper looper = getLooper();
        // HandlerThread.getLooper blocks until the looper is prepared, so the handler exists by
        // the time start() returns.
        handler = new Handler(looper, messageCallback);
    }

    /**
     * Synchronized like quitIfIdle, so a task is either added before the idle check reads the
     * queue or rejected because the thread is already dead. Null and already-queued equal items
     * are ignored. delayMillis applies only when no send message is pending, so a second add
     * within the delay joins the first batch.
     */
    public synchronized void addTask(T data, long delayMillis) {

        if (isDead()) {
            throw new IllegalThreadStateException("Thread has died.");
        }
        if (offerTask(data)) {
            //lazy send message
            if (handler.hasMessages(KILL_THREAD_MSG_ID)) {
                //remove pending message
                handler.removeMessages(KILL_THREAD_MSG_ID);
            }
            if (!handler.hasMessages(SEND_TASK_MSG_ID)) {
                //send message with delay only when previous message not exist
                handler.sendEmptyMessageDelayed(SEND_TASK_MSG_ID, delayMillis);
            }
        }
    }

    public void clearTasks() {
        synchronized (queueLock) {
            if (taskQueue != null) {
                taskQueue.clear();
            }
        }
    }

    private boolean offerTask(T data) {
        boolean result = false;
        synchronized (queueLock) {
            if (data != null && !taskQueue.contains(data)) {
                result = taskQueue.offer(data);
            }
            return result;
        }
    }

    private boolean hasTasks() {
        synchronized (queueLock) {
            return taskQueue != null && !taskQueue.isEmpty();
        }
    }

    private T pollTask() {
        T task = null;
        synchronized (queueLock) {
            if (taskQueue != null && !taskQueue.isEmpty()) {
                task = taskQueue.poll();
            }
            return task;
        }
    }

    /**
     * The queue is checked again here because a task may have been added after the kill message
     * was posted.
     */
    private synchronized void quitIfIdle() {
        if (!isDead() && !hasTasks()) {
            Looper looper = getLooper();
            if (looper != null) {
                setDead(true);
                looper.quit();
                onQuit();
            }
        }
    }

    private void setDead(boolean dead) {
        synchronized (stateLock) {
            this.dead = dead;
        }
    }

    public boolean isDead() {
        synchronized (stateLock) {
            return dead;
        }
    }

    protected abstract void handleTask(T task);

    protected abstract long getIdleTimeout();

    protected void onQuit() {
    }

}
