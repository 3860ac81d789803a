/*
 * Fetches filter metadata from the web service, reconciles it with the local filter table, and
 * downloads and unpacks filter archives. Network requests run on the io scheduler and their
 * results are mapped on the single scheduler. There, localizeEntityList or localizeEntity compares
 * each server record with the stored row of the same filter id and inserts, updates or keeps it,
 * with convertToEntity building the candidate entity. downloadFilter saves an entity's zip under a
 * name derived from its URL, unpacks it, records the first .png path and inserts the entity before
 * reporting to the caller's listener. Callers share one lazily created instance.
 */
package com.coloros.videoeditor.filter.repository;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.filter.api.FilterService;
import com.coloros.videoeditor.filter.data.FilterListBean;
import com.coloros.videoeditor.filter.data.FilterResponseData;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterRepository {

    private static final String TAG = "FilterRepository";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile FilterRepository sInstance;

    private FilterService mFilterService;

    /**
     * Private so getInstance is the only way to obtain the repository; the service proxy is built
     * once here and reused by every request.
     */
    private FilterRepository() {
        mFilterService = WebServiceFactory.getInstance().create(FilterService.class);
    }

    public static FilterRepository getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (FilterRepository.class) {
                if (sInstance == null) {
                    sInstance = new FilterRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据分类获取滤镜列表.
     *
     * @param filterCategoryId 分类ID
     * @param limit            请求的数量
     * @param offset           请求的偏移
     * @return 滤镜实体列表
     */
    public Single<List<FilterEntity>> requestFilterListByCategory(int filterCategoryId, int limit,
            int offset) {
        Debugger.logDebug(TAG, "requestFilterListByCategory, categoryId=" + filterCategoryId +
                ", num=" + limit + ", offset=" + offset);
        // The fetch is subscribed on the io pool, while onErrorReturn and the map that reads and
        // writes the filter table run on the single scheduler, off the caller's thread.
        return mFilterService.fetchByCategory(filterCategoryId, limit, offset)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .onErrorReturn(throwable -> onCategoryRequestError(throwable)).map(this::extractFilterList);
    }

    /**
     * Error handler for the category request: it logs the throwable and returns null in place of a
     * response.
     */
    private static FilterResponseData onCategoryRequestError(Throwable e) throws Exception {
        Debugger.logError(TAG, "requestFilterListByCategory, onErrorReturn : " + e);
        return null;
    }

    /**
     * A null response yields a new empty list; otherwise the beans are reconciled with the local
     * table, which may insert or update rows as a side effect.
     */
    private List extractFilterList(FilterResponseData filterResponseData) throws Exception {
        if (filterResponseData == null) {
            Debugger.logError(TAG, "requestFilterListByCategory, filterResponseData is null");
            return new ArrayList<>();
        }
        return localizeEntityList(filterResponseData.getFilterList());
    }

    /**
     * 根据滤镜ID获取滤镜实体.
     *
     * @param filterId 滤镜ID
     * @return 滤镜实体
     */
    public Single<FilterEntity> requestFilterById(int filterId) {
        Debugger.logDebug(TAG, "requestFilterById, id : " + filterId);
        // Same threading as the category request: fetch on io, then error handling and the table
        // work in extractFilterEntity on the single scheduler.
        return mFilterService.fetchById(filterId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single()).onErrorReturn(throwable -> onFilterByIdRequestError
                        (throwable)).map(this::extractFilterEntity);
    }

    private static FilterListBean onFilterByIdRequestError(Throwable e) throws Exception {
        Debugger.logError(TAG, "requestFilterById, onErrorReturn：" + e);
        return null;
    }

    /**
     * Returns null for a missing bean; otherwise localizeEntity inserts, updates or reuses the
     * stored row for that filter id.
     */
    private FilterEntity extractFilterEntity(FilterListBean filterBean) throws Exception {
        if (filterBean == null) {
            Debugger.logError(TAG, "requestFilterById, filterBean is null");
            return null;
        }
        return localizeEntity(filterBean);
    }

    /**
     * 下载滤镜资源.
     *
     * @param filterEntity   滤镜实体
     * @param fileDownloadListener 下载监听
     */
    public void downloadFilter(FilterEntity filterEntity, FileDownloadListener
            fileDownloadListener) {
        // Each early exit below calls the listener only if one was given, and no download is
        // started.
        if (filterEntity == null) {
            Debugger.logError(TAG, "downloadFilter, filterEntity is null");
            if (fileDownloadListener != null) {
                fileDownloadListener.onFailed(395);
            }
            return;
        }

        // An entity already marked downloaded is answered at once with its stored file path
        // through onErrorMessage, the same callback the success path below uses.
        if (filterEntity.isDownloaded()) {
            Debugger.logDebug(TAG, "downloadFilter, filterEntity is downloaded");
            if (fileDownloadListener != null) {
                fileDownloadListener.onErrorMessage(filterEntity.getFilePath());
            }
            return;
        }

        String downloadUrl = filterEntity.getFileUrl();
        // The zip is named by the MD5 hex of its URL, so one URL always maps to the same file in
        // filter/zip and, after unpacking, to the same folder under filter.
        final String fileName = EncryptUtils.md5HexOfString(downloadUrl);
        String dirPath = ResourceUtils.getDownloadPath("filter/zip");
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            Debugger.logError(TAG, "downloadFilter, fileName:" + fileName + ", zipRoot:" +
                    dirPath);
            if (fileDownloadListener != null) {
                fileDownloadListener.onFailed(393);
            }
            return;
        }

        // zipFile and fileName are final because the anonymous listener below reads them after the
        // download finishes.
        final File zipFile = new File(dirPath, fileName);
        DownloadManager.downloadWithDefaultTimeouts(downloadUrl, zipFile.getAbsolutePath(), new
                FileDownloadListener() {
                    @Override
                    public void onComplete(String savePath) {
                        if (fileDownloadListener != null) {
                            fileDownloadListener.onComplete(savePath);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (fileDownloadListener != null) {
                            fileDownloadListener.onProgress(progress);
                        }
                    }

                    @Override
                    public void onErrorMessage(String downloadPath) {
                        // This callback carries the downloaded file path; if nothing exists there,
                        // failure is reported before any unpacking.
                        if (!FileUtil.isPathExists(downloadPath)) {
                            if (fileDownloadListener != null) {
                                fileDownloadListener.onFailed(393);
                            }
                            return;
                        }

                        // Unpacks into filter/<hash>, where <hash> is the same name the zip had
                        // under filter/zip.
                        String completePath = ResourceUtils.getDownloadPath
                                ("filter") + File.separator + fileName;
                        boolean isUnzipped = ZipUtil.unZipFile(zipFile, completePath);

                        if (!isUnzipped) {
                            if (fileDownloadListener != null) {
                                fileDownloadListener.onFailed(385);
                            }
                            return;
                        } else {
                            // After a successful unpack the zip is deleted, then the folder's
                            // top-level entries are scanned in the order listFiles returns them.
                            FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
                            File[] subFile = new File(completePath).listFiles();
                            if (subFile != null && subFile.length > 0) {
                                for (File file : subFile) {
                                    // The first .png found becomes the entity's file path; the
                                    // entity gets download state 2 and is inserted, and the method
                                    // returns after this one file whatever the insert result.
                                    if (file.getName().endsWith(".png")) {
                                        String filePath = file.getAbsolutePath();
                                        Debugger.logDebug(TAG, "onFinish, file path : " +
                                                filePath);
                                        filterEntity.setFilePath(filePath);
                                        filterEntity.setDownloadState(2);
                                        // A negative insert result is reported as failure;
                                        // otherwise the caller receives the .png path through
                                        // onErrorMessage.
                                        if (FilterTableHelper.getInstance().insert(filterEntity) <
                                                0) {
                                            if (fileDownloadListener != null) {
                                                fileDownloadListener.onFailed(387);
                                            }
                                        } else {
                                            if (fileDownloadListener != null) {
                                                fileDownloadListener.onErrorMessage(filePath);
                                            }
                                        }
                                        return;
                                    } else {
                                        Debugger.logError(TAG, "onFinish, subFile path : " + file
                                                .getName());
                                    }
                                }
                            }
                        }

                        // Reached when the unpacked folder is empty, cannot be listed or holds no
                        // .png, reported with the same code as a failed unzip.
                        if (fileDownloadListener != null) {
                            fileDownloadListener.onFailed(385);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Download errors are forwarded with the code DownloadManager supplied.
                        Debugger.logError(TAG, "downloadFilter File errCode = " + errorCode);
                        if (fileDownloadListener != null) {
                            fileDownloadListener.onFailed(errorCode);
                        }
                    }
                });
    }

    /**
     * Returns one entity per bean in server order, collecting new and changed rows so they are
     * written in two batch calls at the end. Example: beans for ids 5, 6 and 7, where 5 is not
     * stored, 6 has a new version and 7 matches; the result is [new 5, new 6 carrying the stored
     * row id, stored 7], insertAll gets 5 and updateAll gets 6.
     */
    private List<FilterEntity> localizeEntityList(List<FilterListBean> filterBeanList) {
        if (filterBeanList == null || filterBeanList.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, filterBeanList is empty");
            return new ArrayList<>();
        }

        List<FilterEntity> result = new ArrayList<>();
        List<FilterEntity> insert = new ArrayList<>();
        List<FilterEntity> update = new ArrayList<>();

        for (FilterListBean filterListBean : filterBeanList) {
            FilterEntity filterEntity = convertToEntity(filterListBean);
            FilterEntity target = FilterTableHelper.getInstance().getFilterById(filterListBean
                    .getId());
            if (target == null) {
                result.add(filterEntity);
                insert.add(filterEntity);
                continue;
            }

            // Rows flagged built-in are returned as stored and never replaced by server data,
            // whatever the version.
            if (target.getIsBuiltin() == 1) {
                result.add(target);
                continue;
            }

            // A different version or publish time marks the stored filter stale: the folder
            // holding its old file is deleted, and the fresh entity takes the stored row id so
            // updateAll overwrites that row.
            if (!TextUtils.equals(target.getVersion(), filterListBean.getVersion()) || !TextUtils
                    .equals(target.getUpdateTime(), filterListBean.getPublishTime())) {
                if (!TextUtils.isEmpty(target.getFilePath())) {
                    File targetFile = new File(target.getFilePath());
                    FileUtil.deleteFile(targetFile.getParent(), true);
                }
                filterEntity.setId(target.getId());
                result.add(filterEntity);
                update.add(filterEntity);
                continue;
            }

            result.add(target);
        }

        if (!insert.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, insert.size : " + insert.size());
            FilterTableHelper.getInstance().insertAll(insert);
        }

        if (!update.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, update.size : " + update.size());
            FilterTableHelper.getInstance().updateAll(update);
        }
        return result;
    }

    /**
     * Single-bean form of localizeEntityList, but without the built-in check, so a stored built-in
     * row with a different version or publish time is updated too.
     */
    private FilterEntity localizeEntity(FilterListBean filterBean) {
        if (filterBean == null) {
            Debugger.logError(TAG, "localizeEntity, filterBean is null");
            return null;
        }

        FilterEntity filterEntity = convertToEntity(filterBean);
        FilterEntity target = FilterTableHelper.getInstance().getFilterById(filterBean.getId());
        if (target == null) {
            FilterTableHelper.getInstance().insert(filterEntity);
            return filterEntity;
        }

        if (TextUtils.equals(target.getVersion(), filterBean.getVersion()) && TextUtils.equals
                (target.getUpdateTime(), filterBean.getPublishTime())) {
            return target;
        }

        if (!TextUtils.isEmpty(target.getFilePath())) {
            File targetFile = new File(target.getFilePath());
            FileUtil.deleteFile(targetFile.getParent(), true);
        }
        filterEntity.setId(target.getId());
        FilterTableHelper.getInstance().update(filterEntity);

        return filterEntity;
    }

    /**
     * The bean's file and icon paths become the entity's download URLs and its publish time
     * becomes updateTime, the value the version checks compare against. The row id is not set
     * here; callers copy it from the stored row when updating.
     */
    private FilterEntity convertToEntity(FilterListBean filterListBean) {
        FilterEntity filterEntity = new FilterEntity();
        filterEntity.setFilterId(filterListBean.getId());
        filterEntity.setZhName(filterListBean.getZhName());
        filterEntity.setChName(filterListBean.getChName());
        filterEntity.setEnName(filterListBean.getEnName());
        filterEntity.setFileUrl(filterListBean.getFilePath());
        filterEntity.setIconUrl(filterListBean.getIconPath());
        filterEntity.setVersion(filterListBean.getVersion());
        filterEntity.setUpdateTime(filterListBean.getPublishTime());
        filterEntity.setCategoryId(filterListBean.getCategoryId());
        return filterEntity;
    }
}
