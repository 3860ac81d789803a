/*
 * Loads the import music lists for two categories: the device's audio files from MediaStore, and
 * audio entries stored from videos. requestCategoryItemList picks a loader by category, runs it in
 * an AsyncDbCommand and passes the result to the weakly held view's showItemList with no strategy.
 * Other category values cause no callback at all. The constructor binds view and presenter to each
 * other.
 */
package com.coloros.videoeditor.music;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates import music list presenter.
 */
public class ImportMusicListPresenter implements MusicLibraryContract.ListPresenter {
    /**
     * Held weakly so a pending query does not keep a closed view alive; results that arrive after
     * the view is collected are dropped.
     */
    private WeakReference<MusicLibraryContract.ListView> viewRef;

    /**
     * Binding is two-way: the view gets this presenter through setPresenter.
     */
    public ImportMusicListPresenter(MusicLibraryContract.ListView view) {
        // 将View的弱引用绑定
        viewRef = new WeakReference<>(view);

        // 在View中绑定Presenter 双向绑定
        MusicLibraryContract.ListView rView = viewRef.get();
        if (rView != null) {
            rView.setPresenter(this);
        }
    }

    @Override
    public void requestCategoryItemList(int category, int offset, String categoryKey, boolean
            append) {
        // offset and categoryKey appear only in this log, and both loaders return the full list
        // every time.
        Debugger.logDebug("ImportMusicListPresenter", "requestCategoryItemList, category = " + category + ", offset = " + offset
                + ", categoryKey = " + categoryKey);
        // -1000: local music
        if (category == -1000) {
            // executeQuery produces the list, and the callback given to setCallback receives it in
            // onResult; execute starts the command.
            new AsyncDbCommand<List<BaseMusicEntity>>() {
                @Override
                protected List<BaseMusicEntity> executeQuery() {
                    return queryLocalAudio();
                }
            }.setCallback(new DaoResultCallback<List<BaseMusicEntity>>() {
                @Override
                public void onResult(List<BaseMusicEntity> songDataList) {
                    if (viewRef != null) {
                        MusicLibraryContract.ListView view = viewRef.get();
                        if (view != null) {
                            // append is forwarded unchanged, so the view decides whether to add to
                            // its list or replace it.
                            view.showItemList(songDataList, null, append);
                        }
                    }
                }
            }).execute();
        // -1002: audio from videos
        } else if (category == -1002) {
            new AsyncDbCommand<List<BaseMusicEntity>>() {
                @Override
                protected List<BaseMusicEntity> executeQuery() {
                    return loadVideoAudio();
                }
            }.setCallback(new DaoResultCallback<List<BaseMusicEntity>>() {
                @Override
                public void onResult(List<BaseMusicEntity> songDataList) {
                    if (viewRef != null) {
                        MusicLibraryContract.ListView view = viewRef.get();
                        if (view != null) {
                            view.showItemList(songDataList, null, append);
                        }
                    }
                }
            }).execute();
        }
    }

    private List<BaseMusicEntity> queryLocalAudio() {
        List<BaseMusicEntity> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Asks for all external audio with no selection filter, newest first by DATE_ADDED.
            cursor = BaseApplication.getInstance().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE
                    }, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            // A null or empty cursor yields an empty list, never null, so the view is still told
            // to show an empty list.
            if (cursor == null) {
                Debugger.logError("ImportMusicListPresenter", "cursor is null.");
                return entities;
            }
            if (cursor.getCount() <= 0) {
                Debugger.logError("ImportMusicListPresenter", "cursor count is 0.");
                return entities;
            }
            while (cursor.moveToNext()) {
                MusicEntity entity = new MusicEntity();
                // -2: id of local music
                entity.setSongId(-2);
                // setZhName, setChName and setEnName all receive the same TITLE value.
                entity.setZhName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                entity.setChName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                entity.setEnName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                // DURATION is in milliseconds, and integer division truncates it to whole seconds:
                // 215800 becomes 215.
                entity.setTimeLength(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)) / 1000);
                entity.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)));
                entity.setSinger(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                // With content URIs the path is the item's URI built from _ID: id 42 gives
                // EXTERNAL_CONTENT_URI with "/42" appended, and DISPLAY_NAME is stored as the
                // system file path. Otherwise the DATA column's file path is used.
                if (AppUtil.getInstance().getAppGlobal().useContentUri()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    entity.setFilePath(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString());
                    entity.setSystemFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                } else {
                    entity.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                }
                // 2: already downloaded
                entity.setDownloadState(2);
                entities.add(entity);
            }
        } catch (Exception e) {
            // Any error while reading ends the loop, and the entities read so far are returned;
            // the cursor is closed in finally either way.
            Debugger.logError("ImportMusicListPresenter", "cursor error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    private List<BaseMusicEntity> loadVideoAudio() {
        List<BaseMusicEntity> list = new ArrayList<>();
        List<VideoAudioEntity> videoAudioList = VideoAudioTableHelper.getInstance().getAll();
        // getAll may return null. Copying into a new list means the caller always gets a non-null
        // list it can pass to the view.
        if (videoAudioList != null) {
            list.addAll(videoAudioList);
        }
        return list;
    }
}
