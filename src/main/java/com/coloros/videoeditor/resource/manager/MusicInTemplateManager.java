/*
 * Downloads template music files and records them in the template-music table, on top of the
 * progress, state and cancel support inherited from DownloadManager. A caller usually sets a
 * VideoFeedVO, then calls downloadVideoFeedVO with a row id. That looks up the row off the main
 * thread and either reports the existing file or runs startDownload. startDownload goes through
 * prepareDownload, getDestFilePath and a wrapping listener that saves the finished path and
 * broadcasts state. queryEntityByFeedInfo and handleEntity return cold Observables for lookup,
 * insert and delete, and inserts also set two "new" flags kept in SharedPreferences. The singleton
 * holds one current entity and one listener at a time, and reset() clears them.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 模板音乐处理
 */
public class MusicInTemplateManager extends DownloadManager {
    private static final String TAG = "MusicInTemplateManager";
    /**
     * Both preference keys hold a two-bit int. Bit 1 means new or unread and bit 2 means the flag
     * has been written at least once.
     */
    private static final String SP_KEY_EXTRA_TEMPLATE_MUSIC_NEW_COLLECT =
            "extra_templatemusic_new_collect";
    private static final String SP_KEY_EXTRA_TEMPLATE_MUSIC_AI_NEW =
            "extra_ai_templatemusic_new";

    private SharedPreferences mPreferences;

    /**
     * Set only when downloadVideoFeedVO starts a download for a row that is not yet downloaded.
     * Cleared by reset().
     */
    private MusicInTemplateEntity mCurrentEntity;
    private VideoFeedVO feedVO;
    /**
     * The listener from the latest downloadVideoFeedVO call. A later call replaces it, and the
     * async query callbacks read this field, not the argument.
     */
    private FileDownloadListener listener;

    /**
     * Holder idiom: the instance is built when getInstance first loads Holder, and class loading
     * makes that thread-safe without locks.
     */
    private static class Holder {
        private static MusicInTemplateManager instance = new MusicInTemplateManager();
    }

    public static MusicInTemplateManager getInstance() {
        return MusicInTemplateManager.Holder.instance;
    }

    private MusicInTemplateManager() {
        super("com.coloros.videoeditor.musicDownloadState");
        // Reads the application context from AppUtil, so the singleton can be built only after
        // that global context is available.
        mPreferences = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(
                "soloop_music_config_pref", Context.MODE_PRIVATE);
    }

    public void setFeedVO(VideoFeedVO feedVO) {
        this.feedVO = feedVO;
    }

    private VideoFeedVO getFeedVO() {
        return feedVO;
    }

    public MusicInTemplateEntity getCurrentEntity() {
        return mCurrentEntity;
    }

    /**
     * Drops the feed and current entity, then uses the base class to clear tracked progress and
     * cancel every running download. Clearing listener last stops later callbacks from reaching
     * the old caller.
     */
    public void reset() {
        feedVO = null;
        mCurrentEntity = null;
        clearProgress();
        cancelAll();
        listener = null;
    }

