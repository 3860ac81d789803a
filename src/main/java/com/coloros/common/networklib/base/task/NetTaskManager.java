/*
 * Schedules NetTasks in FIFO order with at most five running at once. addTask() queues a task and
 * tries to start one; each finished task calls back onFinish(), which drops it from the running
 * set and starts the next waiting one, so the queue drains as slots free up. Waiting tasks are
 * kept both in waitingQueue for order and in pendingTasks for lookup by ID, running ones in
 * runningTasks. Each method takes the same write lock, which is reentrant, so the nested
 * runNextTask() calls lock again without deadlock.
 */
package com.coloros.common.networklib.base.task;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.Debugger;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NetTaskManager implements NetTask.FinishCallback {

    private static volatile NetTaskManager instance;

    private Map<String, NetTask> pendingTasks = new ArrayMap<>();

    private LinkedList<NetTask> waitingQueue = new LinkedList<>();

    private Map<String, NetTask> runningTasks = new ArrayMap<>();

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private NetTaskManager() {
    }

    /**
     * Double-checked locking; volatile on instance makes other threads see a fully built manager.
     */
    public static NetTaskManager getInstance() {
        if (instance == null) {
            synchronized (NetTaskManager.class) {
                if (instance == null) {
                    instance = new NetTaskManager();
                }
            }
        }
        return instance;
    }

    public void addTask(NetTask task) {
        try {
            lock.writeLock().lock();
            // A task whose ID is already waiting replaces that map entry, but both tasks stay in
            // the queue.
            pendingTasks.put(task.getTaskId(), task);
            waitingQueue.addLast(task);
            Debugger.logDebug("NetTaskManager", "addTaskLast : add task to last ,tag is :" + task.getTaskId());
            runNextTask();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 取消任务
     * @param taskId
     * @param mayInterruptIfRunning
     */
    public void cancelTask(String taskId, boolean mayInterruptIfRunning) {
        if (!TextUtils.isEmpty(taskId)) {
            try {
                lock.writeLock().lock();
                // A running task is cancelled and its slot freed at once, and a waiting task is
                // started in that slot.
                NetTask task = runningTasks.remove(taskId);
                if (task != null) {
                    task.cancel(mayInterruptIfRunning);
                    runNextTask();
                } else {
                    // A waiting task leaves both the map and the queue; an unknown ID removes
                    // nothing.
                    task = pendingTasks.remove(taskId);
                    waitingQueue.remove(task);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    public void cancelAll(boolean mayInterruptIfRunning) {
        try {
            lock.writeLock().lock();
            pendingTasks.clear();
            waitingQueue.clear();
            for (NetTask task : runningTasks.values()) {
                // Tasks with this ID keep running, yet are still dropped from runningTasks below.
                if (!task.getTaskId().equals("cannot_be_canceled")) {
                    task.cancel(mayInterruptIfRunning);
                }
            }
            runningTasks.clear();
            Debugger.logDebug("NetTaskManager", "cancelAll : unRun task size:" + waitingQueue.size()
                    + ",Running task size :" + runningTasks.size());
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void runNextTask() {
        try {
            lock.writeLock().lock();
            // Starts at most one task per call; with five running, the queue waits until onFinish
            // frees a slot. Example: six tasks added in a row, the sixth waits.
            if (runningTasks.size() < 5) {
                try {
                    NetTask task = waitingQueue.poll();
                    if (task != null) {
                        // Moved into runningTasks before submit(), so the entry exists when the
                        // task's onFinish later removes it.
                        pendingTasks.remove(task.getTaskId());
                        runningTasks.put(task.getTaskId(), task);
                        Debugger.logDebug("NetTaskManager",
                                "runIfFree : the task will run. task tag is : " + task.getTaskId());
                        task.submit(this);
                    }
                    Debugger.logDebug("NetTaskManager",
                            "runIfFree : unRun task size :" + waitingQueue.size()
                                    + ",running task size :" + runningTasks.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void onFinish(String taskId) {
        // Called on the pool thread after call(); removal comes first so the freed slot passes the
        // size check in runNextTask().
        finishTask(taskId);
        runNextTask();
    }

    private void finishTask(String taskId) {
        try {
            lock.writeLock().lock();
            Debugger.logDebug("NetTaskManager",
                    "finishTask : the task is finish, tag is :" + taskId);
            runningTasks.remove(taskId);
        } finally {
            lock.writeLock().unlock();
        }
    }

}
