/*
 * Loads the overseas main-page cover data into resultLiveData. When useCache is set, a serialized
 * copy from the app's files directory is shown first and then replaced by the network result from
 * the ARouter-injected mHomeProvider. A successful network response has decals for missing or
 * expired unfinished limit tasks removed, is written back to the cache file, and has its material
 * tasks merged with the locally stored ones before it is posted. Cache writes and task merging
 * both lock on the class object, so every instance shares one critical section. checkThreeDCartoon
 * separately records in preferences whether a cartoon list query returned any entries.
 */
package com.coloros.oversea.main.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main._api.IOverseaProvider;
import com.coloros.oversea.main.pojo.DecalListBean;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.repository.MaterialTaskRepository;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.threedcartoon.bean.ThreeDCartoonListResponse;
import com.coloros.videoeditor.threedcartoon.manager.ThreeDCartoonListManager;
import com.coloros.videoeditor.user.UserInfoHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public class OverseaMainPageViewModel extends BaseViewModel<MainPageCoverInfoBean> {

    /**
     * Assigned by ARouter in the constructor. If it stays null, fetchFromNetwork returns at once
     * and only the loading or cached value remains posted.
     */
    IOverseaProvider mHomeProvider;

    private static final String TAG = "OverseaMainPageViewModel";
    private static final String MAIN_PAGE_CACHE = "oversea_main_page_cache";
    private MutableLiveData<Resource<List<TaskEntity>>> taskEntityLiveData = new MutableLiveData<>();
    /**
     * Read once at the start of each load, so setUseCache must come before load to have any
     * effect.
     */
    private boolean useCache;

    public OverseaMainPageViewModel() {
        // Runs the generated Autowired class, so mHomeProvider is set before any load can reach
        // fetchFromNetwork.
        ARouter.getInstance().inject(this);
    }


    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public void load() {
        resultLiveData.postValue(Resource.loadingEmpty());
        // Copied into a final local so that a setUseCache call during the job cannot change this
        // load.
        final boolean cache = useCache;

        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                ObjectInputStream ois = null;
                try {
                    // When the file exists, its object is posted as success and tagged fromCache
                    // before the network fetch starts. A null object is still posted as success
                    // with null data.
                    if (cache) {
                        File file = getCacheFile();
                        if (file.exists()) {
                            ois = new ObjectInputStream(new FileInputStream(file));
                            MainPageCoverInfoBean mainPageCoverInfo = (MainPageCoverInfoBean) ois.readObject();
                            Resource<MainPageCoverInfoBean> result = Resource.success(mainPageCoverInfo);
                            if (mainPageCoverInfo != null) {
                                mainPageCoverInfo.setFromCache(true);
                            }
                            MaterialTaskManage.preload();
                            resultLiveData.postValue(result);
                        }
                    }

                    // The network fetch runs whether or not a cache was read, so observers can
                    // receive two results.
                    fetchFromNetwork();
                } catch (Exception e) {
                    e.printStackTrace();
                    getCacheFile().delete();
                    fetchFromNetwork();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
    }

    private void fetchFromNetwork() {
        if (mHomeProvider == null) {
            return;
        }
        // Stamped on every outcome, including empty and error, so each posted bean carries when
        // this load began.
        final long startTime = System.currentTimeMillis();
        // Both schedulers are io, so accept runs off the main thread. That allows its file and
        // database work, and it is why results are posted rather than set.
        mHomeProvider.loadMainPageCoverInfo()
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<MainPageCoverInfoBean>() {
                    @Override
                    public void accept(MainPageCoverInfoBean data) throws Exception {
                        Resource<MainPageCoverInfoBean> response;
                        // A null payload is replaced by a fresh bean, so the EMPTY resource still
                        // carries the start time.
                        if (data == null) {
                            data = new MainPageCoverInfoBean();
                            data.setLoadStartTime(startTime);
                            response = new Resource<>(Status.EMPTY, data, null);
                        } else {
                            response = handleResponse(data);
                        }

                        // Only successful responses are cached and merged, with the cache written
                        // before the merge.
                        if (response.status == Status.SUCCESS) {
                            saveCache(data);
                            mergeMaterialTasks(data);
                        }

                        Debugger.logDebug(TAG, "requestNet accept");
                        resultLiveData.postValue(response);
                    }

                    // Always yields SUCCESS for non-null data. Filtering can leave an empty decal
                    // list but does not change the status.
                    private Resource<MainPageCoverInfoBean> handleResponse(MainPageCoverInfoBean data) {
                        Resource<MainPageCoverInfoBean> result;

                        //过滤过期的贴图
                        filterExpiredDecals(data);

                        result = Resource.success(data);
                        data.setFromCache(false);
                        data.setLoadStartTime(startTime);
                        return result;
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "oversea mainpage data error:" + throwable.getMessage());
                        MainPageCoverInfoBean mainPageCoverInfoBean = new MainPageCoverInfoBean();
                        mainPageCoverInfoBean.setLoadStartTime(startTime);
                        // The error carries a blank bean with the start time, and replaces any
                        // cached value already shown.
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), mainPageCoverInfoBean));
                    }
                });


    }

    private void mergeMaterialTasks(MainPageCoverInfoBean data) {
        // Locks on the class, as saveCache does, so merges and cache writes from any instance run
        // one at a time.
        synchronized (OverseaMainPageViewModel.class) {
            if (data != null && data.getMaterialTaskBeans() != null) {
                boolean containsTask = false;
                MaterialTaskBean tmp = null;
                List<MaterialTaskBean> taskBeanList = data.getMaterialTaskBeans();
                List<MaterialTaskBean> localTaskBeanList = MaterialTaskRepository.getInstance().getLocalTasks();
                for (MaterialTaskBean bean : taskBeanList) {
                    containsTask = false;
                    if (localTaskBeanList != null) {
                        // Unlike mergeTasks in MaterialTaskViewModel, the search only finds and
                        // removes the match. The copying happens below through tmp, which still
                        // points at the matched local row when containsTask is true.
                        for (Iterator<MaterialTaskBean> it = localTaskBeanList.iterator(); it.hasNext(); ) {
                            tmp = it.next();
                            if (tmp.getTaskId() == bean.getTaskId()) {
                                localTaskBeanList.remove(tmp);
                                containsTask = true;
                                break;
                            }
                        }
                    }
                    if (containsTask) {
                        bean.setRoomId(tmp.getRoomId());
                        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                            bean.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                        } else {
                            bean.setAccountId("");//未登录
                        }

                        // Local progress is used only if the local row has an empty account id or
                        // matches the account id just assigned. The larger status and completion
                        // time win, and the receive and retransmission flags come from the local
                        // row.
                        if (TextUtil.isEmpty(tmp.getAccountId())) {
                            //未登录时
                            if (tmp.getTaskStatus() > bean.getTaskStatus()) {
                                bean.setTaskStatus(tmp.getTaskStatus());
                            }
                            if (tmp.getCompleteTime() > bean.getCompleteTime()) {
                                bean.setCompleteTime(tmp.getCompleteTime());
                            }
                            bean.setReceive(tmp.isReceive());
                            bean.setRetransmission(tmp.isRetransmission());
                        } else if (tmp.getAccountId().equals(bean.getAccountId())) {
                            //登录后脏数据
                            if (tmp.getTaskStatus() > bean.getTaskStatus()) {
                                bean.setTaskStatus(tmp.getTaskStatus());
                            }
                            if (tmp.getCompleteTime() > bean.getCompleteTime()) {
                                bean.setCompleteTime(tmp.getCompleteTime());
                            }
                            bean.setReceive(tmp.isReceive());
                            bean.setRetransmission(tmp.isRetransmission());
                        }
                        MaterialTaskManage.getInstance().insertTask(bean);
                    } else {
                        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                            bean.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                        } else {
                            bean.setAccountId("");//未登录
                        }
                        // A new server task is inserted through the repository and raises the add
                        // red-dot flag.
                        MaterialTaskRepository.getInstance().insertTask(bean);
                        MaterialTaskManage.getInstance().setShowAddRedDot(true);
                    }
                }
                // Local tasks the server no longer returned are written back. A null or empty list
                // skips the call.
                if (localTaskBeanList != null && localTaskBeanList.size() != 0) {
                    MaterialTaskRepository.getInstance().updateTasks(localTaskBeanList);
                }
                MaterialTaskManage.getInstance().reloadTasks();
                // Posts an empty string on the "oversea_task_refresh" key after reloadTasks. Only
                // the event matters, not the payload.
                LiveDataBus.getInstance().with("oversea_task_refresh", String.class).postValue("");

            }
        }
    }

    /**
     * Overwrites the cache file with the whole bean by Java serialization. Write errors are only
     * printed, but an IOException from close propagates to the caller.
     */
    private void saveCache(MainPageCoverInfoBean data) throws IOException {
        synchronized (OverseaMainPageViewModel.class) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(getCacheFile()));
                oos.writeObject(data);
                Debugger.logDebug(TAG, "serialize ret:");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    oos.close();
                }
            }
        }
    }

    /**
     * Only decals with a positive task id are checked; all others stay. A decal with no local task
     * entity is removed. When progress is at or above the total, it stays and is marked with icon
     * flag 1. Otherwise it is removed once the current time is past the task end time, so 3 of 5
     * with a past end time is removed while 5 of 5 stays.
     */
    private void filterExpiredDecals(MainPageCoverInfoBean data) {
        if (data.getDecal() != null && data.getDecal().getDecalList() != null
                && data.getDecal().getDecalList().size() > 0) {
            DecalListBean tmp;
            for (Iterator<DecalListBean> it = data.getDecal().getDecalList().iterator(); it.hasNext(); ) {
                tmp = it.next();
                if (tmp.getTaskId() > 0) {
                    TaskEntity entity = LimitTaskRepository.getInstance().getTaskById(tmp.getTaskId());
                    if (entity != null) {
                        long time = System.currentTimeMillis();
                        if (entity.getProgress() >= entity.getTotalTrans()) {
                            tmp.setIsShowTaskIcon(1);
                            continue;
                        } else {
                            if (time > entity.getTaskEndTime()) {
                                it.remove();
                            }
                        }
                    } else {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * One fixed file in the app's files directory, shared by every instance. Writes to it take the
     * class lock.
     */
    private File getCacheFile() {
        File file = AppUtil.getInstance().getAppGlobal().getAndroidContext().getApplicationContext().getFilesDir();
        return new File(file, MAIN_PAGE_CACHE);
    }

    /**
     * Stores true in the editor-cartoon preference only when the query returns a non-null response
     * with a non-empty data list. A null or empty result stores false, and an error leaves the
     * preference unchanged. The observer holds the context until the query finishes.
     */
    public void checkThreeDCartoon(Context context) {
        ThreeDCartoonListManager.getInstance().queryCartoonList(0).subscribe(new SingleObserver<ThreeDCartoonListResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(ThreeDCartoonListResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            public void handleResponse(ThreeDCartoonListResponse response) {
                if (response == null) {
                    PrefUtils.setEditorCartoonIsShow(context, false);
                    return;
                }
                if (response.getData() == null || response.getData().size() == 0) {
                    PrefUtils.setEditorCartoonIsShow(context, false);
                } else {
                    PrefUtils.setEditorCartoonIsShow(context, true);
                }
            }
        });
    }
}
