/*
 * Loads one category's effect list from the server, merges it with the local effect table and
 * caches it. It also downloads the category's preview picture into the cache directory, publishing
 * results through two LiveData. The list result goes to the inherited resultLiveData and into
 * VideoFxManager's cache, and the picture path goes to previewLiveData, which the fragment
 * observes. Request ids and the current picture download id are kept so that onCleared can cancel
 * them, and material task reads and writes are forwarded to MaterialTaskManage.
 */
package com.coloros.oversea.preview.videofx;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.videofx.data.FxCategoryInfo;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * FxCategory viewModel for oversea version.
 */
public class FxPreviewViewModel extends BaseViewModel<List<FxEntity>> {
    private static final String TAG = FxPreviewViewModel.class.getSimpleName();
    /**
     * Receives only success resources carrying a local file path.
     */
    private MutableLiveData<Resource<String>> previewLiveData = new MutableLiveData<>();
    private int categoryId = 0;
    /**
     * Id of the picture download in flight; the download callbacks reset it to null when they
     * finish.
     */
    private String downloadTaskId;
    /**
     * Created lazily on the first picture request.
     */
    private File previewDir;
    /**
     * Every list request id is kept until onCleared; ids are never removed here.
     */
    private List<String> downloadTaskIds = new ArrayList<>();

    public MutableLiveData<Resource<String>> getPreviewLiveData() {
        return previewLiveData;
    }

