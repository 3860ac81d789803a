/*
 * Runs jobs on a ThreadPoolExecutor, wrapping each one in a Worker that is at once the Runnable,
 * the returned Future and the JobContext handed to the job. submit records the worker under its
 * job in a concurrent map so that cancel and cancelJobs can find it. The worker removes itself
 * when it finishes or is cancelled before starting. Completion is published under the worker's
 * monitor, waking any thread blocked in get, and then the listener is told.
 */
package com.coloros.common.thread;

import com.coloros.common.utils.Debugger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool for background jobs: a job runs with a {@link JobContext} through which it learns
 * of its cancellation, and its {@link Future} tells its listener when it is done.
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    /**
     * Seconds an idle thread above the core count waits for work before it ends.
     */
    private static final int KEEP_ALIVE_TIME = 10; // seconds

    private final ThreadPoolExecutor executor;
    /** The jobs queued or running, with their workers, so that they can be cancelled by job or class. */
    private final Map<Job<?>, Worker<?>> workers = new ConcurrentHashMap<>();

    /**
     * Its return value becomes the future's result; if it throws, the Throwable is logged and the
     * result is null.
     */
    public interface Job<T> {
        T run(JobContext jc);
    }

    /**
     * Implemented by Worker. A long job should poll isCancelled, because cancelling a running job
     * does not stop its code.
     */
    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener listener);
    }

    public interface CancelListener {
        void onCancel();
    }

    public ThreadPool() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * Threads are named thread-pool-0, thread-pool-1 and so on, and run one priority step below
     * normal.
     */
    public ThreadPool(int initPoolSize, int maxPoolSize) {
        executor = new ThreadPoolExecutor(initPoolSize, maxPoolSize, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("thread-pool"));
    }

    /** Submits a job; listener (may be null) is called when the job is done or cancelled. */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        // The worker is put in the map before execute, so a cancel straight after submit finds it
        // and a fast job's removal never runs ahead of the put. The job object is the key:
        // submitting the same job twice replaces the first entry, and cancel(job) then reaches
        // only the later worker.
        Worker<T> w = new Worker<>(job, listener);
        workers.put(job, w);
        executor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    /** Runs a job without a listener. */
    public <T> Future<T> execute(Job<T> job) {
        return submit(job, null);
    }

    /** Cancels the given job if it is still queued or running. */
    public void cancel(Job<?> job) {
        // A null job is ignored, and a job not in the map (finished, or never submitted) makes
        // this a no-op.
        if (job == null) {
            return;
        }
        Worker<?> w = workers.get(job);
        if (w != null) {
            w.cancel();
        }
    }

    /** Cancels every queued or running job of the given class. */
    public void cancelJobs(Class<?> jobClass) {
        // The concurrent map's iterator tolerates workers removing themselves during the loop.
        // jobClass must not be null, and isInstance also matches subclasses.
        Iterator<Map.Entry<Job<?>, Worker<?>>> it = workers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Job<?>, Worker<?>> entry = it.next();
            if (jobClass.isInstance(entry.getKey())) {
                entry.getValue().cancel();
            }
        }
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> job;
        private final FutureListener<T> listener;
        /**
         * Read and written only under the worker's monitor.
         */
        private CancelListener cancelListener;
        /**
         * volatile because run and isCancelled read it without taking the lock.
         */
        private volatile boolean isCancelled;
        private boolean isDone;
        private T result;

        Worker(Job<T> job, FutureListener<T> listener) {
            this.job = job;
            this.listener = listener;
        }

        @Override
        public void run() {
            T res = null;
            // A worker cancelled after the executor took it from the queue, but before this check,
            // skips the job; its result stays null.
            if (!isCancelled) {
                try {
                    // Runs outside the lock, so cancel can happen meanwhile; the job has to check
                    // jc.isCancelled to stop.
                    res = job.run(this);
                } catch (Throwable ex) {
                    Debugger.logError(TAG, "Exception in running a job: " + ex);
                }
            }
            // notifyAll wakes every thread blocked in get or waitDone.
            synchronized (this) {
                result = res;
                isDone = true;
                notifyAll();
            }
            // The two-argument remove drops only this worker's entry and leaves a newer worker
            // submitted for the same job.
            workers.remove(job, this);
            // Runs on the pool thread after isDone is set, so the listener's get returns without
            // blocking.
            if (listener != null) {
                listener.onFutureDone(this);
            }
        }

        @Override
        public void cancel() {
            boolean removed;
            synchronized (this) {
                // Repeated cancels return here, so this method fires the cancel listener at most
                // once.
                if (isCancelled) {
                    return;
                }
                isCancelled = true;
                // The cancel listener runs on the cancelling thread while this worker's lock is
                // held.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // executor.remove succeeds only for a worker still in the queue. For a running
                // worker it fails, and run carries on: when the job returns, run sets isDone,
                // removes the entry and calls the listener.
                removed = executor.remove(this);
                if (removed) {
                    // Never started: it ends here, and its listener still hears of it.
                    isDone = true;
                    notifyAll();
                }
            }
            if (removed) {
                workers.remove(job, this);
                if (listener != null) {
                    listener.onFutureDone(this);
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return isCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return isDone;
        }

        @Override
        public synchronized boolean isRunning() {
            // After a running job is cancelled, this is already false, even though the job's code
            // may still be running.
            return !isDone && !isCancelled;
        }

        @Override
        public synchronized T get() {
            // The loop guards against wake-ups that come before isDone is set.
            while (!isDone) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored and the loop is left, so get can return null
                    // before the job is done.
                    Debugger.logError(TAG, "get interrupted: " + ex);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return result;
        }

        @Override
        public void waitDone() {
            get();
        }

        /**
         * If cancel has already happened, the new listener is called at once, so a job that
         * registers late still hears of it; passing null clears the listener.
         */
        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            cancelListener = listener;
            if (isCancelled && cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger number = new AtomicInteger();
        private final String name;

        PriorityThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name + '-' + number.getAndIncrement());
            // NORM_PRIORITY is 5, so workers run at priority 4.
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    }
}
