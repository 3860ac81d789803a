/*
 * Loads sticker categories and per-category sticker lists for a sticker screen, and changes a
 * sticker's favorite state. Network results are merged with two local tables: the sticker table
 * holds download state and file paths, and the local favorites table holds favorites. Offline
 * requests fall back to those tables. List results reach the view through a weak reference, always
 * posted via MainSwitchHandler, and the view is skipped once it has been collected. Favorite
 * results go to resultLiveData and to the "_extra_sticker_likeornot" LiveDataBus channel. The
 * pending network task, like subscription and favorite job are kept in fields so that release()
 * can stop them.
 */
package com.coloros.videoeditor.sticker;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.webservice.ApiException;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;
import com.coloros.videoeditor.base.room.helper.LocalStickerTableHelper;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.sticker.api.IStickerService;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerCategoryInfo;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.StickerStatistics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Description:贴纸页面Presenter
 */
public class StickerPresenter extends BaseViewModel<StickerLikeStatusBean> implements IStickerContract.Presenter {

    private static final String TAG = "StickerPresenter";

    /**
     * Held weakly so the presenter does not keep the view alive. Every callback re-reads it and
     * drops its result if the view has already been collected.
     */
    private WeakReference<IStickerContract.View> viewRef;

    /**
     * Identifier returned by NetServiceApi for the latest request. Both cancel() and
     * requestStickersByCategory() overwrite it, so release() can only stop the most recent one.
     */
    private String requestTask;
    /**
     * Subscription of the guest-path network like call, disposed in release().
     */
    private Disposable likeDisposable;
    /**
     * Pending pool job of the local favorite sync, cancelled in release().
     */
    private Future likeFuture;

    /**
     * Registers itself on the view at construction time, so the view can call back into this
     * presenter as soon as it exists.
     */
    public StickerPresenter(IStickerContract.View view) {
        viewRef = new WeakReference<>(view);
        IStickerContract.View weakView = this.viewRef.get();
        if (weakView != null) {
            // 关联数据通知者与视图层
            weakView.setPresenter(this);
        }
    }

    /**
     * Despite its name, this starts the category request. On success it filters the categories,
     * caches them in StickerManager and hands them to the view. On a failed or empty result it
     * calls onTabSelected with an error code.
     */
    @Override
    public void cancel() {
        requestTask = NetServiceApi.getDecalCategories(new AppResultCallback<HttpResponseData<StickerCategoryBean[]>>() {
            @Override
            public void onSuccess(final HttpResponseData<StickerCategoryBean[]> responseData) {
                // A missing body or missing data array is reported with the fixed code 1025
                // instead of a server code.
                if (responseData == null || responseData.getData() == null) {
                    Debugger.logError(TAG, "requestCategory, ResponseData is null");
                    MainSwitchHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef != null) {
                                IStickerContract.View view = viewRef.get();
                                if (view != null) {
                                    view.onTabSelected(1025);
                                }
                            }
                        }
                    });
                    return;
                }

                // Copied into an ArrayList because Arrays.asList is fixed-size: the
                // iterator.remove() in filterCategories and the add(0, ...) below would otherwise
                // throw UnsupportedOperationException.
                List<StickerCategoryBean> categoryInfos = new ArrayList<>(Arrays.asList(responseData.getData()));
                Debugger.logDebug(TAG, "categoryInfos:" + JsonUtil.toJson(categoryInfos));

