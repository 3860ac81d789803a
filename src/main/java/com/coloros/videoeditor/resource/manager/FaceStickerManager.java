/*
 * Fetches face sticker metadata from a web service, stores it as FaceStickerEntity rows and
 * downloads sticker zip files. Metadata requests run on RxJava: the request executes on the io
 * scheduler, and the rest of the chain runs on the single scheduler. That rest maps errors through
 * a logging handler, merges each bean with its stored row in convertBeanToEntity and inserts the
 * result. downloadFile saves each zip under the face_sticker/zip download folder, named by the MD5
 * of its URL, through the inherited downloadWithDefaultTimeouts. On success it records the path
 * and state in the table before forwarding the path to the caller through onErrorMessage.
 * downloadStickerById chains the two steps: it fetches by id, then downloads.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.faceSticker.FaceStickerService;
import com.coloros.videoeditor.faceSticker.data.FaceStickerListBean;
import com.coloros.videoeditor.faceSticker.data.FaceStickerResponseData;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;
import com.coloros.videoeditor.resource.room.helper.FaceStickerTableHelper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FaceStickerManager extends DownloadManager {
    private static final String TAG = "FaceStickerManager";
    /**
     * Lazily created singleton; volatile so that the double-checked lock in getInstance publishes
     * a fully built instance.
     */
    private static volatile FaceStickerManager instance;
    private static final String configPath = "face_sticker" + File.SEPARATOR + "face_sticker.cfg";
    private SoftReference<List<Object>> cachedList = new SoftReference<>(new ArrayList<>());

    private FaceStickerService faceStickerService;
    private SparseArray<SoftReference<List<FaceStickerEntity>>> categoryCache = new SparseArray<>();
    /**
     * Built on the first getNoneSticker call and shared from then on.
     */
    private FaceStickerEntity noneSticker;

    public static FaceStickerManager getInstance() {
        if (instance == null) {
            synchronized (VideoFxManager.class) {
                if (instance == null) {
                    instance = new FaceStickerManager();
                }
            }
        }
        return instance;
    }

    public FaceStickerManager() {
        super(TAG);
        // Service proxy built once per manager; every network request in this class goes through
        // it.
        faceStickerService = WebServiceFactory.getInstance().create(FaceStickerService.class);
    }


    /* ------------------------------------  开始下载  -------------------------------------- */

    /**
     * 下载贴纸
     */
    public String downloadSticker(FaceStickerEntity sticker, FileDownloadListener listener) {
        // Returns the value from the underlying download, or null when the sticker or its URL is
        // missing.
        return downloadFile(sticker, listener);
    }

    /**
     * 下载贴纸文件，下载完成且写入数据库后通过onErrorMessage回调文件路径
     */
    private String downloadFile(FaceStickerEntity sticker, final FileDownloadListener listener) {
        // A null sticker is reported as error 1921; the error path of downloadStickerById reaches
        // the listener this way too.
        if (sticker == null) {
            Debugger.logError(TAG, "startToDownloadFile, sticker is null");
            if (listener != null) {
                listener.onFailed(1921);
            }

            return null;
        }

        // An empty file URL fails with 1933 before any network work starts.
        String url = sticker.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(1933);
            }

            return null;
        }

        // Naming the file by the MD5 of the URL means the same URL always targets the same file
        // path.
        String fileName = EncryptUtils.md5HexOfString(url);
        String folder = ResourceUtils.getDownloadPath("face_sticker/zip");

        // If either the hash or the download folder is empty, the listener gets 1929 and null is
        // returned without downloading.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(folder)) {
            java.io.File filePath = new java.io.File(folder, fileName);
            return downloadWithDefaultTimeouts(
                    url,
                    filePath.getAbsolutePath(),
                    new FileDownloadListener() {

                        @Override
                        public void onComplete(String fileName) {
                            if (listener != null) {
                                listener.onComplete(fileName);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }

                        // In this callback, onErrorMessage is the success path carrying the saved
                        // file's path. The caller is told only after the file is confirmed to
                        // exist and its row is written.
                        @Override
                        public void onErrorMessage(String stickerFolder) {
                            // 判断文件是否存在
                            if (!FileUtil.isPathExists(stickerFolder)) {
                                if (listener != null) {
                                    listener.onFailed(1929);
                                }

                                return;
                            }

                            // 插入数据库
                            sticker.setFilePath(stickerFolder);
                            // The entity is changed in place, so the caller's sticker object holds
                            // the new path and state 2 even if the insert below fails.
                            sticker.setDownloadState(2);
                            // A negative insert result counts as failure: it is reported as 1923
                            // and the path is not forwarded.
                            if (FaceStickerTableHelper.getInstance().insert(sticker) < 0) {
                                if (listener != null) {
                                    listener.onFailed(1923);
                                }
                                return;
                            }
                            if (listener != null) {
                                listener.onErrorMessage(stickerFolder);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            if (listener != null) {
                                Debugger.logError(TAG, "downloadNormal errCode:" + errorCode);
                                listener.onFailed(errorCode);
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onFailed(1929);
            }

            return null;
        }
    }


    /**
     * The network call runs on the io scheduler. Error handling and conversion, including the
     * database writes in convertAndSaveStickers, run on the single scheduler.
     */
    public Single<List<FaceStickerEntity>> requestStickersByCategory(int categoryId, int page, int pageSize) {
        Debugger.logDebug(TAG, "requestFilterListByCategory, categoryId=" + categoryId + ", num=" + page + ", offset=" + pageSize);
        return faceStickerService.fetchByCategory(categoryId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .onErrorReturn(FaceStickerManager::onCategoryRequestError)
                .map(this::convertCategoryResponse);
    }

    /**
     * Logs the request error and substitutes null for the response.
     */
    private static FaceStickerResponseData onCategoryRequestError(Throwable e) throws Exception {
        Debugger.logError(TAG, "requestFilterListByCategory, onErrorReturn : " + e);
        return null;
    }

    /**
     * Raw List return; for a null response the result is an empty list, otherwise it holds the
     * FaceStickerEntity rows built by convertAndSaveStickers.
     */
    private List convertCategoryResponse(FaceStickerResponseData respData) throws Exception {
        if (respData == null) {
            Debugger.logError(TAG, "requestFilterListByCategory, filterResponseData is null");
            return new ArrayList<>();
        }
        Debugger.logDebug(TAG, "requestFilterListByCategory stickerList size" + respData.getStickerList().size());
        return convertAndSaveStickers(respData.getStickerList());
    }

    /**
     * Each bean is merged with any stored row, then the whole batch is inserted at once. Empty
     * input skips the insert and returns an empty list.
     */
    private List<FaceStickerEntity> convertAndSaveStickers(List<FaceStickerListBean> beanList) {
        List<FaceStickerEntity> entities = new ArrayList<>();
        for (FaceStickerListBean bean : beanList) {
            FaceStickerEntity entity = convertBeanToEntity(bean);
            entities.add(entity);
        }
        if (entities.size() > 0) {
            FaceStickerTableHelper.getInstance().insertAll(entities);
        }

        return entities;
    }

    public void downloadStickerById(int id, FileDownloadListener listener) {
        // If the request fails, the listener is told that there is no sticker.
        requestStickerById(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(entity -> {
                    notifyDownloadResult(listener, entity);
                }, e -> {
                    Debugger.logError(TAG, "downloadStickerById, error : " + e);
                    // Passing a null sticker makes downloadFile report error 1921 to the listener.
                    downloadFile(null, listener);
                });
    }

    /**
     * Only a non-null entity starts a download.
     */
    private void notifyDownloadResult(FileDownloadListener listener, FaceStickerEntity entity) throws Exception {
        if (entity != null) {
            downloadEntity(entity, listener);
        }
    }


    private void downloadEntity(FaceStickerEntity entity, FileDownloadListener listener) {
        downloadFile(entity, listener);
    }

    /**
     * Fetches one sticker, saves it through saveStickerBean and emits the stored entity. Request
     * errors are logged by onStickerRequestError.
     */
    public Single<FaceStickerEntity> requestStickerById(int id) {
        Debugger.logDebug(TAG, "requestFaceStickerById, id : " + id);
        return faceStickerService.fetchById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .onErrorReturn(FaceStickerManager::onStickerRequestError)
                .map(this::convertStickerBean);
    }

    private static FaceStickerListBean onStickerRequestError(Throwable e) throws Exception {
        Debugger.logError(TAG, "requestFilterById, onErrorReturn：" + e);
        return null;
    }

    /**
     * A null bean yields null instead of a saved entity.
     */
    private FaceStickerEntity convertStickerBean(FaceStickerListBean filterBean) throws Exception {
        if (filterBean == null) {
            Debugger.logError(TAG, "requestFilterById, filterBean is null");
            return null;
        }
        return saveStickerBean(filterBean);
    }

    public FaceStickerEntity getStickerById(int id) {
        return FaceStickerTableHelper.getInstance().getStickerById(id);
    }

    /**
     * The insert result is ignored here, whereas downloadFile treats a negative row id as failure.
     */
    private FaceStickerEntity saveStickerBean(FaceStickerListBean bean) {
        FaceStickerEntity faceStickerEntity = convertBeanToEntity(bean);
        FaceStickerTableHelper.getInstance().insert(faceStickerEntity);
        return faceStickerEntity;
    }

    /**
     * Merges a fresh bean with the stored row of the same id. With the same updateTime, the stored
     * download state and file path are kept. With a different updateTime and a stored file path,
     * the folder holding that file is deleted and state 0 with a null path is set. With no stored
     * path, or no stored row, state and path keep the new entity's defaults. categoryId comes from
     * the stored row, or is 0 when there is none.
     */
    private FaceStickerEntity convertBeanToEntity(FaceStickerListBean bean) {
        FaceStickerEntity oldEntity = FaceStickerTableHelper.getInstance().getStickerById(bean.getId());
        int categoryId = oldEntity != null ? oldEntity.getCategoryId() : 0;
        FaceStickerEntity entity = new FaceStickerEntity();
        if (oldEntity != null) {
            //新旧贴纸更新时间一致
            if (TextUtils.equals(oldEntity.getUpdateTime(), bean.getUpdateTime())) {
                Debugger.logDebug(TAG, "convertBean2Entity oldEntity.getFilePath() : " + oldEntity.getFilePath());
                entity.setDownloadState(oldEntity.getDownloadState());
                entity.setFilePath(oldEntity.getFilePath());
            } else {//新旧贴纸更新时间不一致，更新
                //存在旧贴纸，更新时删旧文件
                if (!TextUtils.isEmpty(oldEntity.getFilePath())) {
                    Debugger.logDebug(TAG, "convertBean2Entity update ");
                    // Deletes the whole parent folder of the stored file, not only the file
                    // itself.
                    FileUtil.deleteFile(new java.io.File(oldEntity.getFilePath()).getParent(), true);
                    entity.setDownloadState(0);
                    entity.setFilePath(null);
                }
            }
        }
        entity.setChName(bean.getChName());
        entity.setZhName(bean.getZhName());
        entity.setEnName(bean.getEnName());
        entity.setStickerId(bean.getId());
        entity.setCategoryId(categoryId);
        entity.setIconUrl(bean.getIconPath());
        entity.setPathwayIconUrl(bean.getPathwayIconPath());
        entity.setFileUrl(bean.getFilePath());
        // An empty version leaves the entity's default value in place instead of overwriting it.
        if (!TextUtil.isEmpty(bean.getVersion())) {
            entity.setVersion(bean.getVersion());
        }
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setDuration(bean.getDuration());

        return entity;
    }


    /**
     * Synchronized, so concurrent first callers share one instance. Every id is -1 and the state
     * is 2, the same state downloadFile sets after a successful download.
     */
    public synchronized FaceStickerEntity getNoneSticker() {
        if (noneSticker == null) {
            noneSticker = new FaceStickerEntity();
            noneSticker.setId(-1);
            noneSticker.setCategoryId(-1);
            noneSticker.setStickerId(-1);
            noneSticker.setDownloadState(2);
            noneSticker.setEnName("None");
            noneSticker.setZhName("无");
            noneSticker.setChName("無");
        }

        return noneSticker;
    }
}
