/*
 * Fetches narrator categories and per-category narrator lists from NetServiceApi and merges each
 * server item with any row already stored through NarratorTableHelper. Server items are then
 * downloaded as audio plus caption fonts through NarratorDownLoadManager. requestByCategory passes
 * each response through localizeData, which keeps or clears local files depending on whether the
 * stored version matches, and stores the rows before notifying the listener. The download methods
 * store the finished entity, then store it again after CaptionUtils applies caption styles;
 * startDownload skips that second step when there are no captions. download reports through the
 * inherited DownloadManager state methods, while downloadWithEffect and downloadById report to a
 * listener the caller supplies. downloadById first fetches one item by id and saves it with
 * saveNarrator, so that the later table read by id can find it.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.music.data.base.NarratorCaptionBean;
import com.coloros.videoeditor.music.data.base.NarratorListBean;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryResponseData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.DownloadEffectListener;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListenerProxy;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListenerProxy;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.util.CaptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 解说管理类，全局只有一个实例
 */
public class NarratorManager extends DownloadManager {
    private static final String LOG_TAG = "NarratorManager";

    /**
     * Volatile so that a thread reading a non-null value outside the lock in getInstance also sees
     * a fully constructed object.
     */
    private static volatile NarratorManager instance;

    /**
     * 获取单例
     *
     * @return 解说管理类实例对象
     */
    public static NarratorManager getInstance() {
        // Double-checked locking: the outer check avoids taking the lock once the instance exists,
        // and the inner check stops two threads that both passed the outer check from creating two
        // instances.
        if (instance == null) {
            synchronized (NarratorManager.class) {
                if (instance == null) {
                    instance = new NarratorManager();
                }
            }
        }
        return instance;
    }

    private NarratorManager() {
        // The key string is handed unchanged to the DownloadManager constructor; the inherited
        // send methods used below run on whatever that base class sets up with it.
        super("com.coloros.videoeditor.musicDownloadState");
    }

    /**
     * 请求独白列表
     *
     * @param strategyInfo    独白类别
     * @param loadingListener 请求监听
     */
    public void requestByCategory(MusicCategoryStrategyInfo strategyInfo,
                                  OnMusicLoadingListener loadingListener) {
        // The proxy wraps the caller's listener, and every success and error result of this
        // request goes to the proxy rather than to the raw listener.
        OnMusicLoadingListener proxyLoadingListener = new OnMusicLoadingListenerProxy<>(
                loadingListener);
        NetServiceApi.getSoundEffectsByCategory(strategyInfo,
                new AppResultCallback<HttpResponseData<NarratorCategoryResponseData>>() {
                    @Override
                    public void onSuccess(HttpResponseData<NarratorCategoryResponseData> data) {
                        Debugger.logDebug(LOG_TAG, "requestByCategory success. ");
                        // A missing response body, a missing list or a failed localizeData all end
                        // the same way: code 1537 is sent to onLoadingError and nothing is written
                        // to the table.
                        if (data == null || data.getData() == null) {
                            Debugger.logError(LOG_TAG, "ResponseData is null");
                            proxyLoadingListener.onLoadingError(1537);
                            return;
                        }
                        List<NarratorListBean> listBeans
                                = data.getData().getNarratorList();
                        if (listBeans == null) {
                            Debugger.logError(LOG_TAG, "listBeans is null");
                            proxyLoadingListener.onLoadingError(1537);
                            return;
                        }
                        // localizeData returns null only for a null input, and that case is
                        // already handled above. The null check here is a second guard before
                        // anything is inserted.
                        List<NarratorEntity> musicEntityList = localizeData(listBeans);
                        if (musicEntityList == null) {
                            Debugger.logError(LOG_TAG, "musicEntityList is null");
                            proxyLoadingListener.onLoadingError(1537);
                            return;
                        }
                        // Rows are stored before the listener is notified, so a listener that
                        // reads the table back by id already finds the merged entities.
                        NarratorTableHelper.getInstance().insertAll(musicEntityList);
                        // A fresh strategy object is built from the response's category id,
                        // number, sum and music list, so the caller receives the server's paging
                        // values rather than the request object it sent.
                        MusicCategoryStrategyInfo categoryStrategyInfo =
                                new MusicCategoryStrategyInfo();
                        categoryStrategyInfo.setCategoryId(data.getData().getCategoryId());
                        categoryStrategyInfo.setNumber(data.getData().getNumber());
                        categoryStrategyInfo.setSum(data.getData().getSum());
                        categoryStrategyInfo.setMusicList(data.getData().getMusicList());
                        Debugger.logDebug(LOG_TAG, "requestByCategory "
                                + categoryStrategyInfo);
                        proxyLoadingListener.onLoadingFinish(
                                1,
                                categoryStrategyInfo,
                                musicEntityList);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Network errors pass the server code through unchanged, unlike the local
                        // validation failures above, which always use 1537.
                        Debugger.logError(LOG_TAG, "requestByCategory code = " + code + ", msg = "
                                + msg);
                        proxyLoadingListener.onLoadingError(code);
                    }
                });
    }

