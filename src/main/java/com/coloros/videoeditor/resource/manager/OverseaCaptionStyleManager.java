/*
 * Keeps a local cache of overseas caption styles in step with the server and downloads each
 * style's icon or style package. A request maps server SubtitleVO records to CaptionStyleEntity
 * objects, keeping local download data for unchanged entries. It then merges them into the oversea
 * caption table in one transaction, deleting rows and files the server no longer lists and also
 * writing the general caption style table. Results reach callers only through the shared loading
 * listener, which turns entities into beans. Downloads name files by the md5 of their URL, unpack
 * style packages, and record paths and download state in both tables.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListenerProxy;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.OverseaCaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Oversea Caption Style Manager.
 */
public class OverseaCaptionStyleManager extends BaseResourceManager<CaptionStyleEntity, List<SubtitleVO>> {
    private static final String TAG = "OverseaCaptionStyleManager";

    /**
     * Subtitle type values, compared after Integer.parseInt with
     * CaptionStyleEntity.getSubtitleType() in downloadStyleFile: type 2 files go under the
     * captionLace download directory, type 3 under captionFont, and every other type under
     * captionStyle.
     */
    private static final String SUBTITLE_TYPE_2 = "2";
    private static final String SUBTITLE_TYPE_3 = "3";

    /**
     * Key of the last request time
     */
    protected static final String KEY_LAST_REQUEST_TIME = "oversea_key_caption_style_last_request_time";

    /**
     * Receives loading results and errors and converts entities to beans. It is stored wrapped in
     * OnCaptionStyleLoadingListenerProxy and can be set to null by clearLoadingListener while a
     * request is still running, which is why every use below checks it for null first.
     */
    private OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> mLoadingListener;
    // double-checked locking
    private static volatile OverseaCaptionStyleManager sIntance;

    /**
     * get instance
     *
     * @return obj
     */
    public static OverseaCaptionStyleManager getInstance() {
        // The first null check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each building an instance.
        if (sIntance == null) {
            synchronized (OverseaCaptionStyleManager.class) {
                if (sIntance == null) {
                    sIntance = new OverseaCaptionStyleManager();
                }
            }
        }
        return sIntance;
    }

    private OverseaCaptionStyleManager() {
        super(3, KEY_LAST_REQUEST_TIME);
    }

    /**
     * Forwards isOnlyLoadCache as the applyParams flag and passes a null subtitle type, so the
     * sync compares and may delete local rows of every type.
     */
    @Override
    public String buildQueryString(final Map<String, String> params, boolean isOnlyLoadCache) {
        return requestNetworkResource(params, isOnlyLoadCache, null);
    }

