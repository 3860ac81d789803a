/*
 * Fetches song lists and categories from the network service and turns them into music entities
 * that are checked against the local music table. It also downloads or copies song files into the
 * music download folder. Network results go through listener proxies that are cached by hash code
 * in listenerProxies and dropped by removeListener once a result is delivered; requestNextPage
 * also gathers timings and counts into a map that reportUpdateStatistics sends as one event. A
 * download runs checkDownloadable, then getDestFilePath, then a listener built by
 * createDownloadListener, which on completion records the file path, writes the entity to the
 * table and broadcasts its state. Built-in songs come from a JSON asset that
 * checkBuiltinTransition syncs into the table, and loadLibraryData rebuilds the shared
 * musicDataList as titled sections.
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
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.UrlAdapterCallback;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.editor.data.music.MusicMapRecommend;
import com.coloros.videoeditor.editor.data.music.MusicMapTemplate;
import com.coloros.videoeditor.editor.data.music.MusicTitleVO;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.base.SongListBean;
import com.coloros.videoeditor.music.data.category.MusicCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryResponseData;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.music.data.netxpage.MusicNextPageInfo;
import com.coloros.videoeditor.music.data.netxpage.MusicResponseData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.download.TxMusicUrlAdapter;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListenerProxy;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListenerProxy;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.util.CopyUtils;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>歌曲管理类。负责从{@link NetServiceApi}获取数据、创建歌曲实体{@link MusicEntity}，并对其进行增删改查的处理。</p>
 */
public class MusicManager extends DownloadManager {
    private static final String TAG = "MusicManager";
    /**
     * Asset-relative path of the JSON list of built-in songs; readConfig opens it through the
     * app's AssetManager, so the file has to be packaged in the assets folder, not placed on
     * storage.
     */
    private static final String configFilePath = "music" + File.separator + "music.cfg";
    /**
     * Singleton holder; volatile so that the double-checked locking in getInstance cannot publish
     * a reference to another thread before the constructor's writes are visible.
     */
    private static volatile MusicManager instance;
    /**
     * Loading-listener proxies keyed by hash code; entries are added by request methods and
     * removed from inside network callbacks, hence the concurrent map.
     */
    private ConcurrentHashMap<Integer, OnMusicLoadingListener> listenerProxies = new ConcurrentHashMap<>();

    /**
     * 音乐集合
     */
    private List<MusicData<?>> musicDataList = new ArrayList<>();

    /**
     * 构造函数。
     */
    private MusicManager() {
        super("com.coloros.videoeditor.musicDownloadState");
    }