    /**
     * 根据下载信息集合找到对应的音频及字幕文件下载路径，并构造相应的实体类集合
     *
     * @param listBeans 下载列表信息集合
     * @return 解说实体类集合
     */
    protected List<NarratorEntity> localizeData(List<NarratorListBean> listBeans) {
        // Turns server items into entities, one output per input item and in the same order. Each
        // entity reuses local state from the table row with the same narrator id: a built-in row
        // keeps its file path and state. A downloaded row whose version matches keeps its file and
        // gets state 2. A downloaded row whose version differs has its audio and font files
        // deleted. A row that was never downloaded is simply deleted from the table. A null list
        // yields null.
        if (listBeans == null) {
            Debugger.logError(LOG_TAG, "NarratorListBean is null");
            return null;
        }
        // New entities start as non-built-in (0); only the built-in branch below sets the flag to
        // 1.
        List<NarratorEntity> narratorEntityList = new ArrayList<>();
        for (NarratorListBean narratorBean : listBeans) {
            NarratorEntity entity = new NarratorEntity();
            entity.setIsBuiltin(0);
            // existedEntity stays in memory even when its row is deleted below, because the
            // caption loop still reads its old caption styles to carry over font paths.
            NarratorEntity existedEntity =
                    NarratorTableHelper.getInstance().getEntity(narratorBean.getNarratorId());
            boolean downloaded = false;
            if (existedEntity != null) {
                // 如果版本号一致则说明没有升级，不用重新下载
                boolean versionsAreSame =
                        existedEntity.getVersion().equals(narratorBean.getVersion());
                // downloaded decides later whether the old font files are reused. Built-in rows
                // keep the flag they were stored with. A version change resets it to false, and a
                // row that was never downloaded leaves it false.
                downloaded = existedEntity.isDownloaded();
                // Built-in rows are never deleted or re-downloaded here, whatever their version;
                // only the file path and download state are carried over.
                if (existedEntity.getIsBuiltin() == 1) {
                    //内置
                    entity.setIsBuiltin(1);
                    entity.setIconUrl(existedEntity.getIconUrl());
                    entity.setFilePath(existedEntity.getFilePath());
                    entity.setDownloadState(existedEntity.getDownloadState());
                } else if (downloaded) {
                    // 如果已经下载且版本一致，不需要重新下载
                    String filePath = existedEntity.getFilePath();
                    List<NarratorCaptionEntity> captionEntity = existedEntity.getCaptionList();
                    // Same version and already downloaded: the existing local file is reused and
                    // the state is set to 2 without downloading again.
                    if (versionsAreSame) {
                        entity.setDownloadState(2);
                        entity.setFilePath(filePath);
                    } else {
                        // Version changed: the old audio file is deleted, and then every font file
                        // referenced by the old caption styles is deleted, so stale files do not
                        // stay on disk.
                        FileUtil.deleteFile(filePath, true);
                        if (captionEntity != null && !captionEntity.isEmpty()) {
                            for (NarratorCaptionEntity captionDetail : captionEntity) {
                                List<NarratorCaptionEntity.CaptionStyle> captionStyleList =
                                        captionDetail.getCaptionStyles();
                                if (captionStyleList != null && !captionStyleList.isEmpty()) {
                                    for (NarratorCaptionEntity.CaptionStyle captionStyle :
                                            captionStyleList) {
                                        FileUtil.deleteFile(captionStyle.getFontFile(), true);
                                    }
                                }
                            }
                        }
                        // The stale row is removed so that the entity built below, without a file
                        // path, replaces it when requestByCategory calls insertAll.
                        NarratorTableHelper.getInstance().delete(existedEntity);
                        // Cleared so the caption loop below does not point new styles at the font
                        // files that were just deleted.
                        downloaded = false;
                    }
                } else {
                    // A row that exists but was never downloaded holds no local files, so only the
                    // row is dropped.
                    NarratorTableHelper.getInstance().delete(existedEntity);
                }
            }
            // These server fields always overwrite whatever the existing row held, including the
            // version, so the next call compares against the version stored now.
            entity.setSongId(narratorBean.getNarratorId());
            entity.setZhName(narratorBean.getZhName());
            entity.setChName(narratorBean.getTraName());
            entity.setEnName(narratorBean.getEnName());
            entity.setIconUrl(narratorBean.getCoverPath());
            entity.setFileUrl(narratorBean.getFilePath());
            entity.setTimeLength(narratorBean.getSoundLength());
            entity.setVersion(narratorBean.getVersion());
            entity.setUpdateTime(narratorBean.getUpdateTime());
            // Captions are rebuilt from the server list on every call. An empty or null list
            // leaves the entity's caption list unset.
            List<NarratorCaptionBean> captionList = narratorBean.getSoundSubtitleDtoList();
            if (captionList != null && !captionList.isEmpty()) {
                List<NarratorCaptionEntity> captionEntityList = new ArrayList<>();
                // An index loop is used because old captions are matched to new ones by position
                // i, not by caption id.
                for (int i = 0; i < captionList.size(); i++) {
                    NarratorCaptionBean captionBean = captionList.get(i);
                    NarratorCaptionEntity captionEntity = new NarratorCaptionEntity();
                    captionEntity.setStartTime(captionBean.getStartTime());
                    captionEntity.setCaptionId(captionBean.getCaptionId());
                    captionEntity.setEndTime(captionBean.getDuration());
                    captionEntity.setCaptionType(captionBean.getCaptionType());
                    captionEntity.setText(captionBean.getFirstRow());
                    captionEntity.setDisplayText(captionBean.getSecondRow());
                    captionEntity.setCaptionPosition(captionBean.getCaptionPosition());
                    // Style order rule: when a second row exists, the list is [second-row style
                    // with alignment 4, first-row style with alignment 5]. Otherwise it is just
                    // [first-row style with alignment 4]. The first-row style is therefore always
                    // last.
                    List<NarratorCaptionEntity.CaptionStyle> captionStyleList = new ArrayList<>();
                    String secondRowText = captionBean.getSecondRow();
                    // 查找数据库是否存在此文件的字幕样式
                    NarratorCaptionEntity historyNarratorCaptionEntity = null;
                    if (existedEntity != null) {
                        List<NarratorCaptionEntity> entityList = existedEntity.getCaptionList();
                        // The old caption at the same index is used only if the old list is at
                        // least that long. For example, 3 new captions against 2 old ones gives
                        // the third caption no history.
                        if (entityList != null && i < entityList.size()) {
                            historyNarratorCaptionEntity = entityList.get(i);
                        }
                    }
                    // The first-row style's alignment is 4 by default and becomes 5 only when a
                    // second row is present.
                    int toAlignment = 4;
                    if (!TextUtils.isEmpty(secondRowText)) {
                        toAlignment = 5;
                        NarratorCaptionEntity.CaptionStyle secondCaptionStyle =
                                new NarratorCaptionEntity.CaptionStyle();
                        secondCaptionStyle.setText(captionBean.getSecondRow())
                                .setFontName(captionBean.getFilePath2())
                                .setAlignment(4)
                                .setStrength(captionBean.getFontSize2());
                        // The second-row style always sits at index 0 of a two-style list, so it
                        // takes its font path from index 0 of the old caption's styles.
                        if (historyNarratorCaptionEntity != null) {
                            List<NarratorCaptionEntity.CaptionStyle> captionStyles =
                                    historyNarratorCaptionEntity.getCaptionStyles();
                            if (captionStyles != null
                                    && !captionStyles.isEmpty()) {
                                NarratorCaptionEntity.CaptionStyle style =
                                        captionStyles.get(0);
                                secondCaptionStyle.setFontPath(style.getFontPath());
                                // The font path is always carried over. The font file and flag 2
                                // are copied only when downloaded is true, that is when the old
                                // files were kept and not deleted above.
                                if (downloaded) {
                                    secondCaptionStyle.setFontFile(style.getFontFile());
                                    secondCaptionStyle.setFlags(2);
                                }
                            }
                        }
                        captionStyleList.add(secondCaptionStyle);
                    }
                    NarratorCaptionEntity.CaptionStyle firstCaptionStyle =
                            new NarratorCaptionEntity.CaptionStyle();
                    firstCaptionStyle.setText(captionBean.getFirstRow())
                            .setFontName(captionBean.getFilePath1())
                            .setAlignment(toAlignment)
                            .setStrength(captionBean.getFontSize1());
                    // The first-row style always comes last, so it reads the last old style. For
                    // example, with old styles [A, B] it takes B, and with a single old style [A]
                    // it takes A.
                    if (historyNarratorCaptionEntity != null) {
                        List<NarratorCaptionEntity.CaptionStyle> captionStyles =
                                historyNarratorCaptionEntity.getCaptionStyles();
                        if (captionStyles != null && !captionStyles.isEmpty()) {
                            NarratorCaptionEntity.CaptionStyle style =
                                    captionStyles.get(captionStyles.size() - 1);
                            firstCaptionStyle.setFontPath(style.getFontPath());
                            if (downloaded) {
                                firstCaptionStyle.setFontFile(style.getFontFile());
                                firstCaptionStyle.setFlags(2);
                            }
                        }
                    }
                    // Added after the optional second-row style, which keeps the order described
                    // above.
                    captionStyleList.add(firstCaptionStyle);
                    captionEntity.setCaptionStyles(captionStyleList);
                    captionEntityList.add(captionEntity);
                }
                entity.setCaptionList(captionEntityList);
            }
            Debugger.logDebug(LOG_TAG, "localizeData narratorEntity = " + entity.toString());
            narratorEntityList.add(entity);
        }
        // The returned list may include entities whose old rows were just deleted. The caller must
        // insert them, as requestByCategory does, or they are lost.
        return narratorEntityList;
    }

