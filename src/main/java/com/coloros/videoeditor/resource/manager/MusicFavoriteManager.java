/*
 * Keeps an in-memory copy of the favorite-music table and mirrors each change back to that table
 * on one background HandlerThread. initialize() must run first: it builds the thread and handler,
 * creates both cache lists and queues the initial table query. The public methods are synchronized
 * on the manager and change the cache at once, then queue table writes through sendMessage. The
 * handler also locks the manager while filling the cache. Messages run one at a time in queue
 * order, so the initial query always reads the table before any write queued after it.
 */
package com.coloros.videoeditor.resource.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;
import com.coloros.videoeditor.resource.room.helper.MusicFavoriteTableHelper;
import com.coloros.videoeditor.resource.util.EntityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 音乐收藏的缓存管理
 */
public class MusicFavoriteManager {
    private static final String TAG = "MusicFavoriteManager";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile MusicFavoriteManager instance;
    /**
     * Favorite rows in memory, newest insert first. Guarded by the manager's monitor.
     */
    private List<MusicFavoriteEntity> favoriteEntities;
    /**
     * Kept in step with favoriteEntities: each add or remove on one list is matched on the other,
     * so isMusicCollect can check only the ids.
     */
    private List<Integer> favoriteSongIds; // 方便判断是否已经收藏
    private Handler handler; // 用于异步操作表
    /**
     * Set once and never cleared, so a second initialize() call returns at once and keeps the
     * existing handler and cache.
     */
    private boolean initialized = false;

    private HandlerThread handlerThread;

    private MusicFavoriteManager() {
        //Do nothing
    }

    public static MusicFavoriteManager getInstance() {
        if (MusicFavoriteManager.instance == null) {
            synchronized (MusicFavoriteManager.class) {
                if (MusicFavoriteManager.instance == null) {
                    MusicFavoriteManager.instance = new MusicFavoriteManager();
                }
            }
        }
        return MusicFavoriteManager.instance;
    }

