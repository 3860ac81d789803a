/*
 * Keeps SDK resource packages on disk in step with the server and reports the outcome to
 * listeners. querySdkResourceList reads an SDK's dependencies from the local tables and returns
 * their merged resource path map only when every dependency is downloaded and meets its minimum
 * version. Past its early exits, it also starts a server version check. For each dependency the
 * server flags, downloadSdkResource fetches a zip, and handleDownloadedZip checks the MD5, unpacks
 * it under base dir/name/version, makes config.json paths absolute and writes the row. Subclasses
 * supply both directories, and every registered OnDownLoadListener hears results tagged with
 * requestId.
 */
package com.coloros.common.repository;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.room.entity.SDKConfigEntity;
import com.coloros.common.room.entity.SDKResourceEntity;
import com.coloros.common.room.helper.SDKConfigTableHelper;
import com.coloros.common.room.helper.SDKResourceTableHelper;
import com.coloros.common.sdkconfig.api.SDKConfigService;
import com.coloros.common.sdkconfig.data.SDKResourceBean;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.RequestBody;

public abstract class BaseConfigRepository {
    private static final String TAG = "SDKConfigRepository";

    /**
     * Created once in the constructor; it sends the version-update request.
     */
    protected SDKConfigService sdkConfigService;
    /**
     * Every listener gets success, failure and progress for all requests. requestId tells callers
     * apart. A listener may remove itself while it is told (IdentifyHeadAiAndMattingHelper does).
     */
    private List<OnDownLoadListener> listeners;

    /**
     * This constructor is package-private, so only subclasses in this package can call it.
     */
    BaseConfigRepository() {
        // Each notify loop iterates over a snapshot of this list. A listener that removes itself
        // mid-loop causes no ConcurrentModificationException, though any listener removed during a
        // loop is still called in that loop.
        listeners = new CopyOnWriteArrayList<>();
        sdkConfigService = WebServiceFactory.getInstance().create(SDKConfigService.class);
    }

    protected abstract String getBaseDir();

    protected abstract String getZipDir();

    /**
     * Deletes every entry under base dir/dependence except the one named remainVersion. For
     * example, with dependence "face" and remainVersion "1.2.0", entries 1.1.0 and 1.2.0 leave
     * only 1.2.0. The work runs on the app thread pool, so deletion may finish after this returns.
     */
    public void clearStaleFiles(String dependence, String remainVersion) {
        String dir = ResourceUtils.getDownloadPath(getBaseDir()) + File.separator + dependence;
        BaseApplication.getInstance().getThreadPool().submit(jobContext -> {
            File[] subFiles = new File(dir).listFiles();
            // listFiles returns null when the folder is missing or is not a directory, so there is
            // nothing to clear.
            if (subFiles == null) {
                return null;
            }

            for (File subFile : subFiles) {
                if (subFile == null) {
                    continue;
                }

                if (!TextUtils.equals(subFile.getName(), remainVersion)) {
                    FileUtil.deleteFile(subFile, false);
                }
            }

            return null;
        });
    }

    /**
     * Posts the dependence JSON as an application/json body. A null dependenceJson returns null
     * instead of an Observable.
     */
    public Observable<List<SDKResourceBean>> requestVersionUpdate(JsonObject dependenceJson) {
        Debugger.logError(TAG, "loadSDK: requestVersionUpdate : " + dependenceJson);
        if (dependenceJson == null) {
            return null;
        }

        return sdkConfigService.requestVersionUpdate(
                RequestBody.create(MimeType.JSON.getMediaType(), dependenceJson.toString()));
    }