    /**
     * 请求独白分类
     */
    public void requestCategory(OnCategoryLoadingListener resultListener) {
        // As in requestByCategory, the proxy stands between the network callback and the caller's
        // listener.
        OnCategoryLoadingListener proxyLoadingListener =
                new OnCategoryLoadingListenerProxy<>(resultListener);
        NetServiceApi.getSoundEffectCategories(
                new AppResultCallback<HttpResponseData<NarratorCategoryInfo[]>>() {
                    @Override
                    public void onSuccess(HttpResponseData<NarratorCategoryInfo[]> data) {
                        Debugger.logDebug(LOG_TAG, "requestCategory success.");
                        if (data == null || data.getData() == null) {
                            Debugger.logError(LOG_TAG, "ResponseData is null");
                            proxyLoadingListener.onLoadingError(1537);
                            return;
                        }
                        NarratorCategoryInfo[] originList = data.getData();
                        // Arrays.asList returns a fixed-size view of the array, so copying it into
                        // an ArrayList gives the listener a list it can add to or remove from.
                        List<NarratorCategoryInfo> showList = new ArrayList<>(
                                Arrays.asList(data.getData()));
                        // The category list is passed on as received, in server order and
                        // unfiltered.
                        proxyLoadingListener.onLoadingFinish(
                                1, showList);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Debugger.logError(LOG_TAG, "requestCategory code = "
                                + code + ", msg = " + msg);
                        proxyLoadingListener.onLoadingError(code);
                    }
                });
    }