    /**
     * 初始化，并异步加载数据库中的收藏列表
     */
    public void initialize() {
        // Every other public method checks this flag first. Before initialize() they log an error
        // and return null, false or nothing.
        if (initialized) {
            return;
        }
        initialized = true;
        // 初始化Handler
        if (handlerThread == null) {
            handlerThread = new HandlerThread("MusicFavoriteManager");
            handlerThread.start();
        }
        // Every code below runs on handlerThread. Returning false also passes the message to
        // Handler.handleMessage, which is not overridden here.
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 查询收藏
                        // 初始化的时候先查询数据库的收藏信息，并填充到收藏缓存列表里面
                        List<MusicFavoriteEntity> entities = MusicFavoriteTableHelper.getInstance()
                                .getAllFavorites();
                        // The table read above runs without the lock so callers are not blocked.
                        // Only the merge into the shared lists is guarded.
                        synchronized (MusicFavoriteManager.this) {
                            if (entities != null && !entities.isEmpty()) {
                                favoriteEntities.addAll(entities);
                                for (MusicFavoriteEntity entity : entities) {
                                    favoriteSongIds.add(entity.getSongId());
                                }
                            }
                        }
                        break;
                    case 2: // 插入收藏
                        if (msg.obj instanceof MusicFavoriteEntity) {
                            MusicFavoriteTableHelper.getInstance()
                                    .insert((MusicFavoriteEntity) msg.obj);
                        }
                        break;
                    case 3: // 删除收藏
                        if (msg.obj instanceof MusicFavoriteEntity) {
                            MusicFavoriteTableHelper.getInstance()
                                    .deleteFavoriteBySongId(((MusicFavoriteEntity) msg.obj)
                                    .getSongId());
                        }
                        break;
                    case 4: // 更新收藏
                        if (msg.obj instanceof MusicFavoriteEntity) {
                            MusicFavoriteTableHelper.getInstance().update((MusicFavoriteEntity)
                                    msg.obj);
                        }
                        break;
                    case 5: // 根据音乐更新收藏
                        if (msg.obj instanceof MusicEntity) {
                            MusicEntity musicEntity =
                                    (MusicEntity) msg.obj;
                            // A local list of table rows, not the cached field. Each matching row
                            // takes the new fields and is queued as an update (code 4), so the
                            // updates run after this message finishes.
                            List<MusicFavoriteEntity> favoriteEntities =
                                    MusicFavoriteTableHelper
                                    .getInstance().getFavoritesBySongId(musicEntity.getSongId());
                            if (favoriteEntities == null || favoriteEntities.isEmpty()) {
                                break;
                            }
                            for (MusicFavoriteEntity entity : favoriteEntities) {
                                EntityUtil.copyMusicEntity(entity, musicEntity);
                                sendMessage(entity, 4);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The lists are created after the handler exists but before message 1 is sent, so the
        // query never runs against null lists.
        favoriteEntities = new ArrayList<>();
        favoriteSongIds = new ArrayList<>();
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * 取出所有收藏的对象
     */
    public synchronized List<BaseMusicEntity> getAllFavoriteMusic() {
        if (!initialized) {
            Debugger.logError(TAG, "getAllFavoriteMusic error: init first");
            return null;
        }
        // Returns null, not an empty list, both before initialize and when nothing is cached, so
        // callers must check for null.
        if (favoriteEntities == null || favoriteEntities.isEmpty()) {
            return null;
        }
        List<BaseMusicEntity> musicEntities = new ArrayList<>();
        for (MusicFavoriteEntity entity : favoriteEntities) {
            if (entity != null) {
                musicEntities.add(EntityUtil.toMusicEntity(entity));
            }
        }
        return musicEntities;
    }

    /**
     * 添加收藏的音乐
     *
     * @param music 音乐
     */
    public synchronized void insertFavoriteMusic(MusicEntity music) {
        if (!initialized) {
            Debugger.logError(TAG, "insertFavoriteMusic error: init first");
            return;
        }
        // A null result from the conversion means nothing is cached or written.
        MusicFavoriteEntity musicFavoriteEntity = EntityUtil.toMusicFavoriteEntity(music);
        if (musicFavoriteEntity == null) {
            return;
        }
        musicFavoriteEntity.setCollectTime(System.currentTimeMillis());
        // The table insert is queued, and the cache is updated at once at index 0, so the new
        // favorite is visible right away and appears first.
        sendMessage(musicFavoriteEntity, 2);
        favoriteEntities.add(0, musicFavoriteEntity);
        favoriteSongIds.add(0, musicFavoriteEntity.getSongId());
    }

    /**
     * 更新收藏
     *
     * @param music         新音乐
     */
    public synchronized void updateFavoriteMusic(MusicEntity music) {
        if (!initialized) {
            Debugger.logError(TAG, "updateFavoriteMusic error: init first");
            return;
        }
        if (music == null) {
            return;
        }
        // Unfavorited music is ignored. Only songs already in the cache are updated.
        if (!isMusicCollect(music.getSongId())) {
            // 还未收藏
            return;
        }
        // 先更新内存
        for (MusicFavoriteEntity entity : favoriteEntities) {
            if (entity.getSongId() == music.getSongId()) {
                EntityUtil.copyMusicEntity(entity, music);
                // Sends the MusicEntity, not the cached row, so code 5 on the handler thread finds
                // the matching table rows by song id itself. One message is sent for each cached
                // entry with that song id.
                sendMessage(music, 5);
            }
        }

    }

    /**
     * 删除收藏
     *
     * @param music 音乐
     */
    public synchronized void deleteFavoriteMusic(MusicEntity music) {
        if (!initialized) {
            Debugger.logError(TAG, "deleteFavoriteMusic error: init first");
            return;
        }
        // The conversion is used only to get the song id. A null result leaves the cache and table
        // unchanged.
        MusicFavoriteEntity musicFavoriteEntity = EntityUtil.toMusicFavoriteEntity(music);
        if (musicFavoriteEntity == null) {
            return;
        }
        int songId = musicFavoriteEntity.getSongId();
        // 先更新内存
        Iterator<MusicFavoriteEntity> entityIterator = favoriteEntities.iterator();
        while (entityIterator.hasNext()) {
            MusicFavoriteEntity entity = entityIterator.next();
            // Only the first cached entry with this song id is removed, and its delete by song id
            // is queued before it leaves the cache.
            if (entity.getSongId() == songId) {
                sendMessage(entity, 3);
                entityIterator.remove();
                break;
            }
        }

        Iterator<Integer> idIterator = favoriteSongIds.iterator();
        while (idIterator.hasNext()) {
            // Unboxes the stored Integer to compare it with the int id. The first equal id is
            // removed, matching the single entity removal above.
            if (idIterator.next() == songId) {
                idIterator.remove();
                break;
            }
        }

    }

    /**
     * 异步操作
     */
    private void sendMessage(Object obj, int code) {
        // Message.obtain reuses pooled messages. The entity itself travels in obj and is read
        // later on the handler thread.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = code;
        handler.sendMessage(msg);
    }

    /**
     * 当前音乐是否已经被收藏
     *
     * @param songId 音乐id
     * @return 是否被收藏
     */
    public synchronized boolean isMusicCollect(int songId) {
        if (!initialized) {
            Debugger.logError(TAG, "isMusicCollect error: init first");
            return false;
        }
        // contains boxes songId and compares with equals, so matching goes by numeric value, not
        // object identity.
        return favoriteSongIds.contains(songId);
    }

}