    public boolean isIdle() {
        // Based on the inherited pageSize field.
        return pageSize == 0;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Resource<List<FxEntity>> getFxListResource() {
        // Reads whatever requestFxsByCategory last cached for this category, wrapped as success
        // even when nothing was cached.
        return Resource.success(VideoFxManager.getInstance().getCachedFxList(categoryId));
    }

    @Override
    public void load() {
        Debugger.logDebug(TAG, "loadData start");
        requestFxsByCategory(categoryId, 0, 0);
    }

    /**
     * Obtains Fx list data by Fx category.
     *
     * @param fxCategoryId Fx category id.
     * @param ps Number of items to request.
     * @param pi Request offset.
     */
    public void requestFxsByCategory(final int fxCategoryId, int ps, int pi) {
        FxCategoryInfo categoryInfo = new FxCategoryInfo();
        categoryInfo.setCategoryId(fxCategoryId);
        categoryInfo.setNumber(ps);
        categoryInfo.setOffset(pi);
        // Both callbacks use postValue, which may be called from any thread, so they work whether
        // or not the network library calls back on the main thread.
        String id = NetServiceApi.getSpecialEffectsByCategory(categoryInfo, new AppResultCallback<HttpResponseData<FxResponseData>>() {
            @Override
            public void onSuccess(HttpResponseData<FxResponseData> response) {
                // A response without data or list is posted as error code 1281 with null data.
                if (response == null || response.getData() == null || response.getData().getFxList() == null) {
                    Debugger.logError(TAG, "requestFxsByCategory, " + "ResponseData or FxList is null");
                    resultLiveData.postValue(Resource.errorWithCode(1281, "ResponseData or FxList is null", null));
                    return;
                }

                // Entities take the response's category id, while the cache is keyed by the
                // requested id.
                List<FxEntity> fxEntityList = localizeFxList(response.getData().getFxList(), response.getData().getCategoryId());
                VideoFxManager.getInstance().cacheFxList(fxCategoryId, fxEntityList);
                resultLiveData.postValue(Resource.success(fxEntityList));
            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logError(TAG, "requestFxsByCategory, code = " + code + ", msg = " + msg);
                resultLiveData.postValue(Resource.errorWithCode(code, msg, null));
            }
        });

        downloadTaskIds.add(id);
    }

    /**
     * Keeps server order. Effects unknown to the local table (looked up by sticker id) are
     * collected and inserted in one batch. A matching version and update time carry over the local
     * download state and file path. A changed effect that had a file gets that file deleted and
     * its state reset to 0 with no path. For example, server version "2" against local "1" with a
     * file deletes the file.
     */
    private List<FxEntity> localizeFxList(List<FxListBean> serverList, int categoryId) {
        List<FxEntity> localList = new ArrayList<FxEntity>();
        List<FxEntity> insertList = new ArrayList<FxEntity>();
        for (FxListBean fxListBean : serverList) {
            FxEntity fxEntity = VideoFxManager.getInstance().toFxEntity(fxListBean);
            fxEntity.setCategoryId(categoryId);
            fxEntity.setSpecialEffectsPlayMode(fxListBean.getSpecialEffectsPlayMode());
            FxEntity localEntity = FxTableHelper.getInstance().getEffectById(
                    fxListBean.getStickerId());
            if (localEntity == null) {
                insertList.add(fxEntity);
            } else if (TextUtils.equals(
                    localEntity.getVersion(),
                    fxListBean.getVersion())
                    && TextUtils.equals(localEntity.getUpdateTime(),
                    fxListBean.getUpdateTime())) {
                fxEntity.setDownloadState(localEntity.getDownloadState());
                fxEntity.setFilePath(localEntity.getFilePath());
            } else if (!TextUtils.isEmpty(localEntity.getFilePath())) {
                Debugger.logDebug(TAG, "localizeData delete old file,localEntity:" + localEntity + ",fxBean:" + fxListBean);
                FileUtil.deleteFile(localEntity.getFilePath(), true);
                fxEntity.setDownloadState(0);
                fxEntity.setFilePath(null);
            }
            localList.add(fxEntity);
        }
        if (insertList.size() > 0) {
            FxTableHelper.getInstance().insertAll(insertList);
        }
        return localList;
    }

    /**
     * Load fx preview picture from special url.
     * @param previewPictureUrl picture url.
     */
    public void loadPreviewImage(String previewPictureUrl) {
        if (!URLUtil.isValidUrl(previewPictureUrl)) {
            Debugger.logError(TAG, "loadPreviewImage url is invalid " + previewPictureUrl);
            return;
        }
        if (previewDir == null) {
            previewDir = new File(FileUtil.getCacheDirPath(), "OverseaFxPreview");
        }

        // Generate image file name.
        String fileName;
        // The name is the MD5 hex of the URL plus everything from its last dot. For example, a URL
        // ending in "pic.jpg" gives the hash followed by ".jpg", so the same URL always maps to
        // the same file.
        int lastDot = previewPictureUrl.lastIndexOf(".");
        if (lastDot != -1) {
            String suffix = previewPictureUrl.substring(lastDot);
            fileName = EncryptUtils.md5HexOfString(previewPictureUrl) + suffix;
        } else {
            fileName = EncryptUtils.md5HexOfString(previewPictureUrl);
        }
        File previewPicture = new File(previewDir, fileName);

        // An empty file counts as missing and is downloaded again.
        if (previewPicture.exists() && previewPicture.length() != 0) {
            previewLiveData.postValue(Resource.success(previewPicture.getPath()));
            Debugger.logDebug(TAG, "loadPreviewImage file.exists return");
            return;
        }

        // Cancel the existing download task.
        cancelDownload();

        // Only one picture download runs at a time, because any earlier one is cancelled just
        // before.
        downloadTaskId = DownloadManager.downloadWithDefaultTimeouts(previewPictureUrl, previewPicture.getPath(), new FileDownloadListener() {
            @Override
            public void onErrorMessage(String destFilePath) {
                Debugger.logDebug(TAG, "onFinish destFilePath:" + destFilePath);
                // The destination path is posted as a success; the fragment's observer still
                // checks that the file exists before using it.
                previewLiveData.postValue(Resource.success(destFilePath));
                downloadTaskId = null;
            }

            @Override
            public void onFailed(int code) {
                // A failure posts nothing, so the fragment keeps no path and retries on its next
                // onResume.
                downloadTaskId = null;
            }

            @Override
            public void onComplete(String url) {
            }

            @Override
            public void onProgress(int persent) {
            }
        });
    }

    public void cancelDownload() {
        if (downloadTaskId != null) {
            DownloadManager.cancelNetTask(downloadTaskId, false);
        }
    }

    public MaterialTaskBean getMaterialTask(long taskId) {
        return MaterialTaskManage.getInstance().getTask(taskId);
    }

    public long saveMaterialTask(MaterialTaskBean bean) {
        return MaterialTaskManage.getInstance().insertTask(bean);
    }

    /**
     * When viewModel is destroyed, cancel the downloading task.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels every list request with a non-empty id, then the picture download.
        for (String task : downloadTaskIds) {
            if (TextUtils.isEmpty(task)) {
                continue;
            }
            DownloadManager.cancelNetTask(task, false);
        }
        cancelDownload();
    }
}
