/*
 * Mirrors the remote lock-task list into the local task table and serves tasks from that table.
 * Network calls go through the Retrofit LimitTaskService and run on the io scheduler. They then
 * hop to the single scheduler, where each returned bean is upserted into TaskTableHelper by
 * saveLockTasks or saveLockTask, and the chain reads the stored rows back, so subscribers receive
 * table entities rather than network beans. Direct lookups and updates hit the table synchronously
 * on the caller's thread, and saveLockTask is also called from landing-page parsing in
 * MainModuleRepository.
 */
package com.coloros.videoeditor.repository;

import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.TaskTableHelper;
import com.coloros.videoeditor.video.data.LockTaskBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class LimitTaskRepository {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * repository.
     */
    private static volatile LimitTaskRepository instance;
    private static final String TEA_TAG = "LimitTaskRepository";
    private LimitTaskService service;

    private LimitTaskRepository() {
        service = WebServiceFactory.getInstance().create(LimitTaskService.class);
    }

    public static LimitTaskRepository getInstance() {
        if (instance == null) {
            synchronized (LimitTaskRepository.class) {
                if (instance == null) {
                    instance = new LimitTaskRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronous table lookup on the calling thread; for an unknown id it returns whatever the
     * helper returns.
     */
    public TaskEntity getTaskById(Long taskId) {
        return TaskTableHelper.getInstance().getEntityByTaskId(taskId);
    }

    public Single<TaskEntity> getTaskSingle(long taskId) {
        return Single.create(new SingleOnSubscribe<TaskEntity>() {
            @Override
            public void subscribe(SingleEmitter<TaskEntity> emitter) throws Exception {
                // Runs on an io thread when subscribed and delivers on the main thread; a missing
                // row becomes an error because a Single cannot emit null.
                TaskEntity entity = TaskTableHelper.getInstance().getEntityByTaskId(taskId);
                if (entity != null) {
                    emitter.onSuccess(entity);
                } else {
                    emitter.onError(new Throwable("task entity null"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<TaskEntity>> queryAllTasks() {
        // Fetches the lock tasks, upserts them, then emits the whole task table. With three cached
        // rows and no connection, the failed fetch turns into an empty bean list, the map still
        // runs, and the subscriber gets those three rows.
        return service.fetchLockTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<List<LockTaskBean>>() {
                    @Override
                    public void accept(List<LockTaskBean> lockTasks) throws Exception {
                        // Runs on the single scheduler, so table writes from this chain and from
                        // fetchTaskById happen on one thread.
                        cacheLockTasks(lockTasks);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<LockTaskBean>>() {
                    @Override
                    public List<LockTaskBean> apply(Throwable throwable) throws Exception {
                        // Sits after doOnSuccess, so an exception thrown while caching is also
                        // swallowed here and the table is still read.
                        return new ArrayList<>();
                    }
                }).map(new Function<List<LockTaskBean>, List<TaskEntity>>() {
                    @Override
                    public List<TaskEntity> apply(List<LockTaskBean> lockTaskBeans) throws Exception {
                        // Reads every stored row, not only the ones just fetched; nothing deletes
                        // rows, so tasks the server no longer returns stay in the result.
                        List<TaskEntity> all = TaskTableHelper.getInstance().getAll();
                        Debugger.logDebug(TEA_TAG, "queryAllTask, map size : " + (all == null ? 0 : all.size()));
                        return all;
                    }
                });
    }

    private void cacheLockTasks(List<LockTaskBean> lockTasks) throws Exception {
        saveLockTasks(lockTasks);
    }

    /**
     * Fire-and-forget refresh: the Disposable is not kept, so the request cannot be cancelled. Its
     * useful effect is the upsert done inside queryAllTasks, and errors that reach onError are
     * only logged.
     */
    public void refreshAllTasks() {
        LimitTaskRepository instance = getInstance();
        instance.queryAllTasks()
                .map(new Function<List<TaskEntity>, List<TaskEntity>>() {
                    @Override
                    public List<TaskEntity> apply(List<TaskEntity> taskEntities) throws Exception {
                        return taskEntities;
                    }
                })
                .subscribe(new SingleObserver<List<TaskEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<TaskEntity> taskEntities) {
                        onTasksLoaded(taskEntities);
                    }

                    public void onTasksLoaded(List<TaskEntity> taskEntities) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(TEA_TAG, "queryAllTask,e" + e);
                    }
                });
    }

    public Single<TaskEntity> fetchTaskById(long taskId) {
        // Same fetch, cache and read-back pattern for one task; the map looks the row up by the
        // bean's task id, so the emitted value is the stored entity after the upsert.
        return service.fetchLockTaskById(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<LockTaskBean>() {
                    @Override
                    public void accept(LockTaskBean lockTask) throws Exception {
                        cacheLockTask(lockTask);
                    }
                })
                .onErrorReturn(new Function<Throwable, LockTaskBean>() {
                    @Override
                    public LockTaskBean apply(Throwable throwable) throws Exception {
                        return null;
                    }
                }).map(new Function<LockTaskBean, TaskEntity>() {
                    @Override
                    public TaskEntity apply(LockTaskBean lockTaskBean) throws Exception {
                        return TaskTableHelper.getInstance().getEntityByTaskId(lockTaskBean.getTaskId());
                    }
                });
    }

    private void cacheLockTask(LockTaskBean lockTask) throws Exception {
        saveLockTask(lockTask);
    }

    /**
     * No schedulers are applied here, so the caller chooses the threads.
     */
    public Single<Object> reportTaskExpose(long taskId) {
        return service.reportTaskExpose(taskId);
    }

    /**
     * Upserts a batch. An existing row is reused, so columns not copied from the bean keep their
     * stored values, while a new entity gets the task id before the shared fields are set. For
     * example, beans [id 7 already stored, null, id 9 new] yield two entities: row 7 is updated in
     * place and row 9 is created.
     */
    private void saveLockTasks(List<LockTaskBean> lockTasks) {
        if(lockTasks == null) return;
        List<TaskEntity> entities = new ArrayList<>();
        for (LockTaskBean bean : lockTasks) {
            if (bean == null) {
                continue;
            }
            TaskEntity entity = TaskTableHelper.getInstance().getEntityByTaskId(bean.getTaskId());
            if (entity == null) {
                entity = new TaskEntity();
                entity.setTaskId(bean.getTaskId());
            }
            entity.setTaskVideoUrl(bean.getTaskVideoUrl());
            entity.setTaskImgUrl(bean.getTaskImgUrl());
            entity.setTaskEndTime(bean.getTaskEndTime());
            entity.setTaskType(bean.getTaskType());
            entity.setParticipantsSum(bean.getParticipantsSum());
            entity.setTotalTrans(bean.getTotalTrans());
            entity.setResourceId(bean.getResourceId());
            entities.add(entity);
        }
        // insertAll is skipped when no bean survived the null filter.
        if (entities.size() > 0)
            TaskTableHelper.getInstance().insertAll(entities);
    }

    /**
     * Single-bean form of the same upsert, written with insert; it is public because landing-page
     * parsing also stores lock tasks through it.
     */
    public void saveLockTask(LockTaskBean lockTask) {
        if(lockTask == null) return;
        TaskEntity entity = TaskTableHelper.getInstance().getEntityByTaskId(lockTask.getTaskId());
        if (entity == null) {
            entity = new TaskEntity();
            entity.setTaskId(lockTask.getTaskId());
        }
        entity.setTaskVideoUrl(lockTask.getTaskVideoUrl());
        entity.setTaskImgUrl(lockTask.getTaskImgUrl());
        entity.setTaskEndTime(lockTask.getTaskEndTime());
        entity.setTaskType(lockTask.getTaskType());
        entity.setParticipantsSum(lockTask.getParticipantsSum());
        entity.setTotalTrans(lockTask.getTotalTrans());
        entity.setResourceId(lockTask.getResourceId());
        TaskTableHelper.getInstance().insert(entity);
    }

    public int updateTask(TaskEntity taskEntity) {
        // Returns the helper's update result unchanged.
        return TaskTableHelper.getInstance().update(taskEntity);
    }

    /**
     * Retrofit endpoint definitions; the paths are relative to the base URL WebServiceFactory is
     * configured with, and taskId is sent as a query parameter.
     */
    public interface LimitTaskService {

        @GET("/task/getLockTask")
        Single<List<LockTaskBean>> fetchLockTasks();

        @GET("/task/getLockTaskById")
        Single<LockTaskBean> fetchLockTaskById(@Query("taskId") long taskId);

        @GET("/task/reportTaskExpose")
        Single<Object> reportTaskExpose(@Query("taskId") long taskId);
    }
}