                // Filtering happens here on the callback, before the main-thread post, so the
                // cache and the view both see the list without expired or unknown task categories.
                StickerManager.getInstance().setCategoryCache(filterCategories(categoryInfos));
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef != null) {
                            IStickerContract.View view = viewRef.get();
                            if (view != null) {
                                // The collect category is inserted only after the cache was set,
                                // and only when a view is still alive, so it goes at index 0 of
                                // the list handed to the view.
                                categoryInfos.add(0, StickerManager.createCollectCategory());
                                view.onCategoriesLoaded(categoryInfos);
                            }
                        }
                    }
                });
            }

            // The error code from the network layer is passed straight through as the argument of
            // onTabSelected.
            @Override
            public void onError(final int code, final String msg) {
                Debugger.logError(TAG, "requestCategory, code = " + code + ", msg = " + msg);
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef != null) {
                            IStickerContract.View view = viewRef.get();
                            if (view != null) {
                                view.onTabSelected(code);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the sticker table for one category when subscribed. A null list from the helper
     * becomes an onError, and an empty list is still emitted as a normal result.
     */
    private Observable loadStickersFromDb(final int categoryId) {
        return Observable.create(new ObservableOnSubscribe<List<StickerEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StickerEntity>> emitter) throws Exception {
                List<StickerEntity> list = StickerTableHelper.getInstance().getEntityListByCategory(categoryId);
                if (list == null) {
                    emitter.onError(new Throwable("db list null."));
                } else {
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Reads the entire local favorites table when subscribed. Like loadStickersFromDb, it maps a
     * null result to onError.
     */
    public static Observable<List<LocalStickerEntity>> queryLocalStickers() {
        return Observable.create(new ObservableOnSubscribe<List<LocalStickerEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalStickerEntity>> emitter) throws Exception {
                List<LocalStickerEntity> list = LocalStickerTableHelper.getInstance().getAll();
                if (list == null) {
                    emitter.onError(new Throwable("db list null."));
                } else {
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Fetches one page of a category from the server. It first tells the view to unselect the tab
     * for that category. Every outcome ends in exactly one of onStickerListLoaded or onListError,
     * posted to the main thread.
     */
    private void requestStickersByCategory(final int categoryId, final int page, int pageSize, final boolean isWriteToDb) {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (viewRef != null) {
                    IStickerContract.View view = viewRef.get();
                    if (view != null) {
                        view.onTabUnselected(categoryId);
                    }
                }
            }
        });

        // page goes into the number field and pageSize into the offset field of the request info.
        StickerCategoryInfo info = new StickerCategoryInfo();
        info.setCategoryId(categoryId);
        info.setNumber(page);
        info.setOffset(pageSize);

        requestTask = NetServiceApi.getDecalsByCategory(info, new AppResultCallback<HttpResponseData<StickerResponseData>>() {
            @Override
            public void onSuccess(final HttpResponseData<StickerResponseData> responseData) {
                // 先清空该分类的缓存
                StickerManager.getInstance().cacheStickers(categoryId, Collections.EMPTY_LIST);

                // The category cache was already emptied above, so a null or data-less response
                // leaves this category with an empty cache. The response itself, possibly null, is
                // passed to the view with code 1025.
                if (responseData == null || responseData.getData() == null) {
                    Debugger.logError(TAG, "requestCategory, ResponseData is null");
                    MainSwitchHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef != null) {
                                IStickerContract.View view = viewRef.get();
                                if (view != null) {
                                    view.onListError(1025, responseData);
                                }
                            }
                        }
                    });
                    return;
                }

                // Same handling when data exists but carries no sticker list.
                if (responseData.getData().getDecalList() == null) {
                    Debugger.logError(TAG, "requestCategory, sticker list is null");
                    MainSwitchHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef != null) {
                                IStickerContract.View view = viewRef.get();
                                if (view != null) {
                                    view.onListError(1025, responseData);
                                }
                            }
                        }
                    });
                    return;
                }

                // The category id comes from the response data, not from the argument, so stored
                // entities carry whatever id the server returned.
                final List<StickerEntity> list =
                        convertStickerList(responseData.getData().getDecalList(), responseData.getData().getCategoryId(), isWriteToDb);
                // Example: page 0, isWriteToDb false and categoryId 0 makes the inner test true,
                // so caching is skipped and the cache stays empty from the clear above. With page
                // 1 and the same other values, the list is cached.
                if (!(page == 0 && !isWriteToDb && categoryId == 0)) {
                    // 分类0的首页且不写库时不缓存
                    StickerManager.getInstance().cacheStickers(categoryId, list);
                }
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef != null) {
                            IStickerContract.View view = viewRef.get();
                            if (view != null) {
                                view.onStickerListLoaded(list, responseData);
                            }
                        }
                    }
                });
            }

            // The view gets the server code and no response data on a transport or server error.
            @Override
            public void onError(final int code, final String msg) {
                Debugger.logError(TAG, "requestStickersByCategory, code = " + code + ", msg = " + msg);
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef != null) {
                            IStickerContract.View view = viewRef.get();
                            if (view != null) {
                                view.onListError(code, null);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void load() {
        // nothing to do.
    }

    /**
     * Category 0 for a non-guest user is served only from the local favorites table, and page,
     * pageSize and isWriteToDb are ignored. Otherwise it uses the network when connected. When
     * offline it uses the sticker table for any non-zero category. Offline with category 0 it
     * starts nothing, and the view gets no callback.
     */
    public void loadStickers(final int categoryId, final int page, int pageSize, final boolean isWriteToDb) {
        if (categoryId == 0 && !UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            queryLocalStickers()
                    .compose(SchedulersUtil.observableIoToMain())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLocalLoaded((List<LocalStickerEntity>) o);
                        }

                        public void onLocalLoaded(List<LocalStickerEntity> localStickerList) throws Exception {
                            if (viewRef != null) {
                                IStickerContract.View view = viewRef.get();
                                if (view != null) {
                                    // The local result is wrapped in a response object whose code
                                    // is set to 200, so the view can handle it like a successful
                                    // server reply.
                                    HttpResponseData<StickerResponseData> data = new HttpResponseData<StickerResponseData>();
                                    data.setCode(200);
                                    view.onStickerListLoaded(localStickerList, data);
                                }
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLocalLoadError((Throwable) o);
                        }

                        // A failed local read still reaches the view as a load with a null list
                        // and code 200, not as onListError.
                        public void onLocalLoadError(Throwable t) throws Exception {
                            if (viewRef != null) {
                                IStickerContract.View view = viewRef.get();
                                if (view != null) {
                                    HttpResponseData<StickerResponseData> data = new HttpResponseData<StickerResponseData>();
                                    data.setCode(200);
                                    view.onStickerListLoaded(null, data);
                                }
                            }
                        }
                    });
            return;
        }
        if (NetworkUtils.isConnected(BaseApplication.getAppContext())) {
            requestStickersByCategory(categoryId, page, pageSize, isWriteToDb);
        } else {
            // The database path is subscribed on the io scheduler and observed on the main thread
            // before being posted again through notifyStickers.
            if (categoryId != 0) {
                loadStickersFromDb(categoryId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<StickerEntity>>() {
                            @Override
                            public void accept(List<StickerEntity> stickerEntities) throws Exception {
                                notifyStickers(stickerEntities);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                notifyLoadFailed(throwable);
                            }
                        });
            }
        }
    }

    /**
     * Delivers database results with null response data. This is how the view can tell them apart
     * from network results, which always pass responseData.
     */
    private void notifyStickers(final List stickerEntities) throws Exception {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (viewRef != null) {
                    IStickerContract.View view = viewRef.get();
                    if (view != null) {
                        view.onStickerListLoaded(stickerEntities, null);
                    }
                }
            }
        });
    }

    /**
     * Ignores the throwable and reports the fixed code 1034 with no response data.
     */
    private void notifyLoadFailed(Object o) throws Exception {
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (viewRef != null) {
                    IStickerContract.View view = viewRef.get();
                    if (view != null) {
                        view.onListError(1034, null);
                    }
                }
            }
        });
    }

    /**
     * Passes no statistics, so neither path of likeSticker reports a click event.
     */
    public void toggleLike(StickerLikeStatusBean statusBean) {
        likeSticker(statusBean, null, null, null);
    }
    
    /**
     * Non-guest users only update the local favorites table through syncLocalFavorite, and that
     * path reports no statistics. Guests send the whole status bean as JSON to the web service and
     * get the result on the main thread.
     */
    @Override
    public void likeSticker(final StickerLikeStatusBean likeStatusBean, StickerStatistics statistics, String operType, Object object) {
        if (!UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            syncLocalFavorite(likeStatusBean);
            return;
        }

        RequestBody body = RequestBody.create(MimeType.JSON.getMediaType(), JsonUtil.toJson(likeStatusBean));
        // The disposable is kept so release() can drop the callbacks if the view goes away before
        // the reply.
        likeDisposable = WebServiceFactory.getInstance().create(IStickerService.class)
                .changeLikeStatus(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s -> {
                    onLikeSuccess(likeStatusBean, operType, statistics, object, s);
                }), (e -> {
                    onLikeFailure(likeStatusBean, operType, statistics, object, e);
                }));
    }

    /**
     * Sets the bean's localFlag to 200 before publishing, so observers of both resultLiveData and
     * the bus channel see the same updated bean.
     */
    private void onLikeSuccess(StickerLikeStatusBean likeStatusBean, String operType, StickerStatistics statistics, Object object, String s) throws Exception {
        likeStatusBean.localFlag = 200;
        resultLiveData.postValue(Resource.success(likeStatusBean));
        LiveDataBus.getInstance().with("_extra_sticker_likeornot").postValue(likeStatusBean);

        // Any isLike value other than 1 is reported as "unfavorited".
        String favoriteState = likeStatusBean.getIsLike() == 1 ? "favorited" : "unfavorited";
        reportStickerClick(operType, statistics, object, favoriteState);
    }

    /**
     * Uses the ApiException error code when present and -1 for any other throwable. That code is
     * stored on the bean for bus listeners and also sent as an error Resource. The click is
     * reported without a favorite state.
     */
    private void onLikeFailure(StickerLikeStatusBean likeStatusBean, String operType, StickerStatistics statistics, Object object, Throwable throwable) throws Exception {
        int errorCode;
        if (throwable instanceof ApiException) {
            errorCode = ((ApiException) throwable).getErrorCode();
        } else {
            errorCode = -1;
        }
        likeStatusBean.localFlag = errorCode;
        LiveDataBus.getInstance().with("_extra_sticker_likeornot").postValue(likeStatusBean);
        resultLiveData.postValue(Resource.errorWithCode(errorCode, throwable.getMessage(), null));
        reportStickerClick(operType, statistics, object, null);
    }

    /**
     * Turns server beans into StickerEntity objects and merges each with its local rows.
     * Task-linked stickers that are expired or have an unknown task are dropped. Files of stickers
     * whose version or update time changed are deleted. Local favorites are always written back,
     * while the sticker table is written only when isWriteToDb is set.
     */
    private List<StickerEntity> convertStickerList(List<StickerListBean> stickerList, int categoryId, boolean isWriteToDb) {
        List<StickerEntity> _stickerList = new ArrayList<>();
        List<StickerEntity> _needInsertStickers = new ArrayList<>();
        List<LocalStickerEntity> _localStickerList = new ArrayList<>();
        for (StickerListBean stickerBean : stickerList) {
            StickerEntity stickerEntity = new StickerEntity();

            stickerEntity.setStickerId(stickerBean.getDecalId());
            stickerEntity.setIconUrl(stickerBean.getIconPath());
            stickerEntity.setPathwayIconUrl(stickerBean.getPathwayIconPath());
            stickerEntity.setFileUrl(stickerBean.getFilePath());
            stickerEntity.setVersion(stickerBean.getVersion());
            stickerEntity.setUpdateTime(stickerBean.getUpdateTime());
            stickerEntity.setCategoryId(categoryId);
            stickerEntity.setDuration(stickerBean.getDuration());
            stickerEntity.setTaskId(stickerBean.getTaskId());
            // Boolean flags from the bean are stored as 1 or 0.
            stickerEntity.setIsFavorited(stickerBean.isFavorited() ? 1 : 0);
            stickerEntity.setSubscriptType(stickerBean.isSetSubscript() ? 1 : 0);

            // A taskId of 0 or less means the sticker has no task, and it skips these checks.
            if (stickerBean.getTaskId() > 0) {
                TaskEntity taskEntity = LimitTaskRepository.getInstance().getTaskById(stickerBean.getTaskId());
                if (taskEntity == null) {
                    continue;
                }

                long currentTime = System.currentTimeMillis();
                // A finished task shows the icon even if its end time has passed. Example:
                // progress 3 of total 5 with an end time before now drops the sticker. Progress 5
                // of 5 keeps it with the icon, and progress 3 of 5 before the end time keeps it
                // without the icon.
                if (taskEntity.getProgress() >= taskEntity.getTotalTrans()) {
                    // 关联任务已完成，显示任务图标
                    stickerEntity.setIsShowTaskIcon(1);
                } else if (currentTime > taskEntity.getTaskEndTime()) {
                    // 当前贴纸关联的任务已过期，去掉该贴纸
                    continue;
                }
            }


            // Both lookups run once per sticker, on whatever thread delivered the network
            // callback.
            StickerEntity local = StickerTableHelper.getInstance().getEntityById(stickerBean.getDecalId());
            LocalStickerEntity localFavorite = LocalStickerTableHelper.getInstance().getEntityByStickerId(stickerBean.getDecalId());
            // Download state and path are taken from the favorite row first. The branches below
            // may then reset them, or override them with the sticker table's values.
            if (localFavorite != null) {
                stickerEntity.setDownloadState(localFavorite.getDownloadState());
                stickerEntity.setFilePath(localFavorite.getFilePath());

                // For non-guest users, the stored favorite flag wins over the server's. The
                // favorite row is then refreshed from the merged entity and queued for rewrite.
                if (!UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                    stickerEntity.setIsFavorited(localFavorite.isFavorited());
                    localFavorite.copyFrom(stickerEntity);
                    _localStickerList.add(localFavorite);
                }
            }
            // Stickers with no sticker-table row are queued for insert. The insert only happens
            // when isWriteToDb is set.
            if (local == null) {
                // 本地没有存
                _needInsertStickers.add(stickerEntity);
            } else {
                // A change in either version or update time counts as a new release of the
                // sticker.
                if (!TextUtils.equals(local.getVersion(), stickerBean.getVersion())
                        || !TextUtils.equals(local.getUpdateTime(), stickerBean.getUpdateTime())) {
                    // 版本或更新时间有变化，删除本地文件目录
                    File unZipFile = new File(local.getFilePath());
                    // Deletes the parent directory of the stored file path, with true passed for
                    // the nested content, so a stale unzipped copy cannot be reused.
                    FileUtil.deleteFile(unZipFile.getParentPath(), true);
                    // A fresh StickerEntity supplies the default download state and path, marking
                    // the sticker as not downloaded.
                    StickerEntity fresh = new StickerEntity();
                    stickerEntity.setDownloadState(fresh.getDownloadState());
                    stickerEntity.setFilePath(fresh.getFilePath());
                    if (localFavorite != null) {
                        localFavorite.setDownloadState(fresh.getDownloadState());
                        localFavorite.setFilePath(fresh.getFilePath());
                        // The contains check avoids queueing the same favorite row twice when the
                        // non-guest branch above has already added it.
                        if (!_localStickerList.contains(localFavorite)) {
                            _localStickerList.add(localFavorite);
                        }
                    }
                    _needInsertStickers.add(stickerEntity);
                } else {
                    // Unchanged stickers keep the sticker table's download state and path,
                    // overriding the values copied from the favorite row.
                    stickerEntity.setDownloadState(local.getDownloadState());
                    stickerEntity.setFilePath(local.getFilePath());
                }
            }
            _stickerList.add(stickerEntity);
        }

        if (!_localStickerList.isEmpty()) {
            LocalStickerTableHelper.getInstance().insertAll(_localStickerList);
        }

        // Only the sticker table write depends on isWriteToDb. The favorite table write above does
        // not.
        if (_needInsertStickers.size() > 0 && isWriteToDb) {
            StickerTableHelper.getInstance().insertAll(_needInsertStickers);
        }

        return _stickerList;
    }

    /**
     * Removes categories in place, by the same task rules used for stickers, and returns the same
     * list object it was given.
     */
    private List<StickerCategoryBean> filterCategories(List<StickerCategoryBean> categoryInfos) {
        Iterator<StickerCategoryBean> iterator = categoryInfos.iterator();
        while (iterator.hasNext()) {
            StickerCategoryBean info = iterator.next();
            if (info.getTaskId() > 0) {
                TaskEntity taskInfo = LimitTaskRepository.getInstance().getTaskById(info.getTaskId());

                if (taskInfo == null) {
                    iterator.remove();
                    continue;
                }

                long currentTime = System.currentTimeMillis();
                // Example: a category whose task has progress 2 of total 2 stays and is flagged to
                // show the task icon. One with progress 1 of 2 past its end time is removed.
                if (taskInfo.getProgress() >= taskInfo.getTotalTrans()) {
                    info.setShowTaskIcon(1);
                } else if (currentTime > taskInfo.getTaskEndTime()) {
                    iterator.remove();
                }
            }
        }

        return categoryInfos;
    }

    /**
     * Null or empty input returns at once without touching the pool. Otherwise the work runs on
     * the application thread pool, and the result is not awaited.
     */
    public static void saveStickers(final int categoryId, final int page, final List<StickerEntity> stickerEntities) {
        if (stickerEntities == null) {
            return;
        }

        if (stickerEntities.isEmpty()) {
            return;
        }

        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<List<Long>>() {

            @Override
            public List<Long> run(ThreadPool.JobContext jc) {
                // For the first page of category 0, the given entities are deleted rather than
                // inserted. Only the insert branch returns row ids, and the delete branch returns
                // null.
                if (categoryId == 0 && page == 0) {
                    StickerTableHelper.getInstance().deleteAll(stickerEntities);
                } else {
                    return StickerTableHelper.getInstance().insertAll(stickerEntities);
                }
                return null;
            }
        });
    }

    /**
     * Updates the local favorites table on the thread pool and publishes the outcome with
     * postValue, because the job does not run on the main thread. A null bean, or one already
     * marked as synced with isSyncLocal 1, does nothing.
     */
    void syncLocalFavorite(StickerLikeStatusBean likeStatusBean) {
        if (likeStatusBean == null) {
            return;
        }
        if (likeStatusBean.getIsSyncLocal() == 1) {
            return;
        }
        likeFuture = BaseApplication.getInstance().getThreadPool().submit(
                new ThreadPool.Job<List<Long>>() {
                    @Override
                    public List<Long> run(ThreadPool.JobContext jc) {
                        // The limit compares only the current row count, not the count plus the
                        // new ids. With 99 rows, a like carrying three new ids passes and brings
                        // the table to 102. At 100 or more, a like is answered with localFlag 5001
                        // through the success Resource and writes nothing.
                        int count = LocalStickerTableHelper.getInstance().getCount();

                        // 检验超过收藏容量
                        if (likeStatusBean.getIsLike() == 1 && count >= 100) {
                            likeStatusBean.localFlag = 5001;
                            resultLiveData.postValue(Resource.success(likeStatusBean));
                            LiveDataBus.getInstance().with("_extra_sticker_likeornot").postValue(likeStatusBean);
                            return null;
                        }

                        // Liking marks the collections as needing a sync in StickerManager.
                        if (likeStatusBean.getIsLike() == 1) {
                            StickerManager.getInstance().setCollectionsNeedSync(true);
                        }

                        List<LocalStickerEntity> online = new ArrayList<>();
                        List<LocalStickerEntity> localList = new ArrayList<>();
                        // Each id is looked up in the in-memory sticker cache and in the favorites
                        // table.
                        for (int stickerId : likeStatusBean.getIdList()) {
                            StickerEntity stickerEntity = StickerManager.getInstance().getStickerById(stickerId);
                            LocalStickerEntity localStickerEntity =
                                    LocalStickerTableHelper.getInstance().getEntityByStickerId(stickerId);
                            // Ids without a favorite row get a new row. It is filled from the
                            // cached sticker when one exists and left as a default entity
                            // otherwise. It is only inserted on a like: on an unlike, these rows
                            // are collected but never written.
                            if (localStickerEntity == null) {
                                LocalStickerEntity entity = new LocalStickerEntity();
                                if (stickerEntity != null) {
                                    entity.copyFrom(stickerEntity);
                                }
                                online.add(entity);
                            } else {
                                // Ids that already have a row are collected only for an unlike. On
                                // a like they are left as they are, so no duplicate row is made.
                                if (likeStatusBean.getIsLike() == 0) {
                                    localList.add(localStickerEntity);
                                }
                            }
                        }
                        // isLike 0 deletes the collected rows. Every other value takes the insert
                        // branch.
                        if (likeStatusBean.getIsLike() == 0) {
                            LocalStickerTableHelper.getInstance().deleteAll(localList);
                        } else {
                            LocalStickerTableHelper.getInstance().insertAll(online);
                        }

                        // 200 is the same flag value the network success path sets, so listeners
                        // handle both paths alike.
                        likeStatusBean.localFlag = 200;
                        resultLiveData.postValue(Resource.success(likeStatusBean));
                        LiveDataBus.getInstance().with("_extra_sticker_likeornot").postValue(likeStatusBean);
                        return null;
                    }
                }
        );
    }

    /**
     * Builds and sends one "sticker_click" event. Nothing is sent when statistics is null. The
     * operation type and favorite state are added only when non-null.
     */
    public void reportStickerClick(String operType, StickerStatistics statistics, Object object, String favoriteState) {
        if (statistics == null) {
            return;
        }
        StatisticsEvent stickerEvent = statistics.createEvent("sticker_click");

        if (operType != null) {
            stickerEvent.putParam("oper_type", operType);
        }
        if (favoriteState != null) {
            stickerEvent.putParam("favorite_status", favoriteState);
        }

        if (object != null) {
            // A single sticker adds its local favorite flag as "true" or "false", plus its
            // category id and sticker id.
            if (object instanceof StickerEntity) {
                StickerEntity isCollected = (StickerEntity) object;
                if (isCollected != null) {
                    stickerEvent.putParam("is_favorite", isCollected.isLocalFavorited() ? "true" : "false");
                    stickerEvent.putParam("sticker_type", String.valueOf(isCollected.getCategoryId())).putParam("sticker_name",
                            String.valueOf(isCollected.getStickerId()));
                }

            } else if (object instanceof List) { // 列表时用"||"拼接各项
                // For a list, items whose data is not a StickerEntity are skipped, and the ids of
                // the rest are joined with "||". Example: items with category 3 and ids 11 and 12
                // give sticker_type "3||3" and sticker_name "11||12". No is_favorite parameter is
                // added in this case.
                List<BaseItemData> list = (List<BaseItemData>) object;
                StringBuilder categoryId = new StringBuilder();
                StringBuilder stickerId = new StringBuilder();
                boolean start = true;
                for (BaseItemData item : list) {
                    if (item.data == null || !(item.data instanceof StickerEntity)) {
                        continue;
                    }
                    // The separator goes before every item except the first kept one, so there is
                    // no leading or trailing "||".
                    if (!start) {
                        categoryId.append("||");
                        stickerId.append("||");
                    }
                    StickerEntity local = (StickerEntity) item.data;

                    categoryId.append(local.getCategoryId());
                    stickerId.append(local.getStickerId());
                    start = false;
                }

                stickerEvent.putParam("sticker_type", categoryId.toString()).putParam("sticker_name", stickerId.toString());
            }
        }

        statistics.report(stickerEvent);

    }

    /**
     * Stops all three kinds of pending work and clears each field, so calling it again does
     * nothing.
     */
    public void release() {
        if (likeDisposable != null && !likeDisposable.isDisposed()) {
            likeDisposable.dispose();
            likeDisposable = null;
        }
        // The true flag is passed to NetTaskManager together with the task id. Only the last
        // stored request is cancelled.
        if (requestTask != null) {
            NetTaskManager.getInstance().cancelTask(requestTask, true);
            requestTask = null;
        }

        if (likeFuture != null) {
            likeFuture.cancel();
            likeFuture = null;
        }
    }
}