    /**
     * Turns the server's list into one emission per bean, with the request, the per-bean work and
     * the listener calls all on io threads. A response with N beans can therefore produce up to N
     * separate callbacks for the same requestId.
     */
    public Disposable querySdkResourceUpdate(JsonObject dependenceJson, final String sdkName, final int requestId) {
        return requestVersionUpdate(dependenceJson).flatMap(sdkResourceBeans ->
                Observable.fromIterable(sdkResourceBeans))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<SDKResourceBean>() {
                               @Override
                               public void accept(SDKResourceBean sdkResourceBean) throws Exception {
                                   // A null bean, or one the server marks as current, counts as
                                   // success without any download.
                                   if (sdkResourceBean != null && sdkResourceBean.isNeedUpdate()) {
                                       downloadSdkResource(sdkResourceBean.getDependenceInfo(), sdkName, requestId);
                                   } else {
                                       notifyDownloadSuccess(sdkName, requestId);
                                   }
                               }
                           },

                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An error from the request, or an exception thrown while handling
                                // a bean, ends the stream with this single failure notification.
                                Debugger.logError(TAG, "querySDKResourceUpdate : get update fail !");
                                notifyDownloadFailure(sdkName, requestId);
                            }
                        });
    }

    public Map<String, String> querySdkResourceList(String sdkName) {
        // Callers of this overload get requestId 0 in their callbacks.
        return querySdkResourceList(sdkName, 0);
    }

    /**
     * Returns null, after a synchronous failure notification and with no server query, when
     * sdkName is empty, the config row is missing or there are no dependencies. Otherwise it
     * always starts an update check. Even when a map is returned, that check can start downloads
     * and trigger later callbacks.
     */
    public Map<String, String> querySdkResourceList(String sdkName, int requestId) {
        if (TextUtils.isEmpty(sdkName)) {
            notifyDownloadFailure(sdkName, requestId);
            return null;
        }

        Debugger.logDebug(TAG, "querySDKResourceList sdkName:" + sdkName);
        SDKConfigEntity sdkConfigEntity = SDKConfigTableHelper.getInstance()
                .getEntityBySdkName(sdkName);
        if (sdkConfigEntity == null) {
            Debugger.logError(TAG, "loadSDK: sdkConfigEntity is null.");
            notifyDownloadFailure(sdkName, requestId);
            return null;
        }

        List<SDKConfigEntity.SDKResourceDependence> dependenceList = sdkConfigEntity
                .getSdkResourceDependenceList();
        if (dependenceList == null || dependenceList.isEmpty()) {
            Debugger.logError(TAG, "loadSDK: dependenceList is null or empty.");
            notifyDownloadFailure(sdkName, requestId);
            return null;
        }

        // This flag only goes from true to false. After one dependency fails, later ones are
        // neither checked nor merged, but every dependency is still added to the request and
        // cleaned.
        boolean isSdkAvailable = true;
        Map<String, String> resultMap = new HashMap<>();
        SDKResourceEntity resourceEntity;
        JsonArray resourceDependence = new JsonArray();
        JsonObject dependenceJson;
        for (SDKConfigEntity.SDKResourceDependence dependence : dependenceList) {
            if (dependence == null) {
                Debugger.logError(TAG, "loadSDK: dependence is null or empty.");
                continue;
            }
            Debugger.logDebug(TAG, "loadSDK: dependence:" + dependence);

            resourceEntity = SDKResourceTableHelper.getInstance().getEntityByDependence(dependence);
            // For example, downloadState 3 passes because 3 & 2 == 2, while downloadState 1 fails.
            // An entity also fails when compareVersion of its version against the dependency's
            // minVersion is negative.
            if (isSdkAvailable) {
                // state bit 2 marks a downloaded resource
                if (resourceEntity == null
                        || ((resourceEntity.getDownloadState() & 2) != 2)
                        || TextUtil.compareVersion(resourceEntity.getVersion(), dependence.getMinVersion()) < 0) {
                    Debugger.logError(TAG, "loadSDK: not available , resourceEntity:" + resourceEntity);
                    isSdkAvailable = false;
                } else {
                    // Keys that repeat across dependencies take the value from the later
                    // dependency.
                    resultMap.putAll(resourceEntity.getResourcePathMap());
                }
            }

            String name = dependence.getName();
            // "0.0.0" stands in for a dependency with no local row. Passed to clearStaleFiles, it
            // removes every version folder of that dependence unless one is named exactly 0.0.0.
            String version = resourceEntity == null ? "0.0.0" : resourceEntity.getVersion();
            dependenceJson = new JsonObject();
            dependenceJson.addProperty("sdkModelName", name);
            dependenceJson.addProperty("sdkModelVersion", version);
            resourceDependence.add(dependenceJson);

            // Clear Stale Files
            clearStaleFiles(name, version);
        }

        Debugger.logDebug(TAG, "loadSDK: available = " + isSdkAvailable);

        // The request has this shape:
        // {"sdkResourceDependence":[{"sdkModelName":"face","sdkModelVersion":"1.0.0"}],"sdkName":…,"sdkVersion":…}.
        dependenceJson = new JsonObject();
        dependenceJson.add("sdkResourceDependence", resourceDependence);
        dependenceJson.addProperty("sdkName", sdkConfigEntity.getName());
        dependenceJson.addProperty("sdkVersion", sdkConfigEntity.getVersion());
        // The returned Disposable is not kept, so the request runs to completion.
        querySdkResourceUpdate(dependenceJson, sdkName, requestId);

        // Whether the request was sent does not affect the result; only the availability check
        // made in the loop above decides it.
        return isSdkAvailable ? resultMap : null;
    }

    private void downloadSdkResource(final SDKResourceBean.DependenceInfo dependenceInfo, final String sdkName,
                                     final int requestId) {
        if (dependenceInfo == null) {
            notifyDownloadFailure(sdkName, requestId);
            return;
        }

        final String url = dependenceInfo.getZipUrl();
        // The zip is named by the MD5 hex of its URL, so the same URL always maps to the same file
        // in the zip folder.
        String fileName = EncryptUtils.md5HexOfString(url);
        String zipRoot = ResourceUtils.getDownloadPath(getZipDir());
        Debugger.logDebug(TAG, "downloadSDKResource, fileName:" + fileName + ", zipRoot:" + zipRoot);
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipRoot)) {
            notifyDownloadFailure(sdkName, requestId);
            return;
        }

        File zipFile = new File(zipRoot, fileName);
        CommonRepository.getInstance().downloadFile(url, zipFile.getAbsolutePath(),
                new DownloadFileListener() {
                    @Override
                    public void onProgress(int currentProcess) {
                        notifyDownloadProgress(currentProcess, requestId);
                    }

                    @Override
                    public void onSuccess(String zipFilePath) {
                        // An empty path produces no notification at all, neither success nor
                        // failure.
                        if (!TextUtils.isEmpty(zipFilePath)) {
                            handleDownloadedZip(dependenceInfo, zipFilePath);
                            notifyDownloadSuccess(sdkName, requestId);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Debugger.logError(TAG, "downloadSDKResource, onFailure:" + error);
                        notifyDownloadFailure(sdkName, requestId);
                    }
                });
    }

    private void handleDownloadedZip(SDKResourceBean.DependenceInfo dependenceInfo, String zipFilePath) {
        File zipFile = new File(zipFilePath);
        String realMD5 = EncryptUtils.md5HexOfFile(zipFile);
        // The MD5 comparison ignores case. On a mismatch nothing is unpacked and the database is
        // not touched.
        if (TextUtils.isEmpty(realMD5) || !realMD5.equalsIgnoreCase(dependenceInfo.getMd5())) {
            Debugger.logError(TAG, "downloadSDKResource, zipFilePath:" + zipFilePath
                    + ", md5:" + dependenceInfo.getMd5() + ", realMD5:" + realMD5);
            return;
        }

        // Unpacks into base dir/name/version, the same path clearStaleFiles keeps and
        // updateSdkResourceDb derives for the old row.
        String unzipPath = resourcePath(dependenceInfo.getName(), dependenceInfo.getVersion());
        Map<String, String> resourcePathMap = unZipResource(zipFile, unzipPath);
        // A row is written only with a non-empty path map, and downloadState 2 sets the bit that
        // querySdkResourceList requires.
        if (resourcePathMap != null && !resourcePathMap.isEmpty()) {
            SDKResourceEntity resourceEntity = toResourceEntity(dependenceInfo);
            resourceEntity.setResourcePathMap(resourcePathMap);
            resourceEntity.setDownloadState(2);
            updateSdkResourceDb(resourceEntity);
        }
    }

    private Map<String, String> unZipResource(File zipFile, String unzipPath) {
        // An existing target folder is never overwritten: the zip is deleted and null returned, so
        // the database is not updated for that version.
        if (FileUtil.isPathExists(unzipPath)) {
            FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
            Debugger.logDebug(TAG, "unZipResource, isFileExist: rootPath =" + unzipPath);
            return null;
        }

        boolean unZipOk = ZipUtil.unZipFile(zipFile, unzipPath);
        // The zip is deleted whether or not unpacking succeeded.
        FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
        if (!unZipOk) {
            Debugger.logError(TAG, "unZipResource, unZip failed: " + zipFile.getAbsolutePath());
            return null;
        }

        File[] fileArrays = new File(unzipPath).listFiles();
        if (fileArrays == null) {
            Debugger.logError(TAG, "unZipResource, unZip no files: " + zipFile.getAbsolutePath());
            return null;
        }

        File configFile = null;
        for (File file : fileArrays) {
            // Only the top level of the unpacked folder is searched, and the first name ending in
            // config.json wins.
            if (file.getName().endsWith("config.json")) {
                configFile = file;
                break;
            }
        }

        Map<String, String> modelPathMap = null;
        if (configFile != null) {
            // config.json is parsed as a map from resource name to relative path, then deleted. If
            // parsing throws, the file stays and the map remains null.
            try (FileInputStream is = new FileInputStream(configFile)) {
                modelPathMap = JsonUtil.fromStream(is, new TypeToken<Map<String, String>>() {
                });
                FileUtil.deleteFile(configFile);
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "unZipResource: ", e);
            }
        }

        // Without a usable config, the whole unpacked folder is removed. The null or empty map
        // returned here is rejected by handleDownloadedZip.
        if (modelPathMap == null || modelPathMap.isEmpty()) {
            Debugger.logError(TAG, "unZipResource, has no comfig.json : " + zipFile.getAbsolutePath());
            FileUtil.deleteFile(unzipPath, true);
            return modelPathMap;
        }

        // For example, unzipPath ".../face/1.2.0" and the value "model/a.bin" give
        // ".../face/1.2.0/model/a.bin".
        for (Map.Entry<String, String> entry : modelPathMap.entrySet()) {
            entry.setValue(unzipPath + File.separator + entry.getValue());
        }

        return modelPathMap;
    }

    private void updateSdkResourceDb(SDKResourceEntity resourceEntity) {
        // The row is looked up by name alone, so each name keeps one row whatever its version.
        SDKResourceEntity dbEntity = SDKResourceTableHelper.getInstance()
                .getEntityByName(resourceEntity.getName());
        if (dbEntity == null) {
            Debugger.logDebug(TAG, "updateSDKResourceDB, insert to db:" + resourceEntity.getName());
            SDKResourceTableHelper.getInstance().insert(resourceEntity);
        } else {
            // The old row's version folder is handed to FileUtil.deleteFileOnExit before the row
            // is replaced.
            FileUtil.deleteFileOnExit(new File(resourcePath(dbEntity.getName(), dbEntity.getVersion())));

            // Reusing the old id makes update overwrite the existing row rather than add a second
            // one.
            resourceEntity.setId(dbEntity.getId());
            Debugger.logDebug(TAG, "updateSDKResourceDB, update to db:" + resourceEntity.getName());
            SDKResourceTableHelper.getInstance().update(resourceEntity);
        }
    }

    /**
     * Copies the five server fields. The path map and the download state are set afterwards by
     * handleDownloadedZip.
     */
    private SDKResourceEntity toResourceEntity(SDKResourceBean.DependenceInfo dependenceInfo) {
        SDKResourceEntity resourceEntity = new SDKResourceEntity();
        resourceEntity.setName(dependenceInfo.getName());
        resourceEntity.setVersion(dependenceInfo.getVersion());
        resourceEntity.setZipUrl(dependenceInfo.getZipUrl());
        resourceEntity.setMd5(dependenceInfo.getMd5());
        resourceEntity.setUpdateTime(dependenceInfo.getUpdateTime());
        return resourceEntity;
    }

    private String resourcePath(String name, String version) {
        return ResourceUtils.getDownloadPath(getBaseDir()) + File.separator + name + File.separator + version;
    }

    /**
     * Listeners run on the notifying thread: an io thread for server and download results, or the
     * caller's thread for early failures in querySdkResourceList.
     */
    private void notifyDownloadSuccess(String sdkName, int requestId) {
        for (OnDownLoadListener listener : listeners) {
            listener.onSuccess(sdkName, requestId);
        }
    }

    private void notifyDownloadFailure(String sdkName, int requestId) {
        for (OnDownLoadListener listener : listeners) {
            listener.onFailure(sdkName, requestId);
        }
    }

    private void notifyDownloadProgress(int percent, int requestId) {
        for (OnDownLoadListener listener : listeners) {
            listener.onProgress(percent, requestId);
        }
    }

    /**
     * add and remove lock this object, while the notify loops take no lock and read the list's
     * snapshot.
     */
    public synchronized void addOnDownLoadListener(OnDownLoadListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeOnDownLoadListener(OnDownLoadListener listener) {
        listeners.remove(listener);
    }

    /**
     * requestId echoes the value given to querySdkResourceList, and progress values pass straight
     * through from the file download.
     */
    public interface OnDownLoadListener {
        /**
         * 下载成功
         */
        void onSuccess(String sdkName, int requestId);

        /**
         * 下载失败
         */
        void onFailure(String sdkName, int requestId);

        /**
         * 下载进度
         *
         * @param percent 进度百分比
         */
        void onProgress(int percent, int requestId);

    }
}
