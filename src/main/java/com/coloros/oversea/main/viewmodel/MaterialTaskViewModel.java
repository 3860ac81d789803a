/*
 * Keeps two LiveData streams for observers: the inherited resultLiveData carries the material task
 * list and mGiftLiveData carries gift lists. load first publishes the tasks MaterialTaskManage
 * already holds. It then fetches the server list through MaterialTaskRepository, merges it with
 * the locally stored tasks on an io thread, and posts the reloaded list again. The three gift
 * request methods each turn a repository result into an empty, success or error Resource on
 * mGiftLiveData, so an observer sees whichever request finishes last. saveTask writes one task
 * through MaterialTaskManage.
 */
package com.coloros.oversea.main.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.pojo.MaterialGiftBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.videoeditor.repository.MaterialTaskRepository;
import com.coloros.videoeditor.user.UserInfoHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

public class MaterialTaskViewModel extends BaseViewModel<List<MaterialTaskBean>> {

    /**
     * Shared by all three gift requests and by the error path of loadAllTaskData, so a failed task
     * fetch shows up as an error on this gift stream rather than on the task stream.
     */
    protected MutableLiveData<Resource<List<MaterialGiftBean>>> mGiftLiveData = new MutableLiveData<>();

    public MutableLiveData<Resource<List<MaterialGiftBean>>> getGiftLiveData() {
        return mGiftLiveData;
    }

    @Override
    public void load() {
        // Published with setValue, which LiveData only allows on the main thread. A null list
        // becomes an empty Resource, while an empty non-null list is still reported as success.
        List<MaterialTaskBean> resData = MaterialTaskManage.getInstance().getAllTasks();
        Resource<List<MaterialTaskBean>> result;
        if (resData == null) {
            result = Resource.empty();
        } else {
            result = Resource.success(resData);
        }
        resultLiveData.setValue(result);

        // Runs after the held list is published, so observers get that list first and the merged
        // list later through postValue.
        loadAllTaskData();
    }

