/*
 * In-memory cache of material tasks keyed by task id, backed by MaterialTaskRepository, with
 * shared preferences holding the tip and red-dot flags. The singleton loads local tasks once on
 * creation. saveTask, cacheTask and reloadTasks then keep the map in step with the database, while
 * the synchronized readers query it under the same monitor. For oversea users the constructor and
 * those three methods return early, so the map stays empty. retransmitTasks sends a guest's local
 * tasks to the server and, on success, clears their retransmission flag and reloads the cache.
 */
package com.coloros.oversea.main.viewmodel;

import android.content.Context;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.videoeditor.repository.MaterialTaskRepository;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;
import com.coloros.videoeditor.user.UserInfoHelper;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @Desc 缓存材料页任务
 */
public class MaterialTaskManage {

    /**
     * 实例对象。
     */
    private static volatile MaterialTaskManage instance;

    /**
     * Held in memory only and true at each new process start; resetUnfinishedRedDot sets it true,
     * and updateUnfinishedRedDot sets it false while the stored counter is between 1 and 3.
     */
    public boolean showUnfinishedRedDot = true;

    /**
     * 任务缓存
     */
    public HashMap<Long, MaterialTaskBean> taskMap;

    /**
     * 获取实例对象。
     *
     * @return 返回实例对象。
     */
    public static MaterialTaskManage getInstance() {
        if (instance == null) {
            synchronized (MaterialTaskManage.class) {
                if (instance == null) {
                    instance = new MaterialTaskManage();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this early builds the singleton, so the constructor's database read happens before
     * the first real use.
     */
    public static void preload() {
        getInstance();
    }

    private MaterialTaskManage() {
        taskMap = new HashMap<>();
        // Oversea users get an empty map and no database read.
        if (SystemUtils.isOverseaUser()) {
            return;
        }
        List<MaterialTaskBean> taskBeanList = MaterialTaskRepository.getInstance().getLocalTasks();
        if (taskBeanList == null || taskBeanList.isEmpty()) {
            return;
        }
        // Duplicate ids keep the last bean in list order.
        for (MaterialTaskBean mTask : taskBeanList) {
            taskMap.put(mTask.getTaskId(), mTask);
        }
    }

    public void saveTask(MaterialTaskBean taskBean) {
        if (SystemUtils.isOverseaUser()) {
            return;
        }
        if (taskBean != null) {
            // Only the map update holds the lock and the database insert runs outside it, so
            // readers can see the new task before it is stored.
            synchronized (this) {
                this.taskMap.put(taskBean.getTaskId(), taskBean);
            }
            MaterialTaskRepository.getInstance().insertTask(taskBean);
        }
    }

    public void reloadTasks() {
        if (SystemUtils.isOverseaUser()) {
            return;
        }
        List<MaterialTaskBean> list = MaterialTaskRepository.getInstance().getLocalTasks();
        // The database is read outside the lock, and the clear-and-refill happens inside it, so
        // synchronized readers never observe a half-filled map.
        synchronized (this) {
            this.taskMap.clear();
            for (MaterialTaskBean task : list) {
                this.taskMap.put(task.getTaskId(), task);
            }
        }
    }


    /**
     * Updates only the map from a converted entity, with no database write, and replaces any
     * cached bean with the same id.
     */
    public synchronized void cacheTask(MaterialTaskEntity entity) {
        if (SystemUtils.isOverseaUser()) {
            return;
        }
        MaterialTaskBean taskBean = MaterialTaskRepository.getInstance().toBean(entity);
        this.taskMap.put(taskBean.getTaskId(), taskBean);
    }

    public synchronized MaterialTaskBean getTask(long id) {
        return taskMap.get(id);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the cache; the
     * order follows HashMap iteration and is unspecified.
     */
    public synchronized List<MaterialTaskBean> getAllTasks() {
        List<MaterialTaskBean> list = new ArrayList<>();
        if (taskMap != null && taskMap.size() != 0) {
            for (Long key : this.taskMap.keySet()) {
                list.add(taskMap.get(key));
            }
        }
        return list;
    }

    public synchronized List<MaterialTaskBean> getUnfinishedTasks() {
        List<MaterialTaskBean> list = new ArrayList<>();
        if (taskMap != null && taskMap.size() != 0) {
            for (Long key : this.taskMap.keySet()) {
                MaterialTaskBean taskBean = taskMap.get(key);
                // Any status other than 1 is skipped; an empty map gives an empty list, never
                // null.
                if (taskBean.getTaskStatus() == 1) {
                    list.add(taskBean);
                }
            }
        }
        return list;
    }


    /**
     * Writes through updateTask only and leaves the map unchanged, so getTask does not see the
     * result until reloadTasks or cacheTask runs.
     */
    public long insertTask(MaterialTaskBean task) {
        return MaterialTaskRepository.getInstance().updateTask(task);
    }

    public synchronized boolean hasTasks() {
        if (taskMap != null && taskMap.size() != 0) {
            return true;
        }
        return false;
    }

    public boolean shouldShowFirstTaskTip() {
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        // The preference defaults to true, so the tip shows until markFirstTaskTipShown stores
        // false.
        if (PrefUtils.getBoolean(context, "show_task_one_in_to", true)) {
            return true;
        }
        return false;
    }

    public void markFirstTaskTipShown() {
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        PrefUtils.setBoolean(context, "show_task_one_in_to", false);
    }

    public boolean shouldShowAddRedDot() {
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        if (PrefUtils.getBoolean(context, "show_task_add_red_hot", true)) {
            return true;
        }
        return false;
    }


    public void setShowAddRedDot(boolean show) {
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        PrefUtils.setBoolean(context, "show_task_add_red_hot", show);
    }

    public void resetUnfinishedRedDot() {
        showUnfinishedRedDot = true;
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        PrefUtils.setInt(context, "show_task_unfinished_red_hot", 1);
    }

    /**
     * Example: after resetUnfinishedRedDot the counter is 1, and three calls hide the dot while
     * moving it to 2, 3 and 4. After that, 4 fails the range check and further calls change
     * nothing. A counter that was never reset reads 0 and is ignored.
     */
    public void updateUnfinishedRedDot() {
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        int count = PrefUtils.getInt(context, "show_task_unfinished_red_hot", 0);
        if (count < 1 || count > 3) {
            return;
        }
        showUnfinishedRedDot = false;
        PrefUtils.setInt(context, "show_task_unfinished_red_hot", (count + 1));
    }

    /**
     * 判断任务是否过期
     *
     * @param curTime 起始时间戳
     * @return true表示在30天内 false 表示过期
     */
    public boolean isTaskValid(long curTime) {
        // 30天的毫秒数
        long endTime = curTime + 30L * 24 * 60 * 60 * 1000;
        // 30 days is 2,592,000,000 ms; a timestamp 31 days old gives a negative difference and
        // returns false, while a difference of exactly 0 still counts as valid.
        long nowTime = System.currentTimeMillis();
        return (endTime - nowTime) >= 0;
    }

    /**
     * 同步未同步成功的任务
     */
    public void retransmitTasks() {
        Debugger.logDebug("MaterialTaskManage", "retransmissionTask");
        if (SystemUtils.isOverseaUser()) {
            return;
        }

        // Only guest users are retransmitted; for signed-in users the method does nothing.
        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            //记录下使用本地登陆的accountId
            final String accountId = UserInfoHelper.getInstance().getUserInfo().getSsoid();
            final List<MaterialTaskEntity> entityList = MaterialTaskRepository.getInstance().getLocalTaskEntities();
            if (entityList == null || entityList.size() == 0) {
                return;
            }
            Debugger.logDebug("MaterialTaskManage", "retransmissionTask entityList" + entityList.size());
            Iterator iterator = entityList.iterator();
            // 循环查找数据库不匹配该用户的，然后移除
            while (iterator.hasNext()) {
                MaterialTaskEntity entity = (MaterialTaskEntity) iterator.next();
                // Entities with an empty accountId are kept, as are those matching the current
                // ssoid; only rows tagged with another account are dropped, and only from this
                // local list.
                if (!TextUtil.isEmpty(entity.getAccountId()) && !entity.getAccountId().equals(accountId)) {
                    iterator.remove();
                }
            }
            if (entityList.size() == 0) {
                return;
            }
            MaterialTaskRepository.getInstance().syncTasks(entityList).subscribe(new SingleObserver<List<MaterialTaskBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(List<MaterialTaskBean> beans) {
                    Debugger.logDebug("MaterialTaskManage", "retransmissionTask onSuccess");
                    // Flags are cleared on the entities that were sent, not on the returned beans;
                    // those entities are then written back and the cache is rebuilt from the
                    // database.
                    for (MaterialTaskEntity entity : entityList) {
                        Debugger.logDebug("MaterialTaskManage", "retransmissionTask onSuccess" + entity.getTaskId());
                        entity.setRetransmission(0);
                    }
                    MaterialTaskRepository.getInstance().insertTasks(entityList);
                    reloadTasks();
                }

                @Override
                public void onError(Throwable e) {
                    // Failures are only logged, so the stored entities keep their retransmission
                    // value.
                    Debugger.logError("MaterialTaskManage", "retransmissionTask onError" + e.getMessage());
                }
            });
        }
    }

}
