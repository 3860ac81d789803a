/*
 * Serves music lists for one screen through a single LiveData, choosing the source from the
 * category id passed to requestCategoryItemList. Id -1000 scans device audio from MediaStore
 * inside an AsyncDbCommand, id -1001 reads favorites directly on the calling thread, and any other
 * id goes to MusicCategoryStrategy with the offset and an optional 200-song cap. Every outcome is
 * wrapped in a Resource and posted with postValue, so observers get results from whichever thread
 * produced them. setLimitResults only affects requests made after it is called, and the template
 * task methods forward to MaterialTaskManage.
 */
package com.coloros.videoeditor.viewmodel;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.strategy.MusicCategoryStrategy;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐资源显示列表界面ViewModel
 */
public class MusicListViewModel extends AndroidViewModel {
    private static final String TAG = "MusicListViewModel";

    /**
     * All three request branches post into this one LiveData, so results from overlapping requests
     * replace each other, and postValue may merge rapid posts into the last value before observers
     * see them.
     */
    private MutableLiveData<Resource<MusicListInfo<BaseMusicEntity, MusicCategoryStrategyInfo>>>
            musicListLiveData = new MutableLiveData<>();

    /**
     * Read only in the strategy branch; local and favorite lists are never capped.
     */
    private boolean limitResults;

    public MusicListViewModel(Application application) {
        super(application);
    }

    /**
     * 设置是否将每次请求的歌曲数量限制为200首
     */
    public void setLimitResults(boolean limitResults) {
        this.limitResults = limitResults;
    }

    public MutableLiveData<Resource<MusicListInfo<BaseMusicEntity, MusicCategoryStrategyInfo>>> getMusicListLiveData() {
        return musicListLiveData;
    }

    /**
     * hasMore is not computed here and is copied unchanged into every success result; offset is
     * used only by the strategy branch.
     */
    public void requestCategoryItemList(int categoryId, int offset, boolean hasMore) {
        Debugger.logDebug(TAG, "requestCategoryItemList, categoryId = " + categoryId
                + ", offset = " + offset);
        if (categoryId == -1000) {
            // The MediaStore scan runs in executeQuery, and the list it returns is posted from the
            // callback.
            new AsyncDbCommand<List<BaseMusicEntity>>() {

                @Override
                protected List<BaseMusicEntity> executeQuery() {
                    return loadLocalMusic();
                }

                protected List<BaseMusicEntity> loadLocalMusic() {
                    return queryLocalMusicList();
                }
            }.setCallback(new DaoResultCallback<List<BaseMusicEntity>>() {
                @Override
                public void onResult(List<BaseMusicEntity> musicEntityList) {
                    // Success is posted even when the scan found nothing or failed, because
                    // queryLocalMusicList returns an empty list in those cases rather than
                    // signalling an error.
                    musicListLiveData.postValue(Resource.success(new MusicListInfo(musicEntityList,
                            hasMore, null)));
                }
            }).execute();
        } else if (categoryId == -1001) {
            // This branch has no error path, so whatever the favorites manager returns is wrapped
            // as success.
            List<BaseMusicEntity> musicList = MusicFavoriteManager.getInstance().getAllFavoriteMusic();
            musicListLiveData.postValue(Resource.success(new MusicListInfo(musicList, hasMore,
                    null)));
        } else {
            MusicCategoryStrategyInfo musicCategoryInfo = new MusicCategoryStrategyInfo();
            musicCategoryInfo.setCategoryId(categoryId);
            musicCategoryInfo.setOffset(offset);
            // Without the limit, setNumber is never called and the info keeps its own default
            // count.
            if (limitResults) {
                musicCategoryInfo.setNumber(200);
            }
            MusicCategoryStrategy.getInstance().requestMusic(musicCategoryInfo,
                    new OnMusicLoadingListener<MusicCategoryStrategyInfo, BaseMusicEntity>() {
                        @Override
                        public void onLoadingFinish(int code, MusicCategoryStrategyInfo info,
                                                    List<BaseMusicEntity> musicEntities) {
                            Debugger.logDebug(TAG, "onFinish, code : " + code);
                            // Success needs both code 1 and a non-null list; code 1 with a null
                            // list still posts an error carrying code 1. The info posted is the
                            // one the listener returns, not musicCategoryInfo.
                            if (code == 1 && (musicEntities != null)) {
                                musicListLiveData.postValue(Resource.success(new MusicListInfo(musicEntities, hasMore,
                                        info)));
                            } else {
                                musicListLiveData.postValue(Resource.errorWithCode(code,
                                        "", null));
                            }
                        }

                        @Override
                        public void onLoadingError(int code) {
                            Debugger.logError(TAG, "onError, code : " + code);
                            // Reported in the same error shape as a failed finish, with an empty
                            // message and no data.
                            musicListLiveData.postValue(Resource.errorWithCode(code,
                                    "", null));
                        }
                    });
        }
    }

    /**
     * 查找模板相关的信息
     */
    public MaterialTaskBean findMaterialTask(long taskId) {
        return MaterialTaskManage.getInstance().getTask(taskId);
    }

    /**
     * 保存模板相关的信息
     */
    public long saveMaterialTask(MaterialTaskBean taskBean) {
        return MaterialTaskManage.getInstance().insertTask(taskBean);
    }

    /**
     * Reads every external audio row, newest DATE_ADDED first, and maps each row to a MusicEntity.
     * A null cursor or zero rows returns the empty list. An exception partway through is logged,
     * and the rows mapped before it are still returned. The cursor is closed in finally on every
     * path.
     */
    private List<BaseMusicEntity> queryLocalMusicList() {
        Cursor cursor = null;
        MusicEntity musicEntity;
        List<BaseMusicEntity> localMusicList = new ArrayList<>();
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio
                            .Media.DATA, MediaStore.Audio.Media.SIZE},
                    null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

            if (cursor == null) {
                Debugger.logError(TAG, "cursor is null.");
                return localMusicList;
            }

            if (cursor.getCount() <= 0) {
                Debugger.logError(TAG, "cursor count is 0.");
                return localMusicList;
            }

            while (cursor.moveToNext()) {
                musicEntity = new MusicEntity();
                musicEntity.setSongId(-2);
                // The same TITLE value fills all three name fields.
                musicEntity.setZhName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio
                        .Media.TITLE)));
                musicEntity.setChName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio
                        .Media.TITLE)));
                musicEntity.setEnName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio
                        .Media.TITLE)));
                // Integer division turns milliseconds into whole seconds, for example 185999 ms
                // becomes 185.
                musicEntity.setTimeLength(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio
                        .Media.DURATION)) / 1000);
                // Unlike the other columns, a missing SIZE column throws here, which the outer
                // catch turns into an early end of the scan.
                musicEntity.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio
                        .Media.SIZE)));
                musicEntity.setSinger(
                        cursor.getString(
                                cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                if (AppUtil.getInstance().getAppGlobal().isDebugMode()) {
                    musicEntity.setFilePath(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))).toString());
                } else {
                    musicEntity.setFilePath(
                            cursor.getString(
                                    cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                }
                musicEntity.setDownloadState(2);
                localMusicList.add(musicEntity);
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "cursor error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localMusicList;

    }
}