    public void  loadAllTaskData() {
        // No scheduler is applied here. Success hands the server list to mergeAndPublish, and
        // failure is reported on the gift stream with null data.
        MaterialTaskRepository.getInstance().getTaskList().subscribe(new SingleObserver<List<MaterialTaskBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(List<MaterialTaskBean> taskBeanList) {
                handleTasks(taskBeanList);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError("MaterialTaskViewModel", "loadAllTaskData onError" + e.getMessage() + "mGiftLiveData"+mGiftLiveData);

                // resultLiveData keeps whatever load published, so a failed refresh leaves the
                // held task list on screen.
                mGiftLiveData.setValue(Resource.error(e.getMessage(), null));
            }

            public void handleTasks(List<MaterialTaskBean> taskBeanList) {
                mergeAndPublish(taskBeanList);
            }
        });
    }

    private void mergeAndPublish(final List<MaterialTaskBean> taskBeanList) {
        // Wraps mergeTasks in a Single on the io scheduler so its repository reads and writes stay
        // off the calling thread. The emitted true only signals completion.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                mergeTasks(taskBeanList);
                e.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            // If mergeTasks throws, nothing is published and observers keep the value set by load.
            @Override
            public void onError(Throwable e) {

            }

            public void handleResult(Boolean b) {
                // Read back after mergeTasks has ended with reloadTasks, so the posted list is the
                // merged state rather than the raw server list. postValue is needed because this
                // runs on an io thread.
                List<MaterialTaskBean> mergedList = MaterialTaskManage.getInstance().getAllTasks();
                Resource<List<MaterialTaskBean>> result;

                if (mergedList == null) {
                    result = Resource.empty();
                } else {
                    result = Resource.success(mergedList);
                }

                resultLiveData.postValue(result);
            }
        });
    }

    // Merges the server tasks with the locally stored ones, keeping local progress where the account matches
    private void mergeTasks(final List<MaterialTaskBean> taskBeanList) {
        MaterialTaskBean tmp;
        boolean containsTask = false;
        // Local tasks are removed from this list as they are matched. After the loop it holds only
        // the tasks the server did not return, and those are passed to updateTasks.
        List<MaterialTaskBean> localTaskBeanList = MaterialTaskRepository.getInstance().getLocalTasks();

        for (MaterialTaskBean bean : taskBeanList) {
            containsTask = false;
            if (localTaskBeanList != null) {
                // The first local entry with an equal id wins. The list is changed through remove
                // rather than the iterator, but the break right after means the iterator is never
                // advanced again. A second local entry with the same id stays in the list for a
                // later server bean or for updateTasks.
                for (Iterator<MaterialTaskBean> it = localTaskBeanList.iterator(); it.hasNext(); ) {
                    tmp = it.next();
                    if (tmp.getTaskId() == bean.getTaskId()) {
                        localTaskBeanList.remove(tmp);
                        containsTask = true;
                        // The server bean takes over the local row id, then gets the current
                        // account id: the ssoid when isGuest() is true, otherwise the empty
                        // string.
                        bean.setRoomId(tmp.getRoomId());
                        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                            bean.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                        } else {
                            bean.setAccountId("");//未登录
                        }
                        // Local progress is copied only when the local row has an empty account
                        // id, or the same account id as the one just assigned. A row from another
                        // account leaves the server values as they are. Status and completion time
                        // take the larger value, so local status 2 against server 1 gives 2. The
                        // receive and retransmission flags are copied from the local row without
                        // comparison.
                        if (TextUtil.isEmpty(tmp.getAccountId())) {
                            if (tmp.getTaskStatus() > bean.getTaskStatus()) {
                                bean.setTaskStatus(tmp.getTaskStatus());
                            }
                            if (tmp.getCompleteTime() > bean.getCompleteTime()) {
                                bean.setCompleteTime(tmp.getCompleteTime());
                            }
                            bean.setReceive(tmp.isReceive());
                            bean.setRetransmission(tmp.isRetransmission());
                        } else if (tmp.getAccountId().equals(bean.getAccountId())) {
                            if (tmp.getTaskStatus() > bean.getTaskStatus()) {
                                bean.setTaskStatus(tmp.getTaskStatus());
                            }
                            if (tmp.getCompleteTime() > bean.getCompleteTime()) {
                                bean.setCompleteTime(tmp.getCompleteTime());
                            }
                            bean.setReceive(tmp.isReceive());
                            bean.setRetransmission(tmp.isRetransmission());
                        }
                        // Matched tasks are stored through MaterialTaskManage whether or not local
                        // progress was copied.
                        MaterialTaskManage.getInstance().insertTask(bean);
                        break;
                    }
                }
            }
            // A server task with no local counterpart is inserted through the repository and turns
            // on the add red-dot flag.
            if (!containsTask) {
                if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                    bean.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                } else {
                    bean.setAccountId("");//未登录
                }
                MaterialTaskRepository.getInstance().insertTask(bean);
                MaterialTaskManage.getInstance().setShowAddRedDot(true);
            }
        }
        // Leftover local tasks are written back. A null or empty leftover list skips the call.
        if (localTaskBeanList != null && localTaskBeanList.size() != 0) {
            MaterialTaskRepository.getInstance().updateTasks(localTaskBeanList);
        }
        // Called after every insert and update above, so the list that handleResult reads comes
        // after the merge.
        MaterialTaskManage.getInstance().reloadTasks();
    }

    /**
     * Requests the gift list without a task id. A null or empty list becomes an empty Resource,
     * and an error becomes an error Resource with null data, both set on mGiftLiveData.
     */
    public void requestCompletedGifts() {
        MaterialTaskRepository.getInstance().getGiftList().subscribe(new SingleObserver<List<MaterialGiftBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(List<MaterialGiftBean> giftBeanList) {
                handleGifts(giftBeanList);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError("MaterialTaskViewModel", "requestMaterialTaskCompleted onError" + e.getMessage() + "mGiftLiveData"+mGiftLiveData);
                mGiftLiveData.setValue(Resource.error(e.getMessage(), null));
            }

            public void handleGifts(List<MaterialGiftBean> giftBeanList) {
                Debugger.logDebug("MaterialTaskViewModel", "requestMaterialTaskCompleted onSuccess");
                Resource<List<MaterialGiftBean>> result;
                if (giftBeanList == null || giftBeanList.size() == 0) {
                    result = Resource.empty();
                } else {
                    result = Resource.success(giftBeanList);
                }
                mGiftLiveData.setValue(result);
            }
        });
    }

    /**
     * Handled the same way as requestCompletedGifts, but asks getGiftListForUnlogin for one task,
     * passing its id as a decimal string: 42 becomes "42".
     */
    public void requestGiftsForTask(long taskId) {
        MaterialTaskRepository.getInstance().getGiftListForUnlogin(taskId + "").subscribe(new SingleObserver<List<MaterialGiftBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(List<MaterialGiftBean> giftBeanList) {
                handleGifts(giftBeanList);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError("MaterialTaskViewModel", "requestMaterialTaskCompleted onError" + e.getMessage() + "mGiftLiveData"+mGiftLiveData);
                mGiftLiveData.setValue(Resource.error(e.getMessage(), null));
            }

            public void handleGifts(List<MaterialGiftBean> giftBeanList) {
                Debugger.logDebug("MaterialTaskViewModel", "requestMaterialTaskCompleted onSuccess");
                Resource<List<MaterialGiftBean>> result;
                if (giftBeanList == null || giftBeanList.size() == 0) {
                    result = Resource.empty();
                } else {
                    result = Resource.success(giftBeanList);
                }
                mGiftLiveData.setValue(result);
            }
        });
    }

    /**
     * Joins the ids of the unfinished tasks with a trailing comma, so ids 3 and 7 give "3,7,".
     * With no unfinished tasks it publishes empty at once and sends no request.
     */
    public void requestGiftsForAllTasks() {
        StringBuilder builder = new StringBuilder();
        List<MaterialTaskBean> unfinishedTasks = MaterialTaskManage.getInstance().getUnfinishedTasks();
        if (unfinishedTasks == null || unfinishedTasks.size() == 0) {
            Resource<List<MaterialGiftBean>> result = Resource.empty();
            mGiftLiveData.setValue(result);
            return;
        }
        for (MaterialTaskBean bean : unfinishedTasks) {
            builder.append(bean.getTaskId());
            builder.append(",");
        }

        MaterialTaskRepository.getInstance().getGiftListForUnlogin(builder.toString()).subscribe(new SingleObserver<List<MaterialGiftBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(List<MaterialGiftBean> giftBeanList) {
                handleGifts(giftBeanList);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError("MaterialTaskViewModel", "requestMaterialTaskCompleted onError" + e.getMessage() + "mGiftLiveData"+mGiftLiveData);
                mGiftLiveData.setValue(Resource.error(e.getMessage(), null));
            }

            public void handleGifts(List<MaterialGiftBean> giftBeanList) {
                Debugger.logDebug("MaterialTaskViewModel", "requestMaterialTaskCompleted onSuccess");
                Resource<List<MaterialGiftBean>> result;
                if (giftBeanList == null || giftBeanList.size() == 0) {
                    result = Resource.empty();
                } else {
                    result = Resource.success(giftBeanList);
                }
                mGiftLiveData.setValue(result);
            }
        });
    }

    /**
     * Returns whatever MaterialTaskManage.insertTask returns. Unlike the new-task path in
     * mergeTasks, it neither goes through the repository nor raises the red dot.
     */
    public long saveTask(MaterialTaskBean taskBean) {
        return MaterialTaskManage.getInstance().insertTask(taskBean);
    }
}
