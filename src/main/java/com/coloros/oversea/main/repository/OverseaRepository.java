/*
 * Fetches main-page cover info and red-dot counts from OverseaMainPageService through one lazily
 * created singleton, and keeps unlock tasks in the local task table. For cover info, the request
 * runs on the io scheduler. Then, on the single scheduler, the returned lock tasks are written to
 * the table, but only when SystemUtils.isOverseaDefault() is false. After that the bean is filled
 * with the table's unexpired and full task lists. Storing happens in doOnSuccess ahead of map, so
 * the lists read back already contain the tasks just received.
 */
package com.coloros.oversea.main.repository;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.oversea.main.ws.OverseaMainPageService;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.TaskTableHelper;
import com.coloros.videoeditor.video.data.LockTaskBean;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc OVERSEA的数据仓库。
 */
public class OverseaRepository {

    /**
     * 主页请求服务。
     */
    private OverseaMainPageService mainPageService;

    /**
     * 实例对象。
     */
    private static volatile OverseaRepository instance;

    /**
     * 获取实例对象。
     *
     * @return 返回实例对象。
     */
    public static OverseaRepository getInstance() {
        // Double-checked locking: the check outside the lock skips locking once the instance
        // exists, and the check inside the lock stops two threads that both saw null from each
        // building one; volatile makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (OverseaRepository.class) {
                if (instance == null) {
                    instance = new OverseaRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数。
     */
    private OverseaRepository() {
        // The service proxy is built once here and reused by every request this singleton makes.
        mainPageService = WebServiceFactory.getInstance().create(OverseaMainPageService.class);
    }

    /**
     * 加载主页封面信息数据。
     *
     * @return 封面信息数据。
     */
    public Single<MainPageCoverInfoBean> loadMainPageCoverInfo(int needToken) {
        // subscribeOn moves the request to an io thread, and observeOn makes the success, error
        // and map steps below run on the single shared scheduler thread, so their database work
        // stays off the caller's thread.
        return mainPageService.fetchCoverInfo(needToken).subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<MainPageCoverInfoBean>() {
                    @Override
                    public void accept(MainPageCoverInfoBean data) throws Exception {
                        handleCoverInfo(data);
                    }

                    private void handleCoverInfo(MainPageCoverInfoBean data) throws Exception {
                        if (!SystemUtils.isOverseaDefault()) {
                            localizeLockTasks(data.getLockTasks());
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.getMessage();
                    }
                }).map(new Function<MainPageCoverInfoBean, MainPageCoverInfoBean>() {
                    @Override
                    public MainPageCoverInfoBean apply(MainPageCoverInfoBean bean) throws Exception {
                        return attachTasks(bean);
                    }

                    private MainPageCoverInfoBean attachTasks(MainPageCoverInfoBean bean) throws Exception {
                        // Each list replaces the bean's field only when the helper returns
                        // non-null, so a null result leaves whatever the bean already held.
                        List<TaskEntity> taskEntities = TaskTableHelper.getInstance().getUnexpiredTaskList();
                        if (taskEntities != null) {
                            bean.setEndTasks(taskEntities);
                        }
                        List<TaskEntity> allTasks = TaskTableHelper.getInstance().getAll();
                        if (allTasks != null) {
                            bean.setAllTasks(allTasks);
                        }
                        return bean;
                    }
                });
    }

    /**
     * 请求红点数量。
     *
     * @return 数量。
     */
    public Single<RedDotNumberBean> loadRedDotNumber() {
        return mainPageService.fetchRedDotNumber().subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<RedDotNumberBean>() {
                    @Override
                    public void accept(RedDotNumberBean data) throws Exception {
                        handleRedDotNumber(data);
                    }

                    private void handleRedDotNumber(RedDotNumberBean data) throws Exception {
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * 数据本地化存储。
     *
     * @param lockTaskBeans 功能解锁任务列表。
     */
    private void localizeLockTasks(List<LockTaskBean> lockTaskBeans) {
        // Null or empty input is logged and ignored, leaving the table untouched.
        if (lockTaskBeans == null || lockTaskBeans.isEmpty()) {
            Debugger.logError("OverseaRepository", "localizeEntitys, lockTaskBeans empty");
            return;
        }

        List<TaskEntity> entityList = new ArrayList<>();
        TaskEntity taskEntity;
        for (LockTaskBean bean : lockTaskBeans) {
            if (bean == null) {
                continue;
            }
            // An existing row with the same task id is updated in place so its other columns
            // survive; only unseen ids get a fresh entity carrying just the id before the seven
            // server fields are copied over.
            taskEntity = LimitTaskRepository.getInstance().getTaskById(bean.getTaskId());
            if (taskEntity == null) {
                taskEntity = new TaskEntity();
                taskEntity.setTaskId(bean.getTaskId());
            }
            taskEntity.setTaskVideoUrl(bean.getTaskVideoUrl());
            taskEntity.setTaskImgUrl(bean.getTaskImgUrl());
            taskEntity.setTaskEndTime(bean.getTaskEndTime());
            taskEntity.setTaskType(bean.getTaskType());
            taskEntity.setParticipantsSum(bean.getParticipantsSum());
            taskEntity.setTotalTrans(bean.getTotalTrans());
            taskEntity.setResourceId(bean.getResourceId());
            entityList.add(taskEntity);
        }
        //entityList 大于0时添加到数据库
        if (entityList.size() > 0) {
            TaskTableHelper.getInstance().insertAll(entityList);
        }
    }
}
