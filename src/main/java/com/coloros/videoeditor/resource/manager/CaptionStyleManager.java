/*
 * Keeps a local table of caption styles in step with a remote list, downloads and unpacks style
 * archives, and finds the font or renderer file inside an unpacked style folder. For list screens,
 * requestNetworkResource first publishes cached rows through loadingListener and then publishes
 * again after the network list has been merged into the table by saveCaptionStyles,
 * convertToEntity and syncWithDatabase. For a single style, downloadCaptionStyle chains
 * requestCaptionStyleEntity into downloadStyleSingle, which goes through downloadFile,
 * resolveDownloadPath and wrapDownloadListener; the last one unzips the archive and records paths
 * and download state in one transaction. State shared across threads is the singleton, the
 * volatile networkLoaded flag and the loadingListener field.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.caption.api.CaptionService;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.music.data.base.CaptionStyleConfig;
import com.coloros.videoeditor.resource.data.CaptionStyleResponseData;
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
import com.coloros.videoeditor.resource.util.CopyUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Singleton manager over CaptionStyleEntity rows; entities are built from network beans here and
 * written through CaptionStyleTableHelper, with a mirror of the download state kept in the oversea
 * table when a matching row exists there.
 */
public class CaptionStyleManager extends BaseResourceManager<CaptionStyleEntity, List<CaptionStyleResponseData.CaptionStyleNetBean>> {

    private static final String TAG = "CaptionStyleManager_TAG";

    /**
     * Volatile so that a thread passing the unsynchronized first null check in getInstance sees a
     * fully constructed object and not one still being built.
     */
    private static volatile CaptionStyleManager instance;

    /**
     * Starts as a proxy around null rather than null, so callbacks can reach it before any screen
     * registers; setLoadingListener(null) can still make the field null, which is why every use
     * checks for null first.
     */
    private OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> loadingListener
            = new OnCaptionStyleLoadingListenerProxy(null);

