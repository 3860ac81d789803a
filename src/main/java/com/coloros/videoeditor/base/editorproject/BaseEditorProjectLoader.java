/*
 * Loads, caches and deletes editor projects for one screen, and tells listeners when a parsed
 * project result is ready. attach binds the lifecycle owner and data source, then starts the
 * subclass's initial load. Asynchronous parses become ParseProjectTask objects held in a pending
 * queue and a per-entity task map. submitPendingTasks hands tasks to the app thread pool while any
 * of the 12 slots are free. When a task finishes, it caches its result as a weak reference, frees
 * its slot, submits more waiting work and dispatches the result. The lifecycle ON_RESUME and
 * ON_DESTROY events refresh projects or cancel and clear all of this state, all guarded by one
 * lock.
 */
package com.coloros.videoeditor.base.editorproject;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseEditorProjectLoader<Entity extends BaseProjectEntity, ProjectInfo extends BaseProjectInfo<Entity>, Param extends ProjectParseParam<Entity>, Result extends ProjectUpdateResult>
        implements LifecycleObserver {
    private static final String TAG = "BaseEditorProjectLoader";
    /**
     * 工程加载工作线程数量
     */
    private static final int AVAILABLE_LOADER_NUM = 12;

    /**
     * Two-level cache keyed first by the project entity and then by the param key, so each entity
     * can hold results for several keys. Values are weak references: an entry only returns a
     * result while something else still holds it, and after collection the next load parses again.
     */
    private final HashMap<Object, HashMap<String, WeakReference<Result>>> resultCache = new HashMap<>();
    /**
     * Tasks that are queued or running, keyed the same way as resultCache; loadSingleProjectData
     * checks it so the same key is not queued twice.
     */
    private final HashMap<Object, HashMap<String, ParseProjectTask>> parseTaskMap = new HashMap<>();
    //并发锁
    private final Object lock = new Object();
    /**
     * Supplies the project list that onResume refreshes; set by attach and cleared by destroy.
     */
    private ProjectDataListener<ProjectInfo> dataListener = null;
    //======以下是项目数据源，用于同步状态使用===
    MutableLiveData<List<ProjectInfo>> projectListLiveData = new MutableLiveData<>();
    // 工程更新的监听器，可能会有多个，统一回调
    private List<ProjectResultUpdateListener<Result>> resultUpdateListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so posted dispatches reach listeners on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 等待提交到线程池的解析任务队列
    private LinkedList<ParseProjectTask> pendingTasks = new LinkedList<>();
    private LifecycleOwner lifecycleOwner = null;
    // 用于工程加载的可用工作线程数量
    private int availableSlots = AVAILABLE_LOADER_NUM;

    /**
     * 关联上界面和业务数据回调，再进行数据初始化
     *
     * @param lifecycleOwner
     * @param dataListener   主要用于同步数据状态
     */
    public void attach(LifecycleOwner lifecycleOwner, ProjectDataListener<ProjectInfo> dataListener) {
        // Both fields must be set before loadInitialData runs, because subclasses may read them
        // during the initial load.
        this.dataListener = dataListener;
        this.lifecycleOwner = lifecycleOwner;
        loadInitialData();
    }

    protected abstract void loadInitialData();

    protected abstract void releaseResources();

    protected Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addResultUpdateListener(ProjectResultUpdateListener<Result> listener) {
        resultUpdateListeners.add(listener);
    }

    /**
     * 获取一个项目对应的Updater,将所有和项目相关的初始化，都放在这里完成
     */
    protected abstract Result parseProject(Param projectParam);

    public Result loadProject(Param projectParam) {
        if (projectParam == null) {
            return null;
        }
        // parseProject runs under the shared lock, so this blocks while any worker task is
        // parsing; parseProject must not return null, or setParam fails.
        synchronized (lock) {
            Result result = parseProject(projectParam);
            result.setParam(projectParam);
            // A synchronous load also fills the cache, so a later loadSingleProjectData with the
            // same entity and key can be served without a new parse while the result is still
            // strongly held.
            getResultCache(projectParam.getEntity()).put(projectParam.getKey(), new WeakReference<>(result));
            return result;
        }
    }

    /**
     * 读取所有我的作品
     *
     * @param listener 加载监听器
     */
    protected abstract List<ProjectInfo> queryProjects(OnLoadListener<ProjectInfo> listener);

    /**
     * 加载所有项目
     */
    public List<ProjectInfo> loadAllProjects(OnLoadListener<ProjectInfo> listener) {
        return queryProjects(listener);
    }

    /**
     * 加载单一工程信息,
     * 1.有缓存读缓存，
     * 2.没有缓存，解析
     *
     * @param ele                数据源
     * @param param              解析参数
     */
    public void loadSingleProjectData(final ProjectInfo ele, final Param param) {

        Result projectResult = null;
        synchronized (lock) {
            // 是否有缓存
            WeakReference<Result> weakReference =
                    (WeakReference<Result>) getResultCache(param.getEntity()).get(param.getKey());
            // A reference can be present but already cleared by the garbage collector; in that
            // case projectResult stays null and the code falls through to parsing.
            if (weakReference != null) {
                projectResult = weakReference.get();
            }
        }

        if (projectResult != null) {
            Debugger.logDebug(TAG, "loadSingleProjectData from cache");
            final Result resultTemp = projectResult;
            // A cache hit passes no listener, so the result goes through the main-thread broadcast
            // and the isResultValid check.
            dispatchResult(ele, resultTemp, null);
        } else {
            synchronized (lock) {
                // A task for this key that is still queued or running means the result will arrive
                // through that task's onFutureDone, so nothing more is enqueued.
                final ParseProjectTask loader = getParseTaskMap(param.getEntity()).get(param.getKey());
                // 没有正在加载这个缓存，加入工程加载队伍
                if (loader == null) {
                    parseProjectWithoutListener(ele, param);
                }
            }
        }
    }

    /**
     * 分发消息
     */
    protected void dispatchResult(final ProjectInfo projectInfo, final Result result, final ProjectResultUpdateListener<Result> listener) {

        // With a listener, the result is delivered on the calling thread (a worker thread when
        // called from a task) and isResultValid is skipped; only a null listener triggers the
        // filtered broadcast on the main thread.
        if (listener != null) {
            listener.onResultUpdated(result);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Debugger.logDebug(TAG, "updateResult mProjectUpdateList size:" + resultUpdateListeners.size());
                    // The listener list is read on the main thread; destroy clears it, so results
                    // that land after destroy reach no one.
                    if (!resultUpdateListeners.isEmpty() && isResultValid(projectInfo, result)) {
                        for (ProjectResultUpdateListener resultListener : resultUpdateListeners) {
                            if (resultListener != null) {
                                resultListener.onResultUpdated(result);
                            }
                        }
                    }
                }
            });
        }
    }

    protected abstract boolean isResultValid(ProjectInfo projectInfo, Result result);

    /**
     * 加入工程加载队伍，不要listener
     *
     * @param ele
     * @param param
     */
    private void parseProjectWithoutListener(final ProjectInfo ele, final Param param) {

        enqueueParseTask(ele, param, null);
    }

    /**
     * 异步加载工程数据
     *
     * @param param    工程加载参数
     * @param listener
     */
    public void parseSingleProjectAsync(final Param param, final ProjectResultUpdateListener<Result> listener) {
        if (param == null) {
            Debugger.logDebug(TAG, "parseSingleProjectAsync, projectParam == null");
            return;
        }

        synchronized (lock) {
            // The task is created with a null ProjectInfo; this is acceptable only because a
            // non-null listener bypasses isResultValid in dispatchResult.
            ParseProjectTask parseProjectTask = new ParseProjectTask(param);
            parseProjectTask.setListener(listener);
            parseProjectTask.setProjectInfo(null);
            // 加入队首，优先执行
            pendingTasks.addFirst(parseProjectTask);
            // Registering the task overwrites any earlier task for the same entity and key, so
            // onFutureDone of either task removes whichever one is mapped.
            getParseTaskMap(param.getEntity()).put(param.getKey(), parseProjectTask);
        }

        // 放入线程池，准备执行
        submitPendingTasks();

    }

    /**
     * 入队加载任务
     *
     * @param ele
     * @param param
     * @param listener
     */
    private void enqueueParseTask(final ProjectInfo ele, final Param param, final ProjectResultUpdateListener<Result> listener) {
        if (param == null) {
            Debugger.logDebug(TAG, "parseSingleProjectAsync, projectParam == null");
            return;
        }

        synchronized (lock) {
            ParseProjectTask parseProjectTask = new ParseProjectTask(param);
            parseProjectTask.setListener(listener);
            parseProjectTask.setProjectInfo(ele);
            // Like parseSingleProjectAsync, but this path carries the ProjectInfo so the
            // null-listener broadcast can validate the result against it.
            pendingTasks.addFirst(parseProjectTask);
            getParseTaskMap(param.getEntity()).put(param.getKey(), parseProjectTask);
        }

        // 放入线程池，准备执行
        submitPendingTasks();

    }

    /**
     * 删除工程，但是是异步方式，在子线程中运行
     *
     * @param entity
     * @param deleteListener
     */
    public void deleteProject(final Entity entity, final OnDeleteListener<Entity> deleteListener) {
        if (entity == null) {
            Debugger.logDebug(TAG, "deleteProject project null");
            return;
        }

        //  删除可以直接删除，不用考虑等待，所以在这里清空解析任务队列
        synchronized (lock) {
            // getParseTaskMap never returns null because it creates an empty map on demand, so the
            // null check only guards the size test.
            HashMap<String, ParseProjectTask> hashMap = getParseTaskMap(entity);
            if (hashMap != null && hashMap.size() != 0) {
                for (Map.Entry<String, ParseProjectTask> item : hashMap.entrySet()) {
                    // Each task for this entity is both cancelled in the pool and removed from the
                    // waiting queue, so a queued parse of the project being deleted is not started
                    // later.
                    BaseApplication.getInstance().getThreadPool().cancel(item.getValue());
                    pendingTasks.remove(item.getValue());
                }
            }
        }

        // 让主线程不卡，在子线程里删除
        ThreadPool cpuPool = BaseApplication.getInstance().getThreadPool();
        // With no thread pool, no delete runs and deleteListener is never called.
        if (cpuPool != null) {
            cpuPool.execute(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext jc) {
                    Debugger.logDebug(TAG, "deleteProject in kid thread. to call onDeleteProject");
                    try {
                        onDeleteProject(entity, deleteListener);
                    } catch (Exception e) {
                        Debugger.logError(TAG, "deleteProject in kid thread. e:" + e);
                        if (deleteListener != null) {
                            deleteListener.onDeleteResult(entity, false);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * 删除工程
     *
     * @param entity
     */
    protected abstract void onDeleteProject(final Entity entity, final OnDeleteListener<Entity> deleteListener);

    /**
     * 在子线程中处理工程，并分发处理结果
     *
     * @param projectInfo
     */
    public void processCheck(final ProjectInfo projectInfo, final ProjectResultUpdateListener<Result> listener) {
        // 放入线程池，准备执行
        BaseApplication.getInstance().getThreadPool().execute(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Debugger.logDebug(TAG, "processCheck Thread running");
                // 在使用之前，进行数据校验
                Result updater = processProject(projectInfo);
                // 分发更新消息
                dispatchResult(projectInfo, updater, listener);
                return null;
            }
        });
    }

    /**
     * 加载对应工程信息
     *
     * @param projectInfo 要处理的工程信息
     */
    public abstract Result processProject(final ProjectInfo projectInfo);

    /**
     * 同步工程&刷新工程状态
     *
     * @param infos
     */
    public abstract void refreshProjects(final List<ProjectInfo> infos);


    /**
     * 界面恢复时，刷新工程状态
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Debugger.logDebug(TAG, "onResume");
        // A refresh happens only when a data listener is attached and returns a non-empty list.
        final List<ProjectInfo> infos = dataListener == null ? null : this.dataListener.getProjects();
        if (infos != null && !infos.isEmpty()) {
            refreshProjects(infos);
        }
    }

    /**
     * Creates the inner map on first access for an entity, so lookups never return null. Entities
     * are matched by their equals and hashCode. Callers must hold lock, since plain HashMaps are
     * used.
     */
    private HashMap getResultCache(final Entity entity) {
        if (resultCache.get(entity) == null) {
            HashMap hashMap = new HashMap();
            resultCache.put(entity, hashMap);
        }
        return resultCache.get(entity);
    }

    private HashMap<String, ParseProjectTask> getParseTaskMap(final Entity entity) {
        if (parseTaskMap.get(entity) == null) {
            HashMap hashMap = new HashMap();
            parseTaskMap.put(entity, hashMap);
        }
        return parseTaskMap.get(entity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Debugger.logDebug(TAG, "onDestroy");
        // References are dropped first so the observed screen is no longer held by this loader.
        lifecycleOwner = null;
        dataListener = null;
        resultUpdateListeners.clear();
        // 主动删除，所有排队的任务
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        if (threadPool != null) {
            // Cancels every ParseProjectTask job known to the pool, not only those of this loader;
            // the queue and maps are then cleared under the lock so no finished task can resubmit
            // from them.
            threadPool.cancelJobs(ParseProjectTask.class);
        }
        synchronized (lock) {
            pendingTasks.clear();
            parseTaskMap.clear();
            resultCache.clear();
        }

        releaseResources();
    }

    /**
     * 提交排队获取资源的方法
     */
    private void submitPendingTasks() {
        if (BaseApplication.getInstance().getThreadPool() == null) {
            Debugger.logDebug(TAG, "submitLoaderIfAllowed, threadPool null");
            return;
        }
        // 判断是否有可用坑，希望用同步方法，因为这里有并发操作，逻辑限制比较多
        synchronized (lock) {
            // availableSlots starts at 12 and drops by one per submitted task. For example, with
            // 13 tasks queued, 12 are submitted and the 13th waits until an onFutureDone returns a
            // slot and calls this method again.
            while (availableSlots > 0 && !pendingTasks.isEmpty()) {
                ParseProjectTask task = pendingTasks.removeFirst();
                if (task != null) {
                    availableSlots--;
                    // 放入缓存线程池
                    BaseApplication.getInstance().getThreadPool().submit(task, task);
                }
            }
        }
    }

    //==============以下是异步加载工程的任务对象，主要用作数据源的初始化==========
    public class ParseProjectTask implements FutureListener, ThreadPool.Job {
        private Result result;
        private Param param;
        private ProjectInfo projectInfo;
        private ProjectResultUpdateListener<Result> listener;

        private void setListener(ProjectResultUpdateListener<Result> listener) {
            this.listener = listener;
        }

        private ParseProjectTask(Param param) {
            this.param = param;
        }

        @Override
        public Object run(ThreadPool.JobContext jc) {
            return executeParse(jc);
        }

        public void setProjectInfo(ProjectInfo projectInfo) {
            this.projectInfo = projectInfo;
        }

        public Result executeParse(ThreadPool.JobContext jc) {
            // The whole parse runs inside lock, so tasks on different workers parse one at a time
            // even though up to 12 may be submitted.
            synchronized (lock) {
                result = parseProject(param);
                result.setParam(param);
                return result;
            }
        }

        /**
         * 子线程加载完成
         *
         * @param softTaskFuture
         */
        @Override
        public void onFutureDone(Future softTaskFuture) {
            // This takes the same lock as submitPendingTasks; Java monitors are reentrant, so the
            // nested submitPendingTasks call under this lock does not deadlock.
            synchronized (lock) {
                // 缓存结果
                getResultCache(param.getEntity()).put(param.getKey(), new WeakReference<>(result));
                // 移除对应的解析任务
                getParseTaskMap(param.getEntity()).remove(param.getKey());
                // 释放坑
                availableSlots++;
                // 提交排队中的任务
                submitPendingTasks();
            }
            // 仅仅是打印
            Debugger.logDebug(TAG, "mProjectResultUpdateListener null: " + (listener == null));
            // Dispatch happens outside the lock, so listener code cannot block other loads waiting
            // on it.
            dispatchResult(projectInfo, result, listener);
        }
    }

    /**
     * Runs a project query on a pool thread and publishes the list with postValue, which is the
     * LiveData call allowed off the main thread; its listener and loader fields must be set before
     * it is executed.
     */
    static class QueryProjectsJob implements ThreadPool.Job {
        BaseEditorProjectLoader.OnLoadListener listener;
        BaseEditorProjectLoader loader;

        @Override
        public Object run(ThreadPool.JobContext jc) {
            return runLoadJob(jc);
        }

        public Void runLoadJob(ThreadPool.JobContext jc) {
            List projects = loader.queryProjects(listener);
            loader.projectListLiveData.postValue(projects);
            return null;
        }
    }
    //=====================数据源相关，管理数据源的类型

    /**
     * 查询工程回调
     *
     * @param <Data> 泛型
     */
    public interface OnLoadListener<Data> {

        /**
         * 结果回调
         *
         * @param data
         */
        void onLoaded(List<Data> data);

        /**
         * 过滤工程
         *
         * @param data
         * @return
         */
        boolean filterProject(Data data);
    }

    /**
     * 删除完成回调接口类
     *
     * @param <Entity>
     */
    public interface OnDeleteListener<Entity> {
        /**
         * 删除完成回调接口
         *
         * @param entity
         * @param result
         */
        void onDeleteResult(final Entity entity, final boolean result);
    }

    /**
     * 用于对外的一些数据
     *
     * @param <ProjectInfo>
     */
    public interface ProjectDataListener<ProjectInfo> {

        List<ProjectInfo> getProjects();
    }

    /**
     * 用于对外获取更新Updater的回调
     *
     * @param <Result>
     */
    public interface ProjectResultUpdateListener<Result> {

        void onResultUpdated(Result result);
    }

}