    public boolean isTemplateMusicNewCollect() {
        // Masks off bit 1 only. For example, a stored 3 gives 1 and returns true, and a stored 2
        // gives 0 and returns false.
        int newSp = mPreferences.getInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_NEW_COLLECT, 0)
                & 1;
        return newSp == 1;
    }

    public boolean isAiTemplateMusicNew() {
        int newSp = mPreferences.getInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_AI_NEW, 0)
                & 1;
        return newSp == 1;
    }

    /**
     * 收藏音乐时
     */
    public void setTemplateMusicNewCollect(boolean isNewMusic) {
        // Masks off bit 2 to see if the flag was written before. For example, stored 0 with
        // isNewMusic true writes 3. A later true call finds bit 2 set and changes nothing. A false
        // call always writes 2, clearing the new bit.
        int newSp = mPreferences.getInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_NEW_COLLECT, 0)
                & 2;
        if ((newSp == 2) && isNewMusic) {
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // Bit 2 is always written, so after the first call the value is never back to 0.
        int value = 2;
        if (isNewMusic) {
            value = value | 1;
        }
        editor.putInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_NEW_COLLECT, value);
        editor.apply();
    }

    public String getMusicDownloadDir() {
        return ResourceUtils.getDownloadPath("music_template");
    }

    /**
     * 设置AI模板音乐是否新收藏的标识
     */
    public void setAiTemplateMusicNew(boolean isNewMusic) {
        // Same two-bit rule as setTemplateMusicNewCollect, applied to the AI template key.
        int newSp = mPreferences.getInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_AI_NEW, 0)
                & 2;
        if ((newSp == 2) && isNewMusic) {
            // 已经是收藏的音乐的话就不标记为未读了
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        int value = 2;
        if (isNewMusic) {
            value = value | 1;
        }
        editor.putInt(SP_KEY_EXTRA_TEMPLATE_MUSIC_AI_NEW, value);
        editor.apply();
    }

    /**
     * 根据数据库id查询模板音乐，未下载时开始下载
     */
    public void downloadVideoFeedVO(final long dbId, FileDownloadListener listener) {
        // Fails at once without a feed set or with a negative id. Only then is the argument
        // listener used directly, before it is stored in the field.
        if (getFeedVO() == null || dbId < 0L) {
            Debugger.logWarn(TAG, "downloadVideoFeedVO null return dbId=" + dbId);
            if (listener != null) {
                listener.onFailed(138);
            }
            return;
        }
        this.listener = listener;
        // The table query runs on the io scheduler and the result is handled on the main thread.
        // The Disposable is not kept, so this query cannot be cancelled.
        Observable.create(new ObservableOnSubscribe<MusicInTemplateEntity>() {
            @Override
            public void subscribe(ObservableEmitter<MusicInTemplateEntity> emitter) {
                emitter.onNext(MusicInTemplateTableHelper.getInstance().getEntityById(dbId));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MusicInTemplateEntity>() {
                    @Override
                    public void onNext(MusicInTemplateEntity entity) {
                        Debugger.logDebug(TAG, "downloadVideoFeedVO onNext " + entity);
                        // An existing downloaded file is reported through onErrorMessage with its
                        // path. That is the same callback the wrapping listener uses for a
                        // finished file, and no download starts.
                        if (entity != null && entity.isDownloaded()
                                && !TextUtils.isEmpty(entity.getFilePath())) {
                            Debugger.logDebug(TAG, "downloadVideoFeedVO onNext state: isDownloaded");
                            if (MusicInTemplateManager.this.listener != null) {
                                MusicInTemplateManager.this.listener.onErrorMessage(entity.getFilePath());
                            }
                            return;
                        }
                        // Any other result is passed on, including a null row, and prepareDownload
                        // then reports failure code 138.
                        mCurrentEntity = entity;
                        startDownload(entity, MusicInTemplateManager.this.listener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(TAG, "downloadVideoFeedVO query entity onError " + e);
                        if (MusicInTemplateManager.this.listener != null) {
                            MusicInTemplateManager.this.listener.onFailed(142);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Public entry for callers without a listener. Progress and state still go out through the
     * base class broadcasts.
     */
    public void startDownload(MusicInTemplateEntity musicEntity) {
        startDownload(musicEntity, null);
    }

    void startDownload(MusicInTemplateEntity musicEntity, final FileDownloadListener listener) {
        // Stops here if the entity is null, already downloaded or already in progress. In each
        // case the listener and a state broadcast have already been told why.
        if (!prepareDownload(musicEntity, listener)) {
            return;
        }
        int musicEntityId = musicEntity.getId();
        // Clears the inherited cancel flag so a cancel from an earlier download does not stop this
        // one. The 0 percent progress marks the id as started.
        hasBeenCancelled = false;
        sendProgress(musicEntityId, 0);
        musicEntity.getSongType();
        String url = musicEntity.getFileUrl();
        downloadNormal(musicEntity, url, listener);
    }

    private void downloadNormal(MusicInTemplateEntity musicEntity,
                                String url,
                                final FileDownloadListener listener) {
        // An empty path means getDestFilePath has already reported the cause, so the extra 136
        // sent here reaches the listener a second time.
        String targetFilePath = getDestFilePath(musicEntity, url, listener);
        if (TextUtils.isEmpty(targetFilePath)) {
            if (listener != null) {
                listener.onFailed(136);
            }
            return;
        }
        // The wrapping listener from createDownloadListener saves the file path to the table and
        // broadcasts state when the transfer ends.
        downloadWithDefaultTimeouts(url, targetFilePath,
                createDownloadListener(musicEntity, listener));
    }

    private boolean prepareDownload(MusicInTemplateEntity musicEntity,
                                    FileDownloadListener listener) {
        if (musicEntity == null) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.ENTITY_IS_NULL");
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return false;
        }
        int musicEntityId = musicEntity.getId();
        // Checked before the in-progress test, so a downloaded entity always reports its file path
        // even if its id still has tracked progress.
        if (musicEntity.isDownloaded()) {
            if (listener != null) {
                listener.onErrorMessage(musicEntity.getFilePath());
            }
            sendDownloadStateWithoutRelated(2, 4, musicEntityId);
            return false;
        }
        if (isInProgress(musicEntityId)) {
            if (listener != null) {
                listener.onFailed(3);
            }
            sendDownloadStateWithoutRelated(1, 3, musicEntityId);
            return false;
        }
        return true;
    }

    private String getDestFilePath(MusicInTemplateEntity musicEntity,
                                   String url,
                                   FileDownloadListener listener) {
        if (musicEntity == null) {
            if (listener != null) {
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return null;
        }
        int musicEntityId = musicEntity.getSongId();

        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.URL_IS_NULL");
                listener.onFailed(141);
            }
            sendDownloadStateWithoutRelated(4, 141, musicEntityId);
            return null;
        }

        // The file name is the MD5 hex of the URL plus ".mp3", so the same URL always maps to the
        // same file and a second download overwrites it.
        String musicName = EncryptUtils.md5HexOfString(url);
        String downloadPath = getMusicDownloadDir();

        if (TextUtils.isEmpty(musicName) || TextUtils.isEmpty(downloadPath)) {
            if (listener != null) {
                Debugger.logDebug(TAG, "startDownload ErrorCode.Music.FILE_PATH_INVALID");
                listener.onFailed(136);
            }
            sendDownloadStateWithoutRelated(4, 136, musicEntityId);
            return null;
        }

        String fileName = musicName + ".mp3";
        File musicFile = new File(downloadPath, fileName);
        // The directory is created first so createNewFile can succeed. If createNewFile throws, it
        // is only logged and the path is still returned.
        FileUtil.ensureDirectory(new com.coloros.common.utils.File(downloadPath));
        if (!musicFile.exists()) {
            try {
                musicFile.createNewFile();
            } catch (IOException e) {
                Debugger.logError(TAG, "getDestFilePath, e=" + e.getMessage());
            }
        }
        return musicFile.getAbsolutePath();
    }

    /**
     * Wraps the caller's listener so every event also updates the base class progress and state
     * broadcasts for this entity id. The caller listener may be null.
     */
    private FileDownloadListener createDownloadListener(final MusicInTemplateEntity musicEntity,
                                                        final FileDownloadListener listener) {
        if (musicEntity == null) {
            if (listener != null) {
                listener.onFailed(138);
            }
            sendDownloadStateWithoutRelated(4, 138, -1);
            return null;
        }
        final int musicEntityId = musicEntity.getId();
        return new FileDownloadListener() {
            @Override
            public void onComplete(String currentLyricUrl) {
                if (listener != null) {
                    listener.onComplete(currentLyricUrl);
                }
            }

            @Override
            public void onProgress(int percent) {
                if (listener != null) {
                    listener.onProgress(percent);
                }
                sendProgress(musicEntityId, percent);
            }

            @Override
            public void onErrorMessage(final String targetFilePath) {
                if (!FileUtil.isPathExists(targetFilePath)) {
                    if (listener != null) {
                        Debugger.logDebug(TAG,
                                "downloadNormal onFinish ErrorCode.Music.FILE_PATH_INVALID");
                        listener.onFailed(136);
                    }
                    sendDownloadStateWithoutRelated(4, 136, musicEntityId);
                    return;
                }

                musicEntity.setFilePath(targetFilePath);
                musicEntity.setDownloadState(2);
                long success = MusicInTemplateTableHelper.getInstance().update(musicEntity);
                Debugger.logDebug(TAG, "downloadNormal onFinish update = " + success);
                // A negative update result counts as a database failure, reported as 131, and the
                // caller is not given the path.
                if (success < 0) {
                    if (listener != null) {
                        listener.onFailed(131);
                    }
                    sendDownloadStateWithoutRelated(4, 131, musicEntityId);
                } else {
                    if (listener != null) {
                        listener.onErrorMessage(targetFilePath);
                    }
                    sendDownloadState(2, 1, 4, musicEntityId);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                Debugger.logError(TAG,
                        "downloadNormal getTargetFileDownloadListener onError：" + errorCode);
                if (listener != null) {
                    listener.onFailed(errorCode);
                }
                // Errors from the transfer are passed to the caller unchanged and broadcast with
                // the same code.
                sendDownloadStateWithoutRelated(4, errorCode, musicEntityId);
            }


        };
    }

    /**
     * Reads the table on the calling thread, so do not call it on the main thread.
     */
    public MusicInTemplateEntity queryEntity(long dbId) {
        return MusicInTemplateTableHelper.getInstance().getEntityById(dbId);
    }

    /**
     * 根据feedId查询模板音乐，返回其id和是否已下载
     */
    public Observable<Map<String, Object>> queryEntityByFeedInfo(final VideoFeedVO vo) {
        if (vo != null) {
            Debugger.logDebug(TAG, "queryEntityByFeedInfo musicUrl:" + vo.getMusicUrl());
            Debugger.logDebug(TAG, "queryEntityByFeedInfo videoDuration: " + vo.getVideoDuration());
        }

        // Nothing runs until subscription, on whatever scheduler the caller picks. A null vo
        // throws inside the try and arrives as onError.
        return Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> emitter) {
                try {
                    // With no matching row the map is emitted empty, so callers must check for
                    // "_id" rather than expect a default. The id is widened to long to match
                    // handleEntity.
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    MusicInTemplateEntity entity = MusicInTemplateTableHelper
                            .getInstance().getEntityByKey(vo.getFeedId());
                    if (entity != null) {
                        Debugger.logDebug(TAG,
                                "queryEntityFeedInfo entity:" + entity.getId());
                        map.put("_id", (long) entity.getId());
                        map.put("_downloaded", entity.isDownloaded());
                    } else {
                        Debugger.logWarn(TAG, "queryEntityFeedInfo entity:null");
                    }
                    emitter.onNext(map);
                    emitter.onComplete();
                } catch (Exception e) {
                    Debugger.logError(TAG, "queryEntityByFeedInfo " + e.getMessage());
                    emitter.onError(e);
                }
            }
        });

    }


    /**
     * type=1 插入数据，返回新插入的id
     * type=2 删除id对应的数据及本地文件，返回1
     *
     * @param vo   要插入的数据
     * @param type 1和2
     * @param id   要删除的id
     * @return 对应的表的id值，其他type返回null
     */
    public Observable<Long> handleEntity(final VideoFeedVO vo, final int type,
                                         final long id) {
        Observable<Long> observable = null;
        switch (type) {
            case 1:
                // Insert path: turns the feed into a row and emits the new row id. Both "new"
                // preference flags are set only after the emitter completes, and only if the
                // insert did not throw.
                observable = Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) {
                        try {
                            MusicInTemplateEntity entity = MusicInTemplateEntity.fromFeedVO(vo);
                            long currId = MusicInTemplateTableHelper.getInstance().insert(entity);
                            Debugger.logDebug(TAG, "handleEntity1 id:" + currId);
                            emitter.onNext(currId);
                            emitter.onComplete();
                            setTemplateMusicNewCollect(true);
                            setAiTemplateMusicNew(true);
                        } catch (Exception e) {
                            Debugger.logError(TAG, "handleEntity1 " + e.getMessage());
                            emitter.onError(e);
                        }
                    }
                });
                break;
            case 2:
                observable = Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) {
                        try {
                            // Delete path: removes the local file first when the row has a path,
                            // then the row. It always emits 1, even if no row had that id.
                            MusicInTemplateEntity entity = MusicInTemplateTableHelper.getInstance().getEntityById(id);
                            if (entity != null && entity.getFilePath() != null) {
                                File localFile = new File(entity.getFilePath());
                                localFile.delete();
                            }
                            MusicInTemplateTableHelper.getInstance().deleteById(id);
                            Debugger.logDebug(TAG, "handleEntity2 id:" + id);
                            emitter.onNext((long) 1);
                            emitter.onComplete();
                        } catch (Exception e) {
                            Debugger.logError(TAG, "handleEntity2 " + e.getMessage());
                            emitter.onError(e);
                        }
                    }
                });
            default:
                break;
        }
        // Any type other than 1 or 2 returns null, not an empty Observable, so callers must check
        // before subscribing.
        return observable;
    }
}