    /**
     * 获取本类实例。
     *
     * @return 本类实例
     */
    public static MusicManager getInstance() {
        // First check avoids taking the lock once the instance exists; the second check under the
        // class lock stops two threads that both saw null from building two managers.
        if (null == instance) {
            synchronized (MusicManager.class) {
                if (null == instance) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    /**
     * 分页加载列表音乐数据。
     * 从网络加载音乐信息列表，需要{@link MusicResponseData}，参见{@link #toMusicEntities(List)}
     *
     * @param info     查询条件
     * @param listener 加载文件异步加载回调
     */
    public void requestNextPage(final MusicNextPageInfo info, final OnMusicLoadingListener listener) {
        // Synchronized map because entries are written both here and inside the network callback;
        // is_normal starts at 1 and is only set to 0 on the success path, just before the report
        // is sent.
        final Map<String, String> statsMap = Collections.synchronizedMap(new HashMap<>());
        statsMap.put("client_timestamp", String.valueOf(System.currentTimeMillis()));
        statsMap.put("resource_type", String.valueOf(1));
        statsMap.put("trigger", String.valueOf(0));
        statsMap.put("is_normal", String.valueOf(1));
        // Reuses the cached proxy for this listener when there is one, otherwise wraps the
        // listener in a new proxy; all callbacks below go through the proxy, not the caller's
        // listener directly.
        final OnMusicLoadingListener listenerProxy = getListenerProxy(listener);
        // Start time for list_request_time, which is measured from here until onSuccess runs.
        final long start = System.currentTimeMillis();
        NetServiceApi.getSongsChanged(info, new AppResultCallback<HttpResponseData<MusicResponseData>>() {
            @Override
            public void onSuccess(HttpResponseData<MusicResponseData> responseData) {
                // Round-trip time, e.g. a request started at 1000 ms and answered at 1350 ms
                // records "350".
                statsMap.put("list_request_time", String.valueOf(System.currentTimeMillis() - start));
                long currentTime = System.currentTimeMillis();
                if (responseData != null && responseData.getData() != null) {
                    // Builds the paging info handed back to the listener from the response's
                    // offset, number, sum and category, taking the resource id from the request
                    // info.
                    MusicNextPageInfo nextInfo = new MusicNextPageInfo();
                    nextInfo.setOffset(responseData.getData().getOffset());
                    nextInfo.setNumber(responseData.getData().getNumber());
                    nextInfo.setSum(responseData.getData().getSum());
                    nextInfo.setCategory(responseData.getData().getCategory());
                    nextInfo.setResourceId(info.getResourceId());
                    List<SongListBean> songListBeanList = responseData.getData().getSongList();
                    // A missing song list is reported as 129 and the statistics are sent with
                    // is_normal still 1.
                    if (songListBeanList == null) {
                        Debugger.logError(TAG, "songListBeanList is null");
                        listenerProxy.onLoadingError(129);
                        reportUpdateStatistics(statsMap);
                        return;
                    }

                    // Converts beans to entities; this reads the local table for every song and
                    // may delete stale rows and downloaded files as a side effect.
                    List<MusicEntity> musicEntityList = toMusicEntities(songListBeanList);
                    if (musicEntityList == null) {
                        Debugger.logError(TAG, "musicEntityList is null");
                        listenerProxy.onLoadingError(129);
                        reportUpdateStatistics(statsMap);
                        return;
                    }

                    // The category is only written when non-empty; otherwise music_category_switch
                    // stays absent and is sent as null.
                    String category = nextInfo.getCategory();
                    if (!TextUtils.isEmpty(category)) {
                        statsMap.put("music_category_switch", category);
                    }
                    // Conversion time, measured from the start of onSuccess rather than from the
                    // request.
                    statsMap.put("list_update_time", String.valueOf(System.currentTimeMillis() - currentTime));
                    statsMap.put("show_cnt", String.valueOf(musicEntityList.size()));
                    // The whole converted list is serialized to JSON into update_list, so the
                    // event grows with the page size.
                    statsMap.put("update_list", JsonUtil.toJson(musicEntityList));
                    // Adds downloaded_cnt and database_cnt from a full table read, done after the
                    // conversion so the counts reflect any rows it deleted.
                    fillCountStats(statsMap);
                    Debugger.logDebug(TAG, "request " + nextInfo);
                    // Status 1 accompanies a delivered page; is_normal becomes 0 only after the
                    // listener has been called.
                    listenerProxy.onLoadingFinish(1, nextInfo, musicEntityList);
                    statsMap.put("is_normal", String.valueOf(0));
                    reportUpdateStatistics(statsMap);
                    // Removes the proxy from the cache by the proxy's hash code once the page has
                    // been delivered.
                    removeListener(listenerProxy);
                } else {
                    Debugger.logError(TAG, "ResponseData is null");
                    listenerProxy.onLoadingError(129);
                    reportUpdateStatistics(statsMap);
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                // Network failures pass the service's result code through unchanged instead of
                // 129, then report statistics and remove the proxy.
                listenerProxy.onLoadingError(resultCode);
                reportUpdateStatistics(statsMap);
                removeListener(listenerProxy);
            }
        });
    }

    private OnMusicLoadingListener getListenerProxy(OnMusicLoadingListener source) {
        OnMusicLoadingListener result;
        // Looks up the cache by the source listener's hash code; a key mapped to null counts as a
        // miss.
        if (listenerProxies.containsKey(source.hashCode()) && listenerProxies.get(source.hashCode()) != null) {
            result = listenerProxies.get(source.hashCode());
        } else {
            result = new OnMusicLoadingListenerProxy<>(source);
            // The new proxy is cached under its own hash code, the key removeListener uses when it
            // is given this proxy.
            listenerProxies.put(result.hashCode(), result);
        }
        return result;
    }

    /**
     * <p>从网络加载某个分类的音乐信息列表，需要{@link MusicCategoryResponseData}，参见{@link #toMusicEntities(List)}</p>
     *
     * @param info     查询条件
     * @param listener 加载文件异步加载回调
     */
    public void requestByCategory(MusicCategoryStrategyInfo info, final OnMusicLoadingListener listener) {
        // Same proxy lookup as requestNextPage, but this path gathers no statistics.
        final OnMusicLoadingListener listenerProxy = getListenerProxy(listener);
        NetServiceApi.getSongsByCategory(info, new AppResultCallback<HttpResponseData<MusicCategoryResponseData>>() {
            @Override
            public void onSuccess(HttpResponseData<MusicCategoryResponseData> responseData) {
                Debugger.logDebug(TAG, "requestByCategory success. ");
                if (responseData != null && responseData.getData() != null) {
                    // A null song list or null data is reported as 129, not as a service code.
                    List<SongListBean> songListBeanList = responseData.getData().getSongList();
                    if (songListBeanList == null) {
                        Debugger.logError(TAG, "songListBeanList is null");
                        listenerProxy.onLoadingError(129);
                        return;
                    }

                    List<MusicEntity> musicEntityList = toMusicEntities(songListBeanList);
                    if (musicEntityList == null) {
                        Debugger.logError(TAG, "musicEntityList is null");
                        listenerProxy.onLoadingError(129);
                        return;
                    }

                    // Paging info is rebuilt from the response alone; nothing is copied from the
                    // request info.
                    MusicCategoryStrategyInfo returnInfo = new MusicCategoryStrategyInfo();
                    returnInfo.setNumber(responseData.getData().getNumber());
                    returnInfo.setOffset(responseData.getData().getOffset());
                    returnInfo.setSum(responseData.getData().getSum());
                    returnInfo.setCategoryId(responseData.getData().getCategoryId());
                    Debugger.logDebug(TAG, "requestByCategory " + returnInfo);
                    listenerProxy.onLoadingFinish(1, returnInfo, musicEntityList);
                    removeListener(listenerProxy);
                } else {
                    Debugger.logError(TAG, "ResponseData is null");
                    listenerProxy.onLoadingError(129);
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                // Failures pass the service code through and remove the proxy.
                Debugger.logError(TAG, "requestByCategory code = " + resultCode + ", msg = " + msg);
                listenerProxy.onLoadingError(resultCode);
                removeListener(listenerProxy);
            }
        });
    }

    /**
     * 将List&lt;SongListBean&gt;转换为List&lt;MusicEntity&gt;。
     *
     * @param songListBeanList SongListBean对象
     * @return 转化结果
     */
    public List<MusicEntity> toMusicEntities(List<SongListBean> songListBeanList) {
        // Null input gives null; an empty list gives an empty list after only the size query.
        if (songListBeanList == null) {
            Debugger.logError(TAG, "SongListBean is null");
            return null;
        }
        List<MusicEntity> musicEntityList = new ArrayList<>();
        // The table size is read only for the debug log below.
        int size = MusicTableHelper.getInstance().getAllResourceSize();
        Debugger.logDebug(TAG, "AllResourceSize = " + size);
        for (SongListBean songListBean : songListBeanList) {
            // Every song starts as not built-in; the stored row with the same song id, if any,
            // decides whether local paths and download state carry over.
            MusicEntity musicEntity = new MusicEntity();
            musicEntity.setIsBuiltin(0);
            // One table lookup per song, so a page of 20 songs costs 20 lookups on the calling
            // thread.
            MusicEntity dbEntity = MusicTableHelper.getInstance().getEntity(songListBean.getSongId());
            if (dbEntity != null) {
                // Built-in rows keep their local icon path, file path and download state, and are
                // never deleted here.
                if (dbEntity.getIsBuiltin() == 1) {
                    musicEntity.setIsBuiltin(1);
                    musicEntity.setIconPath(dbEntity.getIconPath());
                    musicEntity.setFilePath(dbEntity.getFilePath());
                    musicEntity.setDownloadState(dbEntity.getDownloadState());
                } else {
                    // An earlier download is kept only if its file still exists and matches the
                    // server song: the same file URL, or for SONG_TYPE_TX songs the same
                    // tripartite song id, matching downloadMusic, where those songs get their URL
                    // from TxMusicUrlAdapter.
                    if (dbEntity.isDownloaded()) {
                        String filePath = dbEntity.getFilePath();
                        if (FileUtil.isPathExists(filePath)) {
                            if (TextUtils.equals(songListBean.getSongFilePath(), dbEntity.getFileUrl())
                                    || (songListBean.getSongType() == BaseMusicEntity.SONG_TYPE_TX
                                    && TextUtils.equals(songListBean.getTripartiteSongId(), dbEntity.getTripartiteSongId()))) {
                                musicEntity.setDownloadState(2);
                                musicEntity.setFilePath(filePath);
                            } else {
                                // Example: a stored non-TX song was downloaded from URL a and the
                                // server now sends URL b, so the old file is deleted and the new
                                // entity keeps its default download state.
                                FileUtil.deleteFile(filePath, true);
                            }
                        }
                    }
                    // A non-built-in row whose file was not confirmed above is deleted, so the
                    // table only keeps downloads whose files still match; the next successful
                    // download inserts a fresh row.
                    if (!musicEntity.isDownloaded()) {
                        MusicTableHelper.getInstance().delete(dbEntity);
                    }
                }
            }

            // Server fields are copied for every song, built-in ones included, so names, URLs and
            // metadata follow the server while the local paths come from the block above.
            musicEntity.setSongId(songListBean.getSongId());
            musicEntity.setZhName(songListBean.getZhName());
            musicEntity.setChName(songListBean.getChName());
            musicEntity.setEnName(songListBean.getEnName());
            musicEntity.setSinger(songListBean.getSinger());
            musicEntity.setIconUrl(songListBean.getIconPath());
            musicEntity.setFileUrl(songListBean.getSongFilePath());
            musicEntity.setCutPointPosition(songListBean.getCutOffPointPosition());
            musicEntity.setTimeLength(songListBean.getAudioTimeLength());
            // The boolean flag is stored as 1 or 0.
            musicEntity.setAutoDownload(songListBean.getAutoDownload() ? 1 : 0);
            musicEntity.setRemark(songListBean.getRemark());
            musicEntity.setVersion(songListBean.getVersion());
            musicEntity.setUpdateTime(songListBean.getUpdateTime());
            musicEntity.setSongType(songListBean.getSongType());
            musicEntity.setTripartiteSongId(songListBean.getTripartiteSongId());
            musicEntity.setFileMd5(songListBean.getFileMd5());
            musicEntity.setFileSize(songListBean.getFileSize());
            musicEntity.setTabList(songListBean.getTabList());
            musicEntity.setCategoryId(songListBean.getCategoryId());
            musicEntityList.add(musicEntity);
        }
        return musicEntityList;
    }

    /**
     * 从网络获取音乐分类列表。
     *
     * @param listener 回调
     */
    public void requestCategory(final OnCategoryLoadingListener listener) {
        // A fresh proxy on each call; it is not put into listenerProxies.
        OnCategoryLoadingListener listenerProxy = new OnCategoryLoadingListenerProxy<>(listener);
        NetServiceApi.getMusicCategories(new AppResultCallback<HttpResponseData<MusicCategoryInfo[]>>() {
            @Override
            public void onSuccess(HttpResponseData<MusicCategoryInfo[]> response) {
                Debugger.logDebug(TAG, "requestCategory success. ");
                if (response != null && response.getData() != null) {
                    // Copies the array into a mutable ArrayList; an empty array yields an empty
                    // list with status 1.
                    ArrayList<MusicCategoryInfo> result = new ArrayList<>(Arrays.asList(response.getData()));
                    listenerProxy.onLoadingFinish(1, result);
                } else {
                    Debugger.logError(TAG, "ResponseData is null");
                    // A null response or null data is reported as 129.
                    listenerProxy.onLoadingError(129);
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                Debugger.logError(TAG, "requestCategory code = " + resultCode + ", msg = " + msg);
                listenerProxy.onLoadingError(resultCode);
            }
        });
    }

    /**
     * 获取本地数据库中音乐实体信息的 RxJava Single。
     *
     * @param songId 音乐实体文件id
     * @return 音乐实体信息的 RxJava Single
     */
    public Single<MusicEntity> getMusicLocalSingle(final int songId) {
        Single.just(songId);
        // The table lookup runs when the Single is subscribed, on the subscriber's thread, not
        // when this method is called.
        return Single.create(new SingleOnSubscribe<MusicEntity>() {
            @Override
            public void subscribe(SingleEmitter<MusicEntity> emitter) throws Exception {
                MusicEntity temp = queryMusicById(songId);
                if (temp == null) {
                    Debugger.logError(TAG, "wait entity,return null");
                }
                emitter.onSuccess(temp);
            }
        });
    }

    /**
     * 下载指定id的音乐 需要{@link FileDownloadListener}
     *
     * @param songId   音乐id
     * @param listener 加载文件异步加载回调
     */
    public void downloadBySongId(int songId, final FileDownloadListener listener) {
        // Looks in the local table first and falls back to the network through fetchMusic; the
        // resulting entity goes to downloadMusic, which decides whether a download is still
        // needed.
        MusicManager.getInstance().fetchMusic(songId).subscribe(new SingleObserver() {
            @Override
            public void onSuccess(Object o) {
                onEntityLoaded((MusicEntity) o);
            }

            public void onEntityLoaded(MusicEntity temp) {
                downloadMusic(temp, listener);
            }

            @Override
            public void onError(Throwable e) {
                // Any lookup failure, a network error or an empty result, reaches the listener as
                // 138; with no listener nothing is reported or broadcast.
                if (listener != null) {
                    Debugger.logError(TAG, "downMusicBySongId ErrorCode.Music.ENTITY_IS_NULL\uff1a138 msg:"
                            + e.getMessage());
                    listener.onFailed(138);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * 异步下载音乐文件，以 Observable 发送下载进度。
     *
     * @param entity 音乐实体
     * @return 下载进度的 Observable
     */
    public Observable<Integer> downloadAsync(final MusicEntity entity) {
        // Cold Observable: each subscription starts its own downloadMusic call and emits progress
        // values as onNext items.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                downloadMusic(entity, new FileDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        emitter.onNext(progress);
                    }

                    @Override
                    public void onComplete(String filePath) {
                    }

                    @Override
                    public void onErrorMessage(String filePath) {
                        // onErrorMessage is the callback that carries the finished file path, so
                        // the path is stored on the entity and the stream completes; a song that
                        // is already downloaded triggers it at once through checkDownloadable,
                        // completing the stream with no progress items.
                        entity.setFilePath(filePath);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Debugger.logDebug(TAG, "downloadAsync onError code :" + errorCode);
                        // tryOnError, so a failure that arrives after the subscriber has disposed
                        // is dropped rather than routed to RxJava's global error handler.
                        emitter.tryOnError(new Throwable("download music failed:" + errorCode));
                    }
                });
            }
        });
    }

    /**
     * 下载音乐文件。无进度和失败相关回调。
     *
     * @param entity 音乐实体
     */
    public void download(MusicEntity entity) {
        // With a null listener the checks and broadcasts still run; only the callbacks are
        // skipped.
        downloadMusic(entity, null);
    }

    /**
     * 下载音乐文件，带进度回调。
     *
     * @param entity   音乐实体
     * @param listener 进度回调
     */
    public void downloadMusic(MusicEntity entity, FileDownloadListener listener) {
        // Stops on a null entity, a song that is already downloaded or one already in progress;
        // checkDownloadable has already notified the listener and broadcast in each case.
        if (!checkDownloadable(entity, listener)) {
            return;
        }

        final int songId = entity.getSongId();
        // Clears the inherited cancellation flag before a new transfer starts.
        hasBeenCancelled = false;
        // Broadcasts progress 0 before any URL is resolved, so broadcast receivers see the song as
        // started right away.
        sendProgress(songId, 0);

        // SONG_TYPE_TX songs do not use the stored file URL: TxMusicUrlAdapter requests one and
        // the download begins from its onUrlChanged callback.
        if (entity.getSongType() == BaseMusicEntity.SONG_TYPE_TX) {
            new TxMusicUrlAdapter(entity)
                    .setCallback(new UrlAdapterCallback() {
                        @Override
                        public void onUrlChanged(String url) {
                            downloadFromUrl(entity, url, listener);
                        }

                        @Override
                        public void onStatusChanged(int code) {
                            // A status change from the adapter is reported as a failure with that
                            // code and broadcast with state 4.
                            if (listener != null) {
                                listener.onFailed(code);
                            }
                            sendDownloadStateWithoutRelated(4, code, songId);
                        }
                    })
                    .requestDownloadUrl();
        } else {
            // Other song types use the stored file URL; an empty one is rejected in
            // getDestFilePath with 141.
            downloadFromUrl(entity, entity.getFileUrl(), listener);
        }
    }

    /**
     * 从指定的输入流复制数据到指定的文件。
     *
     * @param isSystem 为true时跳过下载检查、进度通知和数据库更新
     * @param entity   音乐实体
     * @param extPath  用于生成目标文件名的路径
     * @param inStream 输入流
     * @param listener 进度回调
     * @return null表示操作失败
     */
    public String copyStreamToFile(boolean isSystem, MusicEntity entity, String extPath, InputStream inStream,
                                   FileDownloadListener listener) {
        // isSystem skips checkDownloadable, so the copy proceeds even for an entity marked
        // downloaded or in progress.
        if (!isSystem && !checkDownloadable(entity, listener)) {
            return null;
        }

        // A null or empty path means getDestFilePath already reported the failure; the value is
        // returned unchanged.
        String result = getDestFilePath(entity, extPath, listener);
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        hasBeenCancelled = false;

        // Only non-system copies broadcast the initial progress and reset the entity's own
        // progress.
        if (!isSystem) {
            sendProgress(entity.getSongId(), 0);
            entity.setProgress(0);
        }

        // Forwards every callback to the caller's listener, which may be null, and renumbers copy
        // failures.
        FileDownloadListener finalListener = new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onComplete(String filePath) {
                if (listener != null) {
                    listener.onComplete(filePath);
                }
            }

            @Override
            public void onErrorMessage(String filePath) {
                if (listener != null) {
                    listener.onErrorMessage(filePath);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // 将复制失败码转换为音乐错误码
                switch (errorCode) {
                    // Copy code 1 becomes 142 and 2 becomes 134; other codes pass unchanged, e.g.
                    // a copy failure with code 2 reaches the listener as 134.
                    case 1:
                        errorCode = 142;
                        break;
                    case 2:
                        errorCode = 134;
                        break;
                    default:
                        break;
                }
                if (listener != null) {
                    listener.onFailed(errorCode);
                }
            }
        };
        // Non-system copies go through createDownloadListener, which on completion stores the
        // path, inserts the entity and broadcasts; system copies use the bare wrapper and touch
        // neither the table nor broadcasts.
        CopyUtils.copyFile(inStream, result, !isSystem ? createDownloadListener(entity, finalListener) : finalListener);
        // The destination path is returned without regard to the copy's outcome, which arrives
        // only through the listener.
        return result;
    }

    private void downloadFromUrl(MusicEntity entity, String url, FileDownloadListener listener) {
        // A null or empty path means the failure was already reported and broadcast.
        String filePath = getDestFilePath(entity, url, listener);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The base class downloads with its default timeouts; progress, completion and failure all
        // pass through the wrapping listener.
        final FileDownloadListener finalListener = createDownloadListener(entity, listener);
        downloadWithDefaultTimeouts(url, filePath, finalListener);
    }

    private boolean checkDownloadable(MusicEntity entity, FileDownloadListener listener) {
        // A null entity fails with 138 and is broadcast with song id -1 because there is no id to
        // use.
        if (entity == null) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.ENTITY_IS_NULL");
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return false;
        }

        int songId = entity.getSongId();
        int templateId = entity.getTemplateId();
        // An existing download is not a failure: its path goes to onErrorMessage, the callback
        // that carries a finished path, and state 2 is broadcast for the song and its template.
        if (entity.isDownloaded()) {
            if (listener != null) {
                String filePath = entity.getFilePath();
                listener.onErrorMessage(filePath);
            }
            sendDownloadStateWithRelated(2, 4, songId, templateId);
            return false;
        }

        // A download already in progress is reported to the listener with code 3 and broadcast,
        // and the method returns false.
        if (isInProgress(songId)) {
            if (listener != null) {
                listener.onFailed(3);
            }
            sendDownloadStateWithRelated(1, 3, songId, templateId);
            return false;
        }

        return true;
    }

    /**
     * 检查音乐是否在下载中。
     *
     * @param songId 音乐id
     * @return true 音乐在下载中
     */
    @Override
    public boolean isInProgress(int songId) {
        // Delegates unchanged to DownloadManager.
        return super.isInProgress(songId);
    }

    private String getDestFilePath(MusicEntity entity, String url, FileDownloadListener listener) {
        // Same null-entity handling as checkDownloadable, since copyStreamToFile can reach here
        // with isSystem true and no prior check.
        if (entity == null) {
            if (listener != null) {
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return null;
        }

        int songId = entity.getSongId();
        // An empty URL fails with 141.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.URL_IS_NULL");
                listener.onFailed(141);
            }
            sendDownloadStateWithoutRelated(4, 141, songId);
            return null;
        }

        // The file name is the MD5 hex of the URL, so one URL always maps to one file: two
        // entities with the same URL share a file, and a changed URL gets a new file.
        String saveFileName = EncryptUtils.md5HexOfString(url);
        String saveFilePath = ResourceUtils.getDownloadPath("music");

        // Either name or folder empty fails with 136.
        if (TextUtils.isEmpty(saveFileName) || TextUtils.isEmpty(saveFilePath)) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.FILE_PATH_INVALID");
                listener.onFailed(136);
            }
            sendDownloadStateWithoutRelated(4, 136, songId);
            return null;
        }

        File file = new File(saveFilePath, saveFileName);
        // Creates the music download folder before the file inside it.
        FileUtil.ensureDirectory(new com.coloros.common.utils.File(saveFilePath));
        // Creates an empty file at the destination; a failure is only logged and the path is still
        // returned.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Debugger.logError(TAG, "getDestFilePath, e=" + e.getMessage());
            }
        }
        return file.getAbsolutePath();
    }

    private FileDownloadListener createDownloadListener(final MusicEntity entity, final FileDownloadListener listener) {
        // A null entity fails with 138 and the method returns null.
        if (entity == null) {
            if (listener != null) {
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return null;
        }

        final int songId = entity.getSongId();
        return new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is both forwarded and broadcast under the song id.
                if (listener != null) {
                    listener.onProgress(progress);
                }
                sendProgress(songId, progress);
            }

            @Override
            public void onComplete(String filePath) {
                // onComplete is only forwarded; the table is written in onErrorMessage, which
                // carries the final path.
                if (listener != null) {
                    listener.onComplete(filePath);
                }
            }

            @Override
            public void onErrorMessage(String filePath) {
                // A reported path that does not exist fails with 136.
                if (!FileUtil.isPathExists(filePath)) {
                    if (listener != null) {
                        Debugger.logDebug(TAG, "downloadNormal onFinish ErrorCode.Music.FILE_PATH_INVALID");
                        listener.onFailed(136);
                    }
                    sendDownloadStateWithoutRelated(4, 136, songId);
                } else {
                    // Marks the entity downloaded, inserts it and updates the favorites manager's
                    // copy; a negative row id then fails with 131 even though favorites were
                    // already updated.
                    entity.setFilePath(filePath);
                    entity.setDownloadState(2);
                    long id = MusicTableHelper.getInstance().insert(entity);
                    MusicFavoriteManager.getInstance().updateFavoriteMusic(entity);
                    if (id < 0) {
                        if (listener != null) {
                            Debugger.logDebug(TAG, "downloadNormal onFinish ErrorCode.Music.DATABASE_INSERT_ERROR");
                            listener.onFailed(131);
                        }
                        sendDownloadStateWithoutRelated(4, 131, songId);
                    } else {
                        if (listener != null) {
                            listener.onErrorMessage(filePath);
                        }
                        // Success is broadcast with state 2 for the song and its template.
                        sendDownloadStateWithRelated(2, 1, songId, entity.getTemplateId());
                    }
                }
            }

            @Override
            public void onFailed(int error) {
                if (listener != null) {
                    Debugger.logError(TAG, "downloadNormal onError：" + error);
                    listener.onFailed(error);
                }
                // Failures are broadcast with state 4 and the error code whether or not there is a
                // listener.
                sendDownloadStateWithoutRelated(4, error, songId);
            }
        };
    }

    /**
     * 更新内置音频。
     */
    public void refreshMusicList() {
        // Runs the non-test check, so nothing happens once any built-in row exists.
        checkBuiltinTransition(false);
    }

    /**
     * 检查内置音频是否需要更新。
     *
     * @param isTest 为true时不论数据库中是否已有内置音频都重新检查
     */
    public void checkBuiltinTransition(boolean isTest) {
        // Outside test mode, an existing built-in row skips the sync; test mode always rereads the
        // asset.
        if (!isTest && MusicTableHelper.getInstance().getAllBuiltinSize() > 0) {
            return;
        }

        // Parses the asset's JSON text into a list of entities.
        List<MusicEntity> entities = JsonUtil.fromJsonType(readConfig(), new TypeToken<List<MusicEntity>>() {
        });

        // An empty or unparsable list removes every built-in row from the table.
        if (entities == null || entities.isEmpty()) {
            MusicTableHelper.getInstance().deleteAllBuiltin();
        } else {
            // Inserts the whole list, then deletes stored built-ins that are not in it; a null
            // insert result leaves the old rows untouched.
            if (MusicTableHelper.getInstance().insertAll(entities) != null) {
                removeInvalidBuiltins(entities);
            } else {
                Debugger.logError(TAG, "checkBuiltinTransition insertAll failed!");
            }
        }
    }

    private String readConfig() {
        String data = null;
        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        // The application context from BaseApplication supplies the AssetManager.
        Context appContext = (Context) BaseApplication.getInstance();
        try {
            // Reads as UTF-8 and appends a newline after each line, the last one included; any
            // exception is logged and null is returned.
            reader = new InputStreamReader(appContext.getAssets().open(configFilePath), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            data = buffer.toString();
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "parseConfig, e:", e);
        } finally {
            // Closes the buffered reader and then the underlying reader; a close failure is only
            // logged.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Debugger.logErrorWithThrowable(TAG, "parseConfig.close bufferedReader, e:", e);
            }
        }
        return data;
    }

    private List<MusicEntity> getAllMusic() {
        return MusicTableHelper.getInstance().getAllResource();
    }

    /**
     * 根据音乐 id 查找音乐实体。
     *
     * @param musicId 音频id
     * @return 音频实体，本地数据库中不存在返回null
     */
    public MusicEntity queryMusicById(int musicId) {
        // Returns null when the table has no row for this id.
        return MusicTableHelper.getInstance().getEntity(musicId);
    }

    /**
     * 根据音乐id获取音乐实体，优先从本地数据库中获取。
     *
     * @param songId 音乐id
     * @return 音乐实体
     */
    public Single<MusicEntity> fetchMusic(int songId) {
        // Local table first, network only on a miss.
        return loadMusic(songId, true);
    }

    /**
     * 根据音乐id获取音乐实体。
     *
     * @param songId  音乐id
     * @param isLocal 是否先从本地数据库中获取
     * @return 音乐实体
     */
    public Single<MusicEntity> loadMusic(final int songId, final boolean isLocal) {
        return Single.create(new SingleOnSubscribe<MusicEntity>() {
            @Override
            public void subscribe(final SingleEmitter<MusicEntity> emitter) throws Exception {
                // With isLocal false the table is skipped and the network is always asked.
                if (isLocal) {
                    MusicEntity localMusic = queryMusicById(songId);
                    if (localMusic != null) {
                        emitter.onSuccess(localMusic);
                        return;
                    }
                }
                Debugger.logDebug(TAG, "getMusicFromNetwork start:" + songId);
                // The network path converts the song list through toMusicEntities, with its table
                // and file side effects, and emits only the first entity.
                NetServiceApi.getSongById(songId, new AppResultCallback<HttpResponseData<MusicResponseData>>() {
                    @Override
                    public void onSuccess(HttpResponseData<MusicResponseData> response) {
                        if (response == null || response.getData() == null) {
                            emitter.tryOnError(new Throwable("getMusicFromNetwork response data is null"));
                            return;
                        }
                        Debugger.logDebug(TAG, "getMusicFromNetwork success:" + response.getData());
                        List<MusicEntity> resultList = toMusicEntities(response.getData().getSongList());
                        // A null or empty conversion result is an error, so a song the server does
                        // not return never emits null.
                        if (resultList == null || resultList.isEmpty()) {
                            emitter.tryOnError(new Throwable("getMusicFromNetwork resultList == null || resultList.isEmpty()"));
                            return;
                        }
                        emitter.onSuccess(resultList.get(0));
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        Debugger.logError(TAG, "getMusicFromNetwork failed " + msg + ",code = " + resultCode);
                        emitter.tryOnError(new Throwable("getMusicFromNetwork failed msg:" + msg + ",code = " + resultCode));
                    }
                });
            }
        });
    }

    /**
     * 根据音乐文件路径获取音乐实体。
     *
     * @param filePath 文件路径
     * @return 音频实体
     */
    public MusicEntity findMusic(String filePath) {
        // Returns the table's row for this stored file path.
        return MusicTableHelper.getInstance().getEntityByFilePath(filePath);
    }

    private void fillCountStats(Map<String, String> statsMap) {
        // A full table read; a null result counts as zero rows.
        List<MusicEntity> musicFrameworkEntities = getAllMusic();
        int databaseCnt = musicFrameworkEntities == null ? 0 : musicFrameworkEntities.size();
        int downloadCnt = 0;
        if (musicFrameworkEntities != null) {
            for (MusicEntity entity : musicFrameworkEntities) {
                if (entity.isDownloaded()) {
                    downloadCnt++;
                }
            }
        }
        statsMap.put("downloaded_cnt", String.valueOf(downloadCnt));
        statsMap.put("database_cnt", String.valueOf(databaseCnt));
    }

    /**
     * 删除无效的内置音频。
     *
     * @param internals 内置音频
     * @return 被删除的内置音频
     */
    public List<MusicEntity> removeInvalidBuiltins(List<MusicEntity> internals) {
        // Keeps built-in rows whose song id appears in internals and deletes the rest; e.g. stored
        // built-ins {1, 2, 3} and a list {1, 3} delete song 2 and return [2].
        List<MusicEntity> result = new ArrayList<>();
        List<MusicEntity> locals = MusicTableHelper.getInstance().getAllBuiltin();
        if (locals != null && locals.size() > 0) {
            for (MusicEntity local : locals) {
                // Rows not flagged built-in are never deleted here.
                if (local.getIsBuiltin() != 1) {
                    continue;
                }
                boolean isInvalid = true;
                for (MusicEntity internal : internals) {
                    if (local.getSongId() == internal.getSongId()) {
                        isInvalid = false;
                        break;
                    }
                }
                if (isInvalid) {
                    result.add(local);
                    MusicTableHelper.getInstance().delete(local);
                    Debugger.logDebug(TAG, "removeInvalidBuiltEntity, template["
                            + local.getChName() + "] is expire, delete from db.");
                }
            }
        } else {
            Debugger.logError(TAG, "removeInvalidBuiltEntity, local template is null");
        }
        return result;
    }

    private void reportUpdateStatistics(Map<String, String> statsMap) {
        BackStageStatistics statistics = BackStageStatistics.getInstance();
        StatisticsEvent statisticsEvent = statistics.createEvent("update_resource");
        // Keys missing from the map are sent as null parameters; requestNextPage never fills
        // list_write_time, icon_download_time, cover_list or clear_list.
        statisticsEvent.putParam("trigger", statsMap.get("trigger"))
                .putParam("resource_type", statsMap.get("resource_type"))
                .putParam("is_normal", statsMap.get("is_normal"))
                .putParam("downloaded_cnt", statsMap.get("downloaded_cnt"))
                .putParam("music_category_switch", statsMap.get("music_category_switch"))
                .putParam("show_cnt", statsMap.get("show_cnt"))
                .putParam("database_cnt", statsMap.get("database_cnt"))
                .putParam("list_request_time", statsMap.get("list_request_time"))
                .putParam("list_update_time", statsMap.get("list_update_time"))
                .putParam("list_write_time", statsMap.get("list_write_time"))
                .putParam("icon_download_time", statsMap.get("icon_download_time"))
                .putParam("update_list", statsMap.get("update_list"))
                .putParam("cover_list", statsMap.get("cover_list"))
                .putParam("clear_list", statsMap.get("clear_list"));
        // The event time is the client_timestamp recorded when the request began, falling back to
        // now when it is absent.
        String clientTime = statsMap.get("client_timestamp");
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(clientTime)) {
            currentTimeMillis = Long.parseLong(clientTime);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(currentTimeMillis, statisticsEvent, false));
    }

    /**
     * 移除回调：{@link OnMusicLoadingListener OnMusicLoadingListener}。
     *
     * @param listener 回调
     */
    public void removeListener(OnMusicLoadingListener listener) {
        // A null listener is ignored; otherwise the entry under its hash code is removed.
        if (listener == null) {
            return;
        }
        if (listenerProxies.containsKey(listener.hashCode())) {
            listenerProxies.remove(listener.hashCode());
        }
    }

    /**
     * 获取音乐集合
     * @return musicDataList
     */
    public List<MusicData<?>> getMusicDataList() {
        // Returns the live list, not a copy; loadLibraryData clears and refills it, so callers
        // holding it see each rebuild.
        return musicDataList;
    }

    /**
     * 加载音乐数据
     * @param library 音乐数据
     * @param listType 列表类型
     * @param showMusicCategoryRecommendTitle 是否显示推荐音乐标题
     * @return 0 有数据，1 无数据，2 音乐数据为空
     */
    public int loadLibraryData(MusicLibraryResponseData library, String listType, boolean showMusicCategoryRecommendTitle) {
        // Returns 2 for a null library, 1 when no section produced items and 0 otherwise.
        int result;
        if (library == null) {
            result = 2;
        } else {
            // The list is cleared only for a non-null library; a null library leaves the previous
            // contents in place.
            musicDataList.clear();
            List<MusicData<?>> temp;

            // Category section: a title item of kind 6 placed first, then one item of kind 4
            // holding the whole category list.
            MusicMapCategory category = library.getCategory();
            if (null != category) {
                List<?> categoryVOList = category.getCategoryVOList();
                if (null != categoryVOList && !categoryVOList.isEmpty()) {
                    temp = new ArrayList<>();
                    temp.add(new MusicData<>(categoryVOList, 4));
                    MusicTitleVO titleVO = new MusicTitleVO();
                    titleVO.setTitleString(R.string.editor_more_music_category);
                    titleVO.setType(4);
                    temp.add(0, new MusicData<>(titleVO, 6));
                    musicDataList.addAll(temp);
                }
            }

            MusicMapTemplate templateMusic = library.getTemplateMusic();
            if (null != templateMusic) {
                List<TemplateMusicVO> templateMusicVOList = templateMusic.getTemplateMusicVOList();
                if (null != templateMusicVOList && !templateMusicVOList.isEmpty()) {
                    temp = new ArrayList<>();
                    // "from_people_all_use_list" adds one kind 7 item per template with no title;
                    // "from_parent_list" adds one kind 2 item holding the whole list behind a
                    // title with a "more" summary and arrow; any other listType adds nothing.
                    if ("from_people_all_use_list".equals(listType)) {
                        for (TemplateMusicVO temEntity : templateMusicVOList) {
                            temp.add(new MusicData<>(temEntity, 7));
                        }
                    } else if ("from_parent_list".equals(listType)) {
                        temp.add(new MusicData<>(templateMusicVOList, 2));
                        MusicTitleVO titleVO = new MusicTitleVO();
                        titleVO.setTitleString(R.string.all_use);
                        titleVO.setRightSummaryString(R.string.more);
                        titleVO.setRightSummaryImageId(R.drawable.more_arrow);
                        titleVO.setType(2);
                        temp.add(0, new MusicData<>(titleVO, 6));
                    }
                    musicDataList.addAll(temp);
                }
            }

            MusicMapRecommend recommendMusic = library.getRecommendMusic();
            if (null != recommendMusic) {
                temp = new ArrayList<>();
                List<SongListBean> songListBeans = recommendMusic.getSongListBeanList();
                if (null != songListBeans) {
                    MusicManager musicManager = MusicManager.getInstance();
                    // Uses toMusicEntities, which may delete stale local files and rows; the input
                    // is non-null here, so the result is never null.
                    List<MusicEntity> recommendMusicEntities = musicManager.toMusicEntities(songListBeans);
                    if (!recommendMusicEntities.isEmpty()) {
                        for (MusicEntity musicEntity : recommendMusicEntities) {
                            temp.add(new MusicData<>(musicEntity, 1));
                        }
                    }
                }
                if (!temp.isEmpty()) {
                    // The recommend title is added only when requested, but the songs are added
                    // either way.
                    if (showMusicCategoryRecommendTitle) {
                        MusicTitleVO titleVO = new MusicTitleVO();
                        titleVO.setTitleString(R.string.editor_more_music_category_recommend);
                        titleVO.setType(1);
                        temp.add(0, new MusicData<>(titleVO, 6));
                    }
                    musicDataList.addAll(temp);
                }
            }
            // Example: a library whose only section is an empty category list gives an empty list
            // and 1; two recommended songs with the title flag set give a title plus two items and
            // 0.
            if (musicDataList.isEmpty()) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }
}