    /**
     * Requests the caption styles from the server, optionally of one subtitle type.
     */
    public String requestNetworkResource(final Map<String, String> params,
                                         final boolean applyParams, String subtitleType) {
        // When isFlagTwo() is false no request is made: the listener gets error 652 and the method
        // returns at once.
        if (!isFlagTwo()) {
            if (mLoadingListener != null) {
                mLoadingListener.onLoadingError(652);
            }
            return null;
        }
        Debugger.logDebug(TAG, "requestNetworkResource: request caption style");
        // Captured before the call so onSuccess can store the elapsed milliseconds in params;
        // params must be a mutable map, since both callbacks write into it.
        final long startTime = System.currentTimeMillis();
        NetServiceApi.getAllOverseasSubtitles(subtitleType, new AppResultCallback<HttpResponseData<List<SubtitleVO>>>() {
            @Override
            public void onSuccess(HttpResponseData<List<SubtitleVO>> serMusicBean) {
                // Record how long the list request took
                params.put("list_request_time", String.valueOf(System.currentTimeMillis() - startTime));
                // A null response or null payload is reported as error 641, and nothing in the
                // database changes.
                if (serMusicBean == null || serMusicBean.getData() == null) {
                    Debugger.logError(TAG, "ResponseData is null");
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingError(641);
                    }
                    return;
                }

                List<SubtitleVO> songListBeanList = serMusicBean.getData();
                if (songListBeanList == null) {
                    Debugger.logError(TAG, "songListBeanList is null");
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingError(641);
                    }
                    return;
                }
                // Conversion and merge share one transaction: if toEntities or syncDatabase
                // throws, setTransactionSuccessful is skipped and the finally block still ends the
                // transaction. Passing the requested type as typeFilter limits deletions to rows
                // of that type.
                try {
                    ResourceDatabaseHelper.getInstance().beginTransaction();
                    // transform the data to entity
                    List<CaptionStyleEntity> resourceEntities = toEntities(songListBeanList, 0);
                    // sync data to database
                    syncDatabase(resourceEntities, -1, subtitleType);
                    ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                } finally {
                    ResourceDatabaseHelper.getInstance().endTransaction();
                }
                // filter the data by type
                List<CaptionStyleEntity> resources = getEntities(subtitleType);
                // The list given to the listener is re-read from the oversea table after the
                // merge, not taken from the response, so it carries each row's stored paths and
                // download state.
                if (resources == null) {
                    resources = new ArrayList<>();
                }
                List<CaptionStyleBean> captionStyleBeans = new ArrayList<>(resources.size());
                // The listener's convert turns each entity into a bean and null results are
                // dropped; with no listener the list stays empty.
                for (CaptionStyleEntity nxEntity : resources) {
                    if (mLoadingListener == null) {
                        continue;
                    }
                    CaptionStyleBean bean = mLoadingListener.convert(nxEntity);
                    if (bean != null) {
                        captionStyleBeans.add(bean);
                    }
                }
                if (mLoadingListener != null) {
                    // Success is reported with code 128 and the converted list, which may be
                    // empty.
                    mLoadingListener.onLoadingFinish(128, captionStyleBeans);
                }
                // With applyParams true the params go to applyParams, whose override in this class
                // does nothing.
                if (applyParams) {
                    applyParams(params);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logError(TAG, "getSongs code = " + code + " , msg = " + msg);
                // On a network error params gets is_normal set to "1" and the listener receives
                // the server's code unchanged; the local tables are left as they were.
                params.put("is_normal", String.valueOf(1));
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingError(code);
                }
            }
        });

        // The outcome always arrives through the listener; the returned query string is always
        // null.
        return null;
    }

    /**
     * Builds one CaptionStyleEntity per server record, with sortPosition set to the record's index
     * so server order is kept. Local paths and download state carry over when the stored row has
     * the same updateTime or the same style URL; if both differ, state is reset to 0. Example:
     * stored "a"/"u", server "b"/"u" keeps paths and state; server "b"/"v" gives state 0 and no
     * paths. A null list returns null.
     */
    protected List<CaptionStyleEntity> toEntities(List<SubtitleVO> templateListBean, int themeId) {
        List<CaptionStyleEntity> nxEntities = null;
        if (templateListBean == null) {
            Debugger.logError(TAG, "templateListBean is null");
            return null;
        }

        nxEntities = new ArrayList<>();
        CaptionStyleEntity currentNxEntity;
        for (int i = 0; i < templateListBean.size(); i++) {
            final SubtitleVO templateBean = templateListBean.get(i);
            Debugger.logDebug(TAG, "templateBean = " + templateBean);
            currentNxEntity = new CaptionStyleEntity();
            currentNxEntity.setId(templateBean.getId());
            currentNxEntity.setSubtitleId(templateBean.getSubtitleId());
            currentNxEntity.setSubtitleName(templateBean.getSubtitleName());
            currentNxEntity.setIconUrl(templateBean.getImageUrl());
            currentNxEntity.setEnIconUrl(templateBean.getEnIconPath());
            currentNxEntity.setStyleUrl(templateBean.getStylePath());
            currentNxEntity.setSortPosition(i);
            currentNxEntity.setRelatedFunction(templateBean.getRelatedFunction());
            currentNxEntity.setUpdateTime(templateBean.getUpdateTime());
            currentNxEntity.setSubtitleType(templateBean.getSubtitleType());
            // Both tables are queried by subtitleId for every record before deciding which row
            // supplies the old download data.
            OverseaCaptionStyleEntity oldOverseaEntity =
                    OverseaCaptionStyleTableHelper.getInstance().getEntityById(templateBean.getSubtitleId());
            CaptionStyleEntity oldNxEntity = CaptionStyleTableHelper.getInstance().getStyleById(templateBean.getSubtitleId());
            // The oversea table takes precedence; the general caption table row is used only when
            // the oversea table has no row for this id.
            if (oldOverseaEntity != null) {
                if (!(TextUtils.equals(templateBean.getUpdateTime(), oldOverseaEntity.getUpdateTime())
                        || TextUtils.equals(templateBean.getStylePath(), oldOverseaEntity.getStyleUrl()))) {
                    Debugger.logDebug(TAG, "localizeData: oldNxEntity,will delete downloaded files. "
                            + "new updateTime:" + templateBean.getUpdateTime()
                            + ",old updateTime:" + oldOverseaEntity.getUpdateTime()
                            + ",new styleUrl:" + templateBean.getStylePath()
                            + "\nold styleUrl:" + oldOverseaEntity.getStyleUrl());
                    currentNxEntity.setDownloadState(0);
                } else {
                    Debugger.logDebug(TAG, "localizeData,oldEntity = " + oldOverseaEntity);
                    currentNxEntity.setZipFilePath(oldOverseaEntity.getZipFilePath());
                    currentNxEntity.setDirFilePath(oldOverseaEntity.getDirFilePath());
                    currentNxEntity.setDownloadState(oldOverseaEntity.getDownloadState());
                }
            } else if (oldNxEntity != null) {
                if (!(TextUtils.equals(templateBean.getUpdateTime(), oldNxEntity.getUpdateTime())
                        || TextUtils.equals(templateBean.getStylePath(), oldNxEntity.getStyleUrl()))) {
                    Debugger.logDebug(TAG, "localizeData: oldNxEntity,will delete downloaded files. "
                            + "new updateTime:" + templateBean.getUpdateTime()
                            + ",old updateTime:" + oldNxEntity.getUpdateTime()
                            + ",new styleUrl:" + templateBean.getStylePath()
                            + "\nold styleUrl:" + oldNxEntity.getStyleUrl());
                    currentNxEntity.setDownloadState(0);
                } else {
                    Debugger.logDebug(TAG, "localizeData,oldNxEntity : " + oldNxEntity);
                    currentNxEntity.setZipFilePath(oldNxEntity.getZipFilePath());
                    currentNxEntity.setDirFilePath(oldNxEntity.getDirFilePath());
                    currentNxEntity.setDownloadState(oldNxEntity.getDownloadState());
                }
            }
            Debugger.logDebug(TAG, "currentEntity = " + currentNxEntity);
            nxEntities.add(currentNxEntity);
        }
        return nxEntities;
    }

    /**
     * Filter data
     *
     * @param resources data to filter
     * @return always null
     */
    @Override
    protected List<CaptionStyleEntity> filterResources(List<CaptionStyleEntity> resources) {
        return null;
    }

    /**
     * Oversea extensions
     *
     * @param rawData   Data from API
     * @param subtitleType See {@link CaptionStyleEntity#getSubtitleType()}
     */
    @Override
    protected List<CaptionStyleEntity> filterResourcesByType(List<CaptionStyleEntity> rawData, int subtitleType) {
        // Each raw entity is used only for its subtitleId. The returned entity is rebuilt from the
        // stored oversea row, so paths and download state come from the database, and entities
        // with no stored row are left out. Order follows rawData.
        List<CaptionStyleEntity> oversea = new ArrayList<>();
        if (rawData != null) {
            for (CaptionStyleEntity entity : rawData) {
                final OverseaCaptionStyleEntity cse = OverseaCaptionStyleTableHelper
                        .getInstance().getEntityById(entity.getSubtitleId());
                if (cse != null) {
                    oversea.add(toCaptionStyleEntity(cse));
                }
            }
        }
        return oversea;
    }

    /**
     * Merges apiData into the oversea table across all subtitle types, since typeFilter is null;
     * syncDatabase always returns null, so this does too.
     */
    @Override
    protected List<CaptionStyleEntity> pageResources(List<CaptionStyleEntity> apiData, int subtitleType) {
        return syncDatabase(apiData, subtitleType, null);
    }

    /**
     * Judge whether to request the server for data
     *
     * @return true if request, otherwise false
     */
    @Override
    public boolean checkUpdate(boolean ignoreLimit) {
        // Returns true whatever ignoreLimit is.
        return true;
    }

    /**
     * Discard invalid cache data and update existing data in the cache
     */
    protected List<CaptionStyleEntity> syncDatabase(List<CaptionStyleEntity> resultSet,
                                                    int subtitleType, String typeFilter) {
        new ArrayList<>();
        List<OverseaCaptionStyleEntity> captionStyleEntity;
        // A null or empty typeFilter compares every local row, so local rows of any type that the
        // response lacks are deleted. A type string compares only rows of that type and leaves
        // other types untouched. A non-numeric typeFilter throws NumberFormatException.
        if (TextUtil.isEmpty(typeFilter)) {
            captionStyleEntity = OverseaCaptionStyleTableHelper.getInstance().getAll();
        } else {
            captionStyleEntity = OverseaCaptionStyleTableHelper.getInstance()
                    .getListByType(Integer.parseInt(typeFilter));
        }
        // Both lists are sorted in place, so the caller's resultSet is reordered and must not be
        // null. The loop below is a merge walk keyed by subtitleId.hashCode(), and it relies on
        // the sort order agreeing with those hash comparisons.
        Collections.sort(captionStyleEntity);
        Collections.sort(resultSet);
        int i = 0;
        int j = 0;
        // Example with subtitleId hashes local [10, 20, 30] and server [20, 25]: 10 < 20 deletes
        // local 10; 20 equals 20 and, if compareTo gives 0, updates it and advances both; 30 > 25
        // inserts 25; the server list is then used up, so local 30 is deleted.
        while (i < captionStyleEntity.size()) {
            OverseaCaptionStyleEntity nativeResource = captionStyleEntity.get(i);
            // Once the server list is exhausted, every remaining local row is deleted together
            // with its zip file and unpacked directory. The inner loop drives i to the end, so the
            // continue leaves the while loop.
            if (j >= resultSet.size()) {
                // No more server entries: delete the remaining local ones
                for (; i < captionStyleEntity.size(); i++) {
                    nativeResource = captionStyleEntity.get(i);
                    Debugger.logDebug(TAG, "removeInvalidEntity: will delete left:"
                            + nativeResource.getSubtitleId());
                    FileUtil.deleteFile(nativeResource.getZipFilePath(), true);
                    FileUtil.deleteFile(nativeResource.getDirFilePath(), true);
                    OverseaCaptionStyleTableHelper.getInstance().delete(nativeResource);
                }
                continue;
            }
            CaptionStyleEntity webResource = resultSet.get(j);
            // A local id hashing below the current server id has no server counterpart in sorted
            // order, so its files and row are removed and only i advances.
            if (nativeResource.getSubtitleId().hashCode() < webResource.getSubtitleId().hashCode()) {
                Debugger.logDebug(TAG, "removeInvalidEntity: will delete normal:"
                        + nativeResource.getSubtitleId());
                // Delete directly from database
                FileUtil.deleteFile(nativeResource.getZipFilePath(), true);
                FileUtil.deleteFile(nativeResource.getDirFilePath(), true);
                OverseaCaptionStyleTableHelper.getInstance().delete(nativeResource);
                i++;
                continue;
            } else if (nativeResource.getSubtitleId().hashCode() > webResource.getSubtitleId().hashCode()) {
                // There is no such local data, insert it
                Debugger.logDebug(TAG, "removeInvalidEntity: will insert normal:"
                        + webResource.getSubtitleId());
                // This server entry has no local row, so it is inserted into both the oversea and
                // the general caption tables. Only j advances, so the same local row is compared
                // again.
                OverseaCaptionStyleTableHelper.getInstance().insert(toOverseaEntity(webResource));
                CaptionStyleTableHelper.getInstance().insert(webResource);
                j++;
                continue;
            }
            // Equal hashes are settled by OverseaCaptionStyleEntity.compareTo against the
            // converted server entity: below zero deletes the local row and keeps j, zero updates,
            // above zero inserts the server entry and keeps i.
            if (nativeResource.compareTo(toOverseaEntity(webResource)) < 0) {
                Debugger.logDebug(TAG, "removeInvalidEntity: will delete equals:"
                        + nativeResource.getSubtitleId());
                FileUtil.deleteFile(nativeResource.getZipFilePath(), true);
                FileUtil.deleteFile(nativeResource.getDirFilePath(), true);
                OverseaCaptionStyleTableHelper.getInstance().delete(nativeResource);
                i++;
            } else if (nativeResource.compareTo(toOverseaEntity(webResource)) == 0) {
                Debugger.logDebug(TAG, "removeInvalidEntity: will update normal:"
                        + webResource.getSubtitleId());
                // On a match the oversea row is overwritten from the server entity, including the
                // paths and download state toEntities carried over; the general table is updated
                // only if it already holds that id.
                OverseaCaptionStyleTableHelper.getInstance().update(toOverseaEntity(webResource));
                updateCaptionStyle(webResource);
                i += 1;
                j += 1;
            } else {
                Debugger.logDebug(TAG, "removeInvalidEntity: will insert equals:"
                        + webResource.getSubtitleId());
                OverseaCaptionStyleTableHelper.getInstance().insert(toOverseaEntity(webResource));
                CaptionStyleTableHelper.getInstance().insert(webResource);
                j++;
            }
        }
        // Server entries left after all local rows are consumed are new and go into both tables.
        for (; j < resultSet.size(); j++) {
            CaptionStyleEntity webResource = resultSet.get(j);
            Debugger.logDebug(TAG, "removeInvalidEntity: will insert left:"
                    + webResource.getSubtitleId());
            OverseaCaptionStyleTableHelper.getInstance().insert(toOverseaEntity(webResource));
            CaptionStyleTableHelper.getInstance().insert(webResource);
        }
        // The merged result is not returned; callers read the tables again, as
        // requestNetworkResource does through getEntities.
        return null;
    }

    /**
     * {@link #downloadStyleFile}
     */
    public String downloadStyle(CaptionStyleEntity nxEntity, int downloadType, FileDownloadListener listener) {
        // Calls downloadStyleFile with corectDB false, so the finished download is written as an
        // update of the oversea row and an upsert of the general row.
        return downloadStyleFile(nxEntity, downloadType, listener, false);
    }

    /**
     * Writes to the general caption table only when it already has a row for the subtitleId;
     * otherwise nothing is written there.
     */
    private void updateCaptionStyle(CaptionStyleEntity nxEntity) {
        CaptionStyleEntity captionStyleEntity = CaptionStyleTableHelper.getInstance().getStyleById(nxEntity.getSubtitleId());
        if (captionStyleEntity != null) {
            CaptionStyleTableHelper.getInstance().update(nxEntity);
        }
    }

    /**
     * Upsert into the general caption table: update when a row with the subtitleId exists, insert
     * otherwise.
     */
    private void saveOrUpdateCaptionStyle(CaptionStyleEntity nxEntity) {
        CaptionStyleEntity captionStyleEntity = CaptionStyleTableHelper.getInstance().getStyleById(nxEntity.getSubtitleId());
        if (captionStyleEntity != null) {
            CaptionStyleTableHelper.getInstance().update(nxEntity);
        } else {
            CaptionStyleTableHelper.getInstance().insert(nxEntity);
        }
    }

    /**
     * A download is needed while the state lacks the type's bit (1 icon, 2 style file).
     */
    private static boolean needDownload(int downState, int downloadType) {
        // Example: state 1 with type 2 gives 1 & 2 = 0, which is not 2, so the style file is
        // needed; state 3 with type 2 gives 2, so nothing is downloaded.
        return (downState & downloadType) != downloadType;
    }

    /**
     * Downloads the icon (downloadType 1) or style package (2) of one entity, then records local
     * paths and state in both tables. Each failure goes to listener.onFailed with a code, and the
     * method returns null. On success the path arrives through onErrorMessage, which this flow
     * uses as its finish callback. Otherwise the return value is whatever downloadFile returns.
     */
    public String downloadStyleFile(CaptionStyleEntity nxEntity, int downloadType, FileDownloadListener listener, boolean corectDB) {
        if (nxEntity == null) {
            Debugger.logError(TAG, "captionStyleEntity is null!");
            if (listener != null) {
                listener.onFailed(651);
            }
            return null;
        }
        final int downState = nxEntity.getDownloadState();
        // A negative download state is rejected with 647 before any URL is chosen.
        if (downState < 0) {
            if (listener != null) {
                listener.onFailed(647);
            }
            return null;
        }
        // Already downloaded: the stored zip path is reported through onErrorMessage at once
        // without touching the network, even when downloadType is 1.
        if (!needDownload(downState, downloadType)) {
            if (listener != null) {
                listener.onErrorMessage(nxEntity.getZipFilePath());
            }
            return null;
        }

        // 选取要下载的类型
        String needDownloadPath;
        // Only types 1 and 2 map to a URL; any other value fails with 646.
        if (downloadType == 1) {
            needDownloadPath = nxEntity.getIconUrl();
        } else if (downloadType == 2) {
            needDownloadPath = nxEntity.getStyleUrl();
        } else {
            Debugger.logError(TAG, "Error downloadFile type = " + downloadType);
            if (listener != null) {
                listener.onFailed(646);
            }
            return null;
        }

        // 如果下载路径为空，直接返回空
        final String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir)) {
            if (listener != null) {
                listener.onFailed(649);
            }
            Debugger.logError(TAG, "Error downloadFile filesDir is null, type = "
                    + downloadType);
            return null;
        }

        // The file name is the md5 hex of the source URL plus ".cs" when the URL ends that way, so
        // the same URL always maps to the same file name.
        String destPathTail = needDownloadPath;
        destPathTail = EncryptUtils.md5HexOfString(destPathTail);
        if (needDownloadPath != null && needDownloadPath.endsWith(".cs")) {
            destPathTail = destPathTail + ".cs";
        }
        String captionLaceName = "captionLace";
        String captionFontName = "captionFont";
        String captionSubDir = "captionStyle";
        // The download subdirectory depends on the entity's subtitle type, compared as an int.
        if (nxEntity.getSubtitleType() == Integer.parseInt(SUBTITLE_TYPE_2)) {
            captionSubDir = captionLaceName;
        } else if (nxEntity.getSubtitleType() == Integer.parseInt(SUBTITLE_TYPE_3)) {
            captionSubDir = captionFontName;
        }
        File destFile = new File(ResourceUtils.getDownloadPath(captionSubDir), destPathTail);
        Debugger.logDebug(TAG, "start download :" + destFile.getAbsolutePath());
        // Progress restarts at 0 for each attempt, and onFailed sets it to -1.
        nxEntity.setProgress(0);
        // The wrapper passes progress and completion through unchanged and intercepts the finished
        // path to unpack and store it before reporting.
        return downloadFile(needDownloadPath, destFile.getAbsolutePath(),
                new FileDownloadListener() {

                    @Override
                    public void onProgress(int progress) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }

                    @Override
                    public void onErrorMessage(String destFilePath) {
                        Debugger.logDebug(TAG, "download finish :" + destFilePath);
                        // 在数据库保存下载好的文件路径
                        File destFile = new File(destFilePath);
                        // The reported path must exist on disk; otherwise 649 is sent and nothing
                        // is stored.
                        if (!FileUtil.isPathExists(destFilePath)) {
                            Debugger.logError(TAG, "downloadNormal destFilePath is invalid!");
                            if (listener != null) {
                                listener.onFailed(649);
                            }
                            return;
                        }
                        // 存储到数据库
                        long insertCount = 0;
                        try {
                            ResourceDatabaseHelper.getInstance().beginTransaction();
                            // 获取zip解压目录
                            String destDirFilePath = getTemplateZipPath(destFile.getName());
                            // Only style packages are unpacked, into the directory from
                            // getTemplateZipPath. A null directory or a failed unzip sends 648 and
                            // returns from inside the try, so the finally ends the transaction
                            // without setTransactionSuccessful, and the entity's fields stay
                            // unchanged.
                            if (downloadType == 2 && (TextUtils.isEmpty(destDirFilePath)
                                    || !ZipUtil.unZipFile(destFile, destDirFilePath))) {
                                if (listener != null) {
                                    listener.onFailed(648);
                                }
                                return;
                            }
                            // For an icon, the entity's iconUrl is replaced by the local file
                            // path; a style keeps its URL and gains zip and directory paths. The
                            // passed entity is changed in place, so the caller sees these values.
                            if (downloadType == 1) {
                                nxEntity.setIconUrl(destFilePath);
                            } else if (downloadType == 2) {
                                nxEntity.setZipFilePath(destFilePath);
                                nxEntity.setDirFilePath(destDirFilePath);
                            }
                            nxEntity.updateDownloadState(downloadType);
                            // With corectDB true both tables receive inserts; otherwise the
                            // oversea row is updated and the general row upserted. Only the
                            // oversea write's result is checked below.
                            if (corectDB) {
                                insertCount = OverseaCaptionStyleTableHelper.getInstance().insert(toOverseaEntity(nxEntity));
                                CaptionStyleTableHelper.getInstance().insert(nxEntity);
                            } else {
                                insertCount = OverseaCaptionStyleTableHelper.getInstance().update(toOverseaEntity(nxEntity));
                                saveOrUpdateCaptionStyle(nxEntity);
                            }
                            ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                        } finally {
                            ResourceDatabaseHelper.getInstance().endTransaction();
                        }
                        // A negative count from the oversea write is reported as 642 after the
                        // transaction has already been marked successful and ended.
                        if (insertCount < 0) {
                            if (listener != null) {
                                listener.onFailed(642);
                            }
                            Debugger.logError(TAG, "downloadNormal update data failed!");
                            return;
                        }
                        if (listener != null) {
                            listener.onErrorMessage(destFilePath);
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        // 设置下载失败
                        nxEntity.setProgress(-1);
                        Debugger.logError(TAG, "downloadNormal File errCode = " + errCode);
                        if (listener != null) {
                            listener.onFailed(errCode);
                        }
                    }

                    @Override
                    public void onComplete(String pathName) {
                        // Passed through as is; the database work happens in onErrorMessage, not
                        // here.
                        if (listener != null) {
                            listener.onComplete(pathName);
                        }
                    }
                });
    }

    /**
     * 根据压缩包的文件名称获取解压路径
     *
     * @param zipFileName 压缩包的文件名称
     * @return 路径
     */
    public static String getTemplateZipPath(String zipFileName) {
        // Returns null when the application context, the name or the files directory is missing.
        // Example: name "abc.cs" gives <filesDir>/resource/captionStyle/zip/abc.cs, the same
        // parent directory for every subtitle type, unlike the download subdirectories.
        final Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "getTemplateZipPath context is null, zipName = "
                    + zipFileName);
            return null;
        }

        if (TextUtils.isEmpty(zipFileName)) {
            Debugger.logError(TAG, "getTemplateZipPath zipName is null");
            return null;
        }

        String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir)) {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null, zipName = "
                    + zipFileName);
            return null;
        }

        String zipDir = filesDir + File.separator + "resource" + File.separator
                + "captionStyle" + File.separator + "zip"
                + File.separator + zipFileName;
        return zipDir;
    }

    /**
     * Reads cached styles of one type through AsyncDbCommand and hands them to
     * listener.onCacheLoaded, so listener must not be null. subtitleType must be a numeric string,
     * because Integer.parseInt runs inside the query. Each bean carries only its entity, rebuilt
     * from the oversea row.
     */
    public void loadCachedStyles(final String subtitleType,
                                 final CaptionStyleManager.OnGetCacheListener listener) {
        AsyncDbCommand asyn =
                new AsyncDbCommand() {

                    protected List<CaptionStyleBean> queryCaptionStyleBeans() {
                        List<OverseaCaptionStyleEntity> luts = new ArrayList<>();
                        List<OverseaCaptionStyleEntity> cselist = OverseaCaptionStyleTableHelper
                                .getInstance().getListByType(Integer.parseInt(subtitleType));
                        // A null list from the table is treated as empty.
                        if (cselist != null) {
                            luts.addAll(cselist);
                        }
                        List<CaptionStyleBean> beans = new ArrayList<>(luts.size());
                        for (OverseaCaptionStyleEntity lut : luts) {
                            CaptionStyleBean bean = new CaptionStyleBean();
                            bean.setEntity(toCaptionStyleEntity(lut));
                            beans.add(bean);
                        }
                        return beans;
                    }

                    @Override
                    protected Object executeQuery() {
                        return queryCaptionStyleBeans();
                    }
                };
        asyn.setCallback(new DaoResultCallback<List<CaptionStyleBean>>() {
            @Override
            public void onResult(List<CaptionStyleBean> oversea) {
                listener.onCacheLoaded(oversea);
            }
        }).execute();
    }

    /**
     * Return ALL the cached styles
     *
     * @return A list of captionStyleEntities {@link CaptionStyleEntity}
     */
    @Override
    public List<CaptionStyleEntity> getResourceList() {
        // Covers every subtitle type; a null table result yields an empty list, never null.
        List<OverseaCaptionStyleEntity> caption = OverseaCaptionStyleTableHelper.getInstance().getAll();
        List<CaptionStyleEntity> cselist = new ArrayList<>();
        if (caption != null) {
            for (OverseaCaptionStyleEntity lut : caption) {
                cselist.add(toCaptionStyleEntity(lut));
            }
        }
        return cselist;
    }

    /**
     * Get the full data in the cache
     *
     * @param subtitleType See {@link CaptionStyleEntity#getSubtitleType()}
     */
    public List<CaptionStyleEntity> getEntities(String subtitleType) {
        List<CaptionStyleEntity> cselist = new ArrayList<>();
        List<OverseaCaptionStyleEntity> luts;
        // An empty type returns rows of all types; otherwise the type must parse as an int or
        // Integer.parseInt throws. The returned list is never null.
        if (TextUtil.isEmpty(subtitleType)) {
            luts = OverseaCaptionStyleTableHelper.getInstance().getAll();
        } else {
            luts = OverseaCaptionStyleTableHelper.getInstance()
                    .getListByType(Integer.parseInt(subtitleType));
        }
        if (luts != null) {
            for (OverseaCaptionStyleEntity lut : luts) {
                cselist.add(toCaptionStyleEntity(lut));
            }
        }
        return cselist;
    }

    /**
     * setOnCaptionStyleLoadingListener
     *
     * @param listener listener
     */
    public void setLoadingListener(
            OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> listener) {
        // Each call replaces the previous listener for all later callbacks, including those of
        // requests already in flight.
        mLoadingListener = new OnCaptionStyleLoadingListenerProxy(listener);
    }

    /**
     * Clean up the callback
     */
    public void clearLoadingListener() {
        // Callbacks of a request still running then skip all listener calls.
        mLoadingListener = null;
    }

    /**
     * Copies the same 14 fields that toOverseaEntity copies back, so the two forms stay
     * interchangeable; a new field must be added to both methods.
     */
    private CaptionStyleEntity toCaptionStyleEntity(OverseaCaptionStyleEntity lut) {
        CaptionStyleEntity entity = new CaptionStyleEntity();
        entity.setId(lut.getId());
        entity.setDirFilePath(lut.getDirFilePath());
        entity.setDownloadState(lut.getDownloadState());
        entity.setEnIconUrl(lut.getEnIconUrl());
        entity.setIconUrl(lut.getIconUrl());
        entity.setProgress(lut.getProgress());
        entity.setRelatedFunction(lut.getRelatedFunction());
        entity.setStyleUrl(lut.getStyleUrl());
        entity.setSortPosition(lut.getSortPosition());
        entity.setSubtitleId(lut.getSubtitleId());
        entity.setSubtitleName(lut.getSubtitleName());
        entity.setUpdateTime(lut.getUpdateTime());
        entity.setZipFilePath(lut.getZipFilePath());
        entity.setSubtitleType(lut.getSubtitleType());
        return entity;
    }

    /**
     * Used for every write to the oversea table; progress is copied too, so an entity's in-memory
     * progress is stored with the row.
     */
    private OverseaCaptionStyleEntity toOverseaEntity(CaptionStyleEntity entity) {
        OverseaCaptionStyleEntity oe = new OverseaCaptionStyleEntity();
        oe.setDownloadState(entity.getDownloadState());
        oe.setId(entity.getId());
        oe.setDirFilePath(entity.getDirFilePath());
        oe.setEnIconUrl(entity.getEnIconUrl());
        oe.setIconUrl(entity.getIconUrl());
        oe.setProgress(entity.getProgress());
        oe.setRelatedFunction(entity.getRelatedFunction());
        oe.setStyleUrl(entity.getStyleUrl());
        oe.setSortPosition(entity.getSortPosition());
        oe.setSubtitleId(entity.getSubtitleId());
        oe.setSubtitleName(entity.getSubtitleName());
        oe.setUpdateTime(entity.getUpdateTime());
        oe.setZipFilePath(entity.getZipFilePath());
        oe.setSubtitleType(entity.getSubtitleType());
        return oe;
    }

    @Override
    protected void applyParams(Map<String, String> listMap) {
        // Not supported in overseas versions
    }
}
