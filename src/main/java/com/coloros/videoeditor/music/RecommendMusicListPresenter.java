/*
 * Presenter for the recommended-music list, which picks one of three sources from the category id.
 * Id -1000 queries the device's MediaStore audio through an AsyncDbCommand and shows the rows as
 * MusicEntity items. Id -1001 shows the favorites from MusicFavoriteManager directly. Any other id
 * goes to MusicCategoryStrategy, which reports through OnMusicLoadingListener either a list or an
 * error code for the view. Each path reaches the view through a weak reference, and none of them
 * keeps loading state.
 */
package com.coloros.videoeditor.music;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.strategy.MusicCategoryStrategy;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecommendMusicListPresenter implements MusicLibraryContract.ListPresenter {
    private static final String TAG = "RecommendMusicListPresenter";

    private WeakReference<MusicLibraryContract.ListView> viewRef;

    /**
     * Registers itself with the view as soon as it is built.
     */
    public RecommendMusicListPresenter(MusicLibraryContract.ListView view) {
        viewRef = new WeakReference<>(view);
        MusicLibraryContract.ListView listener = viewRef.get();
        if (listener != null) {
            listener.setPresenter(this);
        }
    }

    /**
     * offset is used only on the online path; refresh is passed to every showItemList call, and no
     * strategy info is sent for the local or collected lists.
     */
    @Override
    public void requestCategoryItemList(final int categoryId, int offset, final String categoryKey, final boolean refresh) {
        Debugger.logDebug(TAG, "requestCategoryItemList, categoryId = " + categoryId + ", offset = " + offset + ", categoryKey = " + categoryKey);
        // -1000: local device music, -1001: collected music, otherwise an online category
        if (categoryId == -1000) {
            // Only this branch queries the content resolver, and it does so inside the command,
            // not inline in this method.
            AsyncDbCommand<List<BaseMusicEntity>> asyncDbCommand = new AsyncDbCommand<List<BaseMusicEntity>>() {
                @Override
                protected List<BaseMusicEntity> executeQuery() {
                    return fetchLocalMusic();
                }

                protected List<BaseMusicEntity> fetchLocalMusic() {
                    return queryLocalAudio();
                }
            };
            asyncDbCommand.setCallback(new DaoResultCallback<List<BaseMusicEntity>>(){
                @Override
                public void onResult(List<BaseMusicEntity> result) {
                    if (viewRef != null) {
                        MusicLibraryContract.ListView view = viewRef.get();
                        if (view != null) {
                            view.showItemList(result, null, refresh);
                        }
                    }
                }
            });
            asyncDbCommand.execute();
        } else if (categoryId == -1001) {
                // This branch does no async work: the favorites are fetched and shown inside this
                // call.
                List<BaseMusicEntity> data = MusicFavoriteManager.getInstance().getAllFavoriteMusic();
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showItemList(data, null, refresh);
                }
        } else {
            // -1 means the id has to be resolved from the category key
            int cateId = categoryId;
            if (cateId == -1) {
                // The resolved id replaces -1 in the request; whatever getCategoryId returns is
                // used as is.
                cateId = MusicCategoryStrategy.getInstance().getCategoryId(categoryKey);
            }
            MusicCategoryStrategyInfo strategyInfo = new MusicCategoryStrategyInfo();
            strategyInfo.setCategoryId(cateId);
            // offset selects the page the strategy should fetch for this category.
            strategyInfo.setOffset(offset);
            MusicCategoryStrategy.getInstance().requestMusic(strategyInfo, new OnMusicLoadingListener<MusicCategoryStrategyInfo, BaseMusicEntity>() {
                @Override
                public void onLoadingFinish(int code, final MusicCategoryStrategyInfo strategyInfo, final List<BaseMusicEntity> items) {
                    Debugger.logDebug(TAG, "onFinish, code : " + code);
                    // Code 1 with a non-null list counts as success; any other code, or code 1
                    // with a null list, goes to showError(code).
                    if (code == 1 && items != null) {
                        if (viewRef != null) {
                            MusicLibraryContract.ListView view = viewRef.get();
                            if (view != null) {
                                // The view receives the strategyInfo passed back by the listener,
                                // not the one built above.
                                view.showItemList(items, strategyInfo, refresh);
                            }
                        }
                    } else {
                        if (viewRef != null) {
                            MusicLibraryContract.ListView view = viewRef.get();
                            if (view != null) {
                                view.showError(code);
                            }
                        }
                    }
                }

                @Override
                public void onLoadingError(final int code) {
                    Debugger.logError(TAG, "onError, code : " + code);
                    if (viewRef != null) {
                        MusicLibraryContract.ListView view = viewRef.get();
                        if (view != null) {
                            view.showError(code);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads all external audio, newest added first, and never returns null; on a failure it
     * returns whatever songs were added before the exception.
     */
    private List<BaseMusicEntity> queryLocalAudio() {
        List<BaseMusicEntity> songList = new ArrayList<BaseMusicEntity>();
        Cursor c = null;
        try {
            c = BaseApplication.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE }, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (c != null) {
                int count = c.getCount();
                // An empty cursor returns the empty list early, and the finally block still closes
                // the cursor.
                if (count <= 0) {
                    Debugger.logError(TAG, "cursor count is 0.");
                    return songList;
                }
                while (c.moveToNext()) {
                    MusicEntity song = new MusicEntity();
                    // Every local song gets song id -2 and, further down, download state 2.
                    song.setSongId(-2);
                    // The TITLE column fills all three name fields.
                    song.setZhName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    song.setChName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    song.setEnName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    // MediaStore duration is in milliseconds and is cut to whole seconds, so
                    // 185999 becomes 185.
                    song.setTimeLength(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
                    // SIZE uses getColumnIndexOrThrow, so a missing column throws and ends the
                    // loop through the catch below.
                    song.setFileSize(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                    song.setSinger(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    if (AppUtil.getInstance().getAppGlobal().useContentUri()) {
                        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        // The path becomes the external audio content URI with the row's _ID
                        // appended, for example /42 for id 42; otherwise it is the DATA file path.
                        uri = ContentUris.withAppendedId(uri, c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                        song.setFilePath(uri.toString());
                    } else {
                        song.setFilePath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    }
                    song.setDownloadState(2);
                    songList.add(song);
                }
            } else {
                Debugger.logError(TAG, "cursor is null.");
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "cursor error");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return songList;
    }
}
