/*
 * Manages video-editor stickers: it downloads a sticker's zip, unpacks it, and records where the
 * unpacked file lives. It also fetches sticker metadata from the server into the sticker table and
 * keeps soft-referenced category and per-event sticker caches. It builds the fixed collect, all
 * and limit categories, seeds built-in stickers from an asset config, and pushes local favorites
 * to the server once. The usual flow is syncStickerById or fetchSticker to store metadata, then
 * downloadSticker, whose listener gets the unpacked file path. Local favorites and server stickers
 * live in two tables, and a successful download writes the path and state into both.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;
import com.coloros.videoeditor.base.room.helper.LocalStickerTableHelper;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.sticker.StickerPresenter;
import com.coloros.videoeditor.sticker.api.IStickerService;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class StickerManager extends DownloadManager {
    private static final String TAG = "StickerManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile StickerManager instance;

    private static final String builtinConfigPath = "sticker" + File.SEPARATOR + "sticker.cfg";

    /**
     * Private preferences file that holds only the flag recording whether local favorites have
     * been pushed to the server.
     */
    private SharedPreferences preferences;

    /**
     * Soft references let the garbage collector drop cached lists under memory pressure, so every
     * getter can return null even after a put.
     */
    private SoftReference<List<StickerCategoryBean>> categoryCache = new SoftReference<>(new ArrayList<>());

    /**
     * Cached sticker lists keyed by event id, each held through its own soft reference.
     */
    private SparseArray<SoftReference<List<StickerEntity>>> stickerCache = new SparseArray<>();

    /**
     * Created lazily by getDefaultSticker and then shared by every caller.
     */
    private StickerEntity defaultSticker;

    public static StickerManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the tag to DownloadManager and opens the preferences file in private mode.
     */
    private StickerManager() {
        super("StickerManager");
        preferences = BaseApplication.getAppContext()
                .getSharedPreferences("sharepreferences_sticker", Context.MODE_PRIVATE);
    }

    public String downloadSticker(StickerEntity entity, FileDownloadListener listener) {
        return startDownloadFile(entity, listener);
    }

    /**
     * Every early exit both returns null and reports a code: 1025 for a null sticker, 1037 for an
     * empty file URL, 1033 when the file name or download directory is empty. Otherwise it returns
     * whatever downloadWithDefaultTimeouts returns.
     */
    private String startDownloadFile(StickerEntity sticker, FileDownloadListener listener) {
        if (sticker == null) {
            Debugger.logError(TAG, "startToDownloadFile, sticker is null");
            if (listener != null) {
                listener.onFailed(1025); }
            return null;
        }
        final String downloadUrl = sticker.getFileUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            if (listener != null) {
                listener.onFailed(1037); }
            return null;
        }
        // The name is the MD5 hex of the URL, so the same URL always maps to the same zip file and
        // the same unpack folder.
        final String fileName = EncryptUtils.md5HexOfString(downloadUrl);
        String zipFileDir = ResourceUtils.getDownloadPath("sticker/zip");
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipFileDir)) {
            if (listener != null) {
                listener.onFailed(1033); }
            return null;
        }
        final java.io.File zipFile = new java.io.File(zipFileDir, fileName);
        return downloadWithDefaultTimeouts(downloadUrl, zipFile.getAbsolutePath(),
                new FileDownloadListener() {
                    @Override
                    public void onComplete(String file) {
                        if (listener != null) {
                            listener.onComplete(file); }
                    }

                    @Override
                    public void onProgress(int percent) {
                        if (listener != null) {
                            listener.onProgress(percent); }
                    }

                    // Receives the path of the finished zip. It unpacks the zip into sticker/<md5
                    // name>, deletes the zip, and takes the first entry ending in .animatedsticker
                    // as the sticker file. It then passes that path to the caller's
                    // onErrorMessage, so callers get the result there rather than in onComplete.
                    @Override
                    public void onErrorMessage(String file) {
                        if (!FileUtil.isPathExists(file)) {
                            if (listener != null) {
                                listener.onFailed(1033); }
                            return;
                        }
                        String filePath = ResourceUtils.getDownloadPath("sticker")
                                + java.io.File.separator + fileName;
                        // A failed unzip reports 1025 and leaves the zip in place, because the
                        // delete only runs after a successful unpack.
                        boolean result = ZipUtil.unZipFile(zipFile, filePath);
                        if (!result) {
                            if (listener != null) {
                                listener.onFailed(1025); }
                            return;
                        }
                        FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
                        java.io.File[] filesList = new java.io.File(filePath).listFiles();
                        if (filesList != null) {
                            for (java.io.File f : filesList) {
                                if (f.getName().endsWith(".animatedsticker")) {
                                    String path = f.getAbsolutePath();
                                    Debugger.logDebug(TAG, "onFinish, file path : " + path);
                                    sticker.setFilePath(path);
                                    // Download state 2 is written here and into the mirrored row,
                                    // so both tables agree once the file is on disk.
                                    sticker.setDownloadState(2);
                                    long id;
                                    // A local-favorite entity is written to the local table only
                                    // when it is locally favorited; otherwise id stays -1 and the
                                    // download ends with 1027. Either way, an existing
                                    // server-table row for the same sticker id gets the new path.
                                    if (sticker instanceof LocalStickerEntity) {
                                        id = sticker.isLocalFavorited()
                                                ? LocalStickerTableHelper.getInstance().insert((LocalStickerEntity) sticker)
                                                : -1L;
                                        StickerEntity oldEntity = StickerTableHelper.getInstance()
                                                .getEntityById(sticker.getStickerId());
                                        if (oldEntity != null) {
                                            oldEntity.setFilePath(path);
                                            oldEntity.setDownloadState(2);
                                            StickerTableHelper.getInstance().insert(oldEntity);
                                        }
                                    } else {
                                        // A server sticker is inserted into the sticker table
                                        // first, and any local-favorite row with the same sticker
                                        // id is updated to point at the same file.
                                        id = StickerTableHelper.getInstance().insert(sticker);
                                        LocalStickerEntity localEntity = LocalStickerTableHelper.getInstance()
                                                .getEntityByStickerId(sticker.getStickerId());
                                        if (localEntity != null) {
                                            localEntity.setFilePath(path);
                                            localEntity.setDownloadState(2);
                                            LocalStickerTableHelper.getInstance().insert(localEntity);
                                        }
                                    }
                                    if (id < 0) {
                                        if (listener != null) {
                                            listener.onFailed(1027); }
                                        return;
                                    }
                                    if (listener != null) {
                                        listener.onErrorMessage(path); }
                                    return;
                                }
                            }
                            // Reached only when the unpacked folder has no .animatedsticker entry.
                            if (listener != null) {
                                listener.onFailed(1025); }
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        if (listener != null) {
                            Debugger.logError(TAG,"downloadNormal errCode:" + errCode);
                            listener.onFailed(errCode); }
                    }
                });
    }

    /**
     * Runs in two steps: it refreshes the metadata from the server, then reads the stored row back
     * by id and downloads it. If the row is still missing, downloadSticker gets null and reports
     * 1025.
     */
    public void downloadStickerById(int stickerId, FileDownloadListener listener) {
        StickerManager.getInstance().syncStickerById(stickerId, new DownloadListener() {
            @Override
            public void onProgress(int percent) {}

            @Override
            public void onErrorMessage(String msg) {
                StickerEntity entity = getStickerById(stickerId);
                StickerManager.getInstance().downloadSticker(entity, listener);
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "downloadStickerById, errCode is:" + errCode);
                if (listener != null) {
                    listener.onFailed(errCode);
                }
            }
        });
    }

    /**
     * Emits the row from the sticker table when one exists. Otherwise it asks the server by id,
     * then converts, saves and emits the result. Subscription happens on the io scheduler, so the
     * table lookup stays off the caller's thread.
     */
    public Single<StickerEntity> fetchSticker(int stickerId) {
        return Single.create(new SingleOnSubscribe<StickerEntity>() {
            @Override
            public void subscribe(SingleEmitter<StickerEntity> emitter) throws Exception {
                StickerEntity entity = getStickerById(stickerId);
                if (entity != null) {
                    emitter.onSuccess(entity);
                } else {
                    requestStickerList(NetServiceApi.SubPath.getDecalByIdPath, stickerId,
                            new AppResultCallback<HttpResponseData<StickerListBean>>() {
                        @Override
                        public void onSuccess(HttpResponseData<StickerListBean> responseData) {
                            if (responseData != null && responseData.getData() != null) {
                                emitter.onSuccess(convertAndSave(responseData.getData()));
                            } else {
                                Debugger.logError(TAG, "onSuccess, responseData is null");
                                emitter.onError(new Throwable("responseData is null"));
                            }
                        }

                        @Override
                        public void onError(int errCode, String message) {
                            emitter.onError(new Throwable("code:" + errCode + ", msg:" + message));
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * On success it stores the converted entity and passes the server file URL to
     * listener.onErrorMessage; a missing body maps to 1025. The listener is called without a null
     * check, so it must not be null.
     */
    public void syncStickerById(int stickerId, DownloadListener listener) {
        requestStickerList(NetServiceApi.SubPath.getDecalByIdPath, stickerId,
                new AppResultCallback<HttpResponseData<StickerListBean>>() {
            @Override
            public void onSuccess(HttpResponseData<StickerListBean> responseData) {
                if (responseData != null && responseData.getData() != null) {
                    convertAndSave(responseData.getData());
                    listener.onErrorMessage(responseData.getData().getFilePath());
                } else {
                    Debugger.logError(TAG, "onSuccess, responseData is null");
                    listener.onFailed(1025);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                listener.onFailed(errCode);
            }
        });
    }

    /**
     * Returns the file name without the suffix, for example /a/b/heart.animatedsticker gives
     * heart. Any other suffix, or an empty path, gives null.
     */
    public static String getStickerNameFromPath(String stickerPath) {
        if (TextUtil.isEmpty(stickerPath)) {
            return null;
        }
        java.io.File file = new java.io.File(stickerPath);
        if (!file.getName().endsWith(".animatedsticker")) {
            return null;
        }
        return file.getName().substring(0, file.getName().indexOf(".animatedsticker"));
    }

    public StickerEntity getStickerById(int stickerId) {
        return StickerTableHelper.getInstance().getEntityById(stickerId);
    }

    /**
     * Looks the name up against the stored file path column.
     */
    public StickerEntity getStickerByName(String name) {
        return StickerTableHelper.getInstance().getEntityByFilePath(name);
    }

    /**
     * Clearing the category soft reference makes getCategoryCache return null until
     * setCategoryCache runs again. The sticker map loses all of its event entries.
     */
    public void clearCache() {
        Debugger.logDebug(TAG, "clear sticker cache");
        categoryCache.clear();
        stickerCache.clear();
    }

    public void setCategoryCache(List<StickerCategoryBean> categoryList) {
        categoryCache = new SoftReference<>(categoryList);
    }

    public void cacheStickers(int eventId, List<StickerEntity> stickerList) {
        stickerCache.put(eventId, new SoftReference<>(stickerList));
    }

    public List<StickerCategoryBean> getCategoryCache() {
        return categoryCache != null ? categoryCache.get() : null;
    }

    public List<StickerEntity> getCachedStickers(int eventId) {
        // Null when the event was never cached or when its list has been garbage collected.
        if (stickerCache == null || stickerCache.get(eventId) == null) {
            return null;
        }
        return stickerCache.get(eventId).get();
    }

    /**
     * Inserts the row with the category id that toStickerEntity kept from any earlier row, so a
     * refresh does not reset the category.
     */
    private StickerEntity convertAndSave(StickerListBean bean) {
        StickerEntity entity = toStickerEntity(bean);
        StickerTableHelper.getInstance().insert(entity);
        return entity;
    }

    /**
     * The collect, all and limit categories use task ids 0, 1 and 2. The icon fields hold drawable
     * resource ids written as decimal strings, not file paths.
     */
    public static StickerCategoryBean createCollectCategory() {
        StickerCategoryBean categoryCollection = new StickerCategoryBean();
        categoryCollection.setTaskId(0);
        categoryCollection.setCategoryName2(BaseApplication.getAppContext()
                .getString(R.string.editor_collect));
        categoryCollection.setIconPath(String.valueOf(R.drawable.editor_tab_start_unselect));
        categoryCollection.setPickIconPath(String.valueOf(R.drawable.editor_tab_start_select));
        return categoryCollection;
    }

    public static StickerCategoryBean createAllCategory() {
        StickerCategoryBean allCategory = new StickerCategoryBean();
        allCategory.setTaskId(1);
        allCategory.setCategoryName2(BaseApplication.getAppContext()
                .getString(R.string.all_material_folder));
        return allCategory;
    }

    public static StickerCategoryBean createLimitCategory() {
        StickerCategoryBean limitCategory = new StickerCategoryBean();
        limitCategory.setTaskId(2);
        limitCategory.setCategoryName2(BaseApplication.getAppContext()
                .getString(R.string.limit));
        return limitCategory;
    }

    /**
     * Returns true without work when built-ins already exist, unless isForce is set. A config that
     * parses to an empty list deletes all built-ins and still counts as success. Otherwise the
     * result is whether insertAll returned a non-null value.
     */
    public boolean initBuiltinStickers(boolean isForce) {
        // 如确定已生成，无需进入
        if (!isForce && StickerTableHelper.getInstance().getAllBuiltinSize() > 0) {
            return true;
        }
        // 配置本地内建资源
        String content = readAssetText("sticker", builtinConfigPath);
        if (TextUtil.isEmpty(content)) {
            Debugger.logError(TAG, "checkBuiltinTransition parseBuiltinConfig failed!");
            return false;
        }
        List<StickerEntity> stickerList = JsonUtil.fromJsonType(content,
                new TypeToken<List<StickerEntity>>() {});
        if (stickerList == null || stickerList.isEmpty()) {
            StickerTableHelper.getInstance().deleteAllBuiltin();
            return true;
        }
        return StickerTableHelper.getInstance().insertAll(stickerList) != null;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances. It uses id -1 and
     * sticker id -1, category 0 and favorited 1.
     */
    public synchronized StickerEntity getDefaultSticker() {
        if (defaultSticker == null) {
            defaultSticker = new StickerEntity();
            defaultSticker.setId(-1);
            defaultSticker.setCategoryId(0);
            defaultSticker.setIsFavorited(1);
            defaultSticker.setStickerId(-1);
        }
        return defaultSticker;
    }

    /**
     * Copies the server fields into a new entity and keeps the category id of any stored row with
     * the same decal id, defaulting to 0. The task icon flag is set to 1 when the task is missing
     * from LimitTaskRepository or when progress has reached totalTrans. For example, progress 3 of
     * 3 sets it, while progress 2 of 3 leaves the default.
     */
    public StickerEntity toStickerEntity(StickerListBean bean) {
        StickerEntity oldEntity = StickerTableHelper.getInstance()
                .getEntityById(bean.getDecalId());
        int categoryId = oldEntity != null ? oldEntity.getCategoryId() : 0;
        StickerEntity stickerEntity = new StickerEntity();
        stickerEntity.setStickerId(bean.getDecalId());
        stickerEntity.setCategoryId(categoryId);
        stickerEntity.setIconUrl(bean.getIconPath());
        stickerEntity.setPathwayIconUrl(bean.getPathwayIconPath());
        stickerEntity.setFileUrl(bean.getFilePath());
        stickerEntity.setVersion(bean.getVersion());
        stickerEntity.setUpdateTime(bean.getUpdateTime());
        stickerEntity.setDuration(bean.getDuration());
        stickerEntity.setTaskId(bean.getTaskId());
        stickerEntity.setIsFavorited(bean.isFavorited() ? 1 : 0);
        if (bean.getTaskId() > 0) {
            TaskEntity taskEntity = LimitTaskRepository.getInstance().getTaskById(bean.getTaskId());
            if (taskEntity != null) {
                if (taskEntity.getProgress() >= taskEntity.getTotalTrans()) {
                    stickerEntity.setIsShowTaskIcon(1);
                }
            } else {
                stickerEntity.setIsShowTaskIcon(1);
            }
        }
        return stickerEntity;
    }

    /**
     * Stores the inverse of the argument, so passing true clears the flag and lets the next
     * syncCollections call run.
     */
    public void setCollectionsNeedSync(boolean sync) {
        preferences.edit().putBoolean("stickers_collections_sync", !sync).apply();
    }

    /**
     * Does nothing once the flag is set, or when the user-info check fails. Otherwise it posts
     * every local favorite's sticker id in one like-status request of type 4, with isLike and
     * isSyncLocal set to 1. Only an emitted response sets the flag; errors are swallowed, so the
     * flag stays unset and a later call tries again.
     */
    public void syncCollections() {
        // 判断是否同步过
        if (preferences.getBoolean("stickers_collections_sync", false)) {
            return;
        }
        // 判断是否登录
        boolean isLogin = UserInfoHelper.getInstance().getUserInfo().isGuest();
        if (!isLogin) {
            return;
        }
        // 本地同步
        StickerPresenter.queryLocalStickers()
                .flatMap(new Function<List<LocalStickerEntity>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(List<LocalStickerEntity> entities) throws Exception {
                        if (entities == null || entities.isEmpty()) {
                            return null;
                        }
                        StickerLikeStatusBean statusBean = new StickerLikeStatusBean(4);
                        statusBean.setIsLike(1);
                        statusBean.setIsSyncLocal(1);
                        for (LocalStickerEntity entity : entities) {
                            statusBean.getIdList().add(entity.getStickerId());
                        }
                        RequestBody requestBody = RequestBody.create(MimeType.JSON.getMediaType(),
                                JsonUtil.toJson(statusBean));
                        return WebServiceFactory.getInstance().create(IStickerService.class).changeLikeStatus(requestBody);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        onSyncSuccess(s);
                    }

                    private void onSyncSuccess(String response) throws Exception {
                        preferences.edit().putBoolean("stickers_collections_sync", true).apply();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onSyncError(throwable);
                    }

                    private void onSyncError(Throwable throwable) throws Exception {}
                });
    }
}
