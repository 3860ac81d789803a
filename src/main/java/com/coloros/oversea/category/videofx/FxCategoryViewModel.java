/*
 * Supplies video effect categories by first showing the list VideoFxManager already holds and then
 * refreshing it from the network. load wraps the manager's list in a Resource, filters it and
 * keeps it in cachedCategories. If nothing is local and the network is down it posts an error and
 * stops; otherwise it posts the local list as loading and calls loadNetData. loadNetData stores
 * the full server list back in VideoFxManager and posts the filtered result, attaching
 * cachedCategories to any error. Request task ids are collected so that onCleared can cancel them
 * along with the load subscription.
 */
package com.coloros.oversea.category.videofx;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FxCategoryViewModel extends EffectCategoryViewModel<FxCategoryBean> {
    private static final String TAG = FxCategoryViewModel.class.getSimpleName();

    /**
     * Every task id returned by loadNetData, kept for cancellation in onCleared; nothing removes
     * entries, so it grows by one per load.
     */
    private List<String> downloadTaskIds = new ArrayList<>();
    private Disposable loadDisposable = null;
    /**
     * Filtered local list from the latest load, sent as the data of network errors so the view can
     * keep showing it.
     */
    private List<FxCategoryBean> cachedCategories = null;
    /**
     * Read only by the network check in load, so it should be set before load is called.
     */
    private Context context = null;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Wraps whatever the manager currently holds as success, even a null or empty list; load does
     * the filtering.
     */
    public Resource<List<FxCategoryBean>> getCategoryResource() {
        return Resource.success(VideoFxManager.getInstance().getCategories());
    }

    @Override
    public void load() {
        Debugger.logDebug(TAG, "loadData start");
        // No scheduler is applied, so the Single reads the manager and reaches onSuccess
        // synchronously on the caller's thread.
        Single.create(new SingleOnSubscribe<Resource<List<FxCategoryBean>>>() {
            @Override
            public void subscribe(SingleEmitter<Resource<List<FxCategoryBean>>> emitter) throws Exception {
                emitter.onSuccess(getCategoryResource());
            }
        }).subscribe(new SingleObserver<Resource<List<FxCategoryBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
            }

            @Override
            public void onSuccess(final Resource<List<FxCategoryBean>> result) {
                handleCachedResource(result);
            }

            @Override
            public void onError(Throwable e) {
                resultLiveData.postValue(Resource.error(e.getMessage(), cachedCategories));
            }

            public void handleCachedResource(Resource<List<FxCategoryBean>> result) {
                List<FxCategoryBean> categoryList = null;
                if (result != null) {
                    categoryList = filterList(result.data);
                }
                Debugger.logDebug(TAG, "loadData, onSuccess(from local) after filter. targetCategoryList:" + categoryList);
                cachedCategories = categoryList;
                // Without local data the network is needed to load anything
                if (categoryList == null || categoryList.isEmpty()) {
                    if (!NetworkUtils.isNetworkActive(context)) {
                        resultLiveData.postValue(Resource.<List<FxCategoryBean>>error("data is null or empty, and network unavailable", null));
                        return;
                    }
                }
                // Reached with local data, or with none but an active network; the loading
                // Resource carries the local list, possibly null, while the request runs.
                resultLiveData.postValue(Resource.loading(categoryList));
                loadNetData();
            }
        });
    }

    protected void loadNetData() {
        String taskId = NetServiceApi.getSpecialEffectCategories(new AppResultCallback<HttpResponseData<FxCategoryBean[]>>() {
            @Override
            public void onSuccess(HttpResponseData<FxCategoryBean[]> responseData) {
                if (responseData != null && responseData.getData() != null) {
                    // Arrays.asList returns a fixed-size view, so the array is copied into an
                    // ArrayList before it is cached and filtered.
                    List<FxCategoryBean> dataList = new ArrayList<>(Arrays.asList(responseData.getData()));
                    // The unfiltered list is what gets cached, so a later load filters it again on
                    // its own.
                    VideoFxManager.getInstance().cacheCategories(dataList);
                    List<FxCategoryBean> targetData = filterList(dataList);
                    Debugger.logDebug(TAG, "loadNetData, onSuccess after filter. targetData:" + targetData);
                    if (targetData != null && !targetData.isEmpty()) {
                        resultLiveData.postValue(Resource.<List<FxCategoryBean>>success(targetData));
                    } else {
                        resultLiveData.postValue(Resource.<List<FxCategoryBean>>empty());
                    }
                } else {
                    Debugger.logError(TAG, "loadNetData, onSuccess ResponseData is null");
                    // A null response or null data array counts as an error, still carrying the
                    // last local list.
                    resultLiveData.postValue(Resource.<List<FxCategoryBean>>errorWithCode(1281, "response data invalid", cachedCategories));
                }
            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logError(TAG, "loadNetData, onFailed code = " + code + ", msg = " + msg);
                resultLiveData.postValue(Resource.<List<FxCategoryBean>>errorWithCode(code, msg, cachedCategories));
            }
        });
        // Stored even if empty; onCleared skips empty ids when cancelling.
        downloadTaskIds.add(taskId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing prevents the local-load observer from posting after the view model is cleared.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        for (String taskId : downloadTaskIds) {
            if (TextUtils.isEmpty(taskId)) {
                continue;
            }
            DownloadManager.cancelNetTask(taskId, false);
        }
    }
}
