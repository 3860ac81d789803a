/*
 * Holds one lazily created ThreadPoolExecutor for network work and exposes submit for Callables.
 * Its threads come from a factory that names them network-thread-1, network-thread-2 and so on,
 * and makes each one non-daemon at normal priority.
 */
package com.coloros.common.networklib;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局的线程池，因为是获取的单例，可以重复利用，由于构造方法的不对外公开性，我们只能通过getInstance去拿。
 */
public class NetThreadPool {
    private final ThreadPoolExecutor executor;
    private static volatile NetThreadPool instance;

    /**
     * A ThreadPoolExecutor adds threads beyond the 3 core threads only once the queue is full. So
     * up to 7 extra threads appear only after 1024 tasks are waiting, and they end after 10 idle
     * seconds. When 10 threads are busy and the queue is full, submit throws
     * RejectedExecutionException.
     */
    private NetThreadPool() {
        // 核心3个线程，最多10个线程，队列容量1024，队列满时拒绝新任务
        executor = new ThreadPoolExecutor(3,
                10,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(1024),
                new NetThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public static NetThreadPool getInstance() {
        if (instance == null) {
            synchronized (NetThreadPool.class) {
                if (instance == null) {
                    instance = new NetThreadPool();
                }
            }
        }
        return instance;
    }

    public <V> FutureTask<V> submit(Callable<V> task) {
        // The cast holds because ThreadPoolExecutor.submit wraps each Callable in the FutureTask
        // returned by newTaskFor.
        return (FutureTask<V>) executor.submit(task);
    }


    private static class NetThreadFactory implements ThreadFactory {
        private final String namePrefix = "network-thread-";
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final ThreadGroup group;

        NetThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // New threads join the security manager's thread group when one is installed, and
            // otherwise the group of the thread creating the factory.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

}
