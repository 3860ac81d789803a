/*
 * Fetches effect categories and per-category effect lists from the server and hands them to an
 * IFxContract.View. Each request goes through NetServiceApi with an AppResultCallback. The
 * callback checks the response, caches the result in VideoFxManager, then posts the View call
 * through MainSwitchHandler. Effect lists first pass through localizeData, which merges each
 * server item with the row stored by FxTableHelper so that download state carries over between
 * loads. The View is held only weakly, so every posted task looks it up again and does nothing
 * once it has been collected.
 */
package com.coloros.videoeditor.videofx;

import android.text.TextUtils;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxCategoryInfo;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FxPresenter implements IFxContract.Presenter {
    private static final String TAG = "FxPresenter";

    /**
     * Weak because the pending anonymous callbacks keep this presenter reachable, and a strong
     * reference would keep the View alive with it. It is set once in the constructor, and every
     * task calls get() again instead of keeping the View.
     */
    private WeakReference<IFxContract.View> mViewRef;

    public FxPresenter(IFxContract.View view) {
        mViewRef = new WeakReference<>(view);

        IFxContract.View fxView = mViewRef.get();
        if (fxView != null) {
            // Registers this presenter with the View at once, so the View has its presenter before
            // it can call loadCategories or loadFxsByCategory.
            fxView.setPresenter(this);
        }
    }

    @Override
    public void loadCategories() {
        NetServiceApi.getSpecialEffectCategories(new AppResultCallback<HttpResponseData<FxCategoryBean[]>>() {
            @Override
            public void onSuccess(HttpResponseData<FxCategoryBean[]> responseData) {
                // A missing body or data array is reported the same way as a failed request, but
                // with the fixed code 1281 in place of a server code.
                if ((responseData == null) || (responseData.getData() == null)) {
                    Debugger.logError(TAG, "requestCategory, ResponseData is null");
                    // The callback never calls the View directly. Each call is posted through
                    // MainSwitchHandler, and the View is looked up inside the task because it may
                    // be gone by the time the task runs.
                    MainSwitchHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewRef != null) {
                                IFxContract.View fxView = mViewRef.get();
                                if (fxView != null) {
                                    fxView.loadIconDrawable(1281);
                                }
                            }
                        }
                    });
                    return;
                }

                // Copies the array into an ArrayList because Arrays.asList alone returns a
                // fixed-size view. The same list object is both cached and passed to the View.
                final List<FxCategoryBean> categoryList =
                        new ArrayList<FxCategoryBean>(Arrays.asList(responseData.getData()));

                // Caching happens before the post, so the manager holds the categories even when
                // the View has been collected and showCategories never runs.
                VideoFxManager.getInstance().cacheCategories(categoryList);
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewRef != null) {
                            IFxContract.View fxView = mViewRef.get();
                            if (fxView != null) {
                                fxView.showCategories(categoryList);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, String msg) {
                Debugger.logError(TAG, "requestCategory, code = " + code + ", msg = " + msg);
                // code is final so the posted task can capture it. The View gets the server's code
                // through the same loadIconDrawable path used for an empty response.
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewRef != null) {
                            IFxContract.View fxView = mViewRef.get();
                            if (fxView != null) {
                                fxView.loadIconDrawable(code);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadFxsByCategory(final int categoryId, int number, int offset) {
        // The three arguments are copied unchanged into the request object. For example, (7, 20,
        // 40) becomes categoryId 7, number 20 and offset 40.
        FxCategoryInfo fxCategoryInfo = new FxCategoryInfo();
        fxCategoryInfo.setCategoryId(categoryId);
        fxCategoryInfo.setNumber(number);
        fxCategoryInfo.setOffset(offset);

        NetServiceApi.getSpecialEffectsByCategory(fxCategoryInfo,
                new AppResultCallback<HttpResponseData<FxResponseData>>() {
                    @Override
                    public void onSuccess(final HttpResponseData<FxResponseData> responseData) {
                        // There are three ways to reach onFxError: no body or data, or a null list
                        // (checked next), both reported with 1281; or a request error, reported
                        // with the server's code.
                        if ((responseData == null) || (responseData.getData() == null)) {
                            Debugger.logError(TAG, "requestCategory, ResponseData is null");
                            MainSwitchHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mViewRef != null) {
                                        IFxContract.View fxView = mViewRef.get();
                                        if (fxView != null) {
                                            fxView.onFxError(1281);
                                        }
                                    }
                                }
                            });
                            return;
                        }

                        // A data object without a list still counts as a failure, because
                        // localizeData iterates the list directly.
                        if (responseData.getData().getFxList() == null) {
                            Debugger.logError(TAG, "requestCategory, Fx list is null");
                            MainSwitchHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mViewRef != null) {
                                        IFxContract.View fxView = mViewRef.get();
                                        if (fxView != null) {
                                            fxView.onFxError(1281);
                                        }
                                    }
                                }
                            });
                            return;
                        }

                        // Runs inside the callback before the post, so the table lookups, inserts
                        // and file deletions in localizeData are done outside the View task. The
                        // entities take their category id from the response, while the cache below
                        // is keyed by the requested categoryId.
                        final List<FxEntity> fxList = localizeData(responseData.getData().getFxList(),
                                responseData.getData().getCategoryId());
                        VideoFxManager.getInstance().cacheFxList(categoryId, fxList);
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mViewRef != null) {
                                    IFxContract.View fxView = mViewRef.get();
                                    if (fxView != null) {
                                        // The whole response is passed along with the entities, so
                                        // the View can read the page fields as well as the list.
                                        fxView.showFxs(fxList, responseData.getData());
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, String msg) {
                        Debugger.logError(TAG, "requestFxsByCategory, code = " + code + ", msg = " + msg);
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mViewRef != null) {
                                    IFxContract.View fxView = mViewRef.get();
                                    if (fxView != null) {
                                        fxView.onFxError(code);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Turns server beans into entities and merges in the download state stored by FxTableHelper.
     * Ids not yet in the table are collected and inserted in one batch. A stored row whose version
     * and updateTime both match keeps its download state and file path. If either differs, the old
     * file is deleted and the row is replaced by the new, not downloaded entity. Unseen ids are
     * inserted in the same batch.
     */
    private List<FxEntity> localizeData(List<FxListBean> fxBeans, int categoryId) {
        List<FxEntity> fxEntityList = new ArrayList<>();
        List<FxEntity> fxEntitiesNeedInsert = new ArrayList<>();
        // Each bean yields exactly one entity, in server order, whichever branch it takes.
        for (FxListBean fxBean : fxBeans) {
            FxEntity entity = new FxEntity();
            entity.setFxId(fxBean.getStickerId());
            entity.setIconUrl(fxBean.getIconPath());
            entity.setZhName(fxBean.getZhName());
            entity.setChName(fxBean.getChName());
            entity.setEnName(fxBean.getEnName());
            entity.setFileUrl(fxBean.getFilePath());
            entity.setVersion(fxBean.getVersion());
            entity.setUpdateTime(fxBean.getUpdateTime());
            entity.setCategoryId(categoryId);
            entity.setDuration(fxBean.getDuration());
            entity.setSpecialEffectsPlayMode(fxBean.getSpecialEffectsPlayMode());

            // One table lookup per bean, keyed by the bean's stickerId (the JSON id field).
            FxEntity localEntity = FxTableHelper.getInstance().getEffectById(fxBean.getStickerId());
            if (localEntity == null) {
                fxEntitiesNeedInsert.add(entity);
            } else if (!(TextUtils.equals(localEntity.getVersion(), fxBean.getVersion())
                    && TextUtils.equals(localEntity.getUpdateTime(), fxBean.getUpdateTime()))) {
                // local copy is outdated: drop its file and mark it as not downloaded
                if (!TextUtils.isEmpty(localEntity.getFilePath())) {
                    Debugger.logDebug(TAG, "localizeData delete old file,localEntity:"
                            + localEntity + ",fxBean:" + fxBean);
                    // TextUtils.equals treats two nulls as equal, so missing values on both sides
                    // count as a match. Example: stored version "2" and server version "3" with
                    // the same updateTime reaches this line, and the file at the stored path is
                    // deleted.
                    FileUtil.deleteFile(localEntity.getFilePath(), true);
                    entity.setDownloadState(0);
                    entity.setFilePath(null);
                }
                // The entity is queued whether or not a file existed. With an empty stored path
                // nothing is deleted, and the entity keeps the defaults it was built with.
                fxEntitiesNeedInsert.add(entity);
            } else {
                // Version and updateTime both match, for example "2"/"2" and the same time. The
                // stored download state and path carry over, and the entity is not queued, so the
                // stored row is left as is.
                entity.setDownloadState(localEntity.getDownloadState());
                entity.setFilePath(localEntity.getFilePath());
            }
            fxEntityList.add(entity);
        }
        // Skips the table call when every id was already stored and current.
        if (fxEntitiesNeedInsert.size() > 0) {
            // A single batch call covers both unseen ids and outdated rows.
            FxTableHelper.getInstance().insertAll(fxEntitiesNeedInsert);
        }
        return fxEntityList;
    }
}
