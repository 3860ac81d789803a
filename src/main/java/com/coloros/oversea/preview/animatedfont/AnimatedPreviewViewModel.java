/*
 * Shows the animated caption fonts in a list and tracks their downloads. A load first reads the
 * stored rows and posts them if there are any. It then fetches the remote list and reconciles it
 * with the database through DbSyncUtils, using convertBean to build each row. startDownload keeps
 * one DownloadInfo per cartoon id in downloadInfos and reposts it on each listener event. It uses
 * indexById, filled by saveIndexes, to report which row an event belongs to.
 */
package com.coloros.oversea.preview.animatedfont;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.DbSyncUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.preview.DownloadInfo;
import com.coloros.oversea.preview.base.TimelinePreviewModel;
import com.coloros.videoeditor.caption.dao.CaptionCartoonTableHelper;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonBean;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.caption.repository.CaptionCartoonRepository;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class AnimatedPreviewViewModel extends TimelinePreviewModel<List<CaptionCartoonEntity>> {
    private static final String TAG = "AnimatedPreviewViewModel";
    private MutableLiveData<CaptionCartoonEntity> entityLiveData = new MutableLiveData<>();
    private MutableLiveData<DownloadInfo> downloadLiveData = new MutableLiveData<>();
    /**
     * Set when a load starts and cleared only inside the subscriber callbacks, so a second load
     * call while one is in flight is ignored.
     */
    private boolean loading;
    /**
     * Handle to the whole read-then-fetch chain, disposed in onCleared.
     */
    private Disposable loadDisposable;
    /**
     * Rows from the database read at the start of the latest load; the error callback checks it to
     * decide whether an error is posted.
     */
    private List<CaptionCartoonEntity> entities;
    /**存放正在下载的动画字体信息*/
    private SparseArray<DownloadInfo> downloadInfos = new SparseArray<>();
    /**
     * Maps cartoon id to its position in the list last passed to onInsert; the download callbacks
     * report this position.
     */
    private SparseIntArray indexById = new SparseIntArray();

    /**
     * The same DownloadInfo object for an item is changed and posted again on each event;
     * postValue delivers only the latest pending value, so fast progress updates can be merged
     * into one delivery.
     */
    public MutableLiveData<DownloadInfo> getDownloadLiveData() {
        return downloadLiveData;
    }

    @Override
    public void load() {
        // Repeated calls during a running load return here without starting a second chain.
        if (loading) {
            Debugger.logDebug(TAG, "loadData mIsLoading == true");
            return;
        }
        loading = true;
        // The database read and the remote fetch are chained so stored rows can be shown before
        // the network result reconciles them; subscribeOn puts the read on the io scheduler and no
        // observeOn is applied, which is why every result goes out through postValue.
        loadDisposable = queryEntities().flatMap(
                new Function<List<CaptionCartoonEntity>,
                        SingleSource<List<CaptionCartoonBean>>>() {
                    @Override
                    public SingleSource<List<CaptionCartoonBean>> apply(List<CaptionCartoonEntity> entities) throws Exception {
                        AnimatedPreviewViewModel.this.entities = entities;
                        // A null or empty table posts nothing here, leaving the UI waiting for the
                        // remote result.
                        if (entities != null && entities.size() != 0) {
                            resultLiveData.postValue(Resource.success(entities));
                        }

                        final AnimatedFontService service = WebServiceFactory.getInstance().create(AnimatedFontService.class);
                        return service.fetchSubtitleAnimations();
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CaptionCartoonBean>>() {
                    @Override
                    public void accept(List<CaptionCartoonBean> captionCartoonBeans) throws Exception {
                        Debugger.logDebug(TAG, "accept captionCartoonBeans:" + captionCartoonBeans);
                        // The guard is lifted before any branch, so an empty result still allows a
                        // later load.
                        loading = false;
                        // An empty remote list posts the empty state even when stored rows were
                        // already shown.
                        if (CollectionUtils.isEmpty(captionCartoonBeans)) {
                            resultLiveData.postValue(Resource.empty());
                            return;
                        }

                        // DbSyncUtils receives the remote beans, a fresh read of every stored row
                        // and a callback: convert builds entities through convertBean, onInsert
                        // stores and publishes, onUpdate rewrites rows.
                        List<CaptionCartoonEntity> allEntities = CaptionCartoonTableHelper.getInstance().getAll();
                        DbSyncUtils.sync(captionCartoonBeans, allEntities, new DbSyncUtils.Callback<CaptionCartoonBean, CaptionCartoonEntity>() {
                            @Override
                            public CaptionCartoonEntity convert(CaptionCartoonBean remoteBean, int index) {
                                return convertBean(remoteBean, index);
                            }

                            @Override
                            public void onInsert(List<CaptionCartoonEntity> entities) {
                                // Positions are recorded before the insert so download callbacks
                                // can map an id back to its row; only inserted lists refresh the
                                // map.
                                saveIndexes(entities);

                                CaptionCartoonTableHelper.getInstance().insertAll(entities);

                                // Only an inserted list is published; onUpdate writes to the
                                // database without posting.
                                resultLiveData.postValue(Resource.success(entities));

                            }

                            @Override
                            public void onUpdate(List<CaptionCartoonEntity> entities) {
                                for (CaptionCartoonEntity entity : entities) {
                                    // Source flag 2 is cleared on every updated entity before the
                                    // batch is written back; convertBean sets the same value 2 as
                                    // source type.
                                    entity.clearSourceFlags(2);
                                }

                                CaptionCartoonTableHelper.getInstance().updateAll(entities);

                            }

                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading = false;
                        // The field, not a lambda parameter, is checked here: with stored rows
                        // already shown the failure is dropped, and the error is logged and posted
                        // only when the last read was null or empty.
                        if (CollectionUtils.isEmpty(entities)) {
                            Debugger.logError(TAG, "loadData error:" + throwable);
                            resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        }
                    }
                });
    }

    /**
     * Rebuilds the map from scratch; for ids 7 and 3 in that order it becomes 7 to 0 and 3 to 1,
     * and a repeated id keeps its later position.
     */
    private void saveIndexes(List<CaptionCartoonEntity> entities) {
        indexById.clear();
        for (int i = 0; i < entities.size(); i++) {
            CaptionCartoonEntity entity = entities.get(i);
            indexById.put(entity.getCartoonId(), i);
        }

    }

    /**
     * The read of every stored row happens when the Single is subscribed, not when this method is
     * called, so it runs on the scheduler chosen by subscribeOn.
     */
    private Single<List<CaptionCartoonEntity>> queryEntities() {
        return Single.create(new SingleOnSubscribe<List<CaptionCartoonEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<CaptionCartoonEntity>> emitter) throws Exception {
                List<CaptionCartoonEntity> entities = CaptionCartoonTableHelper.getInstance().getAll();
                emitter.onSuccess(entities);
            }
        });
    }

    /**
     * Copies the remote fields, storing index as the extra value, and carries the local download
     * state over only when the stored row still has the same file URL and update time.
     */
    private CaptionCartoonEntity convertBean(CaptionCartoonBean bean, int index) {
        CaptionCartoonEntity entity = new CaptionCartoonEntity();
        entity.setCartoonId(bean.getCartoonId());
        entity.setZhName(bean.getZhName());
        entity.setIconUrl(bean.getIconPath());
        entity.setEnName(bean.getEnName());
        entity.setChName(bean.getChName());
        entity.setContinuationIconPath(bean.getContinuationIconPath());
        entity.setFileUrl(bean.getFilePath());
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setPlayType(bean.getPlayType());
        entity.setExtra(index);
        entity.setVersion(bean.getVersion());
        // One database lookup per remote bean; with no stored row the entity keeps its default
        // download state and file path.
        CaptionCartoonEntity dbEntity = CaptionCartoonTableHelper.getInstance().getEntityById(bean.getCartoonId());
        if (dbEntity != null) {
            // 当前的远程资源和本地数据库的资源一模一样
            if (TextUtils.equals(dbEntity.getFileUrl(), bean.getFilePath()) &&
                    TextUtils.equals(dbEntity.getUpdateTime(), bean.getUpdateTime())) {
                entity.setDownloadState(dbEntity.getDownloadState());
                entity.setFilePath(dbEntity.getFilePath());
            } else {
                // 地址不一样，之前的文件不可靠了，删除掉
                if (dbEntity.getFilePath() != null) {
                    // The whole parent directory of the old file is removed, not just the file: a
                    // stored path base/x/file deletes base/x.
                    String oldPath = new File(dbEntity.getFilePath()).getParent();
                    FileUtil.deleteFile(oldPath, true);
                }
                // Download state 0 and a null path keep the stale local copy out of the new row.
                entity.setDownloadState(0);
                entity.setFilePath(null);
            }
        }
        entity.setSourceType(2);
        return entity;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing stops the load chain, so its callbacks stop posting once the model is cleared.
        cancelLoading();
    }

    private void cancelLoading() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Runs at most one download per cartoon id: an entry in downloadInfos means one is running,
     * and only onErrorMessage or onFailed removes it, after which the item can be downloaded
     * again. position is used as the row index when the id is not in indexById.
     */
    public void startDownload(final CaptionCartoonEntity entity, final int position) {
        DownloadInfo downloadInfo = downloadInfos.get(entity.getCartoonId());
        if (downloadInfo != null) {
            return;
        }

        downloadInfo = new DownloadInfo();
        downloadInfos.put(entity.getCartoonId(), downloadInfo);

        CaptionCartoonRepository.getInstance().downloadCartoon(entity, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
                Debugger.logDebug(TAG, "downloadCartoon, onProgress progress : " + progress);
                // Each callback looks up the shared entry by id rather than capturing the local
                // variable.
                int id = entity.getCartoonId();
                DownloadInfo downloadInfo = downloadInfos.get(id);
                downloadInfo.progress = progress;
                // State 2 is posted on each progress step, and size is filled with the row index
                // for observers.
                downloadInfo.state = 2;
                // The given position is used for an id not in indexById, for example a row that
                // was only updated and never inserted.
                downloadInfo.size = indexById.get(id, position);
                downloadLiveData.postValue(downloadInfo);
            }

            @Override
            public void onErrorMessage(String destFilePath) {
                Debugger.logDebug(TAG, "downloadCartoon, onFinish path : " + destFilePath);
                int id = entity.getCartoonId();
                DownloadInfo downloadInfo = downloadInfos.get(id);
                // This callback receives the destination path: it marks state 3, attaches the
                // entity as tag, posts, then drops the entry.
                downloadInfo.state = 3;
                downloadInfo.size = indexById.get(id, position);
                downloadInfo.tag = entity;
                downloadLiveData.postValue(downloadInfo);
                downloadInfos.remove(id);
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "downloadCartoon, onError errCode : " + errCode);
                int id = entity.getCartoonId();
                DownloadInfo downloadInfo = downloadInfos.get(id);
                // State 4 is posted and the entry removed, so a later startDownload begins fresh.
                downloadInfo.state = 4;
                downloadInfo.progress = indexById.get(id, position);
                downloadLiveData.postValue(downloadInfo);
                downloadInfos.remove(id);
            }

            @Override
            public void onComplete(String result) {
            }
        });
    }
}
