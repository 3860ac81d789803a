/*
 * Holds the state behind the landscape task page: the task LiveData, a statistics helper and
 * whether the exposure report has gone through. loadTask fetches a task by id, converts it to
 * LimitTaskInfo and posts a success or error Resource that the activity observes. reportExpose
 * sends the exposure report until one succeeds, and loadSticker hands back the sticker fetch for
 * the caller to subscribe to.
 */
package com.coloros.videoeditor.limitTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LimitTaskLandViewModel extends ViewModel {

    /**
     * Written with postValue, so results from background threads reach observers on the main
     * thread.
     */
    public final MutableLiveData<Resource<LimitTaskInfo>> taskLiveData = new MutableLiveData<>();

    /**
     * Stays -1 until an exposure report succeeds; after that, every later call is skipped whatever
     * task id it carries, while a failed report leaves it unset so the next call retries.
     */
    private long reportedTaskId = -1L;
    private LimitLandStatistic statistic = new LimitLandStatistic();

    public LimitTaskLandViewModel() {
        statistic.setUnlockMaterialId(AppUtil.getInstance().getAppGlobal().getChannelId());
    }

    public final MutableLiveData<Resource<LimitTaskInfo>> getTaskLiveData() {
        return taskLiveData;
    }

    public void reportExpose(long taskId) {
        if(reportedTaskId > 0L){
            Debugger.logDebug("LimitTaskLandViewModel", "reportTaskExpose,has report:"+reportedTaskId);
            return ;
        }

        // Runs on the io scheduler and delivers on the main thread, so reportedTaskId is only
        // written there.
        LimitTaskRepository.getInstance().reportTaskExpose(taskId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                reportedTaskId = taskId;
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logDebug("LimitTaskLandViewModel", "reportTaskExpose,onError:"+e.getMessage());
            }
        });
    }

    public LimitLandStatistic getStatistic() {
        return statistic;
    }

    public void loadTask(long taskId) {
        // No schedulers are set, so this runs wherever the repository's Single emits; postValue
        // keeps delivery safe, and any error, including a failed conversion, posts ERROR, which
        // makes the activity finish.
        LimitTaskRepository.getInstance().fetchTaskById(taskId)
        .map(new Function<TaskEntity, LimitTaskInfo>() {
            @Override
            public LimitTaskInfo apply(TaskEntity taskEntity) throws Exception {
                return LimitTaskInfo.transformTaskEntity(taskEntity);
            }
        })
        .subscribe(new SingleObserver<LimitTaskInfo>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onSuccess(LimitTaskInfo limitTaskInfo) {
                handleTaskInfo(limitTaskInfo);
            }

            @Override
            public void onError(Throwable e) {
                Resource<LimitTaskInfo> resource = new Resource<>(Status.ERROR, null, "");
                getTaskLiveData().postValue(resource);
            }

            public void handleTaskInfo(LimitTaskInfo limitTaskInfo) {
                Resource<LimitTaskInfo> resource = new Resource<LimitTaskInfo>(Status.SUCCESS, limitTaskInfo, "");
                getTaskLiveData().postValue(resource);
            }
        });
    }

    public Single<StickerEntity> loadSticker(int stickerId) {
        // No scheduler is applied here; the activity chooses the main thread for observing.
        return StickerManager.getInstance().fetchSticker(stickerId);
    }
}