    /**
     * 下载独白
     *
     * @param entity 实体对象
     */
    public void download(NarratorEntity entity) {
        // A null entity is reported with state 4, code 138 and song id -1, because there is no id
        // to report.
        if (entity == null) {
            sendDownloadStateWithoutRelated(4,
                    138,
                    -1);
            return;
        }
        int id = entity.getSongId();
        // Already downloaded or already in progress: the current state is sent again (2 with code
        // 4, or 1 with code 3) and no new download starts. This keeps one download per id.
        if (entity.isDownloaded()) {
            sendDownloadStateWithoutRelated(2,
                    4, id);
            return;
        } else if (isInProgress(id)) {
            sendDownloadStateWithoutRelated(1,
                    3, id);
            return;
        }
        // The inherited cancel flag is reset before each new download, so a cancellation from an
        // earlier download does not stop this one.
        hasBeenCancelled = false;

        // 告知正在下载
        sendProgress(id, 0);
        // Progress 0 is sent first so that listeners see the download as started before any
        // network progress arrives. The file URL serves as the audio path, and startDownload
        // checks that it is not empty.
        startDownload(entity, entity.getFileUrl());
    }


    /**
     * Unlike download, this path does not check isInProgress or the downloaded flag and sends no
     * state through the inherited methods. All results go to the given listener.
     */
    public void downloadWithEffect(NarratorEntity narratorEntity, DownloadEffectListener listener) {
        downloadFileWithEffect(narratorEntity, listener);
    }

