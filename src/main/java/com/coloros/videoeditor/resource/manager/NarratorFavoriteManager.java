/*
 * Keeps an in-memory list of favourite narrator entities and their song ids, and copies each
 * change to database tables through messages handled on a dedicated HandlerThread. init must run
 * first: it starts the thread, creates the lists and queues a load of stored narrators into them.
 * Insert and delete change the lists immediately under the instance lock and queue the matching
 * database write, so later reads see the change before it is stored. release stops the thread and
 * sets initialized to false, so the next init builds a new thread, handler and lists.
 */
package com.coloros.videoeditor.resource.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;
import com.coloros.videoeditor.resource.room.helper.NarratorFavoriteTableHelper;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.resource.util.EntityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NarratorFavoriteManager {
    private static final String TAG = "MusicFavoriteManager";

    private static volatile NarratorFavoriteManager instance;

    private HandlerThread handlerThread;

    private Handler handler;

    private List<BaseMusicEntity> musicList;

    private List<Integer> favoriteIds;

    /**
     * Every public method other than init and release checks this flag and does nothing, or
     * returns null or false, until init has run.
     */
    private boolean initialized = false;

    private NarratorFavoriteManager() {

    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static NarratorFavoriteManager getInstance() {
        if (instance == null) {
            synchronized (NarratorFavoriteManager.class) {
                if (instance == null) {
                    instance = new NarratorFavoriteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 必须要调用的方法，否则后面没办法执行。
     */
    public void init() {
        // A second init before release is ignored, so only one thread, handler and load exist at a
        // time.
        if (initialized) {
            return;
        }
        initialized = true;

        if (null == handlerThread) {
            handlerThread = new HandlerThread("MusicFavoriteManager");
            handlerThread.start();
        }
        // Message codes used here: 1 loads stored narrators into the lists, 2 inserts, 3 deletes
        // by sound effect id, 4 updates, and 5 copies a stored narrator's fields into a favourite
        // and then queues an update. Database work runs on the handler thread in the order
        // messages are sent.
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        List<NarratorEntity> list = NarratorTableHelper.getInstance().getEntityList();
                        if (list != null && !list.isEmpty()) {
                            // Locks the same monitor as the synchronized methods, so the load
                            // cannot interleave with an insert, delete or lookup.
                            synchronized (NarratorFavoriteManager.this) {
                                musicList.addAll(list);

                                for (NarratorEntity music : list) {
                                    favoriteIds.add(music.getSongId());
                                }
                            }
                        }
                        break;
                    case 2:
                        if (message.obj instanceof NarratorFavoriteEntity) {
                            NarratorFavoriteEntity favorite = (NarratorFavoriteEntity) message.obj;
                            NarratorFavoriteTableHelper.getInstance().insert(favorite);
                        }
                        break;
                    case 3:
                        if (message.obj instanceof NarratorFavoriteEntity) {
                            NarratorFavoriteEntity favorite = (NarratorFavoriteEntity) message.obj;
                            NarratorFavoriteTableHelper.getInstance().deleteBySongId(favorite.getSoundEffectId());
                        }
                        break;
                    case 4:
                        if (message.obj instanceof NarratorFavoriteEntity) {
                            NarratorFavoriteEntity favorite = (NarratorFavoriteEntity) message.obj;
                            NarratorFavoriteTableHelper.getInstance().update(favorite);
                        }
                        break;
                    case 5:
                        if (message.obj instanceof NarratorEntity) {
                            NarratorFavoriteEntity favorite = (NarratorFavoriteEntity) message.obj;
                            List<NarratorEntity> localMusicList = NarratorTableHelper.getInstance()
                                    .getEntityListById(favorite.getSoundEffectId());
                            if (localMusicList != null && !localMusicList.isEmpty()) {
                                for (NarratorEntity source : localMusicList) {
                                    EntityUtil.copyNarratorEntity(favorite, source);
                                    // Each matching stored entity queues its own update message
                                    // with the same favourite object, so with several matches the
                                    // values copied last are the ones stored.
                                    postMessage(favorite, 4);
                                }

                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The lists are created before message 1 is sent, so the handler thread never reads them
        // while they are null.
        musicList = new ArrayList<>();
        favoriteIds = new ArrayList<>();

        //读取本地数据库数据到缓存
        handler.removeMessages(1);
        // Any pending load is removed first so that only one load is queued and the lists are not
        // filled twice from the database.
        handler.sendEmptyMessage(1);
    }

    /**
     * 获取所有的收藏音频
     *
     * @return 收藏列表
     */
    public List<BaseMusicEntity> getAllFavoriteMusic() {
        if (!initialized) {
            Debugger.logError(TAG, "getAllFavoriteMusic error: init first");
            return null;
        }
        // Returns the live list that the other methods change, not a copy.
        return musicList;
    }

    /**
     * 插入一条收藏数据
     *
     * @param music 配音entity
     */
    public synchronized void insertFavorite(NarratorEntity music) {
        if (!initialized) {
            Debugger.logError(TAG, "insertFavoriteMusic error: init first");
            return;
        }
        if (music == null) {
            return;
        }
        NarratorFavoriteEntity favorite = EntityUtil.toNarratorFavoriteEntity(music);
        postMessage(favorite, 2);
        // New favourites go to the front of both lists, so the newest items come first, while the
        // initial load appends in database order.
        musicList.add(0, music);
        favoriteIds.add(0, music.getSongId());
    }

    /**
     * 删除一条收藏的数据
     *
     * @param music basemusic
     */
    public synchronized void deleteFavorite(BaseMusicEntity music) {
        if (!initialized) {
            Debugger.logError(TAG, "deleteFavoriteMusic error: init first");
            return;
        }
        if (music == null) {
            return;
        }
        // Only the first entry with this song id is removed from each list. The database delete is
        // queued only if the entity list holds a match, but the id list is searched either way.
        int songId = music.getSongId();
        Iterator<BaseMusicEntity> musicItr = musicList.iterator();
        while (musicItr.hasNext()) {
            BaseMusicEntity srcMusic = musicItr.next();
            if (srcMusic.getSongId() == songId) {
                NarratorFavoriteEntity favorite = EntityUtil.toNarratorFavoriteEntity((NarratorEntity) srcMusic);
                postMessage(favorite, 3);
                musicItr.remove();
                break;
            }
        }
        Iterator<Integer> favoriteIdItr = favoriteIds.iterator();
        while (favoriteIdItr.hasNext()) {
            if (favoriteIdItr.next() == songId) {
                favoriteIdItr.remove();
                break;
            }
        }
    }

    /**
     * 公用发送消息方法。
     *
     * @param obj  实际参数
     * @param what 事件id
     */
    private void postMessage(Object obj, int what) {
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * 是否已经被收藏
     *
     * @param songId 歌曲id
     * @return true 是
     */
    public synchronized boolean isMusicCollect(int songId) {
        if (!initialized) {
            Debugger.logError(TAG, "isMusicCollect error: init first");
            return false;
        }
        // The int is boxed, and contains compares by equals, so ids match by value.
        return favoriteIds.contains(songId);
    }

    /**
     * 释放的时候，要记得调用该方法。
     */
    public void release() {
        if (null != handlerThread) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        // The lists keep their contents until the next init replaces them, but the guard makes the
        // methods ignore them meanwhile.
        initialized = false;
    }
}