    /**
     * Written by the network callbacks and read by the cache callback in requestNetworkResource,
     * which may run on different threads; volatile makes the latest value visible so stale cached
     * rows are not published after fresher network rows.
     */
    private volatile boolean networkLoaded = false;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating a manager.
     */
    public static CaptionStyleManager getInstance() {
        if (null == instance) {
            synchronized (CaptionStyleManager.class) {
                if (null == instance) {
                    instance = new CaptionStyleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built once per manager from WebServiceFactory; only requestCompoundCaption uses it, while
     * the other requests go through the static NetServiceApi.
     */
    private CaptionService captionService = WebServiceFactory.getInstance().create(CaptionService.class);

    /**
     * Private so getInstance is the only way to obtain a manager; the base class receives the
     * integer 3 and the preference key string as they stand.
     */
    private CaptionStyleManager() {
        super(3, "key_caption_style_last_request_time");
    }

    /**
     * Emits the entity for a style, either straight from the table or after fetching and saving
     * the remote list. A row is reused only when it already has a non-empty unpacked folder path,
     * so a row that exists but was never unpacked still triggers a network fetch. Type "2" fetches
     * one style by id and inserts without deleting; any other type fetches the list for that type,
     * merges it with deletion, and for type "3" looks the result up by key id rather than subtitle
     * id. type must not be null, since equals is called on it.
     */
    public Single<CaptionStyleEntity> requestCaptionStyleEntity(String styleId, String type) {
        return Single.create((SingleOnSubscribe<CaptionStyleEntity>) emitter -> {
            CaptionStyleEntity captionStyleEntity = CaptionStyleTableHelper.getInstance().getStyleById(styleId);
            Debugger.logDebug(TAG, "request param : styleid=" + styleId + "  type=" + type);
            if (captionStyleEntity!=null&&!TextUtil.isEmpty(captionStyleEntity.getDirFilePath())){
                emitter.onSuccess(captionStyleEntity);
            }else {
                // The type is forwarded to the server and to the merge only when
                // PhoneUtils.isVersionAtLeast12200 is true; otherwise it stays null,
                // getSubtitlesByType receives null, and the later syncWithDatabase compares the
                // response against every row in the table.
                String requestType = null;
                if (PhoneUtils.isVersionAtLeast12200()) {
                    requestType = type;
                }
                final String finalRequestType = requestType;
                if(type.equals("2")){
                    NetServiceApi.getSubtitleById(styleId, new AppResultCallback<HttpResponseData<CaptionStyleResponseData>>() {

                        @Override
                        public void onError(int code, String message) {
                            Debugger.logError(TAG, "getSongs code = " + code + " , msg = " + message);
                            emitter.onError(new Throwable(message));
                        }

                        @Override
                        public void onSuccess(HttpResponseData<CaptionStyleResponseData> responseData) {
                            if (responseData != null && responseData.getData() != null) {
                                List<CaptionStyleResponseData.CaptionStyleNetBean> captionStyleList = responseData.getData().getSubtitleList();
                                if (captionStyleList == null) {
                                    Debugger.logError(TAG, "captionStyleList is null");
                                    emitter.onError(new Throwable("captionStyleList is null"));
                                    return;
                                }
                                // isRemove false means insertAll only, so a single-style response
                                // adds or replaces its row without removing any other style from
                                // the table.
                                saveCaptionStyles(captionStyleList, finalRequestType, false);
                                CaptionStyleEntity captionStyleEntity = CaptionStyleTableHelper.getInstance().getStyleById(styleId);
                                if (captionStyleEntity==null){
                                    // The error text is the string "647"; downloadCaptionStyle
                                    // turns any error into onFailed(-1), so this text reaches only
                                    // the log.
                                    emitter.onError(new Throwable(String.valueOf(647)));
                                }else {
                                    emitter.onSuccess(captionStyleEntity);
                                }
                            } else {
                                Debugger.logError(TAG, "ResponseData is null");
                                // A missing response body is reported twice: to the registered
                                // loading listener with code 641 and to the subscriber of this
                                // Single.
                                if (loadingListener != null) {
                                    loadingListener.onLoadingError(641);
                                }
                                emitter.onError(new Throwable("ResponseData is null"));
                            }
                        }
                    });
                }else {
                    // requestType, not the raw type, is sent, so on devices where the version
                    // check fails the list is requested with a null type.
                    NetServiceApi.getSubtitlesByType( requestType, new AppResultCallback<HttpResponseData<CaptionStyleResponseData>>() {

                        @Override
                        public void onError(int code, String message) {
                            Debugger.logError(TAG, "getSongs code = " + code + " , msg = " + message);
                            emitter.onError(new Throwable(message));
                        }

                        @Override
                        public void onSuccess(HttpResponseData<CaptionStyleResponseData> responseData) {
                            if (responseData != null && responseData.getData() != null) {
                                List<CaptionStyleResponseData.CaptionStyleNetBean> captionStyleList = responseData.getData().getSubtitleList();
                                if (captionStyleList == null) {
                                    Debugger.logError(TAG, "captionStyleList is null");
                                    emitter.onError(new Throwable("captionStyleList is null"));
                                    return;
                                }
                                // isRemove true routes through syncWithDatabase, which deletes
                                // rows and their zip and folder files when they are absent from
                                // this response for the same type.
                                saveCaptionStyles(captionStyleList, finalRequestType, true);
                                CaptionStyleEntity captionStyleEntity;
                                // Type "3" callers pass a key id rather than a subtitle id, so the
                                // row is found with getStyleByKeyId; other types match on subtitle
                                // id, as in the table check at the top.
                                if (type.equals("3")){
                                   captionStyleEntity  = CaptionStyleTableHelper.getInstance().getStyleByKeyId(styleId);
                                }else {
                                   captionStyleEntity  = CaptionStyleTableHelper.getInstance().getStyleById(styleId);
                                }
                                Debugger.logDebug(TAG, "onSuccess: captionStyleEntity 是否为空"+(captionStyleEntity==null)+"  "+styleId+"  "+type);
                                if (captionStyleEntity==null){
                                    emitter.onError(new Throwable(String.valueOf(647)));
                                }else {
                                    emitter.onSuccess(captionStyleEntity);
                                }
                            } else {
                                Debugger.logError(TAG, "ResponseData is null");
                                if (loadingListener != null) {
                                    loadingListener.onLoadingError(641);
                                }
                                emitter.onError(new Throwable("ResponseData is null"));
                            }
                        }
                    });
                }

            }

        });

    }

    /**
     * Always downloads the style archive (type 2), never the icon. The emitted path is read from
     * the same entity object that wrapDownloadListener updates, so the order is: unzip, set dir
     * path, update the row, then signal here. When resolveDownloadPath finds the style already
     * present, the value is whatever folder path the entity already held.
     */
    public Single<String> downloadStyleSingle(CaptionStyleEntity captionStyleEntity, FileDownloadListener downloadListener) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                //下载
                downloadFile(captionStyleEntity, 2, new FileDownloadListener() {
                    @Override
                    public void onComplete(String destFile) {
                        if (downloadListener != null) {
                            downloadListener.onComplete(destFile);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (downloadListener != null) {
                            downloadListener.onProgress(progress);
                        }
                    }

                    // onErrorMessage is the success path here. It fires after a finished download
                    // or when the style was already present, and the emitted value is the unpacked
                    // folder path. onComplete and onProgress only forward and never end the
                    // Single.
                    @Override
                    public void onErrorMessage(String destFilePath) {
                        Debugger.logDebug(TAG, "requestCaptionStyleByStyleEntity destFilePath:" + destFilePath);
                        // destFilePath is the zip file, not the folder, so the entity's dir path
                        // is emitted instead of the argument.
                        emitter.onSuccess(captionStyleEntity.getDirFilePath());
                    }

                    @Override
                    public void onFailed(int error) {
                        // Any Throwable raised while signalling the error is swallowed, so it does
                        // not travel back into the download code that called onFailed.
                        try {
                            emitter.onError(new Throwable("download file error: " + error));
                        } catch (Throwable t) {
                        }
                    }
                });
            }
        });
    }


    /**
     * Lists of every type: the null type makes the cache query read all rows and the merge compare
     * against the whole table.
     */
    @Override
    public String buildQueryString(Map<String, String> params, boolean isRefresh) {
        return requestNetworkResource(params,isRefresh, null);
    }

    /**
     * Returns the value that NetServiceApi.getSubtitlesByType returns, or null when
     * needRequestNetwork says the interval has not passed, in which case the only result is
     * onLoadingError(652). Otherwise two results may reach loadingListener: cached rows tagged 129
     * and, after a successful fetch and merge, rebuilt rows tagged 128. params must be mutable and
     * non-null, since both network callbacks write into it.
     */
    public String requestNetworkResource(Map<String, String> params, boolean isRefresh, String type) {
        if (needRequestNetwork()) {
            Debugger.logDebug(TAG, "At intervals");
            // Reset before either request starts, so the cache result can publish unless the
            // network result has already landed.
            networkLoaded = false;
            //先从数据库中请求对应的数据返回，再网络返回后更新
            new AsyncDbCommand() {

                protected List<CaptionStyleEntity> queryEntities() {
                    return queryEntitiesByType(type);
                }

                @Override
                protected Object executeQuery() {
                    return queryEntities();
                }
            }.setCallback(new DaoResultCallback<List<CaptionStyleEntity>>() {
                @Override
                public void onResult(List<CaptionStyleEntity> captionStyleEntityList) {
                    if (loadingListener == null) {
                        return;
                    }
                    // A null query result becomes an empty list, so the listener still gets a 129
                    // call, with no rows, not even the default entry.
                    if (captionStyleEntityList == null) {
                        captionStyleEntityList = new ArrayList<>();
                    }
                    final List<CaptionStyleBean> captionStyleBeanList = new ArrayList<>(captionStyleEntityList.size());
                    for (CaptionStyleEntity captionStyleEntity : captionStyleEntityList) {
                        // The listener's convert decides what each row becomes; a null result
                        // drops that row from the list handed to onLoadingFinish.
                        CaptionStyleBean captionStyleBean = loadingListener.convert((captionStyleEntity));
                        if (captionStyleBean == null) {
                            continue;
                        }
                        captionStyleBeanList.add(captionStyleBean);
                    }
                    // 网络数据尚未返回时才回调缓存数据
                    if (!networkLoaded) {
                        Debugger.logDebug(TAG, "requestNetworkResource: cache onLoadingFinish   " + captionStyleBeanList.size());
                        loadingListener.onLoadingFinish(129, captionStyleBeanList);
                    }
                }
            }).execute();

            Debugger.logDebug(TAG, "requestNetworkResource: request caption style");
            // Measured from just before the request; on success the gap in milliseconds goes into
            // params as list_request_time, e.g. a start at 1000 and a reply at 1350 stores "350".
            final long startTime = System.currentTimeMillis();
            return NetServiceApi.getSubtitlesByType(type, new AppResultCallback<HttpResponseData<CaptionStyleResponseData>>() {

                @Override
                public void onError(int code, String message) {
                    // Left false on failure so a cache result arriving later still publishes;
                    // is_normal is set to "1" in params only on this path.
                    networkLoaded = false;
                    Debugger.logError(TAG, "getSongs code = " + code + " , msg = " + message);
                    params.put("is_normal", String.valueOf(1));
                    if (loadingListener != null) {
                        loadingListener.onLoadingError(code);
                    }
                }

                @Override
                public void onSuccess(HttpResponseData<CaptionStyleResponseData> responseData) {
                    // Set before the body checks, so even an empty or null response stops a later
                    // cache callback from publishing.
                    networkLoaded = true;
                    params.put("list_request_time", String.valueOf(System.currentTimeMillis() - startTime));
                    if (responseData == null || responseData.getData() == null) {
                        Debugger.logError(TAG, "ResponseData is null");
                        if (loadingListener != null) {
                            loadingListener.onLoadingError(641);
                        }
                        return;
                    }

                    List<CaptionStyleResponseData.CaptionStyleNetBean> captionStyleList = responseData.getData().getSubtitleList();
                    if (captionStyleList == null) {
                        Debugger.logError(TAG, "songListBeanList is null");
                        if (loadingListener != null) {
                            loadingListener.onLoadingError(641);
                        }
                        return;
                    }
                    // The merge and its file deletions finish inside one transaction before the
                    // table is read again below.
                    saveCaptionStyles(captionStyleList, type, true);
                    //网络下载成功后再更新一次界面
                    List<CaptionStyleEntity> netWorkCaptionEntityList = queryEntitiesByType(type);
                    if (netWorkCaptionEntityList != null) {
                        if (loadingListener == null) {
                            return;
                        }
                        Debugger.logDebug(TAG, "removeInvalidEntity:  network data= " + captionStyleList.size() + "  database data=" + netWorkCaptionEntityList.size());
                        final List<CaptionStyleBean> captionStyleBeanList2 = new ArrayList<CaptionStyleBean>(netWorkCaptionEntityList.size());
                        for (CaptionStyleEntity captionStyleEntity : netWorkCaptionEntityList) {
                            CaptionStyleBean captionStyleBean = loadingListener.convert((captionStyleEntity));
                            if (captionStyleBean != null) {
                                captionStyleBeanList2.add(captionStyleBean);
                            }
                        }
                        Debugger.logDebug(TAG, "requestNetworkResource: network onLoadingFinish   " + captionStyleBeanList2.size());
                        loadingListener.onLoadingFinish(128, captionStyleBeanList2);
                        // params are passed to applyParams only for refresh requests and only
                        // after a successful merge.
                        if (isRefresh) {
                            applyParams(params);
                        }
                    }
                }
            });

        } else if (loadingListener != null) {
            loadingListener.onLoadingError(652);
        }

        return null;
    }

    /**
     * Wraps conversion and all writes in one transaction; endTransaction runs in finally, and the
     * success mark is set only when conversion and every write finish without an exception.
     */
    public void saveCaptionStyles(List<CaptionStyleResponseData.CaptionStyleNetBean> captionStyleListBean, String type, boolean isRemove) {
        ResourceDatabaseHelper databaseHelper = ResourceDatabaseHelper.getInstance();
        try {
            //开启事务
            databaseHelper.beginTransaction();
            List<CaptionStyleEntity> captionStyleEntityList = convertToEntities(captionStyleListBean, 0);
            //删除无效的数据
            if (isRemove) {
                // -1 is the page type handed to syncWithDatabase; the caption type string is what
                // selects which rows are compared and may be deleted.
                syncWithDatabase(captionStyleEntityList, -1, type);
            } else {
                CaptionStyleTableHelper.getInstance().insertAll(captionStyleEntityList);
            }
            // 设置成功
            databaseHelper.setTransactionSuccessful();
        } finally {
            //结束事务
            databaseHelper.endTransaction();
        }
    }

    /**
     * Adds or replaces rows without a transaction and without deleting anything missing from the
     * list.
     */
    public void insertCaptionStyles(List<CaptionStyleResponseData.CaptionStyleNetBean> captionStyleListBean) {
        List<CaptionStyleEntity> captionStyleEntityList = convertToEntities(captionStyleListBean, 0);
        CaptionStyleTableHelper.getInstance().insertAll(captionStyleEntityList);

    }

    /**
     * Keeps the server order: the list index becomes each entity's sort position, so the third
     * bean gets position 2. A null list gives null rather than an empty list.
     */
    protected List<CaptionStyleEntity> convertToEntities(List<CaptionStyleResponseData.CaptionStyleNetBean> templateListBean, int type) {
        if (templateListBean == null) {
            Debugger.logError(TAG, "templateListBean is null");
            return null;
        }

        List<CaptionStyleEntity> captionEntityList = new ArrayList<CaptionStyleEntity>();

        for (int i = 0; i < templateListBean.size(); i++) {
            CaptionStyleResponseData.CaptionStyleNetBean captionStyleNetBean = templateListBean.get(i);
            Debugger.logDebug(TAG, "templateBean = " + captionStyleNetBean);

            CaptionStyleEntity captionStyleEntity = convertToEntity(captionStyleNetBean, i);

            captionEntityList.add(captionStyleEntity);
        }

        return captionEntityList;
    }

    /**
     * Copies the server fields and then carries over local download data from an existing row with
     * the same subtitle id, checking the main table first and the oversea table only when the main
     * table has none. Local data is kept when either the update time or the style url is
     * unchanged; only when both differ is the state reset to 0. Example: same style url with a new
     * update time keeps the zip, folder and state. A non-numeric subtitle type makes parseInt
     * throw.
     */
    public CaptionStyleEntity convertToEntity(CaptionStyleResponseData.CaptionStyleNetBean captionStyleNetBean, int index) {
        CaptionStyleEntity captionStyleEntity = new CaptionStyleEntity();
        captionStyleEntity.setId(captionStyleNetBean.getId());
        captionStyleEntity.setSubtitleId(captionStyleNetBean.getSubtitleId());
        captionStyleEntity.setSubtitleName(captionStyleNetBean.getSubtitleName());
        captionStyleEntity.setIconUrl(captionStyleNetBean.getIconPath());
        captionStyleEntity.setEnIconUrl(captionStyleNetBean.getEnIconPath());
        captionStyleEntity.setStyleUrl(captionStyleNetBean.getStylePath());
        captionStyleEntity.setSortPosition(index);
        captionStyleEntity.setRelatedFunction(captionStyleNetBean.getRelatdFunction());
        captionStyleEntity.setUpdateTime(captionStyleNetBean.getUpdateTime());

        if (!TextUtil.isEmpty(captionStyleNetBean.getSubtitleType())) {
            captionStyleEntity.setSubtitleType(Integer.parseInt(captionStyleNetBean.getSubtitleType()));
        }
        // 一切以最新数据为准：需检查url与updateTime变化
        CaptionStyleEntity oldEntity = CaptionStyleTableHelper.getInstance().getStyleById(captionStyleNetBean.getSubtitleId());
        OverseaCaptionStyleEntity oldOverseaEntity = OverseaCaptionStyleTableHelper.getInstance().getEntityById(captionStyleNetBean.getSubtitleId());
        if (oldEntity != null) {
            if (TextUtils.equals(captionStyleNetBean.getUpdateTime(), oldEntity.getUpdateTime())
                    || TextUtils.equals(captionStyleNetBean.getStylePath(), oldEntity.getStyleUrl())) {
                Debugger.logDebug(TAG, "localizeSingleData,oldEntity : " + oldEntity);
                // Reusing the stored paths and state lets resolveDownloadPath treat the style as
                // already downloaded, so no new download starts.
                captionStyleEntity.setZipFilePath(oldEntity.getZipFilePath());
                captionStyleEntity.setDirFilePath(oldEntity.getDirFilePath());
                captionStyleEntity.setPackagePath((oldEntity.getPackagePath()));
                captionStyleEntity.setDownloadState(oldEntity.getDownloadState());
            } else {
                Debugger.logDebug(TAG, "localizeSingleData:oldEntity, will delete downloaded files." +
                        " new updateTime:" + captionStyleNetBean.getUpdateTime()
                        + ",old updateTime:" + oldEntity.getUpdateTime()
                        + ",new styleUrl:" + captionStyleNetBean.getStylePath()
                        + "\nold styleUrl:" + oldEntity.getStyleUrl()
                );
                // No paths are copied and the state has no download bits set, so the next download
                // request for this style fetches it again.
                captionStyleEntity.setDownloadState(0);
            }
        } else if (oldOverseaEntity != null) {
            if (TextUtils.equals(captionStyleNetBean.getUpdateTime(), oldOverseaEntity.getUpdateTime())
                    || TextUtils.equals(captionStyleNetBean.getStylePath(), oldOverseaEntity.getStyleUrl())) {
                Debugger.logDebug(TAG, "localizeSingleData,oldOverseaEntity : " + oldOverseaEntity);
                // Oversea rows supply zip path, folder path and state, but no package path.
                captionStyleEntity.setZipFilePath(oldOverseaEntity.getZipFilePath());
                captionStyleEntity.setDirFilePath(oldOverseaEntity.getDirFilePath());
                captionStyleEntity.setDownloadState(oldOverseaEntity.getDownloadState());
            } else {
                Debugger.logDebug(TAG, "localizeSingleData:oldOverseaEntity, will delete downloaded files." +
                        " new updateTime:" + captionStyleNetBean.getUpdateTime()
                        + ",old updateTime:" + oldOverseaEntity.getUpdateTime()
                        + ",new styleUrl:" + captionStyleNetBean.getStylePath()
                        + "\nold styleUrl:" + oldOverseaEntity.getStyleUrl()
                );
                captionStyleEntity.setDownloadState(0);
            }
        }
        Debugger.logDebug(TAG, "localizeSingleData currentEntity = " + captionStyleEntity);
        return captionStyleEntity;
    }

    /**
     * copy模版到指定文件目录
     *
     * @param inputStream
     * @param downloadListener
     */
    public String copyStyleFile(CaptionStyleEntity captionStyleEntity, String files, InputStream inputStream, int type, final FileDownloadListener downloadListener) {
        //根据资源文件url获取本地下载路径
        String copyPath = resolveDownloadPath(captionStyleEntity, type, files, downloadListener);
        // resolveDownloadPath returns null after already notifying the listener: for a null
        // entity, a negative state, a style already present (through onErrorMessage), or no files
        // directory. Here the files argument takes the place of the url, so its MD5 names the
        // destination file.
        if (copyPath == null) {
            //获取下载路径失败，不进行下载
            return null;
        }
        //创建根目录，便于后续的copy和解压
        File destFile = new File(copyPath);
        // The parent folder is created first so that createNewFile and the later copy have
        // somewhere to write.
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        //删除已存在的zip文件
        if (destFile.exists()) {
            // An old file at the same path is removed and an empty one created; an IOException
            // from createNewFile is only logged and the copy still runs.
            destFile.delete();
        }
        try {
            destFile.createNewFile();
        } catch (IOException e) {
            Debugger.logDebug(TAG, "copyFile e:" + e);
        }
        //构造对应的下载回调
        FileDownloadListener fileDownloadListener = new FileDownloadListener() {
            @Override
            public void onComplete(String destFile) {
                if (downloadListener != null) {
                    downloadListener.onComplete(destFile);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
            }

            @Override
            public void onErrorMessage(String destFilePath) {
                if (downloadListener != null) {
                    downloadListener.onErrorMessage(destFilePath);
                }
            }

            @Override
            public void onFailed(int errCode) {
                // Only codes 1 and 2 are remapped, 1 to 653 and 2 to 646; any other code, such as
                // 649, reaches the caller unchanged.
                switch (errCode) {
                    case 1: {
                        errCode = 653;
                    }
                    break;
                    case 2: {
                        errCode = 646;
                    }
                    break;
                }
                if (downloadListener != null) {
                    downloadListener.onFailed(errCode);
                }
            }
        };

        // Progress is reset before the copy starts; wrapDownloadListener sets it to -1 if the copy
        // fails.
        captionStyleEntity.setProgress(0);
        // The wrapped listener unzips and records paths and state when the copy signals completion
        // through onErrorMessage, just as it does after a network download.
        CopyUtils.copyFile(inputStream, copyPath, wrapDownloadListener(captionStyleEntity, type, fileDownloadListener));

        return copyPath;
    }

    @Override
    protected List<CaptionStyleEntity> filterResources(List<CaptionStyleEntity> list) {
        return null;
    }

    @Override
    protected List<CaptionStyleEntity> filterResourcesByType(List<CaptionStyleEntity> list, int type) {
        List<CaptionStyleEntity> filterList = new ArrayList<CaptionStyleEntity>();
        if (list != null) {
            for (CaptionStyleEntity captionStyleEntity : list) {
                CaptionStyleEntity entity = CaptionStyleTableHelper.getInstance().getStyleById(captionStyleEntity.getSubtitleId());
                if (entity != null) {
                    filterList.add(entity);
                }
            }
        }
        return filterList;
    }

    @Override
    protected List<CaptionStyleEntity> pageResources(List<CaptionStyleEntity> listNet, int type) {
        return syncWithDatabase(listNet, type, null);
    }

    /**
     * Merge walk over two sorted lists: table rows for the caption type (all rows when it is
     * empty) and the new entities. Subtitle id hash codes decide the step: a smaller old hash
     * means the row is gone, so its files and row are deleted; a larger old hash means the new
     * entity is inserted. Equal hashes defer to compareTo: below zero deletes the old row, zero
     * updates with the new entity and mirrors its state to the oversea table, above zero inserts
     * the new entity. Example with old hashes [5, 9] and new [5, 7]: 5 updated, 7 inserted, then 9
     * deleted once the new list runs out.
     */
    protected List<CaptionStyleEntity> syncWithDatabase(List<CaptionStyleEntity> listNet, int type, String captionType) {
        List<CaptionStyleEntity> entityList = new ArrayList<CaptionStyleEntity>();
        List<CaptionStyleEntity> entities;
        if (TextUtil.isEmpty(captionType)) {
            entities = CaptionStyleTableHelper.getInstance().getAllCaptionStyles();
        } else {
            // A non-numeric caption type makes parseInt throw, and the surrounding transaction in
            // saveCaptionStyles then ends without the success mark.
            entities = CaptionStyleTableHelper.getInstance().getCaptionStylesByType(Integer.parseInt(captionType));
        }
        // Both lists are sorted in place with CaptionStyleEntity's own ordering before the walk,
        // so the caller's list order changes too.
        Collections.sort(entities);
        Collections.sort(listNet);
        int oldIndex = 0;
        int newIndex = 0;
        while (oldIndex < entities.size()) {
            CaptionStyleEntity oldEntity = entities.get(oldIndex);
            if (newIndex < listNet.size()) {
                CaptionStyleEntity newBean = listNet.get(newIndex);
                int oldHash = oldEntity.getSubtitleId().hashCode();
                int newHash = newBean.getSubtitleId().hashCode();
                if (oldHash < newHash) {
                    Debugger.logDebug(TAG, "removeInvalidEntity: will delete normal:" + oldEntity.getSubtitleId());
                    FileUtil.deleteFile(oldEntity.getZipFilePath(), true);
                    FileUtil.deleteFile(oldEntity.getDirFilePath(), true);
                    CaptionStyleTableHelper.getInstance().delete(oldEntity);
                    ++oldIndex;
                } else if (oldHash == newHash) {
                    int typePosition = oldEntity.compareTo(newBean);
                    if (typePosition < 0) {
                        Debugger.logDebug(TAG, "removeInvalidEntity: will delete equals:" + oldEntity.getSubtitleId());
                        FileUtil.deleteFile(oldEntity.getZipFilePath(), true);
                        FileUtil.deleteFile(oldEntity.getDirFilePath(), true);
                        CaptionStyleTableHelper.getInstance().delete(oldEntity);
                        ++oldIndex;
                    } else if (typePosition == 0) {
                        Debugger.logDebug(TAG, "removeInvalidEntity: will update normal:" + newBean.getSubtitleId());
                        CaptionStyleTableHelper.getInstance().update(newBean);
                        updateOverseaEntity(newBean);
                        ++oldIndex;
                    } else {
                        Debugger.logDebug(TAG, "removeInvalidEntity: will insert equals:" + newBean.getSubtitleId());
                        CaptionStyleTableHelper.getInstance().insert(newBean);
                    }
                    ++newIndex;
                } else {
                    Debugger.logDebug(TAG, "removeInvalidEntity: will insert normal:" + newBean.getSubtitleId());
                    CaptionStyleTableHelper.getInstance().insert(newBean);
                    ++newIndex;
                }
            } else {
                // Once the new list is used up, every remaining old row is deleted together with
                // its zip and folder files, and the outer loop then ends.
                while (oldIndex < entities.size()) {
                    oldEntity = entities.get(oldIndex);
                    Debugger.logDebug(TAG, "removeInvalidEntity: will delete left:" + oldEntity.getSubtitleId());
                    FileUtil.deleteFile(oldEntity.getZipFilePath(), true);
                    FileUtil.deleteFile(oldEntity.getDirFilePath(), true);
                    CaptionStyleTableHelper.getInstance().delete(oldEntity);
                    oldIndex++;
                }
            }
        }
        // New entities left after all old rows were handled are inserted; this covers an empty
        // table, where every entity lands here.
        while (newIndex < listNet.size()) {
            CaptionStyleEntity newBean = listNet.get(newIndex);
            Debugger.logDebug(TAG, "removeInvalidEntity: will insert left:" + newBean.getSubtitleId());
            CaptionStyleTableHelper.getInstance().insert(newBean);
            ++newIndex;
        }
        return null;
    }

    /**
     * Only an existing oversea row is touched; none is created when the subtitle id is missing
     * there.
     */
    private void updateOverseaEntity(CaptionStyleEntity captionStyleEntity) {
        OverseaCaptionStyleEntity overseaEntity = OverseaCaptionStyleTableHelper.getInstance().getEntityById(captionStyleEntity.getSubtitleId());
        if (null == overseaEntity) {
            return;
        }
        copyDownloadState(captionStyleEntity, overseaEntity);
        OverseaCaptionStyleTableHelper.getInstance().update(overseaEntity);
    }

    /**
     * Only the download state is mirrored; paths and other fields of the oversea row stay as they
     * were.
     */
    private void copyDownloadState(CaptionStyleEntity captionStyleEntity,
                                   OverseaCaptionStyleEntity overseaEntity) {
        overseaEntity.setDownloadState(captionStyleEntity.getDownloadState());
    }

    /**
     * Type 1 downloads the icon url and type 2 the style archive; any other type fails with 646
     * before a path is worked out. The return value is the base downloadFile result, or null when
     * resolveDownloadPath already ended the request through the listener.
     */
    public String downloadFile(CaptionStyleEntity captionStyleEntity, int type,
                               final FileDownloadListener downloadListener) {
        String oldFilePath;

        if (type == 1) {
            oldFilePath = captionStyleEntity.getIconUrl();
        } else if (type == 2) {
            oldFilePath = captionStyleEntity.getStyleUrl();
        } else {
            Debugger.logError(TAG, "Error downloadFile type = " + type);
            if (downloadListener != null) {
                downloadListener.onFailed(646);
            }
            return null;
        }

        String downloadPath = resolveDownloadPath(captionStyleEntity, type, oldFilePath, downloadListener);
        if (downloadPath == null) {
            return null;
        }
        captionStyleEntity.setProgress(0);
        Debugger.logDebug(TAG, "downloadFile: down path:" + oldFilePath);
        return downloadFile(oldFilePath, downloadPath, wrapDownloadListener(captionStyleEntity, type, downloadListener));
    }

    /**
     * Checks run in order: null entity (651), negative state (647), already downloaded
     * (onErrorMessage with the zip path, no download), then a missing files directory (649). Only
     * after all of them is a path built: the MD5 hex of the url, plus ".cs" when the url ends with
     * it, inside a folder picked by subtitle type. Example: subtitle type 3 and a url ending in
     * ".cs" give the captionFont download folder and a file named by the MD5 followed by ".cs".
     */
    protected String resolveDownloadPath(CaptionStyleEntity entity, int type, String url, FileDownloadListener listener) {
        if (entity == null) {
            Debugger.logError(TAG, "captionStyleEntity is null!");
            if (listener != null) {
                listener.onFailed(651);
            }
            return null;
        }
        int downloadState = entity.getDownloadState();
        if (downloadState < 0) {
            //原资源失效
            if (listener != null) {
                listener.onFailed(647);
            }
            return null;
        }
        // lacksFlag decides from the state and the type whether this kind of file is still
        // missing; when it is not missing, null is returned so the caller starts no transfer.
        if (!lacksFlag(downloadState, type)) {
            String filePath = entity.getZipFilePath();
            if (listener != null) {
                listener.onErrorMessage(filePath);
            }
            return null;
        }
        final String filesDir = FileUtil.getFilesDirPath();
        //判断文件目录是否可用
        if (TextUtils.isEmpty(filesDir)) {
            if (listener != null) {
                listener.onFailed(649);
            }
            Debugger.logError(TAG, "Error downloadFile filesDir is null, type = " + type);
            return null;
        }
        // 判断文件后缀
        String md5String = EncryptUtils.md5HexOfString(url);
        if (url != null && url.endsWith(".cs")) {
            md5String = md5String + ".cs";
        }
        String fileName = "captionStyle";
        //根据字幕类型创建不同的下载路径，
        if (entity.getSubtitleType() == Integer.parseInt("2")) {
            fileName = "captionLace";
        } else if (entity.getSubtitleType() == Integer.parseInt("3")) {
            fileName = "captionFont";
        } else if (entity.getSubtitleType() == Integer.parseInt("4")) {
            fileName = "compoundCaption";
        }
        String downloadPath = ResourceUtils.getDownloadPath(fileName);
        return new File(downloadPath, md5String).getAbsolutePath();
    }

    /**
     * Adds the completion work to a download or copy: the finished file is checked, a style
     * archive is unzipped, and the entity's paths and state are saved. Success is passed on
     * through onErrorMessage only after the row update succeeds. A null entity gets the caller's
     * listener back unwrapped.
     */
    protected FileDownloadListener wrapDownloadListener(final CaptionStyleEntity entity, final int type,
                                                        final FileDownloadListener downloadListener) {
        if (entity == null) {
            return downloadListener;
        }
        return new FileDownloadListener() {
            @Override
            public void onComplete(String destFile) {
                if (downloadListener != null) {
                    downloadListener.onComplete(destFile);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
            }

            @Override
            public void onErrorMessage(String destFilePath) {
                // A missing file at the reported path is reported as 649 before any database work
                // begins.
                File destFile = new File(destFilePath);
                if (!FileUtil.isPathExists(destFilePath)) {
                    Debugger.logError(TAG, "downloadNormal destFilePath is invalid!");
                    if (downloadListener != null) {
                        downloadListener.onFailed(649);
                    }
                    return;
                }
                int update;
                try {
                    ResourceDatabaseHelper databaseHelper = ResourceDatabaseHelper.getInstance();
                    //开启事务
                    databaseHelper.beginTransaction();
                    String unzipPath = getTemplateZipPath(destFile);
                    // Only style archives are unzipped, into the folder from getTemplateZipPath;
                    // an empty folder path or a failed unzip reports 648 and returns inside the
                    // try, so finally ends the transaction without the success mark.
                    if (type == 2 && (TextUtils.isEmpty(unzipPath) || !ZipUtil.unZipFile(destFile, unzipPath))) {
                        if (downloadListener != null) {
                            downloadListener.onFailed(648);
                        }
                        return;
                    }
                    if (type == 1) {
                        // For icons the stored icon url is replaced by the local file path, so
                        // later reads of getIconUrl return the file on disk.
                        entity.setIconUrl(destFilePath);
                    } else if (type == 2) {
                        entity.setZipFilePath(destFilePath);
                        entity.setDirFilePath(unzipPath);
                    }
                    // The type's bit is added to the download state before the row is written, so
                    // a later resolveDownloadPath for the same type sees the file as present.
                    entity.updateDownloadState(type);
                    update = CaptionStyleTableHelper.getInstance().update(entity);
                    updateOverseaEntity(entity);
                    // 设置成功
                    databaseHelper.setTransactionSuccessful();
                } finally {
                    //结束事务
                    ResourceDatabaseHelper.getInstance().endTransaction();
                }
                // A negative update result is checked only after the transaction has ended and
                // reports 642 instead of success.
                if (update < 0) {
                    if (downloadListener != null) {
                        downloadListener.onFailed(642);
                    }
                    Debugger.logError(TAG, "downloadNormal update data failed!");
                    return;
                }
                if (downloadListener != null) {
                    downloadListener.onErrorMessage(destFilePath);
                }

            }

            @Override
            public void onFailed(int errCode) {
                // Progress -1 marks a failed transfer on the entity itself, while the original
                // error code goes on to the caller.
                entity.setProgress(-1);
                Debugger.logError(TAG, "downloadNormal File errCode = " + errCode);
                if (downloadListener != null) {
                    downloadListener.onFailed(errCode);
                }
            }
        };
    }

    /**
     * Builds the unzip folder path: filesDir/resource/<dirType>/zip/<zip file name>, where dirType
     * comes from which folder name appears in the download path, tested in the order captionFont,
     * captionLace, compoundCaption, else captionStyle. Example: a file named ab.cs in the
     * captionLace download folder unzips into filesDir/resource/captionLace/zip/ab.cs. A null
     * application context, empty name or missing files directory gives null.
     */
    public static String getTemplateZipPath(File destFile) {
        Context context = BaseApplication.getInstance();
        String zipName = destFile.getName();
        if (context == null) {
            Debugger.logError(TAG, "getTemplateZipPath context is null, zipName = " + zipName);
            return null;
        }
        if (TextUtils.isEmpty(zipName)) {
            Debugger.logError(TAG, "getTemplateZipPath zipName is null");
            return null;
        }
        final String filesDir = FileUtil.getFilesDirPath();
        //判断文件目录是否可用
        if (TextUtils.isEmpty(filesDir)) {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null, zipName = " + zipName);
            return null;
        }
        String dirType = "captionStyle";
        String dirDownloadAbsolutePath = destFile.getAbsolutePath();
        if (dirDownloadAbsolutePath.contains("captionFont")) {
            dirType = "captionFont";
        } else if (dirDownloadAbsolutePath.contains("captionLace")) {
            dirType = "captionLace";
        } else if (dirDownloadAbsolutePath.contains("compoundCaption")) {
            dirType = "compoundCaption";
        }
        String dirAbsolutePath = filesDir + File.separator + "resource"
                + File.separator + dirType + File.separator + "zip";
        return dirAbsolutePath + File.separator + zipName;
    }

    @Override
    public List<CaptionStyleEntity> getResourceList() {
        List<CaptionStyleEntity> list = CaptionStyleTableHelper.getInstance().getAllCaptionStyles();
        if (list != null) {
            list.add(0, createDefaultEntity());
        }
        return list;
    }

    //从缓存加载数据
    public void loadCachedBeans(final String type, final OnGetCacheListener listener) {
        // Unlike queryEntitiesByType, the default entry is present even when the table returns
        // null, and each bean is built directly with setEntity instead of going through
        // loadingListener.convert. type must parse as an integer, and listener must not be null
        // when the result arrives.
        new AsyncDbCommand() {
            protected List<CaptionStyleBean> queryBeans() {
                List<CaptionStyleEntity> entities = new ArrayList<CaptionStyleEntity>();
                entities.add(0, createDefaultEntity());
                List<CaptionStyleEntity> resultEntity = CaptionStyleTableHelper.getInstance().getCaptionStylesByType(Integer.parseInt(type));
                if (resultEntity != null) {
                    entities.addAll(resultEntity);
                }
                List<CaptionStyleBean> captionStyleBeans = new ArrayList<>(entities.size());
                for (CaptionStyleEntity captionStyleEntity : entities) {
                    CaptionStyleBean captionStyleBean = new CaptionStyleBean();
                    captionStyleBean.setEntity(captionStyleEntity);
                    captionStyleBeans.add(captionStyleBean);
                }
                return captionStyleBeans;
            }

            @Override
            protected Object executeQuery() {
                return queryBeans();
            }
        }.setCallback(new DaoResultCallback<List<CaptionStyleBean>>() {
            @Override
            public void onResult(final List<CaptionStyleBean> captionStyleBeans) {
                listener.onCacheLoaded(captionStyleBeans);
            }
        }).execute();
    }

    /**
     * A style needs downloading while its download state lacks the style-file bit (2).
     */
    public static boolean needDownload(int downloadState) {
        // Example: state 3 has bit 2 set, so 3 & 2 == 2 and no download is needed; state 1 gives 0
        // and a download is needed.
        return (downloadState & 2) != 2;
    }

    /**
     * A null or empty type reads all rows; any other value must parse as an integer. The default
     * entry is added at index 0 only when the query returns a list.
     */
    public List<CaptionStyleEntity> queryEntitiesByType(String subtitleType) {
        List<CaptionStyleEntity> resultEntity;
        if (TextUtil.isEmpty(subtitleType)) {
            resultEntity = CaptionStyleTableHelper.getInstance().getAllCaptionStyles();
        } else {
            resultEntity = CaptionStyleTableHelper.getInstance().getCaptionStylesByType(Integer.parseInt(subtitleType));
        }
        if (resultEntity != null) {
            resultEntity.add(0, createDefaultEntity());
        }
        return resultEntity;
    }

    @Override
    protected void applyParams(Map<String, String> params) {

    }

    @Override
    public boolean checkUpdate(boolean useUpdateCheck) {
        return true;
    }

    /**
     * The default entry carries state 2, so needDownload reports false for it and it is never sent
     * to the download path.
     */
    private CaptionStyleEntity createDefaultEntity() {
        CaptionStyleEntity defaultEntity = new CaptionStyleEntity();
        defaultEntity.setSubtitleId("defaultCaptionId");
        defaultEntity.setDownloadState(2);
        return defaultEntity;
    }

    /**
     * A listener is always stored wrapped in a new proxy; passing null clears the field, and all
     * callbacks then skip the listener.
     */
    public void setLoadingListener(OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> listener) {
        if (listener == null) {
            loadingListener = null;
        } else {
            loadingListener = new OnCaptionStyleLoadingListenerProxy(listener);
        }
    }

    /**
     * Matches on subtitle id, the same key the merge and convertToEntity use.
     */
    public CaptionStyleEntity findBySubtitleId(String subtitleId) {
        return CaptionStyleTableHelper.getInstance().getStyleById(subtitleId);
    }

    /**
     * Matches on the key id column, the lookup used for type "3" requests.
     */
    public CaptionStyleEntity findEntityById(String styleId) {
        return CaptionStyleTableHelper.getInstance().getStyleByKeyId(styleId);
    }

    /**
     * The compound id is turned into its decimal string and looked up as a key id, e.g. 42 becomes
     * "42".
     */
    public CaptionStyleEntity findByCompoundId(int compoundId) {
        return CaptionStyleTableHelper.getInstance().getStyleByKeyId(String.valueOf(compoundId));
    }

    /**
     * The table check and network request start on the io scheduler, and results are delivered
     * there too, so the listener is called off the main thread. Success sends the unpacked folder
     * path through onErrorMessage; every error, whatever its source, becomes onFailed(-1). The
     * Disposable is not kept, so callers cannot cancel the chain.
     */
    public void downloadCaptionStyle(String styleId, String type, FileDownloadListener downloadListener) {
        requestCaptionStyleEntity(styleId, type)
                .flatMap(entity -> downloadStyleSingle(entity, downloadListener))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        onPathReady(s);
                    }

                    private void onPathReady(String s) {
                        if (downloadListener != null) {
                            downloadListener.onErrorMessage(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logDebug(TAG, "requestCaptionStyleByStyle onError e:" + e.getMessage());
                        if (downloadListener != null) {
                            downloadListener.onFailed(-1);
                        }
                    }
                });
    }

    /**
     * Fetches through captionService, inserts the returned list without deleting other rows, then
     * reads the row for the compound id. On any error, including a failed save, it still falls
     * back to the locally stored row. When no row matches, the Single ends with an error rather
     * than a value, because RxJava does not emit null.
     */
    public Single<CaptionStyleEntity> requestCompoundCaption(int compoundId) {
        Debugger.logDebug(TAG, "requestCompoundCaptionById, compoundId : " + compoundId);
        return captionService.fetchCaptionStyle(compoundId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(this::saveResponseData)
                .map((data) -> lookupCompoundEntity(compoundId, data))
                .onErrorResumeNext(throwable -> {
                    fallbackOnError(throwable);
                    return Single.fromCallable(() -> lookupCompoundEntity(compoundId, null));
                });
    }

    /**
     * A null response is logged and nothing is saved; the map step still looks up the local row
     * afterwards.
     */
    private void saveResponseData(CaptionStyleResponseData data) throws Exception {
        if (data == null) {
            Debugger.logError(TAG, "CaptionStyleResponseData, doOnSuccess list is null");
            return;
        }
        insertCaptionStyles(data.getSubtitleList());
    }

    /**
     * Only logs; the returned null is not used by requestCompoundCaption, which builds its
     * fallback from the table instead.
     */
    private static CaptionStyleResponseData fallbackOnError(Throwable throwable) throws Exception {
        Debugger.logError(TAG, "getCartoonListByType, onErrorReturn");
        return null;
    }

    /**
     * The result depends only on the table after the save, so the same lookup serves both the
     * success path and the error fallback.
     */
    private CaptionStyleEntity lookupCompoundEntity(int compoundId, CaptionStyleResponseData data) throws Exception {
        return findByCompoundId(compoundId);
    }

    /**
     * Reads config.json inside the unpacked folder and joins its font name onto the folder path,
     * e.g. folder /a/b with font x.ttf gives /a/b/x.ttf. A missing file, bad JSON or an empty
     * folder path gives null, with the exception logged.
     */
    public static String readFontPathFromConfig(final String dirFilePath) {
        if (!TextUtils.isEmpty(dirFilePath)) {
            CaptionStyleConfig captionStyleConfig = null;
            try (InputStream inputStream = new FileInputStream(dirFilePath + File.separator + "config.json")) {
                TypeToken<CaptionStyleConfig> swipeStringType = new TypeToken<CaptionStyleConfig>() {
                };
                captionStyleConfig = JsonUtil.fromStream(inputStream, swipeStringType);
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getFontPath: ", e);
            }
            if (captionStyleConfig != null) {
                return dirFilePath + File.separator + captionStyleConfig.getFontName();
            }
        }
        return null;
    }

    /**
     * When PhoneUtils.isVersionAtLeast12200 is true, it returns the first file found with the
     * .captionrenderer suffix, falling back to .captionstyle, and config.json is not read at all.
     * Otherwise it reads config.json as readFontPathFromConfig does but joins the subtitle style
     * name instead of the font name.
     */
    public static String resolveFontPath(String dirFilePath) {
        if (PhoneUtils.isVersionAtLeast12200()) {
            Debugger.logDebug(TAG, "getFontPath dirFilePath: " + dirFilePath);
            String captionRenderer = FileUtil.getFilePathBySuffix(dirFilePath, ".captionrenderer");
            if (TextUtil.isEmpty(captionRenderer)) {
                captionRenderer = FileUtil.getFilePathBySuffix(dirFilePath, ".captionstyle");
            }
            return captionRenderer;
        }
        if (!TextUtils.isEmpty(dirFilePath)) {
            CaptionStyleConfig captionStyleConfig = null;
            try (InputStream inputStream = new FileInputStream(dirFilePath + File.separator + "config.json")) {
                TypeToken<CaptionStyleConfig> swipeStringType = new TypeToken<CaptionStyleConfig>() {
                };
                captionStyleConfig = JsonUtil.fromStream(inputStream, swipeStringType);
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getFontPath: ", e);
            }
            if (captionStyleConfig != null) {
                return dirFilePath + File.separator + captionStyleConfig.getSubtitleStyleName();
            }
        }
        return null;
    }

    /**
     * 缓存数据加载完成回调
     */
    public interface OnGetCacheListener {
        /**
         * Called with the default entry first followed by the stored rows of the requested type,
         * once the cached read in loadCachedBeans finishes.
         */
        void onCacheLoaded(List<CaptionStyleBean> beans);
    }
}
