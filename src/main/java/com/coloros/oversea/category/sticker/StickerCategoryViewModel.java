/*
 * Loads sticker categories for the view in two stages. Rows already stored through
 * StickerCategoryTableHelper are converted to beans and posted at once. Then the list from the web
 * service is filtered, numbered, written back to the table and posted in their place. Both stages
 * run as one RxJava chain that load starts on the io scheduler, and the DB snapshot kept in
 * cachedBeans decides whether a later network failure is shown. toBean and toEntity map between
 * the stored entity and the bean in each direction, while loadTaskList separately fills taskList
 * and taskLiveData and onCleared disposes both subscriptions.
 */
package com.coloros.oversea.category.sticker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.DbSyncUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.room.entity.StickerCategoryEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.StickerCategoryTableHelper;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryViewModel extends EffectCategoryViewModel<StickerCategoryBean> {

    /**
     * Receives each task list delivered by loadTaskList; postValue lets the repository callback
     * publish it from any thread.
     */
    private MutableLiveData<List<TaskEntity>> taskLiveData = new MutableLiveData<>();
    private StickerCategoryService categoryService;
    /**
     * Last list received by loadTaskList; null until the first query succeeds.
     */
    private List<TaskEntity> taskList;
    /**
     * Snapshot of the DB categories read at the start of the latest load; queryCategoriesFromDb
     * emits an empty list rather than null, and the error handler reads this to decide whether to
     * surface a failure.
     */
    private List<StickerCategoryBean> cachedBeans;
    /**
     * Set when load starts and cleared only after a non-empty network list has been synced and
     * posted; the empty and error outcomes leave it set.
     */
    private boolean loading;
    /**
     * Last success Resource posted by load, from either the DB stage or the network stage.
     */
    private Resource<List<StickerCategoryBean>> cachedResource;

    /**
     * Each load or loadTaskList call overwrites its handle, so onCleared disposes only the most
     * recent subscription of each.
     */
    private Disposable loadDisposable;
    private Disposable queryDisposable;

    public MutableLiveData<List<TaskEntity>> getTaskLiveData() {
        return taskLiveData;
    }

    public List<TaskEntity> getTaskList() {
        return taskList;
    }

    @Override
    public void load() {
        loading = true;
        // Only subscribeOn is applied, with no observeOn, so the DB read runs on io and the
        // consumers run on whatever thread the network Single delivers on; every result therefore
        // goes out through postValue.
        loadDisposable = queryCategoriesFromDb().subscribeOn(Schedulers.io())
                .flatMap(new Function<List<StickerCategoryBean>, SingleSource<List<StickerCategoryBean>>>() {
                    @Override
                    public SingleSource<List<StickerCategoryBean>> apply(final List<StickerCategoryBean> beans) throws Exception {
                        Debugger.logDebug("StickerCategoryViewModel", "loadData from Db:" + beans);
                        // Kept even when empty, so the error consumer can tell whether anything
                        // was shown from the DB.
                        cachedBeans = beans;
                        // An empty table posts nothing here, so the view keeps its earlier state
                        // until the network stage answers.
                        if (beans != null && beans.size() != 0) {
                            cachedResource = Resource.success(beans);
                            resultLiveData.postValue(Resource.success(beans));
                        }
                        // The request is made whatever the DB held, and its result replaces the DB
                        // list on success.
                        return getCategoryService().getCategories();
                    }
                })
                .subscribe(new Consumer<List<StickerCategoryBean>>() {
                    @Override
                    public void accept(List<StickerCategoryBean> beans) throws Exception {
                        Debugger.logDebug("StickerCategoryViewModel", "loadData beanList:" + beans);
                        if (beans != null && beans.size() != 0) {
                            // Drop categories without preview or thumbnail, number the rest by position
                            for (int i = beans.size() - 1; i >= 0; i--) {
                                StickerCategoryBean categoryBean = beans.get(i);
                                if (categoryBean != null) {
                                    if (TextUtils.isEmpty(categoryBean.getPreviewUrl())
                                            || TextUtils.isEmpty(categoryBean.getThumbnailUrl())) {
                                        beans.remove(i);
                                    }
                                    categoryBean.setSortOrder(i);
                                }
                            }

                            // All categories may have been filtered out; that case is reported as
                            // empty before the table is touched.
                            if (beans.size() == 0) {
                                resultLiveData.postValue(Resource.<List<StickerCategoryBean>>empty());
                                return;
                            }
                            // The filtered beans go to DbSyncUtils together with every current
                            // table row; its callbacks convert a bean with toEntity, ignoring
                            // oldPosition, and write rows through insertAll or saveAll.
                            DbSyncUtils.syncToDb(beans, StickerCategoryTableHelper.getInstance().getAll(),
                                    new DbSyncUtils.Callback<StickerCategoryBean, StickerCategoryEntity>() {
                                        @Override
                                        public StickerCategoryEntity convert(StickerCategoryBean oldData, int oldPosition) {
                                            return StickerCategoryViewModel.this.toEntity(oldData);
                                        }

                                        @Override
                                        public void insert(List<StickerCategoryEntity> list) {
                                            StickerCategoryTableHelper.getInstance().insertAll(list);
                                        }

                                        @Override
                                        public void save(List<StickerCategoryEntity> list) {
                                            StickerCategoryTableHelper.getInstance().saveAll(list);
                                        }
                                    });
                            cachedResource = Resource.success(beans);
                            resultLiveData.postValue(cachedResource);
                            // The flag is cleared by a post to the main looper rather than on this
                            // callback's thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                }
                            });
                        } else {
                            // A null or empty network response posts empty even if the DB stage
                            // already posted categories.
                            resultLiveData.postValue(Resource.<List<StickerCategoryBean>>empty());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError("StickerCategoryViewModel", "loadData error:" + throwable.getMessage());
                        // When the DB stage had categories they stay on screen and the failure is
                        // only logged; an error with null data is posted only when nothing was
                        // cached.
                        if (cachedBeans == null || cachedBeans.size() == 0) {
                            resultLiveData.postValue(Resource.<List<StickerCategoryBean>>
                                    error(throwable.getMessage(), null));
                        }
                    }
                });
    }

    /**
     * Emits the stored rows converted with toBean in table order, skipping null rows; a null
     * result from getAll yields an empty list, so the emitted list is never null. It runs on the
     * subscribing thread, which load sets to io.
     */
    Single<List<StickerCategoryBean>> queryCategoriesFromDb() {
        return Single.create(
                new SingleOnSubscribe<List<StickerCategoryBean>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<StickerCategoryBean>> emitter) throws Exception {
                        List<StickerCategoryEntity> entities = StickerCategoryTableHelper.getInstance().getAll();
                        List<StickerCategoryBean> categoryBeans = new ArrayList<>();

                        if (null != entities) {
                            for (int i = 0; i < entities.size(); i++) {
                                StickerCategoryEntity stickerCategoryEntity = entities.get(i);
                                if (stickerCategoryEntity != null) {
                                    categoryBeans.add(toBean(stickerCategoryEntity));
                                }
                            }
                        }
                        emitter.onSuccess(categoryBeans);
                    }
                }
        );
    }

    /**
     * Returns null for a null entity. The entity's position is not copied, so beans built from DB
     * rows carry no sortOrder from the table.
     */
    public static StickerCategoryBean toBean(StickerCategoryEntity stickerCategoryEntity) {
        if (stickerCategoryEntity == null) {
            return null;
        }
        StickerCategoryBean stickerCategoryBean = new StickerCategoryBean();
        stickerCategoryBean.setId(stickerCategoryEntity.getCategoryId());
        stickerCategoryBean.setPreviewUrl(stickerCategoryEntity.getPreviewPictureUrl());
        stickerCategoryBean.setThumbnailUrl(stickerCategoryEntity.getThumbnailUrl());
        stickerCategoryBean.setShowTaskIcon(stickerCategoryEntity.getIsShowTaskIcon());
        stickerCategoryBean.setTaskId(stickerCategoryEntity.getTaskId());
        stickerCategoryBean.setSubscriptType(stickerCategoryEntity.getSubscriptType());
        stickerCategoryBean.setCategoryName(stickerCategoryEntity.getName());
        stickerCategoryBean.setOverseasTaskId(stickerCategoryEntity.getMaterialTaskId());
        return stickerCategoryBean;
    }

    /**
     * Same field mapping as toBean plus position, taken from the sortOrder set in load; the bean
     * is dereferenced without a check, so it must be non-null.
     */
    private StickerCategoryEntity toEntity(StickerCategoryBean categoryBean) {
        StickerCategoryEntity categoryEntity = new StickerCategoryEntity();
        categoryEntity.setCategoryId(categoryBean.getId());
        categoryEntity.setPreviewPictureUrl(categoryBean.getPreviewUrl());
        categoryEntity.setThumbnailUrl(categoryBean.getThumbnailUrl());
        categoryEntity.setPosition(categoryBean.getSortOrder());
        categoryEntity.setIsShowTaskIcon(categoryBean.getShowTaskIcon());
        categoryEntity.setTaskId(categoryBean.getTaskId());
        categoryEntity.setSubscriptType(categoryBean.getSubscriptType());
        categoryEntity.setName(categoryBean.getCategoryName());
        categoryEntity.setMaterialTaskId(categoryBean.getOverseasTaskId());
        return categoryEntity;
    }

    /**
     * Created on first use and reused afterwards; load reaches it from the io thread inside
     * flatMap.
     */
    private StickerCategoryService getCategoryService() {
        if (categoryService == null) {
            categoryService = WebServiceFactory.getInstance().create(StickerCategoryService.class);
        }
        return categoryService;
    }

    /**
     * Each call starts a new query; a failure is only logged and leaves taskList and taskLiveData
     * unchanged.
     */
    public void loadTaskList() {
        queryDisposable = LimitTaskRepository.getInstance().queryAllTasks().subscribe(
                new Consumer<List<TaskEntity>>() {
                    @Override
                    public void accept(List<TaskEntity> taskEntities) throws Exception {
                        taskList = taskEntities;
                        taskLiveData.postValue(taskEntities);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError("StickerCategoryViewModel", "queryAllStickerTask error:" + throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
        }
    }
}