    /**
     * 下载音乐文件
     *
     * @param narrator         NarratorEntity
     * @param effectListener DownloadEffectListener
     */
    private void downloadFileWithEffect(NarratorEntity narrator, DownloadEffectListener effectListener) {

        // Progress is ignored on this path. The listener hears only the final success or an error
        // code.
        NarratorDownLoadManager.getInstance().download(narrator, new NarratorDownLoadManager.FileCallBack<NarratorEntity>() {
            @Override
            public void onProgress(int totalProgress) {
            }

            @Override
            public void onSuccess(NarratorEntity narratorEntity) {
                Debugger.logDebug(LOG_TAG, "startToDownloadFile  effectListener onFinish NarratorEntity: "
                        + (narratorEntity == null ? "null" : narratorEntity.toString()));
                // The entity is stored once right after the download and again after caption
                // styles are applied. If style application fails, the first stored copy remains.
                NarratorTableHelper.getInstance().insert(narratorEntity);
                // Success is reported only after CaptionUtils finishes applying caption styles,
                // and the listener receives the entity returned by that step rather than the one
                // from the download.
                CaptionUtils.applyCaptionStyle(BaseApplication.getInstance().getContext(), narratorEntity, new CaptionUtils.OnApplyCaptionStyleListener() {
                    @Override
                    public void onFinished(NarratorEntity entity) {
                        NarratorTableHelper.getInstance().insert(entity);
                        Debugger.logDebug(LOG_TAG, "onApplyAfter, install caption style finish ");
                        if (effectListener != null) {
                            effectListener.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (effectListener != null) {
                            effectListener.onError(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                // Any download failure maps to code 136; the Throwable itself is only logged.
                Debugger.logError(LOG_TAG, "startToDownloadFile effectListener onError t:" + t.getMessage());
                if (effectListener != null) {
                    effectListener.onError(136);
                }
            }
        });
    }

    /**
     * 下载音乐文件
     *
     * @param narrator         NarratorEntity
     * @param downloadListener DownloadListener
     */
    private void downloadFile(NarratorEntity narrator, DownloadListener downloadListener) {

        // Same flow as downloadFileWithEffect, except that progress is forwarded and success is
        // reported through onErrorMessage with the entity's file path. downloadById relies on
        // this.
        NarratorDownLoadManager.getInstance().download(narrator, new NarratorDownLoadManager.FileCallBack<NarratorEntity>() {
            @Override
            public void onProgress(int totalProgress) {
                if (downloadListener != null) {
                    downloadListener.onProgress(totalProgress);
                }
            }

            @Override
            public void onSuccess(NarratorEntity narratorEntity) {
                Debugger.logDebug(LOG_TAG, "startToDownloadFile onFinish NarratorEntity: "
                        + (narratorEntity == null ? "null" : narratorEntity.toString()));
                NarratorTableHelper.getInstance().insert(narratorEntity);
                CaptionUtils.applyCaptionStyle(BaseApplication.getInstance().getContext(), narratorEntity, new CaptionUtils.OnApplyCaptionStyleListener() {
                    @Override
                    public void onFinished(NarratorEntity entity) {
                        NarratorTableHelper.getInstance().insert(entity);
                        if (downloadListener != null) {
                            // onErrorMessage is this listener's success signal and carries the
                            // file path of the entity after styles are applied.
                            downloadListener.onErrorMessage(entity.getFilePath());
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (downloadListener != null) {
                            downloadListener.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Debugger.logError(LOG_TAG, "startToDownloadFile onError t:" + t.getMessage());
                if (downloadListener != null) {
                    // Download failures are reported as code 136. A failure to apply caption
                    // styles passes its own error code through instead.
                    downloadListener.onFailed(136);
                }
            }
        });

    }

    /**
     * 开始下载音乐文件和字幕文件
     *
     * @param narratorEntity 独白音乐实体对象
     * @param audioPath      音乐下载路径
     */
    private void startDownload(NarratorEntity narratorEntity, String audioPath) {
        // Checks run in order: null entity (138, id -1), empty audio path (141), then an empty
        // hash or download directory (136). Each one sends state 4 and stops.
        if (narratorEntity == null) {
            sendDownloadStateWithoutRelated(4,
                    138,
                    -1);
            return;
        }
        final int songId = narratorEntity.getSongId();
        if (TextUtils.isEmpty(audioPath)) {
            sendDownloadStateWithoutRelated(4,
                    141, songId);
            return;
        }
        // The MD5 of the URL and the music download directory are computed only so they can be
        // checked for emptiness. The download itself goes through NarratorDownLoadManager with the
        // entity.
        String audioFile = EncryptUtils.md5HexOfString(audioPath);
        String localPath = ResourceUtils.getDownloadPath(
                "music");
        if (TextUtils.isEmpty(audioFile) || TextUtils.isEmpty(localPath)) {
            sendDownloadStateWithoutRelated(4,
                    136,
                    songId);
            return;
        }

        // Download progress is passed on unchanged through sendProgress under the song id captured
        // above, not an id read from the callback's entity.
        NarratorDownLoadManager.getInstance().download(narratorEntity, new NarratorDownLoadManager.FileCallBack<NarratorEntity>() {
            @Override
            public void onProgress(int totalProgress) {
                sendProgress(songId, totalProgress);
            }

            @Override
            public void onSuccess(NarratorEntity narratorEntity) {
                Debugger.logDebug(LOG_TAG, "startDownload onFinish NarratorEntity: "
                        + (narratorEntity == null ? "null" : narratorEntity.toString()));
                // A successful download that returns no entity counts as failure 136.
                if (narratorEntity == null) {
                    sendDownloadStateWithoutRelated(4,
                            136, songId);
                    return;
                }
                // The downloaded entity is stored before captions are handled, so the row exists
                // even if applying styles fails afterwards.
                NarratorTableHelper.getInstance().insert(narratorEntity);
                List<NarratorCaptionEntity> captionEntityList = narratorEntity.getCaptionList();
                if (captionEntityList != null && !captionEntityList.isEmpty()) {
                    // 已下载，前往安装字幕
                    CaptionUtils.applyCaptionStyle(BaseApplication.getInstance().getContext(), narratorEntity, new CaptionUtils.OnApplyCaptionStyleListener() {
                        @Override
                        public void onFinished(NarratorEntity entity) {
                            // Progress 100 and the final state 2 are sent only after styles are
                            // applied. A style failure instead sends state 4 with code 1538 and
                            // never reaches 100.
                            sendProgress(songId, 100);
                            NarratorTableHelper.getInstance().insert(entity);
                            sendDownloadState(2,
                                    1, 2, entity.getSongId());
                        }

                        @Override
                        public void onError(int errorCode) {
                            sendDownloadStateWithoutRelated(4,
                                    1538, songId);
                        }
                    });
                } else { // 没有字幕文件
                    // Without captions, the entity stored above is final, so completion is
                    // reported at once and nothing is stored a second time.
                    sendProgress(songId, 100);
                    sendDownloadState(2,
                            1, 2, narratorEntity.getSongId());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Debugger.logError(LOG_TAG, "startDownload onError: " + t.getMessage());
                // Network or file failures are reported as code 1537, and the Throwable is only
                // logged.
                sendDownloadStateWithoutRelated(4,
                        1537, songId);
            }
        });
    }


    public void downloadById(int narratorId, DownloadListener downloadListener) {
        // Fetches the metadata, saves it, then downloads the row read back from the table by id.
        // The fetch's progress callback is empty; a fetch failure is passed on to downloadListener.
        fetchNarrator(narratorId, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(int errorCode) {
                if (downloadListener != null) {
                    downloadListener.onFailed(errorCode);
                }
            }

            @Override
            public void onErrorMessage(String errorMessage) {
                // The errorMessage argument (the server file path) is not used. The entity is read
                // from the table, where fetchNarrator's saveNarrator has just stored it, so the
                // download uses the saved captions and URL.
                NarratorEntity entity = getNarrator(narratorId);
                downloadFile(entity, downloadListener);
            }
        });
    }


    public void fetchNarrator(int narratorId, DownloadListener listener) {
        // Requests a single narrator by id. On success the item is saved to the table first and
        // the listener is called after that, which downloadById's table read depends on.
        requestNarratorList(NetServiceApi.SubPath.getSoundEffectByIdPath, narratorId,
                new AppResultCallback<HttpResponseData<NarratorListBean>>() {
                    @Override
                    public void onSuccess(HttpResponseData<NarratorListBean> data) {
                        if (data == null || data.getData() == null) {
                            Debugger.logError(LOG_TAG, "onSuccess, responseData is null");
                        } else {
                            // saveNarrator replaces any local state for this id with a fresh
                            // entity built only from server fields.
                            saveNarrator(data.getData());
                            // onErrorMessage carries the item's file path and is the success
                            // signal that downloadById waits for.
                            listener.onErrorMessage(data.getData().getFilePath());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        listener.onFailed(code);
                    }
                });
    }


    /**
     * Builds an entity from one server item and inserts it. Fields and caption styles are mapped
     * exactly as in localizeData, but no table history is read: font paths, font files, flags,
     * built-in flag and download state are all left at the entity's defaults.
     */
    private void saveNarrator(NarratorListBean narratorListBean) {
        NarratorEntity entity = new NarratorEntity();
        entity.setSongId(narratorListBean.getNarratorId());
        entity.setZhName(narratorListBean.getZhName());
        entity.setChName(narratorListBean.getTraName());
        entity.setEnName(narratorListBean.getEnName());
        entity.setIconUrl(narratorListBean.getCoverPath());
        entity.setFileUrl(narratorListBean.getFilePath());
        entity.setTimeLength(narratorListBean.getSoundLength());
        entity.setVersion(narratorListBean.getVersion());
        entity.setUpdateTime(narratorListBean.getUpdateTime());
        List<NarratorCaptionBean> captionList = narratorListBean.getSoundSubtitleDtoList();
        if (captionList != null && !captionList.isEmpty()) {
            List<NarratorCaptionEntity> captionEntityList = new ArrayList<>();
            for (NarratorCaptionBean captionBean : captionList) {
                NarratorCaptionEntity captionEntity = new NarratorCaptionEntity();
                captionEntity.setStartTime(captionBean.getStartTime());
                captionEntity.setCaptionId(captionBean.getCaptionId());
                captionEntity.setEndTime(captionBean.getDuration());
                captionEntity.setCaptionType(captionBean.getCaptionType());
                captionEntity.setText(captionBean.getFirstRow());
                captionEntity.setDisplayText(captionBean.getSecondRow());
                captionEntity.setCaptionPosition(captionBean.getCaptionPosition());
                List<NarratorCaptionEntity.CaptionStyle> captionStyleList = new ArrayList<>();
                String secondRowText = captionBean.getSecondRow();
                // Same alignment rule as localizeData. With a second row there are two styles,
                // second-row first with alignment 4 and first-row last with alignment 5. Otherwise
                // there is one first-row style with alignment 4.
                int toAlignment = 4;
                if (!TextUtils.isEmpty(secondRowText)) {
                    toAlignment = 5;
                    NarratorCaptionEntity.CaptionStyle secondCaptionStyle =
                            new NarratorCaptionEntity.CaptionStyle();
                    secondCaptionStyle.setText(captionBean.getSecondRow())
                            .setFontName(captionBean.getFilePath2())
                            .setAlignment(4)
                            .setStrength(captionBean.getFontSize2());

                    captionStyleList.add(secondCaptionStyle);
                }
                NarratorCaptionEntity.CaptionStyle firstCaptionStyle =
                        new NarratorCaptionEntity.CaptionStyle();
                firstCaptionStyle.setText(captionBean.getFirstRow())
                        .setFontName(captionBean.getFilePath1())
                        .setAlignment(toAlignment)
                        .setStrength(captionBean.getFontSize1());
                captionStyleList.add(firstCaptionStyle);
                captionEntity.setCaptionStyles(captionStyleList);
                captionEntityList.add(captionEntity);
            }
            entity.setCaptionList(captionEntityList);
        }
        // The table write happens at the end, after the full caption list is attached, so the
        // stored row already contains the captions.
        NarratorTableHelper.getInstance().insert(entity);
    }

    public NarratorEntity getNarrator(int narratorId) {
        // Reads the row by narrator id from the table; the entity returned depends on what the
        // last insert wrote.
        return NarratorTableHelper.getInstance().getEntity(narratorId);
    }

}
