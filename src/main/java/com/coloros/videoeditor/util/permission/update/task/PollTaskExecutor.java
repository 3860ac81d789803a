/*
 * Runs registered poll tasks on a repeating timer, with every task callback executed on RxJava's
 * single shared worker thread. startPoll schedules an immediate round through mTimerRunnable,
 * which dispatches to mPollRunnable. That runnable calls onPollTime, which notifies a snapshot of
 * the task list and then arms an Observable.timer. When the timer fires, mTimerRunnable runs again
 * and the loop repeats. stopPoll and destroy clear mPolling and dispose the pending timer, which
 * ends the loop. handleNetworkChanged pauses the timer, notifies the tasks, and restarts polling
 * through startPoll if polling is still on.
 */
package com.coloros.videoeditor.util.permission.update.task;

import com.coloros.common.utils.Debugger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 这是一个负责轮询任务 poll task 的执行类.
 * 配合 {@link IPollTask} 来使用
 *
 */
public class PollTaskExecutor {

    private static final String TAG = PollTaskExecutor.class.getSimpleName();

    /**
     * Handle to the pending gap wait armed in onPollTime; removeObservable disposes it so that
     * stopping or restarting cancels the next scheduled round.
     */
    private Disposable mTimerDisposable;
    /**
     * Timer entry point; it never calls tasks inline but posts the work to Schedulers.single(), so
     * task callbacks and network notifications run one at a time on the same worker thread.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPolling) {
                Single.fromCallable(() -> {
                    mPollRunnable.run();
                    return true;
                }).subscribeOn(Schedulers.single()).subscribe();

            } else {
                Single.fromCallable(() -> {
                    mPollPausedRunnable.run();
                    return true;
                }).subscribeOn(Schedulers.single()).subscribe();
            }
        }
    };
    /**
     * Re-reads mPolling when the posted work actually runs, since stopPoll may have cleared it
     * after scheduling; tasks then get onPollPaused instead, and no new timer is armed, which ends
     * the loop.
     */
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPolling) {
                onPollTime();
            } else {
                onPollPaused();
            }
        }
    };
    /**
     * Sends the pause notice only if polling is still off; if startPoll ran in between, nothing is
     * delivered.
     */
    private final Runnable mPollPausedRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mPolling) {
                onPollPaused();
            }
        }
    };

    // 轮询任务间隔时间
    private final long POLL_GAP_MILLIS;

    // poll 是否已经初始化
    private boolean mInited = false;

    // 标识是否正在轮询任务，默认情况下刚创建和暂停都是不进行轮询的
    private boolean mPolling = false;

    // 内置的轮询任务列表
    private final ArrayList<IPollTask> mPollTasks = new ArrayList<>();

    /**
     * 构造方法需要指定 poll 间隔时间
     *
     * @param gapMillis poll 间隔时间
     */
    public PollTaskExecutor(long gapMillis) {
        // Gap in milliseconds between the end of one round's callbacks and the start of the next
        // round.
        POLL_GAP_MILLIS = gapMillis;
    }

    /**
     * 标记 poll 已经初始化
     */
    public void markInited() {
        mInited = true;
        Debugger.logDebug(TAG, "markInited poll is inited");
    }

    /**
     * 返回 poll 是否处于轮询状态中
     *
     * @return 是否处于轮询状态
     */
    public boolean isPolling() {
        return mPolling;
    }

    /**
     * 开始 poll 轮询，这个方法会立即执行一次轮询
     */
    public void startPoll() {
        // mPolling must be true before the runnable below is posted, or it would take the paused
        // branch instead of polling.
        markInited();
        mPolling = true;
        if (!mInited) {
            Debugger.logDebug(TAG, "startPoll poll is not inited");
            return;
        }
        Debugger.logDebug(TAG, "poll start");
        // Drops any gap wait still pending, so that it cannot fire an extra round next to the
        // immediate one posted here.
        removeObservable();
        Single.fromCallable(() -> {
            mTimerRunnable.run();
            return true;
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    /**
     * 暂停 poll 轮询
     */
    public void stopPoll() {
        // Does not notify tasks itself; they only receive onPollPaused if a runnable already
        // queued executes after this flag is cleared.
        mPolling = false;
        removeObservable();
        Debugger.logDebug(TAG, "poll stop");
    }

    /**
     * 销毁 poll 轮询
     */
    public void destroy() {
        Debugger.logDebug(TAG, "poll destroy");
        mPolling = false;
        removeObservable();
        synchronized (mPollTasks) {
            mPollTasks.clear();
        }
    }

    /**
     * 注册 poll 轮询任务
     *
     * @param task 轮询任务
     */
    public void registerPollTask(IPollTask task) {
        // Null is ignored. Adding the same task twice makes it run twice per round, and unregister
        // removes one occurrence per call.
        if (task != null) {
            synchronized (mPollTasks) {
                mPollTasks.add(task);
            }
        }
    }

    /**
     * 注销 poll 轮询任务
     *
     * @param task 轮询任务
     */
    public void unregisterPollTask(IPollTask task) {
        if (task != null) {
            synchronized (mPollTasks) {
                mPollTasks.remove(task);
            }
        }
    }

    /**
     * 外部手动维护网络状态时，调用此方法通知轮询任务 poll 网络状态更新
     *
     * @param available 是否有可用网络
     * @param type 对应的网络类型
     */
    public void handleNetworkChanged(boolean available, int type) {
        // Network changes are ignored before markInited or startPoll has run, and while polling is
        // stopped.
        if (!mInited) {
            Debugger.logDebug(TAG, "handleNetworkChanged poll is not inited.");
            return;
        }

        if (!mPolling) {
            return;
        }

        // 取消正在等待的轮询计时
        removeObservable();

        // 异步去通知网络状态改变，结束之后重新开始轮询
        Single.fromCallable(() -> {
            Debugger.logDebug(TAG, "handleNetworkChanged");
            ArrayList<IPollTask> pollTasks;
            // Tasks are called on a copy made under the lock, so a callback can register or
            // unregister tasks without disturbing this loop.
            synchronized (mPollTasks) {
                pollTasks = new ArrayList<>(mPollTasks);
            }
            for (IPollTask task : pollTasks) {
                try {
                    task.onNetworkChanged(available, type);
                } catch (Throwable e) {
                    Debugger.logError(TAG, "onNetworkChanged Exception happened. task: " + task.getClass().getName() + ", msg: " + e.toString());
                }
            }
            pollTasks.clear();
            // Restarts only if nothing stopped polling during the callbacks; startPoll then runs
            // an immediate round and arms a fresh timer, which resets the schedule.
            if (mPolling) {
                startPoll();
            }
            return true;
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    /**
     * Each task's Throwable is caught and logged, so one failing task neither skips the others nor
     * prevents the timer below from being re-armed.
     */
    private void onPollTime() {
        Debugger.logDebug(TAG, "onPollTime");
        ArrayList<IPollTask> pollTasks;
        synchronized (mPollTasks) {
            pollTasks = new ArrayList<>(mPollTasks);
        }
        for (IPollTask task : pollTasks) {
            try {
                task.onPollTime();
            } catch (Throwable e) {
                Debugger.logError(TAG, "onPollTime Exception happened. task: " + task.getClass().getName() + ", msg: " + e.toString());
            }
        }
        pollTasks.clear();
        removeObservable();
        // The timer starts only after all callbacks return, so the real period is the gap plus the
        // callback time; for example, with a 5000 ms gap and tasks taking 300 ms, rounds are about
        // 5.3 s apart. observeOn moves the tick back onto the single worker.
        mTimerDisposable = Observable
                .timer(POLL_GAP_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.single())
                .map(aLong -> {
                    mTimerRunnable.run();
                    return true;
                })
                .subscribe();
    }

    private void removeObservable() {
        // The handle is null until the first round, so the check avoids both a null dereference
        // and a repeated dispose.
        if (mTimerDisposable != null && !mTimerDisposable.isDisposed()) {
            mTimerDisposable.dispose();
        }
    }

    /**
     * Only notifies tasks; it leaves the timer handle untouched.
     */
    private void onPollPaused() {
        Debugger.logDebug(TAG, "onPollPaused");
        ArrayList<IPollTask> pollTasks;
        synchronized (mPollTasks) {
            pollTasks = new ArrayList<>(mPollTasks);
        }
        for (IPollTask task : pollTasks) {
            try {
                task.onPollPaused();
            } catch (Throwable e) {
                Debugger.logError(TAG, "onPollPaused Exception happened. task: " + task.getClass().getName() + ", msg: " + e.toString());
            }
        }
        pollTasks.clear();
    }

    /**
     * 各种轮询任务需要实现的接口
     */
    public static interface IPollTask {

        /**
         * 当 poll 轮询任务触发回调的时候调用
         */
        void onPollTime();

        /**
         * 当 poll 轮询任务参与者暂停的时候调用
         */
        void onPollPaused();

        /**
         * 当网络状态发生改变时的回调
         *
         * @param available 是否有可用网络
         * @param type 网络类型
         */
        void onNetworkChanged(boolean available, int type);
    }
}
